/*
 * Binds a list of booking maps to rows that show the customer name, phone and a readable booking
 * time, and opens Shop_View_Booking_Details when a row is tapped. getView reads eight keys from
 * the row's map through getItem, but only three of them reach the row; the others are carried as
 * intent extras. Each call builds a new click listener over that row's final values, so a recycled
 * row view never opens the details of the entry it showed before. The adapter holds the caller's
 * list and context as given.
 */
package com.alvaren.sofsis.shop_account;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alvaren.sofsis.booking.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ShopBookingAdapter extends BaseAdapter implements ListAdapter {
    private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    private AlphaAnimation clickAnimation = new AlphaAnimation(1.0f, 0.8f);
    private Context context=null;
    public ShopBookingAdapter(ArrayList<HashMap<String, String>> items, Context context){
        this.items = items;
        this.context= context;
        if(items.isEmpty()){
        }
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int i) {
        return items.get(i);
    }
    @Override
    public long getItemId(int i) {
        return 0;
    }
    @Override
    public View getView(int i, View view, final ViewGroup viewGroup) {

        // A null view means the list has no row to recycle, so the row layout is inflated through
        // the context passed to the constructor.
        if(view == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_shop_booking_details, null);

        }
        TextView textViewCustomerName = (TextView)view.findViewById(R.id.book_customer_name);
        TextView textViewCustomerPhone = (TextView)view.findViewById(R.id.book_customer_phone);
        TextView textViewbookTime =(TextView)view.findViewById(R.id.book_time);

        HashMap<String, String> hashMap = (HashMap<String, String>) getItem(i);
        final String CustomerName = hashMap.get("Customer_Name");
        final String CustomerPhone = hashMap.get("Customer_Phone");
        // Amount, Payment_Id, Pay_Method, Item_Name and Booked_On are not shown in the row. They
        // are read only so they can be passed to the details screen.
        final String Amount= hashMap.get("Amount");
        final String PaymentId = hashMap.get("Payment_Id");
        final String PayMethod = hashMap.get("Pay_Method");
        final String ItemName= hashMap.get("Item_Name");
        final String BookingTime= hashMap.get("Booking_Time");
        final String BookedOn = hashMap.get("Booked_On");

        // Booking_Time is read as 24-hour time and shown in 12-hour form with weekday and full
        // month name, e.g. 14:30:00 prints as 02:30 PM. Both formats use the device locale and
        // time zone. A time that does not parse is shown as it came.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date=null;
        try {
            date = sdf.parse(BookingTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // E gives the short weekday, MMMM the full month name, and hh with aa gives the 12-hour
        // clock with its AM/PM marker.
        DateFormat print = new SimpleDateFormat("E dd MMMM yyyy hh:mm aa");
        String timeStamp = date == null ? BookingTime : print.format(date);


        textViewCustomerName.setText(CustomerName);
        textViewCustomerPhone.setText(CustomerPhone);
        textViewbookTime.setText(timeStamp);

        // Setting the listener on every bind replaces the listener left from the row's previous
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped row fades from full opacity to 0.8. All rows share one animation
                // object.
                view.startAnimation(clickAnimation);
                // The activity is started from the list view's own context, not from the context
                // stored in the adapter.
                Context context = viewGroup.getContext();
                Intent intent = new Intent(context,Shop_View_Booking_Details.class);
                intent.putExtra("Customer_Name",CustomerName);
                intent.putExtra("Customer_Phone",CustomerPhone);
                intent.putExtra("Amount",Amount);
                intent.putExtra("Payment_Id",PaymentId);
                intent.putExtra("Pay_Method",PayMethod);
                intent.putExtra("Item_Name",ItemName);
                // The raw Booking_Time is sent, not the reformatted text, so the details screen
                // receives the original timestamp string.
                intent.putExtra("Booking_Time",BookingTime);
                intent.putExtra("Booked_On",BookedOn);
                context.startActivity(intent);

            }
        });

        return view;
    }
}
