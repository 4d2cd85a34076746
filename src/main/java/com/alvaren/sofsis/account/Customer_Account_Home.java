/*
 * Shows the customer's balance, fetched with the stored login name and phone, and links six
 * buttons to other account screens. loadBalance runs an AsyncTask that shows a non-cancelable
 * dialog and POSTs cname and cphone on a background thread. The reply passes through the response
 * field to showBalance on the main thread, which reads the Status and Balance of the last entry in
 * "result", updates the text view and dismisses the dialog. The balance is fetched anew on every
 * restart, so it is reloaded after returning from any screen opened here.
 */
package com.alvaren.sofsis.account;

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

import com.alvaren.sofsis.booking.Customer_Change_Password;
import com.alvaren.sofsis.booking.Customer_History;
import com.alvaren.sofsis.booking.R;
import com.alvaren.sofsis.booking.StringKeys;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Customer_Account_Home extends AppCompatActivity {
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0.8f);
    TextView balanceView;

    JSONArray resultArray = null;
    String response, status;
    String cName, cPhone, balance;
    /**
     * Created fresh in each task's onPreExecute and dismissed in showBalance and, after a failed
     * request, also in handleBalance.
     */
    ProgressDialog loadingDialog;

    /**
     * Each call builds and runs a new task, because an AsyncTask instance can execute only once.
     */
    private void loadBalance() {
        class BalanceTask extends AsyncTask{
            Boolean failed=false;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog = new ProgressDialog(Customer_Account_Home.this);
                loadingDialog.setTitle("E-Salon");
                loadingDialog.setIcon(R.mipmap.ic_launcher_icon);
                loadingDialog.setMessage("Loading...");
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
            protected String requestBalance(String... params){
                String s;
                try {
                    String cName = params[0];
                    String cPhone = params[1];
                    String data = URLEncoder.encode("cname", "UTF-8") + "=" +
                            URLEncoder.encode(cName, "UTF-8");
                    data += "&" + URLEncoder.encode("cphone", "UTF-8") + "=" +
                            URLEncoder.encode(cPhone, "UTF-8");
                    URL url = new URL(StringKeys.balanceUrl());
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
                    // Keeps only the first line of the reply; an empty reply gives an empty
                    // string, which then fails JSON parsing in showBalance.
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
                // The reply still reaches showBalance after a failure; its catch dismisses the
                // dialog again and leaves the previously shown balance in place.
                if (failed) {
                    loadingDialog.dismiss();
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
        new BalanceTask().execute(new String[]{cName,cPhone});
    }

    /**
     * Status comes from the last entry of "result". "no data" shows an Error snackbar, "Success"
     * shows the last entry's Balance, and any other value or unparsable text only closes the
     * dialog.
     */
    protected void showBalance() {
        try {
            JSONObject jsonObject = new JSONObject(response);
            resultArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject c = resultArray.getJSONObject(i);
                status = c.getString("Status");
            }
            if (status.equals("no data")) {
                loadingDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), "Error", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else if (status.equals("Success")) {
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject c = resultArray.getJSONObject(i);
                    balance = c.getString("Balance");
                }
                loadingDialog.dismiss();
                balanceView.setText(balance);
            }else {
                loadingDialog.dismiss();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__account__home);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        balanceView = (TextView) findViewById(R.id.customer_account_home_balance);

        // Same preference file and keys as the other account screen, with missing values
        // defaulting to empty strings.
        SharedPreferences sp = getSharedPreferences("Customer_Login_Details",
                Context.MODE_PRIVATE);
        cName = sp.getString("CName", "");
        cPhone = sp.getString("CPhone", "");

        // cName and cPhone must be set before this call, since the task reads them when it starts.
        loadBalance();

        Button customer_transactions=(Button) findViewById(R.id.btn_customer_transactions);
        Button customer_add_bank_details=(Button) findViewById(R.id.btn_customer_add_bank_details);
        Button customer_transfer_request=(Button) findViewById(R.id.btn_customer_transfer_request);
        Button customer_change_password=(Button) findViewById(R.id.btn_customer_change_password);
        Button customer_pending_request=(Button) findViewById(R.id.btn_customer_pending_request);
        Button customer_bank_transactions=(Button) findViewById(R.id.btn_customer_bank_transactions);

        // Each button plays the fade and opens its screen with an intent built on the application
        // context. This activity stays on the back stack, so returning to it triggers onRestart.
        customer_transactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                Intent i = new Intent(getApplicationContext(), Customer_History.class);
                startActivity(i);
            }
        });

        customer_add_bank_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                Intent i = new Intent(getApplicationContext(), Customer_Add_Bank_Details.class);
                startActivity(i);
            }
        });

        customer_transfer_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                Intent i = new Intent(getApplicationContext(), Customer_Transfer_To_Bank.class);
                startActivity(i);
            }
        });

        customer_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                Intent i = new Intent(getApplicationContext(), Customer_Change_Password.class);
                startActivity(i);
            }
        });

        customer_pending_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                Intent i = new Intent(getApplicationContext(), Customer_Pending_Transactions.class);
                startActivity(i);
            }
        });

        customer_bank_transactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                Intent i = new Intent(getApplicationContext(), Customer_Bank_Transactions.class);
                startActivity(i);
            }
        });

    }

    @Override
    public void onRestart() {
        // Refreshes the balance each time the user comes back to this screen, reusing the stored
        // name and phone read in onCreate.
        super.onRestart();
        loadBalance();
    }

}
