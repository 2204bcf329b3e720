/*
 * Holds file passwords per dictation guid. Writes are queued on the disk executor, and reads are
 * served from a list the caller supplies. getAll hands out the table as LiveData, setPasswordList
 * stores a list in memory, and getData searches only that stored list. Inserted or deleted rows
 * show up in getData only after a new list is passed to setPasswordList.
 */
package de.dorrotix.dictanet_1.db_room.repo;

import android.app.Application;

import androidx.lifecycle.LiveData;

import de.dorrotix.dictanet_1.db_room.AppRepository;
import de.dorrotix.dictanet_1.db_room.dao.FilePasswordDao;
import de.dorrotix.dictanet_1.db_room.db.FilePassword;
import de.dorrotix.jHelper.room.AppExecutor;

import java.util.List;

/**
 * Repository to handle case sensitive passwords
 */

public class FilePasswordRepo extends AppRepository {

    private FilePasswordDao dao;
    /**
     * Null until setPasswordList is called; getData treats that as having no passwords.
     */
    private List<FilePassword> data;

    public FilePasswordRepo(Application application) {
        super(application);

        dao = db.filePasswordDao();
        getAll();
    }


    /** -------------------------------------------------------------------------------------------
     * Get All Data
     */
    public LiveData<List<FilePassword>> getAll() {

        return dao.getAll();
    }


    /** -------------------------------------------------------------------------------------------
     * Insert
     */
    public void insert(final FilePassword entity) {

        // The entity is written on the disk executor, so the call returns before the row exists.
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
    public void delete(final String guid) {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.delete(guid);
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * set list of FilePassword Objects
     * @param listItems  - List of FilePassword Objects
     */
    public void setPasswordList(List<FilePassword> listItems) {
        this.data = listItems;
    }

    public List<FilePassword> getPasswordList() {
        return this.data;
    }


    /** -------------------------------------------------------------------------------------------
     * get password for guid
     * @param guid dictation guid
     * @return found password
     */
    public String getData(String guid) {

        if (data != null) {

            for (FilePassword item : data) {

                // Returns the password of the first entry whose guid equals the argument. With no
                // match, or before any list has been set, the result is null.
                if (item.getGuid().equals(guid)) return item.getPassword();
            }
        }

        return null;
    }
}
