/*
 * Copies a bundled SQLite file from the app assets into the app's database directory and then
 * serves fuel station rows for three country codes ("es", "fr" and "it"), each with its own table
 * and column set. Every station row is left-joined with PREFERENCIAS to pick up a stored name and
 * favourite flag. Station queries build a SELECT with a fixed column order so that buildStation
 * can read by position, and applyDiscount adjusts the price in column 7. Saved routes live in a
 * rutas table, with their points packed into one "#"-separated string. The shared database field
 * is set only by openDatabase. installDatabase opens and then closes it while creating tables, so
 * openDatabase must run again before any query.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.evvivan.ahorragasolina.R;

import model.Discount;
import model.Route;
import model.Station;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class StationDatabase extends SQLiteOpenHelper {

    /**
     * Null until openDatabase runs. Every query method uses it directly, so queries need an open
     * connection.
     */
    private SQLiteDatabase database;
    private final Context context;
    /**
     * Both installDatabase and openDatabase append "eess2.sqlite" to this path, so the name passed
     * to super must stay the same for the helper and the manual file handling to refer to the same
     * file.
     */
    private static final String dbDirectory = Environment.getDataDirectory() + "/data/com.evvivan.ahorragasolina/databases/";

    public StationDatabase(Context context) {
        // Uses version 1 and no cursor factory. Because onCreate and onUpgrade are empty, the
        // helper never builds or migrates a schema itself.
        super(context, "eess2.sqlite", null, 1);
        this.context = context;
    }

    // Aplica el descuento del usuario sobre el precio (C=céntimos por litro, P=porcentaje)
    private double applyDiscount(HashMap<String, Discount> discounts, double price, String brand, String country) {
        Discount d = FuelUtils.findDiscount(discounts, brand, country);
        // A null discount, a zero value or any type other than "P" or "C" leaves the price as it
        // is. Example with price 1.500: a "P" discount of 5 gives 1.500 * 0.95 = 1.425, and a "C"
        // discount of 3 gives 1.500 - 0.03 = 1.470.
        if (d != null && d.getValue() != 0) {
            if (d.getType().equals("P"))
                return price * (1.0 - d.getValue() / 100.0);
            else if (d.getType().equals("C"))
                return price - d.getValue() / 100.0;
        }
        return price;
    }

    // Construye un objeto Station a partir de una fila del cursor; la posición de cada columna refleja el SELECT usado
    private Station buildStation(Cursor c, Double price, String ranking, Double userLat, Double userLon, Boolean isFav, Boolean nearby, Double[] minMaxPrices, String country, Double secondaryPrice) {
        // Reads columns 0 to 6 and 8 to 14 by position and turns nulls into "", except column 8,
        // which is passed as read. Column 7 is not read here; the already discounted price
        // argument is used instead. Distance is 0.0 when userLat is null; otherwise it is the
        // distanceMeters result divided by 1000. Only userLat is null-checked, so callers that
        // pass it must also pass userLon.
        return new Station(
                c.getString(0) == null ? "" : c.getString(0), c.getDouble(1), c.getDouble(2),
                c.getString(3) == null ? "" : c.getString(3), c.getString(4) == null ? "" : c.getString(4),
                c.getString(5) == null ? "" : c.getString(5), c.getString(6) == null ? "" : c.getString(6),
                price, c.getString(8), c.getString(9) == null ? "" : c.getString(9),
                c.getString(10) == null ? "" : c.getString(10), c.getString(11) == null ? "" : c.getString(11),
                c.getString(12) == null ? "" : c.getString(12), c.getString(13) == null ? "" : c.getString(13),
                c.getLong(14), isFav, nearby,
                ranking, userLat == null ? 0.0 : FuelUtils.distanceMeters(c.getDouble(1), c.getDouble(2), userLat, userLon) / 1000.0,
                FuelUtils.getStationIcon(c.getString(6), country), minMaxPrices, secondaryPrice);
    }

    // Busca las gasolineras que se encuentran cerca de una ruta concreta
    public List<Station> findStationsNearRoute(List<LatLng> routePoints, String fuelKey, HashMap<String, Discount> discounts, double userLat, double userLon, String country) {
        List<Station> stations = new ArrayList<>();
        if (routePoints == null || routePoints.size() == 0) return stations;
        // Half-widths, in degrees of latitude and longitude, of the box drawn around each route
        // point. One entry is used per attempt, growing each time.
        double[] radii = new double[]{0.013, 0.025, 0.05, 0.1, 0.2};
        String table = "", selectPart = "";
        Cursor c = null;
        int intento = 0, numResultados = 0;
        // All three layouts produce the same 16 columns so buildStation can read any of them. "es"
        // fills columns 10 to 14 with null. "it" uses SQLite's two-argument min to take the lower
        // of the _A and _S prices as column 7.
        if (country.equals("es")) {
            selectPart = "select dt.ideess, dt.la, dt.lo, dt.dir, dt.hor, dt.loc, dt.rot, dt.precio" + fuelKey + ", pref.nombre, dt.idprov,  ";
            selectPart += " null, null, null, null, null, pref.fav ";
            table = "DATOS";
        } else if (country.equals("fr")) {
            selectPart = "select dt.ideess, dt.la, dt.lo, dt.dir, dt.hor, dt.loc, dt.rot, dt.precio" + fuelKey + ", pref.nombre, null, ";
            selectPart += " dt.cp, dt.pop, dt.servicios, dt.nombrerot, dt.fecha" + fuelKey + ", pref.fav ";
            table = "DATOS_FR";
        } else if (country.equals("it")) {
            selectPart = "select dt.ideess, dt.la, dt.lo, dt.dir, dt.hor, dt.loc, dt.rot, min(dt.precio" + fuelKey + "_A, dt.precio" + fuelKey + "_S), pref.nombre, dt.idprov, ";
            selectPart += " null, dt.pop, null, dt.nombrerot, dt.fecha, pref.fav ";
            table = "DATOS_IT";
        }
        // Widens the boxes until at least 10 rows match or four queries have run. Example: 3 rows
        // at 0.013, 7 at 0.025 and 12 at 0.05 stop after the third query with 12 rows. If every
        // attempt stays under 10, the rows from the fourth radius are used.
        while (numResultados < 10 && intento <= 3) {
            StringBuffer consulta = new StringBuffer();
            consulta.append(" from " + table + " dt LEFT OUTER JOIN PREFERENCIAS pref on pref.ideess=dt.ideess ");
            if (country.equals("es") || country.equals("fr"))
                consulta.append(" where dt.precio" + fuelKey + " !='' and (");
            else if (country.equals("it"))
                consulta.append(" where (dt.precio" + fuelKey + "_A!='' or dt.precio" + fuelKey + "_S!='') and (");
            // Each route point becomes one bounding box, and the boxes are ORed together, so a
            // station near any point matches.
            for (LatLng point : routePoints) {
                consulta.append(" (dt.la<");
                consulta.append(point.latitude + radii[intento]);
                consulta.append(" and dt.la>");
                consulta.append(point.latitude - radii[intento]);
                consulta.append(" and dt.lo<");
                consulta.append(point.longitude + radii[intento]);
                consulta.append(" and dt.lo>");
                consulta.append(point.longitude - radii[intento]);
                consulta.append(") or ");
            }
            // Drops the trailing " or " (4 characters) left after the last box before closing the
            // parenthesis opened in the where clause.
            consulta = new StringBuffer(consulta.substring(0, consulta.length() - 4));
            consulta.append(")");
            consulta.insert(0, selectPart);
            // Only the previous attempt's cursor is closed here; the cursor from the final attempt
            // stays open for reading below.
            if (c != null) c.close();
            c = database.rawQuery(consulta.toString(), new String[]{});
            intento++;
            numResultados = c.getCount();
        }
        try {
            if (c != null && c.moveToFirst()) {
                do {
                    // A row that throws while being read becomes a blank placeholder with the
                    // generic icon, so the list keeps one entry per row.
                    try {
                        // Column 6 (rot) is the brand passed to the discount lookup.
                        Double price = applyDiscount(discounts, c.getDouble(7), c.getString(6), country);
                        // Column 15 is not read here, so route results are never flagged as
                        // favourites. The ranking is "-", and minMaxPrices is null.
                        stations.add(buildStation(c, price, "-", userLat, userLon, false, false, null, country, null));
                    } catch (Exception e) {
                        stations.add(new Station("", 0.0, 0.0, "", "", "", "", 0.0, "", "", "", "", "", "", 0L, false, false, "", 0.0, R.drawable.generic, null, null));
                    }
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            // A failure while iterating is only printed; the stations collected up to that point
            // are still returned.
            System.out.println("Error al consultar Ruta: " + e.toString());
        }
        return stations;
    }

    // Busca una gasolinera concreta por su identificador
    public Station findStationById(String stationId, String fuelKey, HashMap<String, Discount> discounts, String country) {
        // Builds 17 columns instead of 16. The extra column 16 carries the "it" _S price and is
        // null for the other countries. For "it", column 7 is the _A price rather than the minimum
        // of the two.
        StringBuffer consulta = new StringBuffer();
        if (country.equals("es")) {
            consulta.append("select dt.ideess, dt.la, dt.lo, dt.dir, dt.hor, dt.loc, dt.rot, dt.precio" + fuelKey + ", pref.nombre, dt.idprov,  ");
            consulta.append(" null, null, null, null, null, pref.fav, null ");
            consulta.append(" from DATOS dt LEFT OUTER JOIN PREFERENCIAS pref on pref.ideess=dt.ideess ");
            consulta.append(" where dt.ideess=?");
        } else if (country.equals("fr")) {
            consulta.append("select dt.ideess, dt.la, dt.lo, dt.dir, dt.hor, dt.loc, dt.rot, dt.precio" + fuelKey + ", pref.nombre, null, ");
            consulta.append(" dt.cp, dt.pop, dt.servicios, dt.nombrerot, dt.fecha" + fuelKey + ", pref.fav, null ");
            consulta.append(" from DATOS_FR dt LEFT OUTER JOIN PREFERENCIAS pref on pref.ideess=dt.ideess ");
            consulta.append(" where dt.ideess=?");
        } else if (country.equals("it")) {
            consulta.append("select dt.ideess, dt.la, dt.lo, dt.dir, dt.hor, dt.loc, dt.rot, dt.precio" + fuelKey + "_A, pref.nombre, dt.idprov, ");
            consulta.append(" null, dt.pop, null, dt.nombrerot, dt.fecha, pref.fav, dt.precio" + fuelKey + "_S ");
            consulta.append(" from DATOS_IT dt LEFT OUTER JOIN PREFERENCIAS pref on pref.ideess=dt.ideess ");
            consulta.append(" where dt.ideess=?");
        }
        Station station = null;
        try {
            // The id is bound as a query argument rather than concatenated into the SQL.
            Cursor c = database.rawQuery(consulta.toString(), new String[]{String.valueOf(stationId)});
            if (c == null) return null;
            // If several rows share the id, the last one read wins. If none match, or the query
            // throws, the method returns null.
            if (c.moveToFirst()) {
                do {
                    try {
                        Double price = applyDiscount(discounts, c.getDouble(7), c.getString(6), country);
                        // Column 15 equal to 1 marks a favourite. A column 16 value read as 0
                        // becomes null, so a zero secondary price looks the same as none. Unlike
                        // column 7, the secondary price is passed without a discount.
                        station = buildStation(c, price, "-", null, null, c.getInt(15) == 1, false, null, country, c.getDouble(16) == 0 ? null : c.getDouble(16));
                    } catch (Exception e) {
                        station = new Station("", 0.0, 0.0, "", "", "", "", 0.0, "", "", "", "", "", "", 0L, false, false, "", 0.0, R.drawable.generic, null, null);
                    }
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            System.out.println("Error al consultar EESS: " + e.toString());
        }
        return station;
    }

    // Carga una ruta concreta a partir de su identificador
    @SuppressLint("Range")
    public Route loadRoute(Integer rutaId) {
        // The returned Route is never null. When the id matches nothing, or the query throws, it
        // keeps Route's defaults and gets an empty point list.
        Route ruta = new Route();
        String crudePuntos = "";
        try {
            // The id is concatenated into the SQL. A null rutaId produces "idruta = null", which
            // matches no rows.
            String sentencia = "select idruta, origen, destino, distancia, tiempo, puntos from rutas where idruta = " + rutaId;
            Cursor c = database.rawQuery(sentencia, new String[]{});
            if (c.moveToFirst()) {
                ruta.setId(c.getInt(c.getColumnIndex("idruta")));
                ruta.setOrigin(c.getString(c.getColumnIndex("origen")));
                ruta.setDestination(c.getString(c.getColumnIndex("destino")));
                ruta.setDistance(c.getInt(c.getColumnIndex("distancia")));
                ruta.setTime(c.getString(c.getColumnIndex("tiempo")));
                crudePuntos = c.getString(c.getColumnIndex("puntos"));
            }
            c.close();
        } catch (SQLiteException e) {
            Log.v("Excepcion en getRuta: ", e.getMessage());
        }
        // Se formatean los puntos
        List<String[]> puntos = new ArrayList<>();
        // StringTokenizer skips empty tokens, so the trailing "#" written by saveRoute adds no
        // entry. Each token is then split on ":". Example: "a:b#c:d#" becomes
        // [["a","b"],["c","d"]].
        StringTokenizer tokens = new StringTokenizer(crudePuntos, "#");
        while (tokens.hasMoreElements()) {
            puntos.add(tokens.nextToken().split(":"));
        }
        ruta.setPoints(puntos);
        return ruta;
    }

    // Obtiene todas las rutas almacenadas
    @SuppressLint("Range")
    public List<Route> loadRoutes() {
        List<Route> rutas = new ArrayList<Route>();
        try {
            // Returns the newest routes first. The puntos column is not selected, so these Route
            // objects carry no points; loadRoute fetches them for a single route. SQLite table
            // names are case-insensitive, so "Rutas" and "rutas" refer to the same table.
            String sentencia = "select idruta, origen, destino, distancia, tiempo from Rutas order by idruta desc";
            Cursor c = database.rawQuery(sentencia, new String[]{});
            if (c.moveToFirst()) {
                do {
                    Route ruta = new Route();
                    ruta.setId(c.getInt(c.getColumnIndex("idruta")));
                    ruta.setOrigin(c.getString(c.getColumnIndex("origen")));
                    ruta.setDestination(c.getString(c.getColumnIndex("destino")));
                    ruta.setDistance(c.getInt(c.getColumnIndex("distancia")));
                    ruta.setTime(c.getString(c.getColumnIndex("tiempo")));
                    rutas.add(ruta);
                } while (c.moveToNext());
            }
            c.close();
        } catch (SQLiteException e) {
            Log.v("Excepcion en getRutas: ", e.getMessage());
        }
        return rutas;
    }

    // Devuelve el número total de gasolineras que tienen precio para ese combustible ("*" para todas)
    public long countStations(String fuelKey, String country) {
        String selectPart = "";
        Cursor c = null;
        if (country.equals("es")) {
            selectPart = "select count(*) from DATOS ";
        } else if (country.equals("fr")) {
            selectPart = "select count(*) from DATOS_FR ";
        } else if (country.equals("it")) {
            selectPart = "select count(*) from DATOS_IT ";
        }
        long total = 0;
        try {
            // "*" counts every row in the country table. Other keys count only rows with a
            // non-empty price for that fuel, and for "it" a row counts if either its _A or its _S
            // price is non-empty.
            if (fuelKey.equals("*"))
                c = database.rawQuery(selectPart, new String[]{});
            else {
                if (country.equals("es") || country.equals("fr"))
                    c = database.rawQuery(selectPart + " WHERE precio" + fuelKey + "!=''", new String[]{});
                else if (country.equals("it"))
                    c = database.rawQuery(selectPart + " WHERE (precio" + fuelKey + "_A!='' or precio" + fuelKey + "_S!='')", new String[]{});
            }
            if (c.moveToFirst())
                total = c.getInt(0);
            c.close();
        } catch (SQLiteException e) {
            Log.v("ahorragasolina", "Excepcion en hayEstaciones: " + e.getMessage());
        }
        return total;
    }

    // Marca/desmarca una gasolinera como favorita
    public void setFavorite(String nombre, boolean isFav, String stationId) {
        try {
            // The existence check decides between insert and update, so each station keeps at most
            // one PREFERENCIAS row as long as this method is the only writer.
            Cursor c = database.rawQuery("select * from PREFERENCIAS where ideess=?", new String[]{String.valueOf(stationId)});
            // Si no existe se inserta
            if (c.getCount() == 0) {
                ContentValues registro = new ContentValues();
                registro.put("ideess", stationId);
                registro.put("nombre", nombre);
                registro.put("fav", isFav ? 1 : 0);
                database.insert("PREFERENCIAS", null, registro);
            } else {
                // Si ya existe se actualiza
                ContentValues cv = new ContentValues();
                cv.put("fav", isFav ? 1 : 0);
                cv.put("nombre", nombre);
                // An update overwrites both the name and the flag, so unmarking a favourite also
                // replaces the stored name with the one passed in.
                database.update("PREFERENCIAS", cv, "ideess=?", new String[]{String.valueOf(stationId)});
            }
            c.close();
        } catch (SQLiteException e) {
            Log.v("ahorragasolina", "Excepcion en setFavorita " + e.getMessage());
        }
    }

    // Busca gasolineras que coincidan con los filtros introducidos por el usuario; devuelve null si hay más de 500
    public List<Station> searchStations(String fuelKey, HashMap<String, String> filters, HashMap<String, Discount> discounts, double userLat, double userLon, String country) {
        List<Station> stations = new ArrayList<Station>();

        StringBuffer consulta = new StringBuffer();
        // Valores de los filtros que se enlazan a los parámetros de la consulta
        List<String> parametros = new ArrayList<String>();
        String selectPart = "";
        String tableName = "";
        if (country.equals("es")) {
            selectPart = "select dt.ideess, dt.la, dt.lo, dt.dir, dt.hor, dt.loc, dt.rot, dt.precio" + fuelKey + ", pref.nombre, dt.idprov,  ";
            selectPart += " null, null, null, null, null, pref.fav ";
            tableName = "DATOS";
        } else if (country.equals("fr")) {
            selectPart = "select dt.ideess, dt.la, dt.lo, dt.dir, dt.hor, dt.loc, dt.rot, dt.precio" + fuelKey + ", pref.nombre, null, ";
            selectPart += " dt.cp, dt.pop, dt.servicios, dt.nombrerot, dt.fecha" + fuelKey + ", pref.fav ";
            tableName = "DATOS_FR";
        } else if (country.equals("it")) {
            selectPart = "select dt.ideess, dt.la, dt.lo, dt.dir, dt.hor, dt.loc, dt.rot, min(dt.precio" + fuelKey + "_A, dt.precio" + fuelKey + "_S), pref.nombre, dt.idprov, ";
            selectPart += " null, dt.pop, null, dt.nombrerot, dt.fecha, pref.fav ";
            tableName = "DATOS_IT";
        }
        // This shared from/where tail is reused for both the count query and the row query, so the
        // two always see the same filters.
        consulta.append(" from " + tableName + " dt LEFT OUTER JOIN PREFERENCIAS pref on pref.ideess=dt.ideess ");
        if (country.equals("es") || country.equals("fr"))
            consulta.append(" where dt.precio" + fuelKey + " !='' ");
        else if (country.equals("it"))
            consulta.append(" where (dt.precio" + fuelKey + "_A!='' or dt.precio" + fuelKey + "_S!='') ");

        // Both the column and the pattern are uppercased, and the value is wrapped in %, so the
        // filter is a case-insensitive substring match.
        if (filters.get("direccion") != null && filters.get("direccion").length() > 0) {
            consulta.append(" and upper(dt.dir) LIKE ? ");
            parametros.add("%" + filters.get("direccion").toUpperCase() + "%");
        }
        if (filters.get("localidad") != null && filters.get("localidad").length() > 0) {
            consulta.append(" and upper(dt.loc) LIKE ? ");
            parametros.add("%" + filters.get("localidad").toUpperCase() + "%");
        }
        // "es" matches the filter against rot only. "fr" and "it" also try nombrerot, and since
        // that adds two placeholders, the same pattern is bound twice.
        if (filters.get("nombre") != null && filters.get("nombre").length() > 0) {
            if (country.equals("es")) {
                consulta.append(" and upper(dt.rot) LIKE ? ");
                parametros.add("%" + filters.get("nombre").toUpperCase() + "%");
            } else if (country.equals("fr") || country.equals("it")) {
                consulta.append(" and (upper(dt.rot) LIKE ? OR upper(dt.nombrerot) LIKE ?) ");
                parametros.add("%" + filters.get("nombre").toUpperCase() + "%");
                parametros.add("%" + filters.get("nombre").toUpperCase() + "%");
            }
        }
        // "es" and "it" need an exact idprov match. "fr" does a prefix match on cp: for example,
        // "75" matches any cp starting with 75. The value is not uppercased.
        if (filters.get("provincia") != null && filters.get("provincia").length() > 0) {
            if (country.equals("es") || country.equals("it")) {
                consulta.append(" and dt.idprov=? ");
                parametros.add(filters.get("provincia"));
            } else if (country.equals("fr")) {
                consulta.append(" and upper(dt.cp) LIKE ? ");
                parametros.add(filters.get("provincia") + "%");
            }
        }
        // "S00" is treated the same as an empty services filter.
        if (filters.get("servicios") != null && filters.get("servicios").length() > 0 && !filters.get("servicios").equals("S00")) {
            consulta.append(" and upper(dt.servicios) LIKE ? ");
            parametros.add("%" + filters.get("servicios").toUpperCase() + "%");
        }
        // Parameters were added in the same order as their placeholders were appended, which is
        // what keeps the binding positions aligned.
        String[] args = parametros.toArray(new String[0]);

        // Counts first so that an oversized result is never loaded. Callers must tell a null
        // return (more than 500 matches) apart from an empty list. If the count query returns no
        // row, the method returns an empty list.
        Cursor c = database.rawQuery("select count(*) " + consulta.toString(), args);
        if (c.moveToFirst()) {
            if (c.getInt(0) > 500) {
                c.close();
                return null;
            }

            c.close();
            // "order by 8" sorts on the eighth selected column, the raw price, so discounts
            // applied afterwards can leave the list out of discounted-price order.
            c = database.rawQuery(selectPart + consulta.toString() + " order by 8 asc ", args);
            if (c.moveToFirst()) {
                do {
                    try {
                        Double price = applyDiscount(discounts, c.getDouble(7), c.getString(6), country);
                        stations.add(buildStation(c, price, "-", userLat, userLon, false, false, null, country, null));
                    } catch (Exception e) {
                        stations.add(new Station("", 0.0, 0.0, "", "", "", "", 0.0, "", "", "", "", "", "", 0L, false, false, "", 0.0, R.drawable.generic, null, null));
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        return stations;
    }

    // Cierra la conexión con la base de datos
    @Override
    public synchronized void close() {
        // Closes the connection opened by openDatabase and then whatever the helper itself holds.
        if (database != null)
            database.close();
        super.close();
    }

    // Copia el fichero .sqlite desde la carpeta de assets al dispositivo y crea las tablas adicionales que la app necesita
    public void installDatabase() throws IOException {
        File dir = new File(dbDirectory);
        // mkdir creates only the last directory level, and its result is not checked.
        if (!dir.exists()) dir.mkdir();

        File f = new File(dbDirectory + "eess2.sqlite");
        boolean existe = f.exists();
        // The asset is copied only when the file is absent, so an existing file is left untouched
        // even if the bundled asset differs.
        if (!existe) {
            InputStream entrada = context.getAssets().open("eess2.sqlite");
            OutputStream salida = new FileOutputStream(dbDirectory + "eess2.sqlite");
            byte[] buffer = new byte[1024];
            int cantidadLeida;
            // Copies in 1 KB chunks until read returns 0 or -1 at the end of the stream.
            while ((cantidadLeida = entrada.read(buffer)) > 0) {
                salida.write(buffer, 0, cantidadLeida);
            }
            salida.flush();
            salida.close();
            entrada.close();
        }
        // Each create method opens and then closes the connection, so after installDatabase the
        // database field refers to a closed connection until openDatabase runs again.
        createDatosFrTable();
        createDatosItTable();
    }

    /**
     * Left empty because the schema comes from the copied asset file and the two create methods,
     * not from the helper.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Guarda una ruta calculada en la base de datos
    public void saveRoute(Route route, String origen) {
        // Only the first element of each point is stored, followed by "#". loadRoute splits this
        // string back on "#" and ":".
        StringBuffer puntos = new StringBuffer();
        for (String[] s : route.getPoints()) {
            puntos.append(s[0]);
            puntos.append("#");
        }
        try {
            ContentValues registro = new ContentValues();
            // The stored origin is the origen argument, a space, and then the route's own origin.
            registro.put("origen", origen + " " + route.getOrigin());
            registro.put("destino", route.getDestination());
            registro.put("distancia", route.getDistance());
            // Duration is stored as text produced by FuelUtils.formatDuration, while distance is
            // stored as it is.
            registro.put("tiempo", FuelUtils.formatDuration(route.getDuration()));
            registro.put("puntos", puntos.toString());
            database.insert("rutas", null, registro);
        } catch (SQLiteException e) {
            Log.v("Excepcion en crearRuta", e.getMessage());
        }
    }

    // Crea la tabla DATOS_FR si no existe
    public void createDatosFrTable() {
        // Opens the file directly, runs the idempotent CREATE, and then calls this class's close,
        // which also closes the helper.
        openDatabase();
        StringBuffer consulta = new StringBuffer();
        consulta.append("CREATE TABLE IF NOT EXISTS \"DATOS_FR\" (\"ideess\" TEXT PRIMARY KEY  NOT NULL, ");
        consulta.append("\"dir\" TEXT, \"hor\" TEXT, \"loc\" TEXT, \"rot\" TEXT, \"la\" NUMERIC NOT NULL ,\"lo\" NUMERIC NOT NULL , \"cp\" TEXT,");
        consulta.append("\"pop\" TEXT, \"servicios\" TEXT, \"nombrerot\" TEXT, ");
        // Each French fuel has a "precio" plus key column and a "fecha" plus key column. The query
        // methods build these names by concatenating fuelKey, so the key must match one of these
        // suffixes.
        consulta.append("\"precioGAZOLE\" NUMERIC, \"precioSP95\" NUMERIC, \"precioSP95E10\" NUMERIC, \"precioSP98\" NUMERIC,");
        consulta.append("\"precioGLPc\" NUMERIC, \"precioE85\" NUMERIC, ");
        consulta.append("\"fechaGAZOLE\" INTEGER, \"fechaSP95\" INTEGER, \"fechaSP95E10\" INTEGER, \"fechaSP98\" INTEGER, \"fechaGLPc\" INTEGER, \"fechaE85\" INTEGER)");
        database.execSQL(consulta.toString());
        close();
    }

    // Crea la tabla DATOS_IT si no existe
    public void createDatosItTable() {
        openDatabase();
        StringBuffer consulta = new StringBuffer();
        consulta.append("CREATE TABLE IF NOT EXISTS \"DATOS_IT\" (\"ideess\" TEXT PRIMARY KEY  NOT NULL, ");
        consulta.append("\"dir\" TEXT, \"hor\" TEXT, \"loc\" TEXT, \"rot\" TEXT, \"la\" NUMERIC NOT NULL ,\"lo\" NUMERIC NOT NULL , \"idprov\" TEXT, ");
        consulta.append("\"pop\" TEXT, \"nombrerot\" TEXT, ");
        // Each Italian fuel has an _A price and an _S price, but the table has a single fecha
        // column. That is why the "it" queries select dt.fecha instead of a per-fuel date.
        consulta.append("\"precioBENZ_A\" NUMERIC, \"precioGASO_A\" NUMERIC, \"precioGPL_A\" NUMERIC, \"precioMETA_A\" NUMERIC, \"precioBENZSP_A\" NUMERIC, \"precioGASOSP_A\" NUMERIC,");
        consulta.append("\"precioBENZ_S\" NUMERIC, \"precioGPL_S\" NUMERIC, \"precioGASO_S\" NUMERIC, \"precioMETA_S\" NUMERIC, \"precioBENZSP_S\" NUMERIC, \"precioGASOSP_S\" NUMERIC, ");
        consulta.append("\"fecha\" INTEGER)");
        database.execSQL(consulta.toString());
        close();
    }

    // Elimina una ruta de la base de datos
    public void deleteRoute(Integer rutaId) {
        try {
            // The id is concatenated into the SQL. A null rutaId produces "idruta=null", which
            // deletes nothing.
            database.execSQL("delete from rutas where idruta=" + rutaId);
        } catch (SQLiteException e) {
            Log.v("ahorragasolina", "Excepcion en eliminarRuta: " + e.getMessage());
        }
    }

    // Busca gasolineras cerca del punto actual a distancia creciente hasta 30 resultados o radio máximo
    public Object[] searchNearby(String fuelKey, double userLat, double userLon, HashMap<String, Discount> discounts, String country) {

        List<Station> stations = new ArrayList<Station>();
        // radii and zoomLevels are paired by index, so the map zoom returned is the one for
        // the last radius tried. The loop always runs once, so intento is at least 1 when it is
        // read below.
        double[] radii = new double[]{0.05, 0.1, 0.2, 0.3};
        double[] zoomLevels = new double[]{14, 12.5, 11, 9.5};
        Cursor c = null;
        String selectPart = "";
        String tableName = "";
        String fromPart = "";
        int intento = 0, numResultados = 0;
        // Uses the same 16-column layout as findStationsNearRoute, so buildStation reads identical
        // positions.
        if (country.equals("es")) {
            selectPart = "select dt.ideess, dt.la, dt.lo, dt.dir, dt.hor, dt.loc, dt.rot, dt.precio" + fuelKey + ", pref.nombre, dt.idprov,  ";
            selectPart += " null, null, null, null, null, pref.fav ";
            tableName = "DATOS";
        } else if (country.equals("fr")) {
            selectPart = "select dt.ideess, dt.la, dt.lo, dt.dir, dt.hor, dt.loc, dt.rot, dt.precio" + fuelKey + ", pref.nombre, null, ";
            selectPart += " dt.cp, dt.pop, dt.servicios, dt.nombrerot, dt.fecha" + fuelKey + ", pref.fav ";
            tableName = "DATOS_FR";
        } else if (country.equals("it")) {
            selectPart = "select dt.ideess, dt.la, dt.lo, dt.dir, dt.hor, dt.loc, dt.rot, min(dt.precio" + fuelKey + "_A, dt.precio" + fuelKey + "_S), pref.nombre, dt.idprov, ";
            selectPart += " null, dt.pop, null, dt.nombrerot, dt.fecha, pref.fav ";
            tableName = "DATOS_IT";
        }
        // Stops at 30 rows or after all four radii. Even with only 5 rows at 0.3 the loop ends,
        // because intento reaches 4.
        while (numResultados < 30 && intento <= 3) {
            // The search area is a square in degrees rather than a circle, so stations in its
            // corners can be farther away than the radius.
            double minLat = userLat - radii[intento];
            double maxLat = userLat + radii[intento];
            double minLon = userLon - radii[intento];
            double maxLon = userLon + radii[intento];
            if (country.equals("es") || country.equals("fr"))
                fromPart = " from " + tableName + " dt LEFT OUTER JOIN PREFERENCIAS pref on pref.ideess=dt.ideess " +
                        " where dt.la<" + maxLat + " and dt.la>" + minLat + " and dt.lo<" + maxLon + " and dt.lo>" + minLon + " and dt.precio" + fuelKey + " !='' order by 8 asc";
            else if (country.equals("it"))
                fromPart = " from " + tableName + " dt LEFT OUTER JOIN PREFERENCIAS pref on pref.ideess=dt.ideess " +
                        " where dt.la<" + maxLat + " and dt.la>" + minLat + " and dt.lo<" + maxLon + " and dt.lo>" + minLon + " and (dt.precio" + fuelKey + "_A!='' or dt.precio" + fuelKey + "_S!='') order by 8 asc";
            if (c != null) c.close();
            c = database.rawQuery(selectPart + fromPart, new String[]{});
            intento++;
            numResultados = c.getCount();
        }
        // Holds the discounted prices of the first and last rows, which both stay null when
        // nothing matched. Since rows are sorted by raw price, these are not guaranteed to be the
        // lowest and highest prices after discounts. The same array is shared by every nearby
        // station.
        Double[] minMaxPrices = new Double[2];
        if (c != null && c.moveToFirst()) {
            minMaxPrices[0] = applyDiscount(discounts, c.getDouble(7), c.getString(6), country);
        }
        if (c != null && c.moveToLast()) {
            minMaxPrices[1] = applyDiscount(discounts, c.getDouble(7), c.getString(6), country);
        }
        HashSet<String> gasolineras = new HashSet<String>();
        if (c != null && c.moveToFirst()) {
            int indice = 1;
            // Puesto en el ranking; las gasolineras con el mismo precio comparten puesto
            int puesto = 1;
            double priceAux = 0;
            do {
                try {
                    double price = applyDiscount(discounts, c.getDouble(7), c.getString(6), country);
                    // Tied prices share a rank. Example: prices 1.40, 1.40, 1.45 get ranks 1, 1
                    // and 3, shown as "1 / 3" and so on, where the denominator is the row count of
                    // the last query. priceAux starts at 0, so the first row normally gets rank 1.
                    if (priceAux != price) puesto = indice;
                    stations.add(buildStation(c, price, puesto + " / " + numResultados, userLat, userLon, c.getInt(15) == 1, true, minMaxPrices, country, null));
                    // Favourite ids found nearby are remembered so that the favourites query below
                    // does not add them a second time.
                    if (c.getInt(15) == 1) {
                        if (!gasolineras.contains(c.getString(0)))
                            gasolineras.add(c.getString(0));
                    }
                    indice++;
                    priceAux = price;
                } catch (Exception e) {
                    stations.add(new Station("", 0.0, 0.0, "", "", "", "", 0.0, "", "", "", "", "", "", 0L, false, false, "", 0.0, R.drawable.generic, null, null));
                }
            } while (c.moveToNext());
        }
        // The loop always runs at least once, so c is non-null here.
        c.close();

        // Busca también las favoritas que estén fuera del radio aplicado
        if (country.equals("es") || country.equals("fr"))
            selectPart += " from " + tableName + " dt LEFT OUTER JOIN PREFERENCIAS pref on pref.ideess=dt.ideess " +
                    " where pref.fav=1 and dt.precio" + fuelKey + " !='' order by 8 asc";
        else if (country.equals("it"))
            selectPart += " from " + tableName + " dt LEFT OUTER JOIN PREFERENCIAS pref on pref.ideess=dt.ideess " +
                    " where pref.fav=1 and (dt.precio" + fuelKey + "_A!='' or dt.precio" + fuelKey + "_S!='') order by 8 asc";
        // Fetches every favourite with a price for this fuel, regardless of distance. Ones already
        // listed are skipped; the rest are added with rank "-", nearby set to false and no min/max
        // prices.
        c = database.rawQuery(selectPart, new String[]{});
        if (c.moveToFirst()) {
            do {
                try {
                    if (!gasolineras.contains(c.getString(0))) {
                        Double price = applyDiscount(discounts, c.getDouble(7), c.getString(6), country);
                        stations.add(buildStation(c, price, "-", userLat, userLon, true, false, null, country, null));
                    }
                } catch (Exception e) {
                    stations.add(new Station("", 0.0, 0.0, "", "", "", "", 0.0, "", "", "", "", "", "", 0L, false, false, "", 0.0, R.drawable.generic, null, null));
                }
            } while (c.moveToNext());
        }
        c.close();

        // Callers receive an untyped pair and must cast: index 0 is the station list and index 1
        // is a Float zoom level.
        Object[] retorno = new Object[2];
        retorno[0] = stations;
        // Example: 12 results at 0.05, 25 at 0.1 and 40 at 0.2 end with intento = 3, so
        // zoomLevels[2] = 11 is returned as 11.0f.
        retorno[1] = Float.parseFloat("" + zoomLevels[intento - 1]);
        return retorno;
    }

    // Abre la conexión con el fichero .sqlite en lectura/escritura
    public void openDatabase() {
        // Opens read/write without a create flag, so the file must already exist (see
        // installDatabase). Otherwise SQLiteDatabase throws an SQLiteException.
        database = SQLiteDatabase.openDatabase(dbDirectory + "eess2.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
    }

    // Indica si la base de datos está abierta actualmente
    public boolean isOpen() {
        // Returns false when openDatabase has never run, as well as after the connection has been
        // closed.
        if (database != null)
            return database.isOpen();
        return false;
    }

    /**
     * Returns the same connection object the class uses, so closing this helper also closes the
     * returned reference.
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }
}
