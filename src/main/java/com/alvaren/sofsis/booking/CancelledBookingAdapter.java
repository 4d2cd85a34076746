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
 * The Adapter for Cancelled Booking list.
 */
public class CancelledBookingAdapter extends BaseAdapter implements ListAdapter {
    /**
     * Holds the same list object the caller passed in; this adapter never adds or removes entries.
     */
    private ArrayList<HashMap<String, String>> bookings = new ArrayList<HashMap<String, String>>();
    private Context context;
    /**
     * Shared by every row. A tap fades the row from full opacity to 80 percent.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.8F);

    /**
     * Adapter constructor
     * @param list The cancelled bookings list
     * @param context Current context
     */
    public CancelledBookingAdapter(ArrayList<HashMap<String, String>> list, Context context) {
        this.bookings = list;
        this.context = context;
    }

    /**
     * Get the total cancelled bookings in list
     * @return The cancelled bookings size
     */
    @Override
    public int getCount() {
        return this.bookings.size();
    }

    /**
     * Get an item from the booking list
     * @param pos A position of an item in the list
     * @return The item in the list
     */
    @Override
    public Object getItem(int pos) {
        return this.bookings.get(pos);
    }

    /**
     * Get the id of an item in list
     * @param pos A position of an item in the list
     * @return The item id
     */
    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so rows can only be told apart by position.
        return 0;
    }

    /**
     * View objects of an item in Cancelled Booking list
     * @param pos A position of an item in the list
     * @param view The view
     * @param parent The parent
     * @return The convert view
     */
    @Override
    public View getView(final int pos, View view, final ViewGroup parent) {
        // A recycled row still has the previous booking's text and listener. All three fields and
        // the click handler are set again below, so nothing from the old booking remains.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_cancel, null);
        }


        // Identifying TextViews
        TextView sName = (TextView)view.findViewById(R.id.cancel_shop_name);
        TextView sPhone = (TextView)view.findViewById(R.id.cancel_shop_phone);
        TextView cTime = (TextView)view.findViewById(R.id.cancel_time_cancelled);

        // Get data from map
        HashMap<String, String> map = (HashMap<String, String>) getItem(pos);
        final String shopName = map.get("Shop_Name");
        final String shopPhone = map.get("Shop_Phone");
        final String cancelledTime = map.get("Cancel_Time");

        // Time formatting
        // Cancel_Time is expected as yyyy-MM-dd HH:mm:ss, read in the device's default locale and
        // time zone.
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date cancelDate = null;
        try {
            cancelDate = spf.parse(cancelledTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reorders to day-month-year with a 12-hour clock, so a stored 14:30:00 shows as 02:30 PM
        // with the AM/PM marker of the default locale.
        spf = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
        String cancelledTimeText = cancelDate == null ? cancelledTime : spf.format(cancelDate);

        // Set data to desired column
        sName.setText(shopName);
        sPhone.setText(shopPhone);
        cTime.setText(cancelledTimeText);

        // The handler looks the map up again by the position this row was bound to, and reads more
        // keys than the row displays.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // starting the animation
                v.startAnimation(clickAnimation);
                // Get data from map
                HashMap<String, String> map = (HashMap<String, String>) getItem(pos);
                String shopName = map.get("Shop_Name");
                String shopPhone = map.get("Shop_Phone");
                String timeBooked = map.get("Time_Booked");
                String seat = map.get("Seat");
                String itemName = map.get("Item_Name");
                String itemRate = map.get("Item_Rate");
                String payMethod = map.get("Pay_Method");
                String transactionId = map.get("Payment_Id");
                String cancelledTime = map.get("Cancel_Time");
                String cancelId = map.get("Cancel_Id");

                //Time Formatting
                // Time_Booked and Cancel_Time share the stored pattern used for the row text.
                SimpleDateFormat spf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date tBooked = null;
                Date cTime = null;

                try {
                    tBooked = spf.parse(timeBooked);
                    cTime = spf.parse(cancelledTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat dateOnly = new SimpleDateFormat("dd-MM-yyyy");
                // MMMM spells out the month name in the default locale. A stored 14:30:00 becomes
                // 02:30 PM after the full date.
                spf  = new SimpleDateFormat("dd MMMM yyyy hh:mm aa");
                if (tBooked != null) {
                    dateOnly.format(tBooked);
                    timeBooked = spf.format(tBooked);
                }
                if (cTime != null) {
                    dateOnly.format(cTime);
                    cancelledTime = spf.format(cTime);
                }

                // Call activity and send data through
                Context context = parent.getContext();
                // Time_Booked and Cancel_Time are sent as the reformatted text where they parsed,
                // else as the raw server value. The other extras pass through under their map key
                // names.
                Intent intent = new Intent(context, Customer_CancelDetails.class);
                intent.putExtra("Shop_Name", shopName);
                intent.putExtra("Shop_Phone", shopPhone);
                intent.putExtra("Time_Booked", timeBooked);
                intent.putExtra("Seat", seat);
                intent.putExtra("Item_Name", itemName);
                intent.putExtra("Item_Rate", itemRate);
                intent.putExtra("Pay_Method", payMethod);
                intent.putExtra("Payment_Id", transactionId);
                intent.putExtra("Cancel_Time", cancelledTime);
                intent.putExtra("Cancel_Id", cancelId);
                context.startActivity(intent);
            }
        });
        return view;
    }
}
