/*
 * Full-screen touch surface of the main screen that turns raw touches into dictation commands.
 * dispatchTouchEvent hides the keyboard and ignores touches while the sound service is stopping an
 * insert. On ACTION_DOWN it starts a one-second timer and a fresh gesture detector; a swipe or a
 * cancel stops the timer, a release before it fires counts as a tap, and the timer firing counts
 * as a long press. A tap goes through _performClick, which checks the audio permission and
 * dispatches on the current App_Mode_Mngt mode to the singleton record, play, insert or delete
 * actions. Outside the main mode, vertical swipes save or send and horizontal swipes go to the
 * pager container.
 */
package de.dorrotix.dictanet_1.components.main_screen;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.fragment.app.Fragment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.beans.MyContacts;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Delete;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Insert;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Play;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Record;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Save;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Send;
import de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Cmp;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.utils.Accelerometer_Sensor;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Gestures_Detector;
import de.dorrotix.dictanet_1.utils.PermissionUtil;
import de.dorrotix.dictanet_1.utils.PictureUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;
import de.dorrotix.viewer.Viewer;

public class Main_Screen_Mode_1 extends RelativeLayout {
    /**
     * Recreated on every ACTION_DOWN, so it is null only before the first press; the null checks
     * in dispatchTouchEvent cover that case.
     */
    Gestures_Detector gesturesDetector;
    ImageView base_image;
    /**
     * Delay that is used to discover the termination of a running tap gesture
     */
    private final long LONG_CLICK_TIME = 1000;//in ms
    /**
     * Indicates if the long/tab counter is blocked
     */
    protected boolean longTouchDeactivated = false;
    /**
     * Timer to discover the duration of tap/hold
     */
    protected CountDownTimer longTouchCounter = new CountDownTimer(LONG_CLICK_TIME, LONG_CLICK_TIME) {
        @Override
        public void onFinish() {
            // Fires LONG_CLICK_TIME after ACTION_DOWN unless cancelled. The flag check keeps a
            // touch that a release or swipe already resolved from also becoming a long press.
            // Setting the flag stops the later ACTION_UP from counting as a tap.
            if (!longTouchDeactivated) {
                longTouchDeactivated = true;
                customLongClickFunction();
            }
        }

        @Override
        public void onTick(long arg0) {
        }
    };

    public Main_Screen_Mode_1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The background image has to be looked up before config runs, because config writes into
        // it.
        base_image = findViewById(R.id.options_att_component_bg);
        config();
    }

    /**
     * Shows the selected contact's picture, or a silhouette when no contact is selected; it can be
     * called again to refresh after the selection changes.
     */
    public void config() {
        //set contact picture if selected
        if (MyContacts.selectedContact != null)
            new PictureUtils().setMaxPicture(base_image, MyContacts.selectedContact.getPicPath());
        else
            base_image.setImageResource(R.drawable.ic_silhouette);


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //hide keyboard of the currently focused view
        View view = ((MainActivity) this.getContext()).getCurrentFocus();
        // Any touch on this surface first dismisses the soft keyboard of whichever view currently
        // holds focus.
        GeneralUtils.hideSoftKeyboard(view);

       /* check if application is in an inconsistent mode as long as sth is
           inserted*/
        if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().isStoppingInsert())
            return true;

        //checks if a double click occur, ok == true
        if (gesturesDetector != null && gesturesDetector.doubleClickDetected(event))
            return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                int gest = Gestures_Detector.NONE;
                if (gesturesDetector != null)
                    gest = gesturesDetector.mngEvents(event);
                //counter was cancel if a swipe is detected
                if (gest != Gestures_Detector.NONE)
                    deactivateLongTouch();
                //a plain tap performs the click action
                else if (!longTouchDeactivated) {
                    // A release with no recognised swipe and an unresolved timer is a tap. The
                    // flag is set and the timer cancelled so the long press cannot fire
                    // afterwards, and the click runs only when touch control is not disabled in
                    // the settings.
                    longTouchDeactivated = true;
                    longTouchCounter.cancel();
                    if (!Settings_Manager.getInstance().isTouchDisabled())
                        _performClick();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Each press resets the long-press state and the swipe starting point. It also
                // clears the saving and sending flags; the isSaving and isSending checks below
                // skip execution while those flags are set.
                longTouchDeactivated = false;
                longTouchCounter.start();
                gesturesDetector = new Gestures_Detector(this.getContext(), event);
                Main_Screen_Action_Save.getInstance().setSaving(false);
                Main_Screen_Action_Send.getInstance().setSending(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                deactivateLongTouch();
                break;
            case MotionEvent.ACTION_MOVE:
                // Every move is fed to the detector, and once a swipe is recognised the pending
                // long press is cancelled.
                int gesture = gesturesDetector == null ? Gestures_Detector.NONE : gesturesDetector.mngEvents(event);
                if (gesture != Gestures_Detector.NONE)
                    deactivateLongTouch();
                //swipes are not handled in mode 1
                if (!App_Mode_Mngt.isMode(App_Mode_Mngt.MAIN_MODE)) {
                    // Vertical swipes act only when the send action's conditions hold. A downward
                    // swipe saves and any other vertical direction sends. Either way the event is
                    // consumed, even when the action was skipped because it was already running.
                    if (Gestures_Detector.isVertical(gesture)) {
                        //checks if send/save can be performed or not
                        if (Main_Screen_Action_Send.getInstance().conditionsFulfilled(getContext())) {
                            //save file
                            if (gesture == Gestures_Detector.TO_BOTTOM) {
                                if (!Main_Screen_Action_Save.getInstance().isSaving())
                                    Main_Screen_Action_Save.getInstance().execute(getContext());
                                return true;//consume the event
                            } else {
                                //send file
                                if (!Main_Screen_Action_Send.getInstance().isSending())
                                    Main_Screen_Action_Send.getInstance().execute(getContext());
                                return true;//consume the event
                            }
                        }
                    } else if (Gestures_Detector.isHorizontal(gesture)) {
                        // Horizontal swipes are handed to the container, and its return value
                        // decides whether the event counts as consumed.
                        return Main_Container_Fragment.getInstance(getContext()).manageHorizontalSwipe(gesture);
                    }
                }
                break;
            default:
                break;
        }
        // Events not consumed above reach the child views as usual.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Without the RECORD_AUDIO permission no action runs and the permission request starts
     * instead. With it, the dragon training settings are applied first when that mode is active,
     * then the current mode picks one handler; a mode outside the five listed cases does nothing.
     */
    public void _performClick() {

        //check the record permission
        if (PermissionUtil.hasSelfPermission((MainActivity) getContext(), Manifest.permission.RECORD_AUDIO)) {
            // check for dragon mode
            if (GeneralUtils.isDragonTrainingMode())
                setDragonTraining();
            //state machine dispatch depending on the current mode

            switch (App_Mode_Mngt.getMode(31)) {
                case App_Mode_Mngt.MAIN_MODE : mainStateActions();
                    break;
                case App_Mode_Mngt.PAUSE_MODE : pauseToActiveStateActions();
                    break;
                case App_Mode_Mngt.RECORD_MODE : recordToPauseStateActions();
                    break;
                case App_Mode_Mngt.PLAY_MODE : playToPauseStateActions();
                    break;
                case App_Mode_Mngt.INSERT_MODE : insertToPauseStateActions();
                    break;
            }
        } else
            PermissionUtil.handlePermissionRequest((MainActivity) getContext(), PermissionUtil.RECORD_AUDIO);
    }

    /**
     * Procedure to block the tap/hold counter.
     */
    public void deactivateLongTouch() {
        // The guard makes repeated calls harmless: once the touch is resolved, later calls change
        // nothing.
        if (!longTouchDeactivated) {
            longTouchDeactivated = true;
            longTouchCounter.cancel();
        }
    }

    /**
     * A long press opens the side options only in pause or record mode, and only if that view
     * exists; the method returns true in every case.
     */
    public boolean customLongClickFunction() {
        int mode = App_Mode_Mngt.getMode(31);
        if ((mode == App_Mode_Mngt.PAUSE_MODE || mode == App_Mode_Mngt.RECORD_MODE)
                && Main_Container_Fragment.getSideOptions(getContext()) != null) {
            Main_Container_Fragment.getSideOptions(getContext()).setVisibility(VISIBLE);
        }
        return true;
    }


    // set dragon mode with the configurations
    private void setDragonTraining() {
        // Like config(), handles a missing MyContacts.selectedContact.
        if (MyContacts.selectedContact != null)
            MyContacts.selectedContact.setSoundQuality(true);
        // Settings for the transport component are passed as a bundle set as its view tag, and the
        // top and bottom action bars then switch to their dragon viewer layout.
        Bundle b = new Bundle();
        b.putInt("11", 2);
        b.putBoolean("10", false);
        Main_Container_Fragment.getTransportInstance(getContext()).setTag(b);
        ((MainActivity)getContext()).topActBar.set_Viewer_Dragon_Config();
        ((MainActivity)getContext()).bottomActBar.set_Viewer_Dragon_Config();
    }



    /**
     * Both this method and recordToPauseStateActions call the record action's execute, so which
     * transition happens is up to that action.
     */
    public void mainStateActions(){
        Main_Screen_Action_Record.getInstance().execute(getContext());
    }

    public void pauseToActiveStateActions(){
        // The accelerometer listener is registered before resuming;
        // Main_Screen_Option_Layout.deactivateRunningAction unregisters it again.
        Accelerometer_Sensor.registerSensorListener((MainActivity)getContext());

        //manage behaviour depending on which rec_bar button was pressed
        int thumbState = Record_Bar_Cmp.getRecBar(getContext()).getThumbState();
        // The record bar's thumb position chooses what resumes: play, insert, record, or deletion
        // towards the start or the end. Any other thumb state does nothing.
        switch(thumbState){
            //play button
            case Record_Bar_Cmp.PLAY_PAUSED:
                Main_Screen_Action_Play.getInstance().execute(getContext());
                break;
            //insert button
            case Record_Bar_Cmp.INSERT_PAUSED:
                Main_Screen_Action_Insert.getInstance().execute(getContext());
                break;
            //pause or options
            case Record_Bar_Cmp.RECORD_PAUSED: case Record_Bar_Cmp.MAIN_MODE:
                //reset to the favorite contact if the shown viewer item has no attachment
                Fragment f = ((MainActivity)getContext()).getSupportFragmentManager().findFragmentByTag(Viewer.TAG);

                // When the viewer fragment is present and its current item has no attachment, the
                // selection falls back to the favourite contact and the container is refreshed
                // before recording resumes.
                if(f != null){
                    Viewer_Data_Item currentItem;
                    currentItem = (Viewer_Data_Item)((Viewer) f).getCurrentItem();
                    if(!currentItem.hasAttachment()){
                        MyContacts.selectedContact = MyContacts.favoriteContact;
                        Main_Container_Fragment.
                                getInstance(getContext()).actualizeComp();
                    }
                }

                Main_Screen_Action_Record.getInstance().execute(getContext());
                break;
            //delete buttons
            case Record_Bar_Cmp.TRASH_L_PAUSED:
                Main_Screen_Action_Delete.getInstance().execute(getContext(), Main_Screen_Action_Delete.TO_BEGIN);
                break;
            case Record_Bar_Cmp.TRASH_R_PAUSED:
                Main_Screen_Action_Delete.getInstance().execute(getContext(), Main_Screen_Action_Delete.TO_END);
                break;
            default: ;

        }
    }

    public void recordToPauseStateActions(){
        Main_Screen_Action_Record.getInstance().execute(getContext());
    }

    public void playToPauseStateActions(){
        Main_Screen_Action_Play.getInstance().execute(getContext());
    }

    private void insertToPauseStateActions(){
        Main_Screen_Action_Insert.getInstance().execute(getContext());
    }

}
