/*
 * Declares the HistoryItem operations: insert, update and delete; lookups by a long date value,
 * some returned as observable LiveData; and address lookups by identity or favorite.
 */
package de.dorrotix.dictanet_1.db_room.dao;

import androidx.lifecycle.LiveData;

import de.dorrotix.dictanet_1.db_room.db.HistoryItem;

import java.util.List;

public interface HistoryDao {

    long insert(HistoryItem h);

    int update(HistoryItem h);

    void delete(HistoryItem h);

    LiveData<HistoryItem> getDictationToday(long date);

    LiveData<List<HistoryItem>> getDictationAll(long date);

    HistoryItem getDictation(long date);

    HistoryItem getAddressFavorite();

    LiveData<List<HistoryItem>> getAddressAll();

    HistoryItem getAddress(String identity);
}
