/*
 * Backs a list of shops, each a string map, and binds its name, type and address into list_shops
 * rows. Tapping a row opens Customer_View_Shop_Details with the shop's fields as extras. Tapping a
 * row's favourite button asks for confirmation; addToFavourites then posts the stored customer
 * name and phone with the shop's name and phone in a background task. handleAddResponse turns the
 * reply's status into a toast. The favourite flow hands its data over through instance fields set
 * in the click handler, and the progress dialog opened by the task is closed in showResult or
 * handleAddResponse.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopListAdapter extends BaseAdapter implements ListAdapter {
    /**
     * Replaced by the caller's list in the constructor, so the empty list created here is never
     * used.
     */
    private ArrayList<HashMap<String, String>> shops = new ArrayList<HashMap<String, String>>();
    JSONArray results = null;
    private Context context;
    ImageButton favoriteButton;
    /**
     * One animation, fading from full to 0.8 opacity, shared by every row and every favourite
     * button.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1, 0.8f);
    /**
     * Created in AddFavouriteTask.onPreExecute and dismissed once the reply has been handled.
     */
    ProgressDialog progressDialog;
    /**
     * Name of the shop whose favourite button was tapped last, read when addToFavourites starts
     * its task.
     */
    String shopName;
    String response;
    /**
     * Phone of the shop chosen for a favourite; kept apart from shopPhone, which each row bind
     * overwrites.
     */
    String selectedShopPhone;
    /**
     * Customer details read from preferences at the moment the favourite button is tapped.
     */
    String customerPhone;
    String customerName;
    /**
     * Status of the last element in the add-favourite reply.
     */
    String status;
    /**
     * Phone of the row bound most recently; the favourite flow sends selectedShopPhone instead.
     */
    String shopPhone;

    /**
     * Keeps the given list by reference rather than copying it.
     */
    public ShopListAdapter(ArrayList<HashMap<String, String>> list, Context context) {
        this.shops = list;
        this.context = context;
        if(list.isEmpty()){

        }
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public Object getItem(int pos) {
        return shops.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
        //just return 0 if your list items do not have an Id variable.
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Reuses a recycled row when the list offers one and inflates list_shops only otherwise;
        // all three texts are set again below, so a reused row shows no stale values.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_shops, null);
        }

        TextView s_Title = (TextView) view.findViewById(R.id.s_Title);
        TextView s_Type = (TextView) view.findViewById(R.id.s_Type);
        TextView s_Address = (TextView) view.findViewById(R.id.s_Address);
        // The field is overwritten on every bind, so its listener is attached here while it still
        // points at this row's button.
        favoriteButton = (ImageButton) view.findViewById(R.id.favorite_shop_btn);
        final HashMap<String, String> shop = (HashMap<String, String>) getItem(position);

        // This local shadows the shopName field, so binding a row never changes the shop chosen
        // for a favourite.
        final String shopName = shop.get("Shop_Name");
        shopPhone = shop.get("Shop_Phone");
        final String shopType = shop.get("Shop_Type");
        final String shopAddress = shop.get("Shop_Address");

        s_Title.setText(shopName);
        s_Type.setText(shopType);
        s_Address.setText(shopAddress);

        // position is final, so each listener reads the map of the row it was bound for; listeners
        // on a recycled row are replaced on every bind.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                // Reads the map again at click time, and also forwards the fields the row does not
                // show: holiday, opening and closing times, seats, break and coordinates.
                HashMap<String, String> shop = (HashMap<String, String>) getItem(position);
                String shopName = shop.get("Shop_Name");
                String shopPhone = shop.get("Shop_Phone");
                String shopAddress = shop.get("Shop_Address");
                String shopType = shop.get("Shop_Type");
                String shopHoliday = shop.get("Shop_Holiday");
                String shopOpen = shop.get("Shop_Open");
                String shopClose = shop.get("Shop_Close");
                String shopSeat = shop.get("Shop_Seat");
                String shopLatitude = shop.get("Shop_Latitude");
                String shopLongitude = shop.get("Shop_Longitude");

                 // Starts the details activity from the parent's context; keys missing from the
                 // map are put as null extras.
                 final Context context=parent.getContext();
                 Intent intent=new Intent(context, Customer_View_Shop_Details.class);
                 intent.putExtra("Shop_Name",shopName);
                 intent.putExtra("Shop_Phone",shopPhone);
                 intent.putExtra("Shop_Address",shopAddress);
                 intent.putExtra("Shop_Type",shopType);
                 intent.putExtra("Shop_Break",shop.get("Shop_Break"));
                 intent.putExtra("Shop_Holiday",shopHoliday);
                 intent.putExtra("Shop_Open",shopOpen);
                 intent.putExtra("Shop_Close",shopClose);
                 intent.putExtra("Shop_Seat",shopSeat);
                 intent.putExtra("Shop_Latitude",shopLatitude);
                 intent.putExtra("Shop_Longitude",shopLongitude);

                 context.startActivity(intent);
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                HashMap<String, String> shop = (HashMap<String, String>) getItem(position);
                // Writes the field rather than the shadowing local, so addToFavourites sends this
                // row's shop.
                ShopListAdapter.this.shopName = shop.get("Shop_Name");
                selectedShopPhone = shop.get("Shop_Phone");

                //Get customer name and phone from preferences
                SharedPreferences preferences = context.getSharedPreferences("Customer_Login_Details", Context.MODE_PRIVATE);
                // Read at tap time, so the current login is used; missing keys become empty
                // strings.
                customerPhone = preferences.getString("CPhone", "");
                customerName = preferences.getString("CName", "");

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Add to Favourite?");
                builder.setMessage("Do you want to add this shop to your Favourites?")
                        .setIcon(R.mipmap.ic_launcher_icon)
                        .setCancelable(true)
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Only Yes starts the request, and both buttons then close the
                                // dialog with cancel.
                                addToFavourites();
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        return view;
    }

    private void addToFavourites() {
        // Raw AsyncTask whose params are cast back to the String[] given to execute, in the order
        // customer name, customer phone, shop name, shop phone.
        class AddFavouriteTask extends AsyncTask {
            /**
             * Set on the worker thread when the request throws, and read in showResult on the main
             * thread.
             */
            Boolean failed = false;

            @Override
            protected Object doInBackground(Object[] params) {
                return (sendRequest((String[]) params));
            }

            @Override
            protected void onPostExecute(Object pack) {
                showResult((String) pack);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                // Not cancelable, so it stays on screen until the reply handling dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            protected String sendRequest(String... params) {
                String url = ApiEndpoints.addFavouriteShopUrl();
                String result = null;
                URL url1;
                try {
                    String cname = params[0];
                    String cphone = params[1];
                    String sname = params[2];
                    String sphone = params[3];

                    // Form-urlencoded body with the keys cname, cphone, sname and sphone; for
                    // example, a shop named Cut & Go is sent as sname=Cut+%26+Go.
                    String data = URLEncoder.encode("cname", "UTF-8") + "=" + URLEncoder.encode(cname, "UTF-8");
                    data += "&" + URLEncoder.encode("cphone", "UTF-8") + "=" + URLEncoder.encode(cphone, "UTF-8");
                    data += "&" + URLEncoder.encode("sname", "UTF-8") + "=" + URLEncoder.encode(sname, "UTF-8");
                    data += "&" + URLEncoder.encode("sphone", "UTF-8") + "=" + URLEncoder.encode(sphone, "UTF-8");

                    url1 = new URL(url);
                    URLConnection conn = url1.openConnection();
                    System.out.println(data);
                    // With output enabled, writing the body makes an HTTP request a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();

                    // Opening the input stream completes the request and waits for the reply.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    // Only the first line of the reply is kept, so the JSON has to arrive on one
                    // line.
                    String line = reader.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                } catch (Exception e) {
                    // Any exception is turned into a returned Exception: message instead of being
                    // thrown.
                    failed = true;
                    result = new String("Exception: " + e.getMessage());
                }

                return result;
            }

            /**
             * On failure this dismisses the dialog and shows a toast, then still passes the
             * message on to handleAddResponse.
             */
            protected void showResult(String result) {
                if (failed) {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }


                System.out.println(result);
                response = result;
                handleAddResponse();
            }
        }

        // The arguments are read from the fields at the moment execute is called, so they reflect
        // the button tapped last.
        new AddFavouriteTask().execute(
                new String[]{customerName,customerPhone, shopName, selectedShopPhone}
        );
    }

    /**
     * Expects {"result":[{"Status":...}]} and maps each known status to a toast.
     */
    protected void handleAddResponse() {
        try {
            //Get JSON Array node
            JSONObject jsonObj = new JSONObject(response);
            results = jsonObj.getJSONArray("result");

            // Each pass overwrites status, so only the last element's Status is kept.
            for (int i = 0; i < results.length(); i++) {
                status = results.getJSONObject(i).getString("Status");
            }

            // Success and Data Exist each dismiss the dialog with their own toast, and Failed is
            // checked separately; any other status shows no toast.
            if (status.equals("Success")) {
                progressDialog.dismiss();
                Toast.makeText(context, "Added to Favourite Shops", Toast.LENGTH_SHORT).show();

            } else if (status.equals("Data Exist")) {
                progressDialog.dismiss();
                Toast.makeText(context, "Already added to Favourites", Toast.LENGTH_SHORT).show();
            }

            if (status.equals("Failed")) {
                progressDialog.dismiss();
                Toast.makeText(context, "Failed to Add to Favourites", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            // A reply that is not the expected JSON, such as the Exception: message, only logs the
            // trace and closes the dialog.
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }
}
