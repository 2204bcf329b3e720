package de.dorrotix.eakte.room.dao;

import de.dorrotix.eakte.room.db.AddressData;

/**
 * Addresses of the NAM export, looked up by their address number (uid). insert replaces a row whose id is already stored and returns the row id.
 */
public interface AddressDataDao {
    long insert(AddressData entity);

    /**
     * Returns null when no address has this uid.
     */
    AddressData getData(String uid);
}
