/*
 * Turns the broadcasts that MailTestSetup sends after a mail settings test into dialogs on the
 * activity the receiver is registered on. A BC_ERR intent removes the loading fragment and shows
 * the MSG text as an error. A BC_TEST_RESULTS intent waits one second, rebuilds the tested Account
 * from DATA_BUNDLE and shows a success tip. That tip's OK button passes the account to the open
 * mail settings fragment or to Contact_Activity. The Context is cast to an activity throughout, so
 * the receiver has to be registered on a FragmentActivity, not on the application context.
 */
package de.dorrotix.dictanet_1.mail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Activity;
import de.dorrotix.dictanet_1.fragments.Dedicated_Mailclient_Settings_Fragment;
import de.dorrotix.dictanet_1.fragments.Loading_Fragment;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.jHelper.Logger;
import de.dorrotix.jHelper.mail.Account;

import java.util.ArrayList;

public class MailBroadcastReceiver extends BroadcastReceiver {
    /**
     * Used as intent actions by MailTestSetup when it broadcasts.
     */
    public static final String BC_ERR = "BC_ERR";
    public static final String BC_TEST_RESULTS = "BC_TEST_RESULTS";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // A switch on a String throws NullPointerException for an intent without an action;
        // unknown actions have no effect.
        switch (action) {
            case BC_TEST_RESULTS:
                // Handler() binds to the looper of the thread running onReceive, and the result
                // dialog is posted 1000 ms later on that thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTestMailSettingsResult(context, intent);
                    }
                }, 1000);
                break;
            case BC_ERR:
                addressException(context, intent);
                break;
        }
    }

    private void addressException(final Context context, Intent intent) {
        // If Contact_Activity
        if (context instanceof Contact_Activity) {
            final Contact_Activity act = (Contact_Activity) context;

            // Contact_Activity uses the FragmentUtils.remove overload that also takes the
            // activity. Both branches drop the Loading_Fragment added in
            // MailTestSetup.onPreExecute before the dialog appears.
            FragmentUtils.remove(act, act.getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);

            String message = intent.getStringExtra(MailTestSetup.MSG);

            Alert_Dialog.showDialog(act.getSupportFragmentManager(),
                    Alert_Dialog.newInstance(R.string.dialog_header_error,
                            R.layout.dialog_info_body,
                            message,
                            new ArrayList<Basic_Dialog.Button>() {{
                                add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                                    @Override
                                    public void run() {
                                        // exchangeChannel_modifyState is called only when no
                                        // fragment with the settings tag is found; otherwise OK
                                        // just closes the dialog.
                                        if (getMailSettingsFragment(context) == null) {
                                            act.exchangeChannel_modifyState();
                                        }
                                    }
                                }));
                            }}));
        }
        // Else: MainActivity
        else {
            // Any context that is not a Contact_Activity is taken to be a MainActivity by this
            // cast.
            final MainActivity act = (MainActivity) context;

            FragmentUtils.remove(act.getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);

            String message = intent.getStringExtra(MailTestSetup.MSG);

            Alert_Dialog.showDialog(act.getSupportFragmentManager(),
                    Alert_Dialog.newInstance(R.string.dialog_header_error,
                            R.layout.dialog_info_body,
                            message,
                            new ArrayList<Basic_Dialog.Button>() {{
                                add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                                    @Override
                                    public void run() {
                                        getMailSettingsFragment(context);
                                    }
                                }));
                            }}));
        }
    }

    private void showTestMailSettingsResult(final Context context, Intent intent) {
        Logger.log("###### Show Dialog Mail");
        FragmentActivity act = (FragmentActivity) context;

        FragmentUtils.remove(act.getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);

        // Fixed success text for both directions is correct here, because MailTestSetup broadcasts
        // BC_TEST_RESULTS only when the outgoing and incoming tests both returned true.
        String message = context.getString(R.string.EMAIL_SETTINGS_SMTP_TEST_SUCCESS) + "\n" + context.getString(R.string.EMAIL_SETTINGS_INCOMING_TEST_SUCCESS);

        Bundle data = intent.getBundleExtra(MailTestSetup.DATA_BUNDLE);
        // Rebuilds the account from the bundle MailTestSetup filled with getDataBundle, so the
        // post-test action gets the settings that were tested.
        final Account acc = new Account(context, data);

        // setCancelable(false) means the dialog can only be left through OK, which runs the
        // post-test action.
        Alert_Dialog
                .showDialog(act.getSupportFragmentManager(),
                        Alert_Dialog.newInstance(R.string.dialog_header_tip,
                                R.layout.dialog_info_body,
                                message,
                                new ArrayList<Basic_Dialog.Button>() {{
                                    add(new Basic_Dialog.Button(R.string.dialog_ok,
                                            actionAfterTest(context, acc, true)));
                                }}))
                .setCancelable(false);
    }

    private Fragment getMailSettingsFragment(Context context) {
        return ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(Dedicated_Mailclient_Settings_Fragment.TAG);
    }

    /**
     * The settings fragment is looked up when the Runnable is built, not when it runs, so the
     * button acts on the fragment that existed when the dialog was created. The settings fragment
     * takes priority over Contact_Activity; if neither applies, the button does nothing.
     */
    private Runnable actionAfterTest(final Context context, final Account acc, boolean success) {
        final Dedicated_Mailclient_Settings_Fragment frag = (Dedicated_Mailclient_Settings_Fragment) getMailSettingsFragment(context);

        if (success) {
            return new Runnable() {
                @Override
                public void run() {
                    /* 1st: Called from Dedicated_Mailclient_Settings_Fragment (Settings is open as a Fragment) */
                    if(frag != null) {
                        frag.actionOnSMTPTest_Success(acc);
                    }
                    /* 2nd: Called from Contact_Activity (Registration Process) */
                    else if(context instanceof Contact_Activity) {
                        ((Contact_Activity)context).updateInterface_AfterMailDataCheck(true, acc);
                    }
                }
            };
        }
        else {
            return new Runnable() {
                @Override
                public void run() {
                    /* 1st: Called from Dedicated_Mailclient_Settings_Fragment (Settings is open as a Fragment) */
                    if(frag != null) {
                        frag.actionOnSMTPTest_Fail();
                    }
                    /* 2nd: Called from Contact_Activity (Registration Process) */
                    else if(context instanceof Contact_Activity) {
                        ((Contact_Activity)context).updateInterface_AfterMailDataCheck(false, acc);
                    }
                }
            };
        }
    }
}
