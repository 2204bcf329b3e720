package de.dorrotix.eakte.room.dao;

import de.dorrotix.eakte.room.db.CalendarData;

/**
 * Appointments of the calendar export. insert replaces a row whose id is already stored and returns the row id.
 */
public interface CalendarDataDao {
    long insert(CalendarData entity);
}
