/*
 * Downloads today's gzip-compressed Spanish price file and writes eight prices per station into
 * existing DATOS rows, showing a horizontal progress dialog. The body is buffered in memory,
 * unzipped with FuelUtils.gunzip, split into #-separated records and applied as UPDATEs inside one
 * transaction, so a failure rolls every change back. Stations are matched on the bare id with no
 * country prefix, and ids absent from DATOS leave the table unchanged. The update-date preferences
 * follow the commit, and onPostExecute notifies MainActivity on success and failure alike.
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

public class SpainPricesDownload extends AsyncTask<String,Integer,String> {
    private MainActivity mainActivity;
    ProgressDialog progressDialog;
    private SharedPreferences preferences;

    public SpainPricesDownload(MainActivity act, SharedPreferences preferences){
        mainActivity = act;
        this.preferences=preferences;
    }

    @Override
    protected String doInBackground(String ... f_url) {
        StationDatabase db = null;
        try {
            db = new StationDatabase(mainActivity);
            // preEsp plus today's FuelUtils date key, so a different file is requested each day.
            String fileName = "preEsp"+FuelUtils.formatDateKey(new Date());

            String urlBucket = FirebaseRemoteConfig.getInstance().getString("urlBucketData");
            // Remote config can override the bucket; an empty value falls back to the string
            // resource.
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
            // Slots 1-8 take record fields 1-8 in the listed column order; slot 9 is the station
            // id.
            String query="UPDATE DATOS SET precioBIO=?, precioBIE=?, precioGLP=?, precioGOA=?, precioGOB=?, precioGPR=?, precioG98=?, precioNGO=? " +
                    "WHERE ideess=?;";
            SQLiteStatement updateStmt = db.getDatabase().compileStatement(query);
            db.getDatabase().beginTransaction();
            String[] registers;
            String ideess;
            int s=0;
            for(String txt:content.split("#")){
                registers = txt.substring(0,txt.length()-1).replaceAll("@","@ ").split("@");
                // Only records with exactly 9 fields, id plus eight prices, update a row.
                if(registers!=null&&registers.length==9&&registers[0].trim()!=null) {
                    ideess=registers[0].trim();
                    if(ideess!=null){
                        updateStmt.clearBindings();
                        updateStmt.bindString(9,ideess);
                        updateStmt.bindString(1,registers[1].trim());
                        updateStmt.bindString(2,registers[2].trim());
                        updateStmt.bindString(3,registers[3].trim());
                        updateStmt.bindString(4,registers[4].trim());
                        updateStmt.bindString(5,registers[5].trim());
                        updateStmt.bindString(6,registers[6].trim());
                        updateStmt.bindString(7,registers[7].trim());
                        updateStmt.bindString(8,registers[8].trim());
                        updateStmt.execute();

                    }
                }
                // Progress every 200 records, for example s=600 of 1200 records gives 50.
                if(s%200==0){
                    publishProgress(s * 100 / (content.split("#").length));
                }
                s++;
            }
            db.getDatabase().setTransactionSuccessful();
            db.getDatabase().endTransaction();
            db.close();

            // Skipped on failure because the exception jumps past it; the second value is epoch
            // milliseconds.
            FuelUtils.savePref(preferences, "act_precios_ES", FuelUtils.formatDateKey(new Date()));
            FuelUtils.savePref(preferences, "ultact_precios_es", ""+new Date().getTime());

        } catch(Exception e) {
            Log.e("ahorragasolina", "error descargaData: "+e.toString());
            // Rolls back when the transaction was never marked successful.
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
        progressDialog.setMessage(mainActivity.getResources().getString(R.string.actualizandoprecios));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();

    }

    @Override
    protected void onPostExecute(String message) {
        mainActivity.onPricesLoaded();
        progressDialog.dismiss();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        progressDialog.setProgress(progress[0]);
    }
}
