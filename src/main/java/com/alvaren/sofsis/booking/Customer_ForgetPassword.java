/*
 * Requests a password reset for a customer identified by a mobile number. CUST_SEND checks
 * connectivity, draws a four-digit code, validates the number, then calls sendResetRequest.
 * sendResetRequest posts the number, code and key in the background and stores the raw reply in
 * response for handleResponse. handleResponse maps the server status to a toast or a dialog, and
 * closes the screen on success or when a request was already made today. onCreate sets up a
 * full-screen window, finds the views and loads the key; the reset button only clears the number.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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

public class Customer_ForgetPassword extends AppCompatActivity {

    EditText mobileEdit;                // Edit Text (Phone)
    Button resetButton;                 // Button (Reset)
    ProgressDialog progressDialog;      // Progressdialog
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1F, 0.8F);

    /**
     * mobileNumber and otp are set by CUST_SEND just before the request and passed to the task by
     * position.
     */
    String mobileNumber,otp,status;                // String (Phone number)
    String key;

    /**
     * Name of the array inside the reply object that holds the status entries.
     */
    final String JSON_ARRAY = "result";    // JSON Array
    JSONArray resultArray = null;
    String response;                           // JSON Response


    private void sendResetRequest() {
        // Same three-step AsyncTask pattern: dialog on the UI thread, POST on a worker thread,
        // parsing back on the UI thread.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            Boolean failed = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(Customer_ForgetPassword.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {

                // Order matches the execute call: number, code, key.
                String mobileNumber = params[0];
                String otp = params[1];
                String key = params[2];
                String packedStringone = BookingStrings.packedStringOne;


                String data = "";

                try {

                    // Field names come from LoginKeys rather than literals. The generated code is
                    // sent under the name returned by passwordKey.
                    data = URLEncoder.encode(LoginKeys.phoneKey(), "UTF-8") + "="
                            + URLEncoder.encode(mobileNumber, "UTF-8");

                    data += "&" + URLEncoder.encode(LoginKeys.passwordKey(), "UTF-8") + "="
                            + URLEncoder.encode(otp, "UTF-8");

                    data += "&" + URLEncoder.encode(LoginKeys.key(), "UTF-8") + "="
                            + URLEncoder.encode(key, "UTF-8");


                    URL postUrl = new URL(StringKeys.getForgetPasswordUrl());
                    URLConnection conn = postUrl.openConnection();

                    // Must be set before getOutputStream so the connection sends the body as a
                    // POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                    wr.write(data);
                    wr.flush();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    // Read Server Response
                    if ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Keeps only the first line of the reply, so the JSON must arrive on one line.
                    return sb.toString();

                } catch (Exception e) {
                    // Marks a connection or I/O failure. The returned text is not JSON, so
                    // handleResponse later ends in its catch block.
                    failed = true;
                    return new String("Exception: " + e.getMessage());
                }
            }

            @Override
            protected void onPostExecute(String result) {


                // The toast reports the failure, but handleResponse still runs and dismisses the
                // dialog again after the parse fails.
                if (failed) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ",
                            Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                response = result;
                handleResponse();

            }
        }

        SendPostReqAsyncTask postReqAsyncTask = new SendPostReqAsyncTask();
        // Each tap that passes validation starts a new task with the code drawn on that tap.
        postReqAsyncTask.execute(mobileNumber, otp, key);
    }

    /**
     * Stops at the first failing check. Without a connection it shows a snackbar and nothing else
     * runs. Otherwise the number must be non-empty, exactly ten characters long, and accepted by
     * InputValidator.isValidPhone.
     */
    public void CUST_SEND(View view) {
        view.startAnimation(fadeAnimation);
        if (!ConnectivityChecker.getInstance(getApplicationContext()).isConnected()) {
            Snackbar.make(findViewById(android.R.id.content), "No Internet Connection !", Snackbar.LENGTH_LONG).setAction("Action", null).show();;
        } else {
            // A fresh code is drawn on every connected tap, even when validation then fails, so
            // each request carries its own value. The leading "" turns the int into a String.
            mobileNumber = mobileEdit.getText().toString();
            // four-digit value between 1000 and 9999
            otp = "" + (new SecureRandom().nextInt(9000) + 1000);

            // Length is checked before the validator, so a 9- or 11-character entry gets the
            // ten-digit message rather than the invalid-number one.
            if ("".equals(mobileNumber)) {
                mobileEdit.setError("Enter Mobile Number");
            } else if (!(mobileNumber.length() == 10)) {
                mobileEdit.setError("Enter 10 digit Mobile number");
            } else if (!InputValidator.isValidPhone(mobileNumber)) {
                mobileEdit.setError("Invalid Mobile Number");
            } else {
                sendResetRequest();
            }

        }

    }

    /**
     * Expects {"result":[{"Status":...}]}. Three statuses are handled. Any other status leaves the
     * progress dialog showing, and a parse failure is printed and dismisses it.
     */
    protected void handleResponse() {
        try {
            JSONObject jsonObject = new JSONObject(response);
            resultArray = jsonObject.getJSONArray(JSON_ARRAY);
            // Only the last entry's Status is kept after the loop.
            for (int i = 0; i < resultArray.length(); i++) {
                status = resultArray.getJSONObject(i).getString("Status");
            }
            // Failed is reported as an unknown number. The screen stays open so the number can be
            // corrected.
            if (status.equals("Failed")) {
                progressDialog.dismiss();
                Toast.makeText(this, "Phone number not exist !", Toast.LENGTH_SHORT).show();
            } else if (status.equals("already send")) {
                // The dialog cannot be cancelled, and its only button closes this screen, so the
                // user returns to the previous one.
                progressDialog.dismiss();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                // set title
                alertDialogBuilder.setTitle("Failed !");
                // set dialog message
                alertDialogBuilder
                        .setMessage("You already Send a forgot password request today. try again after 24 hours")
                        .setCancelable(false)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Customer_ForgetPassword.this.finish();
                            }
                        });
                // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            } else if (status.equals("Success")) {
                // On success the screen closes right after the toast.
                progressDialog.dismiss();
                Toast.makeText(this, "Password send to your mobile number", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Dismissed so a reply that cannot be parsed does not leave the non-cancelable dialog
            // on screen.
            progressDialog.dismiss();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why the window is
        // configured first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_customer__forget_password);

        mobileEdit = (EditText) findViewById(R.id.custmob);
        resetButton = (Button) findViewById(R.id.creset);
        // Must be loaded before any send tap, because sendResetRequest passes key to the task.
        key = BookingStrings.encodedSmallKey;

        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                view.startAnimation(fadeAnimation);
                // Clears only the number field. It sends nothing and does not reset otp.
                mobileEdit.setText(null);              // Phone
            }
        });
    }
}
