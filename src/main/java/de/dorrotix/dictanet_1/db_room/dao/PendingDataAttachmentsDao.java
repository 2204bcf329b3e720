/*
 * Declares Room access to PendingDataAttachments rows. Insert replaces on conflict and returns the
 * row id, update returns the rows changed, delete removes rows by guid, and getAll gives LiveData
 * of every row.
 */
package de.dorrotix.dictanet_1.db_room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import de.dorrotix.dictanet_1.db_room.db.PendingDataAttachments;

import java.util.List;

@Dao
public interface PendingDataAttachmentsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(PendingDataAttachments PendingDataAttachments);
    @Update
    int update(PendingDataAttachments PendingDataAttachments);
    @Query("DELETE FROM PendingDataAttachments WHERE guid = :msgGuid")
    void delete(String msgGuid);
    @Query("SELECT * FROM PendingDataAttachments")
    LiveData<List<PendingDataAttachments>> getAll();
}
