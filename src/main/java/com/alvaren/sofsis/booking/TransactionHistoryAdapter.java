/*
 * Backs a ListView of past transactions, each row a HashMap of strings keyed by names such as
 * "Shop_Name" and "Transaction_Time". getView fills a recycled or newly inflated list_transaction
 * row with the shop name, phone and a reformatted transaction time, then attaches a click
 * listener. A tap fades the row, reads the same map again by position and reformats the booked and
 * transaction times. It then opens Customer_Transactions with the map's values as extras under the
 * same key names.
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

public class TransactionHistoryAdapter extends BaseAdapter implements ListAdapter {
    /**
     * The empty list created here is replaced in the constructor, which keeps the caller's list by
     * reference, so later changes to that list reach the rows on the next getView.
     */
    private ArrayList<HashMap<String,String>> transactions = new ArrayList<HashMap<String,String>>();
    private Context context;
    /**
     * One animation instance, fading from full opacity to 0.8, is shared by every row's click.
     */
    private AlphaAnimation fade_animation = new AlphaAnimation(1f, 0.8f);

    public TransactionHistoryAdapter(ArrayList<HashMap<String, String>> transaction_list, Context context) {
        this.transactions = transaction_list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public Object getItem(int pos) {
        return transactions.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so ids cannot tell rows apart and only the position identifies
        // an entry.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View list_transaction = convertView;
        // A recycled row is reused as is, and only a null convertView inflates a new one. The
        // texts and listener are reset below either way, so nothing from the old row stays.
        if (convertView == null) {
            LayoutInflater layout_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            list_transaction = layout_inflater.inflate(R.layout.list_transaction, null);
        }

        TextView shop_name = (TextView)list_transaction.findViewById(R.id.transaction_shop_name);
        TextView shop_phone = (TextView)list_transaction.findViewById(R.id.transaction_shop_phone);
        TextView transaction_time = (TextView)list_transaction.findViewById(R.id.transaction_time);

        HashMap<String, String> transactions_map = (HashMap<String, String>)getItem(position);
        String shop_name_string = transactions_map.get("Shop_Name");
        String shop_phone_string = transactions_map.get("Shop_Phone");
        String transaction_time_string = transactions_map.get("Transaction_Time");
        String transaction_time_text = null;

        // The stored "Transaction_Time" should follow "yyyy-MM-dd HH:mm:ss"; other text is shown as
        // stored. New formatters per call avoid sharing a SimpleDateFormat between threads.
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date parsedDate = null;
        try {
            parsedDate = originalFormat.parse(transaction_time_string);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
        // With "hh:mm aa", a stored time of 14:05:00 becomes 02:05 PM in an English locale, and
        // the date parts are reordered day first; text that failed to parse is displayed
        // unchanged.
        transaction_time_text = parsedDate == null ? transaction_time_string : targetFormat.format(parsedDate);

        shop_name.setText(shop_name_string);
        shop_phone.setText(shop_phone_string);
        transaction_time.setText(transaction_time_text);

        // A new listener is set on every call, replacing the recycled row's, so position refers to
        // this row.
        list_transaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(fade_animation);
                // The map is read again at tap time rather than captured at bind, so the extras
                // reflect the entry at that position when it is tapped.
                HashMap<String, String> transaction_info = (HashMap<String, String>)getItem(position);

                String shop_name = transaction_info.get("Shop_Name");
                String shop_phone = transaction_info.get("Shop_Phone");
                String time_booked = transaction_info.get("Time_Booked");
                String seat_id = transaction_info.get("Seat");
                String item_name =  transaction_info.get("Item_Name");
                String item_rate = transaction_info.get("Item_Rate");
                String total_price = transaction_info.get("Total");
                String payment_method = transaction_info.get("Pay_Method");
                String payment_id = transaction_info.get("Payment_Id");
                String transaction_time = transaction_info.get("Transaction_Time");

                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date time_booked_date = null, transaction_time_date = null;
                // Both parses share one try: if Time_Booked fails, Transaction_Time is never
                // parsed, so both stay null and both are passed on as stored text.
                try {
                    time_booked_date = originalFormat.parse(time_booked);
                    transaction_time_date = originalFormat.parse(transaction_time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy");
                // The month is written out by name in the default locale before being passed as an
                // extra; a time that does not parse is passed as stored.
                SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMMM yyyy hh:mm aa");
                String time_booked_string = time_booked;
                if (time_booked_date != null) {
                    time_booked_string = formatDate.format(time_booked_date);
                    time_booked_string = targetFormat.format(time_booked_date);
                }
                String transaction_time_string = transaction_time;
                if (transaction_time_date != null) {
                    transaction_time_string = formatDate.format(transaction_time_date);
                    transaction_time_string = targetFormat.format(transaction_time_date);
                }

                // The parent's context starts the detail screen; this local shadows the adapter's
                // context field.
                Context context = parent.getContext();
                Intent detail_intent = new Intent(context, Customer_Transactions.class);
                // Extras use the same keys as the map, so Customer_Transactions reads "Shop_Name",
                // "Time_Booked" and the rest by those names; the two time extras carry the
                // reformatted text.
                detail_intent.putExtra("Shop_Name", shop_name);
                detail_intent.putExtra("Shop_Phone", shop_phone);
                detail_intent.putExtra("Time_Booked", time_booked_string);
                detail_intent.putExtra("Seat", seat_id);
                detail_intent.putExtra("Item_Name", item_name);
                detail_intent.putExtra("Item_Rate", item_rate);
                detail_intent.putExtra("Total", total_price);
                detail_intent.putExtra("Pay_Method", payment_method);
                detail_intent.putExtra("Payment_Id", payment_id);
                detail_intent.putExtra("Transaction_Time", transaction_time_string);
                context.startActivity(detail_intent);
            }
        });
        return list_transaction;
    }
}
