/*
 * Shows a shop's transaction history as rows in a table. On creation it reads the shop's name and
 * phone from saved login preferences. A background task then posts them form-encoded to the
 * transactions URL and keeps only the first line of the reply. Back on the main thread, that text
 * is stored in the shared response field and parsed. The "Status" of the result entries decides
 * whether a dialog closes the screen, one table row is built per entry, or the progress dialog is
 * simply dismissed. The progress dialog is created before the request and dismissed by whichever
 * branch of the parse runs.
 */
package com.alvaren.sofsis.shop_account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvaren.sofsis.booking.R;
import com.alvaren.sofsis.booking.StringKeys;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop_All_Transactions extends AppCompatActivity {

    /**
     * Hold the values of the entry whose row is being built; each loop pass overwrites them.
     */
    String transactionType , amount , transactionId , time ;
    ProgressDialog progressDialog ;
    /**
     * response is written by onPostExecute just before showTransactions reads it; status ends up
     * holding the value taken from the result entries.
     */
    String response  , shopName , shopPhone , shopRegDate , status;
    JSONArray results = null ;
    TextView typeView , placeholderView , idView , dateView , debitView , creditView  ;

    /**
     * Passes shopName and shopPhone as the task's two params, so onCreate must have loaded them
     * before this runs.
     */
    private void loadTransactions(){

        class TransactionsFetchTask extends AsyncTask<String, String, String> {
            /**
             * Set in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute only
             * after doInBackground has returned.
             */
            Boolean error = false;

            @Override
            protected String doInBackground(String... params) {
                String outPut = "";
                try {
                    String shopName = params[0];
                    String shopPhone = params[1];

                    // Builds a form body; for example name "My Shop" and phone "123" give
                    // shop_name=My+Shop&shop_phone=123, since URLEncoder turns a space into a
                    // plus.
                    String data = URLEncoder.encode("shop_name", "UTF-8") + "=" +
                            URLEncoder.encode(shopName, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "=" +
                            URLEncoder.encode(shopPhone, "UTF-8");
                    String link = StringKeys.getShopTransactionsUrl();
                    URL url = new URL(link);
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    // Must be set before getOutputStream so the connection sends the written data
                    // as a request body.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(
                            conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read only the first line of the server response
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                        // Any lines after the first are dropped, so the JSON parse later sees only
                        // that first line.
                        break;
                    }

                    outPut = sb.toString();

                } catch (Exception e) {
                    error = true;
                    // On failure the returned text is this message rather than JSON, so the parse
                    // in showTransactions throws and lands in its catch block.
                    outPut = new String("Exception: " + e.getMessage());

                }
                return outPut;
            }

            @Override
            protected void onPostExecute(String result) {
                if (error) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),
                            "Connection failed ! ", Toast.LENGTH_SHORT)
                            .show();
                }

                System.out.println(result);
                // The result is handed on even after an error, so showTransactions is always the
                // step that dismisses the dialog on a non-error path.
                response = result;
                showTransactions();

            }

            @Override
            protected void onPreExecute() {

                super.onPreExecute();
                // Kept in an activity field so showTransactions can dismiss it later; not
                // cancelable, so the user cannot close it while loading.
                progressDialog = new ProgressDialog(
                        Shop_All_Transactions.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setCancelable(false);

                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);

                progressDialog.show();
            }
        }

        TransactionsFetchTask transactionsFetchTask = new TransactionsFetchTask();
        transactionsFetchTask.execute(shopName,shopPhone);

    }

    /**
     * Expects an object with a "result" array whose entries each carry "Status". It runs on the
     * main thread from onPostExecute.
     */
    protected void showTransactions(){
        try {
            JSONObject jsonObject = new JSONObject(response);
            results = jsonObject.getJSONArray("result");

            // After the loop status holds the last entry's value. An empty array leaves status as
            // it was, null on the first run, which falls through to the final else.
            for (int i=0 ; i < results.length() ; i++){
                JSONObject cr = results.getJSONObject(i);
                status = cr.getString("Status");
            }

            // With the constant first, a null status simply fails the comparison instead of
            // throwing.
            if ("no data".equals(status)){
                progressDialog.dismiss();

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                        Shop_All_Transactions.this);
                builder.setTitle("E-Salon");
                builder
                        .setIcon(R.mipmap.ic_launcher_icon)
                        .setMessage("No data Available.")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Closes this screen once the user acknowledges that there
                                        // is no data.
                                        finish();
                                        dialog.cancel();
                                    }
                                });
                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();
            }

            else if ("Success".equals(status)){

                TableLayout table = (TableLayout) findViewById(R.id.TableTransactions);

                for (int i=0 ; i < results.length() ; i++){

                    JSONObject c = results.getJSONObject(i);

                    // Every entry must have all five keys. getString throws JSONException on a
                    // missing one, which ends the loop with the earlier rows already added.
                    status = c.getString("Status");
                    transactionType = c.getString("Transaction");
                    amount = c.getString("Amount");
                    transactionId = c.getString("Transaction_Id");
                    time = c.getString("Time");


                    // Reorders year-month-day with time into day-month-year without time. If
                    // parsing fails, dateObj stays null and the raw time string is shown instead.
                    SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dateObj = null;
                    try {
                        dateObj = curFormater.parse(time);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    SimpleDateFormat postFormater = new SimpleDateFormat("dd-MM-yyyy");
                    String newDateStr = dateObj == null ? time : postFormater.format(dateObj);


                    final TableRow tbrow = new TableRow(this);
                    tbrow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT));


                    typeView = new TextView(this);
                    placeholderView = new TextView(this);
                    debitView = new TextView(this);
                    creditView = new TextView(this);
                    idView = new TextView(this);
                    dateView = new TextView(this);


                    typeView.setText(transactionType);
                    dateView.setText(newDateStr);
                    idView.setText(transactionId);

                    // Booking, Shop Recharge and Cancel Booking put the amount in the debit
                    // column, while Customer Recharge and Transfer To Bank put it in credit. Any
                    // other type leaves both columns with no text.
                    if(transactionType.equals("Booking")){
                        debitView.setText(amount);
                        creditView.setText("");
                    }

                    else if (transactionType.equals("Shop Recharge")){
                        debitView.setText(amount);
                        creditView.setText("");
                    }

                    else if (transactionType.equals("Customer Recharge")){
                        debitView.setText("");
                        creditView.setText(amount);
                    }

                    else if (transactionType.equals("Cancel Booking")){
                        debitView.setText(amount);
                        creditView.setText("");
                    }

                    else if (transactionType.equals("Transfer To Bank")){
                        debitView.setText("");
                        creditView.setText(amount);
                    }




                    typeView.setPadding(5, 5, 5, 5);
                    debitView.setPadding(5, 5, 5, 5);
                    creditView.setPadding(5, 5, 5, 5);
                    dateView.setPadding(5, 5, 5, 5);
                    typeView.setPadding(5, 5, 5, 5);


                    idView.setTextColor(Color.parseColor("#051563"));
                    typeView.setTextColor(Color.parseColor("#051563"));
                    debitView.setTextColor(Color.parseColor("#051563"));
                    creditView.setTextColor(Color.parseColor("#051563"));
                    dateView.setTextColor(Color.parseColor("#051563"));

                    tbrow.setBackgroundResource(R.drawable.row_boarder);

                    // The order of addView calls sets the column order: date, type, debit, credit,
                    // id.
                    tbrow.addView(dateView);
                    tbrow.addView(typeView);
                    tbrow.addView(debitView);
                    tbrow.addView(creditView);
                    tbrow.addView(idView);


                    // Inserting at index i keeps rows in response order and places them before any
                    // rows the table already holds.
                    table.addView(tbrow, i);

                }
                progressDialog.dismiss();
            }

            else {
                // Any other status only closes the progress dialog and leaves the table unchanged.
                progressDialog.dismiss();
            }


        } catch (JSONException e) {
            e.printStackTrace();
            // Reached for malformed JSON, a missing key, or the exception text from a failed
            // connection. The dialog is still dismissed so the screen does not stay blocked.
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__all__transactions);

        // Missing preference values default to empty strings, which are still sent in the request.
        SharedPreferences sharedPreferences = getSharedPreferences("Shop_Login_Details", MODE_PRIVATE);
        shopName = sharedPreferences.getString("SName", "");
        shopPhone = sharedPreferences.getString("SPhone", "");
        shopRegDate = sharedPreferences.getString("SRegDate", "");



        // Called last so the shop details above are already set when the task starts.
        loadTransactions();
    }
}
