package de.dorrotix.dictanet_1.db_room.db;

/**
 * One blacklisted identity (a server or contact name). The id stays 0 until the row is stored, so
 * the insert gives it a fresh key.
 */
public class Blacklist {

    private long id;
    private String identity;


    public Blacklist(final String identity) {
        this.identity = identity;
    }


    public long getId() {
        return id;
    }


    public String getIdentity() {
        return identity;
    }
}
