package de.dorrotix.eakte.room.repo;

import android.app.Application;

import de.dorrotix.eakte.room.AppRepository;
import de.dorrotix.eakte.room.dao.DossierDataDao;
import de.dorrotix.eakte.room.db.DossierData;
import de.dorrotix.jHelper.room.AppExecutor;

/**
 * Stores the dossier categories and identifiers parsed from the e-file exports. Writes run on the disk executor and return
 * before they complete.
 */
public class DossierDataRepo extends AppRepository {

    private DossierDataDao dao;

    public DossierDataRepo(Application application) {
        super(application);

        dao = db.dossierDataDao();
    }


    public void insert(final DossierData entity) {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.insert(entity);
            }
        });
    }
}
