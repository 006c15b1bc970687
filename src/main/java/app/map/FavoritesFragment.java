package app.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.f0_2;

import com.evvivan.ahorragasolina.MainActivity;
import com.evvivan.ahorragasolina.R;

import java.util.ArrayList;
import java.util.List;

import app.data.FavoriteStationAdapter;
import app.data.Station;

/**
 * Lists the activity's stations with isFavorite() true. A tap opens their detail tagged "F"
 */
public class FavoritesFragment extends f0_2 {
    private FavoriteStationAdapter favoritesAdapter;
    MainActivity mainActivity;
    List<Station> favoriteStations = new ArrayList<>();

    public FavoritesFragment() {
    }

    @Override
    public void T0(View view, Bundle savedInstanceState) {
        super.T0(view, savedInstanceState);
        // Filled before the click listener is attached
        loadFavorites();
        S1().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                Station station = (Station) arg0.getItemAtPosition(arg2);
                mainActivity.showStationDetail(station.getId(),"F");
            }
        });

    }
    public void loadFavorites() {
        // Skipped while mainActivity or its station list is unset, so the list already shown stays
        if (mainActivity==null || mainActivity.getStations() == null) {
            return;
        }
        // A new list on each call, so the previous adapter keeps its own
        favoriteStations = new ArrayList<>();
        for (Station station : mainActivity.getStations()) {
            if (station.isFavorite()) {
                favoriteStations.add(station);
            }
        }
        favoritesAdapter = new FavoriteStationAdapter(s(), R.layout.elem_favorita, favoriteStations, s(), mainActivity.getTypeface(), mainActivity.getCountry2());
        U1(favoritesAdapter);
        // The adapter is set even without b0(); only the empty-state views wait for it
        if (b0()==null)
            return;
        // With no favorites, the noinfo text and logo are shown together and hidden together
        if (favoriteStations.size() == 0) {
            b0().findViewById(R.id.noinfo).setVisibility(View.VISIBLE);
            b0().findViewById(R.id.logofavorita).setVisibility(View.VISIBLE);
        } else {
            b0().findViewById(R.id.noinfo).setVisibility(View.GONE);
            b0().findViewById(R.id.logofavorita).setVisibility(View.GONE);
        }

    }
    @Override
    public void u0(Bundle savedInstanceState) {
        super.u0(savedInstanceState);
        mainActivity = (MainActivity) s();
    }

    @Override
    public View y0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_favoritas, container, false);
        return view;
    }

}
