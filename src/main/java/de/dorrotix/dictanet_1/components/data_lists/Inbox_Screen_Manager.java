/*
 * A custom layout that shows the inbox list in the bottom slider and switches between the inbox
 * and its drafts folder. Inflation wires up the drag list, and onFinishInflate starts the first
 * load. Every level change sets actLevel and runs a new Inbox_Async_GetData, which fills
 * data_source and announces the result by broadcast. Clicking the drafts folder row opens the
 * drafts level. Clicking a file item first moves new incoming files to status "1" through
 * translateNewDataToInbox and then decodes the item with Async_DecodeItem.
 */
package de.dorrotix.dictanet_1.components.data_lists;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import de.dorrotix.components.draglistview.DragListView;
import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.custom_slidingdrawer.Vertical_Bottom_SlidingDrawer;
import de.dorrotix.dictanet_1.components.tool_bars.Slider_Btm_Bottom_Action_Bar;
import de.dorrotix.dictanet_1.components.tool_bars.Slider_Btm_Top_Action_Bar;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.WFFile.Params;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;
import de.dorrotix.jHelper.FileHelper;

import java.io.File;
import java.util.ArrayList;

public class Inbox_Screen_Manager extends Data_List_Layout {

    private static final String TAG = "de.dorrotix.dictanet_1.components.data_lists.Inbox_Screen_Manager";

    public static final String ACTUALIZE_INBOX_DATA_LIST = Inbox_Screen_Manager.class.getName() + ".ACTUALIZE_INBOX_DATA_LIST";
    public static final String INBOX_NAVIGATE = Inbox_Screen_Manager.class.getName() + ".INBOX_NAVIGATE";
    public static final String TASK_RESULT = Inbox_Screen_Manager.class.getName() + ".TASK_RESULT";

    /**
     * These level values are passed to Inbox_Async_GetData; DRAFTS is also the side value of the
     * drafts folder row.
     */
    public static final int INBOX = 0;
    public static final int DRAFTS = 1;

    public static Inbox_Screen_Manager instance;
    public int actLevel = INBOX;

    Slider_Btm_Bottom_Action_Bar btm_bar;

    public Inbox_Screen_Manager(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true returns the root, so the static instance refers to the
        // most recently constructed manager.
        instance = (Inbox_Screen_Manager) inflater.inflate(R.layout.inbox_screen_manager_layout, this, true);

        list_frag_container = (RelativeLayout) findViewById(R.id.inbox_files_container);

        mDragListView = (DragListView) findViewById(R.id.inbox_elem_list);
        mDragListView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        mDragListView.setCanDragHorizontally(false);
        mDragListView.setCustomDragItem(new MyDragItem(getContext(), R.layout.viewer_data_item));
        mDragListView.setCanNotDragAboveTopItem(true);

        selectAllBtn = (Button) findViewById(R.id.inbox_select_all);
        btm_bar = (Slider_Btm_Bottom_Action_Bar) findViewById(R.id.inbox_bottom_bar);

        // A tap on the container is forwarded as a click on the right button of MainActivity's
        // bottom slider top bar.
        list_frag_container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).botSliderTopBar.getButton_Right().performClick();
            }
        });

    }

    public void resetLevel() {
        this.actLevel = INBOX;
    }

    public boolean isDeleteMode() {
        // Delete mode is tied to the visibility of the select-all button; actualizeList hides that
        // button, so any reload leaves delete mode.
        return (selectAllBtn.getVisibility() == VISIBLE);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        actualizeList(false);
    }

    public synchronized void actualizeList(boolean actualize_btn){
        // With actualize_btn set, the bottom slider is opened with autoClose before the reload
        // starts.
        if (actualize_btn) {
            Vertical_Bottom_SlidingDrawer.bot_slider.autoClose = true;
            Vertical_Bottom_SlidingDrawer.bot_slider.animateOpen();
        }
        selectAllBtn.setVisibility(GONE);
        // Each call starts a new task for the current actLevel; data_source is replaced when that
        // task's copyElements runs.
        new Inbox_Async_GetData(this, actLevel).execute();
    }

    public void manageAllButtons(boolean force_delete){
        ((Slider_Btm_Top_Action_Bar) ((MainActivity) getContext()).findViewById(R.id.bottom_slider_handle)).goToInbox();
        btm_bar.goToInbox(deletableElements());
        // The top and bottom bars are set to the inbox state whatever actLevel is; delete buttons
        // are then handled on a separate MngDeleteButtons_Thread.
        new MngDeleteButtons_Thread(force_delete).start();
    }

    @Override
    public void onListItemClick(Viewer_Data_Item item_data) {
        manageItem(item_data);
    }

    public void manageItem (Viewer_Data_Item item_data) {
        // Nothing happens for a null item or when external storage is unavailable; the whole
        // if-else below is the body of this if.
        if (item_data != null && FileManager.checkExternalStorageAvailability(getContext()))
            //Is a folder entry
            if (item_data.isDirectory()) {
                // A folder row opens a level only when its side is DRAFTS; other folder rows are
                // ignored.
                if (item_data.getSide() == DRAFTS)
                    goToSecondLevel(DRAFTS);
            }
            else {
                // translateNewDataToInbox returns the same object it was given, possibly with a
                // new path, so item and item_data are one entry.
                Viewer_Data_Item item = translateNewDataToInbox (item_data);
                // Items whose title starts with the contact request subject are still renamed but
                // are not decoded.
                if (!item_data.getTitle().startsWith(
                        getContext().getString(R.string.ca_contact_request_subject))) {
                    Async_DecodeItem async_decodeItem =
                            new Async_DecodeItem(getContext(), item, null, INCOMING_SIDE);
                    async_decodeItem.execute();
                }
            }
    }

    /**
     * If the file exists and has status "0" or "not_found", this renames it and its related files
     * to status "1", updates the item's path and filename, and records the change in the FTP
     * status repository. In all other cases the item comes back unchanged.
     */
    public static Viewer_Data_Item translateNewDataToInbox (Viewer_Data_Item item) {
        WFFile f = new WFFile(item.getFilePath());
        if (f.exists()){
            String fileStatus = f.getFileStatus();
            if (fileStatus.equals("not_found")
                    || fileStatus.equals("0")){
                String new_dir = f.getParent() + File.separator;
                // setFileStatus returns the new file name, which is appended to the parent
                // directory.
                String new_filename = f.setFileStatus("1");
                String new_path = new_dir + new_filename;

                //move also related files
                ArrayList<WFFile> rel_files = f.getRelatedFiles();
                for (WFFile rel_file : rel_files) {
                    // Related files are moved before the main file, each renamed with status "1"
                    // in the same directory.
                    FileHelper.move(rel_file.getAbsolutePath(), new_dir + rel_file.setFileStatus("1"));
                }

                FileHelper.move(f.getAbsolutePath(), new_path);

                item.setFilePath(new_path);
                item.setFilename(new File(new_path).getName());
                // The key is element 1 of Params.getParamValue applied to the new filename; the
                // count is the main file plus its related files, so two attachments give 3.
                Custom_Application.getRepoFTPStatus().upsert(
                        Params.getParamValue(item.getFilename(), "@@91\\$")[1],
                        Integer.valueOf("1"),
                        rel_files.size() + 1
                );
            }
        }
        return item;
    }

    public void goToInbox() {
        hideSecondLevel();
    }

    @Override
    protected void manageTopBar() {
        Slider_Btm_Top_Action_Bar btm_top_bar = (Slider_Btm_Top_Action_Bar) ((MainActivity) getContext()).findViewById(R.id.bottom_slider_handle);
        // The top and bottom bars follow actLevel, so they show the drafts state only at the
        // DRAFTS level.
        if (actLevel != DRAFTS)
            btm_top_bar.goToInbox();
        else
            btm_top_bar.goToDraftFolder();

    }

    @Override
    protected void manageBtmBar() {
        if (actLevel != DRAFTS)
            btm_bar.goToInbox(deletableElements());
        else
            btm_bar.goToDraftFolder(deletableElements());
    }

    @Override
    protected void goToSecondLevel(int level) {
        // Setting the level triggers a full reload of the list for that level.
        actLevel = level;
        actualizeList(false);
    }

    @Override
    protected void hideSecondLevel() {
        actLevel = INBOX;
        actualizeList(false);
    }

}
