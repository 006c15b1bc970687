/*
 * Exercises the price-history screen, opened from MainActivity's drawer or built directly with the
 * country stored in GamePrefs. The charts are filled in the background from the data server's
 * history files. Each legend shows the percent change of both fuels between two records. The first
 * load of a day caches the series in GamePrefs under the date key plus the country code, and a
 * reopening reads it from there. A failed download and a too-short history both end in a no-info
 * dialog whose button closes the screen.
 */
package com.evvivan.ahorragasolina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LegendEntry;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Date;

import app.core.FuelUtils;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppRun {
    /**
     * Computed once per test class; the screen's cache key is this value followed by the country
     * code.
     */
    private static final String TODAY = FuelUtils.formatDateKey(new Date());

    @Test
    public void drawerOpensHistoryWithBothChartsLegendsAndMarkerThenCachesItForTheDay() {
        MainActivity main = startApp();
        HistoricoPreciosActivity history = openFromDrawer(main);
        LineChart week = history.findViewById(R.id.chartsemana);
        LineChart months = history.findViewById(R.id.chart6meses);
        // Loading is asynchronous, so the test waits for the six-month chart's data before reading
        // either chart.
        waitUntil(() -> months.getData() != null);

        assertEquals(7, week.getData().getDataSets().get(0).getEntryCount());
        assertEquals(180, months.getData().getDataSets().get(1).getEntryCount());
        // histESP.txt: newest 1.550@1.484, 8 records before 1.543@1.481, 179 days before 1.506@1.483
        assertEquals("Gasolina +0.45% Diésel +0.20%", legend(week));
        // Each figure is newest over older minus one, to two decimals: 1.550 / 1.506 gives +2.92 %
        // and 1.484 / 1.483 gives +0.07 %; the week gives 1.550 / 1.543 = +0.45 % and 1.484 /
        // 1.481 = +0.20 %.
        assertEquals("Gasolina +2.92% Diésel +0.07%", legend(months));
        // The axis starts 1 % under the lowest price: 1.483 × 0.99 ≈ 1.4682.
        assertEquals(1.483f * 0.99f, week.getAxisLeft().getAxisMinimum(), 1e-4); // the week's lowest price

        // x 179 selects the newest record, which the marker shows with today's date and both
        // prices.
        week.highlightValue(179, 1);
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()) + " 1.550 Gasolina 1.484 Diésel",
                text(week.getMarker(), R.id.tvContent1) + " " + text(week.getMarker(), R.id.tvContent2) + " "
                        + text(week.getMarker(), R.id.tvContent3));
        // The cached string begins with the date, followed by the newest gasoline@diesel pair.
        assertTrue(gamePrefs().getString(TODAY + "es", "").startsWith(TODAY + ";1.550@1.484;"));
        history.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(history.isFinishing());

        // The same day, the history comes from the cache at once, without a download.
        HistoricoPreciosActivity again = openFromDrawer(main);
        // Equal legends with no waiting show that the series came from the cache.
        assertEquals(legend(week), legend(again.findViewById(R.id.chartsemana)));
        // The on-screen back button closes the screen just as the system back does.
        again.findViewById(R.id.volver).performClick();
        assertTrue(again.isFinishing());
    }

    /** France and Italy each get their own file's series (newest against 179 days before). */
    @Test
    public void franceAndItalyShowTheirOwnHistory() {
        String[][] countries = {{"fr", "Gasolina +3.41% Diésel +4.57%"}, {"it", "Gasolina +4.02% Diésel +4.61%"}};
        for (String[] country : countries) {
            // The screen reads the country from "pais" in GamePrefs.
            gamePrefs().edit().putString("pais", country[0]).putString("mode", "dia").commit();
            // Built directly, without going through MainActivity.
            LineChart months = Robolectric.buildActivity(HistoricoPreciosActivity.class).setup().get().findViewById(R.id.chart6meses);
            waitUntil(() -> months.getData() != null);
            assertEquals(country[1], legend(months));
        }
    }

    @Test
    public void failedDownloadGivesNoInfoDialogThatClosesTheScreen() {
        // Pointing this property at a folder that does not exist makes the download fail; the
        // finally block puts it back for the remaining tests.
        String bucket = System.getProperty("remoteconfig.urlBucketData");
        System.setProperty("remoteconfig.urlBucketData", bucket + "missing/");
        try {
            gamePrefs().edit().putString("pais", "es").putString("mode", "dia").commit();
            HistoricoPreciosActivity history = Robolectric.buildActivity(HistoricoPreciosActivity.class).setup().get();
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            closeNoInfoDialog(history);
        } finally {
            System.setProperty("remoteconfig.urlBucketData", bucket);
        }
    }

    /** A history shorter than the 180 records of the long chart, cached today, gives the same dialog. */
    @Test
    public void shortHistoryGivesNoInfoDialog() {
        StringBuilder shortHistory = new StringBuilder(TODAY);
        for (int i = 0; i < 20; i++) {
            shortHistory.append(";1.5").append(i % 10).append("@1.4").append(i % 10);
        }
        // Stored under today's key so the screen takes it from the cache instead of downloading.
        gamePrefs().edit().putString("pais", "es").putString("mode", "dia").putString(TODAY + "es", shortHistory.toString()).commit();
        closeNoInfoDialog(Robolectric.buildActivity(HistoricoPreciosActivity.class).setup().get());
    }

    private static void closeNoInfoDialog(HistoricoPreciosActivity history) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(history.getString(R.string.evolucionPrecioNoInfo), text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work so that the finish has happened before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(history.isFinishing());
    }

    private static HistoricoPreciosActivity openFromDrawer(MainActivity main) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The drawer item only starts an intent; the test checks its target and builds the screen
        // from it.
        drawer.getMenu().performIdentifierAction(R.id.btnHistorico, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoricoPreciosActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HistoricoPreciosActivity.class, next).setup().get();
    }

    private static String legend(LineChart chart) {
        LegendEntry[] entries = chart.getLegend().getEntries();
        // Only the first two legend entries, gasoline then diesel, are compared.
        return entries[0].label + " " + entries[1].label;
    }

}
