/*
 * Client for a remote map. Each method writes its arguments after the interface token from
 * obtainParcel, sends them with transactAndRead under its fixed code, reads any result and
 * recycles the reply. Options travel as nullable Parcelables, and listeners and the location
 * source travel as their binders so the remote side can call back into this process. Returned
 * handles are wrapped by the delegate helpers or a UiSettingsDelegateProxy. Every call waits for
 * the reply, and an exception written by the remote side is rethrown from it.
 */
package gms.maps.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import app.collect.BinderProxy;
import app.collect.MarkerDelegate;
import app.collect.MarkerDelegateHelper;
import app.collect.ParcelHelper;
import app.collect.PolylineDelegate;
import app.collect.PolylineDelegateHelper;
import wrapper.IObjectWrapper;

/**
 * Transaction codes 1 to 12 follow the order of the methods in GoogleMapDelegate; the remote side
 * must number them the same way.
 */
public final class GoogleMapDelegateProxy extends BinderProxy implements GoogleMapDelegate {
    /**
     * This descriptor is the token each transaction starts with; it must match the one the remote
     * stub enforces.
     */
    GoogleMapDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }

    @Override
    public final void setMapType(int typeId) throws RemoteException {
        Parcel data = this.obtainParcel();
        data.writeInt(typeId);
        // The reply is recycled even when it carries no result, because transactAndRead leaves
        // that to the caller.
        this.transactAndRead(1, data).recycle();
    }

    @Override
    public final MarkerDelegate addMarker(MarkerOptions opts) throws RemoteException {
        Parcel data = this.obtainParcel();
        ParcelHelper.writeParcelable(data, opts);
        Parcel reply = this.transactAndRead(2, data);
        // The binder is read before the reply is recycled; a null binder gives a null marker.
        MarkerDelegate marker = MarkerDelegateHelper.asInterface(reply.readStrongBinder());
        reply.recycle();
        return marker;
    }

    @Override
    public final void clear() throws RemoteException {
        // No arguments, so the data holds only the token.
        this.transactAndRead(3, this.obtainParcel()).recycle();
    }

    @Override
    public final boolean setMapStyle(MapStyleOptions opts) throws RemoteException {
        Parcel data = this.obtainParcel();
        ParcelHelper.writeParcelable(data, opts);
        Parcel reply = this.transactAndRead(4, data);
        // The boolean comes back as an int, 1 or 0.
        boolean applied = reply.readInt() != 0;
        reply.recycle();
        return applied;
    }

    @Override
    public final void setOnMarkerClickListener(OnMarkerClickListener listener) throws RemoteException {
        Parcel data = this.obtainParcel();
        // A null listener is sent as a null binder.
        ParcelHelper.writeStrongInterface(data, listener);
        this.transactAndRead(5, data).recycle();
    }

    @Override
    public final PolylineDelegate addPolyline(PolylineOptions opts) throws RemoteException {
        Parcel data = this.obtainParcel();
        ParcelHelper.writeParcelable(data, opts);
        Parcel reply = this.transactAndRead(6, data);
        // Read the same way as the marker in addMarker, under the polyline descriptor.
        PolylineDelegate polyline = PolylineDelegateHelper.asInterface(reply.readStrongBinder());
        reply.recycle();
        return polyline;
    }

    @Override
    public final void setOnPolylineClickListener(OnPolylineClickListener listener) throws RemoteException {
        Parcel data = this.obtainParcel();
        ParcelHelper.writeStrongInterface(data, listener);
        this.transactAndRead(7, data).recycle();
    }

    @Override
    public final UiSettingsDelegate getUiSettings() throws RemoteException {
        Parcel reply = this.transactAndRead(8, this.obtainParcel());
        IBinder binder = reply.readStrongBinder();
        // Recycling here is fine because the binder has already been read out of the reply.
        reply.recycle();
        if (binder == null) {
            return null;
        }
        // Same lookup as in the delegate helpers: a settings object living in this process is used
        // directly, without a proxy.
        IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.internal.IUiSettingsDelegate");
        return local instanceof UiSettingsDelegate ? (UiSettingsDelegate) local : new UiSettingsDelegateProxy(binder);
    }

    @Override
    public final void setOnCameraChangeListener(CameraChangeCallback callback) throws RemoteException {
        Parcel data = this.obtainParcel();
        ParcelHelper.writeStrongInterface(data, callback);
        this.transactAndRead(9, data).recycle();
    }

    @Override
    public final void setOnMapClickListener(OnMapClickListener listener) throws RemoteException {
        Parcel data = this.obtainParcel();
        ParcelHelper.writeStrongInterface(data, listener);
        this.transactAndRead(10, data).recycle();
    }

    @Override
    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) throws RemoteException {
        Parcel data = this.obtainParcel();
        ParcelHelper.writeStrongInterface(data, adapter);
        this.transactAndRead(11, data).recycle();
    }

    @Override
    public final void setLocationSource(IObjectWrapper locationSource) throws RemoteException {
        Parcel data = this.obtainParcel();
        // The wrapper is sent as its binder, like the listeners.
        ParcelHelper.writeStrongInterface(data, locationSource);
        this.transactAndRead(12, data).recycle();
    }
}
