// Stand-in for MPAndroidChart (not on Maven Central): the chart legend, with its custom entries
// and its layout settings.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    /**
     * The library's LegendForm also has NONE, EMPTY, DEFAULT and LINE; this stub offers only these
     * two.
     */
    public enum LegendForm { SQUARE, CIRCLE }

    public enum LegendVerticalAlignment { TOP, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private boolean drawInside;
    private LegendEntry[] entries = new LegendEntry[0];

    public void setVerticalAlignment(LegendVerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public void setDrawInside(boolean drawInside) {
        this.drawInside = drawInside;
    }

    public void setCustom(LegendEntry[] entries) {
        this.entries = entries;
    }

    public LegendEntry[] getEntries() {
        return entries;
    }
}
