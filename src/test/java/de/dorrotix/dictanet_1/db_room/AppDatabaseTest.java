package de.dorrotix.dictanet_1.db_room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.db_room.db.HistoryItem;
import de.dorrotix.dictanet_1.db_room.db.PendingData;
import de.dorrotix.dictanet_1.db_room.db.PendingDataAttachments;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.db.Subject;
import de.dorrotix.dictanet_1.db_room.repo.HistoryRepo;
import de.dorrotix.dictanet_1.db_room.repo.PendingDataAttachmentsRepo;
import de.dorrotix.dictanet_1.db_room.repo.PendingDataRepo;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.db_room.repo.SubjectRepo;
import de.dorrotix.dictanet_1.services.SendData;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.eakte.room.RoomHelper;
import de.dorrotix.jHelper.room.AppExecutor;
import de.dorrotix.testsupport.DbTestSupport;
import de.dorrotix.testsupport.TestApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's Room database "dictanet_database" (version 3), used through the repos the started
 * Custom_Application built, as the app uses them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class AppDatabaseTest {

    private Application app;

    @Before
    public void startedApp() {
        app = RuntimeEnvironment.getApplication();
    }

    private static Person contact(String name, String mail, int pos) {
        return new Person(name, mail, "", null, "", Person.Type.CONTACT, pos, Person.Right.MAIL, Person.Right.MAIL, Person.Right.MAIL,
                false, "de-DE", false, false, false);
    }

    /** Reloads the person lists on the disk thread, as the app does (reads may not run on the main thread). */
    private static void reload(PersonRepo repo) throws InterruptedException {
        AppExecutor.getInstance().diskIO().execute(repo::getAllStatic);
        DbTestSupport.drainDiskIO();
    }

    private static List<String> contactNames(PersonRepo repo) {
        List<String> names = new ArrayList<>();
        for (Person p : repo.getPersonListContact()) if (!p.getMail().equals("dummy@dummy.dummy")) names.add(p.getName());
        return names;
    }

    @Test
    public void appStartBuildsEveryRepoOverTheDatabaseAtVersion3() {
        assertNotNull(Custom_Application.getRepoBlackList());
        assertNotNull(Custom_Application.getRepoFilePassword());
        assertNotNull(Custom_Application.getRepoFTPStatus());
        assertNotNull(Custom_Application.getRepoPendingData());
        assertNotNull(Custom_Application.getRepoPendingDataAttachments());
        assertNotNull(RoomHelper.getRepoAddressData());
        assertNotNull(RoomHelper.getRepoDossierData());
        assertNotNull(RoomHelper.getRepoPeriodData());
        assertNotNull(RoomHelper.getRepoCalendarData());
        assertNotNull(RoomHelper.getRepoDossierDocument());
        SupportCheck.version(Custom_Application.getRepoPerson().db, 3);
    }

    @Test
    public void personIsSavedReadUpdatedOrderedByPositionAndDeleted() throws Exception {
        PersonRepo repo = Custom_Application.getRepoPerson();
        DbTestSupport.drainDiskIO();   // first load, which queues the dummy and mail contacts
        DbTestSupport.drainDiskIO();   // ... and their inserts

        repo.insert(contact("Kanzlei Muster", "kanzlei@example.org", 3));
        repo.insert(contact("Notariat Beispiel", "notariat@example.org", 1));
        DbTestSupport.drainDiskIO();
        reload(repo);
        assertEquals(List.of("Notariat Beispiel", "Kanzlei Muster"), contactNames(repo));
        Person kanzlei = PersonRepo.getPersonByName("Kanzlei Muster");
        assertEquals("kanzlei@example.org", kanzlei.getMail());
        assertTrue(kanzlei.getId() > 0);

        // moved to the top of the list with a new address
        repo.update(kanzlei.setMail("post@example.org").setPos(0));
        DbTestSupport.drainDiskIO();
        reload(repo);
        assertEquals(List.of("Kanzlei Muster", "Notariat Beispiel"), contactNames(repo));
        assertEquals("post@example.org", PersonRepo.getPersonByName("Kanzlei Muster").getMail());

        repo.delete(PersonRepo.getPersonByName("Notariat Beispiel"));
        DbTestSupport.drainDiskIO();
        reload(repo);
        assertEquals(List.of("Kanzlei Muster"), contactNames(repo));
        assertSame(PersonRepo.getDummyPerson(), PersonRepo.getPersonByName("Notariat Beispiel"));
    }

    @Test
    public void subjectSuggestionIsFoundAgainForItsContact() throws Exception {
        SubjectRepo repo = new SubjectRepo(app);
        repo.insert(new Subject("Klage", 42, 1000));
        repo.insert(new Subject("Berufung", 42, 2000));
        repo.insert(new Subject("Mahnung", 43, 3000));
        // used again: the stored row gets the current time, no second row
        repo.upsert(42, "Klage");
        repo.upsert(42, "Widerspruch");
        DbTestSupport.drainDiskIO();
        repo.upsert(42, "Klage");
        DbTestSupport.drainDiskIO();

        // last used first, then the others by name
        List<Subject> list = DbTestSupport.awaitValue(repo.getAll(42), l -> l.size() == 3);
        assertEquals("Klage", list.get(0).getSubject());
        assertEquals("Berufung", list.get(1).getSubject());
        assertEquals("Widerspruch", list.get(2).getSubject());
    }

    @Test
    public void pendingDictationIsReadBackWithItsAttachmentsUnderTheirSentNames() throws Exception {
        PersonRepo persons = Custom_Application.getRepoPerson();
        persons.insert(new Person("Anna Berger", "anna@example.org", "", null, "", Person.Type.OWNER, 0, Person.Right.MAIL, Person.Right.MAIL,
                Person.Right.MAIL, false, "de-DE", false, false, false));
        persons.insert(contact("Kanzlei Muster", "kanzlei@example.org", 1));
        DbTestSupport.drainDiskIO();
        reload(persons);
        PendingDataRepo pending = Custom_Application.getRepoPendingData();
        PendingDataAttachmentsRepo attachments = Custom_Application.getRepoPendingDataAttachments();
        // the main screen observes both tables and hands every new list to its repo
        attachments.setDataList(DbTestSupport.awaitValue(attachments.getAll(), l -> true));

        // two files attached on the main screen, stored as Main_Screen_Action_Send stores them
        String guid = "3f2a9c";
        ArrayList<PendingDataAttachments> files = new ArrayList<>();
        for (String name : new String[] { "diktat.wav", "akte.jpg" }) {
            File f = new File(FileManager.temp, name);
            Files.write(f.toPath(), name.getBytes());
            files.add(new PendingDataAttachments(guid, f.getAbsolutePath(), ""));
            attachments.insert(files.get(files.size() - 1));
        }
        PendingData data = new PendingData(PersonRepo.getPersonByName("Kanzlei Muster"), PendingData.Type.DATA, false);
        data.setGuid(guid);
        data.setPriority("0");
        data.setAttachments(files);
        // SendData moves the files into the outbox under the item's names and stores the item
        new SendData.send(app, data, false).execute();
        for (int i = 0; i < 2000 && shadowOf(app).peekNextStartedService() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        DbTestSupport.drainDiskIO();

        // read back from the tables, as the sender does on a later attempt
        pending.setDataList(DbTestSupport.awaitValue(pending.getAll(), l -> l.size() == 1));
        attachments.setDataList(DbTestSupport.awaitValue(attachments.getAll(), l -> l.size() == 2));
        PendingData stored = pending.getData(guid);
        assertEquals("kanzlei@example.org", stored.getReceiverMail());
        stored.setAttachments(PendingDataAttachmentsRepo.getData(guid));
        for (PendingDataAttachments att : stored.getAttachments()) {
            assertEquals(FileManager.out_mail, new File(att.getFilePath()).getParentFile());
            assertTrue(att.getFilePath(), new File(att.getFilePath()).exists());
            assertTrue(att.getSendName(), att.getSendName().startsWith("Sclip_"));
        }

        // once sent it goes with its attachments
        AppExecutor.getInstance().diskIO().execute(() -> pending.deletePendingData(guid, true));
        DbTestSupport.drainDiskIO();
        DbTestSupport.awaitValue(pending.getAll(), List::isEmpty);
        DbTestSupport.awaitValue(attachments.getAll(), List::isEmpty);
    }

    @Test
    public void version1FileIsMigratedToVersion3KeepingItsRows() throws Exception {
        // the file the app's start made is replaced by one of version 1
        DbTestSupport.drainDiskIO();
        DbTestSupport.drainDiskIO();
        DbTestSupport.resetInstance(AppDatabase.class);
        File file = app.getDatabasePath("dictanet_database");
        app.deleteDatabase("dictanet_database");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : SupportCheck.VERSION_1_SCHEMA) old.execSQL(sql);
        old.execSQL("INSERT INTO Person (id, name, mail, pass, type, pos, flg_comm, flg_comm_cur, flg_comm_last, flg_ose, flg_fav, flg_pinned, flg_quality)"
                + " VALUES (1, 'Ich', 'ich@example.org', 'geheim', 0, 0, 2, 2, 2, 0, 1, 0, 1)");
        old.execSQL("INSERT INTO HistoryItem (id, mode, dataCol1, dataCol2) VALUES (1, 0, '1700000000000', '60000')");
        old.execSQL("INSERT INTO Subject (subject, cid, updated) VALUES ('Klage', 1, 1000)");
        old.setVersion(1);
        old.close();

        SubjectRepo subjects = new SubjectRepo(app);
        HistoryRepo history = new HistoryRepo(app);
        assertEquals("Klage", DbTestSupport.awaitValue(subjects.getAll(1), l -> l.size() == 1).get(0).getSubject());
        SupportCheck.version(subjects.db, 3);

        Person[] owner = new Person[1];
        AppExecutor.getInstance().diskIO().execute(() -> owner[0] = subjects.db.personDao().getOwner());
        DbTestSupport.drainDiskIO();
        assertEquals("ich@example.org", owner[0].getMail());

        // 1 -> 2: the dictation row moves to a new row, row 1 becomes the owner's favorite address
        HistoryItem dictation = DbTestSupport.awaitValue(history.getAllDictation(), l -> l.size() == 1).get(0);
        assertEquals(60000, dictation.getLength());
        assertEquals("ich@example.org", HistoryRepo.getFavoriteAddress());
        assertEquals("geheim", HistoryRepo.getFavoriteAddressItem().getPassword());
    }

    /** Checks on the open file and the old schema the migration test starts from. */
    static final class SupportCheck {

        /** Version 1: the tables of version 3 without MailItem, HistoryItem without dataCol3/dataCol4. */
        static final String[] VERSION_1_SCHEMA = {
            "CREATE TABLE IF NOT EXISTS `Person` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `mail` TEXT, `pass` TEXT, `pid` TEXT, `pic` TEXT, `type` INTEGER NOT NULL, `pos` INTEGER NOT NULL, `flg_comm` INTEGER NOT NULL, `flg_comm_cur` INTEGER NOT NULL, `flg_comm_last` INTEGER NOT NULL, `flg_ose` INTEGER NOT NULL, `flg_ose_lang` TEXT, `flg_fav` INTEGER NOT NULL, `flg_pinned` INTEGER NOT NULL, `flg_quality` INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `HistoryItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mode` INTEGER NOT NULL, `dataCol1` TEXT, `dataCol2` TEXT)",
            "CREATE TABLE IF NOT EXISTS `Subject` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subject` TEXT, `cid` INTEGER NOT NULL, `updated` INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `PendingData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `guid` TEXT, `subject` TEXT, `body` TEXT, `receiverMail` TEXT, `receiverName` TEXT, `receiverPwd` TEXT, `fileName` TEXT, `priority` TEXT, `dossier` TEXT, `title` TEXT, `language` TEXT, `creation` TEXT, `side` INTEGER NOT NULL, `destination` INTEGER NOT NULL, `type` INTEGER NOT NULL, `locked` INTEGER NOT NULL, `encrypted` INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `PendingDataAttachments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `guid` TEXT, `filePath` TEXT, `sendName` TEXT)",
            "CREATE TABLE IF NOT EXISTS `FTPStatus` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `guid` TEXT, `status` INTEGER NOT NULL, `local` INTEGER NOT NULL, `remote` INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `FilePassword` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `guid` TEXT, `password` TEXT)",
            "CREATE TABLE IF NOT EXISTS `Blacklist` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `identity` TEXT)",
            "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)",
            "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '00000000000000000000000000000001')",
        };

        /** The open file has this version and carries the identity hash of AppDatabase_Impl. */
        static void version(AppDatabase db, int version) {
            androidx.sqlite.db.SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
            assertEquals(version, sql.getVersion());
            try (Cursor c = sql.query("SELECT identity_hash FROM room_master_table WHERE id = 42")) {
                assertTrue(c.moveToFirst());
                assertEquals("55285b7cf51d4608f232e4d624517065", c.getString(0));
            }
        }
    }
}
