/*
 * Runs a step-by-step setup wizard for the owner contact as a chain of modal dialogs shown over
 * the host activity's form. Each goToTutorialOwnerStepN method shows one dialog, stores it in the
 * shared dialog field, and wires its buttons to the next step or to exit(). The path runs from
 * step 0 through the name input of step 1 and then branches at steps 2, 4 and 6 into photo, mail
 * or Wi-Fi setup on the host activity. Step 7 hands control back to the main window. The host must
 * be a Contact_Activity, and onCreateView must have run before steps 4 to 6 use the looked-up
 * views.
 */
package de.dorrotix.dictanet_1.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.components.dialog.Info_Dialog;
import de.dorrotix.components.dialog.Input_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Activity;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;

import java.util.ArrayList;

/**
 * The dialog field always holds the most recently shown step dialog, so dismissDialog() and the
 * step 1 input helpers act on whichever step is currently visible.
 */
public class Tutorial_Fragment_Owner extends Fragment {

    // Tags
    public static String TAG = Tutorial_Fragment_Owner.class.getName();

    // Dialog
    Basic_Dialog dialog;

    // Views
    LinearLayout head_area;
    /**
     * Step 5's manual-creation button hides this area so that the underlying contact form stays in
     * view.
     */
    LinearLayout data_area;
    View picture;
    /**
     * Steps 4 and 6 pass this view to the activity's mail and Wi-Fi transport setup.
     */
    View name;
    /**
     * Step 5 uses this view's Context to start the browser activity.
     */
    View mail;
    View ftp;
    View settings;
    View save;
    View scan;
    View spacer;

    // Initialize
    public static Tutorial_Fragment_Owner newInstance() {
        // The arguments bundle is empty, so creating the fragment needs no parameters.
        Tutorial_Fragment_Owner f = new Tutorial_Fragment_Owner();
        Bundle data = new Bundle();
        f.setArguments(data);
        return f;
    }


    // Fragment lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.tutorial_owner, container, false);

        // Fetch views references
        head_area = v.findViewById(R.id.tut_owner_head_area);
        // These fields stay null until the view is inflated, so any step that touches them must
        // run after onCreateView.
        data_area = v.findViewById(R.id.tut_owner_data_area);
        picture = v.findViewById(R.id.tut_owner_picture);
        name = v.findViewById(R.id.tut_owner_name);
        mail = v.findViewById(R.id.tut_owner_mail);
        ftp = v.findViewById(R.id.tut_owner_ftp);
        settings = v.findViewById(R.id.tut_owner_mail_settings);
        save = v.findViewById(R.id.tut_owner_save);
        scan = v.findViewById(R.id.tut_owner_scan);
        spacer = v.findViewById(R.id.tut_owner_spacer);

        return v;
    }




    // Tutorial owner dialogs
    public void goToTutorialOwnerStep0() {
        // The dismissible flag is static and shared, and steps 1 and 5 can leave it false, so the
        // wizard resets it to true when it starts.
        Basic_Dialog.setDismissible(true);
        dialog = Alert_Dialog.showDialog(getParentFragmentManager(),
                Alert_Dialog.newInstance(R.string.wizard_owner_title, R.layout.dialog_info_body, R.string.wizard_owner_1, new ArrayList<Basic_Dialog.Button>() {{
                    // OK moves on to the name input and Cancel ends the wizard, so each button
                    // either advances or exits.
                    add(new Basic_Dialog.Button(R.string.dialog_ok, () ->
                    {

                        goToTutorialOwnerStep1();

                    }
                    ));

                    add(new Basic_Dialog.Button(R.string.dialog_cancel, () ->
                    {


                        exit();

                    }
                    ));

                }}));

        // With cancel disabled, the back key and outside taps cannot close the dialog, so the
        // buttons are the only way out of the step.
        dialog.setCancelable(false);
    }

    public void goToTutorialOwnerStep1() {
        // This single runnable serves both the OK button and the keyboard's Done action, so both
        // paths apply the same validation.
        Runnable onOk = () -> {
            String s = ((Input_Dialog) dialog).getInputValue();
            // A rejected name shows the error text and clears the dismissible flag before
            // returning, and the step does not advance.
            if (s.isEmpty() || GeneralUtils.isNameInvalid(s)) {
                ((Input_Dialog) dialog).setErrorMessage(getString(R.string.dialog_msg_invalid_name));
                Basic_Dialog.setDismissible(false);
                return;
            }
            ((Contact_Activity) getActivity()).name_input.setText(s);
            Basic_Dialog.setDismissible(true);
            // The input dialog is dismissed before step 2 overwrites the dialog field, because
            // afterwards it could no longer be reached.
            dismissDialog();
            goToTutorialOwnerStep2();
        };
        dialog = Input_Dialog.showDialog(getParentFragmentManager(),
                Input_Dialog.newInstance(R.layout.dialog_input_body, -1, getString(R.string.wizard_owner_3), 0, new ArrayList<Basic_Dialog.Button>() {{
                    add(new Basic_Dialog.Button(R.string.dialog_ok, onOk));

                    add(new Basic_Dialog.Button(R.string.wizard_owner_cancel, () ->
                    {

                        exit();

                    }));
                }}));



        // The dialog being shown is captured here so that the delayed task can tell whether it is
        // still the current dialog.
        final Basic_Dialog shown = dialog;
        // After 500 ms, the task looks up the input field inside the dialog's window. If the
        // window or the field is still missing at that point, Done is simply not wired.
        new Handler().postDelayed(() -> {
            // If the dialog field has been reassigned, for example because OK was pressed within
            // the delay, the listener is not attached to the stale dialog.
            if (shown != dialog || shown.getDialog() == null || shown.getDialog().getWindow() == null) return;
            EditText input = (EditText) shown.getDialog().getWindow().findViewById(R.id.dialog_input_body_input);
            if (input == null) return;
            input.setOnEditorActionListener((view, i, e) -> {
                // Done runs the same logic as OK and returns true so that the action is consumed.
                // Other IME actions return false and keep their default handling.
                if(i == EditorInfo.IME_ACTION_DONE) {
                    onOk.run();
                    return true;
                }
                return false;
            });
        }, 500);

        dialog.setCancelable(false);
    }

    public void goToTutorialOwnerStep2() {
        // Step 2 branches three ways: Yes leads to the photo toolbar, No leads to mail setup, and
        // the third button exits.
        dialog = Alert_Dialog.showDialog(getParentFragmentManager(),
                Alert_Dialog.newInstance(-1, R.layout.dialog_info_body, R.string.wizard_owner_2, new ArrayList<Basic_Dialog.Button>() {{
                    add(new Basic_Dialog.Button(R.string.dialog_yes, () ->
                    {

                        goToTutorialOwnerStep3();

                    }
                    ));

                    add(new Basic_Dialog.Button(R.string.dialog_no, () ->
                    {

                        goToTutorialOwnerStep4();

                    }
                    ));
                    add(new Basic_Dialog.Button(R.string.wizard_owner_cancel, () ->
                    {

                        exit();

                    }
                    ));


                }}));
        dialog.setCancelable(false);
    }

    /**
     * The wizard then continues in the activity's photo toolbar, and this fragment shows no
     * further dialog for that path.
     */
    public void goToTutorialOwnerStep3() {
        ((Contact_Activity)getActivity()).showPhotoToolBar();
    }

    public void goToTutorialOwnerStep4() {
        dialog = Alert_Dialog.showDialog(getParentFragmentManager(),
                Alert_Dialog.newInstance(-1, R.layout.dialog_info_body, R.string.wizard_owner_4, new ArrayList<Basic_Dialog.Button>() {{
                    // Yes asks the activity to set up a mail transport using the name view, then
                    // shows step 5.
                    add(new Basic_Dialog.Button(R.string.dialog_yes, new Runnable() {
                        @Override
                        public void run() {
                            // Create mail transport
                            ((Contact_Activity) getActivity()).manageMailTransport(name);
                            goToTutorialOwnerStep5();
                        }
                    }));

                    add(new Basic_Dialog.Button(R.string.dialog_no, () ->
                    {

                        goToTutorialOwnerStep6();

                    }
                    ));

                    add(new Basic_Dialog.Button(R.string.wizard_owner_cancel, () ->
                    {

                        exit();

                    }
                    ));

                }}));
        dialog.setCancelable(false);
    }

    public void goToTutorialOwnerStep5() {
        dialog = Alert_Dialog.showDialog(getParentFragmentManager(),
                Alert_Dialog.newInstance(-1, R.layout.dialog_info_body, R.string.wizard_owner_5, new ArrayList<Basic_Dialog.Button>() {{
                    add(new Basic_Dialog.Button(R.string.dialog_further_details, new Runnable() {
                        @Override
                        public void run() {

                            // ACTION_VIEW with a web URI opens the page in whatever app handles
                            // it, and the mail view supplies the Context for starting it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dictation-vendor.example/tutorials/app/setup.html"));
                            mail.getContext().startActivity(intent);
                            // The dismissible flag is cleared after the page has been launched.
                            Basic_Dialog.setDismissible(false);

                        }
                    }));

                    add(new Basic_Dialog.Button(R.string.dialog_contact_creation_manual, new Runnable() {
                        @Override
                        public void run() {
                            // Hide the tutorial data area to continue in the contact form
                            data_area.setVisibility(View.GONE);
                            Basic_Dialog.setDismissible(true);
                        }
                    }));

                    add(new Basic_Dialog.Button(R.string.wizard_owner_cancel, () ->
                    {

                        exit();

                    }
                    ));

                }}));
        dialog.setCancelable(false);
    }

    public void goToTutorialOwnerStep6() {
        dialog = Alert_Dialog.showDialog(getParentFragmentManager(),
                Alert_Dialog.newInstance(-1, R.layout.dialog_info_body, R.string.wizard_owner_6, new ArrayList<Basic_Dialog.Button>() {{
                    // Yes sets up a Wi-Fi transport and No skips it, and both paths end at step 7.
                    add(new Basic_Dialog.Button(R.string.dialog_yes, new Runnable() {
                        @Override
                        public void run() {
                            // Create wifi transport
                            ((Contact_Activity) getActivity()).manageWifiTransport(name);
                            goToTutorialOwnerStep7();
                        }
                    }));

                    add(new Basic_Dialog.Button(R.string.dialog_no, () ->
                            goToTutorialOwnerStep7()
                    ));

                    add(new Basic_Dialog.Button(R.string.wizard_owner_cancel, () ->
                    {

                        exit();

                    }
                    ));

                }}));
        dialog.setCancelable(false);
    }

    /**
     * The activity switches back to its main window first, and then the closing info dialog is
     * shown over it.
     */
    public void goToTutorialOwnerStep7() {
        ((Contact_Activity)getActivity()).returnToMainWindow();
        dialog = Info_Dialog.showDialog(getParentFragmentManager(),
                Info_Dialog.newInstance(R.string.wizard_owner_7, 5000));
        dialog.setCancelable(false);
    }


    // Tutorial owner dialog buttons handlers
    public void exit() {
        // The dialog is dismissed before the fragment is removed by its TAG. This requires that
        // some step dialog has already been assigned.
        dismissDialog();
        FragmentUtils.remove(getActivity(), getParentFragmentManager(), TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
    }

    public void dismissDialog() {
        // This dismisses whichever dialog was stored last and throws if no step has shown a dialog
        // yet.
        dialog.dismiss();
    }




}
