package de.dorrotix.eakte.room.repo;

import android.app.Application;

import de.dorrotix.eakte.room.AppRepository;
import de.dorrotix.eakte.room.dao.AddressDataDao;
import de.dorrotix.eakte.room.db.AddressData;
import de.dorrotix.jHelper.Logger;
import de.dorrotix.jHelper.room.AppExecutor;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stores the addresses of the NAM export. Writes run on the disk executor; getData blocks the
 * caller until the row is read.
 */
public class AddressDataRepo extends AppRepository {

    private AddressDataDao dao;

    public AddressDataRepo(Application application) {
        super(application);

        dao = db.addressDataDao();
    }


    public void insert(final AddressData entity) {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.insert(entity);
            }
        });
    }


    /**
     * The stored address with this address number, or null when there is none or the read fails.
     * The parser calls this on the disk executor, so the read runs on a thread of its own rather
     * than queuing behind the caller there.
     */
    public AddressData getData(final String uid) {

        ExecutorService executor = Executors.newSingleThreadExecutor();

        try {
            Future<AddressData> future = executor.submit(new Callable<AddressData>() {
                @Override
                public AddressData call() {
                    return dao.getData(uid);
                }
            });

            return future.get();
        } catch (Exception e) {
            Logger.log("getData()", e);
        } finally {
            executor.shutdown();
        }

        return null;
    }
}
