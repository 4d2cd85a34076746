/*
 * Shows the logged-in customer's pending transfer requests in a list. onCreate reads the name and
 * phone saved under Customer_Login_Details, prepares an empty row list and the list view, then
 * starts a background task that posts both values form-encoded to the pending-transactions
 * endpoint. The task keeps only the first line of the reply and hands it to
 * showPendingTransactions through the shared response field. That method parses the JSON, turns
 * each entry into a map and binds the list to an adapter. The progress dialog opened before the
 * request is dismissed by whichever branch ends the flow.
 */
package com.alvaren.sofsis.account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.Toast;

import com.alvaren.sofsis.booking.ApiEndpoints;
import com.alvaren.sofsis.booking.R;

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

public class Customer_Pending_Transactions extends AppCompatActivity {

    //declare variables
    String customerName, customerPhone,status, time, amount, requestId;
    /**
     * Created in onPreExecute and dismissed by the failure branch, a status branch or the JSON
     * catch, so it must exist before showPendingTransactions runs.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the raw first line of the server reply, or an "Exception: ..." text on failure; it is
     * written in onPostExecute on the UI thread and read by showPendingTransactions.
     */
    String response;
    JSONArray result = null;
    /**
     * Rows for the adapter, each keyed Customer_Name, Customer_Phone, Amount, Request_ID and Time;
     * the list is created once in onCreate and rows are only appended, never cleared.
     */
    ArrayList<HashMap<String, String>> transactions;
    ListView listView;

    /********************************************************************************************/
    //Async Task to send data and get response
    private void fetchPendingTransactions() {
        // doInBackground runs on a worker thread and the pre/post callbacks run on the UI thread,
        // which keeps the network call off the main thread. The params are the name and then the
        // phone, in that order.
        class FetchPendingTransactionsTask extends AsyncTask<String, String, String> {
            /**
             * Set on the worker thread only when an exception is caught, and read afterwards in
             * onPostExecute.
             */
            Boolean failed = false;
            @Override
            protected String doInBackground(String... params) {
                String cName = params[0];
                String cPhone = params[1];

                String data = null;
                String line = null;

                try {
                    // Builds a form-encoded body of the shape
                    // customer_name=...&customer_phone=.... URLEncoder turns spaces into plus
                    // signs, so a phone typed as 077 123 is sent as 077+123.
                    data = URLEncoder.encode("customer_name", "UTF-8") + "=" + URLEncoder.encode(cName, "UTF-8");
                    data += "&" + URLEncoder.encode("customer_phone", "UTF-8") + "=" + URLEncoder.encode(cPhone, "UTF-8");

                    URL serverURL = new URL(ApiEndpoints.pendingTransactionsUrl());
                    URLConnection connection = serverURL.openConnection();
                    System.out.println(data);

                    // setDoOutput must be called before getOutputStream, and writing a body makes
                    // URLConnection send the request as a POST.
                    connection.setDoOutput(true);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                    outputStreamWriter.write(data);
                    outputStreamWriter.flush();

                    // Only the first line of the reply is read, so the JSON must arrive on a
                    // single line; an empty body yields an empty string.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    line = reader.readLine();
                    if (line != null) {
                        stringBuilder.append(line);
                    }
                    line = stringBuilder.toString();
                } catch (Exception ex) {
                    failed = true;
                    line = new String("Exception: " + ex.getMessage());
                }
                return line;
            }

            @Override
            protected void onPostExecute(String result) {
                // After the toast the flow still continues: the "Exception:" text is not JSON, so
                // showPendingTransactions ends in its JSONException catch.
                if (failed){
                    progressDialog.dismiss();
                    //display a toast
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                //set result to variable 'response'
                response = result;
                //call the show details method
                showPendingTransactions();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(Customer_Pending_Transactions.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        FetchPendingTransactionsTask fetchPendingTransactionsTask = new FetchPendingTransactionsTask();
        // execute must be called on the UI thread, and an AsyncTask instance runs only once, so
        // each call creates a fresh task.
        fetchPendingTransactionsTask.execute(customerName, customerPhone);
    }
    /********************************************************************************************/

    //show val method
    protected void showPendingTransactions() {
        try {
            JSONObject jsonObject = new JSONObject(response);
            result = jsonObject.getJSONArray("result");
            // Status is taken from the last element, so every row is expected to carry the same
            // Status.
            for (int i = 0; i < result.length(); i++) {
                JSONObject c = result.getJSONObject(i);
                status = c.getString("Status");
            }

            // A "no data" reply shows a non-cancelable alert whose OK button closes the activity.
            if (status.equals("no data")){
                progressDialog.dismiss();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Customer_Pending_Transactions.this);
                alertDialogBuilder.setTitle("E-Salon");
                alertDialogBuilder
                        .setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("No Pending Transfer Requests.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface thisDialog, int which) {
                                thisDialog.cancel();
                                finish();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else if (status.equals("Success")){
                // A second pass over the same array builds one map per entry. A missing key throws
                // JSONException, which stops the loop and keeps the rows already added.
                for (int i = 0; i < result.length(); i++) {
                    JSONObject jsonList = result.getJSONObject(i);
                    status = jsonList.getString("Status");
                    customerName = jsonList.getString("Customer_Name");
                    customerPhone = jsonList.getString("Customer_Phone");
                    amount = jsonList.getString("Amount");
                    requestId = jsonList.getString("Request_ID");
                    time = jsonList.getString("Time");

                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("Customer_Name", customerName);
                    map.put("Customer_Phone", customerPhone);
                    map.put("Amount", amount);
                    map.put("Request_ID", requestId);
                    map.put("Time", time);

                    transactions.add(map);
                }
                progressDialog.dismiss();
            }
            // The adapter is built and set on every path that parses, including "no data", so the
            // list shows whatever rows transactions holds.
            CustomerPendingTransactionAdapter adapter = new CustomerPendingTransactionAdapter(transactions, this);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
            // Replies that cannot be parsed, including the failure text, end here; only the dialog
            // is dismissed.
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__pending__transactions);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //get the values stored in shared prefs
        SharedPreferences sharedPreferences = getSharedPreferences("Customer_Login_Details", MODE_PRIVATE);
        customerName = sharedPreferences.getString("CName","");
        customerPhone = sharedPreferences.getString("CPhone","");

        // This list must exist before the fetch starts, because showPendingTransactions appends to
        // it.
        transactions = new ArrayList<>();
        listView = (ListView)findViewById(R.id.customer_pending_transactions_list_view);

        fetchPendingTransactions();
    }
}
