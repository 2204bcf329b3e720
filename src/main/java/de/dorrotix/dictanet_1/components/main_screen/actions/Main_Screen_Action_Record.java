/*
 * Drives the record button. From DEFAULT mode it either refuses with a disk-space error or
 * prepares the paused-record state, then re-enters execute. Outside DEFAULT it first requires the
 * RECORD_AUDIO permission. It then starts recording when the bound service has no sample or is
 * paused, and otherwise stops. start sets mode RECORD, refreshes the record bar and main-screen
 * buttons, and only then issues ACTION_RECORD. stop delegates to Main_Screen_Action.stop and may
 * show a one-time info dialog.
 */
package de.dorrotix.dictanet_1.components.main_screen.actions;

import android.Manifest;
import android.content.Context;
import android.view.WindowManager;

import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.broadcast_receivers.IncomingCallsListener;
import de.dorrotix.dictanet_1.components.custom_view_pager.BaseLayout_ViewPager;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen;
import de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Cmp;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.utils.Accelerometer_Sensor;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.PermissionUtil;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.viewer.Viewer;

import java.io.File;
import java.util.ArrayList;

public class Main_Screen_Action_Record {

    public static Main_Screen_Action_Record mInstance;

    public static Main_Screen_Action_Record getInstance() {
        if (mInstance == null) {
            mInstance = new Main_Screen_Action_Record();
        }
        return mInstance;

    }

    /**
     * In mode 0 this either shows the disk-space error or moves to the pause state and calls
     * itself again. The second call sees the mode set by mainStateToPauseState; where that left
     * the mode at 0 (storage unavailable) the storage error it showed is the result and nothing
     * more happens. The space check applies only while the sound service is unbound.
     */
    public void execute(Context cxt) {

        if (AppMode.getMode() == AppMode.DEFAULT) {
            // not enough disk space for a full recording
            if (!Sound_Service_Conn.isBound() && !Sound_Service_Interface.canDoFullRecord(
                    new File(FileManager.data.getAbsolutePath(), GeneralUtils.getDragonTrainingFile()).getAbsolutePath())) {
                Alert_Dialog.showDialog(((MainActivity) cxt).getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_error, R.layout.dialog_info_body, R.string.DISK_SPACE_ERROR, null));
            } else {
                mainStateToPauseState(cxt);
                if (AppMode.getMode() == AppMode.DEFAULT) return;
                Record_Bar_Cmp.getRecBar(cxt).setThumbState(Record_Bar_Cmp.RECORD_PAUSED);
                // The mode is now RECORD_STOP, so this second call skips the DEFAULT branch and
                // reaches the permission check and start/stop; it cannot recurse again.
                execute(cxt);
            }
            return;
        }

        // request the record audio permission if missing
        if (!PermissionUtil.hasSelfPermission((MainActivity) cxt, Manifest.permission.RECORD_AUDIO)) {
            // The call ends after the request. A first press from DEFAULT therefore leaves the app
            // in RECORD_STOP with sliders locked but not recording.
            PermissionUtil.handlePermissionRequest((MainActivity) cxt, PermissionUtil.RECORD_AUDIO);
            return;
        }


            /**
             * If soundFile is not exist yet or is paused. Should a new file be created ?
             */
            if (Sound_Service_Conn.isBound() && ( !Sound_Service_Conn.getInstance().getServiceI().existSample() ||
                        Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().isPaused() ) )
            {
                // An unbound service also lands in stop, since the whole condition requires
                // isBound.
                start(cxt);
            }else{
                 stop(cxt);
            }
    }

    public void start(Context cxt) {
        Record_Bar_Cmp record_bar = Record_Bar_Cmp.getRecBar(cxt);
        Accelerometer_Sensor.registerSensorListener((MainActivity) cxt);
        Accelerometer_Sensor.setInterceptPause(true);
        Accelerometer_Sensor.setInterceptActivation(false);

        /**
         * ACTUALIZE record_bar
         */
        AppMode.setMode(AppMode.RECORD);
        if (record_bar != null) {
            record_bar.setThumbState(Record_Bar_Cmp.RECORD);
            record_bar.activateRecordBar_Btn();
        }

        /**
         * ACTUALIZE Main Screen Buttons
         */
        Main_Screen mainScreen = Main_Container_Fragment.getMainScreenInstance(cxt);
        if(mainScreen != null) {
            mainScreen.updateButtonStatus();
        }
        // Sent last, after the mode, bar and buttons already show recording.
        Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_RECORD);
    }

    private void stop(Context cxt) {
        Main_Screen_Action.stop(cxt);

        // The dialog appears only while the activity is not stopped and the
        // INFO_ON_MISSING_TRANSPORT setting is on.
        if( !MainActivity.isStopped()
                && Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_MISSING_TRANSPORT) ){

            final MainActivity act = (MainActivity) cxt;

            // Skipped whenever a Viewer fragment is present.
            if(act.getSupportFragmentManager().findFragmentByTag(Viewer.TAG) == null){
                Alert_Dialog.showDialog(act.getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_acknowledge, R.layout.dialog_info_body, R.string.GENERAL_INFO_SEND_AND_SAVE, new ArrayList<Basic_Dialog.Button>(){{
                    add(new Basic_Dialog.Button(R.string.dialog_notagain, new Runnable() {
                        @Override
                        public void run() {
                            // Turns the setting off, so later stops pass the check above and show
                            // nothing. The OK button carries no action.
                            Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_MISSING_TRANSPORT, false);
                        }
                    }));
                    add(new Basic_Dialog.Button(R.string.dialog_ok, null));
                }}));
            }
        }
    }


public void mainStateToPauseState(Context cxt){

        // Every step depends on storage being available. If it is not, the mode stays DEFAULT,
        // which execute tests right after this call. The keep-screen-on flag is added here but not
        // cleared in this class.
        if (FileManager.checkExternalStorageAvailability(cxt)) {
            ((MainActivity) cxt).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            AppMode.setMode(AppMode.RECORD_STOP);
            /**
             * ACTIVATE CallObserver
             */
            IncomingCallsListener.iCL.startListening(cxt);
            ((MainActivity) cxt).topSlider.lock();
            ((MainActivity) cxt).botSlider.lock();

            ((MainActivity) cxt).bottomActBar.config(BaseLayout_ViewPager.MAIN_VIEW);
            ((MainActivity) cxt).topActBar.config(BaseLayout_ViewPager.MAIN_VIEW);


        }



    }

}
