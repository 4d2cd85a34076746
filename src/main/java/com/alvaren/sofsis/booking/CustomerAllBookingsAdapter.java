/*
 * Binds a customer's booking maps to rows of list_customer_bookings showing shop name, shop phone,
 * total and a reformatted booking time. Tapping a row opens Customer_View_Booking_Cancel with the
 * row's raw values, including Total, as intent extras. Only the list and context are kept between
 * calls; each getView reads its row fresh.
 */
package com.alvaren.sofsis.booking;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CustomerAllBookingsAdapter extends BaseAdapter implements ListAdapter {
    /**
     * Replaced in the constructor by the caller's own list object, so later changes to that list
     * show through getCount and getItem.
     */
    private ArrayList<HashMap<String, String>> bookings = new ArrayList<HashMap<String, String>>();
    private Context context;
    /**
     * One fade instance, from opacity 1 to 0.8, shared by every row's click listener.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1, 0.8f);
    public CustomerAllBookingsAdapter(ArrayList<HashMap<String, String>> list, Context context) {
        this.bookings = list;
        this.context = context;
        if(list.isEmpty()){

        }
    }

    @Override
    public int getCount() {
        return bookings.size();
    }

    @Override
    public Object getItem(int pos) {
        return bookings.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
        //just return 0 if your list items do not have an Id variable.
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        // A recycled view has its texts and listener overwritten below, so it keeps nothing from
        // its previous row.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_customer_bookings, null);
        }

        TextView s_Title = (TextView) view.findViewById(R.id.cust_book_Title);
        TextView s_Phone = (TextView) view.findViewById(R.id.cust_book_Phone);
        TextView s_Total = (TextView) view.findViewById(R.id.cust_book_total);
        TextView s_Time = (TextView) view.findViewById(R.id.cust_book_Time);
        HashMap<String, String> booking = (HashMap<String, String>) getItem(position);

        // Any key absent from the map yields null, which shows as empty text and travels as a null
        // extra.
        final String shopName = booking.get("Shop_Name");
        final String shopPhone = booking.get("Shop_Phone");
        final String timeBooked = booking.get("TimeBooked");
        final String bookedDate = booking.get("Date");

        final String customerName = booking.get("Customer_Name");
        final String customerPhone = booking.get("Customer_Phone");
        final String itemName = booking.get("Item_Name");
        final String itemRate = booking.get("Item_Rate");
        final String total = booking.get("Total");
        final String seat = booking.get("Seat");
        final String payMethod = booking.get("Pay_Method");
        final String paymentId = booking.get("Payment_Id");

        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            // Expects yyyy-MM-dd HH:mm:ss. A non-matching string leaves date null, and the
            // exception is only printed.
            date = format.parse(timeBooked);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The same display pattern as BookingCancelAdapter's default: hour 09 in the morning shows
        // as 09 with an AM marker.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
        // Falls back to the raw TimeBooked text when parsing failed.
        String stringTime = date == null ? timeBooked : dateFormatter.format(date);

        s_Title.setText(shopName);
        s_Phone.setText(shopPhone);
        s_Time.setText(stringTime);

        s_Title.setText(shopName);
        s_Phone.setText(shopPhone);
        // Total is set only in this second group of calls, so it is the group that fills every
        // field.
        s_Total.setText(total);
        s_Time.setText(stringTime);
        // A fresh listener per getView call captures this row's final values, keeping recycled
        // views tied to their current booking.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);

                final Context context=parent.getContext();
                Intent intent=new Intent(context, Customer_View_Booking_Cancel.class);
                intent.putExtra("Shop_Name",shopName);
                intent.putExtra("Shop_Phone",shopPhone);
                // Sends the raw TimeBooked text under "Time", not the formatted stringTime shown
                // in the row.
                intent.putExtra("Time",timeBooked);
                intent.putExtra("Date",bookedDate);
                intent.putExtra("Customer_Name",customerName);
                intent.putExtra("Customer_Phone",customerPhone);
                intent.putExtra("Item_Name",itemName);
                intent.putExtra("Item_Rate",itemRate);
                // Total is an extra the shop-side adapter does not send.
                intent.putExtra("Total",total);
                intent.putExtra("Seat",seat);
                intent.putExtra("Pay_Method",payMethod);
                intent.putExtra("Payment_Id",paymentId);
                context.startActivity(intent);
            }
        });

        return view;
    }
}
