/*
 * Shows the logged-in shop's cleared and uncleared balance, fetched from a remote endpoint, and
 * opens several list screens. onCreate reads the shop name and phone from the "Shop_Login_Details"
 * preferences. loadBalance then starts a background task that sends those two values as a
 * URL-encoded form and keeps only the first line of the reply. onPostExecute stores that line in
 * the shared response field and calls showBalance, which parses it as JSON and fills the two text
 * views. The progress dialog is opened in onPreExecute and closed on each exit path of
 * showBalance, and onRestart repeats the whole load.
 */
package com.alvaren.sofsis.shop_account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alvaren.sofsis.booking.ApiEndpoints;
import com.alvaren.sofsis.booking.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop_View_Balance extends AppCompatActivity {

    TextView balanceText;
    TextView unclearedBalanceText;
    Button rechargeListButton;
    Button transToBankListButton;
    Button todaysRechargeButton;
    Button shopTransactionsButton;
    /**
     * Shared by the first three buttons: a fade from full to 0.80 alpha that plays on the clicked
     * view before the next screen opens.
     */
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.80f);
    /**
     * Replaced by a new dialog on every load; showBalance dismisses whichever dialog this field
     * holds at that moment.
     */
    ProgressDialog progressDialog;
    /**
     * response carries the raw reply from the task to showBalance; status, balance and
     * unclearedBalance hold the last values read from the result array.
     */
    String shopName,shopPhone,balance,unclearedBalance,status,response;
    JSONArray resultArray = null;

    //To get Account Balance
    private void loadBalance(){

        // Params are shop name, then phone. The String result is either the first reply line or an
        // "Exception: " message.
        class LoadBalance extends AsyncTask<String,Integer,String> {

            /**
             * Set on the worker thread when the request throws, and read later in onPostExecute on
             * the UI thread.
             */
            Boolean failed = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(Shop_View_Balance.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                // Not cancelable, so the user waits until showBalance dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {

                try {
                    // This order must match the execute call at the end of loadBalance: name
                    // first, then phone.
                    String shopName = params[0];
                    String shopPhone = params[1];

                    //Request parameters
                    String data = "";
                    // Builds a body such as sname=A+B&sphone=123. URLEncoder turns spaces into
                    // plus signs and escapes & and = inside the values.
                    data += URLEncoder.encode("sname", "UTF-8") + "=" +
                            URLEncoder.encode(shopName, "UTF-8");
                    data += "&" + URLEncoder.encode("sphone", "UTF-8") + "=" +
                            URLEncoder.encode(shopPhone, "UTF-8");

                    String urlMaster = ApiEndpoints.shopBalanceUrl();
                    URL url = new URL(urlMaster);
                    URLConnection connection = url.openConnection();
                    System.out.println(data);
                    // Lets a request body be written through getOutputStream on this connection.
                    connection.setDoOutput(true);

                    //Send request and read the first line of the response
                    OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                    writer.write(data); //sends the data
                    // Flushing pushes the body out before getInputStream waits for the reply.
                    writer.flush();

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(connection.getInputStream()));
                    StringBuilder buffer = new StringBuilder();
                    // Only one line is read, so a multi-line reply is cut to its first line. An
                    // empty reply gives "".
                    String line = reader.readLine();
                    if (line != null) {
                        buffer.append(line);
                    }
                    return buffer.toString();

                }
                catch (Exception e) {
                    // Any failure (URL, network, encoding) lands here, and the message string
                    // still goes on to onPostExecute.
                    failed = true;
                    return new String("Exception: " + e.getMessage());
                }
            }

            @Override
            protected void onPostExecute(String response) {

                // The dialog is dismissed here, and again by the failed parse in showBalance,
                // which is harmless.
                if(failed){
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Connection failed ! ",Toast.LENGTH_SHORT).show();
                }

                System.out.println(response);
                // Copied into the activity field because showBalance reads response instead of
                // taking a parameter.
                Shop_View_Balance.this.response = response;
                // Runs on the UI thread, so showBalance can update views directly.
                showBalance();
            }
        }

        LoadBalance loadBalanceTask = new LoadBalance();
        loadBalanceTask.execute(shopName,shopPhone);
    }

    //To display Account Balance
    protected void showBalance() {

        try {
            // Expects {"result":[{"Status":..., "Balance":..., "UnClearedBalance":...}]}. Any
            // other shape throws JSONException and ends in the catch.
            JSONObject jsonObject = new JSONObject(response);
            resultArray = jsonObject.getJSONArray("result");
            // status keeps the last element's value. With an empty array it keeps whatever was set
            // before, which is null on the first load.
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject object = resultArray.getJSONObject(i);
                status = object.getString("Status");
            }

            // Comparing from the literal side means a null status falls through to the final else
            // instead of throwing.
            if("no data".equals(status)){

                progressDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), "Error", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
            else if("Success".equals(status)) {

                // The last element wins: for two entries with Balance "100" and "250", the view
                // shows "250".
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject object = resultArray.getJSONObject(i);
                    balance = object.getString("Balance");
                    unclearedBalance = object.getString("UnClearedBalance");

                }
                progressDialog.dismiss();
                balanceText.setText(balance);
                unclearedBalanceText.setText(unclearedBalance);
            }
            else{
                // Any other status, including null, only closes the dialog and leaves the previous
                // balance text in place.
                progressDialog.dismiss();
            }

        } catch (JSONException e) {

            progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__view__balance);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        balanceText = (TextView)findViewById(R.id.Acbalance);
        unclearedBalanceText = (TextView)findViewById(R.id.uncleared_balance);
        rechargeListButton = (Button)findViewById(R.id.btn_recharge_list);
        transToBankListButton = (Button)findViewById(R.id.btn_trans_to_bank_list);
        todaysRechargeButton = (Button)findViewById(R.id.btn_todays_recharge);
        shopTransactionsButton = (Button)findViewById(R.id.btn_shop_transactions);

        //Reading stored shop login details
        SharedPreferences pref = getSharedPreferences("Shop_Login_Details", Context.MODE_PRIVATE);
        // Missing keys give "", which is still sent as an empty form value.
        shopName = pref.getString("SName","");
        shopPhone = pref.getString("SPhone","");
        loadBalance();

        //Customer recharge list
        rechargeListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Using animation when button get clicked
                view.startAnimation(fadeAnimation);

                Intent intent = new Intent(Shop_View_Balance.this, Shop_Recharge_Details.class);
                startActivity(intent);
            }
        });

        //Transfer to Bank List
        transToBankListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Using animation when button get clicked
                view.startAnimation(fadeAnimation);

                Intent intent = new Intent(Shop_View_Balance.this, Shop_Trans_To_Bank_Details.class);
                startActivity(intent);
            }
        });

        //Todays Recharge List
        todaysRechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Using animation when button get clicked
                view.startAnimation(fadeAnimation);

                Intent intent = new Intent(Shop_View_Balance.this, Shop_Todays_Recharge.class);
                startActivity(intent);
            }
        });

        //Account Statement
        shopTransactionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), Shop_Account_Statement.class);
                startActivity(intent);
            }
        });
        // Looked up inline without a field, and this click plays no fade.
        findViewById(R.id.btn_shop_all_transactions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Shop_All_Transactions.class));
            }
        });
    }

    public void onRestart(){
        super.onRestart();
        // Reloads the balance whenever the activity restarts after being stopped, for example on
        // return from one of the screens opened above. Each reload shows a fresh dialog.
        loadBalance();
    }
}
