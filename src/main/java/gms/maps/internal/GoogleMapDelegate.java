/*
 * Binder contract for a live map. Callers can change the map type, style and UI settings, add
 * markers and polylines that come back as their own delegates, and clear the map. They can also
 * register Binder listeners for marker, polyline, map-click and camera events, an info-window
 * adapter and a wrapped location source. OnMapReadyCallback.onMapReady receives an instance. Every
 * method declares RemoteException, so callers must handle a failed cross-process call on any of
 * them.
 */
package gms.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import app.collect.MarkerDelegate;
import app.collect.PolylineDelegate;
import wrapper.IObjectWrapper;

public interface GoogleMapDelegate extends IInterface {
    void setMapType(int typeId) throws RemoteException;

    MarkerDelegate addMarker(MarkerOptions opts) throws RemoteException;

    void clear() throws RemoteException;

    boolean setMapStyle(MapStyleOptions opts) throws RemoteException;

    void setOnMarkerClickListener(OnMarkerClickListener listener) throws RemoteException;

    PolylineDelegate addPolyline(PolylineOptions opts) throws RemoteException;

    void setOnPolylineClickListener(OnPolylineClickListener listener) throws RemoteException;

    UiSettingsDelegate getUiSettings() throws RemoteException;

    void setOnCameraChangeListener(CameraChangeCallback callback) throws RemoteException;

    void setOnMapClickListener(OnMapClickListener listener) throws RemoteException;

    void setInfoWindowAdapter(InfoWindowAdapter adapter) throws RemoteException;

    void setLocationSource(IObjectWrapper locationSource) throws RemoteException;
}
