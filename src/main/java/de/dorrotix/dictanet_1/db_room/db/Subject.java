package de.dorrotix.dictanet_1.db_room.db;

/**
 * One subject suggestion of a contact (cid). updated holds the time of last use in milliseconds,
 * so the most recent subject can be listed first.
 */
public class Subject {

    private int id;
    private String subject;
    private long cid;
    private long updated;


    /**
     * The id is not set here and stays 0 until setId is called.
     */
    public Subject(final String subject, final long cid, final long updated) {
        this.subject = subject;
        this.cid = cid;
        this.updated = updated;
    }


    public int getId() {
        return id;
    }


    public void setId(int id) {
        this.id = id;
    }


    public String getSubject() {
        return subject;
    }


    public long getCid() {
        return cid;
    }


    public long getUpdated() {
        return updated;
    }


    public Subject setUpdated(long updated) {
        this.updated = updated;
        return this;
    }
}
