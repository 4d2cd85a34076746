/*
 * Lists the services a shop offers. onCreate reads the shop's name and phone from shared
 * preferences and starts fetchItems, which posts them to the items endpoint on a background
 * thread. onPostExecute stores the first reply line in response and calls showItems, which parses
 * it into itemList and attaches an ItemListAdapter. A "no data" reply shows a dialog whose OK
 * button closes the activity. onRestart repeats the fetch so the list reloads after returning to
 * this screen.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.AlphaAnimation;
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

public class Shop_View_Item extends AppCompatActivity {
    /**
     * shopName and shopPhone come from shared preferences; status and response are filled by each
     * fetch and parse.
     */
    String shopName,shopPhone,status,response;
    ArrayList<HashMap<String, String>> itemList;
    JSONArray itemsArray = null;
    ListView itemsListView;
    ProgressDialog progressDialog;
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.8F);

    private void fetchItems() {
        //AsyncTask<params, progress, result>
        class ItemsTask extends AsyncTask<String, String, String>

        {
            Boolean failed=false;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Unlike the bookings screen, this dialog is not set non-cancelable, so the user
                // can dismiss it, and onPostExecute dismisses it after parsing in every case.
                progressDialog = new ProgressDialog(Shop_View_Item.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {

                String uname = params[0];
                String phone = params[1];
                String data;
                String url = ApiEndpoints.getItemsUrl();
                String line = "";
                String result = "";
                try {
                    // The form keys here are "name" and "phone", not the shop_name and shop_phone
                    // used by the bookings endpoints.
                    data = URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
                    data += "&" + URLEncoder.encode("phone", "UTF-8") + "=" + URLEncoder.encode(phone, "UTF-8");

                    URL link = new URL(url);
                    URLConnection conn = link.openConnection();
                    System.out.println(data);
                    conn.setDoOutput(true);

                    OutputStreamWriter wr1 = new OutputStreamWriter(conn.getOutputStream());
                    wr1.write(data);
                    wr1.flush();


                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();


                    // only the first line of the response is read
                    if ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    result = sb.toString();
                } catch (Exception ex) {
                    failed=true;
                    result = new String("Exception: " + ex.getMessage());
                }
                return result;
            }

            /**
             * Even after a failure the error text is parsed, which throws JSONException and leaves
             * the list cleared and without an adapter.
             */
            protected void onPostExecute(String result) {
                if(failed){
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Connection failed ! ",Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                response=result;
                showItems();
                // This unconditional dismiss closes the dialog for any status, including ones
                // showItems does not handle.
                progressDialog.dismiss();
            }
        }
        ItemsTask itemsTask = new ItemsTask();
        itemsTask.execute(shopName,shopPhone);
    }


    /**
     * Parses response into itemList and shows it. For other statuses it adds nothing, and a JSON
     * error leaves the view empty.
     */
    protected void showItems() {

        itemList.clear();
        itemsListView.setAdapter(null);

        try {
            JSONObject jsonObject = new JSONObject(response);
            // Getting JSON Array node
            itemsArray = jsonObject.getJSONArray("result");
            // the status of the last entry decides how the response is handled
            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject c = itemsArray.getJSONObject(i);
                status = c.getString("Status");
            }
            // Decided by the status of the last array entry; an empty array keeps the status from
            // the previous parse.
            if (status.equals("no data")) {
                progressDialog.dismiss();
                android.support.v7.app.AlertDialog.Builder a_builder = new android.support.v7.app.AlertDialog.Builder(Shop_View_Item.this);
                a_builder.setTitle("E-Salon");
                a_builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("No Services Added.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Closing the activity here means a shop with no services returns
                                // straight to the previous screen once OK is tapped.
                                finish();
                                dialog.cancel();
                            }
                        });
                android.support.v7.app.AlertDialog alert = a_builder.create();
                alert.show();
            } else if (status.equals("Success")) {
                // Each entry must carry Item, Time, Rate and Id; a missing key throws and stops
                // both the loop and the adapter setup.
                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject c = itemsArray.getJSONObject(i);
                    String item = c.getString("Item");
                    String time = c.getString("Time");
                    String rate = c.getString("Rate");
                    String id = c.getString("Id");

                    HashMap<String, String> contact = new HashMap<String, String>();
                    contact.put("Item", item);
                    contact.put("Time", time);
                    contact.put("Rate", rate);
                    contact.put("Id", id);
                    itemList.add(contact);

                    progressDialog.dismiss();
                }
            }


            // Runs after any parsed status, so "no data" and unknown statuses attach an adapter
            // over the empty list.
            ItemListAdapter myadapt = new ItemListAdapter(itemList, Shop_View_Item.this);
            itemsListView.setAdapter(myadapt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__view__item);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        itemList = new ArrayList<>();
        itemsListView = (ListView) findViewById(R.id.list_view);
        SharedPreferences shopLoginDetails = getSharedPreferences("Shop_Login_Details",MODE_PRIVATE);
        // Missing keys fall back to "", which is still posted to the server.
        shopName = shopLoginDetails.getString("SName", "");
        shopPhone = shopLoginDetails.getString("SPhone", "");

        fetchItems();
    }

    @Override
    public void onRestart(){
        super.onRestart();
        fetchItems();
    }


}
