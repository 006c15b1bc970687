package app.collect;

import android.os.IInterface;

/**
 * Remote handle of one map polyline; the map hands it out, listeners receive it.
 */
public interface PolylineDelegate extends IInterface {
}
