/*
 * Static helpers for the parcel layout the proxies share. A nullable Parcelable goes as a presence
 * int and then its own fields, and it is read back the same way. An interface travels as its
 * binder, and enforceNoDataAvail checks that a reader consumed all the data.
 */
package app.collect;

import android.os.BadParcelableException;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelHelper {
    public static final int NO_FLAGS = 0;

    private ParcelHelper() {
    }

    /**
     * A value is led by an int: 0 for null, 1 when the value follows.
     */
    public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            // Flags of 0 write the value as a plain argument, not as a return value.
            value.writeToParcel(parcel, NO_FLAGS);
        }
    }

    public static void writeStrongInterface(Parcel parcel, IInterface value) {
        // A null interface is written as a null binder, which the reading side gets back as null.
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }

    public static void enforceNoDataAvail(Parcel parcel) {
        int remaining = parcel.dataAvail();
        if (remaining > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + remaining);
        }
    }
}
