/*
 * Implements PendingDataDao on a RoomDatabase with three statement adapters that are built once in
 * the constructor and reused. insert, delete and update each run one adapter inside their own
 * transaction. getAll maps every row of the PendingData table back into objects. Each adapter
 * binds PendingData fields to numbered placeholders in a fixed column order, and the bind code and
 * the SQL strings must agree on that order. The read side is wrapped in LiveData through the
 * database's invalidation tracker, so the query reruns whenever the PendingData table is marked as
 * changed.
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

import de.dorrotix.dictanet_1.db_room.db.PendingData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class PendingDataDao_Impl implements PendingDataDao {
  /**
   * Database the adapters prepare their statements on and whose transactions wrap every write; it
   * also supplies the invalidation tracker used by getAll.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PendingData> __insertionAdapterOfPendingData;

  private final EntityDeletionOrUpdateAdapter<PendingData> __deletionAdapterOfPendingData;

  private final EntityDeletionOrUpdateAdapter<PendingData> __updateAdapterOfPendingData;

  public PendingDataDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPendingData = new EntityInsertionAdapter<PendingData>(__db) {
      @Override
      protected String createQuery() {
        // With INSERT OR REPLACE, a row whose id already exists is removed and replaced by the new
        // values instead of failing. nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a
        // fresh key. For example, an object with id 0 gets a new id, while one with id 7
        // overwrites row 7.
        return "INSERT OR REPLACE INTO `PendingData` (`id`,`guid`,`subject`,`body`,`receiverMail`,`receiverName`,`receiverPwd`,`fileName`,`priority`,`dossier`,`title`,`language`,`creation`,`side`,`destination`,`type`,`locked`,`encrypted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final PendingData value) {
        // Placeholder positions follow the query's column list: 1 is id, 2 to 13 are the text
        // fields in order, 14 to 16 are the ints and 17 and 18 are the two flags. Reordering
        // either side would write values into the wrong columns.
        stmt.bindLong(1, value.getId());
        // Nullable strings are bound as SQL NULL explicitly, because bindString does not accept a
        // null argument.
        if (value.getGuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGuid());
        }
        if (value.getSubject() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSubject());
        }
        if (value.getBody() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBody());
        }
        if (value.getReceiverMail() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getReceiverMail());
        }
        if (value.getReceiverName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getReceiverName());
        }
        if (value.getReceiverPwd() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getReceiverPwd());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFileName());
        }
        if (value.getPriority() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPriority());
        }
        if (value.getDossier() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDossier());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTitle());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLanguage());
        }
        if (value.getCreation() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCreation());
        }
        stmt.bindLong(14, value.getSide());
        stmt.bindLong(15, value.getDestination());
        stmt.bindLong(16, value.getType());
        final int _tmp;
        // Booleans are stored as 1 or 0, and getAll reads any non-zero value back as true.
        _tmp = value.isLocked() ? 1 : 0;
        stmt.bindLong(17, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isEncrypted() ? 1 : 0;
        stmt.bindLong(18, _tmp_1);
      }
    };
    this.__deletionAdapterOfPendingData = new EntityDeletionOrUpdateAdapter<PendingData>(__db) {
      @Override
      protected String createQuery() {
        // Rows are matched by id alone, so the object's other fields have no effect on which row
        // is deleted.
        return "DELETE FROM `PendingData` WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final PendingData value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfPendingData = new EntityDeletionOrUpdateAdapter<PendingData>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint violation fail the statement. The exception then skips
        // setTransactionSuccessful in update, so the whole transaction rolls back.
        return "UPDATE OR ABORT `PendingData` SET `id` = ?,`guid` = ?,`subject` = ?,`body` = ?,`receiverMail` = ?,`receiverName` = ?,`receiverPwd` = ?,`fileName` = ?,`priority` = ?,`dossier` = ?,`title` = ?,`language` = ?,`creation` = ?,`side` = ?,`destination` = ?,`type` = ?,`locked` = ?,`encrypted` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final PendingData value) {
        // Binds the same 18 values as the insert, then the id again at position 19 for the WHERE
        // clause. The object's current id both selects the row and is written back into it.
        stmt.bindLong(1, value.getId());
        if (value.getGuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGuid());
        }
        if (value.getSubject() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSubject());
        }
        if (value.getBody() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBody());
        }
        if (value.getReceiverMail() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getReceiverMail());
        }
        if (value.getReceiverName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getReceiverName());
        }
        if (value.getReceiverPwd() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getReceiverPwd());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFileName());
        }
        if (value.getPriority() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPriority());
        }
        if (value.getDossier() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDossier());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTitle());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLanguage());
        }
        if (value.getCreation() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCreation());
        }
        stmt.bindLong(14, value.getSide());
        stmt.bindLong(15, value.getDestination());
        stmt.bindLong(16, value.getType());
        final int _tmp;
        _tmp = value.isLocked() ? 1 : 0;
        stmt.bindLong(17, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isEncrypted() ? 1 : 0;
        stmt.bindLong(18, _tmp_1);
        stmt.bindLong(19, value.getId());
      }
    };
  }

  @Override
  public long insert(final PendingData pendingData) {
    // Fails fast when this blocking call is made from within a Room suspending transaction.
    this.__db.assertNotSuspendingTransaction();
    // The write runs in its own transaction. If the adapter throws, setTransactionSuccessful is
    // skipped and endTransaction in the finally block rolls the write back.
    this.__db.beginTransaction();
    try {
      // Returns the row id SQLite assigned or replaced; because of the nullif binding, a new
      // object with id 0 yields its freshly generated key here.
      final long _result = this.__insertionAdapterOfPendingData.insertAndReturnId(pendingData);
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void delete(final PendingData pendingData) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // The count of deleted rows is discarded, so deleting an object whose id is not in the table
      // is not an error.
      this.__deletionAdapterOfPendingData.handle(pendingData);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public int update(final PendingData pendingData) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // Number of rows changed: 1 when a row with this id exists, 0 when none does.
      final int _total = this.__updateAdapterOfPendingData.handle(pendingData);
      this.__db.setTransactionSuccessful();
      return _total;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public LiveData<List<PendingData>> getAll() {
    final String _sql = "SELECT * FROM PendingData";
    // The statement is acquired once for the whole life of the LiveData and released only in the
    // callable's finalize, because the query reruns every time the table changes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only the PendingData table is observed, and false means the query runs outside a
    // transaction. The callable runs again each time the table is invalidated while the LiveData
    // is observed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"PendingData"}, false, new Callable<List<PendingData>>() {
      @Override
      public List<PendingData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name on every run; a missing column throws instead of
          // reading the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
          final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
          final int _cursorIndexOfReceiverMail = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverMail");
          final int _cursorIndexOfReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverName");
          final int _cursorIndexOfReceiverPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverPwd");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfDossier = CursorUtil.getColumnIndexOrThrow(_cursor, "dossier");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfCreation = CursorUtil.getColumnIndexOrThrow(_cursor, "creation");
          final int _cursorIndexOfSide = CursorUtil.getColumnIndexOrThrow(_cursor, "side");
          final int _cursorIndexOfDestination = CursorUtil.getColumnIndexOrThrow(_cursor, "destination");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
          final int _cursorIndexOfEncrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted");
          // The list is sized to the row count, so an empty table yields an empty list, never
          // null.
          final List<PendingData> _result = new ArrayList<PendingData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpGuid;
            if (_cursor.isNull(_cursorIndexOfGuid)) {
              _tmpGuid = null;
            } else {
              _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            }
            final String _tmpSubject;
            if (_cursor.isNull(_cursorIndexOfSubject)) {
              _tmpSubject = null;
            } else {
              _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
            }
            final String _tmpBody;
            if (_cursor.isNull(_cursorIndexOfBody)) {
              _tmpBody = null;
            } else {
              _tmpBody = _cursor.getString(_cursorIndexOfBody);
            }
            final String _tmpReceiverMail;
            if (_cursor.isNull(_cursorIndexOfReceiverMail)) {
              _tmpReceiverMail = null;
            } else {
              _tmpReceiverMail = _cursor.getString(_cursorIndexOfReceiverMail);
            }
            final String _tmpReceiverName;
            if (_cursor.isNull(_cursorIndexOfReceiverName)) {
              _tmpReceiverName = null;
            } else {
              _tmpReceiverName = _cursor.getString(_cursorIndexOfReceiverName);
            }
            final String _tmpReceiverPwd;
            if (_cursor.isNull(_cursorIndexOfReceiverPwd)) {
              _tmpReceiverPwd = null;
            } else {
              _tmpReceiverPwd = _cursor.getString(_cursorIndexOfReceiverPwd);
            }
            final String _tmpFileName;
            if (_cursor.isNull(_cursorIndexOfFileName)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            }
            final String _tmpPriority;
            if (_cursor.isNull(_cursorIndexOfPriority)) {
              _tmpPriority = null;
            } else {
              _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
            }
            final String _tmpDossier;
            if (_cursor.isNull(_cursorIndexOfDossier)) {
              _tmpDossier = null;
            } else {
              _tmpDossier = _cursor.getString(_cursorIndexOfDossier);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final String _tmpCreation;
            if (_cursor.isNull(_cursorIndexOfCreation)) {
              _tmpCreation = null;
            } else {
              _tmpCreation = _cursor.getString(_cursorIndexOfCreation);
            }
            final int _tmpSide;
            _tmpSide = _cursor.getInt(_cursorIndexOfSide);
            final int _tmpDestination;
            _tmpDestination = _cursor.getInt(_cursorIndexOfDestination);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final boolean _tmpLocked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfLocked);
            _tmpLocked = _tmp != 0;
            final boolean _tmpEncrypted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfEncrypted);
            _tmpEncrypted = _tmp_1 != 0;
            // The constructor takes guid after priority rather than in column order, so the
            // arguments are matched by variable, not by position in the table.
            final PendingData _item = new PendingData(_tmpSubject,_tmpBody,_tmpReceiverMail,_tmpReceiverName,_tmpReceiverPwd,_tmpFileName,_tmpPriority,_tmpGuid,_tmpDossier,_tmpTitle,_tmpLanguage,_tmpCreation,_tmpSide,_tmpDestination,_tmpType,_tmpLocked,_tmpEncrypted);
            // id is not a constructor argument, so it is set afterward, read from the cursor as an
            // int.
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every run, including when mapping a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the shared statement to Room's pool once the callable is garbage collected.
        _statement.release();
      }
    });
  }

  /**
   * Returns an empty list because every field maps directly to a text, integer or 0/1 column, so
   * no type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
