/*
 * Opens SettingsActivity from MainActivity, checks which preferences it shows for the stored
 * country, and checks how leaving turns the discount texts into a stored discount string; it then
 * follows the drawer spinners that restart MainActivity. restartedWith asserts that an activity
 * has finished and started MainActivity again, and returns that intent so the next instance can be
 * built from it.
 */
package com.evvivan.ahorragasolina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Spinner;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Settings (menu and drawer), the discounts they save, and the drawer's country, fuel and day/night pickers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppRun {

    static PreferenceFragmentCompat screen(SettingsActivity settings) {
        // The preference screen is the fragment placed in the activity's content view.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static Intent restartedWith(Activity old) {
        assertTrue(old.isFinishing());
        Intent next = shadowOf(old).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void settingsShowThisCountrysDiscountsAndLeavingSavesThemAndRestartsMain() {
        MainActivity main = startApp();
        // Both the drawer item and the options menu start SettingsActivity for a result; only the
        // second request is kept, to build the screen and to return to.
        main.navigationView.getMenu().performIdentifierAction(R.id.btnConfiguracion, 0);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        // Stored before the screen is built, so both its summary and the saved string read 5%.
        settingsPrefs().edit().putString("desc_CEPSA", "5%").commit();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        PreferenceFragmentCompat screen = screen(settings);
        assertNotNull(screen.findPreference("desc_REPSOL"));
        assertNull(screen.findPreference("categoria_descuentosFR"));
        assertNull(screen.findPreference("categoria_descuentosIT"));
        assertEquals("Precio", screen.findPreference("ordenado").getSummary());
        assertEquals("60", screen.findPreference("deposito").getSummary());
        // The last-update summary is a two-digit, two-digit, four-digit date followed by hours and
        // minutes.
        assertTrue(screen.findPreference("keyultimaact").getSummary().toString()
                .matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        assertNull("consent is not required here", screen.findPreference("keyanuncios"));
        assertNull(screen.findPreference("key_notifications"));
        // The notification preference present here opens the app notification settings screen.
        screen.findPreference("key_notifOreo").performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

        settings.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // Each brand is stored as name#value#type in screen order, with P for percent; CEPSA
        // carries the 5 set above.
        assertTrue(gamePrefs().getString("descuentos", "").startsWith("REPSOL#0#P,CEPSA#5#P,GALP#0#P,"));
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        // MainActivity reads the new discounts when the result arrives and then restarts itself.
        assertEquals(5, main.discounts.get("CEPSA").getValue());
        restartedWith(main);
    }

    @Test
    public void discountsReadPercentOrCentsAndAnythingElseAsNone() {
        gamePrefs().edit().putString("pais", "fr").putString("mode", "dia").commit();
        settingsPrefs().edit().putString("descFR_Intermarché", "5%").putString("descFR_TotalEnergies", " 3 C")
                .putString("descFR_Système U", "12x").putString("descFR_Carrefour Market", "abc").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat screen = screen(settings);
        // With France stored, only the French discount category appears.
        assertNull(screen.findPreference("categoria_descuentosES"));
        // "5%" reads as percent and " 3 C" as cents despite the spaces, while both "12x" and "abc"
        // fall back to 0 percent.
        assertEquals("5 %", screen.findPreference("descFR_Intermarché").getSummary());
        assertEquals("3 cents.", screen.findPreference("descFR_TotalEnergies").getSummary());
        assertEquals("0 %", screen.findPreference("descFR_Système U").getSummary());
        assertEquals("0 %", screen.findPreference("descFR_Carrefour Market").getSummary());

        // The up button also saves before finishing; the French key is used, with C marking cents.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
        assertTrue(gamePrefs().getString("descuentosFR", "").startsWith(
                "Intermarché#5#P,TotalEnergies#3#C,Système U#0#P,Carrefour Market#0#P,"));
    }

    @Test
    public void drawerPickersStoreCountryAndFuelAndTheModeItemSwitchesDayAndNight() {
        MainActivity main = startApp();
        Spinner countries = (Spinner) main.navigationView.getMenu().findItem(R.id.paises_drawer).getActionView();
        // Picking the second country stores "fr" and finishes MainActivity so it can restart.
        countries.setSelection(1);
        waitUntil(main::isFinishing);
        assertEquals("fr", gamePrefs().getString("pais", ""));
        MainActivity france = Robolectric.buildActivity(MainActivity.class, restartedWith(main)).create().get();
        Spinner fuels = (Spinner) france.navigationView.getMenu().findItem(R.id.combustibles_drawer).getActionView();
        // France offers six fuels, with GAZOLE as the default.
        assertEquals(6, fuels.getCount());
        assertEquals("GAZOLE", france.fuelType);
        // The listener is called directly with position 1; the choice is stored per country under
        // combustible_fr and is picked up by the restarted activity.
        fuels.getOnItemSelectedListener().onItemSelected(fuels, null, 1, 1);
        assertEquals("SP95", gamePrefs().getString("combustible_fr", ""));
        MainActivity sp95 = Robolectric.buildActivity(MainActivity.class, restartedWith(france)).create().get();
        assertEquals("SP95", sp95.fuelType);

        // Item 10 offers night mode while day mode is on; choosing it stores "noche" and restarts
        // MainActivity.
        assertEquals("Modo nocturno", sp95.navigationView.getMenu().getItem(10).getTitle());
        sp95.navigationView.getMenu().performIdentifierAction(R.id.opcionMode, 0);
        assertEquals("noche", gamePrefs().getString("mode", ""));
        // The restart applies it through AppCompat's process-wide night mode, which would recreate every
        // activity earlier tests left behind, so the restarted instance is not created here.
        restartedWith(sp95);
    }
}
