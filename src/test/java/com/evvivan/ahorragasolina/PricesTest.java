package com.evvivan.ahorragasolina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.core.FuelUtils;
import app.map.NearbyStationsFragment;
import datastub.DataServer;
import model.Station;

@RunWith(RobolectricTestRunner.class)
public class PricesTest extends AppRun {

    /** A second start the same day downloads nothing and shows the stations from the database at once. */
    @Test
    public void spainDownloadsStationsThenPricesAndTheSameDayReadsTheDatabase() {
        MainActivity main = startApp();
        assertEquals("6", query("select count(*) from DATOS"));
        assertEquals("0.989 1.129 1.559", query("select precioGLP||' '||precioGOB||' '||precioGPR from DATOS where ideess='4102'"));
        assertEquals(FuelUtils.formatDateKey(new Date()), gamePrefs().getString("act_precios_ES", ""));
        List<Station> nearby = nearby(main);
        assertEquals(5, nearby.size());
        assertEquals("PLENOIL 1.379", nearby.get(0).getBrand() + " " + nearby.get(0).getPrice());

        String updated = gamePrefs().getString("ultact_precios_es", "");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(5, nearby(again).size());
        assertEquals(updated, gamePrefs().getString("ultact_precios_es", ""));
    }

    /** Also: a day without hours (closed) drops out of the schedule; France offers a new download after 10 minutes. */
    @Test
    public void franceDownloadsStationNamesThenZippedPrices() {
        MainActivity main = start("fr", 48.8566, 2.3522);
        assertEquals("4", query("select count(*) from DATOS_FR"));
        assertEquals("TotalEnergies|Relais Rivoli|1.689|cajero#1@07.00 - 20.00#2@07.00 - 20.00#3@07.00 - 20.00#"
                        + "4@07.00 - 20.00#5@07.00 - 20.00#6@08.00 - 19.00#|S13#S18#S09#",
                query("select rot||'|'||nombrerot||'|'||precioGAZOLE||'|'||hor||'|'||servicios from DATOS_FR where ideess='fr75001001'"));
        assertEquals("1@06.00 - 22.00#2@06.00 - 22.00#4@06.00 - 22.00#5@06.00 - 22.00#6@06.00 - 22.00#7@08.00 - 20.00#",
                query("select hor from DATOS_FR where ideess='fr75015002'"));
        assertNotEquals("", query("select fechaGAZOLE from DATOS_FR where ideess='fr75017004'"));
        List<Station> nearby = nearby(main);
        assertEquals(4, nearby.size());
        assertEquals("Carrefour Contact 1.649", nearby.get(0).getBrand() + " " + nearby.get(0).getPrice());

        gamePrefs().edit().putString("ultact_precios_fr", "" + (System.currentTimeMillis() - 11 * 60000)).commit();
        assertEquals(View.VISIBLE, openUpdateDialog(main).findViewById(R.id.btnSi).getVisibility());
    }

    @Test
    public void italyDownloadsStationsThenPrices() {
        MainActivity main = start("it", 41.9028, 12.4964);
        assertEquals("4", query("select count(*) from DATOS_IT"));
        assertEquals("Q8|1.759|1.689", query("select rot||'|'||precioGASO_A||'|'||precioGASO_S from DATOS_IT where ideess='it50102'"));
        List<Station> nearby = nearby(main);
        assertEquals(4, nearby.size());
        assertEquals("Esso 1.679", nearby.get(0).getBrand() + " " + nearby.get(0).getPrice());
    }

    /** The update dialog offers a download only 30 minutes after the last one; a finished download ends the offer. */
    @Test
    public void updateDialogOffersTheDownloadOnlyAfterTheInterval() {
        MainActivity main = startApp();
        gamePrefs().edit().putString("ultact_precios_es", "" + (System.currentTimeMillis() - 29 * 60000)).commit();
        Dialog dialog = openUpdateDialog(main);
        assertEquals(View.GONE, dialog.findViewById(R.id.btnSi).getVisibility());

        gamePrefs().edit().putString("ultact_precios_es", "" + (System.currentTimeMillis() - 31 * 60000)).commit();
        dialog = openUpdateDialog(main);
        Button download = dialog.findViewById(R.id.btnSi);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        Button other = dialog.findViewById(R.id.btnNo);
        waitUntil(() -> download.getVisibility() == View.GONE);
        assertEquals(main.getString(R.string.cerrar), other.getText().toString());
        assertEquals(FuelUtils.formatDateKey(new Date()), gamePrefs().getString("act_precios_ES", ""));
    }

    /** Without the French station list (a failed download) the prices still load, without brand names. */
    @Test
    public void franceWithoutItsStationListStillLoadsThePrices() {
        String list = System.getProperty("remoteconfig.descargaEESS_fr_v2");
        System.setProperty("remoteconfig.descargaEESS_fr_v2", System.getProperty("remoteconfig.urlBucketData") + "missing");
        try {
            MainActivity main = start("fr", 48.8566, 2.3522);
            assertEquals(4, nearby(main).size());
            assertEquals("", nearby(main).get(0).getBrand());
            assertEquals("", gamePrefs().getString("ultimaDescargaEESS_FR", ""));
        } finally {
            System.setProperty("remoteconfig.descargaEESS_fr_v2", list);
        }
    }

    /** A French price file that is no zip (here the station list) leaves the prices of the last download. */
    @Test
    public void aFailedFrenchPriceDownloadKeepsTheLastPrices() {
        MainActivity main = start("fr", 48.8566, 2.3522);
        String prices = System.getProperty("remoteconfig.descargaPrecios_fr");
        System.setProperty("remoteconfig.descargaPrecios_fr", System.getProperty("remoteconfig.descargaEESS_fr_v2"));
        try {
            gamePrefs().edit().putString("ultact_precios_fr", "" + (System.currentTimeMillis() - 11 * 60000)).commit();
            Button download = openUpdateDialog(main).findViewById(R.id.btnSi);
            download.performClick();
            waitUntil(() -> download.getVisibility() == View.GONE);
            assertEquals("4", query("select count(*) from DATOS_FR"));
        } finally {
            System.setProperty("remoteconfig.descargaPrecios_fr", prices);
        }
    }

    /**
     * Spanish station and price files that fail halfway (a station without its "#" between latitude
     * and longitude, an empty price record) leave the stations and prices of the last download.
     */
    @Test
    public void failedSpanishDownloadsKeepTheLastStationsAndPrices() throws Exception {
        startApp();
        gamePrefs().edit().putString("act_precios_ES", "")
                .putString("ultimaDescargaEESS_ES", "" + (System.currentTimeMillis() - 16 * 86400000L)).commit();
        restartWithABrokenBucket();
        assertEquals("6", query("select count(*) from DATOS"));
        assertEquals("0.989 1.129 1.559", query("select precioGLP||' '||precioGOB||' '||precioGPR from DATOS where ideess='4102'"));
    }

    /** An Italian price file with an empty record leaves the prices of the last download. */
    @Test
    public void aFailedItalianPriceDownloadKeepsTheLastPrices() throws Exception {
        start("it", 41.9028, 12.4964);
        gamePrefs().edit().putString("act_precios_IT", "").commit();
        restartWithABrokenBucket();
        assertEquals("Q8|1.759|1.689", query("select rot||'|'||precioGASO_A||'|'||precioGASO_S from DATOS_IT where ideess='it50102'"));
    }

    /** The downloads' gzip text keeps its accented letters where their two bytes fall in two 128-byte reads. */
    @Test
    public void gunzipKeepsLettersSplitBetweenReads() throws Exception {
        String text = String.join("", Collections.nCopies(100, "Gas\u00f3leo "));
        assertEquals(text, FuelUtils.gunzip(DataServer.gzip(text)));
    }

    /** Like startApp(), in another country and with the user at this position. */
    private static MainActivity start(String country, double lat, double lon) {
        gamePrefs().edit().putString("pais", country).commit();
        grantLocation();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        moveUser(lat, lon);
        waitUntil(() -> !nearby(main).isEmpty());
        return main;
    }

    private static Dialog openUpdateDialog(MainActivity main) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.btnActualizar, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The stations in the nearby tab's list. */
    private static List<Station> nearby(MainActivity main) {
        List<Station> shown = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            ListAdapter list = f instanceof NearbyStationsFragment ? ((NearbyStationsFragment) f).getListAdapter() : null;
            for (int i = 0; list != null && i < list.getCount(); i++) {
                shown.add((Station) list.getItem(i));
            }
        }
        return shown;
    }

    /** The first column of the first row, from the app's database. */
    private static String query(String sql) {
        File file = database();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /**
     * Starts MainActivity again with the data bucket on a server whose every file fails halfway (a
     * station without its "#" between latitude and longitude, then an empty record for each
     * separator), until its stations are shown and its downloads have ended.
     */
    private static void restartWithABrokenBucket() throws IOException {
        byte[] body = DataServer.gzip("40.4168@MADRID@CALLE@L-D 24H@MADRID@28001@9999##0@@0");
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        String bucket = System.getProperty("remoteconfig.urlBucketData");
        System.setProperty("remoteconfig.urlBucketData", "http://" + broken.getAddress().getHostString() + ":" + broken.getAddress().getPort() + "/");
        try {
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitUntil(() -> !nearby(again).isEmpty() && ShadowDialog.getShownDialogs().stream()
                    .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        } finally {
            System.setProperty("remoteconfig.urlBucketData", bucket);
            broken.stop(0);
        }
    }
}
