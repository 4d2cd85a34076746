/*
 * Shows one booking passed in through intent extras: customer, item, rate, seat, payment method
 * and id, plus the booking moment split into a date and a 12-hour time. The call button opens the
 * phone dialer with the customer's number. If the intent has no extras, the screen shows an error
 * toast and closes at once.
 */
package com.alvaren.sofsis.booking;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

import android.support.v7.app.AppCompatActivity;

public class Shop_Today_Booking_Details extends AppCompatActivity {

    String shopName,shopPhone;
    String timeText,dateText,customerName,customerPhone,itemName,itemRate,seat,payMethod,paymentId;
    String timestamp,formattedTime,formattedDate;
    ImageButton callButton;
    TextView customerNameView,customerPhoneView,timeView,dateView,itemNameView,itemRateView,seatView,payMethodView,paymentIdView;
    JSONArray bookings = null;
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0.8f);
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__today__booking__details);

        timestamp=String.valueOf(System.currentTimeMillis());
        customerNameView=(TextView)findViewById(R.id.b_Today_Customer_Name) ;
        customerPhoneView=(TextView)findViewById(R.id.b_Today_Customer_Phone) ;
        dateView=(TextView)findViewById(R.id.b_Today_Date) ;
        timeView=(TextView)findViewById(R.id.b_Today_Time) ;
        itemNameView=(TextView)findViewById(R.id.b_Today_ItemName) ;
        itemRateView=(TextView)findViewById(R.id.b_Today_ItemRate) ;
        seatView=(TextView)findViewById(R.id.b_Today_Seat) ;
        payMethodView=(TextView)findViewById(R.id.b_Today_PayMethod);
        paymentIdView=(TextView)findViewById(R.id.b_Today_PaymentId);
        callButton=(ImageButton)findViewById(R.id.btn_call);


        // getString returns null for any missing key, and the matching label then shows empty
        // text.
        Bundle extras = getIntent().getExtras();

        if(extras !=null)
        {
            shopName=extras.getString("Shop_Name");
            shopPhone=extras.getString("Shop_Phone");

            customerName=extras.getString("Customer_Name");
            customerPhone=extras.getString("Customer_Phone");
            timeText=extras.getString("Time");
            dateText=extras.getString("Date");
            itemName=extras.getString("Item_Name");
            itemRate=extras.getString("Item_Rate");
            seat=extras.getString("Seat");
            payMethod=extras.getString("Pay_Method");
            paymentId=extras.getString("Payment_Id");

        try {
            // The Time extra must follow "yyyy-MM-dd HH:mm:ss". For example, a time part of
            // 14:30:00 shows as "02:30 PM", and the day is rewritten as dd-MM-yyyy. Parsing and
            // formatting both use the default time zone, so the wall-clock time is kept.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = dateFormat.parse(timeText);

            DateFormat timeFormat = new SimpleDateFormat("hh:mm aa");
            DateFormat dayFormat = new SimpleDateFormat("dd-MM-yyyy");
            formattedTime = timeFormat.format(date);
            formattedDate = dayFormat.format(date);

        } catch (ParseException e) {

            // On a ParseException, formattedDate and formattedTime stay null, while the other
            // fields are still filled in below.
            e.printStackTrace();
        }

            customerNameView.setText(customerName);
            customerPhoneView.setText(customerPhone);
            dateView.setText(formattedDate);
            timeView.setText(formattedTime);
            itemNameView.setText(itemName);
            itemRateView.setText(itemRate);
            seatView.setText(seat);
            payMethodView.setText(payMethod);
            paymentIdView.setText(paymentId);


            callButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    v.startAnimation(fadeAnimation);
                    try {
                        // ACTION_DIAL only fills in the dialer and leaves placing the call to the
                        // user. Uri.encode escapes characters such as '+' or '#' in the trimmed
                        // number.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + Uri.encode(customerPhone.trim())));
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(callIntent);
                    } catch (Exception exception) {

                        // Any failure, such as no app handling the dial intent or a null customer
                        // phone making trim() throw, is shown as a toast instead of ending the
                        // activity.
                        Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
        else
        {
            // Without extras there is no booking to show, so the activity closes right after the
            // toast.
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            this.finish();
        }

    }

}
