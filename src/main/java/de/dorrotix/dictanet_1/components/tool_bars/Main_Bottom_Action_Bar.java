/*
 * Drives the bottom action bar of the main and contact screens. Each set_*_Config method rewires
 * the same inflated views (the left and right icons, the gesture and settings buttons, and the
 * title image or text) for one screen state, and config(int) picks a state from the pager page,
 * AppMode and whether a Viewer fragment is open. Viewer-style states hide the normal controls and
 * fill viewer_bar with rows built from the nested button, image, spacer and separator views. Row
 * actions work on the current Viewer item when one is open; otherwise they forward to the single
 * registered btmBarButtonActions listener through the callback runnables. Helpers copy a file to
 * the clipboard, share it through a chooser, and count unread documents for the left badge.
 */
package de.dorrotix.dictanet_1.components.tool_bars;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import de.dorrotix.components.Custom_TextView_AutoResize;
import de.dorrotix.components.Custom_TextView_Typeface;
import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Activity;
import de.dorrotix.dictanet_1.broadcast_receivers.ConnectionStateMonitor;
import de.dorrotix.dictanet_1.components.contacts.Contact_Manager;
import de.dorrotix.dictanet_1.components.custom_view_pager.BaseLayout_ViewPager;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.custom_view_pager.Right_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Receiver;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Record;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Remove;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Send;
import de.dorrotix.dictanet_1.components.main_screen.journal.Main_Screen_Journal;
import de.dorrotix.dictanet_1.components.webview.Terms_Fragment;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.fragments.Dedicated_Mailclient_Settings_Fragment;
import de.dorrotix.dictanet_1.fragments.Dedicated_Settings_Fragment;
import de.dorrotix.dictanet_1.fragments.Loading_Fragment;
import de.dorrotix.dictanet_1.revised.services.Timer_Service_Return_To_Main_State;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.utils.Constants;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.PictureUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;
import de.dorrotix.jHelper.FileHelper;
import de.dorrotix.viewer.Viewer;
import de.dorrotix.viewer.utils.Ext_Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Constructor and initial build of the action bar.
 * also creates defaultfunctions for actions (for buttons, etc.)
 */
public class Main_Bottom_Action_Bar extends Basic_Action_Bar {
    /**
     * The gesture toggle and settings buttons. Only set_Default_Config makes them visible; the
     * other non-viewer configs set them GONE.
     */
    public ImageButton btm_bar_gestures, btm_bar_settings;
    /**
     * Row that holds the dynamically built viewer controls. removeViewerBar and showViewerBar both
     * empty it, so its children always belong to the last viewer config applied.
     */
    public LinearLayout viewer_bar;

    /**
     * Listeners for the back arrow in the mail configs. Each added listener stays registered and
     * gets onBack in insertion order, so adding the same one twice makes it fire twice.
     */
    private ArrayList<sclipBarButtonActions> sclipAction = new ArrayList<>();
    /**
     * Badge text views. manageBadges hides both, and only ever shows the left one, holding the
     * unread count.
     */
    private Custom_TextView_Typeface indicator_right, indicator_left;
    /**
     * Single target of the callback runnables. While it is null those callbacks do nothing, and
     * each setButtonActions_Listener call replaces the previous value.
     */
    private btmBarButtonActions action;

    public Main_Bottom_Action_Bar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier listener, unlike setSclipButtonActions_Listener, which adds to a list.
     */
    public void setButtonActions_Listener(btmBarButtonActions cb) {
        this.action = cb;
    }

    /**
     * Appends to sclipAction; this class has no way to remove an entry, so registered listeners
     * live as long as the bar.
     */
    public void setSclipButtonActions_Listener(sclipBarButtonActions cb) {
        this.sclipAction.add(cb);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The casts rely on the inflated layout holding these ids with these view types; every
        // config method below dereferences the fields without null checks.
        this.icon_left = (ImageButton) findViewById(R.id.main_btm_action_bar_left_icon);

        this.btm_bar_gestures = (ImageButton) findViewById(R.id.main_btm_action_bar_gesture_icon);
        this.btm_bar_title_img = (ImageButton) findViewById(R.id.main_btm_action_bar_img_title);
        // The title image always starts as the footer vector; later configs change only its
        // visibility, click listener and content description.
        this.btm_bar_title_img.setImageResource(R.drawable.footer_vector);

        this.btm_bar_settings = (ImageButton) findViewById(R.id.main_btm_action_bar_settings_icon);

        this.btm_bar_title = (Custom_TextView_AutoResize) findViewById(R.id.main_btm_action_bar_title);
        this.btm_bar_title_container = (RelativeLayout) findViewById(R.id.main_btm_action_bar_title_container);

        this.icon_right = (ImageButton) findViewById(R.id.main_btm_action_bar_right_icon);

        this.viewer_bar = (LinearLayout) findViewById(R.id.main_btm_action_bar_viewer_btn);

        this.indicator_right = (Custom_TextView_Typeface) findViewById(R.id.indicator_right);
        this.indicator_left = (Custom_TextView_Typeface) findViewById(R.id.indicator_left);
        // The initial layout is chosen through config(MAIN_VIEW), so it follows AppMode and the Viewer
        // fragment state at inflation time.
        config(BaseLayout_ViewPager.MAIN_VIEW);
    }

    /**
     * Starts any app that accepts ACTION_SEND_MULTIPLE. The resolveActivity check skips
     * startActivity when no app matches, which would otherwise throw ActivityNotFoundException.
     */
    private void openClient() {
        Intent mailClient = new Intent(Intent.ACTION_SEND_MULTIPLE);
        mailClient.setType("plain/text");
        if (mailClient.resolveActivity(getContext().getPackageManager()) != null)
            getContext().startActivity(mailClient);
    }

    /**
     * Maps a pager page index to a layout, and unknown indexes fall to set_No_Config. For
     * MAIN_VIEW the order is: default AppMode gives the default layout; with no Viewer fragment,
     * the record layout; with a Viewer outside training mode, a viewer row for its current item.
     * In training mode with a Viewer, or with a null current item, the bar is left as it was.
     */
    public void config(int idx) {
        switch (idx) {
            case BaseLayout_ViewPager.LEFT_VIEW:
                set_Documents_Config();
                break;
            case BaseLayout_ViewPager.MAIN_VIEW:

                FragmentManager activeFM;
                // The context must be a Contact_Activity or a MainActivity; any other context
                // fails the cast.
                if (getContext() instanceof Contact_Activity)
                    activeFM = ((Contact_Activity) getContext()).getSupportFragmentManager();
                else
                    activeFM = ((MainActivity) getContext()).getSupportFragmentManager();

                // A leftover loading fragment is removed without animation each time the main page
                // is configured.
                if (activeFM.findFragmentByTag(Loading_Fragment.TAG) != null)
                    FragmentUtils.remove(activeFM, Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);

                Fragment fragment = activeFM.findFragmentByTag(Viewer.TAG);
                if (AppMode.getMode() == AppMode.DEFAULT)
                    set_Default_Config();
                else if (fragment == null)
                    set_Record_Config();
                else if (!GeneralUtils.isDragonTrainingMode()) {
                    Viewer viewer = (Viewer) fragment;
                    Viewer_Data_Item item = (Viewer_Data_Item) viewer.getCurrentItem();
                    if (item != null) {
                        WFFile wfFile = new WFFile(item.getFilePath());

                        // Row flags come from the current file. Delete appears only when its
                        // length reads "00:00", attach only when the main screen has not attached
                        // the item, clipboard only for HTML or text names, share always, and
                        // archive only when the file is not archived. Example: an unattached,
                        // unarchived .txt of length "01:20" gets attach, clipboard, share and
                        // archive, but no delete.
                        boolean includeClipboard = (Ext_Utils.isHtml(wfFile.getName()) || Ext_Utils.isText(wfFile.getName()));
                        set_Viewer_Config(wfFile.getLength().equals("00:00"), !Main_Container_Fragment.getMainScreenInstance(getContext()).isAttached(item), includeClipboard, true, ((!wfFile.isArchived())));
                    }
                }
                break;
            case BaseLayout_ViewPager.RIGHT_VIEW:
                set_Contact_Config();
                break;
            default:
                set_No_Config();
                break;
        }
    }

    @Override
    public void set_Default_Config() {
        // The whole layout is skipped in training mode, so the bar keeps whatever state it had.
        if (!GeneralUtils.isDragonTrainingMode()) {
            removeViewerBar();
            manageTitleImageVisibility(View.VISIBLE);
            btm_bar_gestures.setVisibility(View.VISIBLE);
            // The icon mirrors the stored gesture setting at build time; the click handler below
            // refreshes it after each toggle.
            if (Settings_Manager.getInstance().isGesturesActive())
                btm_bar_gestures.setImageResource(R.drawable.ic_sett_gesture_vector_active);
            else
                btm_bar_gestures.setImageResource(R.drawable.ic_sett_gesture_vector_inactive);

            btm_bar_gestures.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tip dialog is shown in addition to the toggle, not instead of it; its
                    // "not again" button clears the INFO_ON_GESTURE flag so later taps only
                    // toggle.
                    if (Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_GESTURE)) {
                        Alert_Dialog.showDialog(((MainActivity) getContext()).getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_acknowledge, R.layout.dialog_info_body, R.string.dialog_msg_tip_gesture,
                                new ArrayList<Basic_Dialog.Button>() {{
                                    add(new Basic_Dialog.Button(R.string.dialog_notagain, new Runnable() {
                                        @Override
                                        public void run() {
                                            Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_GESTURE, false);
                                        }
                                    }));
                                    add(new Basic_Dialog.Button(R.string.dialog_ok, null));
                                }}));
                    }

                    // The toast text is picked before the flip, so it names the new state. If
                    // gestures are active, it shows the "inactive" message and then turns them
                    // off.
                    Toast.makeText(getContext(), (Settings_Manager.getInstance().isGesturesActive()) ? R.string.ca_user_gesture_control_inactive : R.string.ca_user_gesture_control_active, Toast.LENGTH_LONG).show();
                    Settings_Manager.getInstance().setGesturesActive(!Settings_Manager.getInstance().isGesturesActive());
                    if (Settings_Manager.getInstance().isGesturesActive())
                        btm_bar_gestures.setImageResource(R.drawable.ic_sett_gesture_vector_active);
                    else
                        btm_bar_gestures.setImageResource(R.drawable.ic_sett_gesture_vector_inactive);
                }
            });

            // Only the default layout opens the options dialog from the title image; other layouts
            // clear or replace this listener.
            btm_bar_title_img.setOnClickListener(showOptionsDialog);
            btm_bar_title_img.setContentDescription(getResources().getString(R.string.ui_accessibility_action_app_opt_show));

            btm_bar_settings.setVisibility(View.VISIBLE);
            btm_bar_settings.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentUtils.show(((MainActivity) getContext()).getSupportFragmentManager(), R.id.app_main_container,
                            Dedicated_Settings_Fragment.TAG, Dedicated_Settings_Fragment.newInstance(), GeneralUtils.LoadingAnimation.NO_ANIM);
                }
            });

            // Both navigation buttons share one visibility taken from the setting. INVISIBLE keeps
            // their layout space while hiding them.
            int visible = (Settings_Manager.getInstance().isNavigationButtonVisible()) ? View.VISIBLE : View.INVISIBLE;
            manageLeftButton(visible, R.drawable.ic_nav_documents_vector, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getContext()).mPager.setCurrentItem(BaseLayout_ViewPager.LEFT_VIEW, true);
                }
            });
            manageRightButton(visible, R.drawable.ic_nav_contacts_vector, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getContext()).mPager.setCurrentItem(BaseLayout_ViewPager.RIGHT_VIEW, true);
                }
            });
            // The default layout is the only one that passes VISIBLE, so unread badges are counted
            // and shown only here.
            manageBadges(View.VISIBLE);
        }
    }

    public void set_Mail_MessageList_Config() {
        // Mail message list: the left button leaves the mail client through closeMailClient, and
        // the right arrow sends onBack to every registered sclip listener.
        removeViewerBar();
        manageLeftButton(View.VISIBLE, R.drawable.cb_dictanet_vector, closeMailClient);

        btm_bar_gestures.setVisibility(View.GONE);
        btm_bar_title_img.setOnClickListener(null);

        btm_bar_settings.setVisibility(View.GONE);

        manageRightButton(View.VISIBLE, R.drawable.ic_arrow_left_vector, new OnClickListener() {
            @Override
            public void onClick(View view) {
                for (sclipBarButtonActions sclipAction : sclipAction)
                    sclipAction.onBack();
            }
        });

        manageTitleImageVisibility(View.VISIBLE);
        manageBadges(View.GONE);
    }

    /**
     * Same as the message-list layout, except the left button is invisible and has no listener.
     */
    public void set_Mail_Dossier_Config() {
        removeViewerBar();
        manageLeftButton(View.INVISIBLE, R.drawable.cb_dictanet_vector, null);

        btm_bar_gestures.setVisibility(View.GONE);
        btm_bar_title_img.setOnClickListener(null);

        btm_bar_settings.setVisibility(View.GONE);

        manageRightButton(View.VISIBLE, R.drawable.ic_arrow_left_vector, new OnClickListener() {
            @Override
            public void onClick(View view) {
                for (sclipBarButtonActions sclipAction : sclipAction)
                    sclipAction.onBack();
            }
        });

        manageTitleImageVisibility(View.VISIBLE);
        manageBadges(View.GONE);
    }

    public void set_Journal_Config() {
        removeViewerBar();
        // The left button deletes the current journal, and tapping the title image switches the
        // top bar to its journal layout as well.
        manageLeftButton(View.VISIBLE, R.drawable.ic_delete_vector, new OnClickListener() {
            @Override
            public void onClick(View view) {
                Main_Screen_Journal.deleteCurrentJournal(view.getContext());
            }
        });

        btm_bar_gestures.setVisibility(View.GONE);
        btm_bar_title_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) view.getContext()).topActBar.set_Journal_Config();
            }
        });

        btm_bar_settings.setVisibility(View.GONE);
        manageRightButton(View.INVISIBLE, NO_DRAWABLE, returnToMainView);

        manageTitleImageVisibility(View.VISIBLE);

        manageBadges(View.GONE);
    }

    /**
     * Documents page: the title image is the only active control; it returns to the main view and
     * carries the "back" accessibility text.
     */
    public void set_Documents_Config() {
        removeViewerBar();

        manageLeftButton(View.INVISIBLE, NO_DRAWABLE, null);
        btm_bar_gestures.setVisibility(View.GONE);
        btm_bar_title_img.setOnClickListener(returnToMainView);

        btm_bar_settings.setVisibility(View.GONE);

        manageRightButton(View.INVISIBLE, NO_DRAWABLE, null);
        manageTitleImageVisibility(View.VISIBLE);
        btm_bar_title_img.setContentDescription(getResources().getString(R.string.ui_accessibility_action_back));
        // Drops any long-click listener on the left icon so it does not carry over from a previous
        // layout.
        icon_left.setOnLongClickListener(null);

        manageBadges(View.GONE);
    }

    public void set_Record_Config() {
        // The left icon background is cleared even in training mode, because this runs before the
        // mode check.
        icon_left.setBackground(null);

        if (!GeneralUtils.isDragonTrainingMode()) {
            removeViewerBar();

            manageLeftButton(View.INVISIBLE, NO_DRAWABLE, returnToMainView);

            btm_bar_gestures.setVisibility(View.GONE);
            btm_bar_title_img.setOnClickListener(null);
            // An empty description is set because the title image has no action in this layout.
            btm_bar_title_img.setContentDescription("");

            btm_bar_settings.setVisibility(View.GONE);
            manageTitleImageVisibility(View.VISIBLE);

            // The right button becomes the gesture toggle; its icon and accessibility text come
            // from the current setting, and toggleGesture refreshes both after each tap.
            manageRightButton(View.VISIBLE, getGestureIcon(), toggleGesture, getGestureAccessibility());

            icon_left.setOnLongClickListener(null);
        }
        manageBadges(View.GONE);
    }

    /**
     * Reads the setting on every call, so callers always get the icon for the current gesture
     * state.
     */
    public int getGestureIcon() {
        return (Settings_Manager.getInstance().isGesturesActive()) ? R.drawable.ic_sett_gesture_vector_active : R.drawable.ic_sett_gesture_vector_inactive;
    }

    /**
     * Names the action a tap would perform: the "deactivate" text while gestures are on, the
     * "activate" text while they are off.
     */
    public int getGestureAccessibility() {
        return (Settings_Manager.getInstance().isGesturesActive()) ? R.string.ui_accessibility_action_gestures_deactivate : R.string.ui_accessibility_action_gestures_activate;
    }

    public void set_Contact_Config() {
        removeViewerBar();

        // There are three cases for the left button. If a recorded sample exists, it is hidden. If
        // the user is not marked visible, it shows the owner's silhouette or picture and opens the
        // owner's contact mask. Otherwise it is hidden. Both hidden cases still bind selectOwner.
        if (Sound_Service_Conn.getInstance() != null && Sound_Service_Conn.getInstance().getServiceI() != null && Sound_Service_Conn.getInstance().getServiceI().existSample())
            manageLeftButton(View.INVISIBLE, NO_DRAWABLE, selectOwner, R.string.ui_accessibility_action_settings);
        else if (!Settings_Manager.getInstance().isUserVisible()) {
            manageLeftButton(View.VISIBLE, R.drawable.ic_silhouette, showOwner, R.string.ui_accessibility_action_settings);
            // The owner thumbnail is cached as "nano_" plus the picture's file name in
            // FileManager.root; for example, a picture ".../me.jpg" caches as "nano_me.jpg". On a
            // cache miss, every existing "nano_" file is deleted first, so only the current
            // thumbnail remains. The picture is then decoded, rotation-corrected, scaled to
            // action_bar_icon_size in both directions, and written back at quality 100.
            if (PersonRepo.getOwnerPerson() != null && PersonRepo.getOwnerPerson().getPic() != null) {
                File icon = new File(FileManager.root, "nano_" + new File(PersonRepo.getOwnerPerson().getPic()).getName());
                Bitmap bitmap;
                if (icon.exists())
                    bitmap = BitmapFactory.decodeFile(icon.getAbsolutePath());
                else {
                    File[] files = FileManager.root.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return pathname.getName().startsWith("nano_");
                        }
                    });
                    for (File f : files)
                        FileHelper.delete(f);

                    bitmap = PictureUtils.getScaledBitmap(PictureUtils.checkPicRotated(BitmapFactory.decodeFile(PersonRepo.getOwnerPerson().getPic()), PersonRepo.getOwnerPerson().getPic()), getResources().getDimension(R.dimen.action_bar_icon_size), getResources().getDimension(R.dimen.action_bar_icon_size));
                    FileHelper.bitmapToFileConverter(bitmap, icon.getAbsolutePath(), 100);
                }
                // The thumbnail replaces the silhouette that manageLeftButton set just above;
                // without an owner picture, the silhouette stays.
                icon_left.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
            }
        } else
            manageLeftButton(View.INVISIBLE, NO_DRAWABLE, selectOwner, R.string.ui_accessibility_action_settings);

        btm_bar_gestures.setVisibility(View.GONE);
        btm_bar_title_img.setOnClickListener(returnToMainView);

        btm_bar_settings.setVisibility(View.GONE);

        // The info button is hidden while a sample exists or while the right page is in SPEECHMAIL
        // mode, but it stays bound to showInfo either way.
        if ((Sound_Service_Conn.getInstance() != null && Sound_Service_Conn.getInstance().getServiceI() != null && Sound_Service_Conn.getInstance().getServiceI().existSample()) || Right_Container_Fragment.Mode.get() == Right_Container_Fragment.Mode.SPEECHMAIL) {
            manageRightButton(View.INVISIBLE, R.drawable.ic_info_vector, showInfo, R.string.ui_accessibility_action_settings);
        } else
            manageRightButton(View.VISIBLE, R.drawable.ic_info_vector, showInfo, R.string.ui_accessibility_action_settings);

        manageTitleImageVisibility(View.VISIBLE);
        btm_bar_title_img.setContentDescription(getResources().getString(R.string.ui_accessibility_action_back));

        manageBadges(View.GONE);
    }

    /**
     * Makes the container visible, because showViewerBar hides it. VISIBLE shows the image and
     * hides the text title; any other value does the opposite. Every caller in this class passes
     * VISIBLE.
     */
    private void manageTitleImageVisibility(int visibility) {
        btm_bar_title_container.setVisibility(View.VISIBLE);
        if (visibility == View.VISIBLE) {
            btm_bar_title.setVisibility(View.GONE);
            btm_bar_title_img.setVisibility(View.VISIBLE);
        } else {
            btm_bar_title.setVisibility(View.VISIBLE);
            btm_bar_title_img.setVisibility(View.GONE);
        }
    }

    // The OSE screen brings its own controls; the bar shows none.
    public void set_OSE_Config() {
        set_No_Config();
    }

    /**
     * Neutral layout: only the title image is visible, and it has no click action. The side
     * buttons are invisible, though still bound to returnToMainView.
     */
    public void set_No_Config() {
        removeViewerBar();

        icon_left.setOnLongClickListener(null);
        manageLeftButton(View.INVISIBLE, NO_DRAWABLE, returnToMainView);

        btm_bar_gestures.setVisibility(View.GONE);

        btm_bar_title_img.setOnClickListener(null);

        btm_bar_settings.setVisibility(View.GONE);

        manageRightButton(View.INVISIBLE, NO_DRAWABLE, returnToMainView);

        manageTitleImageVisibility(View.VISIBLE);
    }

    /**
     * Leaves viewer mode: clears the right icon's touch listener, then empties and hides the row.
     * The non-viewer configs call this first so an old row cannot stay on screen over their
     * controls.
     */
    private void removeViewerBar() {
        icon_right.setOnTouchListener(null);
        viewer_bar.removeAllViews();
        viewer_bar.setVisibility(View.GONE);
    }

    /**
     * Sets the side buttons GONE with no listeners and hides the title container, then shows an
     * empty transparent row. Callers add their views after this call.
     */
    private void showViewerBar() {
        manageLeftButton(View.GONE, NO_DRAWABLE, null);

        btm_bar_title_container.setVisibility(View.GONE);
        manageRightButton(View.GONE, NO_DRAWABLE, null);

        viewer_bar.removeAllViews();
        viewer_bar.setVisibility(View.VISIBLE);
        viewer_bar.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
    }

    /**
     * Imprint page: one full-width button that loads the terms asset into the Terms_Fragment and
     * switches both bars to the terms layout. It assumes that fragment is present in MainActivity.
     */
    public void set_Imprint_Config() {
        showViewerBar();

        Runnable action = new Runnable() {
            @Override
            public void run() {
                MainActivity ma = (MainActivity) getContext();
                Terms_Fragment fragment = (Terms_Fragment) ma.getSupportFragmentManager().findFragmentByTag(Terms_Fragment.TAG);
                fragment.loadUrl("file:///android_asset/" + ma.getString(R.string.ca_sett_terms_htm_name));
                set_Terms_Config(true);
                fragment.top_bar.set_Terms_Config(true);
            }
        };
        viewer_bar.addView(new Viewer_Bar_Button(getContext(), R.string.bar_footer_imprint, action, 0, 0, 0, 0, true));
    }

    /**
     * With show true, this is the mirror of set_Imprint_Config: its button loads the imprint and
     * switches to the imprint layout, so the two pages alternate. With show false, the row holds a
     * single accept button instead.
     */
    public void set_Terms_Config(boolean show) {
        showViewerBar();

        if (show) {
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    MainActivity ma = (MainActivity) getContext();
                    Terms_Fragment fragment = (Terms_Fragment) ma.getSupportFragmentManager().findFragmentByTag(Terms_Fragment.TAG);
                    fragment.loadUrl("file:///android_asset/" + ma.getString(R.string.ca_sett_imprint_htm_name));

                    set_Imprint_Config();
                    fragment.top_bar.set_Imprint_Config();
                }
            };

            viewer_bar.addView(new Viewer_Bar_Button(getContext(), R.string.bar_footer_terms, action, 0, 0, 0, 0, true));
        } else {
            Runnable accept = new Runnable() {
                @Override
                public void run() {
                    // Acceptance is stored before the fragment is removed. In Contact_Activity the
                    // top bar's left button is also clicked programmatically after removal.
                    Settings_Manager.getInstance().setTermsAccepted(true);
                    if (getContext() instanceof MainActivity) {
                        FragmentUtils.remove(((MainActivity) getContext()).getSupportFragmentManager(), Terms_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
                    } else if (getContext() instanceof Contact_Activity) {
                        FragmentUtils.remove((Contact_Activity) getContext(), ((Contact_Activity) getContext()).getSupportFragmentManager(), Terms_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
                        ((Contact_Activity) getContext()).topBar.getButton_Left().performClick();
                    }
                }
            };
            viewer_bar.addView(new Viewer_Bar_Button(getContext(), R.string.bar_footer_accept, accept, 0, 0, 0, 0, true));
        }
    }

    /**
     * Two-button row with reject on the left and accept on the right. Both remove the
     * Terms_Fragment, and each optional post-action runs only when non-null.
     */
    public void set_DSGVO_Config(final Runnable _postActionAccept, final Runnable _postActionReject) {
        showViewerBar();

        Runnable reject = new Runnable() {
            @Override
            public void run() {
                FragmentUtils.remove(((MainActivity) getContext()).getSupportFragmentManager(), Terms_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
                if (_postActionReject != null)
                    _postActionReject.run();
            }
        };

        viewer_bar.addView(new Viewer_Bar_Button(getContext(), R.string.dialog_reject, reject, 0, 0, 0, 0, true));

        Runnable accept = new Runnable() {
            @Override
            public void run() {
                // Accept needs a connection according to ConnectionStateMonitor.STATUS. Without
                // one, the fragment stays, nothing is stored and an error dialog appears; with
                // one, consent is stored as 1 before the post-action runs.
                if (ConnectionStateMonitor.STATUS != ConnectionStateMonitor.TYPE_NOT_CONNECTED) {
                    FragmentUtils.remove(((MainActivity) getContext()).getSupportFragmentManager(), Terms_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
                    Settings_Manager.getInstance().setDSGVO(1);
                    if (_postActionAccept != null)
                        _postActionAccept.run();
                } else
                    Alert_Dialog.showDialog(((FragmentActivity) getContext()).getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_error, R.layout.dialog_info_body, R.string.dialog_msg_no_data_connection, null));

            }
        };

        viewer_bar.addView(new Viewer_Bar_Button(getContext(), R.string.dialog_accept, accept, 0, 0, 0, 0, true));
    }

    /**
     * Training-mode viewer row: a cancel button, a one-pixel separator and a send button.
     */
    public void set_Viewer_Dragon_Config() {
        showViewerBar();

        Runnable cancel = new Runnable() {
            @Override
            public void run() {
                MainActivity ma = (MainActivity) getContext();
                Viewer viewer = (Viewer) ((MainActivity) getContext()).getSupportFragmentManager().findFragmentByTag(Viewer.TAG);
                ma.on_Navigate_Up(viewer);
                // Cancel leaves the viewer and broadcasts a forced return to the main view. It
                // unloads the main screen if AppMode is active and removes the temporary
                // preference named by GeneralUtils.DRAGON_TRAINING_ACTIVE, then switches both bars
                // to the record layout.
                Intent intent = new Intent(Timer_Service_Return_To_Main_State.RETURN_TO_MAINVIEW);
                intent.putExtra(Timer_Service_Return_To_Main_State.RETURN_TO_MAINVIEW_FORCED, true);
                ma.sendBroadcast(intent);
                if (AppMode.isActive())
                    Main_Screen_Action_Remove.getInstance().execute(ma, Main_Screen_Action_Remove.UNLOAD);
                Settings_Manager.getInstance().removeTempPref(GeneralUtils.DRAGON_TRAINING_ACTIVE);
                set_Record_Config();
                ma.topActBar.set_Record_Config();
            }
        };
        Runnable send = new Runnable() {
            @Override
            public void run() {
                // Ignored while a send is running. An active recording is first ended by executing
                // the record action, then all sound actions are stopped, before the confirmation
                // dialog appears.
                if (!Main_Screen_Action_Send.getInstance().isSending()) {
                    MainActivity act = ((MainActivity) getContext());

                    if (Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().isRecording())
                        Main_Screen_Action_Record.getInstance().execute(getContext());
                    Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_STOP_ALL);

                    Alert_Dialog.showDialog(act.getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, R.string.dialog_msg_dragon_training_send, new ArrayList<Basic_Dialog.Button>() {{
                        add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                            @Override
                            public void run() {
                                // OK proceeds only if a sample still exists: it leaves the viewer,
                                // fills the subject, runs the receiver action ANSWER, clears this
                                // bar and gives the top bar its contact layout. The dialog's
                                // cancel button executes the record action again.
                                if (Sound_Service_Conn.getInstance() != null && Sound_Service_Conn.getInstance().getServiceI() != null && Sound_Service_Conn.getInstance().getServiceI().existSample()) {
                                    MainActivity act = ((MainActivity) getContext());
                                    Viewer viewer = (Viewer) act.getSupportFragmentManager().findFragmentByTag(Viewer.TAG);
                                    act.on_Navigate_Up(viewer);

                                    Main_Screen.getSubjectInput().setText(act.getString(R.string.ca_dragon_subject));
                                    Main_Screen_Action_Receiver.getInstance().execute(getContext(), Main_Screen_Action_Receiver.ANSWER);
                                    set_No_Config();
                                    act.topActBar.set_Contact_Dragon_Config();
                                }

                            }
                        }));
                        add(new Basic_Dialog.Button(R.string.dialog_cancel, new Runnable() {
                            @Override
                            public void run() {
                                Main_Screen_Action_Record.getInstance().execute(getContext());
                            }
                        }));
                    }}));
                }
            }
        };

        viewer_bar.addView(new Viewer_Bar_Button(getContext(), R.string.dragon_training_cancel_btn, cancel, 0, 0, 0, 0, true));
        viewer_bar.addView(new Separator(getContext()));

        // Send is enabled in debug builds or once the sample lasts at least MILIS_IN_MIN
        // milliseconds; otherwise it is added disabled, in gray and not clickable.
        if (GeneralUtils.isDebugBuild() || (Sound_Service_Conn.getInstance() != null && Sound_Service_Conn.getInstance().getServiceI() != null && Sound_Service_Conn.getInstance().getServiceI().getSampleSizeinMillis() >= Sound_Service_Interface.MILIS_IN_MIN))
            viewer_bar.addView(new Viewer_Bar_Button(getContext(), R.string.dragon_training_send_btn, send, 0, 0, R.drawable.header_ico_vector, 0, true));
        else
            viewer_bar.addView(new Viewer_Bar_Button(getContext(), R.string.dragon_training_send_btn, send, 0, 0, R.drawable.header_ico_vector, 0, false));
    }

    /**
     * Two-button row whose taps go to the registered listener's onCancel and onAttach; with no
     * listener set, both buttons do nothing.
     */
    public void set_Viewer_STM_Config() {
        showViewerBar();

        Runnable cancel = new Runnable() {
            @Override
            public void run() {
                callbackCancelAction.run();
            }
        };

        Runnable attach = new Runnable() {
            @Override
            public void run() {
                callbackAttachAction.run();
            }
        };

        viewer_bar.addView(new Viewer_Bar_Button(getContext(), R.string.dialog_cancel, cancel, R.drawable.ic_close_vector, 0, 0, 0, true));
        viewer_bar.addView(new Separator(getContext()));
        viewer_bar.addView(new Viewer_Bar_Button(getContext(), R.string.list_button_attach, attach, R.drawable.ic_attach_vector, 0, 0, 0, true));
    }

    /**
     * Builds the viewer action row. The runnables capture the five flags, so a rebuild after
     * attaching reuses them with attach set to false.
     */
    public void set_Viewer_Config(boolean delete, boolean attach, boolean clipboard, boolean showShare, boolean archive) {
        removeViewerBar();
        showViewerBar();

        // Delete removes an archived item from storage. Any item is taken off the main screen's
        // attachments, the viewer is closed and the list refreshed; with no viewer, only the
        // refresh runs.
        Runnable del = new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                MainActivity ma = (MainActivity) context;
                Viewer viewer = (Viewer) ma.getSupportFragmentManager().findFragmentByTag(Viewer.TAG);
                if (viewer != null) {
                    Viewer_Data_Item item = (Viewer_Data_Item) viewer.getCurrentItem();
                    if (item.isInArchive())
                        item.deleteItem(context);
                    Main_Container_Fragment.getMainScreenInstance(getContext()).deleteSpecificAttachment(item);
                    ma.on_Navigate_Up(viewer);
                }

                //Refresh list
                if (Main_Container_Fragment.getMainScreenInstance(context) != null)
                    Main_Container_Fragment.getMainScreenInstance(context).config();

            }
        };

        // With a viewer open, attach attaches the item, then rebuilds the row after 500 ms with
        // attach false so its icon disappears. Without a viewer, the optional documents tip shows
        // first. The dialog buttons and the no-dialog path all call showInfoToDeleteAtt and then
        // rebuild the same way.
        Runnable att = new Runnable() {
            @Override
            public void run() {
                final Activity act = GeneralUtils.getActivity(getContext());
                if (act instanceof MainActivity) {
                    final MainActivity ma = (MainActivity) act;
                    Viewer viewer = (Viewer) ma.getSupportFragmentManager().findFragmentByTag(Viewer.TAG);
                    if (viewer != null) {
                        Viewer_Data_Item item = (Viewer_Data_Item) viewer.getCurrentItem();
                        item.attachItem(ma);
                        // new Handler() binds to the calling thread's looper, which is the UI
                        // thread for a click, so the delayed rebuild touches views on that thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                set_Viewer_Config(delete, false, clipboard, showShare, archive);
                            }
                        }, 500);
                    } else {
                        if (Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_DOCUMENTS))
                            Alert_Dialog.showDialog(ma.getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_acknowledge, R.layout.dialog_info_body, R.string.dialog_msg_tip_documents, new ArrayList<Basic_Dialog.Button>() {{
                                add(new Basic_Dialog.Button(R.string.dialog_notagain, new Runnable() {
                                    @Override
                                    public void run() {
                                        Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_DOCUMENTS, false);
                                        showInfoToDeleteAtt(ma);
                                        set_Viewer_Config(delete, false, clipboard, showShare, archive);
                                    }
                                }));
                                add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                                    @Override
                                    public void run() {
                                        showInfoToDeleteAtt(ma);
                                        set_Viewer_Config(delete, false, clipboard, showShare, archive);
                                    }
                                }));
                            }}));
                        else {
                            showInfoToDeleteAtt(ma);
                            set_Viewer_Config(delete, false, clipboard, showShare, archive);
                        }
                    }
                }
            }
        };

        // Clipboard uses the item's decrypted copy when it has one, else its stored path. With no
        // viewer open, it forwards to the listener's onClipboard.
        Runnable clip = new Runnable() {
            @Override
            public void run() {
                Viewer viewer = (Viewer) ((MainActivity) getContext()).getSupportFragmentManager().findFragmentByTag(Viewer.TAG);
                if (viewer == null) {
                    callbackClipboardAction.run();
                } else {
                    Viewer_Data_Item item = (Viewer_Data_Item)viewer.getCurrentItem();
                    String path = item.getDecPath();
                    if (path==null)
                        path = item.getFilePath();
                    clipboardAction(new WFFile(path));
                }
            }
        };

        // Share picks the path the same way, but calls shareAction and the share callback through
        // MainActivity's bottomActBar field rather than through this instance.
        Runnable share = new Runnable() {
            @Override
            public void run() {
                MainActivity context = (MainActivity)getContext();
                Viewer viewer = (Viewer)context.getSupportFragmentManager().findFragmentByTag(Viewer.TAG);
                if (viewer != null) {
                	Viewer_Data_Item item = (Viewer_Data_Item)viewer.getCurrentItem();
                    String path = item.getDecPath();
                    if (path==null)
                        path = item.getFilePath();
                    WFFile file = new WFFile(path);
                    context.bottomActBar.shareAction(file);
                } else {
                	context.bottomActBar.callbackShareAction.run();
                }
            }
        };

        // Archive calls archiveItem with -1 when the file has no related files, or when it is HTML
        // with exactly one. Otherwise a copy goes into FileManager.in_import, named with file
        // status "2", a fresh GUID and length "00:00", and a toast confirms it. Example: a .wav
        // with two related files takes the copy path.
        Runnable arch = new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                Viewer viewer = (Viewer) ((MainActivity) context).getSupportFragmentManager().findFragmentByTag(Viewer.TAG);
                if (viewer != null) {
                    Viewer_Data_Item item = (Viewer_Data_Item) viewer.getCurrentItem();

                    WFFile file = new WFFile(item.getFilePath());
                    int numRelated = file.getRelatedFiles().size();
                    if (numRelated == 0 || (Ext_Utils.isHtml(file.getName()) && numRelated==1))
                        item.archiveItem(context, -1);
                    else {
                        WFFile src = new WFFile(file.getParent(), file.setFileStatus("2"));
                        WFFile dest = new WFFile(src.setUID(WFFile.generateGUID()));
                        FileHelper.copy(file.getAbsolutePath(), FileManager.in_import.getAbsolutePath() + File.separator + dest.setLength("00:00"));
                        Toast.makeText(context, R.string.attachment_archived, Toast.LENGTH_LONG).show();
                    }
                } else {
                	callbackArchiveAction.run();
                }
            }
        };

        // Done closes the viewer. Outside default mode, it unloads the main screen only when all
        // of these hold: attach is false (the item is already attached), no sample is recorded,
        // the item is not archived, exactly one item is attached, and a sound item exists or the
        // item lies in the in folder.
        Runnable done = new Runnable() {
            @Override
            public void run() {
                Activity act = GeneralUtils.getActivity(getContext());
                if (act instanceof MainActivity) {
                    MainActivity ma = (MainActivity) act;
                    Viewer viewer = (Viewer) ma.getSupportFragmentManager().findFragmentByTag(Viewer.TAG);
                    if (viewer != null) {
                        Viewer_Data_Item item = (Viewer_Data_Item) viewer.getCurrentItem();
                        ma.on_Navigate_Up(viewer);

                        if (AppMode.getMode() != AppMode.DEFAULT) {
                            if (!attach && Sound_Service_Conn.getInstance().getServiceI().getSampleSizeinMillis() == 0
                                    && !item.isInArchive()
                                    && Main_Container_Fragment.getMainScreenInstance(getContext()).getAttachedItemList().size() == 1
                                    && ((Sound_Service_Conn.getInstance().getServiceI().getSoundItem() != null) || (item.isInIn())))
                                Main_Screen_Action_Remove.getInstance().execute(ma, Main_Screen_Action_Remove.UNLOAD);
                        } else {
                            // In default mode, finishing an e-doc item returns the pager to the
                            // left (documents) page.
                            if (item.isInEDoc())
                                ma.mPager.setCurrentItem(BaseLayout_ViewPager.LEFT_VIEW);
                        }
                    } else {
                    	// With no viewer open, done forwards to the listener's onCancel; the list
                    	// refresh below runs in both branches.
                    	ma.bottomActBar.callbackCancelAction.run();
                    }

                    //Refresh list
                    if (Main_Container_Fragment.getMainScreenInstance(act) != null)
                        Main_Container_Fragment.getMainScreenInstance(act).config();
                }
            }
        };

        // Spacers fill the slots of the buttons not shown
        int spacerCount = 4; 
        // The row always ends up with six weighted slots. Delete contributes either its image or
        // one extra spacer, each other flag that is set removes one spacer, and done is last.
        // Example: delete false and only attach true gives 4+1−1=4 spacers, so the row is attach,
        // four spacers, done.
        if (delete) {
            viewer_bar.addView(new Viewer_Bar_Image(getContext(), del, R.drawable.ic_delete_vector));
        } else
            spacerCount += 1;

        if (attach) {
            viewer_bar.addView(new Viewer_Bar_Image(getContext(), att, R.drawable.ic_attach_vector));
            spacerCount -= 1;
        }

        if (clipboard) {
            viewer_bar.addView(new Viewer_Bar_Image(getContext(), clip, R.drawable.ic_clipboard_vector));
            spacerCount -= 1;
        }

        if (showShare) {
            viewer_bar.addView(new Viewer_Bar_Image(getContext(), share, R.drawable.ic_share_vector));
            spacerCount -= 1;
        }

        if (archive) {
            viewer_bar.addView(new Viewer_Bar_Image(getContext(), arch, R.drawable.ic_archive_vector));
            spacerCount -= 1;
        }

        // Spacers are added after the action images, so the empty slots gather just before the
        // done button at the right end.
        for (int i = 0; i < spacerCount; i++)
            viewer_bar.addView(new Spacer(getContext()));

        viewer_bar.addView(new Viewer_Bar_Image(getContext(), done, R.drawable.ic_done_vector));
    }

    /**
     * informs user that action runs only on attachment and not on document
     */
    private void showInfoToDeleteAtt(MainActivity act) {
        // Fires the listener's onAttach before the tip, so the attach happens whether or not the
        // dialog shows; the tip appears only while INFO_ON_ATTACH is on.
        callbackAttachAction.run();
        if (Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_ATTACH))
            Alert_Dialog.showDialog(act.getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_acknowledge, R.layout.dialog_info_body, R.string.dialog_msg_tip_attach, new ArrayList<Basic_Dialog.Button>() {{
                add(new Basic_Dialog.Button(R.string.dialog_notagain, new Runnable() {
                    @Override
                    public void run() {
                        Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_ATTACH, false);
                    }
                }));
                add(new Basic_Dialog.Button(R.string.dialog_ok, null));
            }}));
    }

    /**
     * Hides both badges first and counts only when asked for VISIBLE. Four folders are walked with
     * depth FileHelper.INFINITE. Each filter passes files to addIfUnread and returns true for
     * directories and false for files, so it works as a visitor rather than a collector.
     */
    public void manageBadges(int visibility) {
        indicator_right.setVisibility(View.GONE);
        indicator_left.setVisibility(View.GONE);
        if (visibility == View.VISIBLE) {
            final ArrayList<String> uids = new ArrayList<String>();

            FileHelper.listFilesRecursive(FileManager.e_doc_dossier, new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname.isDirectory())
                        return true;

                    addIfUnread(pathname, uids);
                    return false;
                }
            }, FileHelper.INFINITE);

            FileHelper.listFilesRecursive(FileManager.e_doc_dossier_appointment, new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname.isDirectory())
                        return true;

                    addIfUnread(pathname, uids);
                    return false;
                }
            }, FileHelper.INFINITE);

            FileHelper.listFilesRecursive(FileManager.e_doc_dossier_deadline, new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname.isDirectory())
                        return true;

                    addIfUnread(pathname, uids);
                    return false;
                }
            }, FileHelper.INFINITE);


            FileHelper.listFilesRecursive(FileManager.e_doc_tray, new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname.isDirectory())
                        return true;

                    addIfUnread(pathname, uids);
                    return false;
                }
            }, FileHelper.INFINITE);


            // The badge shows the number of distinct unread UIDs. Example: three unread files, two
            // of which share one UID, show "2"; with zero, the left badge stays hidden.
            if (uids.size() > 0) {
                indicator_left.setVisibility(View.VISIBLE);
                indicator_left.setText(String.valueOf(uids.size()));
            }
        }
    }

    /**
     * Counts a file only if WFFile accepts it, its status is "0" or "not_found", and its UID is
     * not yet listed, so several files with one UID count once.
     */
    private void addIfUnread(File pathname, ArrayList<String> uids) {
        if (WFFile.isValidFile(pathname)) {
            WFFile file = new WFFile(pathname.getPath());
            if ((file.getFileStatus().equals("0") || file.getFileStatus().equals("not_found")) && !uids.contains(file.getUID()))
                uids.add(file.getUID());
        }
    }

    //<editor-fold desc="Click Listeners">
    private View.OnClickListener returnToMainView = new View.OnClickListener() {
        // Pops at most one back-stack entry, then asks MainActivity to return to the home state.
        @Override
        public void onClick(View view) {
            MainActivity ma = (MainActivity) getContext();
            if (ma.getSupportFragmentManager().getBackStackEntryCount() > 0)
                ma.getSupportFragmentManager().popBackStack();

            ma.returnToHomeActivity(view);
        }
    };


    /**
     * Same tip, toast and flip as the default layout's gesture button, but it refreshes the right
     * button through manageRightButton and passes itself back as the listener.
     */
    private View.OnClickListener toggleGesture = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_GESTURE)) {
                Alert_Dialog.showDialog(((MainActivity) getContext()).getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_acknowledge, R.layout.dialog_info_body, R.string.dialog_msg_tip_gesture,
                        new ArrayList<Basic_Dialog.Button>() {{
                            add(new Basic_Dialog.Button(R.string.dialog_notagain, new Runnable() {
                                @Override
                                public void run() {
                                    Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_GESTURE, false);
                                }
                            }));
                            add(new Basic_Dialog.Button(R.string.dialog_ok, null));
                        }}));
            }

            Toast.makeText(getContext(), (Settings_Manager.getInstance().isGesturesActive()) ? R.string.ca_user_gesture_control_inactive : R.string.ca_user_gesture_control_active, Toast.LENGTH_LONG).show();
            Settings_Manager.getInstance().setGesturesActive(!Settings_Manager.getInstance().isGesturesActive());

            manageRightButton(View.VISIBLE, getGestureIcon(), toggleGesture, getGestureAccessibility());
        }
    };

    /**
     * Opens the options dialog on MainActivity's fragment manager; the default layout binds it to
     * the title image.
     */
    private View.OnClickListener showOptionsDialog = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Main_Screen_Options_Dialog_Fragment.show(((MainActivity) getContext()).getSupportFragmentManager());
        }
    };

    private View.OnClickListener showOwnerSettings = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FragmentUtils.show(((MainActivity) getContext()).getSupportFragmentManager(), R.id.app_main_container,
                    Dedicated_Settings_Fragment.TAG, Dedicated_Settings_Fragment.newInstance(), GeneralUtils.LoadingAnimation.NO_ANIM);
        }
    };

    /**
     * Opens the owner's contact mask with USER_OPTIONS and RETURN_TYPE_NONE; it dereferences
     * PersonRepo.getOwnerPerson() without a null check.
     */
    private View.OnClickListener showOwner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MainActivity) getContext()).launchContactMask(PersonRepo.getOwnerPerson().getId(), Constants.Contacts.USER_OPTIONS, Constants.Contacts.RETURN_TYPE_NONE);
        }
    };

    /**
     * Shows the owner tip while INFO_ON_OWNER is on, and calls Contact_Manager.backToMainView with
     * the owner right away; the dialog does not wait for a button.
     */
    private View.OnClickListener selectOwner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_OWNER)) {
                Alert_Dialog.showDialog(((FragmentActivity) getContext()).getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_simple, R.layout.dialog_info_body, R.string.dialog_msg_tip_owner,
                        new ArrayList<Basic_Dialog.Button>() {{
                            add(new Basic_Dialog.Button(R.string.dialog_notagain, new Runnable() {
                                @Override
                                public void run() {
                                    Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_OWNER, false);
                                }
                            }));
                            add(new Basic_Dialog.Button(R.string.dialog_ok, null));
                        }}));
            }
            Contact_Manager.backToMainView(getContext(), PersonRepo.getOwnerPerson());
        }
    };

    /**
     * Toggles the right page's info container between VISIBLE and GONE, and does nothing when that
     * view is not in MainActivity's layout.
     */
    public View.OnClickListener showInfo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ScrollView view = ((ScrollView) ((MainActivity) getContext()).findViewById(R.id.view_pager_right_info_container));
            if (view != null) {
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Leaves the mail client: removes the loading fragment without animation and the mail settings
     * fragment with a rotation. It unlocks both sliders and re-enables pager swiping, then puts
     * the top bar and this bar back in their main layouts.
     */
    private View.OnClickListener closeMailClient = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fm = ((MainActivity) getContext()).getSupportFragmentManager();

            if (fm.findFragmentByTag(Loading_Fragment.TAG) != null)
                FragmentUtils.remove(fm, Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
            if (fm.findFragmentByTag(Dedicated_Mailclient_Settings_Fragment.TAG) != null)
                FragmentUtils.remove(fm, Dedicated_Mailclient_Settings_Fragment.TAG, GeneralUtils.LoadingAnimation.ROTATION);

            ((MainActivity) getContext()).topSlider.unlock();
            ((MainActivity) getContext()).botSlider.unlock();
            ((MainActivity) getContext()).mPager.setUserInputEnabled(true);
            ((MainActivity) getContext()).topActBar.setMain_Config();
            set_Default_Config();
        }
    };

    /**
     * While the INFO_ON_WRITE_MAIL tip is on, both dialog buttons open the mail client, and "not
     * again" also clears the flag; otherwise the client opens at once.
     */
    public View.OnClickListener openMailApp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_WRITE_MAIL)) {
                Alert_Dialog.showDialog(((MainActivity) getContext()).getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_acknowledge, R.layout.dialog_info_body, R.string.dialog_msg_tip_new_mail, new ArrayList<Basic_Dialog.Button>() {{
                    add(new Basic_Dialog.Button(R.string.dialog_notagain, new Runnable() {
                        @Override
                        public void run() {
                            Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_WRITE_MAIL, false);
                            openClient();
                        }
                    }));
                    add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                        @Override
                        public void run() {
                            openClient();
                        }
                    }));
                }}));
            } else openClient();
        }
    };
    //</editor-fold>

    public static class Action {
        /**
         * Codes 0 to 4 follow the same order as the methods of btmBarButtonActions.
         */
        public final static int onCancel = 0;
        public final static int onArchive = 1;
        public final static int onAttach = 2;
        public final static int onClipboard = 3;
        public final static int onShare = 4;
    }

    /**
     * Receives viewer-row taps forwarded by the callback runnables when no Viewer fragment is
     * open; onAttach also comes from the STM row and showInfoToDeleteAtt.
     */
    public interface btmBarButtonActions {
        void onCancel();

        void onArchive();

        public void onAttach();

        void onClipboard();

        void onShare();
    }

    /**
     * Listeners for the mail back arrow; onBack is the only method this bar invokes.
     */
    public interface sclipBarButtonActions {
        void onBack();

        void onPrev();

        void onNext();
    }

    /**
     * Each callback checks action on every run, so a listener set after the row is built still
     * receives the taps.
     */
    protected Runnable callbackCancelAction = new Runnable() {
        @Override
        public void run() {
            if (action != null)
                action.onCancel();
        }
    };

    protected Runnable callbackArchiveAction = new Runnable() {
        @Override
        public void run() {
            if (action != null)
                action.onArchive();
        }
    };

    protected Runnable callbackAttachAction = new Runnable() {
        @Override
        public void run() {
            if (action != null)
                action.onAttach();
        }
    };

    protected Runnable callbackClipboardAction = new Runnable() {
        @Override
        public void run() {
            if (action != null)
                action.onClipboard();
        }
    };

    protected Runnable callbackShareAction = new Runnable() {
        @Override
        public void run() {
            if (action != null)
                action.onShare();
        }
    };



    /**
     * Puts a file on the clipboard. HTML and text files go as their text; any other file goes as a
     * content URI. If no clip is built, the current clipboard is left unchanged.
     */
    public void clipboardAction(WFFile pItem) {
        ClipData clip = null;
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (Ext_Utils.isHtml(pItem.getName()) || Ext_Utils.isText(pItem.getName())) {
            try {
                File file = new File(pItem.getAbsolutePath());
                FileInputStream fip = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fip));

                StringBuilder text = new StringBuilder();
                String line;
                // Reads the whole file line by line and appends "\n" after each line, so the
                // string always ends with a newline.
                while ((line = reader.readLine()) != null)
                    text.append(line + "\n");

                reader.close();
                fip.close();

                // Both HTML and plain text pass through Html.fromHtml in legacy mode, so markup
                // becomes styled text; the clip label is the file's UID.
                clip = ClipData.newPlainText(pItem.getUID(), Html.fromHtml(text.toString(), Html.FROM_HTML_MODE_LEGACY));
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else {
            // Non-text files are offered through the FileProvider authority, so receiving apps
            // read them via a content URI labelled "URI" rather than a file path.
            Uri path = FileProvider.getUriForFile(getContext(), "de.dorrotix.dictanet_1.provider",pItem);
            if (path != null)
                clip = ClipData.newUri(getContext().getContentResolver(), "URI", path);
        }
        if (clip != null)
            clipboard.setPrimaryClip(clip);
    }

    /**
     * Shares a copy of the file under a readable name. The title is used, or the document_name
     * string when the title is empty, plus the original extension. Example: title "Letter" for
     * ".../x.pdf" becomes temp/Letter.pdf with type application/pdf.
     */
    public void shareAction(WFFile pItem) {
        String fileName = pItem.getTitle();
        if (fileName.isEmpty())
            fileName = getContext().getString(R.string.document_name);
        // The extension keeps its leading dot, which is what the switch cases below expect.
        String ext = pItem.getAbsolutePath().substring(pItem.getAbsolutePath().lastIndexOf("."));

        File fileToShare = FileHelper.copy(pItem.getAbsolutePath(), FileManager.temp.getAbsolutePath() + File.separator + fileName + ext);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // Nothing is shared when the copy returns null or the file is missing afterwards.
        if (fileToShare != null && fileToShare.exists()) {
            Uri fileToShareUri = FileProvider.getUriForFile(getContext(), "de.dorrotix.dictanet_1.provider", fileToShare);
            switch (ext) {
                case ".wav":
                    sendIntent.setType("audio/*");
                    break;
                case ".pdf":
                    sendIntent.setType("application/pdf");
                    break;
                case ".txt":
                    sendIntent.setType("text/*");
                    break;
                default:
                    sendIntent.setType("image/*");
                    break;
            }
            sendIntent.putExtra(Intent.EXTRA_STREAM, fileToShareUri);

            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");

            getContext().startActivity(Intent.createChooser(sendIntent, "Share File"));
        }
    }

    /**
     * Text button for viewer rows. Width 0 with weight 1 makes all buttons in a row share its
     * width evenly.
     */
    public static class Viewer_Bar_Button extends Custom_TextView_Typeface {
        private Runnable btnAction;

        public Viewer_Bar_Button(Context context, String text, Runnable action, int drawable_left, int drawable_top, int drawable_right, int drawable_bottom, boolean enabled) {
            super(context);
            setText(text);
            // A drawable id of 0 means no drawable on that side.
            setCompoundDrawablesWithIntrinsicBounds(
                    drawable_left == 0 ? null : AppCompatResources.getDrawable(getContext(), drawable_left),
                    drawable_top == 0 ? null : AppCompatResources.getDrawable(getContext(), drawable_top),
                    drawable_right == 0 ? null : AppCompatResources.getDrawable(getContext(), drawable_right),
                    drawable_bottom == 0 ? null : AppCompatResources.getDrawable(getContext(), drawable_bottom));
            btnAction = action;
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null action makes the click a no-op.
                    if (btnAction != null)
                        btnAction.run();
                }
            });
            setButtonStyle(enabled);
            manageLayoutParams();
        }

        public Viewer_Bar_Button(Context context, int text, Runnable action, int drawable_left, int drawable_top, int drawable_right, int drawable_bottom, boolean enabled) {
            this(context, context.getResources().getString(text), action, drawable_left, drawable_top, drawable_right, drawable_bottom, enabled);
        }

        /**
         * A disabled button is drawn in gray and has setEnabled(false), so its click listener does
         * not fire.
         */
        public void setButtonStyle(boolean enabled) {
            setBackground(null);
            setTypeface(getTypeface(), Typeface.BOLD);
            if (enabled) {
                setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
                setEnabled(true);
            } else {
                setTextColor(ContextCompat.getColor(getContext(), R.color.selector_color_gray_2));
                setEnabled(false);
            }
            // The size is applied in pixels from a dimension resource, so density scaling happens
            // once, inside getDimension.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_15));
            setGravity(Gravity.CENTER);
            setMinimumHeight((int) getResources().getDimension(R.dimen.actionbar_height));
        }

        private void manageLayoutParams() {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1.0f;
            params.gravity = Gravity.CENTER;
            setLayoutParams(params);
        }
    }

    /**
     * A black vertical line, dp_1 wide and as tall as the row, placed between viewer buttons.
     */
    public static class Separator extends View {
        public Separator(Context context) {
            super(context);
            setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
            setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.dp_1), LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Icon button for viewer rows: transparent background, full row height and weight 1, the same
     * share as a text button or spacer.
     */
    public static class Viewer_Bar_Image extends AppCompatImageButton {
        private Runnable btnAction;

        public Viewer_Bar_Image(Context context, Runnable action, int drawable) {
            super(context);
            setImageResource(drawable);
            setBackground(null);
            btnAction = action;
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnAction != null)
                        btnAction.run();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1.0f;
            params.gravity = Gravity.CENTER_VERTICAL;
            setLayoutParams(params);
        }
    }

    /**
     * Empty view with weight 1 that takes a button's share of the row width.
     */
    public static class Spacer extends View {
        public Spacer(Context context) {
            super(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1.0f;
            setLayoutParams(params);
        }
    }

    /**
     * Seek bar with weight 4, four times as wide as a weight-1 item in the same row; its thumb
     * starts as the play icon.
     */
    public static class Viewer_Bar_Record_Progress extends AppCompatSeekBar {
        private Runnable btnAction;

        public Viewer_Bar_Record_Progress(Context context) {
            super(context);
            manageLayoutParams();
            setThumb(AppCompatResources.getDrawable(context, R.drawable.main_screen_act_play_g_vector));
            setOnTouchListener(new View.OnTouchListener() {
                // prevX holds the x of a press that began inside the thumb; Float.MIN_VALUE marks
                // that no such press is pending, and eps is the tolerance for counting a release
                // as a tap.
                float prevX = Float.MIN_VALUE;
                float eps = 0.001f;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Drawable thumb = ((SeekBar) v).getThumb();
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            && event.getX() >= thumb.getBounds().left && event.getX() <= thumb.getBounds().right
                            && event.getRawY() >= thumb.getBounds().top && event.getRawY() >= thumb.getBounds().bottom)
                        prevX = event.getX();

                    // On release inside the thumb at the press's x (within eps), the tap swaps the
                    // thumb icon: the play icon in RECORD mode, the record icon otherwise. prevX
                    // is reset on every release.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (event.getX() >= thumb.getBounds().left && event.getX() <= thumb.getBounds().right
                                && event.getRawY() >= thumb.getBounds().top && event.getRawY() >= thumb.getBounds().bottom
                                && Math.abs(event.getX() - prevX) < eps) {
                            if (AppMode.getMode() == AppMode.RECORD)
                                setThumb(AppCompatResources.getDrawable(v.getContext(), R.drawable.main_screen_act_play_g_vector));
                            else
                                setThumb(AppCompatResources.getDrawable(v.getContext(), R.drawable.main_screen_act_rec_r_vector));
                        }
                        prevX = Float.MIN_VALUE;
                    }
                    // Returns false so the SeekBar still handles the event itself, including
                    // dragging the progress.
                    return false;
                }
            });
        }

        private void manageLayoutParams() {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 4.0f;
            params.gravity = Gravity.CENTER_VERTICAL;
            setLayoutParams(params);
        }
    }
}
