/*
 * Shows customer recharges as rows of amount, phone and formatted time, and opens
 * Shop_View_Recharge_Details with the row's data when a row is tapped. The constructor shows a
 * short "No data" toast if the list it receives is empty at that moment; later changes to the list
 * raise no toast. getView reuses a row view when it is given one, rebinds the text from the map at
 * that position and installs a new click listener over that row's values. Customer_Name is not
 * displayed but is passed to the details screen.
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
import android.widget.Toast;

import com.alvaren.sofsis.booking.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ShopRechargeAdapter extends BaseAdapter implements ListAdapter {
    private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    private AlphaAnimation clickAnimation = new AlphaAnimation(1.0f, 0.8f);
    private Context context=null;
    public ShopRechargeAdapter(ArrayList<HashMap<String, String>> items, Context context){
        this.items = items;
        this.context= context;
        // The check runs once, when the adapter is built. A list that is filled only after
        // construction still triggers the toast.
        if(items.isEmpty()){
            Toast.makeText(context,"No data",Toast.LENGTH_SHORT).show();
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
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_shop_recharge, null);

        }
        // The amount goes into the view whose id names the customer amount. The phone goes into
        // the view whose id has the double underscore.
        TextView textViewCustomerAmount = (TextView)view.findViewById(R.id.recharge_customer_amount);
        TextView textViewCustomerPhone = (TextView)view.findViewById(R.id.recharge_customer__phone);
        TextView textViewRechargeTime =(TextView)view.findViewById(R.id.recharge_time);

        HashMap<String, String> hashMap = (HashMap<String, String>) getItem(i);
        // Customer_Name is never shown in the row. It is read only for the details intent.
        final String CustomerName = hashMap.get("Customer_Name");
        final String CustomerPhone = hashMap.get("Customer_Phone");
        final String Amount= hashMap.get("Amount");
        final String RechargeId = hashMap.get("Recharge_Id");
        final String Time= hashMap.get("Time");


        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date=null;
        try {
            date = sdf.parse(Time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 24-hour input becomes a 12-hour display with weekday and full month name; for example,
        // 09:15:00 prints as 09:15 AM.
        DateFormat print = new SimpleDateFormat("E dd MMMM yyyy hh:mm aa");
        String timeStamp = date == null ? Time : print.format(date);


        textViewCustomerAmount.setText(Amount);
        textViewCustomerPhone.setText(CustomerPhone);
        textViewRechargeTime.setText(timeStamp);


        // Setting the listener again here keeps a recycled row from opening the recharge it showed
        // before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                Context context = viewGroup.getContext();
                Intent intent = new Intent(context,Shop_View_Recharge_Details.class);
                intent.putExtra("Customer_Name",CustomerName);
                intent.putExtra("Customer_Phone",CustomerPhone);
                intent.putExtra("Amount",Amount);
                intent.putExtra("Recharge_Id",RechargeId);
                // Time is sent raw, as read from the map, not as the formatted display text.
                intent.putExtra("Time",Time);
                context.startActivity(intent);

            }
        });

        return view;
    }
}
