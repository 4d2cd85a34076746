/*
 * Lets a logged-in shop set its transaction password together with its date of birth. The create
 * button reads the three fields, converts the date from dd-MM-yyyy to yyyy-MM-dd into
 * dobFormatted, and validates the input. Only then does it call createTransactionPassword, whose
 * task posts the shop's name and phone, the password, the date and the key. The reply goes through
 * the response field to showCreateResult. On Success it records TPCreated as True in the
 * Transaction_Password preferences and, after the user confirms, opens Shop_Account_Home and
 * closes this screen.
 */
package com.alvaren.sofsis.shop_account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.alvaren.sofsis.booking.BookingStrings;
import com.alvaren.sofsis.booking.R;
import com.alvaren.sofsis.booking.RechargeKeys;
import com.alvaren.sofsis.booking.RegistrationKeys;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the shop's transaction password, stored at the server with the date of birth that
 * Forgot_Transaction_Password checks. Opened from Shop_Home while Transaction_Password/TPCreated
 * is not "True".
 */
public class Shop_Transaction_Password extends AppCompatActivity {

    EditText dobInput, passwordInput, confirmPasswordInput;
    TextInputLayout dobLayout, passwordLayout, confirmPasswordLayout;
    Button createButton, resetButton;
    /**
     * Name and phone come from Shop_Login_Details in onCreate and are empty strings if absent.
     * apiKey is sent as the key form field.
     */
    String shopName, shopPhone, apiKey;
    /**
     * dobFormatted starts empty and is overwritten only by a successful parse, so it holds the
     * last date that parsed.
     */
    String dobText, dobFormatted = "", password, confirmPassword;
    /**
     * response carries the reply from onPostExecute to showCreateResult. status ends as the Status
     * of the last result element.
     */
    String response, status;
    JSONArray resultArray = null;
    ProgressDialog progressDialog;
    private Matcher dateMatcher;
    /**
     * Fades a pressed button from full to 80% opacity. The same animation object is shared by both
     * buttons.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.8F);

    private void createTransactionPassword() {
        class CreateTransactionPasswordTask extends AsyncTask<String, Void, String> {
            /**
             * Set on the worker thread and read in onPostExecute, which runs after doInBackground
             * returns.
             */
            Boolean connectionFailed = false;

            @Override
            protected String doInBackground(String... params) {
                String result;

                try {
                    String shopName = params[0];
                    String shopPhone = params[1];
                    String transactionPassword = params[2];
                    String dob = params[3];
                    String key = params[4];

                    // The new password goes under r_tpassword and the date of birth under s_dob,
                    // where a change of password (Shop_Change_Password) sends c_password and
                    // new_password to the same URL.
                    String data = URLEncoder.encode("shop_name", "UTF-8") + "=" + URLEncoder.encode(shopName, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "=" + URLEncoder.encode(shopPhone, "UTF-8");
                    data += "&" + URLEncoder.encode(RechargeKeys.tpasswordKey(), "UTF-8") + "=" + URLEncoder.encode(transactionPassword, "UTF-8");
                    data += "&" + URLEncoder.encode(RegistrationKeys.dobKey(), "UTF-8") + "=" + URLEncoder.encode(dob, "UTF-8");
                    data += "&" + URLEncoder.encode("key", "UTF-8") + "=" + URLEncoder.encode(key, "UTF-8");

                    URL url = new URL(ApiEndpoints.changeTransactionPasswordUrl());
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Only the first reply line is kept, so the JSON must be on one line.
                    if ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                } catch (Exception ex) {
                    connectionFailed = true;
                    // With the error text as the result, showCreateResult fails to parse it and
                    // only logs. The dialog was already dismissed in onPostExecute.
                    result = new String("Exception: " + ex.getMessage());
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (connectionFailed) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                response = result;
                showCreateResult();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Not cancelable: it closes only through the dismiss calls that follow the reply.
                progressDialog = new ProgressDialog(Shop_Transaction_Password.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
        new CreateTransactionPasswordTask().execute(shopName, shopPhone, password, dobFormatted, apiKey);
    }

    protected void showCreateResult() {
        try {
            JSONObject jsonObject = new JSONObject(response);
            resultArray = jsonObject.getJSONArray("result");
            // Only the last element's Status decides the outcome.
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject object = resultArray.getJSONObject(i);
                status = object.getString("Status");
            }

            if (status.equals("Success")) {
                progressDialog.dismiss();
                SharedPreferences passwordPreferences = getSharedPreferences("Transaction_Password", MODE_PRIVATE);
                SharedPreferences.Editor editor = passwordPreferences.edit();
                // Saved before the dialog appears, so the flag is already written even if the user
                // never presses OK.
                editor.putString("TPCreated", "True");
                editor.apply();
                AlertDialog.Builder builder = new AlertDialog.Builder(Shop_Transaction_Password.this);
                builder.setTitle("Success !");
                // Not cancelable, so the only way out is OK. That opens Shop_Account_Home and
                // finishes this activity, so back does not return here.
                builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Transaction Password Created Successfully.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Intent account = new Intent(getApplicationContext(), Shop_Account_Home.class);
                                startActivity(account);
                                finish();
                            }
                        });
                builder.create().show();
            } else if (status.equals("Failed")) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(Shop_Transaction_Password.this);
                builder.setTitle("Failed !");
                // Cancelable, and OK only closes the dialog, leaving the typed values in place for
                // another try.
                builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Failed to Create Transaction Password. Please Try again")
                        .setCancelable(true)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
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
        setContentView(R.layout.activity_shop__transaction__password);

        SharedPreferences loginPreferences = getSharedPreferences("Shop_Login_Details", MODE_PRIVATE);
        shopName = loginPreferences.getString("SName", "");
        shopPhone = loginPreferences.getString("SPhone", "");
        apiKey = BookingStrings.encodedSmall;

        dobLayout = (TextInputLayout) findViewById(R.id.layout_shop_tp_dob);
        passwordLayout = (TextInputLayout) findViewById(R.id.layout_shop_tp_password);
        confirmPasswordLayout = (TextInputLayout) findViewById(R.id.layout_shop_tp_confirm_password);
        dobInput = (EditText) findViewById(R.id.shop_tp_dob);
        passwordInput = (EditText) findViewById(R.id.shop_tp_password);
        confirmPasswordInput = (EditText) findViewById(R.id.shop_tp_confirm_password);
        createButton = (Button) findViewById(R.id.btn_shop_tp_create);
        resetButton = (Button) findViewById(R.id.btn_shop_tp_reset);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                // setText(null) empties the fields. Turning error display off also clears any
                // messages left by earlier create checks.
                dobInput.setText(null);
                passwordInput.setText(null);
                confirmPasswordInput.setText(null);
                dobLayout.setErrorEnabled(false);
                passwordLayout.setErrorEnabled(false);
                confirmPasswordLayout.setErrorEnabled(false);
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                dobText = dobInput.getText().toString();
                password = passwordInput.getText().toString();
                confirmPassword = confirmPasswordInput.getText().toString();

                // The date of birth is typed as dd-MM-yyyy and sent as yyyy-MM-dd, as
                // Forgot_Transaction_Password sends it.
                try {
                    // SimpleDateFormat is lenient by default. 05-03-1990 becomes 1990-03-05, and
                    // 31-02-1990 parses to 1990-03-03 rather than failing.
                    Date date = new SimpleDateFormat("dd-MM-yyyy").parse(dobText);
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    dobFormatted = dateFormat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Accepts a day of 1 to 31 and a month of 1 to 12, each with an optional leading
                // zero, and a year from 1900 to 2099, separated by dashes. For example, 5-3-1990
                // and 05-03-1990 match, but 05/03/1990 does not.
                dateMatcher = Pattern.compile("(0?[1-9]|[12][0-9]|3[01])-(0?[1-9]|1[012])-((19|20)\\d\\d)").matcher(dobText);

                // Checks run in order and only the first failure sets an error. Errors from
                // earlier presses stay shown until Reset turns them off.
                if (!dateMatcher.matches()) {
                    dobLayout.setError("Invalid Date Format");
                } else if ("".equals(password)) {
                    passwordLayout.setError("Enter Transaction Password");
                } else if ("".equals(confirmPassword)) {
                    confirmPasswordLayout.setError("Confirm your Password");
                } else if (password.length() < 4) {
                    passwordLayout.setError("Password length between 4-10 Characters");
                } else if (password.length() > 10) {
                    passwordLayout.setError("Password length between 4-10 Characters");
                } else if (!password.equals(confirmPassword)) {
                    confirmPasswordLayout.setError("Passwords not matching");
                } else
                    createTransactionPassword();
            }
        });
    }
}
