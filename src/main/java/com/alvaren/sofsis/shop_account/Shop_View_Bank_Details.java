/*
 * Loads and shows the logged-in shop's bank account details and a passbook image. onCreate reads
 * the shop name and phone from "Shop_Login_Details", titles the collapsing toolbar with the name
 * and calls loadBankDetails. That task posts the two values as a URL-encoded form, keeps the first
 * reply line in response and calls showBankDetails. showBankDetails parses the JSON, fills six
 * text views and starts BankImageLoader on the image URL, which decodes and shows the bitmap in
 * its own background task. A "Failed" status closes the screen with a toast.
 */
package com.alvaren.sofsis.shop_account;

import android.app.ProgressDialog;
import android.content.Context;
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

import com.alvaren.sofsis.booking.ApiEndpoints;
import com.alvaren.sofsis.booking.EmptyPlaceholder;
import com.alvaren.sofsis.booking.R;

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

public class Shop_View_Bank_Details extends AppCompatActivity {

    TextView bankNameView, branchView, ifscView, accountHolderView, accountNoView, accountTypeView;
    ProgressDialog progressDialog;
    String status, response;
    /**
     * Each field holds the value from the last element of the result array. imageUrl is handed to
     * BankImageLoader.
     */
    String shopName, shopPhone, bankName, branch, ifscCode, accountHolder, accountNo, accountType, imageUrl;
    JSONArray resultArray = null;
    ImageView passbookLogo;

    private EmptyPlaceholder helper;

    //To load Bank Details
    private void loadBankDetails(){

        // Params are shop name, then phone. The result is the first reply line, or "Exception: "
        // plus the message when anything in the request throws.
        class LoadBankDetails extends AsyncTask<String,Integer,String> {

            Boolean failed = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A new dialog per load, stored in the field so showBankDetails can dismiss it.
                progressDialog = new ProgressDialog(Shop_View_Bank_Details.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {

                try {
                    String shopName = params[0];
                    String shopPhone = params[1];

                    //Request parameters
                    String data = "";
                    // The form keys here are shop_name and shop_phone, giving a body like
                    // shop_name=A+B&shop_phone=123.
                    data += URLEncoder.encode("shop_name", "UTF-8") + "=" +
                            URLEncoder.encode(shopName, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "=" +
                            URLEncoder.encode(shopPhone, "UTF-8");

                    String urlMaster = ApiEndpoints.shopBankDetailsUrl();
                    URL url = new URL(urlMaster);
                    URLConnection connection = url.openConnection();
                    System.out.println(data);
                    // Enables writing the form body through getOutputStream.
                    connection.setDoOutput(true);

                    //Send request and read the first line of the response
                    OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                    writer.write(data); //sends the data
                    // Flushed so the body is sent before the reply is read.
                    writer.flush();

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(connection.getInputStream()));
                    StringBuilder buffer = new StringBuilder();
                    // Only the first line of the reply is kept, and an empty reply yields "".
                    String line = reader.readLine();
                    if (line != null) {
                        buffer.append(line);
                    }
                    return buffer.toString();

                }
                catch (Exception e) {
                    // Read by onPostExecute to show the toast. The error string still flows on to
                    // showBankDetails.
                    failed = true;
                    return new String("Exception: " + e.getMessage());
                }
            }

            @Override
            protected void onPostExecute(String response) {

                // On failure the "Exception: ..." text cannot parse as JSON, so showBankDetails
                // also dismisses the dialog through its catch.
                if(failed){
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Connection failed ! ",Toast.LENGTH_SHORT).show();
                }

                System.out.println(response);
                // showBankDetails reads this field, so it must be set before that call.
                Shop_View_Bank_Details.this.response = response;
                showBankDetails();
            }
        }

        LoadBankDetails loadBankDetailsTask = new LoadBankDetails();
        loadBankDetailsTask.execute(shopName,shopPhone);
    }

    //To display Bank Details
    protected void showBankDetails() {

        try {
            // Expected shape: {"result":[{"Status":..., "Bank_Name":..., "Branch":..., ...,
            // "Image_URL":...}]}. Any missing key throws JSONException.
            JSONObject jsonObject = new JSONObject(response);
            resultArray = jsonObject.getJSONArray("result");
            // status ends up holding the last element's value.
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject object = resultArray.getJSONObject(i);
                status = object.getString("Status");
            }

            // "Failed" shows a toast and finishes the activity, returning the user to the previous
            // screen.
            if(status.equals("Failed")){

                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),"Bank Details Not Available.",Toast.LENGTH_SHORT).show();
                finish();
            }

            else if(status.equals("Success")){

                // Each element overwrites the fields, so only the last entry's account is shown.
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject object = resultArray.getJSONObject(i);
                    status = object.getString("Status");
                    bankName = object.getString("Bank_Name");
                    branch = object.getString("Branch");
                    ifscCode = object.getString("IFSC_Code");
                    accountHolder = object.getString("Account_Holder");
                    accountNo = object.getString("Account_No");
                    accountType = object.getString("Account_Type");
                    imageUrl = object.getString("Image_URL");
                }
                bankNameView.setText(bankName);
                branchView.setText(branch);
                ifscView.setText(ifscCode);
                accountHolderView.setText(accountHolder);
                accountTypeView.setText(accountType);
                accountNoView.setText(accountNo);
                //Load Image
                new BankImageLoader(passbookLogo).execute(imageUrl);
                progressDialog.dismiss();
            }

        } catch (JSONException e) {

            // On a parse error the views keep their layout text, and the dialog is still closed.
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__view__bank__details);

        bankNameView = (TextView)findViewById(R.id.bankname);
        branchView = (TextView)findViewById(R.id.branchname);
        ifscView = (TextView)findViewById(R.id.ifsccode);
        accountHolderView = (TextView)findViewById(R.id.account_holder);
        accountNoView = (TextView)findViewById(R.id.account_no);
        accountTypeView = (TextView)findViewById(R.id.account_type);

        //Receive shop name and phone
        SharedPreferences prefLogin = getSharedPreferences("Shop_Login_Details", Context.MODE_PRIVATE);
        shopName = prefLogin.getString("SName","");
        shopPhone = prefLogin.getString("SPhone","");

        passbookLogo = (ImageView)findViewById(R.id.passbook_logo);

        //helper class
        helper = new EmptyPlaceholder();

        // Adding toolbar to the activity
        Toolbar toolbar = (Toolbar) findViewById(R.id.MyToolbar_view_bank_details);
        //setting toolbar, making back button
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Load Collapsing Toolbar
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar_view_bank_details);
        // The title is the stored shop name, or "" when no login was saved.
        collapsingToolbarLayout.setTitle(shopName);
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(this,R.color.colorPrimary));

        // Called last, after every view field is assigned, because showBankDetails writes to them.
        loadBankDetails();
    }

    //To load bank passbook
    private class BankImageLoader extends AsyncTask<String,Void,Bitmap> {

        /**
         * Target view, set once in the constructor and written in onPostExecute.
         */
        ImageView imageView;

        public BankImageLoader(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * Runs on the worker thread. Any exception (bad URL, network) is printed and null is
         * returned.
         */
        protected Bitmap loadBitmap(String... params) {

            String imageUrl = params[0];
            Bitmap bitmap  = null;
            try {
                InputStream in = new URL(imageUrl).openStream();
                // decodeStream returns null when the bytes are not a decodable image.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Runs on the UI thread. A null bitmap leaves the image view empty.
         */
        protected void showBitmap(Bitmap bitmap)
        {
            //Set Image
            imageView.setImageBitmap(bitmap);
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            // Only params[0] is used.
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            //Show image
            showBitmap(bitmap);
        }
    }
}
