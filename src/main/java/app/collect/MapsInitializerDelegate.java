package app.collect;

import android.os.IInterface;

/**
 * Remote handle that the maps creator hands out for initializing the maps client.
 */
public interface MapsInitializerDelegate extends IInterface {
}
