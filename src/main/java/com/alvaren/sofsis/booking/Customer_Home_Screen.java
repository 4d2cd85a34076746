/*
 * Shows the logged-in customer's wallet balance, a navigation drawer and a grid of buttons that
 * open other customer screens. The name and phone saved at login are read from preferences and
 * posted to the balance endpoint by a background task. The reply is handed over through the
 * response field, and showBalance parses it on the main thread. The progressDialog made in
 * onPreExecute is shared with showBalance, which dismisses it on every path. onCreate also asks
 * for fine location and queries LocationService, and onRestart reloads the balance whenever the
 * screen comes back into view.
 */
package com.alvaren.sofsis.booking;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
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

import com.alvaren.sofsis.account.Account_Home;
import com.alvaren.sofsis.account.Customer_Account_Home;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Customer_Home_Screen extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    TextView balanceView;
    String customerName;
    String customerPhone;
    ProgressDialog progressDialog;
    /**
     * These fields are written only in onPostExecute and showBalance, both on the main thread, so
     * they are never touched while the background request is running.
     */
    String status, balance, response;
    JSONArray results = null;
    LocationService locationHelper;
    String locationPermission = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Fades a tapped button from full opacity to 80%, and one instance is shared by all six
     * buttons.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1,0.8f);

    /**
     * Creates a fresh BalanceTask on every call, because an AsyncTask instance can run only once.
     * It is called from onCreate and onRestart with the customerName and customerPhone held at
     * that moment.
     */
    private void loadBalance () {

        class BalanceTask extends AsyncTask<String,Void,String> {

            /**
             * Set on the worker thread in doInBackground and read afterwards in onPostExecute,
             * which runs only after doInBackground has returned.
             */
            Boolean failed = false;

            @Override
            protected String doInBackground(String... arg) {
                String balanceUrl = null;
                String customerName = arg[0];
                String customerPhone = arg[1];
                balanceUrl = ApiEndpoints.customerBalanceUrl();
                try {
                    // Builds a form-encoded body; for example, name "J K" and phone "123" become
                    // cname=J+K&cphone=123, since URLEncoder turns spaces into '+'.
                    String data = URLEncoder.encode("cname", "UTF-8")
                            + "=" + URLEncoder.encode(customerName, "UTF-8");
                    data += "&" + URLEncoder.encode("cphone", "UTF-8")
                            + "=" + URLEncoder.encode(customerPhone, "UTF-8");
                    String result = null;
                    URL url = new URL (balanceUrl);
                    URLConnection urlc = url.openConnection();
                    System.out.println(data);
                    // setDoOutput(true) makes the HTTP connection send the written body as a POST
                    // request.
                    urlc.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter
                            (urlc.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = reader.readLine()) != null)
                    {
                        sb.append(line);
                        break;
                    }
                    result = sb.toString();
                    return result;
                } catch (Exception e) {
                    failed = true;
                    return new String("Exception: " + e.getMessage());
                }
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is built on the main thread before the request starts and kept in the
                // activity field so that showBalance can dismiss it. Because it cannot be
                // cancelled, the screen stays blocked until a reply is handled.
                progressDialog = new ProgressDialog(Customer_Home_Screen.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();

            }
            @Override
            protected void onPostExecute(String json) {

                // On failure the toast is shown, but showBalance still runs; parsing the
                // "Exception:" text throws JSONException, and its catch dismisses the dialog.
                if (failed) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Connection failed ! ",Toast.LENGTH_SHORT).show();
                }

                System.out.println(json);
                response = json;
                showBalance();
            }
        }
        BalanceTask task = new BalanceTask();
        task.execute(customerName,customerPhone);
    }

    /**
     * Expects a reply shaped like {"result":[{"Status":...,"Balance":...}]}. For example,
     * {"result":[{"Status":"Success","Balance":"250"}]} puts "250" in balanceView. Every branch,
     * including the JSON error path, dismisses the progress dialog.
     */
    protected void showBalance () {
        try {
            JSONObject jsonObj = new JSONObject(response);
            results = jsonObj.getJSONArray("result");

            // The loop overwrites status on each pass, so when the array has several entries only
            // the last entry's Status decides the branch below.
            for (int i = 0; i < results.length(); i++) {
                JSONObject c = results.getJSONObject(i);
                status = c.getString("Status");
            }

            if (status.equals("no data")) {
                progressDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), "Error", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

            } else if (status.equals("Success")) {
                // As with status, the last entry's Balance is the one that ends up displayed.
                for (int i = 0; i < results.length(); i++) {

                    JSONObject c = results.getJSONObject(i);
                    balance = c.getString("Balance");

                }

                progressDialog.dismiss();
                balanceView.setText(balance);

            } else {
                progressDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.nav_near_shops) {
            Intent i_nearby = new Intent(getApplicationContext(), Customer_Shop_Distance.class);
            startActivity(i_nearby);

        } else if (id == R.id.nav_view_bookings) {
            Intent i_view_booking = new Intent(getApplicationContext(), Customer_View_Booking.class);
            startActivity(i_view_booking);

        } else if (id == R.id.nav_favourite) {
            Intent i_fav_shops = new Intent(getApplicationContext(), Customer_Favourite_Shop.class);
            startActivity(i_fav_shops);

        } else if (id == R.id.nav_shops) {
            Intent i_all_shops = new Intent(getApplicationContext(), Customer_View_Shops.class);
            startActivity(i_all_shops);

        } else if (id == R.id.nav_account) {
            Intent i_my_account = new Intent(getApplicationContext(), Account_Home.class);
            startActivity(i_my_account);

        } else if (id == R.id.nav_book_history) {
            Intent i_book_history = new Intent(getApplicationContext(), Customer_Account_Home.class);
            startActivity(i_book_history);

        } else if (id == R.id.nav_customer_help) {
            Intent intent = new Intent(getApplicationContext(), Customer_Help.class);
            startActivity(intent);

        } else if (id == R.id.nav_website) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.salon-app.example"));
            startActivity(intent);

        } else if (id == R.id.nav_email) {
            Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email messages. If
            // none exists, startActivity throws ActivityNotFoundException, which the catch turns
            // into a toast.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@salon-app.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "E-Salon: Feedback ");
            i.putExtra(Intent.EXTRA_TEXT   , "feedback...");
            try {
                startActivity(Intent.createChooser(i, "Pick an Email Client"));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), "There are no Email Clients Installed", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.nav_call_admin) {
            try {
                String number = "5550100100";
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call, so no call permission is needed.
                Intent intent_call = new Intent(Intent.ACTION_DIAL);
                intent_call.setData(Uri.parse("tel:" + Uri.encode(number.trim())));
                intent_call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_call);

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Customer_Home_Screen.this);

            // set title
            alertDialogBuilder.setTitle("Exit?");
            alertDialogBuilder.setIcon(R.mipmap.ic_launcher_icon);

            // set dialog message
           alertDialogBuilder.setMessage("Do you really want to Exit?").setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            // if this button is clicked, close

                            Customer_Home_Screen.this.finish();

                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__home__screen);

        //            Adding Toolbar to Main screen
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //             Balance Viewer
        balanceView = (TextView)findViewById(R.id.customer_home_balance);

        // These are the preferences and keys that the login screen writes after a successful
        // login. Without a saved login, both values are empty strings and are still posted.
        SharedPreferences details = getSharedPreferences("Customer_Login_Details", MODE_PRIVATE);
        customerName = details.getString("CName","");
        customerPhone = details.getString("CPhone","");

        // Runs after the preferences are read, so the task receives the stored name and phone
        // rather than nulls.
        loadBalance();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        // Activity Navigation
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i_help = new Intent(getApplicationContext(),Customer_Help.class);
                startActivity(i_help);
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's navigation icon, and syncState makes that icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);

        // At the Beginning of Activity we will ask Permission.

        try {
            // The permission request is asynchronous, so the LocationService below is created
            // before the user has answered the prompt.
            int permissionCheck = ActivityCompat.checkSelfPermission(this, locationPermission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(Customer_Home_Screen.this, new String[]{locationPermission}, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //           Location Service is Called
        locationHelper = new LocationService(Customer_Home_Screen.this);

        // When LocationService reports that it can get a location, the coordinates are read.
        // Otherwise its settings alert lets the user turn location on.
        if (locationHelper.canGetLocation()) {
            locationHelper.getLatitude();
            locationHelper.getLongitude();

        } else {
            // can't get location
            // ask location from the user.
            locationHelper.showSettingsAlert();
        }

        //            End of Location Service

        Button btn_near = (Button) findViewById(R.id.btn_near);
        Button btn_view_booking = (Button) findViewById(R.id.btn_view_booking);
        Button btn_favourite = (Button) findViewById(R.id.btn_favourite);
        Button btn_book_shops = (Button) findViewById(R.id.btn_book_shops);
        Button btn_my_Account = (Button) findViewById(R.id.btn_my_Account);
        Button btn_customer_account = (Button) findViewById(R.id.btn_customer_account);

        btn_near.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                Intent i_nearBy = new Intent(getApplicationContext(),Customer_Shop_Distance.class);
                startActivity(i_nearBy);
            }
        });

        btn_view_booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                Intent i_book_now = new Intent(getApplicationContext(),Customer_View_Booking.class);
                startActivity(i_book_now);
            }
        });

        btn_favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                Intent i_favourite = new Intent(getApplicationContext(),Customer_Favourite_Shop.class);
                startActivity(i_favourite);
            }
        });

        // This button opens Customer_Help, the same screen the floating button and the help menu
        // item open.
        btn_book_shops.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                Intent i_book_help = new Intent(Customer_Home_Screen.this,Customer_Help.class);
                startActivity(i_book_help);
            }
        });

        btn_my_Account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                Intent i_my_account = new Intent(Customer_Home_Screen.this,Account_Home.class);
                startActivity(i_my_account);

            }
        });

        btn_customer_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                Intent i_customer_history = new Intent(Customer_Home_Screen.this,Customer_Account_Home.class);
                startActivity(i_customer_history);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.customer__home__screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The two checks are independent, and the method always ends by returning whatever the
        // superclass returns for the item.
        int id = item.getItemId();
        if (id == R.id.action_customer_help) {
            Intent intent = new Intent(getApplicationContext(), Customer_Help.class);
            startActivity(intent);
        }
        if(item.getItemId()==R.id.customer_share) {

            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            // The chooser lets the user pick any app that accepts plain text for sharing.
            share.putExtra(Intent.EXTRA_TEXT, "Book Beauty parlors & salons now in E-SALON app Register User or Shop @ free of cost https://play.google.com/store/apps/details?id=com.alvaren.sofsis.booking&hl=en");
            startActivity(Intent.createChooser(share, "E-Salon"));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestart()
    {
        // onRestart runs when the activity returns from being stopped, for example after the user
        // comes back from a screen started here, so a changed balance is fetched again. It does
        // not run on first launch, where onCreate loads the balance.
        super.onRestart();
        loadBalance();
    }

}
