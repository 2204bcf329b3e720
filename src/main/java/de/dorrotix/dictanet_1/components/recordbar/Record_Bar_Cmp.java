/*
 * Drives the record bar view from sound-service callbacks and from touches. The perform*Actions
 * methods take left and right counter text, a position and a sample size, then move the thumb,
 * show the counter and stop everything once the length limit is reached. Bar and thumb clicks
 * override hooks of Record_Layer: they stop the sound, move or toggle the thumb and write its
 * pixel margin back to the sound object as the record position. goToPauseRecordAction and
 * goToPausePlayAction set the thumb state and the global AppMode together.
 */
package de.dorrotix.dictanet_1.components.recordbar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.main_screen.App_Mode_Mngt;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.utils.Accelerometer_Sensor;
import de.dorrotix.dictanet_1.utils.Proximity_Sensor;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;

public class Record_Bar_Cmp extends Record_Layer {
    /**
     * Bundle keys with the same string values as the private keys in Record_Bar_Fragment.
     */
    public static final String SAVED_COUNTER = "SAVED_COUNTER";
    public static final String SAVED_POS = "SAVED_POS";
    public static final String SAVED_THUMB_STATE = "SAVED_THUMB_STATE";

    public Record_Bar_Cmp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The context must be an Activity whose layout holds this view under record_bar_bg, or the
     * casts throw ClassCastException.
     */
    public static Record_Bar_Cmp getRecBar(Context context) {
        return (Record_Bar_Cmp) ((Activity)context).findViewById(R.id.record_bar_bg);
    }

    /**
     * Maps the thumb's left margin onto the sample's length in milliseconds. Nothing is written
     * while the service is unbound.
     */
    protected void transformUIPosToWavFilePos() {
        if (Sound_Service_Conn.isBound())
        {
            Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().setSoundRecordPos(getPositionInSample(
                    mMarginLeft,
                    Sound_Service_Conn.getInstance().getServiceI().getSampleSizeinMillis()));
        }
    }

    @Override
    protected void performBarClick(MotionEvent e) {
        // Stopping comes first so that the new position is set on a stopped sound.
        if (Sound_Service_Conn.isBound()) {
            Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_STOP);
        }
        modifyThumbLayoutOnUp(getMarginLeft(e.getRawX()));
        transformUIPosToWavFilePos();
        // If the thumb ends at the end of the bar, the bar goes to record-paused. Anywhere else it
        // goes to play-paused.
        if (!isAtTheEnd())
            goToPausePlayAction();
        else
            goToPauseRecordAction();
    }

    @Override
    protected void performThumbClick() {
        deactivateRecordBar_Btn();
        // When paused, the state only advances if there is no sound item, if the item is not
        // isInIn, or in EDITION mode. Otherwise the sound is stopped.
        if (Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().isPaused()) {
            Viewer_Data_Item vdi = Sound_Service_Conn.getInstance().getServiceI().getSoundItem();
            if ((vdi == null) || !vdi.isInIn() || App_Mode_Mngt.isMode(App_Mode_Mngt.EDITION))
                calculateNextState();
        } else {
            Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_STOP);
        }

        transformUIPosToWavFilePos();
        invalidate();
    }

    public void performInsertingActions(String left, String right, int pos, int smsSize) {
        // Updates only while the sound object reports inserting. Unlike recording, the limit check
        // here is given the total size smsSize.
        if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().isInserting()) {
                updateVisualPosition(pos, smsSize);
                counterL = left;
                counterR = right;
                setCounter(counterL);
                checkLengthLimitReached(smsSize);
                blinkingAnimation();
        }
    }

    public void performPlayingActions(String left, String right, int pos, int smsSize) {
        updateVisualPosition(pos, smsSize);
        counterL = left;
        counterR = right;
        // Paused with the thumb at the end means playback reached the end of the record. EOF is
        // signalled, then the bar picks play-paused or record-paused depending on the item's
        // folder and the edition mode.
        if (Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().isPaused() && isAtTheEnd()) {
            // this is the end of record
            Proximity_Sensor.unregisterSensorListener();
            Sound_Service_Conn.getInstance().getServiceI().EOF();
            Viewer_Data_Item vdi = Sound_Service_Conn.getInstance().getServiceI().getSoundItem();
            if ((vdi != null) && !App_Mode_Mngt.isMode(App_Mode_Mngt.EDITION) &&
                    (vdi.isInOut() || vdi.isInSent() || vdi.isInIn())) {
                Accelerometer_Sensor.setInterceptActivation(true);
                goToPausePlayAction();
            } else {
                goToPauseRecordAction();
                if (QUICK_BACK_FLAG)
                    QUICK_BACK_FLAG = false;
            }
        }
        // Set after any state change, so the left counter text is shown in every case.
        setCounter(counterL);
    }

    public void performRecordingActions(String left, String right, int pos, int smsSize) {
        if (Sound_Service_Conn.isBound()) {
            if (Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().isRecording()) {
                counterL = left;
                counterR = right;
                // At the end the thumb is pinned with gotoEoRB instead of being moved to pos.
                if (isAtTheEnd())
                    gotoEoRB();
                else
                    updateVisualPosition(pos, smsSize);
                setCounter(counterL);
                checkLengthLimitReached(pos);
                blinkingAnimation();
            }
        }
    }

    /**
     * pos is compared directly with maxMillisAllowed, so callers pass milliseconds. Reaching the
     * limit sends ACTION_STOP_ALL and disables the button.
     */
    private void checkLengthLimitReached(double pos)        {
        if (pos >= Sound_Service_Interface.maxMillisAllowed && Sound_Service_Conn.isBound()) {
            Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_STOP_ALL);
            deactivateRecordBar_Btn();
        }
    }

    // blinks during the last 30 seconds before the length limit
    private void blinkingAnimation()    {
        // Either the current position or the whole sample length being within 30000 ms of the
        // limit starts the animation. With a limit of 600000 ms, it starts from 570000 ms on.
        if (Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().GetCurrentPosition() >= (Sound_Service_Interface.maxMillisAllowed - 30000.0))
            super.performApproachingEndAnimation();
        else if (Sound_Service_Conn.getInstance().getServiceI().getSampleSizeinMillis() >= (Sound_Service_Interface.maxMillisAllowed - 30000.0))
           super.performApproachingEndAnimation();
    }

    public void goToPauseRecordAction() {
        // Skipped only when the thumb is already RECORD_PAUSED and AppMode is paused, so repeated
        // calls do not reset the mode.
        if ((thumbState != RECORD_PAUSED) || !AppMode.isPaused()) {
            setThumbState(RECORD_PAUSED);
            if(isAtTheEnd())
                gotoEoRB();
            AppMode.setMode(AppMode.RECORD_STOP);
        }
    }

    public void goToPausePlayAction() {
        // Same guard as goToPauseRecordAction, using PLAY_PAUSED and PLAY_STOP.
        if ((thumbState != PLAY_PAUSED) || !AppMode.isPaused()) {
            setThumbState(PLAY_PAUSED);
            if(isAtTheEnd())
                gotoEoRB();
            AppMode.setMode(AppMode.PLAY_STOP);
        }
    }

    public int getCounterPos() {
        // The fractional margin is truncated to whole pixels. The fragment saves this as
        // SAVED_POS.
        return (int)mMarginLeft;
    }

    public String getCounterText() {
        return display.getText().toString();
    }


/**
 * Action string built from the fully qualified class name plus the suffix RECORDBAR_ACTUALIZED.
 */
public static final String RECORDER_ACTION_INTENT = Record_Bar_Cmp.class.getName()+".RECORDBAR_ACTUALIZED";
}
