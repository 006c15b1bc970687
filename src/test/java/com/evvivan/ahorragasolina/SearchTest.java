/*
 * Exercises the station search screen opened from MainActivity's drawer: filling the form, the
 * list it shows, the actions in a station's detail dialog, and the result that takes MainActivity
 * back to its map. openSearch records the request intent in a field that returnTo later hands back
 * with the search screen's result, so the two must be called in that order on the same test
 * instance. The other helpers search by locality, read the listed station ids, open a row's
 * detail, and collect views, snackbar texts and marker titles from view trees and the map.
 */
package com.evvivan.ahorragasolina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Station;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppRun {
    /**
     * Set by openSearch and reused by returnTo as the request that the result answers.
     */
    private Intent request;

    /** The drawer's search item: MainActivity starts BuscadorActivity for a result, which is then created. */
    private BuscadorActivity openSearch(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.btnBuscador, 0);
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Built from a copy of the recorded intent, so the request field keeps the one
        // MainActivity sent.
        return Robolectric.buildActivity(BuscadorActivity.class, new Intent(request)).setup().get();
    }

    /** The search screen has finished: its result goes back to MainActivity's launcher. */
    private void returnTo(MainActivity main, BuscadorActivity search) {
        assertTrue(search.isFinishing());
        // Runs only after the screen has finished; its result intent is also copied before
        // delivery.
        shadowOf(main).receiveResult(request, shadowOf(search).getResultCode(), new Intent(shadowOf(search).getResultIntent()));
        waitUntil(() -> true);
    }

    private static void search(BuscadorActivity search, String locality) {
        ((EditText) search.findViewById(R.id.localidad)).setText(locality);
        // Only the locality is replaced here; the other form fields keep whatever earlier steps
        // set.
        search.findViewById(R.id.bt_buscar).performClick();
        waitUntil(() -> true);
    }

    private static List<String> listed(BuscadorActivity search) {
        ListView list = search.findViewById(android.R.id.list);
        List<String> ids = new ArrayList<>();
        // Ids are read from the adapter rather than from the visible rows, so every result counts
        // even if it is not laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((Station) list.getAdapter().getItem(i)).getStationId());
        }
        return ids;
    }

    private static Dialog openDetail(BuscadorActivity search, int position) {
        // Clicking through the shadow fires the item click at that adapter position, and the
        // detail is then the latest dialog.
        shadowOf((ListView) search.findViewById(android.R.id.list)).performItemClick(position);
        return ShadowDialog.getLatestDialog();
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Pre-order and depth-first: the root is checked before its children, so a matching parent
        // comes before its nested matches.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static List<String> snackbars(Activity activity) {
        // Snackbar texts are found by id anywhere under the activity's decor view; more than one
        // may be present, so callers use contains.
        waitUntil(() -> true);
        List<String> texts = new ArrayList<>();
        for (TextView text : views(activity.getWindow().getDecorView(), TextView.class)) {
            if (text.getId() == com.google.android.material.R.id.snackbar_text) texts.add(text.getText().toString());
        }
        return texts;
    }

    private static List<String> markerTitles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        return titles;
    }

    @Test
    public void formFiltersAndListsInTheOrderAsked() {
        MainActivity main = startApp();
        BuscadorActivity search = openSearch(main);
        // The service picker stays hidden here; it shows in the French test.
        assertEquals(View.GONE, search.findViewById(R.id.servicios).getVisibility());
        search(search, "madrid");
        assertEquals(View.VISIBLE, search.findViewById(android.R.id.list).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.filtro).getVisibility());
        // The default order for the madrid results; picking item 0 of the order spinner below
        // gives a different fixed order for the same five stations.
        assertEquals(Arrays.asList("4105", "4103", "4102", "4104", "4101"), listed(search));

        // Back from the list shows the form again for a new search.
        search.findViewById(R.id.bt_volverL).performClick();
        ((Spinner) search.findViewById(R.id.ordenbusca)).setSelection(0);
        search(search, "madrid");
        assertEquals(Arrays.asList("4101", "4102", "4104", "4103", "4105"), listed(search));

        search.findViewById(R.id.bt_volverL).performClick();
        ((EditText) search.findViewById(R.id.direccion)).setText("de toledo");
        ((EditText) search.findViewById(R.id.nombre)).setText("shell");
        ((Spinner) search.findViewById(R.id.provincia)).setSelection(45);
        // An empty locality with address, name and province filters leaves one station.
        search(search, "");
        assertEquals(Arrays.asList("4501"), listed(search));
    }

    @Test
    public void overFiveHundredOrNoMatchesKeepTheFormWithAMessage() {
        MainActivity main = startApp();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // 496 extra Madrid rows plus the five stations the madrid search lists elsewhere make 501,
        // just over the five hundred in the test's name.
        for (int i = 0; i < 496; i++) {
            ContentValues row = new ContentValues();
            row.put("ideess", "9" + i);
            row.put("loc", "MADRID");
            row.put("rot", "OTRA");
            row.put("la", 40.4);
            row.put("lo", -3.7);
            row.put("idprov", "28");
            row.put("precioGOA", 1.5);
            db.insert("DATOS", null, row);
        }
        db.close();
        BuscadorActivity search = openSearch(main);
        search(search, "madrid");
        assertTrue(snackbars(search).contains(search.getString(R.string.muchasgasolineras)));
        // Both too many matches and none keep the form visible instead of a list.
        assertEquals(View.VISIBLE, search.findViewById(R.id.filtro).getVisibility());

        search(search, "ninguna");
        assertTrue(snackbars(search).contains(search.getString(R.string.nohaygasolineras)));
        assertEquals(View.VISIBLE, search.findViewById(R.id.filtro).getVisibility());
    }

    @Test
    public void detailRenamesAndFavouritesThenMainReloads() {
        MainActivity main = startApp();
        BuscadorActivity search = openSearch(main);
        search(search, "madrid");
        Dialog detail = openDetail(search, 0);
        // The ranking text is hidden in this detail.
        assertEquals(View.GONE, detail.findViewById(R.id.ranking_txt).getVisibility());

        detail.findViewById(R.id.bt_mostrarruta).performClick();
        // The route button opens an external maps link to the station's coordinates.
        assertEquals("http://maps.google.com/maps?daddr=40.3978,-3.6954", shadowOf(search).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.bt_verificar).performClick();
        Intent verify = shadowOf(search).getNextStartedActivity();
        // Verifying prices starts another activity that carries the station's province and id as
        // extras.
        assertEquals(VerificaPreciosActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("28", verify.getStringExtra("idprov"));
        assertEquals("4105", verify.getStringExtra("ideess"));

        detail.findViewById(R.id.bt_guardar).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rename field is the first EditText found in the dialog's view tree.
        views(rename.getWindow().getDecorView(), EditText.class).get(0).setText("Mi gasolinera");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        // The detail for the same row is reopened after the rename before it is marked favourite.
        openDetail(search, 0).findViewById(R.id.bt_favoritos).performClick();
        search.getOnBackPressedDispatcher().onBackPressed();
        returnTo(main, search);

        // Once the result returns, MainActivity's reloaded stations carry both the new name and
        // the favourite flag.
        Station renamed = main.getStations().stream().filter(s -> s.getStationId().equals("4105")).findFirst().get();
        assertEquals("Mi gasolinera", renamed.getName());
        assertTrue(renamed.isFavorite());
    }

    @Test
    public void detailShowsTheResultsOnTheMapFocusedOnItsStationEvenAfterAFavourite() {
        MainActivity main = startApp();
        BuscadorActivity search = openSearch(main);
        search(search, "madrid");
        // Row 1 is made favourite first and its detail is then reopened; showing it on the map
        // still centres the camera on that station's latitude with an info window open.
        openDetail(search, 1).findViewById(R.id.bt_favoritos).performClick();
        openDetail(search, 1).findViewById(R.id.bt_vermapa).performClick();
        returnTo(main, search);

        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        GoogleMap map = map(main);
        // The map holds six markers, one titled with station 4103's id plus "@R".
        assertEquals(6, map.getMarkers().size());
        assertTrue(markerTitles(map).contains("4103@R"));
        assertEquals(40.4062, map.getCameraPosition().target.latitude, 1e-6);
        assertTrue(map.getInfoWindow() != null);
    }

    @Test
    public void frenchDepartmentAndServiceFilterTheListAndTheMapFromTheDetail() {
        // The country preference is stored before SplashActivity starts MainActivity; the user
        // location is then moved and the test waits for stations to load.
        gamePrefs().edit().putString("pais", "fr").commit();
        grantLocation();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        moveUser(48.8566, 2.3522);
        waitUntil(() -> main.getStations() != null && !main.getStations().isEmpty());
        BuscadorActivity search = openSearch(main);
        assertEquals(View.VISIBLE, search.findViewById(R.id.servicios).getVisibility());
        ((Spinner) search.findViewById(R.id.provincia)).setSelection(75);
        ((Spinner) search.findViewById(R.id.servicios)).setSelection(13);
        search(search, "");
        assertEquals(2, listed(search).size());

        openDetail(search, 0).findViewById(R.id.bt_vermapa).performClick();
        returnTo(main, search);
        assertEquals(3, map(main).getMarkers().size());
    }

    @Test
    public void listShowsAllResultsOnTheMapAndBackButtonsStepBack() {
        MainActivity main = startApp();
        BuscadorActivity search = openSearch(main);
        // Leaving from the form finishes with a cancelled result.
        search.findViewById(R.id.bt_volverB).performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());

        search = openSearch(main);
        search(search, "madrid");
        // The list's back button returns to the form and hides the list.
        search.findViewById(R.id.bt_volverL).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.filtro).getVisibility());
        assertEquals(View.GONE, search.findViewById(android.R.id.list).getVisibility());
        search(search, "madrid");
        // Showing the whole list on the map switches MainActivity to page 2 with navigation mode
        // visible, and each result's marker is among the six.
        search.findViewById(R.id.bt_vermapa).performClick();
        returnTo(main, search);

        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.modoNav).getVisibility());
        List<String> titles = markerTitles(map(main));
        assertEquals(6, titles.size());
        assertTrue(titles.containsAll(Arrays.asList("4101@R", "4102@R", "4103@R", "4104@R", "4105@R")));
    }

    @Test
    public void bannerSpaceIsReservedAsOnTheMainScreen() {
        MainActivity main = startApp();
        BuscadorActivity search = openSearch(main);
        // The search screen's banner slot has a fixed positive height equal to the main screen's.
        int height = search.findViewById(R.id.publiBuscador).getLayoutParams().height;
        assertTrue(height > 0);
        assertEquals(main.findViewById(R.id.publiMain).getLayoutParams().height, height);
    }
}
