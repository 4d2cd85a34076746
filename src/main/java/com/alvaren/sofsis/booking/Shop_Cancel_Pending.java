/*
 * An activity that lists the pending cancel-booking requests for the logged-in shop. onCreate
 * reads the shop's login details from shared preferences and calls loadPending. loadPending posts
 * the shop name and phone to the server in a background task. Its onResult stores the reply in the
 * response field and calls showPending. showPending parses the reply's "result" array: a "no data"
 * status shows a dialog whose OK closes the activity, while "Success" turns each entry into a map
 * and binds the maps to the list through PendingCancelAdapter.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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

public class Shop_Cancel_Pending extends AppCompatActivity {

    JSONArray resultArray = null;
    /**
     * This holds the raw reply. In onResult the name refers to this field, because the local
     * variable of the same name belongs only to postService.
     */
    String response;

    /**
     * These are scratch fields that each result entry overwrites in turn, so after a loop they
     * hold the values of the last entry.
     */
    String status,shopName,shopPhone,itemName,itemRate,refundAmount,timeBooked,customerName,customerPhone,seat;
    String payMethod,paymentId,cancelId;

    /**
     * Holds one map per pending request, keyed by the JSON field names. showPending clears it at
     * the start of each call and passes it to the adapter.
     */
    ArrayList<HashMap<String, String>> pendingList;

    String loginName,loginPhone,loginRegDate;

    ListView listView;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__cancel__pending);

        // Created before loadPending runs, because showPending clears this list and fills it.
        pendingList = new ArrayList<HashMap<String, String>>();
        listView = (ListView)findViewById(R.id.cancel_pending_list_view);

        SharedPreferences local = getSharedPreferences("Shop_Login_Details", Context.MODE_PRIVATE);
        loginName = local.getString("SName","");
        loginPhone = local.getString("SPhone","");
        loginRegDate = local.getString("SRegDate","");

        loadPending();
    }

    private void loadPending() {

        class LoadPendingTask extends AsyncTask {
            /**
             * Set only in postService's catch block. onResult checks it to show the
             * connection-failed toast.
             */
            Boolean failed = false;

            /**
             * Returns either the first line of the reply or an "Exception: " message, and never
             * throws.
             */
            protected String postService(String... params) {

                String uri;
                String response;

                String ploginName = params[0];
                String ploginPhone = params[1];

                try {
                    // The body has two URL-encoded pairs. For example, a shop name "Cut & Co" is
                    // sent as shop_name=Cut+%26+Co.
                    String data = URLEncoder.encode("shop_name", "UTF-8") + "=" + URLEncoder.encode(ploginName, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "=" + URLEncoder.encode(ploginPhone, "UTF-8");

                    uri = ApiEndpoints.cancelPendingUrl();

                    URL url = new URL(uri);
                    URLConnection conn = url.openConnection();
                    System.out.println(data);

                    // Must be set before getOutputStream is called. For an HTTP URL this makes the
                    // request a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(
                            conn.getOutputStream());

                    wr.write(data);
                    wr.flush();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);

                        // The break keeps only the first line of the reply, so the whole JSON
                        // payload has to arrive on that single line.
                        break;
                    }
                    response = sb.toString();
                } catch (Exception e) {
                    failed = true;
                    return new String("Exception: " + e.getMessage());
                }
                return response;

            }


            /**
             * Runs on the UI thread. Even after a failure it still goes on to showPending, whose
             * JSON parse then fails and is handled in that method's catch block.
             */
            protected void onResult(String result) {

                if (failed) {
                    progressDialog.dismiss();

                    Toast.makeText(getApplicationContext(), "Connection failed ! ",
                            Toast.LENGTH_SHORT).show();

                }
                System.out.println(result);
                response = result;

                showPending();
            }

            // Call after onPreExecute method
            protected Object doInBackground(Object... params) {

                // The cast holds because loadPending passes a String[] to execute.
                return postService((String[]) params);
            }

            protected void onPostExecute(Object result) {

                onResult((String) result);
            }

            @Override
            protected void onPreExecute() {

                super.onPreExecute();

                // Built on the UI thread before the background work starts, and stored in the
                // activity field so showPending can dismiss it.
                progressDialog = new ProgressDialog(Shop_Cancel_Pending.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        LoadPendingTask loadPendingTask = new LoadPendingTask();
        // The order has to match params[0] and params[1] as read in postService.
        String[] params = new String[]{loginName,loginPhone};
        loadPendingTask.execute(params);
    }

    protected void showPending() {

        // The previous rows are cleared and the adapter is detached, so a reload starts from an
        // empty list.
        pendingList.clear();
        listView.setAdapter(null);

        try {
            //Getting The Response In Json.
            JSONObject jsonResponse = new JSONObject(response);

            //Getting The Result Array
            resultArray = jsonResponse.getJSONArray("result");

            //Retrieving The Status Data, The Last Entry Wins.
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject jsonObject = resultArray.getJSONObject(i);
                status = jsonObject.getString("Status");
            }

            if(status.equals("no data")){
                //Showing No Pending Requests Dialog.
                progressDialog.dismiss();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                alertDialogBuilder.setTitle("E-Salon");

                alertDialogBuilder.setIcon(R.mipmap.ic_launcher_icon).setMessage("No Pending Cancel Booking Requests. !")

                        .setCancelable(false)

                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                dialog.cancel();

                                // Closes this activity after the user acknowledges that there is
                                // nothing pending.
                                finish();
                            }
                        });

                AlertDialog create = alertDialogBuilder.create();

                create.show();

            }else if(status.equals("Success")) {

                //Storing The All Data In ArrayList For future use.
                for (int i = 0; i < resultArray.length(); i++) {

                    // Each entry must carry all twelve keys. If one is missing, getString throws
                    // and the catch block runs: the maps built so far stay in pendingList, but no
                    // adapter is attached.
                    JSONObject jsonObject = resultArray.getJSONObject(i);
                    status = jsonObject.getString("Status");
                    shopName = jsonObject.getString("Shop_Name");
                    shopPhone = jsonObject.getString("Shop_Phone");
                    itemName = jsonObject.getString("Item_Name");
                    itemRate = jsonObject.getString("Item_Rate");
                    refundAmount = jsonObject.getString("Refund_Amt");
                    timeBooked = jsonObject.getString("TimeBooked");
                    customerName = jsonObject.getString("Customer_Name");
                    customerPhone = jsonObject.getString("Customer_Phone");
                    seat = jsonObject.getString("Seat");
                    payMethod = jsonObject.getString("Pay_Method");
                    paymentId = jsonObject.getString("Payment_Id");
                    cancelId = jsonObject.getString("Cancel_Id");

                    // A fresh map is made for each entry, so the rows never share state. The map
                    // keys repeat the JSON field names.
                    HashMap<String, String> pendingCancel = new HashMap<String, String>();

                    pendingCancel.put("Shop_Name", shopName);
                    pendingCancel.put("Shop_Phone", shopPhone);
                    pendingCancel.put("Item_Name", itemName);
                    pendingCancel.put("Item_Rate", itemRate);
                    pendingCancel.put("Refund_Amt", refundAmount);
                    pendingCancel.put("TimeBooked", timeBooked);
                    pendingCancel.put("Customer_Name", customerName);
                    pendingCancel.put("Customer_Phone", customerPhone);
                    pendingCancel.put("Seat", seat);
                    pendingCancel.put("Pay_Method", payMethod);
                    pendingCancel.put("Payment_Id", paymentId);
                    pendingCancel.put("Cancel_Id", cancelId);

                    pendingList.add(pendingCancel);

                    // A dismiss call after the first has no further effect, so dismissing on every
                    // pass and again after the loop leaves the dialog closed.
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();
            }

            // Reached after whichever status branch ran. For "no data" the list is empty, so the
            // adapter shows no rows behind the dialog.
            PendingCancelAdapter adapter = new PendingCancelAdapter(pendingList,this);
            listView.setAdapter(adapter);

        } catch (JSONException e) {
            // Covers a reply that is not JSON or lacks "result" or "Status". The dialog is closed,
            // and the list keeps the empty state set at the top of this method.
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }
}
