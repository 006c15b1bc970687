/*
 * Receiving end of the polyline-click callback. Code 1 carries one polyline binder, which is
 * converted with PolylineDelegateHelper and passed to the subclass's onPolylineClick; other codes
 * return false.
 */
package gms.maps.internal;

import android.os.Parcel;

import app.collect.BinderStub;
import app.collect.ParcelHelper;
import app.collect.PolylineDelegate;
import app.collect.PolylineDelegateHelper;

public abstract class OnPolylineClickListenerStub extends BinderStub implements OnPolylineClickListener {
    public OnPolylineClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnPolylineClickListener");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1: {
                PolylineDelegate polyline = PolylineDelegateHelper.asInterface(data.readStrongBinder());
                // This check sits between the last argument read and the handler call, so any new
                // argument read belongs above it.
                ParcelHelper.enforceNoDataAvail(data);
                this.onPolylineClick(polyline);
                reply.writeNoException();
                return true;
            }
            default: {
                return false;
            }
        }
    }
}
