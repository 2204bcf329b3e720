package de.dorrotix.dictanet_1.services;

import de.dorrotix.dictanet_1.db_room.db.PendingData;
import de.dorrotix.dictanet_1.utils.Settings_Manager;

/**
 * What the mail and the desktop sync have in common: user pictures travel as jpg/jpeg files,
 * named "<name>@@<mail>.jpg" by mail and "<name>^<mail>.jpg" over the desktop sync (FTP).
 */
public class SyncUtils {

    public static final String TAG = SyncUtils.class.getName();

    // the mail check and the picture pattern are PendingData's
    public static boolean isMailUserPic(String filename) {
        return PendingData.isMailUserPic(filename);
    }

    public static boolean isDeSyncUserPic(String filename) {
        return filename.matches(PendingData.PIC_EXT) && filename.contains("^");
    }

    /**
     * The Wi-Fi (FTP) channel runs on its own whenever it is switched on.
     */
    public static boolean isFTPautomatic() {
        return Settings_Manager.getInstance().isCommChannelFTPActive();
    }
}
