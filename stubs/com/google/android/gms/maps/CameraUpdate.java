// Stand-in for com.google.android.gms.maps.CameraUpdate (Play services cannot be used with this app's
// support library). Not the library's code: a new camera target and/or zoom, made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
