/*
 * Lets a logged-in shop ask to reduce a customer's credit. The screen checks the customer phone,
 * amount, reason and recharge id in order, then posts them with the stored shop name and phone and
 * a generated request id to the reduce-credit endpoint. The send button's listener fills the
 * shared String fields and calls sendRequest, whose background task builds a form-encoded body,
 * reads one reply line and stores it in the response field. processResponse then reads the Status
 * value from the JSON result array and shows a dialog for Success, Failed or no record. The
 * progress dialog opened in onPreExecute is dismissed on those three paths and when parsing fails.
 */
package com.alvaren.sofsis.shop_account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alvaren.sofsis.booking.ApiEndpoints;
import com.alvaren.sofsis.booking.InputValidator;
import com.alvaren.sofsis.booking.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reduce_Credit_Request extends AppCompatActivity {

    /**
     * Holds the result array of the last parsed reply; processResponse replaces it on every call.
     */
    JSONArray resultArray = null;
    TextInputLayout customerPhoneLayout, amountLayout, reasonLayout, rechargeIdLayout;
    EditText customerPhoneInput, amountInput, reasonInput, rechargeIdInput;
    /**
     * The click listener fills the customer fields and onCreate fills the shop fields and request
     * id; sendRequest reads all seven into the task's parameter array.
     */
    String shopName, shopPhone, customerPhone, amount, reason, requestId, rechargeId;
    /**
     * Set to the Status of the last element in the result array; a reply with an empty array
     * leaves the previous value in place.
     */
    String status;
    Button sendButton;
    /**
     * Raw first line of the server reply; handleResult writes it on the UI thread and
     * processResponse parses it.
     */
    String response;
    ProgressDialog progressDialog;
    /**
     * Fades the tapped button from full to 80 percent opacity as click feedback.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, .8F);

    private void sendRequest() {

        // Declared locally so each sendRequest call creates a fresh task; an AsyncTask instance
        // can only be executed once.
        class SendRequestTask extends AsyncTask {
            /**
             * Set on the background thread when the request throws, and read in handleResult on
             * the UI thread after onPostExecute.
             */
            Boolean failed = false;
            @Override
            protected String doInBackground(Object[] params) {
                // The Object array from execute is cast back to String[], which works because
                // sendRequest passes a String[].
                return postRequest((String[]) params);
            }


            /**
             * The positions in params must match the array passed to execute: 0 shop name, 1 shop
             * phone, 2 customer phone, 3 amount, 4 reason, 5 request id, 6 recharge id.
             */
            protected String postRequest(String... params) {
                // Collects the reply; if the server sends no line it stays empty and an empty
                // string is returned.
                StringBuilder sb = new StringBuilder();
                String data;
                try {
                    String shopName = params[0];
                    String shopPhone = params[1];
                    String customerPhone = params[2];
                    String amount = params[3];
                    String reason = params[4];
                    String requestId = params[5];
                    String rechargeId = params[6];
                    // Each key and value is URL-encoded as UTF-8 and joined with = and &, giving a
                    // form body such as shop_name=A+B&shop_phone=..., where a space in a value
                    // becomes +.
                    data = URLEncoder.encode("shop_name", "UTF-8")
                            + "=" + URLEncoder.encode(shopName, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8")
                            + "=" + URLEncoder.encode(shopPhone, "UTF-8");
                    data += "&" + URLEncoder.encode("customer_phone", "UTF-8")
                            + "=" + URLEncoder.encode(customerPhone, "UTF-8");
                    data += "&" + URLEncoder.encode("amount", "UTF-8")
                            + "=" + URLEncoder.encode(amount, "UTF-8");
                    data += "&" + URLEncoder.encode("reason", "UTF-8")
                            + "=" + URLEncoder.encode(reason, "UTF-8");
                    data += "&" + URLEncoder.encode("request_id", "UTF-8")
                            + "=" + URLEncoder.encode(requestId, "UTF-8");
                    data += "&" + URLEncoder.encode("recharge_id", "UTF-8")
                            + "=" + URLEncoder.encode(rechargeId, "UTF-8");

                    // Defined URL  where to send data
                    URL url = new URL(ApiEndpoints.reduceCreditRequestUrl());

                    // Send POST data request
                    URLConnection conn = url.openConnection();
                    // Prints the full encoded body, phone numbers included, to standard output.
                    System.out.println(data);
                    // Must be set before getOutputStream; for an HTTP URL it makes the request
                    // send this body as a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(
                            conn.getOutputStream());
                    wr.write(data);
                    // Flush pushes the buffered body onto the connection before the reply is read.
                    wr.flush();

                    // Get the server response

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    String line;

                    // Read the first line of the server response
                    if ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }
                } catch (Exception ex) {
                    failed = true;
                    // On any failure the task returns a text beginning with Exception: instead of
                    // JSON, and failed tells handleResult to show the connection toast.
                    return new String("Exception: " + ex.getMessage());
                }
                return sb.toString();
            }

            /**
             * Runs on the UI thread. After a failure it dismisses the progress dialog and shows a
             * toast, then still stores the error text and calls processResponse, where parsing
             * that text fails and lands in the catch block.
             */
            protected void handleResult(String pResponse) {
                if (failed) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(pResponse);
                // processResponse reads this field rather than taking a parameter, so the field
                // must be set before the call.
                response = pResponse;
                processResponse();
            }

            @Override
            protected void onPostExecute(Object pResponse) {
                handleResult((String) pResponse);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Created on the UI thread before the background work starts; because it is not
                // cancelable, the back button cannot close it and it stays until processResponse
                // or the failure path dismisses it.
                progressDialog = new ProgressDialog(Reduce_Credit_Request.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        SendRequestTask sendRequestTask = new SendRequestTask();
        // Call Asynctask to perform network operation on separate thread
        sendRequestTask.execute(new String[]{shopName, shopPhone, customerPhone, amount, reason, requestId, rechargeId});

    }

    protected void processResponse() {
        try {
            JSONObject jsonObj = new JSONObject(response);
            resultArray = jsonObj.getJSONArray("result");
            // Each element overwrites status, so only the Status of the last element decides which
            // dialog appears.
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject c = resultArray.getJSONObject(i);
                status = c.getString("Status");
            }

            // The comparisons are exact and case-sensitive; a status other than these three
            // strings matches no branch and no result dialog is shown.
            if (status.equals("Success")) {
                progressDialog.dismiss();
                AlertDialog.Builder alert = new AlertDialog.Builder(Reduce_Credit_Request.this);
                alert.setTitle("Success !");
                alert.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Request Send Successfully. Please wait for Admin's Response")
                        .setCancelable(false)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            // Closing this dialog also finishes the activity, returning the user
                            // to the previous screen once the request is accepted.
                            public void onClick(DialogInterface dialog,int id) {
                                // close the dialog and the screen
                                dialog.cancel();
                                finish();
                            }
                        });

                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            } else if (status.equals("Failed")) {
                progressDialog.dismiss();
                // Unlike the success dialog, OK here only closes the dialog, so the user stays on
                // the form and can send again.
                AlertDialog.Builder alert = new AlertDialog.Builder(Reduce_Credit_Request.this);
                alert.setTitle("Failed !");
                alert.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Failed to Send Request.")
                        .setCancelable(false)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // if this button is clicked, just close
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            } else if (status.equals("no record")) {
                progressDialog.dismiss();
                // The message asks the user to check the details; OK only closes the dialog, so
                // the form stays open for correction.
                AlertDialog.Builder alert = new AlertDialog.Builder(Reduce_Credit_Request.this);
                alert.setTitle("Invalid Data !");
                alert.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("No Records Found. Please check your details and try again.")
                        .setCancelable(false)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // if this button is clicked, just close
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }

        } catch (JSONException e) {
            // Malformed JSON or a missing result or Status key ends up here; the progress dialog
            // is dismissed and no message is shown.
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reduce__credit__request);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        customerPhoneLayout = (TextInputLayout) findViewById(R.id.input_layout_reduce_request_customer_phone);
        amountLayout = (TextInputLayout) findViewById(R.id.input_layout_reduce_request_amount);
        reasonLayout = (TextInputLayout) findViewById(R.id.input_layout_reduce_request_reason);
        rechargeIdLayout = (TextInputLayout) findViewById(R.id.input_layout_reduce_request_recharge_id);

        customerPhoneInput = (EditText) findViewById(R.id.input_reduce_request_customer_phone);
        amountInput = (EditText) findViewById(R.id.input_reduce_request_amount);
        reasonInput = (EditText) findViewById(R.id.input_reduce_request_reason);
        rechargeIdInput = (EditText) findViewById(R.id.input_reduce_request_recharge_id);

        sendButton = (Button) findViewById(R.id.btn_send_request);

        //Fetch stored values
        SharedPreferences sharedPreferences =
                getSharedPreferences("Shop_Login_Details", MODE_PRIVATE);
        // Name and phone are read once from the login preferences; if they are absent they default
        // to empty strings and are still sent.
        shopName = sharedPreferences.getString("SName", "");
        shopPhone = sharedPreferences.getString("SPhone","");

        // Math.random gives a value in [0, 1), so the product lies in [0, 9000), and the cast plus
        // 1000 yields 1000 to 9999. For example, 0.5 gives 4500 + 1000 = 5500 and the id RQ5500.
        int randomNumber = (int) (Math.random() * 9000.0) + 1000;
        // Generated once per activity creation, so every send from this screen instance reuses the
        // same id.
        requestId = "RQ" + randomNumber;


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                // The fields are read again on every tap, so the request carries the current text.
                customerPhone = customerPhoneInput.getText().toString();
                amount = amountInput.getText().toString();
                reason = reasonInput.getText().toString();
                rechargeId = rechargeIdInput.getText().toString();

                // The checks stop at the first failing field and show its error; the request is
                // sent only when all of them pass.
                if ("".equals(customerPhone)) {
                    customerPhoneLayout.setError("Enter Customer Phone number");
                } else if (!InputValidator.isValidPhone(customerPhone)) {
                    customerPhoneLayout.setError("Enter Valid Phone number");
                } else if (customerPhone.length() != 10) {
                    customerPhoneLayout.setError("Enter a 10 digit mobile number");
                } else if ("".equals(amount)) {
                    amountLayout.setError("Enter Amount ");
                } else if ("".equals(reason)) {
                    reasonLayout.setError("Enter Reason(eg: Number changed)");
                } else if ("".equals(rechargeId)) {
                    rechargeIdLayout.setError("Enter Recharge ID");
                } else {
                    //Process to send the request
                    sendRequest();
                }

            }
        });

    }

}
