/*
 * Implements SubjectDao on a RoomDatabase, where insert, update and delete each run one reusable
 * statement adapter inside a transaction, binding id, subject, cid and updated in a fixed order.
 * getSubject runs a one-off parameterized lookup and releases its statement right away. getAll
 * wraps a caller-built raw query in LiveData that reruns when the Subject table changes. Rows from
 * that raw query go through a converter that fills defaults for missing columns instead of
 * throwing.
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
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.dorrotix.dictanet_1.db_room.db.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class SubjectDao_Impl implements SubjectDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Subject> __insertionAdapterOfSubject;

  private final EntityDeletionOrUpdateAdapter<Subject> __deletionAdapterOfSubject;

  private final EntityDeletionOrUpdateAdapter<Subject> __updateAdapterOfSubject;

  public SubjectDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSubject = new EntityInsertionAdapter<Subject>(__db) {
      @Override
      protected String createQuery() {
        // An id of 0 becomes NULL and receives a generated key, while an existing id replaces that
        // row. For example, inserting a Subject with id 0 returns a new id, and one with id 3
        // overwrites row 3.
        return "INSERT OR REPLACE INTO `Subject` (`id`,`subject`,`cid`,`updated`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final Subject value) {
        stmt.bindLong(1, value.getId());
        if (value.getSubject() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSubject());
        }
        stmt.bindLong(3, value.getCid());
        stmt.bindLong(4, value.getUpdated());
      }
    };
    this.__deletionAdapterOfSubject = new EntityDeletionOrUpdateAdapter<Subject>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `Subject` WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final Subject value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfSubject = new EntityDeletionOrUpdateAdapter<Subject>(__db) {
      @Override
      protected String createQuery() {
        // id is bound twice, as the new value at position 1 and as the WHERE key at position 5. A
        // constraint failure aborts the statement, and the surrounding transaction rolls back.
        return "UPDATE OR ABORT `Subject` SET `id` = ?,`subject` = ?,`cid` = ?,`updated` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final Subject value) {
        stmt.bindLong(1, value.getId());
        if (value.getSubject() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSubject());
        }
        stmt.bindLong(3, value.getCid());
        stmt.bindLong(4, value.getUpdated());
        stmt.bindLong(5, value.getId());
      }
    };
  }

  @Override
  public long insert(final Subject subject) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // Returns the assigned or replaced row id, and commits only if the adapter did not throw.
      final long _result = this.__insertionAdapterOfSubject.insertAndReturnId(subject);
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void delete(final Subject subject) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // Deletes by id only; an id that is not in the table deletes nothing and raises no error.
      this.__deletionAdapterOfSubject.handle(subject);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public int update(final Subject subject) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // Returns 1 if a row with this id existed, otherwise 0.
      final int _total = this.__updateAdapterOfSubject.handle(subject);
      this.__db.setTransactionSuccessful();
      return _total;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public Subject getSubject(final long contactId, final String subject) {
    final String _sql = "SELECT * FROM Subject WHERE cid = ? AND subject = ?";
    // Two placeholders: the contact id at position 1 and the subject text at position 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, contactId);
    _argIndex = 2;
    // A null subject binds NULL, and subject = NULL is never true in SQL, so a null subject always
    // gives a null result.
    if (subject == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, subject);
    }
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
      final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      final Subject _result;
      // Only the first matching row is used, and which row comes first among several matches for
      // the same cid and subject is up to SQLite. When nothing matches, the method returns null.
      if (_cursor.moveToFirst()) {
        final String _tmpSubject;
        if (_cursor.isNull(_cursorIndexOfSubject)) {
          _tmpSubject = null;
        } else {
          _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
        }
        final long _tmpCid;
        _tmpCid = _cursor.getLong(_cursorIndexOfCid);
        final long _tmpUpdated;
        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
        _result = new Subject(_tmpSubject,_tmpCid,_tmpUpdated);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike getAll, this statement serves a single call and is released immediately.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Subject>> getAll(final SupportSQLiteQuery query) {
    // Only the Subject table is watched, so a raw query that also reads other tables will not
    // refresh when only those tables change. The caller owns the query object, and it is not
    // released here.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Subject"}, false, new Callable<List<Subject>>() {
      @Override
      public List<Subject> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
          // An empty result gives an empty list, never null.
          final List<Subject> _result = new ArrayList<Subject>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Subject _item;
            _item = __entityCursorConverter_deDorrotixDictanet1DbRoomDbSubject(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Maps the current cursor row with lenient lookups: getColumnIndex returns -1 for an absent
   * column, so a query that selects only some columns still works. For example, SELECT subject
   * FROM Subject gives objects with cid 0, updated 0 and the id the Subject constructor leaves.
   */
  private Subject __entityCursorConverter_deDorrotixDictanet1DbRoomDbSubject(
      final Cursor cursor) {
    final int id;
    final int subject;
    final int cid;
    final int updated;
    final Subject _entity;
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "id");
    if (_cursorIndexOfId == -1) {
      id = -1;
    } else {
      id = _cursorIndexOfId;
    }
    final int _cursorIndexOfSubject = CursorUtil.getColumnIndex(cursor, "subject");
    if (_cursorIndexOfSubject == -1) {
      subject = -1;
    } else {
      subject = _cursorIndexOfSubject;
    }
    final int _cursorIndexOfCid = CursorUtil.getColumnIndex(cursor, "cid");
    if (_cursorIndexOfCid == -1) {
      cid = -1;
    } else {
      cid = _cursorIndexOfCid;
    }
    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndex(cursor, "updated");
    if (_cursorIndexOfUpdated == -1) {
      updated = -1;
    } else {
      updated = _cursorIndexOfUpdated;
    }
    final String _tmpSubject;
    // An absent subject column and a NULL value both yield null.
    if (subject != -1) {
      if (cursor.isNull(subject)) {
        _tmpSubject = null;
      } else {
        _tmpSubject = cursor.getString(subject);
      }
    } else {
      _tmpSubject = null;
    }
    final long _tmpCid;
    if (cid == -1) {
      _tmpCid = 0L;
    } else {
      _tmpCid = cursor.getLong(cid);
    }
    final long _tmpUpdated;
    if (updated == -1) {
      _tmpUpdated = 0L;
    } else {
      _tmpUpdated = cursor.getLong(updated);
    }
    _entity = new Subject(_tmpSubject,_tmpCid,_tmpUpdated);
    // id is set only when its column is present; otherwise the object keeps the id from its
    // constructor.
    if (id != -1) {
      _entity.setId(cursor.getInt(id));
    }
    return _entity;
  }
}
