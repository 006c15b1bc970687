/*
 * Binder contract that mirrors a fragment's lifecycle onto a remote map fragment, with one call
 * per lifecycle event. onCreateView takes the inflater and container as IObjectWrapper handles and
 * returns the map view the same way. getMapAsync takes an OnMapReadyCallback, whose onMapReady
 * receives a GoogleMapDelegate.
 */
package gms.maps.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

import wrapper.IObjectWrapper;

public interface MapFragmentDelegate extends IInterface {
    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    void onDestroy() throws RemoteException;

    void onLowMemory() throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;

    void onCreate(Bundle bundle) throws RemoteException;

    IObjectWrapper onCreateView(IObjectWrapper inflater, IObjectWrapper container, Bundle bundle) throws RemoteException;

    void onDestroyView() throws RemoteException;

    void onInflate(IObjectWrapper activity, GoogleMapOptions options, Bundle bundle) throws RemoteException;

    void onSaveInstanceState(Bundle bundle) throws RemoteException;

    void getMapAsync(OnMapReadyCallback callback) throws RemoteException;
}
