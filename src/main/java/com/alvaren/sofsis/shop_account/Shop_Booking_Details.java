/*
 * Shows a shop's bookings and booking totals. It posts the shop name and phone saved at login to
 * server endpoints and renders the JSON replies. Work runs in two chains: loadBookings, then
 * showBookings, then loadTotal, then showTotal when the screen opens; and loadBookingsByDate, then
 * showBookingsByDate, then loadDateTotal, then showDateTotal after each date pick. Each load task
 * shows a new progress dialog, stores its reply in the shared response field and calls its show
 * method, which parses that field and starts the next request. The chain holds because each show
 * method finishes with response, status, resultArray and total before starting the next task.
 */
package com.alvaren.sofsis.shop_account;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvaren.sofsis.booking.R;
import com.alvaren.sofsis.booking.StringKeys;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing one shop's bookings; the shop is identified only by the name and phone read from
 * the Shop_Login_Details preferences.
 */
public class Shop_Booking_Details extends AppCompatActivity {

    ImageButton selectDateButton;

    /**
     * response holds the raw reply of the most recent task and status the Status of the last entry
     * parsed; every load and show method shares both.
     */
    String shopName, shopPhone, regDate,  response, status;
    /**
     * Scratch values for the entry being parsed; they are overwritten on each loop pass and only
     * the per-entry maps keep them.
     */
    String customerName, customerPhone, amount, paymentId, payMethod, itemName, bookingTime, bookedOn;
    /**
     * Replaced by each task's onPreExecute, so dismiss calls always reach the dialog of the most
     * recent request.
     */
    ProgressDialog progressDialog;
    JSONArray resultArray = null;
    ListView listView;
    /**
     * Row data for the list; every show method clears it before refilling, so a new reply never
     * adds to the previous rows.
     */
    ArrayList<HashMap<String, String>> bookings;
    Date parsedRegDate;

    /**
     * Not assigned in this class, so they keep the int default 0 and the picker is moved to today
     * with updateDate right after it is built.
     */
    int initYear, initMonth, initDay;
    /**
     * selectedDate is the yyyy-MM-dd text sent to the by-date endpoints and parsed again for
     * display; total is the Total of the last entry in a totals reply.
     */
    String selectedDate, total;
    /**
     * Holds the total lines; a date pick empties it first, so only that date's total is shown.
     */
    LinearLayout totalLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__booking__details);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        selectDateButton = (ImageButton) findViewById(R.id.shop_view_booking_details_select_date);

        // Name, phone and registration date come from the login preferences; a missing key gives
        // an empty string, which is still sent as-is.
        SharedPreferences sharedPreferences = getSharedPreferences("Shop_Login_Details", MODE_PRIVATE);

        shopName = sharedPreferences.getString("SName", "");
        shopPhone = sharedPreferences.getString("SPhone", "");
        regDate = sharedPreferences.getString("SRegDate", "");

        // The parsed registration date is kept in parsedRegDate; a parse failure is ignored and
        // leaves the field null.
        try {
            DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            parsedRegDate = fmt.parse(regDate);

        } catch (Exception e) {

        }

        totalLayout=(LinearLayout)findViewById(R.id.layout_BookingTotal);
        bookings = new ArrayList<HashMap<String, String>>();
        listView = (ListView) findViewById(R.id.booking_details_list_view);

        // Starts the unfiltered chain, which ends with the overall total being added to
        // totalLayout.
        loadBookings();

        selectDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(Shop_Booking_Details.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Clears the previous total line before the new request, so
                                // repeated picks don't stack lines.
                                totalLayout.removeAllViews();
                                // DatePicker months are zero-based, so January arrives as 0 and is
                                // passed on as 1.
                                onDateSelected(year, monthOfYear + 1, dayOfMonth);
                            }
                        }, initYear, initMonth, initDay);

                // Calendar.MONTH is zero-based like the picker's month, so today's month is passed
                // through without adjustment.
                datePickerDialog.updateDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle("Select Date");
                datePickerDialog.setIcon(R.mipmap.ic_launcher_icon);
                datePickerDialog.show();
            }
        });
    }

    private void onDateSelected(int year, int month, int day) {
        // Zero-pads month and day to two digits so the text matches yyyy-MM-dd: month 3 becomes 03
        // and day 7 becomes 07, while 11 stays 11.
        selectedDate = year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
        // selectedDate must be set before this call, because loadBookingsByDate reads the field
        // when it queues its task.
        loadBookingsByDate();
    }

    private void loadBookings() {
        // AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
        // worker, so shared fields and views are only touched outside doInBackground.
        class LoadBookingsTask extends AsyncTask<String, Void, String> {
            /**
             * Set only in doInBackground and read in onPostExecute, after the background work has
             * finished.
             */
            Boolean failed = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog cannot be cancelled, so it stays up until a show method or the
                // failure branch dismisses it.
                progressDialog = new ProgressDialog(Shop_Booking_Details.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                String dat = null;
                try {
                    String shopName = params[0];
                    String shopPhone = params[1];

                    // Builds a form body such as shop_name=...&shop_phone=...; URLEncoder turns a
                    // space into + and escapes & and =, so values can't break the pairs apart.
                    String data = URLEncoder.encode("shop_name", "UTF-8") + "="
                            + URLEncoder.encode(shopName, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "="
                            + URLEncoder.encode(shopPhone, "UTF-8");

                    URL url = new URL(StringKeys.getShopBookingsUrl());
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    // Turning on output makes an HTTP connection send the body as a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                    wr.write(data);
                    wr.flush();

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Only the first line of the reply is read; a reply spread over several lines
                    // is cut to its first line, and an empty reply gives an empty string.
                    line = reader.readLine();
                    if (line != null) {
                        sb.append(line);
                    }

                    dat = sb.toString();
                } catch (Exception e) {
                    failed = true;
                    dat = new String("Exception: " + e.getMessage());
                }
                return dat;
            }

            @Override
            protected void onPostExecute(String s) {
                // On failure the dialog is dismissed and a toast shown, but the error text still
                // goes to showBookings, where JSON parsing fails and lands in its JSONException
                // handler.
                if (failed) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();

                }
                System.out.println(s);
                // The reply is passed through the response field, not as an argument, so
                // showBookings reads whatever this line stored.
                response = s;
                showBookings();
            }
        }
        LoadBookingsTask loadBookingsTask = new LoadBookingsTask();
        // The arguments arrive in doInBackground as params[0] and params[1] in this order.
        loadBookingsTask.execute(shopName, shopPhone);
    }


    /**
     * Same request pattern as loadBookings with a third datestring field, posted to the by-date
     * endpoint; its reply goes to showBookingsByDate.
     */
    private void loadBookingsByDate() {
        class LoadBookingsByDateTask extends AsyncTask<String, Void, String> {
            Boolean failed = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(Shop_Booking_Details.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                String dat = null;
                try {
                    String shopName = params[0];
                    String shopPhone = params[1];
                    String selectedDate = params[2];

                    String data = URLEncoder.encode("shop_name", "UTF-8") + "="
                            + URLEncoder.encode(shopName, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "="
                            + URLEncoder.encode(shopPhone, "UTF-8");
                    // The date is sent in the yyyy-MM-dd form built by onDateSelected.
                    data += "&" + URLEncoder.encode("datestring", "UTF-8") + "="
                            + URLEncoder.encode(selectedDate, "UTF-8");


                    URL url = new URL(StringKeys.getShopBookingsByDateUrl());
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                    wr.write(data);
                    wr.flush();

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    line = reader.readLine();
                    if (line != null) {
                        sb.append(line);
                    }

                    dat = sb.toString();
                } catch (Exception e) {
                    failed = true;
                    dat = new String("Exception: " + e.getMessage());
                }
                return dat;
            }

            @Override
            protected void onPostExecute(String s) {
                if (failed) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();

                }
                System.out.println(s);
                response = s;
                showBookingsByDate();
            }
        }
        LoadBookingsByDateTask loadBookingsByDateTask = new LoadBookingsByDateTask();
        // selectedDate is read here, when the task is queued, so a later pick does not change this
        // request.
        loadBookingsByDateTask.execute(shopName, shopPhone, selectedDate);
    }


    /**
     * Posts the same three fields as loadBookingsByDate to the date-total endpoint and passes the
     * reply to showDateTotal.
     */
    private void loadDateTotal() {
    class LoadDateTotalTask extends AsyncTask<String, Void, String> {
        Boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Shop_Booking_Details.this);
            progressDialog.setIcon(R.mipmap.ic_launcher_icon);
            progressDialog.setTitle("E-Salon");
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String dat = null;
            try {
                String shopName = params[0];
                String shopPhone = params[1];
                String selectedDate = params[2];

                String data = URLEncoder.encode("shop_name", "UTF-8") + "="
                        + URLEncoder.encode(shopName, "UTF-8");
                data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "="
                        + URLEncoder.encode(shopPhone, "UTF-8");
                data += "&" + URLEncoder.encode("datestring", "UTF-8") + "="
                        + URLEncoder.encode(selectedDate, "UTF-8");


                URL url = new URL(StringKeys.getShopDateTotalUrl());
                URLConnection conn = url.openConnection();
                System.out.println(data);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line = null;
                line = reader.readLine();
                if (line != null) {
                    sb.append(line);
                }

                dat = sb.toString();
            } catch (Exception e) {
                failed = true;
                dat = new String("Exception: " + e.getMessage());
            }
            return dat;
        }

        @Override
        protected void onPostExecute(String s) {
            if (failed) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();

            }
            System.out.println(s);
            response = s;
            // Error text from a failed request also reaches showDateTotal and ends in its
            // JSONException handler.
            showDateTotal();
        }
    }
        LoadDateTotalTask loadDateTotalTask= new LoadDateTotalTask();
        // Uses the selectedDate set by the last pick, which is also the date showDateTotal parses
        // for display.
        loadDateTotalTask.execute(shopName, shopPhone, selectedDate);
    }


    /**
     * Posts only name and phone to the overall-total endpoint and passes the reply to showTotal;
     * it runs last in the unfiltered chain.
     */
    private void loadTotal() {
        class LoadTotalTask extends AsyncTask<String, Void, String> {
            Boolean failed = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(Shop_Booking_Details.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                String dat = null;
                try {
                    String shopName = params[0];
                    String shopPhone = params[1];

                    String data = URLEncoder.encode("shop_name", "UTF-8") + "="
                            + URLEncoder.encode(shopName, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "="
                            + URLEncoder.encode(shopPhone, "UTF-8");


                    URL url = new URL(StringKeys.getShopTotalUrl());
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                    wr.write(data);
                    wr.flush();

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    line = reader.readLine();
                    if (line != null) {
                        sb.append(line);
                    }

                    dat = sb.toString();
                } catch (Exception e) {
                    failed = true;
                    dat = new String("Exception: " + e.getMessage());
                }
                return dat;
            }

            @Override
            protected void onPostExecute(String s) {
                if (failed) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();

                }
                System.out.println(s);
                response = s;
                showTotal();
            }
        }
        LoadTotalTask loadTotalTask= new LoadTotalTask();
        loadTotalTask.execute(shopName, shopPhone);
    }

    /**
     * Expects an object whose result array has a Status in every entry. It refills the list,
     * dismisses the dialog on the no data and Success outcomes, and always goes on to loadTotal.
     */
    protected void showBookings() {
        bookings.clear();
        // Detaches the old adapter so the list is empty while the reply is parsed and stays empty
        // if parsing fails.
        listView.setAdapter(null);
        try {
            JSONObject jsonObj = new JSONObject(response);
            resultArray = jsonObj.getJSONArray("result");


            // This pass only finds the outcome: status ends as the Status of the last entry, and
            // an empty array leaves the value from an earlier reply.
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject c = resultArray.getJSONObject(i);
                status = c.getString("Status");
            }
            // no data shows a blocking alert; pressing OK closes this screen.
            if (status.equals("no data")) {
                progressDialog.dismiss();
                AlertDialog.Builder pop_up_msg = new AlertDialog.Builder(this);

                pop_up_msg.setTitle("E-Salon");
                pop_up_msg.setIcon(R.mipmap.ic_launcher_icon).setMessage("No data Available.").setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Shop_Booking_Details.this.finish();
                                dialog.cancel();
                            }
                        });
                AlertDialog alertd = pop_up_msg.create();
                alertd.show();
            } else if (status.equals("Success")) {
                for (int i = 0; i < resultArray.length(); i++) {

                    JSONObject c = resultArray.getJSONObject(i);
                    status = c.getString("Status");
                    customerName = c.getString("Customer_Name");
                    customerPhone = c.getString("Customer_Phone");
                    amount = c.getString("Amount");
                    paymentId = c.getString("Payment_Id");
                    payMethod = c.getString("Pay_Method");
                    itemName = c.getString("Item_Name");
                    bookingTime = c.getString("Booking_Time");
                    bookedOn = c.getString("Booked_On");

                    // The map keys repeat the JSON field names, and each map becomes one row in
                    // the list through ShopBookingAdapter.
                    HashMap<String, String> bookingDetails = new HashMap<String, String>();
                    bookingDetails.put("Customer_Name", customerName);
                    bookingDetails.put("Customer_Phone", customerPhone);
                    bookingDetails.put("Amount", amount);
                    bookingDetails.put("Payment_Id", paymentId);
                    bookingDetails.put("Pay_Method", payMethod);
                    bookingDetails.put("Item_Name", itemName);
                    bookingDetails.put("Booking_Time", bookingTime);
                    bookingDetails.put("Booked_On", bookedOn);
                    bookings.add(bookingDetails);
                }
                progressDialog.dismiss();
            }
            // The adapter is built even for no data or an unknown status, in which case it shows
            // an empty list.
            ShopBookingAdapter adapter = new ShopBookingAdapter(bookings, this);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
        // Outside the try, so the overall total is requested whatever this reply contained.
        loadTotal();
    }

    /**
     * Same parsing as showBookings for the by-date reply, except the no data alert keeps this
     * screen open so another date can be picked, and the chain goes on to loadDateTotal.
     */
    protected void showBookingsByDate() {
        bookings.clear();
        listView.setAdapter(null);
        try {
            JSONObject jsonObj = new JSONObject(response);
            resultArray = jsonObj.getJSONArray("result");


            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject c = resultArray.getJSONObject(i);
                status = c.getString("Status");
            }
            if (status.equals("no data")) {
                progressDialog.dismiss();
                AlertDialog.Builder pop_up_msg = new AlertDialog.Builder(this);

                pop_up_msg.setTitle("E-Salon");
                pop_up_msg.setIcon(R.mipmap.ic_launcher_icon).setMessage("No data Available.").setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Only closes the alert; unlike the unfiltered view, the activity
                                // stays open.
                                dialog.cancel();
                            }
                        });
                AlertDialog alertd = pop_up_msg.create();
                alertd.show();
            } else if (status.equals("Success")) {
                for (int i = 0; i < resultArray.length(); i++) {

                    JSONObject c = resultArray.getJSONObject(i);
                    status = c.getString("Status");
                    customerName = c.getString("Customer_Name");
                    customerPhone = c.getString("Customer_Phone");
                    amount = c.getString("Amount");
                    paymentId = c.getString("Payment_Id");
                    payMethod = c.getString("Pay_Method");
                    itemName = c.getString("Item_Name");
                    bookingTime = c.getString("Booking_Time");
                    bookedOn = c.getString("Booked_On");

                    HashMap<String, String> bookingDetails = new HashMap<String, String>();
                    bookingDetails.put("Customer_Name", customerName);
                    bookingDetails.put("Customer_Phone", customerPhone);
                    bookingDetails.put("Amount", amount);
                    bookingDetails.put("Payment_Id", paymentId);
                    bookingDetails.put("Pay_Method", payMethod);
                    bookingDetails.put("Item_Name", itemName);
                    bookingDetails.put("Booking_Time", bookingTime);
                    bookingDetails.put("Booked_On", bookedOn);
                    bookings.add(bookingDetails);
                }
                progressDialog.dismiss();
            }
            ShopBookingAdapter adapter = new ShopBookingAdapter(bookings, this);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
        // Runs after every by-date reply, including no data and parse failures.
        loadDateTotal();
    }

    /**
     * Reads Total from a by-date totals reply and adds one white line for the picked date to
     * totalLayout; no data only dismisses the dialog and adds nothing.
     */
    protected void showDateTotal() {
        try {
            JSONObject jsonObj = new JSONObject(response);
            resultArray = jsonObj.getJSONArray("result");


            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject c = resultArray.getJSONObject(i);
                status = c.getString("Status");
            }
            if (status.equals("no data")) {
                progressDialog.dismiss();
            } else if (status.equals("Success")) {
                // If several entries come back, total keeps the last entry's value.
                for (int i = 0; i < resultArray.length(); i++) {

                    JSONObject c = resultArray.getJSONObject(i);
                    status = c.getString("Status");
                    total = c.getString("Total");

                }
                progressDialog.dismiss();
                // Turns the yyyy-MM-dd text from onDateSelected back into a Date so it can be
                // shown in a longer form.
                DateFormat selectedDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date parsedSelectedDate = null;
                try {
                    parsedSelectedDate = selectedDateFormat.parse(selectedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // dd MMMM yyyy gives a two-digit day and a full month name, so text with month 03
                // and day 07 shows as 07 March; the month name follows the device's default
                // locale.
                DateFormat displayDateFormat = new SimpleDateFormat("dd MMMM yyyy");
                String formattedSelectedDate = displayDateFormat.format(parsedSelectedDate);
                TextView totalText=new TextView(this);
                // The two spaces before Total separate the date and the amount on a single line.
                totalText.setText("Date : "+formattedSelectedDate+"  Total : "+total);
                totalText.setTextColor(Color.parseColor("#ffffff"));
                // Added to a layout that onDateSet emptied, so it is the only total line after a
                // pick.
                totalLayout.addView(totalText);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }
    /**
     * Reads Total from the overall-totals reply and appends a white line to totalLayout; like
     * showDateTotal, a result array with several entries keeps the last Total.
     */
    protected void showTotal() {
        try {
            JSONObject jsonObj = new JSONObject(response);
            resultArray = jsonObj.getJSONArray("result");


            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject c = resultArray.getJSONObject(i);
                status = c.getString("Status");
            }
            if (status.equals("no data")) {
                progressDialog.dismiss();
            }
            else if (status.equals("Success")) {
                for (int i = 0; i < resultArray.length(); i++) {

                    JSONObject c = resultArray.getJSONObject(i);
                    status = c.getString("Status");
                    // Each pass overwrites total, so only the final entry's value is shown.
                    total = c.getString("Total");

                }
                progressDialog.dismiss();
                TextView totalText=new TextView(this);
                totalText.setText(" Total : "+total);
                totalText.setTextColor(Color.parseColor("#ffffff"));

                // Appended, not replaced; the next date pick removes this line through
                // removeAllViews.
                totalLayout.addView(totalText);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

}
