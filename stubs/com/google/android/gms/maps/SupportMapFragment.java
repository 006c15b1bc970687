// Stand-in for Google Play services' SupportMapFragment (play-services-maps). The real one shows a
// map only through the Play services app, which is not here; this fragment's view is the stand-in
// MapView, and getMapAsync hands over its GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private MapView mapView;
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        mapView.onCreate(savedInstanceState);
        for (OnMapReadyCallback callback : pendingCallbacks) mapView.getMapAsync(callback);
        pendingCallbacks.clear();
        return mapView;
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        mapView = null;
        super.onDestroyView();
    }

    // Callbacks asked for before the view exists wait for it.
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapView == null) pendingCallbacks.add(callback);
        else mapView.getMapAsync(callback);
    }
}
