/*
 * Plain holder for a guid string and three int values named status, local and remote, plus an int
 * id. The constructor sets everything except id, which stays 0 until setId is called. The other
 * setters return this, so calls can be chained.
 */
package de.dorrotix.dictanet_1.db_room.db;

public class FTPStatus {

    private int id;
    private String guid;
    private int status;
    private int local;
    private int remote;


    public FTPStatus(final String guid, final int status, final int local, final int remote) {
        this.guid = guid;
        this.status = status;
        this.local = local;
        this.remote = remote;
    }



    public int getId() {
        return id;
    }


    public void setId(int id) {
        this.id = id;
    }


    public String getGuid() {
        return guid;
    }


    public FTPStatus setGuid(String guid) {
        this.guid = guid;
        return this;
    }


    public int getStatus() {
        return status;
    }


    public FTPStatus setStatus(int status) {
        this.status = status;
        return this;
    }


    public int getLocal() {
        return local;
    }


    public FTPStatus setLocal(int local) {
        this.local = local;
        return this;
    }


    public int getRemote() {
        return remote;
    }


    public FTPStatus setRemote(int remote) {
        this.remote = remote;
        return this;
    }

}
