/*
 * Turns a list of string maps, one per account statement entry, into list rows that show the
 * entry's type, id, date and amount. The list view asks getCount for the row count and calls
 * getView for each position; getView gets the map back through getItem, reads its keys, reformats
 * the time and applies the colour rules. The adapter keeps the caller's list object itself rather
 * than a copy, so the rows follow whatever that list holds when the view next asks. Rows get no
 * click handler in this adapter.
 */
package com.alvaren.sofsis.shop_account;

import android.content.Context;
import android.graphics.Color;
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

public class ShopAccountStatementAdapter extends BaseAdapter implements ListAdapter {
    /**
     * The constructor replaces this with its argument. getView reads the keys Transaction, Amount,
     * Transaction_Id and Time from each map, and reads Cancelled_By as well for cancelled
     * bookings.
     */
    private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    private AlphaAnimation clickAnimation = new AlphaAnimation(1.0f, 0.8f);
    private Context context=null;
    public ShopAccountStatementAdapter(ArrayList<HashMap<String, String>> items, Context context){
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
        // Returns the map stored at that list position. An index outside 0 to size-1 makes
        // ArrayList throw IndexOutOfBoundsException.
        return items.get(i);
    }
    @Override
    public long getItemId(int i) {
        return 0;
    }
    @Override
    public View getView(int i, View view, final ViewGroup viewGroup) {

        // Recycled rows skip inflation. The label, id, date and amount are always rebound.
        if(view == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_shop_account_statement, null);

        }

        TextView textViewTransaction =(TextView)view.findViewById(R.id.shop_account_statement_transaction);
        TextView textViewTransactionId =(TextView)view.findViewById(R.id.shop_account_statement_transaction_id);
        TextView textViewTime =(TextView)view.findViewById(R.id.shop_account_statement_transaction_time);
        TextView textViewAmount =(TextView)view.findViewById(R.id.shop_account_statement_transaction_amount);

        HashMap<String, String> hashMap = (HashMap<String, String>) getItem(i);
        final String Transaction = hashMap.get("Transaction");
        final String Amount = hashMap.get("Amount");
        final String Transaction_Id= hashMap.get("Transaction_Id");
        final String Time= hashMap.get("Time");
        final String Cancelled_By= hashMap.get("Cancelled_By");


        // Time is read as a 24-hour timestamp in the device's default locale and time zone. The
        // parser is lenient by default, so a field out of range rolls over into the next field
        // instead of failing.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date=null;
        try {
            date = sdf.parse(Time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Only the date is kept for display, with the month written out in full, so the entry's
        // time of day does not appear in the row.
        DateFormat print = new SimpleDateFormat("dd-MMMM-yyyy");
        // If parsing failed, date is still null and the raw Time string is shown as it came.
        String timeStamp = date == null ? Time : print.format(date);

        textViewTransaction.setText(Transaction);
        textViewTransactionId.setText(Transaction_Id);
        textViewTime.setText(timeStamp);
        // The amount is cleared first because of recycled rows: a type that sets no amount would
        // otherwise keep the figure from the row's previous position.
        textViewAmount.setText(null);



        // Green marks Booking and Shop Recharge; red marks Customer Recharge, shop-cancelled
        // bookings and bank transfers. Any other type, and a cancellation by anyone but "Shop",
        // shows no amount.
        if(Transaction.equals("Booking")){
            textViewAmount.setText(Amount);
            textViewAmount.setTextColor(Color.parseColor("#0c7209"));
        }else if(Transaction.equals("Shop Recharge")){
            // The label is renamed only after the comparison is made, so the checks above and
            // below still test the raw Transaction value from the map.
            textViewTransaction.setText("Shop Adv.Payment");
            textViewAmount.setText(Amount);
            textViewAmount.setTextColor(Color.parseColor("#0c7209"));
        }else if(Transaction.equals("Customer Recharge")){
            textViewTransaction.setText("Customer Adv.Payment");
            textViewAmount.setText(Amount);
            textViewAmount.setTextColor(Color.parseColor("#ba0938"));
        }else if(Transaction.equals("Cancel Booking")){
            // A cancelled booking shows its amount only when Cancelled_By equals "Shop" exactly,
            // including case.
            if(Cancelled_By.equals("Shop")){
                textViewAmount.setText(Amount);
                textViewAmount.setTextColor(Color.parseColor("#ba0938"));
            }
        }else if(Transaction.equals("Transfer To Bank")){
            textViewAmount.setText(Amount);
            textViewAmount.setTextColor(Color.parseColor("#ba0938"));
        }

        return view;
    }
}
