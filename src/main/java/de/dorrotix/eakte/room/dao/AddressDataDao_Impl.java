/*
 * Stores and looks up AddressData rows for the AddressDataDao interface on top of a Room database.
 * The constructor builds one insertion adapter that holds an INSERT OR REPLACE statement and a
 * bind step copying the entity's id and its 21 text fields into it. insert runs that adapter
 * inside a transaction and returns the row id. getData runs a one-argument SELECT by uid, reads
 * every column by name and builds an AddressData from the first row, or returns null. Both methods
 * work on the database handle held in __db.
 */
package de.dorrotix.eakte.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.dorrotix.eakte.room.db.AddressData;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AddressDataDao_Impl implements AddressDataDao {
  // Database handle passed in by the caller; every query and transaction of this class runs on it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insert call, so the statement text from
  // createQuery is not rebuilt per entity.
  private final EntityInsertionAdapter<AddressData> __insertionAdapterOfAddressData;

  // Only keeps the handle and prepares the adapter; nothing touches the database until insert or
  // getData is called.
  public AddressDataDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapter supplies the two parts the insert needs: the SQL text and how one
    // entity fills its placeholders.
    this.__insertionAdapterOfAddressData = new EntityInsertionAdapter<AddressData>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so a new entry gets a fresh key. Any other id
        // replaces the row with that key.
        return "INSERT OR REPLACE INTO `AddressData` (`id`,`type`,`uid`,`name`,`field03`,`field04`,`zip`,`city`,`street01`,`street02`,`addition`,`tel01`,`tel02`,`tel03`,`mail`,`field14`,`mobil`,`reference`,`agent`,`contact`,`reference02`,`reference03`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholder numbers follow the column list of createQuery: 1 is id and 2 to 22 are the
      // text columns in the same order, so adding or moving a column means changing the list and
      // these indices together.
      @Override
      protected void bind(final SupportSQLiteStatement stmt, final AddressData value) {
        // For example, an AddressData with id 0 is bound as 0 and stored under the next free key,
        // while one with id 5 overwrites row 5.
        stmt.bindLong(1, value.getId());
        // A null text field is bound as SQL NULL because bindString does not take null; the same
        // check repeats for every column up to 22.
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        if (value.getUid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUid());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getField03() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getField03());
        }
        if (value.getField04() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getField04());
        }
        if (value.getZip() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getZip());
        }
        if (value.getCity() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCity());
        }
        if (value.getStreet01() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getStreet01());
        }
        if (value.getStreet02() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getStreet02());
        }
        if (value.getAddition() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAddition());
        }
        if (value.getTel01() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTel01());
        }
        if (value.getTel02() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTel02());
        }
        if (value.getTel03() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getTel03());
        }
        if (value.getMail() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMail());
        }
        if (value.getField14() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getField14());
        }
        if (value.getMobil() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getMobil());
        }
        if (value.getReference() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getReference());
        }
        if (value.getAgent() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getAgent());
        }
        if (value.getContact() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getContact());
        }
        if (value.getReference02() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getReference02());
        }
        if (value.getReference03() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getReference03());
        }
      }
    };
  }

  // Writes one address and returns the row id the adapter reports.
  @Override
  public long insert(final AddressData entity) {
    // Throws if called from inside a suspending transaction, before any transaction is opened
    // here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the written row, which is the replaced key when the id was already
      // stored; a failed insert gives -1.
      final long _result = __insertionAdapterOfAddressData.insertAndReturnId(entity);
      // Without this mark, endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs in every case and commits only when the transaction was marked successful; an
      // exception from the insert propagates after the rollback.
      __db.endTransaction();
    }
  }

  // Looks up one address by uid, or returns null when none matches.
  @Override
  public AddressData getData(final String uid) {
    // There is no ORDER BY, so if several rows share a uid, which one comes first is left to
    // SQLite.
    final String _sql = "SELECT * FROM AddressData WHERE uid = ?";
    // Takes a pooled query object sized for one argument; it must be handed back with release,
    // which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null uid binds NULL, and uid = NULL is never true in SQL, so getData(null) returns null.
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    __db.assertNotSuspendingTransaction();
    // false means the cursor is used as it comes rather than copied, and null means the query has
    // no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final AddressData _result;
      // Only the first matching row is read.
      if(_cursor.moveToFirst()) {
        final String _tmpType;
        // Columns are found by name, so their order in the table does not matter; a column that is
        // not in the result throws IllegalArgumentException.
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        // Each column is checked with isNull before getString, so a NULL value becomes a Java
        // null; the same check repeats for every text column below.
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpUid;
        final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getString(_cursorIndexOfUid);
        }
        final String _tmpName;
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpField03;
        final int _cursorIndexOfField03 = CursorUtil.getColumnIndexOrThrow(_cursor, "field03");
        if (_cursor.isNull(_cursorIndexOfField03)) {
          _tmpField03 = null;
        } else {
          _tmpField03 = _cursor.getString(_cursorIndexOfField03);
        }
        final String _tmpField04;
        final int _cursorIndexOfField04 = CursorUtil.getColumnIndexOrThrow(_cursor, "field04");
        if (_cursor.isNull(_cursorIndexOfField04)) {
          _tmpField04 = null;
        } else {
          _tmpField04 = _cursor.getString(_cursorIndexOfField04);
        }
        final String _tmpZip;
        final int _cursorIndexOfZip = CursorUtil.getColumnIndexOrThrow(_cursor, "zip");
        if (_cursor.isNull(_cursorIndexOfZip)) {
          _tmpZip = null;
        } else {
          _tmpZip = _cursor.getString(_cursorIndexOfZip);
        }
        final String _tmpCity;
        final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
        if (_cursor.isNull(_cursorIndexOfCity)) {
          _tmpCity = null;
        } else {
          _tmpCity = _cursor.getString(_cursorIndexOfCity);
        }
        final String _tmpStreet01;
        final int _cursorIndexOfStreet01 = CursorUtil.getColumnIndexOrThrow(_cursor, "street01");
        if (_cursor.isNull(_cursorIndexOfStreet01)) {
          _tmpStreet01 = null;
        } else {
          _tmpStreet01 = _cursor.getString(_cursorIndexOfStreet01);
        }
        final String _tmpStreet02;
        final int _cursorIndexOfStreet02 = CursorUtil.getColumnIndexOrThrow(_cursor, "street02");
        if (_cursor.isNull(_cursorIndexOfStreet02)) {
          _tmpStreet02 = null;
        } else {
          _tmpStreet02 = _cursor.getString(_cursorIndexOfStreet02);
        }
        final String _tmpAddition;
        final int _cursorIndexOfAddition = CursorUtil.getColumnIndexOrThrow(_cursor, "addition");
        if (_cursor.isNull(_cursorIndexOfAddition)) {
          _tmpAddition = null;
        } else {
          _tmpAddition = _cursor.getString(_cursorIndexOfAddition);
        }
        final String _tmpTel01;
        final int _cursorIndexOfTel01 = CursorUtil.getColumnIndexOrThrow(_cursor, "tel01");
        if (_cursor.isNull(_cursorIndexOfTel01)) {
          _tmpTel01 = null;
        } else {
          _tmpTel01 = _cursor.getString(_cursorIndexOfTel01);
        }
        final String _tmpTel02;
        final int _cursorIndexOfTel02 = CursorUtil.getColumnIndexOrThrow(_cursor, "tel02");
        if (_cursor.isNull(_cursorIndexOfTel02)) {
          _tmpTel02 = null;
        } else {
          _tmpTel02 = _cursor.getString(_cursorIndexOfTel02);
        }
        final String _tmpTel03;
        final int _cursorIndexOfTel03 = CursorUtil.getColumnIndexOrThrow(_cursor, "tel03");
        if (_cursor.isNull(_cursorIndexOfTel03)) {
          _tmpTel03 = null;
        } else {
          _tmpTel03 = _cursor.getString(_cursorIndexOfTel03);
        }
        final String _tmpMail;
        final int _cursorIndexOfMail = CursorUtil.getColumnIndexOrThrow(_cursor, "mail");
        if (_cursor.isNull(_cursorIndexOfMail)) {
          _tmpMail = null;
        } else {
          _tmpMail = _cursor.getString(_cursorIndexOfMail);
        }
        final String _tmpField14;
        final int _cursorIndexOfField14 = CursorUtil.getColumnIndexOrThrow(_cursor, "field14");
        if (_cursor.isNull(_cursorIndexOfField14)) {
          _tmpField14 = null;
        } else {
          _tmpField14 = _cursor.getString(_cursorIndexOfField14);
        }
        final String _tmpMobil;
        final int _cursorIndexOfMobil = CursorUtil.getColumnIndexOrThrow(_cursor, "mobil");
        if (_cursor.isNull(_cursorIndexOfMobil)) {
          _tmpMobil = null;
        } else {
          _tmpMobil = _cursor.getString(_cursorIndexOfMobil);
        }
        final String _tmpReference;
        final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
        if (_cursor.isNull(_cursorIndexOfReference)) {
          _tmpReference = null;
        } else {
          _tmpReference = _cursor.getString(_cursorIndexOfReference);
        }
        final String _tmpAgent;
        final int _cursorIndexOfAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "agent");
        if (_cursor.isNull(_cursorIndexOfAgent)) {
          _tmpAgent = null;
        } else {
          _tmpAgent = _cursor.getString(_cursorIndexOfAgent);
        }
        final String _tmpContact;
        final int _cursorIndexOfContact = CursorUtil.getColumnIndexOrThrow(_cursor, "contact");
        if (_cursor.isNull(_cursorIndexOfContact)) {
          _tmpContact = null;
        } else {
          _tmpContact = _cursor.getString(_cursorIndexOfContact);
        }
        final String _tmpReference02;
        final int _cursorIndexOfReference02 = CursorUtil.getColumnIndexOrThrow(_cursor, "reference02");
        if (_cursor.isNull(_cursorIndexOfReference02)) {
          _tmpReference02 = null;
        } else {
          _tmpReference02 = _cursor.getString(_cursorIndexOfReference02);
        }
        final String _tmpReference03;
        final int _cursorIndexOfReference03 = CursorUtil.getColumnIndexOrThrow(_cursor, "reference03");
        if (_cursor.isNull(_cursorIndexOfReference03)) {
          _tmpReference03 = null;
        } else {
          _tmpReference03 = _cursor.getString(_cursorIndexOfReference03);
        }
        // The arguments must follow the order of the AddressData constructor, type first and
        // reference03 last, with id left out.
        _result = new AddressData(_tmpType,_tmpUid,_tmpName,_tmpField03,_tmpField04,_tmpZip,_tmpCity,_tmpStreet01,_tmpStreet02,_tmpAddition,_tmpTel01,_tmpTel02,_tmpTel03,_tmpMail,_tmpField14,_tmpMobil,_tmpReference,_tmpAgent,_tmpContact,_tmpReference02,_tmpReference03);
        // id is not a constructor argument, so it is set after the object is built.
        _result.setId(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
      } else {
        // No row matched the uid.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool, also when reading a
      // column throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Lists no converter classes, so no type converter has to be registered for this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
