/*
 * Binds shop recharge records, held as string maps, to list rows showing amount, shop phone,
 * recharge id and a date that includes the weekday. Tapping a row opens the recharge details
 * screen with the five values of that record. The list given to the constructor stays the
 * adapter's only data source and is read by reference.
 */
package com.alvaren.sofsis.account;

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

public class CustomerRechargeAdapter extends BaseAdapter implements ListAdapter{
    /**
     * Overwritten by the constructor argument, so this initial list is never read.
     */
    private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String,String>>();
    /**
     * Shared by all rows: a tap fades the row from full to 0.8 opacity.
     */
    private AlphaAnimation fadeAnimation ;
    private Context context;
    public CustomerRechargeAdapter (ArrayList<HashMap<String, String>> items, Context context){

        this.fadeAnimation = new AlphaAnimation(1f,.8f);
        this.items = items;
        this.context=context;
        if(items.isEmpty()){
        }
    }



    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Id 0 for every row, so only position distinguishes entries.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A null convertView means no row is available for reuse, so the recharge row layout is
        // inflated without a parent.
        if(view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.list_customer_recharge, null);
        }
        TextView amountView = (TextView) view.findViewById(R.id.customer_recharge_amount);
        TextView shopPhoneView = (TextView) view.findViewById(R.id.customer_recharge_shop_phone);
        TextView rechargeIdView = (TextView) view.findViewById(R.id.customer_recharge_shop_recharge_id);
        TextView dateView = (TextView) view.findViewById(R.id.customer_recharge_time);


        // A position outside the list's range throws from ArrayList.get. Missing keys give null
        // values.
        HashMap<String, String> item = (HashMap<String, String>) getItem(position);

        final String shopName = item.get("Shop_Name");
        final String shopPhoneString  = item.get("Shop_Phone");
        final String amount = item.get("Amount");
        final String rechargeIdString = item.get("Recharge_Id");
        final String time = item.get("Time");

        // "Time" is read as "yyyy-MM-dd HH:mm:ss"; text that does not parse is shown as it is. The
        // formatter is created per call because SimpleDateFormat instances are not thread-safe.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // A failed parse leaves this null, and the original text is displayed.
        Date stamp = null;
        try {
            stamp = inputFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The added E prints the abbreviated weekday first, in the default locale. A time of
        // 18:45:00 appears as 06:45 PM after the day, month name and year.
        SimpleDateFormat date = new SimpleDateFormat("E dd MMMM yyyy hh:mm aa");
        String dateString;
        dateString = stamp == null ? time : date.format(stamp);


        amountView.setText(amount);
        shopPhoneView.setText(shopPhoneString);
        rechargeIdView.setText(rechargeIdString);
        dateView.setText(dateString);


        // The listener is replaced on each bind, so a recycled row carries only the current
        // record's values.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                // Starts the activity from the list's context.
                Context context= parent.getContext();
                Intent intent = new Intent(context, Customer_View_Recharge_Details.class);
                intent.putExtra("Shop_Name", shopName);
                intent.putExtra("Shop_Phone", shopPhoneString);
                intent.putExtra("Amount", amount);
                intent.putExtra("Recharge_Id", rechargeIdString);
                // The unformatted "Time" is passed, so the details screen gets the stored text
                // rather than the displayed one.
                intent.putExtra("Time",time);
                context.startActivity(intent);

            }
        });


        return view;
    }
}
