/*
 * Declares data access for Subject records: whole-row insert, update and delete, an observable
 * list built from a caller-supplied raw query, and a lookup by contact id and subject text.
 */
package de.dorrotix.dictanet_1.db_room.dao;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteQuery;

import de.dorrotix.dictanet_1.db_room.db.Subject;

import java.util.List;

public interface SubjectDao {
    long insert(Subject subject);

    int update(Subject subject);

    void delete(Subject subject);

    LiveData<List<Subject>> getAll(SupportSQLiteQuery query);

    Subject getSubject(long contactId, String subject);
}
