/*
 * Shows a drawer with two drag-list views, an optional header that does not scroll and the main
 * list, fed by adapters passed to newInstance or set_List. newInstance keeps the adapters in
 * instance fields and puts only the position to open into the arguments bundle. onViewCreated
 * binds the views and, if a position was given, hands that list item to the parent fragment's
 * onItemClick, so the parent must be a Viewer. Callbacks set through set_Drawer_Callbacks are
 * cleared on every pause.
 */
package de.dorrotix.viewer;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import de.dorrotix.components.draglistview.DragItemAdapter;
import de.dorrotix.viewer.beans.Dummy_Item;

public class Drawer_Fragment extends Fragment {

	@SuppressWarnings("unused")
	public static final String TAG = Drawer_Fragment.class.getName();
	/**
	 * Bundle key built from the class name; its int value is the list position to open, and -1
	 * means open nothing.
	 */
	private static final String CONF_OPENED_POSITION = Drawer_Fragment.class.getCanonicalName()+".CONF_OPENED_POSITION";

	private DragItemAdapter mAdapterHeader;
	private DragItemAdapter mAdapterList;
	
	private int appWidth;
	
	private Drawer_Callbacks drawer_callbacks;	


	protected Button menu_btn;
	protected de.dorrotix.components.draglistview.DragListView menu_list;	
	protected de.dorrotix.components.draglistview.DragListView menu_header;	
	
	public Drawer_Fragment() { }
	

	public static interface Drawer_Callbacks {	    
	    void onItemLongClick(AdapterView<?> parent, View view, int position, long id);	    
	    void onItemClick(Object clickedItem);	    
	    void openMenuList();
	    void closeMenuList();
	    void lock_MenuList(boolean lock);
	}
	
	public void set_Drawer_Callbacks(Drawer_Callbacks callback) {
		drawer_callbacks = callback;
	}

	/**
	 * The adapters go into fields rather than the bundle, so only the position is kept in the
	 * fragment's arguments.
	 */
	public static Drawer_Fragment newInstance(DragItemAdapter mAdapterHeader, DragItemAdapter mAdapterList, int position_to_open) {		
		
		Drawer_Fragment fragment = new Drawer_Fragment();
		
		Bundle args = new Bundle();    
        args.putInt(CONF_OPENED_POSITION, position_to_open);    
        fragment.setArguments(args);
		
		fragment.mAdapterList = mAdapterList;
		fragment.mAdapterHeader = mAdapterHeader;
		
		return fragment;
	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_list_frag_layout,
				container, false);
	}		
	
	public void onViewCreated(View content, Bundle savedInstanceState) {					
			
		DisplayMetrics dm = new DisplayMetrics();
		// Reads the full display metrics from the host activity, so the fragment must be attached
		// to an activity by now.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
							   
		appWidth = dm.widthPixels;
		
		menu_header = (de.dorrotix.components.draglistview.DragListView) content.findViewById(R.id.viewer_drawer_header);		
		menu_btn = (Button) content.findViewById(R.id.viewer_elem_btn);
		menu_list = (de.dorrotix.components.draglistview.DragListView) content.findViewById(R.id.viewer_elem_list);
				
		// The header is shown and bound only when an adapter was supplied. Scrolling is turned off
		// so that it stays fixed above the list.
		if (mAdapterHeader != null) {				
			menu_header.setLayoutManager(new LinearLayoutManager(getContext()));
			menu_header.setVisibility(View.VISIBLE);
			menu_header.setScrollingEnabled(false);
			menu_header.setAdapter(mAdapterHeader, true);			
		}
		
		menu_list.setLayoutManager(new LinearLayoutManager(getContext()));

		// Reads the position from the arguments, defaulting to -1. For example, 2 opens the third
		// item of the list adapter.
		int openpos = getArguments().getInt(CONF_OPENED_POSITION, -1);
		
		menu_list.setAdapter(mAdapterList, true);		
		
		// The item is cast to Dummy_Item and sent straight to the parent Viewer's onItemClick, not
		// through drawer_callbacks.
		if (openpos != -1) {
            Dummy_Item item = (Dummy_Item) menu_list.getAdapter().getItemList().get(openpos);
			((Viewer) getParentFragment()).onItemClick(item);
		}
	}
	
	@Override
	public void onPause() {						
		super.onPause();
		// Once paused, the fragment has no callbacks until set_Drawer_Callbacks is called again.
		drawer_callbacks = null;
	}
	
	/**
	 * Needs onViewCreated to have run first, because that is where menu_list and menu_header are
	 * assigned. The list adapter is always replaced; the header is replaced only for a non-null
	 * adapter, so a null argument leaves the old header bound.
	 */
	public void set_List(DragItemAdapter mAdapterHeader, DragItemAdapter mAdapterList) {
		this.mAdapterList = mAdapterList;		
		menu_list.setAdapter(mAdapterList, true);
		
		this.mAdapterHeader = mAdapterHeader;
		if(mAdapterHeader != null)
			menu_header.setAdapter(mAdapterHeader, true);
		
	}

}
