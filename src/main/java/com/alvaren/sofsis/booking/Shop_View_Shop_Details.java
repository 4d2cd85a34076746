/*
 * Shows a logged-in shop's profile: the name and phone come from the "Shop_Login_Details"
 * preferences and the other fields come from the server. onCreate binds the views, fills in the
 * name and phone, sets up the collapsing toolbar, then calls requestShopDetails. That task posts
 * the phone and name as a form body and passes the reply to showShopDetails through the response
 * field. On success showShopDetails fills the text views and starts ShopImageTask for the header
 * image. One shared progress dialog, shown before the request, is dismissed in the failure
 * branches or once the image task finishes.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop_View_Shop_Details extends AppCompatActivity {

    TextView shopNameView, phoneView, typeView, holidayView, seatView, openTimeView, closeTimeView;

    String response, status, shopName, phone, type, holiday, seat, openTime, closeTime;
    /**
     * Holds the "result" array from the most recent reply that parsed.
     */
    JSONArray result = null;
    private EmptyPlaceholder shopState;
    ProgressDialog progressDialog;

    String imageUrl;
    ImageView headerImage;


    //////////////////////////////////// ShopDetailsTask Background Thread In this method Sending a Message to Server ////////////
    private void requestShopDetails() {
        class ShopDetailsTask extends AsyncTask<String, Void, String> {
            /**
             * Set on the background thread and read in onPostExecute, which runs on the main
             * thread after doInBackground returns.
             */
            Boolean failed = false;

            @Override
            protected String doInBackground(String... strings) {

                try {
                    // Argument order matches execute(phone, shopName): index 0 is the phone and
                    // index 1 is the name.
                    String shopPhone = strings[0];
                    String shopName = strings[1];

                    // Builds an application/x-www-form-urlencoded body; for example, a name of
                    // "Hair & Co" is sent as "Hair+%26+Co", so the & cannot split the pair.
                    String data = URLEncoder.encode("phone", "UTF-8") + "=" + URLEncoder.encode(shopPhone, "UTF-8");
                    data += "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(shopName, "UTF-8");

                    URL url = new URL(ApiEndpoints.getShopDetailsUrl());
                    URLConnection conn = url.openConnection();

                    System.out.println(data);
                    // Must be set before getOutputStream so the connection carries a request body.
                    conn.setDoOutput(true);

                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                    wr.write(data);
                    wr.flush();

                    // Reading the input stream sends the written body and waits for the server's
                    // reply.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                        // Only the first line of the reply is kept, so the JSON is expected to
                        // arrive on a single line.
                        break;
                    }
                    return sb.toString();
                } catch (Exception e) {
                    failed = true;
                    // This text is not JSON, so when showShopDetails parses it, it takes the
                    // JSONException branch.
                    return new String("Exception: " + e.getMessage());
                }

            }

            @Override
            protected void onPostExecute(String s) {

                // showShopDetails still runs after this branch, with the error text as the
                // response.
                if (failed) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(s);
                // The reply is handed over through this field because showShopDetails takes no
                // parameters.
                response = s;
                showShopDetails();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // This dialog is shared with showShopDetails and ShopImageTask, which dismiss it;
                // being non-cancelable, it stays up until one of them does.
                progressDialog = new ProgressDialog(Shop_View_Shop_Details.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
        ShopDetailsTask shopDetailsTask = new ShopDetailsTask();
        shopDetailsTask.execute(phone, shopName);
    }

    protected void showShopDetails() {

        int i;

        try {
            JSONObject jsonObject = new JSONObject(response);
            result = jsonObject.getJSONArray("result");

            // When the array has several objects, status ends up holding the last one's "Status".
            for (i = 0; i < result.length(); i++) {
                JSONObject collData = result.getJSONObject(i);
                status = collData.getString("Status");
            }

            // "Failed" and any other value except "Success" only close the dialog, so the server
            // fields stay blank.
            if (status.equals("Failed")) {
                progressDialog.dismiss();
            } else {
                if (status.equals("Success")) {

                    // Each pass overwrites the fields, so with several objects the last object's
                    // values are shown.
                    for (i = 0; i < result.length(); i++) {
                        JSONObject collData = result.getJSONObject(i);
                        status = collData.getString("Status");
                        type = collData.getString("Type");
                        holiday = collData.getString("Holiday");
                        openTime = collData.getString("Open");
                        closeTime = collData.getString("Close");
                        seat = collData.getString("Seat");
                        imageUrl = collData.getString("Image_URL");
                    }
                    typeView.setText(type);
                    holidayView.setText(holiday);
                    seatView.setText(seat);
                    openTimeView.setText(openTime);
                    closeTimeView.setText(closeTime);

                    // The dialog is left open here and is closed by ShopImageTask.onPostExecute
                    // once the image attempt ends.
                    new ShopImageTask(headerImage).execute(imageUrl);
                } else {
                    progressDialog.dismiss();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }

    }

    /**
     * Downloads the image at the given URL and decodes it; any exception is printed and the result
     * is null.
     */
    private class ShopImageTask extends AsyncTask<String, Void, Bitmap> {

        ImageView imageView;

        public ShopImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        protected Bitmap doInBackground(String... urls) {
            String imageUrl = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new java.net.URL(imageUrl).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            // A null bitmap clears the image view; the dialog is dismissed whether or not decoding
            // worked.
            imageView.setImageBitmap(result);
            progressDialog.dismiss();
        }
    }

    /**
     * Views must be bound and phone and shopName read before requestShopDetails runs, because the
     * task sends those fields and fills those views.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__view__shop__details);

        shopNameView = (TextView)findViewById(R.id.shop_view_details_shop_name);
        phoneView = (TextView)findViewById(R.id.shop_view_details_shop_phone);
        typeView = (TextView)findViewById(R.id.viewType);
        holidayView = (TextView)findViewById(R.id.viewHoliday);
        seatView = (TextView)findViewById(R.id.viewSeat);
        openTimeView = (TextView)findViewById(R.id.viewOpenTime);
        closeTimeView = (TextView)findViewById(R.id.viewcloseTime);
        headerImage = (ImageView)findViewById(R.id.bgheader_view_shop_details);

        SharedPreferences sharedPreferences = getSharedPreferences("Shop_Login_Details",MODE_PRIVATE);
        // Both default to "" when the keys are absent, and those empty values are still sent in
        // the request.
        shopName = sharedPreferences.getString("SName", "");
        phone = sharedPreferences.getString("SPhone", "");

        shopState = new EmptyPlaceholder();

        shopNameView.setText(shopName);
        phoneView.setText(phone);


        Toolbar toolbar = (Toolbar) findViewById(R.id.MyToolbar_view_shop_details);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar_view_shop_details);
        toolbarLayout.setTitle(shopName);
        toolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
        toolbarLayout.setExpandedTitleColor(Color.WHITE);
        toolbarLayout.setContentScrimColor(ContextCompat.getColor(this, R.color.colorPrimary));

        requestShopDetails();

    }

}
