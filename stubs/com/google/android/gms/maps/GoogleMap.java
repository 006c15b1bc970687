// Stand-in for Google Play services' GoogleMap (play-services-maps). The real map works only through
// the Play services app, which is not here, so this one draws nothing: it keeps its markers,
// polylines, camera, map type, style, UI settings and listeners in memory and calls the listeners.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0);
    private int mapType = 1;
    private MapStyleOptions style;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindow;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnPolylineClickListener onPolylineClickListener;

    // Made by MapView.
    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::removeMarker, this::showInfoWindow);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        infoWindowMarker = null;
        infoWindow = null;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // The move is at once; the idle listener hears of it afterwards, as on the real map.
    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        handler.post(() -> {
            if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // Answers false, and keeps the style it had, when the style's JSON does not parse.
    public boolean setMapStyle(MapStyleOptions style) {
        try {
            new JSONArray(style.getJson());
        } catch (JSONException e) {
            return false;
        }
        this.style = style;
        return true;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        onPolylineClickListener = listener;
    }

    private void removeMarker(Marker marker) {
        markers.remove(marker);
        if (marker == infoWindowMarker) {
            infoWindowMarker = null;
            infoWindow = null;
        }
    }

    // The adapter's window replaces the default one; its contents go inside the default frame.
    private void showInfoWindow(Marker marker) {
        if (!markers.contains(marker)) return;
        infoWindowMarker = marker;
        infoWindow = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (infoWindow == null && infoWindowAdapter != null) infoWindow = infoWindowAdapter.getInfoContents(marker);
    }

    // Not in the real API: what the map holds, and taps in place of the screen's, for tests.

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    public MapStyleOptions getMapStyle() {
        return style;
    }

    // The view the InfoWindowAdapter gave for the marker whose info window is shown, or null.
    public View getInfoWindow() {
        return infoWindow;
    }

    public void simulateMapClick(LatLng point) {
        infoWindowMarker = null;
        infoWindow = null;
        if (onMapClickListener != null) onMapClickListener.onMapClick(point);
    }

    // Unless the listener takes the click, the camera goes to the marker and shows its info window.
    public void simulateMarkerClick(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) return;
        if (!markers.contains(marker)) return;
        moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
        showInfoWindow(marker);
    }

    // Only clickable polylines take taps.
    public void simulatePolylineClick(Polyline polyline) {
        if (polyline.isClickable() && onPolylineClickListener != null) onPolylineClickListener.onPolylineClick(polyline);
    }
}
