// Stand-in for com.google.android.gms.maps.SupportMapFragment (Play services cannot be used with this
// app's support library; a map renderer is not rebuilt). Not the library's code: a support-library
// Fragment whose view is a plain solid-colour View. getMapAsync hands the stand-in GoogleMap to the
// callback on the main thread once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private static final int MAP_COLOUR = 0xFFE8E4D8;

    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean viewCreated;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map shows only a flat colour, with no tiles, markers or controls drawn on it.
        View view = new View(inflater.getContext());
        view.setBackgroundColor(MAP_COLOUR);
        view.setClickable(true);
        map.attachView(view);
        viewCreated = true;
        for (OnMapReadyCallback callback : pendingCallbacks) {
            deliver(callback);
        }
        pendingCallbacks.clear();
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (viewCreated) {
            deliver(callback);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
