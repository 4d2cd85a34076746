/*
 * Shows the shop's balance and uncleared balance and opens the other shop account screens.
 * onCreate reads the shop name and phone from the login preferences, starts fetchBalance and wires
 * six buttons, each of which starts one activity after a click fade. fetchBalance posts the name
 * and phone from a background task and stores the first reply line in the response field.
 * processResponse then parses that line on the UI thread and fills the two text views. onRestart
 * repeats the fetch so the figures refresh when the user comes back from another screen.
 */
package com.alvaren.sofsis.shop_account;

import android.app.ProgressDialog;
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
import com.alvaren.sofsis.booking.Shop_Cancel_Booking;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop_Account_Home extends AppCompatActivity {

    /**
     * Result array of the last parsed reply, replaced on each fetch.
     */
    JSONArray resultArray = null;
    /**
     * Shared by onCreate, the task and processResponse; shopName and shopPhone must be set before
     * fetchBalance runs, because execute reads them.
     */
    String shopName, shopPhone, status, response, balance, unclearedBalance;
    ProgressDialog progressDialog;
    TextView balanceView, unclearedBalanceView;
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, .8F);

    private void fetchBalance() {

        // A new task object is built on each fetchBalance call because an AsyncTask instance can
        // run only once, which lets onRestart fetch again.
        class BalanceFetchTask extends AsyncTask {
            Boolean failed = false;
            @Override
            protected String doInBackground(Object[] params) {
                // The cast back to String[] works because execute is passed a String[].
                return requestBalance((String[]) params);
            }


            /**
             * params[0] is the shop name and params[1] the shop phone, matching the execute call. This
             * endpoint takes the keys "sname" and "sphone", not "shop_name" and "shop_phone".
             */
            protected String requestBalance(String... params) {
                StringBuilder sb = new StringBuilder();
                String data;
                try {
                    String shopName = params[0];
                    String shopPhone = params[1];
                    // Encodes both values as form data; for a name with a space, such as A B, the
                    // body becomes sname=A+B&sphone=...
                    data = URLEncoder.encode("sname", "UTF-8")
                            + "=" + URLEncoder.encode(shopName, "UTF-8");
                    data += "&" + URLEncoder.encode("sphone", "UTF-8")
                            + "=" + URLEncoder.encode(shopPhone, "UTF-8");

                    // Defined URL  where to send data
                    URL url = new URL(ApiEndpoints.shopBalanceUrl());

                    // Send POST data request
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    // setDoOutput must come before getOutputStream; it makes the HTTP request
                    // carry this body as a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(
                            conn.getOutputStream());
                    wr.write(data);
                    wr.flush();

                    // Get the server response

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    String line;

                    // Read the first line of the server response
                    if ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }
                } catch (Exception ex) {
                    failed = true;
                    // The error text is returned instead of JSON. failed makes handleResult
                    // dismiss the dialog and show a toast, but it still hands the text to
                    // processResponse, where parsing fails into the catch block.
                    return new String("Exception: " + ex.getMessage());
                }
                return sb.toString();
            }

            protected void handleResult(String pResponse) {
                if (failed) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(pResponse);
                // Stored in the field because processResponse takes no argument.
                response = pResponse;
                processResponse();
            }

            @Override
            protected void onPostExecute(Object pResponse) {
                handleResult((String) pResponse);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Not cancelable, so it stays until processResponse or the failure path dismisses
                // it; since onRestart fetches again, a new dialog is created for each fetch.
                progressDialog = new ProgressDialog(Shop_Account_Home.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        BalanceFetchTask balanceFetchTask = new BalanceFetchTask();
        // Call Asynctask to perform network operation on separate thread
        balanceFetchTask.execute(new String[]{shopName, shopPhone});

    }

    protected void processResponse() {
        try {

            JSONObject jsonObj = new JSONObject(response);
            resultArray = jsonObj.getJSONArray("result");

            //Getting status
            for (int s = 0; s < resultArray.length(); s++) {
                JSONObject statusItem = resultArray.getJSONObject(s);
                status = statusItem.getString("Status");
            }


            if (status.equals("no data")){
                progressDialog.dismiss();
                View coordinatorLayoutView = findViewById(android.R.id.content);
                // android.R.id.content is the root of the activity's content, used as the view the
                // Snackbar anchors to.
                Snackbar.make(coordinatorLayoutView, "Error", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

            } else if (status.equals("Success")) {
                // Every element must carry Balance and UnClearedBalance, otherwise getString
                // throws and the catch runs before the views are set; with several elements, only
                // the last one's values are shown.
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject c = resultArray.getJSONObject(i);
                    balance = c.getString("Balance");
                    unclearedBalance = c.getString("UnClearedBalance");
                }
                progressDialog.dismiss();
                balanceView.setText(balance);
                unclearedBalanceView.setText(unclearedBalance);

            } else {
                // Any other status only hides the progress dialog and leaves the views unchanged.
                progressDialog.dismiss();
            }

        } catch (JSONException e) {
            // Unparseable replies, including the Exception text from a failed request, land here;
            // the dialog is dismissed and the earlier balance stays on screen.
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__account__home);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        balanceView = (TextView) findViewById(R.id.shop_account_home_balance);
        unclearedBalanceView = (TextView) findViewById(R.id.shop_account_home_uncleared_balance);

        //Fetch stored values
        SharedPreferences sharedPreferences =
                getSharedPreferences("Shop_Login_Details", MODE_PRIVATE);
        // Missing preferences fall back to empty strings, which are still posted.
        shopName = sharedPreferences.getString("SName", "");
        shopPhone = sharedPreferences.getString("SPhone","");

        fetchBalance();

        Button btnBalance = (Button) findViewById(R.id.btn_shop_balance);
        Button btnRecharge = (Button) findViewById(R.id.btn_shop_recharge);
        Button btnBankDetails = (Button) findViewById(R.id.btn_shop_bank_details);
        Button btnReduce = (Button) findViewById(R.id.btn_reduce_request);
        Button btnCancelBooking = (Button) findViewById(R.id.btn_booking_list);
        Button btnTransferToBank = (Button) findViewById(R.id.btn_transfer_to_bank);

        // Each button fades and starts its screen on top of this one; coming back from that screen
        // triggers onRestart and a fresh balance fetch.
        btnBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                Intent intent = new Intent(getApplicationContext(), Shop_View_Balance.class);
                startActivity(intent);
            }
        });

        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                Intent intent = new Intent(getApplicationContext(), Shop_Recharge_Customer.class);
                startActivity(intent);
            }
        });

        btnBankDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                Intent intent = new Intent(getApplicationContext(), Shop_Add_Bank_Details.class);
                startActivity(intent);
            }
        });

        btnReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                Intent intent = new Intent(getApplicationContext(), Shop_Reduce_Recharge_List.class);
                startActivity(intent);
            }
        });

        btnCancelBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                Intent intent = new Intent(getApplicationContext(), Shop_Cancel_Booking.class);
                startActivity(intent);
            }
        });

        btnTransferToBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                Intent intent = new Intent(getApplicationContext(), Shop_Transfer_To_Bank.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRestart()
    {
        // onRestart runs when the stopped activity becomes visible again, not on first creation,
        // so onCreate makes the first fetch.
        super.onRestart();
        // Reload the balance when the activity comes back to the foreground
        fetchBalance();
    }
}
