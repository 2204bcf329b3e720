/*
 * Fragment that shows a history list in one of two modes, read from its arguments: dictation or
 * address. It inflates a layout for the mode, starts invisible, and observes two HistoryViewModel
 * lists. Only the observer that matches the mode acts: it removes the fragment when the list is
 * empty, or sets a new adapter and shows the root view. In address mode, the first entry with an
 * empty address is dropped and the rest is handed to the activity's history repository. A tap
 * anywhere on the root removes the fragment.
 */
package de.dorrotix.dictanet_1.components.main_screen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.main_screen.main_screen_component.Main_Screen_History_Item_Adapter;
import de.dorrotix.dictanet_1.db_room.db.HistoryItem;
import de.dorrotix.dictanet_1.db_room.viewmodels.HistoryViewModel;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;

import java.util.List;

public class Main_Screen_History extends Fragment {

    public static class Modes {
        public static final int MODE_DICTATION = 0;
        public static final int MODE_ADDRESS = 1;
    }

    public static String TAG = Main_Screen_History.class.getName();
    private static final String MODE = TAG + ".MODE";

    View root_view;
    View left_area, center_area, right_area;

    private ListView list_frag;
    private int mode = Modes.MODE_DICTATION;
    /**
     * The static flag is shared across instances, but it is reset before each address-layout
     * setup, so a new fragment does not inherit a previous toggle.
     */
    public static boolean largeList = false;

    public Main_Screen_History() {
    }

    public static Main_Screen_History newInstance(int mode) {
        Main_Screen_History fragment = new Main_Screen_History();
        Bundle args = new Bundle();
        args.putInt(MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null)
            return null;

        // Fragment.getArguments() returns null unless arguments were set, so this line relies on
        // creation through newInstance.
        mode = getArguments().getInt(MODE, Modes.MODE_DICTATION);

        switch(mode) {
            case Modes.MODE_DICTATION:
                root_view = inflater.inflate(R.layout.main_screen_history_dictation, container, false);
                break;
            // Any mode other than MODE_DICTATION gets the address layout.
            default:
                root_view = inflater.inflate(R.layout.main_screen_history_address, container, false);
                left_area = root_view.findViewById(R.id.main_screen_history_left_area);
                center_area = root_view.findViewById(R.id.main_screen_history_center_area);
                right_area = root_view.findViewById(R.id.main_screen_history_right_area);
                // setupSize toggles the flag, so resetting it to false here makes the address
                // layout always start with the large weights.
                largeList = false;

                setupSize();
                break;
        }

        root_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentUtils.remove(getParentFragmentManager(), TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
            }
        });

        // The view stays hidden until an observer gets a non-empty list, so an empty history never
        // shows before it is removed.
        root_view.setVisibility(View.INVISIBLE);

        list_frag = (ListView) root_view.findViewById(R.id.main_screen_history_list);

        // The view model is scoped to this fragment and built with the application through the
        // factory.
        subscribeToModel(ViewModelProviders.of(this, new HistoryViewModel.Factory(getActivity().getApplication())).get(HistoryViewModel.class));

        return root_view;
    }

    private void setupSize() {

        // Toggled first. True gives weights 1:6:1, so the centre takes 6/8 = 75% of the width.
        // False gives 2:4:2, so it takes 50%.
        largeList = !largeList;

        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams)left_area.getLayoutParams();
        leftParams.weight = largeList ? 1.0f : 2.0f;
        left_area.setLayoutParams(leftParams);

        LinearLayout.LayoutParams centerParams = (LinearLayout.LayoutParams)center_area.getLayoutParams();
        centerParams.weight = largeList ? 6.0f : 4.0f;
        center_area.setLayoutParams(centerParams);

        LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams)right_area.getLayoutParams();
        rightParams.weight = largeList ? 1.0f : 2.0f;
        right_area.setLayoutParams(rightParams);
    }

    private void subscribeToModel(final HistoryViewModel model) {

        // Both observers are always registered. The mode check inside each one decides which of
        // them does anything.
        model.getObservableAllDictation().observe(this, new Observer<List<HistoryItem>>() {
            @Override
            public void onChanged(@Nullable List<HistoryItem> listItems) {

                if(mode != Modes.MODE_DICTATION) return;

                if (listItems == null || listItems.size() == 0) {
                    closeThis();
                }
                else {
                    recalculateList(getContext(), listItems);
                    root_view.setVisibility(View.VISIBLE);
                }
            }
        });

        model.getObservableAddress().observe(this, new Observer<List<HistoryItem>>() {
            @Override
            public void onChanged(@Nullable List<HistoryItem> listItems) {

                if(mode != Modes.MODE_ADDRESS) return;

                // A list with one entry whose address is empty counts as empty and also closes the
                // fragment.
                if (listItems == null || listItems.size() == 0 || (listItems.size() == 1 && listItems.get(0).getAddress().isEmpty()))
                    closeThis();
                else {
                    // Only the first entry with an empty address is removed; any later blank
                    // entries stay in the list that is shown.
                    HistoryItem itemToRemove = null;
                    for(HistoryItem item: listItems) {
                        if(item.getAddress().isEmpty()) {
                            itemToRemove = item;
                            break;
                        }
                    }
                    if(itemToRemove != null) {
                        listItems.remove(itemToRemove);
                    }

                    ((MainActivity) getActivity()).getRepoHistory().setAddressList(listItems);

                    recalculateList(getContext(), listItems);
                    root_view.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void closeThis() {
        FragmentUtils.remove(getParentFragmentManager(), TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
    }

    public void recalculateList(Context context, List<HistoryItem> list_items) {
        if (list_frag != null) {
            // Each update builds a fresh adapter, which replaces the previous one. Nothing happens
            // if the list view was never found.
            list_frag.setAdapter(new Main_Screen_History_Item_Adapter(context, R.layout.main_screen_history_item, list_items, mode));
        }
    }
}
