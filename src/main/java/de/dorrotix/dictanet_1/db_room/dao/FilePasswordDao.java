/*
 * Keeps a password string per guid: insert, delete by guid, and observe all rows.
 */
package de.dorrotix.dictanet_1.db_room.dao;

import androidx.lifecycle.LiveData;

import de.dorrotix.dictanet_1.db_room.db.FilePassword;

import java.util.List;

public interface FilePasswordDao {

    long insert(FilePassword f);

    void delete(String guid);

    LiveData<List<FilePassword>> getAll();
}
