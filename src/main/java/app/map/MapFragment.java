/*
 * Shows fuel stations as price-coloured markers on a Google map inside a fragment hosted by
 * MainActivity, which supplies the user's position, zoom, station list and detail screen.
 * onCreateView inflates the layout, forwards lifecycle to the MapView and obtains the map
 * asynchronously, then configures its type, style and listeners and calls refreshMap. Until that
 * callback has run, refreshMap, onDataLoaded and showStations return without doing anything. The
 * markers table mirrors what is drawn, keyed by station id plus "estoyAqui" for the user's marker,
 * so every map.clear() is paired with markers.clear().
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evvivan.ahorragasolina.MainActivity;
import com.evvivan.ahorragasolina.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import model.Station;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import app.core.FuelUtils;

public class MapFragment extends Fragment {
    /**
     * Assigned in onCreate by casting the host, so any other host activity fails there with a
     * ClassCastException.
     */
    MainActivity activity;

    private MapView mapView;

    FloatingActionButton modeButton;

    private GoogleMap map;

    /**
     * Maps station id to its marker, plus "estoyAqui" for the location marker; focusMarker and
     * showStations look markers up here.
     */
    HashMap<String, Marker> markers = new HashMap<>();
    /**
     * 0 clears and redraws everything around the user; 1 keeps the current markers and only
     * recentres the camera.
     */
    int mode = 0;

    /**
     * Read from the "verlogomapa" preference in onCreateView; chooses which marker layout
     * addMarkers inflates and whether colour is shown as a background or as a coloured icon.
     */
    boolean showLogo = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_mapa, container, false);

        modeButton = view.findViewById(R.id.modoNav);
        // modeButton must be assigned first, because setMode changes its visibility.
        setMode(0);

        showLogo = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("verlogomapa", true);

        mapView = view.findViewById(R.id.mapa);
        // A MapView only works if the fragment forwards lifecycle calls to it; onResume is called
        // here so the map starts drawing at once.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        mapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap map) {
                MapFragment.this.map = map;
                String type = PreferenceManager.getDefaultSharedPreferences(activity).getString("tipomapa", "C");
                // Preference codes "C", "S", "T" and "H" select the GoogleMap normal, satellite,
                // terrain and hybrid types; any other code keeps the default type.
                if (type.equals("C")) MapFragment.this.map.setMapType(1);
                else if (type.equals("S")) MapFragment.this.map.setMapType(2);
                else if (type.equals("H")) MapFragment.this.map.setMapType(4);
                else if (type.equals("T")) MapFragment.this.map.setMapType(3);
                //set map style
                String mode = FuelUtils.getStringPref(activity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE), "mode");
                // Any stored mode other than "dia" gets the night style.
                if (!mode.equals("dia"))
                    MapFragment.this.map.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.map_style_night));
                MapFragment.this.map.getUiSettings().setScrollGesturesEnabled(true);
                MapFragment.this.map.getUiSettings().setCompassEnabled(true);
                MapFragment.this.map.getUiSettings().setMyLocationButtonEnabled(true);
                MapFragment.this.map.getUiSettings().setZoomControlsEnabled(true);
                //custom info window
                MapFragment.this.map.setInfoWindowAdapter(new InfoWindowAdapter());
                //listeners
                class MapListeners {
                    private void onCameraIdle() {
                        // Tells the activity the map has settled once the camera stops moving.
                        activity.setMapLoaded(true);
                    }

                    private void onMapClick(LatLng latLng) {
                        // A tap sets the position by hand only while location services are off;
                        // the tapped point is wrapped in a Location and handed to the activity
                        // with the flag set to true.
                        if (FuelUtils.isLocationEnabled(activity)) return;
                        Location location = new Location(LocationManager.GPS_PROVIDER);
                        location.setLatitude(latLng.latitude);
                        location.setLongitude(latLng.longitude);
                        activity.onLocationChanged(location, true);
                    }

                    private boolean onMarkerClick(Marker marker) {
                        // Only the location marker has a non-null snippet (""); returning false
                        // lets the map run its default behaviour of showing the info window and
                        // centring.
                        if (marker.getSnippet() != null)
                            return false;
                        String tag = marker.getTitle();
                        // Station titles are "id@type", so "123@M" opens the detail for id "123"
                        // with type "M"; returning true stops the default behaviour.
                        String[] id_type = tag.split("@");
                        activity.showStationDetail(id_type[0], id_type[1]);
                        return true;
                    }
                }
                MapListeners handler = new MapListeners();
                MapFragment.this.map.setOnCameraIdleListener(()->handler.onCameraIdle());
                MapFragment.this.map.setOnMapClickListener((latLng)->handler.onMapClick(latLng));
                MapFragment.this.map.setOnMarkerClickListener((marker)->handler.onMarkerClick(marker));
                // The refreshMap in onViewCreated usually runs before the map exists and returns
                // early, so the first real draw happens here.
                refreshMap();
            }
        });

        modeButton.setOnClickListener((v)->onModeButtonClick(v));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshMap();
        // With no location tracker yet, permission is requested so a position can be obtained.
        if (activity.getLocationTracker() == null) activity.requestLocationPermission();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) mapView.onDestroy();
    }

    private void onModeButtonClick(View view) {
        // The floating button only appears outside mode 0; pressing it goes back to mode 0 and
        // redraws around the user.
        setMode(0);
        refreshMap();
    }

    public void onDataLoaded(Object[] args) {
        // args[0] holds the route points and args[2] the stations; the route is drawn in red and
        // the stations get type "R", so each of them is coloured by price rank.
        if (map  == null) return;
        map .clear();
        markers.clear();
        FuelUtils.drawRoute(map, (List)args[0],Color.RED, null, activity);
        addMarkers((List<Station>)args[2],"R");
    }

    public void focusMarker(double lat, double lng, String id) {
        Marker marker = markers.get(id);
        // An id with no marker does nothing; otherwise the info window opens and the camera
        // centres on the given point at the activity's zoom.
        if (marker != null) {
            marker.showInfoWindow();
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng),activity.getZoom()));
        }
    }

    private MarkerOptions createLocationMarkerOptions() {
        // The empty, non-null snippet is what marks this as the user's marker for both the click
        // listener and the info window; 210 is the hue given to the default pin.
        return new MarkerOptions()
                .position(new LatLng(activity.getLatitude(), activity.getLongitude()))
                .title(getResources().getString(R.string.estaaqui))
                .snippet("")
                .draggable(false)
                .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(210.f));
    }

    public void refreshMap() {
        if (mapView == null || map == null) return;
        // In mode 1 the markers are kept, so this is how the location marker follows the user.
        Marker ourPos = markers.get("estoyAqui");
        // Updated before the mode check; in mode 0 the marker is then cleared and recreated by
        // addMarkers anyway.
        if (ourPos!=null) ourPos.setPosition(new LatLng(activity.getLatitude(), activity.getLongitude()));
        if (mode == 0) {
            modeButton.setVisibility(View.GONE);
            map.clear();
            markers.clear();
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(activity.getLatitude(), activity.getLongitude()), activity.getZoom()));
            // Passed as a copy because addMarkers sorts its list in place, which would otherwise
            // reorder the activity's list.
            addMarkers(new ArrayList<>(activity.getStations()),"M");
        } else if (mode == 1) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(activity.getLatitude(), activity.getLongitude()), activity.getZoom()));
        }
    }

    /**
     * Must be called only after onCreateView has set modeButton.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 0) modeButton.setVisibility(View.GONE);
        else modeButton.setVisibility(View.VISIBLE);
    }

    public void showStations(List<Station> stations, String id) {
        if (map == null) return;
        map.clear();
        markers.clear();
        // An empty or null list leaves the map fully blank, without even the location marker.
        if (stations == null || stations.size() == 0) return;
        //focus the area
        double north = -90, west = 180, east = -180, south = 90;
        for (Station e : stations) {
            if (e.getLatitude() > north) north = e.getLatitude();
            if (e.getLatitude() < south) south = e.getLatitude();
            if (e.getLongitude() < west) west = e.getLongitude();
            if (e.getLongitude() > east) east = e.getLongitude();
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(north, west));
        builder.include(new LatLng(south, east));
        LatLngBounds bounds = builder.build();
        // The north-west and south-east corners define the box, which is fitted with 50 px of
        // padding.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,50));
        addMarkers(stations,"B");
        // The id must belong to one of the given stations; the camera then zooms to 15 on it and
        // its info window opens.
        if (id != null) {
            Marker marker = markers.get(id);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude), 15.f));
            focusMarker(marker.getPosition().latitude, marker.getPosition().longitude, id);
        }
    }

    private void addMarkers(List<Station> postos, String type) {
        // The location marker is added on every call, even when the list is empty.
        markers.put("estoyAqui", map.addMarker(createLocationMarkerOptions()));
        //adaptar icono
        if (postos.size() == 0) return;
        boolean universal = type.equals("M");

        // Sorting comes first because the thresholds below are read by index from both ends of the
        // list.
        Collections.sort(postos, FuelUtils.priceComparator);
        View marker;
        // One view is reused for all stations; each pass restyles it and draws it into a new
        // bitmap.
        if (showLogo) marker = getLayoutInflater().inflate(R.layout.icono_precio2, null);
        else marker = getLayoutInflater().inflate(R.layout.icono_precio, null);

        ImageView markerImage = (ImageView) marker.findViewById(R.id.marker_image);
        TextView txt = (TextView) marker.findViewById(R.id.marker_precio);

        // The view is never attached to a window, so it is measured with unspecified specs and
        // laid out by hand to get a size and drawable content.
        marker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());

        //buscar el color segun posicion respecto al resto
        int cheap = (postos.size() / 10);
        // cheap is a tenth of the count, rounded down; with 25 stations it is 2, so lowestPrice
        // comes from index 2 and highestPrice from index 22. Under 10 stations it is 0, using the
        // first and last entries, and a single station counts as green.
        double highestPrice = postos.get(postos.size() - cheap - 1).getPrice();
        double lowestPrice = postos.get(cheap).getPrice();

        for (Station e : postos) {
            Integer idrImage = e.getLogoResId();
            // Type "M" price-colours only nearby stations and marks other available ones yellow;
            // any other type price-colours every station.
            if (!universal || (universal && e.isNearby())) {
                if (e.getPrice() <= lowestPrice) {
                    // With logos on, the colour fills the store layout's background; with them
                    // off, a coloured drawable replaces the station logo.
                    txt.setBackgroundColor(getResources().getColor(R.color.verde));
                    if (showLogo) marker.findViewById(R.id.layout_store_marker).setBackgroundColor(getResources().getColor(R.color.verde));
                    else idrImage = R.drawable.verde;
                } else if (e.getPrice() >= highestPrice) {
                    txt.setBackgroundColor(getResources().getColor(R.color.rojo));
                    if (showLogo) marker.findViewById(R.id.layout_store_marker).setBackgroundColor(getResources().getColor(R.color.rojo));
                    else idrImage = R.drawable.rojo;
                } else {
                    txt.setBackgroundColor(getResources().getColor(R.color.gasamarillo));
                    if (showLogo) marker.findViewById(R.id.layout_store_marker).setBackgroundColor(getResources().getColor(R.color.gasamarillo));
                    else idrImage = R.drawable.amarillo;
                }
            } else if (universal && e.isAvailable()) {
                txt.setBackgroundColor(getResources().getColor(R.color.gasamarillo));
                if (showLogo) marker.findViewById(R.id.layout_store_marker).setBackgroundColor(getResources().getColor(R.color.gasamarillo));
                else idrImage = R.drawable.amarillo;
            }
            markerImage.setImageResource(idrImage);
            txt.setText("" + FuelUtils.format3Decimals(e.getPrice()));
            // A fresh ARGB_8888 bitmap per station, sized to the measured view, freezes the
            // current styling before the view is reused.
            Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            marker.draw(canvas);
            // Only type "M" yields "@M"; "R" and "B" both yield "@R". The null snippet is what the
            // click listener and info window use to recognise a station.
            MarkerOptions markera = new MarkerOptions()
                    .position(new LatLng(e.getLatitude(), e.getLongitude()))
                    .title(e.getStationId() + (universal ? ("@M") : ("@R")))
                    .snippet(null)
                    .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap));
            Marker marker2 = map.addMarker(markera);
            // A repeated station id replaces the table entry, while the earlier marker stays on
            // the map.
            markers.put(e.getStationId(), marker2);
        }
    }

    /**
     * Inflates one info view and reuses it for every marker; because getInfoWindow always returns
     * a view, it supplies the whole window and getInfoContents is never used.
     */
    class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View infoView;

        InfoWindowAdapter() {
            infoView = activity.getLayoutInflater().inflate(R.layout.info_window, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            TextView title = (TextView) infoView.findViewById(R.id.titulo);
            title.setTypeface(activity.getTypeface());
            TextView descQnt = (TextView) infoView.findViewById(R.id.texto);
            descQnt.setTypeface(activity.getTypeface());
            // The location marker shows its title and coordinates to six decimals; station markers
            // show a fixed caption with the second line hidden.
            if (marker.getSnippet() != null) {
                title.setText(marker.getTitle());
                descQnt.setText(String.format("" + getResources().getText(R.string.latlon),
                        FuelUtils.format6Decimals(marker.getPosition().latitude), FuelUtils.format6Decimals(marker.getPosition().longitude)));
                descQnt.setVisibility(View.VISIBLE);
            } else {
                if (marker.getSnippet() == null) {
                    title.setText(getResources().getString(R.string.suestacion));
                    descQnt.setText("");
                    descQnt.setVisibility(View.GONE);
                }
            }
            return infoView;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }
}
