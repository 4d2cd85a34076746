/*
 * Shows one bank transfer passed in through Intent extras: account holder, account number, amount,
 * bank, transaction and request ids, and two timestamps. Each timestamp is split into a date part
 * and a time part. All reading, formatting and view filling happens inside the bundle check, so
 * without extras the views keep their layout text.
 */
package com.alvaren.sofsis.shop_account;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.alvaren.sofsis.booking.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Shop_View_Tans_ToBank_Details extends AppCompatActivity {

    TextView holderView,accountNoView,amountView,bankNameView,transactionIdView,requestDateView,requestIdView, dateView, timeView;
    /**
     * time is the transfer timestamp and requestTime is the request timestamp. Both are expected
     * in "yyyy-MM-dd HH:mm:ss" form.
     */
    String accountHolder, accountNo, amount, bankName, transactionId, time, requestId, requestTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__view__tans__to_bank__details);

        holderView = (TextView) findViewById(R.id.view_trans_account_holder);
        accountNoView = (TextView) findViewById(R.id.view_trans_account_no);
        amountView = (TextView) findViewById(R.id.view_trans_amount);
        bankNameView = (TextView) findViewById(R.id.view_trans_bank_name);
        transactionIdView = (TextView) findViewById(R.id.view_trans_transaction_id);
        dateView = (TextView) findViewById(R.id.view_trans_date);
        requestIdView = (TextView) findViewById(R.id.view_trans_request_id);
        requestDateView = (TextView) findViewById(R.id.view_trans_request_date);
        timeView = (TextView) findViewById(R.id.view_trans_time);

        // Adding toolbar to the activity
        Toolbar toolbar = (Toolbar) findViewById(R.id.MyToolbar_view_transaction_details);
        //setting toolbar, making back button
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Load Collapsing Toolbar
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar_view_transaction_details);
        collapsingToolbarLayout.setTitle("Transaction Details");
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(this,R.color.colorPrimary));

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){

            accountHolder = bundle.getString("Account_Holder");
            accountNo = bundle.getString("Account_No");
            amount = bundle.getString("Amount");
            bankName = bundle.getString("Bank_Name");
            transactionId = bundle.getString("Transaction_Id");
            // This key uses "ID" in capitals, unlike "Transaction_Id", and must match the key the
            // sender used exactly.
            requestId = bundle.getString("Request_ID");
            requestTime = bundle.getString("Request_Time");
            time = bundle.getString("Time");

            //Formatting Date & time
            Date date = null;
            // Parses the transfer timestamp. A ParseException is printed and leaves date null.
            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                date = inputFormat.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            //Format Dates
            DateFormat dateFormat = new SimpleDateFormat("E dd MMMM yyyy");
            DateFormat timeFormat = new SimpleDateFormat("hh:mm aa");
            // The date part is the short weekday, day, full month name and year in the device
            // locale. The time part is 12-hour with a marker, for example 14:05:00 gives 02:05 PM.
            String dateString = dateFormat.format(date);
            String timeString = timeFormat.format(date);

            Date requestDate = null;
            // A separate parser with the same pattern, used for the request timestamp.
            DateFormat requestInputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                requestDate = requestInputFormat.parse(requestTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            //Format Dates
            DateFormat requestDateFormat = new SimpleDateFormat("E dd MMMM yyyy");
            DateFormat requestTimeFormat = new SimpleDateFormat("hh:mm aa");
            // Same output patterns as the transfer timestamp above.
            String requestDateString = requestDateFormat.format(requestDate);
            String requestTimeString = requestTimeFormat.format(requestDate);

            holderView.setText(accountHolder);
            accountNoView.setText(accountNo);
            amountView.setText(amount);
            bankNameView.setText(bankName);
            requestIdView.setText(requestId);
            // The request view gets only the date part of the request timestamp.
            requestDateView.setText(requestDateString);
            transactionIdView.setText(transactionId);
            // The transfer's date and time go to separate views.
            dateView.setText(dateString);
            timeView.setText(timeString);
        }
    }
}
