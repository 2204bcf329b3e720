package de.dorrotix.testsupport;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.db_room.AppDatabase;

/**
 * The manifest's application, started after the Room singleton of an earlier test is dropped, so
 * each test's application opens its own database file (static fields outlive a test under
 * Robolectric). Run with AppStartRunner, which installs the manifest's providers first.
 */
public class TestApplication extends Custom_Application {
    @Override
    public void onCreate() {
        try {
            DbTestSupport.resetInstance(AppDatabase.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
