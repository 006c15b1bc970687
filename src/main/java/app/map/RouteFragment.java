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
import androidx.activity.result.b_2;
import androidx.fragment.app.f0_2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evvivan.ahorragasolina.CrearRutaActivity;
import com.evvivan.ahorragasolina.MainActivity;
import com.evvivan.ahorragasolina.R;

import app.core.FuelUtils;
import app.core.StationDatabase;

import d.c_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.data.Route;
import app.data.RouteAdapter;

public class RouteFragment extends f0_2 {
    MainActivity mainActivity;
    List<Route> routeList = new ArrayList<>();
    private RouteAdapter routeAdapter;
    String country;

    /**
     * A field initializer, so the launcher exists before any tap on crearruta
     */
    private final b_2<Intent> createRouteLauncher = u1(new c_2(),
            this::onRouteCreated);

    private void onRouteCreated(ActivityResult result) {
        // Routes reload only when the creation screen reports RESULT_OK. Any other result leaves
        // the list as is
        if (result.b() == Activity.RESULT_OK) {
            loadRoutes();
        }
    }

    /**
     * Builds route data off the main thread, behind a progress dialog that cannot be cancelled
     */
    class RouteLoadTask extends AsyncTask<Object, Void, Object[]> {
        ProgressDialog progressDialog;

        @Override
        protected Object[] doInBackground(Object... params) {
            // params[0] is the array built on item click. Its order (Route, type, filters,
            // database) must match these casts
            Object[] fatherParams = (Object[]) params[0];
            // Also reads the current location and country, which y0 sets before the list can be
            // clicked
            Object[] routeData = FuelUtils.buildRouteData((Route) fatherParams[0],
                    (String) fatherParams[1],
                    (HashMap<String, Boolean>) fatherParams[2],
                    (StationDatabase) fatherParams[3],
                    mainActivity.getLatitude(),
                    mainActivity.getLongitude(),
                    country);
            return routeData;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            super.onPostExecute(result);
            // The stored result is what the click handler later checks at index 3. The dialog is
            // dismissed last
            mainActivity.setRouteData(result);
            mainActivity.showRouteDetail();
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(mainActivity, 3);
            progressDialog.show();
            progressDialog.setMessage(S().getString(R.string.calculandoestacionesruta));
            // Not cancelable, so the dialog stays until onPostExecute dismisses it
            progressDialog.setCancelable(false);
        }
    }

    public RouteFragment() {
    }

    private void openCreateRoute(View v) {
        Intent intent = new Intent(mainActivity, CrearRutaActivity.class);
        createRouteLauncher.a(intent);
    }

    @Override
    public void T0(View view, Bundle savedInstanceState) {
        super.T0(view, savedInstanceState);
        loadRoutes();
    }
    public void loadRoutes() {
        // Unlike the station lists, there is no null guard: mainActivity must already be set
        routeList = mainActivity.getRoutes();
        routeAdapter = new RouteAdapter(s(),R.layout.elem_ruta, routeList,s(), mainActivity.getTypeface());
        U1(routeAdapter);
        if (b0()!=null) {
            if (routeList.size()==0) {
                b0().findViewById(R.id.noinfo).setVisibility(View.VISIBLE);
                b0().findViewById(R.id.logoenruta).setVisibility(View.VISIBLE);
            } else {
                b0().findViewById(R.id.noinfo).setVisibility(View.GONE);
                b0().findViewById(R.id.logoenruta).setVisibility(View.GONE);
            }
        }
        // The listener is replaced on every reload
        S1().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                Route r = (Route)arg0.getItemAtPosition(arg2);
                // -1 means no route has been computed yet. The ids are compared through
                // intValue(), because != on two Integer objects compares references outside the
                // small cached range
                Integer savedrouteid = -1;
                if (mainActivity.getRouteData()!=null) {
                    Object[] routeData = mainActivity.getRouteData();
                    // Index 3 of the route data holds the Route it was computed for
                    Route saved = (Route) routeData[3];
                    savedrouteid = saved.getId();
                }
                // Recalculate only when a route other than the one already computed is picked
                if (savedrouteid.intValue()!=r.getId().intValue()) {
                    StationDatabase db;
                    String type;
                    HashMap<String,Boolean> filters;
                    // State order is [0] type, [1] filters, [2] database
                    Object[] appState = mainActivity.getState();
                    type = (String)appState[0];
                    filters = (HashMap<String,Boolean>)appState[1];
                    db = (StationDatabase) appState[2];

                    // The route is reloaded from the database by id, not taken from the list item
                    Route r2 = db.loadRoute(r.getId());
                    // The array arrives as params[0]. The two nulls become params[1] and params[2]
                    // and are never read
                    new RouteLoadTask().execute(new Object[]{r2,type,filters,db},null,null);
                } else {
                    mainActivity.showRouteDetail();
                }
            }
        });
    }
    @Override
    public void u0(Bundle savedInstanceState) {
        super.u0(savedInstanceState);
        mainActivity = (MainActivity) s();
        SharedPreferences mainprefs = mainActivity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        String welcome = FuelUtils.getStringPref(mainprefs,"welcome");
        // First run only. The flag is saved before the alert and permission request, so they are
        // never repeated
        if (!welcome.equals("S")) {
            FuelUtils.savePref(mainActivity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE),"welcome","S");
            FuelUtils.showAlert(mainActivity,S().getString(R.string.welcome));
            mainActivity.requestLocationPermission();
        }
    }

    @Override
    public View y0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_enruta, container, false);

        FloatingActionButton crearfab = (FloatingActionButton) view.findViewById(R.id.crearruta);
        crearfab.setOnClickListener(this::openCreateRoute);

        country = FuelUtils.getStringPref(mainActivity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE),"pais");

        return view;
    }

}
