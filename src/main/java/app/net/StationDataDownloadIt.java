/*
 * Downloads today's gzip-compressed Italian station file and rebuilds DATOS_IT from it, under a
 * horizontal progress dialog. Records split on @@ and fields split on ; are inserted after a full
 * delete, all in one transaction, so a failed run keeps the previous rows. Only the first ten
 * columns are filled here; ItalyPricesDownload later writes prices with UPDATEs that can only
 * reach rows inserted here, matched on the same it-prefixed ids. onPostExecute then calls the
 * PriceUpdater callback's loadItalyPrices, after success and after failure.
 */
package app.net;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evvivan.ahorragasolina.MainActivity;
import com.evvivan.ahorragasolina.R;

import app.core.FuelUtils;
import app.core.StationDatabase;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;

public class StationDataDownloadIt extends AsyncTask<String,Integer,String> {
    private MainActivity mainActivity;
    private ProgressDialog progressDialog;
    /**
     * Receives loadItalyPrices once this task finishes.
     */
    private PriceUpdater callback;
    private SharedPreferences preferences;


    public StationDataDownloadIt(MainActivity act, SharedPreferences preferences, PriceUpdater cb){
        mainActivity = act;
        callback = cb;
        this.preferences=preferences;
    }

    @Override
    protected String doInBackground(String ... f_url) {
        StationDatabase db = null;
        try {
            db = new StationDatabase(mainActivity);
            // gasIta plus today's FuelUtils date key.
            String fileName = "gasIta"+FuelUtils.formatDateKey(new Date());
            String urlBucket = FirebaseRemoteConfig.getInstance().getString("urlBucketData");
            if(urlBucket==null||urlBucket.length()==0) urlBucket=mainActivity.getResources().getString(R.string.urlBucketData);
            URL url = new URL(urlBucket+fileName);
            URLConnection conn = url.openConnection();
            conn.setUseCaches(false);

            //conexi√≥n y descarga del fichero de datos comprimido
            byte[] buffer = new byte[2048];
            DataInputStream input = new DataInputStream(conn.getInputStream());
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int n;
            try {
                while( (n=input.read(buffer)) != -1 )
                    output.write(buffer, 0, n);
                output.close();
            } finally {
                input.close();
            }

            db.openDatabase();
            String content = FuelUtils.gunzip(output.toByteArray());


            db.openDatabase();
            // 23 slots; only 1-10 are bound below, so the remaining columns are stored as null
            // until another task updates them.
            SQLiteStatement insertStmt = db.getDatabase().compileStatement("INSERT INTO DATOS_IT values (?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?);");

            int i=0;
            String[] subC;
            db.getDatabase().beginTransaction();
            // Inciamos borrado de tabla
            db.getDatabase().delete("DATOS_IT","",null);
            HashMap<String,String> control=new HashMap<>();
            for(String s:content.split("@@")){
                // No padding here, unlike the price files: split drops trailing empty strings, so
                // a record whose last field is empty yields fewer than 9 parts and is skipped.
                subC=s.split(";");
                if(subC!=null&&subC.length==9){
                    String ides=subC[0];
                    if(ides!=null&&ides!=null){
                        // A duplicate id is skipped, keeping the first record's data.
                        if(!control.containsKey(ides)){
                            insertStmt.clearBindings();
                            // Field order differs from column order: columns 2-10 take fields 6,
                            // none, 7, 3, 1, 2, 8, 4 and 5; column 3 is always empty.
                            insertStmt.bindString(1,"it"+ides);
                            insertStmt.bindString(2,subC[6]);
                            insertStmt.bindString(3,"");
                            insertStmt.bindString(4,subC[7]);
                            insertStmt.bindString(5,subC[3]);
                            insertStmt.bindString(6,subC[1]);
                            insertStmt.bindString(7,subC[2]);
                            insertStmt.bindString(8,subC[8]);
                            insertStmt.bindString(9,subC[4]);
                            insertStmt.bindString(10,subC[5]);
                            insertStmt.execute();
                            control.put(ides,null);
                        }

                    }
                }
                // Percent every 400 records, for example i=1200 of 4800 gives 25.
                if(i%400==0){
                    publishProgress(i * 100 / (content.split("@@").length));
                }
                i++;
            }
            db.getDatabase().setTransactionSuccessful();
            db.getDatabase().endTransaction();
            db.close();
            // Stored in seconds, unlike the price tasks' millisecond values, and only after the
            // commit.
            FuelUtils.savePref(preferences, "ultimaDescargaEESS_IT", ""+new Date().getTime()/1000);
        } catch(Exception e) {
            Log.e("ahorragasolina", "error descargaDataEESS_IT: "+e.toString());
            if (db.isOpen() && db.getDatabase().inTransaction()) db.getDatabase().endTransaction();
            db.close();
            progressDialog.dismiss();
        }
        return null;
    }


    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        progressDialog = new ProgressDialog(mainActivity,ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage(mainActivity.getResources().getString(R.string.actualizandoeess));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        progressDialog.show();

    }
    @Override
    protected void onPostExecute(String message) {
        // Runs after failure too, since doInBackground returns null on both paths.
        callback.loadItalyPrices();
        progressDialog.dismiss();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        progressDialog.setProgress(progress[0]);
    }
}
