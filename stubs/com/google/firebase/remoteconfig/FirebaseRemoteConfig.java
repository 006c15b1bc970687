// Stand-in for Firebase Remote Config, whose values live on Google's servers. Here the values come
// from this machine: the Java system property "remoteconfig.<key>" (for example
// -Dremoteconfig.urlBucketData=http://127.0.0.1:8080/), read each time a getter is called. A key
// with no property answers "" / false / 0, as the real one does for unknown keys, so the app's own
// fallbacks run.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** The properties are read live, so there is nothing to fetch: the task completes with true. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(true);
    }

    public String getString(String key) {
        return System.getProperty("remoteconfig." + key, "");
    }

    public boolean getBoolean(String key) {
        return getString(key).trim().toLowerCase().matches("1|true|t|yes|y|on");
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
