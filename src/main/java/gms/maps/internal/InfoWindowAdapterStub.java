/*
 * Receiving end of the info-window callback, which routes incoming transactions to the
 * getInfoContents or getInfoWindow that a subclass supplies. Each handled call reads one marker
 * binder and converts it with MarkerDelegateHelper. It then invokes the handler and writes a
 * no-exception header followed by the returned view binder. Other codes return false.
 */
package gms.maps.internal;

import android.os.Parcel;

import app.collect.BinderStub;
import app.collect.MarkerDelegate;
import app.collect.MarkerDelegateHelper;
import app.collect.ParcelHelper;
import wrapper.IObjectWrapper;

public abstract class InfoWindowAdapterStub extends BinderStub implements InfoWindowAdapter {
    public InfoWindowAdapterStub() {
        super("com.google.android.gms.maps.internal.IInfoWindowAdapter");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        IObjectWrapper view;
        switch (code) {
            // Code 1 maps to getInfoContents and code 2 to getInfoWindow, the reverse of the
            // interface's declaration order; both codes must match the caller's.
            case 1: {
                MarkerDelegate marker = MarkerDelegateHelper.asInterface(data.readStrongBinder());
                // This check sits between the argument read and the handler call, so any new
                // argument read belongs above it.
                ParcelHelper.enforceNoDataAvail(data);
                view = this.getInfoContents(marker);
                reply.writeNoException();
                ParcelHelper.writeStrongInterface(reply, view);
                return true;
            }
            case 2: {
                MarkerDelegate marker = MarkerDelegateHelper.asInterface(data.readStrongBinder());
                ParcelHelper.enforceNoDataAvail(data);
                view = this.getInfoWindow(marker);
                reply.writeNoException();
                ParcelHelper.writeStrongInterface(reply, view);
                return true;
            }
            default: {
                return false;
            }
        }
    }
}
