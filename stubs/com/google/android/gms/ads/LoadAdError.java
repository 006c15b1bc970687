// Stand-in for the Google Mobile Ads load error (ad services, see AdView): what a load that finds
// no ad reports.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
