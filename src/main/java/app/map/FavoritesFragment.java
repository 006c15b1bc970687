/*
 * Shows the stations that the host activity marks as favorite, as a list. loadFavorites filters
 * the host's station list into a new list and binds a fresh adapter each time. It is public and
 * returns quietly until onCreate has cached the host and stations exist. Tapping a row opens that
 * station's detail on the host with the tag "F".
 */
package app.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.ListFragment;

import com.evvivan.ahorragasolina.MainActivity;
import com.evvivan.ahorragasolina.R;

import java.util.ArrayList;
import java.util.List;

import app.data.FavoriteStationAdapter;
import model.Station;

public class FavoritesFragment extends ListFragment {
    private FavoriteStationAdapter favoritesAdapter;
    MainActivity mainActivity;
    /**
     * Replaced by a new list on each load, never mutated in place, so every adapter keeps the list
     * it was built with.
     */
    List<Station> favoriteStations = new ArrayList<>();

    public FavoritesFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once when the view exists; the empty-state toggles below need getView.
        loadFavorites();
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                // The row's Station comes from the adapter at the tapped position.
                Station station = (Station) arg0.getItemAtPosition(arg2);
                // The tag "F" is passed where the nearby list passes "C".
                mainActivity.showStationDetail(station.getStationId(),"F");
            }
        });

    }
    public void loadFavorites() {
        if (mainActivity==null || mainActivity.getStations() == null) {
            return;
        }
        // Filtering keeps the order of the host's station list.
        favoriteStations = new ArrayList<>();
        for (Station station : mainActivity.getStations()) {
            if (station.isFavorite()) {
                favoriteStations.add(station);
            }
        }
        // The adapter also receives the host's typeface and country.
        favoritesAdapter = new FavoriteStationAdapter(getActivity(), R.layout.elem_favorita, favoriteStations, getActivity(), mainActivity.getTypeface(), mainActivity.getCountry());
        setListAdapter(favoritesAdapter);
        // The adapter is set even without getView(); only the empty-state views wait for it
        if (getView()==null)
            return;
        // With zero favorites, the no-info text and the favorite logo are shown together;
        // otherwise both are hidden.
        if (favoriteStations.size() == 0) {
            getView().findViewById(R.id.noinfo).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.logofavorita).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.noinfo).setVisibility(View.GONE);
            getView().findViewById(R.id.logofavorita).setVisibility(View.GONE);
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity; loadFavorites checks this field for null to know
        // whether onCreate has run.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_favoritas, container, false);
        return view;
    }

}
