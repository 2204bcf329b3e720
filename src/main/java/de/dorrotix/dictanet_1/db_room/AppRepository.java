/*
 * Base for repositories: fetches the shared database once and exposes it to subclasses.
 */
package de.dorrotix.dictanet_1.db_room;

import android.app.Application;

public class AppRepository {

    protected AppDatabase db;

    public AppRepository(Application application) {
        db = AppDatabase.getDatabase(application);
    }
}
