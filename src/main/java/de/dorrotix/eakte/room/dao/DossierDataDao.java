package de.dorrotix.eakte.room.dao;

import de.dorrotix.eakte.room.db.DossierData;

/**
 * Categories and identifiers named in a dossier's data file. insert replaces a row whose id is already stored and returns the row id.
 */
public interface DossierDataDao {
    long insert(DossierData entity);
}
