package wrapper;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import app.collect.BinderProxy;
import app.collect.BinderStub;

/**
 * Opaque handle of an object passed across a binder (a view, a context, a camera update); it has
 * no calls of its own.
 */
public interface IObjectWrapper extends IInterface {
    abstract class Stub extends BinderStub implements IObjectWrapper {
        private static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

        public Stub() {
            super(DESCRIPTOR);
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            return false;
        }

        /**
         * The local wrapper when the binder lives in this process, otherwise a proxy to it.
         */
        public static IObjectWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IObjectWrapper ? (IObjectWrapper) local : new Proxy(binder);
        }

        private static final class Proxy extends BinderProxy implements IObjectWrapper {
            Proxy(IBinder binder) {
                super(binder, DESCRIPTOR);
            }
        }
    }
}
