/*
 * Loads the logged-in shop's pending cancel requests from the server and shows them in a list.
 * onCreateView reads the shop's name and phone from the Shop_Login_Details preferences and starts
 * fetchCancelledBookings. Its background task posts them as a form and keeps the first line of the
 * reply. On the main thread handleResponse stores that text in response and calls populateList,
 * which parses it into one map per row and hands the rows to PendingCancelAdapter. The fields
 * response, bookings, listView, context and progressDialog are shared by these steps, so
 * onCreateView must set them before the task starts.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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

/**
 * The "Pending" tab of Shop_Cancel_Booking: the shop's pending cancel requests, listed with
 * PendingCancelAdapter.
 */
public class ShopPendingCancelFragment extends android.support.v4.app.Fragment {

    /**
     * Taken from the container in onCreateView and used for the progress dialog, the toast and the
     * adapter.
     */
    Context context;
    String response;
    /**
     * Row maps fed to PendingCancelAdapter, keyed by the same names as the JSON fields. Created in
     * onCreateView and cleared at the start of each populateList.
     */
    ArrayList<HashMap<String, String>> bookings;

    ListView listView;
    /**
     * Scratch fields for the row being parsed. status ends up holding the Status of the last
     * result element, and that value picks the branch in populateList.
     */
    String status;
    String shopName;
    String shopPhone;
    String itemName;
    String itemRate;
    String refundAmount;
    String timeBooked;
    String customerName;
    String customerPhone;
    String seat;
    String payMethod;
    String paymentId;
    String cancelId;

    String sessionShopName;
    String sessionShopPhone;
    String sessionRegDate;

    /**
     * A field rather than a task local because populateList, which runs outside the task, must
     * dismiss it on every path.
     */
    ProgressDialog progressDialog;
    JSONArray result = null;

    public ShopPendingCancelFragment() {
    }

    private void fetchCancelledBookings(){
        class CancelBookingTask extends AsyncTask {
            /**
             * Set on the worker thread when sending fails and read in handleResponse, which
             * AsyncTask runs only after doInBackground has returned.
             */
            Boolean failed = false;
            @Override
            protected Object doInBackground(Object[] params) {
                return sendRequest((String[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResponse((String) o);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Not cancelable, so the dialog stays up until one of the dismiss calls in
                // handleResponse or populateList runs.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Loading...");
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            protected String sendRequest(String... params) {
                String data;
                try {
                    String shop_name = params[0];
                    String shop_phone = params[1];

                    String field = "shop_name";
                    // Builds a URL-encoded form body. For example, name "A B" and phone 123 give
                    // shop_name=A+B&shop_phone=123.
                    data = URLEncoder.encode(field, "UTF-8") + "=" + URLEncoder.encode(shop_name, "UTF-8");

                    field = "shop_phone";
                    data += "&" + URLEncoder.encode(field, "UTF-8") + "=" + URLEncoder.encode(shop_phone, "UTF-8");

                    URL url = new URL(ApiEndpoints.shopCancelBookingsUrl());
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    // Must come before getOutputStream. Writing a body makes the HTTP request a
                    // POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    // Only the first line of the reply is kept, so the JSON must arrive on one
                    // line. An empty reply gives an empty string.
                    line = reader.readLine();

                    if (line != null) {
                        stringBuilder.append(line);
                    }

                    return stringBuilder.toString();
                } catch (Exception e) {
                    failed = true;
                    // The error text is returned as the result, so handleResponse still passes it
                    // to populateList. There the JSON parse fails and the catch dismisses the
                    // dialog.
                    return new String("Exception: " + e.getMessage());
                }
            }

            protected void handleResponse(String result){
                if (failed){
                    progressDialog.dismiss();
                    Toast.makeText(context, "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                // populateList parses this field, so it must be set before the call.
                response = result;
                populateList();
            }
        }
        new CancelBookingTask().execute(new String[]{sessionShopName, sessionShopPhone});
    }

    protected void populateList(){
        // Clearing the rows and detaching the adapter first means a repeated load never shows rows
        // from an earlier reply.
        bookings.clear();
        listView.setAdapter(null);
        try {
            JSONObject jObj = new JSONObject(response);
            result = jObj.getJSONArray("result");
            // Only the last element's Status counts. For [{Status:Success},{Status:no data}] the
            // branch taken is "no data".
            for (int i = 0; i < result.length(); i++) {
                JSONObject c = result.getJSONObject(i);
                status = c.getString("Status");
            }
            // For "no data" and any unknown status no rows are added, but the adapter below is
            // still set, giving an empty list.
            if(status.equals("no data")){
                progressDialog.dismiss();
            }else if(status.equals("Success")){
                for (int i = 0; i < result.length(); i++) {
                    JSONObject c = result.getJSONObject(i);

                    status = c.getString("Status");
                    shopName = c.getString("Shop_Name");
                    shopPhone = c.getString("Shop_Phone");
                    itemName = c.getString("Item_Name");
                    itemRate = c.getString("Item_Rate");
                    refundAmount = c.getString("Refund_Amt");
                    timeBooked = c.getString("TimeBooked");
                    customerName = c.getString("Customer_Name");
                    customerPhone = c.getString("Customer_Phone");
                    seat = c.getString("Seat");
                    payMethod = c.getString("Pay_Method");
                    paymentId = c.getString("Payment_Id");
                    cancelId = c.getString("Cancel_Id");

                    // Each row copies the JSON keys unchanged, so the adapter reads the values
                    // under the server's own field names.
                    HashMap<String,String> map = new HashMap<>();

                    map.put("Shop_Name",shopName);
                    map.put("Shop_Phone",shopPhone);
                    map.put("Item_Name",itemName);
                    map.put("Item_Rate",itemRate);
                    map.put("Refund_Amt",refundAmount);
                    map.put("TimeBooked",timeBooked);
                    map.put("Customer_Name",customerName);
                    map.put("Customer_Phone",customerPhone);
                    map.put("Seat",seat);
                    map.put("Pay_Method",payMethod);
                    map.put("Payment_Id",paymentId);
                    map.put("Cancel_Id",cancelId);
                    bookings.add(map);
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();
            }else{
                progressDialog.dismiss();
            }
            PendingCancelAdapter adapter = new PendingCancelAdapter(bookings,context);
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context = container.getContext();
        View rootView = inflater.inflate(R.layout.fragment_fragment__shop__pending__cancel, container, false);
        bookings = new ArrayList<>();
        listView = (ListView) rootView.findViewById(R.id.list_shop_cancel_booking);

        SharedPreferences prefs = context.getSharedPreferences("Shop_Login_Details", Context.MODE_PRIVATE);
        sessionShopName    = prefs.getString("SName", "");
        sessionShopPhone   = prefs.getString("SPhone", "");
        sessionRegDate     = prefs.getString("SRegDate", "");

        fetchCancelledBookings();

        return rootView;
    }
}
