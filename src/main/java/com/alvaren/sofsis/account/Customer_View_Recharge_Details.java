/*
 * Shows one advance-payment record passed in through the launching intent: shop name and phone,
 * amount, Recharge_Id, and a timestamp split into a weekday date and a 12-hour time. The screen
 * uses its own toolbar inside a collapsing layout with a fixed white title. When the intent has no
 * extras, the views keep whatever text the layout gives them.
 */
package com.alvaren.sofsis.account;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.alvaren.sofsis.booking.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Customer_View_Recharge_Details extends AppCompatActivity {

    //declare variables
    String shopName, shopPhone, amount, rechargeId, time;
    TextView shopNameView, shopPhoneView, amountView, rechargeIdView, dateView, timeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__view__recharge__details);

        //initialize views
        shopNameView = (TextView)findViewById(R.id.customer_view_recharge_shop_name);
        shopPhoneView = (TextView)findViewById(R.id.customer_view_recharge_shop_phone);
        amountView = (TextView)findViewById(R.id.customer_view_recharge_amount);
        rechargeIdView = (TextView)findViewById(R.id.customer_view_recharge_recharge_id);
        dateView = (TextView)findViewById(R.id.customer_view_recharge_date);
        timeView = (TextView)findViewById(R.id.customer_view_recharge_time);


        // setSupportActionBar must come first so that getSupportActionBar returns this toolbar
        // when the up arrow is enabled.
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.MyToolbar_customer_view_recharge);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //collapsing toolbar layout
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.collapse_toolbar_customer_view_recharge);
        // The collapsing layout draws the title in white both expanded and collapsed, and fills
        // the bar with colorPrimary once it is collapsed.
        collapsingToolbarLayout.setTitle("Adv.Payment Details");
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        collapsingToolbarLayout.setContentScrimColor(ContextCompat
                .getColor(this, R.color.colorPrimary));

        //get intent values
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            shopName = bundle.getString("Shop_Name");
            shopPhone = bundle.getString("Shop_Phone");
            amount = bundle.getString("Amount");
            rechargeId = bundle.getString("Recharge_Id");
            time = bundle.getString("Time");

            // The input must look like yyyy-MM-dd HH:mm:ss; otherwise a ParseException is logged
            // and stamp stays null.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date stamp = null;
            try {
                stamp = inputFormat.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // E puts the short weekday name before the day, the full month name and the year, all
            // in the default locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("E dd MMMM yyyy");
            // If parsing failed, the raw time text is shown in both the date view and the time
            // view.
            String dateString = stamp == null ? time : dateFormat.format(stamp);

            // This gives a 12-hour time with an AM/PM marker, so 09:30:00 is shown as 09:30 AM.
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa");
            String timeString = stamp == null ? time : timeFormat.format(stamp);

            shopNameView.setText(shopName);
            shopPhoneView.setText(shopPhone);
            amountView.setText(amount);
            rechargeIdView.setText(rechargeId);
            dateView.setText(dateString);
            timeView.setText(timeString);
        }
    }
}
