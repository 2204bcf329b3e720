/*
 * Manages a contact's subjects in the Room database. Reads go through a raw query that returns
 * LiveData, so Room re-runs it and notifies observers when the table changes. Every write is
 * posted to AppExecutor's disk-IO executor, so the write methods return before the database has
 * changed. The dao is taken from the db that the inherited AppRepository holds.
 */
package de.dorrotix.dictanet_1.db_room.repo;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SimpleSQLiteQuery;

import de.dorrotix.dictanet_1.db_room.AppRepository;
import de.dorrotix.dictanet_1.db_room.dao.SubjectDao;
import de.dorrotix.dictanet_1.db_room.db.Subject;
import de.dorrotix.jHelper.room.AppExecutor;

import java.util.Date;
import java.util.List;

public class SubjectRepo extends AppRepository {
    private SubjectDao dao;

    public SubjectRepo(final Application application) {
        super(application);
        // This must follow super(application), because db is only set up by the parent
        // constructor.
        dao = db.subjectDao();
    }

    /**
     *
     * @param cid contact ID
     * @return LiveData on List of subjects
     * Last used subject is first in the list
     */
    public LiveData<List<Subject>> getAll(final long cid) {
        // The query returns the most recently updated subject of the contact first, then the
        // remaining subjects in alphabetical order, with that first subject left out. All three
        // placeholders are bound to cid. For example, with A (updated 5), B (updated 9) and C
        // (updated 1), the result is B, A, C. A contact with no subjects gives an empty list.
        return dao.getAll(new SimpleSQLiteQuery(
                "SELECT * FROM " +
                        "(SELECT * FROM Subject WHERE cid = ? ORDER BY updated DESC LIMIT 1) " +
                        "UNION ALL " +
                        "SELECT * FROM " +
                        "(SELECT * FROM Subject WHERE cid = ? " +
                                "AND  id != (SELECT id FROM Subject WHERE cid = ? ORDER BY updated DESC LIMIT 1) " +
                                "ORDER BY subject ASC)",
                new Object[] {cid, cid, cid}));
    }

    public void delete(final Subject entity) {
        // The row is removed later, on the disk thread, so a caller that reads right after this
        // call may still see it.
        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.delete(entity);
            }
        });
    }

    /**
     * insert or update a subject
     * @param contactID   contact id
     * @param subject     subject
     */
    public void upsert(final long contactID, final String subject) {
        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // The lookup is by contact id and subject text together. An existing row keeps its
                // identity and only gets a new timestamp, which moves it to the top of getAll. A
                // missing row is created with the current time.
                Subject s = dao.getSubject(contactID, subject);
                Subject entity;
                if (s != null) {
                    entity = s.setUpdated(new Date().getTime());
                } else {
                    entity = new Subject(subject, contactID, new Date().getTime());
                }
                // The same insert call writes both the refreshed row and the new one.
                dao.insert(entity);
            }
        });
    }

    public void insert(final Subject entity) {
        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.insert(entity);
            }
        });
    }

}
