/*
 * Runs the main screen of a fuel-price app: a drawer, a toolbar and a five-tab pager of
 * favourites, nearby stations, map, routes and about, all fed from a local station database.
 * onCreate reads the day/night mode, country and fuel from shared preferences, installs and opens
 * the database, and builds the drawer; the tabs themselves are built only in onPricesLoaded.
 * Location fixes arrive in onLocationChanged, which calls reloadStations to re-query, sort and
 * push results to the first three tabs. Detail, route, update, help and exit dialogs are built on
 * demand. A change of country, fuel, mode or settings is saved first and then applied by
 * restarting the activity.
 */
package com.evvivan.ahorragasolina;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.evvivan.ahorragasolina.util.LockableViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.core.AdManager;
import app.core.FuelUtils;
import app.core.LocationUpdater;
import app.core.StationDatabase;
import app.map.AboutFragment;
import app.map.FavoritesFragment;
import app.map.MapFragment;
import app.map.NearbyStationsFragment;
import app.map.RouteFragment;
import app.net.FrancePricesDownload;
import app.net.PriceUpdater;
import app.net.SpainPricesDownload;

import model.Discount;
import model.Route;
import model.Station;

public class MainActivity extends AppCompatActivity {
    TabLayout tabLayout;
    /**
     * Dialogs are kept in fields so their own listeners and other methods can cancel them later;
     * genericDialog is shared by the help dialog and the exit dialog, so it always refers to
     * whichever of the two was built last.
     */
    private Dialog updateDialog, genericDialog, detailDialog, routeDialog;
    /**
     * Buttons of the most recently built update dialog; onPricesLoaded reaches back into them to
     * hide the confirm button and relabel the other after a download finishes while that dialog is
     * showing.
     */
    Button confirmButton, cancelButton;
    /**
     * Assigned in onCreateOptionsMenu, so it stays null until the toolbar menu is inflated;
     * updateGpsIcon checks for null before touching it.
     */
    MenuItem gpsMenuItem;
    Activity hostActivity;
    SharedPreferences prefs;
    /**
     * Discounts for the current country, loaded through FuelUtils.loadDiscounts in onCreate, after
     * a successful settings result and again each time a station detail dialog opens.
     */
    HashMap<String, Discount> discounts;
    /**
     * latitude and longitude hold the latest fix, with 0 meaning no fix yet; lastLatitude and
     * lastLongitude hold the position of the last reload and are only used for the 50-metre
     * threshold in onLocationChanged.
     */
    double latitude, longitude, lastLatitude, lastLongitude;
    Station selectedStation;
    /**
     * fuelType holds the fuel code for the current country (such as GOA, GAZOLE or GASO) and
     * country holds es, fr or it; both are filled by initCountryAndFuel before the drawer is
     * built.
     */
    String fuelType = "", country;

    TabsPagerAdapter tabsAdapter;
    /**
     * Result of the latest nearby query, already sorted by price or distance; showStationDetail
     * looks stations up in this list for every source except R.
     */
    List<Station> stations = new ArrayList<>();
    StationDatabase stationDb;
    /**
     * Set from outside through setRouteData; showRouteDetail reads index 2 as the route's List of
     * stations and index 3 as its Route, and the map button hands the whole array to the map tab.
     */
    Object[] routeData;

    private Typeface typeface;
    LockableViewPager viewPager;

    DrawerLayout drawer;
    androidx.appcompat.app.ActionBar actionBar;
    NavigationView navigationView;
    AdView adView;
    LocationUpdater locationTracker;
    /**
     * Map zoom returned with the last nearby query, exposed to the map through getZoom.
     */
    float zoom;
    boolean mapLoaded;

    /**
     * Recreates the screen so that preferences saved just before (country, fuel, mode, discounts)
     * are read again by onCreate. getIntent is reused, so launch extras survive the restart, which
     * is one reason the notification branch in onCreate guards itself with a per-day date. The
     * no-animation flag and the two overridePendingTransition(0, 0) calls suppress both the
     * closing and the opening transition, so the swap looks instant.
     */
    private void restartActivity() {
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Tab order is a contract: 0 favorites, 1 nearby, 2 map, 3 routes, 4 about. Every
     * tabsAdapter.getItem(...) cast and every setCurrentItem(2) in this class depends on it.
     */
    private void setupTabs() {
        tabsAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        tabsAdapter.addTab(new FavoritesFragment(), "" + getResources().getText(R.string.favoritas));
        tabsAdapter.addTab(new NearbyStationsFragment(), "" + getResources().getText(R.string.cercanas));
        tabsAdapter.addTab(new MapFragment(), "" + getResources().getText(R.string.mapa));
        tabsAdapter.addTab(new RouteFragment(), "" + getResources().getText(R.string.misrutas));
        tabsAdapter.addTab(new AboutFragment(), "" + getResources().getText(R.string.acerca));
        // Setting the adapter lets the pager create its pages; tabLayout.setupWithViewPager has to
        // be called after this, as onPricesLoaded does, for the titles from getPageTitle to show.
        viewPager.setAdapter(tabsAdapter);
        viewPager.setSwipeLocked(false); // asegurar swipe habilitado al cargar
    }

    /**
     * Compares the fixed value 27.0 with the minimum version returned by
     * FuelUtils.getMinimumVersion. A remote minimum of 26.5 or 27.0 returns at once, and any
     * exception also returns quietly, so a failed lookup never stops the app. Only a remote
     * minimum above 27.0, such as 28.0, falls through to the dialog below.
     */
    private void checkAppVersion() {
        double remoteMinVersion;
        try {
            remoteMinVersion = FuelUtils.getMinimumVersion();
            if (27.0 >= remoteMinVersion) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(hostActivity, R.style.AlertTheme);
        builder.setTitle(hostActivity.getResources().getString(R.string.app_name));
        builder.setMessage(getResources().getString(R.string.versioncaducada));
        // The dialog cannot be dismissed with back or an outside tap, so the user must either open
        // the store listing or close the activity.
        builder.setCancelable(false);
        builder.setPositiveButton(hostActivity.getResources().getString(R.string.actualizar), (dialog, which) -> openPlayStore(dialog, which));
        builder.setNegativeButton(hostActivity.getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Builds the full-screen price-update dialog. Its message and buttons depend on whether the
     * refresh interval has passed since the timestamp stored for the current country; each country
     * has its own key, so updating one country does not reset another's wait.
     */
    private Dialog createUpdateDialog() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.actualiza_ministerio, null);
        // A View has at most one parent, so the shared banner is first detached from wherever it
        // is currently shown, for example the exit dialog, before being added here; the container
        // is sized to the ad's height in pixels so the banner fits.
        if (getAdView() != null) {
            RelativeLayout layout = dialogLayout.findViewById(R.id.publiActualizando);
            layout.getLayoutParams().height =
                    getAdView().getAdSize().getHeightInPixels(hostActivity.getApplicationContext());
            if (getAdView().getParent() != null) {
                ((ViewGroup) getAdView().getParent()).removeView(getAdView());
            }
            layout.addView(getAdView());
        }
        updateDialog = new Dialog(this, R.style.AppFullScreenTheme);
        // Any mode other than dia gets the dark background colour, matching the detail and route
        // dialogs.
        if (!FuelUtils.getStringPref(prefs, "mode").equals("dia")) {
            dialogLayout.setBackgroundColor(getResources().getColor(R.color.fondo));
        }
        String lastUpdate = FuelUtils.getStringPref(prefs, "ultact_precios_"+country);
        // With no stored timestamp, now is saved and used, so the first open counts as freshly
        // updated and the confirm button stays hidden until the interval has passed.
        if (lastUpdate.equals("")) {
            FuelUtils.savePref(prefs, "ultact_precios_"+country, "" + new Date().getTime());
            lastUpdate = "" + new Date().getTime();
        }
        // Minimum time between price updates: 10 minutes for France, 30 minutes otherwise
        long refreshIntervalMs = country.equals("fr") ? 600000L : 1800000L;
        long lastUpdateTime = Long.valueOf(lastUpdate);
        // Example in Spain: a last update 20 minutes ago gives 1,200,000 ms, not above 1,800,000,
        // so canUpdate is false and only the dismiss button shows; after 31 minutes it is true. In
        // France the same 20 minutes exceeds 600,000, so updating is allowed.
        boolean canUpdate = new Date().getTime() - lastUpdateTime > refreshIntervalMs;
        String elapsed = FuelUtils.timeAgo(hostActivity, lastUpdateTime);
        // France has its own message strings; every other country, Italy included, uses the
        // general ones. The elapsed text from timeAgo is formatted into an HTML string.
        if (canUpdate) {
            if (country.equals("fr")) {
                ((TextView) dialogLayout.findViewById(R.id.mensaje)).setText(Html.fromHtml(String.format("" + getResources().getText(R.string.actualizarahora1fr), elapsed)));
            } else {
                ((TextView) dialogLayout.findViewById(R.id.mensaje)).setText(Html.fromHtml(String.format("" + getResources().getText(R.string.actualizarahora1), elapsed)));
            }
        } else {
            if (country.equals("fr")) {
                ((TextView) dialogLayout.findViewById(R.id.mensaje)).setText(Html.fromHtml(String.format("" + getResources().getText(R.string.actualizarahora2fr), elapsed)));
            } else {
                ((TextView) dialogLayout.findViewById(R.id.mensaje)).setText(Html.fromHtml(String.format("" + getResources().getText(R.string.actualizarahora2), elapsed)));
            }
        }
        cancelButton = (Button) dialogLayout.findViewById(R.id.btnNo);
        confirmButton = (Button) dialogLayout.findViewById(R.id.btnSi);
        // When an update is not yet allowed, the confirm button is removed and the cancel button
        // is relabelled, so it acts as a plain acknowledgement.
        if (!canUpdate) {
            confirmButton.setVisibility(View.GONE);
            cancelButton.setText(getResources().getString(R.string.entendido));
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.cancel();
            }
        });
        // Confirming starts the download but leaves the dialog open, so onPricesLoaded can later
        // swap its buttons when new prices arrive.
        confirmButton.setOnClickListener(view -> startPriceDownload(view));
        updateDialog.setContentView(dialogLayout);
        // Cancelling by back or by the cancel button both route through onUpdateDialogCancel.
        updateDialog.setOnCancelListener(dialog -> onUpdateDialogCancel(dialog));
        return updateDialog;
    }

    /**
     * Reads the boolean avisoFinal from Firebase Remote Config. When true, it shows a
     * non-cancellable notice whose store link is built from the packageNuevo string, or from a
     * fixed fallback package when that string is empty. Accepting opens the listing and finishes
     * the activity; the negative button only dismisses, so the notice comes back on every onCreate
     * while the flag stays true.
     */
    private void showFinalNotice() {
        Boolean showFinal = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getBoolean("avisoFinal");
        if (showFinal != null && showFinal) {
            String remotePackage = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("packageNuevo");
            if (remotePackage == null || remotePackage.length() == 0) {
                remotePackage = "com.simple4develop.ahorraengasolina";
            }
            String marketUrl = "market://details?id=" + remotePackage;
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(hostActivity, R.style.AlertTheme);
            builder.setTitle(hostActivity.getResources().getString(R.string.app_name));
            builder.setMessage(Html.fromHtml(hostActivity.getResources().getString(R.string.mensajefinal)));
            builder.setCancelable(false);
            builder.setPositiveButton(hostActivity.getResources().getString(R.string.descarganueva), (dialog, which) -> openStoreLink(marketUrl, dialog, which));
            builder.setNegativeButton(hostActivity.getResources().getString(R.string.mastarde), (dialog, which) -> dismissDialog(dialog, which));
            builder.show();
        }
    }

    /**
     * Saves the time of the first call under espera1h once, then returns true only when more than
     * 300000 ms (five minutes) have passed since it. Example: first call at time t, a call at t
     * plus four minutes gives false, one at t plus six minutes gives true. onCreate uses this to
     * decide whether to load the exit banner.
     */
    private boolean isFirstRunWaitOver() {
        long nowMs = new Date().getTime();
        if (FuelUtils.getStringPref(prefs, "espera1h").equals("")) {
            FuelUtils.savePref(prefs, "espera1h", "" + nowMs);
        }
        String storedTime = FuelUtils.getStringPref(prefs, "espera1h");
        return (nowMs - Long.valueOf(storedTime)) > 300000L;
    }

    /**
     * Builds a full-screen help dialog with the condensed typeface on its headings; it is rebuilt
     * on each drawer tap and stored in genericDialog so the floating close button can cancel it.
     */
    private Dialog createHelpDialog() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        genericDialog = new Dialog(this, R.style.AppFullScreenTheme);
        View dialogLayout = inflater.inflate(R.layout.help, null);
        ((TextView) dialogLayout.findViewById(R.id.help1)).setTypeface(getTypeface());
        ((TextView) dialogLayout.findViewById(R.id.help11)).setTypeface(getTypeface());
        ((TextView) dialogLayout.findViewById(R.id.help25)).setTypeface(getTypeface());
        FloatingActionButton closeButton = (FloatingActionButton) dialogLayout.findViewById(R.id.helpbt1);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                genericDialog.cancel();
            }
        });
        genericDialog.setContentView(dialogLayout);
        return genericDialog;
    }

    /**
     * Fills country and fuelType from preferences, writing defaults first when a key is empty.
     * Each country keeps its fuel under its own key (combustible, combustible_fr, combustible_it),
     * so switching country and back restores that country's last fuel.
     */
    private void initCountryAndFuel() {
        if (FuelUtils.getStringPref(prefs, "pais").equals("")) {
            String detectedCountry = Locale.getDefault().getCountry().toLowerCase();
            // Locale.getCountry gives an upper-case code such as FR, or an empty string; after
            // lower-casing only es, fr and it are accepted, so an empty code or DE is stored as
            // es.
            if (detectedCountry == null || detectedCountry.length() != 2 ||
                    !(detectedCountry.equals("es") || detectedCountry.equals("fr") || detectedCountry.equals("it"))) {
                FuelUtils.savePref(prefs, "pais", "es");
            } else {
                FuelUtils.savePref(prefs, "pais", detectedCountry);
            }
        }
        country = FuelUtils.getStringPref(prefs, "pais");
        if (country.equals("es")) {
            if (FuelUtils.getStringPref(prefs, "combustible").equals("")) {
                FuelUtils.savePref(prefs, "combustible", "GOA");
            }
            fuelType = FuelUtils.getStringPref(prefs, "combustible");
        } else if (country.equals("fr")) {
            if (FuelUtils.getStringPref(prefs, "combustible_fr").equals("")) {
                FuelUtils.savePref(prefs, "combustible_fr", "GAZOLE");
            }
            fuelType = FuelUtils.getStringPref(prefs, "combustible_fr");
        } else if (country.equals("it")) {
            if (FuelUtils.getStringPref(prefs, "combustible_it").equals("")) {
                FuelUtils.savePref(prefs, "combustible_it", "GASO");
            }
            fuelType = FuelUtils.getStringPref(prefs, "combustible_it");
        } else {
            if (FuelUtils.getStringPref(prefs, "combustible").equals("")) {
                FuelUtils.savePref(prefs, "combustible", "GOA");
            }
            fuelType = FuelUtils.getStringPref(prefs, "combustible");
            FuelUtils.savePref(prefs, "pais", "es");
        }
    }

    /**
     * Replaces the default up arrow with a menu icon tinted white; taps on it arrive as
     * android.R.id.home in onOptionsItemSelected, which opens the drawer.
     */
    private void setupActionBarIcon() {
        if (actionBar != null) {
            androidx.vectordrawable.graphics.drawable.VectorDrawableCompat menuIcon =
                    androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_menu, getTheme());
            menuIcon.setTint(androidx.core.content.res.ResourcesCompat.getColor(getResources(), R.color.blanco, getTheme()));
            actionBar.setHomeAsUpIndicator(menuIcon);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Wires the drawer: a header for the current mode, the country and fuel spinners, item
     * visibility, the item click handler, the mode item title and the toolbar title. It reads
     * country, fuelType and prefs, so onCreate must run initCountryAndFuel before calling it.
     */
    private void setupNavigation() {
        if (FuelUtils.getStringPref(prefs, "mode").equals("dia")) {
            navigationView.inflateHeaderView(R.layout.navheader);
        } else {
            navigationView.inflateHeaderView(R.layout.navheader_night);
        }
        // Pads the header by the status bar height so its content starts below the status bar.
        navigationView.getHeaderView(0).setPadding(0, FuelUtils.statusBarHeight(getApplicationContext()), 0, 0);
        MenuItem countryPickerItem = navigationView.getMenu().findItem(R.id.paises_drawer);
        // The spinners are the action views of drawer menu items, so the menu resource must
        // declare a Spinner action view on both items for these casts to work.
        Spinner countrySpinner = (Spinner) countryPickerItem.getActionView();
        int spinnerItemLayout = android.R.layout.simple_spinner_dropdown_item;
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(this, spinnerItemLayout, getResources().getStringArray(R.array.paises));
        countrySpinner.setAdapter(countryAdapter);
        // Spinner positions follow the order of R.array.paises: 0 is es, 1 is fr, 2 is it.
        if (country.equals("es")) {
            countrySpinner.setSelection(0);
        } else if (country.equals("fr")) {
            countrySpinner.setSelection(1);
        } else if (country.equals("it")) {
            countrySpinner.setSelection(2);
        }
        // A Spinner also reports its initial selection after the adapter is set; comparing with
        // the current country keeps that call, and any reselection of the same country, from
        // restarting. A different choice is saved first, then restartActivity makes onCreate read
        // it.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        FuelUtils.savePref(prefs, "pais", "es");
                        if (!country.equals("es")) {
                            restartActivity();
                        }
                        break;
                    case 1:
                        FuelUtils.savePref(prefs, "pais", "fr");
                        if (!country.equals("fr")) {
                            restartActivity();
                        }
                        break;
                    case 2:
                        FuelUtils.savePref(prefs, "pais", "it");
                        if (!country.equals("it")) {
                            restartActivity();
                        }
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        MenuItem fuelPickerItem = navigationView.getMenu().findItem(R.id.combustibles_drawer);
        Spinner fuelSpinner = (Spinner) fuelPickerItem.getActionView();
        // Each stored fuel code maps to its position in the country's fuel array. A code not in
        // the list leaves the spinner at position 0, and the initial selection callback then saves
        // that first fuel and restarts with it.
        if (country.equals("es")) {
            ArrayAdapter<String> fuelAdapter = new ArrayAdapter<>(this, spinnerItemLayout, getResources().getStringArray(R.array.combustibles));
            fuelSpinner.setAdapter(fuelAdapter);
            if (fuelType.equals("GOA")) {
                fuelSpinner.setSelection(0);
            } else if (fuelType.equals("NGO")) {
                fuelSpinner.setSelection(1);
            } else if (fuelType.equals("GPR")) {
                fuelSpinner.setSelection(2);
            } else if (fuelType.equals("G98")) {
                fuelSpinner.setSelection(3);
            } else if (fuelType.equals("GLP")) {
                fuelSpinner.setSelection(4);
            } else if (fuelType.equals("GOB")) {
                fuelSpinner.setSelection(5);
            } else if (fuelType.equals("BIO")) {
                fuelSpinner.setSelection(6);
            } else if (fuelType.equals("BIE")) {
                fuelSpinner.setSelection(7);
            }
        } else if (country.equals("fr")) {
            ArrayAdapter<String> fuelAdapter = new ArrayAdapter<>(this, spinnerItemLayout, getResources().getStringArray(R.array.combustibles_fr));
            fuelSpinner.setAdapter(fuelAdapter);
            if (fuelType.equals("GAZOLE")) {
                fuelSpinner.setSelection(0);
            } else if (fuelType.equals("SP95")) {
                fuelSpinner.setSelection(1);
            } else if (fuelType.equals("SP95E10")) {
                fuelSpinner.setSelection(2);
            } else if (fuelType.equals("SP98")) {
                fuelSpinner.setSelection(3);
            } else if (fuelType.equals("GLPc")) {
                fuelSpinner.setSelection(4);
            } else if (fuelType.equals("E85")) {
                fuelSpinner.setSelection(5);
            }
        } else if (country.equals("it")) {
            ArrayAdapter<String> fuelAdapter = new ArrayAdapter<>(this, spinnerItemLayout, getResources().getStringArray(R.array.combustibles_it));
            fuelSpinner.setAdapter(fuelAdapter);
            if (fuelType.equals("BENZ")) {
                fuelSpinner.setSelection(0);
            } else if (fuelType.equals("BENZSP")) {
                fuelSpinner.setSelection(1);
            } else if (fuelType.equals("GASO")) {
                fuelSpinner.setSelection(2);
            } else if (fuelType.equals("GASOSP")) {
                fuelSpinner.setSelection(3);
            } else if (fuelType.equals("GPL")) {
                fuelSpinner.setSelection(4);
            } else if (fuelType.equals("META")) {
                fuelSpinner.setSelection(5);
            }
        }
        // Visibility is chosen by position: the fourth drawer item is shown only for es and fr, so
        // the index depends on the item order in the drawer menu resource.
        navigationView.getMenu().getItem(3).setVisible(country.equals("es") || country.equals("fr"));
        // Each case writes the code at that position to the current country's key and restarts
        // only when it differs from fuelType. The case order must match the fuel array set above,
        // or the saved code will differ from the label the user picked.
        fuelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (country.equals("es")) {
                    switch (position) {
                        case 0:
                            FuelUtils.savePref(prefs, "combustible", "GOA");
                            if (!fuelType.equals("GOA")) {
                                restartActivity();
                            }
                            break;
                        case 1:
                            FuelUtils.savePref(prefs, "combustible", "NGO");
                            if (!fuelType.equals("NGO")) {
                                restartActivity();
                            }
                            break;
                        case 2:
                            FuelUtils.savePref(prefs, "combustible", "GPR");
                            if (!fuelType.equals("GPR")) {
                                restartActivity();
                            }
                            break;
                        case 3:
                            FuelUtils.savePref(prefs, "combustible", "G98");
                            if (!fuelType.equals("G98")) {
                                restartActivity();
                            }
                            break;
                        case 4:
                            FuelUtils.savePref(prefs, "combustible", "GLP");
                            if (!fuelType.equals("GLP")) {
                                restartActivity();
                            }
                            break;
                        case 5:
                            FuelUtils.savePref(prefs, "combustible", "GOB");
                            if (!fuelType.equals("GOB")) {
                                restartActivity();
                            }
                            break;
                        case 6:
                            FuelUtils.savePref(prefs, "combustible", "BIO");
                            if (!fuelType.equals("BIO")) {
                                restartActivity();
                            }
                            break;
                        case 7:
                            FuelUtils.savePref(prefs, "combustible", "BIE");
                            if (!fuelType.equals("BIE")) {
                                restartActivity();
                            }
                            break;
                    }
                } else if (country.equals("fr")) {
                    switch (position) {
                        case 0:
                            FuelUtils.savePref(prefs, "combustible_fr", "GAZOLE");
                            if (!fuelType.equals("GAZOLE")) {
                                restartActivity();
                            }
                            break;
                        case 1:
                            FuelUtils.savePref(prefs, "combustible_fr", "SP95");
                            if (!fuelType.equals("SP95")) {
                                restartActivity();
                            }
                            break;
                        case 2:
                            FuelUtils.savePref(prefs, "combustible_fr", "SP95E10");
                            if (!fuelType.equals("SP95E10")) {
                                restartActivity();
                            }
                            break;
                        case 3:
                            FuelUtils.savePref(prefs, "combustible_fr", "SP98");
                            if (!fuelType.equals("SP98")) {
                                restartActivity();
                            }
                            break;
                        case 4:
                            FuelUtils.savePref(prefs, "combustible_fr", "GLPc");
                            if (!fuelType.equals("GLPc")) {
                                restartActivity();
                            }
                            break;
                        case 5:
                            FuelUtils.savePref(prefs, "combustible_fr", "E85");
                            if (!fuelType.equals("E85")) {
                                restartActivity();
                            }
                            break;
                    }
                } else if (country.equals("it")) {
                    switch (position) {
                        case 0:
                            FuelUtils.savePref(prefs, "combustible_it", "BENZ");
                            if (!fuelType.equals("BENZ")) {
                                restartActivity();
                            }
                            break;
                        case 1:
                            FuelUtils.savePref(prefs, "combustible_it", "BENZSP");
                            if (!fuelType.equals("BENZSP")) {
                                restartActivity();
                            }
                            break;
                        case 2:
                            FuelUtils.savePref(prefs, "combustible_it", "GASO");
                            if (!fuelType.equals("GASO")) {
                                restartActivity();
                            }
                            break;
                        case 3:
                            FuelUtils.savePref(prefs, "combustible_it", "GASOSP");
                            if (!fuelType.equals("GASOSP")) {
                                restartActivity();
                            }
                            break;
                        case 4:
                            FuelUtils.savePref(prefs, "combustible_it", "GPL");
                            if (!fuelType.equals("GPL")) {
                                restartActivity();
                            }
                            break;
                        case 5:
                            FuelUtils.savePref(prefs, "combustible_it", "META");
                            if (!fuelType.equals("META")) {
                                restartActivity();
                            }
                            break;
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The drawer closes before any action, so dialogs and new screens are not opened
                // behind it.
                drawer.closeDrawers();
                switch (menuItem.getItemId()) {
                    case R.id.btnMasApps:
                        Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                        storeIntent.setData(Uri.parse("https://play.google.com/store/search?q=pub:evvivan&c=apps"));
                        startActivity(storeIntent);
                        break;
                    case R.id.btnShare:
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.mensashare));
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
                        break;
                    case R.id.btnActualizar:
                        // Rebuilt on every tap so the message and buttons reflect the time elapsed
                        // at that moment.
                        updateDialog = createUpdateDialog();
                        updateDialog.show();
                        break;
                    case R.id.btnPosicion:
                        showPositionDialog();
                        break;
                    case R.id.btnInstruc:
                        genericDialog = createHelpDialog();
                        genericDialog.show();
                        break;
                    case R.id.btnConfiguracion:
                        Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
                        // Settings go through settingsLauncher, so a RESULT_OK return reloads
                        // discounts and restarts in onSettingsResult.
                        settingsLauncher.launch(settingsIntent);
                        break;
                    case R.id.btnHistorico:
                        startActivity(new Intent(MainActivity.this, HistoricoPreciosActivity.class));
                        break;
                    case R.id.opcionMode:
                        // Any stored mode other than noche, including an empty one, switches to
                        // noche; the restart lets onCreate apply the new night-mode setting before
                        // any view is built.
                        if (FuelUtils.getStringPref(prefs, "mode").equals("noche")) {
                            FuelUtils.savePref(prefs, "mode", "dia");
                        } else {
                            FuelUtils.savePref(prefs, "mode", "noche");
                        }
                        restartActivity();
                        break;
                    case R.id.btnBuscador:
                        Intent searchIntent = new Intent(MainActivity.this, BuscadorActivity.class);
                        // The search screen gets the current coordinates; its result is handled in
                        // onSearchResult.
                        searchIntent.putExtra("lat", getLatitude());
                        searchIntent.putExtra("lon", getLongitude());
                        searchLauncher.launch(searchIntent);
                        // The pager switches to the map tab (index 2) straight after launching the
                        // search, so results land on the visible map.
                        if (viewPager != null) {
                            viewPager.setCurrentItem(2);
                        }
                        break;
                }
                return true;
            }
        });
        // Index 10 of the drawer menu is taken as the mode item; its title offers the opposite of
        // the current mode, night when in day mode and day otherwise.
        MenuItem modeMenuItem = navigationView.getMenu().getItem(10);
        modeMenuItem.setTitle(FuelUtils.getStringPref(prefs, "mode").equals("dia")
                ? getResources().getString(R.string.modonocturno) : getResources().getString(R.string.mododiurno));
        getSupportActionBar().setIcon(R.drawable.ic_gasolinera);
        // The toolbar title shows the readable name of the selected fuel code.
        getSupportActionBar().setTitle(FuelUtils.fuelTypeName(fuelType));
    }

    /**
     * Starts the background price download for Spain or France; for Italy nothing is started. Both
     * tasks get this activity and prefs.
     */
    private void startPriceDownload(View view) {
        if (country.equals("es")) {
            new SpainPricesDownload(this, prefs).execute();
        } else if (country.equals("fr")) {
            new FrancePricesDownload(this, prefs).execute();
        }
    }

    /**
     * Opens the given market link and finishes this activity, so the final notice does not stay
     * behind the store.
     */
    private void openStoreLink(String packageUrl, DialogInterface dialog, int which) {
        Intent storeIntent = new Intent(Intent.ACTION_VIEW);
        storeIntent.setData(Uri.parse(packageUrl));
        startActivity(storeIntent);
        finish();
    }

    /**
     * Any result other than RESULT_OK is ignored. On success discounts are reloaded and the
     * activity restarts, so onCreate applies whatever the settings screen changed.
     */
    private void onSettingsResult(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK) {
            return;
        }
        discounts = FuelUtils.loadDiscounts(prefs, country);
        restartActivity();
    }

    private void onSearchResult(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK) {
            return;
        }
        // The returned intent must carry extras, because extras is used without a null check.
        Bundle extras = result.getData().getExtras();

        // A refrescar extra of any value only re-runs the nearby query and leaves the current tab
        // untouched.
        String refresh = extras.getString("refrescar");
        if (refresh != null) {
            reloadStations();
            return;
        }

        // Otherwise the map tab is shown and filled with search results; the map cast depends on
        // the tab order set in setupTabs.
        if (viewPager != null) {
            viewPager.setCurrentItem(2);
            if (tabsAdapter != null) {
                MapFragment mapFragment = (MapFragment) tabsAdapter.getItem(2);
                if (mapFragment == null) {
                    return;
                }
                // Each search field is stored as its string, or as null when the extra is absent,
                // and the whole map goes to stationDb.searchStations with fuel, discounts,
                // position and country.
                HashMap<String, String> searchParams = new HashMap<>();
                String selectedDirection = extras.getString("direccion");
                searchParams.put("direccion", (selectedDirection != null ? "" + extras.getString("direccion") : null));
                String selectedLocality = extras.getString("localidad");
                searchParams.put("localidad", (selectedLocality != null ? "" + extras.getString("localidad") : null));
                String selectedName = extras.getString("nombre");
                searchParams.put("nombre", (selectedName != null ? "" + extras.getString("nombre") : null));
                String selectedProvince = extras.getString("provincia");
                searchParams.put("provincia", (selectedProvince != null ? "" + extras.getString("provincia") : null));
                // Country-specific filters: services are added only for France and the service
                // type only for Italy.
                if (country.equals("fr")) {
                    String selectedServices = extras.getString("servicios");
                    searchParams.put("servicios", (selectedServices != null ? "" + extras.getString("servicios") : null));
                }
                if (country.equals("it")) {
                    String selectedServiceType = extras.getString("tipoServicioIT");
                    searchParams.put("tipoServicioIT", (selectedServiceType != null ? "" + extras.getString("tipoServicioIT") : null));
                }
                List<Station> filteredStations = stationDb.searchStations(fuelType, searchParams, discounts, getLatitude(), getLongitude(), country);
                // Mode 2 is set on the map before showStations, just as showRouteDetail sets mode
                // 1 before handing over route data; idess, when present, names the station passed
                // along with the results.
                mapFragment.setMode(2);
                String selectedStationId = extras.getString("idess");
                mapFragment.showStations(filteredStations, (selectedStationId != null ? "" + extras.getString("idess") : null));
            }
        }
    }

    /**
     * Runs from the exit dialog's confirm button: cancels that dialog, stops location updates and
     * closes the database before finishing, the same shutdown the no-banner branch of
     * showExitDialog performs.
     */
    private void exitApp(View view) {
        genericDialog.cancel();
        if (locationTracker != null) {
            locationTracker.stopUpdates();
        }
        if (stationDb != null) {
            stationDb.close();
        }
        finish();
    }

    /**
     * Opens this app's own store listing and finishes; used by the outdated-version dialog.
     */
    private void openPlayStore(DialogInterface dialog, int which) {
        Intent storeIntent = new Intent(Intent.ACTION_VIEW);
        storeIntent.setData(Uri.parse("market://details?id=com.evvivan.ahorragasolina"));
        startActivity(storeIntent);
        finish();
    }

    /**
     * Back presses land here. With a banner available, the user confirms in a non-cancellable
     * dialog that also hosts the banner, moved from its current parent as in createUpdateDialog.
     * Without a banner, location tracking stops and the database closes at once before finishing.
     */
    private void showExitDialog() {
        if (getAdView() != null) {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            genericDialog = new Dialog(this, R.style.AlertTheme);
            genericDialog.setCancelable(false);
            View dialogLayout = inflater.inflate(R.layout.mensaje, null);
            RelativeLayout layout = dialogLayout.findViewById(R.id.publiSalir);
            layout.getLayoutParams().height = getAdView().getAdSize().getHeightInPixels(hostActivity.getApplicationContext());
            if (getAdView().getParent() != null) {
                ((ViewGroup) getAdView().getParent()).removeView(getAdView());
            }
            layout.addView(getAdView());
            ((TextView) dialogLayout.findViewById(R.id.titulo)).setTypeface(getTypeface());
            ((TextView) dialogLayout.findViewById(R.id.mensaje)).setTypeface(getTypeface());
            dialogLayout.findViewById(R.id.btnNo).setOnClickListener(view -> onExitCancel(view));
            dialogLayout.findViewById(R.id.btnSi).setOnClickListener(view -> exitApp(view));
            genericDialog.setContentView(dialogLayout);
            genericDialog.show();
        } else {
            if (locationTracker != null) {
                locationTracker.stopUpdates();
            }
            if (stationDb != null) {
                stationDb.close();
            }
            finish();
        }
    }

    /**
     * Requests location permission first, then offers the system location settings. Title, message
     * and positive label follow whether location is on, but both labels lead to the same settings
     * screen.
     */
    private void showLocationDialog() {
        requestLocationPermission();
        boolean isGpsOn = FuelUtils.isLocationEnabled(this);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertTheme);
        builder.setTitle(getResources().getText(R.string.activarubi));
        builder.setMessage(getResources().getText(isGpsOn ? R.string.poderusarSI : R.string.poderusarNO));
        builder.setPositiveButton(getResources().getText(isGpsOn ? R.string.desactivar : R.string.activar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(settingsIntent);
            }
        });
        builder.setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Re-runs the nearby query for the current position and fuel, replaces stations and zoom,
     * sorts them and asks the first three tabs to reload. When the database reports it is not
     * open, it is closed and nothing else happens.
     */
    private void reloadStations() {
        if (!stationDb.isOpen()) {
            stationDb.close();
            return;
        }
        // searchNearby returns {List<Station>, Float map zoom}, and the casts below depend on
        // that order and those types.
        Object[] queryResult = stationDb.searchNearby(fuelType, latitude, longitude, discounts, country);
        stations = (List) queryResult[0];
        zoom = ((Float) queryResult[1]).floatValue();
        // ordenado comes from the default preferences used by the settings screen, not from prefs;
        // D sorts by distance, and any other value, including the default P, sorts by price.
        String sortOrder = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("ordenado", "P");
        if (sortOrder.equals("D")) {
            Collections.sort(stations, FuelUtils.distanceComparator);
        } else {
            Collections.sort(stations, FuelUtils.priceComparator);
        }
        // Tabs exist only after onPricesLoaded, so before that just the list and zoom are updated.
        // The three casts follow the tab order documented in setupTabs.
        if (viewPager != null && tabsAdapter != null) {
            FavoritesFragment favoritesFragment = (FavoritesFragment) tabsAdapter.getItem(0);
            NearbyStationsFragment nearbyFragment = (NearbyStationsFragment) tabsAdapter.getItem(1);
            MapFragment mapFragment = (MapFragment) tabsAdapter.getItem(2);
            if (favoritesFragment != null) {
                favoritesFragment.loadFavorites();
            }
            if (nearbyFragment != null) {
                nearbyFragment.loadNearbyStations();
            }
            if (mapFragment != null) {
                mapFragment.refreshMap();
            }
        }
        // Passing true invalidates the options menu so the new GPS icon is drawn.
        updateGpsIcon(true);
    }

    /**
     * Opens the full-screen detail for one station. source says where the call came from: R (route
     * list) reads the station from the database, since route stations need not be in the nearby
     * list, while M, F and C search the current stations. A missing station cancels the dialog
     * before it is shown.
     */
    public void showStationDetail(String stationId, String source) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        detailDialog = new Dialog(this, R.style.AppFullScreenTheme);
        View detailLayout = inflater.inflate(R.layout.detalle, null);
        if (!FuelUtils.getStringPref(prefs, "mode").equals("dia")) {
            detailLayout.setBackgroundColor(getResources().getColor(R.color.fondo));
        }
        Button renameButton = detailLayout.findViewById(R.id.bt_guardar);
        Button favButton = (Button) detailLayout.findViewById(R.id.bt_favoritos);
        Button mapButton = (Button) detailLayout.findViewById(R.id.bt_vermapa);
        Button routeButton = (Button) detailLayout.findViewById(R.id.bt_mostrarruta);
        Button verifyButton = (Button) detailLayout.findViewById(R.id.bt_verificar);
        FloatingActionButton closeButton = (FloatingActionButton) detailLayout.findViewById(R.id.bt_volver);
        if (source.equals("R")) {
            selectedStation = stationDb.findStationById(stationId, fuelType, discounts, country);
        } else {
            selectedStation = FuelUtils.findStationById(stationId, stations);
        }
        if (selectedStation == null) {
            detailDialog.cancel();
            return;
        }
        // M hides the map button and hides the ranking unless the station is nearby; F and R hide
        // both; C keeps both visible.
        if (source.equals("M")) {
            mapButton.setVisibility(View.GONE);
            if (!selectedStation.isNearby()) {
                detailLayout.findViewById(R.id.ranking_txt).setVisibility(View.GONE);
            }
        } else if (source.equals("F")) {
            detailLayout.findViewById(R.id.ranking_txt).setVisibility(View.GONE);
            mapButton.setVisibility(View.GONE);
        } else if (source.equals("C")) {
        } else if (source.equals("R")) {
            mapButton.setVisibility(View.GONE);
            detailLayout.findViewById(R.id.ranking_txt).setVisibility(View.GONE);
        }
        String scheduleText = "";
        // Per country: Spain shows the verify button and the raw schedule; France shows services,
        // update age and a schedule described by FuelUtils; Italy shows update age only and leaves
        // scheduleText empty, so its schedule row is always hidden.
        if (country.equals("es")) {
            detailLayout.findViewById(R.id.servicioFr).setVisibility(View.GONE);
            detailLayout.findViewById(R.id.hace).setVisibility(View.GONE);
            verifyButton.setVisibility(View.VISIBLE);
            scheduleText = selectedStation.getSchedule();
        } else if (country.equals("fr")) {
            detailLayout.findViewById(R.id.servicioFr).setVisibility(View.VISIBLE);
            detailLayout.findViewById(R.id.hace).setVisibility(View.VISIBLE);
            // Service codes are mapped to the names in R.array.serviciosFR; an empty or null
            // result hides the whole services row.
            String simplifiedServices = FuelUtils.mapServices(selectedStation.getServices(),
                    getResources().getStringArray(R.array.serviciosFR));
            ((TextView) detailLayout.findViewById(R.id.serviciosTexto)).setText(simplifiedServices);
            if (simplifiedServices == null || simplifiedServices.length() == 0) {
                detailLayout.findViewById(R.id.servicioFr).setVisibility(View.GONE);
            }
            // getUpdateTime is in seconds, so it is multiplied by 1000 to get the millisecond
            // timestamp timeAgo receives elsewhere from Date.getTime. An outdated price shows the
            // warning marker and turns the age text red.
            if (selectedStation.getUpdateTime() != null) {
                if (FuelUtils.isPriceOutdated(selectedStation.getUpdateTime(), country)) {
                    detailLayout.findViewById(R.id.desfasado).setVisibility(View.VISIBLE);
                    ((TextView) detailLayout.findViewById(R.id.haceTxt)).setTextColor(hostActivity.getResources().getColor(R.color.rojo_claro));
                } else {
                    detailLayout.findViewById(R.id.desfasado).setVisibility(View.GONE);
                    ((TextView) detailLayout.findViewById(R.id.haceTxt)).setTextColor(hostActivity.getResources().getColor(R.color.textColorSecondary));
                }
                ((TextView) detailLayout.findViewById(R.id.haceTxt)).setText(
                        FuelUtils.timeAgo(hostActivity, selectedStation.getUpdateTime() * 1000L));
            }
            verifyButton.setVisibility(View.GONE);
            scheduleText = FuelUtils.describeSchedule(selectedStation.getSchedule(), hostActivity);
        } else if (country.equals("it")) {
            detailLayout.findViewById(R.id.servicioFr).setVisibility(View.GONE);
            detailLayout.findViewById(R.id.hace).setVisibility(View.VISIBLE);
            if (selectedStation.getUpdateTime() != null) {
                if (FuelUtils.isPriceOutdated(selectedStation.getUpdateTime(), country)) {
                    detailLayout.findViewById(R.id.desfasado).setVisibility(View.VISIBLE);
                    ((TextView) detailLayout.findViewById(R.id.haceTxt)).setTextColor(hostActivity.getResources().getColor(R.color.rojo_claro));
                } else {
                    detailLayout.findViewById(R.id.desfasado).setVisibility(View.GONE);
                    ((TextView) detailLayout.findViewById(R.id.haceTxt)).setTextColor(hostActivity.getResources().getColor(R.color.textColorSecondary));
                }
                ((TextView) detailLayout.findViewById(R.id.haceTxt)).setText(
                        FuelUtils.timeAgo(hostActivity, selectedStation.getUpdateTime() * 1000L));
            }
            verifyButton.setVisibility(View.GONE);
        }
        // The second price row appears only when a secondary price exists and is above zero.
        if (selectedStation.getSecondaryPrice() != null && (selectedStation.getSecondaryPrice() > 0.0)) {
            detailLayout.findViewById(R.id.precio2).setVisibility(View.VISIBLE);
            ((TextView) detailLayout.findViewById(R.id.precio2)).setText(
                    FuelUtils.format3Decimals(selectedStation.getSecondaryPrice()));
        } else {
            detailLayout.findViewById(R.id.precio2).setVisibility(View.GONE);
        }
        if (scheduleText == null || scheduleText.length() == 0) {
            detailLayout.findViewById(R.id.horario).setVisibility(View.GONE);
        } else {
            detailLayout.findViewById(R.id.horario).setVisibility(View.VISIBLE);
            ((TextView) detailLayout.findViewById(R.id.horario)).setText(getResources().getString(R.string.horario) + ": " + scheduleText);
        }

        // Both bounds must be present. With the default tank of 60, price 1.500, first bound 1.400
        // and second bound 1.700, the first figure is (1.500 - 1.400) * 60 = 6.00 € and the second
        // (1.700 - 1.500) * 60 = 12.00 €. The tank value goes through Integer.parseInt, so it must
        // hold a whole number.
        Double[] savingsBounds = selectedStation.getSavingsBounds();
        if (savingsBounds != null && savingsBounds[0] != null && savingsBounds[1] != null) {
            SharedPreferences sharedPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(hostActivity);
            String deposit = sharedPrefs.getString("deposito", "60");
            String savingFormatted = FuelUtils.format2Decimals(
                    (selectedStation.getPrice() - savingsBounds[0]) * Integer.parseInt(deposit)) + " \u20ac";
            String pendingSaving = FuelUtils.format2Decimals(
                    (savingsBounds[1] - selectedStation.getPrice()) * Integer.parseInt(deposit)) + " \u20ac";
            ((TextView) detailLayout.findViewById(R.id.ahorro1)).setText(savingFormatted);
            ((TextView) detailLayout.findViewById(R.id.ahorro2)).setText(pendingSaving);
        }

        ((ImageView) detailLayout.findViewById(R.id.logo)).setImageResource(selectedStation.getLogoResId());
        ((TextView) detailLayout.findViewById(R.id.nombre)).setText(selectedStation.getName());
        ((TextView) detailLayout.findViewById(R.id.direccion)).setText(
                (selectedStation.getAddress() != null ? selectedStation.getAddress() : "") + "\n" +
                (selectedStation.getLocality() != null ? selectedStation.getLocality() : ""));
        // The ranking text is skipped for F because that view was hidden above.
        if (!source.equals("F")) {
            ((TextView) detailLayout.findViewById(R.id.ranking)).setText(selectedStation.getRanking() + "");
        }
        ((TextView) detailLayout.findViewById(R.id.precio)).setText(
                selectedStation.getPrice() != null ? FuelUtils.format3Decimals(selectedStation.getPrice()) : "");
        // For Italy the fuel label gets the service type suffix, and the second label shows only
        // when there is a positive secondary price.
        if (country.equals("it")) {
            ((TextView) detailLayout.findViewById(R.id.tipocomb)).setText(
                    FuelUtils.fuelTypeName(fuelType) + " " +
                            hostActivity.getResources().getString(R.string.tipoServicioITArr_A));
            if (selectedStation.getSecondaryPrice() != null && selectedStation.getSecondaryPrice() > 0.0) {
                detailLayout.findViewById(R.id.tipocomb2It).setVisibility(View.VISIBLE);
            } else {
                detailLayout.findViewById(R.id.tipocomb2It).setVisibility(View.GONE);
            }
        } else {
            ((TextView) detailLayout.findViewById(R.id.tipocomb)).setText(FuelUtils.fuelTypeName(fuelType));
            detailLayout.findViewById(R.id.tipocomb2It).setVisibility(View.GONE);
        }
        ((TextView) detailLayout.findViewById(R.id.nombre)).setTypeface(typeface);
        ((TextView) detailLayout.findViewById(R.id.precio)).setTypeface(typeface);
        ((TextView) detailLayout.findViewById(R.id.precio2)).setTypeface(typeface);
        ((TextView) detailLayout.findViewById(R.id.ranking)).setTypeface(typeface);
        ((TextView) detailLayout.findViewById(R.id.ahorro1)).setTypeface(typeface);
        ((TextView) detailLayout.findViewById(R.id.ahorro2)).setTypeface(typeface);
        ((TextView) detailLayout.findViewById(R.id.txtdescuento)).setText("");
        // Discounts are reloaded on every open so changes saved elsewhere show up. Spain matches
        // when the station brand starts with the discount's brand; France and Italy need an exact
        // match.
        if (prefs != null) {
            discounts = FuelUtils.loadDiscounts(prefs, country);
            List<Discount> discountList = new ArrayList<Discount>(discounts.values());
            // Only the first discount matching the station's brand is considered
            for (Discount discount : discountList) {
                if ((selectedStation.getBrand().startsWith(discount.getBrand()) && country.equals("es"))
                        || (selectedStation.getBrand().equals(discount.getBrand()) && (country.equals("fr") || country.equals("it")))) {
                    // A zero value writes no text, yet the break below still ends the search, so
                    // no later matching discount is used. Type P and type C pick different message
                    // formats; any other type leaves the text empty.
                    if (discount.getValue() != 0) {
                        String discountText = "";
                        if (discount.getType().equals("P")) {
                            discountText = String.format("" + getResources().getText(R.string.descuento1), discount.getValue() + "");
                        } else if (discount.getType().equals("C")) {
                            discountText = String.format("" + getResources().getText(R.string.descuento2), discount.getValue() + "");
                        }
                        ((TextView) detailLayout.findViewById(R.id.txtdescuento)).setText(discountText);
                    }
                    break;
                }
            }
        }
        if (selectedStation.isFavorite()) {
            favButton.setText(getResources().getString(R.string.quitarfav));
        } else {
            favButton.setText(getResources().getString(R.string.ponerfav));
        }
        // Rename writes the new name through setFavorite with the current favourite flag and id,
        // updates the in-memory station and reloads the lists; both choices also close the detail
        // dialog.
        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(hostActivity, R.style.AlertTheme);
                String stationName = selectedStation.getName();
                final EditText nameField = new EditText(hostActivity);
                nameField.setTextColor(getResources().getColor(R.color.textColorSecondary));
                builder.setMessage(getResources().getString(R.string.cambiarnombre));
                builder.setTitle(stationName);
                nameField.setText(stationName);
                nameField.setSelected(true);
                builder.setView(nameField);
                builder.setPositiveButton(getResources().getString(R.string.guardar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = nameField.getText().toString();
                        stationDb.setFavorite(newName, selectedStation.isFavorite(), selectedStation.getStationId());
                        selectedStation.setName(newName);
                        reloadStations();
                        detailDialog.cancel();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        detailDialog.cancel();
                    }
                });
                builder.show();
            }
        });
        // Writes the negated favourite flag with the current name, then flips the in-memory flag
        // to match before reloading, so lists and this object agree.
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stationDb.setFavorite(selectedStation.getName(), !selectedStation.isFavorite(),
                        selectedStation.getStationId());
                selectedStation.setFavorite(!selectedStation.isFavorite());
                reloadStations();
                detailDialog.cancel();
            }
        });
        // The map button stays visible only for source C; it switches to the map tab and focuses
        // the marker by coordinates and station id.
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(2);
                MapFragment mapFragment = (MapFragment) tabsAdapter.getItem(2);
                mapFragment.focusMarker(selectedStation.getLatitude(),
                        selectedStation.getLongitude(), selectedStation.getStationId());
                detailDialog.cancel();
            }
        });
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the station's coordinates to Google Maps as the destination, through any
                // app that handles the view intent.
                Intent routeIntent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr=" + selectedStation.getLatitude() +
                                "," + selectedStation.getLongitude()));
                startActivity(routeIntent);
            }
        });
        // The verify listener is set only for Spain, the one country where the button is visible;
        // it passes the province and station ids.
        if (country.equals("es")) {
            verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent verifyIntent = new Intent(MainActivity.this, VerificaPreciosActivity.class);
                    verifyIntent.putExtra("idprov", selectedStation.getProvinceId());
                    verifyIntent.putExtra("ideess", selectedStation.getStationId());
                    startActivity(verifyIntent);
                }
            });
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailDialog.cancel();
            }
        });
        detailDialog.setContentView(detailLayout);
        detailDialog.show();
    }

    /**
     * Shows the route stored in routeData with a summary, its stations coloured by price band, and
     * delete and map actions. setRouteData must have been called with a Route at index 3 and a
     * List of stations at index 2; a null Route cancels the dialog before it shows.
     */
    public void showRouteDetail() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        routeDialog = new Dialog(this, R.style.AppFullScreenTheme);
        View routeLayout = inflater.inflate(R.layout.detalle_ruta, null);
        if (!FuelUtils.getStringPref(prefs, "mode").equals("dia")) {
            routeLayout.setBackgroundColor(getResources().getColor(R.color.fondo));
        }
        // The dialog has its own banner container, loaded here, so the shared banner used by other
        // dialogs is not moved.
        AdManager.showAdaptiveBanner(hostActivity, (RelativeLayout) routeLayout.findViewById(R.id.publiDetRuta));
        FloatingActionButton deleteButton = (FloatingActionButton) routeLayout.findViewById(R.id.bt_borrar);
        FloatingActionButton mapButton = (FloatingActionButton) routeLayout.findViewById(R.id.bt_vermapa);
        Route selectedRoute = (Route) routeData[3];
        if (selectedRoute == null) {
            routeDialog.cancel();
            return;
        }
        ((TextView) routeLayout.findViewById(R.id.origen)).setText(selectedRoute.getOrigin());
        ((TextView) routeLayout.findViewById(R.id.origen)).setTypeface(typeface);
        SharedPreferences sharedPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        String sortMode = sharedPrefs.getString("ordenado", "P");
        String routeDescription;
        // The summary format is picked by mode, day or night string, and its last argument names
        // the sort criterion: price for P, distance otherwise.
        if (sortMode.equals("P")) {
            if (FuelUtils.getStringPref(prefs, "mode").equals("dia")) {
                // The distance in metres is shown in km with one decimal: 12345 becomes 12.3.
                routeDescription = String.format("" + getResources().getText(R.string.rutadet),
                        selectedRoute.getOrigin(), selectedRoute.getDestination(),
                        selectedRoute.getTime(), FuelUtils.format1Decimal(selectedRoute.getDistance() / 1000.0),
                        getResources().getText(R.string.precio));
            } else {
                routeDescription = String.format("" + getResources().getText(R.string.rutadetnight),
                        selectedRoute.getOrigin(), selectedRoute.getDestination(),
                        selectedRoute.getTime(), FuelUtils.format1Decimal(selectedRoute.getDistance() / 1000.0),
                        getResources().getText(R.string.precio));
            }
        } else {
            if (FuelUtils.getStringPref(prefs, "mode").equals("dia")) {
                routeDescription = String.format("" + getResources().getText(R.string.rutadet),
                        selectedRoute.getOrigin(), selectedRoute.getDestination(),
                        selectedRoute.getTime(), FuelUtils.format1Decimal(selectedRoute.getDistance() / 1000.0),
                        getResources().getText(R.string.distancia));
            } else {
                routeDescription = String.format("" + getResources().getText(R.string.rutadetnight),
                        selectedRoute.getOrigin(), selectedRoute.getDestination(),
                        selectedRoute.getTime(), FuelUtils.format1Decimal(selectedRoute.getDistance() / 1000.0),
                        getResources().getText(R.string.distancia));
            }
        }
        ((TextView) routeLayout.findViewById(R.id.origen)).setText(Html.fromHtml(routeDescription));
        LinearLayout containerLayout = (LinearLayout) routeLayout.findViewById(R.id.listado);
        // The list container is cleared before the rows are added.
        containerLayout.removeAllViews();
        List<Station> routeStations = (List) routeData[2];
        if (routeStations.size() > 0) {
            routeLayout.findViewById(R.id.nogasolineras).setVisibility(View.GONE);
            Collections.sort(routeStations, FuelUtils.priceComparator);
            // Cheapest and most expensive tenth of the stations mark the colour bands
            int tenthPart = routeStations.size() / 10;
            // Example with 25 stations: tenthPart is 2, so the band limits are the prices at index
            // 2 and index 22 of the price-sorted list. With fewer than 10 stations tenthPart is 0
            // and the limits are the cheapest and the dearest price.
            double lowestPrice = routeStations.get(tenthPart).getPrice();
            double highestPrice = routeStations.get((routeStations.size() - tenthPart - 1)).getPrice();
            // Bands are computed on the price order first; only then is the list re-sorted by
            // distance when that is the chosen order.
            if (sortMode.equals("D")) {
                Collections.sort(routeStations, FuelUtils.distanceComparator);
            }
            for (Station station : routeStations) {
                View stationItem = LayoutInflater.from(this).inflate(R.layout.elem_detruta, null);
                ImageView logoImage = stationItem.findViewById(R.id.icono);
                TextView nameLabel = stationItem.findViewById(R.id.nombre);
                TextView priceLabel = stationItem.findViewById(R.id.precio);
                TextView addressLabel = stationItem.findViewById(R.id.direccion);
                TextView distanceLabel = stationItem.findViewById(R.id.distancia);
                ImageView priceBandImage = stationItem.findViewById(R.id.colores);
                ImageView outdatedImage = stationItem.findViewById(R.id.desfasado);
                priceLabel.setTypeface(typeface);
                nameLabel.setTypeface(typeface);
                // At or below the low limit is green, at or above the high limit red, anything
                // between yellow. With a single station both limits equal its price, so it shows
                // green.
                if (station.getPrice() <= lowestPrice) {
                    priceBandImage.setImageResource(R.drawable.verde);
                } else if (station.getPrice() >= highestPrice) {
                    priceBandImage.setImageResource(R.drawable.rojo);
                } else {
                    priceBandImage.setImageResource(R.drawable.amarillo);
                }
                logoImage.setImageResource(station.getLogoResId());
                nameLabel.setText(station.getName());
                priceLabel.setText(FuelUtils.format3Decimals(station.getPrice()));
                addressLabel.setText(station.getAddress() + "\n" + station.getLocality());
                // A distance of exactly 0 is shown as dashes instead of a number.
                if (station.getDistance() != 0.0d) {
                    distanceLabel.setText(FuelUtils.format1Decimal(station.getDistance()) + " Km");
                } else {
                    distanceLabel.setText("--- Km");
                }
                if (station.getUpdateTime() != null) {
                    if (FuelUtils.isPriceOutdated(station.getUpdateTime(), country)) {
                        outdatedImage.setVisibility(View.VISIBLE);
                    } else {
                        outdatedImage.setVisibility(View.GONE);
                    }
                } else {
                    outdatedImage.setVisibility(View.GONE);
                }
                // The station id is kept as the tag so a tap can open its detail with source R,
                // which reads it from the database.
                stationItem.setTag(station.getStationId() + "");
                stationItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        ((MainActivity) hostActivity).showStationDetail(clickedView.getTag() + "", "R");
                    }
                });
                containerLayout.addView(stationItem);
            }
        } else {
            routeLayout.findViewById(R.id.nogasolineras).setVisibility(View.VISIBLE);
        }
        // The confirm dialog is shown and the route dialog closed at once. On yes, the route held
        // in routeData is deleted and the route tab (index 3) reloads its list.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(hostActivity, R.style.AlertTheme);
                builder.setTitle(getResources().getString(R.string.eliminaruta));
                builder.setMessage(getResources().getString(R.string.eliminaruta));
                builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Route currentRoute = (Route) routeData[3];
                        stationDb.deleteRoute(currentRoute.getId());
                        RouteFragment routeFragment = (RouteFragment) tabsAdapter.getItem(3);
                        if (routeFragment != null) {
                            routeFragment.loadRoutes();
                        }
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
                routeDialog.cancel();
            }
        });
        // Switches to the map tab, sets mode 1 and hands it the whole routeData array before
        // closing the dialog.
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(2);
                    if (tabsAdapter != null) {
                        MapFragment mapFragment = (MapFragment) tabsAdapter.getItem(2);
                        if (mapFragment == null) {
                            return;
                        }
                        mapFragment.setMode(1);
                        mapFragment.onDataLoaded(MainActivity.this.routeData);
                        routeDialog.cancel();
                    }
                }
            }
        });
        routeDialog.setContentView(routeLayout);
        routeDialog.show();
    }

    /**
     * With neither fine nor coarse location granted, requests fine location with request code 456,
     * answered in onRequestPermissionsResult; with either already granted it starts tracking at
     * once. ContextCompat and ActivityCompat handle devices below API 23.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestLocationPermission() {
        boolean isFineGranted = androidx.core.content.ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean isCoarseGranted = androidx.core.content.ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!isFineGranted && !isCoarseGranted) {
            androidx.core.app.ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 456);
        } else {
            startLocationTracking();
        }
    }

    /**
     * The icon follows whether location is enabled on the device, not whether permission was
     * granted. Passing false lets onCreateOptionsMenu set the icon without invalidating the menu
     * it is building.
     */
    public void updateGpsIcon(boolean triggerInvalidate) {
        if (gpsMenuItem != null) {
            if (!FuelUtils.isLocationEnabled(this)) {
                gpsMenuItem.setIcon(R.drawable.gps_off);
            } else {
                gpsMenuItem.setIcon(R.drawable.gps_on);
            }
        }
        if (triggerInvalidate) {
            invalidateOptionsMenu();
        }
    }

    /**
     * The first call only constructs the tracker with this activity; later calls restart updates
     * on the existing one, which onPause stops.
     */
    public void startLocationTracking() {
        if (locationTracker == null) {
            locationTracker = new LocationUpdater(this);
        } else {
            locationTracker.startUpdates();
        }
    }

    /**
     * Runs once prices are available. The first call, while tabsAdapter is still null, hides the
     * empty placeholder and builds the tabs; later calls only reload. If the update dialog is
     * showing, its confirm button is hidden and the other becomes a close button.
     */
    public void onPricesLoaded() {
        if (tabsAdapter == null) {
            findViewById(R.id.vacio).setVisibility(View.GONE);
            setupTabs();
            tabLayout.setupWithViewPager(viewPager);
        }
        reloadStations();
        if (updateDialog != null && updateDialog.isShowing()) {
            confirmButton.setVisibility(View.GONE);
            cancelButton.setText(getResources().getText(R.string.cerrar));
        }
    }

    /**
     * Returns at once when Google Play services are available. A user-resolvable problem shows the
     * library's own dialog with request code 1352; any other status shows an alert with the status
     * code whose OK button finishes the activity.
     */
    public void checkPlayServices(Activity activity) {
        com.google.android.gms.common.GoogleApiAvailability apiAvailability =
                com.google.android.gms.common.GoogleApiAvailability.getInstance();
        int status = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (status == com.google.android.gms.common.ConnectionResult.SUCCESS) {
            return;
        }
        // Intentar repararlo
        if (apiAvailability.isUserResolvableError(status)) {
            apiAvailability.getErrorDialog(activity, status, 1352).show();
        } else {
            androidx.appcompat.app.AlertDialog.Builder builder =
                    new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertTheme);
            builder.setTitle(getResources().getString(R.string.serviciosplay));
            builder.setMessage(String.format("" + getResources().getText(R.string.serviciosplaymensa), status));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hostActivity.finish();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // prefs must be ready first, since the mode, country and fuel are all read from it.
        prefs = getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        if (FuelUtils.getStringPref(prefs, "mode").equals("")) {
            FuelUtils.savePref(prefs, "mode", "dia");
        }
        // 1 = night mode off, 2 = night mode on
        if (FuelUtils.getStringPref(prefs, "mode").equals("dia")) {
            // The default night mode is set before super.onCreate so the activity is created with
            // the matching theme, avoiding a recreate after the layout is inflated.
            androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES);
        }
        // Country and fuel are needed before setupNavigation and loadDiscounts further down.
        initCountryAndFuel();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        hostActivity = this;
        AdManager.showAdaptiveBanner(this, (RelativeLayout) findViewById(R.id.publiMain));
        // The exit banner is loaded only after five minutes since the first run, as computed by
        // isFirstRunWaitOver.
        if (isFirstRunWaitOver()) {
            AdManager.loadExitBanner(this);
        }
        // The database is installed until primera2.5 reads N. The flag is written only after a
        // successful install, so a failure shows the error and the install is tried again on the
        // next start.
        if (!FuelUtils.getStringPref(prefs, "primera2.5").equals("N")) {
            StationDatabase importer = new StationDatabase(this);
            try {
                importer.installDatabase();
                importer.close();
                FuelUtils.savePref(prefs, "primera2.5", "N");
            } catch (Exception e) {
                importer.close();
                Snackbar.make(getWindow().getDecorView().getRootView(),
                        String.format("" + getResources().getText(R.string.error1), e.toString()), Snackbar.LENGTH_LONG).show();
            }
        }
        checkAppVersion();
        checkPlayServices(this);
        // This instance stays open for the activity's lifetime and is closed in onDestroy or on
        // exit; if opening fails the error is shown and the activity finishes.
        stationDb = new StationDatabase(this);
        try {
            stationDb.openDatabase();
        } catch (Exception openError) {
            Snackbar.make(getWindow().getDecorView().getRootView(),
                    String.format("" + getResources().getText(R.string.error2), openError.toString()), Snackbar.LENGTH_LONG).show();
            finish();
        }
        discounts = FuelUtils.loadDiscounts(prefs, country);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.blanco));
        viewPager = (LockableViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        actionBar = getSupportActionBar();
        setupNavigation();
        setupActionBarIcon();
        // The fields start at 0, so each creation restores the last position saved by
        // onLocationChanged as lat:lon. Strings of 10 characters or fewer are ignored; for example
        // 40.4:-3.7 has 9 characters and is skipped.
        if ((latitude == 0.0d) && (longitude == 0.0d)) {
            String lastPos = FuelUtils.getStringPref(prefs, "latitudlongitud");
            if (!lastPos.equals("") && lastPos.contains(":") && (lastPos.length() > 10)) {
                String[] coords = lastPos.split(":");
                latitude = Double.parseDouble(coords[0]);
                longitude = Double.parseDouble(coords[1]);
            }
        }
        Intent launchIntent = getIntent();
        // A launch with NOTIF set to S opens the price history at most once per calendar day:
        // today is stored as yyyyMMdd before opening, so a restart that reuses the same intent
        // does not open it again.
        if (launchIntent != null && launchIntent.hasExtra("NOTIF")
                && launchIntent.getStringExtra("NOTIF").equals("S")) {
            String lastHandled = FuelUtils.getStringPref(prefs, "LAST_HANDLED_DATE");
            String todayDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
            if (!lastHandled.equals(todayDate)) {
                FuelUtils.savePref(prefs, "LAST_HANDLED_DATE", todayDate);
                Intent historyIntent = new Intent(this, HistoricoPreciosActivity.class);
                startActivity(historyIntent);
                FuelUtils.logAnalyticsEvent(this, "Notif_OPEN");
            }
        }
        showFinalNotice();
        // Back presses go to the exit dialog instead of finishing straight away.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showExitDialog();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The GPS item is kept for updateGpsIcon; it is only available after this inflation.
        gpsMenuItem = menu.findItem(R.id.action_gps);
        updateGpsIcon(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Location updates are stopped and the database closed when the activity is destroyed,
        // including each restart.
        super.onDestroy();
        if (locationTracker != null) {
            locationTracker.stopUpdates();
        }
        stationDb.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int menuItemId = menuItem.getItemId();
        // The GPS icon opens the location dialog and the settings item opens settings through the
        // launcher; both report the event as handled.
        if (menuItemId == R.id.action_gps) {
            showLocationDialog();
            return true;
        }
        if (menuItemId == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            settingsLauncher.launch(intent);
            return true;
        }
        // The home button opens the drawer, then still falls through to super instead of returning
        // true.
        if (menuItemId == android.R.id.home) {
            drawer.openDrawer(Gravity.START);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        // Location updates pause with the activity; onResume restarts them.
        super.onPause();
        if (locationTracker != null) {
            locationTracker.stopUpdates();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 456 from requestLocationPermission is handled; a grant starts tracking
        // and a refusal shows a notice asking for the permission.
        switch (requestCode) {
            case 456:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationTracking();
                } else {
                    FuelUtils.showAlert(hostActivity, getResources().getString(R.string.concedepermiso));
                }
                return;
        }
    }

    @Override
    protected void onResume() {
        // Tracking restarts on every resume. With a network, PriceUpdater decides whether prices
        // need a refresh and the GPS icon is updated; without one only a notice is shown.
        super.onResume();
        startLocationTracking();
        if (FuelUtils.isNetworkAvailable(hostActivity)) {
            PriceUpdater priceUpdater = new PriceUpdater(this);
            priceUpdater.refreshPricesIfNeeded();
            updateGpsIcon(true);
        } else {
            FuelUtils.showAlert(hostActivity, getResources().getString(R.string.nointernet));
        }
    }

    /**
     * Manages a saved position stored under miposicion as lat, lon. With none saved it offers to
     * save the current fix, or says it is not possible when either coordinate is 0. With one saved
     * and a current fix it offers directions, overwrite or delete; with one saved but no fix only
     * directions.
     */
    public void showPositionDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(hostActivity, R.style.AlertTheme);
        builder.setTitle(getResources().getString(R.string.miubicacion));
        if (FuelUtils.getStringPref(prefs, "miposicion").equals("")) {
            if ((getLatitude() == 0.0d) || (getLongitude() == 0.0d)) {
                builder.setMessage(getResources().getString(R.string.ubinoposible));
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            } else {
                builder.setMessage(getResources().getString(R.string.guardarubi));
                builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The comma-separated value is later pasted straight into the maps
                        // destination, so its format must stay lat, lon.
                        FuelUtils.savePref(prefs, "miposicion", getLatitude() + ", " + getLongitude());
                        Snackbar.make(getWindow().getDecorView().getRootView(),
                                getResources().getString(R.string.ubiguardada), Snackbar.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        } else if ((getLatitude() != 0.0d) && (getLongitude() != 0.0d)) {
            builder.setMessage(getResources().getString(R.string.ubiexiste));
            builder.setPositiveButton(getResources().getString(R.string.comollegar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent routeIntent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?daddr=" +
                                    FuelUtils.getStringPref(prefs, "miposicion")));
                    startActivity(routeIntent);
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.guardaubi), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FuelUtils.savePref(prefs, "miposicion", getLatitude() + ", " + getLongitude());
                    Snackbar.make(getWindow().getDecorView().getRootView(),
                            getResources().getString(R.string.ubiactualizada), Snackbar.LENGTH_LONG).show();
                }
            });
            builder.setNeutralButton(getResources().getString(R.string.borrar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FuelUtils.savePref(prefs, "miposicion", "");
                    Snackbar.make(getWindow().getDecorView().getRootView(),
                            getResources().getString(R.string.ubiborrada), Snackbar.LENGTH_LONG).show();
                }
            });
        } else {
            builder.setMessage(getResources().getString(R.string.llegarubi));
            builder.setPositiveButton(getResources().getString(R.string.comollegar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent routeIntent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?daddr=" +
                                    FuelUtils.getStringPref(prefs, "miposicion")));
                    startActivity(routeIntent);
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        builder.show();
    }

    /**
     * Each non-null fix updates the coordinates and is saved as lat:lon for the next start, even
     * (0, 0), which then returns before reloading.
     */
    public void onLocationChanged(Location location, boolean pickedOnMap) {
        if (location == null) {
            return;
        }
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        FuelUtils.savePref(prefs, "latitudlongitud", latitude + ":" + longitude);
        if ((latitude == 0.0 && longitude == 0.0)) {
            return;
        }
        // Stations are only reloaded after moving at least 50 from the last reload position
        double metersMoved = FuelUtils.distanceMeters(latitude, longitude, lastLatitude, lastLongitude);
        if (metersMoved >= 0 && metersMoved < 50) {
            return;
        }
        lastLatitude = latitude;
        lastLongitude = longitude;
        reloadStations();
    }

    /**
     * Cancels the dialog held in the field, not the one passed in.
     */
    private void onUpdateDialogCancel(DialogInterface dialog) {
        this.updateDialog.cancel();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onExitCancel(View view) {
        this.genericDialog.cancel();
    }

    /**
     * The banner is shared: createUpdateDialog and showExitDialog move it into their own layouts,
     * and a null value makes showExitDialog finish without asking.
     */
    public void setAdView(AdView adView) {
        this.adView = adView;
    }

    /**
     * Callers pass an array with the station List at index 2 and the Route at index 3, as
     * showRouteDetail reads them.
     */
    public void setRouteData(Object[] routeData) {
        this.routeData = routeData;
    }

    public void setMapLoaded(boolean mapLoaded) {
        this.mapLoaded = mapLoaded;
    }

    public AdView getAdView() {
        return adView;
    }

    /**
     * Packs fuel code, discount map and the open database in that order; callers index the array
     * by position.
     */
    public Object[] getState() {
        return new Object[]{fuelType, discounts, stationDb};
    }

    public Object[] getRouteData() {
        return routeData;
    }

    public List<Station> getStations() {
        return stations;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public LocationUpdater getLocationTracker() {
        return locationTracker;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Reads routes straight from the database on each call, with no caching.
     */
    public List<Route> getRoutes() {
        return stationDb.loadRoutes();
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Holds fragment instances and titles in two parallel lists filled in tab order; getItem
     * returns those stored instances, which is what the casts in MainActivity rely on.
     */
    static class TabsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void addTab(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every page may have changed, so a data set change
            // recreates all pages.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Both launchers are created in field initialisers, so registration happens during
     * construction, before the activity is started, as registerForActivityResult requires.
     */
    private final androidx.activity.result.ActivityResultLauncher<Intent> settingsLauncher =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), this::onSettingsResult);

    private final androidx.activity.result.ActivityResultLauncher<Intent> searchLauncher =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), this::onSearchResult);
}
