/*
 * Background task that fetches a gzip file named "gasEsp" plus today's date key from a bucket URL,
 * decompresses it and replaces the contents of the DATOS table. It writes one row per distinct
 * installation code while a horizontal progress bar advances. Records are split on "##" and fields
 * on "@", and the first field holds "lat#lon". On success the download time in milliseconds is
 * saved. onPostExecute then always asks PriceUpdater to load Spain prices, even after a failure.
 */
package app.net;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;

import app.core.FuelUtils;
import app.core.StationDatabase;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evvivan.ahorragasolina.MainActivity;
import com.evvivan.ahorragasolina.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

/**
 * Proceso que se encarga de descargar estaciones de servicio de España y guardar un caché con los datos.
 */
public class SpainStationsDownloader extends AsyncTask<String, Integer, String> {

	private ProgressDialog progreso;
	private MainActivity activity;
	private PriceUpdater updater;
	private SharedPreferences preferences;
	
	public SpainStationsDownloader(MainActivity activity, SharedPreferences preferences, PriceUpdater updater) {
		this.activity = activity;
		this.updater = updater;
		this.preferences = preferences;
	}
	
	@Override
	protected String doInBackground(String... aurl) {
	    StationDatabase db = null;	
		try {
		    db = new StationDatabase(activity);
		    String hoy = FuelUtils.formatDateKey(new Date());
			
		    String urlForBucket = FirebaseRemoteConfig.getInstance().getString("urlBucketData");
			if (urlForBucket == null || urlForBucket.length() == 0) urlForBucket = activity.getResources().getString(R.string.urlBucketData);
	
			// The file name changes each day, so each day's file is fetched by its own date key.
			URL url = new URL(urlForBucket + "gasEsp" + hoy);
			
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			// Turning caches off makes each run read the file from the server.
			urlConnection.setUseCaches(false);


			byte[] buffer = new byte[2048];
			
			DataInputStream is = new DataInputStream(urlConnection.getInputStream());

			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			try {
				// The stream is read in 2048-byte chunks until read returns -1.
				int nb=is.read(buffer);
				while (nb!=-1) {
					outstream.write(buffer, 0, nb);
					nb=is.read(buffer);
				}
				outstream.close();
			} finally {
				is.close();
			}
			
			byte[]raw = outstream.toByteArray();
			String contents =FuelUtils.gunzip(raw);
			
			db.openDatabase();
		    // Sixteen placeholders match the sixteen bindings below; columns 9 to 16 are filled
		    // with empty strings.
		    String sql = "INSERT INTO DATOS values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
		    SQLiteStatement statement = db.getDatabase().compileStatement(sql);			
			
			// Only the keys are used, as a set of codes already inserted, so the first record with
			// a code wins and later duplicates are skipped.
			HashMap<String, String> codinstalacion = new HashMap<String, String>();
			
			String[] stations=contents.split("##");
			int count=0;
			// One transaction wraps the delete and all inserts so they commit together.
			db.getDatabase().beginTransaction();
			// An empty where clause removes every row. Because this happens inside the
			// transaction, the old rows come back if anything later fails.
			db.getDatabase().delete("DATOS", "", null);
			for(String station: stations) {
				String[] estacion=station.split("@");
				// Records without exactly seven fields are skipped silently but still counted for
				// progress. Field 6 is the code, fields 1 to 5 fill columns 2 to 5 and 8, and
				// field 0 supplies the coordinates.
				if (estacion!=null && estacion.length==7 && estacion[0] != null) {
					String cinstal = estacion[6];
					if (cinstal != null && codinstalacion.containsKey(cinstal)==false) {
						// A field 0 without "#" gives a one-element array, so latlon[1] throws and
						// the catch rolls the whole load back.
						String[] latlon=estacion[0].split("#");
						statement.clearBindings();
						statement.bindString(1, cinstal);
						statement.bindString(2, estacion[1]);
						statement.bindString(3, estacion[2]);
						statement.bindString(4, estacion[3]);
						statement.bindString(5, estacion[4]);
						statement.bindString(6, latlon[0]);
						statement.bindString(7, latlon[1]);
						statement.bindString(8, estacion[5]);
						statement.bindString(9, "");
						statement.bindString(10, "");
						statement.bindString(11, "");
						statement.bindString(12, "");
						statement.bindString(13, "");
						statement.bindString(14, "");
						statement.bindString(15, "");
						statement.bindString(16, "");
						statement.execute();
						codinstalacion.put(cinstal,null);
					}
				}
				// Progress is sent every 200 records as a percentage; with 1000 records, count 400
				// publishes 400·100/1000 = 40.
				if(count%200 == 0) {
					publishProgress((count*100)/stations.length);
				}
				count++;
			}
	  		// Without the success mark, endTransaction rolls back the delete and every insert.
	  		db.getDatabase().setTransactionSuccessful();		
	 		db.getDatabase().endTransaction();
		
		    db.close();
			FuelUtils.savePref(preferences,"ultimaDescargaEESS_ES",""+new Date().getTime());

		} catch (Exception e) {
			Log.e("ahorragasolina", "error descargaDataEESS: " + e.toString());
			// Ending the transaction without the success mark discards the partial load. The stamp
			// is not saved, so the next check downloads again.
			if (db.isOpen() && db.getDatabase().inTransaction()) db.getDatabase().endTransaction();
			db.close();
			progreso.dismiss();
         }
		return null;
	}

	@Override
	protected void onPostExecute(String unused) {
		this.updater.loadSpainPrices();
		progreso.dismiss();		
	}

	  @Override
	  protected void onPreExecute() {
	    super.onPreExecute();

        progreso = new ProgressDialog(this.activity, ProgressDialog.THEME_HOLO_LIGHT);
        progreso.setMessage(activity.getResources().getString(R.string.actualizandoeess));
        progreso.setCancelable(false);
        progreso.setIndeterminate(false);
        progreso.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progreso.show();
	  }

	  @Override
	  protected void onProgressUpdate(Integer... progress) {
		// The value is a percentage from doInBackground, matching the dialog's default maximum of
		// 100.
		progreso.setProgress(progress[0]);
      }
}
