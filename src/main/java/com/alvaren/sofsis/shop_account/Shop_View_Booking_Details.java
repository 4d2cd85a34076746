/*
 * Shows one booking passed in through the launching Intent's extras: customer, amount, payment,
 * item and two timestamps. Each timestamp is reformatted for display when it parses, and is
 * otherwise shown exactly as received. This screen uses no network or preferences; it only reads
 * extras and fills text views.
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

public class Shop_View_Booking_Details extends AppCompatActivity {

    TextView customerNameView, customerPhoneView, amountView, paymentIdView, payMethodView, itemNameView,
            bookingTimeView, bookedOnView;
    /**
     * All values come from the extras. Each stays null when the bundle or its key is absent, and
     * setText then shows empty text.
     */
    String customerName, customerPhone, amount, paymentId, payMethod, itemName, bookingTime, bookedOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__view__booking__details);

        customerNameView = (TextView)findViewById(R.id.booking_details_customer_name);
        customerPhoneView = (TextView)findViewById(R.id.booking_details_customer_phone);
        amountView = (TextView)findViewById(R.id.booking_details_amount);
        paymentIdView = (TextView)findViewById(R.id.booking_details_payment_id);
        payMethodView = (TextView)findViewById(R.id.booking_details_pay_method);
        itemNameView = (TextView)findViewById(R.id.booking_details_item_name);
        bookingTimeView = (TextView)findViewById(R.id.booking_details_booking_time);
        bookedOnView = (TextView)findViewById(R.id.booking_details_booked_on);

        // Adding toolbar to the activity
        Toolbar toolbar = (Toolbar) findViewById(R.id.MyToolbar_booking_details);
        //setting toolbar, making back button
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Load Collapsing Toolbar
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar_booking_details);
        collapsingToolbarLayout.setTitle("Booking Details");
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(this,R.color.colorPrimary));

        // These keys must match the ones the launching screen put into the Intent, such as
        // "Customer_Name".
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){

            customerName = bundle.getString("Customer_Name");
            customerPhone = bundle.getString("Customer_Phone");
            amount = bundle.getString("Amount");
            paymentId = bundle.getString("Payment_Id");
            payMethod = bundle.getString("Pay_Method");
            itemName = bundle.getString("Item_Name");
            bookingTime = bundle.getString("Booking_Time");
            bookedOn = bundle.getString("Booked_On");
        }

        //Formatting Date and Time
        Date bookingDate = null;
        Date bookedOnDate = null;
        // Both stored times must match this pattern. A ParseException is only printed and leaves
        // that Date null, and the stored text is then shown as it came.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Both parses share one try, so if bookingTime fails, bookedOn is never parsed and
            // both views fall back to raw text.
            bookingDate = dateFormat.parse(bookingTime);
            bookedOnDate = dateFormat.parse(bookedOn);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //Format Dates
        DateFormat newDateFormat = new SimpleDateFormat("dd MMMM yyyy hh:mm aa");
        // The raw string is shown whenever parsing left the Date null.
        String bookingTimeText = bookingDate == null ? bookingTime : newDateFormat.format(bookingDate);
        String bookedOnText = bookedOnDate == null ? bookedOn : newDateFormat.format(bookedOnDate);

        customerNameView.setText(customerName);
        customerPhoneView.setText(customerPhone);
        amountView.setText(amount);
        paymentIdView.setText(paymentId);
        payMethodView.setText(payMethod);
        itemNameView.setText(itemName);
        bookingTimeView.setText(bookingTimeText);
        bookedOnView.setText(bookedOnText);
    }
}
