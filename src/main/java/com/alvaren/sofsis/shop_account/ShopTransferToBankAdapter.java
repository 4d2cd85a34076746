/*
 * Lists bank transfers, one map per transfer, as rows of date, amount and transaction id, and
 * opens Shop_View_Tans_ToBank_Details when a row is tapped. getView reads eight keys. Account
 * holder, account number, bank name, request id and request time are never shown; they exist only
 * to be copied into the intent. Each bind inflates the row layout only when no view is recycled,
 * rebinds the three text views and replaces the click listener with one over the current row's
 * values. The caller's list is used directly, not copied.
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

public class ShopTransferToBankAdapter extends BaseAdapter implements ListAdapter {
    private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    private AlphaAnimation clickAnimation = new AlphaAnimation(1.0f, 0.8f);
    private Context context=null;
    public ShopTransferToBankAdapter(ArrayList<HashMap<String, String>> items, Context context){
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
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_shop_trans_to_bank, null);

        }
        // The view is named for the date but receives the full formatted date and 12-hour time.
        TextView textViewDate = (TextView)view.findViewById(R.id.trans_to_bank_date);
        TextView textViewAmount = (TextView)view.findViewById(R.id.trans_to_bank_amount);
        TextView textViewTransactionId = (TextView)view.findViewById(R.id.trans_to_bank_transaction_id);

        HashMap<String, String> hashMap = (HashMap<String, String>) getItem(i);
        final String AccountHolder = hashMap.get("Account_Holder");
        final String AccountNo = hashMap.get("Account_No");
        final String Amount= hashMap.get("Amount");
        final String BankName = hashMap.get("Bank_Name");
        final String TransactionId= hashMap.get("Transaction_Id");
        final String RequestId= hashMap.get("Request_ID");
        // Request_Time is sent on unchanged and never parsed. Only Time goes through the date
        // formats below.
        final String RequestTime= hashMap.get("Request_Time");
        final String Time= hashMap.get("Time");


        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date=null;
        try {
            date = sdf.parse(Time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // For example, 07:30:00 prints as 07:30 AM after the day, the full month name and the
        // year, with no weekday.
        DateFormat print = new SimpleDateFormat("dd MMMM yyyy hh:mm aa");
        String timeStamp = date == null ? Time : print.format(date);


        textViewDate.setText(timeStamp);
        textViewAmount.setText(Amount);
        // A missing Transaction_Id key gives null, and the TextView then shows empty text.
        textViewTransactionId.setText(TransactionId);


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                Context context = viewGroup.getContext();
                // The listener captures this row's values at bind time, so tapping a recycled view
                // opens the entry it currently shows.
                Intent intent = new Intent(context,Shop_View_Tans_ToBank_Details.class);
                intent.putExtra("Account_Holder",AccountHolder);
                intent.putExtra("Account_No",AccountNo);
                intent.putExtra("Amount",Amount);
                intent.putExtra("Bank_Name",BankName);
                intent.putExtra("Transaction_Id",TransactionId);
                intent.putExtra("Request_ID",RequestId);
                intent.putExtra("Request_Time",RequestTime);
                // Request_Time and Time are both sent raw, so the details screen does its own
                // formatting.
                intent.putExtra("Time",Time);
                context.startActivity(intent);
            }
        });

        return view;
    }
}
