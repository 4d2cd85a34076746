/*
 * Requests a reset of the shop's transaction password by sending the date of birth, phone number
 * and a freshly generated six-digit password to the forgot-password endpoint. onCreate generates
 * that password once per screen instance and wires field watchers that clear or show errors. The
 * enter button validates the inputs in a fixed order before calling submitRequest. submitRequest
 * runs an AsyncTask that shows a blocking progress dialog, posts the form-encoded fields off the
 * main thread and passes the raw reply to showResult. showResult maps the returned status to a
 * toast or dialog and closes the screen on success or on a repeated request.
 */
package com.alvaren.sofsis.shop_account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alvaren.sofsis.booking.ApiEndpoints;
import com.alvaren.sofsis.booking.BookingStrings;
import com.alvaren.sofsis.booking.InputValidator;
import com.alvaren.sofsis.booking.R;
import com.alvaren.sofsis.booking.RegistrationKeys;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Forgot_Transaction_Password extends AppCompatActivity {

    EditText dobField, phoneField;
    Button enterButton,resetButton;
    String responseBody,status;
    JSONArray resultArray = null;
    String newPassword,sessionKey;
    /**
     * Rebuilt on every enter click against the raw typed date.
     */
    private Matcher dateMatcher;
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0.80f);//Button animation use to button feedback
    TextInputLayout dobLayout, phoneLayout;
    ProgressDialog progressDialog;
    /**
     * dobFormatted starts empty and is overwritten only by a successful parse, so the empty-string
     * check in the enter handler catches a first attempt that never parsed.
     */
    String dobInput="",phoneInput,dobFormatted="";//Details of entered values

    final Calendar myCalendar = Calendar.getInstance();

    private void submitRequest() {

        // Raw AsyncTask: execute receives the String[] built below as its varargs array, so the
        // cast in doInBackground recovers it.
        class PasswordRequestTask extends AsyncTask {

            Boolean failed = false;

            @Override
            protected String doInBackground(Object[] params) {
                return sendParams((String [])params);
            }
            // interacting with background thread
            protected String sendParams(String...params) {
                String responseString;

                try {
                    // Order mirrors the array in submitRequest: yyyy-MM-dd date, phone, generated
                    // password, then session key.
                    String dob= params[0];
                    String phone = params[1];
                    String password = params[2];
                    String keyValue = params[3];


                    // encode URL parameters
                    String parameters = URLEncoder.encode(RegistrationKeys.dobKey(), "UTF-8") + "=" + URLEncoder.encode(dob, "UTF-8");
                    parameters += "&" + URLEncoder.encode(RegistrationKeys.phoneKey(), "UTF-8") + "=" + URLEncoder.encode(phone, "UTF-8");
                    parameters += "&" + URLEncoder.encode(RegistrationKeys.passwordKey(), "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
                    parameters += "&" + URLEncoder.encode(RegistrationKeys.keyName(), "UTF-8") + "=" + URLEncoder.encode(keyValue, "UTF-8");

                    //Hit the Url and push the details
                    URL url = new URL(ApiEndpoints.forgotTransactionPasswordUrl());
                    URLConnection urlConnection = url.openConnection();

                    // Enabling output makes the HTTP connection send the written body as a POST.
                    urlConnection.setDoOutput(true); // Let the run-time set the Content-type
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());

                    writer.write(parameters); // Write POST query string (if any needed)
                    writer.flush();

                    //get the response
                    String line;
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    // Only the first line of the reply is read; an empty reply gives an empty
                    // string.
                    line = reader.readLine();
                    if(line!=null)
                    {
                        sb.append(line);
                    }
                    responseString = sb.toString();
                } catch (Exception e){
                    // The exception text replaces the reply, so showResult later fails to parse it
                    // as JSON.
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
                // showResult still runs after this toast; its JSONException catch dismisses the
                // dialog again.
                if (failed){
                    progressDialog.dismiss();// dismiss progress dialog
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

                progressDialog= new ProgressDialog(Forgot_Transaction_Password.this);
                progressDialog.setTitle("StyleDesk");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        // initialize and execute a background runner thread to send HTTP parameters
        new PasswordRequestTask().execute(new String[]{dobFormatted,phoneInput,newPassword,sessionKey});
    }

    //Get the status from resource
    protected void showResult() {

        try {
            // For {"result":[{"Status":"already send"}]}, status becomes "already send" and the
            // dialog below is shown. With several entries the last one's status is used.
            JSONObject jsonObject = new JSONObject(responseBody);
            resultArray = jsonObject.getJSONArray("result");
            for (int i=0;i<resultArray.length();i++)
            {
                JSONObject statusItem = resultArray.getJSONObject(i);
                status =  statusItem.getString("Status");

            }
            // Comparisons are exact and case-sensitive; a status matching none of them only closes
            // the progress dialog.
            if ("Failed".equals(status)){
               progressDialog.dismiss();
                Toast.makeText(Forgot_Transaction_Password.this, "Phone number or Date of Birth not match with any account !", Toast.LENGTH_LONG).show();

            }else if ("already send".equals(status)){
                progressDialog.dismiss();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Forgot_Transaction_Password.this);
                alertDialog.setTitle("Failed !");
                alertDialog.setMessage("You already Send a forgot password request today. try again after 24 hours").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // finish() runs from the OK button, so the message stays visible until the
                        // user dismisses it.
                        finish();
                    }
                });
                AlertDialog alert = alertDialog.create();
                alert.show();
            }else if ( "Success".equals(status)){
                progressDialog.dismiss();
                // The toast is shown through the application, so it stays visible after finish()
                // returns the user to the previous screen.
                Toast.makeText(Forgot_Transaction_Password.this, "New Transaction Password send to your mobile number", Toast.LENGTH_SHORT).show();
                finish();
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
        setContentView(R.layout.activity_forgot__transaction__password);

        dobLayout = (TextInputLayout) findViewById(R.id.layout_shop_forgot_dob);
        phoneLayout = (TextInputLayout) findViewById(R.id.layout_shop_forgot_phone);
        dobField = (EditText) findViewById(R.id.shop_forgot_dob);
        phoneField = (EditText) findViewById(R.id.shop_forgot_phone);
        enterButton = (Button) findViewById(R.id.btn_shop_forgot_enter);
        resetButton = (Button) findViewById(R.id.btn_shop_forgot_reset);

        // nextInt(900000) yields 0..899999; adding 100000 gives 100000..999999, so the password
        // always has exactly six digits (0 becomes 100000, 899999 becomes 999999). It is generated
        // once per screen instance, so repeated submits send the same value.
        newPassword = ""+(new SecureRandom().nextInt(900000)+100000);//Generate a random 6 Digit temporary password

        //Retrieve the key sent with requests
        sessionKey = BookingStrings.sessionKey;

        //Reset button will clear all the Edittext fields When user Clicks
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);//Button animation
                //Clear the EditText fields
                dobField.setText(null);
                // Emptying the phone field fires its watcher, which sets "Enter Phone Number". The
                // setErrorEnabled calls after it are what hide that message, so they must stay
                // last.
                phoneField.setText(null);

                //Stop Error Notifications
                dobLayout.setErrorEnabled(false);
                phoneLayout.setErrorEnabled(false);
            }
        });

        dobField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }
            // clear the date of birth error while the user types
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                dobLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                //This will Notify the User When The Phone Number is Empty
                if ("".equals(phoneField.getText().toString())) {
                    phoneLayout.setError("Enter Phone Number");
                    }else{
                    phoneLayout.setError(null);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clears the error first; afterTextChanged then re-adds it if the edit left the
                // field empty.
                phoneLayout.setError(null);
                }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                //get the EditText entered values

                dobInput = dobField.getText().toString();
                phoneInput = phoneField.getText().toString();


                //Date of Birth formatting
                try {
                    // Parses dd-MM-yyyy and reformats it for the server, e.g. "05-03-1990" becomes
                    // "1990-03-05". SimpleDateFormat is lenient by default, so "31-02-1990" rolls
                    // over to "1990-03-03" instead of failing.
                    Date date = new SimpleDateFormat("dd-MM-yyyy").parse(dobInput);
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    dobFormatted = dateFormat.format(date);
                } catch (ParseException e) {
                    // On a parse failure, dobFormatted keeps its previous value, which is empty on
                    // the first try.
                    e.printStackTrace();
                }

                // Accepts day 1-31 and month 1-12, each with an optional leading zero, and years
                // 1900-2099, e.g. "5-3-1990". It does not check the day against the month.
                dateMatcher = Pattern.compile("(0?[1-9]|[12][0-9]|3[01])-(0?[1-9]|1[012])-((19|20)\\d\\d)").matcher(dobInput);//Matching the date format

                //Checking till all fields are filled properly
                if (!dateMatcher.matches()) {
                    dobLayout.setError("Invalid Date Format");
                }else if ("".equals( dobFormatted)){
                    dobLayout.setError("Enter Date of Birth");
                }else if ("".equals( phoneInput)){
                    phoneLayout.setError("Enter Phone Number");
                }
                else if (phoneInput.length() != 10) {
                    phoneLayout.setError("Enter 10 digit Mobile number");
                }
                else if (!InputValidator.isValidPhone(phoneInput)) {
                    phoneLayout.setError("Enter Valid Mobile number");
                }else{
                    submitRequest();//Send the request
                }
            }
        });

    }
}
