package com.evvivan.ahorragasolina;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import datastub.DataServer;

/** Runs the app as a user starts it: the stand-in data server on loopback, the splash, then MainActivity. */
public abstract class AppRun {
    static DataServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new DataServer();
        DataServer.pointRemoteConfigAt(server.start());
    }

    /** The device's app data folder, with no database left from an earlier run. */
    @Before
    public void freshDevice() {
        File dir = database().getParentFile();
        dir.getParentFile().mkdirs();
        database().delete();
        // Day mode, as MainActivity seeds it on a first start, also for screens a test opens directly.
        gamePrefs().edit().putString("mode", "dia").commit();
    }

    /**
     * AppCompat keeps every activity it has seen in a static set and recreates them all when the night mode
     * changes: the activities of this test are forgotten, so a later test's change leaves them alone.
     */
    @After
    public void forgetActivities() throws ReflectiveOperationException {
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Grants the location permission, as the user does at the app's request. */
    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A GPS fix at this position, delivered to whoever listens for location updates. */
    static void moveUser(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
    }

    /** A fix once the location client's minimum interval (5 s) has passed since the last one. */
    static void moveUserLater(double lat, double lon) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        moveUser(lat, lon);
        waitUntil(() -> true);
    }

    static SharedPreferences gamePrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("GamePrefs", 0);
    }

    static SharedPreferences settingsPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The app's database file. */
    static File database() {
        return new File(Environment.getDataDirectory(), "data/com.evvivan.ahorragasolina/databases/eess2.sqlite");
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String message(Dialog alert) {
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    /** How many of a station detail's two savings captions are on screen. */
    static int shownSavingsCaptions(View detail) {
        ArrayList<View> captions = new ArrayList<>();
        detail.getRootView().findViewsWithText(captions, "(dep\u00f3sito lleno):", View.FIND_VIEWS_WITH_TEXT);
        return (int) captions.stream().filter(View::isShown).count();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        waitUntil(() -> true);
    }

    /** MainActivity's map, from its map tab. */
    static GoogleMap map(MainActivity main) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(R.id.mapa)).getMapAsync(m -> map[0] = m);
        waitUntil(() -> map[0] != null);
        return map[0];
    }

    /** Splash → MainActivity with the user in central Madrid, until the stations with their prices are shown. */
    static MainActivity startApp() {
        grantLocation();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        moveUser(40.4168, -3.7038);
        waitUntil(() -> main.getStations() != null && !main.getStations().isEmpty());
        return main;
    }

    /** Runs the main looper (and lets the app's AsyncTasks finish) until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
