/*
 * Binder callback that receives a clicked map position as a LatLng.
 */
package gms.maps.internal;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;

public interface OnMapClickListener extends IInterface {
    void onMapClick(LatLng latLng);
}
