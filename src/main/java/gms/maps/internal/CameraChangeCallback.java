/*
 * Binder callback with one notification that takes no arguments;
 * GoogleMapDelegate.setOnCameraChangeListener accepts an instance of it.
 */
package gms.maps.internal;

import android.os.IInterface;

public interface CameraChangeCallback extends IInterface {
    void onCameraChange();
}
