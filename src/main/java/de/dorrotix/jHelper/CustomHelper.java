/*
 * Sets up shared app infrastructure from one Context: log and temp folders, the parser cache path,
 * preferences and crash-reporting identity.
 */
package de.dorrotix.jHelper;

import android.content.Context;

import de.dorrotix.jHelper.mail.provider.Thunderbird_Parser;
import de.dorrotix.jHelper.preferences.SharedPreference;

import java.io.FileNotFoundException;

public class CustomHelper {

    public static void initialize(Context context, boolean isInternal) {

        try {
            Logger.setLogFilePath(context.getExternalFilesDir("logs"));
            FileHelper.setTempDirPath(context.getExternalFilesDir("temp"));
        } catch (FileNotFoundException e) {
            // A missing folder is only printed, and setup continues with the remaining steps.
            e.printStackTrace();
        }

        Thunderbird_Parser.setStoragePath(context.getCacheDir());
        // Preferences must exist before FireBaseHelper runs, because it reads
        // SharedPreference.getInstance.
        SharedPreference.initializeInstance(context);
        FireBaseHelper.initialize(isInternal);
    }
}
