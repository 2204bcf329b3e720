package de.dorrotix.eakte.room.repo;

import android.app.Application;

import de.dorrotix.eakte.room.AppRepository;
import de.dorrotix.eakte.room.dao.DossierDocumentDao;
import de.dorrotix.eakte.room.db.DossierDocument;
import de.dorrotix.jHelper.Logger;
import de.dorrotix.jHelper.room.AppExecutor;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stores the documents named in the dossiers' data files. Writes run on the disk executor; getItem
 * blocks the caller until the row is read.
 */
public class DossierDocumentRepo extends AppRepository {

    private DossierDocumentDao dao;

    public DossierDocumentRepo(Application application) {
        super(application);

        dao = db.dossierDocumentDao();
    }


    public void insert(final DossierDocument entity) {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.insert(entity);
            }
        });
    }


    /**
     * The stored document for the file at this path, found by its file name, or null when there is
     * none or the read fails. The read runs on a thread of its own, so the main thread may call
     * this too.
     */
    public DossierDocument getItem(final String path) {

        ExecutorService executor = Executors.newSingleThreadExecutor();

        try {
            Future<DossierDocument> future = executor.submit(new Callable<DossierDocument>() {
                @Override
                public DossierDocument call() {
                    return dao.getItem(new File(path).getName());
                }
            });

            return future.get();
        } catch (Exception e) {
            Logger.log("getItem()", e);
        } finally {
            executor.shutdown();
        }

        return null;
    }
}
