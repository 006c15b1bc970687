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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.Station;

/**
 * Rows of the ranked stations near the user: as the favourite rows, plus the ranking and a price
 * band colour.
 */
public class NearbyStationAdapter extends ArrayAdapter<Station> {
    private int layoutResourceId;
    private Activity activity;
    private Typeface typeface;
    private String country;
    private double lowestPrice;
    private double highestPrice;

    public NearbyStationAdapter(Context context, int layoutResourceId, List<Station> stations, Activity activity, Typeface typeface, String country) {
        super(context, layoutResourceId, stations);
        this.layoutResourceId = layoutResourceId;
        this.activity = activity;
        this.typeface = typeface;
        this.country = country;
        // Cheapest and dearest tenth mark the colour bands, as in the route detail
        List<Station> byPrice = new ArrayList<>(stations);
        Collections.sort(byPrice, FuelUtils.priceComparator);
        int tenthPart = byPrice.size() / 10;
        if (byPrice.size() > 0) {
            lowestPrice = byPrice.get(tenthPart).getPrice();
            highestPrice = byPrice.get(byPrice.size() - tenthPart - 1).getPrice();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = activity.getLayoutInflater().inflate(layoutResourceId, parent, false);
        }
        Station station = getItem(position);
        ImageView logoImage = row.findViewById(R.id.icono);
        TextView nameLabel = row.findViewById(R.id.nombre);
        TextView priceLabel = row.findViewById(R.id.precio);
        TextView addressLabel = row.findViewById(R.id.direccion);
        TextView distanceLabel = row.findViewById(R.id.distancia);
        TextView rankingLabel = row.findViewById(R.id.ranking);
        ImageView priceBandImage = row.findViewById(R.id.colores);
        ImageView outdatedImage = row.findViewById(R.id.desfasado);
        priceLabel.setTypeface(typeface);
        nameLabel.setTypeface(typeface);
        rankingLabel.setTypeface(typeface);
        if (station.getPrice() <= lowestPrice) {
            priceBandImage.setImageResource(R.drawable.verde);
        } else if (station.getPrice() >= highestPrice) {
            priceBandImage.setImageResource(R.drawable.rojo);
        } else {
            priceBandImage.setImageResource(R.drawable.amarillo);
        }
        logoImage.setImageResource(station.getLogoResId());
        nameLabel.setText(station.getName());
        priceLabel.setText(FuelUtils.format3Decimals(station.getPrice()));
        addressLabel.setText(station.getAddress() + "\n" + station.getLocality());
        rankingLabel.setText(station.getRanking());
        // A distance of exactly 0.0 means no user position.
        if (station.getDistance() != 0.0d) {
            distanceLabel.setText(FuelUtils.format1Decimal(station.getDistance()) + " Km");
        } else {
            distanceLabel.setText("--- Km");
        }
        if (FuelUtils.isDiscountExpired(station.getUpdateTime(), country)) {
            outdatedImage.setVisibility(View.VISIBLE);
        } else {
            outdatedImage.setVisibility(View.GONE);
        }
        return row;
    }
}
