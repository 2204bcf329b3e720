/*
 * Saves the current recording once per press sequence. Outside DEFAULT mode, execute runs save
 * only while mSaving is false and sets it true first, so repeated presses are ignored. Nothing in
 * this class clears the flag; it stays true until setSaving(false) is called.
 */
package de.dorrotix.dictanet_1.components.main_screen.actions;

import android.content.Context;

import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.main_screen.actions_record.Record_Action_Save;

public class Main_Screen_Action_Save {

    private boolean mSaving = false;

    public static Main_Screen_Action_Save mInstance;
    public static Main_Screen_Action_Save getInstance() {
        if (mInstance == null) {
            mInstance = new Main_Screen_Action_Save();
        }
        return mInstance;
    }

    public void execute(Context cxt) {

        if (AppMode.getMode() == AppMode.DEFAULT)
            return;

        if (!isSaving()) {
            setSaving(true);
            save(cxt);
        }

    }

    public void setSaving(boolean isSaving){
        mSaving = isSaving;
    }

    public boolean isSaving(){
        return mSaving;
    }

    private void save(Context cxt) {
        /**
         * Stop Recording- if it was recording
         */
        Main_Screen_Action.getInstance().stopCurFileCanon(cxt);
        new Record_Action_Save(cxt).execute();
    }

}
