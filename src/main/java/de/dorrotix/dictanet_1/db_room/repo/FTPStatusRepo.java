package de.dorrotix.dictanet_1.db_room.repo;

import android.app.Application;

import androidx.lifecycle.LiveData;

import de.dorrotix.dictanet_1.db_room.AppRepository;
import de.dorrotix.dictanet_1.db_room.dao.FTPStatusDao;
import de.dorrotix.dictanet_1.db_room.db.FTPStatus;
import de.dorrotix.jHelper.room.AppExecutor;

import java.util.List;

/**
 * Repository to handle ACK from dnss
 */
public class FTPStatusRepo extends AppRepository {

    private FTPStatusDao dao;
    private List<FTPStatus> data;

    public FTPStatusRepo(Application application) {
        super(application);

        dao = db.ftpStatusDao();
        // The returned LiveData is not kept; data is filled only through setDataList.
        getAll();
    }


    /** -------------------------------------------------------------------------------------------
     * Get All
     */
    public LiveData<List<FTPStatus>> getAll() {

        return dao.getAll();
    }


    /** -------------------------------------------------------------------------------------------
     * Insert
     */
    public void insert(final FTPStatus entity) {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.insert(entity);
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * delete all
     */
    public void delete() {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.delete();
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * create remote status entry on reception
     * @param guid      dictation guid
     * @param content   upload content
     * @param localized already localized
     */
    public void upsert(final String guid, final int content, final int localized) {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {

                // update from previous chunks
                FTPStatus mFTPStatus = dao.getStatus(guid);

                // An existing entry only gets its remote counter raised by one, and content and
                // localized from this call are ignored. A new entry starts with a remote count of
                // 0, so two calls for one guid give 1.
                if (mFTPStatus != null) {
                    mFTPStatus = mFTPStatus.setRemote(mFTPStatus.getRemote() + 1);
                } else mFTPStatus = new FTPStatus(guid, content, localized, 0);

                // The same insert call stores both the new entry and the raised one.
                dao.insert(mFTPStatus);
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * update remote status entry on reception and file store
     * @param guid dictation guid
     */
    public void update(final String guid) {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {

                // update from previous chunks
                FTPStatus mFTPStatus = dao.getStatus(guid);
                // Expects an entry for guid to exist already, as made by upsert, because the
                // result of getStatus is used without a null check.
                mFTPStatus = mFTPStatus.setRemote(mFTPStatus.getRemote() + 1);

                dao.update(mFTPStatus);
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * set list of FTPStatus objects
     * @param listItems  - List of FTPStatus objects
     */

    public void setDataList(List<FTPStatus> listItems) {
        this.data = listItems;
    }


    /**
     * get status content
     * @param guid  - dictation guid
     * @return content or -1 if guid isn't available
     */
    public int getStatus(String guid) {

        // Reads the list passed to setDataList, which must have run first because the field has no
        // initial value.
        for (FTPStatus ftpStatus: data) {

            // The first entry with a matching guid wins, and the guid comparison is exact.
            if (ftpStatus.getGuid().equals(guid)) return ftpStatus.getStatus();
        }

        return -1;
    }
}
