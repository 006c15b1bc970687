/*
 * Fills one list row per Station. getView reuses the row the list hands back, or inflates
 * layoutResourceId through the activity's inflater, then finds the views by id. It writes the
 * station's logo, name, price with three decimals, address above locality, distance and outdated
 * marker. NearbyStationAdapter calls this getView first and then sets its own views in the same
 * row.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivan.ahorragasolina.R;

import app.core.FuelUtils;

import java.util.List;

import model.Station;

/**
 * Rows of favourite stations and of search results: logo, name, price, address, distance and the
 * outdated-price marker.
 */
public class FavoriteStationAdapter extends ArrayAdapter<Station> {
    private int layoutResourceId;
    private Activity activity;
    /**
     * Protected so NearbyStationAdapter can give its ranking label the same face.
     */
    protected Typeface typeface;
    private String country;

    public FavoriteStationAdapter(Context context, int layoutResourceId, List<Station> stations, Activity activity, Typeface typeface, String country) {
        super(context, layoutResourceId, stations);
        this.layoutResourceId = layoutResourceId;
        this.activity = activity;
        this.typeface = typeface;
        this.country = country;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Every view below is set on each call, so a reused row keeps nothing from the station it
        // showed before.
        if (row == null) {
            row = activity.getLayoutInflater().inflate(layoutResourceId, parent, false);
        }
        Station station = getItem(position);
        ImageView logoImage = row.findViewById(R.id.icono);
        TextView nameLabel = row.findViewById(R.id.nombre);
        TextView priceLabel = row.findViewById(R.id.precio);
        TextView addressLabel = row.findViewById(R.id.direccion);
        TextView distanceLabel = row.findViewById(R.id.distancia);
        ImageView outdatedImage = row.findViewById(R.id.desfasado);
        priceLabel.setTypeface(typeface);
        nameLabel.setTypeface(typeface);
        logoImage.setImageResource(station.getLogoResId());
        nameLabel.setText(station.getName());
        priceLabel.setText(FuelUtils.format3Decimals(station.getPrice()));
        addressLabel.setText(station.getAddress() + "\n" + station.getLocality());
        // A distance of exactly 0.0 means no user position.
        if (station.getDistance() != 0.0d) {
            distanceLabel.setText(FuelUtils.format1Decimal(station.getDistance()) + " Km");
        } else {
            distanceLabel.setText("--- Km");
        }
        // Both branches set the visibility because a reused row may still show the marker of an
        // earlier station; country is passed on to the check.
        if (FuelUtils.isPriceOutdated(station.getUpdateTime(), country)) {
            outdatedImage.setVisibility(View.VISIBLE);
        } else {
            outdatedImage.setVisibility(View.GONE);
        }
        return row;
    }
}
