/*
 * Base for loading list data in the background, plus two static helpers. The background step only
 * returns true, and subclasses supply copyElements and sortData. One helper returns a copy of a
 * list of data items ordered newest first. The other collects the valid WFFile entries of a
 * directory and deletes any file whose UID is already in the given list.
 */
package de.dorrotix.dictanet_1.components.data_lists;

import android.os.AsyncTask;

import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Async_GetData extends AsyncTask<Void, Integer, Boolean> {

    @Override
    protected Boolean doInBackground(Void... voids) {
        return true;
    }

    protected abstract void copyElements();
    protected abstract void sortData();

    public static CopyOnWriteArrayList<Viewer_Data_Item> sortData(CopyOnWriteArrayList<Viewer_Data_Item> data_list) {
        // Sorting happens on an ArrayList copy, so the caller's list keeps its order and a new
        // CopyOnWriteArrayList is returned.
        ArrayList<Viewer_Data_Item> sorted = new ArrayList<>(data_list);
        Collections.sort(sorted, new Comparator<Viewer_Data_Item>() {
            public int compare(Viewer_Data_Item s1, Viewer_Data_Item s2) {
                // Negating the comparison reverses the order, so the latest creation date comes
                // first.
                return s1.getCreationDate().compareTo(s2.getCreationDate()) * -1;
            }
        });

        return new CopyOnWriteArrayList<>(sorted);
    }


    public static ArrayList<WFFile> getLocalData(File dir, ArrayList<String> uid_list) {
        ArrayList<WFFile> p_data_list = new ArrayList();

        // A missing directory, or one that listFiles cannot read (null), gives an empty list.
        if (dir.exists()) {
            File[] files = dir.listFiles();

            if (files != null) {
                for (File file : files) {
                    if (WFFile.isValidFile(file)) {
                        WFFile wfFile = new WFFile(file.getAbsolutePath());

                        // A UID already in uid_list means the file is removed from disk rather
                        // than returned.
                        if (!uid_list.contains(wfFile.getUID())) {
                            p_data_list.add(wfFile);
                        } else {
                            file.delete();
                        }
                    }
                }
            }
        }

        return p_data_list;
    }
}
