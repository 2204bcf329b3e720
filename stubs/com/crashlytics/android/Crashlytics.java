/*
 * Stand-in for the old Fabric Crashlytics kit (com.crashlytics.android.Crashlytics). No registry
 * serves it. It records the user values it is given locally (core) and reports nothing remote.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

public class Crashlytics {

    public final CrashlyticsCore core;

    public Crashlytics() {
        core = new CrashlyticsCore();
    }

    /** The kit Fabric was started with; throws IllegalStateException before Fabric.with(..). */
    public static Crashlytics getInstance() {
        return Fabric.getCrashlytics();
    }
}
