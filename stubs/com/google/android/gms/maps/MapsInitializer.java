// Stand-in for Google Play services' MapsInitializer (play-services-maps): the real map works only
// through the Play services app, which is not here. The stand-in map draws nothing, so the renderer
// asked for is the one granted, reported on the main looper.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    public enum Renderer {
        LEGACY,
        LATEST
    }

    private MapsInitializer() {
    }

    public static int initialize(Context context, Renderer preferredRenderer, OnMapsSdkInitializedCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapsSdkInitialized(preferredRenderer));
        return ConnectionResult.SUCCESS;
    }
}
