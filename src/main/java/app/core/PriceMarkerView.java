/*
 * Chart marker that, for each highlighted entry carrying a PriceRecord, fills three text views
 * with the record label and the gasoline and diesel prices. Each price is parsed from its string,
 * formatted to three decimals and followed by its legend. The offset places the marker centered
 * above the point.
 */
package app.core;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.evvivan.ahorragasolina.R;

import model.PriceRecord;

/**
 * Chart marker that shows a record label and two values, each followed by its legend.
 */
public class PriceMarkerView extends MarkerView {

    private TextView contentText1;
    private TextView contentText2;
    private TextView contentText3;
    private String firstLegend;
    private String secondLegend;

    public PriceMarkerView(Context context, int layoutResource, String firstLegend, String secondLegend) {
        super(context, layoutResource);
        contentText1 = (TextView) findViewById(R.id.tvContent1);
        contentText2 = (TextView) findViewById(R.id.tvContent2);
        contentText3 = (TextView) findViewById(R.id.tvContent3);
        this.firstLegend = firstLegend;
        this.secondLegend = secondLegend;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Entries without a PriceRecord keep the previous text, but super is still called so the
        // marker is laid out.
        if (e.getData() instanceof PriceRecord) {
            final PriceRecord record = (PriceRecord) e.getData();
            contentText1.setText(record.getLabel() + "");
            // The prices are stored as strings; a value that is not numeric makes parseDouble
            // throw NumberFormatException.
            contentText2.setText(FuelUtils.format3Decimals(Double.parseDouble(record.getPrecioGasolina())) + " " + firstLegend);
            contentText3.setText(FuelUtils.format3Decimals(Double.parseDouble(record.getPrecioDiesel())) + " " + secondLegend);
        }
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // x at minus half the width centers the marker; y at minus 1.5 heights lifts it clear of
        // the point, e.g. 200 by 60 gives (-100, -90); getWidth() / 2 is integer division, so 201
        // also gives -100.
        return new MPPointF(-(getWidth() / 2), -getHeight() * 1.5f);
    }

}
