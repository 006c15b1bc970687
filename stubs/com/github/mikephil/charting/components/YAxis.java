// Stand-in for MPAndroidChart (not on Maven Central): a Y axis (left or right of the chart).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private float spaceTop = 10f;

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    /** Space above the highest value, in percent of the range, when no maximum is set. */
    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }
}
