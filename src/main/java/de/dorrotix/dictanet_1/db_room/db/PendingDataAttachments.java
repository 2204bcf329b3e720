/*
 * Holds one attachment: a guid string, the file path and the name to send it under. It also has an
 * int id left at 0 by the constructor until setId is called. PendingData keeps these objects in
 * its attachments list, and setters other than setId return this for chaining.
 */
package de.dorrotix.dictanet_1.db_room.db;

public class PendingDataAttachments {

    private int id;
    private String guid;
    private String filePath;
    private String sendName;



    public PendingDataAttachments(String guid, String filePath, String sendName) {
        this.guid       = guid;
        this.filePath   = filePath;
        this.sendName   = sendName;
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


    public PendingDataAttachments setGuid(String guid) {
        this.guid = guid;
        return this;
    }


    public String getFilePath() {
        return filePath;
    }


    public PendingDataAttachments setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }


    public String getSendName() {
        return sendName;
    }


    public PendingDataAttachments setSendName(String sendName) {
        this.sendName = sendName;
        return this;
    }
}
