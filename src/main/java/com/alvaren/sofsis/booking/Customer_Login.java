/*
 * Logs a customer in by phone number and password. CLogin checks the inputs, then a background
 * task posts the phone, password, device token and app key as form fields to the login endpoint.
 * handleLoginResponse parses the single-line JSON reply on the main thread and dismisses the
 * progress dialog made in onPreExecute. On success it saves a login flag and the customer's
 * details to preferences, where Customer_Home_Screen reads CName and CPhone, then opens the home
 * screen and closes this one. Text watchers keep the field error messages in step with the typed
 * input.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class Customer_Login extends AppCompatActivity {

    EditText phoneInput,passwordInput;
    Button resetButton;
    TextView forgotPasswordLink,registerLink;
    TextInputLayout phoneLayout,passwordLayout;

    ProgressDialog progressDialog;

    /**
     * phone and password are copied from the inputs in CLogin just before requestLogin runs;
     * deviceToken and appKey are set once in onCreate.
     */
    String phone, password, deviceToken,appKey;

    String response,status,regDate;

    String customerName, customerEmail, customerPhone, customerPassword;

    JSONArray results = null;

    private AlphaAnimation clickAnimation = new AlphaAnimation(1,0.8f);

    /**
     * Starts a new LoginTask for each attempt. The order of the arguments passed to execute must
     * match arg[0] to arg[3] in doInBackground.
     */
    private void requestLogin() {

        class LoginTask extends AsyncTask<String,Void,String> {

            /**
             * Written on the worker thread and read in onPostExecute, which runs only after
             * doInBackground has finished.
             */
            Boolean failed = false;

            @Override
            protected String doInBackground(String... arg) {
                String customerPhone = arg[0];
                String customerPassword = arg[1];
                String deviceToken = arg[2];
                String appKey = arg[3];
                try {
                    // Field names come from LoginKeys and each value is URL-encoded, so a '+' or
                    // '&' in a password is sent as %2B or %26 instead of being misread as a space
                    // or a field separator.
                    String data = URLEncoder.encode(LoginKeys.phoneKey(), "UTF-8")
                            + "=" + URLEncoder.encode(customerPhone, "UTF-8");
                    data += "&" + URLEncoder.encode(LoginKeys.passwordKey(), "UTF-8")
                            + "=" + URLEncoder.encode(customerPassword, "UTF-8");
                    data += "&" + URLEncoder.encode(LoginKeys.ipAddressKey(), "UTF-8")
                            + "=" + URLEncoder.encode(deviceToken, "UTF-8");
                    data += "&" + URLEncoder.encode(LoginKeys.key(), "UTF-8")
                            + "=" + URLEncoder.encode(appKey, "UTF-8");
                    String result = null;
                    URL url = new URL (ApiEndpoints.customerLoginUrl());
                    URLConnection urlc = url.openConnection();
                    // Enabling output turns the request into a POST that carries the form body.
                    urlc.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter
                            (urlc.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = reader.readLine()) != null)
                    {
                        sb.append(line);
                        break;
                    }
                    result = sb.toString();
                    return result;
                } catch (Exception e) {
                    // A failed request returns text starting with "Exception:", which is not JSON,
                    // so later parsing goes to the JSONException path.
                    failed = true;
                    return new String("Exception: " + e.getMessage());
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(Customer_Login.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(String json) {
                // On failure the toast is shown, and handleLoginResponse still runs; its JSON
                // parse fails and the catch dismisses the dialog again.
                if (failed) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Connection failed ! ",Toast.LENGTH_SHORT).show();
                }

                response = json;

                handleLoginResponse();

            }
        }

        LoginTask task = new LoginTask();
        task.execute(phone, password,deviceToken,appKey);
    }

    /**
     * Checks run in a fixed order, and only the first failing check shows an error. For example,
     * "12345" gets the 10-digit message, while a 10-digit string that InputValidator rejects gets
     * "Invalid Mobile Number". The password is checked only after the phone passes, and the
     * request is sent only when every check passes and the device is connected.
     */
    public void CLogin(View view) {
        view.startAnimation(clickAnimation);
        ConnectivityChecker checker = ConnectivityChecker.getInstance(getApplicationContext());
        if (!checker.isConnected()) {
            Snackbar.make(findViewById(android.R.id.content), "No Internet Connection !", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        } else {

            phone = phoneInput.getText().toString();
            password = passwordInput.getText().toString();

            if ("".equals(phone)) {
                phoneLayout.setError("Enter Phone Number");

            } else if (phone.length() != 10) {
                phoneLayout.setError("Enter 10 digit Mobile number");

            } else if (!InputValidator.isValidPhone(phone)) {
                phoneLayout.setError("Invalid Mobile Number");

            } else if ("".equals(password)) {
                passwordLayout.setError("Enter Password");

            } else {
                requestLogin();
            }
        }
    }

    /**
     * Reads Status from the last entry of the "result" array. "Login Failed" shows an error
     * snackbar, and "Success" saves the returned details and moves on to the home screen.
     */
    protected void handleLoginResponse() {
        try {

            JSONObject jsonObj = new JSONObject(response);
            results = jsonObj.getJSONArray("result");

            for (int i = 0; i < results.length(); i++) {
                JSONObject c = results.getJSONObject(i);
                status = c.getString("Status");
            }

            if (status.equals("Login Failed")) {
                progressDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), "Invalid Phone Or Password", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

            } else if (status.equals("Success")) {
                // If the array has several entries, the fields of the last entry are the ones
                // saved.
                for (int i = 0; i < results.length(); i++) {

                    JSONObject c = results.getJSONObject(i);
                    status = c.getString("Status");
                    customerName = c.getString("CustomerName");
                    customerEmail = c.getString("Email");
                    customerPhone = c.getString("Phone");
                    customerPassword = c.getString("Password");
                    regDate = c.getString("Reg_Date");
                }

                // save login response values to shared preference
                SharedPreferences.Editor editor = getSharedPreferences("CustomerLogin",MODE_PRIVATE).edit();
                editor.putString("Customer_Login","Success");
                editor.commit();

                // save user details to shared preference
                SharedPreferences.Editor details = getSharedPreferences("Customer_Login_Details",MODE_PRIVATE).edit();
                details.putString("CName",customerName);
                details.putString("CEmail",customerEmail);
                details.putString("CPhone",customerPhone);
                details.putString("CRegDate",regDate);
                details.commit();

                progressDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), "Login Successful", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                startActivity(new Intent(this, Customer_Home_Screen.class));
                // Finishing removes the login screen from the back stack, so pressing back on the
                // home screen does not return here.
                finish();

            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature and fullscreen flags are set before setContentView, which
        // requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_customer__login);

        // Customer_Registration Shared Preference
        SharedPreferences.Editor editor = getSharedPreferences("CustomerRegistration", MODE_PRIVATE).edit();
        editor.putString("CustomerRegister", "Success");
        editor.commit();

        //            Referring User Interface
        phoneInput = (EditText)findViewById(R.id.cust_phone);
        passwordInput = (EditText)findViewById(R.id.cust_password);
        resetButton = (Button)findViewById(R.id.cust_reset);
        forgotPasswordLink = (TextView)findViewById(R.id.cust_forget);
        registerLink = (TextView)findViewById(R.id.cust_registerHere);
        phoneLayout = (TextInputLayout)findViewById(R.id.cust_log_phone);
        passwordLayout = (TextInputLayout)findViewById(R.id.cust_log_pass);

        //           Getting IP Address for device as Unique token
        deviceToken = new IpAddressHelper().getIpAddress();

        //            App key sent with the login request
        appKey = AppConstants.appKey;

        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                Intent goRegPage = new Intent(Customer_Login.this, CustomerRegistration.class);
                startActivity(goRegPage);
                // Register finishes this screen, while the forgot-password link below leaves it
                // open, so back from that screen returns here.
                finish();
            }
        });

        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                Intent forget = new Intent(Customer_Login.this,Customer_ForgetPassword.class);
                startActivity(forget);

            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                // if User click Reset Button , All Inputs will Clear.

                phoneInput.setText(null);
                passwordInput.setText(null);

                phoneLayout.setErrorEnabled(false);
                passwordLayout.setErrorEnabled(false);
            }
        });

        // beforeTextChanged clears any error on each edit, and afterTextChanged re-sets "Enter
        // Phone Number" only when the field is empty. So a length or validity error from CLogin
        // disappears on the next keystroke.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

                phoneLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable e) {

                if ("".equals(phoneInput.getText().toString())) {
                    phoneLayout.setError("Enter Phone Number");

                } else {
                    phoneLayout.setError(null);
                }
            }
        });

        // Works the same way as the phone watcher: the password error clears on any edit and
        // returns only while the field is empty.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

                passwordLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable e) {

                if ("".equals(passwordInput.getText().toString())) {
                    passwordLayout.setError("Enter Password");

                } else {
                    passwordLayout.setError(null);
                }
            }
        });
    }
}
