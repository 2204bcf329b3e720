/*
 * Toggles playback of the sound service's current sample and keeps the app mode, sensors and
 * record bar in step with it. execute does nothing in DEFAULT mode, or unless the service is bound
 * and the sample lasts more than one second. It then stops or starts depending on the sound
 * object's state. start seeks back near the end, switches the bar to the play state, sets mode
 * PLAY and tells the service to play. stop sets PLAY_STOP. At the end of the sample, a local
 * recording may switch the app straight into RECORD mode. Otherwise the service gets ACTION_STOP.
 */
package de.dorrotix.dictanet_1.components.main_screen.actions;

import android.content.Context;

import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.broadcast_receivers.IncomingCallsListener;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Cmp;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.utils.Accelerometer_Sensor;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.Proximity_Sensor;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;

public class Main_Screen_Action_Play {

    public static Main_Screen_Action_Play mInstance;

    public static Main_Screen_Action_Play getInstance() {
        if (mInstance == null) {
            mInstance = new Main_Screen_Action_Play();
        }
        return mInstance;

    }

    public void execute(Context cxt) {
        if (AppMode.getMode() == AppMode.DEFAULT)
            return;

        if (Sound_Service_Conn.isBound() &&
                Sound_Service_Conn.getInstance().getServiceI().getSampleSizeinSeconds() > 1d) {

            /**
             * start play or stop Playing
             */
            if (!Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().isPaused() &&
                        !Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().isRecording() &&
                    !Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().isInserting()) {
                // Paused, recording and inserting all lead to start. Only when none of them holds
                // is the sample taken as playing, so this press stops it.
                stop(cxt);
            } else {
                start(cxt);
            }
        }
    }

    public void start(Context cxt) {
        Record_Bar_Cmp record_bar = Record_Bar_Cmp.getRecBar(cxt);
        Accelerometer_Sensor.registerSensorListener((MainActivity) cxt);
        Accelerometer_Sensor.setInterceptPause(true);
        Accelerometer_Sensor.setInterceptActivation(false);

        /**
         * Jump back to 3 seconds before the end of the recording
         */
            int positionPlayStart = Math.max(0, (int)(Sound_Service_Conn.getInstance().getServiceI().getSampleSizeinSeconds() * Sound_Service_Interface.MILIS_IN_SEC - 3000));
            // Seek only when the cursor already sits in the last 3000 units or beyond. For
            // example, a product of 10500 gives 7500: position 9000 jumps to 7500, while 2000
            // stays. A product under 3000 is clamped to 0, so any position restarts from 0.
            if (Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().GetCurrentPosition() >= positionPlayStart){
                Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().setSoundRecordPos(positionPlayStart);
                // Set only when the seek above actually happened.
                Record_Bar_Cmp.QUICK_BACK_FLAG = true;
            }

        if (record_bar != null) {
            //  Set play Thumb State Icon
            record_bar.setThumbState(Record_Bar_Cmp.PLAY);
            record_bar.activateRecordBar_Btn();
        }


        // Paired with unregisterSensorListener in stop.
        Proximity_Sensor.registerSensorListener();
        AppMode.setMode(AppMode.PLAY);
        // Issued last, after the seek and the mode change, so playback runs from any adjusted
        // position.
        Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_PLAY);
    }

    private void stop(Context cxt) {
        Record_Bar_Cmp record_bar = Record_Bar_Cmp.getRecBar(cxt);
        Accelerometer_Sensor.setInterceptActivation(true);
        Proximity_Sensor.unregisterSensorListener();
        // Set before the null check, so even without a record bar the mode leaves PLAY and the
        // proximity listener is removed.
        AppMode.setMode(AppMode.PLAY_STOP);
        if (record_bar != null) {

            // At the end the service's EOF handling replaces ACTION_STOP. The PLAY_PAUSED thumb is
            // set only in the else branch.
            if (record_bar.isAtTheEnd()) {
        /*
          If the sound is at the end, here we suspect a file is parsed
          till the EOF (end of file or final position). NOTE: this may
          not be the EOF of the file itself, it is the last read byte from
          the file
        */
                Sound_Service_Conn.getInstance().getServiceI().EOF();


                Viewer_Data_Item soundItem = Sound_Service_Conn.getInstance().getServiceI().getSoundItem();
                boolean isIncoming = false;
                if(soundItem != null){
                    // Any one of the three flags marks the item as incoming. A null item counts as
                    // local, so it may still switch to recording.
                    isIncoming = soundItem.isInOut() || soundItem.isInSent() || soundItem.isInIn();
                }

                // only local recordings switch to a new recording
                if (!isIncoming && FileManager.checkExternalStorageAvailability(cxt)) {
                        // Overrides the PLAY_STOP set above. This happens only when storage is
                        // available, and it also starts the call listener and locks both sliders.
                        AppMode.setMode(AppMode.RECORD);
                        IncomingCallsListener.iCL.startListening(cxt);
                         ((MainActivity) cxt).topSlider.lock();
                        ((MainActivity) cxt).botSlider.lock();
                }

            } else {

                /**
                 *  stop decoder runnable
                 */
                Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_STOP);

                //  Set stopped Thumb State Icon
                record_bar.setThumbState(Record_Bar_Cmp.PLAY_PAUSED);
            }

            /**
             * ACTUALIZE record_bar
             */
             record_bar.deactivateRecordBar_Btn();
        }

    }
}
