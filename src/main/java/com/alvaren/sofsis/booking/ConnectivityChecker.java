/*
 * Reports whether the device has an active network that is both available and connected, through
 * one shared instance. getInstance stores the caller's application context in a static field that
 * isConnected later reads, so getInstance has to run first.
 */
package com.alvaren.sofsis.booking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectivityChecker {

    private static ConnectivityChecker instance = new ConnectivityChecker();
    static Context appContext;
    ConnectivityManager connectivityManager;
    boolean connected = false;

    public static ConnectivityChecker getInstance(Context ctx) {
        // The application context is stored rather than the passed one, so the static field does
        // not keep a shorter-lived context such as an Activity.
        appContext = ctx.getApplicationContext();
        return instance;
    }

    public boolean isConnected() {
        try {
            connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
            return connected;
        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        // Reached only after an exception; it returns the result of the last successful check, or
        // false if none has succeeded.
        return connected;
    }
}
