/*
 * Drives a dictation main screen: two drag-reorderable columns of action buttons sit either side
 * of a center column that shows the receiver, a length counter, an audio level bar and two center
 * buttons (send, and a press-and-hold clip recorder). onFinishInflate binds the views.
 * setupDragButtonLists builds twelve button models on its first run, or when FORCE_RESET is set,
 * and otherwise refreshes the existing ones. Mode methods such as setDefaultMode, setPlayMode,
 * setReturnMode and setInsertMode switch models active or inactive and swap icons, then call
 * actualizeDragView so the adapters redraw. Button handlers and the whole-layout gesture
 * dispatcher forward work to action singletons and the sound service connection, and App_Mode_Mngt
 * holds the global mode that every handler reads.
 */
package de.dorrotix.dictanet_1.components.main_screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.dorrotix.components.draglistview.DragItemAdapter;
import de.dorrotix.components.draglistview.DragListView;

import de.dorrotix.components.Custom_EditText_AutoResize;
import de.dorrotix.components.Custom_TextView_Typeface;
import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.beans.MyContacts;
import de.dorrotix.dictanet_1.beans.Person;
import de.dorrotix.dictanet_1.components.custom_view_pager.BaseLayout_ViewPager;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Delete;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Insert;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Play;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Receiver;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Record;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Remove;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Save;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Send;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Wind;
import de.dorrotix.dictanet_1.components.main_screen.main_screen_component.Main_Screen_History_Item;
import de.dorrotix.dictanet_1.components.main_screen.main_screen_component.Main_Screen_Mode_12_Act;
import de.dorrotix.dictanet_1.components.main_screen.main_screen_component.Main_Screen_Mode_12_Act_Adapter;
import de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Cmp;
import de.dorrotix.dictanet_1.fragments.Info_Screen_Fragment;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.utils.Accelerometer_Sensor;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Gestures_Detector;
import de.dorrotix.dictanet_1.utils.PictureUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.SpeechAirUtils;
import de.dorrotix.dictanet_1.utils.Sql_DataBase.db_DictationLength;
import de.dorrotix.dictanet_1.utils.Sql_DataBase.db_OSE;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Main_Screen_Mode_12 extends RelativeLayout {

    /**
     * Key of a temporary preference: while it is non-null, the next setupDragButtonLists rebuilds
     * every button model and adapter instead of refreshing them. The rebuild removes the key
     * first, so one set causes exactly one rebuild.
     */
    public static final String FORCE_RESET = Main_Screen_Mode_12.class.getName() + ".FORCE_RESET";

    Custom_TextView_Typeface center_title;
    RelativeLayout center_col;
    Custom_TextView_Typeface center_info, center_contact_name;
    RelativeLayout center_contact_pic;
    RelativeLayout btn_center_4, btn_center_5, btn_center_6;

    /**
     * Button models shared between the column adapters and the click handlers. They stay null
     * until setupDragButtonLists runs its rebuild branch, so mode methods that use them need
     * config or setupDragButtonLists to have run first; only setDeleteMode checks delete_m for
     * null.
     */
    Main_Screen_Mode_12_Act user_m, ose_m, lang_m, save_m, delete_m, options_m;
    Main_Screen_Mode_12_Act ins_m, play_m, rec_m, stop_m, rew_m, fwd_m;

    ImageButton priority;

    /**
     * The counter's tag holds a Boolean: true while it shows today's date and total dictated
     * length, false once it has been switched back to the default counter text. setPlayMode and
     * setReturnMode test it so that switch, with its size change and listener removal, happens
     * once per state change.
     */
    public TextView lengthCounter;
    ImageView audioLevel;
    RelativeLayout audioLeveler;

    public DragListView mDragListViewLeft;
    public DragListView mDragListViewRight;

    LinearLayout center_contact;

    RelativeLayout center_owner;
    Custom_EditText_AutoResize center_owner_receiver;
    /**
     * Kept so that setReturnMode can detach the previous watcher before attaching a new one; each
     * call creates a fresh watcher, and without this field they would pile up on the receiver
     * field.
     */
    private TextWatcher receiverWatcher;

    View spacer;

    /**
     * Drag list items, one pair per button: first is the position used as a stable id, second is
     * the model's ident string such as "I_SAVE". Index i matches index i of mDataLeft/mDataRight.
     * Both are null until the first rebuild, which setupDragButtonLists uses to tell first setup
     * from refresh.
     */
    private ArrayList<Pair<Long, String>> mItemArrayLeft;
    private ArrayList<Pair<Long, String>> mItemArrayRight;

    /**
     * Button models in column order, parallel to the item arrays. Which column gets which group
     * depends on left-handed mode at the time of the rebuild.
     */
    private ArrayList<Main_Screen_Mode_12_Act> mDataLeft;
    private ArrayList<Main_Screen_Mode_12_Act> mDataRight;

    public Main_Screen_Mode_12(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Child views exist only after inflation, so every lookup by id happens here rather than in
     * the constructor. The contact picture shares the user button's handler. Each column gets a
     * drag listener that writes the column's new ident order to settings whenever a drag moved an
     * item.
     */
    @Override
    public void onFinishInflate() {

        super.onFinishInflate();

        center_col = (RelativeLayout) findViewById(R.id.alternative_view_center_col);
        center_title = (Custom_TextView_Typeface) findViewById(R.id.alt_view_center_title);

        center_contact = (LinearLayout) findViewById(R.id.alt_view_center_contact);
        center_contact_pic = (RelativeLayout) findViewById(R.id.alt_view_center_contact_pic);
        center_contact_pic.setOnClickListener(onClick_USER);

        center_owner = (RelativeLayout) findViewById(R.id.alt_view_center_owner);
        center_owner_receiver = (Custom_EditText_AutoResize) findViewById(R.id.alt_view_center_owner_receiver);

        center_info = (Custom_TextView_Typeface) findViewById(R.id.alt_view_center_info);

        center_contact_name = (Custom_TextView_Typeface) findViewById(R.id.alt_view_center_contact_name);

        btn_center_4 = (RelativeLayout) findViewById(R.id.alt_view_center_btn_4);
        btn_center_5 = (RelativeLayout) findViewById(R.id.alt_view_center_btn_5);
        btn_center_6 = (RelativeLayout) findViewById(R.id.alt_view_center_btn_6);

        lengthCounter = (TextView) findViewById(R.id.alt_view_length);
        // Starts in the date-and-total state, so the first setPlayMode or setReturnMode that needs
        // the default counter text performs the reset.
        lengthCounter.setTag(true);
        priority = (ImageButton) findViewById(R.id.alt_view_priority);
        audioLevel = (ImageView) findViewById(R.id.audio_leveler_old);
        audioLeveler = (RelativeLayout) findViewById(R.id.audio_leveler_old_view);

        spacer = findViewById(R.id.alternative_bottom_spacer);

        mDragListViewLeft = (DragListView) findViewById(R.id.alternative_view_left_col);
        mDragListViewLeft.getRecyclerView().setVerticalScrollBarEnabled(true);
        mDragListViewLeft.setDragListListener(new DragListView.DragListListenerAdapter() {

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {

                // A drop at its own start position leaves the order unchanged, so nothing is
                // written.
                if (fromPosition != toPosition) {

                    ArrayList<String> order = new ArrayList<String>();

                    for (int i = 0; i < mDragListViewLeft.getAdapter().getItemCount(); i++) {

                        // The order is saved as ident strings taken from each pair's second value;
                        // for example, dragging the save button above the user button in the
                        // default order gives ["I_OSE", "I_LANG", "I_SAVE", "I_USER", "I_DELETE",
                        // "I_OPTIONS"]. setupDragButtonLists maps these strings back to models.
                        order.add((String) ((Pair) mDragListViewLeft.getAdapter().getItemList().get(i)).second);

                    }

                    // Saved orders belong to button groups, not screen sides. In left-handed mode
                    // the left column holds the transport group, which setupDragButtonLists reads
                    // from the "right" order, so it is stored there.
                    if (Settings_Manager.getInstance().isLeftHandedMode()) {

                        Settings_Manager.getInstance().setDragButtonOrderRight(order);

                    } else {

                        Settings_Manager.getInstance().setDragButtonOrderLeft(order);

                    }

                }

            }

        });

        mDragListViewRight = (DragListView) findViewById(R.id.alternative_view_right_col);
        mDragListViewRight.getRecyclerView().setVerticalScrollBarEnabled(true);
        mDragListViewRight.setDragListListener(new DragListView.DragListListenerAdapter() {

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {

                if (fromPosition != toPosition) {

                    ArrayList<String> order = new ArrayList<String>();

                    for (int i = 0; i < mDragListViewRight.getAdapter().getItemCount(); i++) {

                        order.add((String) ((Pair) mDragListViewRight.getAdapter().getItemList().get(i)).second);

                    }

                    // Mirror of the left column: in left-handed mode the right column holds the
                    // contact group, whose order is read back from the "left" list.
                    if (Settings_Manager.getInstance().isLeftHandedMode()) {

                        Settings_Manager.getInstance().setDragButtonOrderLeft(order);

                    } else {

                        Settings_Manager.getInstance().setDragButtonOrderRight(order);

                    }

                }

            }

        });

    }

    /**
     * Has two paths. If the models exist and no FORCE_RESET is pending, it only refreshes the
     * center contact area and the icons and active state of the existing models, then redraws.
     * Otherwise it clears the flag, creates all twelve models, fills both columns from the saved
     * orders (or defaults), builds the item arrays and installs new adapters.
     */
    public void setupDragButtonLists() {

        // Moves the level bar back to a zero left margin; see manageAudioLeveler.
        setAudioLevel(0);

        // getTempPref is null when FORCE_RESET was never set or has already been consumed by a
        // rebuild.
        if (mItemArrayLeft != null && mItemArrayRight != null && Settings_Manager.getInstance().getTempPref(Main_Screen_Mode_12.FORCE_RESET) == null) {

            Person contact = MyContacts.selectedContact;

            // The center area takes one of three forms: the OSE contact shows its icon on a white
            // background; any other contact (and the owner when the user is set visible) shows
            // name and a generated picture; the mail contact or a hidden owner shows the editable
            // receiver field instead.
            if (MyContacts.selectedContact == MyContacts.ose) {

                center_contact.setVisibility(View.VISIBLE);
                center_owner.setVisibility(View.GONE);

                ((ImageView) center_contact_pic.getChildAt(0)).setImageResource(R.drawable.ic_ose_active);
                center_contact_name.setVisibility(View.VISIBLE);
                center_contact_name.setText(Person.getDisplayName(getContext(), MyContacts.selectedContact.getName()));
                center_contact_pic.setBackgroundResource(R.drawable.custom_main_mode_12_btn_white);

            } else if (contact != MyContacts.mail && (contact != MyContacts.owner || Settings_Manager.getInstance().isUserVisible())) {

                center_contact.setVisibility(View.VISIBLE);
                center_owner.setVisibility(View.GONE);

                center_contact_name.setVisibility(View.VISIBLE);
                center_contact_name.setText(Person.getDisplayName(getContext(), MyContacts.selectedContact.getName()));

                Bitmap bmp = generateReceiverPicture();

                center_contact_pic.setBackground(new BitmapDrawable(getResources(), bmp));

                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) center_contact_pic.getLayoutParams();

                // The dimension resource is already in pixels and COMPLEX_UNIT_PX returns it
                // unchanged, so the cast only truncates; e.g. 26.25 becomes a 26 px margin on each
                // side.
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp_10), getResources().getDisplayMetrics());
                llp.setMargins(margin, margin, margin, margin);

                center_contact_pic.setLayoutParams(llp);
                ((ImageView) center_contact_pic.getChildAt(0)).setImageResource(0);

            } else {

                center_contact.setVisibility(View.GONE);
                center_owner.setVisibility(View.VISIBLE);
                center_contact_name.setVisibility(View.GONE);

            }

            // The user model is constructed with icon -1, so this puts it back to that constructed
            // value on each refresh.
            user_m.setIcon(-1);

            // In edition mode the recording-related and contact-group buttons are forced active
            // and send is set up, whatever state earlier mode methods left them in.
            if (App_Mode_Mngt.isMode(App_Mode_Mngt.EDITION)) {

                ins_m.setActive(true);
                rec_m.setActive(true);
                ose_m.setActive(true);
                lang_m.setActive(true);
                save_m.setActive(true);

                set_Button_SEND(btn_center_5, true);

            }

            // OSE and language icons are recomputed only while the OSE button is active; otherwise
            // they keep the last icon they were given.
            if (ose_m.isActive()) {

                setOSERelatedButtons();

            }

            actualizeDragView();

        } else {

            // Removed before rebuilding so the flag triggers only this one rebuild.
            Settings_Manager.getInstance().removeTempPref(FORCE_RESET);

            mItemArrayLeft = new ArrayList<>();
            mItemArrayRight = new ArrayList<>();

            mDataLeft = new ArrayList<Main_Screen_Mode_12_Act>();
            mDataRight = new ArrayList<Main_Screen_Mode_12_Act>();

            ArrayList<Main_Screen_Mode_12_Act> contactGroupData;
            ArrayList<Main_Screen_Mode_12_Act> transportGroupData;

            // These hold button groups, not screen sides. contactGroupData always receives the
            // contact/OSE/language/save/delete/options group, and transportGroupData always
            // receives the transport group. In left-handed mode the first group goes into
            // the right column; otherwise it goes into the left column.
            if (Settings_Manager.getInstance().isLeftHandedMode()) {

                contactGroupData = mDataRight;
                transportGroupData = mDataLeft;

            } else {

                contactGroupData = mDataLeft;
                transportGroupData = mDataRight;

            }

            // The same three-way center layout as the refresh branch, applied before the models
            // are built.
            Person contact = MyContacts.selectedContact;

            if (contact == MyContacts.ose) {

                center_contact.setVisibility(View.VISIBLE);
                center_owner.setVisibility(View.GONE);
                center_contact_name.setVisibility(View.VISIBLE);
                center_contact_name.setText(Person.getDisplayName(getContext(), MyContacts.selectedContact.getName()));

                ((ImageView) center_contact_pic.getChildAt(0)).setImageResource(R.drawable.ic_ose_active);
                center_contact_pic.setBackgroundResource(R.drawable.custom_main_mode_12_btn_white);

            } else if (contact != MyContacts.mail && (contact != MyContacts.owner || Settings_Manager.getInstance().isUserVisible())) {

                center_contact.setVisibility(View.VISIBLE);
                center_owner.setVisibility(View.GONE);
                center_contact_name.setVisibility(View.VISIBLE);
                center_contact_name.setText(Person.getDisplayName(getContext(), MyContacts.selectedContact.getName()));

                Bitmap bmp = generateReceiverPicture();

                center_contact_pic.setBackground(new BitmapDrawable(getResources(), bmp));

                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) center_contact_pic.getLayoutParams();

                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp_10), getResources().getDisplayMetrics());
                llp.setMargins(margin, margin, margin, margin);

                center_contact_pic.setLayoutParams(llp);
                ((ImageView) center_contact_pic.getChildAt(0)).setImageResource(0);

            } else {

                center_contact.setVisibility(View.GONE);
                center_owner.setVisibility(View.VISIBLE);
                center_contact_name.setVisibility(View.GONE);

            }

            Person contactTemp = MyContacts.selectedContact;

            // User, OSE and language models start active with icon -1; OSE and language get real
            // icons only when the gate below passes.
            user_m = new Main_Screen_Mode_12_Act(-1, true, onClick_USER, null, R.string.ui_accessibility_action_contacts, "I_USER");
            ose_m = new Main_Screen_Mode_12_Act(-1, true, onClick_OSE, null, getOSEAccessibility(), "I_OSE");
            lang_m = new Main_Screen_Mode_12_Act(-1, true, onClick_LANGUAGE, null, getLanguageAccessibility(), "I_LANG");

            // Same gate as setOSERelatedButtons: mail channel active, and either a valid
            // subscription or the test period check passing, plus at least one training present.
            // Changing one copy of this condition without the other makes first setup and refresh
            // disagree.
            if (Settings_Manager.getInstance().isCommChannelMailActive() && (Settings_Manager.getInstance().isAboValid() || GeneralUtils.isTestPeriod(getContext(), 2592000000L))) {

                if (Settings_Manager.getInstance().hasDragonTrainingDE() || Settings_Manager.getInstance().hasDragonTrainingEN()) {

                    // Contacts whose type is 3 keep the OSE icon at -1.
                    if (contactTemp.type != 3) {

                        ose_m.setIcon(manageOSE(null));

                    }

                    // The language button toggles between de-DE and en-GB; its icon is set only
                    // when both trainings are active.
                    if (Settings_Manager.getInstance().isDragonTrainingDEActive() && Settings_Manager.getInstance().isDragonTrainingENActive()) {

                        lang_m.setIcon(manageLanguage(null));

                    }

                }

            }

            // Save and delete start inactive and options active; the mode methods later switch
            // them as the screen state changes.
            save_m = new Main_Screen_Mode_12_Act(R.drawable.main_screen_act_save_vector, false, onClick_SAVE, null, R.string.ui_accessibility_action_save, "I_SAVE");
            delete_m = new Main_Screen_Mode_12_Act(R.drawable.main_screen_act_delete_vector, false, onClick_DELETE, null, R.string.ui_accessibility_action_del, "I_DELETE");
            options_m = new Main_Screen_Mode_12_Act(R.drawable.main_screen_act_options_vector, true, onClick_OPTIONS, null, getRecordOptionsAccessibility(), "I_OPTIONS");

            // An empty saved order means none was stored yet, so the default order OSE, language,
            // user, save, delete, options is used.
            ArrayList<String> buttonListLeft = Settings_Manager.getInstance().getDragButtonOrderLeft();

            if (buttonListLeft.isEmpty()) {

                contactGroupData.add(ose_m);
                contactGroupData.add(lang_m);
                contactGroupData.add(user_m);
                contactGroupData.add(save_m);
                contactGroupData.add(delete_m);
                contactGroupData.add(options_m);

            } else {

                for (String button : buttonListLeft) {

                    switch (button) {

                        case "I_USER":
                            contactGroupData.add(user_m);
                            break;
                        case "I_OSE":
                            contactGroupData.add(ose_m);
                            break;
                        case "I_LANG":
                            contactGroupData.add(lang_m);
                            break;
                        case "I_SAVE":
                            contactGroupData.add(save_m);
                            break;
                        case "I_DELETE":
                            contactGroupData.add(delete_m);
                            break;
                        case "I_OPTIONS":
                            contactGroupData.add(options_m);
                            break;
                        default:
                            // An unrecognised saved ident adds null instead of being skipped,
                            // keeping one entry per saved string.
                            contactGroupData.add(null);
                            break;

                    }

                }

            }

            // Only the record model of the transport group starts active; the others need an
            // existing sample, which mode methods enable later.
            ins_m = new Main_Screen_Mode_12_Act(R.drawable.main_screen_act_insert_w_vector, false, onClick_INSERT, null, R.string.ui_accessibility_action_ins, "I_INSERT");
            play_m = new Main_Screen_Mode_12_Act(R.drawable.main_screen_act_play_vector, false, onClick_PLAY, null, R.string.ui_accessibility_action_play, "I_PLAY");
            rec_m = new Main_Screen_Mode_12_Act(R.drawable.main_screen_act_rec_r_vector, true, onClick_RECORD, null, R.string.ui_accessibility_action_rec, "I_RECORD");
            stop_m = new Main_Screen_Mode_12_Act(R.drawable.main_screen_act_stop_vector, false, onClick_STOP, null, R.string.ui_accessibility_action_stop, "I_STOP");
            rew_m = new Main_Screen_Mode_12_Act(R.drawable.main_screen_act_rew_vector, false, null, onTouch_REW, R.string.ui_accessibility_action_rew, "I_REW");

            fwd_m = new Main_Screen_Mode_12_Act(R.drawable.main_screen_act_fwd_vector, false, null, onTouch_FWD, R.string.ui_accessibility_action_fwd, "I_FWD");

            // Saved order of the transport group; empty means the default order insert, play,
            // record, stop, rewind, forward.
            ArrayList<String> buttonListRight = Settings_Manager.getInstance().getDragButtonOrderRight();

            if (buttonListRight.isEmpty()) {

                transportGroupData.add(ins_m);
                transportGroupData.add(play_m);
                transportGroupData.add(rec_m);
                transportGroupData.add(stop_m);
                transportGroupData.add(rew_m);
                transportGroupData.add(fwd_m);

            } else {

                for (String button : buttonListRight) {

                    switch (button) {

                        case "I_INSERT":
                            transportGroupData.add(ins_m);
                            break;
                        case "I_PLAY":
                            transportGroupData.add(play_m);
                            break;
                        case "I_RECORD":
                            transportGroupData.add(rec_m);
                            break;
                        case "I_STOP":
                            transportGroupData.add(stop_m);
                            break;
                        case "I_REW":
                            transportGroupData.add(rew_m);
                            break;
                        case "I_FWD":
                            transportGroupData.add(fwd_m);
                            break;
                        default:
                            transportGroupData.add(null);
                            break;

                    }

                }

            }

            // Ids are list positions; in the default left-side order this gives (0, "I_OSE") up to
            // (5, "I_OPTIONS"), and the drag listeners read the second value back.
            for (int i = 0; i < mDataLeft.size(); i++) {

                mItemArrayLeft.add(new Pair<>((long) i, mDataLeft.get(i).getIdent()));

            }

            for (int i = 0; i < mDataRight.size(); i++) {

                mItemArrayRight.add(new Pair<>((long) i, mDataRight.get(i).getIdent()));

            }

            // Adapters are created only after both item arrays and model lists are complete.
            setupGridVerticalRecyclerView();

        }

    }


    /**
     * Picks a source bitmap: the OSE icon for OSE-type contacts, a silhouette for the dummy or OSE
     * contact, otherwise a cached scaled copy of the contact picture or the picture itself.
     * Freshly loaded sources are scaled to a grid cell; those from a contact picture are also
     * written to the cache. Rounded corners are applied on every call.
     */
    private Bitmap generateReceiverPicture() {

        Bitmap bitmap;
        File scaledPic = null;

        if (MyContacts.selectedContact.type == Person.Type.OSE) {

            bitmap = PictureUtils.getBitmapFromVectorDrawable(getContext(), R.drawable.ic_ose_active);

        } else if (MyContacts.selectedContact == null || MyContacts.selectedContact == MyContacts.dummyContact || MyContacts.selectedContact == MyContacts.ose) {

            bitmap = PictureUtils.getBitmapFromVectorDrawable(getContext(), R.drawable.ic_silhouette);

        } else {

            // Cache name is the contact picture's file name with a "mode12_" prefix, e.g. a
            // picture "abc.jpg" maps to "mode12_abc.jpg" in FileManager.root.
            scaledPic = new File(FileManager.root, "mode12_" + (new File(MyContacts.selectedContact.getPicPath())).getName());

            if (scaledPic.exists()) {

                bitmap = BitmapFactory.decodeFile(scaledPic.getAbsolutePath());

            } else {

                // Only one cached picture is kept: when the selected contact has none, every
                // existing "mode12_" file is deleted before a new one is made from the original
                // picture.
                File[] scaledContactThumbnails = FileManager.root.listFiles(new FileFilter() {

                    @Override
                    public boolean accept(File pathname) {

                        return pathname.getName().startsWith("mode12_");

                    }

                });

                for (File f : scaledContactThumbnails) {

                    FileManager.local_deleteFile(f);

                }

                // The raw picture is passed with its path so checkPicRotated can correct its
                // orientation before scaling.
                bitmap = PictureUtils.checkPicRotated(BitmapFactory.decodeFile(MyContacts.selectedContact.getPicPath()), MyContacts.selectedContact.getPicPath());

            }

        }

        // A cached picture is already scaled, so scaling runs only for icons (scaledPic null) or a
        // fresh load; only the fresh load is written back to the cache.
        if (scaledPic == null || !scaledPic.exists()) {


            // Width is a quarter of the app width; height is a sixth of the central height, less
            // two thumbnails when the spacer shows. With appWidth 1080, centralHeight 1200 and
            // thumbnailsize 150 this gives 270 by 150 with the spacer, 270 by 200 without (integer
            // division).
            bitmap = PictureUtils.getScaledBitmap(bitmap, PictureUtils.appWidth / 4, isSpacerVisible() ? (PictureUtils.centralHeight - (PictureUtils.thumbnailsize * 2)) / 6 : PictureUtils.centralHeight / 6);

            if (scaledPic != null && !scaledPic.exists()) {

                // Written at quality 100 so later loads skip both decoding the original and
                // scaling.
                FileManager.bitmapToFileConverter(bitmap, scaledPic.getAbsolutePath(), 100);

            }

        }

        // Rounding happens after caching, so the cache holds square corners and rounding is redone
        // on each call.
        int radius = (int) getResources().getDimension(R.dimen.dp_5);
        bitmap = PictureUtils.getRoundedCornerBitmap(bitmap, radius);

        return bitmap;

    }

    /**
     * Model changes (icon, active state, background) appear on screen only after this redraw; both
     * adapters must already be installed by setupGridVerticalRecyclerView.
     */
    public void actualizeDragView() {

        mDragListViewLeft.getAdapter().notifyDataSetChanged();
        mDragListViewRight.getAdapter().notifyDataSetChanged();

    }

    /**
     * Dragging is off in default, play and return modes and turned on only in the idle main-mode
     * branch of setReturnMode.
     */
    public void setDragEnabled(boolean enabled) {

        mDragListViewLeft.setDragEnabled(enabled);
        mDragListViewRight.setDragEnabled(enabled);

    }

    public boolean isDraggingLeft() {

        return mDragListViewLeft.isDragging();

    }

    public boolean isDraggingRight() {

        return mDragListViewRight.isDragging();

    }

    /**
     * Installs a single-column grid adapter per side, each given that side's item array and model
     * list; every cell is sized appWidth/4 by centralHeight/6, the same size used for the receiver
     * picture without the spacer. Horizontal dragging is off so items only move within their
     * column.
     */
    public void setupGridVerticalRecyclerView() {

        mDragListViewLeft.setLayoutManager(new GridLayoutManager(getContext(), 1));
        Main_Screen_Mode_12_Act_Adapter listAdapterLeft = new Main_Screen_Mode_12_Act_Adapter(mItemArrayLeft, R.layout.main_screen_mode_12_btn, R.id.item_layout, true, mDataLeft, PictureUtils.appWidth / 4, PictureUtils.centralHeight / 6);
        mDragListViewLeft.setAdapter(listAdapterLeft, true);
        mDragListViewLeft.setCanDragHorizontally(false);
        mDragListViewLeft.setCustomDragItem(null);

        mDragListViewRight.setLayoutManager(new GridLayoutManager(getContext(), 1));
        Main_Screen_Mode_12_Act_Adapter listAdapterRight = new Main_Screen_Mode_12_Act_Adapter(mItemArrayRight, R.layout.main_screen_mode_12_btn, R.id.item_layout, true, mDataRight, PictureUtils.appWidth / 4, PictureUtils.centralHeight / 6);
        mDragListViewRight.setAdapter(listAdapterRight, true);
        mDragListViewRight.setCanDragHorizontally(false);
        mDragListViewRight.setCustomDragItem(null);

    }

    /**
     * On SpeechAir devices nothing is set up, so the button models stay null there.
     */
    public void config() {

        if (!SpeechAirUtils.isSpeechAirDevice()) {

            lengthCounter.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_color_gray));

            setupDragButtonLists();

        }

    }

    /**
     * Keeps the bar half the app width and slides it right by (appWidth/200) pixels per level
     * unit. With appWidth 1080 the step is 5 px, so level 40 gives a 200 px margin and level -1,
     * used by setReturnMode, gives -5.
     */
    private void manageAudioLeveler(final int level) {

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) audioLevel.getLayoutParams();
        rlp.width = PictureUtils.appWidth / 2;
        rlp.setMargins((PictureUtils.appWidth / 200) * level, 0, 0, 0);
        audioLevel.setLayoutParams(rlp);

    }

    /**
     * SpeechAir devices skip the level bar entirely.
     */
    public void setAudioLevel(final int level) {

        if (!SpeechAirUtils.isSpeechAirDevice()) {

            manageAudioLeveler(level);

        }

    }

    /**
     * Disables dragging, activates all twelve models, puts delete back to its normal icon and
     * background (dropping any armed red state) and shows the level bar. The center buttons change
     * only when the current sound item is in drafts: send enabled, the clip button disabled.
     */
    public void setDefaultMode() {

        setDragEnabled(false);

        Viewer_Data_Item sound_item = Sound_Service_Conn.getInstance().getServiceI().getSoundItem();

        if (sound_item != null && sound_item.isInDrafts()) {

            setButtonEnabled(btn_center_5, true);
            setButtonEnabled(btn_center_6, false);

        }

        setAudioLevel(0);

        setAllButtonConfig();

        delete_m.setIcon(R.drawable.main_screen_act_delete_vector);
        delete_m.setBackground(R.drawable.custom_main_mode_12_btn);

        actualizeDragView();


        audioLeveler.setVisibility(VISIBLE);


    }

    /**
     * Acts on the center area and transport only for items from out or sent: shows the current
     * time, resets the counter once, applies the play configuration, enables send and deactivates
     * save. Delete is reset and the columns redrawn in every case.
     */
    public void setPlayMode() {

        setDragEnabled(false);

        Viewer_Data_Item sound_item = Sound_Service_Conn.getInstance().getServiceI().getSoundItem();

        if (sound_item != null && (sound_item.isInOut() || sound_item.isInSent())) {

            // Day, abbreviated month, hour and minute in the device locale.
            SimpleDateFormat df = new SimpleDateFormat("dd MMM HH:mm", Locale.getDefault());
            center_info.setText(df.format(new Date()));

            // Only switches from the date-and-total view once; the tag turns false until
            // setReturnMode restores it.
            if ((Boolean) lengthCounter.getTag()) {

                lengthCounter.setText(getResources().getText(R.string.record_bar_counter_default));
                lengthCounter.setOnClickListener(null);
                lengthCounter.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_28));
                lengthCounter.setTag(false);

            }

            setPlayButtonConfig(sound_item);

            setButtonEnabled(btn_center_5, true);

            save_m.setActive(false);

        }

        delete_m.setIcon(R.drawable.main_screen_act_delete_vector);
        delete_m.setBackground(R.drawable.custom_main_mode_12_btn);

        actualizeDragView();

    }

    /**
     * Chooses one of three screens: mode 128 keeps only delete and options active on a special
     * center background; main mode without a sample shows the idle screen with receiver field,
     * daily total, send and clip buttons and enabled dragging; every other case rebuilds state
     * from the sound service and attachments. Delete is reset and the columns redrawn at the end.
     */
    public void setReturnMode() {

        setDragEnabled(false);

        center_col.setBackgroundResource(R.drawable.custom_main_mode_12_center_bg_default);
        center_title.setText(R.string.main_view_dictation_owner);

        setButtonEnabled(btn_center_5, true);

        // Same one-time reset as in setPlayMode, also showing the level bar.
        if ((Boolean) lengthCounter.getTag() == true) {

            lengthCounter.setText(getResources().getText(R.string.record_bar_counter_default));
            lengthCounter.setOnClickListener(null);
            lengthCounter.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_28));
            lengthCounter.setTag(false);

            audioLeveler.setVisibility(VISIBLE);

        }

        // Mode 128 is the mode sclipAction sets when the clip button is held long enough.
        if (App_Mode_Mngt.isMode(128)) {

            ins_m.setActive(false);
            play_m.setActive(false);
            rec_m.setActive(false);
            stop_m.setActive(false);
            rew_m.setActive(false);
            fwd_m.setActive(false);

            center_col.setBackgroundResource(R.drawable.custom_main_mode_12_center_bg_sclip);

            user_m.setIcon(-1);
            ose_m.setIcon(-1);
            lang_m.setIcon(-1);
            save_m.setActive(false);
            delete_m.setActive(true);
            options_m.setActive(true);

        } else if (App_Mode_Mngt.isMode(App_Mode_Mngt.MAIN_MODE) && (Sound_Service_Conn.getInstance() == null || Sound_Service_Conn.getInstance().getServiceI() == null || !Sound_Service_Conn.getInstance().getServiceI().existSample())) {

            // Owner and mail contacts get the editable receiver field; every other contact shows
            // its name.
            if (MyContacts.selectedContact == MyContacts.owner || MyContacts.selectedContact == MyContacts.mail) {

                center_owner.setVisibility(VISIBLE);
                center_contact.setVisibility(GONE);

                center_contact_name.setVisibility(GONE);

                // Installed on each call; setOnFocusChangeListener keeps one listener, so a new
                // one replaces the previous.
                center_owner_receiver.setOnFocusChangeListener(new OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        // Gaining focus stops any running sound, then opens the receiver history
                        // when entries exist (hiding the keyboard) or shows the keyboard when the
                        // history is empty.
                        if (hasFocus) {

                            // stop running sound and show the receiver history, if there is one

                            if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample()) {

                                performStop();

                            }

                            if (Settings_Manager.getInstance().getReceiverList().size() > 0) {

                                GeneralUtils.hideSoftKeyboard(center_owner_receiver);
                                FragmentUtils.show(((MainActivity) getContext()).getSupportFragmentManager(), android.R.id.content, Main_Screen_History.TAG, Main_Screen_History.newInstance(Main_Screen_History.Modes.MODE_ADDRESS), GeneralUtils.LoadingAnimation.NO_ANIM);

                            } else {

                                GeneralUtils.showSoftKeyboard(center_owner_receiver);

                            }

                        } else {

                            // preserve in history

                            String currentReceiver = center_owner_receiver.getText().toString();

                            // When focus is lost, the entered receiver is stored unless it is empty
                            // or equals the owner's mail address. New entries go to the front and the list
                            // is capped at 10: the eleventh entry (index 10) is dropped. A known
                            // entry is moved to the front instead of being added twice.
                            if (!currentReceiver.isEmpty() && !currentReceiver.equals(MyContacts.owner.getExchangeMail())) {

                                ArrayList<String> storedReceivers = Settings_Manager.getInstance().getReceiverList();

                                if (!storedReceivers.contains(currentReceiver)) {

                                    storedReceivers.add(0, currentReceiver);

                                    if (storedReceivers.size() == 11) {

                                        storedReceivers.remove(10);

                                    }

                                } else {

                                    storedReceivers.remove(currentReceiver);
                                    storedReceivers.add(0, currentReceiver);

                                }

                                // The whole list is written back; matching with contains and
                                // remove is exact string equality, so addresses differing only in
                                // case are kept as separate entries.
                                Settings_Manager.getInstance().setReceiverList(storedReceivers);

                            }

                        }

                    }

                });

                if (receiverWatcher != null) {

                    center_owner_receiver.removeTextChangedListener(receiverWatcher);

                }

                receiverWatcher = new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable arg0) {

                        // Send state is touched only when there is something to send, a sample or
                        // attachments; otherwise typing leaves send as it was.
                        if ((Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample()) || (Main_Container_Fragment.getOptionsInstance(getContext()).getAttachedPicsBar() != null && Main_Container_Fragment.getOptionsInstance(getContext()).getAttachedPicsBar().existAttachments())) {

                            // Without valid mail data, send stays enabled regardless of what the
                            // field holds.
                            if (!Settings_Manager.getInstance().isMailDataValid()) {

                                setButtonEnabled(btn_center_5, true);

                            } else {

                                // enable send button if the receiver field holds a valid address
                                setButtonEnabled(btn_center_5, GeneralUtils.isValidEmail(getReceiverAddress()));

                            }

                        }

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }

                };

                center_owner_receiver.addTextChangedListener(receiverWatcher);

                // On the keyboard's done action a valid address drops focus (which runs the focus
                // listener and stores the receiver), hides the keyboard and closes the history; an
                // invalid one shows a tip dialog whose OK button puts focus back into the field.
                center_owner_receiver.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        if (GeneralUtils.isValidEmail(v.getText())) {

                            // hide HISTORY on keyboard done

                            v.clearFocus();
                            GeneralUtils.hideSoftKeyboard(v);
                            FragmentUtils.remove(((MainActivity) getContext()).getSupportFragmentManager(), Main_Screen_History.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);

                        } else {

                            // show msg on keyboard done and invalid mail format
                            Alert_Dialog.showDialog(((MainActivity) getContext()).getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, R.string.dialog_msg_invalid_mail_format, new ArrayList<Basic_Dialog.Button>() {

                                {
                                    add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {

                                        @Override
                                        public void run() {

                                            center_owner_receiver.requestFocus();

                                        }
                                    }));
                                }

                            }));

                        }

                        // Returning true marks the action as handled, so the keyboard's default
                        // done behaviour does not run as well.
                        return true;

                    }

                });

            } else {

                center_owner.setVisibility(GONE);
                center_contact.setVisibility(VISIBLE);

                center_contact_name.setVisibility(VISIBLE);
                center_contact_name.setText(Person.getDisplayName(getContext(), MyContacts.selectedContact.getName()));

            }

            center_info.setText(R.string.main_view_dictation_total);

            SimpleDateFormat myFormat = new SimpleDateFormat("dd.MM.", Locale.getDefault());
            // Shows today's date as day and month followed by the dictated length stored for the
            // start of today, formatted by Main_Screen_History_Item.
            lengthCounter.setText(myFormat.format(new Date()) + " " + Main_Screen_History_Item.formatLength(db_DictationLength.get(GeneralUtils.mStartOfToday)));
            lengthCounter.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The dictation history opens only when more than one entry is stored.
                    if (db_DictationLength.getAll().size() > 1) {

                        FragmentUtils.show(((MainActivity) getContext()).getSupportFragmentManager(), android.R.id.content, Main_Screen_History.TAG, Main_Screen_History.newInstance(Main_Screen_History.Modes.MODE_DICTATION), GeneralUtils.LoadingAnimation.NO_ANIM);

                    }

                }

            });

            lengthCounter.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_20));
            lengthCounter.setTag(true);

            audioLeveler.setVisibility(GONE);
            // Level -1 shifts the hidden bar by one negative step; see manageAudioLeveler.
            setAudioLevel(-1);

            // set_Button_SEND forces the button disabled in main mode, so send ends up disabled
            // here despite the true argument; setInitButtonConfig disables it again.
            set_Button_SEND(btn_center_5, true);
            set_Button_SCLIP(btn_center_6, true);

            setInitButtonConfig();

            setOSERelatedButtons();

            // Dragging is enabled only in this idle state, when no recording is in progress.
            setDragEnabled(true);

        } else {

            Main_Screen_Option_Layout optionLayout = Main_Container_Fragment.getOptionsInstance(getContext());

            // Null when the service interface is missing; the checks below then fall back to the
            // current time and the pause branches.
            Viewer_Data_Item sound_item = Sound_Service_Conn.getInstance().getServiceI() == null ? null : Sound_Service_Conn.getInstance().getServiceI().getSoundItem();

            SimpleDateFormat df = new SimpleDateFormat("dd MMM HH:mm", Locale.getDefault());

            // No service or no decoded file yields the current time; otherwise the date comes from
            // the file.
            if (Sound_Service_Conn.getInstance().getServiceI() == null || Sound_Service_Conn.getInstance().getServiceI().getDecFilePath().isEmpty()) {

                center_info.setText(df.format(new Date()));

            } else {

                String rawDate = (new WFFile(Sound_Service_Conn.getInstance().getServiceI().getDecFilePath())).getDateTime();
                // Rearranges the file's date-time string by fixed positions: characters 6–10, 3–5,
                // 0–2, 11–13, 14–16 and 17–19 are joined as year, month, day, hour, minute,
                // second, which only works when the string is laid out as day, month, year, hour,
                // minute, second, each separated by one character.
                center_info.setText(df.format(GeneralUtils.stringToDate(GeneralUtils.datetimeToStringyyyyMMddHHmmss(rawDate.substring(6, 10) + rawDate.substring(3, 5) + rawDate.substring(0, 2) + rawDate.substring(11, 13) + rawDate.substring(14, 16) + rawDate.substring(17, 19)), "yyyyMMddHHmmss")));

            }

            // Paused with attachments but no sample: only record and the whole contact group are
            // active, so attachments can be saved, sent or deleted without audio.
            if (App_Mode_Mngt.isMode(App_Mode_Mngt.PAUSE_MODE) && optionLayout != null && optionLayout.getAttachedPicsBar().existAttachments() && (Sound_Service_Conn.getInstance().getServiceI() == null || !Sound_Service_Conn.getInstance().getServiceI().existSample())) {

                ins_m.setActive(false);
                play_m.setActive(false);
                rec_m.setActive(true);
                stop_m.setActive(false);
                rew_m.setActive(false);
                fwd_m.setActive(false);
                user_m.setActive(true);
                ose_m.setActive(true);
                lang_m.setActive(true);
                save_m.setActive(true);
                delete_m.setActive(true);
                options_m.setActive(true);

            } else if (App_Mode_Mngt.isMode(App_Mode_Mngt.PAUSE_MODE) && optionLayout != null && !optionLayout.getAttachedPicsBar().existAttachments() && (Sound_Service_Conn.getInstance().getServiceI() == null || !Sound_Service_Conn.getInstance().getServiceI().existSample())) {

                setInitButtonConfig();

            } else if (sound_item != null && (sound_item.isInSent() || sound_item.isInOut())) {

                setPlayButtonConfig(sound_item);

            } else {

                // With a sample, send is set up and enabled, and the clip button is disabled so a
                // second clip cannot start.
                if (Sound_Service_Conn.getInstance().getServiceI() != null && Sound_Service_Conn.getInstance().getServiceI().existSample()) {

                    set_Button_SEND(btn_center_5, true);
                    set_Button_SCLIP(btn_center_6, false);

                    setButtonEnabled(btn_center_5, true);

                }

                setAllButtonConfig();

            }

        }

        delete_m.setIcon(R.drawable.main_screen_act_delete_vector);
        delete_m.setBackground(R.drawable.custom_main_mode_12_btn);

        actualizeDragView();

    }

    /**
     * Clears OSE and language icons to -1, then applies the same gate as the rebuild branch of
     * setupDragButtonLists so icons reflect the current contact and settings.
     */
    private void setOSERelatedButtons() {

        Person contact = MyContacts.selectedContact;

        ose_m.setIcon(-1);

        lang_m.setIcon(-1);

        if (Settings_Manager.getInstance().isCommChannelMailActive() && (Settings_Manager.getInstance().isAboValid() || GeneralUtils.isTestPeriod(getContext(), 2592000000L))) {

            if (Settings_Manager.getInstance().hasDragonTrainingDE() || Settings_Manager.getInstance().hasDragonTrainingEN()) {

                if (contact.type != 3) {

                    ose_m.setIcon(manageOSE(null));

                }

                if (Settings_Manager.getInstance().isDragonTrainingDEActive() && Settings_Manager.getInstance().isDragonTrainingENActive()) {

                    lang_m.setIcon(manageLanguage(null));

                }

            }

        }

    }

    /**
     * Used for an existing sample in normal recording: every model active.
     */
    private void setAllButtonConfig() {

        ins_m.setActive(true);
        play_m.setActive(true);
        rec_m.setActive(true);
        stop_m.setActive(true);
        rew_m.setActive(true);
        fwd_m.setActive(true);
        user_m.setActive(true);
        ose_m.setActive(true);
        lang_m.setActive(true);
        save_m.setActive(true);
        delete_m.setActive(true);
        options_m.setActive(true);

    }

    /**
     * Playback configuration: transport limited to play, stop and winding, clip button off, OSE
     * and language inactive. The OSE icon follows the played file's OSE status and that status is
     * also written to db_OSE for the selected contact, so the stored flag matches the file.
     */
    private void setPlayButtonConfig(Viewer_Data_Item sound_item) {

        ins_m.setActive(false);
        play_m.setActive(true);
        rec_m.setActive(false);
        stop_m.setActive(true);
        rew_m.setActive(true);
        fwd_m.setActive(true);

        setButtonEnabled(btn_center_6, false);

        user_m.setActive(true);

        ose_m.setActive(false);

        WFFile wf = new WFFile(sound_item.getFilePath());

        // The OSE contact itself always gets the white icon and a false flag, whatever the file
        // status.
        if (wf.getOSEStatus() > 0 && MyContacts.selectedContact != MyContacts.ose) {

            ose_m.setIcon(R.drawable.main_screen_act_ose_r_vector);
            db_OSE.setOSE(MyContacts.selectedContact.id, true);

        } else {

            ose_m.setIcon(R.drawable.main_screen_act_ose_w_vector);
            db_OSE.setOSE(MyContacts.selectedContact.id, false);

        }

        lang_m.setActive(false);
        save_m.setActive(true);
        delete_m.setActive(true);
        options_m.setActive(true);

        audioLeveler.setVisibility(View.VISIBLE);

    }

    /**
     * Initial state with no sample: in transport only record is active, send is disabled, save and
     * delete are inactive.
     */
    private void setInitButtonConfig() {

        ins_m.setActive(false);
        play_m.setActive(false);
        rec_m.setActive(true);
        stop_m.setActive(false);
        rew_m.setActive(false);
        fwd_m.setActive(false);

        setButtonEnabled(btn_center_5, false);

        user_m.setActive(true);
        ose_m.setActive(true);
        lang_m.setActive(true);
        save_m.setActive(false);

        delete_m.setActive(false);
        options_m.setActive(true);

    }

    /**
     * The null check lets this run before setupDragButtonLists has built the models.
     */
    public void setDeleteMode() {

        setAudioLevel(0);

        if (delete_m != null) {

            delete_m.setIcon(R.drawable.main_screen_act_delete_vector);
            delete_m.setBackground(R.drawable.custom_main_mode_12_btn);

            actualizeDragView();

        }

    }

    /**
     * While inserting, the counter turns red and insert and record swap red/white icons; otherwise
     * the normal colours return. Requires the bound sound service interface.
     */
    public void setInsertMode() {

        if (Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().isInserting()) {

            lengthCounter.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_color_red_1));

            ins_m.setIcon(R.drawable.main_screen_act_insert_r_vector);
            rec_m.setIcon(R.drawable.main_screen_act_rec_w_vector);

        } else {

            lengthCounter.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_color_gray));

            ins_m.setIcon(R.drawable.main_screen_act_insert_w_vector);
            rec_m.setIcon(R.drawable.main_screen_act_rec_r_vector);

        }

        delete_m.setIcon(R.drawable.main_screen_act_delete_vector);
        delete_m.setBackground(R.drawable.custom_main_mode_12_btn);

        actualizeDragView();

    }

    /**
     * Shows the left-pointing delete icon; onClick_DELETE reads the record bar's thumb state to
     * decide what to delete.
     */
    public void setTrashModeL() {

        delete_m.setIcon(R.drawable.main_screen_act_delete_left_vector);
        delete_m.setBackground(R.drawable.custom_main_mode_12_btn);

        actualizeDragView();

    }

    /**
     * Right-pointing counterpart of setTrashModeL.
     */
    public void setTrashModeR() {

        delete_m.setIcon(R.drawable.main_screen_act_delete_right_vector);
        delete_m.setBackground(R.drawable.custom_main_mode_12_btn);

        actualizeDragView();

    }

    /**
     * Disabled buttons are drawn at half opacity. Changing any button except send also drops focus
     * from the receiver field, hides the keyboard and refills an empty field with the owner's
     * exchange mail; send is excluded because the receiver text watcher toggles it on every
     * keystroke, and clearing focus then would end typing.
     */
    private void setButtonEnabled(RelativeLayout btn, boolean state) {

        btn.setEnabled(state);
        btn.setAlpha(state ? 1f : .5f);

        if (center_owner_receiver != null && btn != btn_center_5) {

            center_owner_receiver.clearFocus();

            GeneralUtils.hideSoftKeyboard(center_owner_receiver);

            if (center_owner_receiver.getText().toString().isEmpty()) {

                setReceiverAddress(MyContacts.owner.getExchangeMail());

            }

        }

    }

    /**
     * Picks the description resource for the current language: the _de string for "de-DE", the _en
     * string for anything else.
     */
    public int getLanguageAccessibility() {

        if (Main_Container_Fragment.getLanguage().equals("de-DE")) {

            return R.string.ui_accessibility_action_ose_de;

        } else {

            return R.string.ui_accessibility_action_ose_en;

        }

    }

    /**
     * Returns the icon for the current language and, when given a button, also sets it on the
     * button's first child view.
     */
    private int manageLanguage(RelativeLayout button) {

        if (button != null) {

            ((ImageView) button.getChildAt(0)).setImageResource(Main_Container_Fragment.getLanguage().equals("de-DE") ? R.drawable.main_screen_act_lang_de_vector : R.drawable.main_screen_act_lang_en_vector);

        }

        return Main_Container_Fragment.getLanguage().equals("de-DE") ? R.drawable.main_screen_act_lang_de_vector : R.drawable.main_screen_act_lang_en_vector;

    }

    /**
     * Maps the stored OSE flag of the selected contact to a content description: the "activate"
     * string when the flag is true, the "deactivate" string otherwise.
     */
    public int getOSEAccessibility() {

        if (db_OSE.getOSE(MyContacts.selectedContact.id)) {

            return R.string.ui_accessibility_action_ose_activate;

        } else {

            return R.string.ui_accessibility_action_ose_deactivate;

        }

    }

    /**
     * Reads the stored OSE flag for the selected contact, optionally sets the matching icon on a
     * button, and refreshes the attached pictures bar actions. A true flag also switches the
     * contact's sound quality on; a false flag leaves it unchanged.
     */
    private int manageOSE(RelativeLayout button) {

        boolean ose = db_OSE.getOSE(MyContacts.selectedContact.id);

        if (button != null) {

            ((ImageView) button.getChildAt(0)).setImageResource(ose ? R.drawable.main_screen_act_ose_r_vector : R.drawable.main_screen_act_ose_w_vector);

        }

        if (ose) {

            MyContacts.selectedContact.setSoundQuality(true);

        }

        if (Main_Container_Fragment.getOptionsInstance(getContext()) != null) {

            Main_Container_Fragment.getOptionsInstance(getContext()).attachedPics.configActions();

        }

        // The returned icon depends only on the stored OSE flag. button only decides whether that icon
        // is also applied to button's first child.
        return button == null ? ose ? R.drawable.main_screen_act_ose_r_vector : R.drawable.main_screen_act_ose_w_vector : ose ? R.drawable.main_screen_act_ose_r_vector : R.drawable.main_screen_act_ose_w_vector;

    }

    /**
     * Runs the action singleton of whichever of insert, play or record mode is current; in other
     * modes only the counter colour is reset to gray.
     */
    private void performStop() {

        if (App_Mode_Mngt.isMode(App_Mode_Mngt.INSERT_MODE)) {

            Main_Screen_Action_Insert.getInstance().execute(getContext());

        } else if (App_Mode_Mngt.isMode(App_Mode_Mngt.PLAY_MODE)) {

            Main_Screen_Action_Play.getInstance().execute(getContext());

        } else if (App_Mode_Mngt.isMode(App_Mode_Mngt.RECORD_MODE)) {

            Main_Screen_Action_Record.getInstance().execute(getContext());

        }

        lengthCounter.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_color_gray));

    }

    /**
     * Toggles between "de-DE" and "en-GB"; any language other than "de-DE" becomes "de-DE". The
     * choice is stored per contact, then icon and description are refreshed.
     */
    OnClickListener onClick_LANGUAGE = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!lang_m.isActive()) {

                return;

            }

            if (Main_Container_Fragment.getLanguage().equals("de-DE")) {

                Main_Container_Fragment.setLanguage("en-GB");

            } else {

                Main_Container_Fragment.setLanguage("de-DE");

            }

            db_OSE.setLang(MyContacts.selectedContact.id, Main_Container_Fragment.getLanguage());

            lang_m.setIcon(manageLanguage(null));
            lang_m.setContentDescription(getLanguageAccessibility());

            actualizeDragView();

        }

    };

    /**
     * While the OSE info setting is on, a click shows the usage screen only and does not toggle;
     * its OK button turns the info off, so later clicks toggle the stored flag.
     */
    OnClickListener onClick_OSE = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!ose_m.isActive()) {

                return;

            }

            if (Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_OSE_BTN)) {

                ArrayList<Info_Screen_Fragment.Info_Screen_Page> infoScreenPage = new ArrayList<Info_Screen_Fragment.Info_Screen_Page>() {

                    {
                        add(Info_Screen_Fragment.Info_Screen_Page.newInstance(R.layout.is_ose_usage));
                    }

                };

                ArrayList<Info_Screen_Fragment.Button> buttons = new ArrayList<Info_Screen_Fragment.Button>() {

                    {
                        add(new Info_Screen_Fragment.Button(R.string.dialog_ok, new Runnable() {

                            @Override
                            public void run() {

                                Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_OSE_BTN, false);
                                FragmentUtils.remove(((MainActivity) getContext()).getSupportFragmentManager(), Info_Screen_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);

                            }

                        }));
                    }

                };

                Info_Screen_Fragment infoScreenFragment = Info_Screen_Fragment.newInstance(R.string.ose_ose_header, infoScreenPage, buttons, -1);

                FragmentUtils.show(((MainActivity) getContext()).getSupportFragmentManager(), R.id.app_main_container, Info_Screen_Fragment.TAG, infoScreenFragment, GeneralUtils.LoadingAnimation.NO_ANIM);

            } else {

                // In effect: outside main mode, with a sample present that is not recorded in HD,
                // a tip dialog is shown and the flag stays unchanged.
                if (!App_Mode_Mngt.isMode(App_Mode_Mngt.MAIN_MODE) && Sound_Service_Conn.getInstance().getServiceI().existSample() && (!Sound_Service_Conn.getInstance().getServiceI().existSample() || !Sound_Service_Conn.getInstance().getServiceI().isRecordingHD())) {

                    Alert_Dialog.showDialog(((FragmentActivity) getContext()).getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_attention, R.layout.dialog_info_body, R.string.dialog_msg_tip_ose, null));

                    return;

                }

                // Flips the stored flag first so manageOSE and getOSEAccessibility read the new
                // value.
                db_OSE.setOSE(MyContacts.selectedContact.id, !db_OSE.getOSE(MyContacts.selectedContact.id));

                ose_m.setIcon(manageOSE(null));
                ose_m.setContentDescription(getOSEAccessibility());

                actualizeDragView();

            }

        }

    };

    /**
     * In main mode opens the right page of the pager; in other modes runs the receiver action with
     * ANSWER.
     */
    OnClickListener onClick_USER = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!user_m.isActive()) {

                return;

            }

            if (App_Mode_Mngt.isMode(App_Mode_Mngt.MAIN_MODE)) {

                ((MainActivity) getContext()).mPager.setCurrentItem(BaseLayout_ViewPager.RIGHT_VIEW);

            } else {

                Main_Screen_Action_Receiver.getInstance().execute(getContext(), Main_Screen_Action_Receiver.ANSWER);

            }

        }

    };

    /**
     * Stops only when the service is bound and a sample exists, and then also disables the clip
     * button.
     */
    OnClickListener onClick_STOP = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!stop_m.isActive()) {

                return;

            }

            if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample()) {

                performStop();

                setButtonEnabled(btn_center_6, false); // disable SCLIP

            }

        }

    };

    /**
     * Ignored in main mode or without a sample. A down event starts backward winding and falls
     * through to return false; up or cancel stops winding and is consumed.
     */
    OnTouchListener onTouch_REW = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (App_Mode_Mngt.isMode(App_Mode_Mngt.MAIN_MODE)) {

                return false;

            }

            if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample()) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        // -1 winds backward; the forward button passes 1.
                        Main_Screen_Action_Wind.getInstance().start(getContext(), -1);
                        setButtonEnabled(btn_center_6, false); // disable SCLIP

                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:

                        Main_Screen_Action_Wind.getInstance().stop();

                        return true;

                }

            }

            return false;

        }

    };

    OnTouchListener onTouch_FWD = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (App_Mode_Mngt.isMode(App_Mode_Mngt.MAIN_MODE)) {

                return false;

            }

            if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample()) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        Main_Screen_Action_Wind.getInstance().start(getContext(), 1);
                        setButtonEnabled(btn_center_6, false); // disable SCLIP

                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:

                        Main_Screen_Action_Wind.getInstance().stop();

                        return true;

                }

            }

            return false;

        }

    };

    /**
     * Saves only when the send action's conditions hold and no save is already running, then
     * disables the clip button.
     */
    OnClickListener onClick_SAVE = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!save_m.isActive()) {

                return;

            }

            if (Main_Screen_Action_Send.getInstance().conditionsFulfilled(v.getContext()) && !Main_Screen_Action_Save.getInstance().isSaving()) {

                Main_Screen_Action_Save.getInstance().execute(getContext());

                setButtonEnabled(btn_center_6, false); // disable SCLIP

            }

        }

    };

    /**
     * In mode 128 with attachments it stops and sends; without attachments it stops, shares the
     * decoded file through the bottom bar and leaves mode 128. In other modes it sends when
     * conditions hold and nothing is sending; if conditions hold but a send is running and the top
     * slider is locked, both sliders are unlocked; otherwise both are locked.
     */
    OnClickListener onClick_SEND = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (App_Mode_Mngt.isMode(128)) {

                if (Main_Container_Fragment.getOptionsInstance(getContext()).attachedPics.existAttachments()) {

                    sclipSendAction();

                } else {

                    performStop();

                    ((MainActivity) getContext()).bottomActBar.shareAction(new WFFile(Sound_Service_Conn.getInstance().getServiceI().getDecFilePath()));
                    // Re-arms the in-memory tip, so the next hold shows it again while the setting
                    // still allows it.
                    showInfo = true;

                    App_Mode_Mngt.revokeMode(128);

                }

            } else {

                if (Main_Screen_Action_Send.getInstance().conditionsFulfilled(v.getContext()) && !Main_Screen_Action_Send.getInstance().isSending()) {

                    setButtonEnabled(btn_center_6, false); // disable SCLIP

                    Main_Screen_Action_Send.getInstance().execute(getContext());

                } else if (Main_Screen_Action_Send.getInstance().conditionsFulfilled(v.getContext()) && ((MainActivity) getContext()).topSlider.getLocked()) {

                    ((MainActivity) getContext()).topSlider.unlock();
                    ((MainActivity) getContext()).botSlider.unlock();

                } else {

                    ((MainActivity) getContext()).topSlider.lock();
                    ((MainActivity) getContext()).botSlider.lock();

                }

            }

        }

    };

    /**
     * Delays sclipAction by the long-press timeout; a release or cancel before then removes the
     * pending runnable.
     */
    Handler sclipTimer = new Handler();

    /**
     * Runs only after the clip button was held for the long-press timeout: enters mode 128, sets
     * the maximum record length, refreshes the option bar's actions, starts recording, sets the
     * title and turns the counter red.
     */
    Runnable sclipAction = new Runnable() {

        @Override
        public void run() {

            App_Mode_Mngt.setMode(128);

            GeneralUtils.setRecordMaxLength(true);

            Main_Screen_Option_Layout option_layout = Main_Container_Fragment.getOptionsInstance(getContext());

            if (option_layout != null) {

                option_layout.getAttachedPicsBar().configActions();
                option_layout.getTitle().configActions();

            }

            Main_Screen_Action_Record.getInstance().execute(getContext());

            center_title.setText("Sclip");

            lengthCounter.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_color_red_1));

        }

    };

    /**
     * In-memory gate for the clip tip: the tip shows only while both this flag and the setting are
     * true. Either dialog button clears the flag; only "not again" also clears the setting.
     */
    boolean showInfo = true;

    /**
     * Press-and-hold handling for the clip button; every event is consumed.
     */
    OnTouchListener onTouch_SCLIP = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {

                default:

                    break;

                case MotionEvent.ACTION_DOWN:

                    // Already in mode 128: a press resumes recording from pause with the
                    // accelerometer intercept off, and never restarts the timer.
                    if (App_Mode_Mngt.isMode(128)) {

                        if (App_Mode_Mngt.isMode(App_Mode_Mngt.PAUSE_MODE)) {

                            Accelerometer_Sensor.setInterceptActivation(false);

                            Main_Screen_Action_Record.getInstance().execute(getContext());

                            lengthCounter.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_color_red_1));

                        }

                        return true;

                    }

                    // While the tip is due, a press only shows it and does not start the timer, so
                    // that press records nothing.
                    if (Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_SCLIP) && showInfo) {

                        Alert_Dialog.showDialog(((MainActivity) getContext()).getSupportFragmentManager(), Alert_Dialog
                                .newInstance(R.string.dialog_header_simple, R.layout.dialog_info_body, R.string.dialog_msg_tip_sclip, new ArrayList<Basic_Dialog.Button>() {

                                    {
                                        add(new Basic_Dialog.Button(R.string.dialog_notagain, new Runnable() {

                                            @Override
                                            public void run() {

                                                Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_SCLIP, false);
                                                showInfo = false;

                                            }

                                        }));
                                        add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {

                                            @Override
                                            public void run() {

                                                showInfo = false;

                                            }

                                        }));
                                    }

                                }));

                    } else {

                        // Recording starts only after the long-press timeout; an earlier release
                        // removes the pending action at the up handler.
                        sclipTimer.postDelayed(sclipAction, ViewConfiguration.getLongPressTimeout());

                    }

                    return true;

                case MotionEvent.ACTION_CANCEL:

                    sclipTimer.removeCallbacks(sclipAction);

                    return true;

                case MotionEvent.ACTION_UP:

                    // Releasing in mode 128 turns the intercept back on. If recording is paused,
                    // both sliders are locked and the device vibrates; otherwise a valid sound
                    // file is sent, and without one the pending action is removed.
                    if (App_Mode_Mngt.isMode(128)) {

                        Accelerometer_Sensor.setInterceptActivation(true);

                        if (App_Mode_Mngt.isMode(App_Mode_Mngt.PAUSE_MODE)) {

                            ((MainActivity) getContext()).topSlider.lock();
                            ((MainActivity) getContext()).botSlider.lock();

                            GeneralUtils.vibrate(getContext(), GeneralUtils.generatePattern(". ."));

                        } else {

                            if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().validSoundFile()) {

                                sclipSendAction();

                            } else {

                                sclipTimer.removeCallbacks(sclipAction);

                            }

                        }

                    } else {

                        sclipTimer.removeCallbacks(sclipAction);

                    }

                    return true;

            }

            // Reached only through the default case, so moves and other actions are consumed too.
            return true;

        }

    };

    /**
     * The enable flag is overridden to false in main mode, or when the option layout exists with
     * neither attachments nor a sample; e.g. state true in main mode still disables it. It then
     * labels, colours and wires the button for sending and removes any clip touch listener left
     * from set_Button_SCLIP.
     */
    private void set_Button_SEND(RelativeLayout btn, boolean state) {

        Main_Screen_Option_Layout option_layout = Main_Container_Fragment.getOptionsInstance(getContext());

        setButtonEnabled(btn, App_Mode_Mngt.isMode(App_Mode_Mngt.MAIN_MODE) || (option_layout != null && !option_layout.getAttachedPicsBar().existAttachments() && !Sound_Service_Conn.getInstance().getServiceI().existSample()) ? false : state);

        TextView label = (TextView) btn.getChildAt(0);
        label.setText(getResources().getString(R.string.main_view_dictation_send));
        label.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));

        btn.setBackgroundResource(R.drawable.custom_main_mode_12_center_btn);
        btn.setOnClickListener(onClick_SEND);
        btn.setOnTouchListener(null);
        btn.setContentDescription(getResources().getString(R.string.ui_accessibility_action_send));

        btn.setVisibility(VISIBLE);

    }

    /**
     * Reuses a center button for clip recording: the click listener is removed and the touch
     * listener installed, the reverse of set_Button_SEND.
     */
    private void set_Button_SCLIP(RelativeLayout btn, boolean state) {

        setButtonEnabled(btn, state);

        TextView label = (TextView) btn.getChildAt(0);
        label.setText(getResources().getString(R.string.main_view_dictation_sclip));
        label.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));

        btn.setBackgroundResource(R.drawable.custom_main_mode_12_center_btn);
        btn.setOnClickListener(null);
        btn.setOnTouchListener(onTouch_SCLIP);

        btn.setVisibility(VISIBLE);

    }

    /**
     * Stops the current action first, then sends if conditions hold and no send is running.
     */
    private void sclipSendAction() {

        performStop();

        if (Main_Screen_Action_Send.getInstance().conditionsFulfilled(getContext()) && !Main_Screen_Action_Send.getInstance().isSending()) {

            Main_Screen_Action_Send.getInstance().execute(getContext());

        }

    }

    /**
     * Returns the "hide" description while options are visible and "show" while hidden, matching
     * what the next click does.
     */
    public int getRecordOptionsAccessibility() {

        if (Settings_Manager.getInstance().isRecordOptionsVisible()) {

            return R.string.ui_accessibility_action_rec_opt_hide;

        } else {

            return R.string.ui_accessibility_action_rec_opt_show;

        }

    }

    /**
     * Toggles the stored visibility and applies it to the option layout; INVISIBLE keeps the
     * layout's space. With a sample outside mode 128 the clip button is also disabled.
     */
    OnClickListener onClick_OPTIONS = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!options_m.isActive()) {

                return;

            }

            Settings_Manager.getInstance().setRecordOptionsVisible(!Settings_Manager.getInstance().isRecordOptionsVisible());

            if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample() && !App_Mode_Mngt.isMode(128)) {

                setButtonEnabled(btn_center_6, false); // disable SCLIP

            }

            Main_Screen_Option_Layout option_layout = Main_Container_Fragment.getOptionsInstance(getContext());

            if (option_layout != null) {

                if (Settings_Manager.getInstance().isRecordOptionsVisible()) {

                    option_layout.setVisible(VISIBLE);

                } else {

                    option_layout.setVisible(INVISIBLE);

                }

            }

        }

    };

    /**
     * Deleting takes two presses: the first turns the delete button red, the second, seen by that
     * red background, stops winding and removes with DELETE. Outside mode 128 a record bar thumb
     * parked at either trash end instead deletes at once toward the beginning or end.
     */
    OnClickListener onClick_DELETE = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!delete_m.isActive()) {

                return;

            }

            // Acts only with a sample that is not being sent, in mode 128, or with attachments; in
            // every other case the click does nothing.
            if ((Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample() && !Main_Screen_Action_Send.getInstance().isSending()) || App_Mode_Mngt.isMode(128) || Main_Container_Fragment.getOptionsInstance(getContext()).getAttachedPicsBar().existAttachments()) {

                performStop();

                // The background resource id is the armed state; every mode method resets it to
                // the normal background, which disarms delete.
                if (delete_m.getBackground() == R.drawable.custom_main_mode_12_btn_red) {

                    Main_Screen_Action_Wind.getInstance().stop();

                    Main_Screen_Action_Remove.getInstance().execute(getContext(), Main_Screen_Action_Remove.DELETE);

                } else {

                    if (App_Mode_Mngt.isMode(128)) {

                        delete_m.setBackground(R.drawable.custom_main_mode_12_btn_red);

                        actualizeDragView();

                    } else {

                        setButtonEnabled(btn_center_6, false); // disable SCLIP

                        switch (Record_Bar_Cmp.getRecBar(getContext()).getThumbState()) {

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

            }

        }

    };

    /**
     * Runs only with a bound service and a sample; disables the clip button and colours the
     * counter blue.
     */
    OnClickListener onClick_PLAY = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!play_m.isActive()) {

                return;

            }

            if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample()) {

                Main_Screen_Action_Play.getInstance().execute(getContext());

                setButtonEnabled(btn_center_6, false); // disable SCLIP

                lengthCounter.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_color_blue_1));

            }

        }

    };

    /**
     * Insert needs a bound service with a sample; it also disables the clip button.
     */
    OnClickListener onClick_INSERT = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!ins_m.isActive()) {

                return;

            }

            if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample()) {

                Main_Screen_Action_Insert.getInstance().execute(getContext());

                setButtonEnabled(btn_center_6, false); // disable SCLIP

            }

        }

    };

    /**
     * The counter colour is chosen after the record action runs, so it reflects the mode that
     * action leaves: red when now recording, gray otherwise.
     */
    OnClickListener onClick_RECORD = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!rec_m.isActive()) {

                return;

            }

            setAudioLevel(0);

            Main_Screen_Action_Record.getInstance().execute(getContext());

            setButtonEnabled(btn_center_6, false); // disable SCLIP

            if (App_Mode_Mngt.isMode(App_Mode_Mngt.RECORD_MODE)) {

                lengthCounter.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_color_red_1));

            } else {

                lengthCounter.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_color_gray));

            }

        }

    };

    // DRAG

    protected MotionEvent downStart = null;
    /**
     * Time of the last down event, passed to Gestures_Detector with downStart to judge the swipe.
     */
    private long lastPressTime = 0;
    /**
     * True once a move in the current gesture was recognised as a swipe; the matching up or cancel
     * is then swallowed so children do not treat it as a tap.
     */
    private boolean eventProcessed = false;

    /**
     * Sees every touch on the layout before its children. Down records the start and resets
     * save/send flags; each move goes through Gestures_Detector, where a vertical swipe saves (to
     * the bottom) or sends (any other vertical) when send conditions hold, and a horizontal swipe
     * goes to the container fragment. Unrecognised events pass to the children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            default:

                return super.dispatchTouchEvent(event);

            // down

            case MotionEvent.ACTION_DOWN:

                // MotionEvent.obtain copies the event, because the framework reuses the passed
                // event object after dispatch.
                downStart = MotionEvent.obtain(event);
                lastPressTime = GeneralUtils.getCurTimeMillis();

                eventProcessed = false;

                // Cleared on every new touch so a fresh gesture can save or send again; the
                // isSaving/isSending checks below only block repeats within one gesture, where
                // each further move can report the swipe again.
                Main_Screen_Action_Save.getInstance().setSaving(false);
                Main_Screen_Action_Send.getInstance().setSending(false);

                return super.dispatchTouchEvent(event);

            // up

            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_UP:

                if (eventProcessed) {

                    return true;

                }

                // An up or cancel without a recognised swipe reaches the final super call and goes
                // to the children.
                break;

            // drag

            case MotionEvent.ACTION_MOVE:

                int eventFlag = Gestures_Detector.mngEvents(event, downStart, lastPressTime);

                if (eventFlag != Gestures_Detector.NONE) {

                    eventProcessed = true;

                    if (Gestures_Detector.isVertical(eventFlag)) {

                        if (Main_Screen_Action_Send.getInstance().conditionsFulfilled(getContext())) {

                            if (eventFlag == Gestures_Detector.TO_BOTTOM) {

                                if (!Main_Screen_Action_Save.getInstance().isSaving()) {

                                    Main_Screen_Action_Save.getInstance().execute(getContext());

                                }

                            } else {

                                if (!Main_Screen_Action_Send.getInstance().isSending()) {

                                    Main_Screen_Action_Send.getInstance().execute(getContext());

                                }

                            }

                            // Consumed only when the send conditions hold; otherwise the move goes
                            // on to super below.
                            return true;

                        }

                    } else if (Main_Container_Fragment.getInstance(getContext()) != null) {

                        return Main_Container_Fragment.getInstance(getContext()).manageHorizontalSwipe(eventFlag);

                    }

                }

                return super.dispatchTouchEvent(event);

        }

        return super.dispatchTouchEvent(event);

    }

    // BOTTOM SPACER

    public void setSpacerVisibility(int visible) {

        // Setting the same adapter again makes both lists lay out their cells again after the
        // spacer changes the space available. Without a spacer view nothing happens.
        if (spacer != null) {

            spacer.setVisibility(visible);

            DragItemAdapter adapterLeft = (DragItemAdapter) mDragListViewLeft.getAdapter();
            mDragListViewLeft.setAdapter(adapterLeft, true);
            mDragListViewLeft.invalidate();

            DragItemAdapter adapterRight = (DragItemAdapter) mDragListViewRight.getAdapter();
            mDragListViewRight.setAdapter(adapterRight, true);
            mDragListViewRight.invalidate();

        }

    }

    /**
     * generateReceiverPicture reads this to reduce the picture height by two thumbnails.
     */
    public boolean isSpacerVisible() {

        return spacer != null && spacer.getVisibility() == VISIBLE;

    }

    /**
     * The inactive priority icon clears the image (resource 0); any other resource id is shown as
     * given.
     */
    public void setPriority(int p) {

        if (p == R.drawable.priority_icon_big_inactive_vector) {

            priority.setImageResource(0);

        } else {

            priority.setImageResource(p);

        }

    }

    /**
     * Clearing focus after setting the text runs the focus listener's lost-focus path when the
     * field had focus, which stores the new receiver in the history.
     */
    public void setReceiverAddress(String newValue) {

        center_owner_receiver.setText(newValue);
        center_owner_receiver.clearFocus();

        GeneralUtils.hideSoftKeyboard(center_owner_receiver);

    }

    public String getReceiverAddress() {

        return center_owner_receiver.getText().toString();

    }

    /**
     * Requires both a valid format and a non-empty address.
     */
    public boolean isReceiverAddressValid() {

        return GeneralUtils.isValidEmail(getReceiverAddress()) && !getReceiverAddress().isEmpty();

    }

    /**
     * Clearing first makes requestFocus produce a focus gain even when the field already had
     * focus, so the focus listener opens the history or keyboard again.
     */
    public void focusReceiverAddress() {

        center_owner_receiver.clearFocus();
        center_owner_receiver.requestFocus();

    }

}
