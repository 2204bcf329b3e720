/*
 * Shows the contacts page of the pager as a draggable list with two sections, each opened by a
 * header entry: Dictanet contacts, then speechmail contacts. createCombinedList builds the list
 * from PersonRepo and the activity's person repository. setupCombinedListRecyclerView binds a
 * fresh adapter to it, and actualize runs both unless blocked by the mode check. Drag listeners
 * keep a dragged row inside its own group and store the new positions. Swipe listeners lock pager
 * swiping while a row is open. Mode holds the contacts display mode in a static field seeded from
 * settings.
 */
package de.dorrotix.dictanet_1.components.custom_view_pager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import de.dorrotix.components.draglistview.DragItem;
import de.dorrotix.components.draglistview.DragListView;
import de.dorrotix.components.draglistview.swipe.ListSwipeHelper;
import de.dorrotix.components.draglistview.swipe.ListSwipeItem;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.contacts.CombinedListItemAdapter;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;

import java.util.concurrent.CopyOnWriteArrayList;

public class Right_Container_Fragment extends Fragment {

    RelativeLayout rootView;
    DragListView mDragListView;
    /**
     * Replaced by a new list on every rebuild, so references taken earlier go stale.
     */
    public CopyOnWriteArrayList<Person> mDataList;
    CopyOnWriteArrayList<Person> mDataGallery;
    CopyOnWriteArrayList<Person> mDataSpeechMailList;

    public static final int MAX_GALLERY_CONTACTS_BIG = 9;

    public Right_Container_Fragment() {
    }

    /**
     * Reads the fragment from the pager adapter's RIGHT_VIEW slot; the context must be a
     * MainActivity.
     */
    public static Right_Container_Fragment getInstance(Context context) {
        return (Right_Container_Fragment)((BaseLayout_ViewPager_Adapter)((MainActivity)context).mPager.getAdapter()).getItem(BaseLayout_ViewPager.RIGHT_VIEW);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = (RelativeLayout) inflater.inflate(R.layout.view_pager_right_container, container, false);

        mDragListView = rootView.findViewById(R.id.drag_list_view);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);

        mDragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
                super.onItemDragStarted(position);
                // Marks as invalid each position outside the dragged row's movable group. For a
                // speechmail row, only non-favorite speechmail rows stay valid; otherwise only
                // non-favorite contacts do. Example: [header 0, owner 1, c1 2, c2 3, SM header 4,
                // s1 5], dragging c1 gives invalid {0,1,4,5}, so c1 can only trade places with c2.
                CopyOnWriteArrayList<Integer> invalidDragPos = new CopyOnWriteArrayList<>();
                CopyOnWriteArrayList<Person> itemList = (CopyOnWriteArrayList<Person>) ((CombinedListItemAdapter)mDragListView.getAdapter()).getItemList();
                if (itemList.get(position).getType() == Person.Type.SPEECHMAIL) {
                    for (Person p : itemList) {
                        if (p.getType() == Person.Type.SPEECHMAIL && !p.getFlg_fav())
                            continue;
                        // indexOf returns the first matching position for each person.
                        invalidDragPos.add(itemList.indexOf(p));
                    }
                } else {
                    for (Person p : itemList) {
                        if (p.getType() == Person.Type.CONTACT && !p.getFlg_fav())
                            continue;
                        invalidDragPos.add(itemList.indexOf(p));
                    }
                }
                mDragListView.setInvalidDragPositions(invalidDragPos);
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Dropping a row back on its start writes nothing. Otherwise every non-header row
                // stores its list index as pos and is saved; header offsets are included, so a row
                // at index 3 gets pos 3.
                if (fromPosition != toPosition) {
                    CopyOnWriteArrayList<Person> itemList = (CopyOnWriteArrayList<Person>) ((CombinedListItemAdapter)mDragListView.getAdapter()).getItemList();

                    for(int i=0; i< itemList.size(); i++) {
                        Person p = itemList.get(i);
                        // header entries keep no position
                        if ((p.getType() != Person.Type.HEADER_DICTANET) && (p.getType() != Person.Type.HEADER_SPEECHMAIL)) {
                            ((MainActivity) getActivity()).getRepoPerson().update(itemList.get(i).setPos(i));
                        }
                    }
                }
            }
        });

        mDragListView.setDragListCallback(new DragListView.DragListCallbackAdapter() {
            @Override
            public boolean canDragItemAtPosition(int dragPosition) {
                // Both callbacks allow everything; the limits come only from the invalid positions
                // set when a drag starts.
                return true;
            }

            @Override
            public boolean canDropItemAtPosition(int dropPosition) {
                return true;
            }
        });

        mDragListView.setSwipeListener(new ListSwipeHelper.OnSwipeListenerAdapter() {
            @Override
            public void onItemSwipeStarted(ListSwipeItem item) {
            }

            @Override
            public void onItemSwipeEnded(ListSwipeItem item, ListSwipeItem.SwipeDirection swipedDirection) {
                // While a row's swipe menu is open, page swiping is off so the gesture cannot
                // change pages; closing or resetting the row turns it back on.
                if (item.isOpen())
                    ((MainActivity)getContext()).mPager.setUserInputEnabled(false);
                else
                    ((MainActivity)getContext()).mPager.setUserInputEnabled(true);
            }

            @Override
            public void onItemReset() {
                ((MainActivity)getContext()).mPager.setUserInputEnabled(true);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list each time the page resumes.
        actualize();
    }

    public void actualize(boolean forced) {
        // Rebuilds only while attached and not in LIST_MOVE, so an arrangement being edited is not
        // replaced. forced skips both checks.
        if ((isAdded() && Right_Container_Fragment.Mode.get() != Right_Container_Fragment.Mode.LIST_MOVE) || forced) {
            createCombinedList();
            setupCombinedListRecyclerView();
        }
    }

    public void actualize() {
        actualize(false);
    }

    private void createCombinedList() {
        // Order: Dictanet header, owner if visible, a non-speechmail favorite, other
        // non-speechmail persons, speechmail header, a speechmail favorite, other speechmail
        // persons. getFavoritePerson must not be null, because its type is read.
        mDataList = new CopyOnWriteArrayList<>();
        // header
        mDataList.add(new Person(getResources().getString(R.string.contacts_header_DN), null, Person.Type.HEADER_DICTANET));
        if (Settings_Manager.getInstance().isUserVisible()) {
            mDataList.add(PersonRepo.getOwnerPerson()); // user
        }
        // The favorite gets its own slot only if it is neither the mail person nor the owner.
        if ((PersonRepo.getFavoritePerson() != PersonRepo.getMailPerson())
                && (PersonRepo.getFavoritePerson() != PersonRepo.getOwnerPerson())
                && (PersonRepo.getFavoritePerson().getType() != Person.Type.SPEECHMAIL)) {
            mDataList.add(PersonRepo.getFavoritePerson()); // fav
        }
        for (Person person : ((MainActivity)getContext()).getRepoPerson().getPersonList()) {
            if (person.getType() == Person.Type.SPEECHMAIL)
                continue;
            // Persons already placed or reserved are left out of the section loop.
            if (person == PersonRepo.getFavoritePerson()
                    || person == PersonRepo.getMailPerson()
                    || person == PersonRepo.getOwnerPerson()
                    || person == PersonRepo.getDummyPerson())
                continue;
            mDataList.add(person); // contacts
        }
        mDataList.add((new Person(getResources().getString(R.string.contacts_header_SM), null, Person.Type.HEADER_SPEECHMAIL)));
        if ((PersonRepo.getFavoritePerson() != PersonRepo.getMailPerson())
                && (PersonRepo.getFavoritePerson() != PersonRepo.getOwnerPerson())
                && (PersonRepo.getFavoritePerson().getType() == Person.Type.SPEECHMAIL)) {
            mDataList.add(PersonRepo.getFavoritePerson()); // fav
        }
        for (Person person : ((MainActivity)getContext()).getRepoPerson().getPersonList()) {
            if (person.getType() != Person.Type.SPEECHMAIL)
                continue;
            if (person == PersonRepo.getFavoritePerson()
                    || person == PersonRepo.getMailPerson()
                    || person == PersonRepo.getOwnerPerson()
                    || person == PersonRepo.getDummyPerson())
                continue;
            mDataList.add(person); // contacts
        }
    }

    void setupCombinedListRecyclerView() {
        // A new layout manager and adapter are created on every rebuild, so the view always shows
        // the current mDataList.
        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        CombinedListItemAdapter listAdapter = new CombinedListItemAdapter(mDataList, R.layout.contacts_combined_list_item, R.id.position_cursor, false);
        mDragListView.setAdapter(listAdapter, true);
        // Rows move vertically only, matching the position-based ordering stored on drop.
        mDragListView.setCanDragHorizontally(false);
        mDragListView.setCustomDragItem(new MyDragItem(getContext(), R.layout.contacts_combined_list_item));
    }

    /**
     * The display mode, read from settings when the class loads. set is ignored while the
     * temporary preference STATUS_CONTACTS_MODE + "_FORCED" exists, so a forced mode cannot be
     * overwritten.
     */
    public static class Mode {
        public static final int GRID_4 = 0, LIST = 1, LIST_MOVE = 2, SPEECHMAIL = 3;
        private static int cur_mode;

        static {
            cur_mode = Settings_Manager.getInstance().getContactsMode();
        }

        public static int  get() {
            return cur_mode;
        }

        public static void set( int mode) {
            if (Settings_Manager.getInstance().getTempPref(Settings_Manager.STATUS_CONTACTS_MODE+"_FORCED") == null) {
                Mode.cur_mode = mode;
            }
        }
    }

    /**
     * Builds the floating row shown while dragging. It copies the pressed row's text and image and
     * fills the background with the theme's primary color.
     */
    private static class MyDragItem extends DragItem {

        public MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CharSequence text = ((TextView) clickedView.findViewById(R.id.text)).getText();
            ((TextView) dragView.findViewById(R.id.text)).setText(text);
            Drawable img = ((ImageView) clickedView.findViewById(R.id.image)).getDrawable();
            ((ImageView) dragView.findViewById(R.id.image)).setImageDrawable(img);
            dragView.setBackgroundColor(GeneralUtils.getThemeColor(clickedView.getContext(), R.attr.colorPrimary));
        }
    }
}
