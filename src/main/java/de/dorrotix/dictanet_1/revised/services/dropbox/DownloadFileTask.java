/*
 * Downloads one Dropbox file into a local directory on a background thread, then reports it on the
 * UI thread through Callback. After the download it finds the entry with the same Dropbox path in
 * the listing that ListFolderTask keeps in its static dataSet, and rewrites that entry's path to
 * the local file. A listing must therefore be loaded before this task runs.
 */
package de.dorrotix.dictanet_1.revised.services.dropbox;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;

import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadFileTask extends AsyncTask<String, Void, File> {

    private final DbxClientV2 mDbxClient;
    private final DownloadFileTask.Callback mCallback;

    /**
     * The listing entry matched in doInBackground and passed to onDownloadComplete; it stays null
     * when no entry matches.
     */
    Viewer_Data_Item data;
    /**
     * Set on the worker thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private Exception mException;

    public interface Callback {
        void onDownloadComplete(CopyOnWriteArrayList<Viewer_Data_Item> dataSet, Viewer_Data_Item data);
        void onError(Exception e);
    }

    public DownloadFileTask(DbxClientV2 dbxClient, Callback callback) {
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected void onPostExecute(File result) {
        super.onPostExecute(result);
        // An error takes precedence. A null result with no exception, as when no listing entry
        // matched, calls neither callback.
        if (mException != null) {
            mCallback.onError(mException);
        } else if (result != null) {
            mCallback.onDownloadComplete(ListFolderTask.dataSet, data);
        }
    }

    @Override
    protected File doInBackground(String... params) {
        // Parameters are expected in this order: Dropbox path, local directory, file name.
        String dbx_path = params[0];
        String local_path = params[1];
        String filename = params[2];

        try {
            // Make sure the download path exists and is a directory
            File path = new File(local_path);
            File file = new File(path, filename);

            if (!path.exists()) {
                if (!path.mkdirs()) {
                    mException = new RuntimeException("Unable to create directory: " + path);
                }
            } else if (!path.isDirectory()) {
                mException = new IllegalStateException("Download path is not a directory: " + path);
                // Returns before any stream is opened, so an existing non-directory at that path
                // is left untouched.
                return null;
            }

            // Download the file.
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                mDbxClient.files().download(dbx_path).download(outputStream);
            }

            // Choose the correct dataset entry for this download

            for ( Viewer_Data_Item item: ListFolderTask.dataSet) {
                // Compares with exact string equality, so the path must match the one stored
                // during listing. The first match wins and its entry is changed in place in the
                // shared list.
                if ( item.getFilePath().equals(dbx_path) ) {
                    data = item;
                    data.setFilePath(file.getAbsolutePath());
                    return file;
                }
            }
        } catch (DbxException | IOException e) {
            // Only Dropbox and I/O errors are recorded; other exceptions are not caught here.
            mException = e;
        }

        return null;
    }

}
