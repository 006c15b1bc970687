/*
 * Decides, for the country in the "pais" preference, whether to fetch data again, using the
 * "GamePrefs" preferences that it also passes to the download tasks it starts. If today's date key
 * is already stored for that country's prices, the activity is told at once. Otherwise the age of
 * the station cache decides between starting a station downloader, which later calls back into
 * loadSpainPrices or onFranceStationsDownloaded, and going straight to the price download.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.FuelUtils;
import app.core.StationDatabase;

import com.google.android.material.snackbar.Snackbar;
import com.evvivan.ahorragasolina.MainActivity;
import com.evvivan.ahorragasolina.R;

import java.util.Date;

/**
 * Encargado de decidir si las estaciones y precios de una zona deben actualizarse a partir de la fecha de última actualización
 *
 */
public class PriceUpdater {

    private MainActivity activity;
    private String country;
    SharedPreferences preferences;

    public PriceUpdater(MainActivity activity) {
        this.activity = activity;
        preferences = activity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        // The country is read only once, at construction, so later changes to "pais" are not seen
        // by this instance.
        country = FuelUtils.getStringPref(preferences, "pais");
    }

    public void refreshPricesIfNeeded() {
        String today=FuelUtils.formatDateKey(new Date());
        // Any country other than "es", "fr" or "it" matches no branch, so nothing starts and
        // onPricesLoaded is not called.
        if (country.equals("es")) { // España
            if (FuelUtils.getStringPref(preferences,"act_precios_ES").equals(today)) {
                activity.onPricesLoaded();
            } else {
                refreshSpainStations();
            }
        } else if (country.equals("fr")) { // Francia
            if (FuelUtils.getStringPref(preferences,"act_precios_FR").equals(today)) {
                activity.onPricesLoaded();
            } else {
                refreshFranceStations();
            }
        } else if (country.equals("it")) { // Italia
            if (FuelUtils.getStringPref(preferences,"act_precios_IT").equals(today)) {
                activity.onPricesLoaded();
            } else {
                refreshItalyStations();
            }
        }
    }

    public void refreshSpainStations() {
        String tiempoDescargaEESS_SpainStr = FuelUtils.getStringPref(preferences,"ultimaDescargaEESS_ES");
        // A missing stamp becomes 0, so the first run always downloads. A non-numeric value makes
        // parseLong throw.
        long tiempoDescargaEESS_Spain = Long.parseLong(tiempoDescargaEESS_SpainStr.equals("") ? "0" : tiempoDescargaEESS_SpainStr);

        // The window is 86400 × 1000 × 15 = 1,296,000,000 ms, or 15 days. The 1000L keeps the
        // product in long arithmetic.
        if (tiempoDescargaEESS_Spain + (86400 * 1000L * 15) < new Date().getTime()) {
            //refresh stations
            SpainStationsDownloader descargaDataEESS = new SpainStationsDownloader(activity, preferences, this);
            descargaDataEESS.execute();
        } else {
            loadSpainPrices();
        }
    }
    public void refreshFranceStations() {
        String tiempoDescargaEESS_FranceStr = FuelUtils.getStringPref(preferences, "ultimaDescargaEESS_FR");
        long tiempoDescargaEESS_France = Long.parseLong(tiempoDescargaEESS_FranceStr.equals("") ? "0" : tiempoDescargaEESS_FranceStr);

        if (tiempoDescargaEESS_France + (86400 * 1000L * 15) < new Date().getTime()) {
            //refresh stations
            FranceStationsDownloader descargaDataEESS_FR = new FranceStationsDownloader(activity, preferences, this);
            descargaDataEESS_FR.execute();
        } else {
            onFranceStationsDownloaded();
        }
    }


    public void refreshItalyStations() {
        String tiempoDescargaEESS_ItalyStr = FuelUtils.getStringPref(preferences, "ultimaDescargaEESS_IT");
        long tiempoDescargaEESS_Italy = Long.parseLong(tiempoDescargaEESS_ItalyStr.equals("") ? "0" : tiempoDescargaEESS_ItalyStr);

        // comparación en segundos
        if (tiempoDescargaEESS_Italy + (60 * 60 * 24 * 30L) < (new Date().getTime() / 1000)) {
            //refresh stations
            StationDataDownloadIt descargaDataEESS_IT = new StationDataDownloadIt(activity, preferences, this);
            descargaDataEESS_IT.execute();
        } else {
            loadItalyPrices();
        }
    }

    public void loadSpainPrices() {
        StationDatabase db = null;
        try {
            db = new StationDatabase(activity);
            db.openDatabase();
            // With no stations cached for the country there is nothing to attach prices to, so
            // only a message is shown.
            long numEESS = db.countStations("*",country);
            if (numEESS == 0L) {
                Snackbar.make(activity.getWindow().getDecorView().getRootView(),
                        activity.getResources().getString(R.string.descarganohayeess), Snackbar.LENGTH_LONG).show();
            } else {
                SpainPricesDownload descargadata = new SpainPricesDownload(activity, preferences);
                descargadata.execute();
            }
            db.close();
        }
        catch (java.lang.Exception mse) {
            Snackbar.make(activity.getWindow().getDecorView().getRootView(),
                    activity.getResources().getString(R.string.descarganohayprecios), Snackbar.LENGTH_LONG).show();
        }
        finally {
            db.close();
        }
        // This runs on every path that returns normally, right after the price task is started and
        // not after it finishes.
        activity.onPricesLoaded();
    }
    public void loadItalyPrices() {
        StationDatabase db = null;
        try {
            db = new StationDatabase(activity);
            db.openDatabase();
            long numEESS = db.countStations("*",country);
            if (numEESS == 0L) {
                Snackbar.make(activity.getWindow().getDecorView().getRootView(),
                        activity.getResources().getString(R.string.descarganohayeess), Snackbar.LENGTH_LONG).show();
            } else {
                ItalyPricesDownload descargadata = new ItalyPricesDownload(activity, preferences);
                descargadata.execute();
            }
            db.close();
        }
        catch (java.lang.Exception mse) {
            Snackbar.make(activity.getWindow().getDecorView().getRootView(),
                    activity.getResources().getString(R.string.descarganohayprecios), Snackbar.LENGTH_LONG).show();
        }
        finally {
            db.close();
        }
        activity.onPricesLoaded();
    }

    /**
     * Unlike the Spain and Italy paths, the number of cached stations is not checked before the
     * France price download starts. This runs both after a France station download and directly
     * when the cache is fresh.
     */
    public void onFranceStationsDownloaded() {
        try {
            FrancePricesDownload descargadata_FR = new FrancePricesDownload(activity, preferences);
            descargadata_FR.execute();
        }
        catch (java.lang.Exception mse) {
            Snackbar.make(activity.getWindow().getDecorView().getRootView(),
                    activity.getResources().getString(R.string.descarganohayprecios), Snackbar.LENGTH_LONG).show();
        }
        activity.onPricesLoaded();
    }

}
