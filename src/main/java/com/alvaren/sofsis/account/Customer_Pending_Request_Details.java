/*
 * Shows one pending payment request passed in through Intent extras: name, phone, amount, request
 * id, and a timestamp split into a date view and a time view.
 */
package com.alvaren.sofsis.account;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.alvaren.sofsis.booking.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Customer_Pending_Request_Details extends AppCompatActivity {

    TextView nameView, phoneView, amountView, requestIdView, dateView, timeView;
    String customerName, customerPhone, amount, requestId, time;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__pending__request__details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Each value is read under a fixed key, and an absent key leaves that field null.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            customerName = extras.getString("Customer_Name");
            customerPhone = extras.getString("Customer_Phone");
            amount = extras.getString("Amount");
            requestId = extras.getString("Request_ID");
            time = extras.getString("Time");
        }

        // The incoming Time must match yyyy-MM-dd HH:mm:ss; if it fails to parse, dateObj stays
        // null and both views show the raw string instead.
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateObj = null;
        try {
            dateObj = curFormater.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat postFormaterDate = new SimpleDateFormat("dd MMMM yyyy");
        // hh with aa gives a 12-hour clock, so in an English locale a time part of 14:05:00 is
        // shown as 02:05 PM, while the date format spells out the month name.
        SimpleDateFormat postFormaterTime = new SimpleDateFormat("hh:mm aa");
        String dateString = dateObj == null ? time : postFormaterDate.format(dateObj);
        String timeString = dateObj == null ? time : postFormaterTime.format(dateObj);

        nameView = (TextView)findViewById(R.id.customer_pending_request_name);
        phoneView = (TextView)findViewById(R.id.customer_pending_request_phone);
        amountView = (TextView)findViewById(R.id.customer_pending_request_amount);
        requestIdView = (TextView)findViewById(R.id.customer_pending_request_id);
        dateView = (TextView)findViewById(R.id.customer_pending_request_date);
        timeView = (TextView)findViewById(R.id.customer_pending_request_time);

        nameView.setText(customerName);
        phoneView.setText(customerPhone);
        amountView.setText(amount);
        requestIdView.setText(requestId);
        dateView.setText(dateString);
        timeView.setText(timeString);
    }
}
