/*
 * Plain holder for one mail entry: a long hash, int visibility and position values, and a name. It
 * also has an int id that the constructor leaves at 0 until setId is called. All setters except
 * setId return this, so updates can be chained.
 */
package de.dorrotix.dictanet_1.db_room.db;

public class MailItem {

    private int id;
    /**
     * Declared long, so values beyond the int range are kept.
     */
    private long msgHash;
    private int msgVisibility;
    private int msgPosition;
    private String msgName;


    public MailItem(long hash, int visibility, int position, String name) {
        msgHash = hash;
        msgVisibility = visibility;
        msgPosition = position;
        msgName = name;
    }


    public int getId() {
        return id;
    }


    public void setId(int id) {
        this.id = id;
    }


    public long getMsgHash() {
        return msgHash;
    }


    public MailItem setMsgHash(long hash) {
        msgHash = hash;
        return this;
    }


    public int getMsgVisibility() {
        return msgVisibility;
    }


    public MailItem setMsgVisibility(int visibility) {
        msgVisibility = visibility;
        return this;
    }


    public int getMsgPosition() {
        return msgPosition;
    }


    public MailItem setMsgPosition(int position) {
        msgPosition = position;
        return this;
    }

    public String getMsgName() {
        return msgName;
    }


    public MailItem setMsgName(String name) {
        msgName = name;
        return this;
    }
}
