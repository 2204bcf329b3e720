/*
 * Implements the blacklist operations as SQLite statements on the shared RoomDatabase. Inserts go
 * through an insertion adapter that binds an entity's id and identity. Deletes reuse one shared
 * prepared statement, and getAll runs a fresh one-column query on each call. Each write runs in
 * its own transaction, and each method asserts it is not inside a suspending transaction, so the
 * work happens synchronously on the calling thread.
 */
package de.dorrotix.dictanet_1.db_room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.dorrotix.dictanet_1.db_room.db.Blacklist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BlacklistDao_Impl implements BlacklistDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Blacklist> __insertionAdapterOfBlacklist;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public BlacklistDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBlacklist = new EntityInsertionAdapter<Blacklist>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a new key. Because of OR REPLACE,
        // an entity with id 5 overwrites row 5 instead of failing.
        return "INSERT OR REPLACE INTO `Blacklist` (`id`,`identity`) VALUES (nullif(?, 0),?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Blacklist value) {
        stmt.bindLong(1, value.getId());
        if (value.getIdentity() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIdentity());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Blacklist WHERE identity = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(Blacklist b) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the written row. setTransactionSuccessful must come first; otherwise
      // endTransaction rolls the insert back.
      long _result = __insertionAdapterOfBlacklist.insertAndReturnId(b);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(String identity) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is released in the finally block so the next call can reuse it. A null
    // identity binds NULL, and because "= NULL" is never true in SQL, nothing is deleted.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    if (identity == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, identity);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<String> getAll() {
    final String _sql = "SELECT identity FROM Blacklist";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // A NULL identity is added to the list as a null entry. An empty table yields an empty
        // list.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed for this table.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
