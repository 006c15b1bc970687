/*
 * Binder entry point of the maps service. It offers three initialise calls, all taking a wrapped
 * context and two of them also a service version number, plus the renderer type as an int. It also
 * has factory methods for the camera-update factory, the initializer, and fragment and view
 * delegates.
 */
package gms.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

import app.collect.MapsInitializerDelegate;
import wrapper.IObjectWrapper;

public interface MapsCreatorDelegate extends IInterface {
    void initialize(IObjectWrapper context) throws RemoteException;

    CameraUpdateFactoryDelegate newCameraUpdateFactoryDelegate() throws RemoteException;

    MapsInitializerDelegate newMapsInitializerDelegate() throws RemoteException;

    MapFragmentDelegate newMapFragmentDelegate(IObjectWrapper fragmentActivity) throws RemoteException;

    MapViewDelegate newMapViewDelegate(IObjectWrapper context, GoogleMapOptions options) throws RemoteException;

    void initializeLegacy(IObjectWrapper context, int mapsServiceVersion) throws RemoteException;

    void initializeWithVersion(IObjectWrapper context, int mapsServiceVersion) throws RemoteException;

    int getRendererType() throws RemoteException;
}
