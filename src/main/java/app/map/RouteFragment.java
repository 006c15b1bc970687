/*
 * Lists the routes saved on the host and opens detail for a tapped route. The button launches the
 * route-creation activity, and the list reloads only if it returns RESULT_OK. A tap on the route
 * already computed, whose id matches the Route in slot 3 of the host's route data, shows that
 * detail directly. Any other route is reloaded from the database, and RouteLoadTask computes its
 * data in the background, stores it on the host, then shows it. onCreate shows a one-time welcome
 * alert and location-permission request, and onCreateView caches the country that the task reads.
 */
package app.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.ListFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evvivan.ahorragasolina.CrearRutaActivity;
import com.evvivan.ahorragasolina.MainActivity;
import com.evvivan.ahorragasolina.R;

import app.core.FuelUtils;
import app.core.StationDatabase;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.Route;
import model.Discount;
import app.data.RouteAdapter;

public class RouteFragment extends ListFragment {
    MainActivity mainActivity;
    List<Route> routeList = new ArrayList<>();
    private RouteAdapter routeAdapter;
    /**
     * Read from the "pais" preference in onCreateView and passed into the route computation.
     */
    String country;

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is created.
     */
    private final ActivityResultLauncher<Intent> createRouteLauncher = registerForActivityResult(new StartActivityForResult(),
            this::onRouteCreated);

    /**
     * Any other result code, such as a cancel, leaves the list unchanged.
     */
    private void onRouteCreated(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            loadRoutes();
        }
    }

    /**
     * An inner class, so it reads mainActivity and country from the enclosing fragment. The
     * progress dialog blocks input from onPreExecute until onPostExecute dismisses it.
     */
    class RouteLoadTask extends AsyncTask<Object, Void, Object[]> {
        ProgressDialog progressDialog;

        @Override
        protected Object[] doInBackground(Object... params) {
            // execute passes one Object array holding the route, fuel type, discount map and
            // database, in that order; the two trailing nulls are ignored.
            Object[] fatherParams = (Object[]) params[0];
            // Also reads the current location and country, which onCreateView sets before the list can be
            // clicked
            return FuelUtils.buildRouteData((Route) fatherParams[0],
                    (String) fatherParams[1],
                    (HashMap<String, Discount>) fatherParams[2],
                    (StationDatabase) fatherParams[3],
                    mainActivity.getLatitude(),
                    mainActivity.getLongitude(),
                    country);
        }

        @Override
        protected void onPostExecute(Object[] result) {
            super.onPostExecute(result);
            // Runs on the UI thread. The result is stored before the detail is shown, because a
            // later tap on the same route reuses slot 3 of this array.
            mainActivity.setRouteData(result);
            mainActivity.showRouteDetail();
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The message is set after show; setCancelable(false) keeps back presses from closing
            // the dialog while the route computes.
            progressDialog = new ProgressDialog(mainActivity, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.show();
            progressDialog.setMessage(getResources().getString(R.string.calculandoestacionesruta));
            progressDialog.setCancelable(false);
        }
    }

    public RouteFragment() {
    }

    private void openCreateRoute(View v) {
        Intent intent = new Intent(mainActivity, CrearRutaActivity.class);
        createRouteLauncher.launch(intent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadRoutes();
    }
    /**
     * Unlike the other tabs there is no null guard, so this needs onCreate to have set
     * mainActivity. getListView also requires the view to exist. Each call attaches a new click
     * listener, replacing the old one.
     */
    public void loadRoutes() {
        routeList = mainActivity.getRoutes();
        routeAdapter = new RouteAdapter(getActivity(),R.layout.elem_ruta, routeList,getActivity(), mainActivity.getTypeface());
        setListAdapter(routeAdapter);
        // The adapter is set even without a view; only the empty-state views depend on it.
        if (getView()!=null) {
            if (routeList.size()==0) {
                getView().findViewById(R.id.noinfo).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.logoenruta).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.noinfo).setVisibility(View.GONE);
                getView().findViewById(R.id.logoenruta).setVisibility(View.GONE);
            }
        }
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                Route r = (Route)arg0.getItemAtPosition(arg2);
                // -1 marks that no route has been computed yet, so any tapped route triggers a
                // calculation.
                Integer savedrouteid = -1;
                if (mainActivity.getRouteData()!=null) {
                    Object[] routeData = mainActivity.getRouteData();
                    // Slot 3 of the stored route data holds the Route it was computed for.
                    Route saved = (Route) routeData[3];
                    savedrouteid = saved.getId();
                }
                // Recalculate only when a route other than the one already computed is picked
                if (savedrouteid.intValue()!=r.getId().intValue()) {
                    StationDatabase db;
                    String type;
                    HashMap<String,Discount> filters;
                    // The host state array holds the fuel type, the discount map and the database,
                    // in slots 0 to 2.
                    Object[] appState = mainActivity.getState();
                    type = (String)appState[0];
                    filters = (HashMap<String,Discount>)appState[1];
                    db = (StationDatabase) appState[2];

                    // The route is reloaded from the database by id instead of using the list row
                    // object.
                    Route r2 = db.loadRoute(r.getId());
                    new RouteLoadTask().execute(new Object[]{r2,type,filters,db},null,null);
                } else {
                    mainActivity.showRouteDetail();
                }
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        SharedPreferences mainprefs = mainActivity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        String welcome = FuelUtils.getStringPref(mainprefs,"welcome");
        // The flag is saved as "S" before the alert shows, so the welcome alert and permission
        // request happen only on the first creation.
        if (!welcome.equals("S")) {
            FuelUtils.savePref(mainActivity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE),"welcome","S");
            FuelUtils.showAlert(mainActivity,getResources().getString(R.string.welcome));
            mainActivity.requestLocationPermission();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_enruta, container, false);

        FloatingActionButton crearfab = (FloatingActionButton) view.findViewById(R.id.crearruta);
        crearfab.setOnClickListener(this::openCreateRoute);

        // Set before the list can be tapped, so RouteLoadTask sees the current country.
        country = FuelUtils.getStringPref(mainActivity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE),"pais");

        return view;
    }

}
