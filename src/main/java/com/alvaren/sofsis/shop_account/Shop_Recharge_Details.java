/*
 * Shows a shop's recharge records in a list with a total line under it, first for all records and
 * then for any date picked in a dialog. Shop name and phone come from the Shop_Login_Details
 * preferences and are posted as form data by background tasks. Each task stores the reply text in
 * the shared response field and hands off to a display method on the main thread. Each list
 * display ends by starting the matching total request, so both the undated and dated paths run
 * list first, then total. The progressDialog, response, status, rechargeArray and total fields are
 * shared and overwritten by every task and display step.
 */
package com.alvaren.sofsis.shop_account;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

import android.support.v7.app.AppCompatActivity;

public class Shop_Recharge_Details extends AppCompatActivity {

    ImageButton dateButton;
    /**
     * Played on the date button when it is tapped, taking opacity from full down to 0.8.
     */
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0.8f);
    /**
     * Replaced by each task's onPreExecute; the display steps dismiss whichever dialog was shown
     * last.
     */
    ProgressDialog progressDialog;
    int pickerYear,pickerMonth,pickerDay;
    /**
     * response holds the raw reply of the latest task, status holds the Status of the last array
     * element parsed, and selectedDate holds yyyy-MM-dd text for the dated requests.
     */
    String response,shopName,shopPhone,status,customerName,customerPhone,amount,rechargeId,time,total,selectedDate;
    JSONArray rechargeArray=null;
    /**
     * Rows behind the list view, one map per recharge; cleared at the start of each list display.
     */
    ArrayList<HashMap<String, String>> rechargeList;
    ListView rechargeListView;
    String regDateText;
    Date regDate;
    /**
     * Receives one TextView per successful total reply; the views pile up until onDateSet removes
     * them.
     */
    LinearLayout totalLayout;

    // Builds the date as yyyy-MM-dd with zero-padded month and day
    private void setSelectedDate(int year,int monthOfYear,int dayOfMonth){
        // Expects a 1-based month; values under 10 get a leading zero, so month 3 and day 5 become
        // 03 and 05, while 11 stays 11.
        String selectedMonth=String.valueOf(monthOfYear),selectedDay=String.valueOf(dayOfMonth);
        if(monthOfYear<10){
            selectedMonth="0"+selectedMonth;
        }
        if(dayOfMonth<10){
            selectedDay="0"+selectedDay;
        }
        selectedDate=year+"-"+selectedMonth+"-"+selectedDay;
        // Starts the dated list request, which then requests the dated total in turn.
        fetchDatedRecharges();
    }

    /**
     * Posts shop name and phone to the recharge list endpoint off the main thread, then passes the
     * reply to displayRecharges.
     */
    private void fetchRecharges(){
        // Raw AsyncTask, so parameters arrive as Object[]; the String[] given to execute is passed
        // through as that same array, which is why the cast in doInBackground succeeds.
        class RechargesTask extends AsyncTask {
            Boolean error = false;

            protected String request(String... params) {
                String result = null;
                try {
                    String shopName = params[0];
                    String shopPhone = params[1];
                    // Builds a form body such as shop_name=A+B&shop_phone=123; URLEncoder turns
                    // spaces into plus signs and escapes reserved characters.
                    String data = URLEncoder.encode("shop_name", "UTF-8") + "=" + URLEncoder.encode(shopName, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "=" + URLEncoder.encode(shopPhone, "UTF-8");
                    String link = StringKeys.rechargeListUrl();
                    URL url = new URL(link);
                    URLConnection con = url.openConnection();
                    System.out.println(data);
                    // setDoOutput has to be set before getOutputStream or the connection refuses a
                    // request body; for HTTP it also makes the request a POST.
                    con.setDoOutput(true);
                    OutputStreamWriter wr = new
                            OutputStreamWriter(con.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    BufferedReader reader = new BufferedReader(new
                            InputStreamReader(con.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    // Only the first line of the reply is kept, so the server's JSON has to arrive
                    // on one line; an empty reply yields an empty string.
                    String line = reader.readLine();
                    if(line!=null){ sb.append(line); }
                    result = sb.toString();
                } catch (Exception ex) {
                    // Any failure, network or encoding, becomes a message string and is flagged so
                    // handleResult shows the toast.
                    error = true;
                    result = new String("Exception: " + ex.getMessage());
                }
                return result;
            }
            @Override
            protected Object doInBackground(Object[] params) {
                return request((String[])params);
            }
            @Override
            protected void onPostExecute(Object result) {
                // onPostExecute runs on the main thread, so handleResult and the display chain can
                // touch views directly.
                handleResult((String)result);
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A fresh dialog replaces the field each time; it cannot be cancelled, so it stays
                // up until a display step or the error path dismisses it.
                progressDialog = new ProgressDialog(Shop_Recharge_Details.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            protected void handleResult(String result) {
                // Only the error path dismisses here. Successful replies leave the dialog up until
                // the display step has handled them.
                if(error) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                // response is the hand-off to the display step. On error it holds the Exception
                // text, which new JSONObject rejects, so displayRecharges takes its catch branch,
                // dismisses again and still requests the total.
                response = result;
                displayRecharges();
            }
        }
        new RechargesTask().execute(new String[]{shopName,shopPhone});
    }

    /**
     * Same request flow as fetchRecharges but also posts selectedDate to the dated endpoint, so
     * setSelectedDate has to run first.
     */
    private void fetchDatedRecharges(){
        class DatedRechargesTask extends AsyncTask {
            Boolean error = false;

            protected String request(String... params) {
                String result = null;
                try {
                    String shopName = params[0];
                    String shopPhone = params[1];
                    String date = params[2];
                    String data = URLEncoder.encode("shop_name", "UTF-8") + "=" + URLEncoder.encode(shopName, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "=" + URLEncoder.encode(shopPhone, "UTF-8");
                    // datestring carries the yyyy-MM-dd text built by setSelectedDate; digits and
                    // hyphens pass through URLEncoder unchanged.
                    data += "&" + URLEncoder.encode("datestring", "UTF-8") + "=" + URLEncoder.encode(date, "UTF-8");
                    String link = StringKeys.datedRechargeListUrl();
                    URL url = new URL(link);
                    URLConnection con = url.openConnection();
                    System.out.println(data);
                    con.setDoOutput(true);
                    OutputStreamWriter wr = new
                            OutputStreamWriter(con.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    BufferedReader reader = new BufferedReader(new
                            InputStreamReader(con.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = reader.readLine();
                    if(line!=null){ sb.append(line); }
                    result = sb.toString();
                } catch (Exception ex) {
                    error = true;
                    result = new String("Exception: " + ex.getMessage());
                }
                return result;
            }
            @Override
            protected Object doInBackground(Object[] params) {
                return request((String[])params);
            }
            @Override
            protected void onPostExecute(Object result) {
                handleResult((String)result);
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(Shop_Recharge_Details.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            protected void handleResult(String result) {
                if(error) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                // The reply goes through the shared response field to displayDatedRecharges, and
                // on error its catch branch dismisses the dialog.
                response = result;
                displayDatedRecharges();
            }
        }
        new DatedRechargesTask().execute(new String[]{shopName,shopPhone,selectedDate});
    }

    /**
     * Requests the total for selectedDate. It is started from displayDatedRecharges after that
     * step has dismissed its own dialog, so the two dialogs do not overlap.
     */
    private void fetchDatedTotal(){
        class DatedTotalTask extends AsyncTask {
            Boolean error = false;

            protected String request(String... params) {
                String result = null;
                try {
                    String shopName = params[0];
                    String shopPhone = params[1];
                    String date = params[2];
                    String data = URLEncoder.encode("shop_name", "UTF-8") + "=" + URLEncoder.encode(shopName, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "=" + URLEncoder.encode(shopPhone, "UTF-8");
                    data += "&" + URLEncoder.encode("datestring", "UTF-8") + "=" + URLEncoder.encode(date, "UTF-8");
                    String link = StringKeys.datedTotalUrl();
                    URL url = new URL(link);
                    URLConnection con = url.openConnection();
                    System.out.println(data);
                    con.setDoOutput(true);
                    OutputStreamWriter wr = new
                            OutputStreamWriter(con.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    BufferedReader reader = new BufferedReader(new
                            InputStreamReader(con.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = reader.readLine();
                    if(line!=null){ sb.append(line); }
                    result = sb.toString();
                } catch (Exception ex) {
                    error = true;
                    result = new String("Exception: " + ex.getMessage());
                }
                return result;
            }
            @Override
            protected Object doInBackground(Object[] params) {
                return request((String[])params);
            }
            @Override
            protected void onPostExecute(Object result) {
                handleResult((String)result);
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(Shop_Recharge_Details.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            protected void handleResult(String result) {
                if(error) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                response = result;
                displayDatedTotal();
            }
        }
        new DatedTotalTask().execute(new String[]{shopName,shopPhone,selectedDate});
    }

    /**
     * Requests the overall total; it is started at the end of displayRecharges, after the list
     * dialog has been dismissed.
     */
    private void fetchTotal(){
        class TotalTask extends AsyncTask {
            Boolean error = false;

            protected String request(String... params) {
                String result = null;
                try {
                    String shopName = params[0];
                    String shopPhone = params[1];
                    String data = URLEncoder.encode("shop_name", "UTF-8") + "=" + URLEncoder.encode(shopName, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "=" + URLEncoder.encode(shopPhone, "UTF-8");
                    String link = StringKeys.totalUrl();
                    URL url = new URL(link);
                    URLConnection con = url.openConnection();
                    System.out.println(data);
                    con.setDoOutput(true);
                    OutputStreamWriter wr = new
                            OutputStreamWriter(con.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    BufferedReader reader = new BufferedReader(new
                            InputStreamReader(con.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = reader.readLine();
                    if(line!=null){ sb.append(line); }
                    result = sb.toString();
                } catch (Exception ex) {
                    error = true;
                    result = new String("Exception: " + ex.getMessage());
                }
                return result;
            }
            @Override
            protected Object doInBackground(Object[] params) {
                return request((String[])params);
            }
            @Override
            protected void onPostExecute(Object result) {
                handleResult((String)result);
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(Shop_Recharge_Details.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            protected void handleResult(String result) {
                if(error) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                response = result;
                displayTotal();
            }
        }
        new TotalTask().execute(new String[]{shopName,shopPhone});
    }

    protected void displayRecharges(){
        // Clearing the rows and detaching the adapter first keeps earlier rows off screen if this
        // reply fails to parse.
        rechargeList.clear();
        rechargeListView.setAdapter(null);
        try{
            JSONObject jsonObj = new JSONObject(response);
            rechargeArray = jsonObj.getJSONArray("result");
            // Reads every element only to leave status set from the last one. With an empty array,
            // status keeps the value from an earlier reply, or null on the first call, and then
            // the final else branch runs.
            for(int i=0;i<rechargeArray.length();i++){
                JSONObject c = rechargeArray.getJSONObject(i);
                status = c.getString("Status");
            }
            // Any status other than "no data" or "Success" only closes the dialog, and an empty
            // adapter is set.
            if ("no data".equals(status)){
                progressDialog.dismiss();
                Toast.makeText(this,"No data Available",Toast.LENGTH_SHORT).show();
            }
            else if("Success".equals(status)){
                // Each element needs all five keys; a missing one throws JSONException, which
                // skips setting the adapter, so the list view stays empty.
                for(int i=0;i<rechargeArray.length();i++){
                    JSONObject c = rechargeArray.getJSONObject(i);
                    status = c.getString("Status");
                    customerName = c.getString("Customer_Name");
                    customerPhone = c.getString("Customer_Phone");
                    amount = c.getString("Amount");
                    rechargeId = c.getString("Recharge_Id");
                    time = c.getString("Time");
                    // Map keys mirror the JSON field names; ShopRechargeAdapter receives these
                    // maps.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Customer_Name", customerName);
                    map.put("Customer_Phone", customerPhone);
                    map.put("Amount", amount);
                    map.put("Recharge_Id", rechargeId);
                    map.put("Time", time);
                    rechargeList.add(map);
                }
                progressDialog.dismiss();
            }
            else{
                progressDialog.dismiss();
            }
            // A new adapter is built in every branch that did not throw, so a no-data reply shows
            // an empty list.
            ShopRechargeAdapter adapter = new ShopRechargeAdapter(rechargeList, this);
            adapter.notifyDataSetChanged();
            rechargeListView.setAdapter(adapter);
        }
        catch (JSONException e) {
            progressDialog.dismiss();
            e.printStackTrace();
        }
        // Runs whether or not parsing succeeded, chaining the overall total after the list.
        fetchTotal();
    }

    /**
     * Mirrors displayRecharges for the dated reply, clearing and refilling the same list, and ends
     * by requesting the dated total.
     */
    protected void displayDatedRecharges(){
        rechargeList.clear();
        rechargeListView.setAdapter(null);
        try{
            JSONObject jsonObj = new JSONObject(response);
            rechargeArray = jsonObj.getJSONArray("result");
            for(int i=0;i<rechargeArray.length();i++){
                JSONObject c = rechargeArray.getJSONObject(i);
                status = c.getString("Status");
            }
            if ("no data".equals(status)){
                progressDialog.dismiss();
                Toast.makeText(this,"No data Available",Toast.LENGTH_SHORT).show();
            }
            else if("Success".equals(status)){
                for(int i=0;i<rechargeArray.length();i++){
                    JSONObject c = rechargeArray.getJSONObject(i);
                    status = c.getString("Status");
                    customerName = c.getString("Customer_Name");
                    customerPhone = c.getString("Customer_Phone");
                    amount = c.getString("Amount");
                    rechargeId = c.getString("Recharge_Id");
                    time = c.getString("Time");
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Customer_Name", customerName);
                    map.put("Customer_Phone", customerPhone);
                    map.put("Amount", amount);
                    map.put("Recharge_Id", rechargeId);
                    map.put("Time", time);
                    rechargeList.add(map);
                }
                progressDialog.dismiss();
            }
            else{
                progressDialog.dismiss();
            }
            ShopRechargeAdapter adapter = new ShopRechargeAdapter(rechargeList, this);
            adapter.notifyDataSetChanged();
            rechargeListView.setAdapter(adapter);
        }
        catch (JSONException e) {
            progressDialog.dismiss();
            e.printStackTrace();
        }
        fetchDatedTotal();
    }

    /**
     * Does not clear totalLayout itself; onDateSet does that before the chain starts, so one dated
     * line is added per date pick.
     */
    protected void displayDatedTotal(){
        try{
            JSONObject jsonObj = new JSONObject(response);
            rechargeArray = jsonObj.getJSONArray("result");
            for(int i=0;i<rechargeArray.length();i++){
                JSONObject c = rechargeArray.getJSONObject(i);
                status = c.getString("Status");
            }
            // Unlike the list display, no toast is shown here; only the dialog closes.
            if ("no data".equals(status)){
                progressDialog.dismiss();
            }
            else if("Success".equals(status)){
                // With several elements, total ends up as the last element's Total.
                for(int i=0;i<rechargeArray.length();i++){
                    JSONObject c = rechargeArray.getJSONObject(i);
                    status = c.getString("Status");
                    total = c.getString("Total");
                }
                progressDialog.dismiss();
                // Reparses selectedDate to show day, full month name and year; month 03 with day
                // 05 gives text starting with 05, then the month name in the device's default
                // locale.
                SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    // selectedDate is only set by setSelectedDate, which builds yyyy-MM-dd, so
                    // this pattern matches it.
                    date = formatter.parse(selectedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat newFormat = new SimpleDateFormat("dd MMMM yyyy");
                String sDate = newFormat.format(date);
                TextView totalText=new TextView(this);
                totalText.setText("Date : "+sDate+"  Total : "+total);
                totalText.setTextColor(Color.parseColor("#ffffff"));
                totalLayout.addView(totalText);
            }
            else{
                progressDialog.dismiss();
            }
        }
        catch (JSONException e) {
            progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Same parsing as displayDatedTotal, but the line carries no date; each successful reply adds
     * one more TextView to totalLayout.
     */
    protected void displayTotal() {
        try{
            JSONObject jsonObj = new JSONObject(response);
            rechargeArray = jsonObj.getJSONArray("result");
            for(int i=0;i<rechargeArray.length();i++){
                JSONObject c = rechargeArray.getJSONObject(i);
                status = c.getString("Status");
            }
            if ("no data".equals(status)){
                progressDialog.dismiss();
            }
            else if("Success".equals(status)){
                for(int i=0;i<rechargeArray.length();i++){
                    JSONObject c = rechargeArray.getJSONObject(i);
                    status = c.getString("Status");
                    total = c.getString("Total");
                }
                progressDialog.dismiss();
                TextView totalText=new TextView(this);
                totalText.setText(" Total : "+total);
                totalText.setTextColor(Color.parseColor("#ffffff"));
                totalLayout.addView(totalText);
            }
            else{
                progressDialog.dismiss();
            }
        }
        catch (JSONException e) {
            progressDialog.dismiss();
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__recharge__details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Missing keys fall back to empty strings, which are still posted as empty form values.
        SharedPreferences shopPreferences = getSharedPreferences("Shop_Login_Details", Context.MODE_PRIVATE);
        shopName = shopPreferences.getString("SName", "");
        shopPhone = shopPreferences.getString("SPhone", "");
        regDateText = shopPreferences.getString("SRegDate", "");
        // An empty or malformed SRegDate makes parse throw; the empty catch leaves regDate null.
        try {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            regDate = formatter.parse(regDateText);
        } catch (Exception e) {
        }
        totalLayout=(LinearLayout)findViewById(R.id.layout_RechargeTotal);
        // The display steps use these views and this list on the main thread once a task returns.
        rechargeList = new ArrayList<>();
        rechargeListView=(ListView)findViewById(R.id.recharge_list_view);
        // Loads every recharge and then the overall total as soon as the screen opens.
        fetchRecharges();

        dateButton=(ImageButton)findViewById(R.id.ShopRechargeDate);
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(fadeAnimation);
                DatePickerDialog datePickerDialog=new DatePickerDialog(Shop_Recharge_Details.this,new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Removes the earlier total lines so only the dated total shows once the
                        // new replies arrive.
                        totalLayout.removeAllViews();
                        // DatePicker months run from 0 to 11, so one is added before formatting;
                        // picking the third month passes 3.
                        setSelectedDate(year,monthOfYear+1,dayOfMonth);
                    }
                },pickerYear,pickerMonth,pickerDay);
                // Moves the picker to today's date from the device calendar, overriding the
                // pickerYear, pickerMonth and pickerDay values given to the constructor.
                datePickerDialog.updateDate(Calendar.getInstance().get(Calendar.YEAR),Calendar.getInstance().get(Calendar.MONTH),Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle("Select Date");
                datePickerDialog.setIcon(R.mipmap.ic_launcher_icon);
                datePickerDialog.show();
            }
        });
    }
}
