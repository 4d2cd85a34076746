/*
 * Runs the booking screen, where a customer ticks shop services, picks a date, a seat and a start
 * time, posts the booking and, on success, opens the payment screen. onCreate reads the shop
 * details from the launching intent, loads the shop's items and the customer's balance, and fills
 * a horizontal list of upcoming dates. Each network step is a local AsyncTask that posts
 * form-encoded fields, puts the reply's first line in the shared response field and passes control
 * to a show method, which parses a JSON object holding a "result" array. The steps are chained: a
 * date broadcast loads the seats, a seat pick loads the time slots, and a time broadcast sets the
 * chosen time. Ticking or unticking an item clears the slots, so a seat must be picked again
 * before a time can be chosen. The pay button checks every choice in turn before it submits.
 */
package com.alvaren.sofsis.booking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Booking extends AppCompatActivity {

    /**
     * Read from the "Customer_Login_Details" preferences; the email is read only when pay is
     * tapped, because only the payment screen uses it.
     */
    String customerName, customerEmail, customerPhone;
    /**
     * balance keeps the last Balance string shown; shopRef is set in onCreate and posted as the
     * final key field of a booking.
     */
    String balance, shopRef;
    TextView shopNameView, shopPhoneView, balanceView;
    ImageButton timeLeftButton, timeRightButton, dateLeftButton, dateRightButton;
    Spinner seatSpinner;
    Button payButton;
    /**
     * Shared by every task. Each task that shows a dialog replaces this reference, and the show
     * methods dismiss whichever dialog was created last.
     */
    ProgressDialog progressDialog;
    /**
     * status holds the Status of the last row parsed by any show method; response holds the raw
     * reply of the task that finished most recently.
     */
    String status, response;
    ArrayList<HashMap<String, String>> bookingList;
    /**
     * A fresh map is made for each seat number, so every spinner row keeps its own value.
     */
    HashMap<String, String> seatMap;

    private RecyclerView.LayoutManager dateLayoutManager, timeLayoutManager;
    private RecyclerView.Adapter dateAdapter, timeAdapter;

    private RecyclerView dateRecycler, timeRecycler;

    private Activity activity;
    private Context context;
    private RelativeLayout bookingLayout;

    /**
     * Shop fields come from intent extras. bookingDate holds a date label in "E dd MMMM yyyy" form
     * and bookingTime holds a time label; an empty string for either means the pay check asks for
     * it.
     */
    String shopName, shopPhone, shopAddress, shopType, shopBreak,
            shopHoliday, shopOpen, shopClose, shopSeat, itemName, itemRate, itemTime,
            seatCount, bookingDate = "", bookingTime = "", bookedTime, bookedDate;
    /**
     * Running sums for the ticked items, kept as Double. A value of 0.0 means no item is selected,
     * and both the pay button and the seat listener check for it.
     */
    Double totalRate = 0.0, totalTime = 0.0;
    /**
     * Names of the ticked items joined with ", " (a trailing separator included), posted as the
     * item name field and passed on to payment.
     */
    String selectedItems = null;
    /**
     * Item names in tick order. Unticking removes the first equal name, so this list and the
     * totals stay in step with the ticks.
     */
    List<String> selectedItemList = new ArrayList<>();
    /**
     * Start-time labels for the current seat and date. showTimeSlots appends to it, and a seat
     * pick or item change empties it.
     */
    List<String> timeSlots = new ArrayList<>();
    String seatNo = "";

    /**
     * These are copied into itemName, itemRate and itemTime when pay is tapped.
     */
    String pendingItemName = "",
            pendingItemRate = "",
            pendingItemTime = "";

    /**
     * Holds the last "result" array parsed. The show methods overwrite it in turn.
     */
    JSONArray results = null;

    final ArrayList<HashMap<String, String>> dateSlots = new ArrayList<>();
    /**
     * Filled by showSeats and backs the seat spinner; it is cleared before every reload, so seats
     * from an earlier date are not added twice.
     */
    final ArrayList<HashMap<String, String>> seatList = new ArrayList<HashMap<String, String>>();

    /**
     * A tap fades the view to 80% opacity. All four scroll buttons and the pay button share this
     * one animation.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1.0f, 0.8f);

    /**
     * Handles a picked date. It stores the label, rereads the customer name and phone, then
     * reloads the seat list for the shop.
     */
    private BroadcastReceiver dateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This local variable shadows the field, which is why the assignment below qualifies
            // it with Booking.this.
            String bookingDate = intent.getStringExtra("Booking_Date");

            SharedPreferences sharedPreferences = getSharedPreferences("Customer_Login_Details", MODE_PRIVATE);
            customerName = sharedPreferences.getString("CName", "");
            customerPhone = sharedPreferences.getString("CPhone", "");

            Booking.this.bookingDate = bookingDate;
            // showSeats only appends, so without this clear each new date would add another run of
            // seat numbers.
            seatList.clear();
            loadSeats();
        }
    };

    /**
     * Handles a picked time. It stores the label, then derives the two other forms that are sent
     * to the payment screen.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String time = intent.getStringExtra("Booking_Time");
            bookingTime = time;

            // The date label and the time label are joined with a space, so together they match
            // the combined pattern below: the day-and-month part is in the form onCreate writes,
            // then a 12-hour time with an AM/PM marker.
            String dateTime = bookingDate+" "+bookingTime;

            // Both this pattern and the one in onCreate use the default locale, so the day and
            // month names parse back the way they were written.
            SimpleDateFormat simpledateFormat = new SimpleDateFormat("E dd MMMM yyyy hh:mm aa");

            Date bdate = null;
            try {
                bdate = simpledateFormat.parse(dateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // bookedDate is the same day written as dd-MM-yyyy. bookedTime is a 24-hour timestamp,
            // so a time label of 02:30 PM becomes 14:30:00 in its time part.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            bookedDate = simpleDateFormat.format(bdate);

            SimpleDateFormat simpletimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            bookedTime = simpletimeFormat.format(bdate);
        }
    };

    /**
     * Fetches the shop's item list by shop phone, shows a loading dialog, and hands the reply to
     * showItems.
     */
    private void loadShopInfo() {
        class UpdateTask extends AsyncTask {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog = new ProgressDialog(Booking.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Object[] params) {
                // execute receives the String array itself as its varargs array, so this cast from
                // Object[] succeeds.
                return sendRequest((String[]) params);
            }

            protected void onPostExecute(Object result) {
                showResult((String) result);
            }

            protected String sendRequest(String... params) {
                try {

                    String phone = params[0];

                    // The body is a single form field, phone=<URL-encoded shop phone>.
                    String data = URLEncoder.encode("phone", "UTF-8") + "=" + URLEncoder.encode(phone, "UTF-8");

                    URL url = new URL(ApiUrls.shopItemsUrl());
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    // Enabling output lets the body below be written; for an HTTP URL this also
                    // turns the request into a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    // Opening the input stream sends the written body and waits for the server's
                    // reply.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    // Only the first line is read, so the server must return its JSON on one line
                    // for the show method to parse it.
                    String line = reader.readLine();

                    if (line != null) {
                        sb.append(line);
                    }
                    return sb.toString();

                } catch (Exception e) {
                    // A failure is returned as plain text. The JSON parse in the show method then
                    // throws, and its catch logs it and closes the loading dialog.
                    return new String("Exception: " + e.getMessage());
                }
            }

            /**
             * Runs on the UI thread from onPostExecute. It stores the reply in the shared field
             * first, because showItems reads it from there.
             */
            protected void showResult(String result) {
                System.out.println(result);
                response = result;
                showItems();
            }
        }

        // doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the
        // UI thread, so the dialog and views are touched only there.
        UpdateTask task = new UpdateTask();
        task.execute(new String[]{shopPhone});
    }

    /**
     * Posts the full booking to the booking endpoint and routes the reply to handleBookingResult,
     * which decides whether to move on to payment.
     */
    private void submitBooking() {

        class SubmitBooking extends AsyncTask {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog = new ProgressDialog(Booking.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Object[] params) {
                return sendRequest((String[]) params);
            }

            protected void onPostExecute(Object result) {
                showResult((String) result);
            }

            protected String sendRequest(String... params) {
                try {

                    // These indexes must match the order of the array passed to execute below,
                    // where index 12 is shopRef.
                    String shopName = params[0];
                    String shopPhone = params[1];
                    String shopOpen = params[2];
                    String shopClose = params[3];
                    String itemNames = params[4];
                    String totalRate = params[5];
                    String totalTime = params[6];
                    String bookingDate = params[7];
                    String bookingTime = params[8];
                    String seatNo = params[9];
                    String customerName = params[10];
                    String customerPhone = params[11];
                    String key = params[12];

                    // Each field name comes from CustomerShopKeys. Names and values are
                    // URL-encoded and joined with "&" into one form body.
                    String data = URLEncoder.encode(CustomerShopKeys.shopNameKey(), "UTF-8") + "=" + URLEncoder.encode(shopName, "UTF-8");

                    data += "&" + URLEncoder.encode(CustomerShopKeys.shopPhoneKey(), "UTF-8") + "=" + URLEncoder.encode(shopPhone, "UTF-8");

                    data += "&" + URLEncoder.encode(CustomerShopKeys.shopOpenKey(), "UTF-8") + "=" + URLEncoder.encode(shopOpen, "UTF-8");

                    data += "&" + URLEncoder.encode(CustomerShopKeys.shopCloseKey(), "UTF-8") + "=" + URLEncoder.encode(shopClose, "UTF-8");

                    data += "&" + URLEncoder.encode(CustomerShopKeys.itemNameKey(), "UTF-8") + "=" + URLEncoder.encode(itemNames, "UTF-8");

                    // The totals arrive as String.valueOf(Double), so a rate sum of 350 is posted
                    // as "350.0".
                    data += "&" + URLEncoder.encode(CustomerShopKeys.itemRateKey(), "UTF-8") + "=" + URLEncoder.encode(totalRate, "UTF-8");

                    data += "&" + URLEncoder.encode(CustomerShopKeys.itemTimeKey(), "UTF-8") + "=" + URLEncoder.encode(totalTime, "UTF-8");

                    data += "&" + URLEncoder.encode(CustomerShopKeys.dateKey(), "UTF-8") + "=" + URLEncoder.encode(bookingDate, "UTF-8");

                    data += "&" + URLEncoder.encode(CustomerShopKeys.timeKey(), "UTF-8") + "=" + URLEncoder.encode(bookingTime, "UTF-8");

                    data += "&" + URLEncoder.encode(CustomerShopKeys.seatNoKey(), "UTF-8") + "=" + URLEncoder.encode(seatNo, "UTF-8");

                    data += "&" + URLEncoder.encode(CustomerShopKeys.customerNameKey(), "UTF-8") + "=" + URLEncoder.encode(customerName, "UTF-8");

                    data += "&" + URLEncoder.encode(CustomerShopKeys.customerPhoneKey(), "UTF-8") + "=" + URLEncoder.encode(customerPhone, "UTF-8");

                    data += "&" + URLEncoder.encode(CustomerShopKeys.key(), "UTF-8") + "=" + URLEncoder.encode(key, "UTF-8");

                    URL url = new URL(ApiUrls.bookingUrl());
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
                    return new String("Exception: " + e.getMessage());
                }
            }

            protected void showResult(String result) {
                System.out.println(result);
                response = result;
                handleBookingResult();
            }
        }

        SubmitBooking task = new SubmitBooking();
        // Field values are read at the moment pay is tapped. Later ticks do not change a request
        // that is already in flight.
        task.execute(new String[]{shopName, shopPhone, shopOpen, shopClose, selectedItems,
                String.valueOf(totalRate), String.valueOf(totalTime), bookingDate, bookingTime, seatNo,
                customerName, customerPhone, shopRef});
    }


    /**
     * Asks the server for the free and booked windows of the chosen date, shop hours and seat,
     * then passes the reply to showTimeSlots.
     */
    private void loadTimeSlots() {

        class TimeSlotTask extends AsyncTask {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog = new ProgressDialog(Booking.this);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Object[] params) {
                return sendRequest((String[]) params);
            }

            protected void onPostExecute(Object result) {
                showResult((String) result);
            }

            protected String sendRequest(String... params) {
                try {

                    String date = params[0];
                    String open = params[1];
                    String close = params[2];
                    String phone = params[3];
                    String seat = params[4];

                    // Five form fields go in this order: date, open, close, shop_phone, seat.
                    String data = URLEncoder.encode("date", "UTF-8") + "=" + URLEncoder.encode(date, "UTF-8");

                    data += "&" + URLEncoder.encode("open", "UTF-8") + "=" + URLEncoder.encode(open, "UTF-8");

                    data += "&" + URLEncoder.encode("close", "UTF-8") + "=" + URLEncoder.encode(close, "UTF-8");

                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "=" + URLEncoder.encode(phone, "UTF-8");

                    data += "&" + URLEncoder.encode("seat", "UTF-8") + "=" + URLEncoder.encode(seat, "UTF-8");

                    URL url = new URL(ApiUrls.timeSlotsUrl());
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
                    return new String("Exception: " + e.getMessage());
                }
            }

            protected void showResult(String result) {
                System.out.println(result);
                response = result;
                showTimeSlots();
            }
        }

        TimeSlotTask task = new TimeSlotTask();
        // The seat spinner is filled only after a date broadcast, so bookingDate is already set
        // whenever a seat pick calls this.
        task.execute(new String[]{bookingDate, shopOpen, shopClose, shopPhone, seatNo});
    }

    /**
     * Fetches the shop's seat count. It shows no dialog of its own, so showSeats dismisses the
     * last one created.
     */
    private void loadSeats() {

        class SeatList extends AsyncTask {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Object[] params) {
                return sendRequest((String[]) params);
            }

            protected void onPostExecute(Object result) {
                showResult((String) result);
            }

            protected String sendRequest(String... params) {
                try {

                    String phone = params[0];
                    String data = URLEncoder.encode("phone", "UTF-8") + "=" + URLEncoder.encode(phone, "UTF-8");

                    URL url = new URL(ApiUrls.seatsUrl());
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
                    return new String("Exception: " + e.getMessage());
                }
            }

            protected void showResult(String result) {
                System.out.println(result);
                response = result;
                showSeats();
            }
        }

        SeatList task = new SeatList();
        task.execute(new String[]{shopPhone});
    }

    /**
     * Posts the customer's name and phone to get a balance. It shows no dialog, and showBalance
     * updates the balance view.
     */
    private void loadBalance() {

        class UpdateTask extends AsyncTask {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Object[] params) {
                return sendRequest((String[]) params);
            }

            protected void onPostExecute(Object result) {
                showResult((String) result);
            }

            protected String sendRequest(String... params) {
                try {

                    String customerName = params[0];
                    String customerPhone = params[1];
                    // The fields go as cname and cphone, taken from the values read out of
                    // preferences in onCreate.
                    String data = URLEncoder.encode("cname", "UTF-8") + "=" + URLEncoder.encode(customerName, "UTF-8");
                    data += "&" + URLEncoder.encode("cphone", "UTF-8") + "=" + URLEncoder.encode(customerPhone, "UTF-8");
                    URL url = new URL(ApiUrls.balanceUrl());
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
                    return new String("Exception: " + e.getMessage());
                }
            }

            protected void showResult(String result) {
                System.out.println(result);
                response = result;
                showBalance();
            }
        }

        UpdateTask task = new UpdateTask();
        task.execute(new String[]{customerName, customerPhone});
    }

    /**
     * Parses the shop's item list. A Failed status shows a dialog whose OK closes the screen, and
     * a Success status adds one checkbox per item row.
     */
    protected void showItems() {

        try {
            JSONObject jsonObj = new JSONObject(response);

            results = jsonObj.getJSONArray("result");

            // Only the last row's Status is kept, so a reply is treated as Failed or Success as a
            // whole.
            for (int i = 0; i < results.length(); i++) {
                JSONObject row = results.getJSONObject(i);
                status = row.getString("Status");
            }

            if (status.equals("Failed")) {

                progressDialog.dismiss();
                String text = "No Items Available";
                Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).setAction("Action", null).show();

                AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(this);

                alertDialogBuilder2.setTitle("Cannot Book now !");
                alertDialogBuilder2.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Shop Details are missing.\nTry again later")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        });
                AlertDialog alert2 = alertDialogBuilder2.create();
                alert2.show();

            } else if (status.equals("Success")) {

                progressDialog.dismiss();

                // One container holds the checkboxes. The other three show the selected names, the
                // total rate and the total time.
                LinearLayout itemLayout = (LinearLayout) findViewById(R.id.select_Item_Layout);
                LinearLayout itemNameLayout = (LinearLayout) findViewById(R.id.TotalItemsLayout);
                LinearLayout rateLayout = (LinearLayout) findViewById(R.id.TotalRateLayout);
                LinearLayout timeLayout = (LinearLayout) findViewById(R.id.TotalTimeLayout);

                for (int i = 0; i < results.length(); i++) {
                    JSONObject row = results.getJSONObject(i);
                    status = row.getString("Status");
                    itemName = row.getString("Item_Name");
                    itemRate = row.getString("Item_Rate");
                    itemTime = row.getString("Item_Time");

                    // Each row gets its own three summary TextViews. A click clears the containers
                    // and adds this row's views, filled from the shared list and totals.
                    CheckBox checkBox = new CheckBox(this);
                    final TextView itemText = new TextView(this);
                    final TextView rateText = new TextView(this);
                    final TextView tmText = new TextView(this);

                    checkBox.setText(itemName + " ( Rate : " + itemRate + " Time : " + itemTime + " minutes)");
                    checkBox.setTextColor(Color.parseColor("#2880b7"));
                    itemText.setTextColor(Color.parseColor("#ff66ad"));
                    rateText.setTextColor(Color.parseColor("#ff66ad"));
                    tmText.setTextColor(Color.parseColor("#ff66ad"));

                    // The listener needs its own copies, because the itemName, itemRate and
                    // itemTime fields are overwritten by the next row of the loop.
                    final String name = itemName, rate = itemRate, timetaken = itemTime;

                    itemLayout.addView(checkBox);
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (((CheckBox) v).isChecked()) {

                                // A view can have only one parent. Emptying the containers first
                                // detaches any views added by another checkbox, so addView below
                                // does not fail.
                                itemNameLayout.removeAllViews();
                                rateLayout.removeAllViews();
                                timeLayout.removeAllViews();

                                selectedItemList.add(name);

                                // Rate and time strings are parsed as doubles. Ticking items rated
                                // 200 and 150 gives 350.0, shown as "350.0 Rs", and times of 30
                                // and 45 give "75 Minutes".
                                totalRate = totalRate + Double.valueOf(rate);
                                totalTime = totalTime + Double.valueOf(timetaken);

                                itemText.setText("");
                                for (int i = 0; i < selectedItemList.size(); i++) {
                                    itemText.append(selectedItemList.get(i) + ", ");
                                }
                                selectedItems = itemText.getText().toString();

                                rateText.setText(totalRate + " Rs");
                                // %.0f rounds the minutes to a whole number for display only;
                                // totalTime itself keeps its fraction.
                                tmText.setText(String.format("%.0f", totalTime) + " Minutes");

                                itemNameLayout.addView(itemText);
                                rateLayout.addView(rateText);
                                timeLayout.addView(tmText);

                                // The slot length depends on totalTime, so the listed slots and
                                // any chosen time are discarded, and the seat must be picked again
                                // to reload them.
                                timeSlots.clear();
                                timeRecycler.setAdapter(null);
                                bookingTime = "";

                            } else {

                                itemNameLayout.removeAllViews();
                                rateLayout.removeAllViews();
                                timeLayout.removeAllViews();

                                // Removes the first matching name. Two items with the same name
                                // would still keep one entry.
                                selectedItemList.remove(name);

                                // Subtracting undoes the tick. With 350.0 ticked, unticking the
                                // 200 item leaves 150.0.
                                totalRate = totalRate - Double.valueOf(rate);
                                totalTime = totalTime - Double.valueOf(timetaken);

                                itemText.setText("");

                                for (int i = 0; i < selectedItemList.size(); i++) {
                                    itemText.append(selectedItemList.get(i) + ", ");
                                }

                                selectedItems = itemText.getText().toString();

                                rateText.setText(totalRate + " Rs");
                                tmText.setText(String.format("%.0f", totalTime) + " Minutes");

                                itemNameLayout.addView(itemText);
                                rateLayout.addView(rateText);
                                timeLayout.addView(tmText);

                                timeSlots.clear();
                                timeRecycler.setAdapter(null);
                                bookingTime = "";
                            }
                        }
                    });
                }

            } else {
                // Any other status just closes the loading dialog and adds no checkboxes.
                progressDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Acts on the booking reply. Holiday and Time up keep the user here to choose again, Failed
     * asks them to retry, and Success moves on to payment.
     */
    protected void handleBookingResult() {
        try {
            JSONObject jsonObj = new JSONObject(response);

            results = jsonObj.getJSONArray("result");

            for (int i = 0; i < results.length(); i++) {
                JSONObject row = results.getJSONObject(i);
                status = row.getString("Status");
            }

            // For a holiday, only a snackbar is shown. All selections stay, so just the date needs
            // to change.
            if (status.equals("Holiday")) {

                progressDialog.dismiss();
                String text = "Shop Holiday on Selected date!! \nSelect another Date";
                Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).setAction("Action", null).show();

            } else if (status.equals("Time up")) {

                progressDialog.dismiss();

                AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(this);

                alertDialogBuilder2.setTitle("Cannot Select this Time !");
                alertDialogBuilder2.setMessage("Cannot Select this Time. \nPlease Choose another Time.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert2 = alertDialogBuilder2.create();
                alert2.show();

            } else if (status.equals("Success")) {

                progressDialog.dismiss();

                // Passes every booking detail to the payment screen. finish then closes this
                // screen, so going back does not return to a completed booking.
                Intent i = new Intent(Booking.this, Customer_Booking_Payment.class);
                i.putExtra("Customer_Name", customerName);
                i.putExtra("Customer_Phone", customerPhone);
                i.putExtra("Customer_Email", customerEmail);
                i.putExtra("Shop_Name", shopName);
                i.putExtra("Shop_Phone", shopPhone);
                i.putExtra("Item_Name", selectedItems);
                i.putExtra("Item_Rate", String.valueOf(totalRate));
                i.putExtra("Item_Time", String.valueOf(totalTime));
                i.putExtra("Date", bookingDate);
                i.putExtra("Time", bookingTime);
                // These come from timeReceiver. Pay needs a non-empty bookingTime, which is set
                // only in that receiver, so both are filled by this point.
                i.putExtra("Time_Booked", bookedTime);
                i.putExtra("Date_Booked", bookedDate);
                i.putExtra("SeatNo", seatNo);

                startActivity(i);
                finish();

            } else if (status.equals("Failed")) {
                progressDialog.dismiss();

                AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(this);

                alertDialogBuilder2.setTitle("Booking Failed !");
                alertDialogBuilder2.setMessage("Error !\nPlease Try again.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert2 = alertDialogBuilder2.create();
                alert2.show();


            } else {
                // A status outside the four handled ones closes the dialog and leaves the screen
                // as it is.
                progressDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Turns the server's time windows into selectable start times. Each Free row is cut into
     * back-to-back slots of totalTime minutes.
     */
    protected void showTimeSlots() {

        try {
            JSONObject jsonObj = new JSONObject(response);

            results = jsonObj.getJSONArray("result");
            for (int i = 0; i < results.length(); i++) {
                JSONObject row = results.getJSONObject(i);
                status = row.getString("Status");
            }

            // The list is built only when the last row's status is Free or Booked. The loop below
            // skips Booked rows.
            if (status.equals("Free") || status.equals("Booked")) {
                progressDialog.dismiss();

                for (int j = 0; j < results.length(); j++) {
                    try {
                        JSONObject ob = results.getJSONObject(j);
                        status = ob.getString("Status");

                        if (status.equals("Free")) {
                            String timeF = ob.getString("Time From");
                            String timeT = ob.getString("Time To");

                            try {
                                // The server sends times as "yyyy-MM-dd HH:mm:ss", and the list
                                // shows them as 12-hour "hh:mm a" labels.
                                SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date startDate = serverFormat.parse(timeF);
                                SimpleDateFormat parser = new SimpleDateFormat("hh:mm a");
                                String d = parser.format(startDate);
                                Date endDate = serverFormat.parse(timeT);
                                SimpleDateFormat parser1 = new SimpleDateFormat("hh:mm a");
                                String de = parser1.format(endDate);
                                // Worked example: a Free window from 10:00 AM to 11:00 AM with
                                // totalTime 30. The first pass has a zero gap and adds nothing.
                                // The next pass adds 10:00 AM and the one after adds 10:30 AM.
                                // Then start passes 11:00 AM and the loop stops. A start time is
                                // added only when a full totalTime fits before stop. If every item
                                // was unticked while the reply was on its way, totalTime is zero and
                                // no slot is listed.
                                Double time = totalTime;
                                long start = startDate.getTime();
                                long stop = endDate.getTime();
                                long last = start;
                                while (time > 0 && start <= stop) {
                                    String from = parser.format(last);
                                    String to = parser.format(start);
                                    long diff = start - last;
                                    // The gap is in milliseconds; dividing by 1000 and 60 gives
                                    // whole minutes to compare with totalTime.
                                    long minutes = diff / 1000 / 60;
                                    if (minutes >= time) {
                                        timeSlots.add(from);
                                    }
                                    last = start;
                                    // Moves the window forward by the slot length in milliseconds;
                                    // 30 minutes adds 1,800,000. The cast drops any fraction of a
                                    // millisecond.
                                    start = (long) (start + (time * 60 * 1000));
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // A new adapter is set after each Free row, built on the same growing
                            // list, so the last one set shows the slots from every Free row.
                            timeAdapter = new BookingTimeAdapter(context, timeSlots);
                            timeRecycler.setAdapter(timeAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                progressDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the seat spinner from the shop's seat count. A Failed status closes the screen when
     * OK is pressed.
     */
    protected void showSeats() {

        try {
            JSONObject jsonObj = new JSONObject(response);

            results = jsonObj.getJSONArray("result");

            for (int i = 0; i < results.length(); i++) {
                JSONObject row = results.getJSONObject(i);
                status = row.getString("Status");
            }

            if (status.equals("Failed")) {

                progressDialog.dismiss();
                AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(this);

                alertDialogBuilder2.setTitle("Cannot Book now !");
                alertDialogBuilder2.setMessage("Shop Details are missing.\nTry again later")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        });
                AlertDialog alert2 = alertDialogBuilder2.create();
                alert2.show();

            } else if (status.equals("Success")) {

                progressDialog.dismiss();

                for (int i = 0; i < results.length(); i++) {
                    JSONObject row = results.getJSONObject(i);
                    status = row.getString("Status");
                    seatCount = row.getString("Seat");

                    // Seat must be a whole-number string. A value of "3" yields spinner rows 1, 2
                    // and 3.
                    int seatsize = Integer.parseInt(seatCount);

                    // the seat counter reuses the row index i
                    for (i = 1; i <= seatsize; i++) {
                        System.out.println(i);
                        seatMap = new HashMap<>();
                        seatMap.put("seat", String.valueOf(i));
                        seatList.add(seatMap);
                    }
                }

                // SimpleAdapter binds each map's "seat" value to the seatno view of the spinner
                // row layout.
                SimpleAdapter sp = new SimpleAdapter(Booking.this, seatList,
                        R.layout.spinner_seat_layout,
                        new String[]{"seat"},
                        new int[]{R.id.seatno});
                seatSpinner.setAdapter(sp);
                seatSpinner.setPrompt("Seat Number");
                seatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // position indexes seatList directly, since the spinner's rows are built
                        // from that list in order.
                        seatNo = seatList.get(position).get("seat");
                        timeSlots.clear();
                        timeRecycler.setAdapter(null);
                        // Slots cannot be sized without a total time, so with no item ticked the
                        // user is prompted instead and no request is sent.
                        if (totalTime.equals(0.0) || totalRate.equals(0.0)) {
                            Snackbar.make(findViewById(android.R.id.content), "Select an Item", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        } else {
                            // The previously chosen time belonged to the old seat, so it is
                            // cleared before the new slots load.
                            bookingTime = "";
                            loadTimeSlots();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

            } else {
                progressDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the customer's balance. A "no data" reply shows an error snackbar, and a Success reply
     * puts the last row's Balance in the view.
     */
    protected void showBalance() {

        try {
            JSONObject jsonObj = new JSONObject(response);

            results = jsonObj.getJSONArray("result");

            for (int i = 0; i < results.length(); i++) {
                JSONObject row = results.getJSONObject(i);
                status = row.getString("Status");
            }

            if (status.equals("no data")) {
                String text = "Error";
                Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).setAction("Action", null).show();
            } else if (status.equals("Success")) {

                for (int i = 0; i < results.length(); i++) {
                    JSONObject row = results.getJSONObject(i);
                    balance = row.getString("Balance");
                }

                balanceView.setText(balance);

            } else {
                // Any other status closes the shared loading dialog.
                progressDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the screen. Shop details come from extras, network loads start, date and time
     * receivers are registered, and the button handlers are attached.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);

        Bundle bundle = getIntent().getExtras();
        // Without extras, every shop field stays null.
        if (bundle != null) {

            shopName = bundle.getString("Shop_Name");
            shopPhone = bundle.getString("Shop_Phone");
            shopAddress = bundle.getString("Shop_Address");
            shopType = bundle.getString("Shop_Type");
            shopBreak = bundle.getString("Shop_Break");
            shopHoliday = bundle.getString("Shop_Holiday");
            shopOpen = bundle.getString("Shop_Open");
            shopClose = bundle.getString("Shop_Close");
            shopSeat = bundle.getString("Shop_Seat");

        }

        shopNameView = (TextView) findViewById(R.id.booking_shop_name);
        shopPhoneView = (TextView) findViewById(R.id.booking_shop_phone);
        balanceView = (TextView) findViewById(R.id.Balancebook);

        seatSpinner = (Spinner) findViewById(R.id.booking_select_seat);
        payButton = (Button) findViewById(R.id.booking_pay);

        timeLeftButton = (ImageButton) findViewById(R.id.timeLeft);
        timeRightButton = (ImageButton) findViewById(R.id.timeRight);
        dateLeftButton = (ImageButton) findViewById(R.id.dateLeft);
        dateRightButton = (ImageButton) findViewById(R.id.dateRight);

        bookingList = new ArrayList<>();

        shopNameView.setText(shopName);
        shopPhoneView.setText(shopPhone);

        // Posted as the key field of each booking request.
        shopRef = AppConstants.bookingKey;

        // loadShopInfo needs only shopPhone, so it can start here. loadBalance waits until the
        // customer name and phone have been read from preferences.
        loadShopInfo();

        SharedPreferences sharedPreferences = getSharedPreferences("Customer_Login_Details", MODE_PRIVATE);
        customerName = sharedPreferences.getString("CName", "");
        customerPhone = sharedPreferences.getString("CPhone", "");

        loadBalance();

        // The application context is used for the layout managers, the adapters and
        // LocalBroadcastManager; onDestroy unregisters with the same context.
        context = getApplicationContext();
        activity = Booking.this;

        bookingLayout = (RelativeLayout) findViewById(R.id.activity_booking);

        dateRecycler = (RecyclerView) findViewById(R.id.recycler_view_booking_date);
        timeRecycler = (RecyclerView) findViewById(R.id.recycler_view_booking_time);

        dateLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        dateRecycler.setLayoutManager(dateLayoutManager);

        timeLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        timeRecycler.setLayoutManager(timeLayoutManager);

        // Dates and times come in as local broadcasts on these two actions. Each receiver reads
        // its label from the intent extra.
        LocalBroadcastManager.getInstance(context).registerReceiver(dateReceiver, new IntentFilter("BROADCAST_BOOKING_DATE"));
        LocalBroadcastManager.getInstance(context).registerReceiver(timeReceiver, new IntentFilter("BROADCAST_BOOKING_TIME"));

        List<String> dates = new ArrayList<>();

        // Dates start tomorrow and go one per day while startCal is before endCal, which was set
        // ten days ahead at almost the same instant.
        Calendar startCal = Calendar.getInstance();
        startCal.add(Calendar.DATE, 1);
        Calendar endCal = Calendar.getInstance();
        endCal.add(Calendar.DATE, 10);

        while (startCal.before(endCal)) {
            // This pattern matches the date part that timeReceiver parses, so a label sent back in
            // a broadcast can be parsed again.
            dates.add(new SimpleDateFormat("E dd MMMM yyyy").format(startCal.getTime()));
            startCal.add(Calendar.DATE, 1);
        }

        dateAdapter = new BookingDateAdapter(context, dates);
        dateRecycler.setAdapter(dateAdapter);

        dateLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(clickAnimation);

                // Scrolls the date list by a fixed pixel distance; the time buttons below use 100
                // instead of 120.
                dateRecycler.smoothScrollBy(-120, 0);
            }
        });

        dateRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(clickAnimation);

                dateRecycler.smoothScrollBy(120, 0);
            }
        });

        timeLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(clickAnimation);

                timeRecycler.smoothScrollBy(-100, 0);
            }
        });

        timeRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(clickAnimation);

                timeRecycler.smoothScrollBy(100, 0);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);

                // Copies the pending item values into the item fields before the checks run.
                itemName = pendingItemName;
                itemRate = pendingItemRate;
                itemTime = pendingItemTime;

                // Preferences are read again at pay time, so the latest saved login details, now
                // including the email, go to the booking and payment screen.
                SharedPreferences sharedPreferences = getSharedPreferences("Customer_Login_Details", MODE_PRIVATE);
                customerName = sharedPreferences.getString("CName", "");
                customerEmail = sharedPreferences.getString("CEmail", "");
                customerPhone = sharedPreferences.getString("CPhone", "");

                // The checks run in order, and the first one that fails shows its dialog and
                // stops. submitBooking runs only when every check passes.
                if ("".equals(shopName)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Booking.this);

                    alertDialogBuilder.setTitle("Error");

                    alertDialogBuilder.setIcon(R.mipmap.ic_launcher_icon)
                            .setMessage("Shop Details are Missing. Please try again later")
                            .setCancelable(true)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                } else if ("".equals(shopPhone)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Booking.this);

                    alertDialogBuilder.setTitle("Error");

                    alertDialogBuilder.setIcon(R.mipmap.ic_launcher_icon)
                            .setMessage("Shop Details are Missing. Please try again later")
                            .setCancelable(true)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                } else if ("".equals(shopOpen)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Booking.this);

                    alertDialogBuilder.setTitle("Error");

                    alertDialogBuilder.setIcon(R.mipmap.ic_launcher_icon)
                            .setMessage("Shop Details are Missing. Please try again later")
                            .setCancelable(true)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                } else if ("".equals(shopClose)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Booking.this);

                    alertDialogBuilder.setTitle("Error");

                    alertDialogBuilder.setIcon(R.mipmap.ic_launcher_icon)
                            .setMessage("Shop Details are Missing. Please try again later")
                            .setCancelable(true)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                } else if (totalRate.equals(0.0)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Booking.this);

                    alertDialogBuilder.setTitle("Item? ");

                    alertDialogBuilder.setIcon(R.mipmap.ic_launcher_icon)
                            .setMessage("Select an Item.")
                            .setCancelable(true)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                } else if (totalTime.equals(0.0)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Booking.this);

                    alertDialogBuilder.setTitle("Item? ");

                    alertDialogBuilder.setIcon(R.mipmap.ic_launcher_icon)
                            .setMessage("Select an Item.")
                            .setCancelable(true)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                } else if ("".equals(bookingDate)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Booking.this);

                    alertDialogBuilder.setTitle("Date? ");

                    alertDialogBuilder.setIcon(R.mipmap.ic_launcher_icon)
                            .setMessage("Please Select Date.")
                            .setCancelable(true)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                } else if ("".equals(bookingTime)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Booking.this);

                    alertDialogBuilder.setTitle("Time? ");

                    alertDialogBuilder.setIcon(R.mipmap.ic_launcher_icon)
                            .setMessage("Please Select Time.")
                            .setCancelable(true)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                } else {
                    submitBooking();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both receivers with the same context used to register them, so no broadcast
        // reaches a destroyed screen.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(dateReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(timeReceiver);
    }
}
