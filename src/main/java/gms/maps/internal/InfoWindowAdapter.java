/*
 * Callback the map asks, for a given marker, for a wrapped info-window view or contents view.
 */
package gms.maps.internal;

import android.os.IInterface;

import app.collect.MarkerDelegate;
import wrapper.IObjectWrapper;

public interface InfoWindowAdapter extends IInterface {
    IObjectWrapper getInfoWindow(MarkerDelegate markerDelegate);

    IObjectWrapper getInfoContents(MarkerDelegate markerDelegate);
}
