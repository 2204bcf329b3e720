/*
 * Drives the dictation main screen as a custom ConstraintLayout. After inflation it finds its
 * child views, builds two columns of action buttons and wires a footer with subject, dossier,
 * priority, chat, search and attachment controls. The button layout (record, send or navigation)
 * is chosen from the sound service state, the attachment list and the AppMode and App_Mode_Mngt
 * modes. Clicks, touches and vertical swipes become calls on the Main_Screen_Action_* singletons
 * and the bound sound service. Subject field, dossier field, priority button and priority value
 * are static, so the static getters read whatever the most recent footer setup bound. Attachments
 * are held in mDataList: attachItem moves files into FileManager.temp and deleteSpecificAttachment
 * removes them, and each switches the button layout when the list fills or empties.
 */
package de.dorrotix.dictanet_1.components.main_screen;

import android.Manifest;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import de.dorrotix.components.Custom_TextView_Typeface;
import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.components.draglistview.DragListView;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.broadcast_receivers.ConnectionStateMonitor;
import de.dorrotix.dictanet_1.components.Custom_SideBarComponent;
import de.dorrotix.dictanet_1.components.custom_view_pager.BaseLayout_ViewPager;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.custom_view_pager.Right_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Delete;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Insert;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Play;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Receiver;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Record;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Remove;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Save;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Send;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Wind;
import de.dorrotix.dictanet_1.components.main_screen.main_screen_component.Main_Screen_Mode_12_Act;
import de.dorrotix.dictanet_1.components.main_screen.main_screen_component.Main_Screen_Mode_12_Act_Adapter;
import de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Cmp;
import de.dorrotix.dictanet_1.components.tool_bars.Debug_Dialog_Fragment;
import de.dorrotix.dictanet_1.components.webview.Google_Search_Fragment;
import de.dorrotix.dictanet_1.db_room.db.HistoryItem;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.fragments.Text_Chat_Fragment;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.utils.Accelerometer_Sensor;
import de.dorrotix.dictanet_1.utils.FileChooserHelper;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Gestures_Detector;
import de.dorrotix.dictanet_1.utils.PermissionUtil;
import de.dorrotix.dictanet_1.utils.PictureUtils;
import de.dorrotix.dictanet_1.utils.Proximity_Sensor;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item_Adapter;
import de.dorrotix.jHelper.FileHelper;
import de.dorrotix.jHelper.GeneralHelper;
import de.dorrotix.viewer.Viewer;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FilenameUtils;

/**
 * Custom main screen
 */
public class Main_Screen extends ConstraintLayout implements AttachmentsListAdapter.ItemActionListener {

    /**
     * Key of a temporary preference. While it is set, config picks the navigation layout even
     * outside AppMode.DEFAULT. setupNavigationButtons and setUpSendButtons remove it, so the
     * forced reset applies to one layout switch only.
     */
    public static final String FORCE_RESET = Main_Screen.class.getName() + ".FORCE_RESET";
    /**
     * Priority codes 0 to 3. Their order matters: the priority button steps through them by adding
     * one modulo priorityArray.length, so RIGHT_NOW wraps back to NO_PRI. priStringToInteger and
     * priIntegerToString translate them to and from the string tags below.
     */
    public static final int NO_PRI = 0;
    public static final int HIGH_PRI = 1;
    public static final int DEAD_LINE = 2;
    public static final int RIGHT_NOW = 3;

    /**
     * String tags paired one to one with the codes above. NO_PRI maps to the empty string. Any
     * unknown code maps to NO_PRI_STR, and any unknown string maps back to NO_PRI.
     */
    public static final String NO_PRI_STR = "";
    public static final String HIGH_PRI_STR = "hoch";
    public static final String DEAD_LINE_STR = "frist";
    public static final String RIGHT_NOW_STR = "msg";

    /**
     * Its length, four, is the modulus of the priority cycle in set_Button_Priority. A new code
     * added here must also get a case in redrawPriority, the toast switch and the two converters.
     */
    public static final int[] priorityArray = new int[]{NO_PRI, HIGH_PRI, DEAD_LINE, RIGHT_NOW};
    /**
     * Static, so every instance shares the chosen priority and it survives footer rebuilds.
     * resetOptions returns it to NO_PRI, setPriority overwrites it with a loaded value, and
     * getPriority reports it as a numeric string.
     */
    static int actPriority = NO_PRI;
    /**
     * Dragging is switched off for both in onFinishInflate. They serve only as fixed six-row lists
     * of action buttons, filled by setupGridVerticalRecyclerView.
     */
    DragListView main_screen_left, main_screen_right;                                                                                   // scroll bars containing action buttons
    ConstraintLayout main_screen_container, main_screen_slide, main_screen_center, main_screen_receiver_container,                      // main containers
            main_screen_rec_btn, main_screen_stats_container, main_screen_opt_btn, main_screen_footer,                                  // functional containers
            main_screen_receiver_fav_container, main_screen_receiver_enc_container,                                                     // recipient details
            main_screen_counter_container, main_screen_datetime_container, main_screen_visualizer_container,                            // counter
            main_footer_bar_1, main_footer_bar_2;                                                                                       // footer containers
    AppCompatImageView main_screen_receiver_ico, main_screen_receiver_fav, main_screen_receiver_pic, main_screen_receiver_enc,           // recipient details
            main_screen_info;                                                                                                            // footer
    Custom_TextView_Typeface main_screen_receiver_title, main_screen_receiver_name,                                                     // recipient details
            main_screen_counter_date, main_screen_counter_length,                                                                        // counter
            main_screen_stats_header, main_screen_stats_today;                                                                           // stats
    /**
     * handleVoiceEvent drives both visualizer views: rms sets the bar's progress, and peak moves
     * the marker by changing its start margin.
     */
    ProgressBar main_screen_visualizer_rms;                                                                                             // visualizer
    View main_screen_visualizer_peak;                                                                                                    // visualizer
    /**
     * Bar 1 holds the dossier field, or the subject field for SPEECHMAIL contacts. Bar 2 holds the
     * subject field otherwise. setupFooter decides which one set_Input_Subject receives.
     */
    TextInputEditText main_footer_bar_1_input, main_footer_bar_2_input;                                                                 // footer containers
    TextInputLayout main_footer_bar_1_input_lbl, main_footer_bar_2_input_lbl;                                                           // footer containers
    /**
     * The side buttons of both bars have no fixed role. setupFooter assigns attach, Google, chat
     * and priority by handedness, the subject focus handler turns them into proposal buttons, and
     * configAttachmentsBarActions and configTitleBarActions can turn them into forward or answer
     * buttons.
     */
    AppCompatImageButton main_footer_bar_1_btn_left, main_footer_bar_1_btn_right,                                                        // footer containers
            main_footer_bar_1_btn_more,
            main_footer_bar_2_btn_left, main_footer_bar_2_btn_right;                                                                   // footer containers
    /**
     * Renders mDataList through mAdapter. attachItem and deleteSpecificAttachment notify the
     * adapter by position after each change.
     */
    RecyclerView main_footer_bar_1_attachments;
    AttachmentsListAdapter mAdapter;
    /**
     * Public so other code can reach the sidebar. It is shown only in the navigation layout, and
     * its side follows the left-handed setting.
     */
    public Custom_SideBarComponent mSideBar;

    /**
     * The attachments of the current composition. A copy-on-write list means a loop over it, such
     * as the numbering loop in attachItem, sees a snapshot even if an entry is added or removed
     * meanwhile. Whether it is empty decides the send layout, the counter display and whether the
     * "more" button shows.
     */
    CopyOnWriteArrayList<AttachmentsListItem> mDataList = new CopyOnWriteArrayList<>();

    /**
     * Static fields rebound on every setupFooter. set_Input_Subject stores the subject field,
     * set_Input_Dossier stores the dossier field, and dossier_input is set to null for SPEECHMAIL
     * contacts. The static getters, configTitleBar and configAttachmentsBar read them.
     */
    static TextInputEditText subject_input, dossier_input;                                                                               // footer containers
    /**
     * Set by set_Button_Priority so that resetOptions and setPriority can redraw the icon without
     * knowing which footer side holds it. It stays null until a footer for a non-SPEECHMAIL
     * contact has been built.
     */
    static AppCompatImageButton priority_btn;
    /**
     * Gesture state for dispatchTouchEvent. downStart is a copy of the last ACTION_DOWN and
     * lastPressTime its time. eventProcessed marks that a swipe was recognized, so the matching UP
     * or CANCEL is consumed instead of reaching the child views.
     */
    protected MotionEvent downStart = null;
    private long lastPressTime = 0;
    private boolean eventProcessed = false;
    /**
     * Adapter
     */
    Main_Screen_Mode_12_Act_Adapter adapter_left, adapter_right;

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public Main_Screen(Context context, AttributeSet attrs) {
        // Child views do not exist yet while the constructor runs. They are looked up in
        // onFinishInflate, once inflation of the layout has finished.
        super(context, attrs);
    }

    /**
     * On finish inflate
     */
    @Override
    protected void onFinishInflate() {
        // Views are found first and config runs last, because config and every setup method it
        // calls read these fields and the action models config creates.
        super.onFinishInflate();

        main_screen_container = findViewById(R.id.main_screen_container);
        main_screen_slide = findViewById(R.id.main_screen_slide);

        // Makes the container animate CHANGING transitions, that is size and position changes of
        // children. After each transition the sidebar margins are reset and the button grid is
        // rebuilt for the new size.
        LayoutTransition layoutTransition = main_screen_container.getLayoutTransition();
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {

            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                mSideBar.setMargins(false);
                // Button rows are main_screen_center.getHeight()/6 tall, so the grid is rebuilt
                // only once a layout pass reports a nonzero height. The listener removes itself on
                // that pass, so the rebuild happens once per transition instead of on every later
                // layout.
                main_screen_center.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (main_screen_center.getMeasuredHeight() != 0) {
                            main_screen_center.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            setupGridVerticalRecyclerView();
                        }
                    }
                });
            }
        });

        main_screen_left = findViewById(R.id.main_screen_left);
        // With dragging disabled, a long press cannot reorder the action buttons. The lists only
        // display them.
        main_screen_left.setDragEnabled(false);
        main_screen_right = findViewById(R.id.main_screen_right);
        main_screen_right.setDragEnabled(false);

        main_screen_center = findViewById(R.id.main_screen_center);
        main_screen_receiver_container = findViewById(R.id.main_screen_receiver_container);
        // Tapping the recipient block opens the contact grid while idle, or answers through the
        // receiver action while a sound mode is active; see onClick_RECEIVER.
        main_screen_receiver_container.setOnClickListener(onClick_RECEIVER);
        main_screen_receiver_fav_container = findViewById(R.id.main_screen_receiver_fav_container);
        main_screen_receiver_enc_container = findViewById(R.id.main_screen_receiver_enc_container);
        main_screen_receiver_ico = findViewById(R.id.main_screen_receiver_ico);
        main_screen_receiver_fav = findViewById(R.id.main_screen_receiver_fav);
        main_screen_receiver_pic = findViewById(R.id.main_screen_receiver_pic);
        main_screen_receiver_enc = findViewById(R.id.main_screen_receiver_enc);
        main_screen_receiver_title = findViewById(R.id.main_screen_receiver_title);
        main_screen_receiver_name = findViewById(R.id.main_screen_receiver_name);

        main_screen_counter_container = findViewById(R.id.main_screen_counter_container);
        main_screen_datetime_container = findViewById(R.id.main_screen_datetime_container);
        main_screen_counter_date = findViewById(R.id.main_screen_counter_date);

        main_screen_counter_length = findViewById(R.id.main_screen_counter_length);
        // The length counter carries a Boolean tag set to true. This class never reads it back.
        main_screen_counter_length.setTag(Boolean.valueOf(true));

        main_screen_visualizer_container = findViewById(R.id.main_screen_visualizer_container);
        main_screen_visualizer_rms = findViewById(R.id.main_screen_visualizer_rms);
        main_screen_visualizer_peak = findViewById(R.id.main_screen_visualizer_peak);

        main_screen_info = findViewById(R.id.main_screen_info);
        // The info icon hides itself after the first tap; see onClick_INFO.
        main_screen_info.setOnClickListener(onClick_INFO);
        main_screen_rec_btn = findViewById(R.id.main_screen_rec_btn);
        main_screen_rec_btn.setOnClickListener(onClick_RECORD);

        main_screen_stats_container = findViewById(R.id.main_screen_stats_container);
        main_screen_stats_header = findViewById(R.id.main_screen_stats_header);
        main_screen_stats_today = findViewById(R.id.main_screen_stats_today);

        main_screen_opt_btn = findViewById(R.id.main_screen_opt_btn);
        main_screen_opt_btn.setOnClickListener(onClick_OPTIONS);
        main_screen_footer = findViewById(R.id.main_screen_footer);
        main_footer_bar_1 = findViewById(R.id.main_footer_bar_1);
        main_footer_bar_1_btn_left = findViewById(R.id.main_footer_bar_1_btn_left);
        main_footer_bar_1_input_lbl = findViewById(R.id.main_footer_bar_1_input_lbl);
        main_footer_bar_1_input = findViewById(R.id.main_footer_bar_1_input);
        main_footer_bar_1_attachments = findViewById(R.id.main_footer_bar_1_attachments);
        main_footer_bar_1_btn_more = findViewById(R.id.main_footer_bar_1_btn_more);
        // The "more" button toggles between the attachment strip and the input label of bar 1; see
        // onClick_MORE and showAttachmentBar.
        main_footer_bar_1_btn_more.setOnClickListener(onClick_MORE);
        main_footer_bar_1_btn_right = findViewById(R.id.main_footer_bar_1_btn_right);
        main_footer_bar_2 = findViewById(R.id.main_footer_bar_2);
        main_footer_bar_2_btn_left = findViewById(R.id.main_footer_bar_2_btn_left);
        main_footer_bar_2_input_lbl = findViewById(R.id.main_footer_bar_2_input_lbl);
        main_footer_bar_2_input = findViewById(R.id.main_footer_bar_2_input);
        main_footer_bar_2_btn_right = findViewById(R.id.main_footer_bar_2_btn_right);

        // The sidebar gets two controls in this order. onItemTouch receives their index: 0 starts
        // recording through onClick_RECORD, and 1 fires the mail-app listener of the activity's
        // bottom action bar. Other indices do nothing.
        mSideBar = new Custom_SideBarComponent(getContext());
        main_screen_slide.addView(mSideBar);
        mSideBar.addControl(R.drawable.main_screen_act_rec_r_vector);
        mSideBar.addControl(R.drawable.ic_schreiben_200x200_black);
        mSideBar.setCallback(new Custom_SideBarComponent.SideBarComponent_Callbacks() {
            @Override
            public void onItemTouch(int i) {
                switch (i) {
                    case 0:
                        onClick_RECORD.onClick(null);
                        break;
                    case 1:
                        ((MainActivity)getContext()).bottomActBar.openMailApp.onClick(null);
                        break;
                }
            }

            @Override
            public void onSideSwitched(Custom_SideBarComponent.Side side) {

            }
        });
        // Width is one fifth of the app width. Height is half the space outside the central area,
        // multiplied by the sidebar's child count; with appHeight 2000 and centralHeight 1200 that
        // is 400 pixels per child.
        mSideBar.setW(PictureUtils.appWidth/5);
        mSideBar.setH((PictureUtils.appHeight-PictureUtils.centralHeight)/2*mSideBar.getChildCount());
        // The side follows the left-handed setting. The same check is repeated in the navigation
        // and send setups, so a changed setting takes effect on the next layout switch.
        if (Settings_Manager.getInstance().isLeftHandedMode()){
            mSideBar.setSide(Custom_SideBarComponent.Side.LEFT);
        } else{
            mSideBar.setSide(Custom_SideBarComponent.Side.RIGHT);
        }

        // The adapter is built over mDataList, and this class receives its item click and
        // long-click callbacks through onItemClick and onItemLongClick.
        mAdapter = new AttachmentsListAdapter(getContext(), this.mDataList);
        mAdapter.setActionListener(this);
        main_footer_bar_1_attachments.setAdapter(mAdapter);

        // config comes after all lookups because it reads the counter view and the footer fields,
        // and it fills the two button columns.
        config();
    }

    /**
     * On touch event manager
     *
     * @param event
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches are inspected before the children see them, so a vertical or horizontal swipe
        // anywhere on the screen can act even over a button.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // MotionEvent.obtain makes a copy, because the framework reuses the event object
                // it passes in. Later MOVE events are measured against this copy.
                downStart = MotionEvent.obtain(event);
                lastPressTime = GeneralUtils.getCurTimeMillis();
                eventProcessed = false;
                // Each new touch clears the saving and sending flags so that a swipe in this
                // gesture can trigger save or send again. Within one gesture the flags stop a
                // second execution while further MOVE events keep arriving.
                Main_Screen_Action_Save.getInstance().setSaving(false);
                Main_Screen_Action_Send.getInstance().setSending(false);
                return super.dispatchTouchEvent(event);
            }
            case MotionEvent.ACTION_UP: {
                // After a recognized swipe, UP and CANCEL are swallowed so that a button under the
                // finger does not also receive a click.
                if (eventProcessed)
                    return true;
                return super.dispatchTouchEvent(event);
            }
            case MotionEvent.ACTION_CANCEL: {
                if (eventProcessed)
                    return true;
                return super.dispatchTouchEvent(event);
            }
            case MotionEvent.ACTION_MOVE: {
                // mngEvents classifies the movement relative to downStart and the press time. NONE
                // means no swipe has been recognized yet, and the event continues to the children.
                int resultEvent = Gestures_Detector.mngEvents(event, downStart, lastPressTime);
                if (resultEvent != Gestures_Detector.NONE) {                                                                                // touch has been recognized
                    eventProcessed = true;
                    // For vertical swipes, TO_BOTTOM saves and the other vertical direction sends,
                    // each guarded by its own in-progress flag. If Send's conditions are not
                    // fulfilled, the event is not consumed and falls through to the children even
                    // though eventProcessed is already set.
                    if (Gestures_Detector.isVertical(resultEvent)) {                                                                        // vertical events
                        if (Main_Screen_Action_Send.getInstance().conditionsFulfilled(getContext())) {                                      // conditions to perform actions are fulfilled
                            if (resultEvent == Gestures_Detector.TO_BOTTOM) {
                                if (!Main_Screen_Action_Save.getInstance().isSaving()) {
                                    Main_Screen_Action_Save.getInstance().execute(getContext());
                                }
                            } else {
                                if (!Main_Screen_Action_Send.getInstance().isSending()) {
                                    Main_Screen_Action_Send.getInstance().execute(getContext());
                                }
                            }
                            return true;
                        }
                    } else {                                                                                                                // horizontal events
                        // Horizontal swipes go to the main container fragment, and its answer
                        // becomes the return value. Without that fragment, the event continues to
                        // the children.
                        if (Main_Container_Fragment.getInstance(getContext()) != null) {
                            return Main_Container_Fragment.getInstance(getContext()).manageHorizontalSwipe(resultEvent);
                        }
                    }
                }
                return super.dispatchTouchEvent(event);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * it set menu settings (menu mode information from parent view)
     */
    public void config() {
        // The counter starts gray. startRecord, startPlay, handleInEvent and handleOutEvent later
        // switch it to red or green, and handleStopEvent switches it back.
        main_screen_counter_length.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_color_gray));

        // The action models are created once, on the first config call, and later calls reuse them
        // while updateButtonStatus changes their state. dummy_m has no icon, handler or label and
        // fills empty grid cells. quality_m takes its icon, visibility and accessibility text from
        // the settings and the contact at creation time.
        if (dummy_m == null) {
            dummy_m = new Main_Screen_Mode_12_Act(-1, false, null, null, -1, "");
            documents_m = new Main_Screen_Mode_12_Act(R.drawable.ic_nav_documents_vector, R.drawable.custom_main_mode_12_btn_white, true, onClick_DOCS, null, -1, "I_NAV_DOCUMENTS");
            save_m = new Main_Screen_Mode_12_Act(R.drawable.main_screen_act_save_vector, true, onClick_SAVE, null, R.string.ui_accessibility_action_save, "I_SAVE");
            delete_m = new Main_Screen_Mode_12_Act(R.drawable.main_screen_act_delete_vector, true, onClick_DELETE, null, R.string.ui_accessibility_action_del, "I_DELETE");
            mail_m = new Main_Screen_Mode_12_Act(R.drawable.main_screen_act_send_vector, true, onClick_SEND, null, R.string.list_button_send, "I_MAIL");
            quality_m = new Main_Screen_Mode_12_Act(manageQuality(), Settings_Manager.getInstance().isQualityButtonVisible(), onClick_QUALITY, null, getQualityAccessibility(), "I_QUALITY");
            ins_m = new Main_Screen_Mode_12_Act(R.drawable.main_screen_act_insert_w_vector, true, onClick_INSERT, null, R.string.ui_accessibility_action_ins, "I_INSERT");
            play_m = new Main_Screen_Mode_12_Act(R.drawable.main_screen_act_play_vector, true, onClick_PLAY, null, R.string.ui_accessibility_action_play, "I_PLAY");
            rec_m = new Main_Screen_Mode_12_Act(R.drawable.main_screen_act_rec_r_vector, true, onClick_RECORD, null, R.string.ui_accessibility_action_rec, "I_RECORD");
            stop_m = new Main_Screen_Mode_12_Act(R.drawable.main_screen_act_stop_vector, true, onClick_STOP, null, R.string.ui_accessibility_action_stop, "I_STOP");
            // Rewind and forward use touch listeners instead of click listeners, so winding lasts
            // as long as the finger stays down.
            rew_m = new Main_Screen_Mode_12_Act(R.drawable.main_screen_act_rew_vector, true, null, onTouch_REW, R.string.ui_accessibility_action_rew, "I_REW");
            fwd_m = new Main_Screen_Mode_12_Act(R.drawable.main_screen_act_fwd_vector, true, null, onTouch_FWD, R.string.ui_accessibility_action_fwd, "I_FWD");
        }

        // Both calls read the currently selected person. setupFooter dereferences it without a
        // null check, so a selected person must exist when config runs.
        setupCenter(PersonRepo.getSelectedPerson());

        setupFooter(PersonRepo.getSelectedPerson());

        // The layout is chosen in priority order. Record buttons win when the service holds a
        // sound item, the main container is in AUTO_RECORD, or the app is in EDITION. Otherwise
        // send buttons are shown when attachments exist, and otherwise navigation buttons in
        // AppMode.DEFAULT or while FORCE_RESET is set. If none applies, the columns keep their
        // current layout.
        if ((Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI() != null && Sound_Service_Conn.getInstance().getServiceI().getSoundItem() != null) || Main_Container_Fragment.getMode() == Main_Container_Fragment.Modes.AUTO_RECORD || App_Mode_Mngt.isMode(App_Mode_Mngt.EDITION)) {
            setupRecordButtons();
        } else if (existAttachments()) {
            setUpSendButtons();
        } else if (AppMode.getMode() == AppMode.DEFAULT || Settings_Manager.getInstance().getTempPref(FORCE_RESET) != null) {
            setupNavigationButtons();
        }

        // Both button labels follow the same naming setting, so they appear and disappear
        // together.
        findViewById(R.id.main_screen_rec_lbl).setVisibility(Settings_Manager.getInstance().isNamingButtonVisible() ? VISIBLE : GONE);
        findViewById(R.id.main_screen_opt_lbl).setVisibility(Settings_Manager.getInstance().isNamingButtonVisible() ? VISIBLE : GONE);
    }

    /**
     * Reset options
     */
    public void resetOptions() {
        ((MainActivity) getContext()).runOnUiThread(() -> {
            // Runs inside a runnable posted to the UI thread, because it changes views and
            // notifies the adapter. The center background returns to its default before the
            // attachments are removed.
            main_screen_center.setBackgroundResource(R.drawable.custom_main_mode_12_center_bg_default);

            // Removal goes from the last index down, so removing an entry never shifts an index
            // still to be visited. Each call also deletes the temp file, and the call that empties
            // the list switches the layout or runs the remove action.
            for (int i = mDataList.size() - 1; i >= 0; i--) {
                deleteSpecificAttachment(i);
            }

            mDataList.clear();

            // Either static field can be null: dossier_input for SPEECHMAIL contacts, and both
            // before any footer was built.
            if (subject_input != null) {
                subject_input.setText("");
            }
            if (dossier_input != null) {
                dossier_input.setText("");
            }
            // Resetting the priority also resets the icon and content description, through the
            // static button reference kept by set_Button_Priority.
            actPriority = NO_PRI;
            if (priority_btn != null) {
                redrawPriority(priority_btn);
            }
        });
    }

    /**
     * Place recipient image and data into profile
     */
    public void setupCenter(Person p) {
        // A null person leaves the whole center section untouched, including the counter and
        // footer visibility.
        if (p != null) {
            // needUpdate compares this tag with a given person to tell whether the shown contact
            // changed.
            main_screen_receiver_container.setTag(p);

            main_screen_receiver_name.setText(p.getName());
            // The picture comes from generateReceiverPicture, which reads the selected person from
            // PersonRepo, not the argument p. The text fields use p.
            main_screen_receiver_pic.setBackground(new BitmapDrawable(getResources(), generateReceiverPicture()));
            main_screen_receiver_pic.setImageResource(0);                                                                                   // delete internal image icon

            // Day, abbreviated month and 24-hour time in the device locale. It formats both the
            // attachment's creation date and the current time.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM HH:mm", Locale.getDefault());
            main_screen_receiver_fav.setVisibility(p.getFlg_fav() ? VISIBLE : INVISIBLE);

            // A closed lock is shown when the contact has a non-empty password, an open lock
            // otherwise. The drawable is then tinted black.
            main_screen_receiver_enc.setImageResource(p.getPass().isEmpty() ? R.drawable.ic_baseline_lock_open_24 : R.drawable.ic_baseline_lock_24);
            DrawableCompat.setTint(
                    main_screen_receiver_enc.getDrawable(),
                    ContextCompat.getColor(getContext(), android.R.color.black)
            );


            // The message title and speech icon are used for the owner while the user is hidden,
            // for the mail person and for SPEECHMAIL contacts; all others get the owner title. The
            // owner and mail checks compare references with the repository's instances, not
            // equality.
            if ((p == PersonRepo.getOwnerPerson() && !Settings_Manager.getInstance().isUserVisible()) || p == PersonRepo.getMailPerson() || p.getType() == Person.Type.SPEECHMAIL) {
                main_screen_receiver_title.setText(R.string.main_view_dictation_message);
                main_screen_receiver_ico.setImageResource(R.drawable.list_thumbnail_speech_vector);
            } else {
                main_screen_receiver_title.setText(R.string.main_view_dictation_owner);
                main_screen_receiver_ico.setImageResource(R.drawable.list_thumbnail_ico_vector);
            }

            // Resets the delete button to its normal background, undoing the red armed state that
            // onClick_DELETE sets.
            delete_m.setBackground(R.drawable.custom_main_mode_12_btn);

            // The counter shows when a recorded sample or an attachment exists. The date and
            // length then come from getAttachedItem, which prefers the first attachment over the
            // sound item.
            if ((Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI() != null && Sound_Service_Conn.getInstance().getServiceI().existSample()) || existAttachments()) {
                main_screen_counter_container.setVisibility(VISIBLE);
                main_screen_info.setVisibility(GONE);
                Viewer_Data_Item vdi = getAttachedItem();
                main_screen_counter_date.setText(sdf.format(vdi.getCreationDate()));
                String length = vdi.getLength();
                // "00:00" means the item carries no stored length, so the service's sample size in
                // seconds is formatted instead; for example 75.4 seconds gives "01:15".
                if (length.equals("00:00")) {                                                                                                   // check length
                    length = formatDoubleTime(Sound_Service_Conn.getInstance().getServiceI().getSampleSizeinSeconds());
                }
                main_screen_counter_length.setText(length);
                main_screen_stats_container.setVisibility(INVISIBLE);
                Record_Bar_Cmp.getRecBar(getContext()).initArguments(View.VISIBLE);                                                   // timebar reset
            } else {
                // Without a sample or attachment, the stats block appears only when there are more
                // than four persons: five contacts show it, four hide it. The counter falls back
                // to the current time and the default counter text.
                manageStatsContainer(((MainActivity) getContext()).getRepoPerson().getPersonList().size() > 4 ? VISIBLE : INVISIBLE);
                main_screen_counter_container.setVisibility(INVISIBLE);
                main_screen_info.setVisibility(Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_MAIN_SCREEN_GENERAL) ? VISIBLE : GONE);
                main_screen_counter_date.setText(sdf.format(new Date()));
                main_screen_counter_length.setText(R.string.record_bar_counter_default);
            }

            // The footer's visibility follows the persisted record-options flag, which
            // onClick_OPTIONS toggles.
            showAttachmentBar(existAttachments());
            if (Settings_Manager.getInstance().isRecordOptionsVisible()) {
                main_screen_footer.setVisibility(VISIBLE);
            } else {
                main_screen_footer.setVisibility(GONE);
            }
        }
    }

    /**
     * Set footer up
     */
    private void setupFooter(Person p) {
        // SPEECHMAIL contacts get only a subject field, in bar 1, and bar 2 is hidden.
        // dossier_input is set to null, so getDossier returns "" and configAttachmentsBar does
        // nothing for them.
        if (p.getType() == Person.Type.SPEECHMAIL) {
            dossier_input = null;
            set_Input_Subject(
                    main_footer_bar_1_btn_left,
                    main_footer_bar_1_input_lbl, main_footer_bar_1_input,
                    main_footer_bar_1_btn_right
            );
            main_footer_bar_2.setVisibility(GONE);
        } else {
            // Dossier and subject inputs are rebound on every footer setup. For type 3 contacts
            // dossier_input is cleared instead.
            set_Input_Dossier(main_footer_bar_1_input_lbl, main_footer_bar_1_input);
            main_footer_bar_2.setVisibility(VISIBLE);
            set_Input_Subject(
                    main_footer_bar_2_btn_left,
                    main_footer_bar_2_input_lbl, main_footer_bar_2_input,
                    main_footer_bar_2_btn_right
            );
            // Chat and priority trade sides by handedness: left-handed puts chat on the left and
            // priority on the right.
            if (Settings_Manager.getInstance().isLeftHandedMode()) {
                set_Button_Chat(main_footer_bar_2_btn_left);
                set_Button_Priority(main_footer_bar_2_btn_right);
            } else {
                set_Button_Chat(main_footer_bar_2_btn_right);
                set_Button_Priority(main_footer_bar_2_btn_left);
            }
        }

        // Bar 1's side buttons are assigned last. This overrides any proposal buttons that the
        // subject focus handler put there, which is how inputSubjectDeselectView restores them by
        // calling setupFooter.
        if (Settings_Manager.getInstance().isLeftHandedMode()) {
            set_Button_Attach(main_footer_bar_1_btn_left);
            set_Button_Google(main_footer_bar_1_btn_right);

        } else {
            set_Button_Attach(main_footer_bar_1_btn_right);
            set_Button_Google(main_footer_bar_1_btn_left);
        }
    }


    /**
     * Set record buttons up
     */
    public void setupRecordButtons() {

        /*
         * UI level
         */
        main_screen_info.setVisibility(GONE);
        // The record layout hides the sidebar and shows the big record button. The other two
        // layouts show it INVISIBLE, so it keeps its space.
        mSideBar.setVisibility(View.GONE);
        main_screen_rec_btn.setVisibility(VISIBLE);
        /*
         * Arguments level
         */
        if (mRecordButtonsLeft == null || mRecordButtonsRight == null) {                                                                    // check if it is new building
            mRecordButtonsLeft = new ArrayList<>();
            mRecordButtonsRight = new ArrayList<>();
            mRecordDataLeft = new ArrayList<>();
            mRecordDataRight = new ArrayList<>();
            if (Settings_Manager.getInstance().isLeftHandedMode()) {
                mRecordDataRight.add(dummy_m);
                mRecordDataRight.add(dummy_m);
                mRecordDataRight.add(quality_m);
                mRecordDataRight.add(documents_m);
                mRecordDataRight.add(delete_m);
                mRecordDataRight.add(save_m);
                mRecordDataLeft.add(mail_m);
                mRecordDataLeft.add(ins_m);
                mRecordDataLeft.add(play_m);
                mRecordDataLeft.add(stop_m);
                mRecordDataLeft.add(rew_m);
                mRecordDataLeft.add(fwd_m);
            } else {
                mRecordDataLeft.add(dummy_m);
                mRecordDataLeft.add(dummy_m);
                mRecordDataLeft.add(quality_m);
                mRecordDataLeft.add(documents_m);
                mRecordDataLeft.add(delete_m);
                mRecordDataLeft.add(save_m);
                mRecordDataRight.add(mail_m);
                mRecordDataRight.add(ins_m);
                mRecordDataRight.add(play_m);
                mRecordDataRight.add(stop_m);
                mRecordDataRight.add(rew_m);
                mRecordDataRight.add(fwd_m);
            }
            // Each Pair holds the row index as a long id and the action's ident string. The
            // adapter receives these pairs together with the matching action list.
            for (int i = 0; i < mRecordDataLeft.size(); i++) {
                mRecordButtonsLeft.add(new Pair((long) i, mRecordDataLeft.get(i).getIdent()));
            }
            for (int i = 0; i < mRecordDataRight.size(); i++) {
                mRecordButtonsRight.add(new Pair((long) i, mRecordDataRight.get(i).getIdent()));
            }
        }

        /*
         * UI Level
         */
        updateButtonStatus();

        // ** INIT DRAG VIEW ** //
        if ((mItemArrayLeft != mRecordButtonsLeft) || (mItemArrayRight != mRecordButtonsRight)) {                                           // check if view has been set up
            mItemArrayLeft = mRecordButtonsLeft;
            mItemArrayRight = mRecordButtonsRight;
            mDataLeft = mRecordDataLeft;
            mDataRight = mRecordDataRight;
            setupGridVerticalRecyclerView();
            actualizeDragView();
        }
    }

    /**
     * Set naviagation menu up
     */
    private void setupNavigationButtons() {
        /*
         * UI Level
         */
        mSideBar.setVisibility(View.VISIBLE);
        // Removing FORCE_RESET here makes a forced navigation reset apply once; the next config
        // call follows the normal rules.
        main_screen_rec_btn.setVisibility(INVISIBLE);
        Settings_Manager.getInstance().removeTempPref(FORCE_RESET);
        /*
         * Arguments level
         */
        if (mNavigationButtonsLeft == null || mNavigationButtonsRight == null) {                                                                    // check if this is a first time call
            mNavigationButtonsLeft = new ArrayList<>();
            mNavigationButtonsRight = new ArrayList<>();
            mNavigationDataLeft = new ArrayList<>();
            mNavigationDataRight = new ArrayList<>();
            // The navigation layout is made of placeholders except quality_m in the third row. It
            // sits in the right column when left-handed and in the left column otherwise.
            if (Settings_Manager.getInstance().isLeftHandedMode()) {
                mNavigationDataRight.add(dummy_m);
                mNavigationDataRight.add(dummy_m);
                mNavigationDataRight.add(quality_m);
                mNavigationDataRight.add(dummy_m);
                mNavigationDataRight.add(dummy_m);
                mNavigationDataRight.add(dummy_m);
                mNavigationDataLeft.add(dummy_m);
                mNavigationDataLeft.add(dummy_m);
                mNavigationDataLeft.add(dummy_m);
                mNavigationDataLeft.add(dummy_m);
                mNavigationDataLeft.add(dummy_m);
                mNavigationDataLeft.add(dummy_m);
            } else {
                mNavigationDataLeft.add(dummy_m);
                mNavigationDataLeft.add(dummy_m);
                mNavigationDataLeft.add(quality_m);
                mNavigationDataLeft.add(dummy_m);
                mNavigationDataLeft.add(dummy_m);
                mNavigationDataLeft.add(dummy_m);
                mNavigationDataRight.add(dummy_m);
                mNavigationDataRight.add(dummy_m);
                mNavigationDataRight.add(dummy_m);
                mNavigationDataRight.add(dummy_m);
                mNavigationDataRight.add(dummy_m);
                mNavigationDataRight.add(dummy_m);
            }
            for (int i = 0; i < mNavigationDataLeft.size(); i++) {
                mNavigationButtonsLeft.add(new Pair((long) i, mNavigationDataLeft.get(i).getIdent()));
            }
            for (int i = 0; i < mNavigationDataRight.size(); i++) {
                mNavigationButtonsRight.add(new Pair((long) i, mNavigationDataRight.get(i).getIdent()));
            }
        }

        /*
         * UI Level
         */
        updateButtonStatus();
        if (Settings_Manager.getInstance().isLeftHandedMode()){
            mSideBar.setSide(Custom_SideBarComponent.Side.LEFT);
        } else{
            mSideBar.setSide(Custom_SideBarComponent.Side.RIGHT);
        }

        // ** INIT DRAG VIEW ** //
        if ((mItemArrayLeft != mNavigationButtonsLeft) || (mItemArrayRight != mNavigationButtonsRight)) {                                     // check if view has been set up
            mItemArrayLeft = mNavigationButtonsLeft;
            mItemArrayRight = mNavigationButtonsRight;
            mDataLeft = mNavigationDataLeft;
            mDataRight = mNavigationDataRight;
            setupGridVerticalRecyclerView();
            actualizeDragView();
        }
    }

    /**
     * Set send menu up
     */
    private void setUpSendButtons() {
        /*
         * UI Level
         */
        mSideBar.setVisibility(View.GONE);
        main_screen_rec_btn.setVisibility(INVISIBLE);
        // FORCE_RESET is cleared here as well, so it does not force the navigation layout later
        // on.
        Settings_Manager.getInstance().removeTempPref(FORCE_RESET);
        /*
         * Arguments level
         */
        if (mSendButtonsLeft == null || mSendButtonsRight == null) {                                                                    // check if this is a first time call
            mSendButtonsLeft = new ArrayList<>();
            mSendButtonsRight = new ArrayList<>();
            mSendDataLeft = new ArrayList<>();
            mSendDataRight = new ArrayList<>();
            // The send layout puts documents, delete and save in the lower rows of one column, and
            // mail and record in the top rows of the other. Handedness swaps the columns.
            if (Settings_Manager.getInstance().isLeftHandedMode()) {
                mSendDataRight.add(dummy_m);
                mSendDataRight.add(dummy_m);
                mSendDataRight.add(dummy_m);
                mSendDataRight.add(documents_m);
                mSendDataRight.add(delete_m);
                mSendDataRight.add(save_m);
                mSendDataLeft.add(mail_m);
                mSendDataLeft.add(rec_m);
                mSendDataLeft.add(dummy_m);
                mSendDataLeft.add(dummy_m);
                mSendDataLeft.add(dummy_m);
                mSendDataLeft.add(dummy_m);
            } else {
                mSendDataLeft.add(dummy_m);
                mSendDataLeft.add(dummy_m);
                mSendDataLeft.add(dummy_m);
                mSendDataLeft.add(documents_m);
                mSendDataLeft.add(delete_m);
                mSendDataLeft.add(save_m);
                mSendDataRight.add(mail_m);
                mSendDataRight.add(rec_m);
                mSendDataRight.add(dummy_m);
                mSendDataRight.add(dummy_m);
                mSendDataRight.add(dummy_m);
                mSendDataRight.add(dummy_m);
            }
            for (int i = 0; i < mSendDataLeft.size(); i++) {
                mSendButtonsLeft.add(new Pair((long) i, mSendDataLeft.get(i).getIdent()));
            }
            for (int i = 0; i < mSendDataRight.size(); i++) {
                mSendButtonsRight.add(new Pair((long) i, mSendDataRight.get(i).getIdent()));
            }
        }

        /*
         * UI Level
         */
        updateButtonStatus();

        if (Settings_Manager.getInstance().isLeftHandedMode()){
            mSideBar.setSide(Custom_SideBarComponent.Side.LEFT);
        } else{
            mSideBar.setSide(Custom_SideBarComponent.Side.RIGHT);
        }

        // ** INIT DRAG VIEW ** //
        if ((mItemArrayLeft != mSendButtonsLeft) || (mItemArrayRight != mSendButtonsRight)) {                                     // check if view has been set up
            mItemArrayLeft = mSendButtonsLeft;
            mItemArrayRight = mSendButtonsRight;
            mDataLeft = mSendDataLeft;
            mDataRight = mSendDataRight;
            // Unlike the other two setups, only the adapters are rebuilt here. updateButtonStatus,
            // called above, has already notified them.
            setupGridVerticalRecyclerView();
        }
    }

    /**
     * Update button status
     */
    public void updateButtonStatus() {
        // Quality visibility follows the setting, the icon follows the current quality, and the
        // button is always enabled.
        quality_m.setActive(Settings_Manager.getInstance().isQualityButtonVisible());
        quality_m.setIcon(manageQuality());
        quality_m.setEnabled(true);
        // EDITION activates save and insert. Nothing in this method deactivates them when the
        // edition mode ends.
        if (App_Mode_Mngt.isMode(App_Mode_Mngt.EDITION)) {
            save_m.setActive(true);
            ins_m.setActive(true);
        }
        documents_m.setActive(Settings_Manager.getInstance().isNavigationButtonVisible());

        // After a stop, the icons show which action paused: play turns green after PLAY_STOP,
        // insert turns red after INSERT_STOP, and DELETE_BOF or DELETE_EOF show the left or right
        // trash icon on red. Other modes leave the icons as they are.
        switch (AppMode.getMode()) {
            case AppMode.RECORD_STOP:
                ins_m.setIcon(R.drawable.main_screen_act_insert_w_vector);
                play_m.setIcon(R.drawable.main_screen_act_play_vector);
                delete_m.setIcon(R.drawable.main_screen_act_delete_vector);
                delete_m.setBackground(R.drawable.custom_main_mode_12_btn);
                break;

            case AppMode.PLAY_STOP:
                ins_m.setIcon(R.drawable.main_screen_act_insert_w_vector);
                play_m.setIcon(R.drawable.main_screen_act_play_g_vector);
                delete_m.setIcon(R.drawable.main_screen_act_delete_vector);
                delete_m.setBackground(R.drawable.custom_main_mode_12_btn);
                break;

            case AppMode.INSERT_STOP:
                ins_m.setIcon(R.drawable.main_screen_act_insert_r_vector);
                play_m.setIcon(R.drawable.main_screen_act_play_vector);
                delete_m.setIcon(R.drawable.main_screen_act_delete_vector);
                delete_m.setBackground(R.drawable.custom_main_mode_12_btn);
                break;

            case AppMode.DELETE_BOF:
                ins_m.setIcon(R.drawable.main_screen_act_insert_w_vector);
                play_m.setIcon(R.drawable.main_screen_act_play_vector);
                delete_m.setIcon(R.drawable.main_screen_act_delete_left_vector);
                delete_m.setBackground(R.drawable.custom_main_mode_12_btn_red);
                break;

            case AppMode.DELETE_EOF:
                ins_m.setIcon(R.drawable.main_screen_act_insert_w_vector);
                play_m.setIcon(R.drawable.main_screen_act_play_vector);
                delete_m.setIcon(R.drawable.main_screen_act_delete_right_vector);
                delete_m.setBackground(R.drawable.custom_main_mode_12_btn_red);
                break;
        }

        // Every status update rebuilds both adapters from the current arrays and then notifies
        // them, so the new icons and backgrounds are drawn.
        setupGridVerticalRecyclerView();
        actualizeDragView();
    }

    /**
     * It configures the main screen buttons
     */
    public void setupGridVerticalRecyclerView() {
        // left controls
        main_screen_left.setLayoutManager(new GridLayoutManager(getContext(), 1));                                                                          // specify the matrix grid
        // Each column is a one-column grid. Every cell is a quarter of the app width wide and a
        // sixth of the center's current height tall, so a center of 1200 pixels gives 200-pixel
        // rows. Before the first layout the height is 0, which is why onFinishInflate rebuilds the
        // grid after a layout pass.
        adapter_left =
                new Main_Screen_Mode_12_Act_Adapter(                                                                                                                    // create an adapter and add items to view
                        mItemArrayLeft,
                        R.layout.main_screen_mode_12_btn,
                        R.id.item_layout,
                        true,
                        mDataLeft,
                        PictureUtils.appWidth / 4,
                        main_screen_center.getHeight() / 6

                );
        main_screen_left.setAdapter(adapter_left, true);                                                                                                    // set the adapter and specify whether the drag can be done with a long click
        main_screen_left.setCanDragHorizontally(false);                                                                                                     // specify whether the drag can be done horizontally
        main_screen_left.setCustomDragItem(null);
        // right controls
        main_screen_right.setLayoutManager(new GridLayoutManager(getContext(), 1));                                                                         // specify the matrix grid
        adapter_right =
                new Main_Screen_Mode_12_Act_Adapter(                                                                                                                    // create an adapter and add items to view
                        mItemArrayRight,
                        R.layout.main_screen_mode_12_btn,
                        R.id.item_layout,
                        true,
                        mDataRight,
                        PictureUtils.appWidth / 4,
                        main_screen_center.getHeight() / 6
                );
        main_screen_right.setAdapter(adapter_right, true);                                                                                                  // set the adapter and specify whether the drag can be done with a long click
        main_screen_right.setCanDragHorizontally(false);                                                                                                    // specify whether drag can be done horizontally
        main_screen_right.setCustomDragItem(null);
    }

    /**
     * It actualizes UI from the set attached to it so that it shows the correct values in screen
     */
    public void actualizeDragView() {
        // Either adapter can be null before the first setupGridVerticalRecyclerView, so each
        // column is notified only when it has one.
        if (main_screen_left.getAdapter() != null) {
            main_screen_left.getAdapter().notifyDataSetChanged();
        }
        if (main_screen_right.getAdapter() != null) {
            main_screen_right.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Set Dossier up
     * (on UI level)
     *
     * @param input text input field
     */

    private void set_Input_Dossier(TextInputLayout label, TextInputEditText input) {
        // Only stores the field and sets its hint. Enabling and disabling happen in
        // configAttachmentsBar and configAttachmentsBarActions.
        dossier_input = input;
        label.setHint(R.string.att_pics_certificate);
    }

    /**
     * Set subject up
     * (on UI level)
     *
     * @param input text input field
     */

    private void set_Input_Subject(AppCompatImageButton btn_left, TextInputLayout label, TextInputEditText input, AppCompatImageButton btn_right) {
        // The field is stored statically so that getSubject and the title-bar methods can reach
        // it. The listeners below are set again on every call, replacing the previous ones.
        subject_input = input;
        label.setHint(R.string.main_view_subject_default);

        // While focused, the accelerometer is kept from acting, the cursor moves to the end and
        // any running playback or recording stops unless it is already paused. Losing focus runs
        // the same cleanup as pressing Done.
        input.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                Accelerometer_Sensor.setInterceptActivation(true);
                int textlength = input.getText().toString().length();                                                                               // set cursor at end of word
                input.setSelection(textlength, textlength);
                if (AppMode.getMode() != AppMode.DEFAULT) {
                    if (!Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().isPaused()) {
                        Main_Screen_Action.stop(getContext());
                    }
                }
                view.requestFocus();
                GeneralUtils.showSoftKeyboard(view);
                // While the field has focus, its two side buttons become proposal buttons. The
                // contact's proposals sit on the working-hand side and are hidden when the
                // selected person is the owner; all contacts' proposals sit on the other side.
                // Here the owner is compared with equals, not by reference.
                if (Settings_Manager.getInstance().isLeftHandedMode()) {
                    if (PersonRepo.getSelectedPerson().equals(PersonRepo.getOwnerPerson())) {                           // set left button containing proposals (could be hidden)
                        btn_left.setVisibility(GONE);
                    } else {
                        set_Button_Subject2Contact(input, btn_left);
                    }
                    set_Button_Subject2All(input, btn_right);
                } else {
                    if (PersonRepo.getSelectedPerson().equals(PersonRepo.getOwnerPerson())) {                           // set right button containing proposals
                        btn_right.setVisibility(GONE);
                    } else {
                        set_Button_Subject2Contact(input, btn_right);
                    }
                    set_Button_Subject2All(input, btn_left);
                }
            } else {
                inputSubjectDeselectView(input);                                                                                               // it must drop focus from input that has lost it
            }
        });
        // The Done key finishes editing the same way as losing focus and also hides the keyboard.
        input.setOnEditorActionListener((v, actionId, event) -> {                                                                           // check keyboard input
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                inputSubjectDeselectView(input);
                GeneralUtils.hideSoftKeyboard(v);
                return true;
            }
            return false;
        });
        // Set.add returns false for a field already seen, so each field gets a single watcher
        // although set_Input_Subject runs on every setupFooter. Without this check the watchers
        // would pile up and each keystroke would be checked several times.
        if (watchedSubjectInputs.add(input)) input.addTextChangedListener(new TextWatcher() {                                              // check keyboard input on fly
            // remove holds the last disallowed character seen in the current change. Only whether
            // it is non-null is used.
            String remove = null;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                remove = null;
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks every character inserted by this change, from index start to start +
                // count. Any character below 32 or above 255 marks the text for cleaning.
                for (int i = start; i < start + count && i < s.length(); i++) {
                    char lastChar = s.charAt(i);
                    if (!(lastChar >= 32 && lastChar <= 255)) { // invalid char detected!
                        // afterTextChanged removes every character outside the allowed range.
                        remove = String.valueOf(lastChar);
                    }
                }
                // The debug dialog opens when, after a change that leaves text beyond start +
                // before, the whole text equals "01234567890".
                if (!s.toString().isEmpty() && s.length() > start + before) {
                    if (s.toString().equals("01234567890")){
                        // code that opens the debug dialog
                        Debug_Dialog_Fragment.show(((MainActivity) getContext()).getSupportFragmentManager());
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // setText calls this watcher again: beforeTextChanged clears remove, and
                // onTextChanged finds only allowed characters, so the nested afterTextChanged
                // changes nothing and the loop stops after one level. The regex keeps 0x20 to
                // 0xFF, the same range as the check above, so "ab€" becomes "ab". The cursor is
                // moved to the end afterwards.
                if (remove != null) {
                    input.setText(s.toString().replaceAll("[^\\x20-\\xFF]", ""));
                    input.setSelection(input.getText().length());
                }
            }
        });
    }

    /**
     * Input subject released from focus
     *
     * @param input subject input
     */
    public void inputSubjectDeselectView(AppCompatEditText input) {
        // Releases the accelerometer interception set on focus gain, collapses the selection and
        // trims spaces from both ends of the text.
        Accelerometer_Sensor.setInterceptActivation(false);
        input.setSelection(0, 0);
        input.setText(input.getText().toString().trim()); // trim sides

        // The trimmed text becomes the stored subject. Text equal to the default hint string
        // counts as empty.
        inputSubjectOldEntry = input.getText().toString();
        if (inputSubjectOldEntry.equals(getResources().getString(R.string.main_view_subject_default))) {
            inputSubjectOldEntry = "";
        }
        // The title reaches the sound service only when it is bound. Otherwise only the field and
        // inputSubjectOldEntry hold it.
        if (Sound_Service_Conn.isBound()) {
            Sound_Service_Conn.getInstance().getServiceI().setTitle(inputSubjectOldEntry);
        }
        input.clearFocus();                                                                                                                 // init subject filling (show hint, change contextual button)
        GeneralUtils.hideSoftKeyboard(input);
        // Rebuilding the footer puts the attach, Google, chat and priority buttons back in place
        // of the proposal buttons shown while typing.
        setupFooter(PersonRepo.getSelectedPerson());
    }

    /**
     * Set Button Proposal up
     * (on UI level)
     *
     * @param input input containing subject entry (subject can be changed according to proposal selected)
     * @param btn   button to open proposals on click
     */
    private void set_Button_Subject2Contact(TextInputEditText input, AppCompatImageButton btn) {
        // Starts from the default dummy image. If the selected person has a picture path, that
        // file is decoded and corrected for rotation. Either way the result is cropped to a
        // centered square.
        Bitmap contactBitmap = PictureUtils.defaultDummyImage;
        contactBitmap = PictureUtils.getSquareCenterBitmap(
                !GeneralHelper.isNullOrEmpty(PersonRepo.getSelectedPerson().getPic()) ?
                        PictureUtils.checkPicRotated(BitmapFactory.decodeFile(PersonRepo.getSelectedPerson().getPic()), PersonRepo.getSelectedPerson().getPic())
                        : contactBitmap);
        // Scaled without filtering to the action-bar icon size in both directions, so the button
        // shows a small square of the contact's face.
        contactBitmap = Bitmap.createScaledBitmap(contactBitmap, (int) getResources().getDimension(R.dimen.action_bar_icon_size), (int) getResources().getDimension(R.dimen.action_bar_icon_size), false);
        btn.setImageDrawable(new BitmapDrawable(getResources(), contactBitmap));
        // The selected person is read at click time, so the proposals belong to whoever is
        // selected when the button is tapped.
        btn.setOnClickListener(v -> showProposals(input, PersonRepo.getSelectedPerson().getId()));
        btn.setOnLongClickListener(null);
    }

    /**
     * Set button for proposals of all contacts up
     * (on UI level)
     *
     * @param input input containing subject entry (subject can be changed according to proposal selected)
     * @param btn   button to open proposals on click
     */
    private void set_Button_Subject2All(TextInputEditText input, AppCompatImageButton btn) {
        btn.setImageResource(R.drawable.main_screen_opt_save_vector);
        // Proposals for all contacts are requested with the owner's id.
        btn.setOnClickListener(v -> showProposals(input, PersonRepo.getOwnerPerson().getId()));
        btn.setOnLongClickListener(null);
    }

    /**
     * Set Button Google search up
     * (on UI level)
     *
     * @param btn button that opens the Google search on click
     */
    private void set_Button_Google(AppCompatImageButton btn) {
        btn.setImageResource(R.drawable.main_screen_opt_web_vector);
        btn.setOnClickListener(v -> {
            // Without a data connection only an error dialog appears. Otherwise the search opens,
            // first through a one-time tip dialog while that tip is enabled.
            if (ConnectionStateMonitor.STATUS == ConnectionStateMonitor.TYPE_NOT_CONNECTED) {
                Alert_Dialog.showDialog(((FragmentActivity) getContext()).getSupportFragmentManager(),
                        Alert_Dialog.newInstance(R.string.dialog_header_error, R.layout.dialog_info_body, R.string.dialog_msg_no_data_connection, null));
            } else {
                if (Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_GOOGLE_SEARCH)) {
                    Alert_Dialog.showDialog(((MainActivity) getContext()).getSupportFragmentManager(),
                            Alert_Dialog.newInstance(R.string.dialog_header_highlight, R.layout.dialog_info_body, R.string.dialog_msg_tip_google_search, new ArrayList<Basic_Dialog.Button>() {
                                {
                                    // "Not again" switches the tip off and then opens the search;
                                    // "OK" opens the search and leaves the tip on.
                                    add(new Basic_Dialog.Button(R.string.dialog_notagain, () -> {
                                        Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_GOOGLE_SEARCH, false);
                                        openGoogleSearch();
                                    }));
                                    add(new Basic_Dialog.Button(R.string.dialog_ok, () -> openGoogleSearch()));
                                }
                            })
                    );

                } else {
                    openGoogleSearch();
                }
            }
        });
        btn.setOnLongClickListener(null);
    }

    private void openGoogleSearch() {
        // The search fragment opens in the home container, sliding in from the top, with a search
        // URL that has an empty query.
        FragmentUtils.show(
                ((MainActivity) getContext()).getSupportFragmentManager(),
                R.id.home_screen_container,
                Google_Search_Fragment.TAG,
                Google_Search_Fragment.newInstance("https://www.google.com/search?q="),
                GeneralUtils.LoadingAnimation.FROM_TOP
        );
        ((MainActivity) getContext()).topActBar.google_search.setText("");
        // Any running sound action is stopped when the search opens outside DEFAULT mode.
        if (AppMode.getMode() != AppMode.DEFAULT) {
            Main_Screen_Action.stop(getContext());
        }
    }


    /**
     * Set Attach Button up
     * (on UI level)
     *
     * @param btn button for attachments
     */
    private void set_Button_Attach(AppCompatImageButton btn) {
        btn.setImageResource(R.drawable.main_screen_opt_attach_vector);
        btn.setOnClickListener(v -> {
            // Outside DEFAULT, a running playback or recording is stopped before the source dialog
            // opens, unless the sound object is already paused.
            if ((AppMode.getMode() != AppMode.DEFAULT)) {
                if (!Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().isPaused()) {
                    Main_Screen_Action.stop(getContext());
                }
            }
            // The source dialog opens directly, or after a tip dialog while INFO_ON_ATTACH_ICON is
            // enabled. "Not again" switches the tip off before continuing.
            if (Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_ATTACH_ICON)) {
                Alert_Dialog.showDialog(((MainActivity) getContext()).getSupportFragmentManager(),
                        Alert_Dialog.newInstance(R.string.dialog_header_acknowledge, R.layout.dialog_info_body, R.string.dialog_msg_tip_main_attach_icon, new ArrayList<Basic_Dialog.Button>() {
                            {
                                add(new Basic_Dialog.Button(R.string.dialog_notagain, () -> {
                                    Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_ATTACH_ICON, false);
                                    showAttachDialog();
                                }));
                                add(new Basic_Dialog.Button(R.string.dialog_ok, () -> showAttachDialog()));
                            }
                        })
                );

            } else {
                showAttachDialog();
            }
        });
        btn.setOnLongClickListener(null);
        btn.setContentDescription(getResources().getString(R.string.ui_accessibility_action_attach_image));
    }

    /**
     * Show attach dialog asking for user provided source
     */
    private void showAttachDialog(){
        // Offers three sources and a cancel button whose action is null. Each source starts its
        // picker; the result arrives later through the activity and loadNewAttachedImage or the
        // file result launcher.
        Alert_Dialog.showDialog(((MainActivity) getContext()).getSupportFragmentManager(),
                Alert_Dialog.newInstance(R.string.dialog_header_attach, R.layout.dialog_info_body, -1, new ArrayList<Basic_Dialog.Button>() {
                    {
                        add(new Basic_Dialog.Button(R.string.dialog_attach_files, () -> {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");
                            Intent chooser = Intent.createChooser(intent, "");
                            ((MainActivity) getContext()).resultPickFile.launch(chooser);
                            // In DEFAULT mode each source first moves the main state to pause
                            // through the record action, before the picker returns.
                            if (AppMode.getMode() == AppMode.DEFAULT) {
                                Main_Screen_Action_Record.getInstance().mainStateToPauseState(getContext());
                            }
                        }));
                        add(new Basic_Dialog.Button(R.string.dialog_attach_camera, () -> {
                            // Camera and gallery results are written to a new file in
                            // FileManager.temp, named by createPicName.
                            File photoFile = new File(FileManager.temp, GeneralUtils.createPicName(false));
                            FileChooserHelper.takePhoto(getContext(), photoFile);
                            if (AppMode.getMode() == AppMode.DEFAULT) {
                                Main_Screen_Action_Record.getInstance().mainStateToPauseState(getContext());
                            }
                        }));
                        add(new Basic_Dialog.Button(R.string.dialog_attach_gallery, () -> {
                            File photoFile = new File(FileManager.temp, GeneralUtils.createPicName(false));
                            FileChooserHelper.pickImage(getContext(), photoFile);
                            if (AppMode.getMode() == AppMode.DEFAULT) {
                                Main_Screen_Action_Record.getInstance().mainStateToPauseState(getContext());
                            }
                        }));
                        add(new Basic_Dialog.Button(R.string.dialog_cancel, null));
                    }
                }));
    }

    /**
     * Load attached image in dictation
     *
     * @param act         activity that load this procedure
     * @param resultCode  operation result
     * @param requestCode activity result codes
     * @param data        data sent by picker intent
     */
    public void loadNewAttachedImage(FragmentActivity act, int resultCode, int requestCode, Intent data) {
        // On RESULT_OK the loaded file is moved into the temp folder and listed by attachItem. Any
        // other result only shows a toast.
        if (resultCode == Activity.RESULT_OK) {
            attachItem(FileChooserHelper.loadNewImage(act, requestCode, data));
        } else {
            // The attach dialog reserves no entry (attachItem adds one only on success), so a
            // cancel leaves the list as it is.
            Toast.makeText(act, act.getResources().getString(R.string.no_pic_taken), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mange Attachment bar visibility
     * @param newValue true, false
     */
    public void showAttachmentBar(boolean newValue) {
        // true makes the input label INVISIBLE, so it keeps its space, and shows the strip; false
        // does the reverse and removes the strip from layout. The "more" button depends on the
        // list size, not on the argument, so with attachments it stays visible and onClick_MORE
        // can switch back.
        main_footer_bar_1_input_lbl.setVisibility(newValue ? INVISIBLE : VISIBLE);
        main_footer_bar_1_attachments.setVisibility(newValue ? VISIBLE : GONE);
        main_footer_bar_1_btn_more.setVisibility(mDataList.size()>0? VISIBLE : GONE);
    }

    /**
     * Set Chat Button up
     * setter for button located in footer 2
     *
     * @param btn button for the text chat
     */
    private void set_Button_Chat(AppCompatImageButton btn) {
        btn.setImageResource(R.drawable.main_screen_opt_chat_vector);
        btn.setOnClickListener(v -> {
            // Before the chat opens, DEFAULT moves the main state to pause, and any other mode
            // stops the running action unless the sound object is already paused.
            if (AppMode.getMode() == AppMode.DEFAULT) {
                Main_Screen_Action_Record.getInstance().mainStateToPauseState(getContext());
            } else if (!Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().isPaused()) {
                Main_Screen_Action.stop(getContext());
            }
            FragmentUtils.show(
                    ((MainActivity) getContext()).getSupportFragmentManager(),
                    R.id.home_screen_container,
                    Text_Chat_Fragment.TAG,
                    Text_Chat_Fragment.newInstance(),
                    GeneralUtils.LoadingAnimation.FROM_BOTTOM
            );
        });
        btn.setOnLongClickListener(null);
        btn.setContentDescription(getResources().getString(R.string.ui_accessibility_action_attach_text));
    }

    /**
     * Set Priority Button up
     * (on UI level)
     *
     * @param btn button for priority
     */
    private void set_Button_Priority(AppCompatImageButton btn) {
        // The button is stored statically so that resetOptions and setPriority can redraw it
        // later, and it is drawn at once with the current priority.
        priority_btn = btn;
        redrawPriority(btn);

        btn.setOnClickListener(v -> {
            // Steps to the next code and wraps around, so RIGHT_NOW (3) becomes (3 + 1) % 4 = 0,
            // NO_PRI. The new icon is drawn before the toast names the level.
            actPriority = ((actPriority + 1) % priorityArray.length);
            redrawPriority((AppCompatImageButton) v);

            switch (actPriority) {
                case NO_PRI:
                    Toast.makeText (v.getContext(), R.string.priority_no, Toast.LENGTH_SHORT).show ();
                    break;
                case HIGH_PRI:
                    Toast.makeText (v.getContext(), R.string.priority_high, Toast.LENGTH_SHORT).show ();
                    break;
                case DEAD_LINE:
                    Toast.makeText (v.getContext(), R.string.priority_deadline, Toast.LENGTH_SHORT).show ();
                    break;
                case RIGHT_NOW:
                    Toast.makeText (v.getContext(), R.string.priority_immediate, Toast.LENGTH_SHORT).show();
                    break;
            }
        });
    }

    /**
     * Set Forward Button up
     * (on UI level)
     *
     * @param btn button for forward
     */
    private void set_Button_Forward(AppCompatImageButton btn) {
        // An empty or null picture path gives the silhouette icon. Otherwise the contact picture
        // is loaded as a cropped thumbnail, with the dummy image as fallback.
        if (GeneralHelper.isNullOrEmpty(PersonRepo.getSelectedPerson().getPic())) {                                                             // recipient pic URI is NOT valid
            btn.setImageResource(R.drawable.ic_silhouette);
        } else {                                                                                                                                // recipient pic URI is valid
            new PictureUtils().loadBitmap(                                                                                                      // load bitmap
                    PersonRepo.getSelectedPerson().getPic(),
                    btn,
                    PictureUtils.defaultDummyImage,
                    PictureUtils.ScalingLogic.CROP,
                    PictureUtils.PictureType.THUMBNAIL
            );
        }
        // Forwarding runs the receiver action with FORWARD. configAttachmentsBarActions puts this
        // button in place of the Google button for received items.
        btn.setOnClickListener(v -> Main_Screen_Action_Receiver.getInstance().execute(getContext(), Main_Screen_Action_Receiver.FORWARD));
        btn.setOnLongClickListener(null);
    }

    /**
     * Set Answer Button up
     * (on UI level)
     *
     * @param btn button for answer
     */
    private void set_Button_Answer(AppCompatImageButton btn) {
        btn.setImageResource(R.drawable.main_screen_opt_answer_vector);
        // Answering starts asyncAnswerMsg with the current title from Main_Screen_Action, which
        // resets the sound process for a new dictation.
        btn.setOnClickListener(v -> new asyncAnswerMsg(getContext()).execute(Main_Screen_Action.getInstance().getTitle()));
        btn.setOnLongClickListener(null);
    }

    /**
     * It generates the receiver image
     * <p>
     * If a cached file with the processed resolution exists
     * >> it is opened
     * otherwise
     * >> old cached images are cleaned
     * >> a new image is generated with an app-compliant resolution and cached
     *
     * @return processed bitmap
     */
    private Bitmap generateReceiverPicture() {
        // Returns a bitmap sized for the center area. Contact pictures are cached in
        // FileManager.root so they are decoded and scaled only once.
        Bitmap receiverBitmap = null;
        File cachedFile = null;
        // The silhouette is used when there is no selected person, the selected person is the
        // dummy, or there is no picture path. cachedFile stays null in that case, so the scaling
        // below runs but nothing is written.
        if (PersonRepo.getSelectedPerson() == null || PersonRepo.getSelectedPerson() == PersonRepo.getDummyPerson() || PersonRepo.getSelectedPerson().getPic() == null) {
            receiverBitmap = PictureUtils.getBitmapFromVectorDrawable(getContext(), R.drawable.ic_silhouette);
        } else { // get name reference and analyze cached image availability
            // The cache name is "mode12_" followed by the picture's file name; a picture at
            // .../img.jpg is cached as mode12_img.jpg.
            cachedFile = new File(FileManager.root, "mode12_" + new File(PersonRepo.getSelectedPerson().getPic()).getName());
            if (cachedFile.exists()) { // load cached image
                receiverBitmap = BitmapFactory.decodeFile(cachedFile.getAbsolutePath());
            } else {
                // delete obsolete files
                File[] files = FileManager.root.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.getName().startsWith("mode12_");
                    }
                });
                for (File f : files) {
                    FileHelper.delete(f);
                }

                receiverBitmap = PictureUtils.checkPicRotated(BitmapFactory.decodeFile(PersonRepo.getSelectedPerson().getPic()), PersonRepo.getSelectedPerson().getPic());
            }
        }
        // A cache hit is used as decoded, since it was saved already scaled. Fresh bitmaps are
        // scaled to a quarter of the app width by a sixth of the central height and saved at
        // quality 100 when a cache file is known.
        if (cachedFile == null || !cachedFile.exists()) { // image not already cached or not available
            // scale the image for a more specific resolution
            receiverBitmap = PictureUtils.getScaledBitmap(
                    receiverBitmap,
                    PictureUtils.appWidth / 4.0f,
                    PictureUtils.centralHeight / 6.0f);
            if (cachedFile != null && !cachedFile.exists())
                FileHelper.bitmapToFileConverter(receiverBitmap, cachedFile.getAbsolutePath(), 100);
        }
        // A null bitmap, for example from a file that failed to decode, falls back to the
        // silhouette.
        if (receiverBitmap == null)
            receiverBitmap = PictureUtils.getBitmapFromVectorDrawable(getContext(), R.drawable.ic_silhouette);
        return receiverBitmap;
    }

    /**
     * starts record
     */
    public void startRecord() {
        // Without RECORD_AUDIO permission, only the permission request is started and nothing else
        // changes.
        if (PermissionUtil.hasSelfPermission(((MainActivity) getContext()), Manifest.permission.RECORD_AUDIO)) {
            setupRecordButtons();
            // The record layout is set before the action runs. AppMode is read afterwards because
            // the record action decides the resulting mode: red counter and record background only
            // if it became RECORD, gray and default otherwise.
            Main_Screen_Action_Record.getInstance().execute(getContext());
            if (AppMode.getMode() == AppMode.RECORD) {
                main_screen_counter_length.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_color_red_1));
                main_screen_center.setBackgroundResource(R.drawable.custom_main_mode_12_center_bg_rec);
            } else {
                main_screen_counter_length.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_color_gray));
                main_screen_center.setBackgroundResource(R.drawable.custom_main_mode_12_center_bg_default);
            }
            main_screen_counter_container.setVisibility(VISIBLE);
            quality_m.setActive(Settings_Manager.getInstance().isQualityButtonVisible());
            actualizeDragView();
            // Recording always hides the stats block in favour of the counter.
            main_screen_stats_container.setVisibility(INVISIBLE);
        } else {
            PermissionUtil.handlePermissionRequest(((MainActivity) getContext()), PermissionUtil.RECORD_AUDIO);
        }
    }

    /**
     * It stops any playing, inserting or recording operation
     */
    private void performStop() {
        // Calls the action that matches the running mode (insert, play or record). Any other mode
        // leaves everything unchanged.
        if (AppMode.getMode() == AppMode.INSERT) {
            Main_Screen_Action_Insert.getInstance().execute(getContext());
        } else if (AppMode.getMode() == AppMode.PLAY) {
            Main_Screen_Action_Play.getInstance().execute(getContext());
        } else if (AppMode.getMode() == AppMode.RECORD) {
            Main_Screen_Action_Record.getInstance().execute(getContext());
        }
    }

    /**
     * starts play
     */
    public void startPlay() {
        // Playback starts only when the service is bound and holds a sample.
        if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample()) {
            Main_Screen_Action_Play.getInstance().execute(getContext());
            main_screen_counter_length.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_color_green));
            main_screen_center.setBackgroundResource(R.drawable.custom_main_mode_12_center_bg_default);
            play_m.setIcon(R.drawable.main_screen_act_play_g_vector);                                                                                // action icon must be changed at once
            // Only the column that holds play_m is notified: the left column when left-handed and
            // the right one otherwise, matching the record layout.
            if (Settings_Manager.getInstance().isLeftHandedMode()) {
                adapter_left.notifyDataSetChanged();
            } else {
                adapter_right.notifyDataSetChanged();
            }
        }
    }

    /**
     * Accessibility text of the quality button
     * (the current sound item's quality is used if present, otherwise the contact's setting)
     *
     * @return string resource id
     */
    public int getQualityAccessibility() {
        // With a sound item, the quality comes from the service's recording flag; otherwise from
        // the contact's flag. A non-HD state returns the HD label, so the text names the other
        // quality.
        boolean flg_quality = PersonRepo.getSelectedPerson().getFlg_quality();
        Viewer_Data_Item soundItem = Sound_Service_Conn.isBound() ? Sound_Service_Conn.getInstance().getServiceI().getSoundItem() : null;
        boolean notHD;
        if (soundItem != null) {
            notHD = !Sound_Service_Conn.getInstance().getServiceI().isRecordingHD();
        } else {
            notHD = !flg_quality;
        }
        return notHD ? R.string.ui_accessibility_action_rec_quality_hd : R.string.ui_accessibility_action_rec_quality_sd;
    }

    /**
     * Icon of the quality button
     * (the current sound item's quality is used if present, otherwise the contact's or the global HD setting)
     *
     * @return drawable resource id
     */
    private int manageQuality() {
        // HD when the contact's flag or the always-HD setting is on, but a sound item in the
        // service overrides both. For example, flag off, always-HD on and no item gives the HD
        // icon.
        boolean hd = PersonRepo.getSelectedPerson().getFlg_quality() || Settings_Manager.getInstance().isAlwaysHD();
        Viewer_Data_Item soundItem = Sound_Service_Conn.isBound() ? Sound_Service_Conn.getInstance().getServiceI().getSoundItem() : null;
        if (soundItem != null) {
            hd = Sound_Service_Conn.getInstance().getServiceI().isRecordingHD();
        }
        return hd ? R.drawable.main_screen_act_hd_vector : R.drawable.main_screen_act_sd_vector;
    }

    /**
     * Show subject proposals for a contact
     *
     * @param input     subject input
     * @param contactID contact whose proposals are shown
     */
    public void showProposals(TextInputEditText input, long contactID) {
        // The proposals fragment receives the contact id and the current subject text, and the
        // keyboard is hidden so the list is not covered.
        String subject = input.getText().toString();
        FragmentUtils.show(
                ((MainActivity) getContext()).getSupportFragmentManager(),
                android.R.id.content,
                Main_Screen_Proposals.TAG,
                Main_Screen_Proposals.newInstance(contactID, subject),
                GeneralUtils.LoadingAnimation.FROM_BOTTOM
        );
        GeneralUtils.hideSoftKeyboard(input);
    }

    /**
     * Manage visibility of the stats container
     *
     * @param visibility view visibility
     */
    private void manageStatsContainer(int visibility) {
        // Showing the stats first writes the default counter text, then replaces it with the
        // cached total if setDictationToday has provided one.
        if (visibility == VISIBLE) {
            main_screen_stats_container.setVisibility(VISIBLE);
            main_screen_stats_today.setText(String.format(getContext().getString(R.string.main_view_dictation_total_label),
                    getContext().getString(R.string.record_bar_counter_default)));
            if (dictationTotal != null) {
                setDictationToday(dictationTotal);
            }
        } else {
            main_screen_stats_container.setVisibility(INVISIBLE);
        }
    }

    /**
     * Show today's dictation total
     *
     * @param item history item holding the total
     */
    public void setDictationToday(HistoryItem item) {
        // The item is cached in dictationTotal so that manageStatsContainer can show it again.
        // Tapping the stats opens the dictation history.
        dictationTotal = item;
        main_screen_stats_today.setText(String.format(getContext().getString(R.string.main_view_dictation_total_label), item.formatLength()));
        main_screen_stats_container.setOnClickListener(view -> FragmentUtils.show(
                ((MainActivity) getContext()).getSupportFragmentManager(),
                android.R.id.content,
                Main_Screen_History.TAG,
                Main_Screen_History.newInstance(Main_Screen_History.Modes.MODE_DICTATION),
                GeneralUtils.LoadingAnimation.NO_ANIM
        ));
    }

    /**
     * CLICK MANAGER
     * >> receiver
     */
    View.OnClickListener onClick_RECEIVER = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The right container always switches to the four-column grid and refreshes. Then
            // DEFAULT mode pages to the right view, and any other mode stops winding and runs the
            // receiver action with ANSWER.
            Right_Container_Fragment.Mode.set(Right_Container_Fragment.Mode.GRID_4);
            Right_Container_Fragment.getInstance(getContext()).actualize();

            if (AppMode.getMode() == AppMode.DEFAULT) {
                ((MainActivity) getContext()).mPager.setCurrentItem(BaseLayout_ViewPager.RIGHT_VIEW);
            } else {
                Main_Screen_Action_Wind.getInstance().stop();
                Main_Screen_Action_Receiver.getInstance().execute(getContext(), Main_Screen_Action_Receiver.ANSWER);
            }
        }
    };

    /**
     * Click Manager
     * >> information demand
     * information requested on user's touch
     */
    View.OnClickListener onClick_INFO = new OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MainActivity) getContext()).topActBar.infoTable.onClick(view);

            Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_MAIN_SCREEN_GENERAL, false);                              // register notification only one time
            view.setVisibility(GONE);                                                                                                       // remove info icon
            ((MainActivity) getContext()).topActBar.config(BaseLayout_ViewPager.MAIN_VIEW);                                             // manage infoTable view
        }
    };

    /**
     * CLICK MANAGER
     * >> record
     * start recording
     */
    View.OnClickListener onClick_RECORD = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The record tip appears only in DEFAULT mode while it is enabled. Both dialog buttons
            // start recording, and "not again" also switches the tip off.
            if (Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_REC_BTN) && AppMode.getMode() == AppMode.DEFAULT) {
                Alert_Dialog.showDialog(
                        ((MainActivity) getContext()).getSupportFragmentManager(),
                        Alert_Dialog.newInstance(R.string.dialog_header_acknowledge, R.layout.dialog_info_body, R.string.dialog_msg_tip_recordbar, new ArrayList<Basic_Dialog.Button>() {
                            {
                                add(new Basic_Dialog.Button(R.string.dialog_notagain, () -> {
                                    Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_REC_BTN, false);
                                    startRecord();
                                }));
                                add(new Basic_Dialog.Button(R.string.dialog_ok, () -> startRecord()));
                            }
                        }
                        )
                );
            } else {
                startRecord();
            }
        }
    };

    /**
     * Click Manager
     * >> options
     * it manages visibility of options, expanding or collapsing their view
     */
    OnClickListener onClick_OPTIONS = view -> {
        // Toggles the persisted flag, then shows or hides the footer to match. setupCenter reads
        // the same flag.
        Settings_Manager.getInstance().setRecordOptionsVisible(!Settings_Manager.getInstance().isRecordOptionsVisible());
        if (Settings_Manager.getInstance().isRecordOptionsVisible()) {
            main_screen_footer.setVisibility(VISIBLE);
        } else {
            main_screen_footer.setVisibility(GONE);
        }
    };

    /**
     * Click Manager
     * >> more
     * it toggles between the attachment bar and the input field
     */
    OnClickListener onClick_MORE = view -> showAttachmentBar(main_footer_bar_1_input_lbl.getVisibility() == VISIBLE);


    /**
     * CLICK MANAGER
     * >>document
     */
    View.OnClickListener onClick_DOCS = view -> ((MainActivity) getContext()).mPager.setCurrentItem(BaseLayout_ViewPager.LEFT_VIEW);

    /**
     * CLICK MANAGER
     * >> save
     */
    View.OnClickListener onClick_SAVE = view -> {
        // Saving needs the Send action's conditions and no save already running; the vertical
        // swipe applies the same test.
        if ((Main_Screen_Action_Send.getInstance().conditionsFulfilled(view.getContext())) && (!Main_Screen_Action_Save.getInstance().isSaving())) {
            Main_Screen_Action_Save.getInstance().execute(getContext());
        }
    };

    /**
     * CLICK MANAGER
     * >> delete
     */
    View.OnClickListener onClick_DELETE = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only on a sample while no send is running, or on attachments. Otherwise the tap
            // is ignored.
            if (!((Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample() && !Main_Screen_Action_Send.getInstance().isSending()) || existAttachments())) {
                return;
            }
            // Any running action is stopped first, so the delete acts on a paused sample.
            performStop();
            Record_Bar_Cmp rec_bar = Record_Bar_Cmp.getRecBar(getContext());
            // On a second press in DELETE mode, winding stops. A thumb parked at a trash mark
            // deletes to the beginning or to the end, and any other position removes the whole
            // composition.
            if (AppMode.getMode() == AppMode.DELETE) {
                Main_Screen_Action_Wind.getInstance().stop();
                switch (rec_bar.getThumbState()) {
                    case Record_Bar_Cmp.TRASH_L_PAUSED:
                        Main_Screen_Action_Delete.getInstance().execute(getContext(), Main_Screen_Action_Delete.TO_BEGIN);
                        break;

                    case Record_Bar_Cmp.TRASH_R_PAUSED:
                        Main_Screen_Action_Delete.getInstance().execute(getContext(), Main_Screen_Action_Delete.TO_END);
                        break;

                    default:
                        Main_Screen_Action_Remove.getInstance().execute(getContext(), Main_Screen_Action_Remove.DELETE);
                        break;
                }
            } else {
                // On the first press, DELETE mode starts. A thumb already at a trash mark deletes
                // at once; otherwise the button turns red as an armed state and waits for the
                // second press.
                AppMode.setMode(AppMode.DELETE);
                switch (rec_bar.getThumbState()) {
                    case Record_Bar_Cmp.TRASH_L_PAUSED:
                        Main_Screen_Action_Delete.getInstance().execute(getContext(), Main_Screen_Action_Delete.TO_BEGIN);
                        break;

                    case Record_Bar_Cmp.TRASH_R_PAUSED:
                        Main_Screen_Action_Delete.getInstance().execute(getContext(), Main_Screen_Action_Delete.TO_END);
                        break;

                    default:
                        delete_m.setBackground(R.drawable.custom_main_mode_12_btn_red);
                        actualizeDragView();
                        break;
                }
            }
        }
    };

    /**
     * CLICK MANAGER
     * >> send msg
     */
    View.OnClickListener onClick_SEND = view -> {
        // When the conditions are met and no send runs, sending starts, after a confirmation
        // dialog naming the recipient if that setting is on. If the conditions are met but a send
        // is running and the top slider is locked, both sliders are unlocked. In every other case
        // both sliders are locked.
        if ((Main_Screen_Action_Send.getInstance().conditionsFulfilled(view.getContext())) && (!Main_Screen_Action_Send.getInstance().isSending())) {
            if (Settings_Manager.getInstance().isConfirmSendingActive()){
                Alert_Dialog.showDialog(
                        ((FragmentActivity) getContext()).getSupportFragmentManager(),
                        Alert_Dialog.newInstance(R.string.dialog_header_tip,
                                R.layout.dialog_info_body,
                                String.format(getResources().getString(R.string.dialog_msg_confirmation), PersonRepo.getSelectedPerson().getName()),
                                new ArrayList<Basic_Dialog.Button>() {
                                    {
                                        add(new Basic_Dialog.Button(R.string.dialog_cancel, null));
                                        add(new Basic_Dialog.Button(R.string.dialog_ok, () -> {
                                            Main_Screen_Action_Send.getInstance().execute(getContext());
                                        }));
                                    }
                                })
                );
            } else {
                Main_Screen_Action_Send.getInstance().execute(getContext());
            }
        } else if ((Main_Screen_Action_Send.getInstance().conditionsFulfilled(view.getContext())) && (((MainActivity) getContext()).topSlider.getLocked())) {
            ((MainActivity) getContext()).topSlider.unlock();
            ((MainActivity) getContext()).botSlider.unlock();
        } else {
            ((MainActivity) getContext()).topSlider.lock();
            ((MainActivity) getContext()).botSlider.lock();
        }
    };

    /**
     * CLICK MANAGER
     * >> quality
     * quality is manually set by user and then applied to sound process
     * according to this choice
     */
    View.OnClickListener onClick_QUALITY = view -> {
        // Only in DEFAULT mode: flips the quality flag on the selected person object, then updates
        // the icon and the description from the new state.
        if (AppMode.getMode() == AppMode.DEFAULT) {
            PersonRepo.getSelectedPerson().setFlg_quality(!PersonRepo.getSelectedPerson().getFlg_quality());
            this.quality_m.setIcon(manageQuality());
            this.quality_m.setContentDescription(getQualityAccessibility());
            actualizeDragView();
        }
    };

    /**
     * CLICK MANAGER
     * >> insert
     */
    View.OnClickListener onClick_INSERT = view -> {
        // An inactive button only shows its label as a toast. Insert also needs a bound service
        // with a sample.
        if (!this.ins_m.isActive()){
            Toast.makeText(getContext(), R.string.ui_accessibility_action_ins, Toast.LENGTH_SHORT).show();
        } else if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample()) {
            Main_Screen_Action_Insert.getInstance().execute(getContext());
        }
    };

    /**
     * CLICK MANAGER
     * >> play
     */
    View.OnClickListener onClick_PLAY = view -> {
        // An inactive button only shows its label as a toast; otherwise startPlay checks for a
        // sample itself.
        if (!this.play_m.isActive()){
            Toast.makeText(getContext(), R.string.ui_accessibility_action_play, Toast.LENGTH_SHORT).show();
        } else {
            startPlay();
        }
    };

    /**
     * CLICK MANAGER
     * >> stop
     */
    View.OnClickListener onClick_STOP = view -> {
        // An inactive button only shows its label as a toast; otherwise a running action is
        // stopped when a sample exists.
        if (!this.stop_m.isActive()){
            Toast.makeText(getContext(), R.string.ui_accessibility_action_stop, Toast.LENGTH_SHORT).show();
        } else {
            if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample()) {
                performStop();
            }
        }
    };

    /**
     * CLICK MANAGER
     * >> rew
     * rewinds while touched, stops on release
     */
    View.OnTouchListener onTouch_REW = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Winds backwards (direction -1) while the finger is down, outside DEFAULT and with a
            // sample. DOWN starts winding and returns false; UP or CANCEL stops it and returns
            // true.
            if (!rew_m.isActive()) {
                Toast.makeText(getContext(), R.string.ui_accessibility_action_rew, Toast.LENGTH_SHORT).show();
            } else {
                if ((AppMode.getMode() != AppMode.DEFAULT)) {
                    if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample()) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:                                                                                   // touching
                                Main_Screen_Action_Wind.getInstance().start(getContext(), -1);
                                break;

                            case MotionEvent.ACTION_UP:                                                                                     // "release"
                            case MotionEvent.ACTION_CANCEL:
                                Main_Screen_Action_Wind.getInstance().stop();
                                return true;
                        }
                    }
                }
            }
            return false;
        }

    };

    /**
     * CLICK MANAGER
     * >> fwd
     * forwards while touched, stops on release
     */
    View.OnTouchListener onTouch_FWD = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Same as rewind with direction +1. An inactive button only shows its toast and the
            // event is not consumed.
            if (!fwd_m.isActive()) {
                Toast.makeText(getContext(), R.string.ui_accessibility_action_fwd, Toast.LENGTH_SHORT).show();
            } else {
                if ((AppMode.getMode() != AppMode.DEFAULT)) {
                    if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample()) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:                                                                                   // touching
                                Main_Screen_Action_Wind.getInstance().start(getContext(), 1);
                                break;

                            case MotionEvent.ACTION_UP:                                                                                     // "release"
                            case MotionEvent.ACTION_CANCEL:
                                Main_Screen_Action_Wind.getInstance().stop();
                                return true;
                        }
                    }
                }
            }
            return false;
        }
    };

    /*========================================================
     * Arguments and components
     * ========================================================
     */

    Main_Screen_Mode_12_Act
            dummy_m,                                                                                   // dummy
            fwd_m,                                                                                     // forward
            rew_m,                                                                                     // rewind
            ins_m,                                                                                     // insert
            rec_m,                                                                                     // recording
            quality_m,                                                                                 // recording quality
            play_m,                                                                                    // play
            stop_m,                                                                                    // stop
            documents_m,                                                                               // navigate to documents
            save_m,                                                                                    // save
            delete_m,                                                                                  // delete
            mail_m;                                                                                    // mail

    /**
     * The last total passed to setDictationToday, reused when the stats block is shown again.
     */
    HistoryItem dictationTotal;                                                                                                                 // today's dictation total
    /**
     * The arrays shown now. They start as empty lists of their own, so the first identity check in
     * each setup differs and builds the adapters.
     */
    private ArrayList<Pair<Long, String>> mItemArrayLeft = new ArrayList<>(), mItemArrayRight = new ArrayList<>();                                    // array to init dragview
    private ArrayList<Main_Screen_Mode_12_Act> mDataLeft = new ArrayList<>(), mDataRight = new ArrayList<>();// dragview data components

    /**
     * Trimmed subject from the last deselect, with the default hint text stored as "".
     */
    String inputSubjectOldEntry = "";

    /**
     * Subject inputs that already carry the input-checking text watcher.
     */
    private final Set<TextInputEditText> watchedSubjectInputs = new HashSet<>();

    /**
     * Per-layout lists stay null until their setup first runs. After that the same list objects
     * are reused, which the identity checks depend on.
     */
    private ArrayList<Pair<Long, String>> mNavigationButtonsLeft, mNavigationButtonsRight;
    private ArrayList<Main_Screen_Mode_12_Act> mNavigationDataLeft, mNavigationDataRight;
    private ArrayList<Pair<Long, String>> mSendButtonsLeft, mSendButtonsRight;
    private ArrayList<Main_Screen_Mode_12_Act> mSendDataLeft, mSendDataRight;
    private ArrayList<Pair<Long, String>> mRecordButtonsLeft, mRecordButtonsRight;
    private ArrayList<Main_Screen_Mode_12_Act> mRecordDataLeft, mRecordDataRight;

    /*========================================================
     * Stats
     * ========================================================
     */

    public void handleVoiceEvent(float rms, float peak) {
        // peak is taken as a percentage of the container width; a width of 400 and a peak of 25
        // move the marker 100 pixels. rms is doubled for the bar, so 30 gives 60.
        float offset = (float) main_screen_visualizer_container.getWidth() / 100 * peak;
        main_screen_visualizer_rms.setProgress((int) (rms * 2), true);
        ConstraintLayout.LayoutParams layoutParams = (LayoutParams) main_screen_visualizer_peak.getLayoutParams();
        layoutParams.setMarginStart((int) offset);
        main_screen_visualizer_peak.setLayoutParams(layoutParams);
    }

    public void handleStopEvent(Context context) {
        // Every stop mode handled here zeroes the visualizer and returns the center and counter to
        // their idle look. Other modes change nothing.
        switch (AppMode.getMode()) {
            case AppMode.RECORD_STOP:
            case AppMode.INSERT_STOP:

                handleVoiceEvent(0f, 0f);
                main_screen_center.setBackgroundResource(R.drawable.custom_main_mode_12_center_bg_default);
                main_screen_counter_length.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_color_gray));
                break;

            case AppMode.PLAY_STOP:
                handleVoiceEvent(0f, 0f);
                main_screen_center.setBackgroundResource(R.drawable.custom_main_mode_12_center_bg_default);
                main_screen_counter_length.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_color_gray));
                break;
        }
    }

    /**
     * 125.7 seconds gives mins 2 and 5.7 seconds left, so "02:05". The seconds are truncated, not
     * rounded. Minutes have no upper limit, so 6000 seconds gives "100:00".
     */
    protected String formatDoubleTime(double seconds) {
        int mins = (int) (seconds / 60);                                                                                                    // compute minutes
        seconds = seconds - mins * 60;                                                                                                      // remaining seconds
        String mins_s = (mins < 10 ? "0" : "") + mins;                                                                                      // format mins
        String secs_s = (seconds < 10 ? "0" : "") + (int) seconds;                                                                          // format secs
        return mins_s + ":" + secs_s;
    }

    public void updateRecording(Context context, int curTime, int maxTime) {
        String curTimeText, maxTimeText;
        // A current time past the maximum is clamped: 130 and 120 both print as "02:00".
        if (curTime > maxTime){
            curTimeText = formatDoubleTime(maxTime);
            maxTimeText = curTimeText;
        } else {
            curTimeText = formatDoubleTime(curTime);
            maxTimeText = formatDoubleTime(maxTime);
        }
        // The counter always shows the total length, which is maxTimeText or the equal curTimeText.
        // Mode 0 shows the default text instead.
        if (AppMode.getMode() == AppMode.DEFAULT){
            main_screen_counter_length.setText(R.string.record_bar_counter_default);
        } else {
            if (curTimeText.equals(maxTimeText)){
                main_screen_counter_length.setText(curTimeText);
            } else {
                main_screen_counter_length.setText(maxTimeText);
            }
        }
        // The record bar is looked up in the activity by id. Without it, only the counter is
        // updated, and only the record, insert and play modes pass the times on.
        Record_Bar_Cmp recBar = (Record_Bar_Cmp) ((FragmentActivity) context).findViewById(R.id.record_bar_bg);
        if (recBar != null) {
            switch (AppMode.getMode()) {
                case AppMode.RECORD:
                    recBar.performRecordingActions(curTimeText, maxTimeText, curTime, maxTime);
                    break;
                case AppMode.INSERT:
                    recBar.performInsertingActions(curTimeText, maxTimeText, curTime, maxTime);
                    break;
                case AppMode.PLAY:
                    recBar.performPlayingActions(curTimeText, maxTimeText, curTime, maxTime);
                    break;
            }
        }
    }

    /*========================================================
     * Async
     * ========================================================
     */

    /**
     * Asynchronous task that resets the current sound process
     * so that an answer dictation can be created
     */
    private class asyncAnswerMsg extends AsyncTask<String, Integer, Void> {
        /**
         * Code passed to publishProgress to select the UI step; 0 is the only one.
         */
        private final static int ACT_MAIN_VIEW = 0;
        private Context mContext;
        private String mTitle = "";

        asyncAnswerMsg(Context c) {
            mContext = c;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Runs on a background thread. If a sample exists, every action is stopped and the
            // sound object reset; then a new sound process is started. The title parameter is
            // stored but not used further.
            mTitle = params[0];
            if (Sound_Service_Conn.isBound()) {
                if (Sound_Service_Conn.getInstance().getServiceI().existSample()) {
                    Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_STOP_ALL);
                    Sound_Service_Conn.getInstance().getServiceI().resetSoundObject();
                }
                Sound_Service_Conn.getInstance().getServiceI().initSoundProcess();
            }
            // UI work cannot run on this thread, so publishProgress hands it to onProgressUpdate
            // on the main thread.
            publishProgress(ACT_MAIN_VIEW);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... actToPerform) {
            // Resets the record bar, refreshes the main container and re-enables paging on the
            // activity's pager.
            switch (actToPerform[0]) {
                case ACT_MAIN_VIEW:
                    Record_Bar_Cmp.getRecBar(mContext).initArguments(View.VISIBLE);
                    Main_Container_Fragment.getInstance(mContext).actualizeComp();
                    ((MainActivity) mContext).mPager.setUserInputEnabled(true);
                    break;
            }
        }
    }

    /**
     * Get subject from support contextual component visible on Main Screen
     *
     * @return String representation of subject
     */
    public static TextInputEditText getSubjectInput() {
        // Returns the subject field last bound by setupFooter, or null before any footer exists.
        return subject_input;
    }
    /**
     * Null-safe: with no subject field or no text it returns "", so callers never receive null.
     */
    public static String getSubject() {
        if (subject_input == null)
            return "";
        Editable text = subject_input.getText();
        return text != null ? text.toString() : "";
    }

    /**
     * Get dossier from support contextual component visible on Main Screen
     *
     * @return String representation of dossier
     */
    public static TextInputEditText getDossierInput() {
        // Null for SPEECHMAIL contacts and before any footer exists.
        return dossier_input;
    }

    public static String getDossier() {
        // Same rule as getSubject. dossier_input is null while the footer is built for a type 3
        // contact.
        if (dossier_input == null)
            return "";
        Editable text = dossier_input.getText();
        return text != null ? text.toString() : "";
    }

    public Custom_TextView_Typeface getLengthCounter() {
        return main_screen_counter_length;
    }

    public CopyOnWriteArrayList<AttachmentsListItem> getAttachedItemList() {
        return mDataList;
    }

    /**
     * It unregisters all active sensor (proximity, flip ...) and stop sound service if playing/recording
     */
    public void deactivateRunningAction() {
        // Interception is set on, both sensor listeners are removed, every sound action is stopped
        // if a sample exists, and the record bar's button is deactivated if the bar is present.
        Accelerometer_Sensor.setInterceptActivation(true);
        Accelerometer_Sensor.unregisterSensorListener();
        Proximity_Sensor.unregisterSensorListener();
        if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample()) {
            Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_STOP_ALL);
        }
        Record_Bar_Cmp rec_bar = (Record_Bar_Cmp) ((Activity) getContext()).findViewById(R.id.record_bar_bg);
        if (rec_bar != null) {
            rec_bar.deactivateRecordBar_Btn();
        }
    }

    /**
     * Check if contact has been modified from last visit
     *
     * @param pers contact that is shown in dialog
     * @return true if the shown contact differs from the given one
     */
    public boolean needUpdate(Person pers) {
        // Compares with the tag set by setupCenter, so setupCenter must have run with a non-null
        // person first; a null tag makes this call throw.
        return !main_screen_receiver_container.getTag().equals(pers);
    }

    public static String getPriority() {
        // The current code as decimal text, for example "2" for DEAD_LINE.
        return String.valueOf(actPriority);
    }

    private void redrawPriority(AppCompatImageButton btn) {
        // Sets icon and content description for the current code. A code outside 0 to 3 matches no
        // case and leaves the button unchanged.
        switch (actPriority) {
            case NO_PRI:
                btn.setImageResource(R.drawable.priority_icon_big_inactive_vector);
                btn.setContentDescription(getResources().getString(R.string.priority_no));
                break;
            case HIGH_PRI:
                btn.setImageResource(R.drawable.priority_icon_big_active_vector);
                btn.setContentDescription(getResources().getString(R.string.priority_high));
                break;
            case DEAD_LINE:
                btn.setImageResource(R.drawable.priority_icon_big_deadline_vector);
                btn.setContentDescription(getResources().getString(R.string.priority_deadline));
                break;
            case RIGHT_NOW:
                btn.setImageResource(R.drawable.priority_icon_big_now_vector);
                btn.setContentDescription(getResources().getString(R.string.priority_immediate));
                break;
        }
    }

    public static String priIntegerToString(int priority){
        // Codes other than 1 to 3, including NO_PRI, give the empty tag.
        switch(priority) {
            case HIGH_PRI: return HIGH_PRI_STR;
            case DEAD_LINE: return DEAD_LINE_STR;
            case RIGHT_NOW: return RIGHT_NOW_STR;
            default: return NO_PRI_STR;
        }
    }

    public static int priStringToInteger(String priority){
        // The argument must not be null, since a switch on a null String throws
        // NullPointerException. An empty or unknown string gives NO_PRI.
        switch(priority) {
            case HIGH_PRI_STR: return HIGH_PRI;
            case DEAD_LINE_STR: return DEAD_LINE;
            case RIGHT_NOW_STR: return RIGHT_NOW;
            default: return NO_PRI;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The tip dialog only informs. The viewer opens right after it regardless, since
        // openAttInViewer is called outside the dialog's buttons.
        if (Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_ATTACHMENT)){
            Alert_Dialog.showDialog(((MainActivity) getContext()).getSupportFragmentManager(),
                    Alert_Dialog.newInstance(R.string.dialog_header_highlight, R.layout.dialog_info_body, R.string.dialog_msg_tip_attachment, new ArrayList<Basic_Dialog.Button>() {
                                {
                                    add(new Basic_Dialog.Button(R.string.dialog_notagain, () -> {
                                        Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_ATTACHMENT, false);
                                    }));
                                    add(new Basic_Dialog.Button(R.string.dialog_ok, null));
                                }
                            }
                    )
            );
        }
        openAttInViewer(position);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Attachments of a sound item in the sent or out folder cannot be removed by long press;
        // otherwise the attachment is deleted at once, without confirmation.
        if (Sound_Service_Conn.isBound()) {
            Viewer_Data_Item item = Sound_Service_Conn.getInstance().getServiceI().getSoundItem();
            if ((item!=null) && (item.isInSent() || item.isInOut())) {
                return;
            }
        }
        deleteSpecificAttachment(position);
    }

    /**
     * Attach item to the current composition
     * it moves source file to cached dictation path and generates filename
     * the method then calls insertion
     * @param f file to be moved
     * @return the file where it now is
     */
    public File attachItem(File f){
        // The file is moved, not copied, into FileManager.temp under a generated name followed by
        // one more than the highest number in use. With .2 and .3 present, the new file gets .4
        // in front of its extension.
        String absolutePath = f.getAbsolutePath();
        int nr = 0;
        for (AttachmentsListItem a : mDataList) {
            // The number is read from the stored name: the base name drops the file extension, and
            // its own extension is the number, so "x.2.jpg" gives "x.2" and then "2". An empty
            // list keeps nr at 0, so the first file gets ".1".
            nr = Math.max(nr, Integer.parseInt(FilenameUtils.getExtension(FilenameUtils.getBaseName(a.getDataItem().getFilePath()))));
        }

        // The new name is the generated prefix built from the owner's name and the main
        // container's GUID, followed by ".", the number, "." and the source file's extension.
        String fileNamePrefix = WFFile.generateFilename(
                PersonRepo.getOwnerPerson().getName(),
                PersonRepo.getOwnerPerson().getName(),
                "",
                "0",
                "",
                "",
                Main_Container_Fragment.getGuid(),
                null) + '.' + (nr + 1);                                                                                           // set progressive number
        String ext = FilenameUtils.getExtension(f.getName());

        File movedFile = FileHelper.move(absolutePath, FileManager.temp.getAbsolutePath()+File.separator+fileNamePrefix+"."+ext);

        // The new item's index is the list size before it is added, so indices follow insertion
        // order.
        AttachmentsListItem newItem = new AttachmentsListItem(movedFile, mDataList.size());
        mDataList.add(newItem);
        mAdapter.notifyItemInserted(mDataList.size() - 1);
        showAttachmentBar(true);

        // After attaching, the record layout is used when the service has audio, and the send
        // layout otherwise.
        if (Sound_Service_Conn.getInstance().getServiceI().getSampleSizeinMillis()>0) {
            setupRecordButtons();
        } else {
            setUpSendButtons();
        }
        return movedFile;
    }

    /**
     * Check if file is already attached to the dictation
     *
     * @param vdi item to look for
     * @return true if attached
     */
    public boolean isAttached(Viewer_Data_Item vdi) {
        // Matches by equals on the data items and stops at the first match.
        for (AttachmentsListItem item : mDataList) {
            if (item.getDataItem().equals(vdi)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get if current composition has attachments in
     * @return true if attachments exist
     */
    public boolean existAttachments() {
        return !mDataList.isEmpty();
    }

    /**
     * Get first attached item, otherwise the sound item or an item for the decoded sound file
     * @return data item
     */
    Viewer_Data_Item getAttachedItem() {
        // The first attachment wins over the sound item. With neither, an item is built from the
        // service's decoded file path, so this method needs a bound service.
        Viewer_Data_Item item = Sound_Service_Conn.getInstance().getServiceI().getSoundItem();
        if (existAttachments()) {
            item = mDataList.get(0).getDataItem();
        }
        if (item == null) {
            item = new Viewer_Data_Item(new File(Sound_Service_Conn.getInstance().getServiceI().getDecFilePath()));
        }
        return item;
    }

    /**
     * open file in viewer starting from its position
     *
     * @param position position as item index
     */
    public synchronized void openAttInViewer(int position) {
        // Does nothing without attachments. The whole list is handed to the viewer so it can page
        // through every attachment.
        if (existAttachments()) {
            AttachmentsListItem clickedItem = mDataList.get(position);
            CopyOnWriteArrayList<Viewer_Data_Item> viewerDataItems = new CopyOnWriteArrayList<>();
            int pos = 0;
            for (int i = 0; i < mDataList.size(); i++) {
                Viewer_Data_Item item = mDataList.get(i).getDataItem();
                viewerDataItems.add(item);
                // pos ends at the last entry equal to the clicked item, which is the clicked
                // position unless equal items appear later.
                if (item.equals(clickedItem.getDataItem())) {
                    pos = i;
                }
            }
            Viewer viewer = (Viewer) ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentByTag(Viewer.TAG);
            // A viewer that is already shown is left as it is. Otherwise it opens 500 ms later
            // through a Handler on the current thread's looper, rooted at the folder of the first
            // attachment.
            if (viewer == null) {
                Bundle args = new Bundle();
                args.putString(Viewer.ROOT_PATH, new File(viewerDataItems.get(0).getFilePath()).getParent());
                args.putBoolean(Viewer.SHOW_DRAWER, false);
                args.putInt(Viewer.OPEN_ITEM, pos);

                Handler handler = new Handler();
                handler.postDelayed(() ->
                        Viewer.show(
                                ((FragmentActivity) getContext()).getSupportFragmentManager(),
                                R.id.home_screen_container,
                                Viewer.newInstance(
                                    (MainActivity) getContext(),
                                    args,
                                    null,
                                    new Viewer_Data_Item_Adapter(viewerDataItems, R.layout.viewer_data_item, R.id.vdi_counter_container, false))
                                ),
                        500);
            }
        }
    }

    /**
     * Delete specific attachment from attachment list given its reference as @param vdi
     * @param vdi reference that identifies the attachment to be deleted
     */
    public void deleteSpecificAttachment(Viewer_Data_Item vdi){
        // Picks the last index whose item equals vdi and passes it to the index-based method.
        int pos = -1;
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getDataItem().equals(vdi)){
               pos = i;
            }
        }
        deleteSpecificAttachment(pos);
    }

    /**
     * Delete specific attachment from attachment list given its index @param position
     *
     * @param position index of attachment into list
     */
    public void deleteSpecificAttachment(int position){
        // The item is removed by reference and the adapter notified at its old position. The strip
        // is hidden once the list is empty, and a toast confirms the removal.
        AttachmentsListItem item = mDataList.get(position);
        mDataList.remove(item);
        mAdapter.notifyItemRemoved(position);
        if (!existAttachments()){
            showAttachmentBar(false);
        }
        Toast.makeText(getContext(), getContext().getString(R.string.attachment_removed), Toast.LENGTH_SHORT).show();
        // Only files inside FileManager.temp are deleted, which is where attachItem moves them;
        // files elsewhere stay on disk.
        if (item.getDataItem().getFilePath().startsWith(FileManager.temp.getAbsolutePath())) {                       // remove from temp dir the file if it has been attached
            FileHelper.delete(new File(item.getDataItem().getFilePath()));
        }

        // Removing the last attachment while audio exists returns to the record layout; without
        // audio the remove action runs with 99 on the emptied composition. Other attachments stay.
        if (!existAttachments() && Sound_Service_Conn.getInstance().getServiceI().getSampleSizeinMillis()>0){
            setupRecordButtons();
        } else if (!existAttachments()) {
            Main_Screen_Action_Remove.getInstance().execute(getContext(), Main_Screen_Action_Remove.DELETE);
        }
    }

    /**
     * Load attachments from files and show them in the attachment bar
     *
     * @param listItems attachments
     */
    public void loadAttachedPicsFromFiles(ArrayList<WFFile> listItems) {
        // Files are sorted by name ignoring case. Names ending in ".0" and encrypted files are
        // skipped; every other file is moved and attached.
        int size = listItems.size();
        if (size > 0) {
            Collections.sort(listItems, (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
            for (int i = 0; i < listItems.size(); i++) {
                File file = listItems.get(i);
                if (!GeneralUtils.getFileName(file).endsWith(".0") && !FileHelper.isEncrypted(file)) {
                    attachItem(file);
                }
            }
            // After loading, the app is put into RECORD_STOP and the record bar is reset, even if
            // every file was skipped.
            AppMode.setMode(AppMode.RECORD_STOP);
            Record_Bar_Cmp.getRecBar(getContext()).initArguments(View.VISIBLE);

            // The size counts skipped files too. With one file the viewer is asked to open at
            // index 0, and openAttInViewer does nothing if that file was skipped.
            if (listItems.size() == 1) {
                openAttInViewer(0);
            }
            showAttachmentBar(true);
        } else {
            showAttachmentBar(false);
        }
    }

    /**
     * Set actions on calling (attachments director sets the contextual components of actions)
     */
    public void configAttachmentsBarActions() {
        // The dossier field is first re-enabled, then disabled again for a sound item that is not
        // a draft.
        configAttachmentsBar();

        Viewer_Data_Item vdi = null;
        if (Sound_Service_Conn.isBound()) {
            vdi = Sound_Service_Conn.getInstance().getServiceI().getSoundItem();
        }
        if (vdi != null) {
            if (!vdi.isInDrafts() && dossier_input != null) {
                dossier_input.setEnabled(false);
            }

            // A received item turns the Google button into forward, on the side
            // Main_Screen_Option_Attach_Pics puts it.
            if (vdi.isInIn()) {
                // For a received item, the forward button replaces the Google button on bar 1: the
                // right side when left-handed, the left otherwise, matching setupFooter.
                if (Settings_Manager.getInstance().isLeftHandedMode()) {
                    set_Button_Forward(main_footer_bar_1_btn_right);
                } else {
                    set_Button_Forward(main_footer_bar_1_btn_left);
                }
            }
        }
    }

    /**
     * Set design title
     */
    public void configAttachmentsBar() {
        // Does nothing without dossier_input, which is set only by a footer for a contact that is
        // not type 3.
        if (dossier_input == null) return;
        // Both branches do the same: the field is made fully opaque and editable.
        dossier_input.setAlpha(1);
        if (Settings_Manager.getInstance().isLeftHandedMode()) {
            dossier_input.setEnabled(true);
        } else {
            dossier_input.setEnabled(true);
        }
    }

    /**
     * Set actions on calling (compositor director sets the contextual components of actions)
     */
    public void configTitleBarActions() {
        // Same pattern for the subject field. subject_input must be bound, since it is used
        // without a null check here.
        configTitleBar();

        Viewer_Data_Item vdi = null;
        if (Sound_Service_Conn.isBound()) {
            vdi = Sound_Service_Conn.getInstance().getServiceI().getSoundItem();
        }
        if (vdi != null) {
            if (!vdi.isInDrafts()) {
                subject_input.setEnabled(false);
            }

            // A received item turns the chat button into answer, as in Main_Screen_Option_Title.
            if (vdi.isInIn()) {
                // For a received item, the answer button replaces the chat button on bar 2, on the
                // side where setupFooter placed chat.
                if (Settings_Manager.getInstance().isLeftHandedMode()) {
                    set_Button_Answer(main_footer_bar_2_btn_left);
                } else {
                    set_Button_Answer(main_footer_bar_2_btn_right);
                }
            }

            // Outside EDITION the field is filled with the service's title; in EDITION the typed
            // subject is kept.
            if (!App_Mode_Mngt.isMode(App_Mode_Mngt.EDITION)) {
                subject_input.setText(Sound_Service_Conn.getInstance().getServiceI().getTitle());
            }
        }
    }

    /**
     * Set subject title active for editing and setup values
     */
    public void configTitleBar() {
        // Both branches do the same: the subject field is made fully opaque and editable.
        subject_input.setAlpha(1);
        if (Settings_Manager.getInstance().isLeftHandedMode()) {
            subject_input.setEnabled(true);
        } else {
            subject_input.setEnabled(true);
        }
    }

    public void handleInEvent(Context context) {
        // Record and insert both switch the counter to red and the center to the record
        // background; other modes change nothing.
        switch (AppMode.getMode()) {
            case AppMode.RECORD:
                main_screen_counter_length.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_color_red_1));
                main_screen_center.setBackgroundResource(R.drawable.custom_main_mode_12_center_bg_rec);
                break;
            case AppMode.INSERT:
                main_screen_counter_length.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_color_red_1));
                main_screen_center.setBackgroundResource(R.drawable.custom_main_mode_12_center_bg_rec);
                break;
        }
    }

    public void handleOutEvent(Context context) {
        // Playback switches the counter to green and the center to the default background; other
        // modes change nothing.
        switch (AppMode.getMode()) {
            case AppMode.PLAY:
                main_screen_counter_length.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_color_green));
                main_screen_center.setBackgroundResource(R.drawable.custom_main_mode_12_center_bg_default);
                break;
        }
    }

    /**
     * Manage EOF events
     */
    public void handleEofEvent() {
        // Reaching the end of the file starts recording again through startRecord, including its
        // permission check.
        startRecord();
    }

    /**
     * Update action buttons
     */
    public void configActions() {
        // Title first, then attachments. Each re-enables its own field before deciding whether to
        // disable it, so the two calls do not interfere.
        configTitleBarActions();
        configAttachmentsBarActions();
    }

    /**
     * Show a loaded item's priority on the priority button
     *
     * @param priority priority level (NO_PRI .. RIGHT_NOW)
     */
    public void setPriority(int priority) {
        // Stores any value without a range check. A code outside 0 to 3 draws nothing, and the
        // next tap wraps it through the modulus; 7 becomes (7 + 1) % 4 = 0.
        actPriority = priority;
        if (priority_btn != null) {
            redrawPriority(priority_btn);
        }
    }
}
