/*
 * Receiving end of the marker-click callback. Code 1 carries a marker binder, which is converted
 * with MarkerDelegateHelper and handed to the subclass's onMarkerClick; other codes return false.
 */
package gms.maps.internal;

import android.os.Parcel;

import app.collect.BinderStub;
import app.collect.MarkerDelegate;
import app.collect.MarkerDelegateHelper;
import app.collect.ParcelHelper;

public abstract class OnMarkerClickListenerStub extends BinderStub implements OnMarkerClickListener {
    public OnMarkerClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1: {
                MarkerDelegate marker = MarkerDelegateHelper.asInterface(data.readStrongBinder());
                ParcelHelper.enforceNoDataAvail(data);
                boolean handled = this.onMarkerClick(marker);
                reply.writeNoException();
                // The result goes out as an int, 1 for true and 0 for false. It must follow the
                // no-exception header, which is the order the caller reads them in.
                reply.writeInt(handled ? 1 : 0);
                return true;
            }
            default: {
                return false;
            }
        }
    }
}
