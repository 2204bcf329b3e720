/*
 * Writes CalendarData rows for the CalendarDataDao interface and has no read method. The
 * constructor prepares one insertion adapter with an INSERT OR REPLACE over six columns. insert
 * runs that adapter inside a transaction on the __db handle and returns the row id.
 */
package de.dorrotix.eakte.room.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.dorrotix.eakte.room.db.CalendarData;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CalendarDataDao_Impl implements CalendarDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CalendarData> __insertionAdapterOfCalendarData;

  public CalendarDataDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCalendarData = new EntityInsertionAdapter<CalendarData>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so a new entry gets a fresh key. Any other id
        // replaces the row with that key.
        return "INSERT OR REPLACE INTO `CalendarData` (`id`,`key`,`dossierNmb`,`desc`,`startDateTime`,`endDateTime`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final CalendarData value) {
        // Indices follow createQuery's column list: 1 is id, 2 to 4 are the text columns and 5 and
        // 6 are the start and end times.
        stmt.bindLong(1, value.getId());
        if (value.getKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKey());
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
        // The two times are bound with bindLong and have no null check, unlike the text columns
        // above.
        stmt.bindLong(5, value.getStartDateTime());
        stmt.bindLong(6, value.getEndDateTime());
      }
    };
  }

  @Override
  public long insert(final CalendarData entity) {
    __db.assertNotSuspendingTransaction();
    // Commits only when setTransactionSuccessful is reached; an exception from the insert ends in
    // a rollback.
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfCalendarData.insertAndReturnId(entity);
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
