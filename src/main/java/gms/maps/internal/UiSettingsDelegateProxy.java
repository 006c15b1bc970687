/*
 * Client-side proxy that forwards each UI toggle to the remote settings object. Every setter
 * writes its boolean as an int, 1 for true and 0 for false, into a new parcel and sends it with
 * transactOneway; no reply is read.
 */
package gms.maps.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.collect.BinderProxy;

public final class UiSettingsDelegateProxy extends BinderProxy implements UiSettingsDelegate {
    UiSettingsDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.IUiSettingsDelegate");
    }

    @Override
    public final void setCompassEnabled(boolean enabled) throws RemoteException {
        Parcel data = this.obtainParcel();
        data.writeInt(enabled ? 1 : 0);
        // The codes are 1 for compass, 2 for my-location button, 4 for zoom controls and 5 for
        // scroll gestures. The setters are not in code order, and each code must match the remote
        // side.
        this.transactOneway(1, data);
    }

    @Override
    public final void setZoomControlsEnabled(boolean enabled) throws RemoteException {
        Parcel data = this.obtainParcel();
        data.writeInt(enabled ? 1 : 0);
        this.transactOneway(4, data);
    }

    @Override
    public final void setScrollGesturesEnabled(boolean enabled) throws RemoteException {
        Parcel data = this.obtainParcel();
        data.writeInt(enabled ? 1 : 0);
        this.transactOneway(5, data);
    }

    @Override
    public final void setMyLocationButtonEnabled(boolean enabled) throws RemoteException {
        Parcel data = this.obtainParcel();
        data.writeInt(enabled ? 1 : 0);
        this.transactOneway(2, data);
    }
}
