/*
 * Maps Person objects to rows of the Person table and back through one RoomDatabase. Whole-row
 * writes go through three adapters built in the constructor, one for insert, one for delete and
 * one for update. Each single-column change has its own shared statement, which every call
 * acquires, binds, runs and releases. The row-returning queries walk a cursor and build each
 * Person with the one private converter, while the pinned count reads a single number. The
 * blocking methods first check that they are not called inside a suspending transaction;
 * getAllFull instead returns LiveData that runs its query again whenever the Person table changes.
 */
package de.dorrotix.dictanet_1.db_room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.dorrotix.dictanet_1.db_room.db.Person;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room access to the Person table. Each write runs in its own transaction. Lists come back ordered
 * by pos, the place a person was given in the contact list. The single-column updates change one
 * flag or value of the row with that id and leave the rest of the row as it is.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PersonDao_Impl implements PersonDao {
  // The database that every adapter and statement below compiles its SQL against and whose
  // transactions they run in.
  private final RoomDatabase __db;

  // Writes all 16 columns of one Person; its statement is compiled on first use and then reused.
  private final EntityInsertionAdapter<Person> __insertionAdapterOfPerson;

  // Binds only the id, so delete removes whatever row has that key, whatever the Person's other
  // fields hold.
  private final EntityDeletionOrUpdateAdapter<Person> __deletionAdapterOfPerson;

  private final EntityDeletionOrUpdateAdapter<Person> __updateAdapterOfPerson;

  // Each statement from here on has two places: the new value first and the person id second.
  private final SharedSQLiteStatement __preparedStmtOfUpdateQuality;

  private final SharedSQLiteStatement __preparedStmtOfUpdateComm;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCurrentComm;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePassword;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFavorite;

  private final SharedSQLiteStatement __preparedStmtOfUpdateOse;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePosition;

  // Only builds the adapters and statements; no SQL is compiled here, since each statement
  // compiles on its first acquire.
  public PersonDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPerson = new EntityInsertionAdapter<Person>(__db) {
      @Override
      protected String createQuery() {
        // An id of 0 becomes NULL so the database assigns the key. An existing nonzero id makes
        // REPLACE overwrite that row.
        return "INSERT OR REPLACE INTO `Person` (`id`,`name`,`mail`,`pass`,`pid`,`pic`,`type`,`pos`,`flg_comm`,`flg_comm_cur`,`flg_comm_last`,`flg_ose`,`flg_ose_lang`,`flg_fav`,`flg_pinned`,`flg_quality`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final Person value) {
        // Places follow the column list: 1 is id, 2 to 6 the text columns, 7 to 11 the ints, and
        // 12 to 16 the flags and the language.
        stmt.bindLong(1, value.getId());
        // A nullable text field binds SQL NULL when its getter returns null, because bindString
        // rejects null.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getMail() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMail());
        }
        if (value.getPass() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPass());
        }
        if (value.getPid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPid());
        }
        if (value.getPic() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPic());
        }
        // Numeric fields are bound directly; an int widens to long without change.
        stmt.bindLong(7, value.getType());
        stmt.bindLong(8, value.getPos());
        stmt.bindLong(9, value.getFlg_comm());
        stmt.bindLong(10, value.getFlg_comm_cur());
        stmt.bindLong(11, value.getFlg_comm_last());
        // Booleans are stored as 1 for true and 0 for false.
        final int _tmpFlgose = value.getFlg_ose() ? 1 : 0;
        stmt.bindLong(12, _tmpFlgose);
        if (value.getFlg_ose_lang() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getFlg_ose_lang());
        }
        final int _tmpFlgfav = value.getFlg_fav() ? 1 : 0;
        stmt.bindLong(14, _tmpFlgfav);
        final int _tmpFlgpinned = value.getFlg_pinned() ? 1 : 0;
        stmt.bindLong(15, _tmpFlgpinned);
        final int _tmpFlgquality = value.getFlg_quality() ? 1 : 0;
        stmt.bindLong(16, _tmpFlgquality);
      }
    };
    this.__deletionAdapterOfPerson = new EntityDeletionOrUpdateAdapter<Person>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `Person` WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final Person value) {
        // Only the key is bound; a Person whose id matches no row deletes nothing and raises no
        // error.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfPerson = new EntityDeletionOrUpdateAdapter<Person>(__db) {
      @Override
      protected String createQuery() {
        // id is bound first and last, so the matched row keeps its key. An unknown id changes 0
        // rows.
        return "UPDATE OR ABORT `Person` SET `id` = ?,`name` = ?,`mail` = ?,`pass` = ?,`pid` = ?,`pic` = ?,`type` = ?,`pos` = ?,`flg_comm` = ?,`flg_comm_cur` = ?,`flg_comm_last` = ?,`flg_ose` = ?,`flg_ose_lang` = ?,`flg_fav` = ?,`flg_pinned` = ?,`flg_quality` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final Person value) {
        // Places 1 to 16 are bound in the same order as in the insert adapter; place 17 is the
        // WHERE key.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getMail() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMail());
        }
        if (value.getPass() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPass());
        }
        if (value.getPid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPid());
        }
        if (value.getPic() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPic());
        }
        stmt.bindLong(7, value.getType());
        stmt.bindLong(8, value.getPos());
        stmt.bindLong(9, value.getFlg_comm());
        stmt.bindLong(10, value.getFlg_comm_cur());
        stmt.bindLong(11, value.getFlg_comm_last());
        final int _tmpFlgose = value.getFlg_ose() ? 1 : 0;
        stmt.bindLong(12, _tmpFlgose);
        if (value.getFlg_ose_lang() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getFlg_ose_lang());
        }
        final int _tmpFlgfav = value.getFlg_fav() ? 1 : 0;
        stmt.bindLong(14, _tmpFlgfav);
        final int _tmpFlgpinned = value.getFlg_pinned() ? 1 : 0;
        stmt.bindLong(15, _tmpFlgpinned);
        final int _tmpFlgquality = value.getFlg_quality() ? 1 : 0;
        stmt.bindLong(16, _tmpFlgquality);
        // Same id as place 1, so the SET leaves the key as it was and the WHERE finds the row with
        // that key.
        stmt.bindLong(17, value.getId());
      }
    };
    this.__preparedStmtOfUpdateQuality = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Person SET flg_quality = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateComm = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Person SET flg_comm = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCurrentComm = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Person SET flg_comm_cur = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePassword = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Person SET pass = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFavorite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Person SET flg_fav = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateOse = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Person SET flg_ose = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePosition = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Person SET pos = ? WHERE id = ?";
        return _query;
      }
    };
  }

  // Returns the rowid of the written row; the Person passed in is not changed, so a caller wanting
  // the new key must take it from this value.
  @Override
  public long insert(final Person person) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfPerson.insertAndReturnId(person);
      // Without this mark endTransaction rolls the write back, so an exception in the insert
      // leaves the table unchanged.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on every path, also after a throw, so the transaction is never left open.
      __db.endTransaction();
    }
  }

  // Returns nothing, so a caller can't tell whether a row was removed.
  @Override
  public void delete(final Person person) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPerson.handle(person);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the count of changed rows from the adapter, which lets a caller tell a missed id (0)
  // from a success (1).
  @Override
  public int update(final Person person) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final int _total = __updateAdapterOfPerson.handle(person);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Blocks the calling thread for the whole read; an empty table gives an empty list, never null.
  @Override
  public List<Person> getAllStatic() {
    final String _sql = "SELECT * FROM Person ORDER BY pos ASC";
    // No arguments are bound, so the pooled query is used as it comes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not first copied into memory, so it reads from the database as it
    // moves.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sizing by getCount avoids regrowth; moveToNext starts before the first row, so every row
      // is visited once.
      final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_deDorrotixDictanet1DbRoomDbPerson(_cursor));
      }
      return _result;
    } finally {
      // Closing the cursor and returning the query to Room's pool happen even if a row fails to
      // convert.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns at once; the query runs off the caller's thread while the LiveData has observers, and
  // again after each committed change to Person.
  @Override
  public LiveData<List<Person>> getAllFull() {
    final String _sql = "SELECT * FROM Person ORDER BY pos ASC";
    // Held for the life of the LiveData, because the query runs again on every change to Person;
    // released in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false: the query runs without a transaction of its own.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Person"}, false, new Callable<List<Person>>() {
      @Override
      public List<Person> call() throws Exception {
        // Only the cursor is closed here; the statement stays held, since the next run needs it
        // again.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_deDorrotixDictanet1DbRoomDbPerson(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Release waits for this Callable to be garbage-collected, so the pooled query is held as
      // long as the LiveData lives.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // There is no ORDER BY, so with several owners SQLite decides which row comes first.
  @Override
  public Person getOwner() {
    // The owner is the person of type 0 (Person.Type.OWNER). No owner gives null; of several only
    // the first row is read.
    final String _sql = "SELECT * FROM Person WHERE type = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Person _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_deDorrotixDictanet1DbRoomDbPerson(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // COUNT(*) gives one row even on an empty table, so the 0 branch is only a fallback; three
  // pinned persons give 3.
  @Override
  public int getSelectedForGalleryCount() {
    // Persons chosen for the main screen gallery are the pinned ones.
    final String _sql = "SELECT COUNT(*) FROM Person WHERE flg_pinned = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateQuality(final long personId, final boolean quality) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateQuality.acquire();
    int _argIndex = 1;
    final int _tmp = quality ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, personId);
    // Binding happens before the transaction begins; the outer finally returns the statement even
    // if the update throws, so the next call can reuse it.
    try {
      __db.beginTransaction();
      try {
        // The count of changed rows is dropped, so an unknown id passes without notice.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateQuality.release(_stmt);
    }
  }

  @Override
  public void updateComm(final long personId, final int comm) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateComm.acquire();
    int _argIndex = 1;
    // The int goes into flg_comm as given; flg_comm_cur and flg_comm_last are not touched.
    _stmt.bindLong(_argIndex, comm);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, personId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateComm.release(_stmt);
    }
  }

  @Override
  public void updateCurrentComm(final long personId, final int comm) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCurrentComm.acquire();
    int _argIndex = 1;
    // Only flg_comm_cur changes; flg_comm keeps its value, so the two can differ.
    _stmt.bindLong(_argIndex, comm);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, personId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateCurrentComm.release(_stmt);
    }
  }

  @Override
  public void updatePassword(final long personId, final String password) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePassword.acquire();
    int _argIndex = 1;
    // A null password sets the column to NULL, which the converter reads back as a null pass.
    if (password == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, password);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, personId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdatePassword.release(_stmt);
    }
  }

  @Override
  public void updateFavorite(final long personId, final boolean favorite) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFavorite.acquire();
    int _argIndex = 1;
    // true is stored as 1 and false as 0, the form the converter expects.
    final int _tmp = favorite ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, personId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateFavorite.release(_stmt);
    }
  }

  @Override
  public void updateOse(final int personId, final boolean ose) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOse.acquire();
    int _argIndex = 1;
    // Only flg_ose changes; flg_ose_lang keeps its stored language.
    final int _tmp = ose ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, personId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateOse.release(_stmt);
    }
  }

  @Override
  public void updatePosition(final long personId, final int index) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePosition.acquire();
    int _argIndex = 1;
    // The new place is stored as given and no other row's pos moves; moving a person to 2 while
    // another already has 2 leaves both at 2, and the ordered reads then return those two in an
    // order SQLite picks.
    _stmt.bindLong(_argIndex, index);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, personId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdatePosition.release(_stmt);
    }
  }

  // No type converters are needed, because every column maps directly to a String, int or boolean.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Builds a Person from the current row. Booleans are stored as 0 or 1.
   */
  private Person __entityCursorConverter_deDorrotixDictanet1DbRoomDbPerson(final Cursor cursor) {
    // Each column is found by name, so the column order of SELECT * doesn't matter; a missing
    // column throws.
    final String _tmpName;
    final int _indexName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
    if (cursor.isNull(_indexName)) {
      _tmpName = null;
    } else {
      _tmpName = cursor.getString(_indexName);
    }
    final String _tmpMail;
    final int _indexMail = CursorUtil.getColumnIndexOrThrow(cursor, "mail");
    if (cursor.isNull(_indexMail)) {
      _tmpMail = null;
    } else {
      _tmpMail = cursor.getString(_indexMail);
    }
    final String _tmpPass;
    final int _indexPass = CursorUtil.getColumnIndexOrThrow(cursor, "pass");
    if (cursor.isNull(_indexPass)) {
      _tmpPass = null;
    } else {
      _tmpPass = cursor.getString(_indexPass);
    }
    final String _tmpPid;
    final int _indexPid = CursorUtil.getColumnIndexOrThrow(cursor, "pid");
    if (cursor.isNull(_indexPid)) {
      _tmpPid = null;
    } else {
      _tmpPid = cursor.getString(_indexPid);
    }
    final String _tmpPic;
    final int _indexPic = CursorUtil.getColumnIndexOrThrow(cursor, "pic");
    if (cursor.isNull(_indexPic)) {
      _tmpPic = null;
    } else {
      _tmpPic = cursor.getString(_indexPic);
    }
    final int _tmpType = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "type"));
    final int _tmpPos = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "pos"));
    final int _tmpFlgcomm = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "flg_comm"));
    final int _tmpFlgcommcur = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "flg_comm_cur"));
    final int _tmpFlgcommlast = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "flg_comm_last"));
    // Any nonzero stored value reads back as true.
    final boolean _tmpFlgose = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "flg_ose")) != 0;
    final String _tmpFlgoselang;
    final int _indexFlgoselang = CursorUtil.getColumnIndexOrThrow(cursor, "flg_ose_lang");
    if (cursor.isNull(_indexFlgoselang)) {
      _tmpFlgoselang = null;
    } else {
      _tmpFlgoselang = cursor.getString(_indexFlgoselang);
    }
    final boolean _tmpFlgfav = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "flg_fav")) != 0;
    final boolean _tmpFlgpinned = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "flg_pinned")) != 0;
    final boolean _tmpFlgquality = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "flg_quality")) != 0;
    // The constructor takes pic before pid, the reverse of their column order, so each must be
    // passed in its own place.
    final Person _entity = new Person(_tmpName,_tmpMail,_tmpPass,_tmpPic,_tmpPid,_tmpType,_tmpPos,_tmpFlgcomm,_tmpFlgcommcur,_tmpFlgcommlast,_tmpFlgose,_tmpFlgoselang,_tmpFlgfav,_tmpFlgpinned,_tmpFlgquality);
    // id is not a constructor argument, so it is set after the object is built.
    _entity.setId(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "id")));
    return _entity;
  }
}
