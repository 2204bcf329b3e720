package de.dorrotix.dictanet_1.db_room.repo;

import android.app.Application;

import de.dorrotix.dictanet_1.db_room.AppRepository;
import de.dorrotix.dictanet_1.db_room.dao.MailItemDao;
import de.dorrotix.dictanet_1.db_room.db.MailItem;
import de.dorrotix.jHelper.room.AppExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the mail items in memory and applies inserts and deletes to that list at once, before the
 * disk executor writes them.
 */
public class MailItemRepo extends AppRepository {

    private MailItemDao dao;
    private List<MailItem> data = Collections.synchronizedList(new ArrayList<MailItem>());

    public List<MailItem> getData() {
        return this.data;
    }

    public MailItemRepo(Application application) {
        super(application);

        dao = db.mailItemDao();
        // The load runs on the disk executor, so data is empty until it finishes, and insert,
        // delete and the lookups read data directly.
        getAll();
    }


    /** -------------------------------------------------------------------------------------------
     * Get All Data as Raw
     */
    public void getAll() {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                List<MailItem> loaded = dao.getAll();
                synchronized (data) {
                    data.clear();
                    data.addAll(loaded);
                }
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * Insert
     */
    public void insert(final MailItem item) {

        // Added to the cache first so lookups find the item before the disk insert has run.
        data.add(item);

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.insert(item);
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * Delete
     */
    public void delete(final long id) {

        // The same message hash selects both the cached entry and the row passed to dao.delete.
        data.remove(getItem(id));

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.delete(id);
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * Delete all mail items
     */
    public void nuke() {

        // The cached list is emptied at once, and the stored rows are removed on the disk executor.
        data.clear();
        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {

                dao.deleteAll();
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * find mail item by message hash
     * @param msgHash message hash
     * @return item or null
     */
    public MailItem getItem(long msgHash) {

        // Matches on message hash.
        synchronized (data) {
            for (MailItem item: data) {

                if (item.getMsgHash() == msgHash) return item;
            }
        }

        return null;
    }


    /** -------------------------------------------------------------------------------------------
     * change message name without to trigger an API update.
     * @param msgHash message hash
     * @param input new name
     */
    public void updateName(final long msgHash, final String input) {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {

                // Runs on the disk thread against the shared cached list, and needs an item with
                // this hash in that list, since the result is used without a null check.
                MailItem item = getItem(msgHash);
                // Changes the cached object itself, so readers of data see the new name before the
                // row is updated.
                item.setMsgName(input);

                dao.update(item);
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * change message visibility without to trigger an API update.
     * @param msgHash message hash
     * @param visibility visibility flag
     */
    public void updateVisibility(final long msgHash, final int visibility) {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {

                MailItem item = getItem(msgHash);
                item.setMsgVisibility(visibility);

                dao.update(item);
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * find mail item by message name, ignoring case
     * @param search name to look for
     * @return item or null
     */
    public MailItem findItemByName(String search) {

        synchronized (data) {
            for (MailItem item: data) {

                // The first match wins, and every cached item needs a non-null name.
                if (item.getMsgName().equalsIgnoreCase(search)) return item;
            }
        }

        return null;
    }
}
