/*
 * Shows one advance-payment record taken from the launching Intent's extras: customer name, phone,
 * amount, recharge id and one timestamp. The timestamp is split into a date line and a time line
 * when it parses. Otherwise the raw text goes into the date line and the time line stays blank.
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

public class Shop_View_Recharge_Details extends AppCompatActivity {

    TextView nameView,phoneView,amountView,rechargeIdView,dateView, timeView;
    /**
     * Each is null when the bundle or its key is missing.
     */
    String customerName,customerPhone,amount,rechargeId,time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__view__recharge__details);

        nameView = (TextView)findViewById(R.id.recharge_cust_name);
        phoneView = (TextView)findViewById(R.id.recharge_cust_phone);
        amountView = (TextView)findViewById(R.id.recharge_cust_amount);
        rechargeIdView = (TextView)findViewById(R.id.recharge_cust_recharge_id);
        dateView = (TextView)findViewById(R.id.recharge_cust_date);
        timeView = (TextView)findViewById(R.id.recharge_cust_time);

        // Adding toolbar to the activity
        Toolbar toolbar = (Toolbar) findViewById(R.id.MyToolbar_recharge_customer);
        //setting toolbar, making back button
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Load Collapsing Toolbar
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar_recharge_customer);
        collapsingToolbarLayout.setTitle("Adv.Payment Details");
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(this,R.color.colorPrimary));

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){

            customerName = bundle.getString("Customer_Name");
            customerPhone = bundle.getString("Customer_Phone");
            amount = bundle.getString("Amount");
            rechargeId = bundle.getString("Recharge_Id");
            time = bundle.getString("Time");
        }

        //Formatting Date & time
        Date date = null;
        // Input must match "yyyy-MM-dd HH:mm:ss". On ParseException, date stays null and the raw
        // text is used below.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = inputFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //Format Dates
        DateFormat dateFormat = new SimpleDateFormat("E dd MMMM yyyy");
        // 12-hour clock with a marker; for example, 14:05:00 shows as 02:05 PM.
        DateFormat timeFormat = new SimpleDateFormat("hh:mm aa");
        String dateString = date == null ? time : dateFormat.format(date);
        // On a failed parse the time view is left blank, so the raw string appears only once, in
        // the date view.
        String timeString = date == null ? "" : timeFormat.format(date);

        nameView.setText(customerName);
        phoneView.setText(customerPhone);
        amountView.setText(amount);
        rechargeIdView.setText(rechargeId);
        dateView.setText(dateString);
        timeView.setText(timeString);
    }
}
