/*
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric), the old kit loader of Crashlytics. No registry
 * serves it. It keeps the kits it is started with and sends nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    private static volatile Fabric singleton;

    private final Context context;
    private final Crashlytics[] kits;

    private Fabric(Context context, Crashlytics[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static Fabric with(Context context, Crashlytics... kits) {
        if (singleton == null) {
            synchronized (Fabric.class) {
                if (singleton == null) {
                    singleton = new Fabric(context == null ? null : context.getApplicationContext(), kits);
                    Log.d("Fabric", "initialized with " + kits.length + " kit(s); nothing is sent");
                }
            }
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    /** The Crashlytics kit Fabric was started with (used by Crashlytics.getInstance()). */
    public static Crashlytics getCrashlytics() {
        if (singleton == null)
            throw new IllegalStateException("Must Initialize Fabric before using singleton()");
        for (Crashlytics kit : singleton.kits) {
            if (kit != null)
                return kit;
        }
        return null;
    }
}
