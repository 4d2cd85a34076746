/*
 * Shows nearby shops as list rows and lets the customer open a shop's details or add the shop to
 * favourites on the server. getView fills each recycled row from the map at its position and binds
 * a row tap, which copies ten shop fields into an Intent for Customer_View_Shop_Details, and a
 * favourite button, which stores the shop and the logged-in customer in fields and asks for
 * confirmation. On Yes, sendAddFavourite posts those four values from a background task behind a
 * progress dialog the user cannot dismiss, and handleResponse reads the reply's Status to close
 * the dialog and show a toast. The list of shops is never changed by this adapter. The shared
 * fields carry state from click to request to reply, so they must be set in that order.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;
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
 * The Adapter for Near Shops list.
 */
public class NearShopAdapter extends BaseAdapter implements ListAdapter {
    /**
     * Replaced in the constructor by the caller's list object; this adapter only reads it, and
     * adding a favourite leaves the rows unchanged.
     */
    private ArrayList<HashMap<String, String>> shops = new ArrayList<HashMap<String, String>>();
    private Context context;
    /**
     * Holds the "result" array of the latest parsed reply.
     */
    JSONArray results = null;
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.8F);
    /**
     * Built in each request's onPreExecute and closed by onPostExecute on failure, or by
     * handleResponse for the known statuses and for parse errors.
     */
    ProgressDialog progressDialog;
    /**
     * The favourite button's listener fills the shop and customer fields, sendAddFavourite passes
     * them to the task, onPostExecute stores the reply in response, and handleResponse derives
     * status from it.
     */
    String shopName, shopPhone, customerName, customerPhone, response, status;

    /**
     * Adapter constructor
     * @param list Near Shops list
     * @param context Current Context
     */
    public NearShopAdapter(ArrayList<HashMap<String, String>> list, Context context) {
        this.shops = list;
        this.context = context;
        if(!list.isEmpty()){

        }
    }

    /**
     * Get the total item in Near Shops list
     * @return The total item
     */
    @Override
    public int getCount() {
        return this.shops.size();
    }

    /**
     * Get an item of Near Shops list
     * @param pos A position of an item in the list
     * @return The item in the list
     */
    @Override
    public Object getItem(int pos) {
        return shops.get(pos);
    }

    /**
     * Get an id of an item
     * @param pos An item in the list
     * @return The item's id
     */
    @Override
    public long getItemId(int pos) {
        // All rows share id 0, so a shop can only be found by its position.
        return 0;
    }

    /**
     * Set an item with shop's data
     * @param pos A position of an item in the list
     * @param view The view
     * @param parent The view parent
     * @return The converted view
     */
    @Override
    public View getView(final int pos, View view, final ViewGroup parent) {
        // Only a missing view is inflated; a recycled one keeps its layout but gets fresh text and
        // both listeners for this position.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_shops_near, null);
        }

        // Identifying TextViews and add to favorite ImageButton
        TextView sTitle = (TextView)view.findViewById(R.id.s_near_Title);
        TextView sAddress = (TextView)view.findViewById(R.id.s_near_Address);
        TextView sType = (TextView)view.findViewById(R.id.s_near_Type);
        // Favourite button within the row; its listener is separate from the tap on the whole row.
        ImageButton addFav = (ImageButton)view.findViewById(R.id.favorite_btn);

        // Get data from map
        HashMap<String, String> map = (HashMap<String, String>) getItem(pos);
        String shopNm = map.get("Shop_Name");
        String shopType = map.get("Shop_Type");
        String shopAddress = map.get("Shop_Address");

        // Set data to desired column
        sTitle.setText(shopNm);
        sType.setText(shopType);
        sAddress.setText(shopAddress);

        // Reads the map at tap time and forwards its shop fields to the details screen under
        // unchanged key names.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // starting the animation
                v.startAnimation(clickAnimation);

                // Get data map
                HashMap<String, String> map = (HashMap<String, String>) getItem(pos);
                String shopName = map.get("Shop_Name");
                String shopPhone = map.get("Shop_Phone");
                String shopAddress = map.get("Shop_Address");
                String shopType = map.get("Shop_Type");
                String shopHoliday = map.get("Shop_Holiday");
                String shopOpen = map.get("Shop_Open");
                String shopClose = map.get("Shop_Close");
                String shopSeat = map.get("Shop_Seat");
                String shopLatit = map.get("Shop_Latitude");
                String shopLongit = map.get("Shop_Longitude");

                // Call activity and send data through
                Context context = parent.getContext();
                // Same details screen and extras as the favourites list uses, so both lists open a
                // shop the same way.
                Intent intent = new Intent(context, Customer_View_Shop_Details.class);
                intent.putExtra("Shop_Name", shopName);
                intent.putExtra("Shop_Phone", shopPhone);
                intent.putExtra("Shop_Address", shopAddress);
                intent.putExtra("Shop_Type", shopType);
                intent.putExtra("Shop_Holiday", shopHoliday);
                intent.putExtra("Shop_Open", shopOpen);
                intent.putExtra("Shop_Close", shopClose);
                intent.putExtra("Shop_Seat", shopSeat);
                intent.putExtra("Shop_Latitude", shopLatit);
                intent.putExtra("Shop_Longitude", shopLongit);
                context.startActivity(intent);
            }
        });

        // Writes shopName and shopPhone into fields before showing the dialog, since
        // sendAddFavourite takes no arguments and reads them from there.
        addFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                HashMap<String, String> map = (HashMap<String, String>) getItem(pos);
                shopName = map.get("Shop_Name");
                shopPhone = map.get("Shop_Phone");

                // The login preferences supply the customer; absent keys give empty strings, which
                // are still sent.
                SharedPreferences prefs = context.getSharedPreferences("Customer_Login_Details", Context.MODE_PRIVATE);
                customerPhone = prefs.getString("CPhone", "");
                customerName = prefs.getString("CName", "");

                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setTitle("Add to Favourite?");
                alertDialogBuilder.setIcon(R.mipmap.ic_launcher_icon);

                // set dialog message
                alertDialogBuilder
                        .setMessage("Do you want to add this shop to your Favourites?")
                        .setCancelable(true)
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            // Starts the request and closes the confirmation dialog right away;
                            // the outcome appears later as a toast from handleResponse.
                            public void onClick(DialogInterface dialog,int id) {
                                // if this button is clicked, send to server
                                sendAddFavourite();
                                dialog.cancel();
                            }
                        });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            }
        });

        return view;
    }

    /**
     * Sends the add request to the server while showing a Progress Dialog
     */
    private void sendAddFavourite() {
        // Runs in three stages: the progress dialog on the UI thread, the network post off it, and
        // reply handling back on the UI thread.
        class ServerRequest extends AsyncTask<String, Void, String> {
            /**
             * True only after doInBackground catches an exception.
             */
            Boolean fail = false;

            @Override
            protected String doInBackground(String... params) {

                try {

                    // Parameters passed from the main thread
                    String cname = params[0];
                    // Indexes follow the execute call: 0 customer name, 1 customer phone, 2 shop
                    // name, 3 shop phone.
                    String cphone = params[1];
                    String sname = params[2];
                    String sphone = params[3];

                    // Encode the data to post
                    String data = URLEncoder.encode("cname", "UTF-8") + "="
                            + URLEncoder.encode(cname, "UTF-8");
                    // Each pair is joined with "&"; a shop phone "+60 12" would be sent as
                    // sphone=%2B60+12, with the plus escaped and the space turned into a plus.
                    data += "&" + URLEncoder.encode("cphone", "UTF-8") + "="
                            + URLEncoder.encode(cphone, "UTF-8");
                    data += "&" + URLEncoder.encode("sname", "UTF-8") + "="
                            + URLEncoder.encode(sname, "UTF-8");
                    data += "&" + URLEncoder.encode("sphone", "UTF-8") + "="
                            + URLEncoder.encode(sphone, "UTF-8");
                    String link = ApiEndpoints.addFavouriteUrl();
                    URL url = new URL(link);
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    // Allows a request body; for HTTP this makes the request a POST carrying the
                    // form.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(
                            conn.getOutputStream());
                    wr.write(data);
                    wr.flush();

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                        // Stops after the first line, so only that line of the reply reaches
                        // handleResponse.
                        break;
                    }
                    return sb.toString();
                } catch (Exception e) {
                    fail = true;
                    // The returned text begins with "Exception: " and is not JSON, so
                    // handleResponse ends in its catch.
                    return new String("Exception: " + e.getMessage());
                }

            }

            @Override
            protected void onPostExecute(String result) {

                // On failure the dialog is closed and a toast shown here, and handleResponse still
                // runs afterwards.
                if (fail) {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Connection failed ! ",
                            Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                // handleResponse takes no parameter and reads this field, so the assignment must
                // come first.
                response = result;
                handleResponse();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // showing the progress dialog
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                // Unlike the favourites list's dialog, this one cannot be dismissed by the user,
                // so only the code paths in onPostExecute and handleResponse close it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
        //Execute the Server communication
        ServerRequest request = new ServerRequest();
        // Values are passed in the order doInBackground reads them.
        request.execute(customerName, customerPhone, shopName, shopPhone);
    }

    /**
     * The handler of the server response
     */
    protected void handleResponse() {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A reply without a "result" array throws JSONException, which is caught, logged and
            // closes the dialog.
            results = jsonObject.getJSONArray("result");

            // Check for success tag
            for (int i = 0; i < results.length(); i++) {
                JSONObject entry = results.getJSONObject(i);
                // Each entry replaces status, so only the last entry's Status is acted on.
                status = entry.getString("Status");
            }
            // Three statuses close the dialog, each with its own toast; any other value leaves it
            // open.
            if (status.equals("Success")) {
                progressDialog.dismiss();
                Toast.makeText(context, "Added to Favourite Shops",
                        Toast.LENGTH_SHORT).show();

            } else if (status.equals("Data Exist")) {
                progressDialog.dismiss();
                Toast.makeText(context, "Already added to Favourites",
                        Toast.LENGTH_SHORT).show();
            }
            // A separate if rather than else-if, but the strings differ, so at most one branch
            // runs for a given status.
            if (status.equals("Failed")) {
                progressDialog.dismiss();
                Toast.makeText(context, "Failed to Add to Favourites",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The dialog is closed here too, so a reply that fails to parse does not leave the
            // screen blocked.
            progressDialog.dismiss();
        }
    }

}
