/*
 * Registers one accelerometer listener through a shared singleton and turns gestures reported by
 * callers into record, play, insert and wind actions. The start and stop entry points check that
 * the singleton exists, cancel any running wind, then read the record bar's thumb state. A paused
 * state is resumed and an active state is stopped, and every step is gated on a bound sound
 * service and the main pager page being shown. Two intercept flags let other code suppress the
 * next start or stop gesture. Each start clears the stop intercept and each stop clears the start
 * intercept. Rewind and forward wind repeat every 500 ms on a Handler until a later start, stop or
 * wind call cancels them.
 */
package de.dorrotix.dictanet_1.utils;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Insert;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Record;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Wind;
import de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Cmp;
import de.dorrotix.dictanet_1.components.recordbar.Record_Layer;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;

/**
 * This class is a Singleton, it manages the actions
 * related to the device's Accelerometer Sensor.
 */
public class Accelerometer_Sensor {

    //SINGLETON
    public static Accelerometer_Sensor mInstance;

    /**
     * Obtained once from the constructor's context; all register and unregister calls go through
     * this manager.
     */
    private SensorManager mSensorManager;
    /**
     * Holds the listener last registered, so unregisterSensorListener removes that same object.
     */
    private SensorEventListener mListener;

    /**
     * Returns false when no singleton exists, so callers need no null check.
     */
    public static boolean getSensorReg(){
        return mInstance != null && mInstance.sensorRegistered;
    }

    /**
     * Replaces any previous singleton; the new one starts unregistered with both instance flags
     * false.
     */
    public static void newInstance(Context context, SensorEventListener listener) {
        mInstance = new Accelerometer_Sensor(context, listener);
    }

    public Accelerometer_Sensor(Context context, SensorEventListener listener){
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mListener = listener;
    }

    /**
     * Does nothing unless a listener is registered, so repeated calls are harmless.
     */
    public static void unregisterSensorListener(){
        if (mInstance != null && mInstance.sensorRegistered){
            mInstance.mSensorManager.unregisterListener(mInstance.mListener);
            mInstance.sensorRegistered = false;
        }
    }

    /**
     * Ignored while a listener is already registered, including the newListener passed in;
     * unregister first to swap listeners.
     */
    public static void registerSensorListener(SensorEventListener newListener){
        if (mInstance != null && !mInstance.sensorRegistered){
            mInstance.mListener = newListener;
            // Uses the default accelerometer at SENSOR_DELAY_NORMAL.
            mInstance.mSensorManager.registerListener(
                    newListener,
                    mInstance.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL
            );
            mInstance.sensorRegistered = true;
        }
    }

    /**
     * Guards register and unregister so each happens at most once in a row.
     */
    private boolean sensorRegistered = false;

    /** SENSOR MANAGER FUNCTIONALITY */

    public static void setInterceptPause(boolean isIntercept){
        // Only stored when the singleton exists; startAction clears it again.
        if (mInstance != null){
            mInstance.interceptPauseGestures = isIntercept;
        }
    }

    /**
     * The flag is static, but it is still only set when a singleton exists.
     */
    public static void setInterceptActivation(boolean isIntercept){
        if (mInstance != null){
            interceptActivationGesture = isIntercept;
        }
    }

    private boolean interceptPauseGestures = false;
    /**
     * Static, so the static startRecord can read it without an instance; stopAction clears it.
     */
    private static boolean interceptActivationGesture = false;
    /**
     * The start/pause actions of Accelerometer Sensor.
     * @param activity MainActivity that will perform the action.
     */
    public static void sensorManager_StartAction(MainActivity activity){

        if (mInstance != null){

            // Without RECORD_AUDIO the gesture only triggers a permission request and nothing
            // starts, so the user must gesture again after granting.
            if (!PermissionUtil.hasSelfPermission(activity, Manifest.permission.RECORD_AUDIO)) {
                PermissionUtil.handlePermissionRequest(activity, PermissionUtil.RECORD_AUDIO);
                return;
            }

            // A running wind is cancelled before any start, so rewinding and playing never
            // overlap.
            mInstance.stopWinding();
            mInstance.startAction(activity);
        }
    }

    private void startAction(MainActivity activity) {

        // A start gesture re-enables stop gestures that setInterceptPause had suppressed.
        if (interceptPauseGestures){
            interceptPauseGestures = false;
        }
        //PICK THE ACTIVE SCREEN
        Record_Bar_Cmp _Record_Bar = Record_Bar_Cmp.getRecBar(activity);

        // Only the three paused thumb states start anything, for example RECORD_PAUSED leads to
        // startRecord; any other state, or a missing record bar, makes the gesture a no-op.
        if (_Record_Bar != null){
            switch (_Record_Bar.thumbState){
                case Record_Layer.RECORD_PAUSED:
                    startRecord(activity);
                    break;
                case Record_Layer.PLAY_PAUSED:
                    startPlay(activity);
                    break;
                case Record_Layer.INSERT_PAUSED:
                    startInsert(activity);
                    break;
            }
        }
    }

    public static void sensorManager_StopAction(MainActivity activity){
        if (mInstance != null){
            // Winding is cancelled even when the thumb state then matches no stop case.
            mInstance.stopWinding();
            mInstance.stopAction(activity);
        }
    }

    private void stopAction(MainActivity activity){
        // A stop gesture re-enables start gestures suppressed by setInterceptActivation.
        if (interceptActivationGesture){
            interceptActivationGesture = false;
        }
        //PICK THE ACTIVE SCREEN

        Record_Bar_Cmp _Record_Bar = Record_Bar_Cmp.getRecBar(activity);

        if (_Record_Bar != null) {
            switch (_Record_Bar.thumbState){
                case Record_Layer.RECORD:
                    stopRecord(activity);
                    break;
                case Record_Layer.PLAY:
                    stopPlay(activity);
                    break;
                case Record_Layer.INSERT:
                    stopInsert(activity);
                    break;
            }
        }
    }

    /**
     * Tries to change the activity's app mode from Main into Record if from some context you ask
     * the service to record. After that button's are updated.
     * @param activity MainActivity controller
     */
    public static void startRecord(MainActivity activity){
        // Without a bound service the call does nothing.
        if (Sound_Service_Conn.isBound()){                                        // check for service

            // Recording starts only when activation is not intercepted, the main pager page is
            // shown, the sound position is at most maxMillisAllowed and no recording is running.
            if (!interceptActivationGesture                 // intercept flag

                    && ((activity.mPager.getCurrentItem()
                        == Constants.ViewPager.MAIN_VIEW))                      // correct viewPager item selection

                    && Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().
                        GetCurrentPosition() <= Sound_Service_Interface.maxMillisAllowed

                    && !(Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().
                        isRecording())){

                GeneralUtils.playSingleTickSound(activity);

                // From DEFAULT mode the screen is first put into its paused state; in other modes,
                // playback still running while paused or in record mode is stopped before
                // recording.
                if (AppMode.getMode() == AppMode.DEFAULT){
                    Main_Screen_Action_Record.getInstance().mainStateToPauseState(activity);
                }else{
                    if ((AppMode.isPaused()||(AppMode.getMode() == AppMode.RECORD))
                            && Sound_Service_Conn.getInstance().getServiceI().getSoundJObject()
                            .isPlaying()){
                        Sound_Service_Conn.getInstance().getServiceI().
                                runAction(Sound_Service_Interface.ACTION_STOP);
                    }
                }
                // getRecBar is not null-checked here, so a record bar must exist whenever the
                // conditions above pass.
                Record_Bar_Cmp.getRecBar(activity).activateRecordBar_Btn();
                Main_Screen _Main_Screen
                        = Main_Container_Fragment.getMainScreenInstance(activity);

                // The record itself is started through the main screen, which may be absent.
                if (_Main_Screen != null){
                    _Main_Screen.startRecord();
                }
            }
        }
    }

    /**
     * Same gate as startRecord, with inserting in place of recording and INSERT in place of
     * RECORD.
     */
    private void startInsert(MainActivity activity) {

        if (Sound_Service_Conn.isBound()){

            if (!interceptActivationGesture

                    && ((activity.mPager.getCurrentItem()
                        == Constants.ViewPager.MAIN_VIEW))

                    && Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().
                        GetCurrentPosition() <= Sound_Service_Interface.maxMillisAllowed

                    && !(Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().
                        isInserting())){

                GeneralUtils.playSingleTickSound(activity);

                if (AppMode.getMode() == AppMode.DEFAULT){
                    Main_Screen_Action_Record.getInstance().mainStateToPauseState(activity);
                }else{

                    if ((AppMode.isPaused()||(AppMode.getMode() == AppMode.INSERT))
                            && Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().
                            isPlaying()){
                        Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_STOP);
                    }
                }

                // Unlike recording, the insert is started by the insert action rather than by the
                // main screen.
                Main_Screen_Action_Insert.getInstance().execute(activity);
                Record_Bar_Cmp.getRecBar(activity).activateRecordBar_Btn();
            }
        }
    }

    /**
     * Playback resumes only when the sound object reports paused; there is no position limit as in
     * recording.
     */
    private void startPlay(MainActivity activity) {

        if (Sound_Service_Conn.isBound()){

            if (!interceptActivationGesture

                    && ((activity.mPager.getCurrentItem() == Constants.ViewPager.MAIN_VIEW))

                    && Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().
                        isPaused())
            {

                GeneralUtils.playSingleTickSound(activity);

                if (AppMode.getMode() == AppMode.DEFAULT){
                    Main_Screen_Action_Record.getInstance().mainStateToPauseState(activity);
                }

                Record_Bar_Cmp.getRecBar(activity).activateRecordBar_Btn();

                Main_Screen _Main_Screen
                        = Main_Container_Fragment.getMainScreenInstance(activity);

                if (_Main_Screen != null){
                    _Main_Screen.startPlay();
                }

            }
        }
    }



    private void stopInsert(MainActivity activity){

        if (Sound_Service_Conn.isBound()){

            // Each stop requires that pause gestures are not intercepted, the main page is shown,
            // the mode is paused or matches, and the service is really in that activity; then it
            // sends ACTION_STOP and deactivates the record bar button.
            if (!interceptPauseGestures

                    && ((activity.mPager.getCurrentItem()
                        == Constants.ViewPager.MAIN_VIEW))

                    && (AppMode.isPaused()
                        || (AppMode.getMode() == AppMode.INSERT))

                    && Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().
                        isInserting()) {

                    Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_STOP);
                    Record_Bar_Cmp.getRecBar(activity).deactivateRecordBar_Btn();
            }
        }
    }

    /**
     * Same stop sequence as stopInsert, checked against RECORD mode and isRecording.
     */
    private void stopRecord(MainActivity activity){

        if (Sound_Service_Conn.isBound()){

            if (!interceptPauseGestures

                    && ((activity.mPager.getCurrentItem()
                        == Constants.ViewPager.MAIN_VIEW))

                    && (AppMode.isPaused()
                        || (AppMode.getMode() == AppMode.RECORD))

                    && Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().
                        isRecording()) {

                    Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_STOP);
                    Record_Bar_Cmp.getRecBar(activity).deactivateRecordBar_Btn();

                }
        }
    }

    private void stopPlay(MainActivity activity){

        if (Sound_Service_Conn.isBound()){

            if (!interceptPauseGestures

                    && (activity.mPager.getCurrentItem()
                        == Constants.ViewPager.MAIN_VIEW)

                    && (AppMode.isPaused() || (AppMode.getMode() == AppMode.PLAY))

                    && Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().
                        isPlaying())
            {

                Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_STOP);

                // Stopping playback also unregisters the proximity sensor listener; the record and
                // insert stops do not.
                Proximity_Sensor.unregisterSensorListener();
                Record_Bar_Cmp.getRecBar(activity).deactivateRecordBar_Btn();
            }
        }
    }

    //REW/FFW via sensors
    private boolean winding = false;
    /**
     * Direction read by windRunnable: true sends -1, false sends +1.
     */
    private boolean rew = false;
    /**
     * The activity from the latest wind call, used by windRunnable when it fires later.
     */
    private Context ctx;
    /**
     * new Handler() binds to the Looper of the thread that builds the singleton, so the reposted
     * wind steps run on that thread.
     */
    private Handler windHandler = new Handler();
    private Runnable windRunnable = new Runnable() {
        @Override
        public void run() {

            // Each tick starts one wind step and reposts itself, so a wind runs two steps per
            // second until removeCallbacks stops it.
            Main_Screen_Action_Wind.getInstance().start(ctx, rew ? -1 : 1);
            windHandler.postDelayed(this, 500);
        }
    };

    /**
     * Both removing the pending callback and stopping the wind action are needed; clearing winding
     * alone would leave the repost loop running.
     */
    private void stopWinding() {

        if (winding){
            windHandler.removeCallbacks(windRunnable);
            Main_Screen_Action_Wind.getInstance().stop();
            winding = false;
        }
    }

    /**
     * Dereferences mInstance directly, so newInstance must have been called first.
     */
    public static void sensorManager_REW(MainActivity activity) {

        if (Sound_Service_Conn.isBound()){

            mInstance.ctx = activity;

            // A running recording is stopped through the normal stop path before rewinding, so
            // that path's checks still apply.
            if (Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().isRecording()){
                mInstance.stopAction(activity);
            }

            // Cancels any earlier wind first so that only one repost loop exists.
            mInstance.stopWinding();
            mInstance.winding = true;
            mInstance.rew = true;
            // The first step runs at once on the caller's thread; later steps follow every 500 ms.
            mInstance.windRunnable.run();
        }
    }

    /**
     * Mirrors sensorManager_REW with rew false, so each step passes +1.
     */
    public static void sensorManager_FWD(MainActivity activity) {

        if (Sound_Service_Conn.isBound()) {

            mInstance.ctx = activity;

            if (Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().isRecording()) {
                mInstance.stopAction(activity);
            }

            mInstance.stopWinding();
            mInstance.winding = true;
            mInstance.rew = false;
            mInstance.windRunnable.run();
        }
    }
}
