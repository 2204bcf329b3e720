/*
 * Tests the older SQLite layer. DataBase_Helper creates the tables and DataBase_Manager hands out
 * the writable database. The db_Subjects, db_PendingData and db_PendingDataAttachments helpers
 * read and write through it. Before each test the manager's static instance is cleared by
 * reflection and set up again with a new helper. The tests cover the created tables, how subjects
 * are stored, reading and deleting a pending mail with its attachments, and the upgrade of a
 * database at version 27.
 */
package de.dorrotix.dictanet_1.utils.Sql_DataBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.dorrotix.dictanet_1.mail.k9.MailObject;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The older SQLite database "Dictamail.db" that the older screens and the older sender use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OldDataBaseTest {

    @Before
    public void open() throws Exception {
        // DataBase_Manager keeps its first helper for good; each test starts it on its own file
        Field instance = DataBase_Manager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DataBase_Manager.initializeInstance(new DataBase_Helper(RuntimeEnvironment.getApplication()));
    }

    /**
     * Every call opens the database and is paired with one closeWritableDatabase. That is why the
     * upgrade test, which calls this twice, closes twice.
     */
    private static SQLiteDatabase db() {
        return DataBase_Manager.getInstance().openWritableDataBase();
    }

    @Test
    public void helperCreatesItsTablesAndSubjectsAreStoredOncePerContact() {
        List<String> tables = new ArrayList<>();
        // The two excluded tables are the bookkeeping tables that Android and SQLite add
        // themselves. Only the helper's own 11 tables are counted.
        try (Cursor c = db().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        } finally {
            DataBase_Manager.getInstance().closeWritableDatabase();
        }
        assertEquals(11, tables.size());
        assertTrue(tables.contains("dictation_length"));

        // Adding the same name with id 5 at time 2000 returns false, while id 6 returns true. That
        // leaves 2 rows, one for each (name, id) pair.
        assertTrue(db_Subjects.add("Klage Muster", 5, 1000));
        // the same subject again only gets the new time
        assertFalse(db_Subjects.add("Klage Muster", 5, 2000));
        assertTrue(db_Subjects.add("Klage Muster", 6, 3000));
        assertEquals(2, db_Subjects.getCount());
    }

    @Test
    public void pendingMailIsReadWithItsAttachmentsAndDeletedOnceSent() {
        SQLiteDatabase db = db();
        db.execSQL("INSERT INTO pending_mails (_id, mail_subject, mail_text, mail_side, file_destination, receiver_mail, receiver_name, base_file_name)"
                + " VALUES (7, 'Diktat', 'Text', '0', '1', 'kanzlei@example.org', 'Kanzlei', 'diktat_1')");
        // Mail 7 gets two attachments. Attachment 8 has no row in pending_mails.
        db.execSQL("INSERT INTO mail_attachments (mail_id, file_path, sendname) VALUES (7, '/data/a.wav', 'a.wav'), (7, '/data/b.jpg', 'b.jpg'), (8, '/data/c.wav', 'c.wav')");
        // Closed before the db_ helpers read, which keeps the opens and closes paired.
        DataBase_Manager.getInstance().closeWritableDatabase();

        MailObject mail = db_PendingData.get(7);
        assertEquals("kanzlei@example.org", mail.getReceiver().getMail());
        assertEquals(2, mail.getAttachments().size());
        // Attachments come back in insert order, so index 1 is the second one inserted.
        assertEquals("b.jpg", mail.getAttachments().get(1).getSendName());
        // An attachment row alone, with no pending_mails row, gives no mail.
        assertNull(db_PendingData.get(8));

        // as the sender does: a mail still waiting is kept, one taken out of the queue is deleted with its attachments
        assertTrue(db_PendingData.isPending(7));
        // While the mail is still marked pending, deletePendingData leaves it in place. Only after
        // setPendingState(7, false) does it remove the mail and its attachments. Mail 8's
        // attachment stays.
        db_PendingData.deletePendingData(7, false);
        assertTrue(db_PendingData.isPending(7));
        db_PendingData.setPendingState(7, false);
        db_PendingData.deletePendingData(7, false);
        assertNull(db_PendingData.get(7));
        assertEquals(0, db_PendingDataAttachments.getAllRelatedAttachments(7).size());
        assertEquals(1, db_PendingDataAttachments.getAllRelatedAttachments(8).size());
    }

    @Test
    public void databaseOfVersion27GetsTheLaterTablesOnUpgrade() {
        // The file is written at version 27, with only a bare person table, before the manager
        // first opens it. That first open then runs the helper's upgrade.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("Dictamail.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE person (_id INTEGER PRIMARY KEY, name TEXT NOT NULL DEFAULT '')");
        old.setVersion(27);
        old.close();

        List<String> columns = new ArrayList<>();
        try (Cursor c = db().rawQuery("PRAGMA table_info(person)", null)) {
            while (c.moveToNext()) columns.add(c.getString(1));
        }
        try (Cursor c = db().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = 'dictation_length'", null)) {
            assertEquals(1, c.getCount());
        } finally {
            DataBase_Manager.getInstance().closeWritableDatabase();
            DataBase_Manager.getInstance().closeWritableDatabase();
        }
        // The upgrade added the user_pos column to the existing person table.
        assertTrue(columns.contains("user_pos"));
    }
}
