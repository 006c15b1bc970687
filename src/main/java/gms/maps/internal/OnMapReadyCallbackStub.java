/*
 * Receiving end of the map-ready callback. Code 1 carries one binder, which is turned into a
 * GoogleMapDelegate and passed to the subclass's onMapReady; other codes return false.
 */
package gms.maps.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import app.collect.BinderStub;
import app.collect.ParcelHelper;

public abstract class OnMapReadyCallbackStub extends BinderStub implements OnMapReadyCallback {
    public OnMapReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1:
                IBinder binder = data.readStrongBinder();
                GoogleMapDelegate googleMap;
                // A null binder yields a null map, so onMapReady must cope with null.
                if (binder == null) {
                    googleMap = null;
                } else {
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
                    // queryLocalInterface returns the object itself when the binder lives in this
                    // process. Otherwise a GoogleMapDelegateProxy wraps the remote binder, so
                    // onMapReady sees the same type either way.
                    if (localInterface instanceof GoogleMapDelegate) {
                        googleMap = (GoogleMapDelegate)localInterface;
                    } else {
                        googleMap = new GoogleMapDelegateProxy(binder);
                    }
                }
                ParcelHelper.enforceNoDataAvail(data);
                this.onMapReady(googleMap);
                reply.writeNoException();
                return true;
            default:
                return false;
        }
    }
}
