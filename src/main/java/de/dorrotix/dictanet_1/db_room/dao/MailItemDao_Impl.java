/*
 * Stores MailItem rows in a Room database and reads them back, with msgHash as the key for lookup
 * and deletion. Each write runs in its own transaction on the shared RoomDatabase. Inserts and
 * updates go through adapters built once in the constructor. Deletes go through shared statements
 * that are acquired and released on each call. Reads run a SELECT through DBUtil, map each cursor
 * row to a MailItem by column name, and then set the id separately, because the constructor does
 * not take it.
 */
package de.dorrotix.dictanet_1.db_room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.dorrotix.dictanet_1.db_room.db.MailItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class MailItemDao_Impl implements MailItemDao {
  /**
   * Database shared by every adapter and statement below; each write method begins and ends its
   * transaction on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MailItem> __insertionAdapterOfMailItem;

  /**
   * Matches the row by the object's own id, which is bound twice: once as the new id value and
   * once in the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<MailItem> __updateAdapterOfMailItem;

  /**
   * Acquire hands out a compiled statement and release returns it for later calls; the release
   * sits in an outer finally so it still runs when the delete throws.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public MailItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMailItem = new EntityInsertionAdapter<MailItem>(__db) {
      @Override
      protected String createQuery() {
        // An id of 0 is bound as NULL through nullif, so a new object with id 0 is not stored with
        // 0 as its id. OR REPLACE replaces a row that breaks a constraint instead of failing.
        return "INSERT OR REPLACE INTO `MailItem` (`id`,`msgHash`,`msgVisibility`,`msgPosition`,`msgName`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, MailItem value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMsgHash());
        stmt.bindLong(3, value.getMsgVisibility());
        stmt.bindLong(4, value.getMsgPosition());
        // msgName is the only nullable value here; a null name is bound as SQL NULL, and only a
        // non-null name takes the string path.
        if (value.getMsgName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMsgName());
        }
      }
    };
    this.__updateAdapterOfMailItem = new EntityDeletionOrUpdateAdapter<MailItem>(__db) {
      @Override
      protected String createQuery() {
        // With OR ABORT, a constraint violation throws out of update before
        // setTransactionSuccessful, so endTransaction rolls the change back.
        return "UPDATE OR ABORT `MailItem` SET `id` = ?,`msgHash` = ?,`msgVisibility` = ?,`msgPosition` = ?,`msgName` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, MailItem value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMsgHash());
        stmt.bindLong(3, value.getMsgVisibility());
        stmt.bindLong(4, value.getMsgPosition());
        if (value.getMsgName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMsgName());
        }
        // Because the same id fills parameters 1 and 6, the row keeps its id; an item with id 7
        // rewrites row 7, and if no row 7 exists nothing changes.
        stmt.bindLong(6, value.getId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MailItem WHERE msgHash = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MailItem";
        return _query;
      }
    };
  }

  @Override
  public long insert(final MailItem mail) {
    // Checks that no suspending transaction is open on the database before this blocking call
    // starts a transaction of its own.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // When OR REPLACE meets an existing row, that row is replaced and its row id is returned.
      final long _result = __insertionAdapterOfMailItem.insertAndReturnId(mail);
      // Only this call makes endTransaction commit; if the insert throws, it is skipped and
      // endTransaction rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final MailItem mail) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, 0 when no row has the object's id.
      final int _total = __updateAdapterOfMailItem.handle(mail);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final long msgHash) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // Every row carrying this hash is removed, none if nothing matches; the count is discarded, so
    // callers cannot tell which case happened.
    _stmt.bindLong(_argIndex, msgHash);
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
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // Empties the whole table inside one transaction; the deleted-row count is not returned.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<MailItem> getAll() {
    final String _sql = "SELECT * FROM MailItem";
    // Pooled query with zero arguments; it goes back to the pool in the finally, after the cursor
    // is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before the loop; a missing column throws here,
      // before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMsgHash = CursorUtil.getColumnIndexOrThrow(_cursor, "msgHash");
      final int _cursorIndexOfMsgVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "msgVisibility");
      final int _cursorIndexOfMsgPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "msgPosition");
      final int _cursorIndexOfMsgName = CursorUtil.getColumnIndexOrThrow(_cursor, "msgName");
      // Sized to the row count; an empty table yields an empty list, never null.
      final List<MailItem> _result = new ArrayList<MailItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final long _tmpMsgHash;
        _tmpMsgHash = _cursor.getLong(_cursorIndexOfMsgHash);
        final int _tmpMsgVisibility;
        _tmpMsgVisibility = _cursor.getInt(_cursorIndexOfMsgVisibility);
        final int _tmpMsgPosition;
        _tmpMsgPosition = _cursor.getInt(_cursorIndexOfMsgPosition);
        final String _tmpMsgName;
        if (_cursor.isNull(_cursorIndexOfMsgName)) {
          _tmpMsgName = null;
        } else {
          _tmpMsgName = _cursor.getString(_cursorIndexOfMsgName);
        }
        // The id is not a constructor argument, so it is read from the same row and set after
        // construction.
        final MailItem _item = new MailItem(_tmpMsgHash,_tmpMsgVisibility,_tmpMsgPosition,_tmpMsgName);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MailItem getItem(final long msgHash) {
    final String _sql = "SELECT * FROM MailItem WHERE msgHash = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, msgHash);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMsgHash = CursorUtil.getColumnIndexOrThrow(_cursor, "msgHash");
      final int _cursorIndexOfMsgVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "msgVisibility");
      final int _cursorIndexOfMsgPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "msgPosition");
      final int _cursorIndexOfMsgName = CursorUtil.getColumnIndexOrThrow(_cursor, "msgName");
      final MailItem _result;
      // Only the first matching row is used; if several rows share the hash, the rest are ignored,
      // and no match returns null.
      if(_cursor.moveToFirst()) {
        final long _tmpMsgHash;
        _tmpMsgHash = _cursor.getLong(_cursorIndexOfMsgHash);
        final int _tmpMsgVisibility;
        _tmpMsgVisibility = _cursor.getInt(_cursorIndexOfMsgVisibility);
        final int _tmpMsgPosition;
        _tmpMsgPosition = _cursor.getInt(_cursorIndexOfMsgPosition);
        final String _tmpMsgName;
        if (_cursor.isNull(_cursorIndexOfMsgName)) {
          _tmpMsgName = null;
        } else {
          _tmpMsgName = _cursor.getString(_cursorIndexOfMsgName);
        }
        _result = new MailItem(_tmpMsgHash,_tmpMsgVisibility,_tmpMsgPosition,_tmpMsgName);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed because every column maps to a long, an int or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
