// Stand-in for the Google Mobile Ads full-screen callback (ad services, see AdView); no ad is ever
// shown here, so nothing calls it.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
