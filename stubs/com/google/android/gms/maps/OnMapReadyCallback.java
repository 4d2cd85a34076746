// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Play services cannot be used with this
// app's support library). Not the library's code.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
