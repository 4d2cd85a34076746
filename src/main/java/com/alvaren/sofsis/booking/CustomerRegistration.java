/*
 * Collects a customer's name, email and phone, checks them on the device, then registers the
 * customer with a server in two network steps. A register tap (CRegister) checks connectivity and
 * the fields. Only when every check passes does fetchRegToken get registration tokens with Volley,
 * and each token in that reply starts registerCustomer, which posts the form on a background
 * AsyncTask. The task's text is stored in the response field and read by handleRegisterStatus,
 * which picks the outcome message and, on success, saves a flag in shared preferences and opens
 * the login screen. The fields name, email, phone, otp, authCode, regToken and progressDialog
 * carry state from one step to the next.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class CustomerRegistration extends AppCompatActivity {

    EditText nameField,emailField,phoneField;
    TextInputLayout nameLayout, emailLayout, phoneLayout;
    Button registerButton,resetButton;
    CheckBox termsCheckBox;
    TextView loginLink,termsLink;
    ProgressDialog progressDialog;
    /**
     * Values captured at submit time and read by later network steps; response holds the raw
     * registration reply and status holds the last Status parsed from it.
     */
    String name,email,phone,otp,authCode,response,status,regToken;
    /**
     * Click feedback that fades a view from full to 80% opacity; one instance is shared by every
     * clickable view here.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1.0F, 0.8F);

    /**
     * Holds the "result" array of the latest registration reply.
     */
    JSONArray resultArray = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title-bar feature must be requested before setContentView, so these two window calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_customer_registration);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent help = new Intent(getApplicationContext(),Customer_Help.class);
                startActivity(help);
            }
        });

        nameField = (EditText) findViewById(R.id.cname);
        emailField = (EditText) findViewById(R.id.cemail);
        phoneField = (EditText) findViewById(R.id.cphone);
        registerButton = (Button) findViewById(R.id.cregister);
        resetButton = (Button) findViewById(R.id.creset);
        loginLink = (TextView) findViewById(R.id.cloginHere);
        termsCheckBox = (CheckBox) findViewById(R.id.checkboxCustomerTerms);
        termsLink = (TextView) findViewById(R.id.Customer_Terms_and_Conditions);
        nameLayout = (TextInputLayout) findViewById(R.id.cust_reg_name);
        emailLayout = (TextInputLayout) findViewById(R.id.cust_reg_email);
        phoneLayout = (TextInputLayout) findViewById(R.id.cust_reg_phone);


        // Read once at creation and later sent in the ipAddress slot of the registration form.
        IpAddressHelper helper=new IpAddressHelper();
        authCode=helper.getIpAddress();


        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                Intent registerIntent=new Intent(CustomerRegistration.this, Customer_Terms_and_Conditions.class);
                startActivity(registerIntent);
            }
        });

        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                Intent loginIntent=new Intent(CustomerRegistration.this,Customer_Login.class);
                startActivity(loginIntent);
                // Finishing removes this screen, so pressing back from login does not return to
                // registration.
                finish();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watchers below, which set "Enter ..." errors on the
                // now-empty fields.
                nameField.setText(null);
                emailField.setText(null);
                phoneField.setText(null);
                // Runs after the clears so that the errors the watchers just raised are hidden
                // again.
                nameLayout.setErrorEnabled(false);
                emailLayout.setErrorEnabled(false);
                phoneLayout.setErrorEnabled(false);
                v.startAnimation(clickAnimation);
            }
        });

        // Each watcher clears its error before an edit and shows a prompt only while the field is
        // empty; format checks are left to CRegister.
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                nameLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if("".equals(nameField.getText().toString())){
                    nameLayout.setError("Enter Name");
                }else {
                    nameLayout.setError(null);
                }

            }
        });

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                emailLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if("".equals(emailField.getText().toString())){
                    emailLayout.setError("Enter Email address");
                }else {
                    emailLayout.setError(null);
                }

            }
        });

        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                phoneLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if("".equals(phoneField.getText().toString())){
                    phoneLayout.setError("Enter Phone Number");
                }else {
                    phoneLayout.setError(null);
                }

            }
        });



    }

    /**
     * This method checks all the constraints before sending the data to server
     * and set erroMessages for Invalid EditText
     */
    public void CRegister(View view) {

        view.startAnimation(clickAnimation);

        // With no connection nothing is read or validated and only a snackbar appears.
        ConnectivityChecker connectivityChecker = ConnectivityChecker.getInstance(getApplicationContext());
        boolean nwChecker = connectivityChecker.isConnected();

        if (!nwChecker) {
            Snackbar.make(findViewById(android.R.id.content), "No Internet Connection !", Snackbar.LENGTH_LONG).setAction("Action", null).show();
        } else {

            name = nameField.getText().toString();
            email = emailField.getText().toString();
            phone = phoneField.getText().toString();
            // nextInt(9000) gives 0 to 8999, and adding 1000 gives 1000 to 9999: a draw of 0
            // becomes "1000" and 8999 becomes "9999". A new code is drawn on every tap that
            // reaches here, even if validation then fails.
            int code = new SecureRandom().nextInt(9000) + 1000;
            otp = "" + code; //Generates a random 4-Digit number

            //Field Validation
            if ("".equals(name)) {
                // Checks run in order and stop at the first failure, so one tap marks at most one
                // field; an empty name with a bad email reports only the name.
                nameLayout.setError("Enter Your Name");
            } else if ("".equals(email)){
                emailLayout.setError("Enter Email address");
            } else if (!InputValidator.isValidEmail(email)) {
                emailLayout.setError("Invalid Email");
            } else if("".equals(phone)){
                phoneLayout.setError("Enter Phone Number");
            }else if(phone.length()!=10) {
                // Length is checked before InputValidator.isValidPhone, so a 9-digit entry gets
                // this message, not "Invalid Mobile Number".
                phoneLayout.setError("Enter 10 digit Mobile number");
            } else if (!InputValidator.isValidPhone(phone)) {
                phoneLayout.setError("Invalid Mobile Number");
            } else if (!termsCheckBox.isChecked()) {

                // With the terms unchecked, only this dialog is shown and no network request
                // starts.
                AlertDialog.Builder builder = new AlertDialog.Builder(CustomerRegistration.this);
                builder.setTitle("E-Salon");
                builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Agree Terms and Conditions to Continue Registration")
                        .setCancelable(true)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else{
                // The only path that reaches the network.
                fetchRegToken();
            }
        }

    }

    /**
     * This method requests a registration token from the server through volley
     * and registers the customer with each token received
     * If request is failed display appropriate error message
     */
    private void fetchRegToken() {

        // Stored in a field so the Volley callbacks and handleRegisterStatus can dismiss it; it
        // cannot be cancelled, so it stays up until one of them does.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("E-Salon");
        progressDialog.setIcon(R.mipmap.ic_launcher_icon);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = null;
        try {
            stringRequest = new StringRequest(Request.Method.GET, ApiEndpoints.getRegTokenUrl(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            progressDialog.dismiss();
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                JSONArray rTokenResult = jsonResponse.getJSONArray("result");
                                // Each entry's CRegToken overwrites regToken and at once starts
                                // registerCustomer, which reads regToken synchronously, so each
                                // task gets its own token. An empty array starts no registration.
                                for (int i = 0; i < rTokenResult.length(); i++) {
                                    JSONObject regTokenObject = rTokenResult.getJSONObject(i);
                                    regToken = regTokenObject.getString("CRegToken");
                                    registerCustomer();
                                }
                            } catch (JSONException e) {
                                // A malformed reply is only logged; the dialog was already
                                // dismissed above.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Connection Error!", Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        }catch (Exception e) {
            e.printStackTrace();
        }

        // A new request queue is created on each call.
        Volley.newRequestQueue(this).add(stringRequest);


    }

    /**
     * This method Send data to server
     * It sends request asynchronously using AsyncTask
     */
    private void registerCustomer() {
        // doInBackground runs request off the UI thread, and onPostExecute hands its string to
        // handleResult on the UI thread.
        class RegisterTask extends AsyncTask<String, Void, String> {

            /**
             * Set only when request throws, which lets handleResult tell an error text apart from
             * a server reply.
             */
            Boolean failed = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            /**
             * The positions 0 to 6 follow the order of the execute call in registerCustomer;
             * changing one side without the other sends values under the wrong keys.
             */
            protected String request(String... params) {
                String request = "";
                try {
                    String name = params[0];
                    String email = params[1];
                    String phone = params[2];
                    String password = params[3];
                    String ipAddress = params[4];
                    String appKey = params[5];
                    String token = params[6];

                    // Builds a form-urlencoded body of key=value pairs joined by "&". Each key and
                    // value is UTF-8 encoded, so a space becomes "+" and "@" becomes "%40".
                    String data = URLEncoder.encode(CustomerKeys.getNameKey(), "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
                    data += "&" + URLEncoder.encode(CustomerKeys.getEmailKey(), "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");
                    data += "&" + URLEncoder.encode(CustomerKeys.getPhoneKey(), "UTF-8") + "=" + URLEncoder.encode(phone, "UTF-8");
                    data += "&" + URLEncoder.encode(CustomerKeys.getPasswordKey(), "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
                    data += "&" + URLEncoder.encode(CustomerKeys.getIpAddressKey(), "UTF-8") + "=" + URLEncoder.encode(ipAddress, "UTF-8");
                    data += "&" + URLEncoder.encode(CustomerKeys.getKeyKey(), "UTF-8") + "=" + URLEncoder.encode(appKey, "UTF-8");
                    data += "&" + URLEncoder.encode(CustomerKeys.getTokenKey(), "UTF-8") + "=" + URLEncoder.encode(token, "UTF-8");

                    URL url = new URL(ApiEndpoints.getCustomerRegistrationUrl());
                    URLConnection conn = url.openConnection();

                    // With output enabled, an HTTP connection sends the written body as a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                    wr.write(data);
                    wr.flush();

                    // Opening the input stream completes the request and waits for the server's
                    // reply.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();

                    // Read first line of Server Response
                    String line = reader.readLine();
                    // Only the first line of the reply is kept; any later lines are discarded.
                    if (line != null) {
                        // Append server response in string
                        sb.append(line);
                    }

                    request = sb.toString();

                } catch (Exception e) {
                    failed = true;
                    // On any exception the result is text starting with "Exception: " plus the
                    // exception message.
                    request = new String("Exception: " + e.getMessage());
                }
                return request;
            }

            /**
             * The result is stored in response and passed to handleRegisterStatus in every case; a
             * toast comes first when the request failed.
             */
            protected void handleResult(String result) {
                if (failed) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                response = result;
                handleRegisterStatus();

            }

            @Override
            protected String doInBackground(String... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(String s) {
                handleResult(s);
            }
        }

        RegisterTask registerTask = new RegisterTask();
        // The otp code fills the password slot and authCode fills the ipAddress slot, matching the
        // indices read in request.
        registerTask.execute(name, email, phone, otp, authCode, CustomerKeys.getAppKey(), regToken);
    }

    /**
     * This method handles registration status received from the server
     * and redirects the user to login page after showing successful message
      */
    protected void handleRegisterStatus() {
        try {
            // Reads a reply of the form {"result":[{"Status":...}]}.
            JSONObject jsonObject = new JSONObject(response);

            resultArray = jsonObject.getJSONArray("result");

            // Only the last entry's Status is kept: for [{"Status":"Email
            // Exist"},{"Status":"Success"}], status ends as "Success".
            for (int i = 0; i < resultArray.length(); i++) {

                JSONObject result = resultArray.getJSONObject(i);
                status = result.getString("Status");

            }

            // Status is compared with exact strings; any other value matches no branch and shows
            // nothing.
            if (status.equals("Phone Number Exist")) {
                progressDialog.dismiss();
                Toast.makeText(CustomerRegistration.this, "Mobile Number already Exist. \nTry another Number", Toast.LENGTH_SHORT).show();
            } else if (status.equals("Email Exist")) {
                progressDialog.dismiss();
                Toast.makeText(CustomerRegistration.this, "Email already Exist. \nTry another.", Toast.LENGTH_SHORT).show();
            } else if (status.equals("Success")) {
                // commit writes synchronously, so the "CustomerRegister" flag is stored before the
                // dialog appears.
                SharedPreferences customerReg = getSharedPreferences("CustomerRegistration", MODE_PRIVATE);
                SharedPreferences.Editor customerEditor = customerReg.edit();
                customerEditor.putString("CustomerRegister", "Success");
                customerEditor.commit();

                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(CustomerRegistration.this);
                builder.setTitle("Success !");
                // The dialog cannot be cancelled, so only OK closes it; OK clears the fields,
                // opens login and finishes this screen.
                builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Registration Successful. Password Send to your Mobile number")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                nameField.setText(null);
                                emailField.setText(null);
                                phoneField.setText(null);
                                Intent login = new Intent(CustomerRegistration.this, Customer_Login.class);
                                startActivity(login);
                                finish();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

            // A separate if from the chain above; "Failed" matches none of those branches, so
            // either arrangement gives the same result.
            if (status.equals("Failed")) {
                progressDialog.dismiss();
                Toast.makeText(CustomerRegistration.this, "Registration Failed !", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
