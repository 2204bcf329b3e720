/*
 * Concrete database: supplies the SQLite open helper whose callback creates, drops and validates
 * five tables at schema version 1, registers those tables for change tracking, and hands out one
 * lazily created DAO per type. Room calls createOpenHelper and createInvalidationTracker while the
 * database initializes; the helper's callback then creates tables on a new file, checks them with
 * onValidateSchema after migrations, and runs onOpen when a connection opens. The DAO getters
 * share this instance's monitor, and clearAllTables empties every table in one transaction before
 * compacting the file.
 */
package de.dorrotix.eakte.room;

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

import de.dorrotix.eakte.room.dao.AddressDataDao;
import de.dorrotix.eakte.room.dao.AddressDataDao_Impl;
import de.dorrotix.eakte.room.dao.CalendarDataDao;
import de.dorrotix.eakte.room.dao.CalendarDataDao_Impl;
import de.dorrotix.eakte.room.dao.DossierDataDao;
import de.dorrotix.eakte.room.dao.DossierDataDao_Impl;
import de.dorrotix.eakte.room.dao.DossierDocumentDao;
import de.dorrotix.eakte.room.dao.DossierDocumentDao_Impl;
import de.dorrotix.eakte.room.dao.PeriodDataDao;
import de.dorrotix.eakte.room.dao.PeriodDataDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field starts null and is set once under this instance's lock; volatile lets the
  // unlocked fast path in the getters see a fully constructed DAO.
  private volatile AddressDataDao _addressDataDao;

  private volatile CalendarDataDao _calendarDataDao;

  private volatile DossierDataDao _dossierDataDao;

  private volatile DossierDocumentDao _dossierDocumentDao;

  private volatile PeriodDataDao _periodDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // Schema version 1. The first hash passed after the delegate equals the value written into
    // room_master_table below, and the library compares the two on open to catch a schema change
    // made without raising the version.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // IF NOT EXISTS makes repeated creation harmless, and AUTOINCREMENT keeps SQLite from
        // reusing ids of deleted rows. Every column except id may hold NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AddressData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT, `uid` TEXT, `name` TEXT, `field03` TEXT, `field04` TEXT, `zip` TEXT, `city` TEXT, `street01` TEXT, `street02` TEXT, `addition` TEXT, `tel01` TEXT, `tel02` TEXT, `tel03` TEXT, `mail` TEXT, `field14` TEXT, `mobil` TEXT, `reference` TEXT, `agent` TEXT, `contact` TEXT, `reference02` TEXT, `reference03` TEXT)");
        // The two date-time columns are INTEGER NOT NULL with no default, so an insert without
        // them fails; validation below expects exactly this nullability.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CalendarData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `dossierNmb` TEXT, `desc` TEXT, `startDateTime` INTEGER NOT NULL, `endDateTime` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `DossierData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `text` TEXT, `color` INTEGER NOT NULL, `type` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `DossierDocument` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `date` TEXT, `desc` TEXT, `cat` TEXT, `ident` TEXT, `catColor` INTEGER NOT NULL, `identColor` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `PeriodData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `reason` TEXT, `dossierNmb` TEXT, `desc` TEXT, `ref` TEXT, `clerk` TEXT, `comment` TEXT, `clerkFrom` TEXT, `pool` TEXT, `note` TEXT, `poolKey` TEXT, `periodEnd` TEXT, `periodStart` TEXT, `done` TEXT)");
        // Holds a single identity row; INSERT OR REPLACE on id 42 overwrites any earlier hash
        // instead of adding a second row.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2f326940b56db2d1f6a6f8eb79aaae1f')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Drops only the five entity tables; room_master_table stays, and its hash is written
        // again when createAllTables runs.
        db.execSQL("DROP TABLE IF EXISTS `AddressData`");
        db.execSQL("DROP TABLE IF EXISTS `CalendarData`");
        db.execSQL("DROP TABLE IF EXISTS `DossierData`");
        db.execSQL("DROP TABLE IF EXISTS `DossierDocument`");
        db.execSQL("DROP TABLE IF EXISTS `PeriodData`");
        // Listeners are told only after every drop has run, so they see the emptied schema; the
        // list is guarded because it may be null.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Forwards to registered callbacks only once a new file already has its tables.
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
        // Stores the connection and starts change tracking before user callbacks run, so callbacks
        // work against a ready database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // Removes full-text sync triggers before any migration touches the tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Expected AddressData layout; capacity 22 matches its column count. Column arguments are
        // name, declared type, NOT NULL flag, primary-key position, default and origin, so id
        // reads as INTEGER, not null, first key column, while each TEXT column is nullable with
        // position 0, meaning not part of the key.
        final HashMap<String, TableInfo.Column> _columnsAddressData = new HashMap<String, TableInfo.Column>(22);
        _columnsAddressData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddressData.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddressData.put("uid", new TableInfo.Column("uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddressData.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddressData.put("field03", new TableInfo.Column("field03", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddressData.put("field04", new TableInfo.Column("field04", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddressData.put("zip", new TableInfo.Column("zip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddressData.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddressData.put("street01", new TableInfo.Column("street01", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddressData.put("street02", new TableInfo.Column("street02", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddressData.put("addition", new TableInfo.Column("addition", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddressData.put("tel01", new TableInfo.Column("tel01", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddressData.put("tel02", new TableInfo.Column("tel02", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddressData.put("tel03", new TableInfo.Column("tel03", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddressData.put("mail", new TableInfo.Column("mail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddressData.put("field14", new TableInfo.Column("field14", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddressData.put("mobil", new TableInfo.Column("mobil", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddressData.put("reference", new TableInfo.Column("reference", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddressData.put("agent", new TableInfo.Column("agent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddressData.put("contact", new TableInfo.Column("contact", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddressData.put("reference02", new TableInfo.Column("reference02", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddressData.put("reference03", new TableInfo.Column("reference03", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are declared, so both expected sets are empty and the live
        // table must have none either.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAddressData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAddressData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAddressData = new TableInfo("AddressData", _columnsAddressData, _foreignKeysAddressData, _indicesAddressData);
        // Reads the live table from the open file; TableInfo equality compares columns, foreign
        // keys and indices.
        final TableInfo _existingAddressData = TableInfo.read(db, "AddressData");
        // The first table that differs ends validation, so the message names only that table with
        // its expected and found layouts, and the library then refuses to open the database.
        if (!_infoAddressData.equals(_existingAddressData)) {
          return new RoomOpenHelper.ValidationResult(false, "AddressData(de.dorrotix.eakte.room.db.AddressData).\n"
                  + " Expected:\n" + _infoAddressData + "\n"
                  + " Found:\n" + _existingAddressData);
        }
        // Same check for CalendarData; here the two date-time columns must be NOT NULL as well as
        // id.
        final HashMap<String, TableInfo.Column> _columnsCalendarData = new HashMap<String, TableInfo.Column>(6);
        _columnsCalendarData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarData.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarData.put("dossierNmb", new TableInfo.Column("dossierNmb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarData.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarData.put("startDateTime", new TableInfo.Column("startDateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarData.put("endDateTime", new TableInfo.Column("endDateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalendarData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCalendarData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCalendarData = new TableInfo("CalendarData", _columnsCalendarData, _foreignKeysCalendarData, _indicesCalendarData);
        final TableInfo _existingCalendarData = TableInfo.read(db, "CalendarData");
        if (!_infoCalendarData.equals(_existingCalendarData)) {
          return new RoomOpenHelper.ValidationResult(false, "CalendarData(de.dorrotix.eakte.room.db.CalendarData).\n"
                  + " Expected:\n" + _infoCalendarData + "\n"
                  + " Found:\n" + _existingCalendarData);
        }
        // For DossierData, color and type are the non-null INTEGER columns besides id.
        final HashMap<String, TableInfo.Column> _columnsDossierData = new HashMap<String, TableInfo.Column>(5);
        _columnsDossierData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDossierData.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDossierData.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDossierData.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDossierData.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDossierData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDossierData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDossierData = new TableInfo("DossierData", _columnsDossierData, _foreignKeysDossierData, _indicesDossierData);
        final TableInfo _existingDossierData = TableInfo.read(db, "DossierData");
        if (!_infoDossierData.equals(_existingDossierData)) {
          return new RoomOpenHelper.ValidationResult(false, "DossierData(de.dorrotix.eakte.room.db.DossierData).\n"
                  + " Expected:\n" + _infoDossierData + "\n"
                  + " Found:\n" + _existingDossierData);
        }
        // For DossierDocument, catColor and identColor are NOT NULL integers, and all five TEXT
        // columns are nullable.
        final HashMap<String, TableInfo.Column> _columnsDossierDocument = new HashMap<String, TableInfo.Column>(8);
        _columnsDossierDocument.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDossierDocument.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDossierDocument.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDossierDocument.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDossierDocument.put("cat", new TableInfo.Column("cat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDossierDocument.put("ident", new TableInfo.Column("ident", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDossierDocument.put("catColor", new TableInfo.Column("catColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDossierDocument.put("identColor", new TableInfo.Column("identColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDossierDocument = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDossierDocument = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDossierDocument = new TableInfo("DossierDocument", _columnsDossierDocument, _foreignKeysDossierDocument, _indicesDossierDocument);
        final TableInfo _existingDossierDocument = TableInfo.read(db, "DossierDocument");
        if (!_infoDossierDocument.equals(_existingDossierDocument)) {
          return new RoomOpenHelper.ValidationResult(false, "DossierDocument(de.dorrotix.eakte.room.db.DossierDocument).\n"
                  + " Expected:\n" + _infoDossierDocument + "\n"
                  + " Found:\n" + _existingDossierDocument);
        }
        // PeriodData keeps periodStart, periodEnd and done as nullable TEXT, so validation expects
        // TEXT for them, not INTEGER.
        final HashMap<String, TableInfo.Column> _columnsPeriodData = new HashMap<String, TableInfo.Column>(14);
        _columnsPeriodData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodData.put("reason", new TableInfo.Column("reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodData.put("dossierNmb", new TableInfo.Column("dossierNmb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodData.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodData.put("ref", new TableInfo.Column("ref", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodData.put("clerk", new TableInfo.Column("clerk", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodData.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodData.put("clerkFrom", new TableInfo.Column("clerkFrom", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodData.put("pool", new TableInfo.Column("pool", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodData.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodData.put("poolKey", new TableInfo.Column("poolKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodData.put("periodEnd", new TableInfo.Column("periodEnd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodData.put("periodStart", new TableInfo.Column("periodStart", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodData.put("done", new TableInfo.Column("done", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPeriodData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPeriodData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPeriodData = new TableInfo("PeriodData", _columnsPeriodData, _foreignKeysPeriodData, _indicesPeriodData);
        final TableInfo _existingPeriodData = TableInfo.read(db, "PeriodData");
        if (!_infoPeriodData.equals(_existingPeriodData)) {
          return new RoomOpenHelper.ValidationResult(false, "PeriodData(de.dorrotix.eakte.room.db.PeriodData).\n"
                  + " Expected:\n" + _infoPeriodData + "\n"
                  + " Found:\n" + _existingPeriodData);
        }
        // Reached only when all five tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2f326940b56db2d1f6a6f8eb79aaae1f", "cf2721b580775631d769cda7d26332ff");
    // Passes the database file name from the configuration; the configuration's factory decides
    // which SQLite implementation opens it, with _openCallback driving create, upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no full-text shadow tables and no views, so both maps are empty; the five names
    // are the tables whose writes notify observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AddressData","CalendarData","DossierData","DossierDocument","PeriodData");
  }

  @Override
  public void clearAllTables() {
    // Rejects main-thread calls, since the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction: if any fails, setTransactionSuccessful is skipped
      // and endTransaction rolls every table back.
      super.beginTransaction();
      // No foreign keys exist between these tables, so the delete order does not matter.
      _db.execSQL("DELETE FROM `AddressData`");
      _db.execSQL("DELETE FROM `CalendarData`");
      _db.execSQL("DELETE FROM `DossierData`");
      _db.execSQL("DELETE FROM `DossierDocument`");
      _db.execSQL("DELETE FROM `PeriodData`");
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not the deletes succeeded, ending the transaction before the file is
      // compacted.
      super.endTransaction();
      // Forces the write-ahead log contents into the main database file; the returned cursor is
      // closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction; if the caller had an outer transaction open,
      // endTransaction above did not finish it and the compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports needing, which
    // the library checks against those the builder supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AddressDataDao.class, AddressDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CalendarDataDao.class, CalendarDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DossierDataDao.class, DossierDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DossierDocumentDao.class, DossierDocumentDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PeriodDataDao.class, PeriodDataDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations exist, so no specs are needed and the next method returns an empty list;
    // the only migration here is the one the builder adds.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public AddressDataDao addressDataDao() {
    // Fast path without locking once the DAO exists.
    if (_addressDataDao != null) {
      return _addressDataDao;
    } else {
      // Locks on the database object, the same monitor the other four getters use, and re-checks
      // so concurrent first calls create a single AddressDataDao_Impl bound to this database.
      synchronized(this) {
        if(_addressDataDao == null) {
          _addressDataDao = new AddressDataDao_Impl(this);
        }
        return _addressDataDao;
      }
    }
  }

  @Override
  public CalendarDataDao calendarDataDao() {
    // Same double-checked creation as addressDataDao: one CalendarDataDao_Impl per database.
    if (_calendarDataDao != null) {
      return _calendarDataDao;
    } else {
      synchronized(this) {
        if(_calendarDataDao == null) {
          _calendarDataDao = new CalendarDataDao_Impl(this);
        }
        return _calendarDataDao;
      }
    }
  }

  @Override
  public DossierDataDao dossierDataDao() {
    // Same pattern: the DossierDataDao_Impl is created once and reused for every later call.
    if (_dossierDataDao != null) {
      return _dossierDataDao;
    } else {
      synchronized(this) {
        if(_dossierDataDao == null) {
          _dossierDataDao = new DossierDataDao_Impl(this);
        }
        return _dossierDataDao;
      }
    }
  }

  @Override
  public DossierDocumentDao dossierDocumentDao() {
    // Same pattern for DossierDocumentDao_Impl.
    if (_dossierDocumentDao != null) {
      return _dossierDocumentDao;
    } else {
      synchronized(this) {
        if(_dossierDocumentDao == null) {
          _dossierDocumentDao = new DossierDocumentDao_Impl(this);
        }
        return _dossierDocumentDao;
      }
    }
  }

  @Override
  public PeriodDataDao periodDataDao() {
    // Same pattern for PeriodDataDao_Impl; because all getters lock on this, a first call here can
    // briefly wait on another getter's first call.
    if (_periodDataDao != null) {
      return _periodDataDao;
    } else {
      synchronized(this) {
        if(_periodDataDao == null) {
          _periodDataDao = new PeriodDataDao_Impl(this);
        }
        return _periodDataDao;
      }
    }
  }
}
