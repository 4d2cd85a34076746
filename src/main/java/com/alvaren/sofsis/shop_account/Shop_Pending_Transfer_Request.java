/*
 * Shows the logged-in shop's pending transfer requests in a list. onCreate reads the shop name and
 * phone from the Shop_Login_Details preferences and starts loadPendingTransfers. That method's
 * background task posts the name and phone as form fields and passes the raw reply to
 * showTransfers through the loadedResponse field. showTransfers parses the JSON, picks a branch
 * from the Status value, fills transferList with one map per row and binds it to the list view.
 * The progress dialog shown before the request is dismissed on every path through showTransfers,
 * and transferList and listView must exist before the task starts.
 */
package com.alvaren.sofsis.shop_account;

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

public class Shop_Pending_Transfer_Request extends AppCompatActivity {

    ProgressDialog progressDialog;

    /**
     * These fields are shared by onCreate, the task's arguments and showTransfers. On a Success
     * reply, showTransfers overwrites shopName and shopPhone with each row's values, so afterwards
     * they hold the last row's shop.
     */
    String shopName, shopPhone, status, loadedResponse, amount, requestId, time;

    JSONArray resultArray = null;

    /**
     * Holds the rows for the adapter, each keyed Shop_Name, Shop_Phone, Amount, Request_ID and
     * Time. It is created in onCreate and is only ever appended to.
     */
    ArrayList<HashMap<String, String>> transferList;

    ListView listView;

    /**
     * Runs a one-shot AsyncTask. The network call runs in doInBackground off the main thread, then
     * onPostExecute runs on the main thread, stores the reply and calls showTransfers.
     */
    private void loadPendingTransfers() {
        class LoadPendingTransfersTask extends AsyncTask<String, Void, String> {
            /**
             * Set when doInBackground catches any exception, and read in onPostExecute to decide
             * whether to show the failure toast.
             */
            Boolean error = false;

            @Override
            protected String doInBackground(String... params) {

                String result = null;

                try {
                    // The indexes follow the execute call at the end of loadPendingTransfers: shop
                    // name first, then phone.
                    String shopName = params[0];
                    String shopPhone = params[1];

                    // Builds a form-encoded body. For example, a name "A B" and phone "123" give
                    // shop_name=A+B&shop_phone=123.
                    String postData = URLEncoder.encode("shop_name", "UTF-8") + "=" + URLEncoder.encode(shopName, "UTF-8");
                    postData += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "=" + URLEncoder.encode(shopPhone, "UTF-8");

                    URL url = new URL(ApiEndpoints.pendingTransfersUrl());

                    URLConnection urlConnection = url.openConnection();

                    System.out.println(postData);

                    // Must be set before getOutputStream is called; for an HTTP URL this makes the
                    // request a POST.
                    urlConnection.setDoOutput(true);

                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write(postData);
                    writer.flush();

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();

                    // Only the first line of the response body is read and kept.
                    String line = bufferedReader.readLine();

                    if (line != null) {
                        stringBuilder.append(line);
                    }

                    result = stringBuilder.toString();

                } catch (Exception e) {
                    error = true;
                    // The returned text is not JSON, so showTransfers still runs but its
                    // JSONObject parse throws, and its catch block dismisses the dialog.
                    result = new String("Exception: " + e.getMessage());
                }

                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog = new ProgressDialog(Shop_Pending_Transfer_Request.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                // The dialog cannot be cancelled, so it stays up until showTransfers dismisses
                // it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(String result) {

                // The toast does not stop processing; showTransfers is still called below with the
                // exception text.
                if (error) {

                    progressDialog.dismiss();

                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }

                System.out.println(result);

                loadedResponse = result;

                showTransfers();
            }

        }
        new LoadPendingTransfersTask().execute(shopName, shopPhone);
    }

    protected void showTransfers() {

        try {

            JSONObject jsonObject = new JSONObject(loadedResponse);

            resultArray = jsonObject.getJSONArray("result");

            // After the loop, status holds the Status of the last element. For an empty array it
            // keeps its previous value, which is null on the first load.
            for (int i = 0; i < resultArray.length(); i++) {

                JSONObject jo = resultArray.getJSONObject(i);

                status = jo.getString("Status");

            }

            // The dialog cannot be cancelled, and its OK button closes the activity.
            if ("no data".equals(status)) {

                progressDialog.dismiss();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Shop_Pending_Transfer_Request.this);
                alertDialogBuilder.setTitle("E-Salon");
                alertDialogBuilder.setIcon(R.mipmap.ic_launcher_icon);
                alertDialogBuilder
                        .setMessage("No Pending Transfer Requests.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            } else if ("Success".equals(status)) {

                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject jo = resultArray.getJSONObject(i);

                    // getString throws JSONException if a row lacks any of these keys. Control
                    // then jumps to the catch block, leaving rows read before the bad one in
                    // transferList but no adapter set by this call.
                    status = jo.getString("Status");
                    shopName = jo.getString("Shop_Name");
                    shopPhone = jo.getString("Shop_Phone");
                    amount = jo.getString("Amount");
                    requestId = jo.getString("Request_ID");
                    time = jo.getString("Time");

                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("Shop_Name", shopName);
                    map.put("Shop_Phone", shopPhone);
                    map.put("Amount", amount);
                    map.put("Request_ID", requestId);
                    map.put("Time", time);

                    transferList.add(map);

                }

                progressDialog.dismiss();
            } else {

                // Any other status only closes the progress dialog, and the list is still bound
                // below.
                progressDialog.dismiss();
            }

            // The adapter is built on every branch; after "no data" the list is empty.
            ShopPendingRequestAdapter adapter = new ShopPendingRequestAdapter(transferList, this);

            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__pending__transfer__request);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SharedPreferences sharedPreferences = getSharedPreferences("Shop_Login_Details", Context.MODE_PRIVATE);

        shopName = sharedPreferences.getString("SName", "");
        shopPhone = sharedPreferences.getString("SPhone", "");

        // Must be created before loadPendingTransfers runs, because showTransfers appends to it.
        transferList = new ArrayList<HashMap<String, String>>();

        listView = (ListView) findViewById(R.id.shop_pending_transactions_list_view);

        loadPendingTransfers();
    }
}
