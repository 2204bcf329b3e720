/*
 * Shows a list of subject proposals for one contact in a fragment and closes itself once there is
 * nothing to show. newInstance packs the contact id and an optional subject into the arguments.
 * onCreateView reads them, stores a non-empty subject through the activity's subject repository,
 * and subscribes to a SubjectViewModel built for that contact. The observer either fills the
 * ListView through the item adapter or calls closeThis, which removes the fragment by TAG and
 * deselects the main screen's subject input. The inserting flag joins the two steps: once set by
 * an insert, it makes the next list update close the fragment.
 */
package de.dorrotix.dictanet_1.components.main_screen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.main_screen_component.Main_Screen_Proposals_Item_Adapter;
import de.dorrotix.dictanet_1.db_room.db.Subject;
import de.dorrotix.dictanet_1.db_room.viewmodels.SubjectViewModel;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;

import java.util.List;

public class Main_Screen_Proposals extends Fragment
{
    public static String TAG = "de.dorrotix.dictanet_1.components.main_screen.Main_Screen_Proposals";

    public static final String CONTACT_ID       = "CONTACT_ID";
    public static final String SUBJECT_TO_ADD   = "SUBJECT_TO_ADD";

    private ListView list_frag;
    /**
     * Set after an upsert so the next observer callback closes the fragment instead of showing the
     * list; cleared after every callback.
     */
    boolean inserting = false;

    /**
     * The arguments are only read in onCreateView; a null or empty subject means nothing is saved.
     */
    public static Main_Screen_Proposals newInstance(long contact_id, String subject) {

        Main_Screen_Proposals fragment  = new Main_Screen_Proposals();
        Bundle args                     = new Bundle();

        args.putLong(CONTACT_ID,contact_id);
        args.putString(SUBJECT_TO_ADD, subject);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Without a parent container the fragment shows no view and never subscribes to the model.
        if (container == null)
        {
            return null;
        }

        LinearLayout frag_prop      = (LinearLayout) inflater.inflate(R.layout.main_screen_proposals, container, false);

        // A tap that reaches the root layout closes the proposals.
        frag_prop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeThis();
            }
        });

        list_frag = frag_prop.findViewById(R.id.main_screen_proposals_list);

        /* check subject to insert */
        String subjectToInsert = getArguments().getString(Main_Screen_Proposals.SUBJECT_TO_ADD);
        // The cast below requires the hosting context to be a MainActivity.
        if(subjectToInsert != null && !subjectToInsert.isEmpty())
        {
            ((MainActivity) getContext()).getRepoSubject().upsert(getArguments().getLong(CONTACT_ID), subjectToInsert);
            Toast.makeText(getContext(), getResources().getString(R.string.subject_saved), Toast.LENGTH_SHORT).show();
            inserting = true;
        }

        // The view model is scoped to this fragment and keyed by the contact id through its
        // factory.
        subscribeToModel(
                ViewModelProviders.of(this, new SubjectViewModel.Factory(getActivity().getApplication(), getArguments().getLong(CONTACT_ID)))
                .get(SubjectViewModel.class)
        );

        return frag_prop;
    }

    private void subscribeToModel(final SubjectViewModel viewModel) {
        // Observing with the view lifecycle owner stops callbacks once the view is destroyed.
        viewModel.getObservable().observe(getViewLifecycleOwner(), new Observer<List<Subject>>()
        {
            @Override
            public void onChanged(@Nullable final List<Subject> listItems)
            {
                // Example: an update with three subjects and inserting false shows three rows,
                // while the same update right after an insert closes the fragment.
                if(listItems == null || listItems.size() == 0 || inserting) closeThis();
                else recalculateList(getContext(), listItems);

                inserting = false;
            }
        });
    }

    private void closeThis()
    {
        // Removes this fragment by TAG with no animation, then tells the main screen to deselect
        // its subject input.
        FragmentUtils.remove(
                getParentFragmentManager(),
                Main_Screen_Proposals.TAG,
                GeneralUtils.LoadingAnimation.NO_ANIM
        );

        Main_Container_Fragment.getMainScreenInstance(getContext())
                .inputSubjectDeselectView(Main_Screen.getSubjectInput());
    }

    public void recalculateList(Context ctx, List<Subject> proposals)
    {
        // Does nothing while the list view has not been created; each call replaces the adapter
        // with a new one for the given list.
        if(list_frag != null)
            list_frag.setAdapter(new Main_Screen_Proposals_Item_Adapter(ctx, R.layout.main_screen_proposals_item, proposals));
    }
}
