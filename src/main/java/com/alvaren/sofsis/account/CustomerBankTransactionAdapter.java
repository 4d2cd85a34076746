/*
 * Shows a list of bank transfers, one string map per row, with each entry's date, amount and
 * transaction id. Tapping a row opens a details screen carrying all eight values of that entry.
 * The caller's list is kept by reference, so getCount, getItem and getView always read the
 * caller's current contents.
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

public class CustomerBankTransactionAdapter extends BaseAdapter implements ListAdapter{
    /**
     * The empty list is replaced in the constructor, so later changes the caller makes to its list
     * are seen by the next getCount and getView calls.
     */
    private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String,String>>();
    /**
     * One fade from full to 0.8 opacity, shared by the click listeners of every row.
     */
    private AlphaAnimation fadeAnimation ;
    private Context context;
    public CustomerBankTransactionAdapter (ArrayList<HashMap<String, String>> items, Context context){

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
        // Every position reports id 0, so rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row already holds the layout; only when none is offered is one inflated, with
        // no parent, so the list supplies its layout params.
        if(view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.list_customer_bank_transactions, null);
        }
        TextView dateView = (TextView) view.findViewById(R.id.customer_trans_to_bank_date);
        TextView amountView = (TextView) view.findViewById(R.id.customer_trans_to_bank_amount);
        TextView transIdView =(TextView) view.findViewById(R.id.customer_trans_to_bank_transaction_id);



        // The cast holds because each element is a string map. A position outside 0..getCount()-1
        // throws from ArrayList.get.
        HashMap<String, String> item = (HashMap<String, String>) getItem(position);

        final String accountHolder = item.get("Account_Holder");
        final String accountNumber  = item.get("Account_No");
        final String amount = item.get("Amount");
        final String bankName = item.get("Bank_Name");
        final String transactionId=item.get("Transaction_Id");
        final String requestId=item.get("Request_ID");
        final String requestTime=item.get("Request_Time");
        final String time = item.get("Time");



        // "Time" is read as "yyyy-MM-dd HH:mm:ss"; text that does not parse is shown as it is. Each
        // call builds its own formatter because SimpleDateFormat is not thread-safe.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Stays null when parsing fails, which picks the raw-text branch below.
        Date stamp = null;
        try {
            stamp = inputFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat date = new SimpleDateFormat("dd MMMM yyyy hh:mm aa");
        String dateString;
        // For example, a "Time" ending in 13:05:00 shows 01:05 PM, because hh is the 12-hour clock
        // and aa adds the marker; the month name follows the default locale.
        dateString = stamp == null ? time : date.format(stamp);


        dateView.setText(dateString);
        amountView.setText(amount);
        transIdView.setText(transactionId);



        // A fresh listener is set on each bind, replacing the one a recycled row carried, so the
        // extras match the entry now at this position.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                Context context= parent.getContext();
                Intent intent = new Intent(context, Customer_View_Bank_Transaction_Details.class);
                intent.putExtra("Account_Holder", accountHolder);
                intent.putExtra("Account_No", accountNumber);
                intent.putExtra("Amount", amount);
                intent.putExtra("Bank_Name", bankName);
                intent.putExtra("Transaction_Id", transactionId);
                intent.putExtra("Request_ID", requestId);
                intent.putExtra("Request_Time", requestTime);
                // Extras reuse the map's key names and pass the unformatted "Time" text, not the
                // display string.
                intent.putExtra("Time", time);

                context.startActivity(intent);

            }
        });


        return view;
    }
}
