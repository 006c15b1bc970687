/*
 * Shows the current price of one fuel station for the user's chosen fuel, with an interstitial ad
 * gated by consent and remote config. onCreate applies the saved day/night theme, starts a
 * PriceFetchTask for the province given in the intent and hides the detail panel.
 * showStationPrices takes the fetched result, finds the station by the intent's station id, then
 * fills and reveals the panel; if that fails, it shows a dialog whose OK finishes the activity.
 * Back and the return button both go through showInterstitialAndFinish, which shows the ad only if
 * one has finished loading.
 */
package com.evvivan.ahorragasolina;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.core.FuelUtils;
import net.PriceFetchTask;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import model.Gasolinera;
import model.PriceResult;

public class VerificaPreciosActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate; the dialogs and OK handlers use it to build alerts and to finish.
     */
    Activity activity;
    private String idprovincia;
    private String ide;
    SharedPreferences prefs;
    private String combustible;
    /**
     * Assigned only when showStationPrices finds a station whose id equals ide; otherwise it stays
     * as it was.
     */
    private Gasolinera gasolinera;

    /**
     * Non-null only between a successful load and the ad's dismissal or failure to show;
     * showInterstitialAndFinish reads it to decide whether to show anything.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the consent check and possible ad load first; both complete asynchronously and do
        // not touch the layout.
        checkConsentAndLoadAd(this);

        //style
        prefs = getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        // Night mode is chosen before super.onCreate so the activity is created with the matching
        // theme; any saved mode other than dia selects night.
        String temaActual = FuelUtils.getStringPref(prefs, "mode");
        if (temaActual.equals("dia")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.verifica_precio);

        activity = this;
        combustible = FuelUtils.getStringPref(prefs, "combustible");
        // In night mode the root view also gets the fondo colour, on top of the theme change.
        if (!FuelUtils.getStringPref(prefs, "mode").equals("dia")) {
            activity.findViewById(R.id.window).setBackgroundColor(getResources().getColor(R.color.fondo));
        }
        // idprov picks the province the fetch task requests; ideess is the station id later
        // matched in showStationPrices.
        idprovincia = getIntent().getStringExtra("idprov");
        ide = getIntent().getStringExtra("ideess");
        (new PriceFetchTask(this, idprovincia, prefs, combustible)).execute();

        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showInterstitialAndFinish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        findViewById(R.id.bt_volverL).setOnClickListener(this::onBackClicked);
        // The station panel stays hidden until a matching station has been filled in.
        findViewById(R.id.ocultar).setVisibility(View.GONE);
    }

    /**
     * Runs after the consent form closes or was not needed; a form error is only logged, and the
     * ad still loads if consent now allows it.
     */
    private void handleConsentResult(
            ConsentInformation consentInformation,
            VerificaPreciosActivity activity,
            FormError formError) {
        if (formError != null) {
            Log.w("AHORRAGASOLINA", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        }

        if (consentInformation.canRequestAds()) {
            loadInterstitial(activity);
        }
    }

    private void showConsentForm(
            VerificaPreciosActivity activity,
            ConsentInformation consentInformation) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity,
                formError -> handleConsentResult(consentInformation, activity, formError));
    }

    private static void logConsentError(FormError consentError) {
        Log.w("AHORRAGASOLINA", String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
    }

    /**
     * If consent already allows ads, the interstitial loads straight away. Otherwise the consent
     * status is refreshed first; on success the form is shown if required and the flow ends in
     * handleConsentResult. If the refresh fails, the error is logged and no ad loads.
     */
    public void checkConsentAndLoadAd(VerificaPreciosActivity activity) {
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        if (consentInformation.canRequestAds()) {
            loadInterstitial(activity);
        } else {
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();

            consentInformation.requestConsentInfoUpdate(
                    activity,
                    params,
                    () -> showConsentForm(activity, consentInformation),
                    VerificaPreciosActivity::logConsentError);
        }
    }

    public void onBackClicked(View v) {
        showInterstitialAndFinish();
    }

    /**
     * Loads only when the remote config flag intersticialVisible is true and intersticial holds a
     * non-empty ad unit id; otherwise it returns and mInterstitialAd stays null.
     */
    private void loadInterstitial(VerificaPreciosActivity activity) {
        Boolean intersticialVisible = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getBoolean("intersticialVisible");
        if (intersticialVisible == null || !intersticialVisible) return;

        String adId = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("intersticial");
        if (adId == null || adId.length() == 0) return;

        // Passes the G rating as AdMob network extras, alongside the global rating set at startup.
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");

        com.google.android.gms.ads.interstitial.InterstitialAd.load(
                activity,
                adId,
                new com.google.android.gms.ads.AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build(),
                new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                        // Clearing the reference on dismissal, on failure to show or on failure to
                        // load means a loaded ad is shown at most once.
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * The activity finishes right after show is called, without waiting for dismissal; the
     * full-screen ad appears over the closing screen.
     */
    private void showInterstitialAndFinish() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        }
        finish();
    }

    public void showStationPrices(PriceResult result, String err) {
        try {
            // Waits two seconds before handling the result; an interruption is ignored and
            // processing goes on.
            TimeUnit.SECONDS.sleep(2);
        } catch (Exception ignored) {
        }

        if (err == null) {
            String fecha = result.getFecha();
            ArrayList<Gasolinera> gas = result.getGasolineras();
            // Linear search by station id: the first match wins and ends the loop.
            Iterator<Gasolinera> it = gas.iterator();
            while (it.hasNext()) {
                Gasolinera g1 = it.next();
                if (g1.getId().equals(ide)) {
                    gasolinera = g1;
                    break;
                }
            }
            if (gasolinera == null) {
                // Posted to the main looper so the dialog is shown on the UI thread; its OK
                // finishes the activity.
                new Handler(Looper.getMainLooper()).post(() -> showErrorAndFinish(getResources().getString(R.string.nohaygasolineras)));
            } else {
                ImageView im = findViewById(R.id.logo);
                im.setImageResource(FuelUtils.getStationIcon(gasolinera.getNombre(), "es"));

                //name
                TextView nombreTexto = findViewById(R.id.nombre);
                nombreTexto.setText(gasolinera.getNombre());

                // The resource text is a format string taking the fuel type name and the data
                // date, and it is rendered as HTML.
                String textoPrecio = String.format("" + getResources().getText(R.string.verificarprecioTxt1), FuelUtils.fuelTypeName(combustible), fecha);

                TextView tituloPrecioTexto = findViewById(R.id.texto1);
                tituloPrecioTexto.setText(Html.fromHtml(textoPrecio));

                //address
                String direccion = "";
                if (gasolinera.getDireccion() != null)
                    direccion = gasolinera.getDireccion();
                TextView direccionTexto = findViewById(R.id.direccion);
                // The locality is followed by a period, so Madrid and Calle Mayor 1 give "Madrid.
                // Calle Mayor 1"; a null locality or address contributes an empty string.
                String localidad = gasolinera.getLocalidad() != null ? (gasolinera.getLocalidad() + ". ") : "";
                direccionTexto.setText(localidad + direccion);

                //price
                String precio = "";
                if (gasolinera.getPrecio() != null)
                    precio = gasolinera.getPrecio();
                TextView precioTexto = findViewById(R.id.precio);
                precioTexto.setText(precio);

                // clickable links
                TextView enlacesTexto = findViewById(R.id.texto2);
                // Makes links inside the texto2 resource text respond to taps.
                enlacesTexto.setMovementMethod(LinkMovementMethod.getInstance());

                //show
                activity.findViewById(R.id.ocultar).setVisibility(View.VISIBLE);
            }
        } else {
                new Handler(Looper.getMainLooper()).post(() -> showAlertAndFinish(err));
        }

        // Adds another back callback with the same action as the one from onCreate; the dispatcher
        // runs the most recently added enabled one, so back still ends in
        // showInterstitialAndFinish. The analytics event below is logged on every call, whether
        // the station was found, missing, or the fetch failed.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showInterstitialAndFinish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        // GOOGLE ANALYTICS
        FuelUtils.logAnalyticsEvent(this, "verifica_precio");
    }

    /**
     * Shows the fetch error text; showErrorAndFinish builds the same dialog for the no-match case.
     */
    private void showAlertAndFinish(String err) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.AlertTheme);
        alert.setTitle(getResources().getString(R.string.verificarprecio));
        alert.setMessage(err);
        alert.setPositiveButton("OK", this::onAlertOk);
        alert.show();
    }

    private void showErrorAndFinish(String err) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.AlertTheme);
        alert.setTitle(getResources().getString(R.string.verificarprecio));
        alert.setMessage(err);
        alert.setPositiveButton("OK", this::onErrorOk);
        alert.show();
    }

    /**
     * Both OK handlers do the same thing: finish through the stored activity field.
     */
    private void onAlertOk(DialogInterface dialog, int which) {
        activity.finish();
    }

    private void onErrorOk(DialogInterface dialog, int which) {
        activity.finish();
    }
}
