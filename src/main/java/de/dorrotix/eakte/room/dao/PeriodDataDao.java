package de.dorrotix.eakte.room.dao;

import de.dorrotix.eakte.room.db.PeriodData;

/**
 * Deadlines of the deadline export. insert replaces a row whose id is already stored and returns the row id.
 */
public interface PeriodDataDao {
    long insert(PeriodData entity);
}
