/*
 * Binder callback that receives the clicked polyline as a PolylineDelegate.
 */
package gms.maps.internal;

import android.os.IInterface;

import app.collect.PolylineDelegate;

public interface OnPolylineClickListener extends IInterface {
    void onPolylineClick(PolylineDelegate polylineDelegate);
}
