/*
 * Binder contract that turns a map position with a zoom, or bounds with padding, into an
 * IObjectWrapper camera-update handle; CameraUpdateFactoryDelegateProxy implements it.
 */
package gms.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import wrapper.IObjectWrapper;

public interface CameraUpdateFactoryDelegate extends IInterface {
    IObjectWrapper newLatLngZoom(LatLng latLng, float zoom) throws RemoteException;

    IObjectWrapper newLatLngBounds(LatLngBounds bounds, int padding) throws RemoteException;
}
