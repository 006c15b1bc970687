// Stand-in for Google Play services' OnMapsSdkInitializedCallback (play-services-maps): the real map
// works only through the Play services app, which is not here. Told which renderer MapsInitializer
// granted.
package com.google.android.gms.maps;

public interface OnMapsSdkInitializedCallback {
    void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
