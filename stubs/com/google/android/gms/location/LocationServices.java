// Stand-in for com.google.android.gms.location.LocationServices (Play services cannot be used with
// this app's support library). Not the library's code, written from MapsActivity's calls: the "fused"
// last location is Android's LocationManager last known location, GPS provider first, then network.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager locationManager = (LocationManager)
                    client.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return null;
            }
            try {
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                return location;
            } catch (SecurityException | IllegalArgumentException e) {
                return null;
            }
        }
    };

    private LocationServices() {
    }
}
