/*
 * Loads AdMob banners only when the consent state allows ad requests. When canRequestAds is
 * already true the ad loads at once. Otherwise a consent-info update runs first, then the consent
 * form is shown if required, and the ad loads only if consent then allows it. The exit path builds
 * a medium-rectangle banner and hands it to MainActivity. The adaptive path sizes a banner to the
 * screen width and adds it to a given layout, taking its unit id from remote config. Every request
 * carries a "G" max content rating extra.
 */
package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evvivan.ahorragasolina.MainActivity;
import com.evvivan.ahorragasolina.R;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.ConsentInformation;

public class AdManager {
    
    public static void loadExitBanner(Activity activity) {
    	
        // The view and bundle are created before the consent check so the deferred callbacks can
        // load into this same view.
        final AdView exitBannerView = new AdView(activity);
        exitBannerView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		Bundle bundle = new Bundle();
		bundle.putString("max_ad_content_rating", "G");
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // When ads are not yet allowed, the unit id is set and the load made only inside
        // loadAdAfterConsent, after the update and form steps have run.
        if (consentInformation.canRequestAds()) {
        	exitBannerView.setAdUnitId(activity.getResources().getString(R.string.admobBannerSalir));
    		AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
    		exitBannerView.loadAd(adRequest);
    		((MainActivity)activity).setAdView(exitBannerView);
        } else {
            ConsentRequestParameters consentRequestParameters = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
            // On a failed info update the error is only logged and no exit banner is loaded.
            consentInformation.requestConsentInfoUpdate(activity, consentRequestParameters, () -> loadExitAfterForm(activity, consentInformation, exitBannerView, bundle), error -> logFormError(error));
        }

    }

    //get adaptive ad size
    private static AdSize getAdaptiveSize(Activity activity) {
    	
    	// Width in dp is pixels divided by density and truncated by the cast, e.g. 1080 px at
    	// density 2.625 gives 411.43, so 411.
    	Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        
    }

    public static void showAdaptiveBanner(Activity activity, RelativeLayout layout) {
    	
    	AdSize adSize = getAdaptiveSize(activity);
    	// The layout height is set to the ad height before consent is known, so the space is
    	// reserved even if no ad is ever loaded.
    	layout.getLayoutParams().height = adSize.getHeightInPixels(activity.getApplicationContext());
        
		ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        if (consentInformation.canRequestAds()) {
        	loadBanner(activity, layout, adSize);
        } else {
            ConsentRequestParameters consentRequestParameters = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
            consentInformation.requestConsentInfoUpdate(activity, consentRequestParameters, () -> loadAdaptiveAfterConsent(activity, consentInformation, layout, adSize), error -> logRequestError(error));
        }
    }

    public static void requestConsent(Activity activity) {
        // Shows the privacy options form on demand; its callback only logs, and only when the
        // error is non-null.
        UserMessagingPlatform.showPrivacyOptionsForm(activity, error -> logConsentFormError(error));
    }

    private static void loadExitAfterForm(Activity activity, ConsentInformation consentInformation, AdView exitBannerView, Bundle bundle) {
        // The callback runs once the form step ends, with or without an error, and chains to the
        // actual load.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, error -> loadAdAfterConsent(consentInformation, exitBannerView, activity, bundle, error));
    }

    private static void loadAdAfterConsent(ConsentInformation consentInformation, AdView exitBannerView, Activity activity, Bundle bundle, FormError error) {
        // A form error is logged but does not stop the load; canRequestAds below still decides
        // whether the ad is requested.
        if (error != null) {
            Log.w("AHORRAGASOLINA", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
        }
        if (consentInformation.canRequestAds()) {
        	exitBannerView.setAdUnitId(activity.getResources().getString(R.string.admobBannerSalir));
    		AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
    		exitBannerView.loadAd(adRequest);
    		((MainActivity)activity).setAdView(exitBannerView);
        }
    }

    private static void logFormError(FormError error) {
        Log.w("AHORRAGASOLINA", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
    }

    private static void logConsentFormError(FormError error) {
        if (error != null) {
            Log.w("AHORRAGASOLINA", "ERROR al mostrar form consentimiento: " + String.format("%s: %s", error.getErrorCode(), error.getMessage()));
        }
    }

    private static void loadAdaptiveAfterConsent(Activity activity, ConsentInformation consentInformation, RelativeLayout layout, AdSize adSize) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, error -> showBannerAfterConsent(consentInformation, activity, layout, adSize, error));
    }

    private static void showBannerAfterConsent(ConsentInformation consentInformation, Activity activity, RelativeLayout layout, AdSize adSize, FormError error) {
        if (error != null) {
            Log.w("AHORRAGASOLINA", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
        }
        // Any failed or declined consent leaves the reserved layout space empty.
        if (consentInformation.canRequestAds()) {
        	loadBanner(activity, layout, adSize);
        }
    }

    private static void logRequestError(FormError error) {
        Log.w("AHORRAGASOLINA", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
    }

    private static void loadBanner(Activity activity, RelativeLayout layout, AdSize adSize) {
    	
    	// Remote config supplies the unit id; a null or empty value falls back to the default
    	// string resource.
    	String admobId = "";
    	try {
	    	admobId = FirebaseRemoteConfig.getInstance().getString("admobId");
	    	if (admobId == null || admobId.length() == 0) {
	    		admobId = activity.getResources().getString(R.string.adUnitIdDefecto);
	    	}
    	    final AdView bannerView = new AdView(activity);
            bannerView.setAdUnitId(admobId);
            bannerView.setAdSize(adSize);
            // The view is added to the layout before loading, so it holds its place while the
            // request is in flight.
            layout.addView(bannerView);
			Bundle bundle = new Bundle();
			bundle.putString("max_ad_content_rating", "G");
            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
            bannerView.loadAd(adRequest);
    	} catch (Exception e) {
    		System.out.println("ADMOB ERROR: " + e.toString());
    	}
    	
    }

}
