/*
 * Shows service rows, each a map with Item, Time, Rate and Id entries, and lets the user edit or
 * delete a row. Tapping a row opens Shop_Edit_Item with the row's values as extras. The delete
 * button asks for confirmation, then posts the row's id and name to the delete endpoint on a
 * background task. The reply flows through handleResponse into handleDeleteResponse, which reads
 * the status and, on success, reopens Shop_View_Item and finishes the current activity. The chosen
 * row and the server reply travel through adapter fields, not parameters.
 */
package com.alvaren.sofsis.booking;

import android.app.Activity;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemListAdapter extends BaseAdapter implements ListAdapter {
    private ArrayList<HashMap<String, String>> items = new ArrayList<>();
    private Context context;
    private AlphaAnimation fadeAnimation;

    /**
     * Shared with the delete task: the task creates the dialog and handleDeleteResponse dismisses
     * it, response carries the raw reply, and itemId and itemName carry the row chosen for
     * deletion.
     */
    ProgressDialog progressDialog;
    JSONArray result = null;
    String status;
    String response;
    String itemName;
    String itemId;

    public ItemListAdapter(ArrayList<HashMap<String,String>> items, Context context) {
        // Fades a tapped view from full to 80 percent opacity as click feedback.
        fadeAnimation = new AlphaAnimation(1.0F, 0.8F);
        this.items = items;
        this.context = context;
    }

    private void deleteItem() {
        class DeleteItemTask extends AsyncTask {
            /**
             * Set by sendDeleteRequest on any exception so that handleResponse can report the
             * connection failure.
             */
            Boolean failed = false;
            @Override
            protected Object doInBackground(Object[] params) {
                return sendDeleteRequest((String[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResponse((String) o);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Created anew for each delete and kept in the shared field so that
                // handleDeleteResponse can dismiss it.
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }

            /**
             * Runs off the main thread and returns the reply's first line, or an Exception: text
             * after setting failed.
             */
            protected String sendDeleteRequest(String... params) {
                String data;
                try {
                    String id = params[0];
                    String item = params[1];


                    // Builds a form body, URL-encoding each name and value; for id 7 and item Hair
                    // Cut the body is id=7&item=Hair+Cut.
                    String field = "id";
                    data = URLEncoder.encode(field, "UTF-8") + "=" + URLEncoder.encode(id, "UTF-8");

                    field = "item";
                    data += "&" + URLEncoder.encode(field, "UTF-8") + "=" + URLEncoder.encode(item, "UTF-8");

                    URL url = new URL(ApiEndpoints.deleteItemUrl());
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    // Enabling output makes the HTTP connection send the body as a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    // Only the first line of the reply is kept, so the JSON reply must fit on one
                    // line.
                    line = reader.readLine();

                    if (line != null) {
                        stringBuilder.append(line);
                    }

                    return stringBuilder.toString();
                } catch (Exception e) {
                    failed = true;
                    // This text is not JSON, so when it reaches handleDeleteResponse the parse
                    // throws a JSONException that is caught and printed.
                    return new String("Exception: " + e.getMessage());
                }
            }

            protected void handleResponse(String result){
                if (failed){
                    progressDialog.dismiss();
                    Toast.makeText(context, "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                response = result;
                handleDeleteResponse();
            }
        }
        // Runs with the itemId and itemName that the delete button's listener stored just before
        // confirmation.
        new DeleteItemTask().execute(new String[]{itemId, itemName});
    }

    /**
     * Expects a reply shaped like {"result":[{"Status":"Success"}]}; when the array has several
     * entries, the last Status wins.
     */
    protected void handleDeleteResponse(){
        try {
            JSONObject jObj = new JSONObject(response);
            result = jObj.getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                JSONObject c = result.getJSONObject(i);
                status = c.getString("Status");
            }
            if (status.equals("Failed")) {
                progressDialog.dismiss();
                Toast.makeText(context, "Failed to delete Service", Toast.LENGTH_SHORT).show();
            } else if (status.equals("Success")) {
                progressDialog.dismiss();
                Toast.makeText(context, "Service Deleted Successfully", Toast.LENGTH_SHORT).show();
                // Opens the list screen and then finishes this one; the cast requires the adapter
                // to have been built with an Activity context.
                Intent mainIntent = new Intent(context, Shop_View_Item.class);
                context.startActivity(mainIntent);
                ((Activity) context).finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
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
        // Every row reports id 0; the server id is read from the row map's Id entry instead.
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        // Inflates a new row only when no recycled view is offered; otherwise the recycled view's
        // text and listeners are replaced below.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item, null);
        }

        TextView itemView = (TextView)view.findViewById(R.id.Item);
        TextView timeView = (TextView)view.findViewById(R.id.Time);
        TextView rateView = (TextView)view.findViewById(R.id.Rate);

        HashMap<String,String> map = (HashMap<String,String>) getItem(position);

        String item = map.get("Item");
        String time = map.get("Time");
        String rate = map.get("Rate");
        final String id = map.get("Id");

        itemView.setText(item);
        timeView.setText(time);
        rateView.setText(rate);

        ImageButton deleteList = (ImageButton)view.findViewById(R.id.delete_btn);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                // Rereads the map by position at click time and passes all four values as extras
                // under the keys Item ID, Item Name, Item Time and Item Rate.
                HashMap<String,String> map = (HashMap<String,String>) getItem(position);

                String eitemId = map.get("Id");
                String eitemName = map.get("Item");
                String eitemTime = map.get("Time");
                String eitemRate = map.get("Rate");

                Context context = parent.getContext();

                Intent mainIntent = new Intent(context, Shop_Edit_Item.class);
                mainIntent.putExtra("Item ID",eitemId);
                mainIntent.putExtra("Item Name",eitemName);
                mainIntent.putExtra("Item Time",eitemTime);
                mainIntent.putExtra("Item Rate",eitemRate);
                context.startActivity(mainIntent);

            }
        });

        deleteList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                Context context = parent.getContext();
                HashMap<String,String> map = (HashMap<String,String>) getItem(position);
                // Stores the row in adapter fields because deleteItem reads them only after YES is
                // pressed.
                itemId = map.get("Id");
                itemName = map.get("Item");
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Delete ?");
                builder.setIcon(R.mipmap.ic_launcher_icon);
                builder.setMessage("Are you sure to delete this Service?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteItem();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();

            }
        });

        return view;
    }
}
