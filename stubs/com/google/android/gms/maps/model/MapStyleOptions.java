// Stand-in for Google Play services' MapStyleOptions (play-services-maps): the maps library works
// only with the Play services app, which is not here. Holds a map style's JSON, read from a raw
// resource; Parcelable for the binder plumbing in gms/maps/internal.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class MapStyleOptions implements Parcelable {
    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return new MapStyleOptions(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new Resources.NotFoundException("Failed to read resource " + resourceId + ": " + e);
        }
    }

    public String getJson() {
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public static final Creator<MapStyleOptions> CREATOR = new Creator<MapStyleOptions>() {
        @Override
        public MapStyleOptions createFromParcel(Parcel source) {
            return new MapStyleOptions(source.readString());
        }

        @Override
        public MapStyleOptions[] newArray(int size) {
            return new MapStyleOptions[size];
        }
    };
}
