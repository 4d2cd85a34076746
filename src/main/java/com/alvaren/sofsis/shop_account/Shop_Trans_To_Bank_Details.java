/*
 * Lists a shop's transfers to its bank account. onCreate reads the shop name and phone from
 * preferences and calls fetchTransfers. Its background task POSTs them as a form and keeps the
 * first response line. onPostExecute stores that text in response and calls showTransfers, which
 * parses the result array into row maps for ShopTransferToBankAdapter. If the server reports no
 * data, it shows a message that closes the screen.
 */
package com.alvaren.sofsis.shop_account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.alvaren.sofsis.booking.R;
import com.alvaren.sofsis.booking.StringKeys;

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

public class Shop_Trans_To_Bank_Details extends android.support.v7.app.AppCompatActivity {

    /**
     * One map per transfer, keyed Account_Holder, Account_No, Amount, Bank_Name, Transaction_Id,
     * Request_ID, Request_Time and Time. The adapter reads these keys.
     */
    ArrayList<HashMap<String, String>> transferList;
    ListView listView;
    ProgressDialog progressDialog;
    String response;
    String shopPhone,shopName;
    /**
     * The parsed "result" array, kept as a field between the status scan and the row-building
     * loop.
     */
    JSONArray jsonResult = null;

    String status,accountHolder,accountNo,amount,bankName,
            transactionId,time,requestTime,requestId;

    private void fetchTransfers(){

        class GetShopTransfers extends AsyncTask<String, String, String> {

            /**
             * Set only by the catch block in doInBackground and read in onPostExecute once the
             * background work is complete.
             */
            Boolean _error = false;

            /**
             * Sends shop_name and shop_phone URL-encoded. A shop called "My Shop" is sent as
             * shop_name=My+Shop. Any failure is returned as "Exception: ..." text instead of being
             * thrown.
             */
            protected String doInBackground(String... params) {
                String result = "";

                try {
                    String shopName = params[0];
                    String shopPhone = params[1];

                    String data = URLEncoder.encode("shop_name", "UTF-8") + "="
                            + URLEncoder.encode(shopName, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "="
                            + URLEncoder.encode(shopPhone, "UTF-8");

                    URL url = new URL(StringKeys.bankTransfersUrl());

                    URLConnection conn = url.openConnection();

                    System.out.println(data);

                    // Must be set before getOutputStream. For an HTTP URL, it turns the request
                    // into a POST.
                    conn.setDoOutput(true);


                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                    wr.write(data);
                    // Pushes the characters buffered in the writer onto the connection before the
                    // reply is read.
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

                // On failure, result is the "Exception: " text. That fails JSON parsing in
                // showTransfers, whose handler closes the dialog again, which does nothing.
                if (_error) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                response = result;
                showTransfers();
            }

            protected void onPreExecute() {
                super.onPreExecute();

                // Shown on the UI thread before the request starts. It cannot be cancelled, so it
                // stays until showTransfers or the error path dismisses it.
                progressDialog = new ProgressDialog(Shop_Trans_To_Bank_Details.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();

            }
        }

        GetShopTransfers transfersTask = new GetShopTransfers();
        // The order must match shopName and shopPhone in doInBackground.
        transfersTask.execute(new String[]{shopName, shopPhone});
    }

    /**
     * Expects {"result":[...]} with a Status in each element. The chosen branch depends on the
     * Status of the last element; an empty array leaves status unset, so it falls to the final
     * else.
     */
    protected void showTransfers(){

        try {
            jsonResult = new JSONObject(response).getJSONArray("result");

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
                        .setMessage("No Transactions.").setCancelable(false)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                dialog.cancel();
                                // Closes the activity once the "No Transactions." message is
                                // acknowledged.
                                finish();

                            }

                        });
                builder.create().show();
            }else if("Success".equals(status)){

                // Any element missing one of these keys throws JSONException, so the adapter is
                // never set and the list stays blank.
                for(int i = 0; i < jsonResult.length(); i++){
                    JSONObject jsonObject = jsonResult.getJSONObject(i);
                    status = jsonObject.getString("Status");
                    accountHolder = jsonObject.getString("Account_Holder");
                    accountNo = jsonObject.getString("Account_No");
                    amount = jsonObject.getString("Amount");
                    bankName = jsonObject.getString("Bank_Name");
                    transactionId = jsonObject.getString("Transaction_Id");
                    requestId = jsonObject.getString("Request_ID");
                    requestTime = jsonObject.getString("Request_Time");
                    time = jsonObject.getString("Time");

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Account_Holder", accountHolder);
                    map.put("Account_No", accountNo);
                    map.put("Amount",amount);
                    map.put("Bank_Name",bankName);
                    map.put("Transaction_Id",transactionId);
                    // The map key Request_ID is spelled exactly like the JSON field, with capital
                    // ID.
                    map.put("Request_ID",requestId);
                    map.put("Request_Time",requestTime);
                    map.put("Time",time);
                    transferList.add(map);

                }
                progressDialog.dismiss();
            }else{
                progressDialog.dismiss();
            }

            // Reached after all three branches, so an unknown status or "no data" still installs
            // an adapter, with zero rows.
            ShopTransferToBankAdapter adapter = new ShopTransferToBankAdapter(transferList, this);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);


        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }

    }
    /**
     * The shop details, list and ListView must be ready before fetchTransfers, because the task
     * callbacks use them. Missing preference keys are read as empty strings and still sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__trans__to__bank__details);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SharedPreferences sp = getSharedPreferences("Shop_Login_Details",MODE_PRIVATE);
        shopName = sp.getString("SName","");
        shopPhone = sp.getString("SPhone","");

        transferList = new ArrayList<>();
        listView = (ListView)findViewById(R.id.trans_to_bank_list_view);

        fetchTransfers();
    }
}
