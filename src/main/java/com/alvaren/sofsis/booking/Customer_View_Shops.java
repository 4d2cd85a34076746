/*
 * Lists the shops a server returns for the logged-in customer. onCreate reads the customer's phone
 * and name from the Customer_Login_Details preferences and starts ShopsRequestTask, which posts
 * them as form fields on a background thread and keeps the first line of the reply. showShops then
 * parses that reply on the UI thread. A "no data" status shows a dialog that closes the screen. A
 * "Success" status turns each JSON entry into a map of shop fields, appended to shopList, which a
 * ShopListAdapter binds to the list view.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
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

public class Customer_View_Shops extends AppCompatActivity {

    String customerPhone, customerName, status;
    String response, shopName, shopPhone, shopAddress, shopType, shopBreak, shopHoliday, shopOpen,
            shopClose, shopSeat, shopLatitude, shopLongitude;

    JSONArray shopArray = null;

    /**
     * One HashMap per shop, keyed by the same names as the JSON fields; in this file it is only
     * ever appended to.
     */
    ArrayList<HashMap<String, String>> shopList;

    ListView listView;
    ShopListAdapter adapter;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__view__shops);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SharedPreferences preferences = getSharedPreferences("Customer_Login_Details", MODE_PRIVATE);
        // Missing values default to empty strings, so the request is still sent, with empty
        // fields.
        customerPhone = preferences.getString("CPhone", "");
        customerName = preferences.getString("CName", "");

        shopList = new ArrayList<>();

        listView = (ListView) findViewById(R.id.shop_list_view);

        requestShops();
    }

    private void requestShops() {

        class ShopsRequestTask extends AsyncTask<String, Void, String> {

            Boolean failed = false;

            protected String fetchShops(String... args) {

                // The order matches execute(customerPhone, customerName): phone first, name
                // second.
                String name = args[1];
                String phone = args[0];
                String allShops;
                String data;

                try {

                    name = URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
                    phone = URLEncoder.encode("phone", "UTF-8") + "=" + URLEncoder.encode(phone, "UTF-8");

                    // The form body becomes phone=<encoded phone>&name=<encoded name>.
                    data = phone + "&" + name;

                    URL url = new URL(StringKeys.shopListUrl());
                    URLConnection urlConnection = url.openConnection();

                    System.out.println(data);
                    // Must be set before getOutputStream so the form body can be written.
                    urlConnection.setDoOutput(true);

                    OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());

                    wr.write(data);
                    wr.flush();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line;

                    // only the first line of the response is read
                    line = reader.readLine();

                    if (line != null) sb.append(line);

                    allShops = sb.toString();

                } catch (Exception e) {
                    failed = true;
                    // The "Exception: " text is not JSON, so showShops ends in its catch block,
                    // which only prints the stack trace.
                    allShops = new String("Exception: " + e.getMessage());
                }

                return allShops;
            }

            protected void onResult(String result) {

                // After a failure, showShops is still called with the error text.
                if (failed) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }

                System.out.println(result);

                response = result;

                showShops();
            }

            @Override
            protected String doInBackground(String... args) {
                return fetchShops(args);
            }

            @Override
            protected void onPostExecute(String result) {
                onResult(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // setCancelable is not called here, so the dialog keeps the Dialog default, unlike
                // the details screen.
                progressDialog = new ProgressDialog(Customer_View_Shops.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }
        }
        ShopsRequestTask shopsRequestTask = new ShopsRequestTask();
        shopsRequestTask.execute(customerPhone, customerName);
    }

    protected void showShops() {
        try {

            JSONObject jsonObj = new JSONObject(response);

            shopArray = jsonObj.getJSONArray("result");

            // the status of the last entry decides
            for (int i = 0; i < shopArray.length(); i++) {
                JSONObject jsonData = shopArray.getJSONObject(i);
                status = jsonData.getString("Status");
            }

            if (status.equals("no data")) {
                progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("E-Salon");
                // The dialog cannot be dismissed by back or an outside tap; OK is the only way
                // out, and it finishes this activity.
                builder.setIcon(R.mipmap.ic_launcher_icon).setMessage("No Shops Available !").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            } else if (status.equals("Success")) {

                // A second pass reads each entry's shop fields; the status is read again but not
                // checked per entry.
                for (int i = 0; i < shopArray.length(); i++) {
                    JSONObject jsonData = shopArray.getJSONObject(i);
                    status = jsonData.getString("Status");
                    shopName = jsonData.getString("Shop_Name");
                    shopPhone = jsonData.getString("Shop_Phone");
                    shopAddress = jsonData.getString("Shop_Address");
                    shopType = jsonData.getString("Shop_Type");
                    shopBreak = jsonData.getString("Shop_Break");
                    shopHoliday = jsonData.getString("Shop_Holiday");
                    shopOpen = jsonData.getString("Shop_Open");
                    shopClose = jsonData.getString("Shop_Close");
                    shopSeat = jsonData.getString("Shop_Seat");
                    shopLatitude = jsonData.getString("Shop_Latitude");
                    shopLongitude = jsonData.getString("Shop_Longitude");

                    // Keys match the extra names Customer_View_Shop_Details reads, so a map's
                    // values can be forwarded under the same keys.
                    HashMap<String, String> map = new HashMap<>();

                    map.put("Shop_Name", shopName);
                    map.put("Shop_Phone", shopPhone);
                    map.put("Shop_Address", shopAddress);
                    map.put("Shop_Type", shopType);
                    map.put("Shop_Break", shopBreak);
                    map.put("Shop_Holiday", shopHoliday);
                    map.put("Shop_Open", shopOpen);
                    map.put("Shop_Close", shopClose);
                    map.put("Shop_Seat", shopSeat);
                    map.put("Shop_Latitude", shopLatitude);
                    map.put("Shop_Longitude", shopLongitude);

                    shopList.add(map);
                }

                // Dismissed only after every entry is added; a JSONException part way through
                // skips this line and the adapter binding below.
                progressDialog.dismiss();
            }

            // Bound on every path that gets past parsing, so with "no data" or an unknown status
            // the list view gets an adapter over whatever shopList holds.
            adapter = new ShopListAdapter(shopList, this);
            listView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
