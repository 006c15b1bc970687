/*
 * Drives the route features end to end under Robolectric: drawing and saving a route on the
 * create-route screen, the saved routes in the main screen's routes tab, a route's stations, and
 * the parser and geometry helpers underneath. The static helpers form one path: routesTab selects
 * the tab, open starts the create screen from its button, mapOf waits for the map, calculate taps
 * two points and waits for an outcome, save answers the name dialog, and leave hands the activity
 * result back to MainActivity. The helpers read only the latest toast and dialog, so each check
 * has to follow the action that raised it before another one replaces it.
 */
package com.evvivan.ahorragasolina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import app.core.FuelUtils;
import app.core.RouteParser;
import app.map.MapFragment;
import app.map.RouteFragment;
import model.Route;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest extends AppRun {
    /**
     * Origin and destination for most tests; the toasts and list rows below expect 67 km and 44
     * min for the route between them.
     */
    static final LatLng MADRID = new LatLng(40.4168, -3.7038);
    static final LatLng TOLEDO = new LatLng(39.8628, -4.0273);

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void idle() {
        // Calls waitUntil with a condition that already holds; the tests call it after actions
        // whose effects they check next.
        waitUntil(() -> true);
    }

    static void click(Activity screen, int button) {
        screen.findViewById(button).performClick();
    }

    /** The texts under the view, one a line. */
    static String texts(View view) {
        // A TextView, including subclasses such as buttons, gives its text and a newline. A group
        // gives its children's texts depth-first in child order. Any other view gives an empty
        // string, because the loop condition fails at once.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    static RouteFragment routesTab(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Page 3 of the pager is the routes tab; it is selected and idled before the adapter
        // lookup, and the tests then use that fragment's view and list directly.
        pager.setCurrentItem(3);
        idle();
        return (RouteFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(3);
    }

    static GoogleMap mapOf(CrearRutaActivity screen) {
        // A one-element array lets the async callback store the map from inside the lambda;
        // waitUntil polls until it has been set.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.mapa)).getMapAsync(m -> map[0] = m);
        waitUntil(() -> map[0] != null);
        return map[0];
    }

    static void calculate(CrearRutaActivity screen, GoogleMap map, LatLng from, LatLng to) {
        map.simulateMapClick(from);
        map.simulateMapClick(to);
        click(screen, R.id.bt_calcular);
        // Returns on either outcome, a drawn polyline on success or an AlertDialog on a routing
        // error, so callers check which one appeared.
        waitUntil(() -> !map.getPolylines().isEmpty() || dialog() instanceof AlertDialog);
    }

    static void save(CrearRutaActivity screen, String name) {
        click(screen, R.id.bt_guardar);
        AlertDialog ask = (AlertDialog) dialog();
        ((EditText) ((ViewGroup) ask.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(name);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The create-route screen, opened with the routes tab's button. */
    static CrearRutaActivity open(MainActivity main, RouteFragment tab) {
        tab.getView().findViewById(R.id.crearruta).performClick();
        // The button only asks MainActivity to start the screen, so the started intent is taken
        // from the shadow and the activity is built and set up from it by hand.
        return Robolectric.buildActivity(CrearRutaActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Leaves the create-route screen and hands its result back to the routes tab. */
    static void leave(MainActivity main, CrearRutaActivity screen) {
        screen.getOnBackPressedDispatcher().onBackPressed();
        // Robolectric does not deliver the result itself: the screen's own intent is passed as the
        // request, and the result code is read after the back press has set it.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
        idle();
    }

    static void saveRoute(MainActivity main, RouteFragment tab, LatLng from, LatLng to, String name) {
        CrearRutaActivity screen = open(main, tab);
        calculate(screen, mapOf(screen), from, to);
        save(screen, name);
        leave(main, screen);
    }

    @Test
    public void createRouteTapsCalculatesSelectsAndSavesUnderTheCountry() {
        MainActivity main = startApp();
        RouteFragment tab = routesTab(main);
        CrearRutaActivity screen = open(main, tab);
        GoogleMap map = mapOf(screen);

        // Each tap places a marker, first the origin and then the destination, and the calculate
        // button shows only once both exist.
        map.simulateMapClick(MADRID);
        assertEquals(string(R.string.rutaoriselec), toast());
        map.simulateMapClick(TOLEDO);
        assertEquals(string(R.string.rutadestselec), toast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bt_calcular).getVisibility());
        // Tapping the origin marker removes it, leaving one marker and hiding the calculate button
        // again.
        map.simulateMarkerClick(map.getMarkers().get(0));
        assertEquals(string(R.string.rutaorielim), toast());
        assertEquals(1, map.getMarkers().size());
        assertEquals(View.GONE, screen.findViewById(R.id.bt_calcular).getVisibility());

        calculate(screen, map, MADRID, MADRID); // the first tap sets the origin again, the second adds nothing
        assertEquals(1, map.getPolylines().size());
        Polyline line = map.getPolylines().get(0);
        assertEquals(Color.GREEN, line.getColor());
        assertEquals(string(R.string.inicio), map.getMarkers().get(0).getTitle());
        assertEquals(string(R.string.destino), map.getMarkers().get(1).getTitle());
        // Clicking the green line selects that route and reports its distance and time in the
        // toast.
        map.simulatePolylineClick(line);
        assertEquals("Ruta verde seleccionada: 67 km, 44 min", toast());

        // An empty name is refused with a toast and nothing is saved; the second try with a name
        // saves the route.
        save(screen, "");
        assertEquals(string(R.string.rutanombre), toast());
        assertTrue(main.getRoutes().isEmpty());
        save(screen, "Casa");
        assertEquals(string(R.string.rutacreada), toast());

        leave(main, screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ListView list = tab.getListView();
        assertEquals(1, list.getCount());
        // The saved route's origin field holds the name prefixed with the country code in
        // brackets.
        assertEquals("[ES] Casa", ((Route) list.getItemAtPosition(0)).getOrigin());
    }

    @Test
    public void createRouteSaysWhatIsMissingAndAsksBeforeLosingRoutes() {
        startApp();
        // Built without MainActivity's intent, since these assertions look only at this screen.
        CrearRutaActivity screen = Robolectric.buildActivity(CrearRutaActivity.class).setup().get();
        GoogleMap map = mapOf(screen);
        // With no markers yet, calculate only toasts that origin and destination are missing.
        click(screen, R.id.bt_calcular);
        assertEquals(string(R.string.rutaoridest), toast());

        calculate(screen, map, MADRID, MADRID);
        assertTrue(message(dialog()).startsWith("Origen y destino son iguales"));
        assertTrue(map.getPolylines().isEmpty());

        click(screen, R.id.bt_borrar);
        String routing = System.getProperty("remoteconfig.urlRoutingService");
        // Rewriting the routing URL's path makes the request fail; the property is restored right
        // after calculate so later steps route normally.
        System.setProperty("remoteconfig.urlRoutingService", routing.replace("/route/", "/none/"));
        calculate(screen, map, MADRID, TOLEDO);
        System.setProperty("remoteconfig.urlRoutingService", routing);
        assertEquals(string(R.string.rutaerror1), message(dialog()));
        click(screen, R.id.bt_borrar);
        ConnectivityManager net = screen.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo online = net.getActiveNetworkInfo();
        // With no active network the screen toasts instead of routing; the saved network info is
        // restored after the click so the next calculation can go out.
        shadowOf(net).setActiveNetworkInfo(null);
        map.simulateMapClick(MADRID);
        map.simulateMapClick(TOLEDO);
        click(screen, R.id.bt_calcular);
        shadowOf(net).setActiveNetworkInfo(online);
        assertEquals(string(R.string.nointernet), toast());
        click(screen, R.id.bt_borrar);

        calculate(screen, map, MADRID, TOLEDO);
        // Leaving with a calculated but unsaved route asks first, and the negative button keeps
        // the screen open.
        screen.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog leave = (AlertDialog) dialog();
        assertEquals(string(R.string.rutasalirnoguarda), message(leave));
        leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(screen.isFinishing());

        // After clearing, nothing is left to lose, so back finishes without a dialog.
        click(screen, R.id.bt_borrar);
        assertTrue(map.getMarkers().isEmpty() && map.getPolylines().isEmpty());
        assertEquals(View.GONE, screen.findViewById(R.id.bt_guardar).getVisibility());
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void routesTabListsSavedRoutesNewestFirst() {
        MainActivity main = startApp();
        RouteFragment tab = routesTab(main);
        // With no saved routes the tab shows its empty-state view and an empty list.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.noinfo).getVisibility());
        assertEquals(0, tab.getListView().getCount());

        saveRoute(main, tab, MADRID, TOLEDO, "Ida");
        saveRoute(main, tab, TOLEDO, MADRID, "Vuelta");
        ListView list = tab.getListView();
        assertEquals(2, list.getCount());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.noinfo).getVisibility());
        // Vuelta was saved second yet sits at position 0, so the list puts the newest route first;
        // each row shows name, distance and duration as separate text views.
        assertEquals("[ES] Vuelta\n67.5 Km\n44 min\n", texts(list.getAdapter().getView(0, null, list)));
        assertEquals("[ES] Ida\n67.5 Km\n44 min\n", texts(list.getAdapter().getView(1, null, list)));
    }

    @Test
    public void pickingARouteShowsItsStationsByPriceBandThenMapOrDelete() {
        MainActivity main = startApp();
        RouteFragment tab = routesTab(main);
        saveRoute(main, tab, MADRID, TOLEDO, "Casa");
        ListView list = tab.getListView();
        // The station search runs behind a ProgressDialog; the wait ends once a later dialog
        // replaces it as the latest.
        list.performItemClick(null, 0, 0);
        assertEquals(string(R.string.calculandoestacionesruta), shadowOf((ProgressDialog) dialog()).getMessage());
        waitUntil(() -> !(dialog() instanceof ProgressDialog));

        Dialog detail = dialog();
        assertTrue(detail.isShowing());
        assertEquals("De [ES] Casa a \n44 min · 67.5 km\nGasolineras ordenadas por precio",
                ((TextView) detail.findViewById(R.id.origen)).getText().toString());
        ViewGroup rows = detail.findViewById(R.id.listado);
        assertEquals(6, rows.getChildCount());
        assertEquals("PLENOIL\nAVENIDA DEL MEDITERRANEO, 30\nMADRID\n2.2 Km\n1.379\n", texts(rows.getChildAt(0)));
        // The six rows carry colour bands in price order, one green, four yellow and one red, and
        // each row's image must be created from that drawable.
        int[] bands = {R.drawable.verde, R.drawable.amarillo, R.drawable.amarillo, R.drawable.amarillo, R.drawable.amarillo, R.drawable.rojo};
        for (int i = 0; i < 6; i++) {
            assertEquals(bands[i], shadowOf(((ImageView) rows.getChildAt(i).findViewById(R.id.colores)).getDrawable()).getCreatedFromResId());
        }

        // Tapping a row opens a separate station dialog over the route detail, which stays the
        // earlier dialog.
        rows.getChildAt(0).performClick();
        assertNotSame(detail, dialog());
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("AVENIDA DEL MEDITERRANEO"));
        assertEquals(0, shownSavingsCaptions(dialog().getWindow().getDecorView()));
        dialog().dismiss();

        // Showing on the map switches the pager to page 2, where the route is drawn as one red
        // line and the navigation mode control appears.
        detail.findViewById(R.id.bt_vermapa).performClick();
        idle();
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        MapFragment mapTab = (MapFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        GoogleMap map = map(main);
        assertEquals(1, map.getPolylines().size());
        assertEquals(Color.RED, map.getPolylines().get(0).getColor());
        assertEquals(View.VISIBLE, mapTab.getView().findViewById(R.id.modoNav).getVisibility());

        pager.setCurrentItem(3);
        list.performItemClick(null, 0, 0); // the same route: shown again without a new search
        detail = dialog();
        // Delete hides the detail dialog before the confirmation shows; confirming removes the
        // only route, so the list empties and the empty-state view returns.
        detail.findViewById(R.id.bt_borrar).performClick();
        AlertDialog confirm = (AlertDialog) dialog();
        assertFalse(detail.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, tab.getListView().getCount());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.noinfo).getVisibility());
    }

    @Test
    public void threeRoutesAreDrawnGreenYellowRedAndTheTappedOneIsSaved() throws Exception {
        MainActivity main = startApp();
        CrearRutaActivity screen = Robolectric.buildActivity(CrearRutaActivity.class).setup().get();
        GoogleMap map = mapOf(screen);
        // Element 1 of the parser's result is the route list; it is set on the screen and drawn
        // without going through routing.
        screen.routes = (List<Route>) new RouteParser().parseRoutes(response(21, 1000, 2000, 3000))[1];
        screen.drawRoutes();
        // Saving before any route is tapped only toasts a request to select one.
        click(screen, R.id.bt_guardar);
        assertEquals(string(R.string.rutaselec), toast());

        List<Polyline> lines = map.getPolylines(); // drawn from the last route to the first
        // The lines come out red, yellow, green, so the first route (1000 m) is green and
        // lines.get(1) is the 2000 m route, which the saved distance confirms.
        for (int i = 0; i < 3; i++) assertEquals(new int[]{Color.RED, Color.YELLOW, Color.GREEN}[i], lines.get(i).getColor());
        map.simulatePolylineClick(lines.get(1));
        assertTrue(toast().startsWith(string(R.string.rutaa)));
        save(screen, "Media");
        assertEquals(2000, (int) main.getRoutes().get(0).getDistance());
    }

    /** A routing response with a route per distance, each 150 s long along points going north by 0.00001°. */
    static JSONObject response(int points, int... distances) throws Exception {
        // Routes are joined with commas; each distance d gives one route whose geometry repeats
        // the same two-character chunk once per point, so points sets the length of every line.
        StringBuilder routes = new StringBuilder();
        for (int d : distances) {
            routes.append(routes.length() == 0 ? "" : ",").append("{\"distance\":").append(d)
                    .append(",\"duration\":150,\"geometry\":\"").append("A?".repeat(points)).append("\"}");
        }
        return new JSONObject("{\"waypoints\":[{\"name\":\"Sol\"},{\"name\":\"Prado\"}],\"routes\":[" + routes + "]}");
    }

    @Test
    public void parserKeepsThreeRoutesStopsAtAShortOneAndThinsLongLines() throws Exception {
        // Four routes go in and three are kept; the origin is built from both waypoint names, each
        // followed by a space.
        Object[] parsed = new RouteParser().parseRoutes(response(21, 1000, 2000, 3000, 4000));
        assertEquals("OK", parsed[0]);
        List<Route> routes = (List<Route>) parsed[1];
        assertEquals(3, routes.size());
        assertEquals("Sol Prado ", routes.get(0).getOrigin());
        // Point 2 lies 3e-5 degrees north, so point n sits at (n+1)·1e-5 of latitude, which the
        // thinning check below relies on.
        assertEquals("0.0,3.0E-5", routes.get(2).getPoints().get(2)[0]); // longitude first

        // A 99 m second route stops the parse there: the equal-points message comes back with only
        // the first route kept.
        parsed = new RouteParser().parseRoutes(response(21, 1000, 99, 3000));
        assertTrue(((String) parsed[0]).startsWith("Origen y destino son iguales"));
        assertEquals(1, ((List<Route>) parsed[1]).size());
        // With no routes at all the status is the no-route message.
        parsed = new RouteParser().parseRoutes(new JSONObject("{\"waypoints\":[{\"name\":\"\"}],\"routes\":[]}"));
        assertTrue(((String) parsed[0]).startsWith("No se ha encontrado ninguna ruta"));

        // 5000 points are thinned to 1800. The expected indices keep the first 100 points, then
        // every third point from 100 to 4897 for 1600 entries, then the last 100, 4900 to 4999.
        List<String[]> points = ((List<Route>) new RouteParser().parseRoutes(response(5000, 90000))[1]).get(0).getPoints();
        assertEquals(1800, points.size());
        int[] at = {0, 99, 100, 101, 1699, 1700, 1799}, taken = {0, 99, 100, 103, 4897, 4900, 4999};
        for (int i = 0; i < at.length; i++) { // the point's latitude tells which one it was
            // Latitude times 1e5 rounds to n+1 for source point n, which recovers the point's
            // index; for example, entry 101 must be point 103.
            assertEquals(taken[i] + 1, Math.round(Double.parseDouble(points.get(at[i])[0].split(",")[1]) * 1e5));
        }
    }

    @Test
    public void polylineDecodingPathSamplingAndDurationText() {
        // The encoded line must decode to the three points asserted, and an empty string gives an
        // empty list.
        List<LatLng> line = FuelUtils.decodePolyline("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        assertEquals(Arrays.asList(new LatLng(38.5, -120.2), new LatLng(40.7, -120.95), new LatLng(43.252, -126.453)), line);
        assertTrue(FuelUtils.decodePolyline("").isEmpty());

        // 0, 1500, 3200, 4000 and 6500 m north along a meridian
        double m = 1 / 111317.0;
        // m is degrees of latitude per metre, so the points lie 0, 1500, 3200, 4000 and 6500 m
        // along. With a 3000 m step the result keeps the start, then 3200 (the first point at
        // least 3000 m on), then 6500 (3300 m past that), dropping 1500 and 4000.
        List<LatLng> path = Arrays.asList(new LatLng(0.001, 0), new LatLng(0.001 + 1500 * m, 0),
                new LatLng(0.001 + 3200 * m, 0), new LatLng(0.001 + 4000 * m, 0), new LatLng(0.001 + 6500 * m, 0));
        assertEquals(Arrays.asList(path.get(0), path.get(2), path.get(4)), FuelUtils.simplifyPath(path, 3000));

        // Seconds become hours and whole minutes: 5430 s is 1 h 30 min 30 s, shown as "1 h 30
        // min". An exact hour gives "1 h " with a trailing space and no minutes, and under a
        // minute gives "0 min".
        assertEquals("1 h 30 min", FuelUtils.formatDuration("5430"));
        assertEquals("1 h ", FuelUtils.formatDuration("3600.4"));
        assertEquals("0 min", FuelUtils.formatDuration("59"));
    }
}
