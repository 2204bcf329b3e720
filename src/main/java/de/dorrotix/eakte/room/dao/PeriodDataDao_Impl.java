/*
 * Writes PeriodData rows and has no read method. insert binds an object's fourteen fields to an
 * insert-or-replace statement, runs it in one transaction and returns the row id.
 */
package de.dorrotix.eakte.room.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.dorrotix.eakte.room.db.PeriodData;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PeriodDataDao_Impl implements PeriodDataDao {
  private final RoomDatabase __db;

  // Created once in the constructor and reused by every insert.
  private final EntityInsertionAdapter<PeriodData> __insertionAdapterOfPeriodData;

  public PeriodDataDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPeriodData = new EntityInsertionAdapter<PeriodData>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so a new entry gets a fresh key. Any other id
        // replaces the row with that key.
        return "INSERT OR REPLACE INTO `PeriodData` (`id`,`reason`,`dossierNmb`,`desc`,`ref`,`clerk`,`comment`,`clerkFrom`,`pool`,`note`,`poolKey`,`periodEnd`,`periodStart`,`done`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final PeriodData value) {
        // Slot order follows the column list in createQuery, one slot per column from id to done,
        // so the two must change together.
        stmt.bindLong(1, value.getId());
        // Every value after the id is a String and may be null. Null goes through bindNull and the
        // rest through bindString, so an empty export field becomes SQL NULL.
        if (value.getReason() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getReason());
        }
        if (value.getDossierNmb() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDossierNmb());
        }
        if (value.getDesc() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDesc());
        }
        if (value.getRef() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRef());
        }
        if (value.getClerk() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getClerk());
        }
        if (value.getComment() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getComment());
        }
        if (value.getClerkFrom() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getClerkFrom());
        }
        if (value.getPool() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPool());
        }
        if (value.getNote() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getNote());
        }
        if (value.getPoolKey() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPoolKey());
        }
        // periodEnd takes slot 12 and periodStart slot 13: end before start, as in the column
        // list.
        if (value.getPeriodEnd() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPeriodEnd());
        }
        if (value.getPeriodStart() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPeriodStart());
        }
        // done is stored as text, not as a flag, so whatever the export wrote is kept.
        if (value.getDone() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDone());
        }
      }
    };
  }

  @Override
  public long insert(final PeriodData entity) {
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is never reached and endTransaction rolls the
    // write back.
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfPeriodData.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Empty, because all columns are String or int and none needs a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
