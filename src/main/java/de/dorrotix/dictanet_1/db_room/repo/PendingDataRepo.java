/*
 * Keeps pending data rows in the database, alongside an in-memory list used for guid lookups and
 * deletion. insert adds to the list at once and queues the row write, setDataList replaces the
 * list as a whole, and getData searches it by guid. deletePendingData combines a list lookup, an
 * immediate attachment delete and a queued row delete, then drops the item from the list.
 */
package de.dorrotix.dictanet_1.db_room.repo;

import android.app.Application;

import androidx.lifecycle.LiveData;

import de.dorrotix.dictanet_1.db_room.AppRepository;
import de.dorrotix.dictanet_1.db_room.dao.PendingDataDao;
import de.dorrotix.dictanet_1.db_room.db.PendingData;
import de.dorrotix.jHelper.room.AppExecutor;

import java.util.ArrayList;
import java.util.List;

public class PendingDataRepo extends AppRepository {

    private PendingDataDao dao;
    /**
     * Starts empty and is replaced by setDataList; delete and update leave it unchanged.
     */
    private List<PendingData> data = new ArrayList<>();

    public PendingDataRepo(Application application) {
        super(application);

        dao = db.pendingDataDao();
        getAll();
    }


    /** -------------------------------------------------------------------------------------------
     * Get All Data
     */
    public LiveData<List<PendingData>> getAll() {

        return dao.getAll();
    }


    /** -------------------------------------------------------------------------------------------
     * Insert
     */
    public void insert(final PendingData entity) {

        // The cache changes before the row is written on the disk executor, so getData finds the
        // entity at once.
        data.add(entity);

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.insert(entity);
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * Delete
     */
    public void delete(final PendingData entity) {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.delete(entity);
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * Update
     */
    public void update(final PendingData entity) {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.update(entity);
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * set list of PendingData Objects
     * @param listItems  - List of PendingData Objects
     */
    public void setDataList(List<PendingData> listItems) {
        this.data = listItems;
    }

    public PendingData getData(String guid) {

        if (data != null) {

            for (PendingData item : data) {

                // The first entry with an equal guid wins. The result is null if none matches or
                // the list was set to null.
                if (item.getGuid().equals(guid)) return item;
            }
        }

        return null;
    }


    public List<PendingData> getDataList() {
        return this.data;
    }


    /**
     * delete pending data and its attachments
     * @param guid pending data guid
     * @param force_delete delete even if locked
     */
    public void deletePendingData(String guid, boolean force_delete) {

        PendingData item = getData(guid);

        // A locked item is removed only when force_delete is true. For example, a locked item with
        // force_delete false leaves the row, its attachments and the list untouched.
        if (item != null && (force_delete || !item.isLocked())) {

            // The attachment delete runs on the calling thread, whereas delete(item) below only
            // queues the row removal on the disk executor.
            db.pendingDataAttachmentsDao().delete(item.getGuid());
            delete(item);
            data.remove(item);
        }
    }
}
