/*
 * Implements PendingDataAttachmentsDao over Room. Insert, update and guid-keyed delete each run in
 * their own transaction on the shared database, through an adapter or shared statement built once
 * in the constructor. getAll does not query at once. Instead it returns LiveData from the
 * invalidation tracker, which reruns the SELECT whenever the PendingDataAttachments table is
 * marked changed. Each rerun maps the rows to objects and sets each id after construction. The
 * pooled query object is kept for as long as that callable lives.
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

import de.dorrotix.dictanet_1.db_room.db.PendingDataAttachments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class PendingDataAttachmentsDao_Impl implements PendingDataAttachmentsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PendingDataAttachments> __insertionAdapterOfPendingDataAttachments;

  private final EntityDeletionOrUpdateAdapter<PendingDataAttachments> __updateAdapterOfPendingDataAttachments;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public PendingDataAttachmentsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPendingDataAttachments = new EntityInsertionAdapter<PendingDataAttachments>(__db) {
      @Override
      protected String createQuery() {
        // An object with id 0 gets a fresh row id from SQLite; one with id 12 replaces row 12 if
        // that row exists.
        return "INSERT OR REPLACE INTO `PendingDataAttachments` (`id`,`guid`,`filePath`,`sendName`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, PendingDataAttachments value) {
        stmt.bindLong(1, value.getId());
        // guid, filePath and sendName may each be null and are then stored as SQL NULL.
        if (value.getGuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGuid());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFilePath());
        }
        if (value.getSendName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSendName());
        }
      }
    };
    this.__updateAdapterOfPendingDataAttachments = new EntityDeletionOrUpdateAdapter<PendingDataAttachments>(__db) {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `PendingDataAttachments` SET `id` = ?,`guid` = ?,`filePath` = ?,`sendName` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, PendingDataAttachments value) {
        stmt.bindLong(1, value.getId());
        if (value.getGuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGuid());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFilePath());
        }
        if (value.getSendName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSendName());
        }
        // The WHERE id comes from the same getter as parameter 1, so an update never moves a row
        // to another id; a missing id changes 0 rows.
        stmt.bindLong(5, value.getId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PendingDataAttachments WHERE guid = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final PendingDataAttachments pendingDataAttachments) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfPendingDataAttachments.insertAndReturnId(pendingDataAttachments);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final PendingDataAttachments pendingDataAttachments) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final int _total = __updateAdapterOfPendingDataAttachments.handle(pendingDataAttachments);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String msgGuid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // A null guid binds NULL, and in SQL `guid = NULL` is never true, so a null argument deletes
    // no rows.
    if (msgGuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, msgGuid);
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
  public LiveData<List<PendingDataAttachments>> getAll() {
    final String _sql = "SELECT * FROM PendingDataAttachments";
    // Acquired once per getAll call and reused by every rerun of the callable, so it is not
    // released in call's finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name tells the tracker which table's changes trigger a requery; false runs each
    // query without wrapping it in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"PendingDataAttachments"}, false, new Callable<List<PendingDataAttachments>>() {
      @Override
      public List<PendingDataAttachments> call() throws Exception {
        // Runs each time the LiveData refreshes; only the cursor is closed afterwards, because the
        // statement must survive for the next run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfSendName = CursorUtil.getColumnIndexOrThrow(_cursor, "sendName");
          // An empty table produces an empty list.
          final List<PendingDataAttachments> _result = new ArrayList<PendingDataAttachments>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpGuid;
            if (_cursor.isNull(_cursorIndexOfGuid)) {
              _tmpGuid = null;
            } else {
              _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            }
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            final String _tmpSendName;
            if (_cursor.isNull(_cursorIndexOfSendName)) {
              _tmpSendName = null;
            } else {
              _tmpSendName = _cursor.getString(_cursorIndexOfSendName);
            }
            // The constructor takes only the three strings; the id is read from the row and set
            // afterwards.
            final PendingDataAttachments _item = new PendingDataAttachments(_tmpGuid,_tmpFilePath,_tmpSendName);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Every column maps to an int or a String, so no type converters are listed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
