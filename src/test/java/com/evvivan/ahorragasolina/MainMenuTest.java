/*
 * Drives MainActivity under Robolectric to check the About tab's links, the navigation drawer
 * actions, the back-button exit flow, the update notices switched on by remoteconfig.* system
 * properties, and the space kept for the ad banner. The helpers read back what the activity
 * launched (opened), move to the About page (aboutTab) and fetch the latest dialog (notice). Tests
 * that set a remoteconfig property depend on clearRemoteConfig running afterwards, so the next
 * test's fresh activity does not show that notice.
 */
package com.evvivan.ahorragasolina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity's About tab and drawer links, the exit flow, the Remote Config notices and the ads space. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends AppRun {

    /**
     * System properties belong to the whole process. Without clearing them, a minimum version or
     * final notice set in one test would appear in every later test's activity.
     */
    @After
    public void clearRemoteConfig() {
        System.clearProperty("remoteconfig.versionMinima");
        System.clearProperty("remoteconfig.avisoFinal");
        System.clearProperty("remoteconfig.packageNuevo");
    }

    static String opened(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(next.getAction())) {
            next = next.getParcelableExtra(Intent.EXTRA_INTENT);
            return next.getAction() + " " + next.getStringExtra(Intent.EXTRA_TEXT);
        }
        return next.getDataString();
    }

    static View aboutTab(MainActivity main) {
        // Page 4 is the About tab. Its fragment's view may not exist right after the page change,
        // so the helper waits until getView() is non-null before returning it.
        main.viewPager.setCurrentItem(4);
        waitUntil(() -> main.tabsAdapter.getItem(4).getView() != null);
        return main.tabsAdapter.getItem(4).getView();
    }

    /** As a user who has already answered the notifications question. */
    static void notificationsAsked() {
        // Stores "N" under this key before start. Tests that later assert no dialog is open call
        // this first.
        gamePrefs().edit().putString("solicitaPermiso2.5.1", "N").commit();
    }

    static void assertNoDialogOpen() {
        // getShownDialogs also lists dialogs that have since been dismissed. So the check is that
        // each one is no longer showing, not that the list is empty.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    static MainActivity newMain() {
        // Location is granted, and then only create() runs. The notice tests look for their dialog
        // straight after this.
        grantLocation();
        return Robolectric.buildActivity(MainActivity.class).create().get();
    }

    static AlertDialog notice() {
        // Returns null when no dialog has been shown yet; versionAbove27 relies on this for the
        // minimum of 27.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void aboutTabAndDrawerRateHelpShareAndOtherApps() {
        MainActivity main = startApp();
        View about = aboutTab(main);
        // Under the es-rES qualifier, zonaLuz shows and the Italian licence stays hidden. The next
        // test checks the reverse with the country set to "it".
        assertEquals(View.VISIBLE, about.findViewById(R.id.zonaLuz).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.licenciait).getVisibility());
        // Any date and time passes, as long as it has the dd/MM/yyyy HH:mm shape after the fixed
        // Spanish prefix.
        assertTrue(((TextView) about.findViewById(R.id.actualizado)).getText().toString()
                .matches("Última actualización de precios: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        // Each click is followed at once by opened(), which takes that click's intent from the
        // queue. Clicks and checks must stay paired in this order.
        about.findViewById(R.id.boton_valora).performClick();
        assertEquals("market://details?id=com.evvivan.ahorragasolina", opened(main));
        about.findViewById(R.id.luz).performClick();
        assertEquals("market://details?id=com.evvivan.ahorraluz", opened(main));
        about.findViewById(R.id.noticias).performClick();
        assertEquals("market://details?id=com.evvivan.misnoticias", opened(main));
        about.findViewById(R.id.share).performClick();
        // The drawer's Share entry must produce this same chooser text.
        String share = Intent.ACTION_SEND + " " + main.getString(R.string.mensashare);
        assertEquals(share, opened(main));
        about.findViewById(R.id.boton_ayuda).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.helpbt1).performClick();
        assertFalse(help.isShowing());

        // Drawer entries are fired through the menu by item id rather than by view clicks.
        // btnInstruc reopens the help dialog, which is detected by its close button being shown.
        main.navigationView.getMenu().performIdentifierAction(R.id.btnInstruc, 0);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.helpbt1).isShown());
        main.navigationView.getMenu().performIdentifierAction(R.id.btnShare, 0);
        assertEquals(share, opened(main));
        main.navigationView.getMenu().performIdentifierAction(R.id.btnMasApps, 0);
        assertEquals("https://play.google.com/store/search?q=pub:evvivan&c=apps", opened(main));
    }

    @Test
    public void aboutTabShowsTheLicenceOnlyInItalyAndTheSpanishAppOnlyWithASpanishLocale() {
        gamePrefs().edit().putString("pais", "it").commit();
        grantLocation();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> main.tabsAdapter != null);
        View about = aboutTab(main);
        assertEquals(View.VISIBLE, about.findViewById(R.id.licenciait).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.zonaLuz).getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.zonanoticias).getVisibility());
    }

    @Test
    public void backShowsTheExitDialogWithTheBannerSpaceNoStaysYesLeaves() {
        // This test sets espera1h to "1" and expects an ad view in the exit dialog.
        // withoutAnExitBanner leaves it unset and expects getAdView() to be null.
        gamePrefs().edit().putString("espera1h", "1").commit();
        MainActivity main = startApp();
        main.getOnBackPressedDispatcher().onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        ViewGroup space = exit.findViewById(R.id.publiSalir);
        // The container is sized to a medium rectangle's height in pixels for this activity's
        // density. The activity's own AdView is moved in as its first child.
        assertEquals(AdSize.MEDIUM_RECTANGLE.getHeightInPixels(main), space.getLayoutParams().height);
        assertSame(main.getAdView(), space.getChildAt(0));
        exit.findViewById(R.id.btnNo).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.getOnBackPressedDispatcher().onBackPressed();
        // The second back press opens a new exit dialog, so getLatestDialog returns that one and
        // not the dismissed one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSi).performClick();
        assertTrue(main.isFinishing());
        assertThrows("the database is closed", IllegalStateException.class, main::getRoutes);
        // The stored position is kept, the user is moved, and pending work is run once. An
        // unchanged latitudlongitud shows that the location updates ended with the exit.
        String position = main.prefs.getString("latitudlongitud", "");
        moveUser(41.0, -3.0);
        waitUntil(() -> true);
        assertEquals("location updates stopped", position, main.prefs.getString("latitudlongitud", ""));
    }

    @Test
    public void withoutAnExitBannerBackFinishesAtOnce() {
        notificationsAsked();
        MainActivity main = startApp();
        assertNull(main.getAdView());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
        assertNoDialogOpen();
    }

    @Test
    public void versionAbove27ShowsTheOutOfDateNoticeUpdateOpensTheStoreCancelFinishes() {
        // The two values fix the threshold: a minimum of 27 shows no notice, while 28 does.
        System.setProperty("remoteconfig.versionMinima", "27");
        newMain();
        assertNull(notice());
        System.setProperty("remoteconfig.versionMinima", "28");
        MainActivity main = newMain();
        assertTrue(notice().isShowing());
        // The positive button opens the app's own store page and finishes the activity.
        click(notice(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.evvivan.ahorragasolina", opened(main));
        assertTrue(main.isFinishing());

        // The property is still 28, so a new activity shows the notice again. Its negative button
        // finishes without starting any activity.
        main = newMain();
        click(notice(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void finalNoticeDownloadsTheNewPackageOrWaits() {
        // With the final notice on, the positive button opens the store page of packageNuevo
        // instead of the app's own.
        System.setProperty("remoteconfig.avisoFinal", "true");
        System.setProperty("remoteconfig.packageNuevo", "com.example.nueva");
        MainActivity main = newMain();
        click(notice(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.example.nueva", opened(main));
        assertTrue(main.isFinishing());

        main = newMain();
        AlertDialog later = notice();
        // The negative button only dismisses this dialog; the activity keeps running.
        click(later, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(later.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void playServicesPassAndTheBannerReservesItsSpace() {
        notificationsAsked();
        MainActivity main = startApp();
        assertNoDialogOpen();
        ViewGroup publi = main.findViewById(R.id.publiMain);
        AdView banner = (AdView) publi.getChildAt(0);
        // The height is set in the container's layout params and equals the banner's AdSize height
        // in pixels for this activity.
        assertTrue(publi.getLayoutParams().height > 0);
        assertEquals(banner.getAdSize().getHeightInPixels(main), publi.getLayoutParams().height);
    }
}
