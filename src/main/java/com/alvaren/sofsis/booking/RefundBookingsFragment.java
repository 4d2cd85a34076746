/*
 * Shows the logged-in customer's refunded bookings in a list. onCreateView reads the stored
 * customer name and phone and passes them to loadBookings, whose background task posts them to the
 * refunded-bookings endpoint. The reply goes into the response field. showBookings then parses it
 * into one string map per refund, adds these to bookings, and sets a RefundListAdapter on the
 * list. The name and phone fields must be filled before loadBookings is called, since they become
 * the task's arguments.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundBookingsFragment extends Fragment {
    /**
     * One map per refunded booking, keyed by the reply's field names; it is recreated in each
     * onCreateView, so rows are never carried over between views.
     */
    ArrayList<HashMap<String, String>> bookings;
    ListView listView;
    JSONArray results = null;
    Context context;
    /**
     * Reply text written by handleResult and parsed by showBookings; after a failed request it
     * holds the Exception: message.
     */
    String response;
    /**
     * Status of the last element in the result array once the scan finishes; only Success leads to
     * rows being built.
     */
    String status;
    /**
     * Working copies of one refund's fields, overwritten on each pass of the loop in showBookings.
     */
    String shopName;
    String shopPhone;
    String timeBooked;
    String seat;
    String itemName;
    String itemRate;
    String payMethod;
    String paymentId;
    String refundTime;
    String refundAmount;
    String cancelId;
    String customerPhone;
    String customerName;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires a non-null container for its context, which is kept for the progress dialog,
        // the toast and the adapter.
        context=container.getContext();
        View view = inflater.inflate(R.layout.fragment_fragment_refund, container, false);
        bookings=new ArrayList<>();
        listView=(ListView)view.findViewById(R.id.list_view_refund);
        //Get customer name and phone from preferences
        SharedPreferences preferences = context.getSharedPreferences("Customer_Login_Details", Context.MODE_PRIVATE);
        customerName = preferences.getString("CName","");
        // Absent preference keys become empty strings and are sent as such.
        customerPhone = preferences.getString("CPhone","");
        // The load runs asynchronously, so the returned view has no adapter until the reply has
        // been handled.
        loadBookings();
        return view;
    }

    private void loadBookings(){
        // Raw AsyncTask whose Object[] params are cast back to the String[] passed to execute:
        // name first, phone second.
        class LoadRefundBookingsTask extends AsyncTask {
            /**
             * Written on the worker thread if the request throws, then read by handleResult on the
             * main thread.
             */
            Boolean failed = false;
            private ProgressDialog progressDialog;
            @Override
            protected Object doInBackground(Object[] params) {
                return (sendRequest((String[]) params));
            }
            @Override
            protected void onPostExecute(Object pack) {
                handleResult((String) pack);
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown on the main thread before the request starts, and dismissed in
                // handleResult.
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }
            protected String sendRequest(String... params) {
                String url = ApiEndpoints.refundedBookingsUrl();
                String result = null;
                URL url2;
                try {
                    final String name = params[0];
                    final String phone = params[1];
                    // Form-urlencoded body; for example, name O'Neil and phone 555 1 give
                    // name=O%27Neil&phone=555+1.
                    String data = URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
                    data += "&" + URLEncoder.encode("phone", "UTF-8") + "=" + URLEncoder.encode(phone, "UTF-8");
                    url2 = new URL(url);
                    URLConnection conn = url2.openConnection();
                    System.out.println(data);
                    // Enabling output and writing the body turns an HTTP request into a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    // Getting the input stream completes the request and blocks until the reply
                    // arrives.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    // Only the first line of the reply is read, so a JSON reply split across lines
                    // would be cut short.
                    String line = reader.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                } catch (Exception e) {
                    // Any exception becomes a returned Exception: message rather than propagating.
                    failed = true;
                    result = new String("Exception: " + e.getMessage());
                }
                return result;
            }
            /**
             * After a failure this shows a toast, then still passes the message to showBookings,
             * where it fails to parse as JSON and the exception is caught.
             */
            protected void handleResult(String result) {
                if (failed) {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                response = result;
                showBookings();
                progressDialog.dismiss();
            }
        }
        new LoadRefundBookingsTask().execute(
                new String[]{customerName,customerPhone}
        );
    }

    /**
     * Parses a reply of the form {"result":[...]}, where each element has a Status and the refund
     * fields.
     */
    protected void showBookings() {
        try {
            //Get JSON Array node
            JSONObject jsonObj = new JSONObject(response);
            results = jsonObj.getJSONArray("result");

            // status is overwritten on each pass, so only the last element's Status is used; with
            // two elements, Success then Failed, nothing is shown.
            for (int i = 0; i < results.length(); i++) {
                status = results.getJSONObject(i).getString("Status");
            }
            // This holds only when the last Status is exactly Success; every element then needs
            // all eleven fields, including Refund_Amt and Refund_Time, or getString throws before
            // the adapter is set.
            if (!status.equals("no data") && status.equals("Success")) {
                for (int j = 0; j < results.length(); j++) {
                    JSONObject result = results.getJSONObject(j);
                    shopName = result.getString("Shop_Name");
                    shopPhone = result.getString("Shop_Phone");
                    timeBooked = result.getString("Time_Booked");
                    seat = result.getString("Seat");
                    itemName = result.getString("Item_Name");
                    itemRate = result.getString("Item_Rate");
                    refundAmount = result.getString("Refund_Amt");
                    payMethod = result.getString("Pay_Method");
                    paymentId = result.getString("Payment_Id");
                    cancelId = result.getString("Cancel_Id");
                    refundTime = result.getString("Refund_Time");

                    // tmp hash map for a single booking
                    HashMap<String, String> booking = new HashMap<>();
                    booking.put("Shop_Name", shopName);
                    booking.put("Shop_Phone", shopPhone);
                    booking.put("Time_Booked", timeBooked);
                    booking.put("Seat", seat);
                    booking.put("Item_Name", itemName);
                    booking.put("Item_Rate",itemRate);
                    booking.put("Refund_Amt",refundAmount);
                    booking.put("Pay_Method",payMethod);
                    booking.put("Payment_Id",paymentId);
                    booking.put("Cancel_Id",cancelId);
                    booking.put("Refund_Time",refundTime);
                    bookings.add(booking);
                }
            }
            // Set even with no rows, so a reply other than Success leaves the list empty.
            RefundListAdapter adapter = new RefundListAdapter(bookings, context);
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
