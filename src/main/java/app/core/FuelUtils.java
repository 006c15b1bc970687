/*
 * Gathers the static helpers of a fuel price app for Android: per-country discount lists kept in
 * SharedPreferences, brand matching for icons and discounts, route sampling for the nearby station
 * search, map drawing, Firebase messaging, analytics and Remote Config calls, and text formatting.
 * Discounts travel as 'brand#value#type,' strings that saveDiscounts writes and loadDiscounts
 * parses into the map that findDiscount reads. Routes pass through decodePolyline, simplifyPath
 * and distanceMeters inside buildRouteData, which hands the sampled points to the station database
 * and returns the full path that drawRoute can show. refreshFcmSubscription and onTokenFetched
 * share the tokenFCMtime timestamp, and getMinimumVersion reads values that fetchRemoteConfig
 * activated earlier.
 */
package app.core;

import com.google.android.gms.tasks.Task;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evvivan.ahorragasolina.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import model.Discount;
import model.Route;
import model.Station;
import com.google.android.gms.maps.model.Polyline;

/**
 * All members are static, so the class holds no per-instance state; its only shared state is the
 * three public brand arrays and the two comparators.
 */
public class FuelUtils {

    //Métodos estáticos con funcionalidades de todo tipo (acceso a datos, cálculos,...)

    //Marcas de combustible por país
    public static String[] brandsEs = {"REPSOL", "CEPSA", "GALP", "BP", "SHELL", "PETRONOR", "BALLENOIL", "AVIA", "CARREFOUR", "PLENOIL", "PETROPRIX", "Q8", "CAMPSA", "BONAREA", "VALCARCE", "AGLA", "ESCLATOIL", "ALCAMPO", "MEROIL", "EROSKI", "GASEXPRESS", "AN ENERGETICOS", "TAMOIL", "DISA", "HAM", "IBERDOEX", "NATURGY", "BEROIL", "IDS", "PETROCAT", "EASYGAS", "NIEVES", "ASC CARBURANTES", "PCAN", "PETROMIRALLES"};
    /**
     * Default French brand list, used like the Spanish one above when loadDiscounts finds nothing
     * stored, seeding a zero discount per brand. One name appears twice; because loadDiscounts
     * keeps the first entry per key, the repeat adds nothing.
     */
    public static String[] brandsFr = {"Intermarché", "TotalEnergies", "Système U", "Carrefour Market", "TotalEnergies Access", "Leclerc", "ENI", "Avia", "Esso Express", "Carrefour Contact", "Carrefour", "Elan", "ENI", "BP", "Casino", "Esso", "Simply Market", "Auchan", "Intermarché Contact", "Géant", "Agip", "Atac", "Shell", "CORA", "Dyneff", "Supermarché Match", "Netto", "Colruyt", "VITO", "Ecomarché", "Maximarché", "Super Casino", "Carrefour Express"};
    /**
     * Italian defaults, seeded the same way. findDiscount looks Italian labels up in the map
     * directly, so an Italian station gets a discount only when its label equals one of these keys
     * or a key saved later.
     */
    public static String[] brandsIt = {"Agip Eni", "Api-Ip", "Q8", "Esso", "Tamoil", "Europam", "Retitalia", "Repsol", "Shell", "Giap", "KEROPETROL", "San Marco Petroli", "Beyfin", "Costantin", "Energas", "Ego", "Vega", "Enerpetroli", "Loro", "Sia fuel", "CONAD", "Oil Italia", "Petrol Gamma", "Aquila", "Sarni Oil", "Sommese Petroli", "Toil", "Enercoop"};

    /**
     * Orders stations by ascending price, cheapest first. Equal prices compare as 0, so a stable
     * sort keeps their previous order. Because the comparator is raw, any element that is not a
     * Station makes the cast throw ClassCastException.
     */
    public static final Comparator priceComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            double price1 = ((Station) o1).getPrice();
            double price2 = ((Station) o2).getPrice();
            return price1 < price2 ? -1 : (price1 > price2 ? 1 : 0);
        }
    };

    /**
     * Same ordering by ascending distance, nearest first; a negative distance sorts ahead of every
     * positive one.
     */
    public static final Comparator distanceComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            double dist1 = ((Station) o1).getDistance();
            double dist2 = ((Station) o2).getDistance();
            return dist1 < dist2 ? -1 : (dist1 > dist2 ? 1 : 0);
        }
    };

    /**
     * Reports whether either location provider is switched on; one enabled provider is enough.
     * Each check has its own try block, so a failure on one provider counts as off without hiding
     * the other.
     */
    public static boolean isLocationEnabled(Activity activity) {

        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            gps_enabled = false;
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            network_enabled = false;
        }

        return gps_enabled || network_enabled;
    }

    /**
     * Turns an epoch-millisecond timestamp into a localized relative label, choosing the largest
     * unit that is at least 1: days first, then hours, then minutes.
     */
    public static String timeAgo(Activity activity, long lastFetch) {

        String tiempo = "";
        // Elapsed milliseconds since lastFetch; a lastFetch in the future makes this negative.
        long anterior = new Date().getTime() - lastFetch;

        //Tiempo transcurrido desde la marca anterior
        long segundos = anterior / 1000;
        long minutos = segundos / 60;
        // Every unit is derived from total seconds with integer division, so values truncate:
        // 7,500,000 ms is 7,500 s, 125 min, 2 h and 0 days, which selects the hours branch with 2.
        long horas = segundos / (60 * 60);
        long dias = horas / 24;

        if (dias > 0) {
            if (dias == 1) {
                tiempo = activity.getResources().getString(R.string.hace1d);
            } else {
                tiempo = activity.getResources().getString(R.string.haceNd, "" + dias);
            }
        } else if (horas > 0) {
            if (horas == 1) {
                tiempo = activity.getResources().getString(R.string.hace1h);
            } else {
                tiempo = activity.getResources().getString(R.string.haceNh, "" + horas);
            }
        } else if (minutos >= 0) {
            if (minutos == 0) {
                tiempo = activity.getResources().getString(R.string.ahora);
            } else if (minutos == 1) {
                tiempo = activity.getResources().getString(R.string.hace1m);
            } else {
                tiempo = activity.getResources().getString(R.string.haceNm, "" + minutos);
            }
        }

        return tiempo;
    }

    /**
     * Returns true only when the connectivity service exists and the active network is present,
     * available and connected; each other case returns false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr != null) {
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            if (activeNetwork == null) return false;
            if (!activeNetwork.isAvailable()) {
                return false;
            }
            if (!activeNetwork.isConnected()) return false;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Completion handler for the token request started by refreshFcmSubscription. A failed task is
     * logged and returns before the timestamp is saved, so the next refresh call asks for a token
     * again.
     */
    private static void onTokenFetched(Context context, SharedPreferences pref, Task task) {
        if (!task.isSuccessful()) {
            Log.w("AHORRAGASOLINA", "Fetching FCM registration token failed", task.getException());
            return;
        }
        // The token is only logged; its value is not stored anywhere.
        Log.d("AHORRAGASOLINA", (String) task.getResult());

        // The token just fetched is then deleted and the price topic subscription is renewed.
        FirebaseMessaging.getInstance().deleteToken();

        FirebaseMessaging.getInstance().subscribeToTopic(context.getResources().getString(R.string.topic_precios));
        // Saved in epoch milliseconds, the unit refreshFcmSubscription uses when it compares this
        // time with its 30-day limit.
        FuelUtils.savePref(pref, "tokenFCMtime", "" + new Date().getTime());
    }

    /**
     * Builds the brand-to-discount map for one country from a comma-separated preference string
     * whose entries read brand#value#type, the form saveDiscounts writes. Each country has its own
     * key, so the lists of different countries are never mixed.
     */
    public static HashMap<String, Discount> loadDiscounts(SharedPreferences pref, String country) {

        HashMap<String, Discount> descuentos = new HashMap<String, Discount>();

        String preferences = "";
        // country is expected to be es, fr or it: any other value leaves the string empty, no
        // defaults are seeded, and parsing the single empty entry below fails on the missing
        // fields.
        if (country.equals("es")) {
            preferences = FuelUtils.getStringPref(pref, "descuentos");
        } else if (country.equals("fr")) {
            preferences = FuelUtils.getStringPref(pref, "descuentosFR");
        } else if (country.equals("it")) {
            preferences = FuelUtils.getStringPref(pref, "descuentosIT");
        }

        // Nothing stored yet: every brand of the country gets value 0 and type P, giving for
        // brands A and B 'A#0#P,B#0#P,'. These defaults are not saved here, so they are rebuilt on
        // every call until saveDiscounts writes a list.
        if (preferences.equals("")) {
            if (country.equals("es")) {
                for (String marca : FuelUtils.brandsEs) {
                    preferences += marca + "#0#P" + ",";
                }
            } else if (country.equals("fr")) {
                for (String marca : FuelUtils.brandsFr) {
                    preferences += marca + "#0#P" + ",";
                }
            } else if (country.equals("it")) {
                for (String marca : FuelUtils.brandsIt) {
                    preferences += marca + "#0#P" + ",";
                }
            }
        }

        //Cargamos listado de descuentos desde preferencias
        for (String dto : preferences.split(",")) {
            // split drops the trailing empty string after the final comma, so the closing ',' adds
            // no entry. Each entry needs all three fields and a numeric value or parsing throws;
            // 'X#5#P' becomes brand X, value 5, type P.
            String[] arrayDescuento = dto.split("#");

            Discount descuento = new Discount(arrayDescuento[0], Integer.parseInt(arrayDescuento[1]), arrayDescuento[2]);
            // When a brand appears twice the first entry wins and later ones are ignored.
            if (!descuentos.containsKey(descuento.getBrand())) {
                //Añadimos al hash de descuentos
                descuentos.put(descuento.getBrand(), descuento);
            }
        }

        return descuentos;
    }

    /**
     * Returns the stored string, or an empty string when the key is missing, which lets callers
     * test for 'unset' with equals("").
     */
    public static String getStringPref(SharedPreferences pref, String key) {
        String valor = "";
        if (pref.contains(key)) {
            valor = pref.getString(key, "");
        }
        return valor;
    }

    /**
     * Logs an event with no parameters. Any Exception, including one from getting the instance, is
     * printed and swallowed, so it does not reach the caller.
     */
    public static void logAnalyticsEvent(Context context, String eventName) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(eventName, null);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Decides whether a stored price is too old to show as current, comparing it with the device
     * clock in seconds.
     */
    public static boolean isPriceOutdated(Long hora, String country) {
        boolean resultado = false;

        // hora is the price's update time in epoch seconds. 0 marks a price that never gets
        // outdated. A null hora throws when unboxed here.
        if (hora == 0) {
            //Si la hora es 0 nunca se expira
            return false;
        }

        // Only "fr" (3 days = 259,200 s) and "it" (5 days = 432,000 s) expire. Any other country
        // returns false. Example: stored 1,000,000 and now 1,259,201 s is 259,201 s later, so an
        // "fr" price is outdated.
        if (country.equals("fr")) {
            //3 días de tolerancia para el descuento
            if ((new Date().getTime() / 1000 - hora) > 3 * 24 * 3600) {
                resultado = true;
            }
        } else if (country.equals("it")) {
            //5 días de tolerancia para el descuento
            if ((new Date().getTime() / 1000 - hora) > 5 * 24 * 3600) {
                resultado = true;
            }
        }
        return resultado;
    }

    /**
     * Turns a route into map data and nearby stations: it collects every route point into a full
     * path for drawing and a sparse sample of at most 900 points, then asks the station database
     * for stations near that sample for the given fuel, discounts, user position and country.
     */
    public static Object[] buildRouteData(Route ruta, String combustible, HashMap<String, Discount> descuentos, StationDatabase db, double latUsuario, double lonUsuario, String pais) {

        List<LatLng> path = new ArrayList<>();
        List<LatLng> closestGasStationsPath = new ArrayList<>();

        // Steps holding one element are raw points. Otherwise each step is a length
        // in metres plus an encoded polyline.
        if (ruta.getPoints().isEmpty() || ruta.getPoints().get(0).length < 2) {
            //Una única polilínea: se toma un punto cada más de 2000 metros y el último
            LatLng lastTramoPoint = new LatLng(0, 0);
            // Distances are measured from the last sampled point, which starts at (0,0), so the
            // first point is sampled unless it lies within 2,000 m of (0,0).
            double limiteRadio = 2000;
            // indice is 1-based, so indice == size marks the last point, which is sampled
            // regardless of distance while the cap allows, so the search reaches the destination.
            int indice = 1;
            for (String[] trs : ruta.getPoints()) {
                // Each raw step holds a bracketed 'lon,lat' pair in its first string:
                // '[-3.7,40.4]' splits into '[-3.7' and '40.4]', giving LatLng(40.4, -3.7) once
                // the brackets are stripped.
                String[] puntoArray = trs[0].split(",");
                LatLng punto = new LatLng(Double.parseDouble(puntoArray[1].replace("]", "")), Double.parseDouble(puntoArray[0].replace("[", "")));
                if (distanceMeters(lastTramoPoint.latitude, lastTramoPoint.longitude, punto.latitude, punto.longitude) > limiteRadio || indice == ruta.getPoints().size()) {
                    // The sample stops growing at 900 points, but every point still goes into the
                    // full path, so a long route is drawn whole while its later stretch is not
                    // searched.
                    if (closestGasStationsPath.size() < 900) {
                        closestGasStationsPath.add(punto);
                    }
                    lastTramoPoint = punto;
                }
                indice += 1;
                path.add(punto);
            }
        } else {
            //Cada polilínea tiene la distancia, por lo que solo se coge la 1ª o las necesarias
            for (String[] trs : ruta.getPoints()) {
                List<LatLng> tramo = new ArrayList<LatLng>();
                List<LatLng> simplePath = new ArrayList<>();
                // trs[0] is the step length in metres and trs[1] its encoded polyline; all decoded
                // points go into the full path.
                tramo = FuelUtils.decodePolyline(trs[1]);
                path.addAll(tramo);

                // A step of 3,000 m or less adds only its first point, so sampled points stay
                // about one short step apart. An empty decoded polyline would make get(0) throw.
                if (Integer.parseInt(trs[0]) <= 3000) {
                    //Tramo corto: solo se usa su primer punto
                    if (closestGasStationsPath.size() < 900) {
                        closestGasStationsPath.add(tramo.get(0));
                    }
                } else {
                    //Puntos separados más de 3000 metros
                    simplePath = FuelUtils.simplifyPath(tramo, 3000);
                    // The thinned step goes in only if all of it fits under 900; a step that does
                    // not fit is skipped entirely, yet a later, smaller step can still be added.
                    if (closestGasStationsPath.size() + simplePath.size() < 900) {
                        closestGasStationsPath.addAll(simplePath);
                    }
                }
            }
        }

        //Calculamos los surtidores más cercanos a los puntos de la ruta
        List<Station> closestGasStations = db.findStationsNearRoute(closestGasStationsPath, combustible, descuentos, latUsuario, lonUsuario, pais);

        // Callers read the result by position: 0 full path, 1 sampled path, 2 stations, 3
        // the route.
        return new Object[]{path, closestGasStationsPath, closestGasStations, ruta};

    }

    /**
     * Formats a duration given in seconds as a string. Both units truncate: '5430' is 1 h and
     * (5430 - 3600) / 60 = 30.5, so 30 min, giving '1 h 30 min'; '3600' gives '1 h ' with a
     * trailing space and '59' gives '0 min'. A non-numeric string throws NumberFormatException.
     */
    public static String formatDuration(String duracion) {
        Double double_duracion = Double.parseDouble(duracion);
        Integer hours = (int) (double_duracion / 3600);
        Integer minutes = (int) ((double_duracion - hours * 3600) / 60);
        if (hours > 0) {
            return hours + " h " + (minutes > 0 ? minutes + " min" : "");
        } else {
            return minutes + " min";
        }
    }

    /**
     * Keeps the device subscribed to the price topic. The last token time lives in the GamePrefs
     * file under tokenFCMtime; when it is 30 or more days old a new token is requested and
     * onTokenFetched resubscribes and saves the time, otherwise the method subscribes straight
     * away.
     */
    public static void refreshFcmSubscription(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);

        //Si han pasado 30 días o más se pide el token, se suscribe y se guarda la fecha
        String savedTime = FuelUtils.getStringPref(prefs, "tokenFCMtime");
        // No saved time counts as 0, so the difference below is the whole current epoch time in
        // days, far above 30, and the token path is taken.
        if (savedTime.equals("")) {
            savedTime = "0";
        }
        // A saved value that is not a number makes Long.valueOf throw NumberFormatException.
        long tokenTime = Long.valueOf(savedTime);

        // Divides by 86,400,000 ms per day, which still fits in an int, and truncates: 29.9 days
        // counts as 29 and keeps the direct subscription path.
        long diffInDays = (new Date().getTime() - tokenTime) / (1000 * 60 * 60 * 24);

        if (diffInDays >= 30) {

            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onTokenFetched(context, prefs, task));

        } else {
            FirebaseMessaging.getInstance().subscribeToTopic(context.getResources().getString(R.string.topic_precios));
        }
    }

    /**
     * Adds days, or moves back for a negative count, through a calendar in the default time zone,
     * so month and year roll over: 3 days after the 30th of a 31-day month lands on the 2nd of the
     * next. The Date passed in is not changed.
     */
    public static Date addDays(Date date, int days) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    /**
     * Asks at most once for the notification permission. The flag key is set to N after the first
     * pass whether or not a dialog was shown, so later calls do nothing. The annotation only
     * quiets lint; it adds no runtime check of the API level.
     */
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    public static void requestNotificationPermission(final Activity activity, SharedPreferences prefs) {

        String solicitaPermiso = FuelUtils.getStringPref(prefs, "solicitaPermiso2.5.1");
        if (!solicitaPermiso.equals("N")) {
            boolean hasPermission = (androidx.core.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);

            if (!hasPermission) {
                // The explanation dialog cannot be dismissed by back or outside taps, so the user
                // must choose OK, which starts the system request, or the negative button, which
                // shows a follow-up alert.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.AlertTheme);
                builder.setTitle(activity.getResources().getString(R.string.app_name));
                builder.setMessage(activity.getResources().getString(R.string.permisonotificacion));
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 457, not the location request's 456, so the activity's permission result
                        // handler does not take this answer for the location one.
                        androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 457);
                    }
                });
                builder.setNegativeButton("NO, gracias", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FuelUtils.showAlert(activity, activity.getResources().getString(R.string.noquierepermisonotificacion));
                    }
                });
                builder.show();
            }
            // show() does not wait for an answer, so the flag is saved while the dialog is still
            // open; an app closed at that moment will not ask again.
            FuelUtils.savePref(prefs, "solicitaPermiso2.5.1", "N");
        }
    }

    /**
     * Shows a single-button alert titled with the app name. It cannot be cancelled by back or
     * outside taps; OK closes it, as the listener does nothing else.
     */
    public static void showAlert(Activity activity, String texto) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.AlertTheme);
        builder.setTitle(activity.getResources().getString(R.string.app_name));
        builder.setMessage(texto);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Starts a Remote Config fetch-and-activate that reuses cached values for up to 14,400 s, that
     * is 4 h. The completion listener is bound to the activity, so it is dropped when the activity
     * stops; activated values are read later through getMinimumVersion.
     */
    public static void fetchRemoteConfig(Activity activity) {
        com.google.firebase.remoteconfig.FirebaseRemoteConfig mFirebaseRemoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings configSettings = new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(14400L)
                .build();
        // The settings call is asynchronous and the fetch below starts without waiting for it.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(activity, task -> onConfigFetched(task));

    }

    /**
     * Maps a station label to a drawable id, falling back to the generic icon. Spanish labels
     * match by prefix, French and Italian labels by exact, case-sensitive text. Branches are
     * tested in order and the first match wins, so a label starting with two listed names gets the
     * earlier one. Some branches accept two spellings, such as with and without an accent, for one
     * icon.
     */
    public static Integer getStationIcon(String label, String country) {
        Integer logo = R.drawable.generic;

        if (country.equals("es")) {
            if (label.startsWith("REPSOL")) {
                logo = R.drawable.repsol;
            } else if (label.startsWith("CEPSA")) {
                logo = R.drawable.cepsa;
            } else if (label.startsWith("GALP")) {
                logo = R.drawable.galp;
            } else if (label.startsWith("BP")) {
                logo = R.drawable.bp;
            } else if (label.startsWith("SHELL")) {
                logo = R.drawable.shell;
            } else if (label.startsWith("PETRONOR")) {
                logo = R.drawable.petronor;
            } else if (label.startsWith("BALLENOIL")) {
                logo = R.drawable.ballenoil;
            } else if (label.startsWith("AVIA")) {
                logo = R.drawable.avia;
            } else if (label.startsWith("CARREFOUR")) {
                logo = R.drawable.carrefour;
            } else if (label.startsWith("PLENOIL")) {
                logo = R.drawable.plenoil;
            } else if (label.startsWith("PETROPRIX")) {
                logo = R.drawable.petroprix;
            } else if (label.startsWith("Q8")) {
                logo = R.drawable.q8;
            } else if (label.startsWith("CAMPSA")) {
                logo = R.drawable.campsa;
            } else if (label.startsWith("BONAREA")) {
                logo = R.drawable.bonarea;
            } else if (label.startsWith("VALCARCE")) {
                logo = R.drawable.valcarce;
            } else if (label.startsWith("AGLA")) {
                logo = R.drawable.agla;
            } else if (label.startsWith("ESCLATOIL")) {
                logo = R.drawable.esclatoil;
            } else if (label.startsWith("ALCAMPO")) {
                logo = R.drawable.alcampo;
            } else if (label.startsWith("MEROIL")) {
                logo = R.drawable.meroil;
            } else if (label.startsWith("EROSKI")) {
                logo = R.drawable.eroski;
            } else if (label.startsWith("GASEXPRESS")) {
                logo = R.drawable.gasexpress;
            } else if (label.startsWith("AN ENERGETICOS") || label.startsWith("AN ENERGÉTICOS")) {
                logo = R.drawable.anenergeticos;
            } else if (label.startsWith("TAMOIL")) {
                logo = R.drawable.tamoil;
            } else if (label.startsWith("DISA")) {
                logo = R.drawable.disa;
            } else if (label.startsWith("HAM")) {
                logo = R.drawable.ham;
            } else if (label.startsWith("IBERDOEX")) {
                logo = R.drawable.iberdoex;
            } else if (label.startsWith("NATURGY")) {
                logo = R.drawable.naturgy;
            } else if (label.startsWith("BEROIL")) {
                logo = R.drawable.beroil;
            } else if (label.startsWith("IDS")) {
                logo = R.drawable.ids;
            } else if (label.startsWith("PETROCAT") || label.startsWith("PETROCAT DIRECTE")) {
                logo = R.drawable.petrocat;
            } else if (label.startsWith("EASYGAS")) {
                logo = R.drawable.easygas;
            } else if (label.startsWith("NIEVES")) {
                logo = R.drawable.nieves;
            } else if (label.startsWith("ASC CARBURANTES")) {
                logo = R.drawable.asccarburantes;
            } else if (label.startsWith("PCAN")) {
                logo = R.drawable.pcan;
            } else if (label.startsWith("PETROMIRALLES")) {
                logo = R.drawable.petromiralles;
            }
        } else if (country.equals("fr")) {
            // Exact matching means an extra word or a different case falls back to the generic
            // icon, except where an uppercase variant is listed.
            if (label.equals("Intermarché")) {
                logo = R.drawable.intermarche;
            } else if (label.equals("Total") || label.equals("TOTAL")) {
                logo = R.drawable.total;
            } else if (label.equals("TotalEnergies")) {
                logo = R.drawable.totalenergies;
            } else if (label.equals("Système U")) {
                logo = R.drawable.systemeu;
            } else if (label.equals("Carrefour Market")) {
                logo = R.drawable.carrefourmarket;
            } else if (label.equals("Total Access") || label.equals("TotalEnergies Access")) {
                logo = R.drawable.totalaccess;
            } else if (label.equals("Leclerc")) {
                logo = R.drawable.leclerc;
            } else if (label.equals("Avia") || label.equals("AVIA")) {
                logo = R.drawable.avia;
            } else if (label.equals("Esso Express")) {
                logo = R.drawable.essoexpress;
            } else if (label.equals("Carrefour Contact")) {
                logo = R.drawable.carrefourcontact;
            } else if (label.equals("Carrefour")) {
                logo = R.drawable.carrefour;
            } else if (label.equals("Elan")) {
                logo = R.drawable.elan;
            } else if (label.equals("BP")) {
                logo = R.drawable.bpfr;
            } else if (label.equals("Casino")) {
                logo = R.drawable.casino;
            } else if (label.equals("Esso") || label.equals("ESSO")) {
                logo = R.drawable.esso;
            } else if (label.equals("Simply Market")) {
                logo = R.drawable.simplymarket;
            } else if (label.equals("Auchan")) {
                logo = R.drawable.auchan;
            } else if (label.equals("Intermarché Contact")) {
                logo = R.drawable.intermarchecontact;
            } else if (label.equals("Géant")) {
                logo = R.drawable.geant;
            } else if (label.equals("Agip")) {
                logo = R.drawable.agip;
            } else if (label.equals("ENI")) {
                logo = R.drawable.agipeni;
            } else if (label.equals("Atac")) {
                logo = R.drawable.atac;
            } else if (label.equals("Shell")) {
                logo = R.drawable.shell;
            } else if (label.equals("CORA")) {
                logo = R.drawable.cora;
            } else if (label.equals("Dyneff")) {
                logo = R.drawable.dyneff;
            } else if (label.equals("Supermarché Match")) {
                logo = R.drawable.supermarchematch;
            } else if (label.equals("Netto")) {
                logo = R.drawable.netto;
            } else if (label.equals("Colruyt")) {
                logo = R.drawable.colruyt;
            } else if (label.equals("VITO")) {
                logo = R.drawable.vito;
            } else if (label.equals("Ecomarché")) {
                logo = R.drawable.ecomarche;
            } else if (label.equals("Maximarché")) {
                logo = R.drawable.maximarche;
            } else if (label.equals("Super Casino")) {
                logo = R.drawable.supercasino;
            } else if (label.equals("Carrefour Express")) {
                logo = R.drawable.carrefourexpress;
            }
        } else if (country.equals("it")) {
            if (label.equals("Agip Eni")) {
                logo = R.drawable.agipeni;
            } else if (label.equals("Api-Ip")) {
                logo = R.drawable.apiip;
            } else if (label.equals("Q8")) {
                logo = R.drawable.q8;
            } else if (label.equals("Esso")) {
                logo = R.drawable.esso;
            } else if (label.equals("Tamoil")) {
                logo = R.drawable.tamoil;
            } else if (label.equals("Europam")) {
                logo = R.drawable.europam;
            } else if (label.equals("Retitalia")) {
                logo = R.drawable.retitalia;
            } else if (label.equals("Repsol")) {
                logo = R.drawable.repsol;
            } else if (label.equals("Shell")) {
                logo = R.drawable.shell;
            } else if (label.equals("Giap")) {
                logo = R.drawable.giap;
            } else if (label.equals("KEROPETROL")) {
                logo = R.drawable.keropetrol;
            } else if (label.equals("San Marco Petroli")) {
                logo = R.drawable.sanmarcopetroli;
            } else if (label.equals("Beyfin")) {
                logo = R.drawable.beyfin;
            } else if (label.equals("Costantin")) {
                logo = R.drawable.costantin;
            } else if (label.equals("Energas")) {
                logo = R.drawable.energas;
            } else if (label.equals("Ego")) {
                logo = R.drawable.ego;
            } else if (label.equals("Vega")) {
                logo = R.drawable.vega;
            } else if (label.equals("Enerpetroli")) {
                logo = R.drawable.enerpetroli;
            } else if (label.equals("Loro")) {
                logo = R.drawable.loro;
            } else if (label.equals("Sia fuel")) {
                logo = R.drawable.siafuel;
            } else if (label.equals("CONAD")) {
                logo = R.drawable.conad;
            } else if (label.equals("Oil Italia")) {
                logo = R.drawable.oilitalia;
            } else if (label.equals("Petrol Gamma")) {
                logo = R.drawable.petrolgamma;
            } else if (label.equals("Aquila")) {
                logo = R.drawable.aquila;
            } else if (label.equals("Sarni Oil")) {
                logo = R.drawable.sarnioil;
            } else if (label.equals("Sommese Petroli")) {
                logo = R.drawable.sommesepetroli;
            } else if (label.equals("Toil")) {
                logo = R.drawable.toil;
            } else if (label.equals("Enercoop")) {
                logo = R.drawable.enercoop;
            }
        }

        return logo;
    }

    //Decodifica una polilínea codificada en una lista de puntos
    public static List<LatLng> decodePolyline(String poly) {

        // Decodes the standard encoded polyline format: values arrive as alternating latitude and
        // longitude deltas, each an integer in units of 1e-5 degrees, and are added to running
        // totals to give absolute points.
        List<LatLng> path = new ArrayList<>();

        int len = poly.length();
        int index = 0;
        int lat = 0;
        int lng = 0;

        while (index < len) {

            int result = 0;
            int shift = 0;
            int b;

            // Each character minus 63 carries 5 data bits, lowest group first; a value of 0x20 or
            // more means another character follows. A string cut off in the middle of a value
            // makes charAt throw.
            do {
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);

            // The lowest bit holds the sign, with odd results negative: result 3 gives ~(3 >> 1) =
            // -2 and result 4 gives 4 >> 1 = 2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            lat += dlat;

            shift = 0;
            result = 0;

            do {
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);

            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            lng += dlng;

            // Totals are in 1e-5 degrees, so a running latitude of 4040000 becomes 40.4.
            path.add(new LatLng((double) lat / 1E5, (double) lng / 1E5));
        }

        return path;
    }

    /**
     * Inflates gzip bytes through a 128-byte buffer into memory and returns them as text. Invalid
     * gzip data throws IOException, either from the constructor, which reads the header, or from
     * read.
     */
    public static String gunzip(byte[] bytes) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        GZIPInputStream gis = new GZIPInputStream(bis, 128);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[128];
        int bytesRead = 0;
        try {
            while ((bytesRead = gis.read(data)) != -1) {
                bos.write(data, 0, bytesRead);
            }
        } finally {
            // Closing in finally releases the inflater even when read throws.
            gis.close();
            bis.close();
        }

        // The whole text is decoded at once with the platform default charset, so a character
        // split between two reads stays whole.
        return bos.toString();
    }

    public static void drawRoute(com.google.android.gms.maps.GoogleMap map, List<LatLng> path, int color, Route ruta, Activity activity) {

        //Dibujamos la polilínea en el mapa
        PolylineOptions lineOptions = new PolylineOptions();
        lineOptions.addAll(path);
        lineOptions.width(8);
        lineOptions.color(color);

        Polyline polyline = map.addPolyline(lineOptions);

        // The tag carries the route so a polyline click handler can read it back; without a route
        // the line keeps the default non-clickable state.
        if (ruta != null) {
            //Guardamos la ruta como datos adicionales
            polyline.setTag(ruta);
            polyline.setClickable(true);
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // The bounds cover only the first and last points, with 100 px padding, so parts of a
        // winding route can fall outside the view.
        builder.include(path.get(0));
        builder.include(path.get(path.size() - 1));

        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(builder.build(), 100));

        // Hue 0 gives a red start marker; the destination marker below uses hue 120, green.
        map.addMarker(new MarkerOptions()
                .position(path.get(0))
                .title(activity.getResources().getString(R.string.inicio))
                .snippet("")
                .draggable(false)
                .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(0)));

        map.addMarker(new MarkerOptions()
                .position(path.get(path.size() - 1))
                .title(activity.getResources().getString(R.string.destino))
                .snippet("")
                .draggable(false)
                .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(120)));

    }

    /**
     * Great-circle distance in metres by the spherical law of cosines, with an equatorial radius
     * of 6,378,000 m; 0.017453293 converts degrees to radians. One degree of latitude along a
     * meridian gives 6,378,000 × 0.017453293, about 111,317 m.
     */
    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double er = 6378000; // Radio ecuatorial

        // A second point at exactly (0,0) returns -1, so a test such as distance > limit is false
        // for it; the first point gets no such check.
        if (lon2 == 0 && lat2 == 0) {
            return -1;
        }

        return er * Math.acos(
                Math.cos(lat1 * 0.017453293) * Math.cos((lat2) * 0.017453293) * Math.cos(((lon2) * 0.017453293) - ((lon1) * 0.017453293))
                        +
                        Math.sin((lat1 * 0.017453293)) * Math.sin(((lat2) * 0.017453293))
        );
    }

    /**
     * Rounds to a whole number with DecimalFormat's default half-even rounding and the default
     * locale's symbols: 2.5 gives '2' and 3.5 gives '4'.
     */
    public static String formatInteger(double numero) {
        DecimalFormat format = new DecimalFormat("0");
        return format.format(numero);
    }

    /**
     * One decimal, half-even: 2.25 gives '2.2'. The decimal separator follows the default locale,
     * so it may be a comma.
     */
    public static String format1Decimal(double numero) {
        DecimalFormat format = new DecimalFormat("0.0");
        return format.format(numero);
    }

    /**
     * Two decimals, both always shown, as in '1.50'; same rounding and locale rules as above.
     */
    public static String format2Decimals(double numero) {
        DecimalFormat format = new DecimalFormat("0.00");
        return format.format(numero);
    }

    /**
     * Three decimals, with trailing zeros kept.
     */
    public static String format3Decimals(double numero) {
        DecimalFormat format = new DecimalFormat("0.000");
        return format.format(numero);
    }

    /**
     * Six decimals, as in '40.400000'.
     */
    public static String format6Decimals(double numero) {
        DecimalFormat format = new DecimalFormat("0.000000");
        return format.format(numero);
    }

    /**
     * Builds readable opening hours from '#'-separated entries. 'cajero' adds its localized text
     * and a line break; any other entry is day@hours with a 1-based day index into the diasSem
     * array. '1@08:00-22:00#cajero' gives the first day name, ': 08:00-22:00. ', then the cajero
     * text. Entries shorter than 3 characters are skipped, and null or shorter-than-2 input gives
     * an empty string.
     */
    public static String describeSchedule(String mHorario, Activity activity) {
        String horarios_p = "";
        if (mHorario != null && mHorario.length() >= 2) {
            String[] diasSemana = activity.getResources().getStringArray(R.array.diasSem);

            String[] horarios = mHorario.split("#");
            for (String horario : horarios) {
                if (horario.length() >= 3) {
                    if (horario.equals("cajero")) {
                        horarios_p += activity.getResources().getString(R.string.cajero) + "\n";
                    } else {
                        String[] hs = horario.split("@");
                        // A non-numeric day throws NumberFormatException; a day outside the array
                        // or an entry without '@' throws ArrayIndexOutOfBoundsException.
                        horarios_p += diasSemana[Integer.parseInt(hs[0]) - 1] + ": " + hs[1] + ". ";
                    }
                }
            }
        }

        return horarios_p;
    }

    /**
     * Finds the discount for a station label: Spanish labels by prefix in a fixed order, French
     * labels by exact text with some spelling variants folded onto one key, Italian labels by
     * direct key lookup. Returns null when no branch matches or the map lacks the key, so callers
     * must handle null.
     */
    public static Discount findDiscount(HashMap<String, Discount> listaDescuentos, String mLabel, String country) {

        if (country.equals("es")) {
            if (mLabel.startsWith("REPSOL")) {
                return listaDescuentos.get("REPSOL");
            } else if (mLabel.startsWith("CEPSA")) {
                return listaDescuentos.get("CEPSA");
            } else if (mLabel.startsWith("GALP")) {
                return listaDescuentos.get("GALP");
            } else if (mLabel.startsWith("SHELL")) {
                return listaDescuentos.get("SHELL");
            } else if (mLabel.startsWith("BP")) {
                return listaDescuentos.get("BP");
            } else if (mLabel.startsWith("PETRONOR")) {
                return listaDescuentos.get("PETRONOR");
            } else if (mLabel.startsWith("BALLENOIL")) {
                return listaDescuentos.get("BALLENOIL");
            } else if (mLabel.startsWith("AVIA")) {
                return listaDescuentos.get("AVIA");
            } else if (mLabel.startsWith("CARREFOUR")) {
                return listaDescuentos.get("CARREFOUR");
            } else if (mLabel.startsWith("PLENOIL")) {
                return listaDescuentos.get("PLENOIL");
            } else if (mLabel.startsWith("PETROPRIX")) {
                return listaDescuentos.get("PETROPRIX");
            } else if (mLabel.startsWith("Q8")) {
                return listaDescuentos.get("Q8");
            } else if (mLabel.startsWith("CAMPSA")) {
                return listaDescuentos.get("CAMPSA");
            } else if (mLabel.startsWith("BONAREA")) {
                return listaDescuentos.get("BONAREA");
            } else if (mLabel.startsWith("VALCARCE")) {
                return listaDescuentos.get("VALCARCE");
            } else if (mLabel.startsWith("AGLA")) {
                return listaDescuentos.get("AGLA");
            } else if (mLabel.startsWith("ESCLATOIL")) {
                return listaDescuentos.get("ESCLATOIL");
            } else if (mLabel.startsWith("ALCAMPO")) {
                return listaDescuentos.get("ALCAMPO");
            } else if (mLabel.startsWith("MEROIL")) {
                return listaDescuentos.get("MEROIL");
            } else if (mLabel.startsWith("EROSKI")) {
                return listaDescuentos.get("EROSKI");
            } else if (mLabel.startsWith("GASEXPRESS")) {
                return listaDescuentos.get("GASEXPRESS");
            } else if (mLabel.startsWith("AN ENERGETICOS") || mLabel.startsWith("AN ENERGÉTICOS")) {
                return listaDescuentos.get("AN ENERGETICOS");
            } else if (mLabel.startsWith("TAMOIL")) {
                return listaDescuentos.get("TAMOIL");
            } else if (mLabel.startsWith("DISA")) {
                return listaDescuentos.get("DISA");
            } else if (mLabel.startsWith("HAM")) {
                return listaDescuentos.get("HAM");
            } else if (mLabel.startsWith("IBERDOEX")) {
                return listaDescuentos.get("IBERDOEX");
            } else if (mLabel.startsWith("NATURGY")) {
                return listaDescuentos.get("NATURGY");
            } else if (mLabel.startsWith("BEROIL")) {
                return listaDescuentos.get("BEROIL");
            } else if (mLabel.startsWith("IDS")) {
                return listaDescuentos.get("IDS");
            } else if (mLabel.startsWith("PETROCAT") || mLabel.startsWith("PETROCAT DIRECTE")) {
                return listaDescuentos.get("PETROCAT");
            } else if (mLabel.startsWith("EASYGAS")) {
                return listaDescuentos.get("EASYGAS");
            } else if (mLabel.startsWith("NIEVES")) {
                return listaDescuentos.get("NIEVES");
            } else if (mLabel.startsWith("ASC CARBURANTES")) {
                return listaDescuentos.get("ASC CARBURANTES");
            } else if (mLabel.startsWith("PCAN")) {
                return listaDescuentos.get("PCAN");
            } else if (mLabel.startsWith("PETROMIRALLES")) {
                return listaDescuentos.get("PETROMIRALLES");
            }
        } else if (country.equals("fr")) {
            if (mLabel.equals("Intermarché")) {
                return listaDescuentos.get("Intermarché");
            } else if (mLabel.equals("Total") || mLabel.equals("TOTAL")) {
                return listaDescuentos.get("Total");
            } else if (mLabel.equals("TotalEnergies")) {
                return listaDescuentos.get("TotalEnergies");
            } else if (mLabel.equals("Système U")) {
                return listaDescuentos.get("Système U");
            } else if (mLabel.equals("Carrefour Market")) {
                return listaDescuentos.get("Carrefour Market");
            } else if (mLabel.equals("Total Access")) {
                return listaDescuentos.get("Total Access");
            } else if (mLabel.equals("TotalEnergies Access")) {
                return listaDescuentos.get("TotalEnergies Access");
            } else if (mLabel.equals("Leclerc")) {
                return listaDescuentos.get("Leclerc");
            } else if (mLabel.equals("Avia") || mLabel.equals("AVIA")) {
                return listaDescuentos.get("Avia");
            } else if (mLabel.equals("Esso Express")) {
                return listaDescuentos.get("Esso Express");
            } else if (mLabel.equals("Carrefour Contact")) {
                return listaDescuentos.get("Carrefour Contact");
            } else if (mLabel.equals("Carrefour")) {
                return listaDescuentos.get("Carrefour");
            } else if (mLabel.equals("Elan")) {
                return listaDescuentos.get("Elan");
            } else if (mLabel.equals("BP")) {
                return listaDescuentos.get("BP");
            } else if (mLabel.equals("ENI")) {
                return listaDescuentos.get("ENI");
            } else if (mLabel.equals("Casino")) {
                return listaDescuentos.get("Casino");
            } else if (mLabel.equals("Esso") || mLabel.equals("ESSO")) {
                return listaDescuentos.get("Esso");
            } else if (mLabel.equals("Simply Market")) {
                return listaDescuentos.get("Simply Market");
            } else if (mLabel.equals("Auchan")) {
                return listaDescuentos.get("Auchan");
            } else if (mLabel.equals("Intermarché Contact")) {
                return listaDescuentos.get("Intermarché Contact");
            } else if (mLabel.equals("Géant")) {
                return listaDescuentos.get("Géant");
            } else if (mLabel.equals("Agip")) {
                return listaDescuentos.get("Agip");
            } else if (mLabel.equals("Atac")) {
                return listaDescuentos.get("Atac");
            } else if (mLabel.equals("Shell")) {
                return listaDescuentos.get("Shell");
            } else if (mLabel.equals("CORA")) {
                return listaDescuentos.get("CORA");
            } else if (mLabel.equals("Dyneff")) {
                return listaDescuentos.get("Dyneff");
            } else if (mLabel.equals("Supermarché Match")) {
                return listaDescuentos.get("Supermarché Match");
            } else if (mLabel.equals("Netto")) {
                return listaDescuentos.get("Netto");
            } else if (mLabel.equals("Colruyt")) {
                return listaDescuentos.get("Colruyt");
            } else if (mLabel.equals("VITO")) {
                return listaDescuentos.get("VITO");
            } else if (mLabel.equals("Ecomarché")) {
                return listaDescuentos.get("Ecomarché");
            } else if (mLabel.equals("Maximarché")) {
                return listaDescuentos.get("Maximarché");
            } else if (mLabel.equals("Super Casino")) {
                return listaDescuentos.get("Super Casino");
            } else if (mLabel.equals("Carrefour Express")) {
                return listaDescuentos.get("Carrefour Express");
            }
        } else if (country.equals("it")) {
            // Italian labels must equal a key exactly, case included.
            if (listaDescuentos.containsKey(mLabel)) {
                return listaDescuentos.get(mLabel);
            }
        }
        return null;
    }

    /**
     * The outcome is not used; values activated by the fetch are read later through
     * getMinimumVersion.
     */
    private static void onConfigFetched(Task task) {
        task.isSuccessful();
    }

    /**
     * Reads the minimum version from Remote Config. A missing key reads as 0, which, like any
     * exception, falls back to 19.0.
     */
    public static Double getMinimumVersion() {
        Double minVersion;
        try {
            com.google.firebase.remoteconfig.FirebaseRemoteConfig mFirebaseRemoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
            minVersion = mFirebaseRemoteConfig.getDouble("versionMinima");
            if (minVersion == 0) minVersion = 19.0;
        } catch (Exception ex) {
            minVersion = 19.0;
        }
        return minVersion;
    }

    /**
     * Writes one string with commit, which blocks the calling thread until the write is stored and
     * returns a result that is ignored here. Every preference write in this class goes through
     * this method.
     */
    public static void savePref(SharedPreferences preferences, String clave, String contenido) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(clave, contenido);
        editor.commit();
    }

    /**
     * Builds a routing request URL: coordinates go as lon,lat pairs joined by ';', and the query
     * asks for polyline geometry, the full overview and alternative routes. baseUrl must already
     * end with its path separator and values are not URL-encoded: base B with -3.7, 40.4, 2.17,
     * 41.38 gives 'B-3.7,40.4;2.17,41.38?geometries=...'.
     */
    public static String buildOsrmUrl(String baseUrl, String lon0, String lat0, String lon1, String lat1) {
        String url = baseUrl + lon0 + "," + lat0 + ";" + lon1 + "," + lat1;
        url = url + "?geometries=polyline&overview=full&alternatives=3";
        return url;
    }

    /**
     * Serialises discounts as brand#value#type entries, each followed by a comma, which
     * loadDiscounts reads back. Brands and types must not contain '#' or ',' for that read to
     * split them correctly. Any country other than es, fr or it saves nothing.
     */
    public static void saveDiscounts(SharedPreferences sharedPref, List<Discount> listaDescuentos, String country) {
        //Guardamos
        String nuevaLista = "";
        for (Discount desc : listaDescuentos) {
            nuevaLista += desc.getBrand() + "#" + desc.getValue() + "#" + desc.getType() + ",";
        }
        if (country.equals("es")) {
            FuelUtils.savePref(sharedPref, "descuentos", nuevaLista);
        } else if (country.equals("fr")) {
            FuelUtils.savePref(sharedPref, "descuentosFR", nuevaLista);
        } else if (country.equals("it")) {
            FuelUtils.savePref(sharedPref, "descuentosIT", nuevaLista);
        }
    }

    public static Station findStationById(String stationId, List<Station> listaSurtidores) {
        Station station = null;
        for (Station gas : listaSurtidores) {
            // Returns the first station whose id matches exactly, or null if none does. stationId
            // must not be null.
            if (stationId.equals(gas.getStationId())) {
                station = gas;
                break;
            }
        }
        return station;
    }

    /**
     * Formats a date as eight digits, year then month then day with zero padding, in the default
     * time zone, so keys sort chronologically as plain strings. A new formatter on each call means
     * no SimpleDateFormat instance is shared between threads.
     */
    public static String formatDateKey(Date fecha) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

        return dateFormat.format(fecha);

    }

    /**
     * Greedy thinning: keeps the first point, then each point more than distance metres from the
     * last kept one. Points at 0, 1,000, 3,500 and 5,000 m along a line with distance 3,000 keep 0
     * and 3,500 only; the end point is not forced in. An empty path throws at get(0).
     */
    public static List<LatLng> simplifyPath(List<LatLng> path, Integer distance) {

        List<LatLng> closestGasStationsPath = new ArrayList<>();

        LatLng lastTramoPoint = path.get(0);
        closestGasStationsPath.add(lastTramoPoint);
        for (int i = 1; i < path.size(); i++) {
            LatLng punto = path.get(i);

            if (FuelUtils.distanceMeters(lastTramoPoint.latitude, lastTramoPoint.longitude, punto.latitude, punto.longitude) > distance) {
                lastTramoPoint = punto;
                closestGasStationsPath.add(lastTramoPoint);
            }

        }

        return closestGasStationsPath;

    }

    /**
     * Turns '#'-separated three-character codes into a comma-separated list of names, using the
     * number after the first character as an index into servicios: 'S06#S15' gives servicios[6] +
     * ', ' + servicios[15]. Codes of any other length are skipped; an index outside the array
     * throws.
     */
    public static String mapServices(String serviceCodes, String[] servicios) {
        String services = "";

        if (serviceCodes != null && serviceCodes.length() >= 2) {
            String[] codigoAdicional = serviceCodes.split("#");

            for (String codigo : codigoAdicional) {
                if (codigo.length() == 3) {
                    services += servicios[Integer.parseInt(codigo.substring(1))] + ", ";
                }
            }
            // Drops the final ', ' separator.
            if (services.length() > 2) {
                services = services.substring(0, services.length() - 2);
            }
        }
        return services;
    }

    /**
     * Looks up the system status bar height resource; returns 0 when it does not exist or the
     * lookup throws.
     */
    public static int statusBarHeight(Context context) {
        int res = 0;
        try {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

            if (resourceId > 0) {
                res = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception ex) {
            //NOTHING TO DO
        }
        return res;
    }

    /**
     * Maps a fuel code from any of the three countries to its display name; codes match
     * case-sensitively and unknown codes give an empty string.
     */
    public static String fuelTypeName(String s) {
        if (s.equals("GOA")) {
            return "Gasoleo A";
        } else if (s.equals("NGO")) {
            return "Gasoleo A mejorado";
        } else if (s.equals("GPR")) {
            return "Gasolina 95";
        } else if (s.equals("G98")) {
            return "Gasolina 98";
        } else if (s.equals("BIO")) {
            return "Biodiesel";
        } else if (s.equals("BIE")) {
            return "Bioetanol";
        } else if (s.equals("GLP")) {
            return "GLP";
        } else if (s.equals("GOB")) {
            return "Gasoleo B";
        } else if (s.equals("GAZOLE")) {
            return "B7 Gazole";
        } else if (s.equals("SP95")) {
            return "E5 SP95";
        } else if (s.equals("SP95E10")) {
            return "E10 SP95-E10";
        } else if (s.equals("SP98")) {
            return "SP98";
        } else if (s.equals("GLPc")) {
            return "GLP GLPc";
        } else if (s.equals("E85")) {
            return "E85";
        } else if (s.equals("BENZ")) {
            return "Benzina";
        } else if (s.equals("BENZSP")) {
            return "Benzina speciale";
        } else if (s.equals("GASO")) {
            return "Gasolio";
        } else if (s.equals("GASOSP")) {
            return "Gasolio speciale";
        } else if (s.equals("GPL")) {
            return "GPL";
        } else if (s.equals("META")) {
            return "Metano";
        } else {
            return "";
        }
    }

    /**
     * Builds a new map on each call from French service labels to codes S01 to S27, in the
     * three-character form that mapServices parses. Callers can change the returned map without
     * affecting later calls.
     */
    public static HashMap<String, String> serviceCodes() {
        return new HashMap<String, String>() {{
            put("Vente de gaz domestique (Butane, Propane)", "S01");
            put("Laverie", "S02");
            put("Aire de camping-cars", "S03");
            put("Piste poids lourds", "S04");
            put("Location de véhicule", "S05");
            put("Bornes électriques", "S06");
            put("Douches", "S07");
            put("GNV", "S08");
            put("Toilettes publiques", "S09");
            put("Boutique non alimentaire", "S10");
            put("Espace bébé", "S11");
            put("Vente d'additifs carburants", "S12");
            put("Automate CB 24/24", "S13");
            put("DAB (Distributeur automatique de billets)", "S14");
            put("Wifi", "S15");
            put("Station de gonflage", "S16");
            put("Lavage manuel", "S17");
            put("Boutique alimentaire", "S18");
            put("Vente de fioul domestique", "S19");
            put("Relais colis", "S20");
            put("Vente de pétrole lampant", "S21");
            put("Lavage automatique", "S22");
            put("Restauration sur place", "S23");
            put("Bar", "S24");
            put("Services réparation / entretien", "S25");
            put("Carburant additivé", "S26");
            put("Restauration à emporter", "S27");
        }};
    }

}
