package de.dorrotix.dictanet_1.revised.services.dropbox;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;
import de.dorrotix.viewer.utils.Ext_Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Async task to list items in the active folder
 */
public class ListFolderTask extends AsyncTask<String, Void, Boolean> {


    /**
     * dataSet is shared across tasks, and DownloadFileTask reads it and rewrites entries'
     * _filePath. dataSetCur holds the listing as it was before the latest load.
     */
    static CopyOnWriteArrayList<Viewer_Data_Item> dataSet = new CopyOnWriteArrayList<>();
    static CopyOnWriteArrayList<Viewer_Data_Item> dataSetCur = new CopyOnWriteArrayList<>();

    /**
     * Per-task buffers that put directories before files.
     */
    CopyOnWriteArrayList<Viewer_Data_Item> dataSetDir = new CopyOnWriteArrayList<>();
    CopyOnWriteArrayList<Viewer_Data_Item> dataSetFile = new CopyOnWriteArrayList<>();


    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;

    private Exception mException;

    public interface Callback {
        void onDataLoaded(CopyOnWriteArrayList<Viewer_Data_Item> dataSet, CopyOnWriteArrayList<Viewer_Data_Item> dataSetCur);
        void onError(Exception e);
    }

    public ListFolderTask(DbxClientV2 dbxClient, Callback callback) {
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (mException != null) {
            mCallback.onError(mException);
        } else if (success){
            mCallback.onDataLoaded(dataSet, dataSetCur);
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {

            // Keep a copy of the previous listing
            dataSetCur = new CopyOnWriteArrayList<>();
            dataSetCur.addAll(dataSet);

            // Get files and folder metadata from the requested Dropbox folder
            ListFolderResult result = mDbxClient.files().listFolder(params[0]);
            List<Metadata> entries = new ArrayList<>(result.getEntries());
            while (result.getHasMore()) {
                result = mDbxClient.files().listFolderContinue(result.getCursor());
                entries.addAll(result.getEntries());
            }

            // Clear the dataset before we start over
            // Ensure we have a clean list to fill
            // We split into directories and files
            // and always show directories first
            dataSet.clear();

            dataSetDir.clear();
            dataSetFile.clear();


            for (Metadata metadata : entries) {

                // Get a clean, short filename
                String fileName =  metadata.getName();

                // Construct a new data item
                // for a new ListView row
                Viewer_Data_Item newRow = new Viewer_Data_Item(metadata);

                // See if this is a directory
                // we'll add those name data pairs first
                // allowing us to navigate the folder structure easily

                if (newRow.isDirectory()) {

                    // Add to the directory list
                    dataSetDir.add(newRow);

                } else {

                    // At this stage, we ONLY want files
                    // in the formats we will display

                    if (     Ext_Utils.isPDF(fileName)
                            || Ext_Utils.isHtml(fileName)
                            || Ext_Utils.isText(fileName)
                            || Ext_Utils.isRTF(fileName)
                            || Ext_Utils.isPic(fileName) ) {

                        // Add to the file list
                        dataSetFile.add(newRow);
                    }
                }

            }

            // Add directories first, then files, to the dataset
            dataSet.addAll(dataSetDir);
            // Example: entries [a.pdf, Docs/, b.zip, c.txt] give [Docs/, a.pdf, c.txt]. This holds
            // if Ext_Utils accepts a.pdf and c.txt and none of its checks accept b.zip.
            dataSet.addAll(dataSetFile);

            return true;
        } catch (DbxException e) {
            mException = e;
        }

        // Reached only after a DbxException, which onPostExecute reports through onError.
        return false;
    }
}
