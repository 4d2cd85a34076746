/*
 * Shows a shop's bookings, read from a server. onCreate loads the shop's name and phone from
 * shared preferences and starts fetchBookings. That background task posts the name and phone as a
 * form and stores the first reply line in shopResponse. displayBookings then parses that line into
 * bookingsList and shows it with a cancel-capable adapter. Picking a date runs fetchBookingsByDate
 * instead, whose reply goes through showBookings and a plain list adapter. Both paths share
 * shopResponse, bookingsList, status and progressDialog, and each parser reads shopResponse rather
 * than taking the reply as an argument.
 */
package com.alvaren.sofsis.booking;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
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

public class Shop_View_Bookings extends AppCompatActivity {
    /**
     * Scratch fields that the parsers overwrite for each array entry. After a parse they hold the
     * last entry's values, and status also holds the value that picked the branch.
     */
    String status,seat,shopName,shopPhone,itemName,itemRate,itemTime,
            bookingDate,timeBooked,customerName,customerPhone,payMethod,paymentId,loginShopName,loginShopPhone,loginRegDate;
    TextView pendingCancelText;
    /**
     * Parsed from the stored registration date in onCreate; stays null if that text does not match
     * yyyy-MM-dd.
     */
    Date registrationDate;
    /**
     * Int fields start at 0, and the picker's starting date is replaced by today's date through
     * updateDate before the dialog is shown.
     */
    int pickerYear, pickerMonth, pickerDay;
    /**
     * One list reused by every fetch; each parser clears it before refilling, and the adapters are
     * built over this same instance.
     */
    ArrayList<HashMap<String, String>> bookingsList;
    /**
     * shopResponse holds the latest raw reply or error text; selectedDateString is set by the date
     * picker just before fetchBookingsByDate runs.
     */
    String shopResponse,selectedDateString;
    JSONArray bookingsArray = null;
    ImageButton dateButton;
    ProgressDialog progressDialog;
    ListView bookingsListView;
    /**
     * Fades a tapped view from full to 80% opacity as click feedback.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.8F);

    /**
     * Posts shop name, shop phone and the picked date to the by-date endpoint off the UI thread,
     * then hands the reply to showBookings.
     */
    private void fetchBookingsByDate() {
        //AsyncTask<params, progress, result>
        class BookingsByDateTask extends AsyncTask<String, String, String>

        {
            /**
             * Set only by doInBackground's catch and read in onPostExecute, telling a network
             * error apart from a reply.
             */
            Boolean failed=false;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Every run replaces progressDialog with a new non-cancelable one. It closes only
                // on the failure branch in onPostExecute, on the "no data" and "Success" branches
                // of the parser or when the reply cannot be parsed, so any other status leaves it
                // showing.
                progressDialog = new ProgressDialog(Shop_View_Bookings.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {

                String uname = params[0];
                String phone = params[1];
                String datestring = params[2];
                String data;
                String url = ApiEndpoints.getBookingsByDateUrl();
                String line = "";
                String result = "";
                try {
                    // Builds a form body such as shop_name=A+B&shop_phone=123&datestring=... where
                    // URLEncoder turns a space into "+" and escapes reserved characters.
                    data = URLEncoder.encode("shop_name", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "=" + URLEncoder.encode(phone, "UTF-8");
                    data += "&" + URLEncoder.encode("datestring", "UTF-8") + "=" + URLEncoder.encode(datestring, "UTF-8");

                    URL link = new URL(url);
                    URLConnection conn = link.openConnection();
                    System.out.println(data);
                    // Enabling output makes the URL connection send the body, which for HTTP turns
                    // the request into a POST.
                    conn.setDoOutput(true);

                    OutputStreamWriter wr1 = new OutputStreamWriter(conn.getOutputStream());
                    wr1.write(data);
                    wr1.flush();


                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();


                    // only the first line of the response is read
                    if ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    // An empty reply leaves result as "", which the parser then fails to read as
                    // JSON.
                    result = sb.toString();
                } catch (Exception ex) {
                    failed = true;
                    // This text is not a JSON object, so the later parse throws JSONException and
                    // its catch dismisses the dialog again.
                    result = new String("Exception: " + ex.getMessage());
                }
                return result;
            }

            /**
             * Runs on the UI thread and always calls the parser, even after a failure, so the list
             * is cleared in every case.
             */
            protected void onPostExecute(String result) {
                if (failed) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                shopResponse = result;
                showBookings();
            }
        }
        BookingsByDateTask bookingsByDateTask = new BookingsByDateTask();
        // The argument order must match params: shop name, shop phone, then the date string.
        bookingsByDateTask.execute(loginShopName,loginShopPhone,selectedDateString);
    }

    /**
     * Posts shop name and phone to the all-bookings endpoint and passes the reply to
     * displayBookings. It runs from onCreate and again from onRestart.
     */
    private void fetchBookings() {
        //AsyncTask<params, progress, result>
        class BookingsTask extends AsyncTask<String, String, String>

        {
            Boolean failed=false;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // As in the by-date task, this dialog cannot be cancelled by the user. Here it
                // closes on failure, on "no data", on "Success" or on a parse error.
                progressDialog = new ProgressDialog(Shop_View_Bookings.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setTitle("E-Salon");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {

                String uname = params[0];
                String phone = params[1];
                String data;
                String url = ApiEndpoints.getBookingsUrl();
                String line = "";
                String result = "";
                try {
                    data = URLEncoder.encode("shop_name", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "=" + URLEncoder.encode(phone, "UTF-8");

                    URL link = new URL(url);
                    URLConnection conn = link.openConnection();
                    System.out.println(data);
                    conn.setDoOutput(true);

                    OutputStreamWriter wr1 = new OutputStreamWriter(conn.getOutputStream());
                    wr1.write(data);
                    wr1.flush();


                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();


                    // only the first line of the response is read
                    if ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    result = sb.toString();
                } catch (Exception ex) {
                    failed = true;
                    result = new String("Exception: " + ex.getMessage());
                }
                return result;
            }

            protected void onPostExecute(String result) {
                if (failed) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                shopResponse = result;
                displayBookings();
            }
        }
        BookingsTask bookingsTask = new BookingsTask();
        bookingsTask.execute(loginShopName,loginShopPhone);
    }

    /**
     * Parses shopResponse for the by-date view and fills bookingsList, warning with a dialog when
     * the server reports no bookings.
     */
    protected void showBookings() {
        // The list and adapter are cleared first so entries from an earlier date never stay on
        // screen, even when parsing fails.
        bookingsList.clear();
        bookingsListView.setAdapter(null);

        try {
            JSONObject jsonObject = new JSONObject(shopResponse);
            bookingsArray = jsonObject.getJSONArray("result");
            // the status of the last entry decides how the response is handled
            for (int i = 0; i < bookingsArray.length(); i++) {
                JSONObject c = bookingsArray.getJSONObject(i);
                status=c.getString("Status");
            }
            // Only the exact strings "no data" and "Success" are handled. Any other status adds
            // nothing and still shows the empty list below. An empty result array leaves status
            // with the value from the previous parse.
            if (status.equals("no data")) {
                progressDialog.dismiss();
                android.support.v7.app.AlertDialog.Builder a_builder = new android.support.v7.app.AlertDialog.Builder(Shop_View_Bookings.this);
                a_builder.setTitle("E-Salon");
                a_builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("No Bookings !")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                android.support.v7.app.AlertDialog alert = a_builder.create();
                alert.show();
            } else if (status.equals("Success")) {
                // Every key must be present: a missing one makes getString throw JSONException,
                // which skips setting the adapter, so the view stays empty even though earlier
                // entries were already added.
                for (int i = 0; i < bookingsArray.length(); i++) {
                    JSONObject c = bookingsArray.getJSONObject(i);
                    status=c.getString("Status");
                    shopName=c.getString("Shop_Name");
                    shopPhone=c.getString("Shop_Phone");
                    itemName=c.getString("Item_Name");
                    itemRate=c.getString("Item_Rate");
                    itemTime=c.getString("Item_Time");
                    bookingDate=c.getString("Date");
                    timeBooked=c.getString("TimeBooked");
                    customerName=c.getString("Customer_Name");
                    customerPhone=c.getString("Customer_Phone");
                    seat=c.getString("Seat");
                    payMethod=c.getString("Pay_Method");
                    paymentId=c.getString("Payment_Id");

                    HashMap<String, String> contact = new HashMap<String, String>();
                    contact.put("Shop_Name", shopName);
                    contact.put("Shop_Phone", shopPhone);
                    contact.put("Item_Name", itemName);
                    contact.put("Item_Rate", itemRate);
                    contact.put("Item_Time", itemTime);
                    contact.put("Date", bookingDate);
                    contact.put("TimeBooked", timeBooked);
                    contact.put("Customer_Name", customerName);
                    contact.put("Customer_Phone", customerPhone);
                    contact.put("Seat", seat);
                    contact.put("Pay_Method", payMethod);
                    contact.put("Payment_Id", paymentId);
                    bookingsList.add(contact);
                    // Dismissing inside the loop repeats once per entry; the call after the loop
                    // also covers an empty array.
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();

            }

            // Reached for every status that parsed, including "no data", so the view always gets
            // an adapter, empty when nothing was added.
            BookingListAdapter myadapt = new BookingListAdapter(bookingsList, Shop_View_Bookings.this);
            bookingsListView.setAdapter(myadapt);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Same parse as showBookings for the all-bookings view, but it reports "no data" with a
     * Snackbar. It attaches an adapter only on "Success", so for other statuses the view stays
     * empty.
     */
    protected void displayBookings() {
        bookingsList.clear();
        bookingsListView.setAdapter(null);

        try {
            JSONObject jsonObject = new JSONObject(shopResponse);
            bookingsArray = jsonObject.getJSONArray("result");
            // the status of the last entry decides how the response is handled
            for (int i = 0; i < bookingsArray.length(); i++) {
                JSONObject c = bookingsArray.getJSONObject(i);
                status=c.getString("Status");
            }
            if (status.equals("no data")) {
                progressDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), "No data Available", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            } else if (status.equals("Success")) {
                progressDialog.dismiss();
                for (int i = 0; i < bookingsArray.length(); i++) {
                    JSONObject c = bookingsArray.getJSONObject(i);
                    status=c.getString("Status");
                    shopName=c.getString("Shop_Name");
                    shopPhone=c.getString("Shop_Phone");
                    itemName=c.getString("Item_Name");
                    itemRate=c.getString("Item_Rate");
                    itemTime=c.getString("Item_Time");
                    bookingDate=c.getString("Date");
                    timeBooked=c.getString("TimeBooked");
                    customerName=c.getString("Customer_Name");
                    customerPhone=c.getString("Customer_Phone");
                    seat=c.getString("Seat");
                    payMethod=c.getString("Pay_Method");
                    paymentId=c.getString("Payment_Id");

                    HashMap<String, String> contact = new HashMap<String, String>();
                    contact.put("Shop_Name", shopName);
                    contact.put("Shop_Phone", shopPhone);
                    contact.put("Item_Name", itemName);
                    contact.put("Item_Rate", itemRate);
                    contact.put("Item_Time", itemTime);
                    contact.put("Date", bookingDate);
                    contact.put("TimeBooked", timeBooked);
                    contact.put("Customer_Name", customerName);
                    contact.put("Customer_Phone", customerPhone);
                    contact.put("Seat", seat);
                    contact.put("Pay_Method", payMethod);
                    contact.put("Payment_Id", paymentId);
                    bookingsList.add(contact);
                }
                // The cancel adapter is used only for the full list; the by-date view uses
                // BookingListAdapter instead.
                BookingCancelAdapter myadapt= new BookingCancelAdapter(bookingsList,Shop_View_Bookings.this);
                myadapt.notifyDataSetChanged();
                bookingsListView.setAdapter(myadapt);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__view__bookings);
        // Shows the up arrow in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        bookingsList = new ArrayList<>();
        bookingsListView=(ListView)findViewById(R.id.bookings_list_view);
        dateButton = (ImageButton) findViewById(R.id.ShopBookDateCalender);
        pendingCancelText=(TextView)findViewById(R.id.txtShop_Pending_Cancel);

        // Missing keys fall back to "", which is then posted as an empty
        // value.
        SharedPreferences shopLoginDetails = getSharedPreferences("Shop_Login_Details",MODE_PRIVATE);
        loginShopName = shopLoginDetails.getString("SName","");
        loginShopPhone = shopLoginDetails.getString("SPhone","");
        loginRegDate = shopLoginDetails.getString("SRegDate","");

        try{
            SimpleDateFormat simpleDateFormat;
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // A stored value not in yyyy-MM-dd form (for example the "" default) throws, and the
            // empty catch leaves registrationDate unchanged.
            registrationDate = simpleDateFormat.parse(loginRegDate);
        }catch (Exception e){}

        // The first load always shows all bookings; the date filter applies only after the user
        // picks a date.
        fetchBookings();

        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                DatePickerDialog dateDialog = new DatePickerDialog(Shop_View_Bookings.this, new DatePickerDialog.OnDateSetListener(){
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The month is zero-based, so dayOfMonth 5 with monthOfYear 2 gives "5-3-"
                        // followed by the year, without zero padding.
                        String dateString = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                        selectedDateString=dateString;
                        fetchBookingsByDate();
                    }
                }
                        ,pickerYear, pickerMonth, pickerDay);
                // Each open starts the picker at today's date, whatever was picked before.
                dateDialog.updateDate(Calendar.getInstance().get(Calendar.YEAR),Calendar.getInstance().get(Calendar.MONTH),Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                dateDialog.setTitle("Select Date");
                dateDialog.setIcon(R.mipmap.ic_launcher_icon);
                dateDialog.show();
            }
        });

        pendingCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the pending-cancellation screen; coming back triggers onRestart, which
                // reloads the full list.
                Intent pendingCancelIntent = new Intent(getApplicationContext(),Shop_Cancel_Pending.class);
                startActivity(pendingCancelIntent);
            }
        });

    }

    @Override
    public void onRestart(){
        super.onRestart();
        fetchBookings();
    }
}
