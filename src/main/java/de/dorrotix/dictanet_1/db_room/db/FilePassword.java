package de.dorrotix.dictanet_1.db_room.db;

/**
 * The case-sensitive password of one file, looked up by the file's guid.
 */
public class FilePassword {

    private int id;
    private String guid;
    private String password;


    /**
     * The id is not set here and stays 0 until setId is called.
     */
    public FilePassword(final String guid, final String password) {
        this.guid = guid;
        this.password = password;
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


    public String getPassword() {
        return password;
    }
}
