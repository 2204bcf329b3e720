package de.dorrotix.eakte.room.dao;

import de.dorrotix.eakte.room.db.DossierDocument;

/**
 * Documents named in a dossier's data file, looked up by file name. insert replaces a row whose id is already stored and returns the row id.
 */
public interface DossierDocumentDao {
    long insert(DossierDocument entity);

    /**
     * Returns null when no document has this file name.
     */
    DossierDocument getItem(String name);
}
