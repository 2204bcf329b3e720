/*
 * Toggles insert mode on the current recording. execute returns early in DEFAULT mode or without a
 * bound sound service. It then starts inserting when the sound object is not already inserting,
 * and otherwise hands stopping to Main_Screen_Action.stop, which moves INSERT to INSERT_STOP.
 */
package de.dorrotix.dictanet_1.components.main_screen.actions;

import android.content.Context;
import android.view.View;

import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Cmp;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.utils.Accelerometer_Sensor;

public class Main_Screen_Action_Insert
{
    public static Main_Screen_Action_Insert mInstance = null;

    public static Main_Screen_Action_Insert getInstance()
    {
        if (mInstance == null)
            mInstance = new Main_Screen_Action_Insert();
        return mInstance;
    }

    public void execute(Context ctx)
    {
        // Do nothing in mode 0 or if the SoundService is not bound.
        if (AppMode.getMode() == AppMode.DEFAULT || !Sound_Service_Conn.isBound())
            return;

        if (!Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().isInserting())
            start(ctx);
        else
            stop(ctx);
    }

    public void start(Context ctx)
    {
        // Requires a MainActivity context and an existing record bar. It registers the
        // accelerometer with pause interception on and activation interception off, shows the bar,
        // sends ACTION_INSERT, switches AppMode to INSERT and sets the thumb to the insert-paused
        // state.
        Record_Bar_Cmp recBar = Record_Bar_Cmp.getRecBar(ctx);
        Accelerometer_Sensor.registerSensorListener((MainActivity) ctx);
        Accelerometer_Sensor.setInterceptPause(true);
        Accelerometer_Sensor.setInterceptActivation(false);

        recBar.setVisibility(View.VISIBLE);
        Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_INSERT);
        AppMode.setMode(AppMode.INSERT);
        recBar.setThumbState(Record_Bar_Cmp.INSERT_PAUSED);
        recBar.activateRecordBar_Btn();
    }

    private void stop(Context ctx)
    {
        Main_Screen_Action.stop(ctx);
    }
}
