// Stand-in for Google Play services' BitmapDescriptor (play-services-maps): the maps library works
// only with the Play services app, which is not here. A marker icon: either a bitmap or the hue of
// the default marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    float getHue() {
        return hue;
    }
}
