/*
 * Shows the details of one cancelled booking that arrive as intent extras. onCreate sets up the
 * collapsing toolbar, binds the text views, copies the extras into string fields, maps the payment
 * method to a display label, reformats the booking and cancel times, and then fills every view.
 */
package com.alvaren.sofsis.booking;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Customer_CancelDetails extends AppCompatActivity {

    String shopName;
    String shopPhone;
    String seat;
    String itemName;
    String timeBooked;
    String cancelTime;
    String paymentId;
    String itemRate;
    String payMethod;
    String cancelId;
    String paymentGateway;
    TextView shopNameView;
    TextView shopPhoneView;
    TextView seatView;
    TextView bookingTimeView;
    TextView cancelTimeView;
    TextView itemNameView;
    TextView itemRateView;
    TextView paymentIdView;
    TextView paymentMethodView;
    TextView cancelIdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__cancel_details);

        Toolbar cancelDetailsToolbar = (Toolbar)findViewById(R.id.MyToolbar_cancel);
        setSupportActionBar(cancelDetailsToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar_cancel);
        collapsingToolbar.setTitle("Cancel Details");
        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
        collapsingToolbar.setExpandedTitleColor(Color.WHITE);


        shopNameView = (TextView) findViewById(R.id.cancel_details_shop_name);
        shopPhoneView = (TextView) findViewById(R.id.cancel_details_shop_phone);
        seatView = (TextView) findViewById(R.id.cancel_details_seat);
        itemNameView = (TextView) findViewById(R.id.cancel_details_item_name);
        itemRateView = (TextView) findViewById(R.id.cancel_details_item_rate);
        paymentMethodView = (TextView) findViewById(R.id.cancel_details_payment_method);
        paymentIdView = (TextView) findViewById(R.id.cancel_details_payment_id);
        bookingTimeView = (TextView) findViewById(R.id.cancel_details_booking_time);
        cancelTimeView = (TextView) findViewById(R.id.cancel_details_cancel_time);
        cancelIdView = (TextView) findViewById(R.id.cancel_details_cancel_id);

        // Keys must match those used by the activity that starts this one; when there are no
        // extras, all fields stay null.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            shopName = bundle.getString("Shop_Name");
            shopPhone = bundle.getString("Shop_Phone");
            seat = bundle.getString("Seat");
            timeBooked = bundle.getString("Time_Booked");
            cancelTime = bundle.getString("Cancel_Time");
            itemName = bundle.getString("Item_Name");
            itemRate = bundle.getString("Item_Rate");
            paymentId = bundle.getString("Payment_Id");
            payMethod = bundle.getString("Pay_Method");
            cancelId = bundle.getString("Cancel_Id");

            // "PayU" is shown as "PGT" and "SofPay" as itself; any other method leaves
            // paymentGateway null, so its view shows nothing.
            if(payMethod.equals("PayU")){
                paymentGateway = "PGT";
            }else if(payMethod.equals("SofPay")){
                paymentGateway = "SofPay";
            }

        }

        // Parses a long month name and re-formats it as two digits, so "March" becomes "03" while
        // the day, year and time keep their places.
        DateFormat cfmt = new SimpleDateFormat("dd MMMM yyyy hh:mm aa");
        Date cancel_date = null;
        try {
            cancel_date = cfmt.parse(cancelTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat cf = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
        // If parsing failed, the date stays null and the text is shown exactly as it was received.
        String cTime = cancel_date == null ? cancelTime : cf.format(cancel_date);

        DateFormat bfmt = new SimpleDateFormat("dd MMMM yyyy hh:mm aa");
        Date booked_date = null;
        try {
            booked_date = bfmt.parse(timeBooked);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat bf = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
        // Same parse-and-fallback steps as for the cancel time, applied to the booking time.
        String bTime = booked_date == null ? timeBooked : bf.format(booked_date);

        shopNameView.setText(shopName);
        shopPhoneView.setText(shopPhone);
        seatView.setText(seat);
        bookingTimeView.setText(bTime);
        cancelTimeView.setText(cTime);
        itemNameView.setText(itemName);
        itemRateView.setText(itemRate);
        paymentIdView.setText(paymentId);
        paymentMethodView.setText(paymentGateway);
        cancelIdView.setText(cancelId);

    }

}
