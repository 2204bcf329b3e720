/*
 * Stores blocked identity strings: add one, remove by identity, list all.
 */
package de.dorrotix.dictanet_1.db_room.dao;

import de.dorrotix.dictanet_1.db_room.db.Blacklist;

import java.util.List;

public interface BlacklistDao {

    long insert(Blacklist b);

    void delete(String identity);

    List<String> getAll();
}
