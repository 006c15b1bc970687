/*
 * Adds a ranking and a price band colour to the rows of FavoriteStationAdapter. The constructor
 * sorts a copy of the stations and keeps two price thresholds. getView lets the superclass fill
 * the shared views, then writes the ranking and picks green at or below the lower threshold, red
 * at or above the upper one, and yellow between them.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivan.ahorragasolina.R;

import app.core.FuelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.Station;

/**
 * Rows of the ranked stations near the user: as the favourite rows, plus the ranking and a price
 * band colour.
 */
public class NearbyStationAdapter extends FavoriteStationAdapter {
    private double lowestPrice;
    private double highestPrice;

    public NearbyStationAdapter(Context context, int layoutResourceId, List<Station> stations, Activity activity, Typeface typeface, String country) {
        super(context, layoutResourceId, stations, activity, typeface, country);
        // Cheapest and dearest tenth mark the colour bands, as in the route detail
        List<Station> byPrice = new ArrayList<>(stations);
        // A copy is sorted so the list given to the adapter keeps its row order.
        Collections.sort(byPrice, FuelUtils.priceComparator);
        // With 25 stations tenthPart is 2, so the thresholds are the prices at indices 2 and 22 of
        // the sorted copy. With fewer than 10 it is 0, and they are the first and last prices.
        int tenthPart = byPrice.size() / 10;
        // An empty list leaves both thresholds at 0.0.
        if (byPrice.size() > 0) {
            lowestPrice = byPrice.get(tenthPart).getPrice();
            highestPrice = byPrice.get(byPrice.size() - tenthPart - 1).getPrice();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        Station station = getItem(position);
        TextView rankingLabel = row.findViewById(R.id.ranking);
        ImageView priceBandImage = row.findViewById(R.id.colores);
        rankingLabel.setTypeface(typeface);
        rankingLabel.setText(station.getRanking());
        // The low check comes first, so when both thresholds are equal, as with a single station,
        // the row is green.
        if (station.getPrice() <= lowestPrice) {
            priceBandImage.setImageResource(R.drawable.verde);
        } else if (station.getPrice() >= highestPrice) {
            priceBandImage.setImageResource(R.drawable.rojo);
        } else {
            priceBandImage.setImageResource(R.drawable.amarillo);
        }
        return row;
    }
}
