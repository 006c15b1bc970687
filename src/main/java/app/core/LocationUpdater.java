/*
 * Subscribes MainActivity to fused location updates as soon as it is built: a callback forwards
 * the last location of each result to onLocationChanged with a false flag, under a high-accuracy
 * request every 10 seconds and never faster than every 5 seconds. stopUpdates removes that
 * callback, and startUpdates registers it again with the same request.
 */
package app.core;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.evvivan.ahorragasolina.MainActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationCallback;

public class LocationUpdater {

	private MainActivity activity;
    private FusedLocationProviderClient fusedClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    
	public LocationUpdater(MainActivity mainActivity) {
		this.activity = mainActivity;
		fusedClient = LocationServices.getFusedLocationProviderClient(activity);
		// The callback and the request must both exist before startUpdates, which passes them to
		// requestLocationUpdates.
		createCallback();
		configureRequest();
		startUpdates();
	}

	private void configureRequest() {
		locationRequest = new LocationRequest();
		// Desired interval 10000 ms; the fastest interval caps delivery at one update per 5000 ms
		// even when other clients request more often.
		locationRequest.setInterval(10000);
		locationRequest.setFastestInterval(5000);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	public void stopUpdates(){
		// The null checks let stopUpdates be called even when the client or callback is missing.
		if(fusedClient != null && locationCallback != null) {
			fusedClient.removeLocationUpdates(locationCallback);
		}
	}

	private void createCallback() {
		locationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				super.onLocationResult(locationResult);
				// Only the last location in each batch is passed on; earlier ones in the same
				// result are dropped.
				activity.onLocationChanged(locationResult.getLastLocation(), false);
			}
		};
	}

	public void startUpdates() {
		fusedClient.requestLocationUpdates(locationRequest, locationCallback, null);
	}

}
