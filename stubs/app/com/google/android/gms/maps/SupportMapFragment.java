/* Stand-in for the Google Maps Android API (play-services-maps), a renderer that needs Google Play
 * services on the phone. It draws nothing; see GoogleMap. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Its view is a RelativeLayout holding the map's view (id 1) and its my-location button (id 2).
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout layout = new RelativeLayout(inflater.getContext());
        View mapView = new View(inflater.getContext());
        mapView.setId(1);
        layout.addView(mapView, new RelativeLayout.LayoutParams(-1, -1));
        View myLocationButton = new View(inflater.getContext());
        myLocationButton.setId(2);
        layout.addView(myLocationButton, new RelativeLayout.LayoutParams(48, 48));
        return layout;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
