/*
 * Drives the main screen through Robolectric as a user would, on the AppRun base: tests tap tabs,
 * read rows through the list adapter, open the station detail dialog and press its buttons. They
 * then assert on texts, visibilities, started intents and the latest dialog. The static helpers
 * are the shared steps, and those that act call waitUntil before their caller reads anything.
 * Preferences are written before startApp whenever a setting must hold at launch. The last test
 * goes straight to the station database to check that its searches close their cursors.
 */
package com.evvivan.ahorragasolina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import app.core.StationDatabase;
import app.map.FavoritesFragment;
import app.map.NearbyStationsFragment;
import model.Discount;

/** The nearby and favourite tabs, the station detail, discounts and the ministry's price check (Madrid, gasóleo A). */
@RunWith(RobolectricTestRunner.class)
public class StationsTest extends AppRun {

    /** The user taps a tab; answers its list. */
    static ListView tab(MainActivity main, int index, Class<? extends ListFragment> type) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(index).select();
        waitUntil(() -> true);
        // The lookup goes by fragment class, not by tab position, so the first attached fragment
        // of the requested type is the one answered.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return ((ListFragment) f).getListView();
        }
        // Reached only when no attached fragment is an instance of type, which fails the test and
        // names the tab index.
        throw new AssertionError("no tab " + index);
    }

    /** Row i as shown: name, price, ranking (nearby rows only). */
    static String row(ListView list, int i) {
        // A fresh row is built with no recycled view, so its texts reflect the adapter's current
        // data rather than what the ListView has on screen.
        View row = list.getAdapter().getView(i, null, list);
        String shown = text(row, R.id.nombre) + " " + text(row, R.id.precio);
        // Favourite rows have no ranking view, so they read as name and price only, while a nearby
        // row gains a ranking such as 1 / 5.
        return row.findViewById(R.id.ranking) == null ? shown : shown + " " + text(row, R.id.ranking);
    }

    static int band(ListView list, int i) {
        ImageView band = list.getAdapter().getView(i, null, list).findViewById(R.id.colores);
        // getCreatedFromResId is the shadow's record of the resource the drawable came from, so
        // callers compare it with R.drawable constants.
        return shadowOf(band.getDrawable()).getCreatedFromResId();
    }

    /** The user taps row i; answers the detail dialog's content. */
    static View openDetail(ListView list, int i) {
        // The dialog showing before the click is kept so that the assertion below can tell a newly
        // opened detail from one that was already there.
        Dialog before = ShadowDialog.getLatestDialog();
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        waitUntil(() -> true);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertNotEquals("the detail opens", before, detail);
        // getRootView climbs from a view known to be in the detail to the dialog's top view, so
        // later lookups by id search the whole dialog.
        return detail.findViewById(R.id.nombre).getRootView();
    }

    static View noinfo(ListView list) {
        // The empty-list notice sits in the list's parent layout, not in the list itself, so the
        // search starts one level up.
        return ((View) list.getParent()).findViewById(R.id.noinfo);
    }

    /** Clicks the button; answers the dialog it opened. */
    static Dialog clickAndGetDialog(View button) {
        button.performClick();
        waitUntil(() -> true);
        // The latest dialog is answered even if the click opened none, so callers that need a new
        // dialog must check for it themselves.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void nearbyTabRanksByPriceAndSortsAsOrdenadoSays() {
        // With D in ordenado, the dearest station comes first: row 0 is the highest price at 5 / 5
        // and row 4 the cheapest at 1 / 5. Without this setting, as in the detail test, row 0 is
        // the cheapest.
        settingsPrefs().edit().putString("ordenado", "D").commit();
        MainActivity main = startApp();
        ListView nearby = tab(main, 1, NearbyStationsFragment.class);
        assertEquals(5, nearby.getAdapter().getCount());
        assertEquals("REPSOL 1.489 5 / 5", row(nearby, 0));
        assertEquals("PLENOIL 1.379 1 / 5", row(nearby, 4));
        // The band follows price rank: red for the dearest row, yellow for the next one, green for
        // the cheapest.
        assertEquals(R.drawable.rojo, band(nearby, 0));
        assertEquals(R.drawable.amarillo, band(nearby, 1));
        assertEquals(R.drawable.verde, band(nearby, 4));
        assertEquals(View.GONE, noinfo(nearby).getVisibility());

        // The tab asks for notifications; the user says OK, then denies it in the system's request.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        // The request code is taken from what the activity actually requested, so the denial below
        // reaches the same branch of onRequestPermissionsResult.
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        main.onRequestPermissionsResult(code, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        waitUntil(() -> true);
        // assertSame proves that no new dialog appeared, so a denied notification permission is
        // not handled like a denied location.
        assertSame("no location alert for the notification answer", ask, ShadowDialog.getLatestDialog());

        moveUserLater(48.8566, 2.3522); // far from every Spanish station
        // The wait ends only once the activity's station list is empty for the new position.
        waitUntil(() -> main.getStations().isEmpty());
        assertEquals(0, nearby.getAdapter().getCount());
        assertEquals(View.VISIBLE, noinfo(nearby).getVisibility());
    }

    @Test
    public void favouritesTabListsFavouritesAlsoOutsideTheRadius() {
        MainActivity main = startApp();
        ListView favourites = tab(main, 0, FavoritesFragment.class);
        // Before any station is marked, the favourites list is empty and its notice is shown.
        assertEquals(View.VISIBLE, noinfo(favourites).getVisibility());

        View detail = openDetail(tab(main, 1, NearbyStationsFragment.class), 0);
        // Pressing the favourites button in the detail of nearby row 0 marks that station.
        detail.findViewById(R.id.bt_favoritos).performClick();
        waitUntil(() -> true);
        moveUserLater(40.0, -3.0); // about 90 km away: no station nearby
        // Exactly one station remains after the move: the favourite, which getStations keeps
        // although it lies outside the search radius.
        waitUntil(() -> main.getStations().size() == 1);
        favourites = tab(main, 0, FavoritesFragment.class);
        assertEquals(1, favourites.getAdapter().getCount());
        assertEquals("PLENOIL 1.379", row(favourites, 0));
        assertEquals(View.GONE, noinfo(favourites).getVisibility());

        detail = openDetail(favourites, 0);
        // A favourite's detail shows the remove label, and pressing it unmarks the station, so the
        // open list empties without reselecting the tab.
        assertEquals("Quitar de favoritas", text(detail, R.id.bt_favoritos));
        detail.findViewById(R.id.bt_favoritos).performClick();
        waitUntil(() -> true);
        assertEquals(0, favourites.getAdapter().getCount());
        assertEquals(View.VISIBLE, noinfo(favourites).getVisibility());
    }

    @Test
    public void stationDetailShowsTheStationAndItsButtonsAct() {
        MainActivity main = startApp();
        ListView nearby = tab(main, 1, NearbyStationsFragment.class);
        View detail = openDetail(nearby, 0);
        assertEquals("PLENOIL", text(detail, R.id.nombre));
        assertEquals("AVENIDA DEL MEDITERRANEO, 30\nMADRID", text(detail, R.id.direccion));
        assertEquals("1.379", text(detail, R.id.precio));
        assertEquals("1 / 5", text(detail, R.id.ranking));
        assertEquals("0.00 \u20ac", text(detail, R.id.ahorro1));
        assertEquals("6.60 \u20ac", text(detail, R.id.ahorro2)); // (1.489 - 1.379) x 60 l
        assertEquals(2, shownSavingsCaptions(detail));
        assertEquals("Horario: L-V: 07:00-21:00; S: 08:00-14:00", text(detail, R.id.horario));

        detail.findViewById(R.id.bt_mostrarruta).performClick();
        // The route button starts an activity whose data is a maps URL with the station's latitude
        // and longitude as daddr.
        assertEquals("http://maps.google.com/maps?daddr=40.3978,-3.6954",
                shadowOf(main).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.bt_verificar).performClick();
        Intent verify = shadowOf(main).getNextStartedActivity();
        assertEquals(VerificaPreciosActivity.class.getName(), verify.getComponent().getClassName());
        // The verify intent names the price-check activity and carries the station id in the
        // ideess extra.
        assertEquals("4105", verify.getStringExtra("ideess"));

        AlertDialog rename = (AlertDialog) clickAndGetDialog(detail.findViewById(R.id.bt_guardar));
        ((EditText) ((ViewGroup) rename.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Mi gasolinera");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        assertEquals("Mi gasolinera 1.379 1 / 5", row(nearby, 0));

        openDetail(nearby, 0);
        // The reopened detail is taken as the latest dialog so that its map button can be pressed.
        Dialog renamed = ShadowDialog.getLatestDialog();
        renamed.findViewById(R.id.bt_vermapa).performClick();
        waitUntil(() -> true);
        // The show-on-map button moves the pager to page 2 and dismisses the detail it was pressed
        // in.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertFalse(renamed.isShowing());

        // From the map tab's marker: its show-on-map button is hidden; closing dismisses it.
        GoogleMap map = map(main);
        map.simulateMarkerClick(MapTest.marker(map, "4102@M"));
        waitUntil(() -> true);
        Dialog fromMarker = ShadowDialog.getLatestDialog();
        assertEquals("CEPSA", text(fromMarker.findViewById(R.id.nombre).getRootView(), R.id.nombre));
        // A detail opened from a map marker hides its show-on-map button, since the map is already
        // shown.
        assertEquals(View.GONE, fromMarker.findViewById(R.id.bt_vermapa).getVisibility());
        fromMarker.findViewById(R.id.bt_volver).performClick();
        assertFalse(fromMarker.isShowing());
    }

    @Test
    public void detailInFranceDecodesTheScheduleAndFlagsStalePrices() {
        // The country is set before launch, so the intent the splash screen starts is replayed
        // into MainActivity instead of going through startApp.
        gamePrefs().edit().putString("pais", "fr").commit();
        grantLocation();
        Intent next = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        moveUser(48.8566, 2.3522);
        // getStations can be null before the first search, hence both checks.
        waitUntil(() -> main.getStations() != null && !main.getStations().isEmpty());
        ListView nearby = tab(main, 1, NearbyStationsFragment.class);
        View fresh = openDetail(nearby, 1);
        assertEquals("Intermarch\u00e9 Batignolles", text(fresh, R.id.nombre));
        assertTrue(text(fresh, R.id.horario).contains("\nLunes: 08.30 - 20.30. Martes: 08.30 - 20.30. "));
        assertEquals("Venta de gas dom\u00e9stico (butano, propano), Puntos de recarga el\u00e9ctrica, Wifi", text(fresh, R.id.serviciosTexto));
        assertTrue(text(fresh, R.id.haceTxt).startsWith("hace "));
        assertEquals(View.GONE, fresh.findViewById(R.id.desfasado).getVisibility());
        // In this country the verify button is hidden, and a price that is not stale leaves the
        // stale notice hidden.
        assertEquals(View.GONE, fresh.findViewById(R.id.bt_verificar).getVisibility());
        View stale = openDetail(nearby, 0); // its prices are more than 4 days old
        assertEquals(View.VISIBLE, stale.findViewById(R.id.desfasado).getVisibility());
    }

    @Test
    public void detailOfAnUnknownStationOpensNothing() {
        MainActivity main = startApp();
        Dialog before = ShadowDialog.getLatestDialog();
        // Two calls with an unknown id and different letters: neither may open a dialog, which
        // assertSame checks against the dialog showing before.
        main.showStationDetail("9999", "M");
        main.showStationDetail("9999", "R");
        waitUntil(() -> true);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void discountFromTheSettingsChangesPricesAndRanking() {
        MainActivity main = startApp();
        // The discount is written under desc_ plus the brand. The value 1c is read as one cent per
        // litre, as the detail's discount line later shows.
        settingsPrefs().edit().putString("desc_GALP", "1c").commit();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent settingsIntent = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        // Going back makes the settings activity set its result, and that code and intent are then
        // handed to main the way the system would.
        settings.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(main).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // MainActivity restarts, at the position saved in latitudlongitud
        MainActivity again = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The restarted activity keeps its own station list, so the wait must test again, not
        // main.
        waitUntil(() -> again.getStations() != null && !again.getStations().isEmpty());

        ListView nearby = tab(again, 1, NearbyStationsFragment.class);
        // Equal discounted prices share a rank, so both rows show 3 / 5.
        assertEquals("CEPSA 1.469 3 / 5", row(nearby, 2));
        assertEquals("GALP 1.469 3 / 5", row(nearby, 3)); // 1.479 - 1 cent: ties with CEPSA
        assertEquals("Descuento aplicado: 1 c\u00e9ntimos/litro", text(openDetail(nearby, 3), R.id.txtdescuento));
    }

    @Test
    public void verifyShowsTheMinistryPriceOfTheStation() {
        MainActivity main = startApp();
        View detail = openDetail(tab(main, 1, NearbyStationsFragment.class), 1);
        detail.findViewById(R.id.bt_verificar).performClick();
        Activity verify = Robolectric.buildActivity(VerificaPreciosActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The ocultar block becomes visible once a price was found. For a station the ministry
        // does not list it stays gone, as the next test checks.
        waitUntil(() -> verify.findViewById(R.id.ocultar).getVisibility() == View.VISIBLE);
        assertEquals("BP", text(verify.getWindow().getDecorView(), R.id.nombre));
        assertEquals("MADRID. PASEO DE LAS ACACIAS, 12", text(verify.getWindow().getDecorView(), R.id.direccion));
        // The ministry's price is shown with a decimal comma, unlike the dot in the app's own
        // rows.
        assertEquals("1,459", text(verify.getWindow().getDecorView(), R.id.precio));
        assertTrue(text(verify.getWindow().getDecorView(), R.id.texto1).startsWith("Precio de Gasoleo A publicado por el Ministerio el "));
    }

    @Test
    public void verifyOfAStationTheMinistryDoesNotListSaysSo() {
        // The fuel is set directly because this test starts the price-check activity without
        // MainActivity.
        gamePrefs().edit().putString("combustible", "GOA").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificaPreciosActivity.class)
                .putExtra("idprov", "28").putExtra("ideess", "4501"); // a Toledo station
        Activity verify = Robolectric.buildActivity(VerificaPreciosActivity.class, intent).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Verificar precio", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("No se ha encontrado ninguna gasolinera.", message(dialog));
        assertEquals(View.GONE, verify.findViewById(R.id.ocultar).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's OK finishes the activity, and the wait ends once isFinishing is true.
        waitUntil(verify::isFinishing);
    }

    /** Searches that widen their box, or count before listing, close each cursor they replace. */
    @Test
    public void nearbyRouteAndFilterSearchesLeaveNoCursorOpen() {
        MainActivity main = startApp();
        // getState is read by position, fuel, then discounts, then the database, and the casts
        // below depend on that order.
        String fuel = (String) main.getState()[0];
        HashMap<String, Discount> discounts = (HashMap<String, Discount>) main.getState()[1];
        StationDatabase db = (StationDatabase) main.getState()[2];
        HashMap<String, String> filters = new HashMap<>();
        filters.put("localidad", "MADRID");
        db.searchNearby(fuel, 40.4168, -3.7038, discounts, "es"); // 5 stations: all four radii tried
        db.findStationsNearRoute(Collections.singletonList(new LatLng(40.4168, -3.7038)), fuel, discounts, 40.4168, -3.7038, "es");
        assertFalse(db.searchStations(fuel, filters, discounts, 40.4168, -3.7038, "es").isEmpty());
        // ShadowCloseGuard collects the errors CloseGuard reports for resources left unclosed.
        // Keeping only those whose stack mentions CursorWindow limits the check to cursors.
        assertEquals(0, ShadowCloseGuard.getErrors().stream().filter(e -> Arrays.toString(e.getStackTrace()).contains("CursorWindow")).count());
    }
}
