/*
 * Client-side Binder proxy that sends camera-update requests to a remote factory and returns the
 * handle it gets back. Each call takes a parcel from obtainParcel, writes the arguments in a fixed
 * order, and sends it with transactAndRead under a numeric code. It then reads one strong binder
 * from the reply and wraps it as an IObjectWrapper. The argument order and the codes must match
 * the remote side exactly.
 */
package gms.maps.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.collect.BinderProxy;
import app.collect.ParcelHelper;
import wrapper.IObjectWrapper;

public final class CameraUpdateFactoryDelegateProxy extends BinderProxy implements CameraUpdateFactoryDelegate {
    CameraUpdateFactoryDelegateProxy(IBinder binder) {
        // The descriptor string names the remote interface, and the service must recognise it.
        super(binder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }

    @Override
    public final IObjectWrapper newLatLngZoom(LatLng latLng, float zoom) throws RemoteException {
        Parcel data = this.obtainParcel();
        ParcelHelper.writeParcelable(data, latLng);
        data.writeFloat(zoom);
        Parcel reply = this.transactAndRead(9, data);
        IObjectWrapper cameraUpdate = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        // Recycle only after the binder has been read; nothing may touch the reply afterwards.
        reply.recycle();
        return cameraUpdate;
    }

    @Override
    public final IObjectWrapper newLatLngBounds(LatLngBounds bounds, int padding) throws RemoteException {
        Parcel data = this.obtainParcel();
        ParcelHelper.writeParcelable(data, bounds);
        data.writeInt(padding);
        Parcel reply = this.transactAndRead(10, data);
        IObjectWrapper cameraUpdate = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return cameraUpdate;
    }
}
