/*
 * Turns a routing JSON response into at most three Route objects, each carrying the joined
 * waypoint names as origin, a truncated integer distance, a duration string and a list of
 * "lon,lat" points decoded from the polyline geometry. Long polylines are thinned to about 2000
 * sampled points plus 100 kept at each end. The result is a two-element array: a status message,
 * "OK" or an error text, and the route list.
 */
package app.core;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.Route;

public class RouteParser {

    // Parse routes (maximum 3)
    public Object[] parseRoutes(JSONObject responseJson) throws JSONException {
        // Each name is followed by a space, e.g. "A" and "B" give "A B ".
        String waypointNames = "";
        List<Route> routesList = new ArrayList<>();
        int distance;
        String duration;
        String geometry;
        JSONArray waypoints = responseJson.getJSONArray("waypoints");
        if (waypoints != null) {
            JSONObject waypoint;
            for (int i = 0; i < waypoints.length(); i++) {
                waypoint = (JSONObject) waypoints.get(i);
                if (waypoint != null && waypoint.getString("name") != null) {
                    waypointNames += waypoint.getString("name") + " ";
                }
            }
        }
        // Two characters or fewer cannot hold a real name plus its trailing space, so the names are
        // dropped.
        if (waypointNames.length() <= 2) {
            waypointNames = "";
        }
        JSONArray routes = responseJson.getJSONArray("routes");
        int numberRoutes = routes.length();
        if (numberRoutes > 3) {
            numberRoutes = 3;
        }
        for (int i = 0; i < numberRoutes; i++) {
            Route route = new Route();
            route.setOrigin(waypointNames);
            route.setDestination("");
            JSONObject jsonRoute = (JSONObject) routes.get(i);
            // The distance string is parsed as a double and truncated, e.g. "1234.7" becomes 1234.
            distance = (new Double(jsonRoute.getString("distance"))).intValue();
            duration = jsonRoute.getString("duration");
            route.setDistance(distance);
            route.setDuration(duration);
            route.setPoints(new ArrayList<>());
            // A route under 100 ends the whole parse at once: later routes are skipped, and routes
            // already parsed are returned with the error message.
            if (route.getDistance() < 100) {
                return new Object[]{"Origen y destino son iguales, están muy cerca o están fuera del mapa", routesList};
            } else {
                geometry = jsonRoute.getString("geometry");
                List<LatLng> geoRoute = FuelUtils.decodePolyline(geometry);
                int step = 1;
                if (geoRoute.size() > 2000) {
                    // The step grows with the point count, e.g. 4500 points give 4500 / 2000 + 1 =
                    // 3, and 2001 give 2; exactly 2000 keeps step 1.
                    step = (geoRoute.size() / 2000) + 1;
                }
                if (step > 1) {
                    // Keep the first and last 100 points and sample the rest with the step
                    for (int j = 0; j < 100; j++) {
                        LatLng location = geoRoute.get(j);
                        // Each point is a one-element String array holding longitude first, then
                        // latitude, separated by a comma.
                        route.getPoints().add(new String[]{(new Double(location.longitude)).toString() + "," + (new Double(location.latitude)).toString()});
                    }
                    // Step above 1 means more than 2000 points, so the head, the sampled middle
                    // and the tail ranges never overlap or go out of bounds.
                    for (int k = 100; k < geoRoute.size() - 100; k = k + step) {
                        LatLng location = geoRoute.get(k);
                        route.getPoints().add(new String[]{(new Double(location.longitude)).toString() + "," + (new Double(location.latitude)).toString()});
                    }
                    for (int j = geoRoute.size() - 100; j < geoRoute.size(); j++) {
                        LatLng location = geoRoute.get(j);
                        route.getPoints().add(new String[]{(new Double(location.longitude)).toString() + "," + (new Double(location.latitude)).toString()});
                    }
                } else {
                    for (LatLng location : geoRoute) {
                        route.getPoints().add(new String[]{(new Double(location.longitude)).toString() + "," + (new Double(location.latitude)).toString()});
                    }
                }
                routesList.add(route);
            }
        }
        // The list is empty here only when the routes array itself was empty.
        if (routesList.size() == 0) {
            return new Object[]{"No se ha encontrado ninguna ruta válida para el origen y el destino seleccionado.", routesList};
        }
        return new Object[]{"OK", routesList};
    }
}
