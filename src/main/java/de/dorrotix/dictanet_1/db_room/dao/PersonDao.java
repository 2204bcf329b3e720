/*
 * Declares data access for Person records: whole-row insert, update and delete, a one-off list, an
 * observable list, an owner lookup, a count, and methods that change one field of the record with
 * a given id.
 */
package de.dorrotix.dictanet_1.db_room.dao;

import androidx.lifecycle.LiveData;

import de.dorrotix.dictanet_1.db_room.db.Person;

import java.util.List;

public interface PersonDao {
    long insert(Person person);

    int update(Person person);

    void delete(Person person);

    /**
     * Returns a plain list read once, while getAllFull returns LiveData that observers can follow
     * as data changes.
     */
    List<Person> getAllStatic();

    LiveData<List<Person>> getAllFull();

    Person getOwner();

    int getSelectedForGalleryCount();

    void updateQuality(long personId, boolean quality);

    void updateComm(long personId, int comm);

    void updateCurrentComm(long personId, int comm);

    void updatePassword(long personId, String password);

    void updateFavorite(long personId, boolean favorite);

    void updateOse(int personId, boolean ose);

    void updatePosition(long personId, int index);
}
