/*
 * Downloads the France station feed in the background behind a non-cancelable dialog and caches it
 * in preferences under "datosEESS_FR", with the download time in milliseconds under
 * "ultimaDescargaEESS_FR". The feed URL comes from the remote config key "descargaEESS_fr_v2",
 * with a fixed fallback. The response's back-to-back JSON objects are rewritten into one object
 * with a ListaEESS array. onPreExecute must run first because it creates the dialog that the later
 * steps dismiss. onPostExecute then hands control back to PriceUpdater.onFranceStationsDownloaded.
 */
package app.net;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import app.core.FuelUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evvivan.ahorragasolina.MainActivity;
import com.evvivan.ahorragasolina.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/**
 * Proceso que se encarga de descargar estaciones de servicio de Francia y guardar un caché con los datos.
 */
public class FranceStationsDownloader  extends AsyncTask<String, Integer, String> {

	private ProgressDialog progreso;
	private MainActivity activity;
	private PriceUpdater updater;
	private SharedPreferences preferences;
	
	public FranceStationsDownloader(MainActivity activity, SharedPreferences preferences, PriceUpdater updater) {
		this.activity = activity;
		this.updater = updater;
		this.preferences = preferences;
	}
	
	@Override
	protected String doInBackground(String... aurl) {

		try {

			String urlFranceData = FirebaseRemoteConfig.getInstance().getString("descargaEESS_fr_v2");
			if (urlFranceData == null || urlFranceData.length() == 0) 
				urlFranceData = "https://data.example/stations/stationsFR.json";
			
			URL url = new URL(urlFranceData);
		
			URLConnection conexion = url.openConnection();
		    // Connecting and each read give up after 30 s, so a stalled server ends in the catch.
		    conexion.setConnectTimeout(30000);
		    conexion.setReadTimeout(30000);

			BufferedReader reader = null;
		    StringBuffer buffer = null;
		    // Lines are appended without their line breaks, so the whole body becomes one string.
		    reader = new BufferedReader(new InputStreamReader(conexion.getInputStream(), "UTF-8"));
		    buffer = new StringBuffer();
	    	String line;
		    try {
		        while ((line = reader.readLine()) != null) {
		            buffer.append(line);
		        }
		    } finally {
		        reader.close();
		    }
		    // cada objeto va seguido de una coma para formar una lista JSON
		    line = buffer.toString();
		    // Every closing brace gets a comma and the last character is then dropped, so "{a}{b}"
		    // becomes "{a},{b}," and then "{a},{b}". An empty body makes substring(0, -1) throw,
		    // which the catch logs, and nothing is saved.
		    line = line.replaceAll("\\}", "\\},");
		    line = line.substring(0, line.length() - 1);
	
		    // The ListaEESS key matches the list field that StationList maps.
		    String jsn = "{\"ListaEESS\":[" + line + "]}";
		    
    		FuelUtils.savePref(preferences, "datosEESS_FR", jsn);
			// PriceUpdater.refreshFranceStations compares this millisecond stamp against a 15-day
			// window.
			FuelUtils.savePref(preferences,"ultimaDescargaEESS_FR",""+new Date().getTime());
 
		} catch (Exception e) {
			Log.e("ahorragasolina", "error descargaDataEESS: " + e.toString());
			progreso.dismiss();
         }
		// The result is ignored, and onPostExecute still runs after a caught failure, so the price
		// step proceeds with whatever cache already exists.
		return null;
	}

	@Override
	protected void onPostExecute(String unused) {
		updater.onFranceStationsDownloaded();
		progreso.dismiss();
	}
	
   @Override
   protected void onProgressUpdate(Integer... progress) {
   }

   @Override
   protected void onPreExecute() {
	    super.onPreExecute();

        progreso = new ProgressDialog(this.activity, ProgressDialog.THEME_HOLO_LIGHT);
        progreso.setMessage(activity.getResources().getString(R.string.actualizandoeess));
        progreso.setCancelable(false);
        progreso.setIndeterminate(false);
		progreso.show();		
	}

}
