/*
 * Adds one service offered by a registered shop and posts it to the server. On Save, the click
 * handler reads the shop's name and phone from the "Shop_Login_Details" preferences and the
 * service name, time and rate from the form. It starts submitService only when all three form
 * fields are non-empty. The background task form-encodes six values, posts them and stores the
 * reply text in the response field for handleResponse. handleResponse reads the Status value and
 * shows an alert; for "Record Exist" or "Success" its OK button opens Shop_Home and closes this
 * screen, while "Failed" keeps the form open.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterShopServices extends AppCompatActivity {


    /**
     * Wrappers around the three inputs, used to show a validation error under the matching field.
     */
    private TextInputLayout nameLayout,timeLayout,rateLayout;
    private EditText nameEdit, timeEdit, rateEdit;
    Button saveButton;
    /**
     * Values posted by submitService; on every Save click the name and phone are refreshed from
     * preferences and the three service values from the form.
     */
    String userName, userPhone, serviceName, serviceTime, serviceRate,apiKey;
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0.8f);
    JSONArray result = null;
    ProgressDialog progressDialog;
    /**
     * response carries the reply from onPostExecute to handleResponse; status ends up holding the
     * last Status value found in it.
     */
    String response, status;


    /**
     * Called only after the click handler's checks pass; the execute argument order must match the
     * params indices read in doInBackground.
     */
    private void submitService()
    {


        class SaveServicesTask extends AsyncTask<String,Void,String>
        {
            /**
             * True only when doInBackground's catch ran.
             */
            Boolean failed=false;
            @Override
            protected String doInBackground(String... params) {
                String result;
                try {

                    String userName = params[0];
                    String userPhone = params[1];
                    String serviceName = params[2];
                    String serviceTime = params[3];
                    String serviceRate = params[4];
                    String apiKey = params[5];


                    String link;
                    String data;
                    String equalsSign = "=";
                    String ampersand = "&";
                    link = ServerUrls.shopServicesUrl();
                    // Form-encodes six key=value pairs separated by "&", with each key and value
                    // percent-encoded as UTF-8; the field keys come from ItemBookingKeys rather
                    // than ShopDetailsKeys, and apiKey is always the last pair.
                    data =  URLEncoder.encode(ItemBookingKeys.nameKey(),"UTF-8")+ equalsSign + URLEncoder.encode(userName, "UTF-8")+ ampersand + URLEncoder.encode(ItemBookingKeys.phoneKey(), "UTF-8")+ equalsSign + URLEncoder.encode(userPhone, "UTF-8")+ ampersand + URLEncoder.encode(ItemBookingKeys.itemNameKey(), "UTF-8")+ equalsSign +  URLEncoder.encode(serviceName, "UTF-8")+ ampersand + URLEncoder.encode(ItemBookingKeys.itemTimeKey(), "UTF-8")+ equalsSign +  URLEncoder.encode(serviceTime, "UTF-8")+ ampersand + URLEncoder.encode(ItemBookingKeys.itemRateKey(), "UTF-8")+ equalsSign +  URLEncoder.encode(serviceRate, "UTF-8")+ ampersand + URLEncoder.encode(ItemBookingKeys.keyName(), "UTF-8")+ equalsSign +  URLEncoder.encode(apiKey, "UTF-8");
                    URL url = new URL(link);
                    URLConnection conn = url.openConnection();
                    // For an HTTP URL this makes the request a POST carrying the body written
                    // next.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Read Server Response
                    while((line = reader.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                        // Only the first line of the reply is kept, so the JSON must fit on one
                        // line.
                        break;
                    }

                    result = sb.toString();

                } catch (Exception e) {
                    failed=true;
                    result = new String("Exception: " + e.getMessage());
                }

                return result;

            }

            @Override
            protected void onPostExecute(String result) {
                // The dialog is dismissed here and the toast shown; the "Exception: ..." text then
                // fails to parse in handleResponse, which ends in its JSONException catch.
                if(failed==true){
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Connection failed ! ",Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                response  = result;
                handleResponse();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // A new dialog for each request; the user cannot cancel it, and it stays up until
                // handleResponse or the failure branch dismisses it.
                progressDialog = new ProgressDialog(EnterShopServices.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        SaveServicesTask saveServicesTask = new SaveServicesTask();
        saveServicesTask.execute(userName,userPhone,serviceName,serviceTime,serviceRate,apiKey);
    }



    /**
     * Parses {"result":[{"Status":...}]} and acts on the Status of the last array element. Each
     * outcome first dismisses the progress dialog, then shows a non-cancelable alert, so the user
     * must press OK.
     */
    protected void handleResponse() {
        try {
            JSONObject jsonObj = new JSONObject(response);
            // Getting JSON Array from jsonObj
            result = jsonObj.getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                JSONObject r = result.getJSONObject(i);
                status = r.getString("Status");
            }


            // A duplicate service is not saved again; the alert points to the View Service tab,
            // and OK returns to Shop_Home.
            if (status.equals("Record Exist")) {

                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Service Exist");
                builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("You can Edit the Service in View Service Tab")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {


                                        // finish() closes this screen so Back skips the form;
                                        // dialog.cancel() afterwards only closes the alert.
                                        Intent intent = new Intent(getApplicationContext(), Shop_Home.class);
                                        startActivity(intent);
                                        finish();
                                        dialog.cancel();
                                    }
                                });

                AlertDialog alert = builder.create();
                alert.show();
            }


            // For "Failed", OK only closes the alert and leaves the typed values in place for
            // another try.
            if (status.equals("Failed")) {

                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Failed");
                builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Failed to Save.\n Try again")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        dialog.cancel();

                                    }
                                });

                AlertDialog alert = builder.create();
                alert.show();

            } else if (status.equals("Success")) {

                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Success");
                builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Service Added Succesfully. You can Edit the Details in View Service Tab.")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {


                                        // Same exit as the duplicate case: open Shop_Home, then
                                        // close this screen.
                                        Intent intent = new Intent(getApplicationContext(), Shop_Home.class);
                                        startActivity(intent);
                                        finish();
                                        dialog.cancel();
                                    }
                                });

                AlertDialog alert = builder.create();
                alert.show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_enter_shop_services);

        nameEdit = (EditText) findViewById(R.id.input_item_name);
        timeEdit = (EditText) findViewById(R.id.input_item_time);
        rateEdit = (EditText) findViewById(R.id.input_item_rate);
        nameLayout = (TextInputLayout) findViewById(R.id.input_layout_name);
        timeLayout = (TextInputLayout) findViewById(R.id.input_layout_time);
        rateLayout = (TextInputLayout) findViewById(R.id.input_layout_rate);
        apiKey  = AppConstants.apiKey;



        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(fadeAnimation);

                // Preferences are read on each click, so the latest saved name and phone are sent;
                // a missing key gives "".
                SharedPreferences sharedPreferences = getSharedPreferences ("Shop_Login_Details", Context.MODE_PRIVATE);
                userName = sharedPreferences.getString("SName","");
                userPhone = sharedPreferences.getString("SPhone","");
                serviceName = nameEdit.getText().toString();
                serviceTime = timeEdit.getText().toString();
                serviceRate = rateEdit.getText().toString();

                // The checks stop at the first empty field and show the error on its layout; only
                // emptiness is tested, so the time and rate are sent exactly as typed.
                if ("".equals(serviceName)) {
                    nameLayout.setError("Enter Service Name");
                } else if ("".equals(serviceTime)) {
                    timeLayout.setError("Enter Time Required");
                } else if ("".equals(serviceRate)) {
                    rateLayout.setError("Enter Rate in Rupees");
                } else {
                    submitService();
                }

            }
        });
    }

}
