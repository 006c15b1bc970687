// Stand-in for the Google Mobile Ads initialisation status (ad services, see MobileAds).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
