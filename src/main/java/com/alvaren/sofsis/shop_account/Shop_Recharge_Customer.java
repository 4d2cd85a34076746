/*
 * Lets a logged-in shop recharge a customer's account and see its own balance. onCreate reads the
 * shop name and phone from Shop_Login_Details and calls fetchBalance; onRestart calls it again.
 * fetchBalance posts the name and phone and passes the reply through the shared response field to
 * showBalance. The recharge button checks the phone and amount fields, makes a new recharge id and
 * calls submitRecharge, whose reply goes through the same response field to
 * handleRechargeResponse. On a Success reply that method opens Enter_OTP with the recharge
 * details; each other known status shows its own dialog. Both tasks reuse the progressDialog
 * field, and each result handler dismisses it.
 */
package com.alvaren.sofsis.shop_account;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.alvaren.sofsis.booking.InputValidator;
import com.alvaren.sofsis.booking.R;
import com.alvaren.sofsis.booking.RechargeKeys;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop_Recharge_Customer extends AppCompatActivity {

    private EditText phoneText;
    /**
     * The click handler sets customerPhone, amount, rechargeId and otpCode. onCreate sets
     * shopName, shopPhone and agentCode. The result handlers set response, status and balance. The
     * task arguments and the Enter_OTP extras are read from these fields.
     */
    String customerPhone, amount, shopName, shopPhone, rechargeId, agentCode, response, status, otpCode, balance;

    TextView balanceText;

    Button rechargeButton;

    JSONArray resultArray = null;

    private EditText amountText;

    private TextInputLayout inputLayoutPhone;

    private TextInputLayout inputLayoutAmount;

    ProgressDialog progressDialog;

    /**
     * Fades the clicked button from full opacity to 80% as touch feedback.
     */
    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

    /**
     * Sends the recharge in a background AsyncTask, stores the reply in response on the main
     * thread, then calls handleRechargeResponse.
     */
    private void submitRecharge() {
        class SubmitRechargeTask extends AsyncTask<String, Void, String> {
            Boolean error = false;

            @Override
            protected String doInBackground(String... params) {

                String result = null;

                try {
                    // The indexes follow the execute call: customer phone, amount, shop name, shop
                    // phone, recharge id, then agentCode.
                    String customerPhone = params[0];
                    String amount = params[1];
                    String shopName = params[2];
                    String shopPhone = params[3];
                    String rechargeId = params[4];
                    String agent = params[5];

                    // Field names come from RechargeKeys. Each name and value is URL-encoded, and
                    // the pairs are joined with & into one form body.
                    String postData = URLEncoder.encode(RechargeKeys.customerPhoneKey(), "UTF-8") + "=" + URLEncoder.encode(customerPhone, "UTF-8");
                    postData += "&" + URLEncoder.encode(RechargeKeys.amountKey(), "UTF-8") + "=" + URLEncoder.encode(amount, "UTF-8");
                    postData += "&" + URLEncoder.encode(RechargeKeys.shopNameKey(), "UTF-8") + "=" + URLEncoder.encode(shopName, "UTF-8");
                    postData += "&" + URLEncoder.encode(RechargeKeys.shopPhoneKey(), "UTF-8") + "=" + URLEncoder.encode(shopPhone, "UTF-8");
                    postData += "&" + URLEncoder.encode(RechargeKeys.rechargeIdKey(), "UTF-8") + "=" + URLEncoder.encode(rechargeId, "UTF-8");
                    postData += "&" + URLEncoder.encode(RechargeKeys.keyName(), "UTF-8") + "=" + URLEncoder.encode(agent, "UTF-8");

                    URL url = new URL(ApiEndpoints.rechargeCustomerUrl());

                    URLConnection urlConnection = url.openConnection();

                    // Must be set before getOutputStream is called; for an HTTP URL this turns the
                    // request into a POST.
                    urlConnection.setDoOutput(true);

                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write(postData);
                    writer.flush();

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();

                    // Only the first line of the response body is read and kept.
                    String line = bufferedReader.readLine();

                    if (line != null) {
                        stringBuilder.append(line);
                    }

                    result = stringBuilder.toString();

                } catch (Exception e) {
                    error = true;
                    // This text is not JSON, so the JSONObject parse in handleRechargeResponse
                    // throws, and its catch block dismisses the dialog.
                    result = new String("Exception: " + e.getMessage());
                }

                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog = new ProgressDialog(Shop_Recharge_Customer.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(String result) {

                // The toast does not stop processing; handleRechargeResponse still runs with the
                // exception text.
                if (error) {

                    progressDialog.dismiss();

                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }

                System.out.println(result);

                response = result;

                handleRechargeResponse();

            }

        }
        // The field values are copied into the task's parameters here, when execute is called. The
        // background work then reads only those copies, not the fields.
        new SubmitRechargeTask().execute(customerPhone, amount, shopName, shopPhone, rechargeId, agentCode);
    }

    /**
     * Loads the shop's current balance in a background AsyncTask and hands the reply to
     * showBalance through the shared response field.
     */
    private void fetchBalance() {
        class LoadBalanceTask extends AsyncTask<String, Void, String> {
            Boolean error = false;

            @Override
            protected String doInBackground(String... params) {

                String result = null;

                try {
                    String shopName = params[0];
                    String shopPhone = params[1];

                    // The balance endpoint takes the fields sname and sphone, which are different
                    // names from the ones used by the recharge request.
                    String postData = URLEncoder.encode("sname", "UTF-8") + "=" + URLEncoder.encode(shopName, "UTF-8");
                    postData += "&" + URLEncoder.encode("sphone", "UTF-8") + "=" + URLEncoder.encode(shopPhone, "UTF-8");

                    URL url = new URL(ApiEndpoints.shopBalanceUrl());

                    URLConnection urlConnection = url.openConnection();

                    System.out.println(postData);

                    urlConnection.setDoOutput(true);

                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write(postData);
                    writer.flush();

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();

                    String line = bufferedReader.readLine();

                    if (line != null) {
                        stringBuilder.append(line);
                    }

                    result = stringBuilder.toString();

                } catch (Exception e) {
                    error = true;
                    result = new String("Exception: " + e.getMessage());
                }

                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog = new ProgressDialog(Shop_Recharge_Customer.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(String result) {

                if (error) {

                    progressDialog.dismiss();

                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }

                System.out.println(result);

                response = result;

                // showBalance reads response straight away on the main thread, so the recharge
                // task's later use of the same field does not affect this call.
                showBalance();

            }

        }
        new LoadBalanceTask().execute(shopName, shopPhone);
    }

    /**
     * Maps the recharge reply's Status to a result. Every branch, including unknown statuses and
     * unparsable replies, dismisses the progress dialog first.
     */
    protected void handleRechargeResponse() {

        try {

            JSONObject jsonObject = new JSONObject(response);

            resultArray = jsonObject.getJSONArray("result");

            // After the loop, status holds the Status of the last element. For an empty array it
            // keeps whatever value it had before.
            for (int i = 0; i < resultArray.length(); i++) {

                JSONObject jo = resultArray.getJSONObject(i);

                status = jo.getString("Status");

            }

            // The OK button closes only the dialog and leaves the activity open, so the user can
            // change the amount and try again.
            if ("no balance".equals(status)) {

                progressDialog.dismiss();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Shop_Recharge_Customer.this);
                alertDialogBuilder.setTitle("No Balance !");
                alertDialogBuilder
                        .setMessage("You dont have Enough Credits to Recharge this Amount. Please Contact Admin to Recharge your Account. ")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            } else if ("no data".equals(status)) {

                progressDialog.dismiss();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Shop_Recharge_Customer.this);
                alertDialogBuilder.setTitle("Invalid Data !");
                alertDialogBuilder
                        .setMessage("Phone Number Doesn't Match with any account. Please Check Phone Number. ")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            } else if ("Failed".equals(status)) {

                progressDialog.dismiss();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Shop_Recharge_Customer.this);
                alertDialogBuilder.setTitle("Failed !");
                alertDialogBuilder
                        .setMessage("Recharge Failed. Try again later. ")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            } else if ("Success".equals(status)) {

                progressDialog.dismiss();

                Intent otpIntent = new Intent(Shop_Recharge_Customer.this, Enter_OTP.class);
                otpIntent.putExtra("Customer_Phone", customerPhone);
                otpIntent.putExtra("Recharge_Amount", amount);
                otpIntent.putExtra("Shop_Name", shopName);
                otpIntent.putExtra("Shop_Phone", shopPhone);
                otpIntent.putExtra("Recharge_Id", rechargeId);

                startActivity(otpIntent);
            } else {
                progressDialog.dismiss();
            }

        } catch (JSONException e) {
            // A malformed reply or a missing key lands here. No dialog is shown; only the progress
            // dialog is dismissed.
            progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Parses the balance reply and writes the balance into balanceText on Success. A "no data"
     * reply shows an "Error" snackbar instead.
     */
    protected void showBalance() {

        try {

            JSONObject jsonObject = new JSONObject(response);

            resultArray = jsonObject.getJSONArray("result");

            for (int i = 0; i < resultArray.length(); i++) {

                JSONObject jo = resultArray.getJSONObject(i);

                status = jo.getString("Status");

            }

            if ("no data".equals(status)) {

                progressDialog.dismiss();

                Snackbar.make(findViewById(android.R.id.content), "Error", Snackbar.LENGTH_LONG).setAction("Action", null).show();

            } else if ("Success".equals(status)) {

                // If there are several rows, balance ends up as the last row's Balance value.
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject jo = resultArray.getJSONObject(i);

                    balance = jo.getString("Balance");
                }

                progressDialog.dismiss();

                balanceText.setText(balance);

            } else {
                // Any other status leaves balanceText showing whatever it showed before.
                progressDialog.dismiss();
            }

        } catch (JSONException e) {
            progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__recharge__customer);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        phoneText = (EditText) findViewById(R.id.customer_phone);
        amountText = (EditText) findViewById(R.id.recharge_amount);

        inputLayoutPhone = (TextInputLayout) findViewById(R.id.layout_Customer_Phone);
        inputLayoutAmount = (TextInputLayout) findViewById(R.id.layout_Amount);

        rechargeButton = (Button) findViewById(R.id.recharge);

        balanceText = (TextView) findViewById(R.id.shop_recharge_customer_balance);

        // These keys must match the ones the shop login stores. If they are missing, both values
        // are empty strings and are still sent as they are.
        SharedPreferences sharedPreferences = getSharedPreferences("Shop_Login_Details", Context.MODE_PRIVATE);

        shopName = sharedPreferences.getString("SName", "");
        shopPhone = sharedPreferences.getString("SPhone", "");

        // Sent as the last form field of every recharge request.
        agentCode = BookingStrings.encodedSmall;

        // Runs once at creation. onRestart reloads the balance later, so it refreshes after
        // returning from another screen.
        fetchBalance();

        rechargeButton.setOnClickListener(new View.OnClickListener() {


                                               @Override
                                               public void onClick(View v) {

                                                   v.startAnimation(buttonClick);

                                                   customerPhone = phoneText.getText().toString();
                                                   amount = amountText.getText().toString();

                                                   // nextInt(9000) returns 0..8999, so adding 1000
                                                   // always gives a four-digit code in 1000..9999. For
                                                   // example, a draw of 0 gives "1000".
                                                   int randomCode = new SecureRandom().nextInt(9000) + 1000;

                                                   otpCode = randomCode + "";

                                                   // The checks run in order. The first one that fails
                                                   // sets an error on its input layout, and nothing is
                                                   // sent.
                                                   if ("".equals(customerPhone)) {
                                                       inputLayoutPhone.setError("Enter Customer Phone");
                                                   } else if (customerPhone.length() != 10) {
                                                       inputLayoutPhone.setError("Enter 10 digit Mobile number");
                                                   } else if (!InputValidator.isValidPhone(customerPhone)) {
                                                       inputLayoutPhone.setError("Invalid Mobile Number");
                                                   } else if ("".equals(amount)) {
                                                       inputLayoutAmount.setError("Enter Recharge Amount");
                                                   } else if ("0".equals(amount)) {
                                                       inputLayoutAmount.setError("Enter Recharge Amount");
                                                   } else if ("00".equals(amount)) {
                                                       inputLayoutAmount.setError("Enter Recharge Amount");
                                                   } else if ("000".equals(amount)) {
                                                       inputLayoutAmount.setError("Enter Recharge Amount");
                                                   } else if ("0000".equals(amount)) {
                                                       inputLayoutAmount.setError("Enter Recharge Amount");
                                                   } else if ("00000".equals(amount)) {
                                                       inputLayoutAmount.setError("Enter Recharge Amount");
                                                   } else {

                                                       // customerPhone and amount were already copied from
                                                       // the inputs, so clearing the inputs here does not
                                                       // change the request.
                                                       phoneText.setText(null);
                                                       amountText.setText(null);

                                                       // A new id for each recharge sent. nextInt(90000000)
                                                       // gives 0..89999999, so the suffix is always 8 digits
                                                       // in 10000000..99999999; a 0 draw gives "RE10000000".
                                                       rechargeId = "RE" + (new SecureRandom().nextInt(90000000) + 10000000);

                                                       // submitRecharge reads rechargeId and the other
                                                       // fields from the activity, so they must be set
                                                       // before this call.
                                                       submitRecharge();
                                                   }
                                               }
                                           }

        );

    }

    /**
     * Reloads the balance when the activity returns to the foreground after being stopped, for
     * example after coming back from Enter_OTP.
     */
    @Override
    public void onRestart() {

        super.onRestart();

        fetchBalance();
    }

}
