/*
 * Stores FTPStatus rows by guid with status, local and remote values; supports insert, update,
 * cleanup, observing and lookup.
 */
package de.dorrotix.dictanet_1.db_room.dao;

import androidx.lifecycle.LiveData;

import de.dorrotix.dictanet_1.db_room.db.FTPStatus;

import java.util.List;

public interface FTPStatusDao {

    long insert(FTPStatus f);

    int update(FTPStatus f);

    void delete();

    LiveData<List<FTPStatus>> getAll();

    FTPStatus getStatus(String guid);
}
