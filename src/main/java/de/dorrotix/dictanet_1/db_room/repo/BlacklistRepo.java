/*
 * Keeps an in-memory copy of the blacklist table's strings and changes it together with the table.
 * The constructor queues a full load on the disk executor. insert writes a row and then reloads
 * the whole list, and delete removes the row and then the matching string from the cached list.
 * Every database call runs on that executor, so readers of getData can see the list before pending
 * writes land.
 */
package de.dorrotix.dictanet_1.db_room.repo;

import android.app.Application;

import de.dorrotix.dictanet_1.db_room.AppRepository;
import de.dorrotix.dictanet_1.db_room.dao.BlacklistDao;
import de.dorrotix.dictanet_1.db_room.db.Blacklist;
import de.dorrotix.jHelper.room.AppExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlacklistRepo extends AppRepository {

    private BlacklistDao dao;
    /**
     * Volatile because the disk executor replaces this list while other threads read it.
     */
    private volatile List<String> data = Collections.synchronizedList(new ArrayList<String>());

    public List<String> getData() {
        // A caller that keeps this reference does not see later loads, because getAll and insert
        // assign a new list instead of changing this one.
        return this.data;
    }

    public BlacklistRepo(Application application) {
        super(application);

        dao = db.blacklistDao();
        // The load runs on the disk executor, so getData returns an empty list until it has
        // finished.
        getAll();
    }


    /** -------------------------------------------------------------------------------------------
     * Get All Data as Raw
     */
    public void getAll() {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                data =  Collections.synchronizedList(dao.getAll());
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * Insert
     */
    public void insert(final Blacklist entity) {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.insert(entity);
                data = Collections.synchronizedList(dao.getAll());
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * Delete
     */
    public void delete(final String identity) {

        // The row and the cached entry are both removed later on the disk executor.
        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.delete(identity);
                // Read once into a local so the removal works on a single list even if another
                // task swaps the field meanwhile.
                List<String> current = data;
                if (current != null) {
                    current.remove(identity);
                }
            }
        });
    }
}
