// Stand-in for MPAndroidChart's LineChart (a chart renderer not on Maven Central): a view that
// keeps its data, axes, legend, description and marker, and draws them plainly: the lines with
// their fills, the grid, the Y axis labels and the custom legend. A touch highlights the nearest
// point and shows the marker there. No zoom, drag or animation: the settings for them are kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;
import java.util.Locale;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private MarkerView marker;
    private Highlight highlight;
    private Entry highlighted;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        highlighted = null;
        invalidate();
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public void setPinchZoom(boolean pinchZoom) {
        this.pinchZoom = pinchZoom;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    /** No animation here: the whole line is drawn at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** {xMin, xMax, yMin, yMax} of the data, the Y range as the axis sets it. */
    private float[] range(YAxis axis) {
        float[] r = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                r[0] = Math.min(r[0], e.getX());
                r[1] = Math.max(r[1], e.getX());
                r[2] = Math.min(r[2], e.getY());
                r[3] = Math.max(r[3], e.getY());
            }
        }
        if (axis.getAxisMinimum() != null) r[2] = axis.getAxisMinimum();
        if (axis.getAxisMaximum() != null) r[3] = axis.getAxisMaximum();
        else r[3] += (r[3] - r[2]) * axis.getSpaceTop() / 100f;
        return r;
    }

    private boolean labelsOutside(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled() && axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
    }

    private boolean legendShown() {
        return legend.isEnabled() && legend.getEntries().length > 0;
    }

    /** The plotting area: the view less the outside labels and the legend row. */
    private RectF contentRect() {
        float legendHeight = legendShown() ? dp(legend.getTextSize()) * 2 : 0;
        boolean legendTop = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        return new RectF(labelsOutside(axisLeft) ? dp(40) : dp(8),
                dp(8) + (legendTop ? legendHeight : 0),
                getWidth() - (labelsOutside(axisRight) ? dp(40) : dp(8)),
                getHeight() - dp(8) - (legendTop ? 0 : legendHeight));
    }

    private float px(float x, float[] r, RectF c) {
        return c.left + (x - r[0]) / (r[1] - r[0]) * c.width();
    }

    private float py(float y, float[] r, RectF c) {
        return c.bottom - (y - r[2]) / (r[3] - r[2]) * c.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF c = contentRect();
        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(c, paint);
        }
        drawLegend(canvas);
        if (data == null) {
            return;
        }
        float[] r = range(axisLeft);
        drawXGrid(canvas, r, c);
        drawYAxis(canvas, axisLeft, r, c, true);
        drawYAxis(canvas, axisRight, range(axisRight), c, false);
        int saved = canvas.save();
        canvas.clipRect(c);
        for (ILineDataSet set : data.getDataSets()) {
            drawLine(canvas, set, r, c);
        }
        canvas.restoreToCount(saved);
        if (highlight != null) {
            float x = px(highlight.getX(), r, c);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            paint.setColor(data.getDataSets().get(highlight.getDataSetIndex()).getHighLightColor());
            canvas.drawLine(x, c.top, x, c.bottom, paint);
            if (marker != null) {
                // Refreshed again here: two charts may share one marker.
                marker.refreshContent(highlighted, highlight);
                marker.draw(canvas, x, py(highlight.getY(), r, c));
            }
        }
    }

    private void drawXGrid(Canvas canvas, float[] r, RectF c) {
        if (!xAxis.isEnabled() || !xAxis.isDrawGridLinesEnabled()) {
            return;
        }
        float g = xAxis.getGranularity();
        float step = g * Math.max(1, (float) Math.ceil((r[1] - r[0]) / xAxis.getLabelCount() / g));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.5f));
        paint.setColor(Color.LTGRAY);
        for (float x = r[0]; x <= r[1]; x += step) {
            canvas.drawLine(px(x, r, c), c.top, px(x, r, c), c.bottom, paint);
        }
    }

    /** Evenly spaced labels from the axis minimum to its maximum, with grid lines if enabled. */
    private void drawYAxis(Canvas canvas, YAxis axis, float[] r, RectF c, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        int count = axis.getLabelCount();
        float step = (r[3] - r[2]) / (count - 1);
        int decimals = (int) Math.max(0, Math.ceil(-Math.log10(step)));
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        paint.setTextSize(dp(axis.getTextSize()));
        paint.setStrokeWidth(dp(0.5f));
        for (int i = 0; i < count; i++) {
            float value = r[2] + step * i;
            float y = py(value, r, c);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(c.left, y, c.right, y, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(axis.getTextColor());
                paint.setTextAlign(left == outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float x = (left ? c.left : c.right) + (left == outside ? -dp(4) : dp(4));
                canvas.drawText(String.format(Locale.getDefault(), "%." + decimals + "f", value), x, y + paint.getTextSize() / 3, paint);
            }
        }
    }

    private void drawLine(Canvas canvas, ILineDataSet set, float[] r, RectF c) {
        int n = set.getEntryCount();
        if (n == 0) {
            return;
        }
        Path line = new Path();
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) line.moveTo(px(e.getX(), r, c), py(e.getY(), r, c));
            else line.lineTo(px(e.getX(), r, c), py(e.getY(), r, c));
        }
        Drawable fillDrawable = set.getFillDrawable();
        if (set.isDrawFilledEnabled() && fillDrawable != null) {
            Path fill = new Path(line);
            fill.lineTo(px(set.getEntryForIndex(n - 1).getX(), r, c), c.bottom);
            fill.lineTo(px(set.getEntryForIndex(0).getX(), r, c), c.bottom);
            fill.close();
            int saved = canvas.save();
            canvas.clipPath(fill);
            fillDrawable.setBounds((int) c.left, (int) c.top, (int) c.right, (int) c.bottom);
            fillDrawable.draw(canvas);
            canvas.restoreToCount(saved);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
    }

    /** The custom entries in one row, above or below the chart. */
    private void drawLegend(Canvas canvas) {
        if (!legendShown()) {
            return;
        }
        LegendEntry[] entries = legend.getEntries();
        float text = dp(legend.getTextSize());
        float gap = dp(8);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(text);
        paint.setTextAlign(Paint.Align.LEFT);
        float width = -gap;
        for (LegendEntry e : entries) {
            width += dp(e.formSize) + gap / 2 + paint.measureText(e.label) + gap;
        }
        float x;
        if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) x = dp(8);
        else if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) x = getWidth() - dp(8) - width;
        else x = (getWidth() - width) / 2;
        float baseline = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                ? dp(4) + text : getHeight() - dp(4) - text / 3;
        float middle = baseline - text / 3;
        for (LegendEntry e : entries) {
            float size = dp(e.formSize);
            paint.setColor(e.formColor);
            if (e.form == Legend.LegendForm.CIRCLE) canvas.drawCircle(x + size / 2, middle, size / 2, paint);
            else canvas.drawRect(x, middle - size / 2, x + size, middle + size / 2, paint);
            x += size + gap / 2;
            paint.setColor(legend.getTextColor());
            canvas.drawText(e.label, x, baseline, paint);
            x += paint.measureText(e.label) + gap;
        }
    }

    /** Highlights the point nearest the touch, among the data sets that allow it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        RectF c = contentRect();
        float[] r = range(axisLeft);
        List<ILineDataSet> sets = data.getDataSets();
        double best = Double.MAX_VALUE;
        for (int s = 0; s < sets.size(); s++) {
            if (!sets.get(s).isHighlightEnabled()) {
                continue;
            }
            for (int i = 0; i < sets.get(s).getEntryCount(); i++) {
                Entry e = sets.get(s).getEntryForIndex(i);
                double d = Math.hypot(px(e.getX(), r, c) - event.getX(), py(e.getY(), r, c) - event.getY());
                if (d < best) {
                    best = d;
                    highlighted = e;
                    highlight = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        if (marker != null && highlighted != null) {
            marker.refreshContent(highlighted, highlight);
        }
        invalidate();
        return true;
    }
}
