package de.dorrotix.testsupport;

import com.google.firebase.FirebaseApp;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.db_room.AppDatabase;

/**
 * The manifest's application for tests. Robolectric starts no content providers, so the work of the
 * manifest's FirebaseInitProvider (FirebaseApp.initializeApp) is done here before onCreate; the
 * Room singleton of an earlier test is dropped so each test's application opens its own file.
 */
public class TestApplication extends Custom_Application {
    @Override
    public void onCreate() {
        try {
            DbTestSupport.resetInstance(AppDatabase.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
