/*
 * Shows a horizontal bar of inbox thumbnails as a tagged fragment. show replaces the content of a
 * container with a new instance after popping any earlier one from the back stack, while hide only
 * hides the fragment. onCreateView inflates the scroll view and restores the groups and visibility
 * from a saved Bundle; on first creation it builds the thumbnails and shows the bar only when
 * there are some and the app is in main mode. actualizeList rebuilds the container by asking
 * Inbox_Thumb_List_Adapter for each view, and actualizeInboxThmbList swaps in new groups from
 * outside.
 */
package de.dorrotix.dictanet_1.components.data_lists;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.App_Mode_Mngt;

import java.util.ArrayList;

public class Inbox_Thumbnails_Fragment extends Fragment {

	/**
	 * Serves as the fragment tag, the back-stack name and the prefix of both bundle keys.
	 */
	private static final String TAG = Inbox_Thumbnails_Fragment.class.getName();
	
	private static final String ACT_THUMB_LIST            = TAG+".ACT_THUMB_LIST";
	private static final String ACT_THUMB_LIST_VISIBILITY = TAG+".ACT_THUMB_LIST_VISIBILITY";	
	
	protected LinearLayout inbox_thmb_container = null;
	protected HorizontalScrollView horizontalList = null;

	public ArrayList<Inbox_Thumbnail_Data> inbox_thmbs_data;
	
	public Inbox_Thumbnails_Fragment() {
		super();
	}
	
	public static void show(FragmentManager fragmentManager, int id) {
		
		Fragment inbox_thmb_frag = fragmentManager.findFragmentByTag(TAG);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		if (inbox_thmb_frag != null) {
			// The inclusive pop removes the earlier instance and every entry added above it, so
			// show never stacks two bars.
			fragmentManager.popBackStackImmediate(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		
		transaction.addToBackStack(TAG);
		transaction.replace(id, new Inbox_Thumbnails_Fragment(), TAG).commit();

	}
	
	public static void hide(FragmentManager fragmentManager) {
		Fragment inbox_thmb_frag = fragmentManager.findFragmentByTag(TAG);
		
		if (inbox_thmb_frag!=null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// commitAllowingStateLoss lets hide run even after the activity has saved its state,
			// at the cost of that change possibly being lost.
			transaction.hide(inbox_thmb_frag).commitAllowingStateLoss();
		} 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		
		// Without a container the fragment has nowhere to attach a view, so it returns none.
		if (container == null) {
			return null;
		}
		
		horizontalList = (HorizontalScrollView) inflater.inflate(R.layout.fragment_inbox_thumbnail_bar, container, false);
		inbox_thmb_container = (LinearLayout) horizontalList.findViewById(R.id.fragment_inbox_container);

		final int hide = View.GONE;
		
		// get thumb list and list visibility
		if (savedInstanceState != null) {
			inbox_thmbs_data = savedInstanceState.getParcelableArrayList(ACT_THUMB_LIST);
			int visibility   = savedInstanceState.getInt(ACT_THUMB_LIST_VISIBILITY);

			// Any saved value other than VISIBLE becomes GONE; for example, a saved INVISIBLE is
			// restored as GONE.
			horizontalList.setVisibility((visibility == View.VISIBLE)? View.VISIBLE: hide);
			// If no list was saved, inbox_thmbs_data is null and actualizeList does nothing.
			actualizeList();

		} else {
			actualizeList();
			
			// The bar is shown only if the container already holds thumbnails and the app is in
			// main mode.
			boolean show = (inbox_thmb_container.getChildCount() > 0) && 
					App_Mode_Mngt.isMode(App_Mode_Mngt.MAIN_MODE);
			
			horizontalList.setVisibility((show)? View.VISIBLE: hide);
		}

		return horizontalList;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putParcelableArrayList(ACT_THUMB_LIST, inbox_thmbs_data);
		// The saved visibility is what onCreateView restores on recreation.
		savedInstanceState.putInt(ACT_THUMB_LIST_VISIBILITY, horizontalList.getVisibility());
	}
	
	public boolean isShown() {
		return horizontalList.getVisibility() == View.VISIBLE;
	}
	
	public void actualizeInboxThmbList(ArrayList<Inbox_Thumbnail_Data> inbox_thmbs_data) {
		
		// The call is ignored before onCreateView has run or outside main mode, and the new data
		// is dropped.
		if (horizontalList != null && 
			App_Mode_Mngt.isMode(App_Mode_Mngt.MAIN_MODE)) {

			if (inbox_thmbs_data != null) {
				// An empty list leaves the visibility as it is; actualizeList then hides the
				// fragment because the count is 0.
				if (inbox_thmbs_data.size() > 0) horizontalList.setVisibility(View.VISIBLE);
			
				this.inbox_thmbs_data = inbox_thmbs_data;

				actualizeList();
			}
		}
	}

	public void actualizeList() {
		Main_Container_Fragment mainFragment = Main_Container_Fragment.getInstance(getContext());
		
		if (inbox_thmbs_data != null) {
			// A new adapter is made on each call, and its constructor also replaces the static
			// list that the adapter's getItem reads.
			ListAdapter listAdapter = new Inbox_Thumb_List_Adapter(inbox_thmb_container.getContext(),
						R.id.fragment_inbox_container, inbox_thmbs_data);

			final int data_count = listAdapter.getCount();
			
			inbox_thmb_container.removeAllViews();
			
			for (int listItemNo = 0; listItemNo < data_count; ++listItemNo) {
				// A null convertView forces a fresh inflation per item, so each thumbnail gets its
				// own holder and click listener.
				View listItem = listAdapter.getView(listItemNo, null, null);
				inbox_thmb_container.addView(listItem);
			}
			
			// Empty data hides the fragment, but only when Main_Container_Fragment.getInstance
			// returns an instance.
			if (mainFragment != null && data_count <= 0)  hide(getFragmentManager());
		}
	}
	
	public static Inbox_Thumbnails_Fragment getFragment(Context context) {
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(Inbox_Thumbnails_Fragment.TAG);

        // Returns null when no fragment has the tag or it has another type; the context must be a
        // FragmentActivity or the cast throws.
        return (fragment instanceof Inbox_Thumbnails_Fragment ? (Inbox_Thumbnails_Fragment)fragment : null);
	}
}
