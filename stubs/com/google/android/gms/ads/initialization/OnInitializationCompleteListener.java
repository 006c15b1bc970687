// Stand-in for the Google Mobile Ads initialisation callback (ad services, see MobileAds).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
