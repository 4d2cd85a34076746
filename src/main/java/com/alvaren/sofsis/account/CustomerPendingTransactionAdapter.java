/*
 * Lists pending transfer requests from string maps, showing amount, request id and a readable date
 * for each. A tap on a row starts the pending-request details screen with that row's five values
 * as extras. getView reuses recycled rows and rebinds both text and click handling every time.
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

public class CustomerPendingTransactionAdapter extends BaseAdapter implements ListAdapter{
    /**
     * Replaced by the caller's list in the constructor; the adapter reads that same list
     * afterwards.
     */
    private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String,String>>();
    private AlphaAnimation fadeAnimation ;
    private Context context;
    public CustomerPendingTransactionAdapter (ArrayList<HashMap<String, String>> items, Context context){

        // A single animation object is shared by every row's listener; it fades to 0.8 opacity.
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
        // All rows share id 0; only the position identifies a row.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflation happens only when the list offers no recycled row to reuse.
        if(view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.list_customer_pending_transactions, null);
        }
        TextView amountView = (TextView) view.findViewById(R.id.customer_transfer_amount);
        TextView requestIdView = (TextView) view.findViewById(R.id.customer_transfer_request_id);
        TextView dateView = (TextView) view.findViewById(R.id.customer_transfer_date);


        // Each element is a string map; a key absent from the map yields null, which flows through
        // to the views and the extras.
        HashMap<String, String> item = (HashMap<String, String>) getItem(position);

        final String customerName = item.get("Customer_Name");
        final String customerPhone  = item.get("Customer_Phone");
        final String amount = item.get("Amount");
        final String requestId = item.get("Request_ID");
        final String time = item.get("Time");


        // "Time" is read with this pattern; text that does not parse is shown as it is. The formatter
        // is local because SimpleDateFormat is not thread-safe.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Remains null on a ParseException, so the raw text is shown instead.
        Date stamp = null;
        try {
            stamp = inputFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat date = new SimpleDateFormat("dd MMMM yyyy hh:mm aa");
        String dateString;
        // With dd MMMM yyyy hh:mm aa, a time of 09:30:00 becomes 09:30 AM and 21:30:00 becomes
        // 09:30 PM, after the day and the full month name.
        dateString = stamp == null ? time : date.format(stamp);


        amountView.setText(amount);
        requestIdView.setText(requestId);
        dateView.setText(dateString);


        // Set anew on every bind so a reused row never keeps the previous entry's values.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                // The activity is started from the list's context, not the one held by the
                // adapter.
                Context context= parent.getContext();
                Intent intent = new Intent(context, Customer_Pending_Request_Details.class);
                intent.putExtra("Customer_Name", customerName);
                intent.putExtra("Customer_Phone", customerPhone);
                intent.putExtra("Amount", amount);
                intent.putExtra("Request_ID", requestId);
                intent.putExtra("Time", time);
                context.startActivity(intent);

            }
        });


        return view;
    }
}
