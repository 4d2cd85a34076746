/*
 * Lets a logged-in customer view or submit one set of bank account details. onCreate reads the
 * customer's name and phone from the Customer_Login_Details preferences and at once posts them to
 * the bank-details endpoint. If the server returns a stored record, showBankDetails fills the form
 * with it and hides the save button. Otherwise the user fills in the six fields, the save button
 * checks them, saveBankDetails posts them and onSaveResponse shows the outcome. Both background
 * tasks pass their reply to the UI thread through the shared responseJson field and use one
 * progressDialog, which the response handlers dismiss.
 */
package com.alvaren.sofsis.account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alvaren.sofsis.booking.ApiEndpoints;
import com.alvaren.sofsis.booking.BookingStrings;
import com.alvaren.sofsis.booking.CustomerPaymentKeys;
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

public class Customer_Add_Bank_Details extends AppCompatActivity {

    /**
     * Each TextInputLayout wraps the EditText of the same field and is used only to show a
     * validation error under it.
     */
    TextInputLayout accountHolderLayout, bankNameLayout, branchLayout, ifscLayout, accountNoLayout, accountTypeLayout;
    EditText accountHolderInput, bankNameInput, branchInput, ifscInput, accountNoInput, accountTypeInput;
    Button saveButton;
    /**
     * Shared state: the tasks write responseJson, the response handlers read it and overwrite
     * status and the account fields, and the save button's click handler refills the account
     * fields from the form before saving.
     */
    String companyId, customerName, customerPhone, accountHolder, accountNo, accountType, ifscCode, bankName, branch, status, responseJson;
    JSONArray resultArray = null;
    /**
     * Created anew in each task's onPreExecute and dismissed by the response handlers, so it
     * always refers to the dialog of the most recent request.
     */
    ProgressDialog progressDialog;
    /**
     * Click feedback for the save button, fading from full to 80% opacity.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1, 0.8f);

    /**
     * Looks up the customer's saved bank details by name and phone and routes the reply to
     * showBankDetails on the UI thread.
     */
    private void fetchBankDetails(){
        class FetchBankDetailsTask extends AsyncTask<String,Void,String> {

            /**
             * Set on the background thread when the request throws, and read in onPostExecute to
             * decide whether to report a connection failure.
             */
            Boolean failed = false;

            @Override
            protected String doInBackground(String... params) {
                String result = null;
                try{
                    String customerName = params[0];
                    String customerPhone = params[1];

                    // Builds a form-encoded body; for example a name of A B and a phone of 123
                    // give customer_name=A+B&customer_phone=123.
                    String data = URLEncoder.encode("customer_name", "UTF-8") + "=" + URLEncoder.encode(customerName, "UTF-8");
                    data += "&" + URLEncoder.encode("customer_phone", "UTF-8") + "=" + URLEncoder.encode(customerPhone, "UTF-8");

                    URL url = new URL(ApiEndpoints.customerBankDetailsUrl());
                    URLConnection urlConnection = url.openConnection();

                    System.out.println(data);

                    // Enabling output makes an HTTP connection send the body as a POST request.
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
                    failed = true;
                    // On any exception the method returns an Exception: message instead of JSON,
                    // and callers tell the two apart only through failed.
                    return new String("Exception: " + e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result){
                // After a failure the error text is still stored and passed on; it does not parse
                // as JSON, so showBankDetails ends in its JSONException branch.
                if(failed){
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                responseJson = result;
                showBankDetails();
            }

            @Override
            protected void onPreExecute(){
                super.onPreExecute();
                //Show progress dialog which shows request is in progress
                progressDialog = new ProgressDialog(Customer_Add_Bank_Details.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                // Not cancelable, so the user cannot close it and use the form while the request
                // is running.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
        FetchBankDetailsTask task = new FetchBankDetailsTask();
        // The argument order must match params[0] and params[1] in doInBackground.
        task.execute(customerName, customerPhone);
    }

    /**
     * Posts the six form fields plus the customer's name, phone and company id to the
     * add-bank-details endpoint and routes the reply to onSaveResponse.
     */
    private void saveBankDetails(){
        class SaveBankDetailsTask extends AsyncTask<String,Void,String>{
            Boolean failed = false;
            @Override
            protected String doInBackground(String... params) {
                String result = null;
                try{
                    String customerName = params[0];
                    String customerPhone = params[1];
                    String accountHolder = params[2];
                    String accountNo = params[3];
                    String accountType = params[4];
                    String ifscCode = params[5];
                    String bankName = params[6];
                    String branch = params[7];
                    String companyId = params[8];
                    // Field names for this request come from CustomerPaymentKeys rather than
                    // literals, so the names the server receives are set there.
                    String customerNameKey = CustomerPaymentKeys.customerNameKey();
                    String customerPhoneKey = CustomerPaymentKeys.customerPhoneKey();
                    String accountHolderKey = CustomerPaymentKeys.accountHolderKey();
                    String accountNoKey = CustomerPaymentKeys.accountNoKey();
                    String accountTypeKey = CustomerPaymentKeys.accountTypeKey();
                    String ifscKey = CustomerPaymentKeys.ifscKey();
                    String bankNameKey = CustomerPaymentKeys.bankNameKey();
                    String branchKey = CustomerPaymentKeys.branchKey();
                    String companyIdKey = CustomerPaymentKeys.key();
                    // Each name and value is URL-encoded separately and pairs are joined with &,
                    // so spaces or an & inside a field cannot break the body.
                    String data = URLEncoder.encode(customerNameKey, "UTF-8") + "=" + URLEncoder.encode(customerName, "UTF-8");
                    data += "&" + URLEncoder.encode(customerPhoneKey, "UTF-8") + "=" + URLEncoder.encode(customerPhone, "UTF-8");
                    data += "&" + URLEncoder.encode(accountHolderKey, "UTF-8") + "=" + URLEncoder.encode(accountHolder, "UTF-8");
                    data += "&" + URLEncoder.encode(accountNoKey, "UTF-8") + "=" + URLEncoder.encode(accountNo, "UTF-8");
                    data += "&" + URLEncoder.encode(accountTypeKey, "UTF-8") + "=" + URLEncoder.encode(accountType, "UTF-8");
                    data += "&" + URLEncoder.encode(ifscKey, "UTF-8") + "=" + URLEncoder.encode(ifscCode, "UTF-8");
                    data += "&" + URLEncoder.encode(bankNameKey, "UTF-8") + "=" + URLEncoder.encode(bankName, "UTF-8");
                    data += "&" + URLEncoder.encode(branchKey, "UTF-8") + "=" + URLEncoder.encode(branch, "UTF-8");
                    data += "&" + URLEncoder.encode(companyIdKey, "UTF-8") + "=" + URLEncoder.encode(companyId, "UTF-8");

                    URL url = new URL(ApiEndpoints.addBankDetailsUrl());
                    URLConnection urlConnection = url.openConnection();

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
                    failed = true;
                    return new String("Exception: " + e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result){
                // As in the fetch task, a failure still passes the error text on to
                // onSaveResponse, where JSON parsing fails and the catch block dismisses the
                // dialog again.
                if(failed){
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Connection failed ! ",Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                responseJson = result;
                onSaveResponse();
            }

            @Override
            protected void onPreExecute(){
                super.onPreExecute();

                //Show progress dialog which shows request is in progress
                progressDialog = new ProgressDialog(Customer_Add_Bank_Details.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
        SaveBankDetailsTask task = new SaveBankDetailsTask();
        // The nine arguments must stay in the order doInBackground reads them: params[0] is the
        // name and params[8] the company id.
        task.execute(customerName, customerPhone, accountHolder, accountNo, accountType, ifscCode, bankName, branch, companyId);
    }

    /**
     * Parses the lookup reply, which must be an object whose result array holds records with a
     * Status field.
     */
    protected void showBankDetails(){
        try{
            resultArray = new JSONObject(responseJson).getJSONArray("result");

            // status ends as the Status of the last element; with an empty array it keeps whatever
            // value it held before.
            for(int i = 0; i < resultArray.length(); i++){
                JSONObject c = resultArray.getJSONObject(i);
                status = c.getString("Status");
            }

            // Failed means no stored details, so the form stays empty and the save button stays
            // visible.
            if(status.equals("Failed")){
                progressDialog.dismiss();
            }else if(status.equals("Success")){
                // INVISIBLE keeps the button's layout space while stopping a second submission of
                // details that already exist.
                saveButton.setVisibility(View.INVISIBLE);
                // If several records are returned, each overwrites the fields, so the form shows
                // the last one.
                for(int i = 0; i < resultArray.length(); i++) {
                    JSONObject c = resultArray.getJSONObject(i);
                    status = c.getString("Status");
                    // getString throws JSONException for a missing key, which skips straight to
                    // the catch block and leaves the form unfilled.
                    bankName = c.getString("Bank_Name");
                    branch = c.getString("Branch");
                    ifscCode = c.getString("IFSC_Code");
                    accountHolder = c.getString("Account_Holder");
                    accountNo = c.getString("Account_No");
                    accountType = c.getString("Account_Type");
                }
                bankNameInput.setText(bankName);
                branchInput.setText(branch);
                ifscInput.setText(ifscCode);
                accountHolderInput.setText(accountHolder);
                accountTypeInput.setText(accountType);
                accountNoInput.setText(accountNo);

                progressDialog.dismiss();

            }
        }catch(JSONException ex) {
            ex.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Handles the save reply; each known status closes the progress dialog and shows its own
     * alert.
     */
    protected void onSaveResponse(){
        try{
            resultArray = new JSONObject(responseJson).getJSONArray("result");

            for(int i = 0; i < resultArray.length(); i++){
                JSONObject c = resultArray.getJSONObject(i);
                status = c.getString("Status");
            }

            // Record Exist means the server already holds details for this customer; the alert can
            // only be left through OK, which closes the activity.
            if(status.equals("Record Exist")){
                progressDialog.dismiss();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Customer_Add_Bank_Details.this);
                alertDialog.setTitle("Bank Details Exist !");
                alertDialog
                        .setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Bank Details already saved. Please contact admin to Edit the Details")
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
                progressDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), "Bank Details Added Successfully.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Customer_Add_Bank_Details.this);
                alertDialog.setTitle("Success !");
                alertDialog
                        .setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Bank Details Added Successfully.")
                        .setCancelable(true)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                                finish();
                            }
                        });
                AlertDialog alert = alertDialog.create();
                alert.show();
                accountHolderInput.setText(null);
                accountNoInput.setText(null);
                accountTypeInput.setText(null);
                ifscInput.setText(null);
                bankNameInput.setText(null);
                branchInput.setText(null);
            }

            // This is a separate if rather than else-if, but status holds one value, so only one
            // branch runs; the Failed alert only closes itself and leaves the form filled so the
            // user can retry.
            if(status.equals("Failed")){
                progressDialog.dismiss();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Customer_Add_Bank_Details.this);
                alertDialog.setTitle("Failed !");
                alertDialog
                        .setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("Failed to add Bank Details. Please Try again later.")
                        .setCancelable(true)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        }catch(JSONException ex) {
            ex.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Wires the views, loads the identity used by both requests and starts the lookup; its
     * progress dialog blocks the form until the reply is handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__add__bank__details);

        accountHolderLayout = (TextInputLayout)findViewById(R.id.input_layout_customer_account_holder_name);
        bankNameLayout = (TextInputLayout)findViewById(R.id.input_layout_customer_bank_name);
        branchLayout = (TextInputLayout)findViewById(R.id.input_layout_customer_branch);
        ifscLayout = (TextInputLayout)findViewById(R.id.input_layout_customer_ifsc);
        accountNoLayout = (TextInputLayout)findViewById(R.id.input_layout_customer_account_no);
        accountTypeLayout = (TextInputLayout)findViewById(R.id.input_layout_customer_account_type);

        accountHolderInput = (EditText)findViewById(R.id.input_customer_account_holder_name);
        bankNameInput = (EditText)findViewById(R.id.input_customer_bank_name);
        branchInput = (EditText)findViewById(R.id.input_customer_branch);
        ifscInput = (EditText)findViewById(R.id.input_customer_ifsc);
        accountNoInput = (EditText)findViewById(R.id.input_customer_account_no);
        accountTypeInput = (EditText)findViewById(R.id.input_customer_account_type);
        saveButton = (Button)findViewById(R.id.btn_customer_save_bank_details);

        // Missing preferences give empty strings, which are still sent to the server.
        SharedPreferences preferences = getSharedPreferences("Customer_Login_Details", MODE_PRIVATE);
        customerName = preferences.getString("CName", "");
        customerPhone = preferences.getString("CPhone", "");
        // companyId is taken as-is from BookingStrings.encodedSmall and is only forwarded to the
        // save request.
        companyId = BookingStrings.encodedSmall;

        fetchBankDetails();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                // The form is copied into the shared fields here because saveBankDetails reads
                // them when it builds the task arguments.
                accountHolder = accountHolderInput.getText().toString();
                accountNo = accountNoInput.getText().toString();
                accountType = accountTypeInput.getText().toString();
                ifscCode = ifscInput.getText().toString();
                bankName = bankNameInput.getText().toString();
                branch = branchInput.getText().toString();
                // Checks run in this order and stop at the first empty field, so at most one error
                // is shown per click; a field holding only spaces is not empty and passes.
                if("".equals(accountHolder)){
                    accountHolderLayout.setError("Enter Account holder's Name");
                }else{
                    if("".equals(accountNo)){
                        accountNoLayout.setError("Enter Account Number");
                    }else{
                        if("".equals(accountType)){
                            accountTypeLayout.setError("Enter Account Type");
                        }else{
                            if("".equals(ifscCode)){
                                ifscLayout.setError("Enter IFSC Code");
                            }else{
                                if("".equals(bankName)){
                                    bankNameLayout.setError("Enter Bank Name");
                                }else{
                                    if("".equals(branch)){
                                        branchLayout.setError("Enter Branch Name");
                                    }else{
                                        saveBankDetails();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

}
