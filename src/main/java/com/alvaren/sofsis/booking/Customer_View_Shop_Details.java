/*
 * Shows one shop's details, taken from the launching intent's extras, loads a header image from a
 * server and offers a button that goes on to booking. onCreate fills the text views straight from
 * the extras and starts ShopInfoTask, which posts the shop phone on a background thread and keeps
 * the first line of the reply. Back on the UI thread the reply is stored in the shared response
 * field and parseShopResult reads its status. On success, each entry's ImageURL starts an
 * ImageLoadTask that sets the header bitmap. One progress dialog field is shown before the request
 * and dismissed on whichever path ends the load.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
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

public class Customer_View_Shop_Details extends AppCompatActivity {

    TextView nameView, phoneView, addressView, typeView, openView, closeView, holidayView, seatView;
    ImageView headerImage;
    Button bookNowButton;

    String status, response, imageUrl, shopName, shopPhone, shopAddress, shopType, shopBreak, shopHoliday, shopOpen,
            shopClose, shopSeat, shopLatitude, shopLongitude;

    /**
     * Holds the "result" array of the last parsed reply; parseShopResult walks it twice.
     */
    JSONArray shopArray = null;

    /**
     * Shared by ShopInfoTask, parseShopResult and ImageLoadTask; it is created in onPreExecute, so
     * it must not be used before requestShopInfo has run.
     */
    ProgressDialog progressDialog;

    private AlphaAnimation fadeAnimation = new AlphaAnimation(1f, 0.8f);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__view__shop__details);

        nameView = (TextView) findViewById(R.id.Sname);
        phoneView = (TextView) findViewById(R.id.Sphone);
        addressView = (TextView) findViewById(R.id.sAddress);
        typeView = (TextView) findViewById(R.id.Stype);
        holidayView = (TextView) findViewById(R.id.Sholiday);
        openView = (TextView) findViewById(R.id.Sopen);
        closeView = (TextView) findViewById(R.id.Sclose);
        seatView = (TextView) findViewById(R.id.Sseat);

        bookNowButton = (Button) findViewById(R.id.btn_Book_Now);

        // Views, title, request and button listener are all set up only when extras exist; without
        // them the screen keeps the layout's defaults and the button does nothing.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            shopName = bundle.getString("Shop_Name");
            shopPhone = bundle.getString("Shop_Phone");
            shopAddress = bundle.getString("Shop_Address");
            shopType = bundle.getString("Shop_Type");
            shopBreak = bundle.getString("Shop_Break");
            shopHoliday = bundle.getString("Shop_Holiday");
            shopOpen = bundle.getString("Shop_Open");
            shopClose = bundle.getString("Shop_Close");
            shopSeat = bundle.getString("Shop_Seat");
            shopLatitude = bundle.getString("Shop_Latitude");
            shopLongitude = bundle.getString("Shop_Longitude");

            headerImage = (ImageView) findViewById(R.id.bgheader);
            CollapsingToolbarLayout collapseToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar);
            collapseToolbar.setTitle(shopName);
            collapseToolbar.setCollapsedTitleTextColor(Color.WHITE);
            collapseToolbar.setExpandedTitleColor(Color.WHITE);
            collapseToolbar.setContentScrimColor(ContextCompat.getColor(this, R.color.colorPrimary));

            // The request is asynchronous, so the text views below are filled before any reply
            // arrives; the reply only affects the header image and the dialog.
            requestShopInfo();

            nameView.setText(shopName);
            phoneView.setText(shopPhone);
            addressView.setText(shopAddress);
            typeView.setText(shopType);
            holidayView.setText(shopHoliday);
            openView.setText(shopOpen);
            closeView.setText(shopClose);
            seatView.setText(shopSeat);

            bookNowButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    view.startAnimation(fadeAnimation);
                    // Forwards the same extras Booking receives from here, without latitude and
                    // longitude.
                    Intent intent = new Intent(getApplicationContext(), Booking.class);
                    intent.putExtra("Shop_Name", shopName);
                    intent.putExtra("Shop_Phone", shopPhone);
                    intent.putExtra("Shop_Address", shopAddress);
                    intent.putExtra("Shop_Type", shopType);
                    intent.putExtra("Shop_Break", shopBreak);
                    intent.putExtra("Shop_Holiday", shopHoliday);
                    intent.putExtra("Shop_Open", shopOpen);
                    intent.putExtra("Shop_Close", shopClose);
                    intent.putExtra("Shop_Seat", shopSeat);
                    startActivity(intent);
                }
            });
        }
    }

    private void requestShopInfo() {

        class ShopInfoTask extends AsyncTask<String, Void, String> {

            /**
             * Set in doInBackground and read in onPostExecute; AsyncTask runs these in order, so
             * the UI thread sees the value written by the worker.
             */
            Boolean failed = false;

            protected String fetchShopInfo(String... args) {

                String shopPhone = args[0];
                String shop, data;
                String shopResponse;

                try {
                    // The body is a single url-encoded form field of the form phone=<encoded
                    // number>.
                    shop = URLEncoder.encode("phone", "UTF-8") + "=" + URLEncoder.encode(shopPhone, "UTF-8");

                    URL url = new URL(StringKeys.shopInfoUrl());
                    URLConnection urlConnection = url.openConnection();

                    data = shop;

                    System.out.println(data);
                    // Must be called before getOutputStream; it lets the connection send the form
                    // body.
                    urlConnection.setDoOutput(true);

                    OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());

                    wr.write(data);
                    wr.flush();

                    // Reading the input stream sends the request and blocks until the server
                    // replies.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line;

                    // only the first line of the response is read
                    line = reader.readLine();

                    if (line != null) sb.append(line);

                    shopResponse = sb.toString();

                } catch (Exception e) {
                    failed = true;
                    // The result becomes "Exception: " plus the message, which is not JSON, so
                    // parseShopResult ends in its catch block and dismisses the dialog there too.
                    shopResponse = new String("Exception: " + e.getMessage());
                }

                return shopResponse;
            }

            protected void onResult(String result) {

                System.out.println(result);

                // Parsing still follows a failure; onResult does not return early.
                if (failed) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }

                response = result;

                parseShopResult();
            }

            @Override
            protected String doInBackground(String... args) {
                return fetchShopInfo(args);
            }

            @Override
            protected void onPostExecute(String result) {
                onResult(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the UI thread before doInBackground; the dialog cannot be
                // cancelled, so the user waits until one of the dismiss paths runs.
                progressDialog = new ProgressDialog(Customer_View_Shop_Details.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
        ShopInfoTask sshopInfoTask = new ShopInfoTask();
        // The shop phone from the extras becomes args[0] in fetchShopInfo.
        sshopInfoTask.execute(shopPhone);
    }

    /**
     * Must run on the UI thread after response is set, because it touches the dialog and starts
     * image tasks.
     */
    protected void parseShopResult() {
        try {

            JSONObject jsonObj = new JSONObject(response);

            shopArray = jsonObj.getJSONArray("result");

            // the status of the last entry decides
            for (int i = 0; i < shopArray.length(); i++) {
                JSONObject jsonData = shopArray.getJSONObject(i);
                status = jsonData.getString("Status");
            }

            // If the array is empty, status stays null (or keeps an older value), and a null
            // status falls through to the final else branch, which dismisses the dialog.
            if ("Failed".equals(status)) {
                progressDialog.dismiss();
            } else if ("Success".equals(status)) {

                // Each entry starts its own ImageLoadTask into the same header view, so with
                // several entries the last task to finish sets the image, and the first to finish
                // dismisses the dialog.
                for (int i = 0; i < shopArray.length(); i++) {
                    JSONObject jsonData = shopArray.getJSONObject(i);
                    imageUrl = jsonData.getString("ImageURL");
                    new ImageLoadTask(headerImage).execute(imageUrl);
                }

            } else {
                progressDialog.dismiss();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        ImageView imageView;

        public ImageLoadTask(ImageView bgImage) {
            this.imageView = bgImage;
        }

        protected Bitmap decodeImage(String... urls) {

            Bitmap bitmap = null;
            String url = urls[0];

            try {

                // Any failure to open or read the URL leaves bitmap null; decodeStream also
                // returns null for data it cannot decode.
                InputStream ins = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(ins);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        protected void showImage(Bitmap result) {

            // A null bitmap clears the header image; the dialog is dismissed either way, which
            // ends the load started in onPreExecute.
            imageView.setImageBitmap(result);
            progressDialog.dismiss();
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            return decodeImage(urls);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showImage(result);
        }
    }
}
