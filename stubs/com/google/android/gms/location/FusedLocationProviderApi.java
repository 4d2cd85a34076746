// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Play services cannot be used
// with this app's support library). Not the library's code; see LocationServices.FusedLocationApi.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    Location getLastLocation(GoogleApiClient client);
}
