/*
 * Lets a customer view one booking and cancel it. onCreate reads the booking from the launching
 * intent's extras, fills the text views and starts a background request for the shop's details,
 * whose reply supplies a header image URL that a second task loads. Tapping the cancel button asks
 * for confirmation, then sends the booking to one of two cancel endpoints, chosen by the pay
 * method. The result handlers read a single Status value and show a matching dialog that closes
 * the screen. All tasks share the response, results, status and pDialog fields, so each handler
 * reads whatever the most recent task stored there.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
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

public class Customer_View_Booking_Cancel extends AppCompatActivity {

    /**
     * Booking fields are set from intent extras in onCreate and read when a cancel task is
     * started. response holds the raw reply of whichever request finished last, status holds the
     * Status value last parsed from it, and cancelId and appKey are sent with each cancel request.
     */
    String shopName, shopPhone, customerName, customerPhone, bookingDate, bookingTime, itemName, itemRate, total, seat, payMethod, paymentId, status, response, imageUrl, cancelId, appKey;
    TextView shopNameView, shopPhoneView, dateView, timeView, itemNameView, itemRateView, totalView, seatView, paymentIdView;
    ImageView backgroundImage;
    Button cancelButton;
    /**
     * Shared by every task: each onPreExecute replaces it with a new dialog, and the result
     * handlers or ImageLoadTask dismiss whichever dialog is current at that moment.
     */
    ProgressDialog pDialog;
    /**
     * Reused by all three result handlers; each one replaces it with the "result" array of the
     * reply it is parsing.
     */
    JSONArray results = null;
    /**
     * Started on the cancel button when it is tapped, fading the view from full opacity to 80
     * percent.
     */
    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

    /**
     * Posts the booking to the SofPay cancel endpoint in the background and passes the reply to
     * showSofPayResult on the UI thread.
     */
    private void cancelSofPay(){
        class CancelSofPayTask extends AsyncTask<String,String,String>{
            /**
             * Set only inside doInBackground and read in onPostExecute, which AsyncTask runs after
             * the background work has finished.
             */
            Boolean error = false;
            @Override
            protected String doInBackground(String... strings) {
                String result;
                try {
                    // The indexes must follow the argument order of the execute call at the end of
                    // cancelSofPay; shifting one would send a value under the wrong key.
                    String shopName = strings[0];
                    String shopPhone = strings[1];
                    String cusName = strings[2];
                    String cusPhone = strings[3];
                    String bDate = strings[4];
                    String bTime = strings[5];
                    String itemName = strings[6];
                    String itemRate = strings[7];
                    String seatNo = strings[8];
                    String payMethod = strings[9];
                    String payId = strings[10];
                    String cancelId = strings[11];
                    String keyName = strings[12];

                    String sendingCusData = "";
                    // Builds a form-urlencoded body in which both key and value are UTF-8
                    // URL-encoded, so a shop name such as "A B" is sent as "A+B" and an ampersand
                    // inside a value cannot split a pair.
                    sendingCusData = URLEncoder.encode(CustomerBookingKeys.sellerNameKey(), "UTF-8") + "=" +URLEncoder.encode(shopName, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.sellerPhoneKey(), "UTF-8") + "=" + URLEncoder.encode(shopPhone, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.customerNameKey(), "UTF-8") + "=" + URLEncoder.encode(cusName, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.customerPhoneKey(), "UTF-8") + "=" + URLEncoder.encode(cusPhone, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.bookingDateKey(), "UTF-8") + "=" + URLEncoder.encode(bDate, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.bookingTimeKey(), "UTF-8") + "=" + URLEncoder.encode(bTime, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.itemNameKey(), "UTF-8") + "=" + URLEncoder.encode(itemName, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.itemRateKey(), "UTF-8") + "=" + URLEncoder.encode(itemRate, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.seatKey(), "UTF-8") + "=" + URLEncoder.encode(seatNo, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.payMethodKey(), "UTF-8") + "=" + URLEncoder.encode(payMethod, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.paymentIdKey(), "UTF-8") + "=" + URLEncoder.encode(payId, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.cancelIdKey(), "UTF-8") + "=" + URLEncoder.encode(cancelId, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.keyName(), "UTF-8") + "=" + URLEncoder.encode(keyName, "UTF-8");

                    // With doOutput enabled, an HTTP connection sends the written body as a POST
                    // request.
                    URL url = new URL(ApiEndpoints.cancelSofPayUrl());
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                    // The body has to be flushed before getInputStream is called, because reading
                    // the reply is what completes the request.
                    wr.write(sendingCusData);
                    wr.flush();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();

                    // Only the first line of the reply is kept, so the server's JSON has to arrive
                    // on a single line to be parsed whole.
                    String line = reader.readLine();

                    if (line != null) {
                        sb.append(line);
                    }

                    result = sb.toString();
                } catch (Exception e) {
                    // The returned text then starts with "Exception:", which is not JSON, so the
                    // later parse in showSofPayResult throws JSONException and lands in its catch
                    // block.
                    error = true;
                    result = new String("Exception: " + e.getMessage());
                }
                return result;
            }

            /**
             * Runs on the UI thread before doInBackground, so the non-cancelable progress dialog
             * is on screen for the whole request.
             */
            protected void onPreExecute() {
                super.onPreExecute();
                pDialog = new ProgressDialog(Customer_View_Booking_Cancel.this);
                pDialog.setTitle("E-Salon");
                pDialog.setIcon(R.mipmap.ic_launcher_icon);
                pDialog.setMessage("Loading...");
                pDialog.setCancelable(false);
                pDialog.setCancelable(false);

                pDialog.show();
            }

            protected void onPostExecute(String s) {
                // On failure the dialog is dismissed and a toast is shown here, but
                // showSofPayResult still runs below; its JSON parse fails and its catch block
                // calls dismiss on the same dialog again.
                if (error){
                    pDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(s);
                // Stored in the shared field because showSofPayResult takes no argument and reads
                // response directly.
                response = s;
                showSofPayResult();
            }
        }

        // The field values are copied into the varargs array when execute is called, so clearing
        // payMethod right after this call does not change what the running task sends.
        CancelSofPayTask task = new CancelSofPayTask();
        task.execute(shopName, shopPhone, customerName, customerPhone, bookingDate, bookingTime, itemName, itemRate, seat, payMethod, paymentId, cancelId, appKey);
    }

    /**
     * Same request and body as cancelSofPay, but posted to the PayU cancel endpoint and handed to
     * showPayUResult.
     */
    private void cancelPayU(){
        class CancelPayUTask extends AsyncTask<String,String,String>{
            Boolean error = false;
            @Override
            protected String doInBackground(String... strings) {
                String result;
                try {
                    String shopName = strings[0];
                    String shopPhone = strings[1];
                    String cusName = strings[2];
                    String cusPhone = strings[3];
                    String bDate = strings[4];
                    String bTime = strings[5];
                    String itemName = strings[6];
                    String itemRate = strings[7];
                    String seatNo = strings[8];
                    String payMethod = strings[9];
                    String payId = strings[10];
                    String cancelId = strings[11];
                    // Index order matches the execute call at the end of cancelPayU, which passes
                    // the same thirteen fields as the SofPay variant.
                    String keyName = strings[12];

                    String sendingCusData = "";
                    sendingCusData = URLEncoder.encode(CustomerBookingKeys.sellerNameKey(), "UTF-8") + "=" +URLEncoder.encode(shopName, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.sellerPhoneKey(), "UTF-8") + "=" + URLEncoder.encode(shopPhone, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.customerNameKey(), "UTF-8") + "=" + URLEncoder.encode(cusName, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.customerPhoneKey(), "UTF-8") + "=" + URLEncoder.encode(cusPhone, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.bookingDateKey(), "UTF-8") + "=" + URLEncoder.encode(bDate, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.bookingTimeKey(), "UTF-8") + "=" + URLEncoder.encode(bTime, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.itemNameKey(), "UTF-8") + "=" + URLEncoder.encode(itemName, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.itemRateKey(), "UTF-8") + "=" + URLEncoder.encode(itemRate, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.seatKey(), "UTF-8") + "=" + URLEncoder.encode(seatNo, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.payMethodKey(), "UTF-8") + "=" + URLEncoder.encode(payMethod, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.paymentIdKey(), "UTF-8") + "=" + URLEncoder.encode(payId, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.cancelIdKey(), "UTF-8") + "=" + URLEncoder.encode(cancelId, "UTF-8");
                    sendingCusData += "&"+ URLEncoder.encode(CustomerBookingKeys.keyName(), "UTF-8") + "=" + URLEncoder.encode(keyName, "UTF-8");

                    // Only the endpoint differs from the SofPay request; the thirteen key-value
                    // pairs are identical.
                    URL url = new URL(ApiEndpoints.cancelPayUUrl());
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                    wr.write(sendingCusData);
                    wr.flush();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();

                    String line = reader.readLine();

                    if (line != null) {
                        sb.append(line);
                    }

                    result = sb.toString();
                } catch (Exception e) {
                    error = true;
                    result = new String("Exception: " + e.getMessage());
                }
                return result;
            }

            protected void onPreExecute() {
                super.onPreExecute();
                pDialog = new ProgressDialog(Customer_View_Booking_Cancel.this);
                pDialog.setTitle("E-Salon");
                pDialog.setIcon(R.mipmap.ic_launcher_icon);
                pDialog.setMessage("Loading...");
                pDialog.setCancelable(false);
                pDialog.show();
            }

            /**
             * Mirrors the SofPay handler: on error it dismisses and toasts, then still passes the
             * exception text on to showPayUResult, whose catch block dismisses again.
             */
            protected void onPostExecute(String s) {
                if (error){
                    pDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(s);
                response = s;
                showPayUResult();
            }
        }

        CancelPayUTask task = new CancelPayUTask();
        task.execute(shopName, shopPhone, customerName, customerPhone, bookingDate, bookingTime, itemName, itemRate, seat, payMethod, paymentId, cancelId, appKey);
    }

    /**
     * Requests the shop record for shopPhone; its reply goes through the shared response field to
     * loadShopImages, which starts loading the header image.
     */
    private void fetchShopDetails(){
        class FetchShopDetailTask extends AsyncTask<String,String,String> {
            @Override
            protected String doInBackground(String... strings) {
                String result;
                try {
                    String shopPhone = strings[0];

                    String sendingCusData = "";
                    // The body has one pair, with the literal key "phone" and the shop's phone
                    // number as its value.
                    sendingCusData = URLEncoder.encode("phone", "UTF-8") + "=" +URLEncoder.encode(shopPhone, "UTF-8");

                    URL url = new URL(ApiEndpoints.shopDetailsUrl());
                    URLConnection conn = url.openConnection();
                    // The encoded body is printed to standard output before it is sent.
                    System.out.println(sendingCusData);
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                    wr.write(sendingCusData);
                    wr.flush();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();

                    String line = reader.readLine();

                    if (line != null) {
                        sb.append(line);
                    }

                    result = sb.toString();
                } catch (Exception e) {
                    result = new String("Exception: " + e.getMessage());
                }
                return result;
            }

            /**
             * This dialog stays up until loadShopImages dismisses it on a non-success reply or
             * ImageLoadTask dismisses it once the image has loaded.
             */
            protected void onPreExecute() {
                super.onPreExecute();
                pDialog = new ProgressDialog(Customer_View_Booking_Cancel.this);
                pDialog.setTitle("Booking");
                pDialog.setIcon(R.mipmap.ic_launcher_icon);
                pDialog.setMessage("Loading...");
                pDialog.setCancelable(false);
                pDialog.show();
            }

            /**
             * No error flag here: an exception text reaches loadShopImages as if it were a reply,
             * fails JSON parsing there, and the catch block dismisses the dialog.
             */
            protected void onPostExecute(String s) {
                System.out.println(s);
                response = s;
                loadShopImages();
            }
        }

        FetchShopDetailTask task = new FetchShopDetailTask();
        task.execute(shopPhone);
    }

    /**
     * Parses response as an object holding a "result" array and picks one of four dialogs from the
     * Status string, dismissing the progress dialog first in each branch.
     */
    protected void showSofPayResult(){
        try {
            JSONObject jsonObject = new JSONObject(response);
            results = jsonObject.getJSONArray("result");

            // Each entry overwrites status, so only the last entry's Status decides the branch;
            // with an empty array status keeps the value it already held.
            for(int i = 0; i<results.length(); i++) {
                JSONObject jo = results.getJSONObject(i);
                status = jo.getString("Status");
            }
            // Only the four exact, case-sensitive strings "Failed", "Success", "Cannot Cancel" and
            // "no balance" are matched; any other value matches no branch.
            if (status.equals("Failed")){
                pDialog.dismiss();
                final AlertDialog.Builder a_builder = new AlertDialog.Builder(Customer_View_Booking_Cancel.this);
                a_builder.setTitle("Failed !").setIcon(R.mipmap.ic_launcher_icon).setMessage("Failed to Cancel Booking.\nTry again.").setCancelable(false).
                        setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Every branch closes the activity when Ok is pressed, and
                                // setCancelable(false) means the dialog cannot be closed any other
                                // way.
                                finish();
                            }
                        });
                AlertDialog a_dialog = a_builder.create();
                a_dialog.show();
            }
            else if (status.equals("Success")){
                pDialog.dismiss();
                final AlertDialog.Builder a_builder = new AlertDialog.Builder(Customer_View_Booking_Cancel.this);
                // The refunded amount shown here is itemRate, the value of the Item_Rate extra,
                // not total.
                a_builder.setTitle("Success !").setIcon(R.mipmap.ic_launcher_icon).setMessage("Booking Cancelled Succesfully.\nRs. " + itemRate  + " is Refunded to your Account.").setCancelable(false).
                        setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        });
                AlertDialog a_dialog = a_builder.create();
                a_dialog.show();
            }
            else if (status.equals("Cannot Cancel")){
                pDialog.dismiss();
                final AlertDialog.Builder a_builder = new AlertDialog.Builder(Customer_View_Booking_Cancel.this);
                a_builder.setTitle("Time Over !").setMessage("You Cannot Cancel This Booking.").setIcon(R.mipmap.ic_launcher_icon).setCancelable(false).
                        setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        });
                AlertDialog a_dialog = a_builder.create();
                a_dialog.show();
            }
            else if (status.equals("no balance")){
                pDialog.dismiss();
                final AlertDialog.Builder a_builder = new AlertDialog.Builder(Customer_View_Booking_Cancel.this);
                // The shop's name and phone number from the extras are built into the message so
                // the customer can ask the shop for the refund by hand.
                a_builder.setTitle("Pending !").setMessage("Your Booking Cancellation is on pending. " +
                        "Please Contact " + shopName + " at " + shopPhone + " for Refund of Rs." + itemRate + " to your sofpay Account.").
                        setIcon(R.mipmap.ic_launcher_icon).setCancelable(false).
                        setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        });
                AlertDialog a_dialog = a_builder.create();
                a_dialog.show();
            }
        } catch (JSONException e) {
            // A reply that is not a JSON object with a "result" array, including the exception
            // text from a failed request, ends up here with only the progress dialog dismissed.
            e.printStackTrace();
            pDialog.dismiss();
        }
    }

    /**
     * Same four-way status handling as showSofPayResult, used for PayU cancellations.
     */
    protected void showPayUResult(){
        try {
            JSONObject jsonObject = new JSONObject(response);
            results = jsonObject.getJSONArray("result");

            // As in the SofPay handler, the last entry's Status is the one that counts.
            for(int i = 0; i<results.length(); i++) {
                JSONObject jo = results.getJSONObject(i);
                status = jo.getString("Status");
            }
            if (status.equals("Failed")){
                pDialog.dismiss();
                final AlertDialog.Builder a_builder = new AlertDialog.Builder(Customer_View_Booking_Cancel.this);
                a_builder.setTitle("Failed !").setIcon(R.mipmap.ic_launcher_icon).setMessage("Failed to Cancel Booking.\nTry again.").setCancelable(false).
                        setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        });
                AlertDialog a_dialog = a_builder.create();
                a_dialog.show();
            }
            else if (status.equals("Success")){
                pDialog.dismiss();
                final AlertDialog.Builder a_builder = new AlertDialog.Builder(Customer_View_Booking_Cancel.this);
                // Unlike the SofPay success message, this one states no refund amount.
                a_builder.setTitle("Success !").setIcon(R.mipmap.ic_launcher_icon).setMessage("Booking Cancelled Succesfully.").setCancelable(false).
                        setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        });
                AlertDialog a_dialog = a_builder.create();
                a_dialog.show();
            }
            else if (status.equals("Cannot Cancel")){
                pDialog.dismiss();
                final AlertDialog.Builder a_builder = new AlertDialog.Builder(Customer_View_Booking_Cancel.this);
                a_builder.setTitle("Time Over !").setMessage("You Cannot Cancel This Booking.").setIcon(R.mipmap.ic_launcher_icon).setCancelable(false).
                        setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        });
                AlertDialog a_dialog = a_builder.create();
                a_dialog.show();
            }
            else if (status.equals("no balance")){
                pDialog.dismiss();
                final AlertDialog.Builder a_builder = new AlertDialog.Builder(Customer_View_Booking_Cancel.this);
                // This pending message is the same text as in the SofPay handler and also mentions
                // a sofpay account.
                a_builder.setTitle("Pending !").setMessage("Your Booking Cancellation is on pending. " +
                        "Please Contact " + shopName + " at " + shopPhone + " for Refund of Rs." + itemRate + " to your sofpay Account.").
                        setIcon(R.mipmap.ic_launcher_icon).setCancelable(false).
                        setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        });
                AlertDialog a_dialog = a_builder.create();
                a_dialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            pDialog.dismiss();
        }
    }

    /**
     * Reads the shop-details reply and, on "Success", loads each entry's ImageURL into the header
     * image; the other outcomes only dismiss the progress dialog.
     */
    protected void loadShopImages(){
        try {
            JSONObject jsonObject = new JSONObject(response);
            results = jsonObject.getJSONArray("result");

            for(int i = 0; i<results.length(); i++) {
                JSONObject jo = results.getJSONObject(i);
                // As in the cancel handlers, status ends up holding the Status of the last entry.
                status = jo.getString("Status");
            }

            if (status.equals("Failed")){
                pDialog.dismiss();
            }
            else if (status.equals("Success")){
                // Every entry starts its own ImageLoadTask on the same backgroundImage view, so
                // with several entries the image whose task finishes last is the one left showing.
                for(int i = 0; i<results.length(); i++) {
                    JSONObject jo = results.getJSONObject(i);
                    imageUrl = jo.getString("ImageURL");
                    // The progress dialog is not dismissed on this path; each ImageLoadTask
                    // dismisses it in onPostExecute.
                    new ImageLoadTask(backgroundImage).execute(imageUrl);
                }
            }
            else {
                // Any status other than "Failed" or "Success" ends the same way as "Failed": no
                // image is loaded.
                pDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            pDialog.dismiss();
        }
    }

    /**
     * Downloads one image in the background and puts it into the ImageView given to the
     * constructor, then dismisses the shared progress dialog.
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                // BitmapFactory returns null when the stream cannot be decoded, and any exception
                // also leads to a null result.
                Bitmap bitmap = BitmapFactory.decodeStream(url.openStream());
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // Set the bitmap into ImageView
            imageView.setImageBitmap(bitmap);
            // Runs even when the bitmap is null, so the dialog is closed whether or not the
            // download succeeded; passing null to setImageBitmap leaves the view with no image.
            pDialog.dismiss();

        }
    }

    /**
     * Binds views, reads the booking from the intent, starts the shop-details request, formats the
     * booking time for display and wires up the cancel confirmation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__view__booking__cancel);

        // The current time in milliseconds as a decimal string, so each opening of this screen
        // sends its own id with the cancel request.
        cancelId = String.valueOf(System.currentTimeMillis());

        shopNameView = (TextView)findViewById(R.id.bShopName);
        shopPhoneView = (TextView)findViewById(R.id.bPhone);
        dateView = (TextView)findViewById(R.id.bDate);
        timeView = (TextView)findViewById(R.id.bTime);
        itemNameView = (TextView)findViewById(R.id.bItemName);
        itemRateView = (TextView)findViewById(R.id.bItemRate);
        totalView = (TextView)findViewById(R.id.bItemTotal);
        seatView = (TextView)findViewById(R.id.bSeatNo);
        paymentIdView = (TextView)findViewById(R.id.bPaymentId);

        backgroundImage = (ImageView)findViewById(R.id.bgheader_booking_cancel);

        cancelButton = (Button) findViewById(R.id.btn_cancel_booking);

        // Read once here and sent as the last form pair of either cancel request.
        appKey = AppConstants.appKey;

        Bundle extras = getIntent().getExtras();
        // Without extras every booking field stays null, no shop request is made and the toolbar
        // is not set up; the views are still filled with those null values below.
        if (extras != null){
            shopName = extras.getString("Shop_Name") ;
            shopPhone = extras.getString("Shop_Phone") ;
            customerName = extras.getString("Customer_Name") ;
            customerPhone = extras.getString("Customer_Phone") ;
            bookingDate = extras.getString("Date") ;
            bookingTime = extras.getString("Time") ;
            itemName = extras.getString("Item_Name") ;
            itemRate = extras.getString("Item_Rate") ;
            total = extras.getString("Total") ;
            seat = extras.getString("Seat") ;
            payMethod = extras.getString("Pay_Method");
            paymentId = extras.getString("Payment_Id");

            // Only starts the task; the request runs in the background while the toolbar setup
            // below continues on the UI thread.
            fetchShopDetails();

            Toolbar toolbar = (Toolbar) findViewById(R.id.MyToolbar_booking_cancel);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            CollapsingToolbarLayout collapsingToolbarLayout =(CollapsingToolbarLayout)findViewById(R.id.collapse_toolbar_booking_cancel);
            collapsingToolbarLayout.setTitle(shopName);
            collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
            collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
            collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        Date newDate = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Both the date and the time shown come from the Time extra, which is expected to hold
            // a full "yyyy-MM-dd HH:mm:ss" timestamp; the Date extra is not used for display.
            newDate = format.parse(bookingTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat format1 = new SimpleDateFormat("E dd MMMM yyyy");
        // A parsed value is shown as abbreviated weekday, two-digit day, full month name and year;
        // if parsing failed, the raw Time string is shown in both views.
        String bDate = newDate == null ? bookingTime : format1.format(newDate);
        // Twelve-hour clock with an AM/PM marker, for example 14:05 appears as 02:05 PM.
        SimpleDateFormat stf = new SimpleDateFormat("hh:mm aa");
        String bTime = newDate == null ? bookingTime : stf.format(newDate);

        shopNameView.setText(shopName);
        shopPhoneView.setText(shopPhone);
        dateView.setText(bDate);
        timeView.setText(bTime);
        itemNameView.setText(itemName);
        itemRateView.setText(itemRate);
        totalView.setText(total);
        seatView.setText(seat);
        paymentIdView.setText(paymentId);

        // The request is only started from the Yes button of a confirmation dialog, never directly
        // from the button tap.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonClick);

                final AlertDialog.Builder a_builder = new AlertDialog.Builder(Customer_View_Booking_Cancel.this);

                a_builder.setTitle("Cancel?");
                // This second setTitle call replaces the first, so the dialog is shown with the
                // title "E-Salon".
                a_builder.setTitle("E-Salon").setMessage("Do you really want to Cancel this Booking? You will loss the Booking charges and Rs." + itemRate + " will be Refunded to your Sofpay Account.").setIcon(R.mipmap.ic_launcher_icon).setCancelable(false).
                        setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only empty strings are rejected; a field that is null passes
                                // these equals checks.
                                if(!"".equals(payMethod) && !"".equals(shopName) && !"".equals(shopPhone) && !"".equals(customerName) &&  !"".equals(customerPhone) &&
                                        !"".equals(bookingDate) && !"".equals(bookingTime)){
                                    // payMethod is cleared after a SofPay cancellation so it is not sent twice
                                    if ("SofPay".equals(payMethod)){
                                        // Once payMethod has been set to null, pressing Yes again
                                        // matches neither branch below, so no second request is
                                        // sent.
                                        cancelSofPay();
                                        payMethod = null;
                                    } else if ("PayU".equals(payMethod)){
                                        // payMethod keeps its value after a PayU request, so a
                                        // second Yes sends another PayU cancellation.
                                        cancelPayU();
                                    }
                                } else {
                                    // Shown when any required field is an empty string; nothing is
                                    // sent to the server in that case.
                                    Toast.makeText(getApplicationContext(),"Error! \nPlease Try later.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).
                        setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes only the confirmation dialog; the screen stays open and
                                // the booking is not touched.
                                dialog.cancel();
                            }
                        });
                AlertDialog a_dialog = a_builder.create();
                a_dialog.show();
            }
        }
        );
    }
}
