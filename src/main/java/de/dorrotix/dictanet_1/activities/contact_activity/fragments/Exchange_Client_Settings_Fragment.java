/*
 * A form for one mail account: address, password, an optional EWS user, and incoming and outgoing
 * server, port and SSL. onResume fills empty fields from utils.mAccount, and setMailData splits
 * the account's store and transport URIs into the server fields. checkMailData validates the input
 * and builds an Account with getAccountData. It then starts MailTestSetup in EWS mode or
 * DiscoverNonEws otherwise, and the public success, failure and no-provider methods react to the
 * outcome. Two settings flags kept through utils, EWS_STATE and COMM_CH_MAIL_ACTIVE, drive labels
 * and visibility. While the watchers are registered, any edit turns the channel off, so they are
 * removed before filling fields by code or starting a test.
 */
package de.dorrotix.dictanet_1.activities.contact_activity.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.dorrotix.components.Custom_EditText_Clearable;
import de.dorrotix.components.Custom_EditText_CursorAtEnd;
import de.dorrotix.components.Custom_Switch;
import de.dorrotix.components.Custom_Switch_Binary;
import de.dorrotix.components.Custom_TextView_Typeface;
import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.components.utils.TypefaceUtils;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Form_Activity;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Form_Activity_Utils;
import de.dorrotix.dictanet_1.fragments.Loading_Fragment;
import de.dorrotix.dictanet_1.fragments.OSE_Fragment;
import de.dorrotix.dictanet_1.mail.DiscoverNonEws;
import de.dorrotix.dictanet_1.mail.MailTestSetup;
import de.dorrotix.dictanet_1.mail.ews.EwsConnector;
import de.dorrotix.dictanet_1.mail.k9.Account;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;

import java.util.ArrayList;

public class Exchange_Client_Settings_Fragment extends Contact_Activity_Fragments {

    /**
     * The in and out containers hold the manual server fields and the info container holds
     * explanatory text; the buttons show one side and hide the other.
     */
    private RelativeLayout sett_in_container, sett_out_container, sett_info_container;

    /**
     * Drawn active or inactive from EWS_STATE through utils.setIndicatorDrawable, not from whether
     * the channel is active.
     */
    private ImageButton ews_indicator;

    private LinearLayout ews_user_container;
    /**
     * In EWS mode a non-empty ews_user_txt replaces both the incoming and outgoing user in
     * getAccountData.
     */
    private Custom_EditText_Clearable mail_txt, ews_user_txt;
    private Custom_EditText_Clearable pwd_txt;
    /**
     * The two username fields are only read by getAccountData; they carry no change watcher, so
     * editing them leaves the channel state alone.
     */
    private Custom_EditText_CursorAtEnd
            in_username_txt, in_server_txt, in_port_txt,
            out_username_txt, out_server_txt, out_port_txt;

    private Custom_Switch_Binary out_ssl_switch, in_ssl_switch;
    /**
     * When checked, getAccountData stores an empty outgoing user instead of a login name.
     */
    private CheckBox out_auth_switch;

    private ImageView pwd_reveal;
    private TextView primary_btn, secondary_btn, info;

    /**
     * Settings key whose true value means EWS mode; it selects the test path in checkMailData, the
     * indicator image and whether the EWS user row is shown.
     */
    public static final String
            EWS_STATE = "EWS_STATE";

    /**
     * Taken from the hosting Contact_Form_Activity in onCreateView; it reads and writes the
     * settings flags and holds the stored account.
     */
    private Contact_Form_Activity_Utils utils;

    /**
     * True when either the address or the password has text; server fields are not considered.
     */
    public boolean hasData() {
        return (!mail_txt.getText().toString().isEmpty()) || (!pwd_txt.getText().toString().isEmpty());
    }

    public static Exchange_Client_Settings_Fragment newInstance() {
        Exchange_Client_Settings_Fragment fragment = new Exchange_Client_Settings_Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent to attach to, no view is built and none of the view fields below are set.
        if (container == null) {
            return null;
        }

        // The cast requires the host activity to be a Contact_Form_Activity.
        utils = ((Contact_Form_Activity) getActivity()).utils;

        // Inflate the layout for this fragment
        RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.contact_activity_fragment_exchange_settings, container, false);

        ews_indicator = (ImageButton) v.findViewById(R.id.mail_settings_exchange_indicator);

        mail_txt = (Custom_EditText_Clearable) v.findViewById(R.id.mail_settings_data_mail_txt);
        mail_txt.addTextChangedListener(new TextWatcher() {
            boolean isEmpty = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                isEmpty = s.toString().isEmpty();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isEmpty) {
                    clearMailData();
                }
            }
        });
        // Focusing the address while stored mail data is flagged valid asks first whether to
        // delete it.
        mail_txt.setOnFocusChangeListener(deleteData);

        pwd_txt = (Custom_EditText_Clearable) v.findViewById(R.id.mail_settings_data_pwd_txt);
        pwd_txt.addTextChangedListener(manageEyeVisibility);
        pwd_reveal = (ImageView) v.findViewById(R.id.mail_settings_data_pwd_reveal);
        pwd_reveal.setImageResource(R.drawable.cb_eye_vector);
        // manageEyeVisibility is detached while the input type is switched and reattached
        // afterwards. Returning true consumes every touch on the eye.
        pwd_reveal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pwd_txt.removeTextChangedListener(manageEyeVisibility);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The password shows as plain text only while the eye is held down;
                        // ACTION_UP or ACTION_CANCEL masks it again.
                        pwd_txt.setInputType(InputType.TYPE_CLASS_TEXT);
                        // The typeface is reapplied after each input type change because
                        // setInputType can reset the field's typeface for password types.
                        TypefaceUtils.setTypeface_EditText(pwd_txt);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        pwd_txt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        TypefaceUtils.setTypeface_EditText(pwd_txt);
                        break;
                }
                pwd_txt.addTextChangedListener(manageEyeVisibility);
                return true;
            }
        });

        ews_user_container = (LinearLayout) v.findViewById(R.id.mail_settings_data_container_exchange_user);
        ews_user_txt = (Custom_EditText_Clearable) v.findViewById(R.id.mail_settings_data_exchange_user_txt);

        sett_in_container = (RelativeLayout) v.findViewById(R.id.mail_settings_data_container_in);
        in_username_txt = (Custom_EditText_CursorAtEnd) v.findViewById(R.id.mail_settings_data_container_in_login_txt);
        in_server_txt = (Custom_EditText_CursorAtEnd) v.findViewById(R.id.mail_settings_data_container_in_server_txt);
        in_port_txt = (Custom_EditText_CursorAtEnd) v.findViewById(R.id.mail_settings_data_container_in_port_txt);
        in_ssl_switch = (Custom_Switch_Binary) v.findViewById(R.id.mail_settings_data_container_in_ssl_switch);

        sett_out_container = (RelativeLayout) v.findViewById(R.id.mail_settings_data_container_out);
        out_username_txt = (Custom_EditText_CursorAtEnd) v.findViewById(R.id.mail_settings_data_container_out_login_txt);
        out_server_txt = (Custom_EditText_CursorAtEnd) v.findViewById(R.id.mail_settings_data_container_out_server_txt);
        out_port_txt = (Custom_EditText_CursorAtEnd) v.findViewById(R.id.mail_settings_data_container_out_port_txt);
        out_ssl_switch = (Custom_Switch_Binary) v.findViewById(R.id.mail_settings_data_container_out_ssl_switch);
        out_auth_switch = (CheckBox) v.findViewById(R.id.mail_settings_data_container_out_auth_switch);
        TypefaceUtils.setTypeface_CheckBox(out_auth_switch);

        sett_info_container = (RelativeLayout) v.findViewById(R.id.mail_settings_data_container_info);

        primary_btn = (TextView) v.findViewById(R.id.mail_settings_btn_primary);
        // With the channel active this reveals the manual server sections and the secondary
        // button; with it inactive, it starts a test instead.
        primary_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (utils.getSettingsValueBool(Settings_Manager.COMM_CH_MAIL_ACTIVE)) {
                    sett_in_container.setVisibility(View.VISIBLE);
                    sett_out_container.setVisibility(View.VISIBLE);
                    secondary_btn.setVisibility(View.VISIBLE);
                    sett_info_container.setVisibility(View.GONE);
                } else {
                    checkMailData();
                }
            }
        });
        secondary_btn = (TextView) v.findViewById(R.id.mail_settings_btn_secondary);
        // With the channel active this collapses the server sections back to the info text; with
        // it inactive it also starts a test, so both buttons test then.
        secondary_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (utils.getSettingsValueBool(Settings_Manager.COMM_CH_MAIL_ACTIVE)) {
                    sett_in_container.setVisibility(View.GONE);
                    sett_out_container.setVisibility(View.GONE);
                    secondary_btn.setVisibility(View.GONE);
                    sett_info_container.setVisibility(View.VISIBLE);
                } else {
                    checkMailData();
                }
            }
        });
        info = (TextView) v.findViewById(R.id.mail_settings_info);

        return v;
    }

    /**
     * Flips EWS_STATE and turns the channel off, because a check done in the other mode no longer
     * applies. The user field is shown when the new state is EWS, which is when wasEws was false.
     */
    public void setExchangeTransport() {
        boolean wasEws = utils.getSettingsValueBool(EWS_STATE);
        utils.setSettingsValueBool(EWS_STATE, !wasEws);
        // activateDeactivateChannel reads the flipped EWS_STATE, so the indicator and primary
        // button are redrawn for the new mode.
        activateDeactivateChannel(false);
        ews_user_container.setVisibility(wasEws ? View.GONE : View.VISIBLE);
    }

    /**
     * Only server and port fields are cleared; usernames and SSL switches keep their values.
     */
    private void clearMailData() {
        out_server_txt.setText("");
        out_port_txt.setText("");
        in_server_txt.setText("");
        in_port_txt.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Watchers come off first so that filling fields by code does not run onChangingText and
        // switch the channel off.
        unregisterViewsWatchers();

        // Fill the empty fields from the stored account
        Account acc = utils.mAccount;
        if (acc != null) {
            // Only empty fields are filled, so text entered before the pause is kept.
            if (mail_txt.getText().toString().isEmpty()) mail_txt.setText(acc.getEmail());
            if (pwd_txt.getText().toString().isEmpty()) pwd_txt.setText(acc.getPassword());

            // An EWS account keeps its EWS user as the outgoing user, matching how getAccountData
            // writes the EWS user into both user fields.
            if (EwsConnector.isEWS(acc) && ews_user_txt.getText().toString().isEmpty()) {
                ews_user_txt.setText(acc.getOutgoingUser());
            }
            setMailData(acc);
        }

        // Restores the stored active flag, which also resets labels, IME action and visibility to
        // match it.
        activateDeactivateChannel(utils.getSettingsValueBool(Settings_Manager.COMM_CH_MAIL_ACTIVE));

        registerViewsWatchers();

        GeneralUtils.hideSoftKeyboard(getActivity().getCurrentFocus());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host must implement Exchange_Actions; the reference is held only between onStart and
        // onStop.
        iActions = (Exchange_Actions) getActivity();
    }

    @Override
    public void onStop() {
        super.onStop();
        iActions = null;
    }


    /* ******************************* Controlling ******************************* */

    private void registerViewsWatchers() {
        // The username fields and the auth checkbox get no change watcher here. Editor-action
        // listeners are set, replacing any earlier one.
        mail_txt.addTextChangedListener(onChangingText);
        pwd_txt.addTextChangedListener(onChangingText);
        ews_user_txt.addTextChangedListener(onChangingText);

        out_server_txt.addTextChangedListener(onChangingText);
        out_port_txt.addTextChangedListener(onChangingText);
        in_server_txt.addTextChangedListener(onChangingText);
        in_port_txt.addTextChangedListener(onChangingText);

        out_ssl_switch.setOnCheckedChanged_Listener(onSwitchingSSL);
        in_ssl_switch.setOnCheckedChanged_Listener(onSwitchingSSL);

        mail_txt.setOnEditorActionListener(manageFocus);
        pwd_txt.setOnEditorActionListener(manageFocus);
        ews_user_txt.setOnEditorActionListener(manageFocus);
        in_username_txt.setOnEditorActionListener(manageFocus);
        in_server_txt.setOnEditorActionListener(manageFocus);
        in_port_txt.setOnEditorActionListener(manageFocus);
        out_server_txt.setOnEditorActionListener(manageFocus);
        out_port_txt.setOnEditorActionListener(manageFocus);
    }

    /**
     * Only change listeners are removed; the editor-action listeners stay, so Next and Done keep
     * working during a test.
     */
    private void unregisterViewsWatchers() {
        mail_txt.removeTextChangedListener(onChangingText);
        pwd_txt.removeTextChangedListener(onChangingText);
        ews_user_txt.removeTextChangedListener(onChangingText);

        out_server_txt.removeTextChangedListener(onChangingText);
        out_port_txt.removeTextChangedListener(onChangingText);
        in_server_txt.removeTextChangedListener(onChangingText);
        in_port_txt.removeTextChangedListener(onChangingText);

        out_ssl_switch.setOnCheckedChanged_Listener(null);
        in_ssl_switch.setOnCheckedChanged_Listener(null);

    }

    /**
     * Removes the loading overlay, shows a tip dialog and opens the manual server fields. The
     * watchers that checkMailData removed are registered again.
     */
    public void showServerSettings() {
        FragmentUtils.remove(getActivity().getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
        Alert_Dialog.showDialog(getActivity().getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, R.string.dialog_msg_mail_test_no_provider, null));

        sett_in_container.setVisibility(View.VISIBLE);
        sett_out_container.setVisibility(View.VISIBLE);
        secondary_btn.setVisibility(View.VISIBLE);
        sett_info_container.setVisibility(View.GONE);

        registerViewsWatchers();
    }


    /* ******************************* Actions ******************************* */

    public interface Exchange_Actions {
        void updateInterface_AfterExchangeChecked(Account result);
    }

    private Exchange_Actions iActions;

    public static boolean mailData_Valid(String mail, String pwd) {
        return (mail != null) && (!mail.isEmpty()) && GeneralUtils.isValidEmail(mail) && (pwd != null) && (!pwd.isEmpty());
    }

    /**
     * Sets the active flag and matches the labels to it. The indicator follows EWS_STATE, not active.
     */
    private void activateDeactivateChannel(boolean active) {
        utils.setSettingsValueBool(Settings_Manager.COMM_CH_MAIL_ACTIVE, active);

        // Update the indicator
        utils.setIndicatorDrawable(ews_indicator, EWS_STATE, R.drawable.ic_sett_exchange_vector_active, R.drawable.ic_sett_exchange_vector_inactive);
        // Labels, info text and the password IME action all follow the new flag. Next moves on to
        // the server fields, while Done makes manageFocus run checkMailData.
        primary_btn.setText(active ? R.string.mail_settings_data_btn_primary_lbl_1 : R.string.mail_settings_data_btn_primary_lbl_2);
        secondary_btn.setText(active ? R.string.dialog_ok : R.string.mail_settings_data_btn_primary_lbl_2);
        info.setText(active ? R.string.mail_settings_data_info_1 : R.string.mail_settings_data_info_2);
        pwd_txt.setImeOptions(active ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);

        utils.setSettingsValueBool(Settings_Manager.COMM_CH_MAIL_ACTIVE, active);

        // In EWS mode the EWS user row always shows, and the primary button hides while the
        // channel is active. Outside EWS mode the primary button always shows and the user row is
        // hidden.
        if (utils.getSettingsValueBool(EWS_STATE)) {
            if (active) {
                primary_btn.setVisibility(View.GONE);
            } else {
                primary_btn.setVisibility(View.VISIBLE);
            }
            ews_user_container.setVisibility(View.VISIBLE);
        } else {
            primary_btn.setVisibility(View.VISIBLE);
            ews_user_container.setVisibility(View.GONE);
        }
    }

    /**
     * setMailData runs before the channel is activated, so EWS_STATE comes from the tested account
     * before labels and the indicator are drawn. Watchers are added last so the fields filled by
     * code do not deactivate the channel. iActions is set only while the fragment is started.
     */
    public void actionOnSMTPTest_Success(Account acc) {
        setMailData(acc);
        activateDeactivateChannel(true);
        iActions.updateInterface_AfterExchangeChecked(acc);
        registerViewsWatchers();
    }

    /**
     * Leaves the channel off and opens the manual server fields for correction, then restores the
     * watchers removed by checkMailData.
     */
    public void actionOnSMTPTest_Fail() {
        activateDeactivateChannel(false);

        sett_in_container.setVisibility(View.VISIBLE);
        sett_out_container.setVisibility(View.VISIBLE);
        secondary_btn.setVisibility(View.VISIBLE);
        sett_info_container.setVisibility(View.GONE);

        registerViewsWatchers();
    }

    /**
     * Valid input is tested with watchers removed; they come back through the success, failure or
     * showServerSettings paths. Invalid but non-empty input shows an error dialog, and when both
     * fields are empty nothing happens.
     */
    public void checkMailData() {
        String mail = mail_txt.getText().toString();
        String pwd = pwd_txt.getText().toString();
        if (mailData_Valid(mail, pwd)) {

            unregisterViewsWatchers();

            OSE_Fragment.resetProfile();

            Account account = getAccountData();
            // EWS mode tests the entered settings directly, while the other mode runs discovery on
            // the helper account.
            if (utils.getSettingsValueBool(EWS_STATE)) {
                testSettings(getContext(), account);
            } else {
                new DiscoverNonEws(getContext(), account.toHelperAccount()).execute();
            }
        } else if ((!mail_txt.getText().toString().isEmpty()) || (!pwd_txt.getText().toString().isEmpty())) {
            Alert_Dialog.showDialog(getActivity().getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_error, R.layout.dialog_info_body, R.string.dialog_msg_mail_data_error, null));
        }
    }

    /**
     * Static so a test can be started with any context and account, without this fragment.
     */
    public static void testSettings(Context context, Account account) {
        new MailTestSetup(context, account.toHelperAccount()).execute();
    }

    /**
     * Nothing changes, not even EWS_STATE, unless both URIs are non-null and non-empty. SSL is
     * detected by "ssl" in the scheme: "smtp+ssl" checks the switch and "smtp" leaves it
     * unchecked. Uri.getPort returns -1 when the URI has no port, and that is what the port field
     * then shows. Usernames are not filled here.
     */
    public void setMailData(Account acc) {
        if ((acc.getTransportUri() != null && acc.getStoreUri() != null) && (!acc.getTransportUri().isEmpty() && !acc.getStoreUri().isEmpty())) {
            utils.setSettingsValueBool(EWS_STATE, EwsConnector.isEWS(acc));
            utils.setIndicatorDrawable(ews_indicator, EWS_STATE, R.drawable.ic_sett_exchange_vector_active, R.drawable.ic_sett_exchange_vector_inactive);

            Uri outgoingUri = Uri.parse(acc.getTransportUri());
            out_server_txt.setText(outgoingUri.getHost());
            out_port_txt.setText(String.valueOf(outgoingUri.getPort()));
            out_ssl_switch.setChecked(outgoingUri.getScheme().contains("ssl"));

            Uri incomingUri = Uri.parse(acc.getStoreUri());
            in_server_txt.setText(incomingUri.getHost());
            in_port_txt.setText(String.valueOf(incomingUri.getPort()));
            in_ssl_switch.setChecked(incomingUri.getScheme().contains("ssl"));
        }
    }

    /**
     * Copies the form into a Bundle keyed by Account.Field and builds the Account from it; ports
     * are stored as strings.
     */
    public Account getAccountData() {
        Bundle b = new Bundle();
        b.putBoolean(Account.Field.EWS, utils.getSettingsValueBool(EWS_STATE));
        b.putString(Account.Field.EMAIL_ADDRESS, mail_txt.getText().toString());
        b.putString(Account.Field.EMAIL_PASSWORD, pwd_txt.getText().toString());

        // Outgoing user: an empty string when the auth box is checked, otherwise the typed login,
        // or the address when no login was typed.
        if (out_auth_switch.isChecked()) {
            b.putString(Account.Field.OUTGOING_USER, "");
        } else {
            if (out_username_txt.getText().toString().isEmpty()) {
                b.putString(Account.Field.OUTGOING_USER, mail_txt.getText().toString());
            } else {
                b.putString(Account.Field.OUTGOING_USER, out_username_txt.getText().toString());
            }
        }
        b.putString(Account.Field.OUTGOING_SERVER, out_server_txt.getText().toString());

        String portNumOut = out_port_txt.getText().toString();
        // An empty port is stored as "0".
        if (portNumOut.isEmpty()) portNumOut = "0";
        b.putString(Account.Field.OUTGOING_PORT, portNumOut);
        b.putBoolean(Account.Field.OUTGOING_SSL, out_ssl_switch.isChecked());

        // The incoming user falls back to the address, the same way as the outgoing user.
        if (in_username_txt.getText().toString().isEmpty()) {
            b.putString(Account.Field.INCOMING_USER, mail_txt.getText().toString());
        } else {
            b.putString(Account.Field.INCOMING_USER, in_username_txt.getText().toString());
        }
        b.putString(Account.Field.INCOMING_SERVER, in_server_txt.getText().toString());

        String portNumIn = in_port_txt.getText().toString();
        if (portNumIn.isEmpty()) portNumIn = "0";
        b.putString(Account.Field.INCOMING_PORT, portNumIn);
        b.putBoolean(Account.Field.INCOMING_SSL, in_ssl_switch.isChecked());

        // A non-empty EWS user overrides both user values chosen above.
        if (utils.getSettingsValueBool(EWS_STATE)) {
            if (!ews_user_txt.getText().toString().isEmpty()) {
                b.putString(Account.Field.OUTGOING_USER, ews_user_txt.getText().toString());
                b.putString(Account.Field.INCOMING_USER, ews_user_txt.getText().toString());
            }
        }

        return new Account(getContext(), b);
    }

    /* ******************************* TextWatchers ******************************* */

    TextWatcher manageEyeVisibility = new TextWatcher() {
        boolean isEmpty = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            isEmpty = s.toString().isEmpty();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().isEmpty()) {
                pwd_reveal.setVisibility(View.GONE);
            } else {
                pwd_reveal.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The delete branch empties the address, password and EWS user and marks stored data invalid.
     * Clearing a non-empty address also clears the server fields through the address watcher.
     * Cancel drops focus and hides the cursor. The EditText cast holds because the listener is set
     * only on mail_txt.
     */
    private View.OnFocusChangeListener deleteData = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View v, boolean hasFocus) {
            if (hasFocus && utils.getSettingsValueBool(Settings_Manager.COMM_CH_MAIL_DATA_VALID)) {
                String msg = getString(R.string.dialog_msg_mail_data_change);
                // The extra paragraph is added when either training flag in Settings_Manager is
                // set.
                if (Settings_Manager.getInstance().hasDragonTrainingDE() || Settings_Manager.getInstance().hasDragonTrainingEN()) {
                    msg += getString(R.string.dialog_msg_mail_data_change_ose);
                }
                Alert_Dialog.showDialog(getActivity().getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_delete_mail, R.layout.dialog_info_body, msg, new ArrayList<Basic_Dialog.Button>() {{
                    add(new Basic_Dialog.Button(R.string.dialog_delete, new Runnable() {
                        @Override
                        public void run() {
                            mail_txt.setText("");
                            pwd_txt.setText("");
                            ews_user_txt.setText("");

                            v.requestFocus();
                            ((EditText) v).setCursorVisible(true);
                            utils.setSettingsValueBool(Settings_Manager.COMM_CH_MAIL_DATA_VALID, false);
                        }
                    }));
                    add(new Basic_Dialog.Button(R.string.dialog_cancel, new Runnable() {
                        @Override
                        public void run() {
                            v.clearFocus();
                            ((EditText) v).setCursorVisible(false);
                        }
                    }));
                }}));
            }
        }
    };

    /**
     * Next moves focus address → password → incoming server → incoming port → outgoing server →
     * outgoing port. Done on the password, EWS user or outgoing port starts a test. Unhandled
     * actions return false, so the keyboard's default handling applies.
     */
    private TextView.OnEditorActionListener manageFocus = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (v.equals(mail_txt)) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    pwd_txt.requestFocus();
                    pwd_txt.performClick();
                    return true;
                }
            } else if (v.equals(pwd_txt) || v.equals(ews_user_txt)) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    in_server_txt.requestFocus();
                    in_server_txt.performClick();
                    return true;
                } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkMailData();
                    return true;
                }
            } else if (v.equals(in_username_txt)) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    in_server_txt.requestFocus();
                    in_server_txt.performClick();
                    return true;
                }
            } else if (v.equals(in_server_txt)) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    in_port_txt.requestFocus();
                    in_port_txt.performClick();
                    return true;
                }
            } else if (v.equals(in_port_txt)) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    out_server_txt.requestFocus();
                    out_server_txt.performClick();
                    return true;
                }
            } else if (v.equals(out_server_txt)) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    out_port_txt.requestFocus();
                    out_port_txt.performClick();
                    return true;
                }
            } else if (v.equals(out_port_txt)) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkMailData();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Its Runnable deactivates the channel, so any watched edit means the settings must be tested
     * again before the channel counts as active.
     */
    private FieldsValidator onChangingText = new FieldsValidator(new Runnable() {
        @Override
        public void run() {
            activateDeactivateChannel(false);
        }
    });

    /**
     * Toggling either SSL switch also deactivates the channel, like a text edit.
     */
    private Custom_Switch.onCheckedChanged_Listener onSwitchingSSL = new Custom_Switch.onCheckedChanged_Listener() {
        @Override
        public void onCheckedChanged(Custom_TextView_Typeface button_View, int index, boolean isChecked) {
            activateDeactivateChannel(false);
        }
    };
}
