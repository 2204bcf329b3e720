package de.dorrotix.eakte.room.repo;

import android.app.Application;

import de.dorrotix.eakte.room.AppRepository;
import de.dorrotix.eakte.room.dao.PeriodDataDao;
import de.dorrotix.eakte.room.db.PeriodData;
import de.dorrotix.jHelper.room.AppExecutor;

/**
 * Stores the deadlines parsed from the e-file exports. Writes run on the disk executor and return
 * before they complete.
 */
public class PeriodDataRepo extends AppRepository {

    private PeriodDataDao dao;

    public PeriodDataRepo(Application application) {
        super(application);

        dao = db.periodDataDao();
    }


    public void insert(final PeriodData entity) {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.insert(entity);
            }
        });
    }
}
