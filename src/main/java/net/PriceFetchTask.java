package net;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.evvivan.ahorragasolina.VerificaPreciosActivity;

import model.PriceResult;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Descarga del servicio del Ministerio los precios de un combustible en una provincia y los pasa a
 * VerificaPreciosActivity.
 */
public class PriceFetchTask extends AsyncTask<String,Integer,String> {
    private VerificaPreciosActivity activity;
    private String idProvincia;
    private String combustible;
    private PriceResult result;

    public PriceFetchTask(VerificaPreciosActivity act, String idProvincia, SharedPreferences preferences, String combustible){
        activity = act;
        this.idProvincia=idProvincia;
        this.combustible=combustible;
    }

    @Override
    protected String doInBackground(String ... f_url) {
        try {
            String urlMinisterio = FirebaseRemoteConfig.getInstance().getString("urlMinisterio");
            if(urlMinisterio==null||urlMinisterio.length()==0) urlMinisterio="https://data.example/ministry/";
            // The service is keyed by the province id and the app's own fuel code (GOA, GPR...).
            URL url = new URL(urlMinisterio+"EstacionesTerrestres/FiltroProvinciaProducto/"+idProvincia+"/"+combustible);
            URLConnection conn = url.openConnection();
            conn.setUseCaches(false);
            InputStreamReader input = new InputStreamReader(conn.getInputStream(), "UTF-8");
            result = new Gson().fromJson(input, PriceResult.class);
            input.close();
        } catch(Exception e) {
            Log.e("ahorragasolina", "error PriceFetchTask: "+e.toString());
            return e.toString();
        }
        return null;
    }

    /**
     * Runs on the UI thread: null err means result holds the list.
     */
    @Override
    protected void onPostExecute(String err) {
        activity.showStationPrices(result, err);
    }
}
