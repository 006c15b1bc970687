/*
 * Fills one list row per Route, reusing the row the list hands back or inflating layoutResourceId.
 * It writes the origin, with an arrow and the destination when there is one, then the distance in
 * kilometres with one decimal and the route's time as stored.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvivan.ahorragasolina.R;

import app.core.FuelUtils;

import java.util.List;

import model.Route;

/**
 * Rows of the stored routes: origin and destination, length in km and travel time.
 */
public class RouteAdapter extends ArrayAdapter<Route> {
    private int layoutResourceId;
    private Activity activity;
    private Typeface typeface;

    public RouteAdapter(Context context, int layoutResourceId, List<Route> routes, Activity activity, Typeface typeface) {
        super(context, layoutResourceId, routes);
        this.layoutResourceId = layoutResourceId;
        this.activity = activity;
        this.typeface = typeface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Each label below is set on every call, so a reused row shows nothing of its previous
            // route.
            row = activity.getLayoutInflater().inflate(layoutResourceId, parent, false);
        }
        Route route = getItem(position);
        TextView originLabel = row.findViewById(R.id.origen);
        TextView distanceLabel = row.findViewById(R.id.distancia);
        TextView timeLabel = row.findViewById(R.id.tiempo);
        originLabel.setTypeface(typeface);
        // Saved routes keep an empty destination, so the arrow only shows with one
        if (route.getDestination() != null && route.getDestination().length() > 0) {
            originLabel.setText(route.getOrigin() + " \u2192 " + route.getDestination());
        } else {
            originLabel.setText(route.getOrigin());
        }
        // The distance is stored in metres
        distanceLabel.setText(FuelUtils.format1Decimal(route.getDistance() / 1000.0) + " Km");
        // The time is shown as the route stores it, with no unit added.
        timeLabel.setText(route.getTime());
        return row;
    }
}
