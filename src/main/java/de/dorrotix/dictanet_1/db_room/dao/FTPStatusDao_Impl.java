/*
 * Implements the FTPStatus operations as SQLite statements on the shared RoomDatabase. Insert and
 * update use adapters that bind the id, guid, status, local and remote values in the same order.
 * delete removes rows by comparing local with remote. getAll returns LiveData that Room re-queries
 * whenever the FTPStatus table changes, while getStatus reads one row synchronously. Each write
 * runs in its own transaction, and each synchronous method asserts it is not inside a suspending
 * transaction.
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

import de.dorrotix.dictanet_1.db_room.db.FTPStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FTPStatusDao_Impl implements FTPStatusDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FTPStatus> __insertionAdapterOfFTPStatus;

  private final EntityDeletionOrUpdateAdapter<FTPStatus> __updateAdapterOfFTPStatus;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public FTPStatusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFTPStatus = new EntityInsertionAdapter<FTPStatus>(__db) {
      @Override
      protected String createQuery() {
        // An id of 0 becomes NULL through nullif, so SQLite assigns a new key. A nonzero id that
        // already exists replaces that row, and the method returns the row id.
        return "INSERT OR REPLACE INTO `FTPStatus` (`id`,`guid`,`status`,`local`,`remote`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, FTPStatus value) {
        stmt.bindLong(1, value.getId());
        if (value.getGuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGuid());
        }
        stmt.bindLong(3, value.getStatus());
        stmt.bindLong(4, value.getLocal());
        stmt.bindLong(5, value.getRemote());
      }
    };
    this.__updateAdapterOfFTPStatus = new EntityDeletionOrUpdateAdapter<FTPStatus>(__db) {
      @Override
      protected String createQuery() {
        // The id is bound twice: once as the new value and once in the WHERE clause, so rows are
        // matched by id. The update returns the number of rows changed, which is 0 when no row has
        // that id. OR ABORT stops the statement on a constraint conflict.
        return "UPDATE OR ABORT `FTPStatus` SET `id` = ?,`guid` = ?,`status` = ?,`local` = ?,`remote` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, FTPStatus value) {
        stmt.bindLong(1, value.getId());
        if (value.getGuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGuid());
        }
        stmt.bindLong(3, value.getStatus());
        stmt.bindLong(4, value.getLocal());
        stmt.bindLong(5, value.getRemote());
        stmt.bindLong(6, value.getId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Keeps only rows whose local value exceeds remote. For example, local 3 with remote 5, or
        // 4 with 4, is deleted, while 5 with 3 stays.
        final String _query = "DELETE FROM FTPStatus WHERE local <= remote";
        return _query;
      }
    };
  }

  @Override
  public long insert(FTPStatus f) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfFTPStatus.insertAndReturnId(f);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(FTPStatus f) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the count of updated rows from the adapter. It is committed only because
      // setTransactionSuccessful follows.
      int _total = __updateAdapterOfFTPStatus.handle(f);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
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
  public LiveData<List<FTPStatus>> getAll() {
    final String _sql = "SELECT * FROM FTPStatus";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable runs again each time the invalidation tracker reports a change to FTPStatus.
    // Passing false means the query does not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"FTPStatus"}, false, new Callable<List<FTPStatus>>() {
      @Override
      public List<FTPStatus> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "local");
          final int _cursorIndexOfRemote = CursorUtil.getColumnIndexOrThrow(_cursor, "remote");
          // The list is sized from the row count; an empty table gives an empty list.
          final List<FTPStatus> _result = new ArrayList<FTPStatus>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FTPStatus _item;
            final String _tmpGuid;
            if (_cursor.isNull(_cursorIndexOfGuid)) {
              _tmpGuid = null;
            } else {
              _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            }
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final int _tmpLocal;
            _tmpLocal = _cursor.getInt(_cursorIndexOfLocal);
            final int _tmpRemote;
            _tmpRemote = _cursor.getInt(_cursorIndexOfRemote);
            _item = new FTPStatus(_tmpGuid,_tmpStatus,_tmpLocal,_tmpRemote);
            // The constructor takes no id, so the id is set afterwards, read as an int.
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object stays in use across re-runs of the LiveData, so it is only released when
      // this callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public FTPStatus getStatus(String guid) {
    final String _sql = "SELECT * FROM FTPStatus WHERE guid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null guid binds NULL, which no row matches under "=", so the result is null.
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "local");
      final int _cursorIndexOfRemote = CursorUtil.getColumnIndexOrThrow(_cursor, "remote");
      final FTPStatus _result;
      // Only the first matching row is read; other rows with the same guid are ignored. With no
      // match, null is returned.
      if(_cursor.moveToFirst()) {
        final String _tmpGuid;
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _tmpGuid = null;
        } else {
          _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        }
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpLocal;
        _tmpLocal = _cursor.getInt(_cursorIndexOfLocal);
        final int _tmpRemote;
        _tmpRemote = _cursor.getInt(_cursorIndexOfRemote);
        _result = new FTPStatus(_tmpGuid,_tmpStatus,_tmpLocal,_tmpRemote);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
