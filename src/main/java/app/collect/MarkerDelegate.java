package app.collect;

import android.os.IInterface;

/**
 * Remote handle of one map marker; the map hands it out, listeners receive it.
 */
public interface MarkerDelegate extends IInterface {
}
