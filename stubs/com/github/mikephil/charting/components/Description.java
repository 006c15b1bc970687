// Stand-in for MPAndroidChart (not on Maven Central): the chart's description label, which this
// LineChart does not draw; only whether it is enabled is kept.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
