/*
 * Stores and reads HistoryItem rows in one table that has an id, an integer mode and four nullable
 * text columns, through Room. The constructor builds three statement adapters once, and the
 * insert, delete and update methods each wrap one of them in its own transaction. The read methods
 * split rows by mode, with 0 for one group and 1 for the other, and filter on dataCol1, dataCol2
 * or dataCol4. The LiveData readers re-run whenever the HistoryItem table changes, while the plain
 * readers run once on the caller's thread. Every reader turns a cursor row into a HistoryItem by
 * calling the constructor and then setting the id.
 */
package de.dorrotix.dictanet_1.db_room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.dorrotix.dictanet_1.db_room.db.HistoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every public method goes through the one db instance, so transactions and change tracking for
 * the table all go through it.
 */
public final class HistoryDao_Impl implements HistoryDao {
  /**
   * Shared by the three adapters, the transaction calls and the invalidation tracker used by the
   * LiveData queries.
   */
  private final RoomDatabase db;

  /**
   * Used only by insert; its statement ends in INSERT OR REPLACE, so a conflicting row is replaced
   * rather than causing a failure.
   */
  private final EntityInsertionAdapter<HistoryItem> __insertionAdapterOfHistoryItem;

  private final EntityDeletionOrUpdateAdapter<HistoryItem> __deletionAdapterOfHistoryItem;

  private final EntityDeletionOrUpdateAdapter<HistoryItem> __updateAdapterOfHistoryItem;

  public HistoryDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfHistoryItem = new EntityInsertionAdapter<HistoryItem>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so the database picks the key: an item with id 0
        // gets a new row, while an item with id 7 writes to id 7.
        return "INSERT OR REPLACE INTO `HistoryItem` (`id`,`mode`,`dataCol1`,`dataCol2`,`dataCol3`,`dataCol4`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, HistoryItem value) {
        // Bind positions must match the column list: 1 is id, 2 is mode, and 3 to 6 are dataCol1
        // to dataCol4.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMode());
        // A null field is bound as SQL NULL instead of being passed to bindString, and the same
        // pattern repeats for every text column.
        if (value.getDataCol1() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDataCol1());
        }
        if (value.getDataCol2() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDataCol2());
        }
        if (value.getDataCol3() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDataCol3());
        }
        if (value.getDataCol4() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDataCol4());
        }
      }
    };
    // Matches rows by id alone, so the other fields of the item passed in play no part in which
    // row is removed.
    this.__deletionAdapterOfHistoryItem = new EntityDeletionOrUpdateAdapter<HistoryItem>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `HistoryItem` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, HistoryItem value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Writes every column of the row whose id matches, and OR REPLACE resolves any constraint
    // conflict by replacing the conflicting row.
    this.__updateAdapterOfHistoryItem = new EntityDeletionOrUpdateAdapter<HistoryItem>(__db) {
      @Override
      protected String createQuery() {
        return "UPDATE OR REPLACE `HistoryItem` SET `id` = ?,`mode` = ?,`dataCol1` = ?,`dataCol2` = ?,`dataCol3` = ?,`dataCol4` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, HistoryItem value) {
        // The id fills both the SET id slot and the WHERE slot, so an update never changes a row's
        // key.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMode());
        if (value.getDataCol1() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDataCol1());
        }
        if (value.getDataCol2() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDataCol2());
        }
        if (value.getDataCol3() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDataCol3());
        }
        if (value.getDataCol4() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDataCol4());
        }
        // The seventh placeholder is the WHERE id, so an item whose id matches no row changes
        // nothing.
        stmt.bindLong(7, value.getId());
      }
    };
  }

  @Override
  public long insert(final HistoryItem item) {
    // Fails fast when called from inside a suspending Room transaction. The finally block ends the
    // transaction, which rolls it back if setTransactionSuccessful was not reached because the
    // insert threw.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // The row id the database gives the new or replaced row, such as the new key when the item's
      // id was 0.
      long _result = __insertionAdapterOfHistoryItem.insertAndReturnId(item);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(final HistoryItem item) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // The affected-row count from handle is discarded, so deleting an id that is not stored
      // passes silently.
      __deletionAdapterOfHistoryItem.handle(item);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public int update(final HistoryItem item) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // Number of rows changed, which is 0 when no stored row has the item's id.
      int _result = __updateAdapterOfHistoryItem.handle(item);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public LiveData<List<HistoryItem>> getDictationAll(long date) {
    final String _sql = "SELECT * FROM HistoryItem WHERE mode = 0 AND dataCol1 != ?";
    // This statement is acquired once and reused by every re-run of the callable below, so it is
    // released only in finalize, never after one run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, date);
    // The false flag runs the query outside a transaction. The callable runs again after each
    // change to HistoryItem while the LiveData is observed.
    return db.getInvalidationTracker().createLiveData(new String[]{"HistoryItem"}, false, new Callable<List<HistoryItem>>() {
      @Override
      public List<HistoryItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Columns are looked up by name on each run, so the order of SELECT * does not matter,
          // and a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfDataCol1 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol1");
          final int _cursorIndexOfDataCol2 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol2");
          final int _cursorIndexOfDataCol3 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol3");
          final int _cursorIndexOfDataCol4 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol4");
          // The list is sized to the row count up front, and it is empty rather than null when
          // nothing matches.
          final List<HistoryItem> _result = new ArrayList<HistoryItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final int _tmpMode;
            _tmpMode = _cursor.getInt(_cursorIndexOfMode);
            final String _tmpDataCol1;
            if (_cursor.isNull(_cursorIndexOfDataCol1)) {
              _tmpDataCol1 = null;
            } else {
              _tmpDataCol1 = _cursor.getString(_cursorIndexOfDataCol1);
            }
            final String _tmpDataCol2;
            if (_cursor.isNull(_cursorIndexOfDataCol2)) {
              _tmpDataCol2 = null;
            } else {
              _tmpDataCol2 = _cursor.getString(_cursorIndexOfDataCol2);
            }
            final String _tmpDataCol3;
            if (_cursor.isNull(_cursorIndexOfDataCol3)) {
              _tmpDataCol3 = null;
            } else {
              _tmpDataCol3 = _cursor.getString(_cursorIndexOfDataCol3);
            }
            final String _tmpDataCol4;
            if (_cursor.isNull(_cursorIndexOfDataCol4)) {
              _tmpDataCol4 = null;
            } else {
              _tmpDataCol4 = _cursor.getString(_cursorIndexOfDataCol4);
            }
            final HistoryItem _item = new HistoryItem(_tmpMode,_tmpDataCol1,_tmpDataCol2,_tmpDataCol3,_tmpDataCol4);
            // The id is not a constructor argument, so it is set after construction. It is read
            // with getInt.
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run, because the statement must survive for the next
          // invalidation.
          _cursor.close();
        }
      }

      // Returns the shared statement to Room's pool once the callable is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<HistoryItem> getDictationToday(long date) {
    final String _sql = "SELECT * FROM HistoryItem WHERE mode = 0 AND dataCol1 = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, date);
    return db.getInvalidationTracker().createLiveData(new String[]{"HistoryItem"}, false, new Callable<HistoryItem>() {
      @Override
      public HistoryItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfDataCol1 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol1");
          final int _cursorIndexOfDataCol2 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol2");
          final int _cursorIndexOfDataCol3 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol3");
          final int _cursorIndexOfDataCol4 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol4");
          final HistoryItem _result;
          // Takes the first row the database returns and ignores any further matches. An empty
          // cursor yields null.
          if (_cursor.moveToFirst()) {
            final int _tmpMode;
            _tmpMode = _cursor.getInt(_cursorIndexOfMode);
            final String _tmpDataCol1;
            if (_cursor.isNull(_cursorIndexOfDataCol1)) {
              _tmpDataCol1 = null;
            } else {
              _tmpDataCol1 = _cursor.getString(_cursorIndexOfDataCol1);
            }
            final String _tmpDataCol2;
            if (_cursor.isNull(_cursorIndexOfDataCol2)) {
              _tmpDataCol2 = null;
            } else {
              _tmpDataCol2 = _cursor.getString(_cursorIndexOfDataCol2);
            }
            final String _tmpDataCol3;
            if (_cursor.isNull(_cursorIndexOfDataCol3)) {
              _tmpDataCol3 = null;
            } else {
              _tmpDataCol3 = _cursor.getString(_cursorIndexOfDataCol3);
            }
            final String _tmpDataCol4;
            if (_cursor.isNull(_cursorIndexOfDataCol4)) {
              _tmpDataCol4 = null;
            } else {
              _tmpDataCol4 = _cursor.getString(_cursorIndexOfDataCol4);
            }
            _result = new HistoryItem(_tmpMode,_tmpDataCol1,_tmpDataCol2,_tmpDataCol3,_tmpDataCol4);
            _result.setId(_cursor.getInt(_cursorIndexOfId));
          } else {
            _result = null;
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

  @Override
  public HistoryItem getDictation(long date) {
    final String _sql = "SELECT * FROM HistoryItem WHERE dataCol1 = ? AND mode = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, date);
    // Fails fast when called from inside a suspending Room transaction, as the write methods do.
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfDataCol1 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol1");
      final int _cursorIndexOfDataCol2 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol2");
      final int _cursorIndexOfDataCol3 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol3");
      final int _cursorIndexOfDataCol4 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol4");
      final HistoryItem _result;
      if (_cursor.moveToFirst()) {
        final int _tmpMode;
        _tmpMode = _cursor.getInt(_cursorIndexOfMode);
        final String _tmpDataCol1;
        if (_cursor.isNull(_cursorIndexOfDataCol1)) {
          _tmpDataCol1 = null;
        } else {
          _tmpDataCol1 = _cursor.getString(_cursorIndexOfDataCol1);
        }
        final String _tmpDataCol2;
        if (_cursor.isNull(_cursorIndexOfDataCol2)) {
          _tmpDataCol2 = null;
        } else {
          _tmpDataCol2 = _cursor.getString(_cursorIndexOfDataCol2);
        }
        final String _tmpDataCol3;
        if (_cursor.isNull(_cursorIndexOfDataCol3)) {
          _tmpDataCol3 = null;
        } else {
          _tmpDataCol3 = _cursor.getString(_cursorIndexOfDataCol3);
        }
        final String _tmpDataCol4;
        if (_cursor.isNull(_cursorIndexOfDataCol4)) {
          _tmpDataCol4 = null;
        } else {
          _tmpDataCol4 = _cursor.getString(_cursorIndexOfDataCol4);
        }
        _result = new HistoryItem(_tmpMode,_tmpDataCol1,_tmpDataCol2,_tmpDataCol3,_tmpDataCol4);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after the cursor is closed, because the statement is used only for this single
      // read.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<HistoryItem>> getAddressAll() {
    final String _sql = "SELECT * FROM HistoryItem WHERE mode = 1 ORDER BY dataCol4 DESC, dataCol1 DESC LIMIT 10";
    // Zero bound arguments, because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return db.getInvalidationTracker().createLiveData(new String[]{"HistoryItem"}, false, new Callable<List<HistoryItem>>() {
      @Override
      public List<HistoryItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfDataCol1 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol1");
          final int _cursorIndexOfDataCol2 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol2");
          final int _cursorIndexOfDataCol3 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol3");
          final int _cursorIndexOfDataCol4 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol4");
          final List<HistoryItem> _result = new ArrayList<HistoryItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final int _tmpMode;
            _tmpMode = _cursor.getInt(_cursorIndexOfMode);
            final String _tmpDataCol1;
            if (_cursor.isNull(_cursorIndexOfDataCol1)) {
              _tmpDataCol1 = null;
            } else {
              _tmpDataCol1 = _cursor.getString(_cursorIndexOfDataCol1);
            }
            final String _tmpDataCol2;
            if (_cursor.isNull(_cursorIndexOfDataCol2)) {
              _tmpDataCol2 = null;
            } else {
              _tmpDataCol2 = _cursor.getString(_cursorIndexOfDataCol2);
            }
            final String _tmpDataCol3;
            if (_cursor.isNull(_cursorIndexOfDataCol3)) {
              _tmpDataCol3 = null;
            } else {
              _tmpDataCol3 = _cursor.getString(_cursorIndexOfDataCol3);
            }
            final String _tmpDataCol4;
            if (_cursor.isNull(_cursorIndexOfDataCol4)) {
              _tmpDataCol4 = null;
            } else {
              _tmpDataCol4 = _cursor.getString(_cursorIndexOfDataCol4);
            }
            final HistoryItem _item = new HistoryItem(_tmpMode,_tmpDataCol1,_tmpDataCol2,_tmpDataCol3,_tmpDataCol4);
            _item.setId(_cursor.getInt(_cursorIndexOfId));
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

  @Override
  public HistoryItem getAddressFavorite() {
    final String _sql = "SELECT * FROM HistoryItem WHERE mode = 1 AND dataCol4 = '1'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfDataCol1 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol1");
      final int _cursorIndexOfDataCol2 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol2");
      final int _cursorIndexOfDataCol3 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol3");
      final int _cursorIndexOfDataCol4 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol4");
      final HistoryItem _result;
      if (_cursor.moveToFirst()) {
        final int _tmpMode;
        _tmpMode = _cursor.getInt(_cursorIndexOfMode);
        final String _tmpDataCol1;
        if (_cursor.isNull(_cursorIndexOfDataCol1)) {
          _tmpDataCol1 = null;
        } else {
          _tmpDataCol1 = _cursor.getString(_cursorIndexOfDataCol1);
        }
        final String _tmpDataCol2;
        if (_cursor.isNull(_cursorIndexOfDataCol2)) {
          _tmpDataCol2 = null;
        } else {
          _tmpDataCol2 = _cursor.getString(_cursorIndexOfDataCol2);
        }
        final String _tmpDataCol3;
        if (_cursor.isNull(_cursorIndexOfDataCol3)) {
          _tmpDataCol3 = null;
        } else {
          _tmpDataCol3 = _cursor.getString(_cursorIndexOfDataCol3);
        }
        final String _tmpDataCol4;
        if (_cursor.isNull(_cursorIndexOfDataCol4)) {
          _tmpDataCol4 = null;
        } else {
          _tmpDataCol4 = _cursor.getString(_cursorIndexOfDataCol4);
        }
        _result = new HistoryItem(_tmpMode,_tmpDataCol1,_tmpDataCol2,_tmpDataCol3,_tmpDataCol4);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is returned to the pool even when reading the cursor throws.
      _statement.release();
    }
  }

  @Override
  public HistoryItem getAddress(String address) {
    final String _sql = "SELECT * FROM HistoryItem WHERE dataCol2 = ? AND mode = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null address is bound as NULL. Since dataCol2 = NULL is never true in SQL, that call
    // always returns null.
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfDataCol1 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol1");
      final int _cursorIndexOfDataCol2 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol2");
      final int _cursorIndexOfDataCol3 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol3");
      final int _cursorIndexOfDataCol4 = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCol4");
      final HistoryItem _result;
      if (_cursor.moveToFirst()) {
        final int _tmpMode;
        _tmpMode = _cursor.getInt(_cursorIndexOfMode);
        final String _tmpDataCol1;
        if (_cursor.isNull(_cursorIndexOfDataCol1)) {
          _tmpDataCol1 = null;
        } else {
          _tmpDataCol1 = _cursor.getString(_cursorIndexOfDataCol1);
        }
        final String _tmpDataCol2;
        if (_cursor.isNull(_cursorIndexOfDataCol2)) {
          _tmpDataCol2 = null;
        } else {
          _tmpDataCol2 = _cursor.getString(_cursorIndexOfDataCol2);
        }
        final String _tmpDataCol3;
        if (_cursor.isNull(_cursorIndexOfDataCol3)) {
          _tmpDataCol3 = null;
        } else {
          _tmpDataCol3 = _cursor.getString(_cursorIndexOfDataCol3);
        }
        final String _tmpDataCol4;
        if (_cursor.isNull(_cursorIndexOfDataCol4)) {
          _tmpDataCol4 = null;
        } else {
          _tmpDataCol4 = _cursor.getString(_cursorIndexOfDataCol4);
        }
        _result = new HistoryItem(_tmpMode,_tmpDataCol1,_tmpDataCol2,_tmpDataCol3,_tmpDataCol4);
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

  /**
   * An empty list, because none of this DAO's columns needs a Room type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
