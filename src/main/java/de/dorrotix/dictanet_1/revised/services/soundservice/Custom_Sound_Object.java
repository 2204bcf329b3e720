/*
 * Extends the sound base class with state queries, insert-process flags and metadata transfer in
 * both directions. SetProps copies a Sound_File_Container's metadata, the owner's name and the
 * device name into the sound object's properties. actualizeCurData_Item copies the sound object's
 * set values back onto a Viewer_Data_Item. The two insert flags are plain fields that callers in
 * this package set and read through the accessors.
 */
package de.dorrotix.dictanet_1.revised.services.soundservice;

import android.os.Build;

import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;
import de.dorrotix.jSound.Common;
import de.dorrotix.jSound.oJSound;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Custom_Sound_Object extends oJSound {

    /**
     * Caps both the author name and the device name in SetProps; a 20-character value keeps only
     * its first 16 characters.
     */
    private static final int USER_NAME_MAX_LENGTH = 16;

    /**
     * Only stored and returned here; nothing in this class changes it on its own.
     */
    private boolean stoppingInsert = false;
    private boolean insertProcessRunning = false;

    boolean isStoppingInsert() {
        return stoppingInsert;
    }

    void setStoppingInsert(boolean stoppingInsert) {
        this.stoppingInsert = stoppingInsert;
    }

    boolean insertIsRunning() {
        return insertProcessRunning;
    }

    void setInsertProcessRunning(boolean insertProcessRunning) {
        this.insertProcessRunning = insertProcessRunning;
    }

    /**
     * Each listener list is filled only while it is empty, so repeated calls add no duplicates and
     * the first interface registered stays in place.
     */
    void initListener(Sound_Service_Interface iface) {
        if (oSound.AudioPlayer.refreshOutListener.size() == 0)
            oSound.AudioPlayer.addRefreshOutListener(iface);
        if (oSound.AudioRecorder.refreshInListener.size() == 0)
            oSound.AudioRecorder.addRefreshInListener(iface);
        if (oSound.AudioPlayer.refreshStopListener.size() == 0)
            oSound.AudioPlayer.addRefreshStopListener(iface);
        if (oSound.AudioRecorder.refreshStopListener.size() == 0)
            oSound.AudioRecorder.addRefreshStopListener(iface);
    }

    /**
     * Only non-empty strings and non-zero numbers overwrite the item, so unset sound properties
     * leave the item's existing values unchanged; a priority or PID of 0 is never written back.
     */
    void actualizeCurData_Item(Viewer_Data_Item Item) {
        String s = GetLabel();
        if(!s.isEmpty())  Item.setTitle(s);

        s = GetAkte();
        if(!s.isEmpty())  Item.setDossier(s);

        int i = GetPriority();
        if(i != 0)  Item.setPriority(i);

        s = GetGuid();
        if(!s.isEmpty()) Item.setUUID(s);

        i = GetPID();
        if(i != 0)  Item.setPID(i);

        s = this.GetLanguage();
        if(!s.isEmpty()) Item.setLanguage(s);
    }

    public int getAudioLevel() {
        return this.GetAudioLevel();
    }

    public boolean isRecording() {
        return this.GetCurrentState() == Common.DNRecorderState.rsRecording;
    }

    public boolean isInserting() {
        return this.GetCurrentState() == Common.DNRecorderState.rsInsert;
    }

    public boolean isPlaying() {
        return this.GetCurrentState() == Common.DNRecorderState.rsPlaying;
    }

    /**
     * Reports the stopped recorder state; no separate paused state is checked.
     */
    public boolean isPaused() {
        return this.GetCurrentState() == Common.DNRecorderState.rsStopped;
    }

    void SetProps(Sound_File_Container curSoundFileM) {
        // The date-time is only stamped when no author is set yet and the PID is 2
        boolean bSetDateTime = (this.GetAutor().isEmpty() && (this.GetPID() == 2));
        // The date-time flag above must be evaluated before the author is written, since a
        // non-empty owner name would otherwise always suppress the stamp.
        String user = PersonRepo.getOwnerPerson().getName();
        this.SetAutor((user.length() > USER_NAME_MAX_LENGTH) ? user.substring(0, USER_NAME_MAX_LENGTH) : user);
        this.SetLabel(curSoundFileM.getSFLabel());
        this.SetAkte(curSoundFileM.getSFAkte());
        this.SetPriority(curSoundFileM.getSFPriority());
        this.SetGuid(curSoundFileM.getSFGuid());
        this.SetLanguage(curSoundFileM.getLang());
        // Coordinates are always reset to zero rather than taken from the container.
        this.SetLongitude(0.0d);
        this.SetLatitude(0.0d);
        this.SetDeviceID(curSoundFileM.getDeviceID());
        String model = Build.MANUFACTURER + " " + Build.MODEL;
        this.SetDeviceName((model.length() > USER_NAME_MAX_LENGTH) ? model.substring(0, USER_NAME_MAX_LENGTH) : model);
        if (bSetDateTime) {
            // The pattern gives year.month.day followed by 24-hour time, using the default locale.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
            this.SetDateTime(formatter.format(new Date()));
        }
    }

    /**
     * The sound file is closed before the object is disposed.
     */
    void close_dispose() {
        this.CloseSoundFile();
        this.Dispose();
    }

    boolean soundObjExists() {
        // True when a current file name is set, without checking the file on disk.
        return (CurrentSoundFile != null && !CurrentSoundFile.isEmpty());
    }

    /**
     * Converts the position from milliseconds by dividing by MILIS_IN_SEC before seeking.
     */
    public void setSoundRecordPos(double pos_ms) {
        this.GoToAudioPos(pos_ms / Sound_Service_Interface.MILIS_IN_SEC);
    }
}
