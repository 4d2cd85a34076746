/*
 * Shows a customer's balance and recharge list, fetched from the server with the name and phone
 * stored in the "Customer_Login_Details" preferences. Each load method runs a local AsyncTask that
 * shows a progress dialog and POSTs form-encoded fields on a background thread. It then hands the
 * reply text to a show method on the main thread through the shared response field. The show
 * methods parse a JSON object with a "result" array, read the Status of its entries, and either
 * fill a view or dismiss the dialog with a notice. Picking a date reloads the list filtered by
 * that day.
 */
package com.alvaren.sofsis.account;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.DatePicker;
import android.widget.ImageButton;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Account_Home extends AppCompatActivity {

    /**
     * Played on the date button when it is tapped; it fades the view from full to 80 percent
     * opacity.
     */
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0.8f);

    TextView balanceView, profileNameView, profilePhoneView;
    ListView rechargeListView;
    /**
     * Rows for the recharge list, one map per entry keyed by the JSON field names; both recharge
     * show methods clear and refill it before handing it to a new adapter.
     */
    ArrayList<HashMap<String, String>> rechargeList;
    ImageButton dateButton;

    JSONArray resultArray = null;
    /**
     * Hold the latest reply and its parsed status. Each task writes response and calls its show
     * method in the same main-thread callback, so one reply is fully read before another task's
     * reply replaces it.
     */
    String response, status;
    String shopName, shopPhone, cName, cPhone, regDateText, rechargeId, time, balance, selectedDate, amount;
    Date regDate;
    /**
     * balanceDialog is closed by showBalance. rechargeDialog is shared by the plain and
     * date-filtered loads, and each of them replaces it with a new dialog in onPreExecute.
     */
    ProgressDialog balanceDialog, rechargeDialog;

    /**
     * Initial date handed to the picker. Nothing in this class assigns these fields, so they stay
     * 0, and the click handler moves the dialog to today with updateDate.
     */
    int pickerYear;
    int pickerMonth;
    int pickerDay;

    /**
     * onPreExecute shows a non-cancelable dialog, doInBackground POSTs cname and cphone, and
     * onPostExecute stores the reply and calls showBalance, which is what dismisses the dialog.
     */
    private void loadBalance() {
        class BalanceTask extends AsyncTask{
            /**
             * Set on the worker thread when the request throws, and read afterwards in
             * onPostExecute on the main thread.
             */
            Boolean failed=false;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                balanceDialog = new ProgressDialog(Account_Home.this);
                balanceDialog.setTitle("E-Salon");
                balanceDialog.setIcon(R.mipmap.ic_launcher_icon);
                balanceDialog.setMessage("Loading...");
                balanceDialog.setCancelable(false);
                balanceDialog.show();
            }
            protected String requestBalance(String... params){
                String s;
                try {
                    String cName = params[0];
                    String cPhone = params[1];
                    // Builds the body "cname=...&cphone=..." with each key and value URL-encoded
                    // in UTF-8, so a space becomes + and an & inside a value becomes %26.
                    String data = URLEncoder.encode("cname", "UTF-8") + "=" +
                            URLEncoder.encode(cName, "UTF-8");
                    data += "&" + URLEncoder.encode("cphone", "UTF-8") + "=" +
                            URLEncoder.encode(cPhone, "UTF-8");
                    URL url = new URL(StringKeys.balanceUrl());
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    // Output must be enabled before getOutputStream is called, and writing the
                    // body makes the connection send it as a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(
                            conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Only the first line of the reply is read, so a reply spread over several
                    // lines is cut to that line; an empty reply gives an empty string.
                    line = reader.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    s = sb.toString();
                }catch(Exception e){
                    failed=true;
                    s=new String("Exception: " + e.getMessage());
                }
                return s;
            }
            protected void handleBalance(String str){
                // On failure the toast is shown, but the text still goes on to showBalance. It is
                // not a JSON object, so parsing there throws and the catch dismisses the dialog
                // again.
                if (failed) {
                    balanceDialog.dismiss();
                    Toast.makeText(getApplicationContext(),
                            "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(str);
                response = str;
                showBalance();
            }
            @Override
            protected Object doInBackground(Object[] params) {
                return requestBalance((String[]) params);
            }
            @Override
            protected void onPostExecute(Object s) {
                handleBalance((String)s);
            }
        }
        // The name and phone are read at call time, so onCreate must load them from preferences
        // before this runs.
        new BalanceTask().execute(new String[]{cName,cPhone});
    }

    /**
     * Same flow as loadBalance, but it posts customer_name and customer_phone to the recharges URL
     * and ends in showRecharges.
     */
    private void loadRecharges() {
        class RechargeTask extends AsyncTask{
            Boolean failed=false;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                rechargeDialog = new ProgressDialog(Account_Home.this);
                rechargeDialog.setTitle("E-Salon");
                rechargeDialog.setIcon(R.mipmap.ic_launcher_icon);
                rechargeDialog.setMessage("Loading...");
                rechargeDialog.setCancelable(false);
                rechargeDialog.show();
            }
            protected String requestRecharges(String... params){
                String s;
                try {
                    String cName = params[0];
                    String cPhone = params[1];
                    String data = URLEncoder.encode("customer_name", "UTF-8") + "=" +
                            URLEncoder.encode(cName, "UTF-8");
                    data += "&" + URLEncoder.encode("customer_phone", "UTF-8") + "=" +
                            URLEncoder.encode(cPhone, "UTF-8");
                    URL url = new URL(StringKeys.rechargesUrl());
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(
                            conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    line = reader.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    s = sb.toString();
                }catch(Exception e){
                    failed=true;
                    s=new String("Exception: " + e.getMessage());
                }
                return s;
            }
            protected void handleRecharges(String str){
                if (failed) {
                    rechargeDialog.dismiss();
                    Toast.makeText(getApplicationContext(),
                            "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(str);
                response = str;
                showRecharges();
            }
            @Override
            protected Object doInBackground(Object[] params) {
                return requestRecharges((String[]) params);
            }
            @Override
            protected void onPostExecute(Object s) {
                handleRecharges((String)s);
            }
        }
        new RechargeTask().execute(new String[]{cName,cPhone});
    }

    /**
     * Same as loadRecharges with a third field, datestring, taken from selectedDate, which the
     * date picker sets just before calling this.
     */
    private void loadRechargesByDate() {
        class DateRechargeTask extends AsyncTask{
            Boolean failed=false;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                rechargeDialog = new ProgressDialog(Account_Home.this);
                rechargeDialog.setTitle("E-Salon");
                rechargeDialog.setIcon(R.mipmap.ic_launcher_icon);
                rechargeDialog.setMessage("Loading...");
                rechargeDialog.setCancelable(false);
                rechargeDialog.show();
            }
            protected String requestRechargesByDate(String... params){
                String s;
                try {
                    String cName = params[0];
                    String cPhone = params[1];
                    String date = params[2];
                    String data = URLEncoder.encode("customer_name", "UTF-8") + "=" +
                            URLEncoder.encode(cName, "UTF-8");
                    data += "&" + URLEncoder.encode("customer_phone", "UTF-8") + "=" +
                            URLEncoder.encode(cPhone, "UTF-8");
                    data += "&" + URLEncoder.encode("datestring", "UTF-8") + "=" +
                            URLEncoder.encode(date, "UTF-8");
                    URL url = new URL(StringKeys.rechargesByDateUrl());
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(
                            conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    line = reader.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    s = sb.toString();
                }catch(Exception e){
                    failed=true;
                    s=new String("Exception: " + e.getMessage());
                }
                return s;
            }
            protected void handleRechargesByDate(String str){
                if (failed) {
                    rechargeDialog.dismiss();
                    Toast.makeText(getApplicationContext(),
                            "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(str);
                response = str;
                showRechargesByDate();
            }
            @Override
            protected Object doInBackground(Object[] params) {
                return requestRechargesByDate((String[]) params);
            }
            @Override
            protected void onPostExecute(Object s) {
                handleRechargesByDate((String)s);
            }
        }
        // selectedDate is captured here, so a later pick changes the field but not the parameters
        // of a task already started.
        new DateRechargeTask().execute(new String[]{cName,cPhone,selectedDate});
    }

    /**
     * Parses the reply as {"result":[...]}, and the first loop leaves status holding the Status of
     * the last entry. With several entries, the second loop likewise keeps only the last Balance.
     */
    protected void showBalance() {
        try {
            JSONObject jsonObject = new JSONObject(response);
            resultArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject c = resultArray.getJSONObject(i);
                status = c.getString("Status");
            }
            // Each branch, and the JSON catch, dismisses balanceDialog, so the dialog from
            // onPreExecute is closed for "no data", "Success", any other status and unparsable
            // text alike.
            if (status.equals("no data")) {
                balanceDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), "Error", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else if (status.equals("Success")) {
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject c = resultArray.getJSONObject(i);
                    balance = c.getString("Balance");
                }
                balanceDialog.dismiss();
                balanceView.setText(balance);
            }else {
                balanceDialog.dismiss();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            balanceDialog.dismiss();
        }
    }

    /**
     * Clears the old rows and detaches the adapter first, so the view is empty if the reply fails
     * or reports no data. On "Success" it builds one map per entry with Shop_Name, Shop_Phone,
     * Amount, Recharge_Id and Time, then sets a new CustomerRechargeAdapter.
     */
    protected void showRecharges() {
        rechargeList.clear();
        rechargeListView.setAdapter(null);
        try {
            JSONObject jsonObject = new JSONObject(response);
            resultArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject c = resultArray.getJSONObject(i);
                status = c.getString("Status");
            }
            // The "no data" dialog is not cancelable, so only its OK button closes it.
            if (status.equals("no data")) {
                rechargeDialog.dismiss();
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("E-Salon");
                alert.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("No Data.").setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog noDataDialog = alert.create();
                noDataDialog.show();
            } else if (status.equals("Success")) {
                // Every entry must hold all five keys, since getString throws JSONException when
                // one is missing. The rows added before that entry stay in rechargeList, but no
                // adapter is set, so the view stays empty.
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject c = resultArray.getJSONObject(i);
                    status = c.getString("Status");
                    shopName = c.getString("Shop_Name");
                    shopPhone = c.getString("Shop_Phone");
                    amount = c.getString("Amount");
                    rechargeId = c.getString("Recharge_Id");
                    time = c.getString("Time");
                    HashMap<String, String> recharge = new HashMap<>();
                    recharge.put("Shop_Name", shopName);
                    recharge.put("Shop_Phone", shopPhone);
                    recharge.put("Amount", amount);
                    recharge.put("Recharge_Id",rechargeId);
                    recharge.put("Time", time);
                    rechargeList.add(recharge);
                }
                CustomerRechargeAdapter adapter = new CustomerRechargeAdapter(
                        rechargeList, Account_Home.this);
                adapter.notifyDataSetChanged();
                rechargeListView.setAdapter(adapter);
                rechargeDialog.dismiss();
            }else {
                rechargeDialog.dismiss();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            rechargeDialog.dismiss();
        }
    }

    /**
     * Same parsing as showRecharges, but the rows go to a CustomerRechargeListAdapter instead of a
     * CustomerRechargeAdapter.
     */
    protected void showRechargesByDate() {
        rechargeList.clear();
        rechargeListView.setAdapter(null);
        try {
            JSONObject jsonObject = new JSONObject(response);
            resultArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject c = resultArray.getJSONObject(i);
                status = c.getString("Status");
            }
            if (status.equals("no data")) {
                rechargeDialog.dismiss();
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("E-Salon");
                alert.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("No Data.").setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog noDataDialog = alert.create();
                noDataDialog.show();
            } else if (status.equals("Success")) {
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject c = resultArray.getJSONObject(i);
                    status = c.getString("Status");
                    shopName = c.getString("Shop_Name");
                    shopPhone = c.getString("Shop_Phone");
                    amount = c.getString("Amount");
                    rechargeId = c.getString("Recharge_Id");
                    time = c.getString("Time");
                    HashMap<String, String> recharge = new HashMap<>();
                    recharge.put("Shop_Name", shopName);
                    recharge.put("Shop_Phone", shopPhone);
                    recharge.put("Amount", amount);
                    recharge.put("Recharge_Id",rechargeId);
                    recharge.put("Time", time);
                    rechargeList.add(recharge);
                }
                CustomerRechargeListAdapter adapter = new CustomerRechargeListAdapter(
                        rechargeList, Account_Home.this);
                adapter.notifyDataSetChanged();
                rechargeListView.setAdapter(adapter);
                rechargeDialog.dismiss();
            }else {
                rechargeDialog.dismiss();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            rechargeDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold every id looked up below, because findViewById returns null for a
        // missing one and the later setText or setOnClickListener would then throw.
        setContentView(R.layout.activity_account__home);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        balanceView = (TextView) findViewById(R.id.balance);
        profileNameView = (TextView) findViewById(R.id.profile_cname);
        profilePhoneView = (TextView) findViewById(R.id.profile_cphone);
        dateButton = (ImageButton) findViewById(R.id.CustomerRechargeDateCalender);

        // Empty strings are the defaults, so with no stored login the requests go out with an
        // empty name and phone.
        SharedPreferences sp = getSharedPreferences("Customer_Login_Details",
                Context.MODE_PRIVATE);
        cName = sp.getString("CName", "");
        cPhone = sp.getString("CPhone", "");
        regDateText = sp.getString("CRegDate", "");

        try {
            profileNameView.setText(cName);
            profilePhoneView.setText(cPhone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Expects year-month-day separated by dashes; parse throws for any other shape or for
            // an empty string, and the catch below ignores it.
            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            regDate = inputFormat.parse(regDateText);
        } catch (Exception e) {
            // registration date stays unset when it cannot be parsed
        }

        // The list and its view must exist before loadRecharges, since showRecharges clears
        // rechargeList and resets the view's adapter.
        rechargeList = new ArrayList<>();
        rechargeListView = (ListView) findViewById(R.id.customer_recharge_list_view);

        // Both tasks start here, each with its own dialog field, and their replies are handled one
        // at a time on the main thread.
        loadBalance();
        loadRecharges();

        dateButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      v.startAnimation(fadeAnimation);
                      DatePickerDialog dialog = new DatePickerDialog(
                              Account_Home.this,
                              new DatePickerDialog.OnDateSetListener() {

                                  @Override
                                  public void onDateSet(DatePicker datePicker , int year, int month , int day) {
                                      // DatePicker months count from 0, hence the +1. There is no
                                      // zero padding, so day 5 with month index 2 gives "5-3-"
                                      // followed by the year.
                                      selectedDate = day+"-"+(month+1)+"-"+year;
                                      loadRechargesByDate();
                                  }
                              }, pickerYear, pickerMonth, pickerDay);
                      // Whatever the picker fields hold, the dialog opens on today's date.
                      Calendar cal= Calendar.getInstance();
                      dialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                              cal.get(Calendar.DAY_OF_MONTH));
                      dialog.setTitle("Select Date");
                      dialog.setIcon(R.mipmap.ic_launcher_icon);
                      dialog.show();
                  }
              });

    }

    @Override
    public void onRestart() {
        super.onRestart();
        loadRecharges();
    }

}
