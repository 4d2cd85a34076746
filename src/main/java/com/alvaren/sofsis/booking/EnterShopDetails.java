/*
 * Collects the remaining shop profile for registration and posts it to the server. onCreate loads
 * the shop's name, phone, coordinates, address and pin code from the "Shop_Login_Details"
 * preferences. It also wires two time pickers that fill the open and close fields in 12-hour form,
 * and checks the form when Save is pressed. submitShopDetails then runs a background task that
 * form-encodes twelve values, posts them and passes the reply text to handleResponse through the
 * shared response field. handleResponse reads the Status value from the JSON reply, dismisses the
 * progress dialog and either opens another screen or shows a failure message.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterShopDetails extends AppCompatActivity {

    /**
     * Current hour (0–23) and minute, captured each time a picker opens and used as its starting
     * time; inside the listener, onTimeSet's own minute parameter hides this field.
     */
    private int hourOfDay;
    private int minute;
    /**
     * The parsed "result" array of the latest reply, overwritten by each handleResponse call.
     */
    JSONArray result = null;
    Button saveButton;

    EditText seatsEdit,openTimeEdit,closeTimeEdit;
    Spinner typeSpinner, holidaySpinner;
    /**
     * The six identity and location values come from preferences in onCreate; the type, holiday,
     * times and seats are copied from the form on each Save click that has a connection.
     */
    String shopType,holiday, shopName, shopPhone, shopLatitude, shopLongitude, shopAddress, shopPinCode ;
    /**
     * openPeriod and closePeriod hold the last "AM" or "PM" chosen in each picker and stay null
     * until a time is picked; the watcher on the close field compares them.
     */
    String openTime,closeTime,openPeriod,closePeriod,seats;
    String apiKey;
    Calendar calendar;
    TimePickerDialog timePicker;
    /**
     * Fades a tapped view from full to 80% opacity as touch feedback; the Save button and both
     * time fields share this one instance.
     */
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0.8f);
    /**
     * Raw reply text, set by onPostExecute and read by handleResponse; status holds the last
     * Status value found in it.
     */
    String response;
    String status;
    /**
     * Shown in onPreExecute and dismissed by handleResponse or by the failure branch of
     * onPostExecute; it is not cancelable, so the form stays blocked until one of those runs.
     */
    ProgressDialog progressDialog;

    /**
     * Starts the background save with the current field values; only the Save click handler calls
     * it, after all four emptiness checks pass.
     */
    private void submitShopDetails()
    {


        // AsyncTask runs onPreExecute and onPostExecute on the main thread and doInBackground on a
        // worker thread, so the network call stays off the UI thread while dialogs and toasts are
        // touched only on the main thread.
        class SaveDetailsTask extends AsyncTask<String,Void,String>
        {
            /**
             * Set only in doInBackground's catch, so onPostExecute can tell a thrown error from a
             * server reply.
             */
            Boolean failed=false;
            @Override
            protected String doInBackground(String... params) {
                String result;
                try {
                    String shopName = params[0];
                    String shopPhone = params[1];
                    String shopLatitude = params[2];
                    String shopLongitude = params[3];
                    String shopAddress = params[4];
                    String shopPinCode = params[5];
                    String shopType = params[6];
                    String holiday = params[7];
                    String openTime = params[8];
                    String closeTime = params[9];
                    String seats = params[10];
                    String apiKey = params[11];

                    String link;
                    String dataToSend;
                    String equalsSign = "=";
                    String ampersand = "&";
                    link = ServerUrls.shopDetailsUrl();
                    // Builds an application/x-www-form-urlencoded body: each key and value is
                    // percent-encoded as UTF-8, each key is joined to its value with "=", and the
                    // pairs are separated by "&". For example, a type of "Hair Salon" is sent as
                    // "Hair+Salon".
                    dataToSend =  URLEncoder.encode(ShopDetailsKeys.nameKey(),"UTF-8")+ equalsSign + URLEncoder.encode(shopName, "UTF-8")+ ampersand + URLEncoder.encode(ShopDetailsKeys.phoneKey(), "UTF-8")+ equalsSign + URLEncoder.encode(shopPhone, "UTF-8")+ ampersand + URLEncoder.encode(ShopDetailsKeys.latitudeKey(), "UTF-8")+ equalsSign +  URLEncoder.encode(shopLatitude, "UTF-8")+ ampersand + URLEncoder.encode(ShopDetailsKeys.longitudeKey(), "UTF-8")+ equalsSign +  URLEncoder.encode(shopLongitude, "UTF-8")+ ampersand + URLEncoder.encode(ShopDetailsKeys.addressKey(), "UTF-8")+ equalsSign +  URLEncoder.encode(shopAddress, "UTF-8")+ ampersand + URLEncoder.encode(ShopDetailsKeys.pinCodeKey(), "UTF-8")+ equalsSign +  URLEncoder.encode(shopPinCode, "UTF-8")+ ampersand + URLEncoder.encode(ShopDetailsKeys.typeKey(), "UTF-8")+ equalsSign +  URLEncoder.encode(shopType, "UTF-8")+ ampersand + URLEncoder.encode(ShopDetailsKeys.holidayKey(), "UTF-8")+ equalsSign +  URLEncoder.encode(holiday, "UTF-8")+ ampersand + URLEncoder.encode(ShopDetailsKeys.openKey(), "UTF-8")+ equalsSign +  URLEncoder.encode(openTime, "UTF-8")+ ampersand + URLEncoder.encode(ShopDetailsKeys.closeKey(), "UTF-8")+ equalsSign +  URLEncoder.encode(closeTime, "UTF-8")+ ampersand + URLEncoder.encode(ShopDetailsKeys.seatKey(), "UTF-8")+ equalsSign +  URLEncoder.encode(seats, "UTF-8")+ ampersand + URLEncoder.encode(ShopDetailsKeys.keyName(), "UTF-8")+ equalsSign +  URLEncoder.encode(apiKey, "UTF-8");
                    URL url = new URL(link);
                    URLConnection conn = url.openConnection();
                    // For an HTTP URL, enabling output makes the request a POST whose body is the
                    // string written below.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(dataToSend);
                    // Flushing pushes the buffered body onto the connection before getInputStream
                    // waits for the reply.
                    wr.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Read Server Response
                    while((line = reader.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                        // The break stops after the first line, so only the reply's first line is
                        // kept; the JSON must arrive on a single line for handleResponse to parse
                        // it.
                        break;
                    }

                    result = sb.toString();

                } catch (Exception e) {
                    failed=true;
                    result = new String("Exception: " + e.getMessage());
                }

                return result;

            }

            @Override
            protected void onPostExecute(String result) {
                // The dialog is dismissed here and the toast shown; handleResponse cannot parse the
                // "Exception: ..." text and ends in its JSONException catch.
                if(failed==true){
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Connection failed ! ",Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                // The reply is passed through the response field rather than as an argument, so
                // handleResponse reads whatever was stored last.
                response = result;
                handleResponse();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // A fresh dialog for each save, so handleResponse dismisses the one belonging to
                // this request.
                progressDialog = new ProgressDialog(EnterShopDetails.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        SaveDetailsTask saveDetailsTask = new SaveDetailsTask();
        // The argument order here defines the params indices read in doInBackground.
        saveDetailsTask.execute(shopName,shopPhone,shopLatitude,shopLongitude,shopAddress,shopPinCode,shopType,holiday,openTime,closeTime,seats,apiKey);
    }

    /**
     * Expects a reply shaped like {"result":[{"Status":"Success"}]}. The loop keeps the Status of
     * the last array element, so [{"Status":"Failed"},{"Status":"Success"}] is handled as Success.
     * "Record Exist" and "Success" open Shop_Home, "No Services" opens EnterShopServices, and
     * "Failed" shows a snackbar and leaves the form open for another try. Each branch that changes
     * screens calls finish(), so Back does not return to this form.
     */
    protected void handleResponse() {
        try {
            JSONObject jsonObj = new JSONObject(response);
            // Getting JSON Array from jsonObj
            result = jsonObj.getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                JSONObject r = result.getJSONObject(i);
                status =  r.getString("Status");
            }

            // if status is Record Exist..details are already saved.. move to shop home

            if(status.equals("Record Exist")) {
                progressDialog.dismiss();
                Toast.makeText(this,"Shop Details Added Succesfully",Toast.LENGTH_SHORT).show();
                Intent intent=new Intent(this,Shop_Home.class);
                startActivity(intent);
                finish();
            }

            if(status.equals("Failed")) {
                progressDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), "Failed. Try again", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
            else if(status.equals("No Services"))
            {   progressDialog.dismiss();
                Toast.makeText(this,"Shop Details Added Succesfully",Toast.LENGTH_SHORT).show();
                Toast.makeText(this,"Enter Shop Services to complete Registration.",Toast.LENGTH_SHORT).show();
                Intent intent=new Intent(this,EnterShopServices.class);
                startActivity(intent);
                finish();

            }
            else if(status.equals("Success")) {
                progressDialog.dismiss();
                Toast.makeText(this, "Shop Details Added Succesfully", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, Shop_Home.class);
                startActivity(intent);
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
        // requestWindowFeature must run before setContentView or the platform throws; together
        // with the fullscreen flag it hides the title bar and the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_enter_shop_details);
        Toast.makeText(getApplicationContext(),"Enter Shop Details to Complete Registration.",Toast.LENGTH_SHORT).show();

        // Read once per launch; a missing key yields "", and that empty string is then posted as
        // it is.
        SharedPreferences sharedPreferences = getSharedPreferences ("Shop_Login_Details", Context.MODE_PRIVATE);
        shopName = sharedPreferences.getString("SName","");
        shopPhone = sharedPreferences.getString("SPhone","");
        shopLatitude = sharedPreferences.getString("SLatitude","");
        shopLongitude = sharedPreferences.getString("SLongitude","");
        shopAddress = sharedPreferences.getString("SAddress","");
        shopPinCode = sharedPreferences.getString("SPinCode","");

        typeSpinner = (Spinner) findViewById(R.id.SpinnerType);
        holidaySpinner = (Spinner) findViewById(R.id.SpinnerHoliday);
        seatsEdit = (EditText) findViewById(R.id.ETseat);
        openTimeEdit = (EditText) findViewById(R.id.ETopenTime);
        closeTimeEdit = (EditText) findViewById(R.id.ETcloseTime);
        saveButton = (Button) findViewById(R.id.Btn_save_details);
        apiKey  = AppConstants.apiKey;


        // save button....validate inputs....send details to the server

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(fadeAnimation);
                ConnectivityChecker cc = ConnectivityChecker.getInstance(getApplicationContext());
                // Checked first, so the form is read and checked only when a connection is
                // available.
                if(!cc.isConnected()){
                    Snackbar.make(findViewById(android.R.id.content), "No Internet Connection !", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                }else {


                    shopType = typeSpinner.getSelectedItem().toString();
                    holiday = holidaySpinner.getSelectedItem().toString();
                    openTime = openTimeEdit.getText().toString();
                    closeTime = closeTimeEdit.getText().toString();
                    seats = seatsEdit.getText().toString();

                    // The checks run in order and stop at the first empty field, so each tap shows
                    // one toast; only emptiness is tested, and seats is sent exactly as typed.
                    if ("".equals(shopType)) {
                        Toast.makeText(getApplicationContext(), "Select Shop Type", Toast.LENGTH_SHORT).show();
                    } else if ("".equals(seats)) {
                        Toast.makeText(getApplicationContext(), "Enter Number of Seats", Toast.LENGTH_SHORT).show();
                    } else if ("".equals(openTime)) {
                        Toast.makeText(getApplicationContext(), "Enter Opening Time", Toast.LENGTH_SHORT).show();
                    } else if ("".equals(closeTime)) {
                        Toast.makeText(getApplicationContext(), "Enter Closing Time", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        submitShopDetails();

                    }
                }
            }
        });

        openTimeEdit.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                // A new Calendar on each tap makes the picker open at the current time rather than
                // at the last chosen one.
                calendar = Calendar.getInstance();
                hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
                // The false argument opens the picker in 12-hour mode, starting from the hour and
                // minute just read.
                timePicker = new TimePickerDialog(EnterShopDetails.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {

                        // Converts the picker's 0–23 hour to 12-hour form: 0 becomes 12 AM, 12
                        // stays 12 PM, 13–23 drop by 12 as PM, and 1–11 stay AM. For example,
                        // 18:05 becomes "06:05 PM".
                        if (hour == 0) {

                            hour += 12;
                            openPeriod = "AM";
                        } else if (hour == 12) {

                            openPeriod = "PM";

                        } else if (hour > 12) {

                            hour -= 12;
                            openPeriod = "PM";
                        } else {

                            openPeriod = "AM";
                        }

                        // %02d pads to two digits, so 9:05 in the morning shows as "09:05 AM";
                        // this text is what gets posted as the open time.
                        openTimeEdit.setText(String.format("%02d:%02d %s", hour, minute, openPeriod));

                    }
                }, hourOfDay, minute, false);
                timePicker.show();
            }
        });


        // Mirrors the open-time picker but writes closePeriod and the close field; setting that
        // field's text also fires the watcher below.
        closeTimeEdit.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                calendar = Calendar.getInstance();
                hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
                timePicker = new TimePickerDialog(EnterShopDetails.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {

                        if (hour == 0) {

                            hour += 12;
                            closePeriod = "AM";
                        } else if (hour == 12) {

                            closePeriod = "PM";

                        } else if (hour > 12) {

                            hour -= 12;
                            closePeriod = "PM";
                        } else {

                            closePeriod = "AM";
                        }

                        // setText triggers afterTextChanged on this field, so the AM/PM comparison
                        // runs right after each close time is chosen.
                        closeTimeEdit.setText(String.format("%02d:%02d %s", hour, minute, closePeriod));

                    }
                }, hourOfDay, minute, false);
                timePicker.show();
            }
        });

        // Text watcher...alert when opening time and closing time fall in the same AM/PM period..

        closeTimeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Warns when both times share a period, e.g. open "09:00 AM" and close "11:30 AM"
                // are both "AM". It runs only when the close field changes, so picking the open
                // time afterwards raises no warning. It stays silent while openPeriod is still
                // null, and it never blocks Save.
                if(openPeriod != null && openPeriod.equals(closePeriod)){

                    AlertDialog.Builder builder = new AlertDialog.Builder(EnterShopDetails.this);
                    builder.setTitle("E-Salon");
                    builder.setIcon(R.drawable.icon_warning)
                            .setMessage("Check Opening time and Closing time.")
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // Cancelling only closes the alert; the chosen times
                                            // are left as they are.
                                            dialog.cancel();

                                        }
                                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                }
            }
        });

    }

}
