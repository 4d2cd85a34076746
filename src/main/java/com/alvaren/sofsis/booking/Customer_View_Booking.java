/*
 * Lists the logged-in customer's bookings fetched from the booking server, and lets the customer
 * narrow them to one day picked from a calendar. onCreate reads the customer's name and phone from
 * the Customer_Login_Details preferences and starts loadBookings, and onRestart repeats that load.
 * Each load or date search runs an AsyncTask that posts form-encoded fields to an ApiUrls
 * endpoint, stores the reply text in responseJson, and then calls displayBookings or
 * displayBookingsForDate on the UI thread. Both display methods parse responseJson into
 * bookingList, one map per booking, and attach an adapter to bookingListView. The tasks and
 * display methods share responseJson, bookingList, status and progressDialog.
 */
package com.alvaren.sofsis.booking;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Customer_View_Booking extends AppCompatActivity {

    /**
     * Holds the last parsed result array; the per-booking String fields below are scratch values,
     * overwritten for each array element while bookingList is built.
     */
    JSONArray resultArray = null;
    String customerName;
    String customerPhone;
    String responseJson;
    ArrayList<HashMap<String, String>> bookingList;
    ProgressDialog progressDialog;
    ListView bookingListView;
    /**
     * Ends up holding the Status of the last element of the result array, and that value alone
     * decides which branch the display methods take.
     */
    String status;

    String shopName;
    String shopPhone;
    String itemName;
    String itemRate;
    String total;
    String itemTime;
    String date;
    String timeBooked;
    String customerNameBooking;
    String customerPhoneBooking;
    String seat;
    String payMethod;
    String paymentId;
    ImageButton dateButton;


    /**
     * Day-month-year text built by the date picker, with no zero padding.
     */
    String selectedDate;

    /**
     * Passed to the DatePickerDialog constructor; the picker is moved to today right after, so
     * these values do not decide the date shown.
     */
    int initialYear;
    int initialMonth;
    int initialDay;

    String registrationDateText;
    Date registrationDate;


    /**
     * Fades a tapped view from full to 80% opacity.
     */
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0F, 0.8F);

    /**
     * Posts the customer's name, phone and selectedDate to the by-date endpoint and hands the
     * reply to displayBookingsForDate.
     */
    private void searchBookingsByDate(){
        class BookingByDateTask extends AsyncTask {
            /**
             * Set on the background thread when the request throws, and read afterwards in
             * onPostExecute.
             */
            Boolean failed = false;
            protected String handleGetResponse(String... params){
                try{
                    String custName = params[0];
                    String custPhone = params[1];
                    String dateSel = params[2];

                    // Builds a body of the form
                    // customer_name=...&customer_phone=...&datestring=..., with each part UTF-8
                    // percent-encoded so that spaces or an ampersand in a value cannot split a
                    // field.
                    String data = URLEncoder.encode("customer_name", "UTF-8") + "=" + URLEncoder.encode(custName, "UTF-8");
                    data += "&" + URLEncoder.encode("customer_phone", "UTF-8") + "=" + URLEncoder.encode(custPhone, "UTF-8");
                    data += "&" + URLEncoder.encode("datestring", "UTF-8") + "=" + URLEncoder.encode(dateSel, "UTF-8");

                    String URLString = ApiUrls.getBookingsByDateUrl();

                    URL url = new URL(URLString);
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    // setDoOutput must come before getOutputStream; for an HTTP URL it also turns
                    // the request into a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Only the first line of the reply is read, so a reply spread over several
                    // lines is cut to that line; an empty reply yields an empty string.
                    line = reader.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    String feedback = sb.toString();

                    return feedback;

                }catch(Exception e){
                    failed = true;
                    // The error text is returned in place of JSON, so the later JSON parse fails
                    // with a JSONException that the display method catches and logs.
                    return new String("Exception: " + e.getMessage());
                }
            }

            protected void handleResponse(String result){
                // This task shows no dialog of its own; it dismisses the progressDialog created by
                // the last loadBookings run. After the toast, the failure text still goes on to
                // displayBookingsForDate.
                if(failed){
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Connection failed ! ",Toast.LENGTH_SHORT).show();
                }

                System.out.println(result);
                responseJson = result;
                displayBookingsForDate();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // The cast works only because execute is handed a String[] array, which becomes
                // this params array unchanged.
                return handleGetResponse((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result){
                handleResponse((String)result);
            }

            @Override
            protected void onPreExecute(){
                super.onPreExecute();
            }
        }

        BookingByDateTask task = new BookingByDateTask();
        // The values are read when the task is created, so selectedDate must be set before this
        // call.
        task.execute(new String[] { customerName, customerPhone, selectedDate});
    }
    /**
     * Posts the customer's name and phone to the bookings endpoint behind a non-cancelable
     * progress dialog, then hands the reply to displayBookings.
     */
    private void loadBookings(){
        class BookingsLoadTask extends AsyncTask {
            Boolean failed = false;
            protected String handleGetResponse(String... params){
                try{
                    String custName = params[0];
                    String custPhone = params[1];

                    String data = URLEncoder.encode("customer_name", "UTF-8") + "=" + URLEncoder.encode(custName, "UTF-8");
                    data += "&" + URLEncoder.encode("customer_phone", "UTF-8") + "=" + URLEncoder.encode(custPhone, "UTF-8");

                    String URLString = ApiUrls.getBookingsUrl();

                    URL url = new URL(URLString);
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    line = reader.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    String feedback = sb.toString();

                    return feedback;

                }catch(Exception e){
                    failed = true;
                    return new String("Exception: " + e.getMessage());
                }
            }

            protected void handleResponse(String result){
                // On failure the dialog is dismissed here; otherwise only the no data and Success
                // branches of displayBookings dismiss it.
                if(failed){
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Connection failed ! ",Toast.LENGTH_SHORT).show();
                }

                System.out.println(result);
                responseJson = result;
                displayBookings();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return handleGetResponse((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result){
                handleResponse((String)result);
            }

            @Override
            protected void onPreExecute(){
                super.onPreExecute();
                // A new dialog is created on each load and stored in the shared field, replacing
                // the reference to any earlier one.
                progressDialog =  new ProgressDialog(Customer_View_Booking.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        BookingsLoadTask task = new BookingsLoadTask();
        task.execute(new String[] { customerName, customerPhone});
    }
    protected void displayBookings(){

        // Clearing first and detaching the adapter removes old rows even when the reply is no data
        // or cannot be parsed.
        bookingList.clear();
        bookingListView.setAdapter(null);

        try {
            JSONObject reader = new JSONObject(responseJson);
            resultArray = reader.getJSONArray("result");
            // Each element's Status is read, but only the last one is kept in status.
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject c = resultArray.getJSONObject(i);
                status = c.getString("Status");
            }
            // With no bookings the customer is told so, and pressing OK closes this activity.
            if(status.equals("no data")){
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(Customer_View_Booking.this);
                builder.setTitle("E-Salon");
                builder.
                        setIcon(R.mipmap.ic_launcher_icon).
                        setMessage("No Bookings !").
                        setCancelable(false).
                        setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();

                            }
                        });

                AlertDialog alertDialog = builder.create();

                // show it
                alertDialog.show();
            }
            else if(status.equals("Success")){
                progressDialog.dismiss();


                // Every element must carry each key read below. getString throws JSONException on
                // a missing key, which stops the loop, leaves the rows added so far in bookingList
                // and skips setting the adapter.
                for (int i = 0; i < resultArray.length(); i++) {

                    JSONObject c = resultArray.getJSONObject(i);
                    status = c.getString("Status");
                    shopName = c.getString("Shop_Name");
                    shopPhone =  c.getString("Shop_Phone");
                    itemName = c.getString("Item_Name");
                    itemRate = c.getString("Item_Rate");
                    total = c.getString("Total");
                    itemTime = c.getString("Item_Time");
                    date = c.getString("Date");
                    timeBooked = c.getString("TimeBooked");
                    customerNameBooking = c.getString("Customer_Name");
                    customerPhoneBooking = c.getString("Customer_Phone");
                    seat = c.getString("Seat");
                    payMethod = c.getString("Pay_Method");
                    paymentId = c.getString("Payment_Id");





                    // A fresh map per booking, keyed with the same names as the JSON fields, so no
                    // row shares values with another.
                    HashMap<String, String> bookings = new HashMap<String, String>();


                    bookings.put("Shop_Name", shopName);
                    bookings.put("Shop_Phone", shopPhone);
                    bookings.put("Item_Name", itemName);
                    bookings.put("Item_Rate", itemRate);
                    bookings.put("Total", total);
                    bookings.put("Item_Time", itemTime);
                    bookings.put("Date", date);
                    bookings.put("TimeBooked", timeBooked);
                    bookings.put("Customer_Name", customerNameBooking);
                    bookings.put("Customer_Phone", customerPhoneBooking);
                    bookings.put("Seat", seat);
                    bookings.put("Pay_Method", payMethod);
                    bookings.put("Payment_Id", paymentId);



                    bookingList.add(bookings);
                }
                // The full list uses CustomerAllBookingsAdapter; the date search uses
                // CustomerBookingAdapter.
                CustomerAllBookingsAdapter adapter = new CustomerAllBookingsAdapter(bookingList, this);
                adapter.notifyDataSetChanged();

                bookingListView.setAdapter(adapter);
            }
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    /**
     * Same parsing as displayBookings, but a no data reply only shows a Snackbar and keeps the
     * activity open.
     */
    protected void displayBookingsForDate(){



        bookingList.clear();
        bookingListView.setAdapter(null);

        try {
            JSONObject reader = new JSONObject(responseJson);
            resultArray = reader.getJSONArray("result");
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject c = resultArray.getJSONObject(i);
                status = c.getString("Status");
            }

            // Reached with an empty list, since bookingList was cleared and the adapter detached
            // above.
            if(status.equals("no data")){
                progressDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), "No data Available", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();


            }
            else if(status.equals("Success")){
                progressDialog.dismiss();


                for (int i = 0; i < resultArray.length(); i++) {

                    JSONObject c = resultArray.getJSONObject(i);
                    status = c.getString("Status");
                    shopName = c.getString("Shop_Name");
                    shopPhone =  c.getString("Shop_Phone");
                    itemName = c.getString("Item_Name");
                    itemRate = c.getString("Item_Rate");
                    total = c.getString("Total");
                    itemTime = c.getString("Item_Time");
                    date = c.getString("Date");
                    timeBooked = c.getString("TimeBooked");
                    customerNameBooking = c.getString("Customer_Name");
                    customerPhoneBooking = c.getString("Customer_Phone");
                    seat = c.getString("Seat");
                    payMethod = c.getString("Pay_Method");
                    paymentId = c.getString("Payment_Id");





                    HashMap<String, String> bookings = new HashMap<String, String>();


                    bookings.put("Shop_Name", shopName);
                    bookings.put("Shop_Phone", shopPhone);
                    bookings.put("Item_Name", itemName);
                    bookings.put("Item_Rate", itemRate);
                    bookings.put("Total", total);
                    bookings.put("Item_Time", itemTime);
                    bookings.put("Date", date);
                    bookings.put("TimeBooked", timeBooked);
                    bookings.put("Customer_Name", customerNameBooking);
                    bookings.put("Customer_Phone", customerPhoneBooking);
                    bookings.put("Seat", seat);
                    bookings.put("Pay_Method", payMethod);
                    bookings.put("Payment_Id", paymentId);



                    bookingList.add(bookings);
                }
                CustomerBookingAdapter adapter = new CustomerBookingAdapter(bookingList, this);
                adapter.notifyDataSetChanged();

                bookingListView.setAdapter(adapter);
            }
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__view__booking);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        dateButton = (ImageButton)findViewById(R.id.BookDateCalender);


        bookingList = new ArrayList<>();
        bookingListView = (ListView)findViewById(R.id.customer_bookings_list_view);

        // Name and phone fall back to empty strings when no login was saved, and are then posted
        // as empty fields.
        SharedPreferences loginDetails = getSharedPreferences("Customer_Login_Details", Context.MODE_PRIVATE);
        customerName = loginDetails.getString("CName", "");
        customerPhone = loginDetails.getString("CPhone", "");
        registrationDateText = loginDetails.getString("CRegDate", "");
        try {
            // An empty or malformed registration date throws, the exception is ignored, and
            // registrationDate stays null.
            registrationDate = new SimpleDateFormat("yyyy-MM-dd").parse(registrationDateText);
        }
        catch (Exception e) {

        }

        // Loads the full list as soon as the screen is created, before the date button is wired.
        loadBookings();

        dateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Start Animating this image
                v.startAnimation(fadeAnimation);
                // The listener runs only when the customer confirms a date; cancelling the dialog
                // starts no search.
                DatePickerDialog d = new DatePickerDialog(Customer_View_Booking.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based, hence the +1: picking the first month
                        // on day 5 gives 5-1- followed by the year.
                        selectedDate = dayOfMonth + "-" + (monthOfYear + 1)
                                + "-" + year;

                        searchBookingsByDate();
                    }
                }, initialYear, initialMonth, initialDay);

                Calendar calendar = Calendar.getInstance();
                // Moves the picker to today's date before it is shown, whatever the initial fields
                // passed above hold.
                d.updateDate(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));


                d.show();
            }
        });

    }





    @Override
    public void onRestart(){
        super.onRestart();
        loadBookings();
    }
}
