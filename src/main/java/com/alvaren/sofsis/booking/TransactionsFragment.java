/*
 * Loads the logged-in customer's bookings from the server and lists them as payments. onCreateView
 * reads the name and phone from Customer_Login_Details and starts loadTransactions. Its task posts
 * them as a form, keeps the first line of the reply and, back on the main thread, stores it in
 * response for showTransactions. showTransactions turns each result element into a map and gives
 * the list to TransactionListAdapter. The list, the list view and the context are fragment fields
 * that onCreateView must set before the task starts.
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

/**
 * The "Transaction" tab of Customer_History: the customer's bookings, each a payment, listed with
 * TransactionListAdapter.
 */
public class TransactionsFragment extends Fragment {
    /**
     * Rows for TransactionListAdapter. A new list is made in each onCreateView and
     * showTransactions only appends to it, so each load fills a fresh list once.
     */
    ArrayList<HashMap<String, String>> transactions;
    ListView listView;
    JSONArray results = null;
    Context context;
    String response;
    /**
     * Holds the Status of the last result element, and only that value decides whether rows are
     * built.
     */
    String status;
    String shopName;
    String shopPhone;
    String timeBooked;
    String transactionTime;
    String seat;
    String itemName;
    String itemRate;
    String total;
    String payMethod;
    String paymentId;
    String customerPhone;
    String customerName;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context=container.getContext();
        View view = inflater.inflate(R.layout.fragment_transactions, container, false);
        transactions=new ArrayList<>();
        listView=(ListView)view.findViewById(R.id.list_view_transaction);
        //Get customer name and phone from preferences
        SharedPreferences preferences = context.getSharedPreferences("Customer_Login_Details", Context.MODE_PRIVATE);
        // Missing preferences give empty strings, which are still sent to the server.
        customerName = preferences.getString("CName","");
        customerPhone = preferences.getString("CPhone","");
        loadTransactions();
        return view;
    }

    private void loadTransactions(){
        class LoadTransactionsTask extends AsyncTask {
            /**
             * Written on the worker thread and read in handleResult, which runs after
             * doInBackground has completed.
             */
            Boolean failed = false;
            /**
             * Local to the task and left cancelable, so the user can close it with back while the
             * request is still running.
             */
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
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }
            protected String sendRequest(String... params) {
                String result = null;
                try {
                    final String name = params[0];
                    final String phone = params[1];
                    // The same request as the customer's bookings list (Customer_View_Booking).
                    String data = URLEncoder.encode("customer_name", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
                    data += "&" + URLEncoder.encode("customer_phone", "UTF-8") + "=" + URLEncoder.encode(phone, "UTF-8");
                    URL url = new URL(ApiUrls.getBookingsUrl());
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    conn.setDoOutput(true);
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    // Only the first line is read, so the reply JSON must come on one line.
                    String line = reader.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                } catch (Exception e) {
                    failed = true;
                    // The error text becomes the result. showTransactions then fails to parse it
                    // and the catch only logs, so no adapter is set.
                    result = new String("Exception: " + e.getMessage());
                }
                return result;
            }
            protected void handleResult(String result) {
                if (failed) {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                response = result;
                // showTransactions runs first, so the dialog closes only after the adapter is in
                // place. On failure dismiss was already called above.
                showTransactions();
                progressDialog.dismiss();
            }
        }
        new LoadTransactionsTask().execute(
                new String[]{customerName,customerPhone}
        );
    }

    protected void showTransactions() {
        try {
            //Get JSON Array node
            JSONObject jsonObj = new JSONObject(response);
            results = jsonObj.getJSONArray("result");

            // Every element is visited but status keeps only the last one. For example,
            // [{Status:Failed},{Status:Success}] counts as Success.
            for (int i = 0; i < results.length(); i++) {
                status = results.getJSONObject(i).getString("Status");
            }
            // Any other status skips the rows but still sets the adapter, so the list shows empty.
            if (status.equals("Success")) {
                for (int j = 0; j < results.length(); j++) {
                    JSONObject result = results.getJSONObject(j);
                    shopName = result.getString("Shop_Name");
                    shopPhone = result.getString("Shop_Phone");
                    // The reply field TimeBooked is stored under Time_Booked below. The adapter
                    // sees only the map keys, so those are the names it must use.
                    timeBooked = result.getString("TimeBooked");
                    transactionTime = result.getString("Transaction_Time");
                    seat = result.getString("Seat");
                    itemName = result.getString("Item_Name");
                    itemRate = result.getString("Item_Rate");
                    total = result.getString("Total");
                    payMethod = result.getString("Pay_Method");
                    paymentId = result.getString("Payment_Id");

                    // tmp hash map for a single transaction
                    HashMap<String, String> transaction = new HashMap<>();
                    transaction.put("Shop_Name", shopName);
                    transaction.put("Shop_Phone", shopPhone);
                    transaction.put("Time_Booked", timeBooked);
                    transaction.put("Transaction_Time", transactionTime);
                    transaction.put("Seat", seat);
                    transaction.put("Item_Name", itemName);
                    transaction.put("Item_Rate",itemRate);
                    transaction.put("Total",total);
                    transaction.put("Pay_Method",payMethod);
                    transaction.put("Payment_Id",paymentId);
                    transactions.add(transaction);
                }
            }
            TransactionListAdapter adapter = new TransactionListAdapter(transactions, context);
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
