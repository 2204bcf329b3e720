/*
 * Stand-in for the core of the old Fabric Crashlytics kit (com.crashlytics.android.core.CrashlyticsCore).
 * It keeps the user values in this process only; nothing is sent.
 */
package com.crashlytics.android.core;

public class CrashlyticsCore {

    private String userIdentifier;
    private String userName;
    private String userEmail;

    public void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public void setUserName(String name) {
        userName = name;
    }

    public void setUserEmail(String email) {
        userEmail = email;
    }
}
