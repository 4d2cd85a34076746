/*
 * Binds a list of booking maps to rows of list_shop_bookings, showing customer name, phone, item
 * name and a reformatted booking time. Tapping a row opens the configured details screen with the
 * row's raw values as intent extras. The two constructors differ only in time pattern and target
 * screen, which lets subclasses reuse getView unchanged.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The Adapter for all the shop's bookings. A row shows the booked time as dd-MM-yyyy hh:mm aa and
 * opens Shop_View_Booking_Cancel; TodayBookingsAdapter shows the same rows with another time
 * pattern and screen.
 */
public class BookingCancelAdapter extends BaseAdapter implements ListAdapter {
    /**
     * The constructor replaces this with the caller's list object itself, not a copy, so getCount
     * and getItem always reflect that list's current contents.
     */
    private ArrayList<HashMap<String, String>> bookings = new ArrayList<HashMap<String, String>>();
    private Context context;
    /**
     * A single instance shared by every row's click listener. It fades from full opacity to 0.8,
     * and no duration is set here.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.8F);
    private final String timePattern;
    private final Class<?> detailsScreen;

    public BookingCancelAdapter(ArrayList<HashMap<String, String>> list, Context context) {
        this(list, context, "dd-MM-yyyy hh:mm aa", Shop_View_Booking_Cancel.class);
    }

    /**
     * Protected so a subclass can pick its own display pattern and the Activity class a tap opens.
     * The public constructor fixes both.
     */
    protected BookingCancelAdapter(ArrayList<HashMap<String, String>> list, Context context,
                                   String timePattern, Class<?> detailsScreen) {
        this.bookings = list;
        this.context = context;
        this.timePattern = timePattern;
        this.detailsScreen = detailsScreen;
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
        // Every row reports id 0, so nothing should rely on item ids to tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int pos, View view, final ViewGroup parent) {
        // A recycled row view is reused as is. Because every field and the click listener are set
        // again below, nothing from the row it showed before can leak through.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_shop_bookings, null);
        }

        TextView customerNameView = (TextView) view.findViewById(R.id.shop_book_customer_name);
        TextView customerPhoneView = (TextView) view.findViewById(R.id.shop_book_customer_phone);
        TextView itemNameView = (TextView) view.findViewById(R.id.shop_book_item_name);
        TextView timeView = (TextView) view.findViewById(R.id.shop_book_time);

        // Keys missing from the map come back as null, and a null TextView text simply shows as
        // empty.
        HashMap<String, String> map = (HashMap<String, String>) getItem(pos);
        final String shopName = map.get("Shop_Name");
        final String shopPhone = map.get("Shop_Phone");
        final String timeBooked = map.get("TimeBooked");
        final String date = map.get("Date");
        final String customerName = map.get("Customer_Name");
        final String customerPhone = map.get("Customer_Phone");
        final String itemName = map.get("Item_Name");
        final String itemRate = map.get("Item_Rate");
        final String seat = map.get("Seat");
        final String payMethod = map.get("Pay_Method");
        final String paymentId = map.get("Payment_Id");

        // TimeBooked is yyyy-MM-dd HH:mm:ss; the row shows it in timePattern, or as it came if it
        // does not parse.
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date bookedDate = null;
        try {
            // When the text does not parse, bookedDate stays null and the failure is only printed.
            bookedDate = spf.parse(timeBooked);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A fresh formatter for the display pattern. With the default pattern, hour 14 prints as
        // 02 with a PM marker.
        spf = new SimpleDateFormat(timePattern);
        String timeText = bookedDate == null ? timeBooked : spf.format(bookedDate);

        customerNameView.setText(customerName);
        customerPhoneView.setText(customerPhone);
        itemNameView.setText(itemName);
        timeView.setText(timeText);

        // A new listener is attached on every getView call, so a recycled view always opens the
        // booking it currently shows rather than the one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                // Uses the list's context rather than the stored field to start the Activity.
                Context context = parent.getContext();
                Intent intent = new Intent(context, detailsScreen);
                intent.putExtra("Shop_Name", shopName);
                intent.putExtra("Shop_Phone", shopPhone);
                // "Time" carries the raw TimeBooked text, which the details screen parses.
                intent.putExtra("Time", timeBooked);
                intent.putExtra("Date", date);
                intent.putExtra("Customer_Name", customerName);
                intent.putExtra("Customer_Phone", customerPhone);
                intent.putExtra("Item_Name", itemName);
                intent.putExtra("Item_Rate", itemRate);
                intent.putExtra("Seat", seat);
                intent.putExtra("Pay_Method", payMethod);
                intent.putExtra("Payment_Id", paymentId);
                context.startActivity(intent);
            }
        });
        return view;
    }
}
