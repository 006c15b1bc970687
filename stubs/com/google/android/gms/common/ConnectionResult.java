// Stand-in for Google Play services' ConnectionResult (play-services-basement): only the status code
// that GoogleApiAvailability answers here, since no Play services app is needed by the stand-ins.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
