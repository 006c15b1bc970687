// Stand-in for the AdMob mediation adapter (ad services): the app only uses the class as the key
// of its network extras in an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
