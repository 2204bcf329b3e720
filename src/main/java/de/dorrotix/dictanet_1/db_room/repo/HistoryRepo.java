/*
 * Stores recorded dictation lengths per date and used addresses with a favorite as HistoryItem
 * rows. upsertDictation adds each chunk's length to the stored entry for its date, and
 * upsertAddress refreshes an address's timestamp or creates a new entry. The list queries are
 * LiveData taken straight from the DAO. The DAO and the raw address list are static, so all
 * instances and the static getters share whatever the last constructed instance set. Writes are
 * queued on the disk executor, while getFavoriteAddressItem blocks its caller until a query on a
 * separate thread returns.
 */
package de.dorrotix.dictanet_1.db_room.repo;

import android.app.Application;

import androidx.lifecycle.LiveData;

import de.dorrotix.dictanet_1.db_room.AppRepository;
import de.dorrotix.dictanet_1.db_room.dao.HistoryDao;
import de.dorrotix.dictanet_1.db_room.db.HistoryItem;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.jHelper.room.AppExecutor;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class HistoryRepo extends AppRepository {

    /**
     * Static, so each new HistoryRepo overwrites it for all instances, and the static favorite
     * lookups need at least one instance to have been built.
     */
    private static HistoryDao dao;
    private static List<HistoryItem> data;

    public HistoryRepo(Application application) {
        super(application);

        dao = db.historyDao();
    }


    /** -------------------------------------------------------------------------------------------
     * Get All Dictation Data
     */
    public LiveData<List<HistoryItem>> getAllDictation() {

        // The value passed is whatever GeneralUtils.mStartOfToday holds at the moment of this
        // call.
        return dao.getDictationAll(GeneralUtils.mStartOfToday);
    }


    /** -------------------------------------------------------------------------------------------
     * Get Today Data
     */
    public LiveData<HistoryItem> getTodayDictation() {

        return dao.getDictationToday(GeneralUtils.mStartOfToday);
    }


    /** -------------------------------------------------------------------------------------------
     * Set Recording Time
     */
    public void upsertDictation(final long date, final long length) {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {

                // update from previous chunks
                HistoryItem mItem = dao.getDictation(date);

                if (mItem != null) {
                    // Adds to the stored length: a stored 30 plus a new chunk of 12 gives 42.
                    // Without a stored entry, a new one is built from the date and the length as
                    // strings.
                    mItem = mItem.setLength(mItem.getLength() + length);
                } else mItem = new HistoryItem(0, String.valueOf(date), String.valueOf(length));

                // The same insert call is used whether the entry was found or newly built.
                dao.insert(mItem);
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * Get All Address Data
     */
    public LiveData<List<HistoryItem>> getAllAddress() {

        return dao.getAddressAll();
    }


    /** -------------------------------------------------------------------------------------------
     * Set / Get All Address Data as Raw
     */
    public void setAddressList(List<HistoryItem> listItems) {
        data = listItems;
    }

    public static List<HistoryItem> getAddressList() {
        return data;
    }


    /** -------------------------------------------------------------------------------------------
     * Set Address History
     */
    public void upsertAddress(final String address) {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {

                // update an existing address entry
                HistoryItem mItem = dao.getAddress(address);

                if (mItem != null) {
                    // A known address only has its timestamp set to now.
                    mItem = mItem.setDate(new Date().getTime());
                } else {

                    // Blocks the disk executor until the favorite query on another thread
                    // finishes. When no favorite address exists, the new entry uses the longer
                    // constructor, with "" and "1" as its extra arguments.
                    if (getFavoriteAddress().isEmpty()) {
                        mItem = new HistoryItem(1, String.valueOf(new Date().getTime()), address, "", "1");
                    } else mItem = new HistoryItem(1, String.valueOf(new Date().getTime()), address);
                }

                dao.insert(mItem);
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * Delete HistoryItem
     */
    public void delete(final HistoryItem entity) {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.delete(entity);
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * Insert HistoryItem
     */
    public void insert(final HistoryItem entity) {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.insert(entity);
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * Update HistoryItem
     */
    public void update(final HistoryItem entity) {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.update(entity);
            }
        });
    }


    /** -------------------------------------------------------------------------------------------
     * Get Favorite
     */
    public static String getFavoriteAddress() {

        // Stays empty when no favorite row exists or the lookup throws, so callers get "" rather
        // than null in those cases.
        String mAddress = "";

        try {
            HistoryItem item = getFavoriteAddressItem();
            if (item != null) mAddress = item.getAddress();
        }

        catch (ExecutionException e) { e.printStackTrace();}
        catch (InterruptedException e) { e.printStackTrace();}

        return mAddress;
    }


    public static HistoryItem getFavoriteAddressItem() throws ExecutionException, InterruptedException  {

        Callable<HistoryItem> callable = new Callable<HistoryItem>() {

            @Override
            public HistoryItem call() {

                return dao.getAddressFavorite();
            }
        };

        // A new single-thread executor is created for each call. shutdown still lets the submitted
        // query run, and future.get blocks until it returns or rethrows its failure as
        // ExecutionException.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<HistoryItem> future = executor.submit(callable);
        executor.shutdown();

        return (future.get());
    }
}
