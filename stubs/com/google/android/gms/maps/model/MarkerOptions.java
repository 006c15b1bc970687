// Stand-in for Google Play services' MarkerOptions (play-services-maps): the maps library works only
// with the Play services app, which is not here. Holds what GoogleMap.addMarker makes a Marker of;
// Parcelable for the binder plumbing in gms/maps/internal.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public final class MarkerOptions implements Parcelable {
    private LatLng position;
    private String title;
    private String snippet;
    /**
     * Only written to and read from the parcel: this stub has no isDraggable, which the real class
     * offers.
     */
    private boolean draggable;
    private BitmapDescriptor icon;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * Package-private in this stub, where the real getIcon is public.
     */
    BitmapDescriptor getIcon() {
        return icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(position, flags);
        dest.writeString(title);
        dest.writeString(snippet);
        dest.writeInt(draggable ? 1 : 0);
        dest.writeInt(icon != null ? 1 : 0);
        if (icon != null) {
            dest.writeFloat(icon.getHue());
            dest.writeParcelable(icon.getBitmap(), flags);
        }
    }

    public static final Creator<MarkerOptions> CREATOR = new Creator<MarkerOptions>() {
        @Override
        public MarkerOptions createFromParcel(Parcel source) {
            MarkerOptions options = new MarkerOptions()
                    .position(source.readParcelable(LatLng.class.getClassLoader()))
                    .title(source.readString())
                    .snippet(source.readString())
                    .draggable(source.readInt() == 1);
            if (source.readInt() == 1) {
                float hue = source.readFloat();
                options.icon(new BitmapDescriptor(source.readParcelable(Bitmap.class.getClassLoader()), hue));
            }
            return options;
        }

        @Override
        public MarkerOptions[] newArray(int size) {
            return new MarkerOptions[size];
        }
    };
}
