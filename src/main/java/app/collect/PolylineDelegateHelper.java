/*
 * Turns a binder handed back by the map into a PolylineDelegate: asInterface returns the object
 * registered in this process under DESCRIPTOR, otherwise wraps the binder in a Proxy that holds
 * only the binder and descriptor.
 */
package app.collect;

import android.os.IBinder;
import android.os.IInterface;

public final class PolylineDelegateHelper {
    /**
     * Must equal the token the remote stub checks, since BinderProxy writes it at the head of each
     * transaction.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IPolylineDelegate";

    private PolylineDelegateHelper() {
    }

    /**
     * The local object when the binder lives in this process, otherwise a proxy to it.
     */
    public static PolylineDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof PolylineDelegate ? (PolylineDelegate) local : new Proxy(binder);
    }

    private static final class Proxy extends BinderProxy implements PolylineDelegate {
        Proxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }
    }
}
