/*
 * Displays recharges in a list in the same way as the recharge adapter, with its own layout
 * list_shop_today_recharge and its own view ids. Each row shows amount, phone and time. A tap
 * opens Shop_View_Recharge_Details, the same screen the recharge adapter opens, with the same five
 * extras. No toast is shown for an empty list, which simply gives zero rows from getCount. Each
 * getView call rebinds the row from the map at that position and sets a new click listener.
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

public class ShopTodayRechargeAdapter extends BaseAdapter implements ListAdapter {
    private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    private AlphaAnimation clickAnimation = new AlphaAnimation(1.0f, 0.8f);
    private Context context=null;
    public ShopTodayRechargeAdapter(ArrayList<HashMap<String, String>> items, Context context){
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

        if(view == null){
            // The layout is inflated without a parent, so the row is created on its own and the
            // list attaches it.
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_shop_today_recharge, null);

        }
        TextView textViewCustomerAmount = (TextView)view.findViewById(R.id.today_recharge_customer_amount);
        TextView textViewCustomerPhone = (TextView)view.findViewById(R.id.today_recharge_customer__phone);
        TextView textViewRechargeTime =(TextView)view.findViewById(R.id.today_recharge_time);

        HashMap<String, String> hashMap = (HashMap<String, String>) getItem(i);
        final String CustomerName = hashMap.get("Customer_Name");
        final String CustomerPhone = hashMap.get("Customer_Phone");
        final String Amount= hashMap.get("Amount");
        final String RechargeId = hashMap.get("Recharge_Id");
        final String Time= hashMap.get("Time");


        // Parsing and printing both use the device's default locale and time zone, so the weekday
        // and month names follow the device language.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date=null;
        try {
            date = sdf.parse(Time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateFormat print = new SimpleDateFormat("E dd MMMM yyyy hh:mm aa");
        // If parsing failed, date stays null and the row shows Time exactly as stored.
        String timeStamp = date == null ? Time : print.format(date);


        textViewCustomerAmount.setText(Amount);
        textViewCustomerPhone.setText(CustomerPhone);
        textViewRechargeTime.setText(timeStamp);


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                Context context = viewGroup.getContext();
                // This screen is shared with the recharge adapter, so both adapters send the same
                // extra keys.
                Intent intent = new Intent(context,Shop_View_Recharge_Details.class);
                intent.putExtra("Customer_Name",CustomerName);
                intent.putExtra("Customer_Phone",CustomerPhone);
                intent.putExtra("Amount",Amount);
                intent.putExtra("Recharge_Id",RechargeId);
                intent.putExtra("Time",Time);
                context.startActivity(intent);

            }
        });

        return view;
    }
}
