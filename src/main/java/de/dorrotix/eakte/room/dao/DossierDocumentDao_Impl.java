/*
 * Stores and looks up DossierDocument rows through one RoomDatabase. insert binds an object's
 * eight fields to the placeholders of an insert-or-replace statement and runs it in a transaction.
 * getItem binds a file name to a query, reads the first row of the result into a new object, and
 * always frees the cursor and the query. DossierDocumentRepo makes both calls away from the
 * caller's thread: insert on the disk executor and getItem on a thread of its own.
 */
package de.dorrotix.eakte.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.dorrotix.eakte.room.db.DossierDocument;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DossierDocumentDao_Impl implements DossierDocumentDao {
  private final RoomDatabase __db;

  // Created once in the constructor and reused by every insert. It prepares the statement from
  // createQuery and fills it through bind.
  private final EntityInsertionAdapter<DossierDocument> __insertionAdapterOfDossierDocument;

  public DossierDocumentDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDossierDocument = new EntityInsertionAdapter<DossierDocument>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so a new entry gets a fresh key. Any other id
        // replaces the row with that key.
        return "INSERT OR REPLACE INTO `DossierDocument` (`id`,`name`,`date`,`desc`,`cat`,`ident`,`catColor`,`identColor`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final DossierDocument value) {
        // The slots follow the column list of createQuery, from 1 for id to 8 for identColor, so a
        // new column must be added to both at the same position.
        stmt.bindLong(1, value.getId());
        // A null string goes through bindNull, because bindString refuses null, so any text column
        // can end up as NULL.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDate());
        }
        if (value.getDesc() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDesc());
        }
        if (value.getCat() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCat());
        }
        if (value.getIdent() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getIdent());
        }
        // The colours are primitive ints and need no null check; text that parseColor could not
        // read arrives here as 0.
        stmt.bindLong(7, value.getCatColor());
        stmt.bindLong(8, value.getIdentColor());
      }
    };
  }

  @Override
  public long insert(final DossierDocument entity) {
    __db.assertNotSuspendingTransaction();
    // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction in the
    // finally block rolls the write back.
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the written row; for an object whose id was 0, that is the
      // freshly assigned key.
      final long _result = __insertionAdapterOfDossierDocument.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DossierDocument getItem(final String name) {
    final String _sql = "SELECT * FROM DossierDocument WHERE name = ? ORDER BY id DESC";
    // Takes a query object with one argument slot from Room's pool; release in the finally block
    // returns it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and name = NULL is never true in SQL, so no row matches and the
    // method returns null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final DossierDocument _result;
      // Several imports of the same document leave several rows; the newest one is read.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        // Each column is found by name, so column order in the table does not matter, but a
        // missing column throws.
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpDate;
        final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        final String _tmpDesc;
        final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
        if (_cursor.isNull(_cursorIndexOfDesc)) {
          _tmpDesc = null;
        } else {
          _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        }
        final String _tmpCat;
        final int _cursorIndexOfCat = CursorUtil.getColumnIndexOrThrow(_cursor, "cat");
        if (_cursor.isNull(_cursorIndexOfCat)) {
          _tmpCat = null;
        } else {
          _tmpCat = _cursor.getString(_cursorIndexOfCat);
        }
        final String _tmpIdent;
        final int _cursorIndexOfIdent = CursorUtil.getColumnIndexOrThrow(_cursor, "ident");
        if (_cursor.isNull(_cursorIndexOfIdent)) {
          _tmpIdent = null;
        } else {
          _tmpIdent = _cursor.getString(_cursorIndexOfIdent);
        }
        final int _tmpCatColor = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "catColor"));
        final int _tmpIdentColor = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "identColor"));
        // Uses the column-order constructor (cat before ident), not the export-order one that
        // takes the identifier first.
        _result = new DossierDocument(_tmpName,_tmpDate,_tmpDesc,_tmpCat,_tmpIdent,_tmpCatColor,_tmpIdentColor);
        // id is not a constructor argument, so it is set after the object is built.
        _result.setId(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when reading throws, so neither the cursor nor the pooled query is left held.
      _cursor.close();
      _statement.release();
    }
  }

  // Every column is a String or an int, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
