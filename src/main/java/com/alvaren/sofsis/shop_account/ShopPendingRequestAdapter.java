/*
 * Binds pending transfer requests, one string map each, to rows that show the amount, the request
 * id and a formatted time, and opens Shop_Pending_Request_Details when a row is tapped. getView
 * reads five keys; the shop name and phone are not shown in the row and are used only as intent
 * extras. A request whose Time does not parse still shows its raw time string. The listener is
 * rebuilt on every bind over the row's final values, so a recycled row view opens the entry it
 * currently shows.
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

import com.alvaren.sofsis.account.Shop_Pending_Request_Details;
import com.alvaren.sofsis.booking.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ShopPendingRequestAdapter extends BaseAdapter implements ListAdapter {
    private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    private AlphaAnimation clickAnimation = new AlphaAnimation(1.0f, 0.8f);
    private Context context=null;
    public ShopPendingRequestAdapter(ArrayList<HashMap<String, String>> items, Context context){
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

        // Only a missing row view is inflated. A recycled view already contains the three text
        // views looked up below.
        if(view == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_shop_pending_transactions, null);

        }

        TextView TextViewAmount =(TextView)view.findViewById(R.id.shop_transfer_amount);
        TextView TextViewRequestId =(TextView)view.findViewById(R.id.shop_transfer_request_id);
        TextView TextViewTime =(TextView)view.findViewById(R.id.shop_transfer_date);

        HashMap<String, String> hashMap = (HashMap<String, String>) getItem(i);
        final String Shop_Name = hashMap.get("Shop_Name");
        final String Shop_Phone = hashMap.get("Shop_Phone");
        final String Amount= hashMap.get("Amount");
        final String RequestID= hashMap.get("Request_ID");
        final String Time= hashMap.get("Time");

        // Uses the same parse pattern as the other shop adapters: 24-hour time in the device's
        // default locale and time zone.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date=null;
        try {
            date = sdf.parse(Time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // There is no weekday here, unlike the recharge lists. For example, 18:05:00 prints as
        // 06:05 PM after the day, full month and year.
        DateFormat print = new SimpleDateFormat("dd MMMM yyyy hh:mm aa");
        String timeStamp = date == null ? Time : print.format(date);


        TextViewTime.setText(timeStamp);
        TextViewAmount.setText(Amount);
        // Each text view is set on every bind, so a recycled row never keeps the values of its
        // previous position.
        TextViewRequestId.setText(RequestID);


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                Context context = viewGroup.getContext();
                Intent intent = new Intent(context,Shop_Pending_Request_Details.class);
                intent.putExtra("Shop_Name",Shop_Name);
                intent.putExtra("Shop_Phone",Shop_Phone);
                intent.putExtra("Amount",Amount);
                intent.putExtra("Request_ID",RequestID);
                // The original Time string is sent, so the details screen sees the stored format
                // and not the display form.
                intent.putExtra("Time",Time);
                context.startActivity(intent);

            }
        });

        return view;
    }
}
