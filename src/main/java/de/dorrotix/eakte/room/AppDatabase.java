/*
 * Keeps one process-wide Room database, built on first request from the application context with
 * double-checked locking, and declares accessors for five DAOs that a concrete subclass supplies.
 * getInstance returns null until getDatabase has run once.
 */
package de.dorrotix.eakte.room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import de.dorrotix.eakte.room.dao.AddressDataDao;
import de.dorrotix.eakte.room.dao.CalendarDataDao;
import de.dorrotix.eakte.room.dao.DossierDataDao;
import de.dorrotix.eakte.room.dao.DossierDocumentDao;
import de.dorrotix.eakte.room.dao.PeriodDataDao;

public abstract class AppDatabase extends RoomDatabase {
    /**
     * Volatile so a thread passing the unlocked null check sees a fully built instance.
     */
    private static volatile AppDatabase INSTANCE; // = null

    public static AppDatabase getInstance() {
        return INSTANCE;
    }

    static AppDatabase getDatabase(final Context ctx) {
        if(INSTANCE == null) {
            synchronized (AppDatabase.class) {
                // Re-checked under the lock so two threads racing past the first check build only
                // one database.
                if(INSTANCE == null) {
                    // Uses the application context rather than the caller's, and opens stores at
                    // version 0 through MIGRATION_0_1.
                    INSTANCE = Room.databaseBuilder(
                            ctx.getApplicationContext(),
                            AppDatabase.class,
                            "db_module_eAkte"
                    )
                    .addMigrations(MIGRATION_0_1)
                    .build();
                }
            }
        }
        return INSTANCE;
    }

    public abstract AddressDataDao addressDataDao();
    public abstract CalendarDataDao calendarDataDao();
    public abstract DossierDataDao dossierDataDao();
    public abstract DossierDocumentDao dossierDocumentDao();
    public abstract PeriodDataDao periodDataDao();

    private static final Migration MIGRATION_0_1 = new Migration(0, 1) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // no schema changes
        }
    };
}
