package gms.maps.internal;

import android.os.IInterface;

/**
 * Remote handle of a map view, made by MapsCreatorDelegate.newMapViewDelegate.
 */
public interface MapViewDelegate extends IInterface {
}
