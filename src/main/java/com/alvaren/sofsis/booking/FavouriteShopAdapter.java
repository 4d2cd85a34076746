/*
 * Shows saved favourite shops as list rows and lets the customer open a shop's details or remove
 * the shop from favourites on the server. getView fills each recycled row from the map at its
 * position and binds two listeners. A tap on the row copies the shop's fields into an Intent for
 * Customer_View_Shop_Details. The remove button stores the shop and the logged-in customer in
 * fields and asks for confirmation; on Yes, sendRemoveFavourite posts those four values from a
 * background task while the row is dropped from the list at once. handleResponse then reads the
 * reply's Status to dismiss the progress dialog and show a toast, so the shared fields must be set
 * in exactly that order of click, request and reply.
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
 * The Adapter for Favourite Shops list.
 */
public class FavouriteShopAdapter extends BaseAdapter implements ListAdapter {
    /**
     * The empty list here is replaced in the constructor by the caller's own list object, so a
     * removal on Yes also changes the caller's list.
     */
    private ArrayList<HashMap<String, String>> favourites = new ArrayList<HashMap<String, String>>();
    private Context context;
    /**
     * Holds the "result" array of the most recently parsed reply, kept as a field between calls to
     * handleResponse.
     */
    JSONArray results = null;
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.8F);
    /**
     * Created anew in each request's onPreExecute; later dismiss calls act on whichever dialog the
     * field holds at that moment.
     */
    ProgressDialog progressDialog;
    /**
     * Shared state: the remove button's listener sets the shop and customer fields,
     * sendRemoveFavourite passes them to the task, onPostExecute stores the reply in response, and
     * handleResponse sets status from it.
     */
    String shopName, shopPhone, customerName, customerPhone, response, status;

    /**
     * Adapter constructor
     * @param list The favourites list
     * @param context Current context
     */
    public FavouriteShopAdapter(ArrayList<HashMap<String, String>> list, Context context) {
        this.favourites = list;
        this.context = context;
        if(!list.isEmpty()){

        }
    }

    /**
     * Get the total favourite shops in list
     * @return The favourite shops size
     */
    @Override
    public int getCount() {
        // The row count follows the list size, which drops by one after each confirmed removal.
        return this.favourites.size();
    }

    /**
     * Get an item from the favourite shops list
     * @param pos A position of an item in the list
     * @return The item in the list
     */
    @Override
    public Object getItem(int pos) {
        return favourites.get(pos);
    }

    /**
     * Get the id of an item in list
     * @param pos A position of an item in the list
     * @return The item id
     */
    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so rows are identified only by their position.
        return 0;
    }

    /**
     * View objects of an item in Favourites Shops list
     * @param pos A position of an item in the list
     * @param view The view
     * @param parent The parent
     * @return The convert view
     */
    @Override
    public View getView(final int pos, View view, final ViewGroup parent) {
        // Only a null view is inflated; a recycled row keeps its layout, and both listeners are
        // set again below so they follow the row's new position.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_favourite_shops, null);
        }

        // Identifying TextViews
        TextView sTitle = (TextView)view.findViewById(R.id.fav_s_Title);
        TextView sAddress = (TextView)view.findViewById(R.id.fav_s_Address);
        TextView sType = (TextView)view.findViewById(R.id.fav_s_Type);
        // Remove button inside each row, with its own listener separate from the tap on the whole
        // row.
        ImageButton delFav = (ImageButton)view.findViewById(R.id.remove_favorite);

        // Get data from map
        HashMap<String, String> map = (HashMap<String, String>) getItem(pos);
        String shopNm = map.get("Shop_Name");
        String shopType = map.get("Shop_Type");
        String shopAddress = map.get("Shop_Address");

        // Set data to desired column
        sTitle.setText(shopNm);
        sType.setText(shopType);
        sAddress.setText(shopAddress);

        // Tapping the row reads the map again at click time rather than using the values captured
        // when the row was bound, and forwards ten shop fields under the same key names.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // starting the animation
                v.startAnimation(clickAnimation);
                // Get data from map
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
                // A key missing from the map gives a null extra, so the details screen receives
                // whatever the map held.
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

        // Stores the shop and customer into fields before asking, because sendRemoveFavourite
        // takes no arguments and reads those fields.
        delFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                HashMap<String, String> map = (HashMap<String, String>) getItem(pos);
                shopName = map.get("Shop_Name");
                shopPhone = map.get("Shop_Phone");

                // Customer name and phone come from the login preferences; an absent entry is sent
                // as an empty string.
                SharedPreferences prefs = context.getSharedPreferences("Customer_Login_Details", Context.MODE_PRIVATE);
                customerPhone = prefs.getString("CPhone", "");
                customerName = prefs.getString("CName", "");

                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setTitle("Remove from Favourites?");
                alertDialogBuilder.setIcon(R.mipmap.ic_launcher_icon);

                // set dialog message
                alertDialogBuilder
                        .setMessage("Do you want to remove this shop from your Favourites?")
                        .setCancelable(true)
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            // The row is removed from the list right after the request is started,
                            // without waiting for the server's Status, so the list changes even
                            // when the reply later reports Failed.
                            public void onClick(DialogInterface dialog,int id) {
                                // if this button is clicked, send to server
                                sendRemoveFavourite();
                                // remove shop from favorite list view
                                favourites.remove(pos);
                                // Tells the list to redraw after the removal, so rows below shift
                                // up one position and are bound again at their new index.
                                notifyDataSetChanged();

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
     * Sends the remove request to the server while showing a Progress Dialog
     */
    private void sendRemoveFavourite() {
        // onPreExecute shows the dialog on the UI thread, doInBackground posts the form and reads
        // the reply off that thread, and onPostExecute hands the reply back on the UI thread.
        class ServerRequest extends AsyncTask<String, Void, String> {
            /**
             * Set only when doInBackground catches an exception; onPostExecute checks it to show
             * the connection failure toast.
             */
            Boolean fail = false;

            @Override
            protected String doInBackground(String... params) {

                try {

                    // Parameters passed from the main thread
                    String cname = params[0];
                    // The four params arrive in the order given to execute: customer name,
                    // customer phone, shop name, shop phone.
                    String cphone = params[1];
                    String sname = params[2];
                    String sphone = params[3];

                    // Encode the data to post
                    String data = URLEncoder.encode("cname", "UTF-8") + "="
                            + URLEncoder.encode(cname, "UTF-8");
                    // Builds a form-encoded body; for example a name "Ann Lee" and phone "0123"
                    // start it as cname=Ann+Lee&cphone=0123, since URLEncoder turns spaces into
                    // plus signs.
                    data += "&" + URLEncoder.encode("cphone", "UTF-8") + "="
                            + URLEncoder.encode(cphone, "UTF-8");
                    data += "&" + URLEncoder.encode("sname", "UTF-8") + "="
                            + URLEncoder.encode(sname, "UTF-8");
                    data += "&" + URLEncoder.encode("sphone", "UTF-8") + "="
                            + URLEncoder.encode(sphone, "UTF-8");
                    String link = ApiEndpoints.removeFavouriteUrl();
                    URL url = new URL(link);
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    // Enables writing a request body; on an HTTP connection this sends the form as
                    // a POST.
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
                        // Only the first line of the reply is kept, because the loop stops after
                        // one append, so a reply spread over several lines is cut to its first.
                        break;
                    }
                    return sb.toString();
                } catch (Exception e) {
                    fail = true;
                    // On any exception this text is returned instead of JSON; handleResponse then
                    // fails to parse it and ends in its catch.
                    return new String("Exception: " + e.getMessage());
                }

            }

            @Override
            protected void onPostExecute(String result) {

                // The failure branch dismisses the dialog and shows a toast but still falls
                // through to handleResponse.
                if (fail) {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Connection failed ! ",
                            Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                response = result;
                // handleResponse reads the response field, so the assignment above must come
                // first.
                handleResponse();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // showing the progress dialog
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("Booking");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }
        }
        //Execute the Server communication
        ServerRequest sr = new ServerRequest();
        // The argument order must match the params indexes read in doInBackground.
        sr.execute(customerName, customerPhone, shopName, shopPhone);
    }

    /**
     * The handler of the server response
     */
    protected void handleResponse() {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Throws JSONException when the reply has no "result" array, as with the failure text;
            // the catch only logs, so the dialog stays open unless onPostExecute already closed
            // it.
            results = jsonObject.getJSONArray("result");

            // Check for success tag
            for (int i = 0; i < results.length(); i++) {
                JSONObject jsonObject2 = results.getJSONObject(i);
                // Each entry overwrites status, so the last entry decides the outcome; for example
                // [{"Status":"Failed"},{"Status":"Success"}] counts as Success.
                status = jsonObject2.getString("Status");
            }

            // Only "Success" and "Failed" close the dialog; any other Status leaves it showing
            // with no toast.
            if (status.equals("Success")) {
                progressDialog.dismiss();
                Toast.makeText(context, "Removed from favourites",
                        Toast.LENGTH_SHORT).show();
            } else if(status.equals("Failed")){
                progressDialog.dismiss();
                Toast.makeText(context, "Failed to Remove",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
