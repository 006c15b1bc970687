/*
 * Marker-click callback whose boolean result is returned to the remote caller.
 */
package gms.maps.internal;

import android.os.IInterface;

import app.collect.MarkerDelegate;

public interface OnMarkerClickListener extends IInterface {
    boolean onMarkerClick(MarkerDelegate marker);
}
