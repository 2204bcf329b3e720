/*
 * Unloads or deletes the current recording through Record_Action_Remove. Both execute overloads
 * end in remove, which does nothing in DEFAULT mode. Otherwise it stops the current file first,
 * then takes the service's sound item, or null when unbound. A DELETE with no item but a non-empty
 * decoded-file path wraps that path in a new item so the decoded file is passed on. Afterwards the
 * selected person is saved when it has no general encryption password, and the activity's meta
 * data is replaced with an empty Bundle.
 */
package de.dorrotix.dictanet_1.components.main_screen.actions;

import android.content.Context;
import android.os.Bundle;

import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.main_screen.actions_record.Record_Action_Remove;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;

import java.io.File;

public class Main_Screen_Action_Remove {

    public static final int UNLOAD = 98;
    public static final int DELETE = 99;

    public static Main_Screen_Action_Remove mInstance;

    public static Main_Screen_Action_Remove getInstance() {
        if (mInstance == null) {
            mInstance = new Main_Screen_Action_Remove();
        }
        return mInstance;
    }

    public void execute(Context cxt, int mode, Runnable pend) {
        remove(cxt, mode, pend);
    }

    public void execute(Context cxt, int mode) {
        remove(cxt, mode, null);
    }

    private void remove(Context cxt, int mode, Runnable postExecute) {
        if (AppMode.getMode() == AppMode.DEFAULT)
            return;

        Main_Screen_Action.getInstance().stopCurFileCanon(cxt);
        Viewer_Data_Item viewerDataItem =  (Sound_Service_Conn.isBound()) ? Sound_Service_Conn.getInstance().getServiceI().getSoundItem() : null;

        // Delete should remove decFile in case the encrypted origin still exists
        if(mode == DELETE && viewerDataItem == null && !Sound_Service_Conn.getInstance().getServiceI().getDecFilePath().isEmpty()){
            viewerDataItem = new Viewer_Data_Item(new File(Sound_Service_Conn.getInstance().getServiceI().getDecFilePath()));
        }

        // postExecute is null when the two-argument execute is used.
        new Record_Action_Remove(cxt, viewerDataItem, mode, postExecute).execute();

        /*
        *   If the person has no general encryption password, the person gets updated
        */
        if(PersonRepo.getSelectedPerson().getGeneralEncPwd(false).isEmpty()) {
            ((MainActivity) cxt).getRepoPerson().update(PersonRepo.getSelectedPerson());
        }

        // reset meta data
        ((MainActivity) cxt).meta_data = new Bundle();
    }
}
