/*
 * Shows one shop's pending request on a screen, taking the shop name, phone, amount, request id
 * and time from the launching intent's extras. The single "Time" value is split into two views: a
 * date with the full month name and a 12-hour clock time. Parsing, formatting and view binding all
 * happen once, in onCreate.
 */
package com.alvaren.sofsis.account;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.alvaren.sofsis.booking.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Shop_Pending_Request_Details extends AppCompatActivity {


    /**
     * The views are looked up in onCreate after setContentView and filled once; nothing updates
     * them later.
     */
    TextView shopNameView, shopPhoneView, amountView, requestIdView, dateView, timeView;
    String shopName, shopPhone, amount, requestId, time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__pending__request__details);

        // These calls enable the up arrow in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle bundle = getIntent().getExtras();
        // The values are read only when extras were passed; otherwise the fields keep their
        // default null.
        if(bundle!=null)
        {
            shopName= bundle.getString("Shop_Name");
            shopPhone= bundle.getString("Shop_Phone");
            amount= bundle.getString("Amount");
            requestId= bundle.getString("Request_ID");
            time= bundle.getString("Time");

        }

        // The "Time" extra is read with this pattern; text that does not parse is shown as it is.
        // Parsing and formatting both use the device's default time zone, so the clock time shown
        // equals the stored text.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Stays null when parsing fails, so both the date view and the time view then show the raw
        // text.
        Date stamp = null;
        try {
            stamp = inputFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat date = new SimpleDateFormat("dd MMMM yyyy");
        String dateString;
        dateString = stamp == null ? time : date.format(stamp);

        // Example: a "Time" ending in 16:20:00 fills the time view with 04:20 PM, while the date
        // view gets the day, the month name and the year.
        SimpleDateFormat times = new SimpleDateFormat("hh:mm aa");
        String timeString;
        timeString = stamp == null ? time : times.format(stamp);


        shopNameView = (TextView)findViewById(R.id.shop_pending_request_name);
        shopPhoneView =(TextView)findViewById(R.id.shop_pending_request_phone);
        amountView = (TextView)findViewById(R.id.shop_pending_request_amount);
        requestIdView = (TextView)findViewById(R.id.shop_pending_request_id);
        dateView = (TextView)findViewById(R.id.shop_pending_request_date);
        timeView = (TextView)findViewById(R.id.shop_pending_request_time);

        shopNameView.setText(shopName);
        shopPhoneView.setText(shopPhone);
        amountView.setText(amount);
        requestIdView.setText(requestId);
        dateView.setText(dateString);
        timeView.setText(timeString);



    }
}
