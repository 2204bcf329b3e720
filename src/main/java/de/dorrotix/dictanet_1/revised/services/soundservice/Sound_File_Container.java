/*
 * Holds one sound file's metadata together with its encoded and decoded paths, and fills them from
 * a Viewer_Data_Item. preLoadData records the item, its title and the paths. loadData copies the
 * remaining metadata, which Custom_Sound_Object.SetProps later reads through the getters.
 * removeFile clears the decoded path and deletes the file only for paths not flagged by Ext_Utils.
 */
package de.dorrotix.dictanet_1.revised.services.soundservice;

import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;
import de.dorrotix.jHelper.FileHelper;
import de.dorrotix.viewer.utils.Ext_Utils;

import java.io.File;

class Sound_File_Container {
    private String sf_device_id = "";
    private String sf_label = "";
    /**
     * Within this class it is written only by preLoadData, which stores the result of load.
     */
    boolean mDecoded = false;

    /**
     * Set only through preLoadData.
     */
    private Viewer_Data_Item assocItem = null;

    private String encFilePath = "";
    private String decFilePath = "";

    private int sf_priority = 0;
    private String sf_akte = "";
    private String sf_guid = "";
    private int sf_pid = 0;
    private String sf_language = "";

    String getEncFilePath() {
        return encFilePath;
    }

    void setEncFilePath(String encFilePath) { this.encFilePath = encFilePath; }

    String getDecFilePath() {
        return decFilePath;
    }

    void setDecFilePath(String decFilePath) { this.decFilePath = decFilePath; }

    String getLang() {
        return sf_language;
    }

    void setLang(String Sprache) {
        this.sf_language = Sprache;
    }

    String getDeviceID() {
        return sf_device_id;
    }

    void setDeviceID(String devID) {
        this.sf_device_id = devID;
    }

    Viewer_Data_Item getAssocItem() {
        return assocItem;
    }

    private void setAssocItem(Viewer_Data_Item assocItem) { this.assocItem = assocItem; }

    public boolean isDecoded() {
        return mDecoded;
    }

    private void setDecoded(boolean mDecoded) { this.mDecoded = mDecoded; }

    String getSFLabel() {
        return sf_label;
    }

    void setSFLabel(String label) {
        this.sf_label = label;
    }

    String getSFAkte() {
        return sf_akte;
    }

    void setSFAkte(String akte) {
        this.sf_akte = akte;
    }

    int getSFPriority() {
        return sf_priority;
    }
    void setSFPriority(int pTyp) {
        this.sf_priority = pTyp;
    }


    String getSFGuid() {
        return sf_guid;
    }

    void setSFGuid(String guid) {
        this.sf_guid = guid;
    }

    int getSFPid() {
        return sf_pid;
    }

    private void setSFPid(int pid) {
        this.sf_pid = pid;
    }

    /**
     * Tests only that a decoded path is set, not that the file exists.
     */
    public boolean exists() {
        return (decFilePath != null && !decFilePath.isEmpty());
    }

    /**
     * A non-empty path is always cleared, but the file is deleted only when Ext_Utils reports
     * neither isEnc nor isCip, so such files stay on disk.
     */
    void removeFile() {
        if(!decFilePath.isEmpty()) {
            if(!Ext_Utils.isEnc(decFilePath) && !Ext_Utils.isCip(decFilePath)) {
                FileHelper.delete(new File(decFilePath));
            }
            decFilePath = "";
        }
    }

    /**
     * A null item leaves the container unchanged.
     */
    void preLoadData(Viewer_Data_Item item) {
        if(item != null) {
            setAssocItem(item);
            setSFLabel(item.getTitle());
            setDecoded(load(item.getFilePath()));
        }
    }

    /**
     * Sets the file paths from completePath.
     *
     * @return False, if completePath is encrypted and empty, otherwise true.
     */
    private boolean load(String completePath) {
        // An encrypted path fills both fields, and only an empty encrypted path returns false. For
        // a plain path the encoded path is cleared, so no value from an earlier load remains.
        if(FileHelper.isEncrypted(completePath)) {
            encFilePath = completePath;
            decFilePath = completePath;

            return !completePath.isEmpty();
        } else {
            encFilePath = "";
            decFilePath = completePath;
            return true;
        }
    }

    /**
     * Unlike preLoadData, this leaves the paths and the associated item untouched. It is the only
     * way the PID is set, because setSFPid is private.
     */
    void loadData(Viewer_Data_Item item) {
        if(item != null) {
            setSFLabel(item.getTitle());
            setSFAkte(item.getDossier());
            setSFPriority(item.getPriority());
            setSFGuid(item.getUUID());
            setSFPid(item.getPID());
            setLang(item.getLanguage());
        }
    }
}
