package de.dorrotix.dictanet_1.db_room.repo;

import android.app.Application;

import androidx.lifecycle.LiveData;

import de.dorrotix.dictanet_1.db_room.AppRepository;
import de.dorrotix.dictanet_1.db_room.dao.PendingDataAttachmentsDao;
import de.dorrotix.dictanet_1.db_room.db.PendingDataAttachments;
import de.dorrotix.jHelper.room.AppExecutor;

import java.util.ArrayList;
import java.util.List;

public class PendingDataAttachmentsRepo extends AppRepository {

    private PendingDataAttachmentsDao dao;
    /**
     * Static, so every instance and the static getData share the list last passed to setDataList.
     */
    private static List<PendingDataAttachments> data;


    public PendingDataAttachmentsRepo(Application application) {
        super(application);

        dao = db.pendingDataAttachmentsDao();
        // The LiveData result is not kept; data is filled only through setDataList.
        getAll();
    }


    /** -------------------------------------------------------------------------------------------
     * Get All Data
     */
    public LiveData<List<PendingDataAttachments>> getAll() {

        return dao.getAll();
    }


    /** -------------------------------------------------------------------------------------------
     * Insert
     */
    public void insert(final PendingDataAttachments entity) {

        // Needs setDataList to have run, because data has no initial value. The cache gets the
        // entity at once and the row comes later; the entity then carries the row's id, so
        // update finds the row.
        data.add(entity);

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                entity.setId((int) dao.insert(entity));
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * Update
     */
    public void update(final PendingDataAttachments entity) {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.update(entity);
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * set list of PendingDataAttachments Objects
     * @param listItems  - List of PendingDataAttachments Objects
     */
    public void setDataList(List<PendingDataAttachments> listItems) {
        data = listItems;
    }

    /**
     * Collects every attachment with this guid into a new list, which is empty when nothing
     * matches or data is unset.
     */
    public static ArrayList<PendingDataAttachments> getData(String guid) {

        ArrayList<PendingDataAttachments> mList = new ArrayList<>();

        if (data != null) {

            for (PendingDataAttachments item : data) {

                if (item.getGuid().equals(guid)) mList.add(item);
            }
        }

        return mList;
    }


    public List<PendingDataAttachments> getDataList() {
        return data;
    }

}
