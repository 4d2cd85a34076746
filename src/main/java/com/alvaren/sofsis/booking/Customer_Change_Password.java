/*
 * Lets a signed-in customer change their password. onCreate reads the saved name and phone and
 * wires two buttons. The change button validates the three fields, then calls
 * requestPasswordChange, whose background task posts a form-encoded request and hands the raw
 * reply to handleResponse through the shared response field, not as an argument. progressDialog is
 * created in onPreExecute and dismissed by whichever branch handleResponse takes. Every outcome
 * dialog ends by emptying the three fields and turning off their error states, the same steps the
 * reset button performs.
 */
package com.alvaren.sofsis.booking;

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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Customer_Change_Password extends AppCompatActivity {
    // EditText
    EditText currentPasswordEdit, newPasswordEdit, confirmPasswordEdit;
    // TextInputLayout
    TextInputLayout currentPasswordLayout, newPasswordLayout, confirmPasswordLayout;
    Button changeButton, resetButton;
    // Progress Dialog
    ProgressDialog progressDialog;
    // Animation
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1F, 0.8F);

    // JSON related
    final String JSON_ARRAY = "result";
    JSONArray resultArray = null;
    String response;

    // Values from login screen
    String customerPhone,customerName;
    // String holds values
    String currentPassword, newPassword,confirmPassword, status;
    /**
     * Set in onCreate from BookingStrings.encodedSmallKey and sent as the key form field.
     */
    String key;

    // Method for Change Password Http Post
    private void requestPasswordChange() {
        // Local AsyncTask. onPreExecute and onPostExecute run on the UI thread and doInBackground
        // runs on a worker thread, so only the middle step touches the network and only the outer
        // steps touch views.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            /**
             * Set only in doInBackground's catch block and read in onPostExecute, to tell a
             * connection error from a server reply.
             */
            Boolean failed = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(Customer_Change_Password.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {

                // Positions must match the execute call at the end of requestPasswordChange: name,
                // phone, current password, new password, key.
                String customerName = params[0];
                String customerPhone = params[1];
                String currentPassword = params[2];
                String newPassword = params[3];
                String key = params[4];

                String data = "";

                try {

                    // Builds an application/x-www-form-urlencoded body. Each name and value is
                    // encoded separately, so an & or = inside a password cannot split fields. For
                    // example, a current password of a&b is sent as c_password=a%26b.
                    data = URLEncoder.encode("customer_name", "UTF-8") + "="
                            + URLEncoder.encode(customerName, "UTF-8");

                    data += "&" + URLEncoder.encode("customer_phone", "UTF-8") + "="
                            + URLEncoder.encode(customerPhone, "UTF-8");

                    data += "&" + URLEncoder.encode("c_password", "UTF-8") + "="
                            + URLEncoder.encode(currentPassword, "UTF-8");

                    data += "&" + URLEncoder.encode("new_password", "UTF-8") + "="
                            + URLEncoder.encode(newPassword, "UTF-8");

                    data += "&" + URLEncoder.encode("key", "UTF-8") + "="
                            + URLEncoder.encode(key, "UTF-8");

                    URL postUrl = new URL(StringKeys.getChangePasswordUrl());
                    URLConnection conn = postUrl.openConnection();

                    // setDoOutput(true) must come before getOutputStream. For an HTTP URL it turns
                    // the request into a POST carrying the body written below.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    // flush pushes the body out before getInputStream sends the request and waits
                    // for the reply.
                    wr.flush();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    // Read Server Response
                    if ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }
                    // The if reads at most the first line of the reply, so the server's JSON must
                    // arrive on one line. An empty reply returns an empty string, which
                    // handleResponse then cannot parse.
                    return sb.toString();

                } catch (Exception e) {
                    // Any failure lands here: a bad URL, no network, an encoding problem or an I/O
                    // error. The returned text starts with Exception: and is still delivered to
                    // onPostExecute.
                    failed = true;
                    return new String("Exception: " + e.getMessage());
                }
            }

            @Override
            protected void onPostExecute(String result) {


                // After the toast the flow continues. The Exception text is not JSON, so
                // handleResponse ends in its JSONException branch and dismisses the dialog again.
                if (failed) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ",
                            Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                // handleResponse reads the reply from this field, so it must be assigned before
                // the call.
                response = result;
                handleResponse();

            }
        }

        SendPostReqAsyncTask postReqAsyncTask = new SendPostReqAsyncTask();
        // Values are taken from the fields at this moment and read back by position in
        // doInBackground.
        postReqAsyncTask.execute(customerName, customerPhone, currentPassword, newPassword, key);
    }

    /**
     * Expects a reply shaped like {"result":[{"Status":...}]} and shows a dialog for three known
     * status strings. Any other status only dismisses the progress dialog. A parse error or a
     * missing key is printed and also just dismisses it.
     */
    protected void handleResponse() {
        try {
            JSONObject jsonObject = new JSONObject(response);
            resultArray = jsonObject.getJSONArray(JSON_ARRAY);
            // Only the last entry's Status survives the loop. For
            // [{"Status":"Failed"},{"Status":"Success"}], status ends as Success. With an empty
            // array, status keeps whatever an earlier reply left in it.
            for (int i = 0; i < resultArray.length(); i++) {
                status = resultArray.getJSONObject(i).getString("Status");
            }
            // Status strings must match the server's text exactly, including case and spacing.
            if (status.equals("Current Password not matching")) {
                progressDialog.dismiss();
                // The builder's title is set twice. The later setTitle in the chain replaces the
                // first, so the first title is never shown.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                // set title
                alertDialogBuilder.setTitle("Incorrect Password");
                // set dialog message
                alertDialogBuilder
                        .setTitle("E-Salon")
                        .setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Current Password is not matching. Enter Correct password and try again.")
                        .setCancelable(true)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // Clearing with null and disabling the error states returns the form
                            // to its blank state, the same as the reset button.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                currentPasswordEdit.setText(null);          // Password
                                newPasswordEdit.setText(null);
                                confirmPasswordEdit.setText(null);
                                currentPasswordLayout.setErrorEnabled(false);
                                newPasswordLayout.setErrorEnabled(false);
                                confirmPasswordLayout.setErrorEnabled(false);

                            }
                        });
                // create alert dialog

                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            } else if (status.equals("Failed")) {
                // A failed change keeps the activity open. The user can retry once OK has cleared
                // the fields.
                progressDialog.dismiss();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                // set title
                alertDialogBuilder.setTitle("Failed !");
                // set dialog message
                alertDialogBuilder
                        .setTitle("E-Salon")
                        .setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Failed to Change Password. Please Try again")
                        .setCancelable(true)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                currentPasswordEdit.setText(null);          // Password
                                newPasswordEdit.setText(null);
                                confirmPasswordEdit.setText(null);
                                currentPasswordLayout.setErrorEnabled(false);
                                newPasswordLayout.setErrorEnabled(false);
                                confirmPasswordLayout.setErrorEnabled(false);

                            }
                        });
                // create alert dialog

                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            } else if (status.equals("Success")) {
                // On success the activity stays open. The fields are emptied only when the user
                // taps OK.
                progressDialog.dismiss();
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                // set title
                alertDialogBuilder.setTitle("Success !");
                // set dialog message
                alertDialogBuilder
                        .setTitle("E-Salon")
                        .setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Password Changed Sucessfully.")
                        .setCancelable(true)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                currentPasswordEdit.setText(null);          // Password
                                newPasswordEdit.setText(null);
                                confirmPasswordEdit.setText(null);
                                currentPasswordLayout.setErrorEnabled(false);
                                newPasswordLayout.setErrorEnabled(false);
                                confirmPasswordLayout.setErrorEnabled(false);

                            }
                        });
                // create alert dialog

                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            } else {
                // An unrecognised status closes the progress dialog and shows no message.
                progressDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Dismissed here too; otherwise a reply that cannot be parsed would leave the progress
            // dialog on screen.
            progressDialog.dismiss();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__change__password);
        /*Shared Preference used to load login details*/
        SharedPreferences preferences = getSharedPreferences("Customer_Login_Details", MODE_PRIVATE);
        // Missing preferences yield empty strings, which are then posted as empty field values.
        customerName = preferences.getString("CName", "");
        customerPhone = preferences.getString("CPhone", "");

        // Initializing views
        currentPasswordLayout = (TextInputLayout) findViewById(R.id.layout_customer_current_password);
        newPasswordLayout = (TextInputLayout) findViewById(R.id.layout_customer_new_password);
        confirmPasswordLayout = (TextInputLayout) findViewById(R.id.layout_customer_confirm_password);
        currentPasswordEdit = (EditText) findViewById(R.id.customer_current_password);
        newPasswordEdit = (EditText) findViewById(R.id.customer_new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.customer_confirm_password);
        changeButton = (Button) findViewById(R.id.btn_customer_change_password);
        resetButton = (Button) findViewById(R.id.btn_customer_change_password_reset);
        // Must be set before any change tap, because requestPasswordChange passes key to the task.
        key = BookingStrings.encodedSmallKey;

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the form without touching the network. setErrorEnabled(false) also
                // removes any message set by the change button's checks.
                view.startAnimation(fadeAnimation);
                currentPasswordEdit.setText(null);          // Password
                newPasswordEdit.setText(null);
                confirmPasswordEdit.setText(null);
                currentPasswordLayout.setErrorEnabled(false);
                newPasswordLayout.setErrorEnabled(false);
                confirmPasswordLayout.setErrorEnabled(false);
            }
        });
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(fadeAnimation);
                // Read fresh on every tap, so edits made after an error are picked up on the next
                // attempt.
                currentPassword = currentPasswordEdit.getText().toString();
                newPassword = newPasswordEdit.getText().toString();
                confirmPassword = confirmPasswordEdit.getText().toString();

                // Checks run in this order and stop at the first failure, so one tap sets at most
                // one error. For example, an empty current password is reported even when the new
                // password is also too short.
                if ("".equals(currentPassword)) {
                    currentPasswordLayout.setError("Enter Current Password");
                } else if ("".equals(newPassword)) {
                    newPasswordLayout.setError("Enter New Password");
                } else if ("".equals(confirmPassword)) {
                    confirmPasswordLayout.setError("Confirm your Password");
                } else if (newPassword.length() < 4) {
                    newPasswordLayout.setError("Password length between 4-12 Characters");
                } else if (newPassword.length() > 12) {
                    newPasswordLayout.setError("Password length between 4-12 Characters");
                } else if (!(newPassword.equals(confirmPassword))) {
                    confirmPasswordLayout.setError("Passwords not matching");
                } else {
                    // Reached only when every check passes. There is no connectivity check here; a
                    // network error surfaces through the failed flag as a toast.
                    requestPasswordChange();
                }

            }
        });
    }
}
