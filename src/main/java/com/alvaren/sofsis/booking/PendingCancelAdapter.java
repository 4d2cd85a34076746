/*
 * Backs a list of pending cancellations, one row per map of string values, and lets the shop
 * approve a refund from a row. getView binds a row by copying its map into shared instance fields
 * through selectItem, then shows the customer name, amount, formatted booking time and payment id.
 * Tapping the accept button reloads the clicked row and asks for confirmation. On Yes, an
 * AsyncTask form-encodes thirteen values and posts them to ApiEndpoints.refundUrl(). The reply
 * text is stored in the result field, and showResult reads its Status to pick a dialog and close
 * the shared progress dialog.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingCancelAdapter extends BaseAdapter implements ListAdapter {

	/**
	 * The constructor replaces this empty list with the caller's own list object, not a copy.
	 */
	private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	private Context context;

	/**
	 * Set by showResult from the last element of the reply array and kept between calls.
	 */
	String status;

	/**
	 * Raw reply text handed over by the refund task and parsed by showResult.
	 */
	String result;
	ProgressDialog progressDialog;

	JSONArray resultArray = null;

	/**
	 * Shared copy of one row, filled by selectItem; whichever row was selected last wins, so each
	 * reader reloads its row first.
	 */
	String shopName;
	String shopPhone;
	String timeBooked;
	String customerName;
	String customerPhone;
	String itemName;
	String itemRate;
	String refundAmount;
	String seat;
	String payMethod;
	String paymentId;
	String cancelId;
	/**
	 * Filled in getView from AppConstants.configLowerC and sent as the last request value.
	 */
	String bookingRef;

	/**
	 * Tap feedback that animates alpha from 1.0 to 0.8; no duration is set on it here.
	 */
	private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.8f);

	/**
	 * Keeps the context used for inflating rows, building dialogs and starting activities.
	 */
	public PendingCancelAdapter(ArrayList<HashMap<String, String>> list, Context context) {
		this.items = list;
		this.context = context;

		if(list.isEmpty()){
			
		}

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
		return 0;
	}


	/**
	 * Reuses convertView when one is passed, otherwise inflates list_shop_cancel_pending; the
	 * lookups below run on every bind because a reused view may have shown another row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {

		View view = convertView;

		if (view == null) {

			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = vi.inflate(R.layout.list_shop_cancel_pending, null);
		}


		TextView customer = (TextView) view.findViewById(R.id.pending_cancel_customer_name);
		TextView itemcost = (TextView) view.findViewById(R.id.pending_cancel_amount);
		TextView bookedtime = (TextView) view.findViewById(R.id.pending_cancel_time);
		TextView cancelid = (TextView) view.findViewById(R.id.pending_cancel_booking_id);
		ImageButton accept = (ImageButton) view.findViewById(R.id.button_accept);

		// Loads this row into the shared fields before they are read for display.
		selectItem(position);

		Date date = null;
		// Booking times arrive as yyyy-MM-dd HH:mm:ss and are shown as dd MMMM yyyy hh:mm aa, so
		// an hour of 14 becomes 02 with PM.
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			date = inputFormat.parse(timeBooked);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMMM yyyy hh:mm aa");
		// If parsing failed, date stays null and the raw string is shown unchanged.
		String shownTime = date == null ? timeBooked : timeFormat.format(date);

		customer.setText(customerName);
		itemcost.setText(itemRate);
		bookedtime.setText(shownTime);
		cancelid.setText(paymentId);

		// Reassigned on every bind; the value current when submitRefund runs is the one sent.
		bookingRef = AppConstants.configLowerC;

		// The listener captures this call's position, and each bind sets a new listener, so a
		// reused view always acts on the row it now shows.
		accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(fadeAnimation);
				// The fields hold the last bound row; reload the row that was clicked.
				selectItem(position);
				// The dialog shows the refund amount and customer of the clicked row, and
				// setCancelable(false) stops back or outside taps from closing it, so the user
				// must pick Yes or No.
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle("Trimwell");
				alert.setIcon(R.mipmap.ic_launcher_icon);
				alert.setMessage("Click Yes to Refund Rs." + refundAmount + " to Customer:" + customerName + ".");
				alert.setCancelable(false);
				alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						// Rows drawn while the dialog was open have overwritten the fields.
						selectItem(position);
						submitRefund();

					}
				});
				alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
						dialog.cancel();
					}
				});

				alert.show();

			}
		});

		return view;
	}


	/**
	 * Copies twelve keys from the row map into the shared fields; a missing key leaves its field
	 * null. Callers must run it right before reading those fields.
	 */
	private void selectItem(int position) {

		HashMap<String, String> cancel = (HashMap<String, String>) getItem(position);

		shopName = cancel.get("Shop_Name");
		shopPhone = cancel.get("Shop_Phone");
		timeBooked = cancel.get("TimeBooked");
		customerName = cancel.get("Customer_Name");
		customerPhone = cancel.get("Customer_Phone");
		itemName = cancel.get("Item_Name");
		itemRate = cancel.get("Item_Rate");
		refundAmount = cancel.get("Refund_Amt");
		seat = cancel.get("Seat");
		payMethod = cancel.get("Pay_Method");
		paymentId = cancel.get("Payment_Id");
		cancelId = cancel.get("Cancel_Id");
	}


	/**
	 * Copies the shared fields into the task's arguments at call time, so later binds do not
	 * change the request being sent.
	 */
	private void submitRefund() {

		class RefundRequestTask extends AsyncTask<String, Void, String> {
			/**
			 * Set in doInBackground when any exception is thrown and read on the UI thread in
			 * onPostExecute.
			 */
			Boolean failed = false;

			@Override
			protected void onPreExecute(){
				super.onPreExecute();
				progressDialog = new ProgressDialog(context);
				progressDialog.setTitle("Trimwell");
				progressDialog.setIcon(R.mipmap.ic_launcher_icon);
				progressDialog.setMessage("Loading...");
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {

				String content;
				try {

					// These indexes must match the argument order at the execute call below, where
					// the customer values come before timeBooked.
					String shopName = params[0];
					String shopPhone = params[1];
					String customerName = params[2];
					String customerPhone = params[3];
					String timeBooked = params[4];
					String itemName = params[5];
					String itemRate = params[6];
					String refundAmount = params[7];
					String seat = params[8];
					String payMethod = params[9];
					String paymentId = params[10];
					String cancelId = params[11];
					String bookingRef = params[12];

					// Builds a form body of key=value pairs joined by &, each part UTF-8
					// URL-encoded; for example the value A B&C is sent as A+B%26C. A null value
					// makes encode throw, which lands in the catch below.
					String data = URLEncoder.encode(PendingBookingKeys.shopNameKey(), "UTF-8")
							+ "=" + URLEncoder.encode(shopName, "UTF-8");

					data += "&" + URLEncoder.encode(PendingBookingKeys.shopPhoneKey(), "UTF-8") + "="
							+ URLEncoder.encode(shopPhone, "UTF-8");

					data += "&" + URLEncoder.encode(PendingBookingKeys.customerNameKey(), "UTF-8") + "="
							+ URLEncoder.encode(customerName, "UTF-8");

					data += "&" + URLEncoder.encode(PendingBookingKeys.customerPhoneKey(), "UTF-8") + "="
							+ URLEncoder.encode(customerPhone, "UTF-8");

					data += "&" + URLEncoder.encode(PendingBookingKeys.bookedTimeKey(), "UTF-8") + "="
							+ URLEncoder.encode(timeBooked, "UTF-8");

					data += "&" + URLEncoder.encode(PendingBookingKeys.itemNameKey(), "UTF-8") + "="
							+ URLEncoder.encode(itemName, "UTF-8");

					data += "&" + URLEncoder.encode(PendingBookingKeys.itemRateKey(), "UTF-8") + "="
							+ URLEncoder.encode(itemRate, "UTF-8");

					data += "&" + URLEncoder.encode(PendingBookingKeys.refundAmountKey(), "UTF-8") + "="
							+ URLEncoder.encode(refundAmount, "UTF-8");

					data += "&" + URLEncoder.encode(PendingBookingKeys.seatKey(), "UTF-8") + "="
							+ URLEncoder.encode(seat, "UTF-8");

					data += "&" + URLEncoder.encode(PendingBookingKeys.payMethodKey(), "UTF-8") + "="
							+ URLEncoder.encode(payMethod, "UTF-8");

					data += "&" + URLEncoder.encode(PendingBookingKeys.paymentIdKey(), "UTF-8") + "="
							+ URLEncoder.encode(paymentId, "UTF-8");

					data += "&" + URLEncoder.encode(PendingBookingKeys.cancelIdKey(), "UTF-8") + "="
							+ URLEncoder.encode(cancelId, "UTF-8");

					data += "&" + URLEncoder.encode(PendingBookingKeys.key(), "UTF-8") + "="
							+ URLEncoder.encode(bookingRef, "UTF-8");

					String s = ApiEndpoints.refundUrl();
					URL url = new URL(s);
					URLConnection conn = url.openConnection();

					// setDoOutput(true) makes the connection send a body; on an HTTP URL that
					// turns the request into a POST.
					conn.setDoOutput(true);
					OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

					wr.write(data);
					// Flushing before reading sends the whole body first.
					wr.flush();

					// Opening the input stream waits for the server's reply, which is decoded with
					// the platform default charset.
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					StringBuilder sb = new StringBuilder();
					String line = null;

					// Read Server Response

					while ((line = reader.readLine()) != null) {
						// Append server response in string
						sb.append(line);
						// The loop stops after one append, so only the first line of the reply is
						// kept, and an empty reply yields an empty string.
						break;
					}

					// Append Server Response To Content String

					content = sb.toString();

				} catch (Exception ex) {
					// Any failure, from encoding or I/O, becomes a text starting with Exception:
					// instead of a thrown error.
					failed = true;
					content = new String("Exception: " + ex.getMessage());
				}

				return content;
			}

			@Override
			protected void onPostExecute(String result) {

				// There is no return here. The flow still reaches showResult, where the non-JSON
				// text fails parsing and the dialog is dismissed a second time.
				if (failed) {

					progressDialog.dismiss();

					Toast.makeText(context, "Connection failed ! ", Toast.LENGTH_SHORT).show();

				}

				// Prints the raw reply to standard output.
				System.out.println(result);

				// Hands the text to the adapter field that showResult parses.
				PendingCancelAdapter.this.result = result;

				showResult();

			}

		}

		RefundRequestTask requestRefund = new RefundRequestTask();
		requestRefund.execute(shopName, shopPhone, customerName, customerPhone, timeBooked, itemName, itemRate, refundAmount, seat, payMethod, paymentId, cancelId, bookingRef);
	}




	/**
	 * Expects a JSON object whose result array holds objects with a Status string, such as
	 * {"result":[{"Status":"Success"}]}.
	 */
	protected void showResult() {


		try {

			JSONObject jsonResponse = new JSONObject(result);
			resultArray = jsonResponse.getJSONArray("result");

			// Only the last element's Status survives the loop: with entries Failed then Success,
			// status ends as Success. With an empty array, status keeps its value from an earlier
			// call.
			for (int i = 0; i < resultArray.length(); i++) {

				JSONObject c = resultArray.getJSONObject(i);
				status = c.getString("Status");

			}

			// The status checks are exact, case-sensitive string matches.
			if (status.equals("Success")) {

				progressDialog.dismiss();

				AlertDialog.Builder dbuilder = new AlertDialog.Builder(context);

				dbuilder.setTitle("Success");
				dbuilder.setIcon(R.mipmap.ic_launcher_icon);
				dbuilder.setMessage("Rs." + refundAmount + " is Successfully Refunded to " + customerName + "'s Coinpod Account").setCancelable(false)

						.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {


								// FLAG_ACTIVITY_CLEAR_TOP returns to an existing
								// Shop_Cancel_Booking in the task and closes the activities above
								// it, instead of stacking another copy.
								Intent i = new Intent(context, Shop_Cancel_Booking.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(i);

							}

						});

				AlertDialog alert = dbuilder.create();
				alert.show();

			} else if (status.equals("Failed")) {

				progressDialog.dismiss();

				AlertDialog.Builder dbuilder2 = new AlertDialog.Builder(context);

				dbuilder2.setTitle("Failed !");
				dbuilder2.setIcon(R.mipmap.ic_launcher_icon);
				dbuilder2.setMessage("Failed to Refund. Please Try again later.").setCancelable(false)

						.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {

								dialog.cancel();

							}

						});

				AlertDialog failedDialog = dbuilder2.create();
				failedDialog.show();

			} else if (status.equals("no balance")) {

				progressDialog.dismiss();

				AlertDialog.Builder dbuilder = new AlertDialog.Builder(context);

				dbuilder.setTitle("No Balance");
				dbuilder.setIcon(R.mipmap.ic_launcher_icon);
				dbuilder.setMessage("Recharge Your Account and Try again.").setCancelable(false)

						.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {

								dialog.cancel();

							}

						});

				AlertDialog noBalanceDialog = dbuilder.create();
				noBalanceDialog.show();

			}else{

				progressDialog.dismiss();

			}


		}catch(JSONException e){
			e.printStackTrace();
			progressDialog.dismiss();
		}

	}
}
