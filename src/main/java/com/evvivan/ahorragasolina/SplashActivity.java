/*
 * Runs the app's startup work and then hands off to MainActivity. Inside onCreate it starts a
 * remote config fetch, configures and initializes mobile ads, initializes the maps SDK, creates
 * the notification channel and refreshes the messaging subscription. No layout is set, and the
 * activity finishes as soon as MainActivity starts. The maps renderer result arrives later through
 * onMapsSdkInitialized, which only logs it.
 */
package com.evvivan.ahorragasolina;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import app.core.FuelUtils;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;

public class SplashActivity extends AppCompatActivity implements OnMapsSdkInitializedCallback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FuelUtils.fetchRemoteConfig(SplashActivity.this);

        // Sets a G maximum ad content rating before initialization, so every later ad request made
        // through MobileAds inherits it; the initialization callback ignores its status.
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);
        MobileAds.initialize(SplashActivity.this, (InitializationStatus initializationStatus) ->{});



        // Map service
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);

        // Notification service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            // M_CH_ID1 is the same id the messaging service builds its notifications on, so those
            // notifications use this channel's importance, light and sound.
            String id = "M_CH_ID1";
            CharSequence name = "CHANNEL1";
            String description = this.getResources().getString(R.string.descChannel);
            createChannel(notificationManager, id, name, description);
        }

        FuelUtils.refreshFcmSubscription(getApplicationContext());

        //go to main activity
        startActivity(new Intent(this, MainActivity.class));
        // finish follows startActivity at once, so back from MainActivity does not return here.
        finish();
    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // Only LATEST and LEGACY are handled; any other renderer value logs nothing.
        switch (renderer) {
            case LATEST:
                Log.d("MapsDemo", "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Log.d("MapsDemo", "The legacy version of the renderer is used.");
                break;
        }
    }

    /**
     * Channels exist only from Android 8.0, hence this guard and the SDK_INT check at the call
     * site. Creating a channel again with an existing id updates only its name and description,
     * not its importance or sound.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel(NotificationManager notificationManager, String channelId, CharSequence channelName, String channelDescription) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();
        Uri soundUri = Uri.parse("content://settings/system/notification_sound");

        channel.setDescription(channelDescription);
        channel.enableLights(true);
        channel.setSound(soundUri, attributes);
        channel.setLightColor(Color.BLUE);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }
}
