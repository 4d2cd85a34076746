/*
 * Shows a shop's recharges for the current day and the total for that day, using two POST requests
 * that run one after the other. onCreate builds today's date and reads the shop name and phone
 * from preferences, then calls fetchRecharges. Its task hands the first response line to
 * showRecharges, which fills the list and then calls fetchTotal. That task hands its reply to
 * showTotal, which fills the date and total labels. Both tasks share the response, status,
 * jsonResult and progressDialog fields, so they must not overlap; starting the second task from
 * showRecharges keeps them in sequence.
 */
package com.alvaren.sofsis.shop_account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvaren.sofsis.booking.R;
import com.alvaren.sofsis.booking.StringKeys;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop_Todays_Recharge extends android.support.v7.app.AppCompatActivity {

    /**
     * Rows for ShopTodayRechargeAdapter, one map per recharge keyed Customer_Name, Customer_Phone,
     * Amount, Recharge_Id and Time. It must be created before showRecharges runs, because that
     * method clears it first.
     */
    ArrayList<HashMap<String, String>> rechargeList;
    ListView listView;
    /**
     * date holds today in yyyy-MM-dd form, set once in onCreate. It is sent as datestring by both
     * tasks and parsed again by showTotal, so its format must stay in step with the pattern there.
     */
    String shopPhone,shopName,date="";
    TextView dateText,totalText;
    /**
     * Replaced in each task's onPreExecute, so every later dismiss call acts on the dialog of the
     * task that ran last.
     */
    ProgressDialog progressDialog;
    /**
     * Raw reply of whichever task finished last. Each onPostExecute writes it just before calling
     * its show method.
     */
    String response;
    /**
     * status is a scratch field that both parsers share. If a result array is empty, status keeps
     * whatever value an earlier parse left in it.
     */
    String status,customerName,customerPhone,total,amount,rechargeId,time;
    JSONArray jsonResult = null;


    private void fetchRecharges(){

        class GetRechargeDetails extends AsyncTask<String, String, String> {

            /**
             * Set only in the catch block of doInBackground. onPostExecute reads it on the UI
             * thread after the background work has finished.
             */
            Boolean _error = false;

            /**
             * Builds a form body from the three parameters. For example, shop "My Shop" with phone
             * "123" gives shop_name=My+Shop&shop_phone=123&datestring=<date>, because URLEncoder
             * turns spaces into '+'. Any exception, including one from the network or the URL,
             * becomes the returned "Exception: ..." text.
             */
            protected String doInBackground(String... params) {
                String result = "";

                try {
                    String shopName = params[0];
                    String shopPhone = params[1];
                    String dateString = params[2];

                    String data = URLEncoder.encode("shop_name", "UTF-8") + "="
                            + URLEncoder.encode(shopName, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "="
                            + URLEncoder.encode(shopPhone, "UTF-8");
                    data += "&" + URLEncoder.encode("datestring", "UTF-8") + "="
                            + URLEncoder.encode(dateString, "UTF-8");


                    URL url = new URL(StringKeys.todaysRechargeUrl());

                    URLConnection conn = url.openConnection();

                    System.out.println(data);

                    // This must come before getOutputStream. For an HTTP URL, enabling output
                    // makes the request a POST carrying the form body.
                    conn.setDoOutput(true);


                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                    wr.write(data);
                    // OutputStreamWriter buffers characters, so without this flush the body could
                    // stay in the writer when the reply is read.
                    wr.flush();


                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));


                    StringBuilder sb = new StringBuilder();
                    String line = null;


                    // only the first line of the response is used
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                        break;
                    }
                    result = sb.toString();
                } catch (Exception e) {
                    _error = true;
                    // This is a plain message and not JSON, so the parser that receives it fails.
                    result = new String("Exception: " + e.getMessage());
                }
                return result;
            }


            protected void onPostExecute(String result) {

                // On failure, result holds the "Exception: " text, which is not JSON, so
                // showRecharges then ends in its JSONException handler, which dismisses the dialog
                // again.
                if (_error) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                response = result;
                showRecharges();
            }

            protected void onPreExecute() {
                super.onPreExecute();

                // Runs on the UI thread before doInBackground. The dialog cannot be cancelled, so
                // it stays up until one of the show methods or the error path dismisses it.
                progressDialog = new ProgressDialog(Shop_Todays_Recharge.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setCancelable(false);
                progressDialog.show();

            }
        }


        // A new task object is needed for each fetch, because an AsyncTask instance can be
        // executed only once.
        GetRechargeDetails rechargeTask = new GetRechargeDetails();
        // The order must match shopName, shopPhone and dateString in doInBackground.
        rechargeTask.execute(new String[]{shopName, shopPhone,date});

    }

    private void fetchTotal(){

        class GetTotalRecharge extends AsyncTask<String, String, String> {

            Boolean _error = false;

            protected String doInBackground(String... params) {
                String result = "";

                try {
                    String shopName = params[0];
                    String shopPhone = params[1];
                    String dateString = params[2];

                    String data = URLEncoder.encode("shop_name", "UTF-8") + "="
                            + URLEncoder.encode(shopName, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "="
                            + URLEncoder.encode(shopPhone, "UTF-8");
                    data += "&" + URLEncoder.encode("datestring", "UTF-8") + "="
                            + URLEncoder.encode(dateString, "UTF-8");


                    URL url = new URL(StringKeys.todaysRechargeTotalUrl());

                    URLConnection conn = url.openConnection();

                    System.out.println(data);

                    conn.setDoOutput(true);


                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                    wr.write(data);
                    wr.flush();


                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));


                    StringBuilder sb = new StringBuilder();
                    String line = null;


                    // only the first line of the response is used
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                        break;
                    }
                    result = sb.toString();
                } catch (Exception e) {
                    _error = true;
                    result = new String("Exception: " + e.getMessage());
                }
                return result;
            }


            protected void onPostExecute(String result) {

                if (_error) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                response = result;
                showTotal();
            }

            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog = new ProgressDialog(Shop_Todays_Recharge.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setCancelable(false);
                progressDialog.show();

            }
        }


        GetTotalRecharge totalTask = new GetTotalRecharge();
        totalTask.execute(new String[]{shopName, shopPhone,date});

    }

    /**
     * Expects a JSON object with a "result" array. The list is cleared and the adapter detached
     * first, so a failed parse leaves the screen empty and not showing stale rows.
     */
    protected void showRecharges(){

        rechargeList.clear();
        listView.setAdapter(null);

        try {
            jsonResult = new JSONObject(response).getJSONArray("result");

            // Only the Status of the last element decides which branch runs, because each pass
            // overwrites status.
            for(int i = 0; i < jsonResult.length(); i++){
                JSONObject jsonObject = jsonResult.getJSONObject(i);
                status = jsonObject.getString("Status");
            }

            if("no data".equals(status)){
                progressDialog.dismiss();
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                        this);
                builder.setTitle("E-Salon");
                builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("No Recharges.").setCancelable(false)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                dialog.cancel();
                                // After the "No Recharges." message is acknowledged, the activity
                                // closes.
                                finish();

                            }

                        });
                builder.create().show();
            }else if("Success".equals(status)){

                // Each element becomes one row map. Any element missing one of these keys throws
                // JSONException, which skips the adapter update for the whole list.
                for(int i = 0; i < jsonResult.length(); i++){
                    JSONObject jsonObject = jsonResult.getJSONObject(i);
                    status = jsonObject.getString("Status");
                    customerName = jsonObject.getString("Customer_Name");
                    customerPhone = jsonObject.getString("Customer_Phone");
                    amount = jsonObject.getString("Amount");
                    rechargeId = jsonObject.getString("Recharge_Id");
                    time = jsonObject.getString("Time");

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Customer_Name", customerName);
                    map.put("Customer_Phone", customerPhone);
                    map.put("Amount", amount);
                    map.put("Recharge_Id", rechargeId);
                    map.put("Time", time);
                    rechargeList.add(map);

                }
                progressDialog.dismiss();
            }else{
                progressDialog.dismiss();
            }

            // This is reached in all three branches, so "no data" or an unknown status still
            // installs an adapter over the emptied list.
            ShopTodayRechargeAdapter adapter = new ShopTodayRechargeAdapter(rechargeList, this);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);


        } catch (JSONException e) {
            progressDialog.dismiss();
            e.printStackTrace();
        }

        // This sits outside the try, so the total request is made whether parsing succeeded, found
        // no data or failed. It is started only now, after this method is done with response and
        // progressDialog.
        fetchTotal();

    }

    /**
     * Parses the total reply the same way. On "Success" it fills both labels; on any other outcome
     * it leaves them unchanged and only dismisses the dialog.
     */
    protected void showTotal(){

        try {
            jsonResult = new JSONObject(response).getJSONArray("result");

            for(int i = 0; i < jsonResult.length(); i++){
                JSONObject jsonObject = jsonResult.getJSONObject(i);
                status = jsonObject.getString("Status");
            }

            if("no data".equals(status)){
                progressDialog.dismiss();

            }else if("Success".equals(status)){

                // If several elements are returned, the Total of the last one is shown.
                for(int i = 0; i < jsonResult.length(); i++){
                    JSONObject jsonObject = jsonResult.getJSONObject(i);
                    status = jsonObject.getString("Status");
                    total = jsonObject.getString("Total");
                }
                progressDialog.dismiss();
                // Turns the yyyy-MM-dd string built in onCreate into a day, a full month name and
                // a year, for example 05, then the month name, then the four-digit year. The month
                // name follows the device's default locale.
                DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date inputdate = null;
                try {
                    inputdate = inputFormat.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String formattedDate = new SimpleDateFormat("dd MMMM yyyy").format(inputdate);


                dateText.setText(formattedDate);
                totalText.setText(total);

            }else{
                progressDialog.dismiss();
            }

        } catch (JSONException e) {
            progressDialog.dismiss();
            e.printStackTrace();
        }
    }
    /**
     * The list, views and date must all be set before fetchRecharges, because the task callbacks
     * read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__todays__recharge);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        rechargeList = new ArrayList<>();
        listView = (ListView)findViewById(R.id.today_recharge_list_view);
        dateText = (TextView)findViewById(R.id.Shop_Today_Recharge_Date);
        totalText = (TextView)findViewById(R.id.Shop_Today_Recharge_Total);

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Formatted with the same pattern that showTotal later parses.
        date = sdf.format(calendar.getTime());

        // If the shop login keys are missing, empty strings are read and are still sent to the
        // server.
        SharedPreferences sp = getSharedPreferences("Shop_Login_Details",MODE_PRIVATE);
        shopName = sp.getString("SName","");
        shopPhone = sp.getString("SPhone","");

        fetchRecharges();

    }

}
