/*
 * Displays one bank transfer's details from the values passed in the launching intent, next to the
 * customer's saved name and phone. Both timestamps arrive as text in yyyy-MM-dd HH:mm:ss form.
 * Each is parsed once and shown as a separate date and 12-hour time, falling back to the raw text
 * when parsing fails. Nothing is fetched from the network, and every view is filled in onCreate.
 */
package com.alvaren.sofsis.account;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.alvaren.sofsis.booking.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Customer_View_Bank_Transaction_Details extends AppCompatActivity {

    //declare variables
    String customerName, customerPhone, accountHolder, accountNo, amount, bankName, requestId,
            transactionId, requestTime, time;
    TextView nameView, phoneView, accountHolderView, accountNoView, amountView, bankView,
            transactionIdView, requestIdView, requestDateView, requestTimeView, transactionDateView,
            transactionTimeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__view__bank__transaction__details);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //get the values stored in shared prefs
        SharedPreferences sharedPreferences = getSharedPreferences("Customer_Login_Details", MODE_PRIVATE);
        customerName = sharedPreferences.getString("CName","");
        customerPhone = sharedPreferences.getString("CPhone","");

        //get intent values
        Bundle bundle = getIntent().getExtras();
        // Without extras, every intent-backed field stays null.
        if(bundle != null){
            accountHolder = bundle.getString("Account_Holder");
            accountNo = bundle.getString("Account_No");
            amount = bundle.getString("Amount");
            bankName = bundle.getString("Bank_Name");
            transactionId = bundle.getString("Transaction_Id");
            requestId = bundle.getString("Request_ID");
            requestTime = bundle.getString("Request_Time");
            time = bundle.getString("Time");
        }

        //initialize the text views
        nameView = (TextView)findViewById(R.id.customer_bank_transaction_name);
        phoneView = (TextView)findViewById(R.id.customer_bank_transaction_phone);
        accountHolderView = (TextView)findViewById(R.id.customer_bank_transaction_account_holder);
        accountNoView = (TextView)findViewById(R.id.customer_bank_transaction_account_no);
        amountView = (TextView)findViewById(R.id.customer_bank_transaction_amount);
        bankView = (TextView)findViewById(R.id.customer_bank_transaction_bank);
        transactionIdView = (TextView)findViewById(R.id.customer_bank_transaction_transaction_id);
        requestIdView = (TextView)findViewById(R.id.customer_bank_transaction_request_id);
        requestDateView = (TextView)findViewById(R.id.customer_bank_transaction_request_date);
        requestTimeView = (TextView)findViewById(R.id.customer_bank_transaction_request_time);
        transactionDateView = (TextView)findViewById(R.id.customer_bank_transaction_transaction_date);
        transactionTimeView = (TextView)findViewById(R.id.customer_bank_transaction_transaction_time);

        //format the time and date
        SimpleDateFormat requestInputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date requestStamp = null;
        try {
            requestStamp = requestInputFormat.parse(requestTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // dd MMMM yyyy prints a two-digit day, the full month name in the device's default locale
        // and a four-digit year.
        SimpleDateFormat requestDateFormat = new SimpleDateFormat("dd MMMM yyyy");
        // If parsing failed, the raw requestTime appears in both the date view and the time view.
        String requestDate = requestStamp == null ? requestTime : requestDateFormat.format(requestStamp);

        // hh with aa gives a 12-hour clock with an AM/PM marker, so 14:07 is shown as 02:07 PM.
        SimpleDateFormat requestTimeFormat = new SimpleDateFormat("hh:mm aa");
        String reqTime = requestStamp == null ? requestTime : requestTimeFormat.format(requestStamp);

        // The same parse-and-fallback steps are applied to the transfer's own Time value.
        SimpleDateFormat transactionInputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date transactionStamp = null;
        try {
            transactionStamp = transactionInputFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat transactionDateFormat = new SimpleDateFormat("dd MMMM yyyy");
        String transDate = transactionStamp == null ? time : transactionDateFormat.format(transactionStamp);

        SimpleDateFormat transactionTimeFormat = new SimpleDateFormat("hh:mm aa");
        String transTime = transactionStamp == null ? time : transactionTimeFormat.format(transactionStamp);

        //display the values in text views
        nameView.setText(customerName);
        // The login name and phone are shown as they were stored; an empty preference shows as
        // empty text.
        phoneView.setText(customerPhone);
        accountHolderView.setText(accountHolder);
        accountNoView.setText(accountNo);
        amountView.setText(amount);
        bankView.setText(bankName);
        transactionIdView.setText(transactionId);
        requestIdView.setText(requestId);
        requestDateView.setText(requestDate);
        requestTimeView.setText(reqTime);
        transactionDateView.setText(transDate);
        transactionTimeView.setText(transTime);
    }
}
