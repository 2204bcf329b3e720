/*
 * Shows one contact as a page with its display name, picture and a status line. newInstance stores
 * the person's name and picture path in the arguments. onCreateView binds the views and registers
 * the fragment as click and long-click listener. onResume reads the arguments back, looks the
 * person up in MyContacts, and sets dimming and status text from the person's type and the
 * settings. Click and long click both run the contact's click action unless the lookup yields the
 * dummy contact; only the long click also switches the main container to auto-record mode.
 */
package de.dorrotix.dictanet_1.components.contacts;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.beans.MyContacts;
import de.dorrotix.dictanet_1.beans.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.fragments.OSE_Fragment;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.PictureUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;

import java.io.File;

public class Contact_Fragment extends Fragment implements View.OnLongClickListener,View.OnClickListener {

    public static String TAG = "de.dorrotix.dictanet_1.components.contacts.Contact_Fragment";
    private static final String POSITION = TAG + ".POSITION";
    public RelativeLayout frag;
    public ImageView pic;
    TextView title, status;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The person is reduced to name and picture path so the fragment can be rebuilt from its
     * arguments; onResume and the click handlers look the full person up again by name.
     */
    public static Contact_Fragment newInstance(int position, Person person) {
        Contact_Fragment f = new Contact_Fragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        args.putString("name", person.getName());
        args.putString("ownpicpath", person.getPicPath());
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_pager_generic_container, container, false);
        frag = (RelativeLayout) view.findViewById(R.id.generic_container);
        frag.setOnLongClickListener(this);
        frag.setOnClickListener(this);
        title = (TextView) view.findViewById(R.id.contact_frag_name);
        status = (TextView) view.findViewById(R.id.contact_frag_status);
        pic = (ImageView) view.findViewById(R.id.contact_frag_pic);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Person tmp;
        Bundle bundle = this.getArguments();
        String name = bundle.getString("name");
        title.setText(Person.getDisplayName(getContext(),name));
        String picPath = bundle.getString("ownpicpath");
        PictureUtils mPicUtils = new PictureUtils();
        mPicUtils.setMaxPicture(pic, picPath);
        tmp = MyContacts.findPersonByName(name);
        // Alpha and status are reset on every resume so a state set on an earlier resume does not
        // linger after the person's state has changed.
        pic.setAlpha(1f);
        status.setText("");
        status.setVisibility(View.GONE);
        // Only types 1 and 3 get a status; any other type keeps the reset, undimmed look.
        switch (tmp.getType()) {
            case 1:
                // stehen Einladungen an/von Person aus?
                if (tmp.hasPendingInvite()) {
                    pic.setAlpha(0.3f);
                    status.setVisibility(View.VISIBLE);
                    // An encrypted file named after the contact in the contacts folder marks the
                    // invite as incoming; without it the invite is shown as outgoing.
                    File fObj = new File(FileManager.contacts, tmp.getName() + ".wav.enc");
                    if (fObj.exists()) {
                        status.setText(R.string.contacts_pending_query_in);
                    } else {
                        status.setText(R.string.contacts_pending_query_out);
                    }
                }
                break;
            // For type 3 the picture is dimmed when a subscription is valid or the 30-day test
            // period is running, and no Dragon training exists in either language.
            case 3:
                // test period of 30 days in milliseconds
                if ((Settings_Manager.getInstance().isAboValid() || GeneralUtils.isTestPeriod(getContext(), 2592000000L))
                        && !Settings_Manager.getInstance().hasDragonTrainingDE() && !Settings_Manager.getInstance().hasDragonTrainingEN()) {
                    pic.setAlpha(0.3f);
                    status.setVisibility(View.VISIBLE);
                    // With neither pending profile set, a valid subscription shows the
                    // missing-profile text, while the test period alone undoes the dimming and
                    // leaves the status blank. A pending profile in either language shows the
                    // receiving text instead.
                    if ((Settings_Manager.getInstance().getTempPref(OSE_Fragment.PENDING_PROFILE_DE) == null) && (Settings_Manager.getInstance().getTempPref(OSE_Fragment.PENDING_PROFILE_EN) == null)) {
                        if (Settings_Manager.getInstance().isAboValid()) {
                            status.setText(R.string.ose_missing_profile);
                        } else {
                            pic.setAlpha(1f);
                            status.setVisibility(View.VISIBLE);
                            status.setText("");
                        }
                    } else {
                        status.setText(R.string.ose_receiving_profile);
                    }
                }
                // Checked after the block above, so either error code overrides any text set
                // there, even when the picture was not dimmed.
                if (Settings_Manager.getInstance().getDragonTrainingDEError().equals("8D") ||
                        Settings_Manager.getInstance().getDragonTrainingENError().equals("8E")) {
                    status.setVisibility(View.VISIBLE);
                    status.setText(R.string.ose_status_C8);
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        Person person;
        Bundle bundle = this.getArguments();
        String name = bundle.getString("name");
        person = MyContacts.findPersonByName(name);
        // For the dummy contact nothing is done and false is returned, leaving the long press
        // unconsumed.
        if (person != MyContacts.dummyContact) {
            Contact_MultiView_Layout.onClickAction(this.getContext(), person.getType(), PersonRepo.getPersonByName(person.getName()));
            Main_Container_Fragment.setMode(Main_Container_Fragment.Modes.AUTO_RECORD);
            // Returning true consumes the long press, so the plain click does not also fire after
            // it.
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        Person person;
        Bundle bundle = this.getArguments();
        String name = bundle.getString("name");
        person = MyContacts.findPersonByName(name);
        if (person != MyContacts.dummyContact) {
            // Same action as the long press, but the main container's mode is left unchanged.
            Contact_MultiView_Layout.onClickAction(this.getContext(), person.getType(), PersonRepo.getPersonByName(person.getName()));
        }
    }
}
