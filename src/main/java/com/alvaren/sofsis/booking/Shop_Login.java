/*
 * Logs a shop in. It validates the entered phone and password, then posts them with the device IP
 * and an API key in a background task and routes on the JSON reply. On success the shop's fields
 * are saved to the "Shop_Login_Details" preferences, which Shop_Home reads for name and phone, and
 * the user goes either to the dashboard or to the registration step still missing. The reply
 * travels from LoginTask through jsonResponse to handleLoginResponse, which closes the progress
 * dialog the task opened. onCreate also records registration as done and sets up the reset,
 * register and forgot-password controls and live error updates on both inputs.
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

public class Shop_Login extends AppCompatActivity {

    //String variables
    String enteredPhone;
    /**
     * enteredPhone and enteredPassword are read from the inputs in ShopLogin just before the task
     * starts.
     */
    String enteredPassword;
    /**
     * Filled once in onCreate from IpAddressHelper and sent with each login request.
     */
    String deviceIp;
    /**
     * Copied from AppConstants in onCreate and sent as the fourth form field.
     */
    String apiKey;
    /**
     * Raw first reply line, or an "Exception: ..." message; written by onPostExecute and read by
     * handleLoginResponse.
     */
    String jsonResponse;
    /**
     * Status of the last element in the reply's "result" array.
     */
    String status;
    String shopName;
    String registeredPhone;
    String storedPassword;
    String latitude;
    String longitude;
    String address;
    String pincode;
    String registrationDate;
    /**
     * shopDetails and shopServices carry the server's markers that decide which screen follows a
     * successful login.
     */
    String shopDetails;
    String shopServices;

    //JsonArray
    JSONArray resultArray = null;
    //Animation on click
    private AlphaAnimation clickAnimation = new AlphaAnimation(1, 0.8f);

    //EditTexts
    EditText phoneInput;
    EditText passwordInput;

    //Buttons
    Button resetButton;

    //TextViews
    TextView forgotPasswordLink;
    /**
     * registerLink and forgotPasswordLink lead to the registration and password-recovery screens.
     */
    TextView registerLink;

    //TextInputLayouts
    TextInputLayout phoneLayout;
    /**
     * The layouts wrapped around the inputs; validation and the watchers show their messages here.
     */
    TextInputLayout passwordLayout;

    //Progress Dialog
    ProgressDialog progressDialog;


    /////////////////////////////////////////// To get Login Response ///////////////////////////////////////////

    private void requestLogin() {
        // Local AsyncTask: the network call runs in doInBackground on a worker thread, while the
        // loader and response handling run on the main thread.
        class LoginTask extends AsyncTask<String, Void, String> {
            //Error Flag
            Boolean hasError = false;

            //Overridden Methods
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                //Show loader
                progressDialog = new ProgressDialog(Shop_Login.this);
                // Not cancelable, so the form can't be resubmitted while a request is in flight.
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            //Do the Download
            @Override
            protected String doInBackground(String... params) {
                try {
                    // Indices follow the order given to execute: phone, password, IP, key.
                    String phone = params[0];
                    String password = params[1];
                    String ipAddress = params[2];
                    String keyName = params[3];

                    // Field names come from RegistrationKeys instead of literals. Each name and
                    // value is UTF-8 form-encoded and the pairs are joined with '&'.
                    String data = URLEncoder.encode(RegistrationKeys.phoneKey(), "UTF-8")
                            + "=" + URLEncoder.encode(phone, "UTF-8");
                    data += "&" + URLEncoder.encode(RegistrationKeys.passwordKey(), "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
                    data += "&" + URLEncoder.encode(RegistrationKeys.ipAddressKey(), "UTF-8")
                            + "=" + URLEncoder.encode(ipAddress, "UTF-8");
                    data += "&" + URLEncoder.encode(RegistrationKeys.keyName(), "UTF-8")
                            + "=" + URLEncoder.encode(keyName, "UTF-8");

                    // Defined URL  where to send data
                    String url = ApiEndpoints.shopLoginUrl();

                    // Send login detail Data to url
                    URL urlObj = new URL(url);
                    URLConnection conn = urlObj.openConnection();
                    // Needed before getOutputStream so the body can be written; on HTTP this makes
                    // the request a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr =
                            new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();

                    // Read Server Response
                    BufferedReader reader =
                            new BufferedReader(new InputStreamReader(
                                    conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    //get response (first line only)
                    String line = reader.readLine();
                    // Only the first line is kept, so the JSON reply must be on one line; an empty
                    // reply gives "".
                    if (line != null) {
                        sb.append(line);
                    }
                    return sb.toString();
                } catch (Exception e) {
                    //if error occurred
                    hasError = true;
                    // The returned message is not JSON; hasError lets onPostExecute show a
                    // connection toast first.
                    return new String("Exception: " + e.getMessage());
                }
            }

            //After execution
            @Override
            protected void onPostExecute(String result) {
                //If error occurred
                if (hasError) {
                    // On failure the loader is closed and a toast is shown.
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                // handleLoginResponse still runs after a failure; the "Exception:" text then goes
                // to its JSONException handler.
                jsonResponse = result;
                //Handle Response
                handleLoginResponse();
            }
        }
        LoginTask loginTask = new LoginTask();
        // The order must match the params indices in doInBackground. deviceIp and apiKey are set
        // in onCreate.
        loginTask.execute(enteredPhone, enteredPassword, deviceIp, apiKey);
    }

    /////////////////////////////////////////// Shop Login Click Event ///////////////////////////////////////////

    public void ShopLogin(View v) {
        // The public void method taking a View is the form Android needs for a click handler named
        // in a layout. It starts the tap animation first.
        v.startAnimation(clickAnimation);
        //Check internet Connection
        ConnectivityChecker connectivityChecker = ConnectivityChecker.getInstance(getApplicationContext());
        // Without a connection only a snackbar is shown and no request is sent.
        if (!connectivityChecker.isConnected()) {
            //Snackbar
            Snackbar.make(findViewById(android.R.id.content), "No Internet Connection !", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        } else {
            // Checks run in order and stop at the first failure, so only one message shows per
            // tap. "12345" passes the empty check but fails the length check with "Enter 10 digit
            // Mobile number". The password is only checked after the phone passes all three
            // checks.
            enteredPhone = phoneInput.getText().toString();
            enteredPassword = passwordInput.getText().toString();
            //Input Validation
            if ("".equals(enteredPhone)) {
                phoneLayout.setError("Enter Phone Number");
            } else if (enteredPhone.length() != 10) {
                phoneLayout.setError("Enter 10 digit Mobile number");
            } else if (!InputValidator.isValidPhone(enteredPhone)) {
                phoneLayout.setError("Invalid Mobile Number");
            } else if ("".equals(enteredPassword)) {
                passwordLayout.setError("Enter Password");
            } else {
                    // Reached only when every check has passed.
                    requestLogin();
            }
        }

    }

    /////////////////////////////////////////// Handle Login Response ///////////////////////////////////////////

    protected void handleLoginResponse() {
        // Reads "Status" from the last element of the "result" array. "Login Failed" shows a
        // snackbar. On "Success" the last element's shop fields are copied, saved and used to pick
        // the next screen.
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            resultArray = jsonObject.getJSONArray("result");

            //get Status
            for (int i = 0; i < resultArray.length(); i++) {
                // Each pass overwrites status, so the final element's value wins.
                JSONObject lastObject = resultArray.getJSONObject(i);
                status = lastObject.getString("Status");
            }
            //if Login Failed
            if (status.equals("Login Failed")) {
                // The user stays on this screen and the entered values are kept for another try.
                progressDialog.dismiss();
                //Snackbar
                Snackbar.make(findViewById(android.R.id.content), "Invalid Phone Or Password", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else if (status.equals("Success")) {
                // getString throws JSONException if any of these keys is missing; that goes to the
                // handler below.
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject jo = resultArray.getJSONObject(i);
                    status = jo.getString("Status");
                    shopName = jo.getString("ShopName");
                    registeredPhone = jo.getString("Phone");
                    storedPassword = jo.getString("Password");
                    latitude = jo.getString("Latitude");
                    longitude = jo.getString("Longitude");
                    address = jo.getString("Address");
                    pincode = jo.getString("Pincode");
                    registrationDate = jo.getString("Reg_Date");
                    shopDetails = jo.getString("Shop_Details");
                    shopServices = jo.getString("Shop_Services");

                }
                //Store Details in Shared Preferences
                SharedPreferences loginDetails = getSharedPreferences("Shop_Login_Details", MODE_PRIVATE);
                // Saves the shop's fields under the "S..." keys. commit() is synchronous, so the
                // values are stored before Shop_Home reads them.
                SharedPreferences.Editor shopDetailsEditor = loginDetails.edit();
                shopDetailsEditor.putString("SName", shopName);
                shopDetailsEditor.putString("SPhone", registeredPhone);
                shopDetailsEditor.putString("SLatitude", latitude);
                shopDetailsEditor.putString("SLongitude", longitude);
                shopDetailsEditor.putString("SAddress", address);
                shopDetailsEditor.putString("SPinCode", pincode);
                shopDetailsEditor.putString("SRegDate", registrationDate);
                shopDetailsEditor.commit();

                // Both markers present opens the dashboard. Otherwise "no details" is checked
                // first, so a shop missing both goes to the details screen before the services
                // one. Each route calls finish(), so Back won't return to the login form.
                if (shopDetails.equals("details_exist") && shopServices.equals("services_exist")) {
                    progressDialog.dismiss();
                    Toast.makeText(this, "Login Successful", Toast.LENGTH_SHORT).show();
                    Intent shop_home = new Intent(this, Shop_Home.class);
                    startActivity(shop_home);
                    finish();
                } else if (shopDetails.equals("no details")) {
                    progressDialog.dismiss();
                    Toast.makeText(this, "Enter Shop Details to Complete Registration", Toast.LENGTH_SHORT).show();
                    Intent enter_details = new Intent(this, EnterShopDetails.class);
                    startActivity(enter_details);
                    finish();
                } else if (shopServices.equals("no services")) {
                    progressDialog.dismiss();
                    Toast.makeText(this, "Enter Shop Services to Complete Registration", Toast.LENGTH_SHORT).show();
                    Intent enter_services = new Intent(this, EnterShopServices.class);
                    startActivity(enter_services);
                    finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply or a missing key ends here with the loader closed and no message.
            progressDialog.dismiss();
        }
    }


    /////////////////////////////////////////// On Create ///////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView. These two lines hide the
        // title bar and run the screen fullscreen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_shop__login);

        //Shared Preference
        SharedPreferences shopRegistrationState = getSharedPreferences("ShopRegistration", MODE_PRIVATE);
        // Writes "ShopRegister" = "Success" into the "ShopRegistration" preferences every time
        // this screen is created.
        SharedPreferences.Editor shopRegistrationStateEditor = shopRegistrationState.edit();
        shopRegistrationStateEditor.putString("ShopRegister", "Success");
        shopRegistrationStateEditor.commit();

        //Keys
        IpAddressHelper ipAddressHelper = new IpAddressHelper();
        // The IP is captured once here; later requests reuse this value.
        deviceIp = ipAddressHelper.getIpAddress();
        apiKey = AppConstants.apiKey;

        //Initialization
        phoneInput = (EditText) findViewById(R.id.shop_phone);
        // Inputs are looked up after setContentView; the click handlers and watchers below use
        // them.
        passwordInput = (EditText) findViewById(R.id.shop_password);

        //Buttons
        resetButton = (Button) findViewById(R.id.shop_reset);

        //TextViews
        forgotPasswordLink = (TextView) findViewById(R.id.shop_forget);
        // Both links are TextViews with click listeners instead of buttons.
        registerLink = (TextView) findViewById(R.id.shop_registerHere);

        //TextInputLayouts
        phoneLayout = (TextInputLayout) findViewById(R.id.shop_log_phone);
        // These layouts receive validation errors from ShopLogin and the text watchers.
        passwordLayout = (TextInputLayout) findViewById(R.id.shop_log_pass);

        //Go To Registration
        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The register link finishes this screen, so Back from registration does not
                // return to login.
                v.startAnimation(clickAnimation);
                Intent shop_Register = new Intent(Shop_Login.this, ShopRegistration.class);
                startActivity(shop_Register);
                finish();

            }
        });

        /////////////////////////////////////// Forget Password Click event ///////////////////////////////////////

        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                // No finish() here, so Back from password recovery returns to this form.
                Intent forgetPassword = new Intent(Shop_Login.this, Shop_ForgetPassword.class);
                startActivity(forgetPassword);
            }
        });

        ///////////////////////////////////////// Reset all ///////////////////////////////////////

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                //Remove Values From EditText
                phoneInput.setText(null);
                // Clearing the text triggers the watchers, which set "Enter ..." errors on the
                // now-empty fields.
                passwordInput.setText(null);
                //Remove Errors
                phoneLayout.setErrorEnabled(false);
                // Disabling errors must come after clearing the text, or the watchers' new errors
                // would stay visible.
                passwordLayout.setErrorEnabled(false);

            }
        });

        ///////////////////////////////////////// Phone Key Listener ///////////////////////////////////////

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // After each edit the phone field shows "Enter Phone Number" when empty and no
                // error otherwise. The length and format checks run only on submit.
                if ("".equals(phoneInput.getText().toString())) {
                    phoneLayout.setError("Enter Phone Number");
                } else {
                    phoneLayout.setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any earlier error, such as a length message from submit, is cleared as soon as
                // editing starts.
                phoneLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        ///////////////////////////////////////// Password Key Listener ///////////////////////////////////////

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Same rule for the password: empty shows "Enter Password", anything else clears
                // the error.
                if ("".equals(passwordInput.getText().toString())) {
                    passwordLayout.setError("Enter Password");
                } else {
                    passwordLayout.setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clears a previous error before the edit is applied.
                passwordLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }
}
