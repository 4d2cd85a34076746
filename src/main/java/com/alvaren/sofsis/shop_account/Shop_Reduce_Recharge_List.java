/*
 * Lists the logged-in shop's recharges, fetched from the server, and links to a separate credit
 * reduction screen. onCreate reads the shop name and phone from "Shop_Login_Details", prepares the
 * list and starts loadRecharges. Its background task posts these two fields and keeps the first
 * reply line in response. showRecharges then parses that JSON, rebuilds items with one map per
 * recharge and attaches a new ShopReduceRechargeAdapter. The map keys are the same names that
 * Shop_Reduce_Recharge_Details reads from its intent extras.
 */
package com.alvaren.sofsis.shop_account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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

public class Shop_Reduce_Recharge_List extends AppCompatActivity
{
    /**
     * status ends up holding the last element's Status. The customer fields are scratch values
     * that are overwritten for each row.
     */
    String shopName,shopPhone,customerName,customerPhone,amount,rechargeId,time,regDate,status;
    /**
     * Created once in onCreate and reused for every load; showRecharges clears it before
     * refilling.
     */
    ArrayList<HashMap<String,String>> items;
    ListView listView;
    String response;
    ProgressDialog progressDialog;
    JSONArray resultArray = null;


    /**
     * Shows a non-cancelable progress dialog in onPreExecute, posts the shop fields in the
     * background, then handles the reply on the UI thread through showResponse and showRecharges.
     */
    private void loadRecharges()
    {
        class LoadRechargeTask extends AsyncTask
        {
            /**
             * Set when postRequest throws, so that showResponse reports a connection failure.
             */
            Boolean failed = false;

            @Override
            protected Object doInBackground(Object[] params)
            {
                return postRequest((String[]) params);
            }
            @Override
            protected void onPostExecute(Object result)
            {
                String resultString = (String) result;

                showResponse(resultString);
            }
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();

                progressDialog = new ProgressDialog(Shop_Reduce_Recharge_List.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            /**
             * Reads params[0] and params[1] in the order passed to execute below. A null name or
             * phone throws inside the try and is treated as a connection failure.
             */
            protected String postRequest(String... params)
            {
                String result;

                try
                {
                    String shopName = params[0];
                    String shopPhone = params[1];

                    String data = URLEncoder.encode("shop_name", "UTF-8") + "=" + URLEncoder.encode(shopName, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "=" + URLEncoder.encode(shopPhone, "UTF-8");

                    URL url = new URL(StringKeys.getRechargeListUrl());
                    URLConnection conn = url.openConnection();

                    System.out.println(data);

                    // Output is enabled so that the two form fields go out as a POST body.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;

                    // Read the first line of the server response
                    if((line = reader.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Only the first line is kept, so the whole list must arrive as one line of
                    // JSON.
                    result = sb.toString();
                }
                catch(Exception ex)
                {
                    failed = true;
                    // The returned failure text is not JSON, so showRecharges ends in its catch
                    // block.
                    result = new String("Exception: " + ex.getMessage());
                }
                return result;
            }
            /**
             * On failure this dismisses the dialog and shows a toast, then still passes the text
             * through response to showRecharges.
             */
            protected void showResponse(String result)
            {
                if(failed)
                {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Connection failed ! ",Toast.LENGTH_SHORT).show();
                }

                System.out.println(result);
                response = result;
                showRecharges();
            }
        }
        LoadRechargeTask loadRechargeTask = new LoadRechargeTask();
        loadRechargeTask.execute(new String[]{shopName,shopPhone});
    }
    /**
     * Clearing items and detaching the adapter first means a reload replaces the rows rather than
     * appending to them. The first loop only finds the last element's Status. "no data" shows a
     * toast, "Success" reads every element into items, and any other value just closes the
     * progress dialog. Each of these cases then attaches a new adapter over items, so the list may
     * be empty.
     */
    protected void showRecharges()
    {
        items.clear();
        listView.setAdapter(null);
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            resultArray = jsonObject.getJSONArray("result");
            for(int i=0;i<resultArray.length();i++)
            {
                JSONObject c = resultArray.getJSONObject(i);
                status = c.getString("Status");
            }
            if("no data".equals(status))
            {
                progressDialog.dismiss();
                Toast.makeText(this,"No data Available",Toast.LENGTH_SHORT).show();
            }
            else if("Success".equals(status))
            {
                for(int j=0;j<resultArray.length();j++)
                {
                    // Every element must carry all five keys. One missing key throws
                    // JSONException, and the catch leaves the list with no adapter, while rows
                    // read so far stay in items.
                    JSONObject c = resultArray.getJSONObject(j);
                    status = c.getString("Status");
                    customerName = c.getString("Customer_Name");
                    customerPhone = c.getString("Customer_Phone");
                    amount = c.getString("Amount");
                    rechargeId = c.getString("Recharge_Id");
                    time = c.getString("Time");

                    HashMap<String,String> map_items = new HashMap<>();
                    map_items.put("Customer_Name",customerName);
                    map_items.put("Customer_Phone",customerPhone);
                    map_items.put("Amount",amount);
                    map_items.put("Recharge_Id",rechargeId);
                    map_items.put("Time",time);

                    items.add(map_items);
                }
                progressDialog.dismiss();
            }
            else
            {
                progressDialog.dismiss();
            }
            ShopReduceRechargeAdapter shopReduceRechargeAdapter = new ShopReduceRechargeAdapter(items,Shop_Reduce_Recharge_List.this);
            shopReduceRechargeAdapter.notifyDataSetChanged();
            listView.setAdapter(shopReduceRechargeAdapter);
        }
        catch(JSONException e)
        {e.printStackTrace(); progressDialog.dismiss();}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__reduce__recharge__list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // A missing preference yields an empty string, which is still posted.
        SharedPreferences shopSP = getSharedPreferences("Shop_Login_Details", Context.MODE_PRIVATE);
        shopName = shopSP.getString("SName","");
        shopPhone = shopSP.getString("SPhone","");
        regDate = shopSP.getString("SRegDate","");

        // items and listView must exist before loadRecharges runs, because showRecharges uses
        // both.
        items = new ArrayList<>();
        listView = (ListView)findViewById(R.id.reduce_recharge_list_view);
        findViewById(R.id.reduce_credit_request_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Reduce_Credit_Request screen, which is separate from the per-recharge
                // request flow.
                startActivity(new Intent(getApplicationContext(), Reduce_Credit_Request.class));
            }
        });

        // The list loads once here, when the activity is created.
        loadRecharges();
    }

}
