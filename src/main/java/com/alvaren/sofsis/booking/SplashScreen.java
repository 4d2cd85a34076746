/*
 * Shows a full-screen splash screen. If ConnectivityChecker reports a connection, it waits
 * splashDelayMillis and then opens a screen chosen from saved login and registration flags.
 * Otherwise it shows a dialog whose only way out is an OK button that closes the activity. The
 * flags are read once in onCreate, before the delay, so changes made during the wait are not seen.
 */
package com.alvaren.sofsis.booking;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

public class SplashScreen extends AppCompatActivity {

    /**
     * Delay in milliseconds before the next screen opens: 5000 ms is five seconds.
     */
    private static int splashDelayMillis = 5000;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this call comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);

        ConnectivityChecker connectivityChecker = ConnectivityChecker.getInstance(this);
        if (connectivityChecker.isConnected()) {
            SharedPreferences appTypePrefs = getSharedPreferences("App_Type", Context.MODE_PRIVATE);
            appTypePrefs.getString("Type", "");

            SharedPreferences shopRegistrationPrefs = getSharedPreferences("ShopRegistration", Context.MODE_PRIVATE);
            // These values are final so the delayed Runnable can capture them; a missing key gives
            // "", which never matches "Success" and falls through to SelectUser.
            final String shopRegStatus = shopRegistrationPrefs.getString("ShopRegister", "");

            SharedPreferences shopLoginPrefs = getSharedPreferences("ShopLogin", Context.MODE_PRIVATE);
            final String shopLoginStatus = shopLoginPrefs.getString("Shop_Login", "");

            SharedPreferences customerRegistrationPrefs = getSharedPreferences("CustomerRegistration", Context.MODE_PRIVATE);
            final String customerRegStatus = customerRegistrationPrefs.getString("CustomerRegister", "");

            SharedPreferences customerLoginPrefs = getSharedPreferences("CustomerLogin", Context.MODE_PRIVATE);
            final String customerLoginStatus = customerLoginPrefs.getString("Customer_Login", "");


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The checks run in a fixed order: shop login, shop registration, customer
                    // login, then customer registration. For example, if both ShopRegister and
                    // Customer_Login are "Success", Shop_Login opens.
                    if (shopLoginStatus.equals("Success")) {
                        Intent intent = new Intent(SplashScreen.this, Shop_Login.class);
                        startActivity(intent);
                    } else if (shopRegStatus.equals("Success")) {
                        Intent intent = new Intent(SplashScreen.this, Shop_Login.class);
                        startActivity(intent);
                    } else if (customerLoginStatus.equals("Success")) {
                        Intent intent = new Intent(SplashScreen.this, Customer_Login.class);
                        startActivity(intent);
                    } else if (customerRegStatus.equals("Success")) {
                        Intent intent = new Intent(SplashScreen.this, Customer_Login.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SplashScreen.this, SelectUser.class);
                        startActivity(intent);
                    }

                    // Finishing the splash removes it from the back stack, so Back from the next
                    // screen does not return here.
                    finish();
                }
            }, splashDelayMillis);
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("No Internet");
            alertDialogBuilder.setIcon(R.mipmap.ic_launcher_icon);
            // Non-cancelable, so Back cannot dismiss the dialog; only OK closes it, and that
            // finishes the activity.
            alertDialogBuilder.setMessage("Connect to internet and Try again.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

    }
}
