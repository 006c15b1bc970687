/*
 * Turns price data push messages into a local notification. onMessageReceived keeps only messages
 * whose tipo is PRECIOS and reads the daily and weekly alert settings; the weekly part applies
 * only on Mondays. buildPriceMessage then computes percentage changes for gasoline and diesel from
 * the country's block of the datos payload. showNotification posts the result on channel M_CH_ID1,
 * and tapping it opens MainActivity. Analytics records whether a notification was sent or
 * suppressed by settings.
 */
package com.evvivan.ahorragasolina.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import app.core.FuelUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evvivan.ahorragasolina.MainActivity;
import com.evvivan.ahorragasolina.R;

import java.util.Calendar;

public class RecibirFirebaseMessagingService extends FirebaseMessagingService {
    private SharedPreferences prefs;

    /**
     * datos holds blocks separated by @: fr reads block 1, it reads block 0, and any other country
     * reads block 2. Inside a block, fields separated by - are read at positions 1 to 6. A block
     * with fewer than seven fields or a non-numeric field throws.
     */
    private String buildPriceMessage(String pais, String datos, boolean avisoDiario, boolean semanal) {
        String res = "";
        String[] bloques = datos.split("@");
        String[] gasDieS;
        if (pais.equals("fr")) {
            gasDieS =bloques[1].split("-");
        } else if (pais.equals("it")) {
            gasDieS =bloques[0].split("-");
        } else {
            gasDieS =bloques[2].split("-");
        }

        //comparar con día anterior
        Double pGas = Double.valueOf(gasDieS[1]);
        Double pGasDia = Double.valueOf(gasDieS[3]);
        Double pGasAnt = Double.valueOf(gasDieS[5]);
        Double pDie = Double.valueOf(gasDieS[2]);
        Double pDieDia = Double.valueOf(gasDieS[4]);
        Double pDieAnt = Double.valueOf(gasDieS[6]);
        // Each change is (current / reference - 1) * 100; a current 1.50 against a day reference
        // of 1.47 gives about 2.04. A zero reference makes the double result infinite or NaN.
        double varGas = ((pGas / pGasDia) - 1) * 100;
        double varDie = ((pDie / pDieDia) - 1) * 100;
        double varGasAnt = ((pGas / pGasAnt) - 1) * 100;
        double varDieAnt = ((pDie / pDieAnt) - 1) * 100;

        if(avisoDiario) {
            // The sign is chosen separately and the magnitude is formatted by format2Decimals, so
            // exactly zero shows "+", and -1.3 becomes "-" followed by the formatted 1.3.
            String gasTexto = (varGas >= 0) ? "+" : "-";
            res += String.format("" + getResources().getText(R.string.precioGasDia), gasTexto + FuelUtils.format2Decimals(Math.abs(varGas)) + "%");
            res += ", ";
            String dieTexto = (varDie >= 0) ? "+" : "-";
            res += String.format("" + getResources().getText(R.string.precioDieDia), dieTexto + FuelUtils.format2Decimals(Math.abs(varDie)) + "%");
        }
        if(semanal){
            // The weekly lines always start with a newline, even when the daily part is empty.
            res += "\n";
            String gasTexto = (varGasAnt >= 0) ? "+" : "-";
            res += String.format("" + getResources().getText(R.string.precioGasSem), gasTexto + FuelUtils.format2Decimals(Math.abs(varGasAnt)) + "%");
            res += ", ";
            String dieTexto = (varDieAnt >= 0) ? "+" : "-";
            res += String.format("" + getResources().getText(R.string.precioDieSem), dieTexto + FuelUtils.format2Decimals(Math.abs(varDieAnt)) + "%");
        }
        res += "\n";
        res += getResources().getText(R.string.precioConsulte);

        return res;
    }

    private void showNotification(String mensaje, String pais) {
        boolean vibracion = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_vibrate", false);
        // Any country code other than fr or it uses the precioEnESP title.
        String tituloPais="";
        if(pais.equals("fr"))
            tituloPais=getResources().getString(R.string.precioEnFRA);
        else if(pais.equals("it"))
            tituloPais=getResources().getString(R.string.precioEnITA);
        else
            tituloPais=getResources().getString(R.string.precioEnESP);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "M_CH_ID1")
                        .setSmallIcon(R.drawable.logo_noti)
                        .setContentTitle(getResources().getString(R.string.app_name) + ". " + tituloPais)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(mensaje));
        // Tapping opens MainActivity with extra NOTIF set to S, and auto-cancel removes the
        // notification after the tap.
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra("NOTIF", "S");

        int requestCode = 0;
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
        // target; FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                requestCode,
                resultIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);
        // On Android 8.0 and later the channel's own settings decide sound, lights and vibration,
        // so these builder defaults matter mainly on older versions.
        if (vibracion)
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        else
            mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        mBuilder.setLights(Color.BLUE, 100, 1000);

        boolean avisosSonido = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_notifications", false);
        String sonido = PreferenceManager.getDefaultSharedPreferences(this).getString("key_ringtone", "");
        // A custom sound is set only when sound alerts are on and a ringtone is stored; a null
        // parse falls back to the default notification, then alarm, then ringtone sound.
        if (avisosSonido && !sonido.equals("")) {
            Uri tono = Uri.parse(sonido);
            if (tono == null)
                tono = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (tono == null)
                tono = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (tono == null)
                tono = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

            if(tono!=null)
                mBuilder.setSound(tono);
        }
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is fixed at 0, so each new price alert replaces the previous one.
        mNotifyMgr.notify(0, mBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage rm) {
        // 1. Check if data section from notification is coming in
        if (rm.getData().size() <= 0) {
            return;
        }

        // Messages without a data payload, or whose tipo is not PRECIOS, are dropped silently.
        String tipo = rm.getData().get("tipo");
        if (tipo == null || !tipo.equals("PRECIOS")) {
            return;
        }

        // 3. Check settings, if settings match then build notification
        prefs = getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        boolean avisoDiario = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("avisoPreciosDiario", true);
        boolean avisoSemanal = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("avisoPreciosSemanal", true);

        // The weekly comparison is included only on Mondays by the device's local calendar, and
        // only when the weekly setting is on; both settings default to true.
        Calendar calendar = Calendar.getInstance();
        int dayofweek = calendar.get(Calendar.DAY_OF_WEEK);
        boolean incluirSemanal = false;
        if(avisoSemanal && dayofweek == Calendar.MONDAY) { //lunes
            incluirSemanal = true;
        }

        // When neither part would be shown, the suppression is logged and nothing is posted.
        if (!avisoDiario && !incluirSemanal) {
            // GOOGLE ANALYTICS
            FuelUtils.logAnalyticsEvent(this, "NotifPrecios_NO");
            return;
        }

        // pais from GamePrefs selects both the data block and the title.
        String pais = FuelUtils.getStringPref(prefs, "pais");

        // 4. Process notification data
        String datos = rm.getData().get("datos");
        // A missing or empty datos ends here without logging either analytics event.
        if (datos == null || datos.equals("")) {
            return;
        }

        String msg = buildPriceMessage(pais, datos, avisoDiario, incluirSemanal);
        showNotification(msg, pais);

        // GOOGLE ANALYTICS
        FuelUtils.logAnalyticsEvent(this, "NotifPrecios_SI");
    }
}
