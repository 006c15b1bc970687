// Stand-in for Google Play services' LocationServices (play-services-location): hands out a
// FusedLocationProviderClient that works on the platform LocationManager, since there is no
// Play services app here.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
