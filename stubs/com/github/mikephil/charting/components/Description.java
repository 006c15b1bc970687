// Stand-in for MPAndroidChart (not on Maven Central): the chart's description label; only its
// settings are kept.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
