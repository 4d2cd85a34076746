/*
 * Obtains a one-off device location from the network or GPS provider, and offers a dialog that
 * sends the user to location settings. The constructor runs getLocation at once. That call records
 * which providers are enabled, registers for updates and caches the provider's last known fix in
 * location, latitude and longitude. Callers then check canGetLocation and read the coordinates, or
 * call showSettingsAlert.
 */
package com.alvaren.sofsis.booking;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

public class LocationService extends Service implements LocationListener {

    private final Context context;
    boolean isGpsEnabled = false;
    boolean isNetworkEnabled = false;
    boolean isLocationEnabled = false;

    Location location;

    double latitude;
    double longitude;

    protected LocationManager locationManager;

    public LocationService(Context context){
        this.context = context;
        getLocation();
    }

    public Location getLocation(){
        try{
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // isLocationEnabled becomes true whenever either provider is on, even if no fix is
            // found, and nothing shown sets it back to false.
            if (isGpsEnabled || isNetworkEnabled){
                this.isLocationEnabled=true;
                if (isNetworkEnabled){
                    // Requests updates at most every 60000 ms and 10 metres; a SecurityException
                    // from missing location permission lands in the catch below and leaves
                    // location unchanged.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,60000,10,this);
                    Log.d("Network","Network");
                    if (locationManager != null){
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null){
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }
                if (isGpsEnabled){
                    // GPS is consulted only when the network provider gave no last known fix, so a
                    // network fix takes priority.
                    if (location == null){
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,60000,10,this);
                        Log.d("GPS Enabled","GPS Enabled");
                        if (locationManager != null){
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null){
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        // May be null when neither provider has a last known fix; on a first call, latitude and
        // longitude then stay 0.0.
        return location;
    }

    public double getLatitude(){
        // Refreshes the cached value from location when one exists; otherwise it returns the
        // stored value, which is 0.0 if none was ever set.
        if (location != null){
            latitude = location.getLatitude();
        }
        return latitude;
    }

    public double getLongitude(){
        if (location != null){
            longitude = location.getLongitude();
        }
        return longitude;
    }

    public boolean canGetLocation(){
        return this.isLocationEnabled;
    }

    public void showSettingsAlert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Location settings");
        // Not cancelable, so the dialog stays until ENABLE is pressed, which opens the system
        // location settings screen.
        alertDialog.setCancelable(false);
        alertDialog.setIcon(R.mipmap.ic_launcher_icon);
        alertDialog.setMessage("Location is not enabled. Please enable Location in settings menu.");
        alertDialog.setPositiveButton("ENABLE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        });
        alertDialog.show();
    }

    /**
     * The fix passed in is not stored, so getLatitude and getLongitude keep returning the fix
     * cached by getLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Callers read the location once, so the updates stop with the first fix.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Returns null, so clients cannot bind to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
