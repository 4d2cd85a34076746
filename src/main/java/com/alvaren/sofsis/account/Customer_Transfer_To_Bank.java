/*
 * Lets the logged-in customer ask for an amount to be moved from their account balance to their
 * bank. onCreate reads the saved name and phone and sets bankId. It then starts a task that posts
 * the name and phone to the balance endpoint, and handleBalanceResponse shows the Balance that
 * comes back. Pressing submit checks the typed amount and starts a second task that posts the
 * name, phone, amount and bankId to the transfer endpoint; handleTransferResponse maps that reply
 * to one of four alerts. Both tasks share the response, result, status and progressDialog fields,
 * so each reply is handled right after its own onPostExecute writes response.
 */
package com.alvaren.sofsis.account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.alvaren.sofsis.booking.RefundKeys;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Customer_Transfer_To_Bank extends AppCompatActivity {

    //declare variables
    Button submitButton;
    EditText amountInput;
    TextInputLayout amountLayout;
    /**
     * Holds the text of amountInput as captured at click time. sendTransferRequest reads this
     * field, so it must be set before the task starts.
     */
    String amountText;
    /**
     * status and response are reused by both the balance flow and the transfer flow; balance keeps
     * the last Balance value read.
     */
    String customerName, customerPhone, status, response, balance;
    /**
     * Each task's onPreExecute replaces this with a new dialog, and that task's handler dismisses
     * it.
     */
    ProgressDialog progressDialog;
    JSONArray result = null;
    TextView balanceView;
    /**
     * Sent as the fourth form value under RefundKeys.key(); it is assigned once in onCreate from
     * BookingStrings.encodedSmall.
     */
    String bankId;
    /**
     * Fades the pressed button from full to 80% opacity as click feedback; one animation object is
     * reused for every click.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.8F);

    /********************************************************************************************/
    //Async Task to send data and get response
    private void sendTransferRequest() {
        // The params are positional (name, phone, amount, bankId) and must match the order passed
        // to execute.
        class SendTransferRequestTask extends AsyncTask<String, String, String> {
            Boolean failed = false;
            @Override
            protected String doInBackground(String... params) {
                String cName = params[0];
                String cPhone = params[1];
                String amount = params[2];
                String bankId = params[3];

                String data = null;
                String line = null;

                try {
                    // The key names come from RefundKeys. Each key and value is URL-encoded and
                    // the pairs are joined with &, always in this order: name, phone, amount, then
                    // bankId.
                    data = URLEncoder.encode(RefundKeys.customerNameKey(), "UTF-8") + "=" + URLEncoder.encode(cName, "UTF-8");
                    data += "&" + URLEncoder.encode(RefundKeys.customerPhoneKey(), "UTF-8") + "=" + URLEncoder.encode(cPhone, "UTF-8");
                    data += "&" + URLEncoder.encode(RefundKeys.amountKey(), "UTF-8") + "=" + URLEncoder.encode(amount, "UTF-8");
                    data += "&" + URLEncoder.encode(RefundKeys.key(), "UTF-8") + "=" + URLEncoder.encode(bankId, "UTF-8");

                    URL serverURL = new URL(ApiEndpoints.transferRequestUrl());
                    URLConnection connection = serverURL.openConnection();
                    System.out.println(data);

                    // Enabling output and writing the body makes URLConnection send a POST; flush
                    // pushes the body out before the reply is read.
                    connection.setDoOutput(true);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                    outputStreamWriter.write(data);
                    outputStreamWriter.flush();

                    // Only one line is read, so a multi-line reply would be cut to its first line;
                    // an empty body gives an empty string.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    line = reader.readLine();
                    if (line != null) {
                        stringBuilder.append(line);
                    }
                    line = stringBuilder.toString();
                } catch (Exception ex) {
                    // Any exception becomes text starting with "Exception:" and is flagged through
                    // failed, so nothing propagates out of the worker thread.
                    failed = true;
                    line = new String("Exception: " + ex.getMessage());
                }
                return line;
            }

            @Override
            protected void onPostExecute(String result) {
                // After the toast the text still goes to handleTransferResponse, where it fails
                // JSON parsing and reaches the catch.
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
                progressDialog = new ProgressDialog(Customer_Transfer_To_Bank.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        SendTransferRequestTask sendTransferRequestTask = new SendTransferRequestTask();
        // amountText is read when the task starts; onClick sets it just before calling this
        // method.
        sendTransferRequestTask.execute(customerName, customerPhone, amountText, bankId);
    }
    /********************************************************************************************/

    //Handle Transfer Response
    protected void handleTransferResponse() {
        try {
            JSONObject jsonObject = new JSONObject(response);
            result = jsonObject.getJSONArray("result");
            // The last entry's Status decides which alert is shown.
            for (int i = 0; i < result.length(); i++) {
                JSONObject c = result.getJSONObject(i);
                status = c.getString("Status");
            }

            // Success is the only outcome whose OK button closes the activity; the other alerts
            // close only themselves, so the form stays open for another try.
            if (status.equals("Success")){
                progressDialog.dismiss();
                //prompt an alert box
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Customer_Transfer_To_Bank.this);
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
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Customer_Transfer_To_Bank.this);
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
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Customer_Transfer_To_Bank.this);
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
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Customer_Transfer_To_Bank.this);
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
            // Reached for replies that cannot be parsed, including the failure text; only the
            // dialog is dismissed.
            progressDialog.dismiss();
        }
    }

    /********************************************************************************************/
    //Async Task to send data and get response
    private void fetchBalance() {
        // Uses the same request pattern as the transfer task, but with the form keys cname and
        // cphone and the balance endpoint.
        class FetchBalanceTask extends AsyncTask<String, String, String> {
            Boolean failed = false;
            @Override
            protected String doInBackground(String... params) {
                String cName = params[0];
                String cPhone = params[1];

                String data = null;
                String line = null;

                try {
                    data = URLEncoder.encode("cname", "UTF-8") + "=" + URLEncoder.encode(cName, "UTF-8");
                    data += "&" + URLEncoder.encode("cphone", "UTF-8") + "=" + URLEncoder.encode(cPhone, "UTF-8");

                    URL serverURL = new URL(ApiEndpoints.balanceUrl());
                    URLConnection connection = serverURL.openConnection();
                    System.out.println(data);

                    connection.setDoOutput(true);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                    outputStreamWriter.write(data);
                    outputStreamWriter.flush();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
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
                // As with the transfer task, the failure text still reaches handleBalanceResponse,
                // which ends in its JSONException catch.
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
                progressDialog = new ProgressDialog(Customer_Transfer_To_Bank.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        FetchBalanceTask fetchBalanceTask = new FetchBalanceTask();
        // Called once from onCreate, so the balance is fetched each time this screen is created,
        // before any transfer can be sent.
        fetchBalanceTask.execute(customerName, customerPhone);
    }
    /********************************************************************************************/

    //show balance method
    protected void handleBalanceResponse() {
        try {
            JSONObject jsonObject = new JSONObject(response);
            result = jsonObject.getJSONArray("result");
            // As in the other handlers, the status comes from the last entry.
            for (int i = 0; i < result.length(); i++) {
                JSONObject c = result.getJSONObject(i);
                status = c.getString("Status");
            }

            // "no data" shows a generic "Error" snackbar; its action has a null listener, so
            // tapping it does nothing beyond the default dismissal.
            if (status.equals("no data")){
                progressDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), "Error", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else if (status.equals("Success")){
                // Balance is read from every entry, so with several rows the last one is shown.
                for (int i = 0; i < result.length(); i++) {
                    JSONObject c = result.getJSONObject(i);
                    balance = c.getString("Balance");
                }
                progressDialog.dismiss();
                //display the values in balance text view
                balanceView.setText(balance);
            } else {
                progressDialog.dismiss();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__transfer__to__bank);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //initialize the widgets
        amountInput = (EditText)findViewById(R.id.input_customer_transfer_request_amount);
        amountLayout = (TextInputLayout)findViewById(R.id.input_layout_customer_transfer_request_amount);
        submitButton = (Button)findViewById(R.id.btn_customer_transfer_request);
        balanceView = (TextView)findViewById(R.id.customer_transfer_to_bank_balance);

        //get the values stored in shared prefs
        SharedPreferences sharedPreferences = getSharedPreferences("Customer_Login_Details", MODE_PRIVATE);
        customerName = sharedPreferences.getString("CName","");
        customerPhone = sharedPreferences.getString("CPhone","");

        // bankId must be set before any transfer task can run. fetchBalance is started right
        // after, while the submit listener is still being attached.
        bankId = BookingStrings.encodedSmall;

        //fetch balance that is in users account
        fetchBalance();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The animation is started on the tapped view itself, so the feedback plays even
                // when validation fails.
                v.startAnimation(clickAnimation);

                // The text is checked on every click. An empty field, or a run of one to five
                // zeros such as 000, sets "Enter Amount" on the layout. Any other text, such as
                // 250, goes straight to sendTransferRequest.
                amountText = amountInput.getText().toString();
                if (amountText.equals("")) {
                    amountLayout.setError("Enter Amount");
                } else {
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
