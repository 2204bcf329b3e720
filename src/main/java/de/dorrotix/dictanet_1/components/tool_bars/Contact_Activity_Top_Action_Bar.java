/*
 * Top bar for the contact screens and the settings screen, switching its left button, title and
 * right button between several fixed layouts. onFinishInflate binds the views from the inflated
 * children and then applies set_Default_Config. That picks the contact layout when the context is
 * a Contact_Activity and the settings layout otherwise. Each set_*_Config call rewrites all three
 * elements, and all but one also set the version box, so the last call decides what is shown. The
 * field listeners cast the context to Contact_Activity and the settings ones to MainActivity, so a
 * layout only works while the bar sits in the matching activity.
 */
package de.dorrotix.dictanet_1.components.tool_bars;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import de.dorrotix.components.Custom_TextView_AutoResize;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Activity;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.fragments.Dedicated_Settings_Fragment;
import de.dorrotix.dictanet_1.utils.Constants;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;

public class Contact_Activity_Top_Action_Bar extends Basic_Action_Bar{

    /**
     * Version label and its container; the box is made visible only by the settings layout and
     * hidden by the others that touch it.
     */
    Custom_TextView_AutoResize version;
    RelativeLayout versionBox;


    /**
     * Listeners
     */
    private final View.OnClickListener returnToMainView = view -> {
        ((Contact_Activity)getContext()).returnToMainWindow();
    };
    /**
     * Each listener held as a field casts getContext() to Contact_Activity when clicked, so it
     * only works while the bar is hosted there.
     */
    private final View.OnClickListener returnFromMailToUser = view -> {
        ((Contact_Activity)getContext()).returnFromExchange();
    };
    private final View.OnClickListener addContactFromAgenda = view -> {
        ((Contact_Activity)getContext()).addContactFromAgenda();
    };
    private final View.OnClickListener showInfo = view -> {
        ((Contact_Activity)getContext()).showInfo();
    };
    /**
     * resetApp receives the same activity it is called on.
     */
    private final View.OnClickListener deleteUser = view -> {
        ((Contact_Activity)getContext()).resetApp((Contact_Activity)getContext());
    };
    private final View.OnClickListener deleteContact = view -> {
        ((Contact_Activity)getContext()).deleteContact();
    };
    private final View.OnClickListener resetForm = view -> {
        ((Contact_Activity)getContext()).resetForms();
    };

    public Contact_Activity_Top_Action_Bar(Context context, AttributeSet attrs){
        super(context, attrs);
    }


    /**
     * Plug the layout root-element into this object
     * and apply the default set-up
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up among this bar's children; this must happen before
        // set_Default_Config, since the manage* helpers use these fields directly.
        icon_left = (ImageButton) findViewById(R.id.contact_activity_top_left_icon);
        versionBox = findViewById(R.id.contact_activity_top_left_text_container);
        version = findViewById(R.id.contact_activity_top_left_text);
        // Same version literal as in Main_Screen_Options_Dialog_Fragment; nothing links the two,
        // so change both together.
        version.setText("7.24.33.4");
        btm_bar_title = (Custom_TextView_AutoResize) findViewById(R.id.contact_activity_top_title);
        icon_right = (ImageButton) findViewById(R.id.contact_activity_top_right_icon);
        set_Default_Config();
    }


    @Override
    public void set_Default_Config() {
        // Any other host, such as MainActivity, gets the settings layout, whose listeners need a
        // MainActivity.
        if (getContext() instanceof Contact_Activity) {
            versionBox.setVisibility(GONE);
            manageLeftButton(VISIBLE, R.drawable.ic_info_vector, showInfo);
            manageTitle(VISIBLE, R.string.bar_title_user, NO_DRAWABLE, returnToMainView);
            manageRightButton(VISIBLE, R.drawable.ic_arrow_left_vector, returnToMainView);
        } else {
            set_Settings_Config();
        }
    }


    /**
     * Left button deletes the user through resetApp; the title and the right arrow return to the
     * main view.
     */
    public void set_User_Config() {
        versionBox.setVisibility(GONE);
        manageLeftButton(VISIBLE, R.drawable.ic_delete_vector, deleteUser);
        manageTitle(VISIBLE, R.string.bar_title_user, NO_DRAWABLE, returnToMainView);
        manageRightButton(VISIBLE, R.drawable.ic_arrow_left_vector, returnToMainView);
    }


    /**
     * The left button is GONE and its listener removed while the version box is shown.
     */
    public void set_Settings_Config() {
        manageLeftButton(GONE, NO_DRAWABLE, null);
        versionBox.setVisibility(VISIBLE);
        // The title and the right arrow do the same thing: reset the main container to its
        // defaults first, then remove the settings fragment by its tag without animation.
        manageTitle(VISIBLE, R.string.bar_title_settings, NO_DRAWABLE, view -> {
            Main_Container_Fragment.getInstance(getContext()).setDefaults();
            FragmentUtils.remove(((MainActivity)getContext()).getSupportFragmentManager(), Dedicated_Settings_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
        });
        manageRightButton(VISIBLE, R.drawable.ic_arrow_left_vector, view -> {
            Main_Container_Fragment.getInstance(getContext()).setDefaults();
            FragmentUtils.remove(((MainActivity)getContext()).getSupportFragmentManager(), Dedicated_Settings_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
        });
    }


    /**
     * Left button imports a contact from the agenda; the back actions return to the main view.
     */
    public void set_NewContact_Config() {
        versionBox.setVisibility(GONE);
        manageLeftButton(VISIBLE, R.drawable.ic_agenda_vector, addContactFromAgenda);
        manageTitle(VISIBLE, R.string.bar_title_contact_new, NO_DRAWABLE, returnToMainView);
        manageRightButton(VISIBLE, R.drawable.ic_arrow_left_vector, returnToMainView);
    }


    /**
     * Left button deletes the contact currently shown.
     */
    public void set_Contact_Config() {
        versionBox.setVisibility(GONE);
        manageLeftButton(VISIBLE, R.drawable.ic_delete_vector, deleteContact);
        manageTitle(VISIBLE, R.string.bar_title_contact, NO_DRAWABLE, returnToMainView);
        manageRightButton(VISIBLE, R.drawable.ic_arrow_left_vector, returnToMainView);
    }


    /**
     * Back actions go to returnFromExchange instead of the main view; INVISIBLE keeps the left
     * button's space in the layout, unlike GONE.
     */
    public void set_Mail_Config() {
        versionBox.setVisibility(GONE);
        manageLeftButton(INVISIBLE, NO_DRAWABLE, null);
        manageTitle(VISIBLE, R.string.bar_title_user, NO_DRAWABLE, returnFromMailToUser);
        manageRightButton(VISIBLE, R.drawable.ic_arrow_left_vector, returnFromMailToUser);
    }


    /**
     * form_type picks the title; for any value other than the two Constants.Contacts cases, the
     * title keeps the text and listener set by the previous configuration.
     */
    public void set_Reset_Config(int form_type) {
        versionBox.setVisibility(GONE);
        manageLeftButton(VISIBLE, R.drawable.ic_cancel_small_vector, resetForm);
        switch (form_type) {
            case Constants.Contacts.CREATING_NEW_USER:
                manageTitle(VISIBLE, R.string.bar_title_user, NO_DRAWABLE, returnToMainView);
                break;
            case Constants.Contacts.CREATING_NEW_CONTACT:
                manageTitle(VISIBLE, R.string.bar_title_contact_new, NO_DRAWABLE, returnToMainView);
                break;
        }
        manageRightButton(VISIBLE, R.drawable.ic_arrow_left_vector, returnToMainView);
    }
}
