/*
 * Shows a customer a list of shops fetched from a server: either the shops within a chosen
 * distance of the device's location, or the shops matching a typed name. onCreate reads the saved
 * login details and the intent extras, picks one of the two searches, and for the distance search
 * first asks for the location permission and a location fix. Each search runs an AsyncTask that
 * POSTs form-encoded fields on a background thread. The task then hands the first response line,
 * through the shared responseJson field, to the matching parser on the UI thread. The parsers turn
 * the "result" array into maps in shopList and bind them to the list view through NearShopAdapter,
 * or offer a share-or-close dialog when the server reports no data; the single progressDialog
 * field is shown by the task and dismissed by the parser or the failure path.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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

public class Customer_Near_Shops extends AppCompatActivity {

    /**
     * Supplies the device location; onCreate creates it only on the distance-search path.
     */
    LocationService locationHelper;
    /**
     * Shared by both tasks: each onPreExecute replaces it with a new dialog, and the parsers
     * dismiss whichever one was shown last.
     */
    ProgressDialog progressDialog;
    ListView shopListView;
    /**
     * Several of these are per-row scratch values: the parsers overwrite the shop fields for each
     * array element before copying them into a map, and status ends up holding the last element's
     * value.
     */
    String userType, shopDistance, shopName, shopPhone, shopAddress, shopCategory, shopHoliday,
            shopOpen, shopClose, shopSeat, shopLatitude, shopLongitude, responseJson, status,
            customerName, customerPhone, searchShopName;
    JSONArray resultArray = null;
    /**
     * Rows for NearShopAdapter, keyed by the same names as the server's JSON fields.
     */
    ArrayList<HashMap<String, String>> shopList;
    String locationPermission = android.Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * These stay 0.0 when no location fix is available, and then no near-shops request is sent.
     */
    double latitude = 0.0;
    double longitude = 0.0;


    /**
     * Starts the distance search; onCreate calls it only when a location fix exists.
     */
    private void fetchNearShops() {

        class NearShopsTask extends AsyncTask<String, Void, String> {

            /**
             * Set on the background thread when any step of the request throws, and read
             * afterwards in onPostExecute on the UI thread.
             */
            Boolean failed = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // setCancelable(false) stops the user from dismissing it with Back, so it stays up
                // until a parser or the failure branch dismisses it.
                progressDialog = new ProgressDialog(Customer_Near_Shops.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... items) {
                StringBuilder response;
                try {

                    // Getting and encoding data to be sent to server
                    String type = items[0];
                    String latitude = items[1];
                    String longitude = items[2];
                    String distance = items[3];

                    // Forming POST data
                    String data = URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode(type, "UTF-8");
                    data += "&" + URLEncoder.encode("latitude", "UTF-8") + "=" + URLEncoder.encode(latitude, "UTF-8");
                    data += "&" + URLEncoder.encode("longitude", "UTF-8") + "=" + URLEncoder.encode(longitude, "UTF-8");
                    data += "&" + URLEncoder.encode("distance", "UTF-8") + "=" + URLEncoder.encode(distance, "UTF-8");

                    //Sending data to URL
                    URL url = new URL(StringKeys.nearShopsUrl());
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    // setDoOutput(true) has to come before getOutputStream; on an HTTP connection
                    // it also turns the request into a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    // Opening the input stream sends the request and waits for the reply; a
                    // network failure or an HTTP error status throws here and lands in the catch.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    // reading response
                    response = new StringBuilder();
                    String line = reader.readLine();
                    // Only the first line of the server response is read
                    if (line != null) {
                        response.append(line);
                    }
                } catch (Exception e) {
                    failed = true;
                    // This text is not JSON, so parsing it throws a JSONException that the parser
                    // catches.
                    return new String("Exception: " + e.getMessage());
                }
                return response.toString();
            }

            /**
             * Runs on the UI thread, so it can touch views and the activity's fields; the parser
             * is called whether the request succeeded or failed.
             */
            protected void onPostExecute(String result) {

                // The dialog is dismissed here before the toast. The parser throws on the error
                // string and its catch dismisses it again, which does nothing.
                if (failed) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                // Passing the JSON String to parser
                responseJson = result;
                parseNearShops();
            }
        }
        // The execute arguments must keep the order doInBackground reads them in: user type,
        // latitude, longitude, distance.
        NearShopsTask sendData = new NearShopsTask();
        // Coordinates go out as String.valueOf text, for example "12.9716".
        sendData.execute(userType, String.valueOf(latitude), String.valueOf(longitude), shopDistance);

    }

    /**
     * Starts the name search with the stored customer name and phone and the typed shop name;
     * onCreate picks it when both the Type and Shop_Distance extras are empty strings.
     */
    private void searchShops() {

        class ShopSearchTask extends AsyncTask<String, Void, String> {

            Boolean failed = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog = new ProgressDialog(Customer_Near_Shops.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... items) {
                StringBuilder response;
                try {

                    // Getting and encoding data to be sent to server
                    String cname = items[0];
                    String cphone = items[1];
                    String shopname = items[2];

                    // Forming POST data
                    String data = URLEncoder.encode("cname", "UTF-8") + "=" + URLEncoder.encode(cname, "UTF-8");
                    data += "&" + URLEncoder.encode("cphone", "UTF-8") + "=" + URLEncoder.encode(cphone, "UTF-8");
                    data += "&" + URLEncoder.encode("shopname", "UTF-8") + "=" + URLEncoder.encode(shopname, "UTF-8");

                    //Sending data to URL
                    URL url = new URL(StringKeys.searchShopUrl());
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    // reading response
                    response = new StringBuilder();
                    String line = reader.readLine();
                    // Only the first line of the server response is read
                    if (line != null) {
                        response.append(line);
                    }
                } catch (Exception e) {
                    failed = true;
                    return new String("Exception: " + e.getMessage());
                }
                return response.toString();
            }

            protected void onPostExecute(String result) {

                if (failed) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                // prints response
                System.out.println(result);
                // Passing the JSON String to parser
                responseJson = result;
                parseSearchShops();
            }
        }
        ShopSearchTask task = new ShopSearchTask();
        // Positions must match items[0..2] in doInBackground; name and phone come from the login
        // preferences and are empty strings when none were saved.
        task.execute(customerName, customerPhone, searchShopName);

    }

    /**
     * Parses the near-shops reply, which must be an object whose "result" array holds objects with
     * a "Status" field; only the last element's Status decides the branch. For example, two
     * elements both with Status "Success" add two rows, dismiss the dialog and show both shops.
     * Malformed JSON or a missing field throws JSONException, which skips the adapter binding and
     * only dismisses the dialog.
     */
    protected void parseNearShops() {
        try {

            // Getting the result array
            JSONObject jsonRootObject = new JSONObject(responseJson);
            resultArray = jsonRootObject.getJSONArray("result");

            // Getting the status
            for (int k = 0; k < resultArray.length(); k++) {
                JSONObject jsonObject = resultArray.getJSONObject(k);
                status = jsonObject.getString("Status");
            }

            // A "no data" reply dismisses the loading dialog first, then shows a non-cancelable
            // dialog whose two buttons both close this activity.
            if (status.equals("no data")) {

                progressDialog.dismiss();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Customer_Near_Shops.this);

                // set title
                alertDialogBuilder.setTitle("E-Salon");

                // set dialog style
                alertDialogBuilder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("No Shops Available !\nDo you want to Share E-Salon to your Nearby Shops?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Share the app with nearby shops
                                dialog.cancel();
                                // finish() only marks the activity to close; the share chooser is
                                // still started from it on the following lines.
                                finish();
                                // Builds a plain-text ACTION_SEND intent and wraps it in a chooser
                                // so the user picks which app shares the message.
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "Book Beauty parlors & salons now in E-SALON app Register User or Shop @ free of cost https://play.google.com/store/apps/details?id=com.alvaren.sofsis.booking&hl=en");
                                startActivity(Intent.createChooser(sendIntent, "E-Salon"));
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, close current activity
                                dialog.cancel();
                                finish();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            } else if (status.equals("Success")) {

                // Each element becomes one map row; getString throws if any of the ten shop fields
                // is absent, which ends the loop in the catch below.
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject jsonObject = resultArray.getJSONObject(i);

                    status = jsonObject.getString("Status");
                    shopName = jsonObject.getString("Shop_Name");
                    shopPhone = jsonObject.getString("Shop_Phone");
                    shopAddress = jsonObject.getString("Shop_Address");
                    shopCategory = jsonObject.getString("Shop_Type");
                    shopHoliday = jsonObject.getString("Shop_Holiday");
                    shopOpen = jsonObject.getString("Shop_Open");
                    shopClose = jsonObject.getString("Shop_Close");
                    shopSeat = jsonObject.getString("Shop_Seat");
                    shopLatitude = jsonObject.getString("Shop_Latitude");
                    shopLongitude = jsonObject.getString("Shop_Longitude");

                    // A new map is made for each row because the list keeps references; reusing
                    // one map would make every row show the last shop.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Shop_Name", shopName);
                    map.put("Shop_Phone", shopPhone);
                    map.put("Shop_Address", shopAddress);
                    map.put("Shop_Type", shopCategory);
                    map.put("Shop_Holiday", shopHoliday);
                    map.put("Shop_Open", shopOpen);
                    map.put("Shop_Close", shopClose);
                    map.put("Shop_Seat", shopSeat);
                    map.put("Shop_Latitude", shopLatitude);
                    map.put("Shop_Longitude", shopLongitude);
                    shopList.add(map);

                }

                // On this path the dialog is dismissed only after all rows are built; the "no
                // data" branch has already dismissed it.
                progressDialog.dismiss();
            }

            // The adapter is also set after a "no data" reply, and then the list shows no rows.
            NearShopAdapter adapter = new NearShopAdapter(shopList, this);
            shopListView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Parses the name-search reply with the same structure and branches as parseNearShops, except
     * that the dialog is dismissed after the branches whatever the status was.
     */
    protected void parseSearchShops() {
        try {

            // Getting the result array
            JSONObject jsonRootObject = new JSONObject(responseJson);
            resultArray = jsonRootObject.getJSONArray("result");

            // Getting the status
            for (int k = 0; k < resultArray.length(); k++) {
                JSONObject jsonObject = resultArray.getJSONObject(k);
                status = jsonObject.getString("Status");
            }

            if (status.equals("no data")) {

                progressDialog.dismiss();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Customer_Near_Shops.this);

                // set title
                alertDialogBuilder.setTitle("E-Salon");

                // set dialog style
                alertDialogBuilder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("No Shops Available !\nDo you want to Share E-Salon to your Nearby Shops?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Share the app with nearby shops
                                dialog.cancel();
                                finish();
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "Book Beauty parlors & salons now in E-SALON app Register User or Shop @ free of cost https://play.google.com/store/apps/details?id=com.alvaren.sofsis.booking&hl=en");
                                startActivity(Intent.createChooser(sendIntent, "E-Salon"));
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, close current activity
                                dialog.cancel();
                                finish();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            } else if (status.equals("Success")) {

                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject jsonObject = resultArray.getJSONObject(i);

                    status = jsonObject.getString("Status");
                    shopName = jsonObject.getString("Shop_Name");
                    shopPhone = jsonObject.getString("Shop_Phone");
                    shopAddress = jsonObject.getString("Shop_Address");
                    shopCategory = jsonObject.getString("Shop_Type");
                    shopHoliday = jsonObject.getString("Shop_Holiday");
                    shopOpen = jsonObject.getString("Shop_Open");
                    shopClose = jsonObject.getString("Shop_Close");
                    shopSeat = jsonObject.getString("Shop_Seat");
                    shopLatitude = jsonObject.getString("Shop_Latitude");
                    shopLongitude = jsonObject.getString("Shop_Longitude");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("Shop_Name", shopName);
                    map.put("Shop_Phone", shopPhone);
                    map.put("Shop_Address", shopAddress);
                    map.put("Shop_Type", shopCategory);
                    map.put("Shop_Holiday", shopHoliday);
                    map.put("Shop_Open", shopOpen);
                    map.put("Shop_Close", shopClose);
                    map.put("Shop_Seat", shopSeat);
                    map.put("Shop_Latitude", shopLatitude);
                    map.put("Shop_Longitude", shopLongitude);
                    shopList.add(map);

                }

            }

            // This dismissal covers every status, including values other than the two checked
            // above.
            progressDialog.dismiss();
            NearShopAdapter adapter = new NearShopAdapter(shopList, this);
            shopListView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Reads the customer's saved name and phone, then chooses which request to send from the
     * intent extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__near__shops);

        //Getting Customer Details from SharedPreferences
        SharedPreferences customerLoginDetails = getSharedPreferences("Customer_Login_Details", MODE_PRIVATE);
        // Both default to an empty string when the preferences hold no value; only the name search
        // sends them.
        customerPhone = customerLoginDetails.getString("CPhone", "");
        customerName = customerLoginDetails.getString("CName", "");

        //Getting Intent
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userType = bundle.getString("Type");
            shopDistance = bundle.getString("Shop_Distance");
            searchShopName = bundle.getString("SearchShopName");

            // Customer_Shop_Distance sends empty Type and Shop_Distance for a name search and an
            // empty SearchShopName for a distance search, so each of its two intents matches
            // exactly one branch. Other combinations, or a missing bundle, start no request.
            if ("".equals(userType) && "".equals(shopDistance)) {
                searchShops();
            } else if ("".equals(searchShopName)) {
                //Getting User's Current Location
                int locationPermissionCheck;
                try {
                    locationPermissionCheck = ActivityCompat.checkSelfPermission(this, locationPermission);
                    if (locationPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                        // requestPermissions does not wait for the user's answer, so the location
                        // lookup below runs straight away.
                        ActivityCompat.requestPermissions(this, new String[]{locationPermission}, 2);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                locationHelper = new LocationService(this);
                if (locationHelper.canGetLocation()) {
                    latitude = locationHelper.getLatitude();
                    longitude = locationHelper.getLongitude();
                } else {
                    // Shows the location settings prompt; no coordinates are read on this path.
                    locationHelper.showSettingsAlert();
                }
                // The search is sent only from a location fix, never from 0.0, 0.0.
                if (locationHelper.location != null) {
                    fetchNearShops();
                }
            }

        }

        // These are assigned after a task has been started, which works because onPostExecute is
        // queued on the UI thread and cannot run until onCreate returns.
        shopList = new ArrayList<>();
        shopListView = (ListView) findViewById(R.id.shop_near_list_view);
    }
}
