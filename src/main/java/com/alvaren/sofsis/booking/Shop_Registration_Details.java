/*
 * Collects a shop's type, weekly holiday, seat count and opening hours, merges them with the name,
 * phone, coordinates, address and pincode from the launching intent, and posts everything to the
 * registration-details endpoint. Two time pickers write 12-hour text into the time fields, and a
 * watcher warns when both times carry the same AM/PM marker. The save button checks connectivity
 * and empty fields, then submitDetails runs a background task. That task stores the reply text in
 * responseText, and handleResponse interprets it on the main thread, closes the progress dialog
 * and, on success or an existing record, moves to the shop login screen.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public class Shop_Registration_Details extends AppCompatActivity {

    Spinner spinnerType, spinnerHoliday;
    EditText seatsEdit, openTimeEdit, closeTimeEdit;
    Button saveButton;
    ProgressDialog progressDialog;

    /**
     * Raw reply from the background task. It is passed to handleResponse through this field rather
     * than as an argument, so it must be set before handleResponse runs.
     */
    String responseText;
    String shopName,shopPhone,latitude,longitude,address,pincode;
    /**
     * meridiem and closeMeridiem hold the AM/PM chosen in the opening and closing pickers. They
     * stay null until a picker is used, and the closing-time watcher compares them.
     */
    String shopType,holiday,openTime,closeTime,seats,sessionId,meridiem,closeMeridiem;
    String status;
    Calendar calendar;
    /**
     * Current time, refreshed each time a picker opens and used only as that picker's starting
     * value.
     */
    private int hour;
    private int minute;
    TimePickerDialog timePicker;
    /**
     * Array found under the reply's "result" key; handleResponse reads the Status of its entries.
     */
    JSONArray results = null;
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0.8f);
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView or the framework throws; together
        // with the fullscreen flag it hides both the title bar and the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_shop__registration__details);

        Toast.makeText(getApplicationContext(), "Enter Shop Details to Complete Registration.", Toast.LENGTH_SHORT)
                .show();
        // Extras come from the previous registration step. If they are absent, the six fields stay
        // null, URLEncoder.encode throws on submit, and the task reports a connection failure.
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            shopName= extras.getString("Shop_Name");
            shopPhone=extras.getString("Shop_Phone");
            latitude=extras.getString("Shop_Latitude");
            longitude=extras.getString("Shop_Longitude");
            address=extras.getString("Shop_Address");
            pincode=extras.getString("Shop_Pincode");
        }

        spinnerType = (Spinner) findViewById(R.id.SpinnerType);
        spinnerHoliday = (Spinner)findViewById(R.id.SpinnerHoliday);
        seatsEdit = (EditText) findViewById(R.id.ETseat);
        openTimeEdit = (EditText) findViewById(R.id.ETopenTime);
        closeTimeEdit = (EditText) findViewById(R.id.ETcloseTime);
        saveButton = (Button) findViewById(R.id.Btn_save_details);
        // The session id is read once here from AppConstants and sent as the last form field.
        sessionId=AppConstants.sessionId;

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                // Connectivity is checked before the form is read, so an offline tap only shows a
                // snackbar and sends nothing.
                if (ConnectivityChecker.getInstance(getApplicationContext()).isConnected() != true) {
                    Snackbar.make(findViewById(android.R.id.content), "No Internet Connection !", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {
                    // getSelectedItem() returns null for an empty spinner, so toString() requires
                    // each spinner to hold at least one item.
                    shopType = spinnerType.getSelectedItem().toString();
                    holiday = spinnerHoliday.getSelectedItem().toString();
                    openTime = openTimeEdit.getText().toString();
                    closeTime = closeTimeEdit.getText().toString();
                    seats = seatsEdit.getText().toString();

                    // Checks run in this order and stop at the first empty value. shopType counts
                    // as empty only when the selected item's text is empty, and holiday is not
                    // checked at all.
                    if ("".equals(shopType))
                        Toast.makeText(getApplicationContext(), "Select Shop Type", Toast.LENGTH_SHORT)
                                .show();
                    else if ("".equals(seats))
                        Toast.makeText(getApplicationContext(), "Enter Number of Seats", Toast.LENGTH_SHORT)
                                .show();
                    else if ("".equals(openTime))
                        Toast.makeText(getApplicationContext(), "Enter Opening Time", Toast.LENGTH_SHORT)
                                .show();
                    else if ("".equals(closeTime))
                        Toast.makeText(getApplicationContext(), "Enter Closing Time", Toast.LENGTH_SHORT)
                                .show();
                    else {
                        // Reached only when all four checked values are non-empty; the seat count
                        // is sent as typed, without being parsed as a number.
                        submitDetails();

                    }
                }
            }
        });

        openTimeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                // The picker opens at the current time. Passing false makes it a 12-hour dialog,
                // but onTimeSet still receives an hour from 0 to 23.
                calendar = Calendar.getInstance();
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);


                timePicker = new TimePickerDialog(Shop_Registration_Details.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(android.widget.TimePicker timePicker, int selectedHour,int selectedMinute) {

                        // Converts the 24-hour value to 12-hour text: 0 becomes 12 AM, 12 stays 12
                        // PM, 13–23 drop by 12 and become PM, and 1–11 stay AM. For example, hour
                        // 15 with minute 5 gives "03:05 PM".
                        if(selectedHour==0){
                            selectedHour += 12;
                            meridiem="AM";
                        }else if(selectedHour==12){
                            meridiem="PM";
                        }else if(selectedHour>12){

                            selectedHour -= 12;
                            meridiem="PM";
                        }else {

                            meridiem="AM";
                        }
                        // This formatted text, not the raw hour, is what later gets submitted as
                        // openTime.
                        openTimeEdit.setText(String.format("%02d:%02d %s",selectedHour, selectedMinute, meridiem));
                    }
                }, hour, minute, false);

                timePicker.show();
            }
        });


        // Mirrors the opening-time picker but sets closeMeridiem and the closing field, which the
        // watcher below reacts to.
        closeTimeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                calendar = Calendar.getInstance();
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);


                timePicker = new TimePickerDialog(Shop_Registration_Details.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(android.widget.TimePicker timePicker, int selectedHour,int selectedMinute) {

                        // Uses the same 24-to-12-hour mapping; for example, hour 0 with minute 30
                        // gives "12:30 AM".
                        if(selectedHour==0){
                            selectedHour += 12;
                            closeMeridiem="AM";
                        }else if(selectedHour==12){
                            closeMeridiem="PM";
                        }else if(selectedHour>12){

                            selectedHour -= 12;
                            closeMeridiem="PM";
                        }else {closeMeridiem="AM";}
                            // closeMeridiem is assigned before setText because setText triggers
                            // the watcher's afterTextChanged, and the watcher must see the new
                            // marker.
                            closeTimeEdit.setText(String.format("%02d:%02d %s",selectedHour, selectedMinute, closeMeridiem));
                    }
                }, hour, minute, false);

                timePicker.show();
            }
        });

        closeTimeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Warns when opening and closing share a marker; for example, 09:00 AM and 11:00
                // AM both give AM. A null meridiem, meaning no opening time has been picked yet,
                // skips the check. The dialog only warns, because the save handler never looks at
                // the markers.
                if (meridiem != null && meridiem.equals(closeMeridiem)){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Shop_Registration_Details.this);
                    alertDialogBuilder.setTitle("E-Salon");
                    // The dialog cannot be cancelled, so it closes only through OK.
                    alertDialogBuilder.setIcon(R.drawable.icon_warning).setMessage("Check Opening time and Closing time.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }

            }
        });


    }

    private void submitDetails(){
        // A local task class that captures the activity, so it can reach progressDialog,
        // responseText and handleResponse.
        class SubmitDetailsTask extends AsyncTask<String, Void, String> {

            /**
             * Set in doInBackground when any step throws, and read in onPostExecute on the main
             * thread once the background work is done.
             */
            Boolean failed = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog cannot be cancelled. It is dismissed in onPostExecute on failure, or
                // in handleResponse for a recognised status or a reply it cannot parse.
                progressDialog = new ProgressDialog(Shop_Registration_Details.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {

                String response = "";
                try {
                    // Positions 0–11 must match the argument order of the execute call at the end
                    // of submitDetails; a different order would send values under the wrong keys.
                    String name = params[0];
                    String phone = params[1];
                    String lat = params[2];
                    String lon = params[3];
                    String shopAddress = params[4];
                    String shopPincode = params[5];
                    String type = params[6];
                    String shopHoliday = params[7];
                    String shopOpen = params[8];
                    String shopClose = params[9];
                    String shopSeat= params[10];
                    String session=params[11];

                    // Builds a form-encoded body, encoding every key and value as UTF-8 so that
                    // spaces, '&' or '=' in an address cannot break the key=value pairs.
                    String data = URLEncoder.encode(ShopDetailsKeys.nameKey(),"UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.phoneKey(), "UTF-8") + "=" + URLEncoder.encode(phone, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.latitudeKey(), "UTF-8")+ "=" + URLEncoder.encode(lat, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.longitudeKey(), "UTF-8")+ "=" + URLEncoder.encode(lon, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.addressKey(), "UTF-8") + "=" + URLEncoder.encode(shopAddress, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.pinCodeKey(), "UTF-8")+ "=" + URLEncoder.encode(shopPincode, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.typeKey(), "UTF-8") + "=" + URLEncoder.encode(type, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.holidayKey(), "UTF-8") + "=" + URLEncoder.encode(shopHoliday, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.openKey(), "UTF-8") + "=" + URLEncoder.encode(shopOpen, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.closeKey(), "UTF-8") + "=" + URLEncoder.encode(shopClose, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.seatKey(), "UTF-8") + "=" + URLEncoder.encode(shopSeat, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.keyName(), "UTF-8") + "=" + URLEncoder.encode(session, "UTF-8");

                    URL url = new URL(ApiEndpoints.shopRegistrationDetailsUrl());
                    URLConnection connection = url.openConnection();
                    System.out.println(data);
                    // setDoOutput(true) enables a request body, which makes an HTTP connection
                    // send a POST; getOutputStream then opens the connection.
                    connection.setDoOutput(true);

                    OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                    writer.write(data);
                    writer.flush();

                    // getInputStream waits for the server's reply; a connection or HTTP error
                    // thrown here is caught below.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            connection.getInputStream()));

                    StringBuilder stringBuilder = new StringBuilder();
                    // only the first line of the response is read
                    String line = reader.readLine();
                    if (line != null) {
                        stringBuilder.append(line);
                    }
                    response = stringBuilder.toString();

                } catch (Exception exception) {
                    failed = true;
                    // The exception message stands in for the reply so that onPostExecute still
                    // receives text, but this text is not JSON.
                    response = new String("Exception: " + exception.getMessage());
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {

                // On failure the dialog is closed here. handleResponse still runs afterwards, and
                // the "Exception: ..." text fails JSON parsing and ends up in its catch block.
                if (failed) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT)
                            .show();
                }
                System.out.println(result);
                // The result is stored in a field because handleResponse takes no parameters.
                responseText = result;
                handleResponse();
            }
        }
        new SubmitDetailsTask().execute(shopName,shopPhone,latitude,longitude,address,pincode,shopType,holiday,openTime,closeTime,seats,sessionId);
    }

    /**
     * Expects a reply shaped like {"result":[{"Status":"Success"}]} and runs on the main thread,
     * called from onPostExecute.
     */
    protected void handleResponse() {
        try {
            JSONObject jsonResponse = new JSONObject(responseText);
            results = jsonResponse.getJSONArray("result");
            // Each entry overwrites status, so when there are several entries only the last Status
            // counts.
            for (int i = 0; i < results.length(); i++) {
                JSONObject entry = results.getJSONObject(i);
                status = entry.getString("Status");
            }
            // "Record Exist" sends the user to login just as "Success" does, but without a
            // message. The checks that follow do not match it, so nothing more happens.
            if (status.equals("Record Exist")) {
                progressDialog.dismiss();
                startActivity(new Intent(this, Shop_Login.class));
                this.finish();
            }
            // "Failed" keeps the user on this screen with the form intact so they can try again.
            if (status.equals("Failed")) {
                progressDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), "Failed. Try again", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

            } else if (status.equals("Success")) {
                progressDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), "Shop Details Added Succesfully", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                // finish() removes this screen, so Back from the login screen does not return to
                // the form.
                startActivity(new Intent(this, Shop_Login.class));
                this.finish();
            }

        } catch (JSONException exception) {
            exception.printStackTrace();
            progressDialog.dismiss();
        }
    }

}
