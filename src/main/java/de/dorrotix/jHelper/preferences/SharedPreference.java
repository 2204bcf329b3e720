package de.dorrotix.jHelper.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;

/**
 * The app's default shared preferences behind one instance; initializeInstance must run first
 * (CustomHelper.initialize).
 */
public class SharedPreference {

    private static SharedPreference instance;
    private final SharedPreferences preferences;

    private SharedPreference(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static synchronized void initializeInstance(Context context) {
        if (instance == null) instance = new SharedPreference(context);
    }

    public static synchronized SharedPreference getInstance() {
        return instance;
    }

    /**
     * @return the saved value, null if none is saved
     */
    public String getValueString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * Saving null removes the value.
     */
    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
