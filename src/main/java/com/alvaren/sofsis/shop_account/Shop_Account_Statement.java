/*
 * Lists the shop's account transactions. onCreate prepares an empty list and reads the shop name
 * and phone from the login preferences. fetchStatement then posts them from a background task and
 * keeps the first reply line in the response field. showStatement parses that JSON on the UI
 * thread: a no data status shows a dialog that closes the screen, and a Success status turns each
 * array element into a map of five strings. The list is then bound to the ListView through
 * ShopAccountStatementAdapter.
 */
package com.alvaren.sofsis.shop_account;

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

public class Shop_Account_Statement extends AppCompatActivity {

    /**
     * Per-row values are held in fields and overwritten for each element while showStatement
     * builds the list; status is also reused for the status check.
     */
    String shopName, shopPhone, response, regDate, transaction, amount, time, transactionId, status, cancelledBy;
    JSONArray resultArray = null;

    /**
     * Backing list for the adapter, created once in onCreate and cleared at the start of each
     * showStatement.
     */
    ArrayList<HashMap<String, String>> recordsList;
    ListView listView;

    ProgressDialog progressDialog;

    private void fetchStatement() {
        // A local task class; each fetchStatement call builds a new instance, because an AsyncTask
        // can execute only once.
        class StatementFetchTask extends AsyncTask {
            Boolean failed = false;
            @Override
            protected String doInBackground(Object[] params) {
                return requestStatement((String[]) params);
            }


            /**
             * params[0] is the shop name and params[1] the shop phone, in the order passed to execute.
             */
            protected String requestStatement(String... params) {
                StringBuilder sb = new StringBuilder();
                String data;
                try {
                    String shopName = params[0];
                    String shopPhone = params[1];
                    // Form body for the statement endpoint, using the keys shop_name and
                    // shop_phone with UTF-8 encoded values.
                    data = URLEncoder.encode("shop_name", "UTF-8")
                            + "=" + URLEncoder.encode(shopName, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8")
                            + "=" + URLEncoder.encode(shopPhone, "UTF-8");

                    // Defined URL  where to send data
                    URL url = new URL(ApiEndpoints.shopAccountStatementUrl());

                    // Send POST data request
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    // Must come before getOutputStream; it makes the HTTP request send the body as
                    // a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(
                            conn.getOutputStream());
                    wr.write(data);
                    wr.flush();

                    // Get the server response

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    String line;

                    // Read the first line of the server response
                    if ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }
                } catch (Exception ex) {
                    failed = true;
                    // On failure this text is returned instead of JSON; handleResult shows a
                    // toast, and showStatement then fails to parse it and dismisses the dialog in
                    // its catch block.
                    return new String("Exception: " + ex.getMessage());
                }
                return sb.toString();
            }

            protected void handleResult(String pResponse) {
                if (failed) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(pResponse);
                response = pResponse;
                // showStatement reads the response field, so it must be assigned first.
                showStatement();
            }

            @Override
            protected void onPostExecute(Object pResponse) {
                handleResult((String) pResponse);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(Shop_Account_Statement.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setCancelable(false);
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }
        }

        StatementFetchTask statementFetchTask = new StatementFetchTask();
        // Call Asynctask to perform network operation on separate thread
        statementFetchTask.execute(new String[]{shopName, shopPhone});

    }

    protected void showStatement() {
        // Clearing the list and detaching the adapter before parsing keeps rows from an earlier
        // reply from being shown or duplicated.
        recordsList.clear();
        listView.setAdapter(null);

        try {

            JSONObject jsonObj = new JSONObject(response);
            resultArray = jsonObj.getJSONArray("result");
            //Getting status
            for (int s = 0; s < resultArray.length(); s++) {
                JSONObject statusItem = resultArray.getJSONObject(s);
                status = statusItem.getString("Status");
            }


            // Putting the literal first avoids a NullPointerException when no Status was read and
            // status is still null.
            if ("no data".equals(status)) {
                progressDialog.dismiss();
                AlertDialog.Builder alert = new AlertDialog.Builder(Shop_Account_Statement.this);
                alert.setTitle("E-Salon");
                alert.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("No data Available.")
                        .setCancelable(false)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // close the screen and the dialog
                                Shop_Account_Statement.this.finish();
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            } else if ("Success".equals(status)) {
                // Each element must carry all six keys; a missing one makes getString throw, the
                // catch dismisses the dialog and no adapter is set, so the list stays empty.
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject c = resultArray.getJSONObject(i);
                    status = c.getString("Status");
                    transaction = c.getString("Transaction");
                    amount = c.getString("Amount");
                    transactionId = c.getString("Transaction_Id");
                    time = c.getString("Time");
                    cancelledBy = c.getString("Cancelled_By");

                    // Status is read for each row but not copied into the row map.
                    HashMap<String, String> recordsMap = new HashMap<>();
                    recordsMap.put("Transaction", transaction);
                    recordsMap.put("Amount", amount);
                    recordsMap.put("Transaction_Id", transactionId);
                    recordsMap.put("Time", time);
                    recordsMap.put("Cancelled_By", cancelledBy);
                    //adding values to list
                    recordsList.add(recordsMap);

                }
                progressDialog.dismiss();
            } else {
                progressDialog.dismiss();
            }

            //Calling Custom Adapter Class to show the data in List View
            ShopAccountStatementAdapter adapter =
                    new ShopAccountStatementAdapter(recordsList, Shop_Account_Statement.this);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);

        } catch (JSONException e) {
            // Bad JSON, including the Exception text from a failed request, ends here with the
            // dialog closed and the list left without an adapter.
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__account__statement);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recordsList = new ArrayList<>();
        listView = (ListView) findViewById(R.id.shop_account_statement_listview);

        //Fetch stored values
        SharedPreferences sharedPreferences =
                getSharedPreferences("Shop_Login_Details", MODE_PRIVATE);
        shopName = sharedPreferences.getString("SName", "");
        shopPhone = sharedPreferences.getString("SPhone","");
        regDate = sharedPreferences.getString("SRegDate","");

        // Runs after recordsList and listView are set up, since showStatement clears and writes to
        // them.
        fetchStatement();
    }
}
