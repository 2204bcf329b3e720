package de.dorrotix.eakte.room.repo;

import android.app.Application;

import de.dorrotix.eakte.room.AppRepository;
import de.dorrotix.eakte.room.dao.CalendarDataDao;
import de.dorrotix.eakte.room.db.CalendarData;
import de.dorrotix.jHelper.room.AppExecutor;

/**
 * Stores the appointments parsed from the e-file exports. Writes run on the disk executor and return
 * before they complete.
 */
public class CalendarDataRepo extends AppRepository {

    private CalendarDataDao dao;

    public CalendarDataRepo(Application application) {
        super(application);

        dao = db.calendarDataDao();
    }


    public void insert(final CalendarData entity) {

        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.insert(entity);
            }
        });
    }
}
