package app.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.f0_2;

import com.evvivan.ahorragasolina.MainActivity;
import com.evvivan.ahorragasolina.R;

import app.core.FuelUtils;

import java.util.ArrayList;
import java.util.List;

import app.data.NearbyStationAdapter;
import app.data.Station;

/**
 * Lists the activity's stations for which isNearby() is true
 */
public class NearbyStationsFragment extends f0_2 {
    MainActivity mainActivity;
    List<Station> nearbyStations = new ArrayList<>();
    private NearbyStationAdapter nearbyAdapter;


    public NearbyStationsFragment() {
    }

    @Override
    public void T0(View view, Bundle savedInstanceState) {
        super.T0(view, savedInstanceState);
        // The list is filled before the click listener is attached
        loadNearbyStations();

        S1().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                Station station = (Station) arg0.getItemAtPosition(arg2);
                // "C" tags where the detail request came from. The favorites list passes "F"
                mainActivity.showStationDetail(station.getId(),"C");
            }
        });

        // Notification permission is only requested on API 33 (TIRAMISU) and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            SharedPreferences mainprefs = s().getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
            FuelUtils.requestNotificationPermission(mainActivity,mainprefs);
        }
    }
    public void loadNearbyStations() {
        // Until u0 has set mainActivity and stations exist, nothing changes and the previous list
        // stays shown
        if (mainActivity==null || mainActivity.getStations() == null) {
            return;
        }
        // A fresh list on each call, so the previous adapter keeps its own list
        nearbyStations = new ArrayList<>();
        for (Station station : mainActivity.getStations()) {
            if (station.isNearby()) {
                nearbyStations.add(station);
            }
        }
        nearbyAdapter = new NearbyStationAdapter(s(),R.layout.elem_cercana,nearbyStations,s(), mainActivity.getTypeface(), mainActivity.getCountry2());
        U1(nearbyAdapter);
        // The adapter is set even when b0() is null; only the empty-state view is skipped
        if (b0()==null)
            return;
        if (nearbyStations.size()==0)
            b0().findViewById(R.id.noinfo).setVisibility(View.VISIBLE);
        else
            b0().findViewById(R.id.noinfo).setVisibility(View.GONE);
    }
    @Override
    public void u0(Bundle savedInstanceState) {
        super.u0(savedInstanceState);
        mainActivity = (MainActivity) s();
    }

    @Override
    public View y0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_cercanas, container, false);
        return view;
    }

}
