/*
 * Shows the details of one pending cancellation or refund, taken entirely from the launching
 * intent's extras, under a collapsing toolbar. onCreate looks up the eleven text views, sets up
 * the toolbar, copies the extras into string fields and writes them to the views. The payment
 * method is shown as a short code mapped from the method name, not as the raw name.
 */
package com.alvaren.sofsis.booking;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

public class Customer_Refund_Details extends AppCompatActivity {

    TextView shopNameView, shopPhoneView, seatView, bookingTimeView, refundTimeView, itemNameView,
            itemRateView, paymentIdView, paymentMethodView, refundAmountView, cancelIdView;
    /**
     * Filled only from the intent extras; without a bundle they stay null and setText receives
     * null.
     */
    String itemName, itemRate, refundAmount, cancelId, shopName, shopPhone, seat, refundTime,
            timeBooked, paymentId, payMethod, payMethodCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__refund__details);

        // Finding various views
        shopNameView = (TextView) findViewById(R.id.refund_details_shop_name);
        shopPhoneView = (TextView) findViewById(R.id.refund_details_shop_phone);
        seatView = (TextView) findViewById(R.id.refund_details_seat);
        itemNameView = (TextView) findViewById(R.id.refund_details_item_name);
        itemRateView = (TextView) findViewById(R.id.refund_details_item_rate);
        refundAmountView = (TextView) findViewById(R.id.refund_details_refund_amt);
        paymentMethodView = (TextView) findViewById(R.id.refund_details_payment_method);
        paymentIdView = (TextView) findViewById(R.id.refund_details_payment_id);
        cancelIdView = (TextView) findViewById(R.id.refund_details_cancel_id);
        bookingTimeView = (TextView) findViewById(R.id.refund_details_booking_time);
        refundTimeView = (TextView) findViewById(R.id.refund_details_refund_time);

        // Setting up the collapsing toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.MyToolbar_refund);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        // getSupportActionBar returns the toolbar just installed by setSupportActionBar, so the up
        // arrow appears on that toolbar.
        bar.setDisplayHomeAsUpEnabled(true);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar_refund);
        collapsingToolbarLayout.setTitle("Pending Cancel Details");

        // Both title colors are white, so the title stays readable on the expanded header and on
        // the primary-color scrim shown when collapsed.
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(this, R.color.colorPrimary));

        // Getting details from Intent
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            shopName = bundle.getString("Shop_Name");
            shopPhone = bundle.getString("Shop_Phone");
            seat = bundle.getString("Seat");
            timeBooked = bundle.getString("Time_Booked");
            refundTime = bundle.getString("Refund_Time");
            itemName = bundle.getString("Item_Name");
            itemRate = bundle.getString("Item_Rate");
            refundAmount = bundle.getString("Refund_Amt");
            cancelId = bundle.getString("Cancel_Id");
            paymentId = bundle.getString("Payment_Id");
            payMethod = bundle.getString("Pay_Method");

            // The bundle must carry the method name, since equals is called on it. Only two names
            // are mapped: the first becomes "PGT" and the second keeps its own name; any other
            // name leaves payMethodCode null, so the method view gets no text.
            if (payMethod.equals("PayU"))
                payMethodCode = "PGT";
            else if (payMethod.equals("SofPay"))
                payMethodCode = "SofPay";

        }

        // Setting various text views
        shopNameView.setText(shopName);
        shopPhoneView.setText(shopPhone);
        seatView.setText(seat);
        bookingTimeView.setText(timeBooked);
        refundTimeView.setText(refundTime);
        itemNameView.setText(itemName);
        itemRateView.setText(itemRate);
        refundAmountView.setText(refundAmount);
        cancelIdView.setText(cancelId);
        paymentIdView.setText(paymentId);
        paymentMethodView.setText(payMethodCode);

    }
}
