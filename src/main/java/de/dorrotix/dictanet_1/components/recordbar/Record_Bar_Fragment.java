/*
 * Hosts the record bar view in a fragment tagged with TAG, so static helpers can show, remove or
 * reset it through a FragmentManager. The starting visibility travels in the arguments bundle and
 * is handed to initArguments on first creation. After recreation, the saved position, counter
 * text, thumb state and visibility are restored instead. onSaveInstanceState and
 * restoreSavedInstance must agree on keys.
 */
package de.dorrotix.dictanet_1.components.recordbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.utils.PictureUtils;

public class Record_Bar_Fragment extends Fragment {
   public static final String TAG = "de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Fragment";
   private Record_Bar_Cmp recordBar;
   private static final String VISIBILITY = "VISIBILITY";

    /**
     * Arguments are kept by the framework across recreation, which a constructor parameter would
     * not be.
     */
    private static Fragment newInstance(int visibility){
        Fragment f = new Record_Bar_Fragment();
        Bundle b = new Bundle();
        b.putInt(VISIBILITY, visibility);
        f.setArguments(b);
        return f;
    }

    public static void show(FragmentManager fragmentManager, int frameletId, int visibility){
         FragmentTransaction fT = fragmentManager.beginTransaction();
         // Replaces whatever fragment the container holds. The TAG is what remove and
         // resetRecordBar look up.
         fT.replace(frameletId, newInstance(visibility), TAG);
         fT.commit();
   }

   /**
    * Does nothing when no fragment carries TAG.
    */
   public static void remove(FragmentManager fragmentManager){
         Fragment frag = fragmentManager.findFragmentByTag(TAG);
         if(frag != null){
               FragmentTransaction fT = fragmentManager.beginTransaction();
               fT.remove(frag);
               fT.commit();
         }
   }

   /**
    * Does nothing for a null manager, a missing fragment, or a fragment whose view has not been
    * created yet. Otherwise it reinitialises the bar as visible.
    */
   public static void resetRecordBar(FragmentManager fragmentManager){
         if(fragmentManager != null){
               Fragment frag = fragmentManager.findFragmentByTag(TAG);
               if(frag != null){
                     Record_Bar_Cmp rb = ((Record_Bar_Fragment)frag).recordBar;
                     if(rb != null) rb.initArguments(View.VISIBLE);
               }
         }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance){
         // attachToRoot is false because the returned view is attached by the framework.
         recordBar = (Record_Bar_Cmp)inflater.inflate(R.layout.bar_record, container, false);
         // A null bundle means a fresh creation, where the arguments set by newInstance supply the
         // visibility.
         if(savedInstance == null){
               int visibility = getArguments().getInt(VISIBILITY);
		recordBar.initArguments(visibility);
         } else {
	     	restoreSavedInstance(savedInstance);
         }
         return recordBar;
   }

    private static final String SAVED_POS = "SAVED_POS";
    private static final String SAVED_COUNTER = "SAVED_COUNTER";
    private static final String SAVED_THUMB_STATE = "SAVED_THUMB_STATE";
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(VISIBILITY, recordBar.getVisibility());
		outState.putInt(SAVED_POS, recordBar.getCounterPos());
		outState.putString(SAVED_COUNTER, recordBar.getCounterText());
		// Reads the view's thumbState field directly, within the same package.
		outState.putInt(SAVED_THUMB_STATE, recordBar.thumbState);
	}

    private void restoreSavedInstance(Bundle savedState) {
        int newState = savedState.getInt(SAVED_THUMB_STATE);
        String counterText = savedState.getString(SAVED_COUNTER);
        // Scales the saved pixel margin by appWidth/appHeight. With 1080 and 1920, a saved 960
        // becomes 960 × 0.5625 = 540.
        int newPxPos = (int) (savedState.getInt(SAVED_POS) * ((float) PictureUtils.appWidth / PictureUtils.appHeight));
        // Only these modes restore the thumb and counter. Other modes keep the freshly inflated
        // bar.
        switch (AppMode.getMode()) {
            case AppMode.RECORD:
            case AppMode.RECORD_STOP:
            case AppMode.PLAY:
            case AppMode.PLAY_STOP:
            case AppMode.INSERT:
            case AppMode.INSERT_STOP:
                recordBar.restoreAfterRotation(View.VISIBLE, newState, newPxPos, counterText);
        }
        // Applied after restoreAfterRotation, so the saved visibility overrides the VISIBLE passed
        // there.
        recordBar.setVisibility(savedState.getInt(VISIBILITY));
    }
}
