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

    TextInputLayout accountHolderLayout, bankNameLayout, branchLayout, ifscLayout, accountNoLayout, accountTypeLayout;
    EditText accountHolderInput, bankNameInput, branchInput, ifscInput, accountNoInput, accountTypeInput;
    Button saveButton;
    String companyId, customerName, customerPhone, accountHolder, accountNo, accountType, ifscCode, bankName, branch, status, responseJson;
    JSONArray resultArray = null;
    ProgressDialog progressDialog;
    private AlphaAnimation clickAnimation = new AlphaAnimation(1, 0.8f);

    private void fetchBankDetails(){
        class bankDetails extends AsyncTask<String,Void,String> {

            Boolean resultPending = false;

            @Override
            protected String doInBackground(String... params) {
                String result = null;
                try{
                    String param1 = params[0];
                    String param2 = params[1];

                    String data = URLEncoder.encode("customer_name", "UTF-8") + "=" + URLEncoder.encode(param1, "UTF-8");
                    data += "&" + URLEncoder.encode("customer_phone", "UTF-8") + "=" + URLEncoder.encode(param2, "UTF-8");

                    URL urlCompanyLogin = new URL(ApiEndpoints.customerBankDetailsUrl());
                    URLConnection urlConnection = urlCompanyLogin.openConnection();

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
                    resultPending = true;
                    return new String("Exception: " + e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result){
                if(resultPending){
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
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
        bankDetails u = new bankDetails();
        u.execute(customerName, customerPhone);
    }

    private void saveBankDetails(){
        class saveBankDetails extends AsyncTask<String,Void,String>{
            Boolean resultPending = false;
            @Override
            protected String doInBackground(String... params) {
                String result = null;
                try{
                    String param1 = params[0];
                    String param2 = params[1];
                    String param3 = params[2];
                    String param4 = params[3];
                    String param5 = params[4];
                    String param6 = params[5];
                    String param7 = params[6];
                    String param8 = params[7];
                    String param9 = params[8];
                    String name = CustomerPaymentKeys.customerNameKey();
                    String phone = CustomerPaymentKeys.customerPhoneKey();
                    String holder = CustomerPaymentKeys.accountHolderKey();
                    String no = CustomerPaymentKeys.accountNoKey();
                    String type = CustomerPaymentKeys.accountTypeKey();
                    String ifsc = CustomerPaymentKeys.ifscKey();
                    String bank = CustomerPaymentKeys.bankNameKey();
                    String branch = CustomerPaymentKeys.branchKey();
                    String key = CustomerPaymentKeys.key();
                    String data = URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(param1, "UTF-8");
                    data += "&" + URLEncoder.encode(phone, "UTF-8") + "=" + URLEncoder.encode(param2, "UTF-8");
                    data += "&" + URLEncoder.encode(holder, "UTF-8") + "=" + URLEncoder.encode(param3, "UTF-8");
                    data += "&" + URLEncoder.encode(no, "UTF-8") + "=" + URLEncoder.encode(param4, "UTF-8");
                    data += "&" + URLEncoder.encode(type, "UTF-8") + "=" + URLEncoder.encode(param5, "UTF-8");
                    data += "&" + URLEncoder.encode(ifsc, "UTF-8") + "=" + URLEncoder.encode(param6, "UTF-8");
                    data += "&" + URLEncoder.encode(bank, "UTF-8") + "=" + URLEncoder.encode(param7, "UTF-8");
                    data += "&" + URLEncoder.encode(branch, "UTF-8") + "=" + URLEncoder.encode(param8, "UTF-8");
                    data += "&" + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(param9, "UTF-8");

                    URL urlCompanyLogin = new URL(ApiEndpoints.addBankDetailsUrl());
                    URLConnection urlConnection = urlCompanyLogin.openConnection();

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
                    resultPending = true;
                    return new String("Exception: " + e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result){
                if(resultPending){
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
        saveBankDetails s = new saveBankDetails();
        s.execute(customerName, customerPhone, accountHolder, accountNo, accountType, ifscCode, bankName, branch, companyId);
    }

    protected void showBankDetails(){
        try{
            resultArray = new JSONObject(responseJson).getJSONArray("result");

            for(int i = 0; i < resultArray.length(); i++){
                JSONObject c = resultArray.getJSONObject(i);
                status = c.getString("Status");
            }

            if(status.equals("Failed")){
                progressDialog.dismiss();
            }else if(status.equals("Success")){
                saveButton.setVisibility(View.INVISIBLE);
                for(int i = 0; i < resultArray.length(); i++) {
                    JSONObject c = resultArray.getJSONObject(i);
                    status = c.getString("Status");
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

    protected void onSaveResponse(){
        try{
            resultArray = new JSONObject(responseJson).getJSONArray("result");

            for(int i = 0; i < resultArray.length(); i++){
                JSONObject c = resultArray.getJSONObject(i);
                status = c.getString("Status");
            }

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

        SharedPreferences preferences = getSharedPreferences("Customer_Login_Details", 0);
        customerName = preferences.getString("CName", "");
        customerPhone = preferences.getString("CPhone", "");
        companyId = BookingStrings.encodedSmall;

        fetchBankDetails();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                accountHolder = accountHolderInput.getText().toString();
                accountNo = accountNoInput.getText().toString();
                accountType = accountTypeInput.getText().toString();
                ifscCode = ifscInput.getText().toString();
                bankName = bankNameInput.getText().toString();
                branch = branchInput.getText().toString();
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
