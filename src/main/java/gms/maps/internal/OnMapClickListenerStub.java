/*
 * Receiving end of the map-click callback. Code 1 carries one parcelled LatLng, which is read with
 * LatLng.CREATOR and passed to the subclass's onMapClick; other codes return false.
 */
package gms.maps.internal;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

import app.collect.BinderStub;
import app.collect.ParcelHelper;

public abstract class OnMapClickListenerStub extends BinderStub implements OnMapClickListener {
    public OnMapClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMapClickListener");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1:
                LatLng latLng = ParcelHelper.readParcelable(data, LatLng.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                this.onMapClick(latLng);
                // Only the no-exception header is written, because the reply carries no result.
                reply.writeNoException();
                return true;
            default:
                return false;
        }
    }
}
