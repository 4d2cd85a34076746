/*
 * Runs the shop registration screen: it collects a shop's name, phone, address, pincode, map
 * location and state, checks them, and then registers the shop with a server in two network steps.
 * A tap on the register view runs SRegister, which copies the form into fields and checks them in
 * a fixed order. When every check passes, fetchRegistrationToken gets a token with a Volley GET.
 * Its response calls submitRegistration, whose AsyncTask posts eleven form-encoded values.
 * handleResponse then reads the reply's Status and shows the outcome. The location is read from
 * the "Shop_Location" preferences in onRestart, and one progressDialog field is shared by every
 * step.
 */
package com.alvaren.sofsis.booking;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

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

public class ShopRegistration extends AppCompatActivity
{

    /**
     * Static, so the reference lives at class level and each onCreate rebinds it to the newly
     * inflated view.
     */
    static EditText phoneInput;
    EditText shopNameInput,  locationInput  ,addressInput, pincodeInput;

    CheckBox termsCheckBox;
    Button resetButton;
    TextView loginLink, termsLink;
    Spinner stateSpinner;
    LocationService locationHelper;
    /**
     * Set only in onRestart, from preferences; until then both are null. SRegister copies them
     * into shopLatitude and shopLongitude.
     */
    String latitude, longitude;
    TextInputLayout shopNameLayout, phoneLayout, addressLayout, pincodeLayout, locationLayout;
    /**
     * A copy of the form taken by SRegister. submitRegistration and the success dialog read these
     * values later, after the network steps.
     */
    String shopName, phone, shopLatitude, shopLongitude, shopAddress, shopPincode, shopLocation, shopState, randomCode;
    JSONArray resultArray = null;
    /**
     * status holds the Status of the last element of the reply's result array; responseText is the
     * raw reply handed to handleResponse.
     */
    String status, responseText;
    String locationPermission = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * ipAddress and apiKey are set once in onCreate. registrationToken is set by
     * fetchRegistrationToken's response just before each submitRegistration call.
     */
    String ipAddress, apiKey, registrationToken;



    /**
     * Shared across the flow: fetchRegistrationToken shows one dialog and dismisses it on
     * response, onPreExecute replaces it with a new one, and handleResponse or showResult
     * dismisses that one.
     */
    ProgressDialog progressDialog;
    /**
     * Click feedback that fades a view from full opacity to 0.8; started on every tapped control
     * in this screen.
     */
    private AlphaAnimation pressAnimation = new AlphaAnimation(1F, 0.8F);



    /**
     * Starts the background post. The argument order in the execute call fixes the indices that
     * postRegistration reads.
     */
    private void submitRegistration()
    {
        class SendRegistrationDetails extends AsyncTask<String, Void, String>
        {
            /**
             * Written on the background thread when the post throws and read in showResult.
             * AsyncTask runs onPostExecute after doInBackground, so the value is visible there.
             */
            Boolean failed = false;

            /**
             * Builds an application/x-www-form-urlencoded body, writes it to the registration URL
             * and returns the reply text, or the text "Exception: <message>" on any failure. Each
             * key and value is UTF-8 URL-encoded and the pairs are joined with "&"; for example, a
             * name "A&B" is sent as "A%26B".
             */
            protected String postRegistration(String... parameters )
            {

                String stringReply;
                try
                {
                    // Indices 0 to 10 must match the execute call's argument order. A shorter
                    // array throws ArrayIndexOutOfBoundsException, which the catch below turns
                    // into a failure.
                    String nameValue = parameters[0];
                    String phoneValue = parameters[1];
                    String passwordValue = parameters[2];
                    String latitudeValue = parameters[3];
                    String longitudeValue = parameters[4];
                    String addressValue = parameters[5];
                    String pincodeValue = parameters[6];
                    String stateValue = parameters[7];
                    String ipValue = parameters[8];
                    String keyValue = parameters[9];
                    String tokenValue = parameters[10];


                    String data = URLEncoder.encode(ShopKeys.getNameKey(), "UTF-8") + "=" + URLEncoder.encode(nameValue, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopKeys.getPhoneKey(), "UTF-8") + "=" + URLEncoder.encode(phoneValue, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopKeys.getPasswordKey(), "UTF-8") + "=" + URLEncoder.encode(passwordValue, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopKeys.getLatitudeKey(), "UTF-8") + "=" + URLEncoder.encode(latitudeValue, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopKeys.getLongitudeKey(), "UTF-8") + "=" + URLEncoder.encode(longitudeValue, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopKeys.getAddressKey(), "UTF-8") + "=" + URLEncoder.encode(addressValue, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopKeys.getPincodeKey(), "UTF-8") + "=" + URLEncoder.encode(pincodeValue, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopKeys.getStateKey(), "UTF-8") + "=" + URLEncoder.encode(stateValue, "UTF-8");

                    data += "&" + URLEncoder.encode(ShopKeys.getIpAddressKey(),"UTF-8") + "=" + URLEncoder.encode(ipValue,"UTF-8");
                    data += "&" + URLEncoder.encode(ShopKeys.getKeyKey(),"UTF-8") + "=" + URLEncoder.encode(keyValue,"UTF-8");
                    data += "&" + URLEncoder.encode(ShopKeys.getTokenKey(),"UTF-8") + "=" + URLEncoder.encode(tokenValue,"UTF-8");

                    // Sending User Parameters to Reg Url
                    URL sregUrl = new URL(StringKeys.getShopRegistrationUrl());
                    // setDoOutput(true) lets the body be written, and for an HTTP connection it
                    // sends the request as POST.
                    URLConnection connection = sregUrl.openConnection();
                    connection.setDoOutput(true);
                    OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                    writer.write(data);
                    // Flushing pushes the buffered body out before the reply is read from the same
                    // connection.
                    writer.flush();

                    // Getting Result from the Reg Url
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    // Only the first line of the reply is kept, so the JSON is read only if the
                    // server sends it on one line. An empty body gives an empty string.
                    String line = bufferedReader.readLine();
                    if (line != null)
                    {
                        sb.append(line);
                    }
                    stringReply = sb.toString();
                }
                catch (Exception e)
                {
                    // Any failure from encoding, the URL, the connection or the I/O marks the task
                    // as failed, and the exception message becomes the return value.
                    failed = true;
                    stringReply = new String("Exception: " + e.getMessage());
                }

                return stringReply;
            }

            /**
             * Runs on the main thread. On failure it dismisses the dialog and shows a toast. In
             * every case it then stores the string and calls handleResponse. After a failure that
             * string is not JSON, so handleResponse takes its JSONException branch.
             */
            protected void showResult(String string)
            {
                if (failed)
                {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();

                }
                System.out.println(string);
                responseText = string;
                handleResponse();
            }

            @Override
            protected String doInBackground(String... strings)
            {
                // Runs off the main thread, since Android throws NetworkOnMainThreadException for
                // network I/O on the main thread.
                return postRegistration(strings);
            }

            @Override
            protected void onPostExecute(String string)
            {
                // onPostExecute is delivered on the main thread, so the dialogs and toasts that
                // follow run there.
                showResult(string);
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                // Runs on the main thread before doInBackground and replaces the shared
                // progressDialog reference with a new dialog that cannot be cancelled.
                progressDialog = new ProgressDialog(ShopRegistration.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        // The four-digit randomCode fills the password slot (index 2).
        // The device IP fills the IP slot; the server-issued token travels as registrationToken.
        SendRegistrationDetails sendRegistrationDetails = new SendRegistrationDetails();
        // Index 9 carries apiKey and index 10 carries the token fetched just before.
        sendRegistrationDetails.execute(shopName, phone, randomCode, shopLatitude, shopLongitude, shopAddress, shopPincode, shopState, ipAddress, apiKey,registrationToken);
    }


    /**
     * Shows a progress dialog, then sends a GET to the token URL through Volley. It expects
     * {"result":[{"SRegToken":...}]}. For each element it stores the token and calls
     * submitRegistration, so an array of n elements starts n posts, each with its own element's
     * token. An empty array dismisses the dialog and sends nothing.
     */
    private void fetchRegistrationToken()
    {
        progressDialog = new ProgressDialog(ShopRegistration.this);
        progressDialog.setTitle("E-Salon");
        progressDialog.setIcon(R.mipmap.ic_launcher_icon);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest request = null;
        try
        {
            request = new StringRequest(Request.Method.GET, StringKeys.getShopRegistrationTokenUrl(), new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    // Dismissed before parsing, because the next step's onPreExecute shows a
                    // dialog of its own.
                    progressDialog.dismiss();
                    try
                    {
                        JSONObject mainObject = new JSONObject(response);
                        JSONArray contentArray = mainObject.getJSONArray("result");

                        for (int i = 0; i < contentArray.length(); i++)
                        {
                            JSONObject jsonObject = contentArray.getJSONObject(i);

                            registrationToken = jsonObject.getString("SRegToken");
                            submitRegistration();
                        }
                    }
                    catch (JSONException e)
                    {
                        // Malformed JSON or a missing "result" or "SRegToken" key is only printed.
                        // The dialog is already closed and no message is shown.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // A network or HTTP error closes the dialog and shows a toast. No registration
                    // is posted.
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection Error!", Toast.LENGTH_SHORT).show();
                }
            }
            );
        }
        catch (Exception e)
        {e.printStackTrace();}
        // A new request queue is built on each call. Volley delivers both listeners on the main
        // thread.
        Volley.newRequestQueue(this).add(request);
    }

    /**
     * Takes the tapped view. With no connection it shows a Snackbar. Otherwise it copies the form
     * into fields and runs the checks in order, reporting only the first that fails. When all
     * pass, it starts the token fetch.
     */
    public void SRegister(View v)
    {
        v.startAnimation(pressAnimation);
        ConnectivityChecker connectivityChecker = ConnectivityChecker.getInstance(getApplicationContext());

        if (!connectivityChecker.isConnected())
        {
            android.support.design.widget.Snackbar.make(findViewById(android.R.id.content), "No Internet Connection !", android.support.design.widget.Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
        else
        {
            shopName = shopNameInput.getText().toString();
            phone = phoneInput.getText().toString();
            // nextInt(9000) returns 0 to 8999, and adding 1000 gives 1000 to 9999, so the code
            // always has four digits: 0 becomes 1000 and 8999 becomes 9999. It is sent in the
            // password slot.
            SecureRandom rand = new SecureRandom();
             randomCode = ""+(rand.nextInt(9000) + 1000);
            // The coordinates come from the fields that onRestart fills from preferences, not from
            // the location text box.
            shopLatitude = latitude;
            shopLongitude = longitude;
            shopAddress = addressInput.getText().toString();
            shopPincode = pincodeInput.getText().toString();
            shopLocation = locationInput.getText().toString();
            // The item's text is compared with "Select State" below, and that entry counts as no
            // state chosen.
            shopState = stateSpinner.getSelectedItem().toString();

            // Order of checks: name, empty phone, phone length 10, InputValidator, address, empty
            // pincode, pincode length 6, location text, state, terms. For example, phone "98765"
            // has length 5 and gets "Enter 10 digit Mobile number". Errors set here stay until the
            // matching text watcher clears them.
            if ("".equals(shopName))
            {
                shopNameLayout.setError("Enter Shop Name ");
            }
            else if ("".equals(phone))
            {
                phoneLayout.setError("Enter Phone Number");
            }
            else if (phone.length() != 10)
            {
                phoneLayout.setError("Enter 10 digit Mobile number");
            }
            else if (!InputValidator.isValidPhone(phone))
            {
                phoneLayout.setError("Invalid Mobile Number");
            }

            else if ("".equals(shopAddress))
            {
                addressLayout.setError("Enter Shop Address");
            }
            else if ("".equals(shopPincode))
            {
                pincodeLayout.setError("Enter Pincode");
            }
            else if (shopPincode.length() != 6)
            {
                // Only the length is checked here; for example, "56001" has 5 characters and is
                // rejected.
                pincodeLayout.setError("Enter valid Pincode");
            }
            else if ("".equals(shopLocation))
            {
                Toast.makeText(this, "Select Shop Location", Toast.LENGTH_SHORT).show();
                locationLayout.setError("Select Shop Location");
            }

            else if (("Select State").equals(shopState))
            {
                Toast.makeText(this, "Select State", Toast.LENGTH_SHORT).show();
            }
            else if (!termsCheckBox.isChecked())
            {
                // With the terms unchecked, a dialog is shown whose OK button only closes it. The
                // form stays as it is.
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

                builder.setTitle("E-Salon");
                builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Agree Terms and Conditions to Continue Registration")
                        .setCancelable(true)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        });

                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();
            }
            else
            {
                // Every check passed, so the token fetch starts the chain that ends in
                // submitRegistration.
                fetchRegistrationToken();
            }
        }
    }

    /**
     * Parses responseText as {"result":[{"Status":...}]} and reacts to "Phone Number Exist",
     * "Success" or "Failed". JSON errors are printed and close the progress dialog.
     */
    protected void handleResponse()
    {
        try
        {
            JSONObject mainObject = new JSONObject(responseText);
            resultArray = mainObject.getJSONArray("result");

            // Each pass overwrites status, so with several elements only the last Status is kept.
            for (int i = 0; i < resultArray.length(); i++)
            {
                JSONObject jsonObject = resultArray.getJSONObject(i);

                status = jsonObject.getString("Status");
            }

            // The three checks are separate ifs. A Status other than these three strings matches
            // none of them and leaves the progress dialog open.
            if (status.equals("Phone Number Exist"))
            {
                progressDialog.dismiss();
                android.support.design.widget.Snackbar.make(findViewById(android.R.id.content), "Mobile Number already Exist.", android.support.design.widget.Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }

            if (status.equals("Success"))
            {
                progressDialog.dismiss();

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

                builder.setTitle("Success !");
                builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Registration Successful. Password Send to your Mobile number")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Runs only when OK is tapped. It records "ShopRegister" =
                                // "Success" in the "ShopRegistration" preferences, and commit
                                // writes it before the next screen starts.
                                SharedPreferences sharedPreferences = getSharedPreferences("ShopRegistration", MODE_PRIVATE);
                                SharedPreferences.Editor userEditor = sharedPreferences.edit();

                                userEditor.putString("ShopRegister","Success");
                                userEditor.commit();

                                // Passes the copied form values to the details screen; the state
                                // and the location text are not passed.
                                Intent i = new Intent(ShopRegistration.this, Shop_Registration_Details.class);
                                i.putExtra("Shop_Name",shopName);
                                i.putExtra("Shop_Phone",phone);
                                i.putExtra("Shop_Latitude",shopLatitude);
                                i.putExtra("Shop_Longitude",shopLongitude);
                                i.putExtra("Shop_Address",shopAddress);
                                i.putExtra("Shop_Pincode",shopPincode);

                                startActivity(i);
                                // Finishing removes this screen from the back stack, so Back does
                                // not return to the registration form.
                                finish();
                            }
                        });
                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();
            }


            if (status.equals("Failed"))
            {
                progressDialog.dismiss();
                android.support.design.widget.Snackbar.make(findViewById(android.R.id.content), "Registration Failed !", android.support.design.widget.Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // Any parse failure closes the progress dialog without showing a message.
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_shop_registration);


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(ShopRegistration.this, Shop_Help.class);
                startActivity(i);
            }
        });

        shopNameInput = (EditText) findViewById(R.id.sname);
        phoneInput = (EditText) findViewById(R.id.sphone);
        locationInput = (EditText) findViewById(R.id.sloc);
        addressInput = (EditText) findViewById(R.id.sAddress);
        pincodeInput = (EditText) findViewById(R.id.sPincode);
        stateSpinner= (Spinner) findViewById(R.id.spinnerState);

        resetButton = (Button) findViewById(R.id.sreset);
        loginLink = (TextView) findViewById(R.id.sloginHere);
        termsLink = (TextView) findViewById(R.id.Shop_Terms_and_Conditions);
        termsCheckBox = (CheckBox) findViewById(R.id.checkboxShopTerms);

        shopNameLayout = (TextInputLayout) findViewById(R.id.shop_reg_name);
        phoneLayout = (TextInputLayout) findViewById(R.id.shop_reg_phone);
        addressLayout = (TextInputLayout) findViewById(R.id.shop_reg_address);
        pincodeLayout = (TextInputLayout) findViewById(R.id.shop_reg_pincode);
        locationLayout = (TextInputLayout) findViewById(R.id.shop_reg_loc);

        // The IP and the API key are read once when the screen is created and reused for every
        // submission.
        IpAddressHelper ipAddressHelper = new IpAddressHelper();
        ipAddress = ipAddressHelper.getIpAddress();
        apiKey = BookingStrings.encodedSmall;



        try
        {
            // Checks ACCESS_FINE_LOCATION. Request code 2 is passed with the request, whose result
            // arrives asynchronously, and onCreate goes on without waiting.
            int checkPermissionLocation = ActivityCompat.checkSelfPermission(ShopRegistration.this, locationPermission);


            // Request code 2 identifies this permission request.
            if (checkPermissionLocation != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(ShopRegistration.this,new String[]{locationPermission},2);
            }

        }
        catch (Exception e)
        {e.printStackTrace();}


        // The latitude and longitude returned below are not stored. The shop location comes from
        // the "Shop_Location" preferences in onRestart.
        locationHelper = new LocationService(ShopRegistration.this);

        if (locationHelper.canGetLocation())
        {
            locationHelper.getLatitude();
            locationHelper.getLongitude();
        }
        else
        {
            // When no location can be obtained, the helper shows its settings alert instead.
            locationHelper.showSettingsAlert();
        }

        termsLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.startAnimation(pressAnimation);
                Intent i = new Intent(ShopRegistration.this, Shop_Terms_and_Conditions.class);
                startActivity(i);
            }
        });

        loginLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.startAnimation(pressAnimation);
                Intent i = new Intent(ShopRegistration.this, Shop_Login.class);
                startActivity(i);
                // The login link finishes this screen, while the terms, help and map screens are
                // opened on top of it.
                finish();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.startAnimation(pressAnimation);
                // Clearing the text runs the watchers, which set "Enter ..." errors. Disabling
                // errors afterward hides them, so this order matters. The state spinner and the
                // terms checkbox are not reset.
                shopNameInput.setText(null);
                addressInput.setText(null);
                phoneInput.setText(null);
                locationInput.setText(null);
                pincodeInput.setText(null);

                shopNameLayout.setErrorEnabled(false);
                phoneLayout.setErrorEnabled(false);
                addressLayout.setErrorEnabled(false);
                locationLayout.setErrorEnabled(false);
                pincodeLayout.setErrorEnabled(false);
            }
        });

        locationInput.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.startAnimation(pressAnimation);
                // The map opens on top of this screen without finishing it, so coming back runs
                // onRestart, which reads the saved location.
                Intent i = new Intent(ShopRegistration.this, MapsActivity.class);


                startActivity(i);
            }
        });

        // Each field watcher clears the error before an edit and sets it again after the edit only
        // if the field is empty. The length and format checks run only in SRegister.
        shopNameInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                shopNameLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String shopNameInputValue = shopNameInput.getText().toString();

                if ("".equals(shopNameInputValue))
                {
                    shopNameLayout.setError("Enter Shop Name");
                }
                else
                {
                    shopNameLayout.setError(null);
                }
            }
        });

        // Unlike the other watchers, this one also clears the error in onTextChanged.
        // afterTextChanged then decides the final error.
        phoneInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                phoneLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                phoneLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String phoneInputValue = phoneInput.getText().toString();

                if ("".equals(phoneInputValue))
                {
                    phoneLayout.setError("Enter Phone Number");
                }
                else
                {
                    phoneLayout.setError(null);
                }

            }
        });

        addressInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                addressLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String cityInputValue = addressInput.getText().toString();

                if ("".equals(cityInputValue))
                {
                    addressLayout.setError("Enter Shop Address");
                }
                else
                {
                    addressLayout.setError(null);
                }
            }
        });

        pincodeInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                pincodeLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String pincodeInputValue = pincodeInput.getText().toString();

                if ("".equals(pincodeInputValue))
                {
                    pincodeLayout.setError("Enter Pincode");
                }
                else
                {
                    pincodeLayout.setError(null);
                }
            }
        });

        // This watcher only clears the error before an edit and never sets one, so the setText in
        // onRestart removes the "Select Shop Location" error.
        locationInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                locationLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Runs when the screen comes back from being stopped, for example on returning from the
        // map screen. Missing keys read as "".
        SharedPreferences sharedPreferences = getSharedPreferences("Shop_Location", MODE_PRIVATE);

        latitude = sharedPreferences.getString("Latitude","");
        longitude = sharedPreferences.getString("Longitude","");

        // Both values must be non-empty; for example, latitude "12.5" and longitude "77.25" show
        // as "12.5 , 77.25".
        if (!"".equals(latitude) && !"".equals(longitude))
        {
            locationInput.setText(latitude +" , " +longitude);
        }
        else
        {
            // Shown on every restart while no location is saved, including on returns from the
            // help or terms screens.
            Toast.makeText(getApplicationContext(),"Please Select your Shop Location",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds nothing beyond the superclass behavior.
     */
    @Override
    public void onResume()
    {
        super.onResume();
    }
}
