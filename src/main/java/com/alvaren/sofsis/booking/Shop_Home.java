/*
 * Shows a shop owner's dashboard. On creation it marks the shop as logged in, formats today's
 * date, reads the shop name and phone saved at login, and starts a background task that posts all
 * three to fetch a booking count. The task puts the server reply into jsonResponse on the main
 * thread, and updateBookingCount then parses it, fills bookingCountView and dismisses the
 * progressDialog the task opened. The count is fetched again whenever the activity restarts. The
 * rest links the drawer, options menu, floating button and card buttons to other screens, and
 * turns the back key into an exit confirmation.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alvaren.sofsis.shop_account.Shop_Account_Home;
import com.alvaren.sofsis.shop_account.Shop_Booking_Details;
import com.alvaren.sofsis.shop_account.Shop_Transaction_Password;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields below are shared between onCreate, the background task's callbacks and
 * updateBookingCount, so they act as the hand-off between those steps.
 */
public class Shop_Home extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    //Json Array
    JSONArray resultArray = null;
    //String variables
    String shopName;
    String shopPhone;
    /**
     * Raw reply text: either the first line the server sent or an "Exception: ..." message.
     * onPostExecute writes it just before updateBookingCount reads it.
     */
    String jsonResponse;
    /**
     * Filled in onCreate with a two-digit day, the full month name in the device's default locale
     * and a four-digit year, separated by spaces, and sent as the "datestring" value.
     */
    String todayDate = "";
    /**
     * Status of the last element in resultArray; picks which branch of updateBookingCount runs.
     */
    String status;
    String bookingNumber;
    //Animation on click
    private AlphaAnimation clickAnimation = new AlphaAnimation(1, 0.8f);
    //Objects
    ProgressDialog progressDialog;
    //TextViews
    TextView bookingCountView;

    ////////////////////////////////////////////// To Fetch Bookings Count ////////////////////////////////////////////////////

    private void loadBookingCount() {
        // Local AsyncTask: onPreExecute and onPostExecute run on the main thread and
        // doInBackground on a worker thread, so the network call stays off the UI thread.
        class BookingCountLoadTask extends AsyncTask<String,Void,String>{
            //Error Flag
            Boolean hasError=false;
            //Overridden Methods
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                //Show loader
                progressDialog = new ProgressDialog(Shop_Home.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setTitle("E-Salon");
                // Not cancelable, so the user stays on the loader until the reply has been
                // handled.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            //Do the Download
            @Override
            protected String doInBackground(String... params) {
                try {
                    // Indices follow the argument order of execute below: shop name, phone, date.
                    String name = params[0];
                    String phone = params[1];
                    String date = params[2];

                    // Builds a form-encoded body "shop_name=...&shop_phone=...&datestring=...".
                    // Each key and value is UTF-8 URL-encoded, so spaces become '+'; a name "A B"
                    // is sent as "A+B".
                    String data = URLEncoder.encode("shop_name", "UTF-8")
                            + "=" + URLEncoder.encode(name, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8")
                            + "=" + URLEncoder.encode(phone, "UTF-8");
                    data += "&" + URLEncoder.encode("datestring", "UTF-8")
                            + "=" + URLEncoder.encode(date, "UTF-8");

                    // Defined URL  where to send data
                    String url = ApiEndpoints.bookingCountUrl();

                    // Send Data to url
                    URL urlObj = new URL(url);
                    URLConnection conn = urlObj.openConnection();
                    System.out.println(data);
                    // Must be set before getOutputStream so the body can be written; on an HTTP
                    // connection this makes the request a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr =
                            new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();

                    // Read Server Response
                    BufferedReader reader =
                            new BufferedReader(new InputStreamReader(
                                    conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    //get response (first line only)
                    String line = reader.readLine();
                    // Only the first line of the reply is kept, so the JSON has to arrive on one
                    // line. An empty reply gives "", which then fails to parse.
                    if (line != null) {
                        sb.append(line);
                    }
                    return sb.toString();
                } catch (Exception e) {
                    //if error occurred
                    hasError=true;
                    // The returned text starts with "Exception: " and is not JSON.
                    return new String("Exception: " + e.getMessage());
                }
            }
            //After Execution
            @Override
            protected void onPostExecute(String result) {
                //If error occurred
                if(hasError){
                    // On failure the loader is closed here and a toast is shown.
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                // Stored in the field because updateBookingCount takes no argument. It is also
                // called after a failure; the "Exception:" text then ends up in that method's
                // JSONException handler.
                jsonResponse = result;
                //Handle Response
                updateBookingCount();

            }
        }
        BookingCountLoadTask bookingCountTask = new BookingCountLoadTask();
        // Argument order must match the params indices read in doInBackground. shopName and
        // shopPhone must already be loaded, which onCreate does before calling this.
        bookingCountTask.execute(shopName, shopPhone, todayDate);
    }

    //Update Bookings Count
    protected void updateBookingCount() {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            resultArray = jsonObject.getJSONArray("result");

            // Each pass overwrites status, so only the final element's status survives the loop.
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject lastObject = resultArray.getJSONObject(i);
                status = lastObject.getString("Status");
            }
            if (status.equals("no data")) {
                bookingCountView.setText("0");
                progressDialog.dismiss();
            } else if (status.equals("Success")) {
                // Again only the last element's "Number" is kept; earlier entries are overwritten.
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject jo = resultArray.getJSONObject(i);
                    status = jo.getString("Status");
                    bookingNumber = jo.getString("Number");
                }
                bookingCountView.setText(bookingNumber);
                progressDialog.dismiss();
            } else {
                bookingCountView.setText("0");
                progressDialog.dismiss();
            }

        } catch (JSONException e) {
            // Unparseable text or a missing key ends up here. The loader is closed and the count
            // keeps its previous text.
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    //DrawerLayout - Menu
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Matches the drawer item id to a screen or an external action. It always closes the
        // drawer afterwards and returns true, which marks the item as handled.
        int id = item.getItemId();
        if (id == R.id.nav_shop_profile) {
            Intent shop_profile = new Intent(this, Shop_Profile.class);
            startActivity(shop_profile);
        }
        else if (id == R.id.nav_add_items) {
            Intent shop_add_items = new Intent(this, Shop_Add_Item.class);
            startActivity(shop_add_items);
        } else if (id == R.id.nav_view_items) {
            Intent shop_view_items = new Intent(this, Shop_View_Item.class);
            startActivity(shop_view_items);
        } else if (id == R.id.nav_view_booking) {
            Intent shop_view_bookings = new Intent(this, Shop_View_Bookings.class);
            startActivity(shop_view_bookings);
        } else if (id == R.id.nav_todays_bookings) {
            Intent shop_todays_bookings = new Intent(this, Shop_Today_Bookings.class);
            startActivity(shop_todays_bookings);
        } else if (id == R.id.nav_shop_help) {
            Intent shop_help = new Intent(this, Shop_Help.class);
            startActivity(shop_help);
        }else if (id == R.id.nav_web) {
            // Hands a fixed web address to whatever app handles ACTION_VIEW for it.
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("http://www.company.example");
            webIntent.setData(uri);
            startActivity(webIntent);
        } else if (id == R.id.nav_mail) {

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The "message/rfc822" type limits the chooser to apps that take email. The recipient,
            // subject and body are prefilled.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@company.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "E-Salon: Feedback ");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "feedback..." );
            try {
                // ActivityNotFoundException is caught so a device with no matching app only shows
                // a toast.
                startActivity(Intent.createChooser(emailIntent, "Pick an Email Client"));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), "There are no Email Clients Installed", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_call) {
            try {
                // ACTION_DIAL opens the dialer with the number already filled in but does not
                // place the call. Uri.encode escapes any characters not allowed in the URI.
                String uri = "tel:" + Uri.encode("5550100123".trim());
                //DIAL
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                // NEW_TASK starts the dialer in its own task, separate from this app's back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), (e.getMessage()), Toast.LENGTH_SHORT).show();
            }
        }

        // Reached for every item, including ids not matched above.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    //On back Pressed
    @Override
    public void onBackPressed() {
        // If the drawer is open, the back key only closes it. Otherwise a confirmation dialog
        // appears; "Yes" finishes this activity and "No" closes the dialog.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            AlertDialog.Builder backPopUp = new AlertDialog.Builder(this);
            backPopUp.setTitle("Exit?");
            backPopUp.setIcon(R.mipmap.ic_launcher_icon);
            // Not cancelable, so back or an outside touch won't close the prompt; one of the two
            // buttons has to be chosen.
            backPopUp.setMessage("Do you really want to Exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alertDialog = backPopUp.create();
            alertDialog.show();
        }

    }

    //On Create
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the view lookups need setContentView first, and todayDate, shopName and
        // shopPhone must be set before loadBookingCount runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Update Login State
        SharedPreferences shopLoginState = getSharedPreferences("ShopLogin", MODE_PRIVATE);
        // Writes "Shop_Login" = "Success" into the "ShopLogin" preferences every time the
        // dashboard is created. commit() writes synchronously.
        SharedPreferences.Editor shopLoginStateEditor = shopLoginState.edit();
        shopLoginStateEditor.putString("Shop_Login", "Success");
        shopLoginStateEditor.commit();

        //Initialize
        bookingCountView = (TextView) findViewById(R.id.no_of_bookings);

        // Todays Date
        Calendar calendar = Calendar.getInstance();
        // Uses the device's default locale, so the month name follows the device language.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
        todayDate = simpleDateFormat.format(calendar.getTime());

        //Retrieve from Shared Preference
        SharedPreferences retrieveShopDetails = getSharedPreferences("Shop_Login_Details", MODE_PRIVATE);
        // Saved by Shop_Login.handleLoginResponse on a successful login. A missing key gives "",
        // which is sent as-is.
        shopName = retrieveShopDetails.getString("SName", "");
        shopPhone = retrieveShopDetails.getString("SPhone", "");

        //LoadBookingsCount
        loadBookingCount();

        // The floating button opens the same help screen as the menu's help entry.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shop_help = new Intent(Shop_Home.this, Shop_Help.class);
                startActivity(shop_help);
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the drawer. syncState() after registering
        // the listener makes the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer taps go to onNavigationItemSelected in this activity.
        navigationView.setNavigationItemSelectedListener(this);

        //CardView Buttons
        Button btn_add_item = (Button) findViewById(R.id.btn_add_item);
        // Each card button plays clickAnimation and then opens its own screen.
        Button btn_view_item = (Button) findViewById(R.id.btn_view_item);
        Button btn_booking = (Button) findViewById(R.id.btn_booking);
        Button btn_today_bookings = (Button) findViewById(R.id.btn_shop_today_bookings);
        Button btn_account = (Button) findViewById(R.id.btn_account);
        Button btn_shop_profile = (Button) findViewById(R.id.btn_shop_profile);

        //Add Item
        btn_add_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation starts on the tapped view just before the next screen is launched.
                v.startAnimation(clickAnimation);
                //Go to Add Activity
                Intent add_item = new Intent(getApplicationContext(), Shop_Add_Item.class);
                startActivity(add_item);
            }
        });
        //View Items
        btn_view_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                //Go to View Activity
                Intent view_item = new Intent(getApplicationContext(), Shop_View_Item.class);
                startActivity(view_item);
            }
        });
        //Bookings
        btn_booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                //Go to Booking Details Activity
                Intent bookings = new Intent(getApplicationContext(), Shop_Booking_Details.class);
                startActivity(bookings);
            }
        });
        //Todays Bookings
        btn_today_bookings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                //Go to TodaysBooking Activity
                Intent today_bookings = new Intent(getApplicationContext(), Shop_Today_Bookings.class);
                startActivity(today_bookings);
            }
        });
        //Account
        btn_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                //Retrieve from Shared Preference
                SharedPreferences transaction_password = getSharedPreferences("Transaction_Password", MODE_PRIVATE);
                // Only the exact string "True" opens the account screen. A missing key gives "",
                // which leads to the screen for creating a transaction password. Calling equals on
                // the literal also guards against null.
                String transaction_password_created = transaction_password.getString("TPCreated", "");
                //Go to Account page if transaction_password exists else
                // go to create transaction_password page
                if ("True".equals(transaction_password_created)) {
                    Intent account = new Intent(getApplicationContext(), Shop_Account_Home.class);
                    startActivity(account);
                } else {
                    Intent create_trans_password = new Intent(getApplicationContext(),
                            Shop_Transaction_Password.class);
                    startActivity(create_trans_password);
                }
            }
        });
        //Shop Profile
        btn_shop_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                //Go to Profile Activity
                Intent shop_profile = new Intent(getApplicationContext(), Shop_Profile.class);
                startActivity(shop_profile);
            }
        });
    }

    //Setup Option Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the inflated menu.
        getMenuInflater().inflate(R.menu.shop__home, menu);
        return true;
    }

    //On Options Item Selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The two ids are checked separately, and every selection is then passed on to the
        // superclass, whose return value is used.
        int id = item.getItemId();
        if (id == R.id.action_shop_help) {
            Intent shop_help = new Intent(this, Shop_Help.class);
            startActivity(shop_help);
        }
        if (id == R.id.shop_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Shares a fixed promotional text through any app that accepts plain text, picked from
            // a chooser.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Book Beauty parlors & salons now in E-SALON app Register " + "User or Shop @ free of cost " + "https://play.google.com/store/apps/details?id=com.alvaren.sofsis.booking&hl=en");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "E-Salon"));
        }
        return super.onOptionsItemSelected(item);
    }

    //On Restart
    @Override
    public void onRestart() {
        // Runs when the user comes back to this stopped activity, so the count is refreshed after
        // visiting other screens. The first load comes from onCreate, because onRestart is not
        // called on first start.
        super.onRestart();
        //Update Bookings
        loadBookingCount();
    }
}
