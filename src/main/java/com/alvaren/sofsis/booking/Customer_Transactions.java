/*
 * Shows the details of one booking transaction, which arrive in the launching Intent's extras.
 * onCreate styles the collapsing toolbar and looks up the ten text views. It then copies each
 * extra into a String field, maps the payment method to a display label, reformats the booking and
 * transaction times, and writes every value into its view. The String fields only carry values
 * from the extras to the views inside onCreate; nothing else reads them.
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Customer_Transactions extends AppCompatActivity {


    /**
     * Each view is bound in onCreate and filled at its end from the matching String field below.
     */
    TextView shopNameView;
    TextView shopPhoneView;
    TextView seatView;
    TextView bookingTimeView;
    TextView transactionTimeView;
    TextView itemNameView;
    TextView itemRateView;
    TextView totalView;
    TextView paymentIdView;
    TextView paymentMethodView;

    String shopName;
    String shopPhone;
    String seat;
    String timeBooked;
    String transactionTime;
    String itemName;
    String itemRate;
    String total;
    String paymentId;
    String payMethod;
    /**
     * Display text for payMethod; it is set only for the two recognised method names.
     */
    String payMethodLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__transactions);

        Toolbar toolbar = (Toolbar) findViewById(R.id.MyToolbar_transaction);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar_transaction);

        collapsingToolbarLayout.setTitle("Transactions");

        collapsingToolbarLayout.setCollapsedTitleTextColor(
                Color.WHITE
        );
        collapsingToolbarLayout.setExpandedTitleColor(
                Color.WHITE
        );
        collapsingToolbarLayout.setContentScrimColor(
                ContextCompat.getColor(
                        Customer_Transactions.this,R.color.colorPrimary
                )
        );

        shopNameView = (TextView)findViewById(R.id.transaction_details_shop_name);
        shopPhoneView = (TextView)findViewById(R.id.transaction_details_shop_phone);
        seatView = (TextView)findViewById(R.id.transaction_details_seat);
        itemNameView = (TextView)findViewById(R.id.transaction_details_item_name);
        itemRateView = (TextView)findViewById(R.id.transaction_details_item_rate);
        totalView = (TextView)findViewById(R.id.transaction_details_total);
        paymentMethodView = (TextView)findViewById(R.id.transaction_details_payment_method);
        paymentIdView = (TextView)findViewById(R.id.transaction_details_payment_id);
        bookingTimeView = (TextView)findViewById(R.id.transaction_details_booking_time);
        transactionTimeView = (TextView)findViewById(R.id.transaction_details_transaction_time);

        // Extras are read by fixed keys; when the Intent carries no extras, every String field
        // stays null.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            shopName = extras.getString("Shop_Name");
            shopPhone = extras.getString("Shop_Phone");
            seat = extras.getString("Seat");
            timeBooked = extras.getString("Time_Booked");
            transactionTime = extras.getString("Transaction_Time");
            itemName = extras.getString("Item_Name");
            itemRate = extras.getString("Item_Rate");
            total = extras.getString("Total");
            paymentId = extras.getString("Payment_Id");
            payMethod = extras.getString("Pay_Method");
            // PayU is shown under the label PGT while SofPay keeps its own name; any other method
            // leaves payMethodLabel null, so the payment method view is given null.
            if(payMethod.equals("PayU")){
                payMethodLabel ="PGT";
            }
            else if(payMethod.equals("SofPay")){
                payMethodLabel ="SofPay";
            }
        }

        // Incoming times use a spelled-out month and a 12-hour clock with an AM/PM marker.
        // SimpleDateFormat built from a pattern alone uses the device's default locale, so month
        // names and markers must match that locale to parse.
        DateFormat transactionTimeFormat = new SimpleDateFormat("dd MMMM yyyy hh:mm aa");
        Date transactionDate =null;

        try {
            // Text that does not fit the pattern throws ParseException, which is only logged;
            // transactionDate then stays null.
            transactionDate = transactionTimeFormat.parse(transactionTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateFormat format2 = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
        // Rewrites the time with a numeric month, so a month written as March becomes 03 while the
        // day, year and clock part are unchanged; when parsing failed, the text is shown exactly
        // as received.
        String  transactionTime2 = transactionDate == null ? transactionTime : format2.format(transactionDate);



        DateFormat bookedTimeFormat = new SimpleDateFormat("dd MMMM yyyy hh:mm aa");
        Date bookedDate =null;

        try {
            // Same parse-and-fallback steps as for the transaction time, applied to the booking
            // time.
            bookedDate = bookedTimeFormat.parse(timeBooked);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateFormat format3 = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
        String  timeBooked2 = bookedDate == null ? timeBooked : format3.format(bookedDate);



        shopNameView.setText(shopName);
        shopPhoneView.setText(shopPhone);
        seatView.setText(seat);
        bookingTimeView.setText(timeBooked2);
        transactionTimeView.setText(transactionTime2);
        itemNameView.setText(itemName);
        itemRateView.setText(itemRate);
        totalView.setText(total);
        paymentIdView.setText(paymentId);
        // Views are filled only after both times have been reformatted, so each shows either the
        // numeric form or the raw fallback.
        paymentMethodView.setText(payMethodLabel);

    }
}
