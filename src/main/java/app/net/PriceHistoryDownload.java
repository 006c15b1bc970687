/*
 * Downloads the whole price-history text for one country and hands the parsed records to
 * HistoricoPreciosActivity, under a non-cancelable dialog. doInBackground stores the parse result
 * in results, which onPostExecute reads on the UI thread once the background work ends. After a
 * failure results stays null and the activity receives an empty list instead, so setPriceHistory
 * is never given null from here.
 */
package app.net;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evvivan.ahorragasolina.HistoricoPreciosActivity;
import com.evvivan.ahorragasolina.R;

import model.PriceRecord;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class PriceHistoryDownload extends AsyncTask<String,Integer,String> {
    private HistoricoPreciosActivity historyActivity;
    private ProgressDialog progressDialog;
    private String country;
    /**
     * Written in doInBackground and read in onPostExecute; null after a failed download or parse.
     */
    private List<PriceRecord> results;
    private SharedPreferences preferences;

    public PriceHistoryDownload(HistoricoPreciosActivity act, String country, SharedPreferences preferences){

        historyActivity = act;
        this.country=country;
        this.preferences=preferences;

    }

    @Override
    protected String doInBackground(String ... f_url) {
        try {
            String urlBucket = FirebaseRemoteConfig.getInstance().getString("urlBucketData");
            if(urlBucket==null||urlBucket.length()==0) urlBucket=historyActivity.getResources().getString(R.string.urlBucketData);
            // fr selects histFRA.txt, it selects histITA.txt, and every other code, unknown ones
            // included, falls back to histESP.txt.
            URL url= country.equals("fr")?new URL(urlBucket+"histFRA.txt"):this.country.equals("it")?
                    new URL(urlBucket+"histITA.txt"):new URL(urlBucket+"histESP.txt");
            URLConnection conn = url.openConnection();
            conn.setUseCaches(false);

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
            // Decodes the buffered bytes with the platform default charset.
            String contenido = output.toString();
            // Parsing also runs on the background thread, so only the finished list reaches the UI
            // thread.
            results = historyActivity.parsePriceHistory(contenido,true);

        } catch(Exception e) {
            Log.w("leer precios historicos", "Error al obtener informacion precios historicos: "+e.toString());
            progressDialog.dismiss();
        }
        return null;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        progressDialog = new ProgressDialog(historyActivity,ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage(historyActivity.getResources().getString(R.string.descargandoHisto));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        // No progress style is set and nothing is published, so the dialog shows no percentage.
        progressDialog.show();

    }

    @Override
    protected void onPostExecute(String message) {
        if (results == null) {
            historyActivity.setPriceHistory(new ArrayList<PriceRecord>());
        } else {
            historyActivity.setPriceHistory(results);
        }

        progressDialog.dismiss();
    }

    /**
     * Left empty because doInBackground never calls publishProgress.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {

    }
}
