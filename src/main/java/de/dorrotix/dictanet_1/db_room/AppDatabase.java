/*
 * Holds the app's single Room database: getDatabase builds it once per process, and each DAO
 * accessor hands out one table's data access object from that instance. Opening an older database
 * file runs the migrations below to reach version 3. The step from 1 to 2 extends HistoryItem and
 * reseeds its row 1 from Person, and the step from 2 to 3 adds MailItem. The migration constants
 * are static fields set when the class is initialized, so they already exist when getDatabase
 * passes them to the builder.
 */
package de.dorrotix.dictanet_1.db_room;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import de.dorrotix.dictanet_1.db_room.dao.BlacklistDao;
import de.dorrotix.dictanet_1.db_room.dao.FTPStatusDao;
import de.dorrotix.dictanet_1.db_room.dao.FilePasswordDao;
import de.dorrotix.dictanet_1.db_room.dao.HistoryDao;
import de.dorrotix.dictanet_1.db_room.dao.MailItemDao;
import de.dorrotix.dictanet_1.db_room.dao.PendingDataAttachmentsDao;
import de.dorrotix.dictanet_1.db_room.dao.PendingDataDao;
import de.dorrotix.dictanet_1.db_room.dao.PersonDao;
import de.dorrotix.dictanet_1.db_room.dao.SubjectDao;

import java.util.Date;

public abstract class AppDatabase extends RoomDatabase {

    /**
     * Declared volatile so that a thread skipping the lock sees a fully built instance, not a
     * half-published reference.
     */
    private static volatile AppDatabase INSTANCE;

    static AppDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    // Uses the application context so the singleton holds no Activity. Room picks
                    // migrations by their from and to versions, not by their order in this list.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                        AppDatabase.class, "dictanet_database")
                        .addMigrations(MIGRATION_0_1, MIGRATION_1_2, MIGRATION_2_3)
                        .build();
                }
            }
        }
        return INSTANCE;
    }

    public abstract PersonDao personDao();
    public abstract HistoryDao historyDao();
    public abstract SubjectDao subjectDao();
    public abstract PendingDataDao pendingDataDao();
    public abstract PendingDataAttachmentsDao pendingDataAttachmentsDao();
    public abstract FTPStatusDao ftpStatusDao();
    public abstract FilePasswordDao filePasswordDao();
    public abstract BlacklistDao blacklistDao();
    public abstract MailItemDao mailItemDao();

    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // mail
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'MailItem' ('msgVisibility' INTEGER NOT NULL," +
                            " 'msgName' TEXT," +
                            " 'msgPosition' INTEGER NOT NULL," +
                            " 'id' INTEGER PRIMARY KEY NOT NULL," +
                            " 'msgHash' INTEGER NOT NULL)"
            );
        }
    };

    /**
     * Runs no statements: going from version 0 to 1 leaves the schema as it is.
     */
    private static final Migration MIGRATION_0_1 = new Migration(0, 1) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {}
    };

    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // add two text columns to HistoryItem
            database.execSQL("ALTER TABLE HistoryItem ADD COLUMN dataCol3 TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE HistoryItem ADD COLUMN dataCol4 TEXT DEFAULT ''");
            // copy row #1 into a new row
            database.execSQL("INSERT INTO HistoryItem SELECT NULL, mode, dataCol1, dataCol2, dataCol3, dataCol4 FROM HistoryItem WHERE id = 1");
            // rewrite row #1 from the Person of type 0
            database.execSQL("REPLACE INTO HistoryItem SELECT 1, 1, " + new Date().getTime() + ", mail, pass, 1 FROM Person WHERE type = 0");
        }
    };
}
