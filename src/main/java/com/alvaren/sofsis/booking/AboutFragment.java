/*
 * Shows and saves a shop's business settings: shop type, weekly holiday, opening and closing times
 * and seat count. When the view is built, the shop's identity and location are read from the
 * "Shop_Login_Details" preferences, and a background POST fetches any settings already stored.
 * applyLoadedDetails fills the form from that reply and hides the save button when settings exist.
 * The save button checks the form, then a second background POST sends every field, and
 * showSaveResult turns the reply's status into a dialog. Both tasks share the response, status,
 * results and progressDialog fields: each task's onPreExecute creates the dialog, and the matching
 * parse method dismisses it.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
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

public class AboutFragment extends android.support.v4.app.Fragment {

    /**
     * Taken from the container in onCreateView. Every toast, dialog, adapter and preference read
     * below uses it, so none of them can run before the view is created.
     */
    Context context;
    Spinner holidaySpinner,typeSpinner;
    EditText openTimeEdit,closeTimeEdit,seatEdit;
    /**
     * Shop identity and location are read once from preferences and sent with the save request.
     * sessionValue travels as the final key field.
     */
    String shopName,shopPhone,longitude,latitude,address,pinCode,sessionValue;
    /**
     * Form values are captured when save is clicked, or overwritten by applyLoadedDetails from the
     * server reply.
     */
    String shopType,holiday,openTime,closeTime,seats;
    /**
     * response holds the last raw reply from either task. status holds the Status of the last
     * element parsed from it.
     */
    String response,status;
    Button saveButton;
    /**
     * Created in each task's onPreExecute and dismissed by the failure branch or the parse
     * methods. A newer task replaces the reference.
     */
    ProgressDialog progressDialog;
    JSONArray results = null;
    /**
     * Fades a clicked view from full opacity to 0.8 as touch feedback.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1.0f, 0.8f);
    Calendar calendar;
    TimePickerDialog timePicker;
    /**
     * Starting hour (0 to 23) and minute for the time picker, refreshed from the current time on
     * each click.
     */
    private int hourOfDay;
    private int minuteOfHour;
    String amPm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires a non-null container, because its context is used for everything that follows.
        context = container.getContext();
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        holidaySpinner = (Spinner) rootView.findViewById(R.id.spinnerHoliday);
        typeSpinner = (Spinner) rootView.findViewById(R.id.spinnerType);
        openTimeEdit = (EditText)rootView.findViewById(R.id.openTime);
        closeTimeEdit = (EditText)rootView.findViewById(R.id.closeTime);
        seatEdit = (EditText)rootView.findViewById(R.id.seat);
        saveButton = (Button)rootView.findViewById(R.id.save_details);
        // Missing entries read as empty strings, and they are sent as-is in both requests.
        SharedPreferences sharedPreferences = context.getSharedPreferences("Shop_Login_Details", Context.MODE_PRIVATE);
        shopName = sharedPreferences.getString("SName", "");
        shopPhone = sharedPreferences.getString("SPhone", "");
        latitude=sharedPreferences.getString("SLatitude", "");
        longitude=sharedPreferences.getString("SLongitude", "");
        address=sharedPreferences.getString("SAddress", "");
        pinCode=sharedPreferences.getString("SPinCode", "");
        sessionValue= AppConstants.defaultValue;
        // Starts the asynchronous load now. The listeners below are attached while it runs, and
        // its reply may later hide the save button.
        loadDetails();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                // Values are read at click time, so any edits made after a load are what get
                // saved.
                shopType = typeSpinner.getSelectedItem().toString();
                holiday = holidaySpinner.getSelectedItem().toString();
                openTime = openTimeEdit.getText().toString();
                closeTime = closeTimeEdit.getText().toString();
                seats = seatEdit.getText().toString();
                // Checks run in this order and stop at the first empty value, showing one toast;
                // holiday is never checked. Example: if both seats and open time are empty, only
                // "Enter Number of Seats" appears.
                if("".equals(shopType)) {
                    Toast.makeText(context, "Select Shop Type", Toast.LENGTH_SHORT).show();
                }else if("".equals(seats)) {
                    Toast.makeText(context, "Enter Number of Seats", Toast.LENGTH_SHORT).show();
                }else if("".equals(openTime)){
                    Toast.makeText(context, "Enter Opening Time", Toast.LENGTH_SHORT).show();
                }else if("".equals(closeTime)){
                    Toast.makeText(context, "Enter Closing Time", Toast.LENGTH_SHORT).show();
                } else {
                    saveDetails();
                }
            }
        });
        openTimeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                // The picker starts at the current time on every click, not at the time already in
                // the field.
                calendar = Calendar.getInstance();
                hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                minuteOfHour = calendar.get(Calendar.MINUTE);
                // The final false asks for a 12-hour picker. The chosen time is written only into
                // the text field.
                timePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int sHour, int sMinute) {
                        // Converts the picker's 0 to 23 hour to 12-hour form. 0 becomes 12 AM, 12
                        // stays 12 PM, 13 to 23 lose 12 and become PM, and 1 to 11 stay AM.
                        // Example: 18:05 gives "06:05 PM" and 0:30 gives "12:30 AM".
                        if (sHour == 0) {
                            sHour += 12;
                            amPm = "AM";
                        } else if (sHour == 12) {
                            amPm = "PM";
                        } else if (sHour > 12) {
                            sHour -= 12;
                            amPm = "PM";
                        } else {
                            amPm = "AM";
                        }
                        openTimeEdit.setText(String.format("%02d:%02d %s", sHour, sMinute, amPm));
                    }
                }, hourOfDay, minuteOfHour, false);
                timePicker.show();
            }
        });
        closeTimeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                calendar = Calendar.getInstance();
                hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                minuteOfHour = calendar.get(Calendar.MINUTE);
                timePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int sHour, int sMinute) {
                        // Same 12-hour conversion as the opening-time picker. Keep the two in step
                        // so both fields share one format.
                        if (sHour == 0) {
                            sHour += 12;
                            amPm = "AM";
                        } else if (sHour == 12) {
                            amPm = "PM";
                        } else if (sHour > 12) {
                            sHour -= 12;
                            amPm = "PM";
                        } else {
                            amPm = "AM";
                        }
                        closeTimeEdit.setText(String.format("%02d:%02d %s", sHour, sMinute, amPm));
                    }
                }, hourOfDay, minuteOfHour, false);
                timePicker.show();
            }
        });
        return rootView;
    }

    /**
     * Posts the shop phone and name to the load endpoint on a background thread, then hands the
     * reply to applyLoadedDetails on the UI thread.
     */
    private void loadDetails(){
        // A raw AsyncTask: doInBackground receives the String[] given to execute as its Object[]
        // varargs. The cast to String[] holds only while execute is passed a String[].
        class LoadDetailsTask extends AsyncTask{
            /**
             * Set only on the background thread when the request throws, and read afterwards in
             * onPostExecute.
             */
            Boolean failed = false;
            protected String postPhone(String... params) {
                try {
                    String phone=params[0];
                    String name=params[1];
                    // Builds a form-encoded body "phone=...&name=...". Each part is URL-encoded so
                    // spaces and symbols survive; for example, a name of "A & B" is sent as
                    // "A+%26+B".
                    String data = URLEncoder.encode("phone", "UTF-8") + "=" + URLEncoder.encode(phone, "UTF-8");
                    data += "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
                    URL url =  new URL(ApiEndpoints.getLoadDetailsUrl());
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    // Enables a request body. Writing to the output stream then makes the
                    // connection send a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    // Only the first line of the reply is read, so the JSON reply must fit on one
                    // line. An empty reply yields an empty string.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    line = reader.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    String response = sb.toString();
                    return response;
                } catch (Exception e) {
                    // Any failure, whether network or encoding, is turned into text starting with
                    // "Exception: " instead of being thrown.
                    failed = true;
                    return new String("Exception: " + e.getMessage());
                }
            }
            protected void showResponse(String result){
                // On failure the dialog is dismissed and a toast is shown, and the text is still
                // passed on to parsing.
                if(failed){
                    progressDialog.dismiss();
                    Toast.makeText(context, "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                response = result;
                applyLoadedDetails();
            }
            @Override
            protected String doInBackground(Object[] params) {
                return postPhone((String[])params);
            }
            @Override
            protected void onPostExecute(Object result){
                showResponse((String)result);
            }
            @Override
            protected void onPreExecute(){
                super.onPreExecute();
                // Runs on the UI thread before the request. The non-cancelable dialog covers the
                // screen until a parse method dismisses it.
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
        LoadDetailsTask load = new LoadDetailsTask();
        // Order matters: postPhone reads index 0 as the phone and index 1 as the name.
        load.execute(new String[]{shopPhone,shopName});
    }

    /**
     * Sends every form and shop field to the save endpoint in the background, then passes the
     * reply to showSaveResult.
     */
    private void saveDetails() {
        class SaveDetailsTask extends AsyncTask {
            Boolean failed = false;

            protected String postDetails(String... params) {
                try {
                    // Parameters are positional and must match the array built in saveDetails: 0
                    // name, 1 phone, 2 latitude, 3 longitude, 4 address, 5 pin code, 6 type, 7
                    // holiday, 8 open, 9 close, 10 seats, 11 key.
                    String shopName = params[0];
                    String shopPhone = params[1];
                    String latitude = params[2];
                    String longitude = params[3];
                    String address = params[4];
                    String pinCode = params[5];
                    String shopType = params[6];
                    String holiday = params[7];
                    String openTime = params[8];
                    String closeTime = params[9];
                    String seats = params[10];
                    String key = params[11];
                    // Field names come from ShopDetailsKeys. Each name and value is URL-encoded,
                    // and the pairs are joined with "&".
                    String data = URLEncoder.encode(ShopDetailsKeys.nameKey(), "UTF-8") + "=" + URLEncoder.encode(shopName, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.phoneKey(), "UTF-8") + "=" + URLEncoder.encode(shopPhone, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.latitudeKey(), "UTF-8") + "=" + URLEncoder.encode(latitude, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.longitudeKey(), "UTF-8") + "=" + URLEncoder.encode(longitude, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.addressKey(), "UTF-8") + "=" + URLEncoder.encode(address, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.pinCodeKey(), "UTF-8") + "=" + URLEncoder.encode(pinCode, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.typeKey(), "UTF-8") + "=" + URLEncoder.encode(shopType, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.holidayKey(), "UTF-8") + "=" + URLEncoder.encode(holiday, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.openKey(), "UTF-8") + "=" + URLEncoder.encode(openTime, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.closeKey(), "UTF-8") + "=" + URLEncoder.encode(closeTime, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.seatKey(), "UTF-8") + "=" + URLEncoder.encode(seats, "UTF-8");
                    // The key field carries sessionValue, the last element of the array.
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.keyName(), "UTF-8") + "=" + URLEncoder.encode(key, "UTF-8");
                    URL url = new URL(ApiEndpoints.getSaveDetailsUrl());
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // As in the load task, only the first line of the reply is kept.
                    line = reader.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    String response = sb.toString();
                    return response;
                } catch (Exception e) {
                    failed = true;
                    return new String("Exception: " + e.getMessage());
                }

            }

            protected void showResponse(String result) {
                if (failed) {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                response = result;
                showSaveResult();
            }

            @Override
            protected String doInBackground(Object[] params) {
                return postDetails((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                showResponse((String) result);

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("Booking");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
        SaveDetailsTask save = new SaveDetailsTask();
        // The order of this array defines the parameter indexes that postDetails reads.
        save.execute(new String[]{shopName, shopPhone, latitude, longitude, address, pinCode,shopType,holiday,openTime,closeTime,seats,sessionValue});
    }

    /**
     * Expects a reply shaped like {"result":[{"Status":...}]}. status ends up as the last
     * element's value; with an empty array it keeps whatever an earlier parse set.
     */
    protected void showSaveResult() {
        try {
            results = new JSONObject(response).getJSONArray("result");
            for (int u = 0; u < results.length(); u++) {
                status = results.getJSONObject(u).getString("Status");
            }
            // "Record Exist" is tested separately from the Failed/Success chain. Each match
            // dismisses the progress dialog before showing a one-button dialog.
            if (status.equals("Record Exist")) {
                progressDialog.dismiss();
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                builder.setTitle("Shop Details Exist");
                builder.setIcon(R.mipmap.ic_launcher_icon).setMessage("You can Edit the Details in Edit Details Tab").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
            if (status.equals("Failed")) {
                progressDialog.dismiss();
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                builder.setTitle("Failed");
                builder.setIcon(R.mipmap.ic_launcher_icon).setMessage("Failed to Save.\n Try again").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            } else if (status.equals("Success")) {
                progressDialog.dismiss();
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                builder.setTitle("Success");
                builder.setIcon(R.mipmap.ic_launcher_icon).setMessage("Details Added Succesfully").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        } catch (JSONException e) {
            // A reply that is not this JSON lands here and only closes the progress dialog. That
            // includes the "Exception: " text from a failed request.
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Parses the load reply the same way as showSaveResult. On Success, the stored settings fill
     * the form and the save button is hidden; Failed or any other status just closes the progress
     * dialog.
     */
    protected void applyLoadedDetails() {
        try {
            results = new JSONObject(response).getJSONArray("result");
            for (int u = 0; u < results.length(); u++) {
                status = results.getJSONObject(u).getString("Status");
            }
            if (status.equals("Failed")) {
                progressDialog.dismiss();
            }
            else if (status.equals("Success")) {
                // INVISIBLE keeps the button's space in the layout, so the form does not shift.
                saveButton.setVisibility(View.INVISIBLE);
                // If there are several elements, the last one's values win.
                for (int u = 0; u < results.length(); u++) {
                    JSONObject c = results.getJSONObject(u);
                    status = c.getString("Status");
                    shopType = c.getString("Type");
                    holiday = c.getString("Holiday");
                    openTime = c.getString("Open");
                    closeTime = c.getString("Close");
                    seats = c.getString("Seat");
                }
                String compareValue = shopType;
                // Each spinner gets a fresh adapter over its array resource. getPosition matches
                // the stored text against its entries to pick the selection; for example, text
                // equal to the third entry selects position 2.
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.Type_arrays, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                typeSpinner.setAdapter(adapter);
                if (!compareValue.equals(null)) {
                    int spinnerPosition = adapter.getPosition(compareValue);
                    typeSpinner.setSelection(spinnerPosition);
                }
                String compareHoliday = holiday;
                ArrayAdapter<CharSequence> holidayAdapter = ArrayAdapter.createFromResource(context, R.array.Holiday_arrays, android.R.layout.simple_spinner_item);
                holidayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holidaySpinner.setAdapter(holidayAdapter);
                if (!compareHoliday.equals(null)) {
                    int holidayPosition = holidayAdapter.getPosition(compareHoliday);
                    holidaySpinner.setSelection(holidayPosition);
                }
                // Times are shown exactly as stored by the server, not reformatted to the picker's
                // "hh:mm AM/PM" form.
                seatEdit.setText(seats);
                openTimeEdit.setText(openTime);
                closeTimeEdit.setText(closeTime);
                progressDialog.dismiss();
            }else{
                progressDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }
}
