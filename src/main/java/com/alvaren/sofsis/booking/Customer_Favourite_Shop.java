/*
 * Shows the signed-in customer's favourite shops in a list. onCreate reads name and phone from the
 * saved login details and starts fetchFavouriteShops, whose background task posts them and passes
 * the reply to showShops through the response field. showShops either reports that there are none
 * and closes the screen, or turns each result entry into a map of ten shop fields appended to
 * shopList, then hands the list to FavouriteShopAdapter for the ListView. The progress dialog is
 * not cancelable, so it stays until a branch of showShops or the failure path dismisses it.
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

public class Customer_Favourite_Shop extends AppCompatActivity {
    // Progress Dialog
    ProgressDialog progressDialog;
    // ListView
    ListView listView;
    // Arrays
    ArrayList<HashMap<String, String>> shopList;
    // Adapter
    FavouriteShopAdapter shopAdapter;
    // Values from login screen
    String customerPhone, customerName;
    // String holds values
    String shopName, shopPhone, shopAddress, shopType, shopHoliday, shopOpen;
    /**
     * Scratch fields overwritten for every entry in showShops. After the loop they hold the last
     * shop's values.
     */
    String shopClose, shopSeat, shopLatitude, shopLongitude;
    // String holds response and status
    String response, status;
    // JSONArray
    JSONArray resultArray = null;

    // Method for fetching favourite shops
    private void fetchFavouriteShops() {
    // onPreExecute and onPostExecute run on the UI thread; doInBackground does the network work
    // off it.
    class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

        Boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Customer_Favourite_Shop.this);
            progressDialog.setTitle("E-Salon");
            progressDialog.setIcon(R.mipmap.ic_launcher_icon);
            progressDialog.setMessage("Loading...");
            // Back and outside taps cannot close it, so the screen stays covered until a dismiss
            // call runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String customerName = params[0];
            String customerPhone = params[1];


            String data = "";

            try {

                // Body is cname=...&cphone=..., each part URL-encoded. A space in a value becomes
                // +, so 98765 43210 is sent as 98765+43210.
                data = URLEncoder.encode("cname", "UTF-8") + "="
                        + URLEncoder.encode(customerName, "UTF-8");
                data += "&" + URLEncoder.encode("cphone", "UTF-8") + "="
                        + URLEncoder.encode(customerPhone, "UTF-8");

                URL postUrl = new URL(StringKeys.getFavouriteShopUrl());
                URLConnection conn = postUrl.openConnection();
                // Writes the request body, including the customer's name and phone, to standard
                // output.
                System.out.println(data);

                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                if ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                // Only the first line of the reply is kept, so the JSON must arrive on a single
                // line.
                return sb.toString();

            } catch (Exception e) {
                failed = true;
                return new String("Exception: " + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String result) {


            // The failure path continues into showShops with the Exception text, which fails to
            // parse there and is caught.
            if (failed) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Connection failed ! ",
                        Toast.LENGTH_SHORT).show();
            }
            System.out.println(result);
            response = result;
            showShops();

        }
    }

    SendPostReqAsyncTask postReqAsyncTask = new SendPostReqAsyncTask();
    postReqAsyncTask.execute(customerName, customerPhone);
}

    /**
     * Every entry in the result array is expected to carry Status. On success it must also carry
     * all ten Shop_ fields, since getString throws on a missing key and one bad entry aborts the
     * whole list.
     */
    protected void showShops() {
        try {
            JSONObject jsonObject = new JSONObject(response);
            resultArray = jsonObject.getJSONArray("result");
            // Only the last entry's Status is kept. On success every entry carries Success, so any
            // entry serves.
            for (int i = 0; i < resultArray.length(); i++) {
                status = resultArray.getJSONObject(i).getString("Status");
            }
            // The dialog has no cancel path, and OK calls finish, so an empty result always closes
            // this screen.
            if (status.equals("no data")) {
                progressDialog.dismiss();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Customer_Favourite_Shop.this);
                // set title
                alertDialogBuilder.setTitle("E-Salon");
                // set dialog message
                alertDialogBuilder
                        .setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("No Favourite Shops.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });
                // create alert dialog

                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            } else if (status.equals("Success")) {
                // Each entry in the array becomes one list row, in server order.
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject jsonObject1 = resultArray.getJSONObject(i);
                    status = jsonObject1.getString("Status");
                    shopName = jsonObject1.getString("Shop_Name");
                    shopPhone = jsonObject1.getString("Shop_Phone");
                    shopAddress = jsonObject1.getString("Shop_Address");
                    shopType = jsonObject1.getString("Shop_Type");
                    shopHoliday = jsonObject1.getString("Shop_Holiday");
                    shopOpen = jsonObject1.getString("Shop_Open");
                    shopClose = jsonObject1.getString("Shop_Close");
                    shopSeat = jsonObject1.getString("Shop_Seat");
                    shopLatitude = jsonObject1.getString("Shop_Latitude");
                    shopLongitude = jsonObject1.getString("Shop_Longitude");



                    // A new map per entry, so rows do not share one mutable map and overwrite each
                    // other.
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("Shop_Name",shopName);
                    hashMap.put("Shop_Phone",shopPhone);
                    hashMap.put("Shop_Address",shopAddress);
                    hashMap.put("Shop_Type",shopType);
                    hashMap.put("Shop_Holiday",shopHoliday);
                    hashMap.put("Shop_Open",shopOpen);
                    hashMap.put("Shop_Close",shopClose);
                    hashMap.put("Shop_Seat",shopSeat);
                    hashMap.put("Shop_Latitude",shopLatitude);
                    hashMap.put("Shop_Longitude",shopLongitude);
                    shopList.add(hashMap);
                }
                progressDialog.dismiss();
            }
            // Runs after either branch. For no data, shopList is still empty, so the list behind
            // the dialog shows no rows.
            shopAdapter = new FavouriteShopAdapter(shopList, Customer_Favourite_Shop.this);
            listView.setAdapter(shopAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__favourite__shop);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Must exist before fetchFavouriteShops, because showShops appends to it.
        shopList = new ArrayList<HashMap<String, String>>();
        listView = (ListView) findViewById(R.id.favourite_shop_list_view);
        SharedPreferences preferences = getSharedPreferences("Customer_Login_Details", MODE_PRIVATE);
        customerPhone = preferences.getString("CPhone", "");
        customerName = preferences.getString("CName", "");
        // Started last, after the list view and the customer values are in place, because both the
        // task and showShops read them.
        fetchFavouriteShops();

    }
}
