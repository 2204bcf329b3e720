/*
 * Drives the left pager page, which holds a folder and document list in a drag list view and a
 * web-search bar above it. With no selected item, recalculateList builds a root list of fixed
 * rows: the archive, a PDF entry and, when enabled, four e-document folders whose display names
 * live in the mail-item repository under the path's hash code. With an item, it lists that
 * folder's children. manageItem either drills into a folder by changing Mode, the bar configs and
 * the list, or opens a Viewer fragment on the main page, and onBack walks back up. The list view,
 * the last selected item, the search container and the current mode are static, so onCreateView
 * must run before the static list methods take effect, and Mode.init must run before Mode.set.
 */
package de.dorrotix.dictanet_1.components.custom_view_pager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.zxing.integration.android.IntentIntegrator;

import de.dorrotix.components.Custom_EditText_Clearable;
import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.components.dialog.Chooser_Dialog;
import de.dorrotix.components.dialog.Input_Dialog;
import de.dorrotix.components.draglistview.DragItem;
import de.dorrotix.components.draglistview.DragListView;
import de.dorrotix.components.draglistview.swipe.ListSwipeHelper;
import de.dorrotix.components.draglistview.swipe.ListSwipeItem;
import de.dorrotix.components.utils.TypefaceUtils;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.broadcast_receivers.ConnectionStateMonitor;
import de.dorrotix.dictanet_1.components.data_lists.Async_GetData;
import de.dorrotix.dictanet_1.components.tool_bars.BaseLayout_Top_Action_Bar;
import de.dorrotix.dictanet_1.components.tool_bars.Main_Bottom_Action_Bar;
import de.dorrotix.dictanet_1.components.webview.Google_Search_Fragment;
import de.dorrotix.dictanet_1.db_room.db.MailItem;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item_Adapter;
import de.dorrotix.eakte.Scanner;
import de.dorrotix.eakte.preferences.PrefConstants;
import de.dorrotix.jHelper.FileHelper;
import de.dorrotix.jHelper.preferences.SharedPreference;
import de.dorrotix.viewer.Viewer;
import de.dorrotix.viewer.beans.Dummy_Item;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers with the main bottom action bar through the sclipBarButtonActions interface, so that
 * bar's prev, next and back buttons reach this fragment.
 */
public class Left_Container_Fragment extends Fragment
implements Main_Bottom_Action_Bar.sclipBarButtonActions {

    protected static final String TAG = Left_Container_Fragment.class.getName();
    /**
     * Used as the tag on the viewer's select button to mark it as already styled, so styleButton
     * runs at most once per button instance.
     */
    public static final String ACTUALIZE_DOC_DATA_LIST = Left_Container_Fragment.class.getName() + ".ACTUALIZE_DOC_DATA_LIST";

    /**
     * Manage or navigate
     */
    public static class Mode {

        /**
         * Set by init and cast to MainActivity in set, so set throws if it is called before init
         * or with any other context.
         */
        static Context _ctx;
        private static int cur_mode;

        /** Status Folder */
        public static final int FOLDER_LIST = 0;
        /**
         * The modes are consecutive ints counted from FOLDER_LIST = 0: FOLDER_LIST_EDIT = 1,
         * MESSAGE_LIST = 2 and so on up to DOSSIER_VIEW_DOSSIER_DEADLINE = 11, so inserting a
         * constant shifts every later value.
         */
        public static final int FOLDER_LIST_EDIT = FOLDER_LIST + 1;
        /** Status Message */
        public static final int MESSAGE_LIST = FOLDER_LIST_EDIT + 1;
        public static final int MESSAGE_LIST_EDIT = MESSAGE_LIST + 1;
        public static final int MESSAGE_LIST_EDIT_ALL = MESSAGE_LIST_EDIT + 1;
        public static final int MESSAGE_VIEW = MESSAGE_LIST_EDIT_ALL + 1;
        public static final int MESSAGE_VIEW_REC = MESSAGE_VIEW + 1;
        public static final int MESSAGE_VIEW_RPL = MESSAGE_VIEW_REC + 1;
        public static final int DOSSIER_VIEW_DOSSIER = MESSAGE_VIEW_RPL + 1;
        public static final int DOSSIER_VIEW_TRAY = DOSSIER_VIEW_DOSSIER + 1;
        public static final int DOSSIER_VIEW_DOSSIER_APPOINTMENT = DOSSIER_VIEW_TRAY + 1;
        public static final int DOSSIER_VIEW_DOSSIER_DEADLINE = DOSSIER_VIEW_DOSSIER_APPOINTMENT + 1;

        /**
         * Called from onCreateView, so each new view starts in FOLDER_LIST with the pager
         * swipeable, whatever mode was stored before.
         */
        static void init(Context ctx) {
            _ctx = ctx;
            cur_mode = FOLDER_LIST;
        }

        public static int get() {
            return cur_mode;
        }
        /**
         * Only FOLDER_LIST lets the user swipe between pager pages; every other mode locks the
         * pager so a drilled-in list or edit state keeps the page fixed. The pager flag is changed
         * before the mode is stored.
         */
        public static void set(int mode) {
            if (mode == FOLDER_LIST) {
                ((MainActivity) _ctx).mPager.setUserInputEnabled(true);
            } else {
                ((MainActivity) _ctx).mPager.setUserInputEnabled(false);
            }
            cur_mode = mode;
        }
    }

    /**
     * Static so the static recalculateList can show it only in FOLDER_LIST mode; it is reassigned
     * in each addGoogleBar call.
     */
    private static LinearLayout doc_list_google;
    private ImageButton doc_list_google_btn_l;
    /**
     * Its text is copied into the top action bar's search field on every change, and the search
     * buttons read their query from here.
     */
    public static Custom_EditText_Clearable doc_list_google_search;
    /**
     * Tracks whether the viewer's select button last selected or deselected all rows;
     * toggleSelectBtnVisibility resets it to false.
     */
    static boolean allSelected = false;

    public static RelativeLayout rootView;
    /**
     * Holds the rename dialog so its OK runnable can read the entered text and set an error on it
     * after showing.
     */
    Basic_Dialog inputDialog;

    BaseLayout_Top_Action_Bar top_bar;
    Main_Bottom_Action_Bar btm_bar;

    /**
     * Left empty; the method exists only to satisfy the bottom bar interface.
     */
    @Override
    public void onPrev() {
    }

    @Override
    public void onNext() {
    }

    /**
     * Does nothing without a selected item or when the pager is not on the left page. If the
     * current item's parent is the sclip root, it returns to the root list; otherwise it lists the
     * parent folder. Example: item at sclip/A/B has parent sclip/A, not the root, so sclip/A is
     * listed; item at sclip/A has parent sclip, so the root list is rebuilt.
     */
    @Override
    public void onBack() {
        if (null == lastSelectedItem) {
            return;
        }

        if (((MainActivity) getContext()).mPager.getCurrentItem() == BaseLayout_ViewPager.LEFT_VIEW) {
            File cur_folder = new File(lastSelectedItem.getFilePath());

            // recalculate temp folder
            if (cur_folder.getParent().equalsIgnoreCase(FileManager.sclip.getAbsolutePath())) {
                Mode.set(Mode.FOLDER_LIST);
                // Passing null rebuilds the fixed root rows and also clears lastSelectedItem.
                Left_Container_Fragment.recalculateList(getContext(), null);
                top_bar.setDocuments_Config();
                btm_bar.set_Documents_Config();
            } else {
                // Mode is left unchanged on this branch; only the bars and the list follow the
                // parent folder.
                File parent = cur_folder.getParentFile();
                Dummy_Item di = new Viewer_Data_Item(parent);
                top_bar.set_Mail_Dossier_Config(di.getDisplayedName());
                btm_bar.set_Mail_Dossier_Config();
                // Makes the parent the new lastSelectedItem, so repeated back presses climb one
                // level each.
                Left_Container_Fragment.recalculateList(getContext(), di);
            }
        }
    }

    /**
     * Resolves the fragment through the pager adapter's getItem for the left page, so ctx must be
     * the MainActivity whose pager uses a BaseLayout_ViewPager_Adapter, or the casts throw.
     */
    public static Left_Container_Fragment getInstance(Context ctx) {
        return  (Left_Container_Fragment) ((BaseLayout_ViewPager_Adapter) ((MainActivity) ctx).mPager.getAdapter()).getItem(BaseLayout_ViewPager.LEFT_VIEW); // Page 0
    }


    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a static field, so each new view replaces the reference held by the class.
        rootView = (RelativeLayout) inflater.inflate(R.layout.view_pager_left_container, container, false);

        // A long press on the container itself, not on a row, opens the show/hide-all chooser with
        // no item.
        rootView.findViewById(R.id.left_screen_container).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                manageItemLongClick(null);
                return true;
            }
        });
        // A plain tap on the container performs the same action as tapping the top bar's right
        // icon.
        rootView.findViewById(R.id.left_screen_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // TOP_RIGHT
                ((MainActivity) getContext()).topActBar.icon_right.performClick();
            }
        });

        // Mode.init must come before anything calls Mode.set; addGoogleBar and addDragList fill
        // the static fields that recalculateList later needs.
        Mode.init(getContext());
        addGoogleBar(rootView);
        addDragList(rootView);

        // Footer and Top-ActionBar
        top_bar = ((MainActivity) getContext()).topActBar;
        btm_bar = ((MainActivity) getContext()).bottomActBar;
        // Hooking the listener here means the bar's back button calls onBack on the newest
        // fragment instance.
        btm_bar.setSclipButtonActions_Listener(this); // now it is possible to use onNext() and onPrev() function of the Main_Bottom_Action_Bar

        return rootView;
    }

    /**
     * Rebuilds the list for the current lastSelectedItem, which refreshes the archive and folder
     * counters shown in the root rows.
     */
    @Override
    public void onResume() {
        super.onResume();

        // show counter (number of mails)
        Left_Container_Fragment.recalculateList(getContext());
    }

    /**
     * Builds a chooser of actions and shows it. With an item it adds a rename choice for the four
     * e-document sides, plus one visibility choice, and returns true. With null it offers only the
     * visibility choice under the documents title and returns false.
     */
    public boolean manageItemLongClick(final Dummy_Item data_elem) {
        final ArrayList<Basic_Dialog.Choice> content = new ArrayList<>();
        if (null != data_elem) {
            // Only the four e-document folder sides get a rename choice; every other side falls to
            // the empty default.
            switch (((Viewer_Data_Item) data_elem).getSide()) {
            case Viewer_Data_Item.Side.DOC_E_DOSSIER:
            case Viewer_Data_Item.Side.DOC_E_TRAY:
            case Viewer_Data_Item.Side.DOC_E_DOSSIER_APPOINTMENT:
            case Viewer_Data_Item.Side.DOC_E_DOSSIER_DEADLINE:
                content.add(new Basic_Dialog.Choice(getResources().getString(R.string.sclip_folder_rename), new Runnable() {
                    @Override
                    public void run() {
                        // The prompt starts out naming the item but is replaced by a localized
                        // folder label for each of the four sides; the input preset stays the
                        // current displayed name.
                        String msg = String.format(getContext().getString(R.string.sclip_folder_rename_input), data_elem.getDisplayedName());
                        String inputPreset = data_elem.getDisplayedName();
                        switch (((Viewer_Data_Item) data_elem).getSide()) {
                        case Viewer_Data_Item.Side.DOC_E_DOSSIER:
                            msg = String.format(getContext().getString(R.string.sclip_folder_rename_input), getResources().getString(R.string.sclip_folder_dossier));
                            break;
                        case Viewer_Data_Item.Side.DOC_E_TRAY:
                            msg = String.format(getContext().getString(R.string.sclip_folder_rename_input), getResources().getString(R.string.sclip_folder_tray));
                            break;
                        case Viewer_Data_Item.Side.DOC_E_DOSSIER_APPOINTMENT:
                            msg = String.format(getContext().getString(R.string.sclip_folder_rename_input), getResources().getString(R.string.sclip_folder_dossier_appointment));
                            break;
                        case Viewer_Data_Item.Side.DOC_E_DOSSIER_DEADLINE:
                            msg = String.format(getContext().getString(R.string.sclip_folder_rename_input), getResources().getString(R.string.sclip_folder_dossier_deadline));
                            break;
                        default: { }
                        }
                        inputDialog = Input_Dialog.showDialog(
                                ((MainActivity) getContext()).getSupportFragmentManager(),
                                Input_Dialog.newInstance(R.layout.dialog_input_body, -1, msg, inputPreset, 0, new ArrayList<Basic_Dialog.Button>() {
                            {
                                add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty name closes the dialog without changes. A name
                                        // already present in the repository sets an error and
                                        // keeps the dialog open through setDismissible(false).
                                        // Otherwise the item and its repository row are renamed
                                        // and the list is rebuilt; the folder on disk is not
                                        // renamed.
                                        String newName = ((Input_Dialog) inputDialog).getInputValue();
                                        if (!newName.isEmpty()) {
                                            if (null == ((MainActivity) getContext()).getRepoMailItem().findItemByName(newName)) {
                                                data_elem.setDisplayedName(newName);
                                                ((MainActivity) getContext()).getRepoMailItem().updateName(data_elem.getFilePath().hashCode(), newName);
                                                Left_Container_Fragment.recalculateList(getContext());
                                                Basic_Dialog.setDismissible(true);
                                            }
                                            else {
                                                ((Input_Dialog) inputDialog).setErrorMessage(inputDialog.getString(R.string.sclip_folder_rename_error));
                                                Basic_Dialog.setDismissible(false);
                                            }
                                        }
                                        else {
                                            Basic_Dialog.setDismissible(true);
                                        }
                                    }
                                }));
                                add(new Basic_Dialog.Button(R.string.dialog_cancel, new Runnable() {
                                    @Override
                                    public void run() {
                                        Basic_Dialog.setDismissible(true);
                                    }
                                }));
                            }
                        }));
                    }
                }));
                break;
            default: { }
            }
            // Exactly one visibility choice appears: show-all when the list has 0 or 1 rows,
            // hide-all when it has 2 or more.
            if (mDragListView.getAdapter().getItemCount() < 2) {
                content.add(new Basic_Dialog.Choice(getResources().getString(R.string.dokutouch_visibility_options_show_all), new Runnable() {
                    @Override
                    public void run() {
                        setVisibilityAllFolders(true);
                        // Rebuilds the list for the same item so the change is visible right away.
                        Left_Container_Fragment.recalculateList(getContext(), data_elem);
                    }
                }));
            }
            if (mDragListView.getAdapter().getItemCount() > 1) {
                content.add(new Basic_Dialog.Choice(getResources().getString(R.string.dokutouch_visibility_options_hide_all), new Runnable() {
                    @Override
                    public void run() {
                        setVisibilityAllFolders(false);
                        Left_Container_Fragment.recalculateList(getContext(), data_elem);
                    }
                }));
            }

            // The chooser title is the item's displayed name.
            Chooser_Dialog.showDialog(((FragmentActivity) getContext()).getSupportFragmentManager(), Chooser_Dialog.newInstance(data_elem.getDisplayedName(), content));
            return true;
        } else {
            // The no-item path offers the same count-based choice but rebuilds the root list
            // afterwards.
            if (mDragListView.getAdapter().getItemCount() < 2) {
                content.add(new Basic_Dialog.Choice(getResources().getString(R.string.dokutouch_visibility_options_show_all), new Runnable() {
                    @Override
                    public void run() {
                        setVisibilityAllFolders(true);
                        Left_Container_Fragment.recalculateList(getContext(), null);
                    }
                }));
            }
            if (mDragListView.getAdapter().getItemCount() > 1) {
                content.add(new Basic_Dialog.Choice(getResources().getString(R.string.dokutouch_visibility_options_hide_all), new Runnable() {
                    @Override
                    public void run() {
                        setVisibilityAllFolders(false);
                        Left_Container_Fragment.recalculateList(getContext(), null);
                    }
                }));
            }

            Chooser_Dialog.showDialog(((FragmentActivity) getContext()).getSupportFragmentManager(), Chooser_Dialog.newInstance(R.string.bar_title_documents, content));
            return false;
        }
    }

    /**
     * Records the item as lastSelectedItem, even when it is null, then acts by side. The PDF entry
     * shows an info dialog. The four e-document sides first need a stored QR key, then open a
     * valid WF file directly or drill into a non-empty folder. Every other side opens the document
     * at once.
     */
    public void manageItem(Dummy_Item data_elem) {
        lastSelectedItem = data_elem;
        
        if (null != data_elem) {
            MainActivity act = (MainActivity) getContext();
            File cur_folder = new File(data_elem.getFilePath());
            // False when the path is not a directory, cannot be listed or is empty; in that case
            // the folder cases do nothing after the key and direct-file checks.
            boolean has_files = (cur_folder.listFiles() != null && cur_folder.listFiles().length > 0);

            switch (((Viewer_Data_Item) data_elem).getSide()) {
            case Viewer_Data_Item.Side.DOC_E_PDF:
                Alert_Dialog.showDialog(
                        ((MainActivity) getContext()).getSupportFragmentManager(),
                        Alert_Dialog.newInstance(R.string.dialog_header_acknowledge, R.layout.dialog_info_body, R.string.dialog_msg_tip_sclip_documents, new ArrayList<Basic_Dialog.Button>() {
                        {
                            add(new Basic_Dialog.Button(R.string.dialog_further_details, new Runnable() {
                            @Override
                            public void run() {
                                String internetLinkPoste = "https://docs.example/tutorials/mobile-app/desktop-workstation-and-mobile-app.html";
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(internetLinkPoste));
                                getContext().startActivity(browserIntent);
                            }
                        }));
                        // A button with a null runnable just closes the dialog.
                        add(new Basic_Dialog.Button(R.string.dialog_cancel, null));
                        add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                            @Override
                            public void run() {
                                // Confirming turns on the four e-document folders in the root list
                                // and rebuilds it, then prompts for the QR scan if no decryption
                                // key is stored yet.
                                Settings_Manager.getInstance().setDossierButtonVisible(true);
                                Left_Container_Fragment.recalculateList(getContext(), null);
                                String key = SharedPreference.getInstance().getValueString(PrefConstants.QR_CRYPT_KEY);
                                if (key == null) { // QR Scan Dialog for Decryption Key
                                    showDocument_Speechmail_Help();
                                }
                            }
                        }));
                        }
                    })
                );
                break;

                case Viewer_Data_Item.Side.DOC_E_DOSSIER:
                    // QR Code Decription before document is opened
                    String key = SharedPreference.getInstance().getValueString(PrefConstants.QR_CRYPT_KEY);
                    // Without a stored key nothing is opened; the user is sent to the QR scan
                    // prompt instead.
                    if (key == null) { // QR Scan Dialog for Decryption Key
                        showDocument_Speechmail_Help();
                        break;
                    }

                    // Direct opening a document: has a valid file name
                    if (WFFile.isValidFile(new File(data_elem.getFilePath()))) {
                        openDocument(data_elem);
                        break;
                    }
                    if (has_files) {
                        if (WFFile.isValidFile(cur_folder)) {
                            openDocument(data_elem);
                        } else {
                            // Entering from the root list sets this folder's own dossier mode;
                            // entering from any deeper mode sets MESSAGE_LIST. Example: root, tap
                            // dossier gives mode 8; tap a subfolder there gives mode 2.
                            if (Mode.get() == Mode.FOLDER_LIST) {
                                Mode.set(Mode.DOSSIER_VIEW_DOSSIER);
                                top_bar.set_Mail_Dossier_Config(lastSelectedItem.getDisplayedName());
                            } else {
                                Mode.set(Mode.MESSAGE_LIST);
                                top_bar.set_Mail_MessageList_Config(lastSelectedItem.getDisplayedName());
                            }
                            btm_bar.set_Mail_Dossier_Config();
                            // Lists the chosen folder's children and makes it lastSelectedItem.
                            Left_Container_Fragment.recalculateList(getContext(), data_elem);
                        }
                    }
                    break;
                case Viewer_Data_Item.Side.DOC_E_TRAY:
                    // QR Code Decription before document is opened
                    key = SharedPreference.getInstance().getValueString(PrefConstants.QR_CRYPT_KEY);
                    if (key == null) { // QR Scan Dialog for Decryption Key
                        showDocument_Speechmail_Help();
                        break;
                    }

                    // Direct opening a document: has a valid file name
                    if (WFFile.isValidFile(new File(data_elem.getFilePath()))) {
                        openDocument(data_elem);
                        break;
                    }
                    if (has_files) {
                        if (WFFile.isValidFile(cur_folder)) {
                            openDocument(data_elem);
                        } else {
                            if (Mode.get() == Mode.FOLDER_LIST) {
                                Mode.set(Mode.DOSSIER_VIEW_TRAY);
                                top_bar.set_Mail_Dossier_Config(lastSelectedItem.getDisplayedName());
                            } else {
                                Mode.set(Mode.MESSAGE_LIST);
                                top_bar.set_Mail_MessageList_Config(lastSelectedItem.getDisplayedName());
                            }
                            btm_bar.set_Mail_Dossier_Config();
                            Left_Container_Fragment.recalculateList(getContext(), data_elem);
                        }
                    }
                    break;
                case Viewer_Data_Item.Side.DOC_E_DOSSIER_APPOINTMENT:
                    // QR Code Decription before document is opened
                    key = SharedPreference.getInstance().getValueString(PrefConstants.QR_CRYPT_KEY);
                    if (key == null) { // QR Scan Dialog for Decryption Key
                        showDocument_Speechmail_Help();
                        break;
                    }

                    // Direct opening a document: has a valid file name
                    if (WFFile.isValidFile(cur_folder)) {
                        openDocument(data_elem);
                        break;
                    }
                    if (has_files) {
                        if (WFFile.isValidFile(cur_folder)) {
                            openDocument(data_elem);
                        } else {
                            if (Mode.get() == Mode.FOLDER_LIST) {
                                Mode.set(Mode.DOSSIER_VIEW_DOSSIER_APPOINTMENT);
                                top_bar.set_Mail_Dossier_Config(lastSelectedItem.getDisplayedName());
                            } else {
                                Mode.set(Mode.MESSAGE_LIST);
                                top_bar.set_Mail_MessageList_Config(lastSelectedItem.getDisplayedName());
                            }
                            btm_bar.set_Mail_Dossier_Config();
                            Left_Container_Fragment.recalculateList(getContext(), data_elem);
                        }
                    }
                    break;
                case Viewer_Data_Item.Side.DOC_E_DOSSIER_DEADLINE:
                    // QR Code Decription before document is opened
                    key = SharedPreference.getInstance().getValueString(PrefConstants.QR_CRYPT_KEY);
                    if (key == null) { // QR Scan Dialog for Decryption Key
                        showDocument_Speechmail_Help();
                        break;
                    }

                    // Direct opening a document: has a valid file name
                    if (WFFile.isValidFile(cur_folder)) {
                        openDocument(data_elem);
                        break;
                    }
                    if (has_files) {
                        if (WFFile.isValidFile(cur_folder)) {
                            openDocument(data_elem);
                        } else {
                            if (Mode.get() == Mode.FOLDER_LIST) {
                                Mode.set(Mode.DOSSIER_VIEW_DOSSIER_DEADLINE);
                                top_bar.set_Mail_Dossier_Config(lastSelectedItem.getDisplayedName());
                            } else {
                                Mode.set(Mode.MESSAGE_LIST);
                                top_bar.set_Mail_MessageList_Config(lastSelectedItem.getDisplayedName());
                            }
                            btm_bar.set_Mail_Dossier_Config();
                            Left_Container_Fragment.recalculateList(getContext(), data_elem);
                        }
                    }
                    break;
                // Archive rows and any other side skip the folder logic and open in the viewer at
                // once.
                default:
                    openDocument(data_elem);
                    break;
                }
        }
    }

    /**
     * Shows the auto-import tip; OK starts a ZXing QR scan for QR codes only, on camera 0, with
     * beep and barcode image enabled and rotation allowed. The result returns to the activity
     * under Scanner.REQUEST_CODE.
     */
    private void showDocument_Speechmail_Help() {
        Alert_Dialog.showDialog(
            ((MainActivity) getContext()).getSupportFragmentManager(),
            Alert_Dialog.newInstance(R.string.dialog_header_autoimport, R.layout.dialog_info_body, R.string.dialog_msg_tip_autoimport, new ArrayList<Basic_Dialog.Button>() {
                {
                    add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                    @Override
                    public void run() {
                        IntentIntegrator integrator = new IntentIntegrator((MainActivity) getContext());
                        integrator.setDesiredBarcodeFormats("QR_CODE");
                        integrator.setPrompt(getResources().getString(R.string.eakte_msg_qr_scan_prompt));
                        integrator.setCameraId(0);  // Use a specific camera of the device
                        integrator.setBeepEnabled(true);
                        integrator.setBarcodeImageEnabled(true);
                        integrator.setOrientationLocked(false);
                        integrator.setRequestCode(Scanner.REQUEST_CODE);
                        integrator.initiateScan();
                    }
                    }));
                    add(new Basic_Dialog.Button(R.string.dialog_cancel, null));
                }
            })
        );
    }

    /**
     * For the four e-document sides, the viewer is rooted at the temp folder and shown the single
     * chosen file with an empty password, after its status is set to "1". For all other sides, it
     * is rooted at the data folder, uses the owner's password and shows the full getList list. The
     * viewer is then placed in the home container, the pager moves to the main page and both bars
     * are reconfigured.
     */
    private void openDocument(Dummy_Item data_elem) {
        MainActivity act = ((MainActivity)getContext());

        Bundle args = new Bundle();
        CopyOnWriteArrayList<Viewer_Data_Item> list = new CopyOnWriteArrayList<>();
        Viewer_Data_Item vDataItem = ((Viewer_Data_Item)data_elem);
        if (vDataItem.getSide() == Viewer_Data_Item.Side.DOC_E_DOSSIER ||
            vDataItem.getSide() == Viewer_Data_Item.Side.DOC_E_TRAY ||
            vDataItem.getSide() == Viewer_Data_Item.Side.DOC_E_DOSSIER_APPOINTMENT ||
            vDataItem.getSide() == Viewer_Data_Item.Side.DOC_E_DOSSIER_DEADLINE) {
            args.putString(Viewer.ROOT_PATH, FileManager.temp.getAbsolutePath()); // temp == base folder for all unarchived documents
            args.putString(Viewer.DECODE_PWD, ""); // Decoded sclip files are temporary stored
            // Opens the first and only entry of the one-item list, with the side drawer turned
            // off.
            args.putInt(Viewer.OPEN_ITEM, 0);
            args.putBoolean(Viewer.DISABLE_DRAWER, true);

            WFFile doc = new WFFile(data_elem.getFilePath());
            String folder = doc.getParent() + File.separator;
            // setFileStatus returns the new file name; joining it with the parent and a separator
            // gives the target path, for example parent "/t" becomes "/t/" plus the returned name.
            String docAsStatus1 = doc.setFileStatus("1");
            String updatedFilePath = folder + docAsStatus1;
            // The file is moved before the item path is updated, so the single-item list points at
            // the renamed file.
            FileHelper.move(doc.getAbsolutePath(), updatedFilePath); // Mark file as viewed
            data_elem.setFilePath(updatedFilePath);
            list.add(new Viewer_Data_Item(new File(data_elem.getFilePath())));
        }
        else {
            args.putString(Viewer.ROOT_PATH, FileManager.data.getAbsolutePath()); // data == base folder for all archived documents
            args.putString(Viewer.DECODE_PWD, PersonRepo.getOwnerPerson().getGeneralEncPwd(false));
            // The list is rebuilt from the inbox folders, not taken from the tapped row.
            list = getList(vDataItem.getSide());
        }
        
        Viewer.show(
            ((FragmentActivity) getContext()).getSupportFragmentManager(),
            R.id.home_screen_container,
            Viewer.newInstance(act, args, null, new Viewer_Data_Item_Adapter(list, R.layout.viewer_data_item, R.id.vdi_counter_container, false))
        );

        // The viewer is placed in the main page's container, so the pager must move there for it
        // to be seen.
        act.mPager.setCurrentItem(BaseLayout_ViewPager.MAIN_VIEW);
        
        // The second argument tells the top bar whether the opened list has any entries.
        act.topActBar.set_Archive_Config(vDataItem.getTitle(), (list.size() > 0));
        act.bottomActBar.set_Documents_Config();
    }

    /**
     * Static so the static recalculateList and actualize helpers can reach it; it stays null until
     * addDragList runs, and recalculateList returns early while it is null.
     */
    static DragListView mDragListView;

    /**
     * Sets up a vertical list that drags only vertically, uses a custom drag view and keeps items
     * from being dropped above the first row; the swipe listener methods are left empty.
     */
    private void addDragList(@NonNull View v) {
        mDragListView = v.findViewById(R.id.left_screen_data_list);
        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mDragListView.setCanDragHorizontally(false);
        mDragListView.setCustomDragItem(new MyDragItem(getContext(), R.layout.viewer_data_item));
        mDragListView.setCanNotDragAboveTopItem(true);

        mDragListView.setSwipeListener(new ListSwipeHelper.OnSwipeListenerAdapter() {
            @Override
            public void onItemSwipeStarted(ListSwipeItem item) {
            }

            @Override
            public void onItemSwipeEnded(ListSwipeItem item, ListSwipeItem.SwipeDirection swipedDirection) {
            }

            @Override
            public void onItemReset() {
            }
        });

        mDragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
                super.onItemDragStarted(position);
                // Each drag start installs an empty invalid-position list, so no row position is
                // excluded as a drop target.
                CopyOnWriteArrayList<Integer> touch_zone = new CopyOnWriteArrayList<Integer>();
                mDragListView.setInvalidDragPositions(touch_zone);
            }
        });

        // Installs the adapter's default callbacks, without overriding any.
        mDragListView.setDragListCallback(new DragListView.DragListCallbackAdapter(){});
    }

    /**
     * The drag view is inflated from the row layout, but onBindDragView copies nothing from the
     * pressed row, so the dragged view keeps the layout's defaults.
     */
    private static class MyDragItem extends DragItem {
        public MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
        }
    }

    /**
     * The folder or item the list currently shows; null means the root list. manageItem and
     * recalculateList overwrite it, and onBack and deleteItemFromList read it.
     */
    public static Dummy_Item lastSelectedItem;

    /**
     * Wires the search field and both buttons. The IME search key and the right button both
     * delegate to the left button, text edits are mirrored into the top bar, and focusing shows an
     * info tip until the user picks "not again".
     */
    private void addGoogleBar(@NonNull RelativeLayout ui_container) {
        doc_list_google = ui_container.findViewById(R.id.left_screen_google_container);
        // Leading => Search
        doc_list_google_btn_l = ui_container.findViewById(R.id.left_screen_google_btn_l);
        doc_list_google_btn_l.setImageResource(R.drawable.ic_search_vector);
        // Search String
        doc_list_google_search = ui_container.findViewById(R.id.left_screen_google_search);
        // -> Trailing button for google:www.google.com
        ImageButton doc_list_google_btn_r = ui_container.findViewById(R.id.left_screen_google_btn_r);
        doc_list_google_btn_r.setImageResource(R.drawable.ic_google_vector);

        doc_list_google_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Returning true consumes only the search action; other editor actions go on
                    // to default handling.
                    doc_list_google_btn_l.performClick();
                    return true;
                }
                else {
                    return false;
                }
            }
        });

        doc_list_google_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String t = s.toString();
                if (getContext() != null && ((MainActivity) getContext()).topActBar != null) {
                    Custom_EditText_Clearable topBar_google_search = ((MainActivity) getContext()).topActBar.google_search;
                    // Skips setText when the top field already holds the same text, which also
                    // stops repeated copying if that field mirrors its text back.
                    if (!t.equals(topBar_google_search.getText().toString())) {
                        topBar_google_search.setText(s.toString());
                    }
                }
            }
        });
        
        doc_list_google_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (hasFocus) {
                    // The tip shows on each focus gain while this setting stays on.
                    if (Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_GOOGLE_SEARCH)) {
                        Alert_Dialog.showDialog(
                            ((MainActivity) getContext()).getSupportFragmentManager(),
                            Alert_Dialog.newInstance(R.string.dialog_header_highlight, R.layout.dialog_info_body, R.string.dialog_msg_tip_google_search, new ArrayList<Basic_Dialog.Button>() {
                                {
                                    add(new Basic_Dialog.Button(R.string.dialog_notagain, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Turns the tip off for good, then shows the keyboard as
                                        // the OK choice does.
                                        Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_GOOGLE_SEARCH, false);
                                        // The keyboard is requested 500 ms later rather than at
                                        // once, giving the dialog time to close first.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                GeneralUtils.showSoftKeyboard(v);
                                            }
                                        }, 500);
                                    }
                                    }));
                                    add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                                    @Override
                                    public void run() {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                GeneralUtils.showSoftKeyboard(v);
                                            }
                                        }, 500);
                                    }
                                    }));
                                }
                            })
                        );
                    }
                }
            }
        });

        doc_list_google_btn_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View l_view) {
                // An empty query only focuses the field, and no connection shows an error.
                // Otherwise the keyboard is hidden, the pager moves to the main page, and an
                // existing search fragment found by tag is reused before a new one is created.
                if (doc_list_google_search.getText().toString().isEmpty()) {
                    doc_list_google_search.requestFocus();
                    return;
                } else if (ConnectionStateMonitor.STATUS == ConnectionStateMonitor.TYPE_NOT_CONNECTED) {
                    Alert_Dialog.showDialog(
                        ((FragmentActivity) getContext()).getSupportFragmentManager(),
                        Alert_Dialog.newInstance(R.string.dialog_header_error, R.layout.dialog_info_body, R.string.dialog_msg_no_data_connection, null)
                    );
                    return;
                }

                GeneralUtils.hideSoftKeyboard(doc_list_google_search);

                ((MainActivity) getContext()).mPager.setCurrentItem(BaseLayout_ViewPager.MAIN_VIEW);

                Fragment f = ((MainActivity) getContext()).getSupportFragmentManager().findFragmentByTag(Google_Search_Fragment.TAG);
                if (f == null) {
                    FragmentUtils.show(
                        ((MainActivity) getContext()).getSupportFragmentManager(),
                        R.id.home_screen_container,
                        Google_Search_Fragment.TAG,
                        Google_Search_Fragment.newInstance("https://www.google.com/search?q=" + Uri.encode(doc_list_google_search.getText().toString())),
                        GeneralUtils.LoadingAnimation.FROM_TOP
                    );
                } else {
                    ((Google_Search_Fragment) f).loadUrl("https://www.google.com/search?q=" + Uri.encode(doc_list_google_search.getText().toString()));
                }
                ((MainActivity) getContext()).topActBar.google_search.setText(doc_list_google_search.getText().toString());
            }
        });

        doc_list_google_btn_r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View r_view) {
                doc_list_google_btn_l.performClick();
            }
        });
    }

    /**
     * Reads WF files from the ftp, import and mail inbox folders, unless list_type is 10, in which
     * case the result is empty. Only files with status "2" are kept, and each UID appears once: a
     * first pass takes .wav or .wav.enc files, a second pass adds other files for UIDs not yet
     * seen. Example: UID A with a.wav and a.pdf keeps a.wav only.
     */
    public static CopyOnWriteArrayList<Viewer_Data_Item> getList(int list_type) {
        ArrayList<WFFile> archive = new ArrayList<>();
        // Only passed to getLocalData; its contents are not read here.
        ArrayList<String> unused = new ArrayList<>();

        if (list_type != 10) {
            archive.addAll(Async_GetData.getLocalData(FileManager.in_ftp, unused));
            archive.addAll(Async_GetData.getLocalData(FileManager.in_import, unused));
            archive.addAll(Async_GetData.getLocalData(FileManager.in_mail, unused));
        }

        ArrayList<String> processed_uids = new ArrayList<>();
        CopyOnWriteArrayList<Viewer_Data_Item> viewer_data = new CopyOnWriteArrayList<>();
        for (WFFile file : archive) {
            if (file.getFileStatus().equals("2") && (file.getAbsolutePath().endsWith(".wav.enc") || file.getAbsolutePath().endsWith(".wav"))) {
                String uid = file.getUID();
                if (!processed_uids.contains(uid)) {
                    processed_uids.add(uid);
                    viewer_data.add(new Viewer_Data_Item(file));
                }
            }
        }

        // This pass only fills in UIDs that had no audio file in the first pass.
        for (WFFile file : archive) {
            if (file.getFileStatus().equals("2")) {
                String uid = file.getUID();
                if (!processed_uids.contains(uid)) {
                    processed_uids.add(uid);
                    viewer_data.add(new Viewer_Data_Item(file));
                }
            }
        }

        // The sorted result is copied into a new CopyOnWriteArrayList for the viewer adapter.
        return new CopyOnWriteArrayList<>(Async_GetData.sortData(viewer_data));
    }

    /**
     * Shows the delete checkboxes on every row unless the mode is MESSAGE_LIST, then redraws the
     * list.
     */
    public void actualize() {
        Viewer_Data_Item_Adapter adapter = (Viewer_Data_Item_Adapter) mDragListView.getAdapter();

        for (Viewer_Data_Item data_elem : adapter.getItemList()) {
            data_elem.setSelectedForDeleteVisible(Mode.get() != Mode.MESSAGE_LIST);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks every row, directories included, and switches to MESSAGE_LIST_EDIT_ALL when selecting
     * or MESSAGE_LIST_EDIT when clearing.
     */
    public void selectAll(boolean selected) {
        Viewer_Data_Item_Adapter adapter = (Viewer_Data_Item_Adapter) mDragListView.getAdapter();
        for (Viewer_Data_Item data_elem : adapter.getItemList()) {
            data_elem.setSelectedForDelete(selected);
        }
        Mode.set(selected ? Mode.MESSAGE_LIST_EDIT_ALL : Mode.MESSAGE_LIST_EDIT);
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes each selected non-directory row and hides the checkbox on the rest. If the current
     * folder is then empty or unlistable, it steps back, and steps back again if the parent is
     * empty too; otherwise it rebuilds the current list. lastSelectedItem must be non-null here.
     */
    public void deleteItemFromList() {
        Viewer_Data_Item_Adapter adapter = (Viewer_Data_Item_Adapter) mDragListView.getAdapter();
        for (Viewer_Data_Item data_elem : adapter.getItemList()) {
            if (data_elem.isSelectedForDelete() && !data_elem.isDirectory()) {
                data_elem.deleteItem(getContext());
            } else {
                data_elem.setSelectedForDeleteVisible(false);
            }
            adapter.notifyDataSetChanged();
        }

        File in_branch = new File(lastSelectedItem.getFilePath());
        // list() returns null for a path that is gone or not a directory, and that case is treated
        // like an empty folder.
        if (in_branch.list() == null || in_branch.list().length == 0) {
            onBack();
            // This reads the parent of the original folder, not of the item the first onBack
            // selected.
            if (in_branch.getParentFile().list().length == 0) {
                onBack();
            }
        } else {
            recalculateList(getContext());
        }
    }

    /**
     * Rebuilds the list for the current item, keeping lastSelectedItem as it is.
     */
    public static void recalculateList(Context ctx) {
        recalculateList(ctx, lastSelectedItem);
    }

    /**
     * @param ctx - The application context
     * @param data_elem - A Dummy_Item data item for the viewer or null to set all initial values
     */
    public static void recalculateList(Context ctx, @Nullable Dummy_Item data_elem) {
        // Stored before the null check on the list view, so the selection is recorded even before
        // the view exists.
        lastSelectedItem = data_elem;
        if (mDragListView == null) {
            return;
        }
        CopyOnWriteArrayList<Viewer_Data_Item> list = new CopyOnWriteArrayList<>();
        if (data_elem == null) {
            // The root list always has the archive row, counted by getArchiveCounter, and the PDF
            // row with size -1. The four e-document rows are added only while the dossier button
            // setting is on.
            list.add(new Viewer_Data_Item(ctx.getString(R.string.list_folder_archive), Viewer_Data_Item.Side.DOC_ARCHIVE, getArchiveCounter(), ""));

            Viewer_Data_Item data_elem_eDoc_pdf = new Viewer_Data_Item(ctx.getString(R.string.sclip_folder_pdf), Viewer_Data_Item.Side.DOC_E_PDF, -1, "");
            data_elem_eDoc_pdf.setDisplayedName(ctx.getString(R.string.sclip_folder_pdf));
            data_elem_eDoc_pdf.setTitle(ctx.getString(R.string.sclip_folder_pdf));
            list.add(data_elem_eDoc_pdf);

            if (Settings_Manager.getInstance().isDossierButtonVisible()) {
                // The row's count comes from getCount, which gives -1 when the folder cannot be
                // listed.
                Viewer_Data_Item data_elem_eDoc = new Viewer_Data_Item(FileManager.e_doc_dossier.getAbsolutePath(), Viewer_Data_Item.Side.DOC_E_DOSSIER, getCount(FileManager.e_doc_dossier), "");
                list.add(data_elem_eDoc);
                MailItem mailItem = ((MainActivity) ctx).getRepoMailItem().getItem(data_elem_eDoc.getFilePath().hashCode());
                // A missing repository row is created with the default name; an existing one
                // supplies the stored name as both the displayed name and the title.
                if (null == mailItem) {
                    ((MainActivity) ctx).getRepoMailItem().insert(getMailItem(data_elem_eDoc));
                } else {
                    data_elem_eDoc.setDisplayedName(mailItem.getMsgName());
                    data_elem_eDoc.setTitle(mailItem.getMsgName());
                }

                data_elem_eDoc = new Viewer_Data_Item(FileManager.e_doc_tray.getAbsolutePath(), Viewer_Data_Item.Side.DOC_E_TRAY, getCount(FileManager.e_doc_tray), "");
                list.add(data_elem_eDoc);
                mailItem = ((MainActivity) ctx).getRepoMailItem().getItem(data_elem_eDoc.getFilePath().hashCode());
                if (null == mailItem) {
                    ((MainActivity) ctx).getRepoMailItem().insert(getMailItem(data_elem_eDoc));
                } else {
                    data_elem_eDoc.setDisplayedName(mailItem.getMsgName());
                    data_elem_eDoc.setTitle(mailItem.getMsgName());
                }

                data_elem_eDoc = new Viewer_Data_Item(FileManager.e_doc_dossier_appointment.getAbsolutePath(), Viewer_Data_Item.Side.DOC_E_DOSSIER_APPOINTMENT, getCount(FileManager.e_doc_dossier_appointment), "");
                list.add(data_elem_eDoc);
                mailItem = ((MainActivity) ctx).getRepoMailItem().getItem(data_elem_eDoc.getFilePath().hashCode());
                if (null == mailItem) {
                    ((MainActivity) ctx).getRepoMailItem().insert(getMailItem(data_elem_eDoc));
                } else {
                    data_elem_eDoc.setDisplayedName(mailItem.getMsgName());
                    data_elem_eDoc.setTitle(mailItem.getMsgName());
                }

                data_elem_eDoc = new Viewer_Data_Item(FileManager.e_doc_dossier_deadline.getAbsolutePath(), Viewer_Data_Item.Side.DOC_E_DOSSIER_DEADLINE, getCount(FileManager.e_doc_dossier_deadline), "");
                list.add(data_elem_eDoc);
                mailItem = ((MainActivity) ctx).getRepoMailItem().getItem(data_elem_eDoc.getFilePath().hashCode());
                if (null == mailItem) {
                    ((MainActivity) ctx).getRepoMailItem().insert(getMailItem(data_elem_eDoc));
                } else {
                    data_elem_eDoc.setDisplayedName(mailItem.getMsgName());
                    data_elem_eDoc.setTitle(mailItem.getMsgName());
                }
            }

            mDragListView.setAdapter(new Viewer_Data_Item_Adapter(list, R.layout.viewer_data_item, R.id.vdi_counter_container, false), true);
        }
        else {
            // Folders outside the known dossier roots are treated as dossier
            int type = Viewer_Data_Item.Side.DOC_E_DOSSIER;
            // The child type is picked by a case-insensitive prefix match of this folder's path
            // against the four roots, tried in order, so the first match wins. Example: a path
            // under e_doc_tray gives DOC_E_TRAY.
            File cur_folder = new File(data_elem.getFilePath());
            if (cur_folder.listFiles() != null) {
                if (FileHelper.startsWithIgnoreCase(cur_folder.getAbsolutePath(), FileManager.e_doc_dossier.getAbsolutePath())) {
                    type = Viewer_Data_Item.Side.DOC_E_DOSSIER;
                }
                else if (FileHelper.startsWithIgnoreCase(cur_folder.getAbsolutePath(), FileManager.e_doc_tray.getAbsolutePath())) {
                    type = Viewer_Data_Item.Side.DOC_E_TRAY;
                }
                else if (FileHelper.startsWithIgnoreCase(cur_folder.getAbsolutePath(), FileManager.e_doc_dossier_appointment.getAbsolutePath())) {
                    type = Viewer_Data_Item.Side.DOC_E_DOSSIER_APPOINTMENT;
                }
                else if (FileHelper.startsWithIgnoreCase(cur_folder.getAbsolutePath(), FileManager.e_doc_dossier_deadline.getAbsolutePath())) {
                    type = Viewer_Data_Item.Side.DOC_E_DOSSIER_DEADLINE;
                }

                // Every child row inherits the folder's type; for directories the size is set to
                // the number of direct entries.
                for (File folder : cur_folder.listFiles()) {
                    Viewer_Data_Item data_element = new Viewer_Data_Item(folder, type);
                    if (folder.isDirectory() && null != folder.list()) {
                        data_element.setSize(folder.list().length);
                    }
                    list.add(data_element);
                }

                mDragListView.setAdapter(new Viewer_Data_Item_Adapter(list, R.layout.viewer_data_item, R.id.vdi_counter_container, false), true);
            }
            else {
                // An unlistable path resets the mode to FOLDER_LIST but leaves the old adapter in
                // place.
                Mode.set(Mode.FOLDER_LIST);
            }
        }
        // The search bar shows only in FOLDER_LIST, hiding it whenever a folder's contents or an
        // edit mode is active.
        if (Mode.get() == Mode.FOLDER_LIST) {
            doc_list_google.setVisibility(View.VISIBLE);
        } else {
            doc_list_google.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the number of direct entries, 0 for an empty folder and -1 when listFiles returns
     * null, as it does for a missing path or a plain file.
     */
    private static int getCount(@NonNull File cur_folder) {
        File[] files = cur_folder.listFiles();
        int count = -1;
        if (files != null) {
            count = files.length;
        }
        return count;
    }

    private static MailItem getMailItem(@NonNull Viewer_Data_Item data_elem_eDoc) {
        // The key is the path's hash code, matching the lookups in recalculateList and the rename
        // handler; the two -1 arguments are passed as given.
        return new MailItem(data_elem_eDoc.getFilePath().hashCode(), -1, -1, data_elem_eDoc.getDisplayedName());
    }

    /**
     * Counts the distinct UIDs of valid WF files with status "2" under the inbox root. Counting
     * happens inside the filter; its return value only decides what listFilesRecursive collects,
     * and that collection is discarded. Example: two status "2" files sharing a UID count as 1.
     */
    private static int getArchiveCounter() {
        ArrayList<String> processed_uids = new ArrayList<>();
        FileHelper.listFilesRecursive(FileManager.in, new FileFilter() {
            @Override
            public boolean accept(File child_pathname) {
                if (child_pathname.isDirectory()) return true;

                if (WFFile.isValidFile(child_pathname)) {
                    WFFile file = new WFFile(child_pathname.getAbsolutePath());
                    if (file.getFileStatus().equals("2")) {
                        String uid = file.getUID();
                        if (!processed_uids.contains(uid)) {
                            processed_uids.add(uid);
                        }
                    }
                }

                return false;
            }
        }, FileHelper.INFINITE);
        return processed_uids.size();
    }

    /**
     * Works on the viewer's list and select button in the activity and does nothing if either is
     * absent. A visible button is hidden, its selected non-directory rows are deleted, and the
     * viewer reloads the archive list. A hidden button is shown, with checkboxes on non-directory
     * rows. Either way the select-all state and the label are reset.
     */
    public static void toggleSelectBtnVisibility(Context ctx) {
        MainActivity act = (MainActivity)ctx;
        DragListView viewer_elem_list = act.findViewById(R.id.viewer_elem_list);
        Button b = act.findViewById(R.id.viewer_elem_btn);

        if (viewer_elem_list == null || b == null) {
            return;
        }

        // The tag set at the end of styleButton marks a button as already styled, so the click
        // listener is attached only once.
        if (b.getTag() == null) {
            styleButton(ctx, b);
        }

        Viewer_Data_Item_Adapter adapter = (Viewer_Data_Item_Adapter) viewer_elem_list.getAdapter();
        CopyOnWriteArrayList<Viewer_Data_Item> list = adapter.getItemList();

        if (b.getVisibility() == View.VISIBLE) {
            b.setVisibility(View.GONE);

            for (Viewer_Data_Item data_elem : list) {
                if (data_elem.isSelectedForDelete() && !data_elem.isDirectory()) {
                    data_elem.deleteItem(ctx);
                } else {
                    data_elem.setSelectedForDeleteVisible(false);
                }
                adapter.notifyDataSetChanged();
            }

            // The Viewer is looked up by its tag and must be present, since openNew_List is called
            // on it without a null check.
            Viewer vr = (Viewer) act
                .getSupportFragmentManager()
                .findFragmentByTag(Viewer.TAG);

            CopyOnWriteArrayList<Viewer_Data_Item> recalculated_list = getList(Viewer_Data_Item.Side.DOC_ARCHIVE);
            vr.openNew_List(
                null, new Viewer_Data_Item_Adapter(recalculated_list, R.layout.viewer_data_item, R.id.vdi_counter_container, false), FileManager.data.getAbsolutePath());
            // The top bar shows the archive title and whether the reloaded list has any entries.
            act.topActBar.set_Archive_Config(act.getString(R.string.list_folder_archive), (recalculated_list.size() > 0));
        } else {
            b.setVisibility(View.VISIBLE);
            for (Viewer_Data_Item data_elem : list) {
                if (!data_elem.isDirectory()) {
                    data_elem.setSelectedForDeleteVisible(true);
                }
            }

            adapter.notifyDataSetChanged();
        }

        allSelected = false;
        b.setText(R.string.document_screen_select_docs);
    }

    /**
     * Sizes the button to the action bar height, styles it and attaches a click listener. Each
     * click selects or clears all non-directory rows of the current viewer list, swaps the label
     * to match and flips allSelected.
     */
    private static void styleButton(@NonNull final Context ctx, @NonNull Button b) {
        ViewGroup.LayoutParams layoutParams = b.getLayoutParams();
        layoutParams.height = (int) ctx.getResources().getDimension(R.dimen.actionbar_height);
        b.setLayoutParams(layoutParams);
        b.setBackgroundResource(R.drawable.rect_shape_white_border_black_top);
        b.setText(R.string.document_screen_select_docs);
        TypefaceUtils.setTypeface_Button(b);

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list view is looked up on every click, so the listener follows whatever list
                // the viewer currently shows.
                DragListView mDragListView = ((MainActivity) ctx).findViewById(R.id.viewer_elem_list);
                Viewer_Data_Item_Adapter adapter = (Viewer_Data_Item_Adapter) mDragListView.getAdapter();
                CopyOnWriteArrayList<Viewer_Data_Item> list = adapter.getItemList();

                if (allSelected) {
                    for (Viewer_Data_Item data_elem : list) {
                        if (!data_elem.isDirectory()) {
                            data_elem.setSelectedForDelete(false);
                        }
                    }
                    ((Button) v).setText((v.getContext()).getString(R.string.document_screen_select_docs));
                } else {
                    for (Viewer_Data_Item data_elem : list) {
                        if (!data_elem.isDirectory()) {
                            data_elem.setSelectedForDelete(true);
                        }
                    }
                    ((Button) v).setText((v.getContext().getApplicationContext()).getString(R.string.document_screen_deselect_docs));
                }
                adapter.notifyDataSetChanged();

                // The flag flips after the rows are updated, so the next click does the opposite.
                allSelected = !allSelected; // Toggle select status
            }
        });

        b.setTag(ACTUALIZE_DOC_DATA_LIST);
    }

    /**
     * Only stores the flag in the settings; the callers rebuild the list afterwards.
     */
    private void setVisibilityAllFolders(boolean visible) {
        Settings_Manager.getInstance().setDocBoxDropboxVisible(visible);
    }
}
