/*
 * Binder callback that receives the map's GoogleMapDelegate through onMapReady.
 */
package gms.maps.internal;

import android.os.IInterface;

public interface OnMapReadyCallback extends IInterface {
    void onMapReady(GoogleMapDelegate googleMap);
}
