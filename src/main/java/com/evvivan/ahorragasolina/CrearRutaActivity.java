package com.evvivan.ahorragasolina;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import app.core.FuelUtils;
import app.core.RouteParser;
import app.core.StationDatabase;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import model.Route;
import org.json.JSONObject;

/**
 * Screen where the user places an origin and a destination on the map, downloads driving routes,
 * picks one and saves it. onMapReady receives the map and sets up its listeners.
 */
public class CrearRutaActivity extends androidx.appcompat.app.AppCompatActivity implements OnMapReadyCallback {

	SharedPreferences preferences;
	StationDatabase routeDatabase;
	Activity activity;
	FloatingActionButton calculateButton;
	FloatingActionButton deleteButton;
	FloatingActionButton saveButton;

	private GoogleMap map;
	private Marker originMarker;
	private Marker destinationMarker;
	protected List<Route> routes;
	/**
	 * Index of the chosen route in routes, or null when none is chosen. It equals the id that
	 * drawRoutes gives each drawn route.
	 */
	Integer selectedIndex;
	String countryCode;
	/**
	 * Set once a route is saved. confirmExit only warns about unsaved routes while this is false.
	 */
	boolean routeSaved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Comprobación de tema día/noche
		preferences = getSharedPreferences("GamePrefs", Activity.MODE_PRIVATE);
		// Night mode is set before super.onCreate so the layout is inflated with the chosen theme.
		// Any value other than "dia" selects night.
		String modo = FuelUtils.getStringPref(preferences, "mode");
		if (modo.equals("dia")) {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		}
		else {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.crear_ruta);
		activity = this;

		// Si es tema noche, ponemos el color de fondo
		if (!FuelUtils.getStringPref(preferences, "mode").equals("dia")) {
			activity.findViewById(R.id.window).setBackgroundColor(getResources().getColor(R.color.fondo));
		}

		// Obtención del código de país seleccionado por el usuario
		countryCode = FuelUtils.getStringPref(preferences, "pais");

		// Inicialización de la base de datos
		routeDatabase = new StationDatabase(this);
	    // If the database fails to open, an error is shown and finish() is called, but onCreate
	    // still runs to the end.
	    try {
		    routeDatabase.openDatabase();
        } catch (Exception e) {
	        Toast.makeText(activity, String.format("" + getResources().getText(R.string.error2), e.toString()), Toast.LENGTH_LONG).show();
	        finish();
        }

		// Obtención del mapa e inicialización de variables globales
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapa);
		mapFragment.getMapAsync(this);
		calculateButton = (FloatingActionButton) findViewById(R.id.bt_calcular);
		deleteButton = (FloatingActionButton) findViewById(R.id.bt_borrar);
		saveButton = (FloatingActionButton) findViewById(R.id.bt_guardar);
		// Calculate only appears once both markers exist, and save only appears after routes are
		// drawn.
		calculateButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.GONE);

		// El botón de borrar el trayecto es visible siempre
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears all route state, so save clicks are ignored and confirmExit no longer
				// warns.
				originMarker = null;
				destinationMarker = null;
				selectedIndex = null;
				routeSaved = false;
				routes = null;
				map.clear();
				calculateButton.setVisibility(View.GONE);
				saveButton.setVisibility(View.GONE);
			}
		});

		// El botón de calcular trayecto aparece en cuanto se crean el marcador de salida y el de llegada
		calculateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FuelUtils.isNetworkAvailable(activity)) {
					Toast.makeText(activity, getResources().getString(R.string.nointernet), Toast.LENGTH_LONG).show();
					return;
				}
				if (originMarker != null && destinationMarker != null) {
					String urlRoutingService = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("urlRoutingService");
					// A missing or empty remote value falls back to the public OSRM server.
					if (urlRoutingService == null || urlRoutingService.length() == 0) {
						urlRoutingService = "http://router.project-osrm.org/route/v1/driving/";
					}
					String url = FuelUtils.buildOsrmUrl(urlRoutingService, "" + originMarker.getPosition().longitude, "" + originMarker.getPosition().latitude,
													"" + destinationMarker.getPosition().longitude, "" + destinationMarker.getPosition().latitude);
					// The task keeps this activity so onPostExecute can call drawRoutes on it.
					new RouteDownloadTask(CrearRutaActivity.this).execute(url);

					// Analytics
					FuelUtils.logAnalyticsEvent(activity, "ruta");
				}
				else {
					Toast.makeText(activity, getResources().getString(R.string.rutaoridest), Toast.LENGTH_LONG).show();
				}
			}
		});

		// El botón de guardar el trayecto se activa sólo tras descargar las rutas
		saveButton.setOnClickListener(this::showSaveDialog);

		// Para atrapar el botón <Atrás>
		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			// Back always goes through confirmExit, which may ask before leaving.
			@Override
			public void handleOnBackPressed() {
				confirmExit();
			}
		};
		getOnBackPressedDispatcher().addCallback(this, callback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (routeDatabase != null && routeDatabase.isOpen()) {
			routeDatabase.close();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;

		// Tipo de mapa
    	String mapType = PreferenceManager.getDefaultSharedPreferences(activity).getString("tipomapa", "C");
    	// Any tipomapa value other than C, S, H or T leaves the map type unchanged. A missing
    	// value is treated as "C".
    	if (mapType.equals("C")) {
    		this.map.setMapType(1);
    	}
    	else if (mapType.equals("S")) {
    		this.map.setMapType(2);
    	}
    	else if (mapType.equals("H")) {
    		this.map.setMapType(4);
    	}
    	else if (mapType.equals("T")) {
    		this.map.setMapType(3);
    	}

    	// Estilo nocturno del mapa:
		String modo = FuelUtils.getStringPref(preferences, "mode");
		if (!modo.equals("dia")) {
			this.map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_night));
		}

		// Controles de mapa
		this.map.getUiSettings().setCompassEnabled(true);
		this.map.getUiSettings().setMyLocationButtonEnabled(true);
		this.map.getUiSettings().setZoomControlsEnabled(true);

		//Seleccion de la ultima ubicación seleccionada
		String latlon = FuelUtils.getStringPref(preferences, "latitudlongitud");
		// Stored as "lat:lon", for example "40.4:-3.7" gives lat 40.4 and lon -3.7. A part that is
		// not a number throws NumberFormatException.
		if (!latlon.equals("") && latlon.contains(":")) {
			String[] coordenadas = latlon.split(":");
			double lat = new Double(coordenadas[0]).doubleValue();
			double lon = new Double(coordenadas[1]).doubleValue();
			LatLng newloc = new LatLng(lat, lon);
			this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(newloc, 12.0F));
		}

		// Detectamos un click en el mapa, y creamos un marcador
		this.map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				MarkerOptions marker;

				// The first tap sets the origin and the second sets the destination. Further taps
				// add nothing while both exist.
				if (originMarker == null) {
					marker = new MarkerOptions()
						.position(point)
						.title(getResources().getString(R.string.rutaori))
						.snippet("origen")
						.icon(BitmapDescriptorFactory.defaultMarker(0.0F))
						.draggable(true);
					originMarker = CrearRutaActivity.this.map.addMarker(marker);
					Toast.makeText(activity, getResources().getString(R.string.rutaoriselec), Toast.LENGTH_SHORT).show();
				}
				else {
					if (originMarker != null && destinationMarker == null) {
						marker = new MarkerOptions()
							.position(point)
							.title(getResources().getString(R.string.rutadest))
							.snippet("destino")
							.icon(BitmapDescriptorFactory.defaultMarker(120.0F))
							.draggable(true);
						destinationMarker = CrearRutaActivity.this.map.addMarker(marker);
						Toast.makeText(activity, getResources().getString(R.string.rutadestselec), Toast.LENGTH_SHORT).show();
					}
				}

				if (originMarker != null && destinationMarker != null) {
					calculateButton.setVisibility(View.VISIBLE);
				}
			}
		});

		// Control de marker
		this.map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Se elimina el marcador pulsado
				if (marker.getSnippet().equals("origen")) {
					originMarker = null;
					Toast.makeText(activity, getResources().getString(R.string.rutaorielim), Toast.LENGTH_SHORT).show();
				}
				else if (marker.getSnippet().equals("destino")) {
					destinationMarker = null;
					Toast.makeText(activity, getResources().getString(R.string.rutadestelemin), Toast.LENGTH_SHORT).show();
				}
				marker.remove();
				if (originMarker != null && destinationMarker != null) {
					calculateButton.setVisibility(View.VISIBLE);
				}
				else {
					calculateButton.setVisibility(View.GONE);
				}
				return false;
			}
		});

		// Click en un trayecto dibujado
		this.map.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener() {

			@Override
			public void onPolylineClick(Polyline polyline) {

				// Obtenemos el objeto 'Route'
				polyline.setColor(polyline.getColor() ^ 0x333333);
				Route route = (Route) polyline.getTag();
				// Saved routes lose their id in SaveRouteListener, so clicking them leaves the
				// selection as it is.
				if (route.getId() == null) {
					// La ruta ya ha sido guardada
					return;
				}
				selectedIndex = route.getId();

				// Descripción de la ruta
				String name;
				if (selectedIndex == 0) {
					name = getResources().getString(R.string.rutav);
				}
				else if (selectedIndex == 1) {
					name = getResources().getString(R.string.rutaa);
				}
				else if (selectedIndex == 2) {
					name = getResources().getString(R.string.rutar);
				}
				else {
					name = "";
				}

				// Mostramos un Toast indicando la ruta seleccionada
				Toast.makeText(activity,
						String.format("" + getResources().getText(R.string.rutaseleccionada),
						name, FuelUtils.formatInteger(route.getDistance().intValue() / 1000), FuelUtils.formatDuration(route.getDuration())),
						Toast.LENGTH_LONG).show();
			}
		});

	}

	// Tarea de cálculo de la ruta
	class RouteDownloadTask extends AsyncTask<String, Void, String> {
		ProgressDialog progressDialog;
		CrearRutaActivity activity;

		public RouteDownloadTask(CrearRutaActivity activity) {
			this.activity = activity;
		}

		// Descarga los datos de las rutas del servicio de rutas
	    @Override
	    protected String doInBackground(String... urls) {
	        // Any failure returns "". The JSONObject constructor then throws in onPostExecute and
	        // the error dialog is shown.
	        String data = "";
	        InputStream iStream = null;
	        HttpURLConnection urlConnection = null;
	        try {
	        	URL url = new URL(urls[0]);
	            urlConnection = (HttpURLConnection)url.openConnection();
	            urlConnection.setRequestMethod("GET");
	            urlConnection.connect();
	            iStream = urlConnection.getInputStream();
	            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
	            StringBuffer sb  = new StringBuffer();
	            String linea = "";
	            while( ( linea = br.readLine()) != null){
	                sb.append(linea);
	            }
	            data = sb.toString();
	            br.close();

	        } catch(Exception e){
	            Log.e("GASOFA", "Exception while downloading url "+e.toString());
	            progressDialog.dismiss();
	        } finally{
	            if (iStream != null) {
	            	try {
	            		iStream.close();
	            	}
	            	catch (IOException h) {
	            	}
	            }
	            urlConnection.disconnect();
	        }
	        return data;
	    }

	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        JSONObject json;
	        Object[] parsed;
	        // Stays "OK" only if the parser's first element is "OK". Any other text becomes the
	        // dialog message.
	        String status = "OK";

	        try {
		        json = new JSONObject(result);
		        parsed = new RouteParser().parseRoutes(json);
		        status = (String)parsed[0];
		        // routes is replaced only by an OK answer, so it keeps matching the routes drawn.
		        if (status.equals("OK")) routes = (List<Route>)parsed[1];
	        } catch (Exception e) {
	        	status = getResources().getString(R.string.rutaerror1);
	        	progressDialog.dismiss();
			}
	        if (!status.equals("OK")) {
	            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertTheme);
	            builder.setTitle(getResources().getString(R.string.rutarttor2));
	            builder.setMessage(status);
	            builder.setPositiveButton("Ok",
	                    new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(final DialogInterface dialog, final int id) {
	                }
	            });
	            builder.show();
	        }
	        else {
	        	// Dibujo de los trayectos
		        progressDialog.dismiss();
		        activity.drawRoutes();
	        }
	        progressDialog.dismiss();
	    }

	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute();
	    	// The dialog cannot be cancelled, so the user waits until the task finishes.
	    	progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
	    	progressDialog.show();
	    	progressDialog.setMessage(getResources().getString(R.string.rutacalculando));
	    	progressDialog.setCancelable(false);
	    }
	}

	protected void drawRoutes() {
		int color;

		// Limpiamos el mapa de enlaces que hubiera viejos
		map.clear();
		// The new routes are drawn unselected, so a choice among the old ones does not carry over.
		selectedIndex = null;

		// Imprimimos las rutas (cuando hay varias, se imprimen todas a la vez y el usu elige)
		ArrayList<LatLng> points;

		// Routes are walked from last to first, so index 0 is drawn last.
		for (int h = routes.size() - 1; h >= 0; h--) {
			Route route = routes.get(h);

			// Routes with no distance, a distance of 100 or less, or no points are not drawn and
			// get no new id.
			if (route.getDistance() != null && route.getDistance().intValue() > 100) {
				if (route.getPoints().size() > 0) {
					points = new ArrayList<LatLng>();
					for (String[] segment : route.getPoints()) {
						// The first element of each segment is "lng,lat". For example,
						// "-3.70,40.41" gives lat 40.41 and lng -3.70.
						String[] loc = segment[0].split(",");
						double lng = (Double.valueOf(loc[0])).doubleValue();
						double lat = (Double.valueOf(loc[1])).doubleValue();
						LatLng position = new LatLng(lat, lng);
						points.add(position);
					}
	
					if (h == 0) {
						// Green is used for index 0 and for any index above 2.
						color = Color.GREEN;
					}
					else if (h == 1) {
						color = Color.YELLOW;
					}
					else if (h == 2) {
						color = Color.RED;
					}
					else {
						color = Color.GREEN;
					}
					// The id holds the index, so the polyline click handler can read it
					// back into selectedIndex.
					route.setId(h);
					// Se dibuja la ruta con su índice como id para poder seleccionarla posteriormente
					FuelUtils.drawRoute(map, points, color, route, activity);
				}
			}
		}
		// Activamos el boton de guardar la ruta
		saveButton.setVisibility(View.VISIBLE);
	}

	// El usuario pincha en guardar la ruta
	private void showSaveDialog(View v)
	{
		// Si no existe  nada IMPRIMIDO, se ignora
		if (routes == null) {
			return;
		}

		// Si sólo hay una ruta, se selecciona por defecto
		if (routes.size() == 1) {
			selectedIndex = 0;
		}

		// Si no ha definido la ruta elegida, no se guarda
		if (selectedIndex == null) {
			Toast.makeText(activity, getResources().getString(R.string.rutaselec), Toast.LENGTH_LONG).show();
			return;
		}

		// Mostramos el diálogo
		String name;
		Route route = routes.get(selectedIndex);
		if (selectedIndex == 0) {
			name = getResources().getString(R.string.rutav);
		}
		else if (selectedIndex == 1) {
			name = getResources().getString(R.string.rutaa);
		}
		else if (selectedIndex == 2) {
			name = getResources().getString(R.string.rutar);
		}
		else {
			name = "";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, 
				R.style.AlertTheme);
		builder.setTitle(getResources().getString(R.string.rutaguarda));
		builder.setMessage(String.format("" + getResources().getText(R.string.rutapreg), 
				name, FuelUtils.formatInteger(route.getDistance().intValue() / 1000), FuelUtils.formatDuration(route.getDuration())));
        // The edit box starts with the route's current name.
        String fullName = route.getOrigin();

        // Editbox
		final EditText input = new EditText(activity);  
		input.setTextColor(getResources().getColor(R.color.textColorSecondary));
		input.setText(fullName);
		input.setSelected(true);
		builder.setView(input);
		
		// Ok
		builder.setPositiveButton(getResources().getString(R.string.guardar),
				new SaveRouteListener(CrearRutaActivity.this, input));
		
		// Pulsate Cancel
		builder.setNegativeButton(getResources().getString(R.string.cancelar),
				new CancelListener(CrearRutaActivity.this));
		
		builder.show();
		return;
	}

	/**
	 * Warns only when routes exist and none has been saved. The "yes" path finishes without
	 * calling setResult, while the direct path returns RESULT_OK.
	 */
	private void confirmExit() {
		// Si se sale sin grabar, se advierte de que al salir lo creado se borrará
		if (routes != null && routes.size() > 0 && !routeSaved) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity,
					R.style.AlertTheme);
			builder.setTitle(getResources().getString(R.string.rutasalir));
			builder.setMessage(getResources().getString(R.string.rutasalirnoguarda));
			builder.setPositiveButton(getResources().getString(R.string.si),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (routeDatabase != null && routeDatabase.isOpen()) {
								routeDatabase.close();
							}
							activity.finish();
						}
					});

			builder.setNegativeButton(getResources().getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.show();
		}
		else {
			if (routeDatabase != null && routeDatabase.isOpen()) {
				routeDatabase.close();
			}
			setResult(Activity.RESULT_OK, null);
			finish();
		}
	}
}
