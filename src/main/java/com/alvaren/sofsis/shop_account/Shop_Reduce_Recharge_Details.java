/*
 * Shows one customer recharge passed in through the launching intent and lets the shop send the
 * server a request, with a typed reason, to reduce it. onCreate reads the shop's name and phone
 * from the "Shop_Login_Details" preferences, fills the views from intent extras and wires the send
 * button. A non-empty reason starts sendRequest, whose background task posts eight form fields and
 * stores the first reply line in the response field. showResult then parses the JSON "Status" and
 * shows a matching dialog. The progress dialog is created in onPreExecute and dismissed by
 * showResult's branches, so showResult must run after a task has shown it.
 */
package com.alvaren.sofsis.shop_account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvaren.sofsis.booking.BookingStrings;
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
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop_Reduce_Recharge_Details extends AppCompatActivity
{
    /**
     * Request values shared by onCreate, the click handler and sendRequest: reason is set on each
     * click, requestId once per creation, and status holds the Status of the last element the
     * server returned.
     */
    String customerName,customerPhone,amount,rechargeId,time,reason,shopName,shopPhone,requestId,shopKey,status;
    TextView nameView,phoneView,amountView,rechargeIdView,dateView,timeView;
    EditText reasonInput;
    Button sendButton;
    /**
     * Raw first line of the server reply, written by the task and then parsed by showResult.
     */
    String response;
    /**
     * Created anew in each task's onPreExecute; the failure path and showResult's branches dismiss
     * it.
     */
    ProgressDialog progressDialog;
    JSONArray resultArray = null;


    /**
     * Runs the reduce request off the UI thread. onPreExecute shows a non-cancelable progress
     * dialog, doInBackground posts the form, and onPostExecute hands the reply back on the UI
     * thread to showResponse and then showResult. The fields are read when execute is called, so
     * reason must already be set by then.
     */
    private void sendRequest()
    {
        class SendReduceTask extends AsyncTask
        {
            /**
             * Set by postRequest when any step throws, so showResponse can tell a connection error
             * from a server reply.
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

                progressDialog = new ProgressDialog(Shop_Reduce_Recharge_Details.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            /**
             * Params arrive in the order built by the execute call below: shop name, shop phone,
             * customer phone, amount, reason, request id, recharge id, key. Changing one side
             * without the other sends values under the wrong field names. A null value, such as an
             * extra missing from the intent, throws inside the try and is reported as a failure.
             */
            protected String postRequest(String... params)
            {
                String result;

                try
                {
                    String shopName = params[0];
                    String shopPhone = params[1];
                    String customerPhone = params[2];
                    String amount = params[3];
                    String reason = params[4];
                    String requestId = params[5];
                    String rechargeId = params[6];
                    String shopKey = params[7];

                    // Builds an application/x-www-form-urlencoded body in which every name and
                    // value is percent-encoded. For example, a reason of "wrong amount" is sent as
                    // reason=wrong+amount.
                    String data = URLEncoder.encode("shop_name", "UTF-8") + "=" + URLEncoder.encode(shopName, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "=" + URLEncoder.encode(shopPhone, "UTF-8");
                    data += "&" + URLEncoder.encode("customer_phone", "UTF-8") + "=" + URLEncoder.encode(customerPhone, "UTF-8");
                    data += "&" + URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(amount, "UTF-8");
                    data += "&" + URLEncoder.encode("reason", "UTF-8") + "=" + URLEncoder.encode(reason, "UTF-8");
                    data += "&" + URLEncoder.encode("request_id", "UTF-8") + "=" + URLEncoder.encode(requestId, "UTF-8");
                    data += "&" + URLEncoder.encode("recharge_id", "UTF-8") + "=" + URLEncoder.encode(rechargeId, "UTF-8");
                    // shopKey comes from BookingStrings.encodedSmall, assigned in onCreate.
                    data += "&" + URLEncoder.encode("key", "UTF-8") + "=" + URLEncoder.encode(shopKey, "UTF-8");

                    URL url = new URL(StringKeys.getReduceUrl());
                    URLConnection conn = url.openConnection();

                    System.out.println(data);

                    // Enabling output makes the connection send a body, which turns an HTTP
                    // request into a POST. The writer is flushed rather than closed before the
                    // reply is read.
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
                    // Only the first line is kept, so the server is expected to answer with a
                    // single-line JSON object.
                    result = sb.toString();
                }
                catch(Exception ex)
                {
                    failed = true;
                    // The failure text is still returned so that onPostExecute always receives a
                    // String. It starts with "Exception: " and is not JSON.
                    result = new String("Exception: " + ex.getMessage());
                }
                return result;
            }
            /**
             * On failure this dismisses the progress dialog and shows a toast. The text still goes
             * through response to showResult, whose JSON parse then lands in its catch block.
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
                showResult();
            }
        }
        SendReduceTask sendReduceTask = new SendReduceTask();
        // The array order here must match the indexes that postRequest reads.
        sendReduceTask.execute(new String[]{shopName,shopPhone,customerPhone,amount,reason,requestId,rechargeId,shopKey});
    }
    /**
     * Expects a reply shaped like {"result":[{"Status":...}]}. The loop overwrites status on each
     * pass, so only the last element's Status picks the dialog. Success and Already_Exist close
     * the activity when OK is pressed. Failed and no record only close the dialog, which leaves
     * the reason in place for another try with the same requestId. A reply that is not JSON, or
     * that lacks result or Status, goes to the catch, which logs it and dismisses the progress
     * dialog.
     */
    protected void showResult()
    {
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            resultArray = jsonObject.getJSONArray("result");
            for(int i=0;i<resultArray.length();i++)
            {
                JSONObject c = resultArray.getJSONObject(i);
                status = c.getString("Status");
            }
            // Matching is exact and case-sensitive against the four status strings below.
            if(status.equals("Success"))
            {
                progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(Shop_Reduce_Recharge_Details.this);
                builder.setTitle("Success !");
                builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Request Send Successfully. Please wait for Admin's Response")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,int id)
                            {
                                dialog.cancel();
                                // Closing the activity after an accepted request returns the user
                                // to the screen that launched it.
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else if(status.equals("Already_Exist"))
            {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(Shop_Reduce_Recharge_Details.this);
                builder.setTitle("Already Send !");
                builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Aleady Send a Request to Reduce this amount. Please wait for Admin's Response.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,int id)
                            {
                                dialog.cancel();
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else if(status.equals("Failed"))
            {
                progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(Shop_Reduce_Recharge_Details.this);
                builder.setTitle("Failed !");
                builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Failed to Send Request.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,int id)
                            {
                                // Only the dialog closes, so the user can edit the reason and
                                // press send again.
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else if(status.equals("no record"))
            {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(Shop_Reduce_Recharge_Details.this);
                builder.setTitle("Invalid Data !");
                builder.setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("No Records Found. Please check your details and try again.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,int id)
                            {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        catch (JSONException e)
        {e.printStackTrace(); progressDialog.dismiss();}
    }

    /**
     * Fields are filled in this order: views, a new request id, the shop identity from
     * preferences, the toolbar, then the customer data from the intent, which is formatted and
     * shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__reduce__recharge__details);

        nameView = (TextView)findViewById(R.id.recharge_cust_name);
        phoneView = (TextView)findViewById(R.id.recharge_cust_phone);
        amountView = (TextView)findViewById(R.id.recharge_cust_amount);
        rechargeIdView = (TextView)findViewById(R.id.recharge_cust_recharge_id);
        dateView = (TextView)findViewById(R.id.recharge_cust_date);
        timeView = (TextView)findViewById(R.id.recharge_cust_time);
        reasonInput = (EditText)findViewById(R.id.ET_Reduce_Reason);
        sendButton = (Button)findViewById(R.id.BtnSendRequest);

        // Math.random() returns a value in [0,1), so n runs from 1000 to 9999. For example, 0.5
        // gives 4500 + 1000 = 5500 and requestId "RQ5500". The id is made once per creation, so
        // repeated sends from this screen carry the same id.
        int n = (int) (Math.random() * 9000.0) + 1000;
        requestId = "RQ" + n;

        // Missing keys yield empty strings, which are still sent as shop_name and shop_phone.
        SharedPreferences shopSP = getSharedPreferences("Shop_Login_Details", Context.MODE_PRIVATE);
        shopName = shopSP.getString("SName","");
        shopPhone = shopSP.getString("SPhone","");
        // Sent to the server as the "key" form field.
        shopKey = BookingStrings.encodedSmall;


        Toolbar myToolbar = (Toolbar)findViewById(R.id.MyToolbar_reduce_recharge_customer);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.collapse_toolbar_reduce_recharge_customer);
        collapsingToolbarLayout.setTitle("Reduce Adv.Payment Request");
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(this,R.color.colorPrimary));


        // Customer fields come only from the launching intent. Without extras they stay null, and
        // the views show nothing.
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            customerName = extras.getString("Customer_Name");
            customerPhone = extras.getString("Customer_Phone");
            amount = extras.getString("Amount");
            rechargeId = extras.getString("Recharge_Id");
            time = extras.getString("Time");
        }

        DateFormat formatter;
        Date dateObj = null;
        // A time that does not match this 24-hour pattern is shown as sent, in the date view.
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try{dateObj = formatter.parse(time);}catch(ParseException e){e.printStackTrace();}

        // A parsed time is split into two lines: a weekday and full date ("E dd MMMM yyyy"), and a
        // 12-hour clock time with an AM/PM marker ("hh:mm aa"). When parsing fails, the time view
        // is left empty.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("E dd MMMM yyyy");
        String formattedDate = dateObj == null ? time : dateFormatter.format(dateObj);
        SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm aa");
        String formattedTime = dateObj == null ? "" : timeFormatter.format(dateObj);

        nameView.setText(customerName);
        phoneView.setText(customerPhone);
        amountView.setText(amount);
        rechargeIdView.setText(rechargeId);
        dateView.setText(formattedDate);
        timeView.setText(formattedTime);

        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The reason is read at click time and rejected only when exactly empty, so a
                // reason of spaces alone passes the check.
                reason = reasonInput.getText().toString();
                if(reason.equals(""))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Shop_Reduce_Recharge_Details.this);
                    builder.setTitle("Enter Reason");
                    builder.setIcon(R.mipmap.ic_launcher_icon)
                            .setMessage("Please Enter the reason to reduce this Recharge.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,int id)
                                {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else
                {
                    // Each click that passes the check starts a new task. The non-cancelable
                    // progress dialog covers the screen until a result branch dismisses it.
                    sendRequest();
                }
            }
        });
    }

}
