/*
 * Binder contract that switches four map UI features on or off by a boolean: the compass, the
 * my-location button, the zoom controls and scroll gestures. UiSettingsDelegateProxy implements
 * it.
 */
package gms.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface UiSettingsDelegate extends IInterface {
    void setCompassEnabled(boolean enabled) throws RemoteException;

    void setMyLocationButtonEnabled(boolean enabled) throws RemoteException;

    void setZoomControlsEnabled(boolean enabled) throws RemoteException;

    void setScrollGesturesEnabled(boolean enabled) throws RemoteException;
}
