// Stand-in for Google Play services' CameraUpdate (play-services-maps): the real map works only
// through the Play services app, which is not here. A camera move: to a point and zoom, or to the
// centre of bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    // A bounds move centres the bounds and keeps the zoom: no map is drawn, so no zoom is fitted.
    CameraPosition apply(CameraPosition current) {
        if (bounds == null) return CameraPosition.fromLatLngZoom(target, zoom);
        return CameraPosition.fromLatLngZoom(bounds.getCenter(), current.zoom);
    }
}
