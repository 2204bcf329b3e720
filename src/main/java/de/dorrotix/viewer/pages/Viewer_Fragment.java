/*
 * A fragment base that holds an item to open, a loading label and an openable flag, and passes
 * each touch it receives to an optional callback. The static remove method drops whichever
 * fragment was added under TAG. The callback interface also declares data-loaded, invalid-item and
 * scroll notifications, which this class never calls itself.
 */
package de.dorrotix.viewer.pages;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pdftron.pdf.PDFViewCtrl;

import de.dorrotix.viewer.beans.Dummy_Item;

public class Viewer_Fragment extends Fragment implements View.OnTouchListener {

    /**
     * TAG is both the fragment-manager tag that remove looks up and the prefix of every key
     * constant below.
     */
    public static final String TAG = Viewer_Fragment.class.getName();

    //region Constants
    protected static final String ACT_PAGE = TAG + ".ACT_PAGE";
    protected static final String TEMP_FILE = TAG + ".TEMP_FILE";
    public static final String ITEM_TO_OPEN = TAG + ".ITEM_TO_OPEN";
    protected static final String OPENABLE_FILE = TAG + ".OPENABLE_FILE";
    //endregion

    //region Members
    protected boolean openableFile;
    protected TextView loading;

    protected Dummy_Item itemToOpen;
    //endregion

    public static void remove(FragmentManager fragmentManager) {

        // Only a fragment added under TAG is found; if there is none, nothing happens.
        Fragment _fragment = fragmentManager.findFragmentByTag(TAG);
        if(_fragment != null) {

            // commit() schedules the removal on the fragment manager rather than running it at
            // once.
            fragmentManager.beginTransaction().remove(_fragment).commit();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if(_callback != null)
            _callback.onTouch(itemToOpen, v, event);

        // Returning false leaves the event unconsumed, so the view still handles it after the
        // callback has seen it.
        return false;
    }

    /**
     * Stays null unless assigned, and onTouch then skips the notification.
     */
    protected onTouchCallback _callback = null;
    public interface onTouchCallback {

        void onTouch(Dummy_Item item, View view, MotionEvent event);
        void onDataLoaded(PDFTronFragment fragment, PDFViewCtrl pdfViewCtrl, Dummy_Item itemOpen);
        void onInvalidItem(Dummy_Item item);
        void onScrollChanged(PDFViewCtrl pdfViewCtrl, int x, int y, int oldx, int oldy);
    }
}
