/*
 * Lists completed refunds, one row per map of string values, showing shop name, shop phone and
 * refund time. Each getView call reads its row map directly, with no state shared between rows.
 * Tapping a row rereads that map and reformats the booking and refund times. It then starts
 * Customer_Refund_Details with the values as intent extras under the same key names.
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

public class RefundListAdapter extends BaseAdapter implements ListAdapter {

	/**
	 * The constructor replaces this empty list with the caller's own list object.
	 */
	private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	private Context context;

	private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.8f);

	public RefundListAdapter(ArrayList<HashMap<String, String>> list, Context context) {
		this.items = list;
		this.context = context;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0.
		return 0;
	}



	/**
	 * Inflates list_refund only when no reused view is passed; the text fields are set on every
	 * call because a reused view may hold another row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {

		View view = convertView;

		if (view == null) {

			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = vi.inflate(R.layout.list_refund, null);
		}

		TextView shop_name = (TextView) view.findViewById(R.id.refund_shop_name);
		TextView shop_phone = (TextView) view.findViewById(R.id.refund_shop_phone);
		TextView refund_time = (TextView) view.findViewById(R.id.refund_time);

		HashMap<String, String> refunds = (HashMap<String, String>) getItem(position);

		String shopName = refunds.get("Shop_Name");
		String shopPhone = refunds.get("Shop_Phone");
		String refundTime = refunds.get("Refund_Time");
		Date date = null;
		// Refund_Time arrives as yyyy-MM-dd HH:mm:ss and the row shows it as dd-MM-yyyy hh:mm aa,
		// so an hour of 14 appears as 02 with PM.
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			date = inputFormat.parse(refundTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat timeFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
		String shownRefundTime = timeFormat.format(date);
		shop_name.setText(shopName);
		shop_phone.setText(shopPhone);
		refund_time.setText(shownRefundTime);
		// The whole row is the click target; the listener captures this call's position and
		// rereads the map when tapped, so the extras hold the values current at tap time.
		view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				v.startAnimation(fadeAnimation);

				HashMap<String, String> refunds = (HashMap<String, String>) getItem(position);
				String shopName = refunds.get("Shop_Name");
				String shopPhone = refunds.get("Shop_Phone");
				String time = refunds.get("Time_Booked");
				String seatNo = refunds.get("Seat");
				String itemName = refunds.get("Item_Name");
				String itemRate = refunds.get("Item_Rate");
				String refundAmt = refunds.get("Refund_Amt");
				String payMethod = refunds.get("Pay_Method");
				String paymentId = refunds.get("Payment_Id");
				String cancelId = refunds.get("Cancel_Id");
				String refund_time = refunds.get("Refund_Time");
				Date date = null;
				Date refundDate = null;
				SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					// Both times are parsed in one try block, so if Time_Booked fails to parse,
					// Refund_Time is not parsed.
					date = inputFormat.parse(time);
					refundDate = inputFormat.parse(refund_time);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
				// The detail screen gets the long form dd MMMM yyyy hh:mm aa, with the month name
				// spelled out.
				SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMMM yyyy hh:mm aa");
				String datename = dateFormat.format(date);
				String timename = timeFormat.format(date);
				String refundDatename = dateFormat.format(refundDate);
				String refundTimename = timeFormat.format(refundDate);

				// Starts the activity with the list view's own context.
				Context context = parentView.getContext();

				// Only Time_Booked and Refund_Time are reformatted; every other extra passes the
				// map value as it is, or null for a missing key.
				Intent intent = new Intent(context, Customer_Refund_Details.class);
				intent.putExtra("Shop_Name", shopName);
				intent.putExtra("Shop_Phone", shopPhone);
				intent.putExtra("Time_Booked", timename);
				intent.putExtra("Seat", seatNo);
				intent.putExtra("Item_Name", itemName);
				intent.putExtra("Item_Rate", itemRate);
				intent.putExtra("Refund_Amt", refundAmt);
				intent.putExtra("Pay_Method", payMethod);
				intent.putExtra("Payment_Id", paymentId);
				intent.putExtra("Cancel_Id", cancelId);
				intent.putExtra("Refund_Time", refundTimename);

				context.startActivity(intent);

			}});

		return view;
	}

}
