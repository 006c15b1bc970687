// Stand-in for Google Play services' Marker (play-services-maps): the maps library works only with
// the Play services app, which is not here. A marker that GoogleMap.addMarker keeps in memory.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import java.util.function.Consumer;

public final class Marker {
    private LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private final Consumer<Marker> onRemove;
    private final Consumer<Marker> onShowInfoWindow;

    // Made by GoogleMap.addMarker, which passes what remove and showInfoWindow do on the map.
    public Marker(MarkerOptions options, Consumer<Marker> onRemove, Consumer<Marker> onShowInfoWindow) {
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
        this.onRemove = onRemove;
        this.onShowInfoWindow = onShowInfoWindow;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        onRemove.accept(this);
    }

    public void showInfoWindow() {
        onShowInfoWindow.accept(this);
    }

    // Not in the real API, which draws the icon on the map: the bitmap it was given, for tests.
    public Bitmap getIconBitmap() {
        return icon == null ? null : icon.getBitmap();
    }
}
