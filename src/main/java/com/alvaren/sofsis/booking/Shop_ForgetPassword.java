/*
 * Lets a shop ask for a password reset by mobile number. The send handler checks connectivity and
 * the number, makes a random four-digit code, and posts the number, code and app token as a form
 * to the forget-password endpoint on a background task. The one-line JSON reply is stored in the
 * shared response field, and handleResponse maps its status to a toast or a dialog, closing the
 * screen on success or on a repeat request. A non-cancelable progress dialog covers the request
 * until one of those paths dismisses it.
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

public class Shop_ForgetPassword extends AppCompatActivity {
    EditText mobileInput;
    Button resetButton;
    /**
     * mobile and otp are set by SHOP_SEND and read by submitRequest when the task is executed;
     * response is written by the task and read by handleResponse.
     */
    String mobile,otp,response;
    ProgressDialog progressDialog;
    String status, appToken;
    JSONArray jsonResult = null;
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.8F);

    /**
     * Must run after SHOP_SEND has set mobile and otp, since their current values are passed to
     * the task.
     */
    private void submitRequest(){
        //defining a own class ForgetPasswordTask which extends AsyncTask
        class ForgetPasswordTask extends AsyncTask<String, Void, String> {

            //This will hold if there is any error
            Boolean error = false;

            //This method would do a http request and return the response string to us
            protected String executeRequest(String... params) {
                String s = "";
                try {
                    //Extracting the mobile number, generated code and app token from params
                    String mobile = params[0];
                    String otp = params[1];
                    String apptoken = params[2];

                    // The code travels under the key from passwordKey(); keys and values are
                    // URL-encoded one by one and joined with '&'.
                    String data = URLEncoder.encode(RegistrationKeys.phoneKey(), "UTF-8") + "=" + URLEncoder.encode(mobile, "UTF-8");
                    data += "&" + URLEncoder.encode(RegistrationKeys.passwordKey(), "UTF-8") + "=" + URLEncoder.encode(otp, "UTF-8");
                    data += "&" + URLEncoder.encode(RegistrationKeys.keyName(), "UTF-8") + "=" + URLEncoder.encode(apptoken, "UTF-8");
                    //Defining the url to which we have to send the request
                    URL url = new URL(ApiEndpoints.forgetPasswordUrl());
                    //Opening the url
                    URLConnection conn = url.openConnection();
                    //We will send the encoded data along with the request
                    //Indicate that we want to write to the HTTP request body
                    conn.setDoOutput(true);
                    // Writing a body makes the connection send a POST, and the flush sends it
                    // before the reply is read.
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());

                    //Write out the bytes of the content string to the stream.
                    writer.write(data);
                    writer.flush();

                    //start reading response
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    //Reading the first line of the response
                    StringBuilder sb = new StringBuilder();
                    // Only the first line of the reply is kept, so the server is expected to
                    // answer with one line of JSON.
                    String line = reader.readLine();
                    //Appending the response to a string builder
                    if (line != null) {
                        sb.append(line);
                    }
                    //Converting the string builder to string
                    s = sb.toString();
                    //Will be returning the response back to the calling place
                } catch (Exception e) {
                    //In case of exception we are returning the exception message as response
                    error = true;
                    // Replacing the reply with this text means handleResponse later fails to parse
                    // it and ends in its JSONException branch.
                    s = new String("Exception: " + e.getMessage());
                }
                return s;
            }

            //The method would be called after the request is executed
            //The response string will be passed to this method and here we will get the message we need
            protected void handleResult(String s) {
                // On failure a toast is shown here, yet the text still goes on to handleResponse.
                if (error) {
                    //Dismiss the progress dialog
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(s);
                response = s;
                handleResponse();
            }

            //Override the doInBackground method to execute the asynchronous request on a worker thread
            @Override
            protected String doInBackground(String... params) {
                return executeRequest(params);
            }

            //This will be executed when the task is complete and result is generated on the worker thread, onPostExecute runs on the application's main thread
            @Override
            protected void onPostExecute(String result) {
                handleResult(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                //Showing progress dialog while request processing
                progressDialog = new ProgressDialog(Shop_ForgetPassword.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
        //Executing the async task
        ForgetPasswordTask task = new ForgetPasswordTask();
        task.execute(mobile, otp, appToken);
    }

    public void SHOP_SEND(View view){
        view.startAnimation(clickAnimation);
        // While offline, no validation and no request happen; a snackbar is shown instead.
        if (!ConnectivityChecker.getInstance(getApplicationContext()).isConnected()) {
            Snackbar.make(findViewById(android.R.id.content),"No Internet Connection !", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        } else {
            mobile=mobileInput.getText().toString();
            //Four digit code from 1000 to 9999
            otp = "" + (new SecureRandom().nextInt(9000) + 1000);
            // Checks run in order and stop at the first failure: empty, not exactly 10 characters,
            // then InputValidator.isValidPhone; only a number passing all three is sent.
            if ("".equals(mobile)) {
                mobileInput.setError("Enter Mobile Number");
            } else if(mobile.length()!=10 ) {
                mobileInput.setError("Enter 10 digit Mobile number");
            } else if(!InputValidator.isValidPhone(mobile)) {
                mobileInput.setError("Invalid Mobile Number");
            } else {
                submitRequest();
            }
        }
    }

    protected void handleResponse(){
        try
        {
            // Expects {"result":[{"Status":...}]}; the loop keeps the Status of the last entry.
            JSONObject jsonObject = new JSONObject(response);
            jsonResult = jsonObject.getJSONArray("result");

            for(int i=0; i<jsonResult.length(); i++)
            {
                JSONObject json = jsonResult.getJSONObject(i);
                status = json.getString("Status");
            }
            // Three statuses are handled: "Failed" stays on the screen with a toast so the number
            // can be corrected, "already send" shows a dialog that closes the screen on OK, and
            // "Success" shows a toast and closes at once.
            if (status.equals("Failed"))
            {
                progressDialog.dismiss();
                Toast.makeText(this, "Phone number not exist !", Toast.LENGTH_SHORT).show();
            }
            else if (status.equals("already send")){
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(Shop_ForgetPassword.this);
                builder.setTitle("Failed !");
                builder.setMessage("You already Send a forgot password request today. try again after 24 hours").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Shop_ForgetPassword.this.finish();
                    }
                });
                builder.create().show();
            }
            else if (status.equals("Success")){
                progressDialog.dismiss();
                Toast.makeText(this, "Password send to your mobile number", Toast.LENGTH_SHORT).show();
                Shop_ForgetPassword.this.finish();
            }
        }
        catch (JSONException e)
        {
            // A reply that isn't the expected JSON, such as the exception text from a failed
            // request, ends here with only the progress dialog dismissed.
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView or Android throws, and the
        // flags hide the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_shop__forget_password);
        mobileInput = (EditText) findViewById(R.id.shopmob);
        resetButton= (Button)findViewById(R.id.sreset);
        // The app token sent with every request is read once from AppConstants.
        appToken= AppConstants.appToken;
        // The reset button only clears the mobile field and sends nothing.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileInput.setText(null);
            }
        });
    }
}
