/*
 * Lists the logged-in shop's bookings for the current day. onCreate reads the shop name and phone
 * from the saved login preferences, formats today's date, and calls loadBookings. loadBookings
 * posts those three values on a background task, and the reply flows through the shared response
 * field into showBookings, which parses it and fills the bookings list behind the ListView
 * adapter. onRestart repeats the load, so the list is refreshed whenever the screen comes back to
 * the foreground. The shopName and shopPhone fields are shared between the request and the
 * parsing, so values written while parsing are what the next reload sends.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public class Shop_Today_Bookings extends AppCompatActivity {

    /**
     * Raw reply text from the last request, written by onPostExecute and read by showBookings;
     * after a connection failure it holds the "Exception: ..." text instead of JSON.
     */
    String response;
    /**
     * Status of the last entry in the reply's result array, used to choose the branch in
     * showBookings.
     */
    String status;

    String customerPhone;
    String customerName;
    /**
     * Starts with the values from the login preferences, but showBookings overwrites it with the
     * last row's Shop_Name and Shop_Phone, and those are what a reload from onRestart sends.
     */
    String shopPhone;
    String shopName;
    String itemName;
    String itemRate;
    String itemTime;
    String date;
    String timeBooked;
    String seat;
    String payMethod;
    String paymentId;

    ProgressDialog progressDialog;
    JSONArray results = null;

    ListView listView;
    /**
     * Rows backing the adapter, one map per booking keyed by the reply's field names; showBookings
     * clears it before refilling, so repeated loads do not pile up rows.
     */
    ArrayList<HashMap<String, String>> bookings;
    /**
     * Date part of the request in the pattern set in onCreate; empty until onCreate fills it.
     */
    String todayDate = "";

    final ArrayList<HashMap<String, String>> allBookings = new ArrayList<>();

    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.8f);

    /**
     * Starts a one-shot background request for the current shop's bookings on todayDate; the
     * result is handed to showBookings on the main thread.
     */
    private void loadBookings() {
        class LoadBookingsTask extends AsyncTask<String, Void, String> {

            /**
             * Set on the worker thread when the request throws, and read in onPostExecute to show
             * the connection toast.
             */
            Boolean failed = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Non-cancelable, so the spinner stays until showBookings or the failure branch
                // dismisses it; each load creates a new dialog and replaces the field.
                progressDialog= new ProgressDialog(Shop_Today_Bookings.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(String result) {

                // A failed request still falls through to showBookings; the "Exception: ..." text
                // is not JSON, so parsing ends in its JSONException branch.
                if(failed){
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }

                System.out.println(result);
                response = result;
                showBookings();
            }

            @Override
            protected String doInBackground(String... params) {
                try
                {
                    String name = params[0];
                    String phone = params[1];
                    String dateString = params[2];

                    // Form-encoded body with three pairs; each name and value is URL-encoded as
                    // UTF-8, so spaces or ampersands in the shop name cannot split a pair.
                    String data = URLEncoder.encode("shop_name", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "=" + URLEncoder.encode(phone, "UTF-8");
                    data += "&" + URLEncoder.encode("datestring", "UTF-8") + "=" + URLEncoder.encode(dateString, "UTF-8");

                    URL url = new URL(ApiEndpoints.getBookingsUrl());

                    String text = "";
                    BufferedReader reader;
                    // Send data
                    URLConnection conn = url.openConnection();

                    System.out.println(data);
                    // Enabling output makes the connection send the body, which for an HTTP URL
                    // turns the request into a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                    wr.write(data);
                    wr.flush();

                    // Get the server response
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();

                    // Read Server Response
                    while((text = reader.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(text);
                        // Only the first line of the reply is kept, so the server's JSON must
                        // arrive on a single line.
                        break;
                    }

                    text = sb.toString();

                    return text;
                }
                catch(Exception e)
                {
                    failed = true;
                    // Any exception (malformed URL, IO, encoding) becomes a text result instead of
                    // propagating, with failed marking it.
                    return new String("Exception: " + e.getMessage());
                }
            }

        }

        LoadBookingsTask loadBookingsTask = new LoadBookingsTask();
        // Order matters: doInBackground reads name, phone and date at indexes 0, 1 and 2.
        loadBookingsTask.execute(new String[]{shopName, shopPhone, todayDate});
    }

    /**
     * Rebuilds the list from response, which must be an object with a "result" array whose entries
     * carry a Status field; "no data" shows a dialog that closes the screen, and "Success" turns
     * each entry into a row map.
     */
    protected void showBookings()
    {
        bookings.clear();
        // Detaching the old adapter first keeps stale rows off screen while the reply is parsed.
        listView.setAdapter(null);

        try {
            JSONObject jsonObject = new JSONObject(response);

            results = jsonObject.getJSONArray("result");

            // Only the last entry's Status survives this loop, so that entry decides which branch
            // below runs.
            for(int i=0; i<results.length(); i++)
            {
                JSONObject jo = results.getJSONObject(i);

                status = jo.getString("Status");
            }

            if(status.equals("no data")){
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        Shop_Today_Bookings.this);
                builder.setTitle("E-Salon");
                builder
                        .setMessage("No Bookings !")
                        .setIcon(R.mipmap.ic_launcher_icon)
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        finish();
                                    }
                                });

                AlertDialog alertDialog = builder.create();

                alertDialog.show();
            }
            else if(status.equals("Success")){

                // Accessing data from server response
                for(int i=0; i<results.length(); i++)
                {
                    JSONObject jo = results.getJSONObject(i);

                    status = jo.getString("Status");

                    // These assignments overwrite the activity fields, so after the loop they hold
                    // the values of the final row.
                    shopName = jo.getString("Shop_Name");
                    shopPhone = jo.getString("Shop_Phone");

                    itemName = jo.getString("Item_Name");
                    itemRate = jo.getString("Item_Rate");
                    itemTime = jo.getString("Item_Time");


                    date = jo.getString("Date");
                    timeBooked = jo.getString("TimeBooked");

                    customerName = jo.getString("Customer_Name");
                    customerPhone = jo.getString("Customer_Phone");

                    seat = jo.getString("Seat");
                    payMethod = jo.getString("Pay_Method");
                    paymentId = jo.getString("Payment_Id");

                    // A fresh map per entry; reusing one map would make every row show the last
                    // booking.
                    HashMap<String,String> hashMap = new HashMap<>();

                    hashMap.put("Shop_Name", shopName);
                    hashMap.put("Shop_Phone", shopPhone);

                    hashMap.put("Item_Name", itemName);
                    hashMap.put("Item_Rate", itemRate);
                    hashMap.put("Item_Time", itemTime);

                    hashMap.put("Date", date);
                    hashMap.put("TimeBooked", timeBooked);

                    hashMap.put("Customer_Name", customerName);
                    hashMap.put("Customer_Phone", customerPhone);

                    hashMap.put("Seat", seat);
                    hashMap.put("Pay_Method", payMethod);
                    hashMap.put("Payment_Id", paymentId);

                    bookings.add(hashMap);

                    progressDialog.dismiss();

                }
                progressDialog.dismiss();
            }

            // Built after both branches, so on "no data" the list view still gets an adapter, over
            // the now-empty list.
            TodayBookingsAdapter adapter = new TodayBookingsAdapter(bookings, this);

            listView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__today__bookings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bookings = new ArrayList<>();

        listView = (ListView)findViewById(R.id.today_bookings_list_view);

        // Initiating a Calendar
        Calendar calendar = Calendar.getInstance();
        // The pattern gives a two-digit day, the full month name and a four-digit year in the
        // device's default locale; this exact text is sent as datestring.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        // Storing current date in todayDate String
        todayDate = sdf.format(calendar.getTime());

        // Missing keys give empty strings, and those are still sent.
        SharedPreferences shopLogin = getSharedPreferences("Shop_Login_Details", MODE_PRIVATE);
        shopName = shopLogin.getString("SName", "");
        shopPhone = shopLogin.getString("SPhone", "");

        // Runs only after listView and bookings exist, since showBookings uses both.
        loadBookings();

    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        // Reloading here refreshes the list when the user returns from another screen; it sends
        // whatever shopName and shopPhone the fields currently hold.
        loadBookings();
    }

}
