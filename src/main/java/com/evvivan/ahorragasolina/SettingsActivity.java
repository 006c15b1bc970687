/*
 * Settings screen whose fragment and summary listener share static fields that onCreate fills
 * before adding the fragment. Each bound preference shows its current value as summary through
 * preferenceSummaryUpdater, both when it is bound and on every change. The fragment keeps only the
 * saved country's discount category and shows the ads-consent entry only when consent is required.
 * It also keeps either the per-app notification settings link or the legacy notification options.
 * Leaving by back or Up runs saveDiscounts, which parses every brand discount for the country into
 * Discount objects, saves them to GamePrefs and finishes with RESULT_OK.
 */
package com.evvivan.ahorragasolina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.core.AdManager;
import app.core.FuelUtils;
import model.Discount;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

public class SettingsActivity extends AppCompatActivity {

    /**
     * The app's own "GamePrefs" store, separate from the default shared preferences that the
     * preference screen reads and writes.
     */
    static SharedPreferences preferences;
    static String country;
    static Activity activity;
    /**
     * True when the consent status is REQUIRED; decides whether the fragment keeps the consent
     * entry.
     */
    static boolean adsRequired;
    /**
     * Cleared on API 26 and up, where notifications are handled through the system app settings.
     */
    static boolean legacyNotifications = true;

    /**
     * Una preferencia Sumarizador de valor que se enlaza a los object preferencia
     * para asegurar que su resumen en la pantalla de las preferencias establecidas refleja
     * el valor corriente.
     */
    private static Preference.OnPreferenceChangeListener preferenceSummaryUpdater = (preference, value) -> {
        String stringValue = value.toString();

        if (preference instanceof ListPreference) {
            // Para object preferencia de tipo lista, con lo que mostramos el valor del campo en el resumen.
            ListPreference listPreference = (ListPreference) preference;
            // findIndexOfValue gives -1 for a value not in the list, which clears the summary.
            int index = listPreference.findIndexOfValue(stringValue);
            preference.setSummary(
                    index >= 0
                            ? listPreference.getEntries()[index]
                            : null);

        } else if ((preference instanceof EditTextPreference)) {
            // Only keys with the current country's prefix are shown as discounts. "5%" shows "5
            // %", "3c" shows "3 cents." and anything unparseable shows "0 %".
            if (country.equals("es") && preference.getKey().startsWith("desc_")) {
                String[] discount = parseDiscount(stringValue);
                preference.setSummary(discount[0] + (discount[1].equals("%") ? " %" : " cents."));
            } else if (country.equals("fr") && preference.getKey().startsWith("descFR_")) {
                String[] discount = parseDiscount(stringValue);
                preference.setSummary(discount[0] + (discount[1].equals("%") ? " %" : " cents."));
            } else if (country.equals("it") && preference.getKey().startsWith("descIT_")) {
                String[] discount = parseDiscount(stringValue);
                preference.setSummary(discount[0] + (discount[1].equals("%") ? " %" : " cents."));
            } else if (preference.getKey().equals("deposito")) {
                preference.setSummary(stringValue);
            }

        } else {
            // Todo lo demas repetimos literalmente lo que lee el campo
            preference.setSummary(stringValue);

            // This entry shows the last price update time, which is read from GamePrefs as
            // milliseconds under "ultact_precios_" plus country. When nothing is stored there, the
            // plain value stays as summary.
            if (preference.getKey().equals("keyultimaact")) {
                String lastActString = FuelUtils.getStringPref(preferences, "ultact_precios_" + country);
                if (!lastActString.equals("")) {
                    long ultimaAct = Long.valueOf(lastActString);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    Date netDate = new Date(ultimaAct);
                    preference.setSummary(dateFormat.format(netDate));
                }
            }

        }
        // Returning true lets the new value be saved.
        return true;
    };

    /**
     * Reads a discount as an integer followed by a unit, "%" or "c", and returns {number, unit};
     * anything else gives {"0", "%"}. Spaces are removed and the text lowercased first, so " 5 C"
     * becomes "5c" and yields {"5", "c"}, while "7x", "%" and "ab%" all give the default.
     */
    private static String[] parseDiscount(String discount) {
        String[] response = {"0", "%"};
        discount = discount.trim().replace(" ", "").toLowerCase();
        // A single character cannot hold both a number and a unit, so it keeps the default; a
        // non-integer number part throws and is caught.
        if (discount.length() > 1) try {
            int descuento = Integer.parseInt(discount.substring(0, discount.length() - 1));
            if (discount.endsWith("%")) {
                response = new String[]{"" + descuento, "%"};
            } else if (discount.endsWith("c")) {
                response = new String[]{"" + descuento, "c"};
            }
        } catch (Exception e) {
            //ignore
        }
        return response;
    }

    /**
     * Enlaza una preferencia para que actualice su resumen
     * con el valor correspondiente de la actividad de preferencias.
     */
    private static void bindPreferenceSummary(Preference preference) {
        // Poner el listener al observador de cambios en la preferencia indicada
        preference.setOnPreferenceChangeListener(preferenceSummaryUpdater);

        // Llama al listener con el valor guardado para mostrar el resumen inicial
        preferenceSummaryUpdater.onPreferenceChange(
                preference,
                androidx.preference.PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The preferences, country and activity must be set before the fragment is created,
        // because onCreatePreferences reads the static fields.
        preferences = getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        activity = this;
        country = FuelUtils.getStringPref(preferences, "pais");

        String modo = FuelUtils.getStringPref(preferences, "mode");
        // 1: modo claro, 2: modo oscuro
        if (modo.equals("dia")) {
            androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES);
        }

        super.onCreate(savedInstanceState);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // Decides whether the fragment keeps the consent entry or removes it.
        SettingsActivity.adsRequired = consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED;

        // From API 26 the fragment replaces the legacy notification and vibration options with a
        // link to the system notification settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SettingsActivity.legacyNotifications = false;
        }

        // Add an onBackPressedCallback
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back saves the discounts and finishes, in place of the default back action.
                saveDiscounts();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // onBackPressed goes through the back dispatcher, so the Up button also runs
            // saveDiscounts.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads each brand's discount text for the current country from the default shared
     * preferences, using "0" when unset, which parseDiscount turns into {"0", "%"}. The unit is
     * stored as "P" for percent and "C" for cents, so "3c" becomes a Discount of 3 with "C". For a
     * country other than es, fr or it the list stays empty and is saved that way.
     */
    public void saveDiscounts() {
        List<Discount> discounts = new ArrayList<>();
        String discount;
        String[] aDiscount;

        if (country.equals("es")) {

            for (String brand : FuelUtils.brandsEs) {
                discount = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("desc_" + brand, "0");
                aDiscount = parseDiscount(discount);
                discounts.add(new Discount(brand, Integer.parseInt(aDiscount[0]), aDiscount[1].equals("%") ? "P" : "C"));
            }

        } else if (country.equals("fr")) {

            for (String brand : FuelUtils.brandsFr) {
                discount = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("descFR_" + brand, "0");
                aDiscount = parseDiscount(discount);
                discounts.add(new Discount(brand, Integer.parseInt(aDiscount[0]), aDiscount[1].equals("%") ? "P" : "C"));
            }

        } else if (country.equals("it")) {

            for (String brand : FuelUtils.brandsIt) {
                discount = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("descIT_" + brand, "0");
                aDiscount = parseDiscount(discount);
                discounts.add(new Discount(brand, Integer.parseInt(aDiscount[0]), aDiscount[1].equals("%") ? "P" : "C"));
            }
        }

        // Saved into GamePrefs for the country; the activity then closes with RESULT_OK for the
        // caller.
        FuelUtils.saveDiscounts(getSharedPreferences("GamePrefs", Context.MODE_PRIVATE), discounts, country);
        setResult(Activity.RESULT_OK, null);
        finish();
    }

    /**
     * A static nested fragment, so it reaches the activity's state only through the static fields.
     */
    public static class SettingsFragment extends androidx.preference.PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            setPreferencesFromResource(R.xml.pref_main, rootKey);

            // Con ello cargamos los valores de las preferencias establecidas en la actividad de preferencias.
            bindPreferenceSummary(findPreference("ordenado"));
            bindPreferenceSummary(findPreference("tipomapa"));
            bindPreferenceSummary(findPreference("deposito"));

            // Each country branch drops the other two countries' discount categories and binds
            // summaries for its own brand keys.
            if (country.equals("es")) {
                PreferenceGroup screen = this.getPreferenceScreen();
                // Remove the discount categories of the other countries.
                PreferenceCategory preferenceCategory = findPreference("categoria_descuentosFR");
                screen.removePreference(preferenceCategory);
                preferenceCategory = findPreference("categoria_descuentosIT");
                screen.removePreference(preferenceCategory);
                for (String brand : FuelUtils.brandsEs) {
                    bindPreferenceSummary(findPreference("desc_" + brand));
                }
            } else if (country.equals("fr")) {
                PreferenceGroup screen = this.getPreferenceScreen();
                // Remove the discount categories of the other countries.
                PreferenceCategory preferenceCategory = findPreference("categoria_descuentosES");
                screen.removePreference(preferenceCategory);
                preferenceCategory = findPreference("categoria_descuentosIT");
                screen.removePreference(preferenceCategory);
                for (String brand : FuelUtils.brandsFr) {
                    bindPreferenceSummary(findPreference("descFR_" + brand));
                }
            } else if (country.equals("it")) {
                PreferenceGroup screen = this.getPreferenceScreen();
                // Remove the discount categories of the other countries.
                PreferenceCategory preferenceCategory = findPreference("categoria_descuentosES");
                screen.removePreference(preferenceCategory);
                preferenceCategory = findPreference("categoria_descuentosFR");
                screen.removePreference(preferenceCategory);
                for (String brand : FuelUtils.brandsIt) {
                    bindPreferenceSummary(findPreference("descIT_" + brand));
                }
            }

            // Binding runs the listener's last-update branch once, so the stored time shows as
            // soon as the screen opens.
            bindPreferenceSummary(findPreference("keyultimaact"));
            Preference preference = findPreference("keyanuncios");
            // Without a consent requirement the ads entry is removed from the "sobre" category;
            // otherwise tapping it asks for consent again through AdManager.
            if (!adsRequired) {
                PreferenceCategory preferenceCategory = findPreference("sobre");
                preferenceCategory.removePreference(preference);
            } else {
                bindPreferenceSummary(findPreference("keyanuncios"));

                preference.setOnPreferenceClickListener(x -> {
                    AdManager.requestConsent(activity);
                    return true;
                });
            }
            Preference notifOreo = findPreference("key_notifOreo");
            Preference notif = findPreference("key_notifications");
            Preference vibra = findPreference("key_vibrate");
            PreferenceCategory catNotif = findPreference("catnotificaciones");
            // On API 26 and up the legacy notification and vibration options are removed and the
            // Oreo entry opens this app's system notification settings; below that only the Oreo
            // entry is removed.
            if (!legacyNotifications) {
                catNotif.removePreference(notif);
                catNotif.removePreference(vibra);
                notifOreo.setOnPreferenceClickListener(x -> {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                    activity.startActivity(intent);
                    return true;
                });
            } else {
                catNotif.removePreference(notifOreo);
            }
        }
    }
}
