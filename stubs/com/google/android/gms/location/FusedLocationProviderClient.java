// Stand-in for Google Play services' FusedLocationProviderClient (play-services-location). The real
// one needs the Play services app, which is not here, so requests go to the platform
// LocationManager (GPS for high accuracy, and the network provider) and each fix reaches the
// LocationCallback as a LocationResult.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, List<LocationListener>> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    // A null looper means the calling thread's looper, for the platform manager as for the real one.
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        List<String> providers = new ArrayList<>(locationManager.getAllProviders());
        if (request.getPriority() != LocationRequest.PRIORITY_HIGH_ACCURACY) providers.remove(LocationManager.GPS_PROVIDER);
        providers.retainAll(Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER));
        // The platform manager has one rate per request; the fastest interval bounds it.
        long minTime = Math.min(request.getInterval(), request.getFastestInterval());
        List<LocationListener> registered = new ArrayList<>();
        // One listener per provider, since the platform manager replaces a listener's earlier request.
        for (String provider : providers) {
            LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            locationManager.requestLocationUpdates(provider, minTime, 0, listener, looper);
            registered.add(listener);
        }
        listeners.put(callback, registered);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        List<LocationListener> registered = listeners.remove(callback);
        if (registered != null) for (LocationListener listener : registered) locationManager.removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
