/*
 * Builds the outbox or sent list in the background for an Outbox_Screen_Manager, along the same
 * path as the inbox loader. doInBackground reads the sent and outgoing folders and keeps one entry
 * per UID, taking audio files first. It splits the entries into outbox and sent lists, then sorts
 * and stores the list for mLevel in data_source. onPostExecute removes the loading fragment if the
 * top slider is open and broadcasts OUTBOX_NAVIGATE with the task result.
 */
package de.dorrotix.dictanet_1.components.data_lists;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.components.custom_slidingdrawer.Vertical_Top_SlidingDrawer;
import de.dorrotix.dictanet_1.fragments.Loading_Fragment;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class Outbox_Async_GetData extends Async_GetData {

    private CopyOnWriteArrayList<Viewer_Data_Item> outbox_list;
    private CopyOnWriteArrayList<Viewer_Data_Item> sent_list;
    private Outbox_Screen_Manager mOutbox;
    private int mLevel;

    public Outbox_Async_GetData (Outbox_Screen_Manager instance, int mLevel) {
        this.mOutbox = instance;
        this.mLevel = mLevel;
        initLists();
    }

    private void initLists() {
        this.outbox_list = new CopyOnWriteArrayList<>();
        this.sent_list = new CopyOnWriteArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        Vertical_Top_SlidingDrawer.top_slider.isOpened();
    }

    @Override
    protected Boolean doInBackground(Void... nothing) {
        try {
            ArrayList<WFFile> file_list = new ArrayList<>();
            ArrayList<String> uids = new ArrayList<>();
            // Files are not sorted before deduplication, so for a UID without audio the first file
            // in folder order wins: sent mail, sent FTP, outgoing mail, then outgoing FTP.
            file_list.addAll(getLocalData(FileManager.sent_mail, uids));
            file_list.addAll(getLocalData(FileManager.sent_ftp, uids));

            file_list.addAll(getLocalData(FileManager.out_mail, uids));
            file_list.addAll(getLocalData(FileManager.out_ftp, uids));

            //One entry per UID, audio files take precedence
            ArrayList<String> uid_list = new ArrayList<>();
            CopyOnWriteArrayList<Viewer_Data_Item> data_list = new CopyOnWriteArrayList<>();
            for (WFFile f : file_list){
                // Only .wav, .wav.enc and .wav.rmc count as audio here; .wav.cip files fall to the
                // second pass like any other file.
                if ((f.getAbsolutePath().endsWith(".wav.enc") || f.getAbsolutePath().endsWith(".wav.rmc") || f.getAbsolutePath().endsWith(".wav"))
                        && !uid_list.contains(f.getUID())){
                    uid_list.add(f.getUID());
                    data_list.add(new Viewer_Data_Item(f));
                }
            }
            for (WFFile f : file_list)
                if (!uid_list.contains(f.getUID())) {
                    uid_list.add(f.getUID());
                    data_list.add(new Viewer_Data_Item(f));
                }

            //distribute in the proper category
            for (Viewer_Data_Item i : data_list) {
                WFFile f = new WFFile(i.getFilePath());
                if (f.getRelatedFiles().size() > 0)
                    i.setHasAttachment(true);

                String fileStatus = f.getFileStatus();
                // Status "3" keeps an item out of both lists, and items that are neither outgoing
                // nor sent are dropped.
                if (i.isInOut() && !fileStatus.equals("3"))
                    outbox_list.add(i);
                else if(i.isInSent() && !fileStatus.equals("3"))
                        sent_list.add(i);
            }

            sortData();
            copyElements();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    protected void sortData() {
        // At the outbox level the sent list is sorted too, because copyElements takes the folder
        // row's creation string from its first element.
        if (mLevel != Outbox_Screen_Manager.SENT) {
            sent_list = new CopyOnWriteArrayList<>(sortData(sent_list));
            outbox_list = new CopyOnWriteArrayList<>(sortData(outbox_list));
        }
        else
            sent_list = new CopyOnWriteArrayList<>(sortData(sent_list));
    }

    @Override
    protected synchronized void copyElements() {
        if (mOutbox != null) {
            if (mLevel != Outbox_Screen_Manager.SENT){
                String creation = "";
                // With no sent items, the folder row gets an empty creation string and a count of
                // 0.
                if (!sent_list.isEmpty())
                    creation = sent_list.get(0).getCreationString();
                // SENT (1) is the side value of the folder row, and the count is the number of listed
                // sent items.
                Viewer_Data_Item fake_first_item = new Viewer_Data_Item(
                        mOutbox.getContext().getApplicationContext().getString(R.string.list_folder_sent),
                        Outbox_Screen_Manager.SENT,
                        sent_list.size(),
                        creation
                );
                // The row is inserted after sorting so that the sent folder row stays first.
                outbox_list.add(0, fake_first_item);
                mOutbox.data_source = outbox_list;
            }
            else
                mOutbox.data_source = sent_list;
        }
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        if (Vertical_Top_SlidingDrawer.top_slider.isOpened())
            FragmentUtils.remove(((FragmentActivity) mOutbox.getContext()).getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
        // The broadcast goes out on success and failure alike; TASK_RESULT tells which.
        sendNavigationBroadcast(success);
    }

    private void sendNavigationBroadcast(Boolean task_result) {
        Intent i = new Intent();
        i.setAction(Outbox_Screen_Manager.OUTBOX_NAVIGATE);
        i.putExtra(Outbox_Screen_Manager.TASK_RESULT, task_result);
        mOutbox.getContext().sendBroadcast(i);
    }

}
