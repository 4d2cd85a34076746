/*
 * Lets a logged-in shop change two separate passwords, the login password and the transaction
 * password, from one screen. onCreate reads the shop name and phone from saved login preferences,
 * wires a reset and a change button for each form, and validates input before starting a
 * background task. Each task posts a form-encoded body to its own endpoint and stores the first
 * line of the reply in the shared response field. It then calls a result handler that parses the
 * Status and shows a dialog. Both flows share the response, status, resultArray and progressDialog
 * fields.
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

public class Shop_Change_Password extends AppCompatActivity {
    /**
     * shopName and shopPhone come from preferences in onCreate; the password strings are read from
     * the form on each change tap and passed to the tasks as execute arguments.
     */
    String shopName,shopPhone, currentPassword,newPassword, confirmPassword,transactionConfirmPassword;
    TextInputLayout currentPasswordLayout,newPasswordLayout,confirmPasswordLayout;
    EditText currentPasswordInput,newPasswordInput,confirmPasswordInput;
    Button changePasswordButton,resetPasswordButton;
    String currentTransactionPassword,newTransactionPassword;
    /**
     * Written by the result handlers on each parse; status keeps the last Status value read,
     * across calls.
     */
    JSONArray resultArray = null;
    String response,status;
    /**
     * Replaced by a new dialog in each task's onPreExecute, then dismissed by the result handler
     * or the connection-failure branch, so the field refers only to the most recent request's
     * dialog.
     */
    ProgressDialog progressDialog;
    /**
     * Shared by all four buttons as tap feedback, fading from full opacity to 0.8.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.8F);
    /**
     * Set once in onCreate and sent as the key field with both requests.
     */
    String apiKey;

    //Declare Objects of the Data handling Fields
    TextInputLayout currentTransactionPasswordLayout,newTransactionPasswordLayout,confirmTransactionPasswordLayout;
    EditText currentTransactionPasswordInput,newTransactionPasswordInput,confirmTransactionPasswordInput;
    Button changeTransactionPasswordButton,resetTransactionPasswordButton;

    /**
     * Runs the login-password change off the UI thread. The execute arguments must stay in the
     * order doInBackground reads them: name, phone, current password, new password, key.
     */
    private void changePassword() {
        class ChangePasswordTask extends AsyncTask<String, Void, String> {

            /**
             * Set only in doInBackground's catch block and read in onPostExecute to tell a failure
             * string from a server reply.
             */
            Boolean connectionFailed = false;

            /**
             * Runs on a worker thread and never throws, because any exception is caught; it
             * returns either the reply's first line or a string starting with "Exception: ".
             */
            @Override
            protected String doInBackground(String... params) {
                String result;

                try {
                    String shopName = params[0];
                    String shopPhone = params[1];
                    String shopCurrentPassword = params[2];
                    String shopNewPassword = params[3];
                    String key = params[4];
                    String encodeStartAndKey = BookingStrings.text;

                    //building the form-encoded request body
                    String data = URLEncoder.encode("shop_name", "UTF-8") + "=" + URLEncoder.encode(shopName, "UTF-8");
                    // Each name and value is URL-encoded as UTF-8, so a shop name such as "A&B
                    // Salon" is sent as A%26B+Salon and cannot break the & separators between
                    // fields.
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "=" + URLEncoder.encode(shopPhone, "UTF-8");
                    data += "&" + URLEncoder.encode("c_password", "UTF-8") + "=" + URLEncoder.encode(shopCurrentPassword, "UTF-8");
                    data += "&" + URLEncoder.encode("new_password", "UTF-8") + "=" + URLEncoder.encode(shopNewPassword, "UTF-8");
                    data += "&" + URLEncoder.encode("key", "UTF-8") + "=" + URLEncoder.encode(key, "UTF-8");

                    // A malformed address or any later I/O error ends in the catch below, the same
                    // as a network failure.
                    URL url = new URL(ApiEndpoints.changePasswordUrl());

                    URLConnection conn = url.openConnection();
                    // With doOutput set, writing a body to an HTTP connection sends it as a POST;
                    // it has to be set before getOutputStream is called.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                    //sending the password change request to the server
                    wr.write(data);
                    // Flushing sends the body; opening the input stream next completes the request
                    // and waits for the reply.
                    wr.flush();


                    //retrieving the response from the server and storing it into BufferRead for further use
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // Only one line is read, so the server's JSON has to arrive on a single line;
                    // an empty reply gives an empty string, which the JSON parse then rejects.
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    // Read the first line of the server response
                    if ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }
                    result = sb.toString();
                } catch (Exception ex) {
                    connectionFailed = true;
                    // getMessage may be null, in which case the result reads "Exception: null".
                    result = new String("Exception: " + ex.getMessage());

                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // On failure the result is the "Exception: ..." text, which is not JSON. The dialog
                // is dismissed here with the toast; the parse in showChangePasswordResult then
                // throws a JSONException that is caught.
                if (connectionFailed) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                // Prints the raw reply or failure text to standard output.
                System.out.println(result);
                // The handler reads this field instead of taking a parameter, so it must be
                // assigned before the call.
                response = result;
                showChangePasswordResult();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog cannot be cancelled by the back button, so it stays up until a
                // handler or the failure branch dismisses it.
                progressDialog = new ProgressDialog(Shop_Change_Password.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setTitle("E-Salon");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
        ChangePasswordTask changePasswordTask = new ChangePasswordTask();
        // execute runs onPreExecute on the calling UI thread first, so the dialog is showing
        // before the network work starts.
        changePasswordTask.execute(shopName, shopPhone, currentPassword, newPassword, apiKey);
    }

    /**
     * Same flow as changePassword for the transaction password, sent to its own endpoint with the
     * same field names, c_password and new_password.
     */
    private void changeTransactionPassword() {
        class ChangeTransactionPasswordTask extends AsyncTask<String, Void, String> {

            /**
             * Marks a caught exception so onPostExecute can show the failure toast.
             */
            Boolean connectionFailed = false;

            @Override
            protected String doInBackground(String... params) {
                String result;

                try {
                    String shopName = params[0];
                    String shopPhone = params[1];
                    String shopCurrentTransactionPassword = params[2];
                    String shopNewTransactionPassword = params[3];
                    String key = params[4];

                    //building the form-encoded request body
                    String data = URLEncoder.encode("shop_name", "UTF-8") + "=" + URLEncoder.encode(shopName, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "=" + URLEncoder.encode(shopPhone, "UTF-8");
                    data += "&" + URLEncoder.encode("c_password", "UTF-8") + "=" + URLEncoder.encode(shopCurrentTransactionPassword, "UTF-8");
                    data += "&" + URLEncoder.encode("new_password", "UTF-8") + "=" + URLEncoder.encode(shopNewTransactionPassword, "UTF-8");
                    data += "&" + URLEncoder.encode("key", "UTF-8") + "=" + URLEncoder.encode(key, "UTF-8");

                    // Only the endpoint differs from the login-password request; the body carries
                    // the same five fields.
                    URL url = new URL(ApiEndpoints.changeTransactionPasswordUrl());

                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                    //sending the transaction password change request to the server
                    wr.write(data);
                    wr.flush();


                    //retrieving the response from the server and storing it into BufferRead for further use
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // As in the login task, only the first line of the reply is kept, and an empty
                    // reply gives an empty string.
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    // Read the first line of the server response
                    if ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }
                    result = sb.toString();
                } catch (Exception ex) {
                    connectionFailed = true;
                    // A null exception message gives "Exception: null".
                    result = new String("Exception: " + ex.getMessage());

                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // On failure the dialog is dismissed here with the toast; the "Exception: ..." text
                // is not JSON, so the result handler's parse then throws and is caught.
                if (connectionFailed) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                // Must be set before showChangeTransactionPasswordResult runs, because that method
                // parses this field.
                response = result;
                showChangeTransactionPasswordResult();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Each request gets a fresh non-cancellable dialog, replacing the field's previous
                // one.
                progressDialog = new ProgressDialog(Shop_Change_Password.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
        ChangeTransactionPasswordTask changeTransactionPasswordTask = new ChangeTransactionPasswordTask();
        // Arguments follow the order doInBackground reads them; currentTransactionPassword and
        // newTransactionPassword were set by the change button's click handler just before.
        changeTransactionPasswordTask.execute(shopName, shopPhone, currentTransactionPassword, newTransactionPassword, apiKey);
    }

    /**
     * Expects a reply shaped like {"result":[{"Status":"..."}]}. Known statuses open a dialog that
     * clears the login-password form. A reply that is not JSON is logged and closes the progress
     * dialog.
     */
    protected void showChangePasswordResult() {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getJSONArray throws JSONException when "result" is missing or is not an array; the
            // catch below then only closes the progress dialog.
            resultArray = jsonObject.getJSONArray("result");


            // Each entry overwrites status, so only the last entry decides the dialog:
            // [{"Status":"Failed"},{"Status":"Success"}] shows the success alert.
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject object = resultArray.getJSONObject(i);
                status = object.getString("Status");
            }

            // Status is matched as exact, case-sensitive text. Each known value dismisses the
            // progress dialog before showing its alert, and the three alerts differ only in title
            // and message.
            if (status.equals("Current Password not matching"))
            {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(Shop_Change_Password.this);
                builder.setTitle("Incorrect Password");
                builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Current Password is not matching. Enter Correct password and try again.")
                        .setCancelable(true)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // close the dialog and clear the password form
                                        dialog.cancel();
                                        // Clearing the fields and turning off their error state
                                        // leaves the form as the reset button does, ready for a
                                        // fresh attempt.
                                        currentPasswordInput.setText(null);
                                        newPasswordInput.setText(null);
                                        confirmPasswordInput.setText(null);
                                        currentPasswordLayout.setErrorEnabled(false);
                                        newPasswordLayout.setErrorEnabled(false);
                                        confirmPasswordLayout.setErrorEnabled(false);
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();

            }
            else if (status.equals("Failed"))
            {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(Shop_Change_Password.this);
                builder.setTitle("Failed !");
                builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Failed to Change Password. Please Try again")
                        .setCancelable(true)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // close the dialog and clear the password form
                                        dialog.cancel();
                                        currentPasswordInput.setText(null);
                                        newPasswordInput.setText(null);
                                        confirmPasswordInput.setText(null);
                                        currentPasswordLayout.setErrorEnabled(false);
                                        newPasswordLayout.setErrorEnabled(false);
                                        confirmPasswordLayout.setErrorEnabled(false);
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else if (status.equals("Success"))
            {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(Shop_Change_Password.this);
                builder.setTitle("Success !");
                builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Password Changed Sucessfully.")
                        .setCancelable(true)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // close the dialog and clear the password form
                                        dialog.cancel();
                                        currentPasswordInput.setText(null);
                                        newPasswordInput.setText(null);
                                        confirmPasswordInput.setText(null);
                                        currentPasswordLayout.setErrorEnabled(false);
                                        newPasswordLayout.setErrorEnabled(false);
                                        confirmPasswordLayout.setErrorEnabled(false);
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else
            {
                // Any other Status text only closes the progress dialog, without a message to the
                // user.
                progressDialog.dismiss();
            }


        } catch (JSONException e) {
            // Non-JSON text such as the "Exception: ..." failure string lands here; the trace is
            // printed and the dialog closed.
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Mirrors showChangePasswordResult for the transaction form: the parsing and statuses are the
     * same, but its OK buttons clear the transaction-password fields.
     */
    protected void showChangeTransactionPasswordResult() {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing or non-array "result" throws and is handled by the catch, which closes the
            // progress dialog.
            resultArray = jsonObject.getJSONArray("result");


            // Each entry overwrites status, so with several entries only the last one's Status is
            // used.
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject object = resultArray.getJSONObject(i);
                status = object.getString("Status");
            }

            // Status strings must match exactly, including case, to pick an alert.
            if (status.equals("Current Password not matching"))
            {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(Shop_Change_Password.this);
                builder.setTitle("Incorrect Password");
                builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Current Password is not matching. Enter Correct password and try again.")
                        .setCancelable(true)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // close the dialog and clear the transaction password form
                                        dialog.cancel();
                                        // Resets the transaction form to its empty state, the same
                                        // as its reset button.
                                        currentTransactionPasswordInput.setText(null);
                                        newTransactionPasswordInput.setText(null);
                                        confirmTransactionPasswordInput.setText(null);
                                        currentTransactionPasswordLayout.setErrorEnabled(false);
                                        newTransactionPasswordLayout.setErrorEnabled(false);
                                        confirmTransactionPasswordLayout.setErrorEnabled(false);
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();

            }
            else if (status.equals("Failed"))
            {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(Shop_Change_Password.this);
                builder.setTitle("Failed !");
                builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Failed to Change Password. Please Try again")
                        .setCancelable(true)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // close the dialog and clear the transaction password form
                                        dialog.cancel();
                                        currentTransactionPasswordInput.setText(null);
                                        newTransactionPasswordInput.setText(null);
                                        confirmTransactionPasswordInput.setText(null);
                                        currentTransactionPasswordLayout.setErrorEnabled(false);
                                        newTransactionPasswordLayout.setErrorEnabled(false);
                                        confirmTransactionPasswordLayout.setErrorEnabled(false);
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else if (status.equals("Success"))
            {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(Shop_Change_Password.this);
                builder.setTitle("Success !");
                builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Password Changed Sucessfully.")
                        .setCancelable(true)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // close the dialog and clear the transaction password form
                                        dialog.cancel();
                                        currentTransactionPasswordInput.setText(null);
                                        newTransactionPasswordInput.setText(null);
                                        confirmTransactionPasswordInput.setText(null);
                                        currentTransactionPasswordLayout.setErrorEnabled(false);
                                        newTransactionPasswordLayout.setErrorEnabled(false);
                                        confirmTransactionPasswordLayout.setErrorEnabled(false);
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else
            {
                // An unknown Status closes the progress dialog without telling the user anything.
                progressDialog.dismiss();
            }


        } catch (JSONException e) {
            // Reached for any non-JSON reply, including the connection-failure string.
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__change__password);
        // Shows the up arrow in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Missing keys give "", so a request can still be sent with an
        // empty shop name or phone.
        SharedPreferences loginPreferences = getSharedPreferences("Shop_Login_Details", MODE_PRIVATE);
        shopName = loginPreferences.getString("SName", "");
        shopPhone = loginPreferences.getString("SPhone", "");

        // The lookups must come after setContentView, because findViewById searches the layout it
        // inflated.
        currentPasswordLayout = (TextInputLayout) findViewById(R.id.layout_shop_current_password);
        newPasswordLayout = (TextInputLayout) findViewById(R.id.layout_shop_new_password);
        confirmPasswordLayout = (TextInputLayout) findViewById(R.id.layout_shop_confirm_password);
        currentPasswordInput = (EditText) findViewById(R.id.shop_current_password);
        newPasswordInput = (EditText) findViewById(R.id.shop_new_password);
        confirmPasswordInput = (EditText) findViewById(R.id.shop_confirm_password);
        changePasswordButton = (Button) findViewById(R.id.btn_shop_change_password);
        resetPasswordButton = (Button) findViewById(R.id.btn_shop_change_password_reset);

        currentTransactionPasswordLayout = (TextInputLayout) findViewById(R.id.layout_shop_current_transaction_password);
        newTransactionPasswordLayout = (TextInputLayout) findViewById(R.id.layout_shop_new_transaction_password);
        confirmTransactionPasswordLayout = (TextInputLayout) findViewById(R.id.layout_shop_confirm_transaction_password);
        currentTransactionPasswordInput = (EditText) findViewById(R.id.shop_current_transaction_password);
        newTransactionPasswordInput = (EditText) findViewById(R.id.shop_new_transaction_password);
        confirmTransactionPasswordInput = (EditText) findViewById(R.id.shop_confirm_transaction_password);
        changeTransactionPasswordButton = (Button) findViewById(R.id.btn_shop_change_transaction_password);
        resetTransactionPasswordButton = (Button) findViewById(R.id.btn_shop_change_transaction_password_reset);


        // The same key value is sent with both password requests.
        apiKey = BookingStrings.encodedSmall;


        // Clears the login-password form and turns off its error state without contacting the
        // server.
        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the shared fade as tap feedback before clearing the fields.
                v.startAnimation(clickAnimation);
                currentPasswordInput.setText(null);
                newPasswordInput.setText(null);
                confirmPasswordInput.setText(null);
                currentPasswordLayout.setErrorEnabled(false);
                newPasswordLayout.setErrorEnabled(false);
                confirmPasswordLayout.setErrorEnabled(false);
            }
        });

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                // Copied into the activity fields because changePassword reads them from there
                // when it builds the task arguments.
                currentPassword = currentPasswordInput.getText().toString();
                newPassword = newPasswordInput.getText().toString();
                confirmPassword = confirmPasswordInput.getText().toString();

                // Only the first failing check shows an error per tap, in this order: empty
                // current, empty new, empty confirm, too short, too long, mismatch.
                if ("".equals(currentPassword)) {
                    currentPasswordLayout.setError("Enter Current Password");

                } else if ("".equals(newPassword)) {
                    newPasswordLayout.setError("Enter New Password");
                }
                else if ("".equals(confirmPassword)) {
                    confirmPasswordLayout.setError("Confirm your Password");
                } else if (newPassword.length() < 4) {
                    newPasswordLayout.setError("Password length between 4-12 Characters");
                } else if (newPassword.length() > 12) {
                    newPasswordLayout.setError("Password length between 4-12 Characters");
                } else if (!newPassword.equals(confirmPassword)) {
                    confirmPasswordLayout.setError("Passwords not matching");
                } else
                    changePassword();


            }
        });



        // Clears the transaction form and its error state with no request to the server.
        resetTransactionPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                currentTransactionPasswordInput.setText(null);
                newTransactionPasswordInput.setText(null);
                confirmTransactionPasswordInput.setText(null);
                currentTransactionPasswordLayout.setErrorEnabled(false);
                newTransactionPasswordLayout.setErrorEnabled(false);
                confirmTransactionPasswordLayout.setErrorEnabled(false);
            }
        });

        changeTransactionPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                // Stored in fields because changeTransactionPassword reads them when it starts its
                // task.
                currentTransactionPassword = currentTransactionPasswordInput.getText().toString();
                newTransactionPassword = newTransactionPasswordInput.getText().toString();
                transactionConfirmPassword = confirmTransactionPasswordInput.getText().toString();

                // The checks run in the same order as the login form, but the allowed length for a
                // new transaction password is 4 to 10 characters.
                if ("".equals(currentTransactionPassword)) {
                    currentTransactionPasswordLayout.setError("Enter Current Password");

                } else if ("".equals(newTransactionPassword)) {
                    newTransactionPasswordLayout.setError("Enter New Password");
                }
                else if ("".equals(transactionConfirmPassword)) {
                    confirmTransactionPasswordLayout.setError("Confirm your Password");
                } else if (newTransactionPassword.length() < 4) {
                    newTransactionPasswordLayout.setError("Password length between 4-10 Characters");
                } else if (newTransactionPassword.length() > 10) {
                    newTransactionPasswordLayout.setError("Password length between 4-10 Characters");
                } else if (!newTransactionPassword.equals(transactionConfirmPassword)) {
                    confirmTransactionPasswordLayout.setError("Passwords not matching");
                } else
                    changeTransactionPassword();


            }
        });
    }
}
