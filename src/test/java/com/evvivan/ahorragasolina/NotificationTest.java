/*
 * Delivers price pushes to RecibirFirebaseMessagingService as a MESSAGING_EVENT intent and reads
 * back the notification it posts. The tests check its channel, its title, the daily and Monday
 * weekly change text, the alert switches that silence it, and the intent it opens when tapped.
 * SplashActivity is also run to check the notification channel, the "precios" topic subscription
 * and when the messaging token is fetched again. The @Before sets the country to Spain, so the
 * third '@' block of PRICE_DATA is the one read.
 */
package com.evvivan.ahorragasolina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.evvivan.ahorragasolina.util.RecibirFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends AppRun {
    // Italy @ France @ Spain: -, gasoline, diesel now, their day references, their week references.
    private static final String PRICE_DATA = "0-1.9-1.8-1.9-1.8-1.9-1.8@0-1.7-1.6-1.7-1.6-1.7-1.6@0-1.53-1.44-1.50-1.45-1.70-1.20";

    @Before
    public void inSpain() {
        gamePrefs().edit().putString("pais", "es").commit();
    }

    @Test
    public void pricePushPostsTheDailyChangeAndOnMondaysTheWeeklyOne() {
        Notification n = push();
        assertEquals("M_CH_ID1", n.getChannelId());
        assertEquals("Precios de carburantes. Precios en España", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String text = n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        // Spain's block gives gasoline (1.53 − 1.50) / 1.50 = +2.00% and diesel (1.44 − 1.45) /
        // 1.45 = −0.69%.
        assertTrue(text, text.startsWith("Gasolina +2.00% respecto a ayer, diésel -0.69% respecto a ayer\n"));
        boolean monday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
        // The weekly line is expected only when the device clock says Monday: gasoline (1.53 −
        // 1.70) / 1.70 = −10.00%, diesel (1.44 − 1.20) / 1.20 = +20.00%.
        assertEquals(monday, text.contains("Gasolina -10.00% respecto a la semana pasada, diésel +20.00% respecto a la semana pasada"));
    }

    @Test
    public void withBothAlertsOffNothingIsPosted() {
        settingsPrefs().edit().putBoolean("avisoPreciosDiario", false).putBoolean("avisoPreciosSemanal", false).commit();
        assertNull(push());
    }

    @Test
    public void tappingTheNotificationOpensTheHistoryOnceADay() {
        grantLocation();
        // The tap intent carries NOTIF "S". A second activity built from a copy of it starts
        // nothing, so the history opens only once.
        Intent tap = shadowOf(push().contentIntent).getSavedIntent();
        assertEquals("S", tap.getStringExtra("NOTIF"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals(HistoricoPreciosActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent(tap)).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void splashCreatesTheChannelSubscribesAndFetchesTheTokenEvery30Days() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Idling the main looper lets the splash screen's queued work finish before the channel,
        // topic and timestamp are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(notifications().getNotificationChannel("M_CH_ID1"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("precios"));
        long fetched = Long.parseLong(gamePrefs().getString("tokenFCMtime", "0"));
        assertTrue(System.currentTimeMillis() - fetched < 60000);

        // The L suffix matters: 29 × 86400000 overflows an int. Twenty-nine days is under 30, so
        // the stored time must stay unchanged.
        String daysAgo29 = "" + (System.currentTimeMillis() - 29 * 86400000L);
        gamePrefs().edit().putString("tokenFCMtime", daysAgo29).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(daysAgo29, gamePrefs().getString("tokenFCMtime", ""));
    }

    /** Delivers a price push, as FCM does, and answers the notification posted, if any. */
    private static Notification push() {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("tipo", "PRECIOS").putExtra("datos", PRICE_DATA);
        // create() followed by startCommand runs the service's handling of the push. The
        // notification posted with id 0 is returned, or null when nothing was posted.
        Robolectric.buildService(RecibirFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        return shadowOf(notifications()).getNotification(0);
    }

    private static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }
}
