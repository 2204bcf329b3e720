/*
 * Base layout for a draggable list of data items whose rows are backed by data_source. It also
 * handles delete selection and opening an item. Subclasses must assign mDragListView and
 * selectAllBtn before this class's onFinishInflate runs, since it dereferences both.
 * toggleSelectBtnVisibility switches delete-selection mode on and off and deletes the marked files
 * when leaving it. Opening an item goes through Async_DecodeItem, which decrypts an encrypted file
 * and asks for a password when decryption fails. It then hands the item to loadDataGotoMainView,
 * which loads it into the sound service and sets up the main screen.
 */
package de.dorrotix.dictanet_1.components.data_lists;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.components.dialog.Info_Dialog;
import de.dorrotix.components.dialog.Input_Dialog;
import de.dorrotix.components.draglistview.DragItem;
import de.dorrotix.components.draglistview.DragListView;
import de.dorrotix.components.draglistview.swipe.ListSwipeHelper;
import de.dorrotix.components.draglistview.swipe.ListSwipeItem;
import de.dorrotix.components.utils.TypefaceUtils;
import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.broadcast_receivers.IncomingCallsListener;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen;
import de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Cmp;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.fragments.Loading_Fragment;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.SecurityUtils;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item_Adapter;
import de.dorrotix.jHelper.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Data_List_Layout extends RelativeLayout {

    public static int INCOMING_SIDE = 0;
    public static int OUTGOING_SIDE = 1;

    public DragListView mDragListView;
    public RelativeLayout list_frag_container;

    protected ArrayList<String[]> barInboxThumbnails;
    /**
     * Handed to each adapter that regenList creates. Being a CopyOnWriteArrayList, its iterators
     * work on a snapshot, so loops here and in MngDeleteButtons_Thread do not fail when the list
     * changes meanwhile.
     */
    protected CopyOnWriteArrayList<Viewer_Data_Item> data_source;

    protected Button selectAllBtn;
    /**
     * Tracks which label the select-all button shows. toggleSelectBtnVisibility resets it to
     * false, so the first click after that selects.
     */
    boolean allSelected = false;

    private Context mContext;


    public Data_List_Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        data_source = new CopyOnWriteArrayList<>();
        barInboxThumbnails = new ArrayList<>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Rows are stacked vertically. Dragging is vertical only, and no item can be dragged above
        // the first row.
        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));

        mDragListView.setCanDragHorizontally(false);
        mDragListView.setCanNotDragAboveTopItem(true);

        // The swipe and drag listeners have empty bodies, so these events trigger nothing beyond
        // the list's own handling.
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
            }
        });

        mDragListView.setDragListCallback(new DragListView.DragListCallbackAdapter() {
        });

        TypefaceUtils.setTypeface_Button(selectAllBtn);
        selectAllBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works on the adapter's current item list, not on data_source. Directories are
                // never marked either way.
                Viewer_Data_Item_Adapter adapter = (Viewer_Data_Item_Adapter)mDragListView.getAdapter();
                CopyOnWriteArrayList<Viewer_Data_Item> list = adapter.getItemList();
                if (allSelected){
                    for (Viewer_Data_Item item : list) {
                        if (!item.isDirectory())
                            item.setSelectedForDelete(false);
                    }
                    selectAllBtn.setText(v.getContext().getString(R.string.document_screen_select_docs));
                }else{
                    for (Viewer_Data_Item item : list) {
                        if (!item.isDirectory())
                            item.setSelectedForDelete(true);
                    }
                    selectAllBtn.setText(v.getContext().getApplicationContext().getString(R.string.document_screen_deselect_docs));
                }

                // The flag flips only after the rows are redrawn, so the next click takes the
                // other branch.
                adapter.notifyDataSetChanged();
                allSelected = !allSelected;
            }
        });
    }

    /**
     * Visible button means selection mode is active. Leaving it deletes every marked non-directory
     * item and hides the checkboxes of the rest, then refreshes a screen manager. Entering it
     * shows checkboxes on all non-directory rows.
     */
    public void toggleSelectBtnVisibility() {
        Viewer_Data_Item_Adapter adapter = (Viewer_Data_Item_Adapter)mDragListView.getAdapter();
        CopyOnWriteArrayList<Viewer_Data_Item> list = adapter.getItemList();
        if (selectAllBtn.getVisibility() == View.VISIBLE) {
            selectAllBtn.setVisibility(View.GONE);
            for (Viewer_Data_Item item : list) {
                if (item.isSelectedForDelete() && !item.isDirectory())
                    item.deleteItem(getContext());
                else
                    item.setSelectedForDeleteVisible(false);

                adapter.notifyDataSetChanged();
            }

            // The last row decides which manager reloads: items in the out or sent folder refresh
            // the outbox, anything else the inbox. The list must hold at least one item here.
            if (list.get(list.size() - 1).isInOut() || list.get(list.size() - 1).isInSent())
                Outbox_Screen_Manager.instance.actualizeList(false);
            else
                Inbox_Screen_Manager.instance.actualizeList(false);

        } else {
            selectAllBtn.setVisibility(View.VISIBLE);
            selectAllBtn.setText(getContext().getString(R.string.document_screen_select_docs));
            for (Viewer_Data_Item item : list) {
                if (!item.isDirectory())
                    item.setSelectedForDeleteVisible(true);
            }
            adapter.notifyDataSetChanged();
        }

        // Both branches reset the flag, so select-all always starts by selecting.
        allSelected = false;
    }

    /**
     * A fresh adapter over data_source is set on every call. The subclass bars are updated even
     * when no list view is attached yet.
     */
    public void regenList() {
        if (data_source == null)
            data_source = new CopyOnWriteArrayList<>();

        if (mDragListView != null) {
            mDragListView.setAdapter(
                    new Viewer_Data_Item_Adapter(
                            data_source,
                            R.layout.viewer_data_item,
                            R.id.vdi_counter_container,
                            false),
                    true);
        }

        manageTopBar();
        manageBtmBar();
    }

    /**
     * Does nothing until both the list view and its adapter exist.
     */
    public void redrawList() {
        if (mDragListView != null && mDragListView.getAdapter() != null)
            mDragListView.getAdapter().notifyDataSetChanged();
    }



    public abstract void onListItemClick(Viewer_Data_Item elem);


    /**
     * check if there is at least one deletable element in the list
     *
     * @return true if there is a deletable element in the list and false if not
     */
    protected boolean deletableElements() {
        // Returns true at the first non-directory element. A null or empty list gives false, as
        // does a list that holds only directories.
        synchronized (this) {
            if (data_source != null && data_source.size() > 0) {
                for (Viewer_Data_Item elem : data_source) {
                    if (!elem.isDirectory())
                        return true;
                }
                return false;
            }
            return false;
        }
    }

    protected abstract void manageTopBar();
    protected abstract void manageBtmBar();
    protected abstract void goToSecondLevel(int level);
    protected abstract void hideSecondLevel();


    /**
     * onBindDragView binds nothing onto the drag view.
     */
    protected static class MyDragItem extends DragItem {
        public MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
        }
    }


    /**
     * Background thread that marks or unmarks all non-directory items and then asks the UI thread
     * to redraw.
     */
    public class MngDeleteButtons_Thread extends Thread {
        private boolean marked_to_delete;

        MngDeleteButtons_Thread(boolean toDel) {
            marked_to_delete = toDel;
        }

        public void run() {
            if (data_source != null && data_source.size() > 0) {
                int size = data_source.size();

                for(int i = 0; i < size; i++) {
                    Viewer_Data_Item item = data_source.get(i);
                    if (!item.isDirectory()) {
                        // The checkbox shows only where the old mark differs from the new one. For
                        // example, with toDel false, an item marked true becomes visible and
                        // unmarked, while an unmarked item stays hidden.
                        item.setSelectedForDeleteVisible(item.isSelectedForDelete() != marked_to_delete);
                        item.setSelectedForDelete(marked_to_delete);
                        data_source.set(i,item);
                    }
                }

                // The adapter refresh must run on the main thread, so redrawList is posted to the
                // main looper instead of being called here.
                new Handler(getContext().getMainLooper()).post(Data_List_Layout.this::redrawList);
            }
        }
    }



    /**
     * Decrypts a list item before it is opened. It shows a loading fragment while working and asks
     * for a password through an input dialog when decryption fails. The context must be a
     * FragmentActivity, and for saving a password a MainActivity. Each retry runs as a new task.
     */
    public static class Async_DecodeItem extends AsyncTask<Void, Integer, Integer> {

        /**
         * SHOW_DIALOG travels only through publishProgress. The other three codes are
         * doInBackground results, so NOT_RUN sharing 0 with SHOW_DIALOG does not mix them up.
         */
        private static final int SHOW_DIALOG = 0;
        private static final int SUCCESS = 1;
        private static final int FAIL = 2;
        private static final int NOT_RUN = 0;

        private int _side;
        private String _pwd;
        private Context _context;
        private Runnable _post;
        private Person _user;
        private Viewer_Data_Item _data_elem;
        Basic_Dialog decodingDialog;

        public Async_DecodeItem(Context context, Viewer_Data_Item data_elem, String pwd, int side) {
            _context = context;
            _data_elem = data_elem;
            _pwd = pwd;
            _side = side;
            _post = null;
        }

        public Async_DecodeItem(Context context, Viewer_Data_Item data_elem, String pwd, int side, Runnable postAction) {
            _context = context;
            _data_elem = data_elem;
            _pwd = pwd;
            _side = side;
            _post = postAction;
        }

        /**
         * Each branch of onPostExecute removes this loading fragment again.
         */
        @Override
        protected void onPreExecute() {
            FragmentUtils.show(
                    ((FragmentActivity)_context).getSupportFragmentManager(),
                    R.id.app_main_container,
                    Loading_Fragment.TAG,
                    Loading_Fragment.newInstance(""),
                    GeneralUtils.LoadingAnimation.NO_ANIM
            );
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Files that are not encrypted return NOT_RUN, and the original item is opened
            // unchanged.
            if (FileHelper.isEncrypted(_data_elem.getFilePath())) {
                WFFile wfFile = new WFFile(_data_elem.getFilePath());

                /*
                if there was already a pwd entered for this uid, no need to look up the sender it has already been done
                 */
                if (Custom_Application.getRepoFilePassword().getData(wfFile.getUID())!=null){
                    // A password already stored for this UID overrides the one passed in. In that
                    // case _user stays null, so the dialog cannot save a password to a person.
                    _pwd = Custom_Application.getRepoFilePassword().getData(wfFile.getUID());
                }else {
                    /*
                    look up the sender and use its general encryption password if none was given
                     */
                    _user = PersonRepo.getPersonByName(wfFile.getSender());
                    if (_pwd == null) {
                        // The sender's general password is used only when the caller gave none.
                        _pwd = _user.getGeneralEncPwd(true);
                    }
                }


                ArrayList<WFFile> file_list = wfFile.getRelatedFiles();
                // The main file joins its related files so that all of them are decrypted with the
                // same password in one call.
                file_list.add(wfFile);

                /*
                try to decrypt the file together with its related files
                 */
                if (SecurityUtils.decryptDataAES256(new ArrayList<>(file_list), _pwd)) {
                    return SUCCESS;
                } else {
                    // The dialog must be created on the UI thread, so it is requested via progress
                    // before FAIL is returned.
                    publishProgress(SHOW_DIALOG);
                    return FAIL;
                }
            } else {
                return NOT_RUN;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (values[0] == SHOW_DIALOG) {
                showDecodingDialog();
            }
        }

        @Override
        protected void onPostExecute(Integer res) {
            switch (res){
                case NOT_RUN:
                    //  nothing to do
                    break;
                case SUCCESS:
                    /*
                    file could be decrypted, use the decrypted one
                     */
                    File decFile = new File(FileManager.temp.getAbsolutePath() + File.separator + _data_elem.getFilename().substring(0, _data_elem.getFilename().length() - 4));
                    // The decrypted copy is looked up in the temp folder under the original name
                    // without its last four characters. For example, "memo.wav.enc" becomes
                    // "memo.wav". Side and attachment flag are carried over to the new item.
                    Viewer_Data_Item new_data_itm = new Viewer_Data_Item(decFile, _data_elem.getSide());
                    new_data_itm.setHasAttachment(_data_elem.hasAttachment());
                    _data_elem = new_data_itm;
                    break;
                // A failed decryption only removes the loading fragment. The password dialog, not
                // this task, continues the flow.
                case FAIL:
                    default:
                        /*
                        file could not be decrypted, a dialog was already shown asking for password
                         */
                        FragmentUtils.remove(
                                ((FragmentActivity)_context).getSupportFragmentManager(),
                                Loading_Fragment.TAG,
                                GeneralUtils.LoadingAnimation.NO_ANIM
                        );
                        return;
            }
            /*
            start mainview with the decrypted data element, or with the original one if it was not encrypted
             */
            loadDataGotoMainView dataGotoMainView = new loadDataGotoMainView(_context, _post);
            dataGotoMainView.execute(_data_elem);

            /**
             * REMOVE LOADING FRAGMENT
             */
            FragmentUtils.remove(
                    ((FragmentActivity)_context).getSupportFragmentManager(),
                    Loading_Fragment.TAG,
                    GeneralUtils.LoadingAnimation.NO_ANIM
            );
        }


        /**
         * The message depends on the item. Outgoing items, those in out or sent, name the
         * recipient. Incoming items from the dummy contact (name matched case-insensitively) get
         * the unknown-sender text. All others name the sender.
         */
        private void showDecodingDialog(){
            String res_text;
            Resources res = _context.getResources();

            /*
            check if it's an outgoing item and show respective msg
             */
            if (_data_elem.isInOut() || _data_elem.isInSent()){
                res_text = String.format(
                        res.getString(R.string.LDS_ACCESS_PWD_SEND),
                        Person.getDisplayName(_context, _data_elem.getContact().getName()));

            }else{

                /*
                check if the contact is the dummy contact and show respective msg
                 */
                if (_data_elem.getContact().getName().equalsIgnoreCase(res.getString(R.string.DUMMY_CONTACT_NAME))){
                    res_text = res.getString(R.string.LDS_ACCESS_PWD_UNKNOWN);
                }
                else{
                    res_text = String.format(
                            res.getString(R.string.LDS_ACCESS_PWD),
                            Person.getDisplayName(_context, _data_elem.getContact().getName()));
                }
            }
            decodingDialog = Input_Dialog.showDialog(
                    ((FragmentActivity) _context).getSupportFragmentManager(),
                    Input_Dialog.newInstance(R.layout.dialog_input_body, -1, res_text, InputType.TYPE_CLASS_TEXT,
                            new ArrayList<Basic_Dialog.Button>() {
                                {
                                    add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                                        @Override
                                        public void run() {
                                            String enteredPwd = ((Input_Dialog) decodingDialog).getInputValue();

                                            // A valid password can be saved to the sender when the
                                            // box is checked, the sender was looked up, and the
                                            // sender is not the dummy person instance. A new task
                                            // then decrypts with it, so entry repeats until
                                            // decryption succeeds or the user cancels.
                                            if (SecurityUtils.pwdValid(enteredPwd)) {
                                                Basic_Dialog.setDismissible(true);
                                                if (((Input_Dialog) decodingDialog).isSavePwdChecked() && _user != null && _user!=PersonRepo.getDummyPerson()) {
                                                    _user.setPass(enteredPwd);
                                                    ((MainActivity) _context).getRepoPerson().updatePass(_user, enteredPwd);
                                                }

                                                Async_DecodeItem async_decodeItem = new Async_DecodeItem(_context, _data_elem, enteredPwd, _side, _post);
                                                async_decodeItem.execute();

                                            } else {
                                                ((Input_Dialog) decodingDialog).setErrorMessage(_context.getString(R.string.LDS_PWD_TO_SHORT));
                                                // An invalid entry shows an error and keeps the
                                                // dialog from being dismissed.
                                                Basic_Dialog.setDismissible(false);
                                            }
                                        }
                                    }));

                                    add(new Basic_Dialog.Button(R.string.dialog_cancel, new Runnable() {
                                        @Override
                                        public void run() {
                                            // Cancel only allows the dialog to close. No item is
                                            // opened.
                                            Basic_Dialog.setDismissible(true);
                                        }
                                    }));
                                }
                            }));

        }
    }



    /**
     * Loads an item into the sound service off the UI thread. Through progress codes it then
     * switches the main screen to play or record mode, shows priority and dossier, and passes
     * attachment files to the main screen. The context must be a MainActivity.
     */
    public static class loadDataGotoMainView extends AsyncTask<Viewer_Data_Item, Integer, Void> {

        private Context mContext;
        private Runnable postAction;
        private Viewer_Data_Item item;
        private ArrayList<WFFile> attachedFiles;

        /**
         * Progress codes dispatched in onProgressUpdate, which runs on the UI thread.
         */
        private static final int ACT_ATTS_FILES = 0;
        private static final int ACT_MAIN_VIEW = 2;
        private static final int ACT_MAIN_VIEW_LOAD_NO_DICTATION = 3;
        private static final int ERROR_OPENING_SOUND_FILE = 4;


        loadDataGotoMainView(Context context, Runnable post) {
            mContext = context;
            postAction = post;
        }


        @Override
        protected Void doInBackground(Viewer_Data_Item... viewer_data_items) {
            item = viewer_data_items[0];

            // When the service accepts the item but reports it as not decoded, nothing is
            // published and attachedFiles stays null.
            if (Sound_Service_Conn.getInstance().getServiceI().loadSoundInterfaceData(item, true)) {
                if (Sound_Service_Conn.getInstance().getServiceI().isDecoded()) {
                    /*
                    the item was decoded and temp files are ready to be shown
                     */
                    Person contact = Sound_Service_Conn.getInstance().getServiceI().getSoundItem().getContact();
                    // The item's contact becomes the selected person before the main view is
                    // shown.
                    if (!PersonRepo.getSelectedPerson().equals(contact)) {
                        PersonRepo.setSelectedPerson(contact);
                    }
                    publishProgress(ACT_MAIN_VIEW);

                    File decFile = FileHelper.create(Sound_Service_Conn.getInstance().getServiceI().getDecFilePath(), FileHelper.FILE);

                    WFFile decodedMainFile = new WFFile(decFile.getAbsolutePath());
                    // Attachments are the related files of the decrypted file, not of the list
                    // item's original path.
                    attachedFiles = decodedMainFile.getRelatedFiles();

                    if (attachedFiles.size() > 0) publishProgress(ACT_ATTS_FILES);
                }
            } else {
                /*
                no dictation could be loaded for the item, show the item and its related files instead
                 */
                File dataFile = FileHelper.create(item.getFilePath(), FileHelper.FILE);
                if (!PersonRepo.getSelectedPerson().equals(item.getContact())) {
                    PersonRepo.setSelectedPerson(item.getContact());
                }
                publishProgress(ACT_MAIN_VIEW_LOAD_NO_DICTATION);

                WFFile mainFile = new WFFile(dataFile.getAbsolutePath());
                attachedFiles = mainFile.getRelatedFiles();

                /*
                Remove any related files that conforms to encrypted dictation types
                This will prevent from trying to load encrypted files as supported file types
                */
                if (attachedFiles.size() == 1) {
                    WFFile onlyRelatedFile = attachedFiles.get(0);

                    if (FileHelper.endsWithIgnoreCase(onlyRelatedFile.getName(), ".wav") ||
                            FileHelper.endsWithIgnoreCase(onlyRelatedFile.getName(), ".wav.rmc") ||
                            FileHelper.endsWithIgnoreCase(onlyRelatedFile.getName(), ".wav.cip") ||
                            FileHelper.endsWithIgnoreCase(onlyRelatedFile.getName(), ".wav.enc")
                    ) {
                        attachedFiles.clear();
                    }
                }

                // After this line the list holds at least the main file, so ACT_ATTS_FILES is
                // always published on this path.
                if (!attachedFiles.contains(mainFile)) attachedFiles.add(mainFile);
                if (attachedFiles.size() > 0) publishProgress(ACT_ATTS_FILES);
            }

            return null;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            switch (values[0]) {
                case ACT_ATTS_FILES:
                    Main_Screen main_screen = Main_Container_Fragment.getMainScreenInstance(mContext);
                    if(main_screen != null)
                        main_screen.loadAttachedPicsFromFiles(attachedFiles);

                    break;
                case ACT_MAIN_VIEW:
                    manageMainView(item);
                    showPrioAndFileNr();

                    // Drafts re-enable swiping in the main pager.
                    if (item.isInDrafts()) {
                        ((MainActivity)mContext).mPager.setUserInputEnabled(true);
                    }

                    break;
                case ACT_MAIN_VIEW_LOAD_NO_DICTATION:
                    manageMainView(item);

                    // Without a loaded dictation the priority comes from the file name, so it is
                    // read before being displayed.
                    readPriorityFromFileName();
                    showPrioAndFileNr();
                    break;

                case ERROR_OPENING_SOUND_FILE:
                    Info_Dialog.showDialog(((FragmentActivity)mContext).getSupportFragmentManager(), Info_Dialog.newInstance(R.string.LOADING_FILE_ERROR, Info_Dialog.DURATION_2000));
                    break;
            }
        }

        private void manageMainView(Viewer_Data_Item item) {
            // Drafts open in record mode, all other items in play mode.
            if (item.isInDrafts()) setPausedStateAfterLoading(AppMode.RECORD);
            else setPausedStateAfterLoading(AppMode.PLAY);

            /*
            actualize visible components; the refresh sets the footer's default buttons, so the
            item's own (answer, forward, read-only fields) come after it
             */
            Main_Container_Fragment.getInstance(mContext).actualizeComp();
            Main_Screen main_screen = Main_Container_Fragment.getMainScreenInstance(mContext);

            if (main_screen != null) {
                main_screen.configActions();
            }
        }

        /**
         * Every step runs only when external storage is available. It keeps the screen on, sets
         * the app mode, shows the record bar, starts the call listener, and closes and locks both
         * sliders.
         */
        void setPausedStateAfterLoading(int mode) {
            MainActivity mainActivity = (MainActivity)mContext;
            if (FileManager.checkExternalStorageAvailability(mainActivity)) {

                mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                AppMode.setMode(mode);

                Record_Bar_Cmp record_bar_cmp = mainActivity.findViewById(R.id.record_bar_bg);
                if (record_bar_cmp != null)
                    record_bar_cmp.initArguments(View.VISIBLE);

                IncomingCallsListener.iCL.startListening(mainActivity);

                // An open slider is animated closed before being locked.
                if (mainActivity.topSlider.isOpened())
                    mainActivity.topSlider.animateClose();

                mainActivity.topSlider.lock();

                if (mainActivity.botSlider.isOpened()) mainActivity.botSlider.animateClose();
                mainActivity.botSlider.lock();
            }
        }


        /**
         * Needs a main screen. The dossier text is set only when the dossier input exists.
         */
        private void showPrioAndFileNr(){
            Main_Screen main_screen = Main_Container_Fragment.getMainScreenInstance(mContext);
            if (main_screen != null) {
                main_screen.setPriority(item.getPriority());
                if (Main_Screen.getDossierInput() != null)
                    Main_Screen.getDossierInput().setText(item.getDossier());
            }
        }

        private void readPriorityFromFileName(){
            String[] tag_info = de.dorrotix.dictanet_1.utils.WFFile.Params.getParamValue(item.getFilePath(), "@@5\\$");
            // The second element returned for the tag is taken as the priority text and converted
            // to the numeric priority.
            item.setPriority(Main_Screen.priStringToInteger(tag_info[1]));
        }

        @Override
        protected void onPostExecute(Void arg0) {
            // Bars are reconfigured and the post action runs only when attachedFiles is null or
            // does not hold exactly one file. For example, a file with no related files leaves
            // attachedFiles as just [mainFile], size 1, so neither happens.
            if (attachedFiles == null || attachedFiles.size() != 1) {
                MainActivity mainActivity = (MainActivity)mContext;
                mainActivity.topActBar.config(mainActivity.mPager.getCurrentItem());
                mainActivity.bottomActBar.config(mainActivity.mPager.getCurrentItem());

                if (postAction != null) postAction.run();
            }
        }
    }
}
