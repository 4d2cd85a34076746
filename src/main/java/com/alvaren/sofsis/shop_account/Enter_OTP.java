/*
 * Collects a one-time code from the user and posts it to the advance-payment endpoint, along with
 * the recharge details passed in by the launching Intent and a shared session key. onCreate reads
 * the Intent extras and wires the submit button. A non-empty code triggers submitRecharge, which
 * runs an AsyncTask that shows a blocking progress dialog, sends a form-encoded body off the main
 * thread and hands the raw reply to showResult. showResult reads a status string from the JSON
 * reply and picks one of three dialogs, closing the progress dialog on every path. A separate link
 * opens the forgot-transaction-password screen.
 */
package com.alvaren.sofsis.shop_account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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
import com.alvaren.sofsis.booking.RechargeKeys;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Enter_OTP extends AppCompatActivity {

    /**
     * Filled from the Intent extras in onCreate and sent as request fields; they stay null when
     * the Intent carries no extras.
     */
    String customerPhone,rechargeAmount,shopName,shopPhone,rechargeId;

    Button submitButton;
    EditText otpField;

    TextView forgotPasswordLink;


    /**
     * Read from the text field on each click, just before submitRecharge packs it into the
     * request.
     */
    String otpValue;


    /**
     * Copied from BookingStrings.sessionKey in onCreate and always sent as the last request
     * parameter.
     */
    String sessionKey; // sent with the request
    /**
     * responseBody is written by the task's onResult and read by showResult; status holds the last
     * "Status" value found in a reply and keeps it between submissions.
     */
    String responseBody,status; // HTTP response
    JSONArray resultArray = null;
    /**
     * Created in the task's onPreExecute and closed by showResult or the failure branch of
     * onResult; it is not cancelable, so those dismiss calls are the only way it goes away.
     */
    ProgressDialog progressDialog;

    /**
     * Fades the tapped button from full to 80% opacity as touch feedback.
     */
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0.80f);

    private void submitRecharge() {

        // Raw AsyncTask: execute receives the String[] built below as its varargs array, so the
        // cast in doInBackground gets back that same String[].
        class PaymentRequestTask extends AsyncTask {

            /**
             * Set on the worker thread when sending fails, then read on the UI thread in onResult
             * once the task has finished.
             */
            Boolean failed = false;

            @Override
            protected String doInBackground(Object[] params) {
                return sendParams((String [])params);
            }
            // interacting with background thread
            protected String sendParams(String...params) {
                String responseString;

                try {
                    // Indexes must match the array order built in submitRecharge; index 2 carries
                    // otpValue, which is sent under the transaction-password key.
                    String customerPhone = params[0];
                    String rechargeAmount = params[1];
                    String tpassword= params[2];
                    String shopName = params[3];
                    String shopPhone = params[4];
                    String rechargeId = params[5];
                    String keyValue = params[6];

                    // encode URL parameters
                    String parameters = URLEncoder.encode(RechargeKeys.customerPhoneKey(), "UTF-8") + "=" + URLEncoder.encode(customerPhone, "UTF-8");
                    parameters += "&" + URLEncoder.encode(RechargeKeys.amountKey(), "UTF-8") + "=" + URLEncoder.encode(rechargeAmount, "UTF-8");
                    parameters += "&" + URLEncoder.encode(RechargeKeys.tpasswordKey(), "UTF-8") + "=" + URLEncoder.encode(tpassword, "UTF-8");
                    parameters += "&" + URLEncoder.encode(RechargeKeys.shopNameKey(), "UTF-8") + "=" + URLEncoder.encode(shopName, "UTF-8");
                    parameters += "&" + URLEncoder.encode(RechargeKeys.shopPhoneKey(), "UTF-8") + "=" + URLEncoder.encode(shopPhone, "UTF-8");
                    parameters += "&" + URLEncoder.encode(RechargeKeys.rechargeIdKey(), "UTF-8") + "=" + URLEncoder.encode(rechargeId, "UTF-8");
                    parameters += "&" + URLEncoder.encode(RechargeKeys.keyName(), "UTF-8") + "=" + URLEncoder.encode(keyValue, "UTF-8");

                    //Hit the Url and push the details
                    URL url = new URL(ApiEndpoints.advancePaymentUrl());
                    URLConnection urlConnection = url.openConnection();

                    // Enabling output makes the HTTP connection send the written body as a POST.
                    urlConnection.setDoOutput(true); // Let the run-time set the Content-type
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());

                    writer.write(parameters); // Write POST query string (if any needed)
                    // Flushing pushes the buffered body out before getInputStream waits for the
                    // reply.
                    writer.flush();

                    //get the response
                    String line;
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    // Only the first line of the reply is read; an empty reply yields an empty
                    // string.
                    line = reader.readLine();
                    if(line!=null)
                    {
                        sb.append(line);
                    }
                    responseString = sb.toString();
                } catch (Exception e){
                    // Any failure, from encoding to reading, lands here, and the returned text is
                    // the exception message instead of JSON.
                    failed = true;
                    responseString = new String("Exception: " + e.getMessage());
                }
                return responseString;
            }
            @Override
            protected void onPostExecute(Object result) {
                onResult((String)result);
            }

            protected void onResult(String result) {
                // After the toast, showResult still runs; the "Exception:" text is not JSON, so
                // the catch in showResult dismisses the dialog again.
                if (failed){
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                responseBody = result;
                // interact with UI elements
                showResult();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog= new ProgressDialog(Enter_OTP.this);
                progressDialog.setTitle("StyleDesk");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        // initialize and execute a background runner thread to send HTTP parameters
        new PaymentRequestTask().execute(new String[]{customerPhone,rechargeAmount,otpValue,shopName,shopPhone,rechargeId,sessionKey});
    }

    //Get the status from resource
    protected void showResult() {

        try {
            // For a reply like {"result":[{"Status":"Recharge Success"}]}, the loop leaves status
            // as "Recharge Success". With several entries the last one wins, and an entry without
            // "Status" throws JSONException.
            JSONObject jsonObject = new JSONObject(responseBody);
            resultArray = jsonObject.getJSONArray("result");
            for (int i=0;i<resultArray.length();i++)
            {
                JSONObject statusItem = resultArray.getJSONObject(i);
                status =  statusItem.getString("Status");

            }
            // Status strings are compared exactly, case included. An unmatched value only closes
            // the progress dialog, with no message shown.
            if ("invalid transaction password".equals(status)){
                progressDialog.dismiss();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Enter_OTP.this);
                alertDialog.setTitle("Invalid Transaction Password !");
                alertDialog.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("The Transaction Password you Entered is Invalid. ")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancelling keeps the user on this screen so they can re-enter
                                // the code.
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = alertDialog.create();
                alert.show();
            }else if ("Recharge Success".equals(status)
                    ){
                progressDialog.dismiss();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Enter_OTP.this);
                alertDialog.setTitle("Adv.Payment Success");
                alertDialog.setMessage("Adv.Payment Successfully Completed").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent(getApplicationContext(),Shop_Account_Home.class);
                        // CLEAR_TOP returns to an existing Shop_Account_Home in the task and
                        // removes the activities above it, including this one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }
                });
                AlertDialog alert = alertDialog.create();
                alert.show();
            }
            else if ( "Recharge Failed".equals(status)){
                progressDialog.dismiss();

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Enter_OTP.this);
                alertDialog.setTitle("Failed !");
                alertDialog.setMessage("Adv.Payment Failed. Try again later. ").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = alertDialog.create();
                alert.show();
            }else {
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
        setContentView(R.layout.activity_enter__otp);

        submitButton = (Button) findViewById(R.id.BtnOTP);
        otpField = (EditText) findViewById(R.id.EtOTP);
        forgotPasswordLink = (TextView) findViewById(R.id.forgot_TP);


        //Retrieve the key sent with requests
        sessionKey = BookingStrings.sessionKey;

        //Retrieve data from Intent
        Bundle extras=getIntent().getExtras();
        // Without extras, the recharge fields stay null but the screen still loads.
        if(extras!=null)
        {

            customerPhone = extras.getString("Customer_Phone");
            rechargeAmount = extras.getString("Recharge_Amount");
            shopName = extras.getString("Shop_Name");
            shopPhone = extras.getString("Shop_Phone");
            rechargeId = extras.getString("Recharge_Id");
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);//Button animation
                otpValue = otpField.getText().toString();//get the EditText entered values
                //Check for empty values
                if ("".equals(otpValue)){
                    Snackbar.make(findViewById(android.R.id.content), "Enter OTP", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }else {
                    submitRecharge();
                }
            }
        });


        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent forgot = new Intent(Enter_OTP.this, Forgot_Transaction_Password.class);
                startActivity(forgot);
            }
        });
    }
}
