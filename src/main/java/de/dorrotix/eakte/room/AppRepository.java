/*
 * Opens or reuses the shared database and keeps it for subclasses.
 */
package de.dorrotix.eakte.room;

import android.app.Application;

public class AppRepository {
    protected AppDatabase db;

    public AppRepository(Application app) {
        db = AppDatabase.getDatabase(app);
    }
}
