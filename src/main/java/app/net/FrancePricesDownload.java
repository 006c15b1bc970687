/*
 * Downloads the French fuel-price feed as a zip holding one XML document, parses every pdv element
 * and rebuilds the DATOS_FR table from it, showing progress in a horizontal dialog. doInBackground
 * first turns the station JSON saved under datosEESS_FR into a map by id, so each inserted row can
 * carry the brand and name that the XML lacks. The delete and all inserts run inside a single
 * transaction, so a failure before setTransactionSuccessful leaves the previous table content in
 * place. The update-date preferences are written only after the commit, and onPostExecute calls
 * MainActivity.onPricesLoaded whether or not the task succeeded.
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
import com.google.gson.Gson;
import app.net.StationList.Station;

import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FrancePricesDownload extends AsyncTask<String,Integer,String> {
    private MainActivity mainActivity;

    /**
     * Created in onPreExecute on the UI thread, which runs before doInBackground, so every later
     * callback finds it set.
     */
    ProgressDialog progressDialog;
    private SharedPreferences preferences;


    public FrancePricesDownload(MainActivity act, SharedPreferences preferences){
        mainActivity = act;
        this.preferences=preferences;


    }

    @Override
    protected String doInBackground(String ... f_url) {

        //LEER INFO PARA AGREGAR AL TEXTO DEL PRECIO.
        Gson jsonParser = new Gson();
        HashMap<String, String> servicios = FuelUtils.serviceCodes();
        // When Gson yields null because no list was saved, the loop below iterates an empty list
        // and every station gets an empty brand and name.
        StationList listaDatos = jsonParser.fromJson(FuelUtils.getStringPref(preferences, "datosEESS_FR"), StationList.class);
        // Keyed by the bare feed id, without the fr prefix, because lookups below use the XML id
        // attribute directly.
        HashMap<String,Station> datosEESS=new HashMap<>();
        for(Station e:listaDatos==null?java.util.Collections.<Station>emptyList():listaDatos.getStations()){
            datosEESS.put(e.getId(),e);
        }

        StationDatabase db = null;
        try {
            db = new StationDatabase(mainActivity);

            String urlDescarga = FirebaseRemoteConfig.getInstance().getString("descargaPrecios_fr");
            // The remote-config value wins; an empty or missing value falls back to the built-in
            // feed address.
            if(urlDescarga==null||urlDescarga.length()==0) urlDescarga="https://donnees.roulez-eco.fr/opendata/instantane";
            URL url = new URL(urlDescarga);
            URLConnection conn = url.openConnection();
            // 30-second limits on connecting and on each read, so a stalled server makes the task
            // fail instead of waiting indefinitely.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);

            ZipInputStream  input = new ZipInputStream (conn.getInputStream());
            // Positions the stream at the first zip entry; the parser then reads only that entry,
            // and any further entries are ignored.
            input.getNextEntry();

            db.openDatabase();

            // 23 slots in column order: id, address, schedule, city, brand, latitude, longitude,
            // cp, pop, services, name, six prices in 12-17 and their six timestamps in 18-23.
            String query="INSERT INTO DATOS_FR values (?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?);";
            SQLiteStatement insertStmt = db.getDatabase().compileStatement(query);

            String horario;
            String nombre;
            String ciudad;
            Double latitud;
            Double longitud;

            String ideess;
            String centro;
            Long act;
            // Ids already inserted in this run; only the keys matter, so the values are null.
            HashMap<String,String> control=new HashMap<>();
            Station estacion;
            DocumentBuilderFactory factory =  DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(input);
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("pdv");
            // Without this shared transaction a failed run would leave the table emptied or
            // half-filled.
            db.getDatabase().beginTransaction();
            // Inciamos borrado de tabla de datos FR
            db.getDatabase().delete("DATOS_FR","",null);
            for(int j=0; j < nList.getLength(); j++) {
                Node nNode = nList.item(j);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    ideess=eElement.getAttribute("id");
                    // A repeated id is skipped, so the first pdv element with that id is the one
                    // stored.
                    if(control.containsKey(ideess)){
                        continue;
                    }else{
                        control.put(ideess,null);
                    }
                    // Resets every slot to null, so price columns absent from this station don't
                    // inherit values bound for the previous one.
                    insertStmt.clearBindings();
                    // Stored with an fr prefix, while the brand and name lookup below uses the
                    // bare attribute.
                    insertStmt.bindString(1,"fr"+eElement.getAttribute("id"));
                    // Each pdv must have adresse and ville children; if one is missing, item(0) is
                    // null, this call throws and the import ends in the catch block with a
                    // rollback.
                    insertStmt.bindString(2,eElement.getElementsByTagName("adresse").item(0).getTextContent());
                    ciudad=eElement.getElementsByTagName("ville").item(0).getTextContent();
                    insertStmt.bindString(4,ciudad);
                    estacion=datosEESS.get(ideess);
                    centro="";
                    if(estacion!=null){
                        centro=estacion.getBrand();
                    }
                    insertStmt.bindString(5,centro);
                    // Coordinates arrive as integers scaled by 100000: a latitude attribute of
                    // 4512345 becomes 45.12345, which is bound as its decimal text.
                    latitud=new Double( eElement.getAttribute("latitude"))/100000;
                    insertStmt.bindString(6,""+latitud);
                    longitud=new Double( eElement.getAttribute("longitude"))/100000;
                    insertStmt.bindString(7,""+longitud);


                    insertStmt.bindString(8,eElement.getAttribute("cp"));
                    insertStmt.bindString(9,eElement.getAttribute("pop"));

                    nombre="";
                    if(estacion!=null){
                        nombre=estacion.getName();
                    }
                    insertStmt.bindString(11,nombre);

                    // Built as an optional cajero# marker followed by id@opening - closing# for
                    // each jour that has a horaire child, for example cajero#1@07:00 - 21:00#.
                    horario="";
                    Element elem=(Element)eElement.getElementsByTagName("horaires").item(0);
                    if(elem!=null){
                        if(elem.getAttribute("automate-24-24").equals("1")) horario=horario+"cajero#";
                        NodeList dia=elem.getElementsByTagName("jour");
                        if(dia!=null){
                            Element horari;
                            for(int k = 0; k < dia.getLength(); k++) {
                                Element hora=(Element)dia.item(k);
                                // Days without a horaire child are left out entirely, id included.
                                if(hora.getElementsByTagName("horaire").item(0)!=null){
                                    horario=horario+hora.getAttribute("id")+"@";
                                }
                                horari=(Element)hora.getElementsByTagName("horaire").item(0);
                                if(horari!=null){
                                    horario=horario+horari.getAttribute("ouverture")+" - "+horari.getAttribute("fermeture")+
                                            "#";
                                }
                            }
                        }

                    }
                    // A schedule equal to exactly one of these two strings, with or without the
                    // cajero# prefix, is stored as empty.
                    if(horario.equals("1@2@3@4@5@6@7@")||horario.equals("cajero#1@2@3@4@5@6@7@"))horario="";
                    insertStmt.bindString(3,horario);

                    String serv="";
                    Element elemS=(Element)eElement.getElementsByTagName("services").item(0);
                    // Every pdv must contain a services element; without one elemS is null and the
                    // import ends in the catch block.
                    NodeList listaServicios=elemS.getElementsByTagName("service");
                    Element elem2;
                    for(int s=0;s<listaServicios.getLength();s++){
                        elem2=(Element)listaServicios.item(s);
                        // Only codes found in FuelUtils.serviceCodes are kept, each translated and
                        // followed by #; unknown codes are dropped, so no match yields an empty
                        // string.
                        if(servicios.containsKey(elem2.getTextContent())){
                            serv=serv+servicios.get(elem2.getTextContent())+"#";
                        }
                    }
                    insertStmt.bindString(10,serv);
                    NodeList listaPrecios=eElement.getElementsByTagName("prix");
                    int index;

                    // Each prix fills one price slot and its paired timestamp slot; ids other than
                    // 1 to 6 match no case and leave their slots null.
                    for(int k=0; k<listaPrecios.getLength(); k++) {
                        Element precios = (Element) listaPrecios.item(k);
                        // Defaults to 0 so an unparsable maj still binds a timestamp, stored as 0.
                        act=Long.valueOf(0);
                        try {
                            // Parsed in the device's default time zone and cut to whole seconds,
                            // for example 1,700,000,000,123 ms becomes 1700000000.
                            act = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(precios.getAttribute("maj")).getTime() / 1000;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The timestamp slot is always the price slot plus 6: id 1 uses 12 and 18,
                        // id 3 uses 17 and 23, id 4 uses 16 and 22.
                        switch (precios.getAttribute("id")){
                            case "1":
                                index=12;
                                insertStmt.bindString(index,precios.getAttribute("valeur"));
                                insertStmt.bindString(18,""+act);
                                break;
                            case "2":
                                index=13;
                                insertStmt.bindString(index,precios.getAttribute("valeur"));
                                insertStmt.bindString(19,""+act);
                                break;
                            case "3":
                                index=17;
                                insertStmt.bindString(index,precios.getAttribute("valeur"));
                                insertStmt.bindString(23,""+act);
                                break;
                            case "4":
                                index=16;
                                insertStmt.bindString(index,precios.getAttribute("valeur"));
                                insertStmt.bindString(22,""+act);
                                break;
                            case "5":
                                index=14;
                                insertStmt.bindString(index,precios.getAttribute("valeur"));
                                insertStmt.bindString(20,""+act);
                                break;
                            case "6":
                                index=15;
                                insertStmt.bindString(index,precios.getAttribute("valeur"));
                                insertStmt.bindString(21,""+act);
                                break;
                        }

                    }

                    // Runs even when no prix matched, leaving those price and timestamp columns
                    // null.
                    insertStmt.execute();

                }
                // Sent every 200 nodes as a share of the node count, for example j=1000 of 4000
                // gives 25; j*100 is computed before dividing so integer division keeps precision.
                if(j%200==0){
                    publishProgress(j * 100 / nList.getLength());
                }
            }
            input.close();
            // Must precede endTransaction, otherwise ending the transaction rolls back the delete
            // and all inserts.
            db.getDatabase().setTransactionSuccessful();
            db.getDatabase().endTransaction();
            db.close();
            // Reached only after the commit, so a failed run keeps the previous markers; the first
            // holds the FuelUtils date key, the second epoch milliseconds.
            FuelUtils.savePref(preferences, "act_precios_FR", FuelUtils.formatDateKey(new Date()));
            FuelUtils.savePref(preferences, "ultact_precios_fr", ""+new Date().getTime());

        } catch(Exception e) {
            Log.e("ahorragasolina", "error descargaDataFR: "+e.toString());
            // Ending a transaction that was never marked successful rolls it back, restoring the
            // rows deleted earlier.
            if (db.isOpen() && db.getDatabase().inTransaction()) db.getDatabase().endTransaction();
            db.close();
            progressDialog.dismiss();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String message) {
        // Runs on the UI thread after either outcome, since doInBackground returns null on both
        // paths.
        mainActivity.onPricesLoaded();
        progressDialog.dismiss();
    }
    @Override
    protected void onProgressUpdate(Integer... progress) {
        // The first update arrives only after the XML has been parsed, so the message switches
        // here from the download text set in onPreExecute.
        progressDialog.setMessage(mainActivity.getResources().getString(R.string.actualizandoprecios));
        progressDialog.setProgress(progress[0]);
    }
    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        progressDialog = new ProgressDialog(mainActivity,ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage(mainActivity.getResources().getString(R.string.actualizandopreciosdescarga));
        // Not cancelable, so the dialog stays up while the transaction is open.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        progressDialog.show();

    }




}
