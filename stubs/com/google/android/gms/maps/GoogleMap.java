// Stand-in for com.google.android.gms.maps.GoogleMap (Play services cannot be used with this app's
// support library; a map renderer is not rebuilt). Not the library's code, written from MapsActivity's
// calls: markers, camera, map type and settings are kept in memory. A tap on the map view is delivered
// to the OnMapClickListener and a long press to the OnMapLongClickListener, with the LatLng under the
// touch point worked out from the camera (Web Mercator, 256 dp world at zoom 0). A click with no
// touch point (View.performClick) is delivered as a tap on the camera target. Markers cannot be
// dragged on the stand-in view.
package com.google.android.gms.maps;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;
    private int mapType = 1;
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerDragListener markerDragListener;
    private View view;

    GoogleMap() {
    }

    /** Called by SupportMapFragment each time it makes its view. */
    void attachView(final View mapView) {
        view = mapView;
        final GestureDetector detector = new GestureDetector(mapView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        if (mapClickListener != null) {
                            mapClickListener.onMapClick(fromScreen(e.getX(), e.getY()));
                        }
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        if (mapLongClickListener != null) {
                            mapLongClickListener.onMapLongClick(fromScreen(e.getX(), e.getY()));
                        }
                    }
                });
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapClickListener != null) {
                    mapClickListener.onMapClick(cameraTarget);
                }
            }
        });
    }

    private LatLng fromScreen(float x, float y) {
        double density = view.getResources().getDisplayMetrics().density;
        double worldSize = 256 * Math.pow(2, cameraZoom);
        double sinLat = Math.sin(Math.toRadians(cameraTarget.latitude));
        sinLat = Math.max(-0.9999, Math.min(0.9999, sinLat));
        double centreX = (cameraTarget.longitude + 180) / 360 * worldSize;
        double centreY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;
        double pointX = centreX + (x - view.getWidth() / 2.0) / density;
        double pointY = centreY + (y - view.getHeight() / 2.0) / density;
        pointY = Math.max(0, Math.min(worldSize, pointY));
        double longitude = pointX / worldSize * 360 - 180;
        longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * pointY / worldSize)));
        return new LatLng(latitude, longitude);
    }

    /**
     * The marker is only added to the list. Nothing is drawn, and no click or drag listener is
     * ever called for it.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    /**
     * The zoom is stored as given with no limit, while the library keeps the camera within the
     * map's minimum and maximum zoom levels.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom != null) {
            cameraZoom = update.zoom;
        }
    }

    /** The stand-in does not animate: the camera is moved at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /**
     * The value is only stored, with no permission check and no location dot, whereas the library
     * throws SecurityException when location permission is missing.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }
}
