/*
 * Lists the stations that the host activity flags as nearby. loadNearbyStations rebuilds the list
 * and adapter from the host's stations on each call, and it does nothing before onCreate or before
 * stations are loaded. Tapping a row opens the station detail on the host with the tag "C". On
 * Android 13 (TIRAMISU) and later, every creation of the view also calls FuelUtils to request
 * notification permission.
 */
package app.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.ListFragment;

import com.evvivan.ahorragasolina.MainActivity;
import com.evvivan.ahorragasolina.R;

import app.core.FuelUtils;

import java.util.ArrayList;
import java.util.List;

import app.data.NearbyStationAdapter;
import model.Station;

public class NearbyStationsFragment extends ListFragment {
    MainActivity mainActivity;
    /**
     * Replaced with a new list on each load rather than cleared, so an adapter already set keeps
     * its own list.
     */
    List<Station> nearbyStations = new ArrayList<>();
    private NearbyStationAdapter nearbyAdapter;


    public NearbyStationsFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaded before the click listener is attached; getListView is valid here because the view
        // now exists.
        loadNearbyStations();

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                Station station = (Station) arg0.getItemAtPosition(arg2);
                // The tag "C" is passed where the favorites list passes "F".
                mainActivity.showStationDetail(station.getStationId(),"C");
            }
        });

        // POST_NOTIFICATIONS is a runtime permission only from API 33, which is why the request is
        // gated on this version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            SharedPreferences mainprefs = getActivity().getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
            FuelUtils.requestNotificationPermission(mainActivity,mainprefs);
        }
    }
    public void loadNearbyStations() {
        // Until onCreate has set mainActivity and stations exist, nothing changes and the previous list
        // stays shown
        if (mainActivity==null || mainActivity.getStations() == null) {
            return;
        }
        // Filtering keeps the order of the host's station list.
        nearbyStations = new ArrayList<>();
        for (Station station : mainActivity.getStations()) {
            if (station.isNearby()) {
                nearbyStations.add(station);
            }
        }
        // The adapter also receives the host's typeface and country.
        nearbyAdapter = new NearbyStationAdapter(getActivity(),R.layout.elem_cercana,nearbyStations,getActivity(), mainActivity.getTypeface(), mainActivity.getCountry());
        setListAdapter(nearbyAdapter);
        // The adapter is set even when getView() is null; only the empty-state view is skipped
        if (getView()==null)
            return;
        // Only the no-info text is toggled here, with no logo as in the favorites tab.
        if (nearbyStations.size()==0)
            getView().findViewById(R.id.noinfo).setVisibility(View.VISIBLE);
        else
            getView().findViewById(R.id.noinfo).setVisibility(View.GONE);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadNearbyStations checks this field for null to know whether onCreate has run.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_cercanas, container, false);
        return view;
    }

}
