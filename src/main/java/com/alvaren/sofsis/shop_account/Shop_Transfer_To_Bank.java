/*
 * Shows the logged-in shop's balance and sends a request to transfer an entered amount to its bank
 * account. onCreate reads the shop's name and phone from Shop_Login_Details and starts
 * fetchBalance at once. Its reply goes to handleBalanceResponse, which writes the returned Balance
 * into balanceView. The submit button checks the amount and calls sendTransferRequest, and
 * handleTransferResponse turns its reply into a dialog for each known status. Both tasks keep
 * their state in the shared response, status, resultArray and progressDialog fields, and each sets
 * response just before calling its handler. Two links open the pending requests list and the bank
 * details screen.
 */
package com.alvaren.sofsis.shop_account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvaren.sofsis.booking.ApiEndpoints;
import com.alvaren.sofsis.booking.BookingStrings;
import com.alvaren.sofsis.booking.R;
import com.alvaren.sofsis.booking.ShopPaymentKeys;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop's request to move money from its balance to its bank account; the shop twin of
 * account.Customer_Transfer_To_Bank.
 */
public class Shop_Transfer_To_Bank extends AppCompatActivity {

    //declare variables
    Button submitButton;
    EditText amountInput;
    TextInputLayout amountLayout;
    String amountText;
    /**
     * status keeps the Status of the last result element, and balance keeps the last Balance read.
     */
    String shopName, shopPhone, status, response, balance;
    ProgressDialog progressDialog;
    JSONArray resultArray = null;
    TextView balanceView;
    /**
     * Sent only with the transfer request; the balance request does not include it.
     */
    String apiKey;
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.8F);

    /********************************************************************************************/
    //Async Task to send data and get response
    private void sendTransferRequest() {
        class SendTransferRequestTask extends AsyncTask<String, String, String> {
            /**
             * Set on the worker thread and read in onPostExecute, which AsyncTask runs after
             * doInBackground returns.
             */
            Boolean failed = false;
            @Override
            protected String doInBackground(String... params) {
                String shopName = params[0];
                String shopPhone = params[1];
                String amount = params[2];
                String key = params[3];

                String data = null;
                String line = null;

                try {
                    // Four form fields are sent in a fixed order: name, phone, amount and key,
                    // whose field names come from ShopPaymentKeys. Each name and value is
                    // URL-encoded, so an amount typed as 1,500 is sent as 1%2C500.
                    data = URLEncoder.encode(ShopPaymentKeys.shopNameKey(), "UTF-8") + "=" + URLEncoder.encode(shopName, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopPaymentKeys.shopPhoneKey(), "UTF-8") + "=" + URLEncoder.encode(shopPhone, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopPaymentKeys.amountKey(), "UTF-8") + "=" + URLEncoder.encode(amount, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopPaymentKeys.keyName(), "UTF-8") + "=" + URLEncoder.encode(key, "UTF-8");

                    URL serverURL = new URL(ApiEndpoints.transferRequestUrl());
                    URLConnection connection = serverURL.openConnection();
                    System.out.println(data);

                    // Must come before getOutputStream. Writing a body makes the HTTP request a
                    // POST.
                    connection.setDoOutput(true);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                    outputStreamWriter.write(data);
                    outputStreamWriter.flush();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    // Only the first reply line is kept, so the JSON must be on one line.
                    line = reader.readLine();
                    if (line != null) {
                        stringBuilder.append(line);
                    }
                    line = stringBuilder.toString();
                } catch (Exception ex) {
                    failed = true;
                    // The error text becomes the result. handleTransferResponse then fails to
                    // parse it and only logs, after the toast has shown.
                    line = new String("Exception: " + ex.getMessage());
                }
                return line;
            }

            @Override
            protected void onPostExecute(String result) {
                if (failed){
                    progressDialog.dismiss();
                    //display a toast
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                //set result to variable 'response'
                response = result;
                //call the show details method
                handleTransferResponse();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Not cancelable; each handled status below dismisses it.
                progressDialog = new ProgressDialog(Shop_Transfer_To_Bank.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        SendTransferRequestTask sendTransferRequestTask = new SendTransferRequestTask();
        sendTransferRequestTask.execute(shopName, shopPhone, amountText, apiKey);
    }
    /********************************************************************************************/

    //Handle Transfer Response
    protected void handleTransferResponse() {
        try {
            JSONObject jsonObject = new JSONObject(response);
            resultArray = jsonObject.getJSONArray("result");
            // Only the last element's Status is kept. For example,
            // [{Status:Failed},{Status:Success}] is handled as Success.
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject c = resultArray.getJSONObject(i);
                status = c.getString("Status");
            }

            // Success is the only outcome that closes this screen, and only after OK is pressed,
            // since the dialog cannot be cancelled.
            if (status.equals("Success")){
                progressDialog.dismiss();
                //prompt an alert box
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Shop_Transfer_To_Bank.this);
                alertDialogBuilder.setTitle("Success !");
                alertDialogBuilder
                        .setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Request Send Successfully. Please wait for Admin's Response")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface thisDialog, int which) {
                                thisDialog.cancel();
                                finish();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else if (status.equals("Failed")){
                progressDialog.dismiss();
                //prompt an alert box
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Shop_Transfer_To_Bank.this);
                alertDialogBuilder.setTitle("Failed !");
                alertDialogBuilder
                        .setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Failed to Send Request.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface thisDialog, int which) {
                                thisDialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else if (status.equals("no balance")){
                progressDialog.dismiss();
                //prompt an alert box
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Shop_Transfer_To_Bank.this);
                alertDialogBuilder.setTitle("Failed !");
                alertDialogBuilder
                        .setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Enter an amount less than balance.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface thisDialog, int which) {
                                thisDialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else if (status.equals("no bank details")){
                progressDialog.dismiss();
                //prompt an alert box
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Shop_Transfer_To_Bank.this);
                alertDialogBuilder.setTitle("Add Bank Details");
                alertDialogBuilder
                        .setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Add your Bank details first to send transfer request.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface thisDialog, int which) {
                                thisDialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /********************************************************************************************/
    //Async Task to send data and get response
    private void fetchBalance() {
        class FetchBalanceTask extends AsyncTask<String, String, String> {
            Boolean failed = false;
            @Override
            protected String doInBackground(String... params) {
                String shopName = params[0];
                String shopPhone = params[1];

                String data = null;
                String line = null;

                try {
                    // This request uses the field names sname and sphone, not the ShopPaymentKeys
                    // names of the transfer request, and sends no key.
                    data = URLEncoder.encode("sname", "UTF-8") + "=" + URLEncoder.encode(shopName, "UTF-8");
                    data += "&" + URLEncoder.encode("sphone", "UTF-8") + "=" + URLEncoder.encode(shopPhone, "UTF-8");

                    URL serverURL = new URL(ApiEndpoints.shopBalanceUrl());
                    URLConnection connection = serverURL.openConnection();
                    System.out.println(data);

                    connection.setDoOutput(true);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                    outputStreamWriter.write(data);
                    outputStreamWriter.flush();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    // Only the first reply line is kept, so the JSON must be on one line.
                    line = reader.readLine();
                    if (line != null) {
                        stringBuilder.append(line);
                    }
                    line = stringBuilder.toString();
                } catch (Exception ex) {
                    failed = true;
                    line = new String("Exception: " + ex.getMessage());
                }
                return line;
            }

            @Override
            protected void onPostExecute(String result) {
                if (failed){
                    progressDialog.dismiss();
                    //display a toast
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                //set result to variable 'response'
                response = result;
                //call the show details method
                handleBalanceResponse();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // This dialog is separate from the transfer dialog but is stored in the same
                // field, which the balance handler dismisses.
                progressDialog = new ProgressDialog(Shop_Transfer_To_Bank.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        FetchBalanceTask fetchBalanceTask = new FetchBalanceTask();
        fetchBalanceTask.execute(shopName, shopPhone);
    }
    /********************************************************************************************/

    //show balance method
    protected void handleBalanceResponse() {
        try {
            JSONObject jsonObject = new JSONObject(response);
            resultArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject c = resultArray.getJSONObject(i);
                status = c.getString("Status");
            }

            // no data shows a generic Error snackbar and leaves balanceView with whatever text the
            // layout gives it.
            if (status.equals("no data")){
                progressDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), "Error", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else if (status.equals("Success")){
                // Every element's Balance is read and the last one wins, the same way status is
                // chosen.
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject c = resultArray.getJSONObject(i);
                    balance = c.getString("Balance");
                }
                // The balance is shown exactly as the server's text, with no number formatting.
                progressDialog.dismiss();
                //display the values in balance text view
                balanceView.setText(balance);
            } else {
                progressDialog.dismiss();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__transfer__to__bank);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //initialize the widgets
        amountInput = (EditText)findViewById(R.id.input_shop_transfer_request_amount);
        amountLayout = (TextInputLayout)findViewById(R.id.input_layout_shop_transfer_request_amount);
        submitButton = (Button)findViewById(R.id.btn_shop_transfer_request);
        // Must be found before fetchBalance is started, because its handler writes into this view.
        balanceView = (TextView)findViewById(R.id.shop_transfer_to_bank_balance);

        //get the values stored in shared prefs
        SharedPreferences sharedPreferences = getSharedPreferences("Shop_Login_Details", MODE_PRIVATE);
        shopName = sharedPreferences.getString("SName","");
        shopPhone = sharedPreferences.getString("SPhone","");

        apiKey = BookingStrings.encodedSmall;

        //fetch balance that is in the shop's account
        fetchBalance();

        //the requests sent from here, and the bank account they are paid to
        findViewById(R.id.shop_transfer_pending_requests).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Shop_Pending_Transfer_Request.class));
            }
        });
        findViewById(R.id.shop_transfer_view_bank_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Shop_View_Bank_Details.class));
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(clickAnimation);

                amountText = amountInput.getText().toString();
                // Kept in a field because sendTransferRequest reads amountText, not the EditText,
                // when it starts its task.
                if (amountText.equals("")) {
                    amountLayout.setError("Enter Amount");
                } else {
                    // The zero check compares exact strings, so only empty text and one to five
                    // zeros are rejected here. Any other text, such as 000000 or 0.5, is sent to
                    // the server.
                    if (amountText.equals("0")) {
                        amountLayout.setError("Enter Amount");
                    } else if (amountText.equals("00")) {
                        amountLayout.setError("Enter Amount");
                    } else if (amountText.equals("000")) {
                        amountLayout.setError("Enter Amount");
                    } else if (amountText.equals("0000")) {
                        amountLayout.setError("Enter Amount");
                    } else if (amountText.equals("00000")) {
                        amountLayout.setError("Enter Amount");
                    } else {
                        //call the async task to send transaction request
                        sendTransferRequest();
                    }
                }
            }
        });

    }
}
