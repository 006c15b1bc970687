package app.core;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.evvivan.ahorragasolina.MainActivity;

import location.LocationClient;
import location.LocationClients;
import location.LocationUpdateCallback;

public class LocationUpdater {

	private MainActivity activity;
    private LocationClient fusedClient;
    private LocationUpdateCallback locationCallback;
    private LocationRequest locationRequest;
    
	public LocationUpdater(MainActivity mainActivity) {
		this.activity = mainActivity;
		fusedClient = LocationClients.getClient(activity);
		// The callback and the request must both exist before startUpdates, which passes them to
		// requestUpdates.
		createCallback();
		configureRequest();
		// Updates start as soon as the object is built. Call stopUpdates to end them.
		startUpdates();
	}

	private void configureRequest() {
		locationRequest = new LocationRequest();
		locationRequest.p0(10000);
		locationRequest.o0(5000);
		locationRequest.q0(100);
	}

	public void stopUpdates(){
		// Guards against removing updates that were never requested.
		if(fusedClient != null && locationCallback != null) {
			fusedClient.removeUpdates(locationCallback);
		}
	}

	private void createCallback() {
		locationCallback = new LocationUpdateCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				super.onLocationResult(locationResult);
				// Every result is forwarded to the activity as soon as it arrives.
				activity.onLocationChanged(locationResult.a0(), false);
			}
		};
	}

	public void startUpdates() {
		fusedClient.requestUpdates(locationRequest, locationCallback, null);
	}

}
