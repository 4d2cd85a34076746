/*
 * An Android screen that loads a shop's saved details from a server, lets the owner change them
 * and posts the changes back. On create it reads the shop name and phone from shared preferences
 * and starts a background POST to the fetch URL. The reply is parsed into fields that fill two
 * spinners and four text inputs. Time and date pickers write formatted text into those inputs. The
 * edit button copies the inputs back into the same fields, checks that four of them are filled,
 * and posts eight values to the update URL. The JSON reply is then shown in a dialog that matches
 * its Status.
 */
package com.alvaren.sofsis.booking;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both background tasks share the fields below: each stores its reply in response and reuses
 * progressDialog, which the parse methods later dismiss.
 */
public class Shop_Edit_Details extends AppCompatActivity {
    /**
     * Each string holds the value loaded from the server until the edit button overwrites it with
     * what is on screen; date is what gets posted as the holiday date.
     */
    String shopType = "", openTime = "", closeTime = "", holiday = "", seats = "", date = "", shopId,holidayDate;
    /**
     * Passed to the date picker as its starting date; nothing in this class assigns them, so they
     * keep the int default of zero.
     */
    int year, month, day;
    private int hour, minute;
    TimePickerDialog timePicker;
    String amPm;
    ProgressDialog progressDialog;
    Calendar calendar;
    /**
     * status holds the Status of the last parsed reply element, and response holds the raw text of
     * the last server reply, whether from the load or the update.
     */
    String shopName, shopPhone, status, response;
    Spinner typeSpinner,holidaySpinner;
    /**
     * Replaced by the "result" array of each reply that parses.
     */
    JSONArray results = null;
    EditText seatInput, openTimeInput, closeTimeInput,holidayDateInput;
    Button editButton;
    /**
     * Started on a view when it is tapped, fading it from full opacity to 0.8 as press feedback.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.8F);

    /**
     * Takes a month numbered from 1, so the date picker's zero-based month must already have 1
     * added to it.
     */
    private void setDate(final int yearValue, final int monthValue, final int dayValue) {
        String monthString = String.valueOf(monthValue);
        String dayString = String.valueOf(dayValue);
        // Pads month and day to two digits: year 2030, month 3 and day 7 give "2030-03-07", while
        // month 11 and day 25 give "2030-11-25".
        date = yearValue + "-" + (monthValue < 10 ? "0" + monthValue : monthString) + "-" + (dayValue < 10 ? "0" + dayValue : dayString);
        holidayDateInput.setText(date);
    }

    /**
     * Sends the phone and name as form fields and hands the reply to populateDetails on the main
     * thread.
     */
    private void loadShopDetails() {
        class LoadDetailsTask extends AsyncTask<String, Void, String> {
            /**
             * Set from the worker thread and read in onPostExecute, which the framework runs only
             * after doInBackground returns.
             */
            Boolean error = false;

            @Override
            protected String doInBackground(String... params) {
                // The argument order must match the execute call below: the phone comes first,
                // then the name.
                try {
                    String S_Phone = params[0];
                    String S_Name = params[1];
                    // Each key and value is URL-encoded as UTF-8, so spaces or ampersands in a
                    // shop name cannot split the form body.
                    String data = URLEncoder.encode("phone", "UTF-8") + "=" + URLEncoder.encode(S_Phone, "UTF-8");
                    data += "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(S_Name, "UTF-8");
                    URL url = new URL(ServerUrls.fetchUrl());
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    // Enabling output makes the connection send the form body as the request body.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    // Only the first line of the reply is kept, so the JSON has to fit on one line
                    // to parse.
                    String line = reader.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    return sb.toString();
                } catch (Exception e) {
                    // On any failure the returned text starts with "Exception: ", which is not
                    // JSON, so the later parse falls into its JSONException branch.
                    error = true;
                    return new String("Exception: " + e.getMessage());
                }

            }

            @Override
            protected void onPostExecute(String result) {
                // The error toast does not stop the parse below, so populateDetails still runs
                // with the error text.
                if (error) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                response = result;
                populateDetails();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(Shop_Edit_Details.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        // The reply is handled in onPostExecute, which runs only after onCreate returns, so the
        // views looked up later in onCreate are assigned by the time populateDetails uses them.
        LoadDetailsTask loadTask = new LoadDetailsTask();
        loadTask.execute(shopPhone, shopName);
    }

    /**
     * Same request and reply handling as loadShopDetails, but it posts eight fields to the update
     * URL and then passes the reply to showResultDialog.
     */
    private void submitDetails() {
        class SubmitDetailsTask extends AsyncTask<String, Void, String> {
            Boolean error = false;

            @Override
            protected String doInBackground(String... params) {
                try {
                    String S_Phone = params[0];
                    String S_Type = params[1];
                    String S_Holiday = params[2];
                    String S_HolidayDate = params[3];
                    String S_Open = params[4];
                    String S_Close = params[5];
                    String S_Seats = params[6];
                    String S_Id = params[7];
                    // Form keys come from ShopDetailsKeys rather than from literals, and each
                    // value is paired with the parameter at the matching index.
                    String data = URLEncoder.encode(ShopDetailsKeys.phoneKey(), "UTF-8") + "=" + URLEncoder.encode(S_Phone, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.typeKey(), "UTF-8") + "=" + URLEncoder.encode(S_Type, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.holidayKey(), "UTF-8") + "=" + URLEncoder.encode(S_Holiday, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.holidayDateKey(), "UTF-8") + "=" + URLEncoder.encode(S_HolidayDate, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.openKey(), "UTF-8") + "=" + URLEncoder.encode(S_Open, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.closeKey(), "UTF-8") + "=" + URLEncoder.encode(S_Close, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.seatKey(), "UTF-8") + "=" + URLEncoder.encode(S_Seats, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopDetailsKeys.keyName(), "UTF-8") + "=" + URLEncoder.encode(S_Id, "UTF-8");
                    URL url = new URL(ServerUrls.updateUrl());
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = reader.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    return sb.toString();
                } catch (Exception e) {
                    error = true;
                    return new String("Exception: " + e.getMessage());
                }

            }

            @Override
            protected void onPostExecute(String result) {
                // As with loading, a failed request still goes on to the dialog step with non-JSON
                // text, and that step then takes its JSONException branch.
                if (error) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                response = result;
                showResultDialog();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(Shop_Edit_Details.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        SubmitDetailsTask submitTask = new SubmitDetailsTask();
        // The order of these eight arguments has to match params[0] to params[7] in
        // doInBackground: phone, type, holiday, date, open, close, seats, id.
        submitTask.execute(shopPhone, shopType, holiday, date, openTime, closeTime, seats, shopId);
    }

    /**
     * Reads response as an object with a "result" array whose elements carry Status, Type,
     * Holiday, Holiday_Date, Open, Close and Seat.
     */
    protected void populateDetails() {

        try {
            JSONObject jsonObj = new JSONObject(response);
            // Getting JSON Array node
            results = jsonObj.getJSONArray("result");

            // When the array has several elements, status ends up as the Status of the last one.
            for (int j = 0; j < results.length(); j++) {
                JSONObject c = results.getJSONObject(j);
                status = c.getString("Status");
            }
            // Only the exact texts "Failed" and "Success" are acted on; with "Failed" the dialog
            // is closed and the inputs are left empty.
            if (status.equals("Failed")) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "No Details available", Toast.LENGTH_SHORT).show();
            } else if (status.equals("Success")) {
                // Each element overwrites the same fields, so with several elements the last one
                // is the one shown.
                for (int i = 0; i < results.length(); i++) {
                    JSONObject c = results.getJSONObject(i);
                    status = c.getString("Status");
                    shopType = c.getString("Type");
                    holiday = c.getString("Holiday");
                    holidayDate = c.getString("Holiday_Date");
                    openTime = c.getString("Open");
                    closeTime = c.getString("Close");
                    seats = c.getString("Seat");
                }
                // A new adapter is built from the string array resource each time, then the loaded
                // Type text is selected by its position in that array.
                ArrayAdapter adapter1 = ArrayAdapter.createFromResource(this, R.array.Type_arrays, android.R.layout.simple_spinner_item);
                adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                typeSpinner.setAdapter(adapter1);

                if (!shopType.equals(null)) {
                    int spinnerPosition = adapter1.getPosition(shopType);
                    typeSpinner.setSelection(spinnerPosition);
                }
                // The adapter variable is reused for the holiday spinner, and the same lookup
                // selects the loaded Holiday text.
                adapter1 = ArrayAdapter.createFromResource(this, R.array.Holiday_arrays, android.R.layout.simple_spinner_item);
                adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holidaySpinner.setAdapter(adapter1);
                if (!holiday.equals(null)) {
                    int spinnerPosition = adapter1.getPosition(holiday);
                    holidaySpinner.setSelection(spinnerPosition);
                }
                // Shows the loaded values as text, so the edit button sends back whatever is here
                // unless the user changes it.
                seatInput.setText(seats);
                openTimeInput.setText(openTime);
                closeTimeInput.setText(closeTime);
                holidayDateInput.setText(holidayDate);
                // The progress dialog is dismissed only after every view has been filled.
                progressDialog.dismiss();

            }

        } catch (JSONException e) {
            // A reply that does not parse, such as the "Exception: " text, only closes the
            // progress dialog.
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Parses the update reply the same way as populateDetails and shows one of three dialogs,
     * chosen by the exact texts "Success", "Failed" and "Details not exist".
     */
    protected void showResultDialog() {
        try {
            JSONObject jsonObj = new JSONObject(response);
            // Getting JSON Array node
            results = jsonObj.getJSONArray("result");

            // As in populateDetails, the last element's Status decides which dialog appears.
            for (int j = 0; j < results.length(); j++) {
                JSONObject c = results.getJSONObject(j);
                status = c.getString("Status");
            }
            if (status.equals("Success")) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(Shop_Edit_Details.this);
                builder.setTitle("Success !");
                builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Shop Details Edited Successfully.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The OK button only closes the dialog; the activity stays open
                                // with the edited values still in the fields.
                                dialog.cancel();

                            }
                        });

                builder.create().show();
            } else if (status.equals("Failed")) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(Shop_Edit_Details.this);
                builder.setTitle("Failed !");
                builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Failed to Edit Shop Details. Please Try again.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                            }
                        });

                builder.create().show();
            } else if (status.equals("Details not exist")) {
                // This Status tells the user to add details on another tab before editing.
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(Shop_Edit_Details.this);
                builder.setTitle("Details not exist!");
                builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Add Shop Details first in the Enter Details Tab and Try again.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                            }
                        });

                builder.create().show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__edit__details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // These keys are read from private shared preferences, and a missing key gives an empty
        // string that is still posted.
        SharedPreferences shop = getSharedPreferences("Shop_Login_Details", Context.MODE_PRIVATE);
        shopName = shop.getString("SName", "");
        shopPhone = shop.getString("SPhone", "");
        // Taken from a static field in AppConstants and used only as the last value in the update
        // request.
        shopId = AppConstants.shopId;
        // Started before the views are looked up below; the reply handler uses them only later on
        // the main thread.
        loadShopDetails();

        typeSpinner = (Spinner) findViewById(R.id.edit_spinnerType);
        holidaySpinner = (Spinner) findViewById(R.id.edit_spinnerHoliday);
        seatInput = (EditText) findViewById(R.id.edit_seat);
        openTimeInput = (EditText) findViewById(R.id.edit_openTime);
        closeTimeInput = (EditText) findViewById(R.id.edit_closeTime);
        holidayDateInput = (EditText) findViewById(R.id.ETHoliday_Date);
        editButton = (Button) findViewById(R.id.Button_Edit_Details);

        // Each tap opens a 12-hour time picker that starts at the current time.
        openTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                calendar = Calendar.getInstance();
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
                timePicker = new TimePickerDialog(Shop_Edit_Details.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Turns the picker's 0–23 hour into 12-hour form: 0 gives 12 AM, 9 stays 9
                        // AM, 12 stays 12 PM and 15 gives 3 PM.
                        if (hourOfDay == 0) {
                            hourOfDay += 12;
                            amPm = "AM";
                        } else if (hourOfDay == 12) {
                            amPm = "PM";
                        } else if (hourOfDay > 12) {
                            hourOfDay -= 12;
                            amPm = "PM";
                        } else {
                            amPm = "AM";
                        }
                        // Gives two-digit hour and minute, for example hour 15 and minute 5 become
                        // "03:05 PM".
                        openTimeInput.setText(String.format("%02d:%02d %s", hourOfDay, minute, amPm));
                    }
                }, hour, minute, false);
                timePicker.show();
            }
        });

        closeTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                calendar = Calendar.getInstance();
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
                timePicker = new TimePickerDialog(Shop_Edit_Details.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Same 12-hour conversion as the opening time: 0 gives 12 AM, 12 gives 12
                        // PM and 18 gives 6 PM.
                        if (hourOfDay == 0) {
                            hourOfDay += 12;
                            amPm = "AM";
                        } else if (hourOfDay == 12) {
                            amPm = "PM";
                        } else if (hourOfDay > 12) {
                            hourOfDay -= 12;
                            amPm = "PM";
                        } else {
                            amPm = "AM";
                        }
                        closeTimeInput.setText(String.format("%02d:%02d %s", hourOfDay, minute, amPm));
                    }
                }, hour, minute, false);
                timePicker.show();
            }
        });

        holidayDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets a zero-based month, which is why setDate is called with
                // selectedMonth + 1.
                DatePickerDialog mDatePicker = new DatePickerDialog(Shop_Edit_Details.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                        setDate(selectedYear, selectedMonth + 1, selectedDay);
                    }
                }, year, month, day);
                // The current time is set as the minimum, so dates before today cannot be picked.
                mDatePicker.getDatePicker().setMinDate(new Date().getTime());
                mDatePicker.setTitle("Select Date");
                mDatePicker.setIcon(R.mipmap.ic_launcher_icon);
                mDatePicker.show();
            }
        });

        // Copies every input into the shared fields before checking them, so submitDetails posts
        // exactly what is on screen.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                shopType = typeSpinner.getSelectedItem().toString();
                holiday = holidaySpinner.getSelectedItem().toString();
                // The holiday date is read from the text box as it is, so it can be the loaded
                // Holiday_Date text or a date picked with setDate.
                date = holidayDateInput.getText().toString();
                seats = seatInput.getText().toString();
                openTime = openTimeInput.getText().toString();
                closeTime = closeTimeInput.getText().toString();

                // Checks run in this order and only the first empty field is reported; the holiday
                // and the holiday date are not checked.
                if ("".equals(shopType)) {
                    Toast.makeText(Shop_Edit_Details.this, "Select Shop Type", Toast.LENGTH_SHORT).show();
                } else if ("".equals(seats)) {
                    Toast.makeText(Shop_Edit_Details.this, "Enter Number of Seats", Toast.LENGTH_SHORT).show();
                } else if ("".equals(openTime)) {
                    Toast.makeText(Shop_Edit_Details.this, "Enter Shop Opening Time", Toast.LENGTH_SHORT).show();
                } else if ("".equals(closeTime)) {
                    Toast.makeText(Shop_Edit_Details.this, "Select Shop Closing Time", Toast.LENGTH_SHORT).show();
                } else {
                    // Runs only when type, seats, opening time and closing time are all non-empty.
                    submitDetails();
                }
            }
        });
    }
}
