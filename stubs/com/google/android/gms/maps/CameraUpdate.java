// Stand-in for Google Play services' CameraUpdate (play-services-maps): the real map works only
// through the Play services app, which is not here. A camera move: to a point and zoom, or to fit
// bounds into the map's view.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    // Bounds get the largest zoom (at most 21) that shows them inside the view less its padding;
    // at zoom z the Mercator world is 256 * 2^z dp wide. Before the view has a size the zoom stays.
    CameraPosition apply(CameraPosition current, View view) {
        if (bounds == null) return CameraPosition.fromLatLngZoom(target, zoom);
        float density = view.getResources().getDisplayMetrics().density;
        double width = (view.getWidth() - 2 * padding) / density;
        double height = (view.getHeight() - 2 * padding) / density;
        float fitZoom = current.zoom;
        if (width > 0 && height > 0) {
            double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
            double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
            fitZoom = (float) Math.min(21, Math.min(log2(width / 256 / lngFraction), log2(height / 256 / latFraction)));
        }
        return CameraPosition.fromLatLngZoom(bounds.getCenter(), fitZoom);
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
