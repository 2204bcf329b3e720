/*
 * Builds a read-only contact list from the person entries held by Right_Container_Fragment and
 * shows it beside an index scroller. onCreateView only inflates the layout and keeps the list and
 * indexer views; onResume calls actualize, which filters the entries into contact beans and
 * installs a fresh adapter. actualize therefore relies on onCreateView having set the list first.
 */
package de.dorrotix.dictanet_1.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.dorrotix.components.draglistview.DragListView;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.beans.Person;
import de.dorrotix.dictanet_1.beans.MyContacts;
import de.dorrotix.dictanet_1.components.Custom_IndexScroller2;
import de.dorrotix.dictanet_1.components.contacts.ItemAdapter;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.custom_view_pager.Right_Container_Fragment;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.Sql_DataBase.db_OSE;

import java.util.concurrent.CopyOnWriteArrayList;

public class WhatsApp_Contacts_Fragment extends Fragment implements View.OnTouchListener {
	public static String TAG = WhatsApp_Contacts_Fragment.class.getName();

	private DragListView list;
	private Custom_IndexScroller2 indexer;

	//region Constructor
	public WhatsApp_Contacts_Fragment() { }

	public static WhatsApp_Contacts_Fragment newInstance() {
		return new WhatsApp_Contacts_Fragment();
	}
	//endregion

	//region Lifecycle
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a parent container the fragment returns no view, and list stays null.
		if (container == null) return null;

		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_whatsapp_contacts, container, false);
		list = view.findViewById(R.id.whatsapp_contacts_list);
		list.setOnTouchListener(this);
		indexer = view.findViewById(R.id.whatsapp_contacts_indexer);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The list is rebuilt on every resume, so changes made in other screens show up when the
		// user comes back.
		actualize();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void actualize() {
		CopyOnWriteArrayList<Person> copy = new CopyOnWriteArrayList<>();
		// Each entry is mapped to a contact bean by name; only type 1 persons with comm 2 whose
		// PID is not "scpcp", and type 3 persons while a subscription or test period holds, are
		// kept.
		for (de.dorrotix.dictanet_1.db_room.db.Person entry : Right_Container_Fragment.getInstance(getContext()).mDataList) {
			Person p = MyContacts.findPersonByName(entry.getName());
			if (p.getType() == 1 && p.hasComm(2) && !db_OSE.getPID(p.id).equals("scpcp")) {
				copy.add(p);
			} else if (p.getType() == 3 && (Settings_Manager.getInstance().isAboValid() || GeneralUtils.isTestPeriod(getContext(), 30 * 24 * 60 * 60 * 1000L))) {
				copy.add(p);
			}
		}

		// A new layout manager and adapter replace the old ones on each call, and both dragging
		// directions stay off, so the list can only be scrolled.
		list.setLayoutManager(new LinearLayoutManager(getContext()));
		ItemAdapter listAdapter = new ItemAdapter(copy, R.layout.dragon_list_item, R.id.position_cursor, false, false);
		list.setAdapter(listAdapter, true);
		list.setCanDragHorizontally(false);
		list.setDragEnabled(false);

		// The options view of the main container is hidden while this list is shown.
		Main_Container_Fragment.getOptionsInstance(getContext()).setVisible(View.INVISIBLE);
	}
	//endregion

	@Override public boolean onTouch(View v, MotionEvent event) {
		event.getAction();
		// Returning false leaves the touch unconsumed, so the list still scrolls and handles it
		// normally.
		return false;
	}
}
