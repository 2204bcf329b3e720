/*
 * Gives crash reports a stable random user id stored in preferences, and tags them with whether
 * the build is internal.
 */
package de.dorrotix.jHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.dorrotix.jHelper.preferences.PrefConstants;
import de.dorrotix.jHelper.preferences.SharedPreference;

import java.util.UUID;

public class FireBaseHelper {

    static void initialize(boolean isInternal) {
        SharedPreference pm = SharedPreference.getInstance();

        // On first run no id is stored, so a random UUID is saved once and reused on later starts.
        if (pm.getValueString(PrefConstants.APP_FIREBASE_KEY) == null)
            pm.save(PrefConstants.APP_FIREBASE_KEY, UUID.randomUUID().toString());

        // The id is read back from preferences, so it matches what was stored.
        FirebaseCrashlytics.getInstance().setUserId(pm.getValueString(PrefConstants.APP_FIREBASE_KEY));
        FirebaseCrashlytics.getInstance().setCustomKey("isInternal", isInternal);
    }
}
