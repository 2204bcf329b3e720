/*
 * Implements the FilePassword operations as SQLite statements on the shared RoomDatabase. insert
 * binds an entity's id, guid and password through an insertion adapter and returns the new row id.
 * delete reuses one shared prepared statement that matches on guid. getAll returns LiveData whose
 * query Room reruns whenever the FilePassword table changes. Each write runs in its own
 * transaction after asserting that no suspending transaction is active.
 */
package de.dorrotix.dictanet_1.db_room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.dorrotix.dictanet_1.db_room.db.FilePassword;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FilePasswordDao_Impl implements FilePasswordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FilePassword> __insertionAdapterOfFilePassword;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public FilePasswordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFilePassword = new EntityInsertionAdapter<FilePassword>(__db) {
      @Override
      protected String createQuery() {
        // nullif maps an id of 0 to NULL so SQLite allocates a key. With OR REPLACE, writing an
        // entity with an existing id, for example 2, overwrites row 2.
        return "INSERT OR REPLACE INTO `FilePassword` (`id`,`guid`,`password`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, FilePassword value) {
        stmt.bindLong(1, value.getId());
        if (value.getGuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGuid());
        }
        // A null password is stored as SQL NULL, not as an empty string.
        if (value.getPassword() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPassword());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FilePassword WHERE guid = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(FilePassword f) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Marks the transaction successful before returning; otherwise endTransaction would roll the
      // insert back.
      long _result = __insertionAdapterOfFilePassword.insertAndReturnId(f);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(String guid) {
    __db.assertNotSuspendingTransaction();
    // The statement is released in the finally block even if the delete fails, so it can be
    // reused. A null guid binds NULL and deletes nothing, because "= NULL" is never true.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    if (guid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, guid);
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
  public LiveData<List<FilePassword>> getAll() {
    final String _sql = "SELECT * FROM FilePassword";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room re-runs the callable when FilePassword is invalidated, giving observers the full
    // current table each time. An empty table gives an empty list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"FilePassword"}, false, new Callable<List<FilePassword>>() {
      @Override
      public List<FilePassword> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final List<FilePassword> _result = new ArrayList<FilePassword>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FilePassword _item;
            final String _tmpGuid;
            if (_cursor.isNull(_cursorIndexOfGuid)) {
              _tmpGuid = null;
            } else {
              _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            }
            final String _tmpPassword;
            // A NULL password column becomes a null field in the entity.
            if (_cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            }
            _item = new FilePassword(_tmpGuid,_tmpPassword);
            // The id is not a constructor argument, so it is set after construction, read as an
            // int.
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object is shared by every re-run of the LiveData, so it is released only when
      // this callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
