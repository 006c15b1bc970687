/*
 * Tests how MainActivity uses location. Fixes are stored in GamePrefs under "latitudlongitud" and
 * move the station list while the activity is resumed, but the list is reloaded only after the
 * user moves far enough. The GPS toolbar item's icon and dialog follow whether the providers are
 * on, and a denied permission is explained. The saved-position dialog in the drawer changes its
 * message and buttons depending on whether a position is saved and whether the current one is
 * known. The helpers read GamePrefs and the latest dialog, which every test asserts on.
 */
package com.evvivan.ahorragasolina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import model.Station;

/** Location fixes and the permission, the GPS menu item and its dialog, the saved-position dialog. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest extends AppRun {
    /**
     * A missing key reads as "", which the deletion check relies on.
     */
    static String pref(String key) {
        return gamePrefs().getString(key, "");
    }

    /** The user turns GPS and network location off. */
    static void locationOff() {
        // Both providers are turned off, the reverse of moveUser, which turns GPS on.
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    /**
     * The latest dialog shown by any activity, so it must be read right after the action that
     * opens it.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void fixesAreStoredAndMoveTheStationsWhileTheAppIsInFront() {
        MainActivity main = startApp();
        moveUserLater(39.8628, -4.0273);
        // The stored value is latitude and longitude joined by a colon.
        assertEquals("39.8628:-4.0273", pref("latitudlongitud"));
        assertEquals("4501", main.getStations().get(0).getStationId());

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        moveUserLater(40.4168, -3.7038);
        // While paused the fix is ignored: the activity keeps the earlier latitude.
        assertEquals(39.8628, main.getLatitude(), 0);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        moveUserLater(40.4168, -3.7038);
        // After resuming, the same fix is applied and another station comes first.
        assertEquals("4105", main.getStations().get(0).getStationId());
    }

    @Test
    public void stationsReloadOnlyFiftyMetresFromWhereTheyLastDid() {
        MainActivity main = startApp();
        List<Station> shown = main.getStations();
        moveUserLater(40.4171, -3.7038); // 33 m north
        assertEquals("40.4171:-3.7038", pref("latitudlongitud"));
        // The position is stored, but the 33 m move is under the threshold, so the same list
        // object is kept.
        assertSame(shown, main.getStations());
        moveUserLater(40.4174, -3.7038); // 33 m further: 67 m from the last reload
        // At about 67 m from the last reload (0.0006° of latitude × 111 km) the list is rebuilt.
        assertNotSame(shown, main.getStations());
    }

    @Test
    public void aDeniedPermissionIsExplained() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No permission is granted here, unlike startApp, so the GPS item has to ask for it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_gps);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.concedepermiso), message(dialog()));
    }

    @Test
    public void gpsItemTellsWhetherLocationIsOnAndLeadsToTheSettings() {
        MainActivity main = startApp();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // GPS counts as on because moveUser enabled its provider.
        assertEquals(R.drawable.gps_on, shadowOf(toolbar.getMenu().findItem(R.id.action_gps).getIcon()).getCreatedFromResId());
        shadowOf(main).clickMenuItem(R.id.action_gps);
        assertEquals(main.getString(R.string.poderusarSI), message(dialog()));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the system location settings.
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());

        // The user turns location off there and comes back.
        locationOff();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // Pausing and resuming makes the activity check the providers again and update the icon.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitUntil(() -> true);
        assertEquals(R.drawable.gps_off, shadowOf(toolbar.getMenu().findItem(R.id.action_gps).getIcon()).getCreatedFromResId());
        shadowOf(main).clickMenuItem(R.id.action_gps);
        assertEquals(main.getString(R.string.poderusarNO), message(dialog()));
        // With location off, the positive button offers to turn it on.
        assertEquals(main.getString(R.string.activar), dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    static AlertDialog positionDialog(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.btnPosicion, 0);
        return dialog();
    }

    static void assertDirectionsTo(MainActivity main, String position) {
        // Directions are opened as a maps URL whose destination is the saved "lat, lon" text.
        assertEquals("http://maps.google.com/maps?daddr=" + position, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void savedPositionDialogSavesOverwritesDeletesAndLeadsToIt() {
        MainActivity main = startApp();
        assertEquals(main.getString(R.string.guardarubi), message(positionDialog(main)));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // With no saved position, the positive button stores the current one, written as "lat,
        // lon".
        assertEquals("40.4168, -3.7038", pref("miposicion"));

        moveUserLater(40.43, -3.7);
        assertEquals(main.getString(R.string.ubiexiste), message(positionDialog(main)));
        // With a saved position and a new current one, the positive button leads to the saved one
        // and the negative button overwrites it.
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertDirectionsTo(main, "40.4168, -3.7038");
        click(positionDialog(main), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("40.43, -3.7", pref("miposicion"));

        // A fix at 0, 0 counts as an unknown position, so the dialog only offers directions.
        moveUserLater(0, 0); // the position is unknown
        assertEquals(main.getString(R.string.llegarubi), message(positionDialog(main)));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertDirectionsTo(main, "40.43, -3.7");

        moveUserLater(40.43, -3.7);
        // The neutral button deletes the saved position.
        click(positionDialog(main), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("", pref("miposicion"));
        moveUserLater(0, 0);
        // With neither a saved position nor a known current one, the dialog only says that nothing
        // is possible.
        assertEquals(main.getString(R.string.ubinoposible), message(positionDialog(main)));
    }
}
