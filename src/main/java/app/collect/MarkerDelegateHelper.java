/*
 * Turns a binder handed back by the map into a MarkerDelegate: asInterface returns the object
 * registered in this process under DESCRIPTOR, otherwise wraps the binder in a Proxy that holds
 * only the binder and descriptor.
 */
package app.collect;

import android.os.IBinder;
import android.os.IInterface;

public final class MarkerDelegateHelper {
    /**
     * Must equal the token the remote stub checks, since BinderProxy writes it at the head of each
     * transaction.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IMarkerDelegate";

    private MarkerDelegateHelper() {
    }

    /**
     * The local object when the binder lives in this process, otherwise a proxy to it.
     */
    public static MarkerDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof MarkerDelegate ? (MarkerDelegate) local : new Proxy(binder);
    }

    private static final class Proxy extends BinderProxy implements MarkerDelegate {
        Proxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }
    }
}
