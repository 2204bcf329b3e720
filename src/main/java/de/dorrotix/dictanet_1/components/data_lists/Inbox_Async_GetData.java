/*
 * Builds the inbox or drafts list in the background and hands it to an Inbox_Screen_Manager.
 * onPreExecute shows a loading fragment if the bottom slider is open. doInBackground then gathers
 * files from the drafts folder and three incoming folders and keeps one entry per UID. It splits
 * those entries into inbox, incoming and draft lists, publishes a badge update, and sorts and
 * stores the list for the requested level in data_source. onPostExecute removes the loading
 * fragment and broadcasts INBOX_NAVIGATE with the task result, so listeners learn when data_source
 * is ready.
 */
package de.dorrotix.dictanet_1.components.data_lists;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.custom_slidingdrawer.Vertical_Bottom_SlidingDrawer;
import de.dorrotix.dictanet_1.components.custom_view_pager.BaseLayout_ViewPager;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen;
import de.dorrotix.dictanet_1.fragments.Loading_Fragment;
import de.dorrotix.dictanet_1.utils.AppBadge;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

class Inbox_Async_GetData extends Async_GetData {

    private CopyOnWriteArrayList<Viewer_Data_Item> inbox_list;
    /**
     * Holds the incoming items whose status is "0" or "not_found"; only its size is used, as the
     * app badge count.
     */
    private CopyOnWriteArrayList<Viewer_Data_Item> incoming_list;
    private CopyOnWriteArrayList<Viewer_Data_Item> draft_list;
    private Inbox_Screen_Manager mInbox;
    /**
     * Either INBOX or DRAFTS from Inbox_Screen_Manager; it decides which list is sorted and which
     * becomes data_source.
     */
    private int mLevel;

    /**
     * Progress code that onProgressUpdate checks before refreshing the badge.
     */
    private static final int UPDATE_BADGE = 0;

    Inbox_Async_GetData(Inbox_Screen_Manager Inbox_scr, int level) {
        this.mInbox = Inbox_scr;
        this.mLevel = level;
        initLists();
    }

    private void initLists() {
        inbox_list  = new CopyOnWriteArrayList<>();
        draft_list = new CopyOnWriteArrayList<>();
        incoming_list = new CopyOnWriteArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        // The loading fragment is shown only while the bottom slider is open; onPostExecute checks
        // the same condition before removing it.
        if (Vertical_Bottom_SlidingDrawer.bot_slider.isOpened())
            FragmentUtils.show(
                    ((FragmentActivity) mInbox.getContext()).getSupportFragmentManager(),
                    R.id.bottom_slider_content,
                    Loading_Fragment.TAG,
                    Loading_Fragment.newInstance(""),
                    GeneralUtils.LoadingAnimation.NO_ANIM
            );
    }

    @Override
    protected Boolean doInBackground(Void... nothing) {
        try {
            ArrayList<WFFile> file_list = new ArrayList<>();
            ArrayList<String> uids = new ArrayList<>();
            file_list.addAll(getLocalData(FileManager.drafts, uids));
            file_list.addAll(getLocalData(FileManager.in_ftp, uids));
            file_list.addAll(getLocalData(FileManager.in_import, uids));
            file_list.addAll(getLocalData(FileManager.in_mail, uids));
            // Orders all files by the string each one's setTitle("") returns, so the second dedup
            // pass below picks the first non-audio file per UID in that order.
            Collections.sort(file_list, new Comparator<WFFile>() {
                @Override
                public int compare(WFFile fl1, WFFile fl2) {
                    return fl1.setTitle("").compareTo(fl2.setTitle(""));
                }
            });

            //One entry per UID, audio files take precedence
            ArrayList<String> uid_list = new ArrayList<>();
            CopyOnWriteArrayList<Viewer_Data_Item> data_list = new CopyOnWriteArrayList<>();
            for (WFFile f : file_list){
                // First pass: an audio file (.wav, or .wav followed by .cip, .enc or .rmc) claims
                // its UID. Example: UID a with a.txt and a.wav yields one entry, for a.wav, even
                // if a.txt sorts first.
                if ((f.getAbsolutePath().endsWith(".wav.cip") || f.getAbsolutePath().endsWith(".wav.enc") || f.getAbsolutePath().endsWith(".wav.rmc") || f.getAbsolutePath().endsWith(".wav"))
                        && !uid_list.contains(f.getUID())){
                    uid_list.add(f.getUID());
                    data_list.add(new Viewer_Data_Item(f));
                }
            }
            // Second pass: each UID with no audio file gets an entry for its first file in sorted
            // order; these entries follow all audio entries in data_list until sortData runs.
            for (WFFile f : file_list)
                if (!uid_list.contains(f.getUID())) {
                    uid_list.add(f.getUID());
                    data_list.add(new Viewer_Data_Item(f));
                }

            //distribute in the proper category
            for (Viewer_Data_Item i : data_list) {
                WFFile f = new WFFile(i.getFilePath());
                String fileStatus = f.getFileStatus();
                if (f.getRelatedFiles().size() > 0)
                    i.setHasAttachment(true);
                // Status "2" or "3" keeps an incoming item out of the inbox. Status "0" or
                // "not_found" also puts it in incoming_list, so every incoming item is in
                // inbox_list too. Items that are neither incoming nor drafts are dropped.
                if (i.isInIn()){
                    if (!fileStatus.equals("2")
                            && !fileStatus.equals("3"))
                        inbox_list.add(i);
                    if (fileStatus.equals("0")
                            || fileStatus.equals("not_found"))
                        incoming_list.add(i);
                }
                else if(i.isInDrafts()){
                    // Drafts with status "3" are left out, which also keeps them out of the drafts
                    // count on the folder row.
                    if (!fileStatus.equals("3")) {
                        draft_list.add(i);
                    }
                }
            }

            // Hands the badge refresh, which reads incoming_list, to onProgressUpdate before the
            // sort and copy steps.
            publishProgress(UPDATE_BADGE);

            // Sorting must come before copyElements so that the folder row inserted at index 0
            // stays first.
            sortData();
            copyElements();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (progress[0] == UPDATE_BADGE){
            // Casts the context to MainActivity, so the manager must live in that activity. The
            // main screen drag view is refreshed only when the pager shows MAIN_VIEW and the app
            // is in DEFAULT mode.
            AppBadge.setBadge(mInbox.getContext(), incoming_list.size());
            if (((MainActivity) mInbox.getContext()).mPager.getCurrentItem() == BaseLayout_ViewPager.MAIN_VIEW
                    && AppMode.getMode() == AppMode.DEFAULT) {
                Main_Screen main_screen = Main_Container_Fragment.getMainScreenInstance(mInbox.getContext());
                if (main_screen != null)
                    main_screen.actualizeDragView();
            }
        }
    }

    @Override
    protected void sortData() {
        // Only the list for the current level is sorted; the result of sortData(list) is wrapped
        // in a new CopyOnWriteArrayList that replaces the field.
        if (mLevel != Inbox_Screen_Manager.DRAFTS)
            inbox_list = new CopyOnWriteArrayList<>(sortData(inbox_list));
        else
            draft_list = new CopyOnWriteArrayList<>(sortData(draft_list));
    }

    @Override
    protected synchronized void copyElements() {
        if (mInbox != null) {
            if (mLevel != Inbox_Screen_Manager.DRAFTS) {
                // Drafts folder row for the inbox level. DRAFTS (1) is the side value that manageItem
                // checks to open DRAFTS, and the count is the number of listed drafts, which
                // excludes status "3".
                Viewer_Data_Item fake_first_item = new Viewer_Data_Item(
                        mInbox.getContext().getString(R.string.list_folder_drafts),
                        Inbox_Screen_Manager.DRAFTS,
                        draft_list.size(),
                        ""
                );
                inbox_list.add(0, fake_first_item);
                // At the inbox level, data_source is the sorted inbox list with the drafts folder
                // row on top; at the drafts level, it is the sorted drafts list alone.
                mInbox.data_source = inbox_list;
            }
            else
                mInbox.data_source = draft_list;
        }

    }

    @Override
    protected void onPostExecute(final Boolean success) {
        if (Vertical_Bottom_SlidingDrawer.bot_slider.isOpened())
            FragmentUtils.remove(((FragmentActivity) mInbox.getContext()).getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
        // The broadcast is sent whether loading succeeded or not; TASK_RESULT carries the outcome.
        sendNavigationBroadcast(success);
    }

    private void sendNavigationBroadcast(Boolean task_result) {
        Intent i = new Intent(Inbox_Screen_Manager.INBOX_NAVIGATE);
        i.putExtra(Inbox_Screen_Manager.TASK_RESULT, task_result);
        mInbox.getContext().sendBroadcast(i);
    }

}
