/*
 * Declares Room operations on MailItem rows that are addressed by a long msgHash: a replacing
 * insert, update, delete by hash, a full read, a single lookup and wiping the table.
 */
package de.dorrotix.dictanet_1.db_room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import de.dorrotix.dictanet_1.db_room.db.MailItem;

import java.util.List;

@Dao
public interface MailItemDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(MailItem job);

    /**
     * A hash with no matching row deletes nothing.
     */
    @Query("DELETE FROM MailItem where msgHash = :msgHash")
    void delete(long msgHash);

    @Update
    int update(MailItem job);

    @Query("SELECT * from MailItem")
    List<MailItem> getAll();

    /**
     * Returns null when no row has this message hash.
     */
    @Query("SELECT * from MailItem where msgHash = :msgHash")
    MailItem getItem(long msgHash);

    @Query("DELETE from mailItem" )
    void deleteAll();
}
