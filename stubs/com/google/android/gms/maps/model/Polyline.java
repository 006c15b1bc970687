// Stand-in for Google Play services' Polyline (play-services-maps): the maps library works only with
// the Play services app, which is not here. A line that GoogleMap.addPolyline keeps in memory.
package com.google.android.gms.maps.model;

public final class Polyline {
    private int color;
    private boolean clickable;
    private Object tag;

    // Made by GoogleMap.addPolyline.
    public Polyline(PolylineOptions options) {
        color = options.getColor();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
