/*
 * Lets a shop edit one of its services. The screen opens with the service's ID, name, time and
 * rate taken from the launching intent. On tapping the edit button the three fields are checked,
 * the shop's name and phone are read from the stored login details, and all seven values are
 * posted as a form to the edit endpoint on a background task. The server's JSON reply comes back
 * on the main thread into the shared response field, where handleResponse reads its status and
 * shows a success or failure dialog whose OK button closes the screen. A non-cancelable progress
 * dialog covers the request until one of those paths dismisses it.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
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

public class Shop_Edit_Item extends AppCompatActivity {
    private EditText nameInput,timeInput,rateInput;
    /**
     * nameValue, timeValue, rateValue and editItemId hold what the button listener captured, and
     * submitEdit hands them to the task; itemId, itemName, itemTime and itemRate hold the intent
     * extras used to prefill the inputs.
     */
    String itemName,shopName,shopPhone,nameValue,timeValue, rateValue,editItemId, itemId, itemTime, itemRate;
    /**
     * response is written by the task's handleResult and read by handleResponse; status keeps the
     * Status of the last entry in the reply's result array.
     */
    String appToken, status,response;
    private TextInputLayout nameLayout, timeLayout, rateLayout;
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.8F);
    ProgressDialog progressDialog;
    private Button editButton;
    JSONArray result = null;

    /**
     * Must be called only after the button listener has filled shopName, shopPhone, nameValue,
     * timeValue, rateValue and editItemId, since their current values are passed to the task when
     * it is executed.
     */
    private void submitEdit(){
        //defining a own class EditItemTask which extends AsyncTask
        class EditItemTask extends AsyncTask<String, Void, String>{

            //This will hold if there is any error
            Boolean error = false;

            //This method would do a http request and return the response string to us
            protected String executeRequest(String... params) {
                // Starts empty, so an empty string is returned if the server sends no body line.
                String s = "";
                try{
                    //Extracting the shop and item details from params
                    String shopname = params[0];
                    String sphone = params[1];
                    String itemname = params[2];
                    String time = params[3];
                    String rate = params[4];
                    String id = params[5];
                    String apptoken = params[6];

                    //Getting the encoded data, we have to encode the data by ourself here using URLEncoder as we have to send key={value} along with url
                    // key1--> shopname, key2--> sphone, key3--> itemname, key4--> time, key5--> rate,key6--> id,key7--> apptoken
                    String data = URLEncoder.encode(ItemBookingKeys.nameKey(), "UTF-8")  + "=" + URLEncoder.encode(shopname, "UTF-8");
                    data += "&" + URLEncoder.encode(ItemBookingKeys.phoneKey(), "UTF-8") + "=" + URLEncoder.encode(sphone, "UTF-8");
                    data += "&" + URLEncoder.encode(ItemBookingKeys.itemNameKey(), "UTF-8") + "=" + URLEncoder.encode(itemname, "UTF-8");
                    data += "&" + URLEncoder.encode(ItemBookingKeys.itemTimeKey(), "UTF-8") + "=" + URLEncoder.encode(time, "UTF-8");
                    data += "&" + URLEncoder.encode(ItemBookingKeys.itemRateKey(), "UTF-8") + "=" + URLEncoder.encode(rate, "UTF-8");
                    data += "&" + URLEncoder.encode(ItemBookingKeys.itemIdKey(), "UTF-8") + "=" + URLEncoder.encode(id, "UTF-8");
                    data += "&" + URLEncoder.encode(ItemBookingKeys.keyName(), "UTF-8") + "=" + URLEncoder.encode(apptoken, "UTF-8");

                    //Defining the url to which we have to send the request
                    URL url = new URL(ApiEndpoints.editItemUrl());
                    //Opening the url
                    URLConnection conn = url.openConnection();
                    //We will send the encoded item details along with the request
                    //Indicate that we want to write to the HTTP request body
                    conn.setDoOutput(true);
                    // Writing to the output stream makes the connection send the request as a POST
                    // carrying this body.
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());

                    //Write out the bytes of the content string to the stream.
                    writer.write(data);
                    // Flushing pushes the body out before getInputStream is called to read the
                    // reply.
                    writer.flush();

                    //start reading response
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    //Reading the first line of the response
                    StringBuilder sb = new StringBuilder();
                    // Only the first line is kept, so the reply is expected as a single line of
                    // JSON and any further lines are ignored.
                    String line = reader.readLine();
                    //Appending the response to a string builder
                    if (line != null) {
                        sb.append(line);
                    }
                    //Converting the string builder to string
                    s = sb.toString();
                    //Will be returning the response back to the calling place
                } catch (Exception e) {
                    //In case of exception we are returning the exception message as response
                    error = true;
                    // This text replaces the reply, so handleResponse later fails to parse it as
                    // JSON and ends in its JSONException branch.
                    s = new String("Exception: " + e.getMessage());
                }
                return s;
            }

            //The method would be called after the request is executed
            //The response string will be passed to this method and here we will get the message we need
            protected void handleResult(String s){
                // On a failed request the dialog is dismissed and a toast shown here, but the text
                // still flows on to handleResponse below.
                if(error){
                    //Dismiss the progress dialog
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(s);
                response=s;
                // Runs on the main thread, so handleResponse can touch the views and build dialogs
                // directly.
                handleResponse();
            }

            //Override the doInBackground method to execute the asynchronous request on a worker thread
            @Override
            protected String doInBackground(String... params) {
                return executeRequest(params);
            }

            //This will be executed when the task is complete and result is generated on the worker thread, onPostExecute runs on the application's main thread
            @Override
            protected void onPostExecute(String result) {
                handleResult(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                //Showing progress dialog while request processing
                progressDialog = new ProgressDialog(Shop_Edit_Item.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
        //Executing the async task
        EditItemTask task = new EditItemTask();
        // This argument order defines params[0] to params[6] in executeRequest.
        task.execute(shopName, shopPhone, nameValue, timeValue, rateValue, editItemId, appToken);
    }

    protected void handleResponse(){
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            result = jsonObject.getJSONArray("result");
            // Expects an object whose "result" array holds objects with a Status string, e.g.
            // {"result":[{"Status":"Success"}]}; with several entries the loop leaves the last
            // one's Status.
            for(int i=0; i<result.length(); i++)
            {
                JSONObject json = result.getJSONObject(i);
                status = json.getString("Status");
            }
            // Only "Failed" and "Success" are handled; both dismiss the progress dialog and show a
            // non-cancelable dialog whose OK closes the activity.
            if (status.equals("Failed"))
            {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Failed !");
                builder.setIcon(R.mipmap.ic_launcher_icon).setMessage("Failed to Edit.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Shop_Edit_Item.this.finish();
                    }
                });
                builder.create().show();
            }
            else if (status.equals("Success")){
                progressDialog.dismiss();
                // The inputs are emptied on success, while the activity itself ends only when OK
                // is pressed.
                nameInput.setText(null);
                timeInput.setText(null);
                rateInput.setText(null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Success !");
                builder.setIcon(R.mipmap.ic_launcher_icon).setMessage("Service Details Successfully Edited.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Shop_Edit_Item.this.finish();
                    }
                });
                builder.create().show();
            }
        }
        catch (JSONException e)
        {
            // A reply that isn't the expected JSON, including the exception text from a failed
            // request, ends here with the progress dialog dismissed and no dialog shown.
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__edit__item);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        //Finding the input fields and their layouts
        nameInput = (EditText) findViewById(R.id.item_name);
        timeInput= (EditText) findViewById(R.id.item_time);
        rateInput= (EditText) findViewById(R.id.item_rate);
        nameLayout = (TextInputLayout) findViewById(R.id.layout_name);
        timeLayout = (TextInputLayout) findViewById(R.id.layout_time);
        rateLayout = (TextInputLayout) findViewById(R.id.layout_rate);
        // The app token sent with each request is read once from AppConstants when the screen is
        // created.
        appToken= AppConstants.appToken;
        editButton = (Button) findViewById(R.id.btn_edit);
        // Extras are read under the keys "Item ID", "Item Name", "Item Time" and "Item Rate";
        // without extras the fields stay null and the inputs start empty.
        Bundle bundle=this.getIntent().getExtras();
        if(bundle!=null)
        {
            itemId = bundle.getString("Item ID");
            itemName=bundle.getString("Item Name");
            itemTime=bundle.getString("Item Time");
            itemRate=bundle.getString("Item Rate");
        }
        nameInput.setText(itemName);
        timeInput.setText(itemTime);
        rateInput.setText(itemRate);

        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                // The shop's name and phone are read from the Shop_Login_Details preferences on
                // every tap, defaulting to empty strings when not stored.
                SharedPreferences shopDetails=getSharedPreferences("Shop_Login_Details", MODE_PRIVATE);
                shopName = shopDetails.getString("SName", "");
                shopPhone = shopDetails.getString("SPhone", "");
                nameValue = nameInput.getText().toString();
                timeValue = timeInput.getText().toString();
                rateValue = rateInput.getText().toString();
                // The ID from the intent is copied here so the task sends the item being edited.
                editItemId=itemId;
                // Only the first empty field gets an error per tap, checked in the order name,
                // time, rate; the request is sent only when all three are non-empty.
                if ("".equals(nameValue)) {
                    nameLayout.setError("Enter Service Name");
                } else if ("".equals(timeValue)) {
                    timeLayout.setError("Enter Time Required");
                }  else if ("".equals(rateValue)) {
                    rateLayout.setError("Enter Rate in Rupees");
                } else{
                    submitEdit();
                }
            }
        });
    }
}
