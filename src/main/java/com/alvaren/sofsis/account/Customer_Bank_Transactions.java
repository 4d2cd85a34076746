/*
 * Lists a customer's bank transactions fetched from the server. onCreate reads the customer's name
 * and phone from the Customer_Login_Details preferences, creates the empty transactionList and
 * starts fetchTransactions. The task stores the reply in responseJson and hands it to
 * showTransactions on the UI thread. showTransactions turns each result record into a map of
 * strings and attaches a CustomerBankTransactionAdapter over the list to the ListView. A shared
 * progress dialog covers the request and is closed when the response is handled.
 */
package com.alvaren.sofsis.account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.Toast;

import com.alvaren.sofsis.booking.ApiEndpoints;
import com.alvaren.sofsis.booking.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Customer_Bank_Transactions extends AppCompatActivity {

    ListView transactionsListView;
    /**
     * The per-record fields are scratch values, overwritten for each transaction while the list is
     * built.
     */
    String responseJson, status, customerName, customerPhone, accountHolder, accountNo, amount, bankName, transactionId, time, requestId, requestTime;
    /**
     * Created once in onCreate and only appended to, so it must exist before showTransactions
     * runs.
     */
    ArrayList<HashMap<String, String>> transactionList;
    JSONArray resultArray = null;
    ProgressDialog progressDialog;

    /**
     * Posts the customer's name and phone as a form body to the transactions endpoint and keeps
     * only the first line of the reply.
     */
    private void fetchTransactions(){
        class FetchTransactionsTask extends AsyncTask<String,Void,String> {

            Boolean failed = false;

            @Override
            protected String doInBackground(String... params) {
                String result = null;
                try{
                    String customerName = params[0];
                    String customerPhone = params[1];

                    String data = URLEncoder.encode("customer_name", "UTF-8") + "=" + URLEncoder.encode(customerName, "UTF-8");
                    data += "&" + URLEncoder.encode("customer_phone", "UTF-8") + "=" + URLEncoder.encode(customerPhone, "UTF-8");

                    URL url = new URL(ApiEndpoints.customerTransactionsUrl());
                    URLConnection urlConnection = url.openConnection();

                    System.out.println(data);

                    urlConnection.setDoOutput(true);

                    OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    BufferedReader reader = new BufferedReader(new
                            InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    //Read server response
                    while((line = reader.readLine()) != null){
                        sb.append(line);
                        break;
                    }
                    result = sb.toString();
                }catch(Exception e){
                    // On failure the error text is still passed to showTransactions, where it
                    // fails to parse and the catch block dismisses the dialog.
                    failed = true;
                    return new String("Exception: " + e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result){
                if(failed){
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                responseJson = result;
                showTransactions();
            }

            @Override
            protected void onPreExecute(){
                super.onPreExecute();
                //Show progress dialog which shows request is in progress
                progressDialog = new ProgressDialog(Customer_Bank_Transactions.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
        FetchTransactionsTask task = new FetchTransactionsTask();
        task.execute(customerName, customerPhone);
    }

    protected void showTransactions(){
        try{
            // Expects an object with a result array; status is taken from the last element, or
            // kept from before when the array is empty.
            resultArray = new JSONObject(responseJson).getJSONArray("result");
            for(int i = 0; i < resultArray.length(); i++){
                JSONObject c = resultArray.getJSONObject(i);
                status = c.getString("Status");
            }

            // no data shows a blocking alert whose OK closes the activity.
            if(status.equals("no data")){
                progressDialog.dismiss();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Customer_Bank_Transactions.this);
                alertDialog.setTitle("E-Salon");
                alertDialog
                        .setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("No Transactions.")
                        .setCancelable(false)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                                finish();
                            }
                        });
                AlertDialog alert = alertDialog.create();
                alert.show();

            }else if(status.equals("Success")){
                // Each record becomes one map under the same keys as the JSON; for example an
                // element with Amount 500 gives a map whose Amount entry is 500.
                for(int i = 0; i < resultArray.length(); i++){
                    JSONObject c = resultArray.getJSONObject(i);
                    status = c.getString("Status");
                    // A record missing any of these keys throws JSONException, so no adapter is
                    // set and the list stays empty.
                    accountHolder = c.getString("Account_Holder");
                    accountNo = c.getString("Account_No");
                    amount = c.getString("Amount");
                    bankName = c.getString("Bank_Name");
                    transactionId = c.getString("Transaction_Id");
                    requestId = c.getString("Request_ID");
                    requestTime = c.getString("Request_Time");
                    time = c.getString("Time");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("Account_Holder", accountHolder);
                    map.put("Account_No", accountNo);
                    map.put("Amount", amount);
                    map.put("Bank_Name", bankName);
                    map.put("Transaction_Id", transactionId);
                    map.put("Request_ID", requestId);
                    map.put("Request_Time", requestTime);
                    map.put("Time", time);
                    transactionList.add(map);
                }
                progressDialog.dismiss();
            }

            // Reached for every status, so with no data the adapter is built over the empty list
            // behind the alert.
            CustomerBankTransactionAdapter customerAdapter = new CustomerBankTransactionAdapter(transactionList, Customer_Bank_Transactions.this);
            // Called before the adapter is attached; setAdapter itself makes the ListView draw the
            // current data.
            customerAdapter.notifyDataSetChanged();
            transactionsListView.setAdapter(customerAdapter);
        }catch(JSONException ex) {
            ex.printStackTrace();
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__bank__transactions);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Missing preferences give empty strings, which are still posted.
        SharedPreferences preferences = getSharedPreferences("Customer_Login_Details", MODE_PRIVATE);
        customerName = preferences.getString("CName", "");
        customerPhone = preferences.getString("CPhone", "");

        // The list must exist before fetchTransactions starts, since the reply is appended to it.
        transactionList = new ArrayList<>();
        transactionsListView = (ListView)findViewById(R.id.customer_transactions_list_view);

        fetchTransactions();
    }

}
