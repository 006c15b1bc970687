// Stand-in for Google Play services' OnMapReadyCallback (play-services-maps): the real map works only
// through the Play services app, which is not here. Receives the map from getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
