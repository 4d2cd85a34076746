/*
 * Shows one booking passed in through intent extras and lets the shop cancel it after a
 * confirmation dialog. onCreate copies the extras into fields, formats the booked time for display
 * and wires the cancel button. A Yes answer calls sendCancelRequest, which posts every booking
 * field plus a request id and the session key on a background task. The reply passes through the
 * shared response field to showCancelResult, which picks a result dialog from the Status value. A
 * success opens the cancel-booking list, while the other handled outcomes close this screen.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public class Shop_View_Booking_Cancel extends AppCompatActivity {

    /**
     * Raw text of the cancel reply, or the "Exception: ..." text when the request failed; read by
     * showCancelResult.
     */
    String response;
    String status;
    String requestId;
    ProgressDialog progressDialog;
    JSONArray results = null;

    String customerPhone;
    String customerName;
    String shopPhone;
    String shopName;
    String itemName;
    String itemRate;
    String date;
    String time;
    String seat;
    String payMethod;
    String paymentId;
    String sessionKey;

    TextView customerNameTV;
    TextView customerPhoneTV;
    TextView itemNameTV;
    TextView itemRateTV;
    TextView dateTV;
    TextView timeTV;
    TextView seatTV;
    TextView payMethodTV;
    TextView paymentIdTV;
    Button cancelBooking;

    /**
     * Goes from 1.0 to 0.8 alpha and is started on the cancel button when it is tapped.
     */
    private AlphaAnimation fadeAnimation =
            new AlphaAnimation(1.0f, 0.8f);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__view__booking__cancel);

        // Current time in milliseconds as text, fixed when the screen is created and sent as the
        // cancel id, so every Yes tap on this screen sends the same id.
        requestId = String.valueOf(System.currentTimeMillis());

        customerNameTV = (TextView)findViewById(R.id.b_cancel_Customer_Name);
        customerPhoneTV = (TextView)findViewById(R.id.b_Cancel_Phone);
        dateTV = (TextView)findViewById(R.id.b_Cancel_Date);
        timeTV = (TextView)findViewById(R.id.b_Cancel_Time);
        itemNameTV = (TextView)findViewById(R.id.b_Cancel_ItemName);
        itemRateTV = (TextView)findViewById(R.id.b_Cancel_ItemRate);
        seatTV = (TextView)findViewById(R.id.b_Cancel_Seat);
        payMethodTV = (TextView)findViewById(R.id.b_Cancel_PayMethod);
        paymentIdTV = (TextView)findViewById(R.id.b_Cancel_PaymentId);

        cancelBooking = (Button)findViewById(R.id.btn_b_cancel_booking);

        // Copied once when the screen opens and sent as the last request field.
        sessionKey = AppConstants.sessionKey;

        Bundle extras = getIntent().getExtras();

        // Without extras every booking field stays null; the Yes check below compares against the
        // empty string only, so nulls are not caught there.
        if(extras!=null) {
            shopName = extras.getString("Shop_Name");
            shopPhone = extras.getString("Shop_Phone");

            customerName = extras.getString("Customer_Name");
            customerPhone = extras.getString("Customer_Phone");

            // Date is never displayed; it is only sent with the cancel request, while both the
            // date and time lines are derived from Time.
            date = extras.getString("Date");
            time = extras.getString("Time");

            itemName = extras.getString("Item_Name");
            itemRate = extras.getString("Item_Rate");

            seat = extras.getString("Seat");
            payMethod = extras.getString("Pay_Method");
            paymentId = extras.getString("Payment_Id");
        }

        // Time must arrive as "yyyy-MM-dd HH:mm:ss". A parse failure is only logged and leaves
        // bookedAt null, and the raw Time is then shown on both lines.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date bookedAt = null;
        try {
            bookedAt = parser.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Display formats are a short weekday name followed by day-month-year, and a 12-hour clock
        // with an AM/PM marker, so a booked time of 14:30:00 shows as 02:30 PM in an English
        // locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("E dd-MM-yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa");

        String dateText = bookedAt == null ? time : dateFormat.format(bookedAt);
        String timeText = bookedAt == null ? time : timeFormat.format(bookedAt);

        customerNameTV.setText(customerName);
        customerPhoneTV.setText(customerPhone);

        dateTV.setText(dateText);
        timeTV.setText(timeText);

        itemNameTV.setText(itemName);
        itemRateTV.setText(itemRate);

        seatTV.setText(seat);
        payMethodTV.setText(payMethod);
        paymentIdTV.setText(paymentId);

        // Tapping only opens the confirmation; nothing is sent until Yes passes the field check.
        cancelBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(fadeAnimation);

                AlertDialog.Builder AlertDialog_obj = new AlertDialog.Builder(
                        Shop_View_Booking_Cancel.this);
                AlertDialog_obj.setTitle("Cancel?");
                AlertDialog_obj
                        .setMessage("Do you really want to Cancel this Booking?" +
                                "\nCancel Charges will be Deducted from Your Sofpay Account")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // Only these six fields must be non-empty; seat, item, payment
                                // values and the session key are sent as they are.
                                if(!"".equals(shopName) && !"".equals(shopPhone) && !"".equals(customerName)
                                        && !"".equals(customerPhone) && !"".equals(date) && !"".equals(time)){

                                    sendCancelRequest();
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), "Error Occured. \nPlease Try later.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog1 = AlertDialog_obj.create();

                // show alert
                alertDialog1.show();

            }
        });

    }

    /**
     * Posts the cancel request on a background task and hands the reply to showCancelResult on the
     * main thread.
     */
    private void sendCancelRequest() {
        class CancelBookingsTask extends AsyncTask<String, Void, String> {

            /**
             * Set when doInBackground throws; onPostExecute then shows the connection toast before
             * handing the text on.
             */
            Boolean failed = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog= new ProgressDialog(Shop_View_Booking_Cancel.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                // Not cancelable, so the dialog stays up until onPostExecute, one of the status
                // branches or an unreadable reply dismisses it.
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(String result) {

                // After a failure the text is still parsed; "Exception: ..." is not JSON, so
                // showCancelResult ends in its JSONException branch.
                if(failed){
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }

                System.out.println(result);
                response = result;
                showCancelResult();
            }

            @Override
            protected String doInBackground(String... params) {
                try
                {
                    // Thirteen positional parameters; their indexes must match the array built
                    // where the task is executed, or values land under the wrong field names.
                    String oShopName = params[0];
                    String oShopPhone = params[1];
                    String customerName = params[2];
                    String customerPhone = params[3];
                    String datestring = params[4];
                    String timeString = params[5];
                    String seatNo = params[6];
                    String mItemName = params[7];
                    String mItemRate = params[8];
                    String mPaymentMethod = params[9];
                    String mPaymentId = params[10];
                    String cancelId = params[11];
                    String key = params[12];

                    // Each pair is URL-encoded as UTF-8, with the field names taken from
                    // ShopBookingKeys.
                    String data = URLEncoder.encode(ShopBookingKeys.shopNameKey(), "UTF-8") + "=" + URLEncoder.encode(oShopName, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopBookingKeys.shopPhoneKey(), "UTF-8") + "=" + URLEncoder.encode(oShopPhone, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopBookingKeys.customerNameKey(), "UTF-8") +"="+ URLEncoder.encode(customerName, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopBookingKeys.customerPhoneKey(), "UTF-8") +"="+ URLEncoder.encode(customerPhone, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopBookingKeys.bookingDateKey(), "UTF-8") +"="+ URLEncoder.encode(datestring, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopBookingKeys.bookingTimeKey(), "UTF-8") +"="+ URLEncoder.encode(timeString, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopBookingKeys.seatKey(), "UTF-8") +"="+ URLEncoder.encode(seatNo, "UTF-8");

                    data += "&" + URLEncoder.encode(ShopBookingKeys.itemNameKey(), "UTF-8") +"="+ URLEncoder.encode(mItemName, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopBookingKeys.itemRateKey(), "UTF-8") +"="+ URLEncoder.encode(mItemRate, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopBookingKeys.payMethodKey(), "UTF-8") +"="+ URLEncoder.encode(mPaymentMethod, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopBookingKeys.paymentIdKey(), "UTF-8") +"="+ URLEncoder.encode(mPaymentId, "UTF-8");
                    // requestId and sessionKey go last, as the cancel id and the key field.
                    data += "&" + URLEncoder.encode(ShopBookingKeys.cancelIdKey(), "UTF-8") +"="+ URLEncoder.encode(cancelId, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopBookingKeys.key(), "UTF-8") +"="+ URLEncoder.encode(key, "UTF-8");

                    URL url = new URL(ApiEndpoints.getCancelBookingUrl());

                    String text = "";
                    BufferedReader reader;
                    // Send data
                    URLConnection conn = url.openConnection();

                    // Output is enabled so the body is written; for an HTTP URL this makes the
                    // request a POST.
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
                        // Reading stops after the first line, so the JSON reply has to fit on one
                        // line to parse.
                        break;
                    }

                    text = sb.toString();

                    return text;
                }
                catch(Exception e)
                {
                    failed = true;
                    // Exceptions are turned into a text result instead of reaching the main
                    // thread.
                    return new String("Exception: " + e.getMessage());
                }
            }

        }

        CancelBookingsTask cancelTask = new CancelBookingsTask();
        // This order fixes the index each value has in doInBackground: booking fields first, then
        // requestId at index 11 and sessionKey at index 12.
        cancelTask.execute(new String[]{shopName, shopPhone, customerName, customerPhone, date, time, seat, itemName, itemRate, payMethod, paymentId, requestId, sessionKey});
    }

    /**
     * Expects an object with a "result" array; the Status of its last entry picks one of four
     * dialogs, each of which dismisses the progress dialog before showing.
     */
    protected void showCancelResult()
    {
        try {
            JSONObject jsonObject = new JSONObject(response);

            results = jsonObject.getJSONArray("result");

            // Each pass overwrites status, so only the final entry counts.
            for(int i=0; i<results.length(); i++)
            {
                JSONObject jo = results.getJSONObject(i);

                status = jo.getString("Status");
            }

            // The Failed, Cannot Cancel and no balance dialogs all close this screen from their OK
            // button; only Success navigates elsewhere.
            if(status.equals("Failed")){
                progressDialog.dismiss();
                AlertDialog.Builder AlertDialog_obj = new AlertDialog.Builder(
                        Shop_View_Booking_Cancel.this);
                AlertDialog_obj.setTitle("Failed !");
                AlertDialog_obj
                        .setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Failed to Cancel this Booking")
                        .setCancelable(false)
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        finish();
                                    }
                                });

                AlertDialog alertDialog1 = AlertDialog_obj.create();

                // show alert
                alertDialog1.show();
            }
            else if(status.equals("Success")){
                progressDialog.dismiss();
                AlertDialog.Builder AlertDialog_obj = new AlertDialog.Builder(
                        Shop_View_Booking_Cancel.this);
                AlertDialog_obj.setTitle("Success !");
                AlertDialog_obj
                        .setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Booking Cancelled Succesfully.")
                        .setCancelable(false)
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // With FLAG_ACTIVITY_CLEAR_TOP, if a Shop_Cancel_Booking
                                        // is already in the task, the activities above it, this
                                        // one included, are cleared from the task.
                                        Intent intent = new Intent(getApplicationContext(),Shop_Cancel_Booking.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                });

                AlertDialog alertDialog1 = AlertDialog_obj.create();

                // show alert
                alertDialog1.show();
            }
            else if(status.equals("Cannot Cancel")){
                progressDialog.dismiss();
                AlertDialog.Builder AlertDialog_obj = new AlertDialog.Builder(
                        Shop_View_Booking_Cancel.this);
                // Reached when the server answers "Cannot Cancel"; the dialog is titled as a time
                // limit and closes the screen like the Failed case.
                AlertDialog_obj.setTitle("Time Over !");
                AlertDialog_obj
                        .setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Failed to cancel this booking.")
                        .setCancelable(false)
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        finish();
                                    }
                                });

                AlertDialog alertDialog1 = AlertDialog_obj.create();

                // show alert
                alertDialog1.show();
            }
            else if(status.equals("no balance")){
                progressDialog.dismiss();
                AlertDialog.Builder AlertDialog_obj = new AlertDialog.Builder(
                        Shop_View_Booking_Cancel.this);
                // Reached on "no balance"; the message asks the shop to recharge, and OK closes
                // the screen.
                AlertDialog_obj.setTitle("No Balance !");
                AlertDialog_obj
                        .setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Failed to cancel this booking. Please Recharge your Account and try again.")
                        .setCancelable(false)
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        finish();
                                    }
                                });

                AlertDialog alertDialog1 = AlertDialog_obj.create();

                // show alert
                alertDialog1.show();
            }
        } catch (JSONException e) {
            // An unparsable reply, including the failure text, is only logged and removes the
            // spinner, leaving the booking on screen with no dialog.
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

}
