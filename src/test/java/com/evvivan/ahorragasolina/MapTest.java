/*
 * Checks MainActivity's map page. The tests cover marker icons coloured by price band with or
 * without brand logos, the user-position marker and its info window, map taps while location is
 * off, route and search modes, and centring the map from a station's details. ShadowFill is
 * installed through @Config so that, under legacy graphics, each ColorDrawable draw leaves a "fill
 * <hex>" entry in the canvas description. assertIcon then searches for that entry in the marker
 * bitmap's description, together with the logo's drawable name. Markers are found by title, for
 * example "4105@M" in the normal mode and "4501@R" after a route or a search.
 */
package com.evvivan.ahorragasolina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDrawable;

import app.core.StationDatabase;
import app.map.NearbyStationsFragment;
import app.map.RouteFragment;

/** The map tab: markers by price band, the position, the info window, taps, and the three modes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = MapTest.ShadowFill.class)
public class MapTest extends AppRun {

    /** Legacy graphics note the bitmaps drawn into a bitmap but not the colour fills: this notes those. */
    @Implements(ColorDrawable.class)
    public static class ShadowFill extends ShadowDrawable {
        /**
         * Robolectric injects the ColorDrawable being drawn, so its colour can be read here.
         */
        @RealObject
        ColorDrawable fill;

        @Implementation
        protected void draw(Canvas canvas) {
            // Replaces the real drawing with a note in the canvas description. For example, opaque
            // red 0xFFFF0000 is noted as "fill ffff0000". assertIcon builds its expected text with
            // the same Integer.toHexString, so both sides must keep that format.
            shadowOf(canvas).appendDescription("fill " + Integer.toHexString(fill.getColor()));
        }
    }

    static GoogleMap showTab(MainActivity main, int tab) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // The condition is already true, so this just lets pending work run once before the map is
        // read. In these tests page 1 is the nearby list, page 2 the map and page 3 the routes.
        waitUntil(() -> true);
        return map(main);
    }

    static Marker marker(GoogleMap map, String title) {
        // Searches by exact title and throws when nothing matches. A bare call such as marker(map,
        // "4501@M") therefore works as an assertion that the marker exists.
        for (Marker m : map.getMarkers()) {
            if (title.equals(m.getTitle())) return m;
        }
        throw new AssertionError("no marker " + title);
    }

    /** The marker's icon was drawn in the band's colour, with the brand's logo or none. */
    static void assertIcon(GoogleMap map, String title, int colour, String logo) {
        // This is the description Robolectric collected while drawing the icon bitmap: the bitmaps
        // drawn into it and, through ShadowFill, the colour fills.
        String drawn = shadowOf(marker(map, title).getIconBitmap()).getDescription();
        int argb = RuntimeEnvironment.getApplication().getColor(colour);
        // Both checks use the whole description as the failure message, so a failure shows
        // everything that was drawn.
        assertTrue(drawn, drawn.contains("fill " + Integer.toHexString(argb)));
        // With a logo such as "plenoil", "drawable/plenoil" must appear. With null, the expected
        // result of the check is false.
        assertEquals(drawn, logo != null, drawn.contains("drawable/" + logo));
    }

    static ListView list(MainActivity main, Class<? extends ListFragment> tab) {
        // Returns the list of the first fragment of the given class. If that tab's fragment does
        // not exist yet, it fails with the class as the message.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return ((ListFragment) f).getListView();
        }
        throw new AssertionError(tab);
    }

    @Test
    public void stationsInPriceBandsWithLogosPositionInfoWindowAndDetailOnTap() {
        settingsPrefs().edit().putString("tipomapa", "S").commit();
        MainActivity main = startApp();
        GoogleMap map = showTab(main, 2);
        // The "S" setting gives map type 2, GoogleMap.MAP_TYPE_SATELLITE. The daytime map has no
        // style.
        assertEquals(2, map.getMapType());
        assertNull(map.getMapStyle());
        assertEquals(6, map.getMarkers().size());
        // Of the five GOA prices 4105 is the cheapest (1.379) and 4101 the dearest (1.489).
        assertIcon(map, "4105@M", R.color.verde, "plenoil");
        // 4103's price lies between the two extremes, so it gets the gasamarillo colour.
        assertIcon(map, "4103@M", R.color.gasamarillo, "bp");
        assertIcon(map, "4101@M", R.color.rojo, "repsol");

        Marker here = marker(map, "Estás aquí");
        assertEquals(new LatLng(40.4168, -3.7038), here.getPosition());
        map.simulateMarkerClick(here);
        assertEquals("Estás aquí", text(map.getInfoWindow(), R.id.titulo));
        // Both coordinates are shown with six decimals, so 40.4168 becomes 40.416800.
        assertEquals("Lat: 40.416800, Lon: -3.703800", text(map.getInfoWindow(), R.id.texto));

        // Tapping a station marker opens its detail dialog, which shows that station's price.
        map.simulateMarkerClick(marker(map, "4105@M"));
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        assertEquals("1.379", text(detail.getWindow().getDecorView(), R.id.precio));
    }

    @Test
    public void atNightTheMapIsDarkAndWithoutLogosOnlyThePriceIsShown() {
        gamePrefs().edit().putString("mode", "noche").commit();
        settingsPrefs().edit().putBoolean("verlogomapa", false).commit();
        GoogleMap map = showTab(startApp(), 2);
        // The "noche" mode gives the map a style. With logos off, the icon holds only the red
        // fill.
        assertNotNull(map.getMapStyle());
        assertIcon(map, "4101@M", R.color.rojo, null);
    }

    @Test
    public void aMapTapSetsThePositionOnlyWhileLocationIsOff() {
        MainActivity main = startApp();
        GoogleMap map = showTab(main, 2);
        LatLng toledo = new LatLng(39.8628, -4.0273);
        map.simulateMapClick(toledo);
        // While location is on, the tap is ignored and the latitude stays at 40.4168.
        assertEquals(40.4168, main.getLatitude(), 0);

        LocationTest.locationOff();
        // With location off, the tap moves the stored position, the "Estás aquí" marker and the
        // camera to Toledo. A station near it, 4501, then appears among the normal-mode markers.
        map.simulateMapClick(toledo);
        assertEquals(toledo, new LatLng(main.getLatitude(), main.getLongitude()));
        assertEquals(toledo, marker(map, "Estás aquí").getPosition());
        assertEquals(toledo, map.getCameraPosition().target);
        marker(map, "4501@M");
    }

    @Test
    public void routeModeDrawsTheRouteAndItsStationsUntilTheButtonGoesBack() {
        // The route row is written straight into the app's database. puntos holds
        // longitude,latitude pairs, each ending in '#'; the first pair is Madrid at -3.7038,
        // 40.4168.
        MainActivity main = startApp();
        ((StationDatabase) main.getState()[2]).getDatabase().execSQL(
                "insert into rutas (origen, destino, distancia, tiempo, puntos) values (?, ?, ?, ?, ?)",
                new Object[]{"[ES] Madrid", "Toledo", 72000, "1 h", "-3.7038,40.4168#-4.0273,39.8628#"});
        showTab(main, 3);
        list(main, RouteFragment.class).performItemClick(null, 0, 0);
        // Clicking the first route opens a dialog whose map button may not exist at once, so the
        // test waits for it before clicking.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bt_vermapa) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_vermapa).performClick();
        GoogleMap map = showTab(main, 2);
        // Route mode draws one polyline and titles station markers with "@R".
        assertEquals(1, map.getPolylines().size());
        marker(map, "4501@R");
        marker(map, "4105@R");
        View back = main.findViewById(R.id.modoNav);
        assertEquals(View.VISIBLE, back.getVisibility());

        // The modoNav button leaves route mode. It hides itself, removes the polyline and restores
        // the six "@M" markers.
        back.performClick();
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(0, map.getPolylines().size());
        assertEquals(6, map.getMarkers().size());
        marker(map, "4105@M");
    }

    @Test
    public void searchResultsAreFittedIntoViewAndTheChosenOneIsFocused() {
        MainActivity main = startApp();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.btnBuscador, 0);
        GoogleMap map = showTab(main, 2);
        // The drawer's search entry starts an activity for a result. The test answers it directly
        // with the town "madrid".
        Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("localidad", "madrid"));
        assertEquals(6, map.getMarkers().size());
        // The Madrid stations span the latitudes 40.3978 to 40.4301.
        assertEquals(40.41395, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(View.VISIBLE, main.findViewById(R.id.modoNav).getVisibility());

        // A result that also carries idess focuses that station: the camera moves onto its marker
        // and its info window opens.
        shadowOf(main).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("localidad", "madrid").putExtra("idess", "4103"));
        assertEquals(marker(map, "4103@R").getPosition(), map.getCameraPosition().target);
        assertEquals("Gasolinera", text(map.getInfoWindow(), R.id.titulo));
    }

    @Test
    public void theDetailsMapButtonCentresTheMapOnItsStation() {
        MainActivity main = startApp();
        GoogleMap map = showTab(main, 1);
        // Clicking the fifth row of the nearby list opens that station's details. The map button
        // there switches to page 2 and centres on the matching "@M" marker.
        list(main, NearbyStationsFragment.class).performItemClick(null, 4, 4);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_vermapa).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(marker(map, "4101@M").getPosition(), map.getCameraPosition().target);
        assertEquals("Gasolinera", text(map.getInfoWindow(), R.id.titulo));
    }
}
