/*
 * An activity with a form where a logged-in shop adds a service item, given as a name, a time and
 * a rate. The save button's click handler reads the shop's name and phone from shared preferences,
 * then takes the three inputs from the form. If every input is filled in, saveItem runs a
 * background task that posts all six values as a URL-encoded form. The server's reply goes into
 * responseText, and handleResponse then reads the status in it and shows the matching dialog. The
 * progress dialog is created in the task's onPreExecute, and the result handling dismisses it.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop_Add_Item extends AppCompatActivity {

    private EditText nameInput;
    private EditText timeInput;
    private EditText rateInput;

    private TextInputLayout nameLayout;
    private TextInputLayout timeLayout;
    private TextInputLayout rateLayout;

    private Button saveButton;

    /**
     * Filled by handleResponse with the "result" array of the last reply that parsed as JSON.
     */
    JSONArray resultArray = null;
    /**
     * responseText holds the raw reply, which onResult writes and handleResponse reads. status
     * holds the "Status" value of the last entry in the result array.
     */
    String responseText,status;

    /**
     * The click handler writes these before each save, and saveItem packs them into the task's
     * parameter array.
     */
    String shopName,shopPhone,itemName,itemTime,itemRate,serviceType;

    /**
     * Shared between the task and handleResponse: onPreExecute creates and shows it, onResult
     * dismisses it on failure, and handleResponse dismisses it on each path it takes.
     */
    ProgressDialog progressDialog;

    /**
     * Fades the alpha from full to 0.8 and is played on the save button as feedback when it is
     * pressed.
     */
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1f, 0.8f);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__add__item);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        nameInput = (EditText)findViewById(R.id.input_item_name);
        timeInput = (EditText)findViewById(R.id.input_item_time);
        rateInput = (EditText)findViewById(R.id.input_item_rate);

        nameLayout = (TextInputLayout)findViewById(R.id.input_layout_name);
        timeLayout = (TextInputLayout)findViewById(R.id.input_layout_time);
        rateLayout = (TextInputLayout)findViewById(R.id.input_layout_rate);

        // Read once, when the activity is created, and then sent with every save made from this
        // screen.
        serviceType = AppConstants.serviceType;

        saveButton = (Button)findViewById(R.id.btn_save);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(fadeAnimation);

                // The preferences are read on each click, so the latest stored login is used. A
                // missing key yields an empty string, which is still sent to the server.
                SharedPreferences local = getSharedPreferences("Shop_Login_Details", Context.MODE_PRIVATE);
                shopName  = local.getString("SName","");
                shopPhone  = local.getString("SPhone","");

                itemName = nameInput.getText().toString();
                itemTime = timeInput.getText().toString();
                itemRate = rateInput.getText().toString();

                // The checks run in order (name, then time, then rate), and only the first empty
                // field gets an error. The comparison is against the exact empty string, so text
                // made only of spaces passes.
                if("".equals(itemName)){
                    nameLayout.setError("Enter Service Name");
                }else if("".equals(itemTime)){
                    timeLayout.setError("Enter Time Required");
                }else if("".equals(itemRate)){
                    rateLayout.setError("Enter Rate in Rupees");
                }else {
                    saveItem();
                }

            }
        });

    }

    private void saveItem() {

        // A raw AsyncTask: doInBackground runs postService off the main thread, and onPostExecute
        // hands its String result to onResult on the UI thread.
        class SaveItemTask extends AsyncTask {
            /**
             * Set only in postService's catch block, and read by onResult to show the connection
             * toast.
             */
            Boolean failed = false;

            /**
             * Returns either the first line of the server's reply or an "Exception: " message. It
             * never throws, because every failure is turned into that return value.
             */
            protected String postService(String... params) {

                String uri;
                String response;

                String pshopName = params[0];
                String pshopPhone = params[1];
                String pitemName = params[2];
                String pitemTime = params[3];
                String pitemRate = params[4];
                String pserviceType = params[5];

                try {
                    // Each key and value is URL-encoded as UTF-8 and the pairs are joined with
                    // '&'. For example, an item name "Hair Cut" becomes "Hair+Cut" in the body.
                    String data = URLEncoder.encode(ItemBookingKeys.nameKey(), "UTF-8") + "=" + URLEncoder.encode(pshopName, "UTF-8");
                    data += "&" + URLEncoder.encode(ItemBookingKeys.phoneKey(), "UTF-8") + "=" + URLEncoder.encode(pshopPhone, "UTF-8");
                    data += "&" + URLEncoder.encode(ItemBookingKeys.itemNameKey(), "UTF-8") + "=" + URLEncoder.encode(pitemName, "UTF-8");
                    data += "&" + URLEncoder.encode(ItemBookingKeys.itemTimeKey(), "UTF-8") + "=" + URLEncoder.encode(pitemTime, "UTF-8");
                    data += "&" + URLEncoder.encode(ItemBookingKeys.itemRateKey(), "UTF-8") + "=" + URLEncoder.encode(pitemRate, "UTF-8");
                    data += "&" + URLEncoder.encode(ItemBookingKeys.keyName(), "UTF-8") + "=" + URLEncoder.encode(pserviceType, "UTF-8");

                    uri = ApiEndpoints.addServiceUrl();

                    URL url = new URL(uri);
                    URLConnection conn = url.openConnection();
                    System.out.println(data);

                    // Must be set before getOutputStream is called. For an HTTP URL this also
                    // turns the request into a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(
                            conn.getOutputStream());

                    wr.write(data);
                    wr.flush();

                    // Reading the input stream sends the body that was written above and then
                    // waits for the server's reply.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);

                        // The break ends the loop after the first line, so only that line reaches
                        // the caller. An empty reply yields an empty string.
                        break;
                    }
                    response = sb.toString();
                } catch (Exception e) {
                    failed = true;
                    // Any failure, whether in encoding, connecting or I/O, ends up here, so the
                    // caller receives text instead of an exception.
                    return new String("Exception: " + e.getMessage());
                }
                return response;

            }

            protected void onResult(String result) {

                // After a failure the "Exception: ..." text still goes on to handleResponse. That
                // text is not JSON, so parsing throws and the exception is caught there.
                if (failed) {
                    progressDialog.dismiss();

                    Toast.makeText(getApplicationContext(), "Connection failed ! ",
                            Toast.LENGTH_SHORT).show();

                }
                System.out.println(result);
                // The reply is stored in the activity field because handleResponse takes no
                // argument and reads it from there.
                responseText = result;

                handleResponse();
            }

            // Call after onPreExecute method
            protected Object doInBackground(Object... params) {
                // The cast works because saveItem passes a String[] to execute, and that array
                // arrives here unchanged as the varargs array.
                return postService((String[]) params);
            }

            protected void onPostExecute(Object result) {
                onResult((String) result);
            }


            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Built on the UI thread before the background work starts, and kept in the
                // activity field so the later result handling can close it.
                progressDialog = new ProgressDialog(Shop_Add_Item.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                // Not cancelable, so only the result handling closes it. Each recognised status
                // dismisses it before showing its own dialog; any other reply just closes it.
                progressDialog.setCancelable(false);
                progressDialog.show();

            }
        }
        // A new task is created on each save, because an AsyncTask instance can be executed only
        // once.
        SaveItemTask saveItemTask = new SaveItemTask();
        // The order must match the params[0]..params[5] indices read in postService.
        String[] params = new String[]{shopName,shopPhone,itemName,itemTime,itemRate,serviceType};
        saveItemTask.execute(params);

    }

    /**
     * Parses responseText as an object that holds a "result" array, and takes status from that
     * array. For example, the reply {"result":[{"Status":"Success"}]} shows the success dialog and
     * clears the three inputs.
     */
    protected void handleResponse() {
        try {
            //Getting The Response In Json.
            JSONObject jsonResponse = new JSONObject(responseText);
            //Getting The Result Array
            resultArray = jsonResponse.getJSONArray("result");

            //Retrieving The Status Data, The Last Entry Wins; none leaves it null.
            status = null;
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject jsonObject = resultArray.getJSONObject(i);
                status = jsonObject.getString("Status");
            }

            // "Record Exist" is tested in its own if statement, so the Failed/Success chain below
            // still runs afterwards, and its else branch dismisses the progress dialog a second
            // time.
            if("Record Exist".equals(status)){

                progressDialog.dismiss();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Shop_Add_Item.this);

                alertDialogBuilder.setTitle("Service Exist");
                alertDialogBuilder
                        .setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("You can Edit the Service in View Service Tab")
                        .setCancelable(false)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();

                            }
                        });

                // The dialog is not cancelable, so only its OK button closes it.
                AlertDialog create = alertDialogBuilder.create();
                create.show();

            }
            if("Failed".equals(status)){
                progressDialog.dismiss();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Shop_Add_Item.this);

                alertDialogBuilder.setTitle("Failed");

                alertDialogBuilder
                        .setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Failed to Save.\n Try again")
                        .setCancelable(false)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();

                            }
                        });

                AlertDialog create = alertDialogBuilder.create();
                create.show();
            }else if("Success".equals(status)){
                progressDialog.dismiss();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Shop_Add_Item.this);

                alertDialogBuilder.setTitle("Success");

                alertDialogBuilder
                        .setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Service Added Succesfully. You can Edit the Details in View Service Tab.")
                        .setCancelable(false)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();

                            }
                        });

                AlertDialog create = alertDialogBuilder.create();
                create.show();

                // The inputs are cleared only after a success, so the entered text stays in place
                // for a retry after "Failed" or "Record Exist".
                nameInput.setText(null);
                timeInput.setText(null);
                rateInput.setText(null);

                nameInput.setFocusable(true);

            }else {
                progressDialog.dismiss();
            }

        } catch (JSONException e) {
            // This catches a reply that is not JSON, such as the "Exception: " text, or one that
            // lacks "result" or "Status". The progress dialog is closed and no message is shown.
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }
}
