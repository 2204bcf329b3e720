/*
 * Writes DossierData rows for the DossierDataDao interface and offers no lookup. One insertion
 * adapter, built in the constructor, holds an INSERT OR REPLACE over five columns. insert runs it
 * in a transaction on the __db handle and returns the row id.
 */
package de.dorrotix.eakte.room.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.dorrotix.eakte.room.db.DossierData;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DossierDataDao_Impl implements DossierDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DossierData> __insertionAdapterOfDossierData;

  public DossierDataDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDossierData = new EntityInsertionAdapter<DossierData>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so a new entry gets a fresh key. Any other id
        // replaces the row with that key.
        return "INSERT OR REPLACE INTO `DossierData` (`id`,`key`,`text`,`color`,`type`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final DossierData value) {
        // Indices follow the column list: 1 is id, 2 key, 3 text, 4 color and 5 type; key and text
        // become NULL when they are null.
        stmt.bindLong(1, value.getId());
        if (value.getKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKey());
        }
        if (value.getText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getText());
        }
        // color and type are bound as numbers, with no null check.
        stmt.bindLong(4, value.getColor());
        stmt.bindLong(5, value.getType());
      }
    };
  }

  @Override
  public long insert(final DossierData entity) {
    // Throws when called inside a suspending transaction, before any transaction is opened here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfDossierData.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
