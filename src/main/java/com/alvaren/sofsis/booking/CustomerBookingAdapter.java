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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The Adapter for the customer's bookings list.
 */
public class CustomerBookingAdapter extends BaseAdapter implements
        ListAdapter {
    /**
     * Holds the same list object the caller passed in; this adapter never adds or removes entries.
     */
    private ArrayList<HashMap<String, String>> bookings = new ArrayList<HashMap<String, String>>();
    private Context context;
    /**
     * Shared by every row. A tap fades the row from full opacity to 80 percent.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.8F);

    /**Adapter constructor
     *
     * @param list The bookings list
     * @param context The current context
     */
    public CustomerBookingAdapter(ArrayList<HashMap<String, String>> list,
                          Context context) {
        this.bookings = list;
        this.context = context;
        if (!list.isEmpty()) {

        }
    }

    /**
     * Get the adapter item total
     * @return The total item
     */
    @Override
    public int getCount() {
        return this.bookings.size();
    }

    /**
     * Get an adapter item
     * @param pos A position of an item in the list
     * @return The adapter item
     */
    @Override
    public Object getItem(int pos) {
        return bookings.get(pos);
    }

    /**
     * Get the item id in the list
     * @param pos A position of an item in the list
     * @return The item id
     */
    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so rows can only be told apart by position.
        return 0;
    }

    /**
     * Display item from the list.
     * Matching the data from array & display in textview
     * @param pos A position of an item in the list
     * @param view The view
     * @param parent The parent view
     * @return The converted view
     */
    @Override
    public View getView(final int pos, View view, final ViewGroup parent) {
        //Display an object in the customer's bookings list
        if (view == null) {
            // A recycled row still has the previous booking's text and listener. All fields and
            // the click handler are set again below.
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_customer_bookings, null);
        }

        // Identifying TextViews and match with array data
        TextView sTitle = (TextView) view.findViewById(R.id.cust_book_Title);
        TextView sPhone = (TextView) view
                .findViewById(R.id.cust_book_Phone);
        TextView tBook = (TextView) view.findViewById(R.id.cust_book_total);
        TextView sTime = (TextView) view.findViewById(R.id.cust_book_Time);

        // Get data from map
        HashMap<String, String> map = (HashMap<String, String>) getItem(pos);
        final String shopName = map.get("Shop_Name");
        final String shopPhone = map.get("Shop_Phone");
        // This list stores the booking time under TimeBooked, without the underscore the cancelled
        // list uses.
        final String timeBooked = map.get("TimeBooked");
        final String date = map.get("Date");
        final String custName = map.get("Customer_Name");
        final String custPhone = map.get("Customer_Phone");
        final String itemName = map.get("Item_Name");
        final String itemRate = map.get("Item_Rate");
        final String totalCost = map.get("Total");
        final String seat = map.get("Seat");
        final String payMethod = map.get("Pay_Method");
        final String payId = map.get("Payment_Id");
        // Time formatting
        // TimeBooked is expected as yyyy-MM-dd HH:mm:ss in the device's default locale and time
        // zone.
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date bookedAt = null;
        try {
            bookedAt = spf.parse(timeBooked);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reorders to day-month-year with a 12-hour clock, so a stored 14:30:00 shows as 02:30 PM.
        spf = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
        String timeBookedNew = bookedAt == null ? timeBooked : spf.format(bookedAt);

        // Set data to desired column
        sTitle.setText(shopName);
        sPhone.setText(shopPhone);
        tBook.setText(totalCost);
        sTime.setText(timeBookedNew);
        // The handler sends the values captured when this row was bound.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting the animation
                v.startAnimation(clickAnimation);
                // Pass the data to Customer_View_Booking_Cancel
                Context context = parent.getContext();
                Intent intent = new Intent(context,
                        Customer_View_Booking_Cancel.class);
                intent.putExtra("Shop_Name", shopName);
                intent.putExtra("Shop_Phone", shopPhone);
                // "Time" carries the raw TimeBooked text, not the formatted value shown in the
                // row.
                intent.putExtra("Time", timeBooked);
                intent.putExtra("Date", date);
                intent.putExtra("Customer_Name", custName);
                intent.putExtra("Customer_Phone", custPhone);
                intent.putExtra("Item_Name", itemName);
                intent.putExtra("Item_Rate", itemRate);
                intent.putExtra("Total", totalCost);
                intent.putExtra("Seat", seat);
                intent.putExtra("Pay_Method", payMethod);
                intent.putExtra("Payment_Id", payId);
                context.startActivity(intent);
            }
        });
        return view;
    }
}
