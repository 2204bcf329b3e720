package de.dorrotix.jHelper.preferences;

/**
 * Preference keys, each prefixed with this class's full name (as in eakte's PrefConstants).
 */
public class PrefConstants {
    private static final String TAG = PrefConstants.class.getName();
    public static final String APP_FIREBASE_KEY = TAG + ".APP_FIREBASE_KEY";
}
