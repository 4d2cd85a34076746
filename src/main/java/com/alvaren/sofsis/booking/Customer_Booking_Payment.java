/*
 * Runs the booking payment screen. It shows the chosen shop, item, date and time, loads the
 * customer's balance and the commission rates, and lets the customer pay either through the SofPay
 * option or through the PayUmoney SDK. Four AsyncTask inner classes post form data, read one line
 * of JSON back into the shared response field and hand off to a matching parse method on the UI
 * thread. The amount fields stay null until the commission reply succeeds, and the pay button will
 * not go further until then. A five-minute CountDownTimer, the back button and every failed
 * payment all end in submitBooking, whose reply handler returns to the home screen.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.payUMoney.sdk.PayUmoneySdkInitilizer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Customer_Booking_Payment extends AppCompatActivity {
    /**
     * Screen state filled from the launching intent in onCreate. response holds the raw text of
     * the most recent task reply and responseStatus the last Status parsed from it; whichever task
     * finishes last overwrites both. bookingRef and paymentKey are set once in onCreate. balance
     * and balanceText are written only by the success branches of the payment and balance parsers.
     */
    String customerName, customerPhone, customerEmail, shopName, shopPhone, itemName, itemRate,
            itemTime, bookingDate, bookingTime, dateBooked, timeBooked, seatNo, response, balanceText, responseStatus, bookingRef,balance,payuKey,payuMerchantId,paymentKey;
    TextView shopNameView, shopPhoneView, itemView, rateView, durationView, dateView, timeView, balanceView,timerView;
    /**
     * Reused by every parser, and each one replaces it with the "result" array of the reply it is
     * reading.
     */
    JSONArray resultArray = null;
    /**
     * These amounts stay null until parseCommissionDetails reaches its Success branch. The pay
     * button treats a null totalWithCharge or payuTotal as not loaded and shows an error instead
     * of a payment dialog.
     */
    Double commission = null;
    Double bookingCharge = null;
    Double totalWithCharge = null;
    Double payuCommission=null,totalCommission=null, payuCharge=null, payuTotal=null;
    Spinner paymentSpinner;
    Button payButton;
    /**
     * Shared by all tasks. Each task that shows a loader replaces this reference in onPreExecute,
     * and the parse methods dismiss whichever dialog it points to when they run.
     */
    ProgressDialog progressDialog;
    /**
     * Started in onCreate and cancelled on a successful payment or in onDestroy. If it runs out,
     * it calls submitBooking.
     */
    CountDownTimer countDownTimer;
    /**
     * Played on the pay button when tapped, dimming it from full opacity to 0.8.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.8F);

    /**
     * Asks the server for the payment hash before the SDK can start. The builder's parameters are
     * posted as form fields. Only a JSON reply with status "1" has its "result" set as the
     * merchant hash and launches the SDK activity, whose outcome arrives in onActivityResult. Any
     * other status shows the result text as a toast, a reply without a status key is ignored, and
     * a reply that is not JSON is only logged.
     */
    private void startPayuPayment(final PayUmoneySdkInitilizer.PaymentParam paymentParam) {
        Toast.makeText(this, "Please wait...", Toast.LENGTH_LONG).show();

        StringRequest stringRequest = null;
        try {
            // The request and its listeners are only built here; nothing is sent until the request
            // is added to a queue at the end of the method.
            stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.paymentHashUrl(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jObj = new JSONObject(response);

                                if (jObj.has("status")) {

                                    String status = jObj.optString("status");
                                    if (status == null || status.equals("1")) {
                                        String hash = jObj.getString("result");
                                        Log.i("app_activity", "Server calculated Hash :  " + hash);
                                        paymentParam.setMerchantHash(hash);
                                        // Starts the SDK payment screen for a result, and
                                        // onActivityResult handles the code it returns.
                                        PayUmoneySdkInitilizer.startPaymentActivityForResult(Customer_Booking_Payment.this, paymentParam);
                                    } else {

                                        Toast.makeText(Customer_Booking_Payment.this, jObj.getString("result"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Connection errors get the app's own string resource, while other Volley
                    // errors show their raw message.
                    if (error instanceof com.android.volley.NoConnectionError) {
                        Toast.makeText(Customer_Booking_Payment.this, getString(R.string.connect_to_internet), Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(Customer_Booking_Payment.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return paymentParam.getParams();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new request queue is created on every call.
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Unboxes payuTotal for the SDK builder. It is reached only from the gateway dialog, which the
     * pay button opens only after checking that payuTotal is not null.
     */
    private double getPayuAmount() {
        return payuTotal;
    }

    /**
     * Loads the commission rates and gateway credentials that every amount on this screen depends
     * on. It shows a non-cancellable loader before the request. The reply is parsed on the UI
     * thread by parseCommissionDetails, which dismisses that loader on Failed, on Success and on a
     * parse error.
     */
    public class CommissionTask extends AsyncTask<String, String, String> {

        protected String doRequest(String... params) {
            String result = "";
            String link = ApiEndpoints.commissionUrl();
            try {
                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                // No form fields are written: the connection is opened for output and flushed
                // empty. Only the first line of the reply is kept, so a reply spread over several
                // lines is cut at the first line break.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.flush();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = reader.readLine();
                if (line != null)
                    sb.append(line);
                result = sb.toString();
            } catch (Exception e) {
                // Errors come back as text starting with "Exception:". That text is not JSON, so
                // the parser falls into its JSONException branch and dismisses the loader.
                result = new String("Exception: " + e.getMessage());
            }
            return result;
        }

        protected void handleResult(String result) {
            System.out.println(result);
            // Stores the reply in the shared response field, which parseCommissionDetails reads
            // instead of taking a parameter.
            response = result;
            parseCommissionDetails();
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = new ProgressDialog(Customer_Booking_Payment.this);
            progressDialog.setTitle("E-Salon");
            progressDialog.setIcon(R.mipmap.ic_launcher_icon);
            progressDialog.setMessage("Loading...");
            // Not cancellable, so the screen stays blocked until a parse method dismisses the
            // dialog.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

    }

    /**
     * Posts the booking details with the plain commission rate to the booking endpoint and hands
     * the reply to handleBookingResponse, which always ends on the home screen. submitBooking is
     * the only caller and passes the ten values in the order read below.
     */
    public class BookingTask extends AsyncTask<String, String, String> {

        /**
         * Set on the background thread when the request throws, and read in handleResult on the UI
         * thread after AsyncTask hands over the result.
         */
        Boolean failed = false;

        protected String doRequest(String... params) {
            String result = "";
            String link = ApiEndpoints.bookingUrl();
            try {
                // Positions 0 to 9 must match the argument order in submitBooking. A shorter
                // array, or a null value given to URLEncoder, throws and is reported as a failed
                // connection.
                String shopName = params[0];
                String shopPhone = params[1];
                String itemName = params[2];
                String itemRate = params[3];
                String itemTime = params[4];
                String date = params[5];
                String time = params[6];
                String customerName = params[7];
                String customerPhone = params[8];
                String commission = params[9];
                // Builds the form-encoded body by hand. Each name and value is encoded separately,
                // so spaces and ampersands in shop or customer names cannot break the field list.
                // The server field names are literal, including "commision".
                String data = URLEncoder.encode("shop_name", "UTF-8") + "=" + URLEncoder.encode(shopName, "UTF-8");
                data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "=" + URLEncoder.encode(shopPhone, "UTF-8");
                data += "&" + URLEncoder.encode("item_name", "UTF-8") + "=" + URLEncoder.encode(itemName, "UTF-8");
                data += "&" + URLEncoder.encode("item_rate", "UTF-8") + "=" + URLEncoder.encode(itemRate, "UTF-8");
                data += "&" + URLEncoder.encode("item_time", "UTF-8") + "=" + URLEncoder.encode(itemTime, "UTF-8");
                data += "&" + URLEncoder.encode("date", "UTF-8") + "=" + URLEncoder.encode(date, "UTF-8");
                data += "&" + URLEncoder.encode("time", "UTF-8") + "=" + URLEncoder.encode(time, "UTF-8");
                data += "&" + URLEncoder.encode("customer_name", "UTF-8") + "=" + URLEncoder.encode(customerName, "UTF-8");
                data += "&" + URLEncoder.encode("customer_phone", "UTF-8") + "=" + URLEncoder.encode(customerPhone, "UTF-8");
                data += "&" + URLEncoder.encode("commision", "UTF-8") + "=" + URLEncoder.encode(commission, "UTF-8");

                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                System.out.println(data);
                // Enabling output makes the HTTP URLConnection send the written body as a POST.
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = reader.readLine();

                if (line != null)
                    sb.append(line);

                result = sb.toString();

            } catch (Exception e) {
                failed = true;
                result = new String("Exception: " + e.getMessage());
            }
            return result;
        }

        protected void handleResult(String result) {
            // On failure the loader is dismissed and a toast shown. The error text still goes on
            // to handleBookingResponse, where it fails JSON parsing and dismisses the loader a
            // second time.
            if (failed) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
            }
            System.out.println(result);
            response = result;
            handleBookingResponse();
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Any exception while building or showing the loader is swallowed, and the request
            // still runs.
            try {
                progressDialog = new ProgressDialog(Customer_Booking_Payment.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setTitle("E-Salon");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {

            }

        }

        @Override
        protected String doInBackground(String... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }


    }
    /**
     * Used by the SofPay option. It posts the booking plus seat number, payment reference and key
     * under the field names from BookingRecordKeys. The reply goes to handlePaymentResponse, which
     * reports Success, Failed, no balance or no data in dialogs.
     */
    public class PayuBookingTask extends AsyncTask<String, String, String> {

        Boolean failed = false;

        protected String doRequest(String... params) {
            String result = "";
            String link = ApiEndpoints.payuBookingUrl();
            try {
                String shopName = params[0];
                String shopPhone = params[1];
                String itemName = params[2];
                String itemRate = params[3];
                String itemTime = params[4];
                String date = params[5];
                String time = params[6];
                String customerName = params[7];
                String customerPhone = params[8];
                String commission = params[9];
                // Positions 10 to 12 extend the BookingTask list with the seat number, payment id
                // and key. submitPayuBooking supplies bookingRef as the payment id and paymentKey
                // as the key.
                String seatNo = params[10];
                String paymentId = params[11];
                String key = params[12];

                // Field names come from BookingRecordKeys rather than literals; the values are
                // URL-encoded the same way as in BookingTask.
                String data = URLEncoder.encode(BookingRecordKeys.shopNameKey(), "UTF-8") + "=" + URLEncoder.encode(shopName, "UTF-8");
                data += "&" + URLEncoder.encode(BookingRecordKeys.shopPhoneKey(), "UTF-8") + "=" + URLEncoder.encode(shopPhone, "UTF-8");
                data += "&" + URLEncoder.encode(BookingRecordKeys.itemNameKey(), "UTF-8") + "=" + URLEncoder.encode(itemName, "UTF-8");
                data += "&" + URLEncoder.encode(BookingRecordKeys.itemRateKey(), "UTF-8") + "=" + URLEncoder.encode(itemRate, "UTF-8");
                data += "&" + URLEncoder.encode(BookingRecordKeys.itemTimeKey(), "UTF-8") + "=" + URLEncoder.encode(itemTime, "UTF-8");
                data += "&" + URLEncoder.encode(BookingRecordKeys.dateKey(), "UTF-8") + "=" + URLEncoder.encode(date, "UTF-8");
                data += "&" + URLEncoder.encode(BookingRecordKeys.timeKey(), "UTF-8") + "=" + URLEncoder.encode(time, "UTF-8");
                data += "&" + URLEncoder.encode(BookingRecordKeys.customerNameKey(), "UTF-8") + "=" + URLEncoder.encode(customerName, "UTF-8");
                data += "&" + URLEncoder.encode(BookingRecordKeys.customerPhoneKey(), "UTF-8") + "=" + URLEncoder.encode(customerPhone, "UTF-8");
                data += "&" + URLEncoder.encode(BookingRecordKeys.commissionKey(), "UTF-8") + "=" + URLEncoder.encode(commission, "UTF-8");
                data += "&" + URLEncoder.encode(BookingRecordKeys.seatKey(), "UTF-8") + "=" + URLEncoder.encode(seatNo, "UTF-8");
                data += "&" + URLEncoder.encode(BookingRecordKeys.paymentIdKey(), "UTF-8") + "=" + URLEncoder.encode(paymentId, "UTF-8");
                data += "&" + URLEncoder.encode(BookingRecordKeys.keyName(), "UTF-8") + "=" + URLEncoder.encode(key, "UTF-8");

                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                System.out.println(data);
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line = reader.readLine();

                if (line != null)
                    sb.append(line);

                result = sb.toString();

            } catch (Exception e) {
                failed = true;
                result = new String("Exception: " + e.getMessage());
            }
            return result;
        }


        protected void handleResult(String result) {
            // Same failure handling as BookingTask: the toast is shown here, and then
            // handlePaymentResponse hits a JSONException on the error text.
            if (failed) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
            }
            System.out.println(result);
            response = result;
            handlePaymentResponse();
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = new ProgressDialog(Customer_Booking_Payment.this);
            progressDialog.setIcon(R.mipmap.ic_launcher_icon);
            progressDialog.setMessage("Loading...");
            progressDialog.setTitle("E-Salon");
            progressDialog.setCancelable(false);
            progressDialog.show();


        }

        @Override
        protected String doInBackground(String... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }


    }

    /**
     * Fetches the customer's balance for display. Unlike the other tasks it shows no loader. Its
     * reply is handled by handleBalanceResponse, which fills balanceView only on Success.
     */
    public class BalanceTask extends AsyncTask<String, String, String> {

        Boolean failed = false;

        protected String doRequest(String... params) {
            String result = "";
            try {
                // Expects the customer name and then the phone, as passed by loadBalance.
                String customerName = params[0];
                String customerPhone = params[1];
                String data = URLEncoder.encode("cname", "UTF-8") + "=" + URLEncoder.encode(customerName, "UTF-8");
                data += "&" + URLEncoder.encode("cphone", "UTF-8") + "=" + URLEncoder.encode(customerPhone, "UTF-8");
                String link = ApiEndpoints.balanceUrl();
                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                System.out.println(data);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = reader.readLine();

                if (line != null)
                    sb.append(line);

                result = sb.toString();

            } catch (Exception e) {
                failed = true;
                result = new String("Exception: " + e.getMessage());
            }
            return result;
        }

        protected void handleResult(String result) {
            if (failed) {
                // This task creates no dialog, so on failure it dismisses whatever progressDialog
                // last referred to.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
            }
            System.out.println(result);
            response = result;
            handleBalanceResponse();
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }


    }

    /**
     * Reads the commission reply and derives every charge shown by the pay dialogs. The Status of
     * the last array element decides the branch. On Success, the last element also supplies both
     * percentages and the gateway key and merchant id. Any other status leaves the loader showing
     * and the amount fields null.
     */
    protected void parseCommissionDetails() {
        try {
            JSONObject jsonObj = new JSONObject(response);
            resultArray = null;
            resultArray = jsonObj.getJSONArray("result");
            // Only the last element's Status survives this loop; an empty array keeps whatever
            // responseStatus held before.
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject c = resultArray.getJSONObject(i);
                responseStatus = c.getString("Status");
            }
            if (responseStatus.equals("Failed")) {
                progressDialog.dismiss();

            } else if (responseStatus.equals("Success")) {

                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject c = resultArray.getJSONObject(i);
                    // The percentages arrive as strings and are parsed with Double.valueOf, so a
                    // non-numeric value throws NumberFormatException rather than JSONException.
                    commission = Double.valueOf(c.getString("Commision"));
                    payuCommission= Double.valueOf(c.getString("PayUCommision"));
                    payuKey =c.getString("PayU_Key");
                    payuMerchantId =c.getString("PayU_Merchant_Id");

                }
                // Balance payments add only the plain commission, while gateway payments add both
                // rates. Example: itemRate "200" with Commision 5 and PayUCommision 2 gives
                // totalCommission 7, bookingCharge 200*5/100 = 10, totalWithCharge 210, payuCharge
                // 200*7/100 = 14 and payuTotal 214.
                totalCommission=commission+payuCommission;
                // itemRate comes from the launching intent and has to parse as a number here.
                bookingCharge = ((Double.valueOf(itemRate)) * (commission)) / 100;
                totalWithCharge = (Double.valueOf(itemRate)) + (bookingCharge);
                payuCharge = ((Double.valueOf(itemRate)) * (totalCommission)) / 100;
                payuTotal = (Double.valueOf(itemRate)) + (payuCharge);
                progressDialog.dismiss();

            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }

    }

    /**
     * Handles the reply to submitBooking. Every Status, Failed included, dismisses the loader and
     * opens the home screen; Failed only adds a brief snackbar first. Only a reply that is not
     * valid JSON leaves the user on this screen.
     */
    protected void handleBookingResponse() {
        try {
            JSONObject jsonObj = new JSONObject(response);
            resultArray = jsonObj.getJSONArray("result");
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject c = resultArray.getJSONObject(i);
                responseStatus = c.getString("Status");
            }
            if (responseStatus.equals("Failed")) {
                progressDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), "Failed", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                Intent intent = new Intent(getApplicationContext(), Customer_Home_Screen.class);
                // CLEAR_TOP closes the activities above an existing home screen instead of
                // stacking another one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (responseStatus.equals("Success")) {
                progressDialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), Customer_Home_Screen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            } else {
                progressDialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), Customer_Home_Screen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }

    }

    /**
     * Handles the reply to submitPayuBooking by the Status of the last array element. Failed and
     * no balance show a dialog whose OK runs submitBooking. no data closes this screen with
     * finish(). Success stops the timer and reports the remaining balance. Any other status only
     * dismisses the loader.
     */
    protected void handlePaymentResponse() {
        try {
            JSONObject jsonObj = new JSONObject(response);
            resultArray = jsonObj.getJSONArray("result");
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject c = resultArray.getJSONObject(i);
                responseStatus = c.getString("Status");
            }
            if (responseStatus.equals("Failed")) {
                progressDialog.dismiss();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        Customer_Booking_Payment.this);
                alertDialog.setTitle("Failed !");
                alertDialog.setIcon(R.mipmap.ic_launcher_icon);
                alertDialog.setMessage("Booking Failed.")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        submitBooking();
                                    }
                                }
                        );

                android.support.v7.app.AlertDialog alertDialogs = alertDialog.create();
                alertDialogs.show();

            } else if (responseStatus.equals("no balance")) {
                progressDialog.dismiss();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        Customer_Booking_Payment.this);
                alertDialog.setTitle("No Balance !");
                alertDialog.setIcon(R.mipmap.ic_launcher_icon);
                alertDialog.setMessage("No Balance. Please Recharge your Account and Try again.")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        submitBooking();
                                    }
                                }
                        );

                android.support.v7.app.AlertDialog alertDialogs = alertDialog.create();
                alertDialogs.show();

            } else if (responseStatus.equals("no data")) {
                progressDialog.dismiss();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        Customer_Booking_Payment.this);
                alertDialog.setTitle("Failed");
                alertDialog.setMessage("Booking Failed. No data Found. Please try again")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        finish();

                                    }
                                }
                        );
                android.support.v7.app.AlertDialog alertDialogs = alertDialog.create();
                alertDialogs.show();
            } else if (responseStatus.equals("Success")) {
                progressDialog.dismiss();
                // Stopping the timer here keeps onFinish from calling submitBooking after a
                // completed booking.
                countDownTimer.cancel();

                // Balance is taken from the last element, matching the Status check above.
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject c = resultArray.getJSONObject(i);
                    responseStatus = c.getString("Status");
                    balance = c.getString("Balance");
                }

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        Customer_Booking_Payment.this);
                alertDialog.setTitle("Success !");
                alertDialog.setIcon(R.mipmap.ic_launcher_icon);
                alertDialog.setMessage("Succesfully Booked for " + itemName + " On " + bookingDate + ", " + bookingTime + " at " + shopName + " Seat No." + seatNo+ " Available Balance Rs." + balance)
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        Intent intent = new Intent(getApplicationContext(), Customer_Home_Screen.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                }
                        );

                android.support.v7.app.AlertDialog alertDialogs = alertDialog.create();
                alertDialogs.show();
            } else {
                progressDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }

    }

    /**
     * Shows the balance reply. no data gives an Error snackbar, Success writes the last element's
     * Balance into balanceView, and any other status or invalid JSON changes nothing on screen. It
     * dismisses no dialog because BalanceTask shows none.
     */
    protected void handleBalanceResponse() {
        try {
            JSONObject jsonObj = new JSONObject(response);
            resultArray = jsonObj.getJSONArray("result");
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject b = resultArray.getJSONObject(i);
                responseStatus = b.getString("Status");
            }
            if (responseStatus.equals("no data")) {
                Snackbar.make(findViewById(android.R.id.content), "Error", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else if (responseStatus.equals("Success")) {

                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject b = resultArray.getJSONObject(i);
                    balanceText = b.getString("Balance");
                }
                balanceView.setText(balanceText);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Called only from onCreate when the intent has extras. Without it the amount fields stay null
     * and the pay button always shows Error.
     */
    private void loadCommissionDetails() {
        CommissionTask task = new CommissionTask();
        task.execute();
    }

    /**
     * The common exit path, called by the back-press Yes button, by timer expiry and by every
     * failed-payment dialog. Commission is sent as text, so a value that never loaded goes out as
     * "null".
     */
    private void submitBooking() {
        BookingTask task = new BookingTask();
        task.execute(shopName, shopPhone, itemName, itemRate, itemTime, bookingDate, bookingTime, customerName, customerPhone, String.valueOf(commission));
    }
    /**
     * Argument order must match the indices read in PayuBookingTask.doRequest, and bookingRef is
     * sent as the payment id. Only the plain commission is sent, not totalCommission.
     */
    private void submitPayuBooking() {
        PayuBookingTask task = new PayuBookingTask();
        task.execute(shopName, shopPhone, itemName, itemRate, itemTime, bookingDate, bookingTime, customerName, customerPhone,String.valueOf(commission),seatNo,bookingRef,paymentKey);
    }

    /**
     * Uses customerName and customerPhone, which onCreate overwrites from the
     * Customer_Login_Details preferences before the first call.
     */
    private void loadBalance() {
        BalanceTask task = new BalanceTask();
        task.execute(customerName, customerPhone);
    }

    /**
     * Only request code 1001 is handled. RESULT_OK stops the timer and confirms the booking.
     * RESULT_CANCELED, 90 and 8 all show the same Booking Failed dialog whose OK runs
     * submitBooking, and in those cases the timer keeps running. Other result codes do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                countDownTimer.cancel();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        Customer_Booking_Payment.this);
                alertDialog.setTitle("Success !");
                alertDialog.setIcon(R.mipmap.ic_launcher_icon);
                alertDialog.setMessage("Succesfully Booked for " + itemName + " On " + bookingDate + ", " + bookingTime + " at " + shopName)
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        Intent intent = new Intent(getApplicationContext(), Customer_Home_Screen.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                }
                        );

                android.support.v7.app.AlertDialog alertDialogs = alertDialog.create();
                alertDialogs.show();
            } else if (resultCode == RESULT_CANCELED) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        Customer_Booking_Payment.this);
                alertDialog.setTitle("Failed !");
                alertDialog.setIcon(R.mipmap.ic_launcher_icon);
                alertDialog.setMessage("Booking Failed.")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        submitBooking();
                                    }
                                }
                        );

                android.support.v7.app.AlertDialog alertDialogs = alertDialog.create();
                alertDialogs.show();
            } else if (resultCode == 90) {

                Log.i("app_activity", "failure");
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        Customer_Booking_Payment.this);
                alertDialog.setTitle("Failed !");
                alertDialog.setIcon(R.mipmap.ic_launcher_icon);
                alertDialog.setMessage("Booking Failed.")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        submitBooking();
                                    }
                                }
                        );

                android.support.v7.app.AlertDialog alertDialogs = alertDialog.create();
                alertDialogs.show();

                if (data != null) {
                    String result = data.getStringExtra("result");

                    if (result.equals("cancel")) {

                    }


                }
            } else if (resultCode == 8) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        Customer_Booking_Payment.this);
                alertDialog.setTitle("Failed !");
                alertDialog.setIcon(R.mipmap.ic_launcher_icon);
                alertDialog.setMessage("Booking Failed.")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        submitBooking();
                                    }
                                }
                        );

                android.support.v7.app.AlertDialog alertDialogs = alertDialog.create();
                alertDialogs.show();
            }
        }
    }

    /**
     * Replaces the default back behaviour, so this method does not close the screen. Yes runs
     * submitBooking, whose reply handler moves to the home screen, and No only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                Customer_Booking_Payment.this);
        alertDialog.setTitle("Cancel?");
        alertDialog.setIcon(R.mipmap.ic_launcher_icon);
        alertDialog.setMessage("Are you sure? Selected Time slot will be cancelled. ")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                submitBooking();
                            }
                        }
                )
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
        android.support.v7.app.AlertDialog alertDialogs = alertDialog.create();
        alertDialogs.show();

    }

    /**
     * Setup order matters. The timer starts first. The intent extras are read and the commission
     * load is started before itemTime is used below. The name and phone from the intent are then
     * replaced by the logged-in values from preferences before loadBalance runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__booking__payment);
        // A timestamp-based reference made once per screen, later sent as the payment id by
        // submitPayuBooking.
        bookingRef="SP"+System.currentTimeMillis();
        timerView = (TextView) findViewById(R.id.timer);
        paymentKey= AppConstants.PAYMENT_KEY;
        // Runs for 300000 ms, five minutes, with a tick each second; when it finishes, it calls
        // submitBooking.
        countDownTimer = new CountDownTimer(300000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Formats minutes within the hour and seconds within the minute. For example,
                // 125000 ms left gives 2 - 0 = 2 minutes and 125 - 120 = 5 seconds, shown as
                // 02:05.
                timerView.setText("Time remaining: " + String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            public void onFinish() {
                timerView.setText("done!");
                submitBooking();
            }
        }.start();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            customerName = extras.getString("Customer_Name");
            customerPhone = extras.getString("Customer_Phone");
            customerEmail = extras.getString("Customer_Email");
            shopName = extras.getString("Shop_Name");
            shopPhone = extras.getString("Shop_Phone");
            itemName = extras.getString("Item_Name");
            itemRate = extras.getString("Item_Rate");
            itemTime = extras.getString("Item_Time");
            bookingTime = extras.getString("Time");
            bookingDate = extras.getString("Date");
            timeBooked = extras.getString("Time_Booked");
            dateBooked = extras.getString("Date_Booked");
            seatNo = extras.getString("SeatNo");
            // Runs only when extras exist and after itemRate is set, because
            // parseCommissionDetails reads itemRate.
            loadCommissionDetails();
        }

        shopNameView = (TextView) findViewById(R.id.BookShopName);
        shopPhoneView = (TextView) findViewById(R.id.BookShopPhone);
        itemView = (TextView) findViewById(R.id.BookItem);
        rateView = (TextView) findViewById(R.id.BookRate);
        durationView = (TextView) findViewById(R.id.BookDuration);
        dateView = (TextView) findViewById(R.id.BookDate);
        timeView = (TextView) findViewById(R.id.BookTime);
        balanceView = (TextView) findViewById(R.id.Balance);
        paymentSpinner = (Spinner) findViewById(R.id.spinnerPaymentMethod);
        payButton = (Button) findViewById(R.id.Pay);

        // Strips a trailing dot and any zeros after it, so "30.0" shows as 30 and "45.00" as 45,
        // while "30.5" is left as it is.
        String timeInMinutes = itemTime.replaceAll("\\.0*$", "");
        shopNameView.setText(shopName);
        shopPhoneView.setText(shopPhone);
        itemView.setText(itemName);
        rateView.setText(itemRate + " Rs");
        durationView.setText(timeInMinutes + " Minutes");
        dateView.setText(bookingDate);
        timeView.setText(bookingTime);
        SharedPreferences pref = getSharedPreferences("Customer_Login_Details", MODE_PRIVATE);
        // These replace the name and phone read from the intent; an absent preference becomes an
        // empty string.
        customerName = pref.getString("CName", "");
        customerPhone = pref.getString("CPhone", "");
        loadBalance();

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                // Blocks payment while any listed detail is an empty string, and until both totals
                // exist, which happens only after a Success commission reply.
                if (("".equals(shopName)) || ("".equals(shopPhone)) || ("".equals(itemName)) || ("".equals(itemRate)) || (totalWithCharge == null)
                        ||(payuTotal == null)|| ("".equals(itemTime)) || ("".equals(bookingDate)) || ("".equals(bookingTime)) || ("".equals(dateBooked)) || ("".equals(timeBooked))) {
                    Snackbar.make(findViewById(android.R.id.content), "Error !", Snackbar.LENGTH_LONG)
                            .show();
                } else {

                    // Branches on the spinner's visible text, so these strings must match the
                    // spinner entries exactly; any other entry does nothing.
                    if (paymentSpinner.getSelectedItem().toString().equals("Select Payment Method")) {
                        Snackbar.make(findViewById(android.R.id.content), "Select a Payment Method", Snackbar.LENGTH_LONG)
                                .show();
                    } else  if (paymentSpinner.getSelectedItem().toString().equals("SofPay")) {

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                Customer_Booking_Payment.this);
                        alertDialog.setTitle("Amount to Pay ");
                        alertDialog.setIcon(R.mipmap.ic_launcher_icon);
                        // Shows the balance-payment amounts from parseCommissionDetails. Pay Now
                        // calls submitPayuBooking, whose reply is handled by
                        // handlePaymentResponse.
                        alertDialog.setMessage("Item Rate : Rs." + itemRate + "\n" + "Booking Charges : Rs. " + bookingCharge + "\n" + "Total : Rs." + totalWithCharge)
                                .setCancelable(true)
                                .setPositiveButton("Pay Now",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            submitPayuBooking();


                                            }
                                        }
                                )
                                .setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        }
                                );

                        android.support.v7.app.AlertDialog alertDialogs = alertDialog.create();
                        alertDialogs.show();
                    }
                    else  if (paymentSpinner.getSelectedItem().toString().equals("Payment Gateway(Credit/Debit Card,Net Banking)")) {

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                Customer_Booking_Payment.this);
                        alertDialog.setTitle("Amount to Pay ");
                        alertDialog.setIcon(R.mipmap.ic_launcher_icon);
                        // Shows the gateway amounts, which include both commission rates.
                        alertDialog.setMessage("Item Rate : Rs." + itemRate + "\n" + "Booking Charges : Rs. " + payuCharge + "\n" + "Total : Rs." + payuTotal)
                                .setCancelable(true)
                                .setPositiveButton("Pay Now",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {


                                        String phone = customerPhone;
                                        String productName = itemName;
                                        String firstName = customerName;
                                        // A new transaction id is made on every Pay Now tap, so
                                        // each attempt carries its own id.
                                        String txnId = "PG"+System.currentTimeMillis();
                                        String email =customerEmail;
                                        String sUrl = AppConstants.PAYU_SUCCESS_URL;
                                        String fUrl =  AppConstants.PAYU_FAILURE_URL;
                                        // The udf fields carry the customer phone, shop name, shop
                                        // phone, booked time and seat number along with the
                                        // payment.
                                        String udf1 =customerPhone;
                                        String udf2 =shopName;
                                        String udf3 =shopPhone;
                                        String udf4 =timeBooked;
                                        String udf5 =seatNo;
                                        // Key and merchant id come from the commission reply, so
                                        // they are set only after a Success there.
                                        String key =payuKey;
                                        String merchantId =payuMerchantId;

                                        PayUmoneySdkInitilizer.PaymentParam.Builder builder = new PayUmoneySdkInitilizer.PaymentParam.Builder();
                                        builder.setAmount((getPayuAmount()))                          // Payment amount
                                                .setTnxId(txnId)                                             // Transaction ID
                                                .setPhone(phone)                                            // User Phone number
                                                .setProductName(productName)                               // Product Name or description
                                                .setFirstName(firstName)                              // User First name
                                                .setEmail(email)                              // User Email ID
                                                .setsUrl(sUrl)                     // Success URL (surl)
                                                .setfUrl(fUrl)                     //Failure URL (furl)
                                                .setUdf1(udf1)
                                                .setUdf2(udf2)
                                                .setUdf3(udf3)
                                                .setUdf4(udf4)
                                                .setUdf5(udf5)
                                                .setIsDebug(false)                              // Integration environment - true (Debug)/ false(Production)
                                                .setKey(key)                        // Merchant key
                                                .setMerchantId(merchantId);

                                        PayUmoneySdkInitilizer.PaymentParam mPaymentParams = builder.build();


                                                 // The SDK is not started directly: startPayuPayment
                                                 // first fetches the server hash for these
                                                 // parameters.
                                                 startPayuPayment(mPaymentParams);
                                            }
                                        }
                                )
                                .setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        }
                                );

                        android.support.v7.app.AlertDialog alertDialogs = alertDialog.create();
                        alertDialogs.show();
                    }

                }
            }
        });
    }

    /**
     * When the user returns to this activity, the balance is reloaded and the pay button is
     * disabled and greyed. Nothing in this class enables it again, so a returning user cannot pay
     * from this instance.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        loadBalance();
        payButton.setEnabled(false);
        payButton.setTextColor(Color.GRAY);
        payButton.setBackgroundColor(Color.LTGRAY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the timer from calling submitBooking after the activity is
        // destroyed.
        countDownTimer.cancel();
    }

}
