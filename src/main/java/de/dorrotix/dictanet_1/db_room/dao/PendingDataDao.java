/*
 * Declares Room access to PendingData rows: a replace-on-conflict insert that returns the row id,
 * an update that returns the rows changed, deletion of a given object, and LiveData that tracks
 * every row.
 */
package de.dorrotix.dictanet_1.db_room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import de.dorrotix.dictanet_1.db_room.db.PendingData;

import java.util.List;

@Dao
public interface PendingDataDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(PendingData pendingData);
    @Update
    int update(PendingData pendingData);
    @Delete
    void delete(PendingData pendingData);
    @Query("SELECT * FROM PendingData")
    LiveData<List<PendingData>> getAll();
}
