// Stand-in for com.google.android.gms.maps.model.Marker (Play services cannot be used with this app's
// support library). Not the library's code: a marker kept in memory by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;

    /** Made by the stand-in GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }
}
