/*
 * Holds shared steps for the main screen's actions. These stop playback or recording, read the
 * subject and dossier inputs, return the main container to its defaults, and rename an inbox file
 * together with its attachments. Instance methods are reached through a singleton created on first
 * use, while stop and renameInboxFileAndAtts are static. Both stop paths end by sending a stop
 * command to the sound service.
 */
package de.dorrotix.dictanet_1.components.main_screen.actions;

import android.content.Context;

import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen;
import de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Cmp;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.utils.Accelerometer_Sensor;
import de.dorrotix.dictanet_1.utils.Proximity_Sensor;
import de.dorrotix.dictanet_1.utils.WFFile.Params;
import de.dorrotix.jHelper.FileHelper;

import java.io.File;
import java.util.ArrayList;

public class Main_Screen_Action
{
    public static Main_Screen_Action mInstance = null;

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static Main_Screen_Action getInstance()
    {
        if (mInstance == null)
            mInstance = new Main_Screen_Action();
        return mInstance;
    }

    /**
     * Sensor listeners are released only when the context is a MainActivity. The record bar is
     * deactivated when one is found. The service then receives STOP_ALL in every case.
     */
    public void stopCurFileCanon(Context ctx)
    {
        if (ctx instanceof MainActivity)
        {
            Accelerometer_Sensor.setInterceptActivation(true);
            Accelerometer_Sensor.unregisterSensorListener();
            Proximity_Sensor.unregisterSensorListener();
        }
        Record_Bar_Cmp recOrPlayBar = Record_Bar_Cmp.getRecBar(ctx);
        if (recOrPlayBar != null)
        {
            recOrPlayBar.deactivateRecordBar_Btn();
        }
        Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_STOP_ALL);
    }

    public String getTitle()
    {
        return Main_Screen.getSubjectInput().getText().toString();
    }

    public String getFileNr()
    {
        // Returns an empty string when the dossier input does not exist.
        return Main_Screen.getDossierInput() != null ? Main_Screen.getDossierInput().getText().toString() : "";
    }

    public void returnToMainView(Context ctx)
    {
        Main_Container_Fragment mcf = Main_Container_Fragment.getInstance(ctx);

        // Does nothing when no main container instance is found for the context.
        if (mcf != null) mcf.setDefaults();
    }



    /**
     * Renames only when the title, priority or file number differs from the values stored in the
     * current file name. In that case the current file's absolute path is appended to the caller's
     * attachment list, so that list grows by one, and every entry is moved to its rewritten name.
     */
    public static void renameInboxFileAndAtts(String curFileName, String newFileNr, String newTitle, ArrayList<String> attachmentList)
    {
        // Priority comes from the sound service when it is bound, otherwise it is an empty string,
        // which counts as a change unless the stored priority is also empty.
        String prio = Sound_Service_Conn.isBound() ? String.valueOf(Sound_Service_Conn.getInstance().getServiceI().getPrio()) : "";
        boolean fileNrTitleOrPrioChanged = Main_Screen_Action.actualizeFileName(curFileName, newFileNr, prio, newTitle);
        if (fileNrTitleOrPrioChanged)
        {
            attachmentList.add( new File(curFileName).getAbsolutePath());

            for(String file : attachmentList)
            {
                String newFileName = actualizeLoadedInboxFile(file, newFileNr, prio, newTitle);
                // Entries whose name the rewrite leaves unchanged are not moved.
                if (!file.equals(newFileName)) FileHelper.move(file, newFileName);
            }
        }
    }


    private static boolean actualizeFileName(String fileName, String newFileNr, String newPrio, String newTitle)
    {
        // True as soon as one of the three new values differs from the value Params reads from the
        // file name under its key.
        return !newTitle.equals(Params.getParamValue(fileName, "@@20\\$")[1])
                || !newPrio.equals(Params.getParamValue(fileName, "@@23\\$")[1])
                || !newFileNr.equals(Params.getParamValue(fileName, "@@25\\$")[1]);
    }

    private static String actualizeLoadedInboxFile(String fileName, String newFileNr, String newPrio, String newTitle)
    {
        // Rewrites the same three keys in turn and returns the resulting name; the file on disk is
        // not touched here.
        fileName = Params.setParamValue(fileName, "@@25$", newFileNr);
        fileName = Params.setParamValue(fileName, "@@23$", newPrio);
        fileName = Params.setParamValue(fileName, "@@20$", newTitle);
        return fileName;
    }

    public static void stop(Context ctx)
    {
        // Each running mode moves to its matching stop mode: RECORD to RECORD_STOP, PLAY to
        // PLAY_STOP and INSERT to INSERT_STOP. Any other mode is kept.
        switch (AppMode.getMode()) {
            case AppMode.RECORD:
                AppMode.setMode(AppMode.RECORD_STOP);
                break;

            case AppMode.PLAY:
                AppMode.setMode(AppMode.PLAY_STOP);
                break;

            case AppMode.INSERT:
                AppMode.setMode(AppMode.INSERT_STOP);
                break;
        }
        Record_Bar_Cmp recBar = Record_Bar_Cmp.getRecBar(ctx);
        Accelerometer_Sensor.setInterceptActivation(true);
        // Unlike stopCurFileCanon, this sends ACTION_STOP rather than STOP_ALL and leaves the
        // sensor listeners registered.
        Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_STOP);

        if (recBar != null)
        {
            recBar.deactivateRecordBar_Btn();
        }
    }
}
