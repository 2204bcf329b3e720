/*
 * Sets up the app's SQLite database through Room and hands out its data-access objects.
 * createOpenHelper builds a RoomOpenHelper whose delegate creates, drops and validates the nine
 * tables and forwards create and open events to any registered callbacks. The result is wrapped in
 * the open helper made by the factory carried in the DatabaseConfiguration.
 * createInvalidationTracker names the tables watched for changes, and clearAllTables empties them
 * all in one transaction before compacting the file. Each of the nine DAO accessors builds its
 * implementation once, on first call, with this database as its backing store, and then shares
 * that instance with every caller.
 */
package de.dorrotix.dictanet_1.db_room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import de.dorrotix.dictanet_1.db_room.dao.PersonDao;
import de.dorrotix.dictanet_1.db_room.dao.PersonDao_Impl;
import de.dorrotix.dictanet_1.db_room.dao.HistoryDao;
import de.dorrotix.dictanet_1.db_room.dao.HistoryDao_Impl;
import de.dorrotix.dictanet_1.db_room.dao.SubjectDao;
import de.dorrotix.dictanet_1.db_room.dao.SubjectDao_Impl;
import de.dorrotix.dictanet_1.db_room.dao.PendingDataDao;
import de.dorrotix.dictanet_1.db_room.dao.PendingDataDao_Impl;
import de.dorrotix.dictanet_1.db_room.dao.PendingDataAttachmentsDao;
import de.dorrotix.dictanet_1.db_room.dao.PendingDataAttachmentsDao_Impl;
import de.dorrotix.dictanet_1.db_room.dao.FTPStatusDao;
import de.dorrotix.dictanet_1.db_room.dao.FTPStatusDao_Impl;
import de.dorrotix.dictanet_1.db_room.dao.FilePasswordDao;
import de.dorrotix.dictanet_1.db_room.dao.FilePasswordDao_Impl;
import de.dorrotix.dictanet_1.db_room.dao.BlacklistDao;
import de.dorrotix.dictanet_1.db_room.dao.BlacklistDao_Impl;
import de.dorrotix.dictanet_1.db_room.dao.MailItemDao;
import de.dorrotix.dictanet_1.db_room.dao.MailItemDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database "dictanet_database" at schema version 3, with the nine tables its DAOs and
 * migrations use. The CREATE statements follow the column lists of the DAO inserts and of the
 * migrations in AppDatabase; Person takes its columns from the fields of db.Person in their order,
 * with booleans stored as INTEGER. The identity hash is worked out from these tables the way Room does:
 * an MD5 over each table's name, key and columns; the second hash is the MD5 over the CREATE
 * statements. Changing a table means changing its CREATE statement, its validation below and both
 * hashes together.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each of these nine fields caches one DAO, set on first use by its accessor; volatile makes an
  // instance written under the lock visible to threads that later read the field without taking
  // the lock.
  private volatile PersonDao _personDao;

  private volatile HistoryDao _historyDao;

  private volatile SubjectDao _subjectDao;

  private volatile PendingDataDao _pendingDataDao;

  private volatile PendingDataAttachmentsDao _pendingDataAttachmentsDao;

  private volatile FTPStatusDao _ftpStatusDao;

  private volatile FilePasswordDao _filePasswordDao;

  private volatile BlacklistDao _blacklistDao;

  private volatile MailItemDao _mailItemDao;

  // The two strings passed with the delegate are checked against the hash stored in
  // room_master_table when an existing file is opened; if the stored value matches neither,
  // RoomOpenHelper throws an IllegalStateException rather than touching the data.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // Version 3 is where MIGRATION_2_3 ends. A file at 0, 1 or 2 is moved up step by step, then
    // checked by onValidateSchema; the hash in room_master_table is rewritten after that.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      // IF NOT EXISTS on every statement means a rerun over a file that already holds some of
      // these tables creates only the missing ones instead of failing.
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // Only runs on a fresh file. AUTOINCREMENT means ids of deleted rows are not reused.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Person` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `mail` TEXT, `pass` TEXT, `pid` TEXT, `pic` TEXT, `type` INTEGER NOT NULL, `pos` INTEGER NOT NULL, `flg_comm` INTEGER NOT NULL, `flg_comm_cur` INTEGER NOT NULL, `flg_comm_last` INTEGER NOT NULL, `flg_ose` INTEGER NOT NULL, `flg_ose_lang` TEXT, `flg_fav` INTEGER NOT NULL, `flg_pinned` INTEGER NOT NULL, `flg_quality` INTEGER NOT NULL)");
        // mode is the only NOT NULL column besides the key, so an insert must always give it a
        // value, while any of the four data columns may be left NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `HistoryItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mode` INTEGER NOT NULL, `dataCol1` TEXT, `dataCol2` TEXT, `dataCol3` TEXT, `dataCol4` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Subject` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subject` TEXT, `cid` INTEGER NOT NULL, `updated` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `PendingData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `guid` TEXT, `subject` TEXT, `body` TEXT, `receiverMail` TEXT, `receiverName` TEXT, `receiverPwd` TEXT, `fileName` TEXT, `priority` TEXT, `dossier` TEXT, `title` TEXT, `language` TEXT, `creation` TEXT, `side` INTEGER NOT NULL, `destination` INTEGER NOT NULL, `type` INTEGER NOT NULL, `locked` INTEGER NOT NULL, `encrypted` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `PendingDataAttachments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `guid` TEXT, `filePath` TEXT, `sendName` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `FTPStatus` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `guid` TEXT, `status` INTEGER NOT NULL, `local` INTEGER NOT NULL, `remote` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `FilePassword` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `guid` TEXT, `password` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Blacklist` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `identity` TEXT)");
        // msgHash, msgVisibility and msgPosition are NOT NULL integers, so inserting a row without
        // them fails; only msgName may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `MailItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `msgHash` INTEGER NOT NULL, `msgVisibility` INTEGER NOT NULL, `msgPosition` INTEGER NOT NULL, `msgName` TEXT)");
        // room_master_table is not one of the nine entity tables; it holds only the identity row
        // that later opens compare against.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed key 42 keeps exactly one identity row even if this runs
        // twice; the string must equal the first hash handed to RoomOpenHelper below, or the next
        // open of this file fails the identity check.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '55285b7cf51d4608f232e4d624517065')");
      }

      // Drops the same nine tables createAllTables makes but leaves room_master_table in place,
      // where the later INSERT OR REPLACE overwrites its row.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Called only when Room rebuilds the schema destructively; every row is lost.
        db.execSQL("DROP TABLE IF EXISTS `Person`");
        db.execSQL("DROP TABLE IF EXISTS `HistoryItem`");
        db.execSQL("DROP TABLE IF EXISTS `Subject`");
        db.execSQL("DROP TABLE IF EXISTS `PendingData`");
        db.execSQL("DROP TABLE IF EXISTS `PendingDataAttachments`");
        db.execSQL("DROP TABLE IF EXISTS `FTPStatus`");
        db.execSQL("DROP TABLE IF EXISTS `FilePassword`");
        db.execSQL("DROP TABLE IF EXISTS `Blacklist`");
        db.execSQL("DROP TABLE IF EXISTS `MailItem`");
        // mCallbacks can be null when no callback was registered; otherwise each callback is told
        // in list order, after all drops have run, so it sees none of the nine tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Runs once for a new file after createAllTables; it seeds no rows and only forwards the
      // event to callbacks.
      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // The database and its invalidation tracker are set up before any callback runs.
        mDatabase = db;
        // Change tracking is bound to this connection here; without it, writes made through the
        // DAOs would not reach observers of the tables listed in createInvalidationTracker.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Runs before any migration step, removing Room FTS sync triggers that an old file might
      // carry so that a migration can alter tables without firing them.
      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing is restored after migrations, since none of the nine tables created above is an
      // FTS table.
      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      // Compares each table with what the entities expect; the first mismatch returns false and
      // the open fails, with expected and found shapes in the message. Column arguments: name,
      // type, NOT NULL, position in the primary key (0 means not part of it), default value.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Capacity 16 is the Person column count. The whole column map is compared, so a file with
        // one extra column or one missing column fails here just as a wrong type would.
        final HashMap<String, TableInfo.Column> _columnsPerson = new HashMap<String, TableInfo.Column>(16);
        _columnsPerson.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("mail", new TableInfo.Column("mail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("pass", new TableInfo.Column("pass", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("pid", new TableInfo.Column("pid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("pic", new TableInfo.Column("pic", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("pos", new TableInfo.Column("pos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("flg_comm", new TableInfo.Column("flg_comm", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("flg_comm_cur", new TableInfo.Column("flg_comm_cur", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("flg_comm_last", new TableInfo.Column("flg_comm_last", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("flg_ose", new TableInfo.Column("flg_ose", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("flg_ose_lang", new TableInfo.Column("flg_ose_lang", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("flg_fav", new TableInfo.Column("flg_fav", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("flg_pinned", new TableInfo.Column("flg_pinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("flg_quality", new TableInfo.Column("flg_quality", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty, so a foreign key or an index present on Person in the file makes
        // the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPerson = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPerson = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPerson = new TableInfo("Person", _columnsPerson, _foreignKeysPerson, _indicesPerson);
        // TableInfo.read inspects the table as it stands in the file; if Person is missing, the
        // result has no columns and the check below fails.
        final TableInfo _existingPerson = TableInfo.read(db, "Person");
        if (!_infoPerson.equals(_existingPerson)) {
          // RoomOpenHelper turns a false result into an IllegalStateException carrying this text,
          // so the class name in brackets and both shapes show up in the crash message.
          return new RoomOpenHelper.ValidationResult(false, "Person(de.dorrotix.dictanet_1.db_room.db.Person).\n"
                  + " Expected:\n" + _infoPerson + "\n"
                  + " Found:\n" + _existingPerson);
        }
        // A file migrated from version 1 has dataCol3 and dataCol4 with DEFAULT ''. The expected
        // columns give no default, so Room does not compare defaults and such a file still matches.
        final HashMap<String, TableInfo.Column> _columnsHistoryItem = new HashMap<String, TableInfo.Column>(6);
        // A key column must have pk position 1; a file whose HistoryItem id is an ordinary column
        // would not match even if name and type agree.
        _columnsHistoryItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryItem.put("mode", new TableInfo.Column("mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryItem.put("dataCol1", new TableInfo.Column("dataCol1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryItem.put("dataCol2", new TableInfo.Column("dataCol2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryItem.put("dataCol3", new TableInfo.Column("dataCol3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryItem.put("dataCol4", new TableInfo.Column("dataCol4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistoryItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistoryItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistoryItem = new TableInfo("HistoryItem", _columnsHistoryItem, _foreignKeysHistoryItem, _indicesHistoryItem);
        // Returning at the first mismatch means that when Person passed but HistoryItem fails, the
        // later seven tables are never read.
        final TableInfo _existingHistoryItem = TableInfo.read(db, "HistoryItem");
        if (!_infoHistoryItem.equals(_existingHistoryItem)) {
          return new RoomOpenHelper.ValidationResult(false, "HistoryItem(de.dorrotix.dictanet_1.db_room.db.HistoryItem).\n"
                  + " Expected:\n" + _infoHistoryItem + "\n"
                  + " Found:\n" + _existingHistoryItem);
        }
        // cid and updated are declared NOT NULL; a file where either column allows NULL differs
        // only in that flag and still fails.
        final HashMap<String, TableInfo.Column> _columnsSubject = new HashMap<String, TableInfo.Column>(4);
        _columnsSubject.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubject.put("subject", new TableInfo.Column("subject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubject.put("cid", new TableInfo.Column("cid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubject.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSubject = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSubject = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSubject = new TableInfo("Subject", _columnsSubject, _foreignKeysSubject, _indicesSubject);
        final TableInfo _existingSubject = TableInfo.read(db, "Subject");
        if (!_infoSubject.equals(_existingSubject)) {
          return new RoomOpenHelper.ValidationResult(false, "Subject(de.dorrotix.dictanet_1.db_room.db.Subject).\n"
                  + " Expected:\n" + _infoSubject + "\n"
                  + " Found:\n" + _existingSubject);
        }
        // Eighteen columns, matching the CREATE statement; adding a column to the file through a
        // migration without adding it here makes every open fail at this table.
        final HashMap<String, TableInfo.Column> _columnsPendingData = new HashMap<String, TableInfo.Column>(18);
        _columnsPendingData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingData.put("guid", new TableInfo.Column("guid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingData.put("subject", new TableInfo.Column("subject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingData.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingData.put("receiverMail", new TableInfo.Column("receiverMail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingData.put("receiverName", new TableInfo.Column("receiverName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingData.put("receiverPwd", new TableInfo.Column("receiverPwd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingData.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingData.put("priority", new TableInfo.Column("priority", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingData.put("dossier", new TableInfo.Column("dossier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingData.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingData.put("language", new TableInfo.Column("language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingData.put("creation", new TableInfo.Column("creation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingData.put("side", new TableInfo.Column("side", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingData.put("destination", new TableInfo.Column("destination", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingData.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingData.put("locked", new TableInfo.Column("locked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // locked and encrypted are NOT NULL integers, so a row cannot leave either unset.
        _columnsPendingData.put("encrypted", new TableInfo.Column("encrypted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPendingData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPendingData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPendingData = new TableInfo("PendingData", _columnsPendingData, _foreignKeysPendingData, _indicesPendingData);
        final TableInfo _existingPendingData = TableInfo.read(db, "PendingData");
        if (!_infoPendingData.equals(_existingPendingData)) {
          return new RoomOpenHelper.ValidationResult(false, "PendingData(de.dorrotix.dictanet_1.db_room.db.PendingData).\n"
                  + " Expected:\n" + _infoPendingData + "\n"
                  + " Found:\n" + _existingPendingData);
        }
        // Four columns, none NOT NULL apart from the key; dropping sendName from the file would
        // leave three and fail the map comparison.
        final HashMap<String, TableInfo.Column> _columnsPendingDataAttachments = new HashMap<String, TableInfo.Column>(4);
        _columnsPendingDataAttachments.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingDataAttachments.put("guid", new TableInfo.Column("guid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingDataAttachments.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingDataAttachments.put("sendName", new TableInfo.Column("sendName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPendingDataAttachments = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPendingDataAttachments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPendingDataAttachments = new TableInfo("PendingDataAttachments", _columnsPendingDataAttachments, _foreignKeysPendingDataAttachments, _indicesPendingDataAttachments);
        final TableInfo _existingPendingDataAttachments = TableInfo.read(db, "PendingDataAttachments");
        if (!_infoPendingDataAttachments.equals(_existingPendingDataAttachments)) {
          return new RoomOpenHelper.ValidationResult(false, "PendingDataAttachments(de.dorrotix.dictanet_1.db_room.db.PendingDataAttachments).\n"
                  + " Expected:\n" + _infoPendingDataAttachments + "\n"
                  + " Found:\n" + _existingPendingDataAttachments);
        }
        // local and remote are declared INTEGER; a file holding either as TEXT would fail, because
        // the declared types are part of what is compared.
        final HashMap<String, TableInfo.Column> _columnsFTPStatus = new HashMap<String, TableInfo.Column>(5);
        _columnsFTPStatus.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFTPStatus.put("guid", new TableInfo.Column("guid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFTPStatus.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFTPStatus.put("local", new TableInfo.Column("local", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFTPStatus.put("remote", new TableInfo.Column("remote", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFTPStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFTPStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFTPStatus = new TableInfo("FTPStatus", _columnsFTPStatus, _foreignKeysFTPStatus, _indicesFTPStatus);
        final TableInfo _existingFTPStatus = TableInfo.read(db, "FTPStatus");
        if (!_infoFTPStatus.equals(_existingFTPStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "FTPStatus(de.dorrotix.dictanet_1.db_room.db.FTPStatus).\n"
                  + " Expected:\n" + _infoFTPStatus + "\n"
                  + " Found:\n" + _existingFTPStatus);
        }
        // Three columns. guid and password are nullable TEXT, so a file that made guid NOT NULL
        // would fail here.
        final HashMap<String, TableInfo.Column> _columnsFilePassword = new HashMap<String, TableInfo.Column>(3);
        _columnsFilePassword.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilePassword.put("guid", new TableInfo.Column("guid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilePassword.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFilePassword = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFilePassword = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFilePassword = new TableInfo("FilePassword", _columnsFilePassword, _foreignKeysFilePassword, _indicesFilePassword);
        final TableInfo _existingFilePassword = TableInfo.read(db, "FilePassword");
        if (!_infoFilePassword.equals(_existingFilePassword)) {
          return new RoomOpenHelper.ValidationResult(false, "FilePassword(de.dorrotix.dictanet_1.db_room.db.FilePassword).\n"
                  + " Expected:\n" + _infoFilePassword + "\n"
                  + " Found:\n" + _existingFilePassword);
        }
        // The smallest table: just the key and one nullable TEXT column. A second column added to
        // the file makes the map sizes differ, two against one, and the check fails.
        final HashMap<String, TableInfo.Column> _columnsBlacklist = new HashMap<String, TableInfo.Column>(2);
        _columnsBlacklist.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlacklist.put("identity", new TableInfo.Column("identity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlacklist = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlacklist = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBlacklist = new TableInfo("Blacklist", _columnsBlacklist, _foreignKeysBlacklist, _indicesBlacklist);
        final TableInfo _existingBlacklist = TableInfo.read(db, "Blacklist");
        if (!_infoBlacklist.equals(_existingBlacklist)) {
          return new RoomOpenHelper.ValidationResult(false, "Blacklist(de.dorrotix.dictanet_1.db_room.db.Blacklist).\n"
                  + " Expected:\n" + _infoBlacklist + "\n"
                  + " Found:\n" + _existingBlacklist);
        }
        // MIGRATION_2_3 creates MailItem with its columns in another order and without
        // AUTOINCREMENT. Neither is compared here: columns are matched by name, and the key only
        // by its position in the primary key.
        final HashMap<String, TableInfo.Column> _columnsMailItem = new HashMap<String, TableInfo.Column>(5);
        _columnsMailItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMailItem.put("msgHash", new TableInfo.Column("msgHash", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMailItem.put("msgVisibility", new TableInfo.Column("msgVisibility", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMailItem.put("msgPosition", new TableInfo.Column("msgPosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMailItem.put("msgName", new TableInfo.Column("msgName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMailItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMailItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMailItem = new TableInfo("MailItem", _columnsMailItem, _foreignKeysMailItem, _indicesMailItem);
        // Reading by name means a file whose MailItem table has gone missing reports no columns
        // rather than throwing, and it fails at the comparison below.
        final TableInfo _existingMailItem = TableInfo.read(db, "MailItem");
        if (!_infoMailItem.equals(_existingMailItem)) {
          return new RoomOpenHelper.ValidationResult(false, "MailItem(de.dorrotix.dictanet_1.db_room.db.MailItem).\n"
                  + " Expected:\n" + _infoMailItem + "\n"
                  + " Found:\n" + _existingMailItem);
        }
        // Reached only when all nine tables matched; a single passing result covers the whole
        // schema.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "55285b7cf51d4608f232e4d624517065", "ac164a3b0c6594e256735d161b929d48");
    // The file name comes from the builder's configuration, and a null name gives a database held
    // only in memory for the life of the helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory is whichever one the builder set; the callback attached above is what drives
    // create, upgrade and open on the helper it returns.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views are declared, so both maps stay empty and change tracking
    // maps each name only to itself.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only changes to these tables notify LiveData observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Person","HistoryItem","Subject","PendingData","PendingDataAttachments","FTPStatus","FilePassword","Blacklist","MailItem");
  }

  // Removes every row but keeps all nine tables and room_master_table, so the schema still
  // validates on the next open.
  @Override
  public void clearAllTables() {
    // Throws IllegalStateException on the main thread unless the builder allowed main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // One transaction for all nine deletes: if any statement throws, setTransactionSuccessful is
      // never reached and every table keeps its rows.
      super.beginTransaction();
      // DELETE leaves sqlite_sequence alone, so on an AUTOINCREMENT table a cleared table whose
      // highest id was 57 hands out 58 next, not 1.
      _db.execSQL("DELETE FROM `Person`");
      _db.execSQL("DELETE FROM `HistoryItem`");
      _db.execSQL("DELETE FROM `Subject`");
      _db.execSQL("DELETE FROM `PendingData`");
      _db.execSQL("DELETE FROM `PendingDataAttachments`");
      _db.execSQL("DELETE FROM `FTPStatus`");
      _db.execSQL("DELETE FROM `FilePassword`");
      _db.execSQL("DELETE FROM `Blacklist`");
      _db.execSQL("DELETE FROM `MailItem`");
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not the deletes succeeded; without a successful mark, the transaction is
      // rolled back here.
      super.endTransaction();
      // A FULL checkpoint copies write-ahead-log pages into the main file so that VACUUM can
      // shrink it; the cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when this call is nested in an
      // outer transaction that is still open after endTransaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation asks for; Room checks this
  // map against the converters given to the builder when the database is set up.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PersonDao.class, PersonDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HistoryDao.class, HistoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SubjectDao.class, SubjectDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PendingDataDao.class, PendingDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PendingDataAttachmentsDao.class, PendingDataAttachmentsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FTPStatusDao.class, FTPStatusDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FilePasswordDao.class, FilePasswordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BlacklistDao.class, BlacklistDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MailItemDao.class, MailItemDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations; upgrades rely only on the migrations added in AppDatabase.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // An empty set, so no spec instances are expected from the builder.
    return _autoMigrationSpecsSet;
  }

  // Ignores the spec map it receives and returns an empty list, so no migration is contributed
  // from here and only those registered through the builder apply.
  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public PersonDao personDao() {
    // Once the DAO exists no lock is taken; the second null check under the lock keeps two threads
    // from each building one.
    if (_personDao != null) {
      // Fast path: a single volatile read without locking, taken on every call after the first.
      return _personDao;
    } else {
      // Every accessor locks the same monitor, this database object, so building one DAO briefly
      // blocks the first call to any of the others.
      synchronized(this) {
        if(_personDao == null) {
          _personDao = new PersonDao_Impl(this);
        }
        // Returned while still holding the lock, so a thread that lost the race gets the instance
        // the winner stored rather than a new one.
        return _personDao;
      }
    }
  }

  // Same lazy pattern as personDao: one HistoryDao_Impl, built with this database, serves every
  // caller for the life of this object.
  @Override
  public HistoryDao historyDao() {
    if (_historyDao != null) {
      return _historyDao;
    } else {
      synchronized(this) {
        if(_historyDao == null) {
          _historyDao = new HistoryDao_Impl(this);
        }
        return _historyDao;
      }
    }
  }

  // Built on first call and then reused; callers on any thread receive the same SubjectDao_Impl.
  @Override
  public SubjectDao subjectDao() {
    if (_subjectDao != null) {
      return _subjectDao;
    } else {
      synchronized(this) {
        if(_subjectDao == null) {
          _subjectDao = new SubjectDao_Impl(this);
        }
        return _subjectDao;
      }
    }
  }

  // The PendingDataDao_Impl instance is bound to this database, so every caller's queries go
  // through the same open helper and the same change tracking.
  @Override
  public PendingDataDao pendingDataDao() {
    if (_pendingDataDao != null) {
      return _pendingDataDao;
    } else {
      synchronized(this) {
        if(_pendingDataDao == null) {
          _pendingDataDao = new PendingDataDao_Impl(this);
        }
        return _pendingDataDao;
      }
    }
  }

  // Lazily built once; a second check under the lock keeps two racing threads from each making a
  // PendingDataAttachmentsDao_Impl.
  @Override
  public PendingDataAttachmentsDao pendingDataAttachmentsDao() {
    if (_pendingDataAttachmentsDao != null) {
      return _pendingDataAttachmentsDao;
    } else {
      synchronized(this) {
        if(_pendingDataAttachmentsDao == null) {
          _pendingDataAttachmentsDao = new PendingDataAttachmentsDao_Impl(this);
        }
        return _pendingDataAttachmentsDao;
      }
    }
  }

  // Same double-checked pattern; the field stays null until the first call, so building this
  // database creates no FTPStatusDao_Impl on its own.
  @Override
  public FTPStatusDao ftpStatusDao() {
    if (_ftpStatusDao != null) {
      return _ftpStatusDao;
    } else {
      synchronized(this) {
        if(_ftpStatusDao == null) {
          _ftpStatusDao = new FTPStatusDao_Impl(this);
        }
        return _ftpStatusDao;
      }
    }
  }

  // Built on first use and shared afterwards; later calls never take the lock.
  @Override
  public FilePasswordDao filePasswordDao() {
    if (_filePasswordDao != null) {
      return _filePasswordDao;
    } else {
      synchronized(this) {
        if(_filePasswordDao == null) {
          _filePasswordDao = new FilePasswordDao_Impl(this);
        }
        return _filePasswordDao;
      }
    }
  }

  // One BlacklistDao_Impl per database object, made lazily under the shared lock.
  @Override
  public BlacklistDao blacklistDao() {
    if (_blacklistDao != null) {
      return _blacklistDao;
    } else {
      synchronized(this) {
        if(_blacklistDao == null) {
          _blacklistDao = new BlacklistDao_Impl(this);
        }
        return _blacklistDao;
      }
    }
  }

  // The last of the nine accessors, with the same pattern; the MailItemDao_Impl it returns works
  // on the MailItem table that onValidateSchema checked at open.
  @Override
  public MailItemDao mailItemDao() {
    if (_mailItemDao != null) {
      return _mailItemDao;
    } else {
      synchronized(this) {
        if(_mailItemDao == null) {
          _mailItemDao = new MailItemDao_Impl(this);
        }
        return _mailItemDao;
      }
    }
  }
}
