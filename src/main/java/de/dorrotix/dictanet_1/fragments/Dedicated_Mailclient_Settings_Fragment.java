/*
 * Lets the user enter mail account data, either by hand with incoming and outgoing server settings
 * or through the MSAuth sign-in, and tests that data before the mail channel is marked active.
 * onCreateView wires the views and shows the selector, the signed-in entry or the manual form,
 * depending on whether the shared static Account already has transport and store URIs; onResume
 * then fills the fields from that account. checkMailData builds an Account from the fields with
 * getAccountData and starts MailTestSetup or DiscoverNonEws, first removing the field watchers;
 * actionOnSMTPTest_Success, actionOnSMTPTest_Fail and showServerSettings each register them again.
 * The EWS and channel flags are kept in the arguments bundle, and any edit to a watched field or
 * SSL switch sets the channel back to inactive.
 */
package de.dorrotix.dictanet_1.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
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

import androidx.fragment.app.Fragment;

import de.dorrotix.components.Custom_EditText_Clearable;
import de.dorrotix.components.Custom_EditText_CursorAtEnd;
import de.dorrotix.components.Custom_Switch;
import de.dorrotix.components.Custom_Switch_Binary;
import de.dorrotix.components.Custom_TextView_Typeface;
import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.components.utils.TypefaceUtils;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Activity;
import de.dorrotix.dictanet_1.activities.contact_activity.fragments.FieldsValidator;
import de.dorrotix.dictanet_1.mail.DiscoverNonEws;
import de.dorrotix.dictanet_1.mail.MSAuth;
import de.dorrotix.dictanet_1.mail.MailTestSetup;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.jHelper.GeneralHelper;
import de.dorrotix.jHelper.mail.Account;

import java.util.ArrayList;

public class Dedicated_Mailclient_Settings_Fragment extends Fragment {

    public static final String TAG = Dedicated_Mailclient_Settings_Fragment.class.getName();
    /**
     * When true, the Exchange container is hidden, the Exchange label and indicator get no click
     * listeners, and activateDeactivateChannel and setMailData leave the Exchange indicator and
     * the EWS flag taken from an account untouched.
     */
    boolean removeEWS = false;

    /**
     * True once either the address or the password field holds any text; it reads the views, so
     * onCreateView must have run first.
     */
    public boolean hasData(){
        return !mail_txt.getText().toString().isEmpty() || !pwd_txt.getText().toString().isEmpty();
    }

    /**
     * The fragment's arguments bundle, taken in onCreateView; getSettingsValueBool and
     * setSettingsValueBool use it as the store for EWS_STATE, COMM_CH_MAIL_ACTIVE and
     * COMM_CH_MAIL_DATA_VALID.
     */
    Bundle data;
    private Settings_Manager sM;
    /**
     * Static, so one account is shared by every instance of this fragment; newInstance sets it,
     * and onCreateView replaces it with a fresh Account when the host is MainActivity or
     * Contact_Activity.
     */
    static Account acc;

    public static final String EWS_STATE = "EWS_STATE";
    /**
     * Account ID written by getAccountData: 1 under MainActivity, and -1 under Contact_Activity or
     * any other host. Exchange controls are shown only when it is -1.
     */
    private int id = -1;

    // CONTAINERS
    private RelativeLayout sett_select_container;
    private LinearLayout sett_select_0;
    private LinearLayout sett_select_1;
    private LinearLayout sett_ews_container;
    private LinearLayout sett_manual_container;
    private RelativeLayout sett_info_container;
    private RelativeLayout sett_in_container;
    private RelativeLayout sett_out_container;
    private LinearLayout ews_user_container;
    // ELEMENTS
    private Custom_EditText_Clearable mail_txt;
    private LinearLayout pwd_container;
    private Custom_EditText_Clearable pwd_txt;
    private ImageView pwd_reveal;
    private Custom_EditText_CursorAtEnd in_username_txt;
    private Custom_EditText_CursorAtEnd in_server_txt;
    private Custom_EditText_CursorAtEnd in_port_txt;
    private Custom_EditText_CursorAtEnd out_username_txt;
    private Custom_EditText_CursorAtEnd out_server_txt;
    private Custom_EditText_CursorAtEnd out_port_txt;
    private Custom_EditText_Clearable ews_user_txt;
    private Custom_Switch_Binary out_ssl_switch;
    private Custom_Switch_Binary in_ssl_switch;
    private CheckBox out_auth_switch;
    private TextView info;
    private TextView primary_btn;
    private TextView secondary_btn;
    private ImageButton ews_indicator;

    /**
     * Host activity, cast in onStart and cleared in onStop, so it is null while the fragment is
     * stopped.
     */
    private Exchange_Actions iActions;

    // ===========================================================================================
    // METHODES
    public static Dedicated_Mailclient_Settings_Fragment newInstance(Bundle args, Account account){
        Dedicated_Mailclient_Settings_Fragment fragment = new Dedicated_Mailclient_Settings_Fragment();
        fragment.setArguments(args);
        // Because acc is static, this replaces the account of any other instance, and onCreateView
        // may replace it again.
        acc = account;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view hierarchy is built without a parent container, so the view fields stay unset in
        // that case.
        if(container == null){
            return null;
        }
        data = getArguments();
        // INIT ID
        if(getActivity() instanceof MainActivity){
            // DEFAULT
            acc = new Account(getContext(), 1);
            id = 1;
        }else if(getActivity() instanceof Contact_Activity){
            // CONTACT
            acc = new Account(getContext(), -1);
            id = -1;
        }
        sM = Settings_Manager.getInstance();


        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.contact_activity_fragment_exchange_settings, container, false);

        // ==========================================
        // HEADER
        ((Custom_TextView_Typeface) layout.findViewById(R.id.mail_settings_header)).setOnClickListener(v -> checkMailData());
        // ==========================================
        // SELECTOR
        sett_select_container = layout.findViewById(R.id.mail_settings_selector);
        sett_select_0 = layout.findViewById(R.id.mail_settings_selector_0);
        sett_select_1 = layout.findViewById(R.id.mail_settings_selector_1);
        sett_manual_container = layout.findViewById(R.id.mail_settings_manual_data_container);

        // EXCHANGE
        sett_ews_container = layout.findViewById(R.id.mail_settings_exchange_container);
        Custom_TextView_Typeface exch_label = layout.findViewById(R.id.mail_settings_exchange_header);
        if (removeEWS) {
            sett_ews_container.setVisibility(View.GONE);
        } else {
            sett_ews_container.setVisibility(View.VISIBLE);
            exch_label.setOnClickListener(v -> setExchangeTransport());
            ews_indicator = layout.findViewById(R.id.mail_settings_exchange_indicator);
            ews_indicator.setOnClickListener(v -> setExchangeTransport());
            // EWS ONLY AVAILABLE FOR CONTACT CLIENT
            if(id != -1){
                // Only the contact account (id -1) keeps the Exchange label and indicator, and
                // both toggle EWS_STATE through setExchangeTransport.
                exch_label.setVisibility(View.GONE);
                ews_indicator.setVisibility(View.GONE);
            }
        }
        // ==========================================
        // MAIL DATA
        mail_txt = layout.findViewById(R.id.mail_settings_data_mail_txt);
        // mailTxtChanged asks for confirmation when the address is wiped, and deleteData asks when
        // the field gains focus while the data is flagged valid.
        mail_txt.addTextChangedListener(mailTxtChanged);
        mail_txt.setOnFocusChangeListener(deleteData);
        pwd_container = layout.findViewById(R.id.mail_settings_data_container_password);
        pwd_txt = layout.findViewById(R.id.mail_settings_data_pwd_txt);
        // Keeps the reveal button hidden whenever the password field is empty.
        pwd_txt.addTextChangedListener(manageEyeVisibility);
        pwd_reveal = layout.findViewById(R.id.mail_settings_data_pwd_reveal);
        pwd_reveal.setImageResource(R.drawable.cb_eye_vector);
        pwd_reveal.setOnTouchListener((v, event) -> {
            // The watcher is taken off while the input type changes and added back afterwards. The
            // typeface is reapplied after each switch because setting the password variation
            // changes the EditText typeface. The text shows only while pressed: DOWN unmasks and
            // UP or CANCEL masks. Other actions change nothing, and returning true consumes the
            // whole gesture.
            pwd_txt.removeTextChangedListener(manageEyeVisibility);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pwd_txt.setInputType(InputType.TYPE_CLASS_TEXT);
                    TypefaceUtils.setTypeface_EditText(pwd_txt);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pwd_txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    TypefaceUtils.setTypeface_EditText(pwd_txt);
                    break;
            }
            pwd_txt.addTextChangedListener(manageEyeVisibility);
            return true;
        });
        ews_user_container = layout.findViewById(R.id.mail_settings_data_container_exchange_user);
        ews_user_txt = layout.findViewById(R.id.mail_settings_data_exchange_user_txt);
        sett_in_container = layout.findViewById(R.id.mail_settings_data_container_in);
        in_username_txt = layout.findViewById(R.id.mail_settings_data_container_in_login_txt);
        in_server_txt = layout.findViewById(R.id.mail_settings_data_container_in_server_txt);
        in_port_txt = layout.findViewById(R.id.mail_settings_data_container_in_port_txt);
        in_ssl_switch = layout.findViewById(R.id.mail_settings_data_container_in_ssl_switch);
        sett_out_container = layout.findViewById(R.id.mail_settings_data_container_out);
        out_username_txt = layout.findViewById(R.id.mail_settings_data_container_out_login_txt);
        out_server_txt = layout.findViewById(R.id.mail_settings_data_container_out_server_txt);
        out_port_txt = layout.findViewById(R.id.mail_settings_data_container_out_port_txt);
        out_ssl_switch = layout.findViewById(R.id.mail_settings_data_container_out_ssl_switch);
        out_auth_switch = layout.findViewById(R.id.mail_settings_data_container_out_auth_switch);
        TypefaceUtils.setTypeface_CheckBox(out_auth_switch);
        sett_info_container = layout.findViewById(R.id.mail_settings_data_container_info);

        // BUTTONS
        primary_btn = layout.findViewById(R.id.mail_settings_btn_primary);
        // While the account lacks a transport or store URI, both buttons run the data check; once
        // it has both, the primary button expands the server settings and hides the info text.
        primary_btn.setOnClickListener(v -> {
            if(acc.getTransportUri().isEmpty() || acc.getStoreUri().isEmpty()){
                checkMailData();
            }else{
                sett_in_container.setVisibility(View.VISIBLE);
                sett_out_container.setVisibility(View.VISIBLE);
                secondary_btn.setVisibility(View.VISIBLE);
                sett_info_container.setVisibility(View.GONE);
            }
        });
        secondary_btn = layout.findViewById(R.id.mail_settings_btn_secondary);
        // The counterpart of the primary button: with both URIs present it collapses the server
        // settings and shows the info text again.
        secondary_btn.setOnClickListener(v -> {
            if(acc.getTransportUri().isEmpty() || acc.getStoreUri().isEmpty()){
                checkMailData();
            }else{
                sett_in_container.setVisibility(View.GONE);
                sett_out_container.setVisibility(View.GONE);
                secondary_btn.setVisibility(View.GONE);
                sett_info_container.setVisibility(View.VISIBLE);
            }
        });
        info = layout.findViewById(R.id.mail_settings_info);

        GeneralUtils.isDebugBuild();

        // With no transport or store URI yet, the user picks manual entry (sett_select_0), which
        // swaps the selector for the manual form, or the MSAuth sign-in (sett_select_1), which
        // stores the account in MSAuth before calling init.
        if(GeneralHelper.isNullOrEmpty(acc.getTransportUri()) || GeneralHelper.isNullOrEmpty(acc.getStoreUri())){
            sett_manual_container.setVisibility(View.GONE);
            sett_select_0.setOnClickListener(v -> {
                sett_select_container.setVisibility(View.GONE);
                sett_manual_container.setVisibility(View.VISIBLE);
            });
            sett_select_1.setOnClickListener(v -> {
                MSAuth.getInstance().storeAccountObject(acc);
                if(getContext() instanceof Contact_Activity){
                    // getContext() is cast to Contact_Activity, and any other context is cast to
                    // MainActivity.
                    MSAuth.getInstance().init((Contact_Activity)getContext(), "");
                }else{
                    MSAuth.getInstance().init((MainActivity)getContext(), "");
                }
            });
        }else{
            // An OAuth account hides the manual form and the manual choice; its entry only opens a
            // delete dialog that signs out of MSAuth and then resets the fields.
            if(acc.isOAUTH()){
                sett_manual_container.setVisibility(View.GONE);
                sett_select_0.setVisibility(View.GONE);
                ((TextView)sett_select_1.getChildAt(1)).setText("Angemeldet mit " + acc.getEmail());
                sett_select_1.setOnClickListener(v -> Alert_Dialog.showDialog(getActivity().getSupportFragmentManager(), Alert_Dialog.newInstance(
                        R.string.dialog_header_delete_mail, R.layout.dialog_info_body, R.string.dialog_msg_mail_data_change, new ArrayList<Basic_Dialog.Button>() {{
                            add(new Basic_Dialog.Button(R.string.dialog_delete, () -> MSAuth.getInstance().signOut(() -> {
                                // reset adds mailTxtChanged back after clearing the address, so
                                // the watcher ends up registered once.
                                mail_txt.removeTextChangedListener(mailTxtChanged);
                                reset();
                            })));
                            add(new Basic_Dialog.Button(R.string.dialog_cancel, null));
                        }}
                )));
            }else{
                // An account with saved manual URIs goes straight to the manual form.
                sett_select_container.setVisibility(View.GONE);
                sett_manual_container.setVisibility(View.VISIBLE);
            }
        }

        return layout;
    }

    /**
     * Flips EWS_STATE and sets the channel to inactive. The Exchange user field's visibility uses
     * the value read before the flip: if EWS was on, it is now off and the field hides. With no
     * arguments bundle nothing is stored, so EWS_STATE keeps reading false.
     */
    public void setExchangeTransport(){
        boolean ews = getSettingsValueBool(EWS_STATE);
        setSettingsValueBool(EWS_STATE, !ews);
        activateDeactivateChannel(false);
        ews_user_container.setVisibility(ews ? View.GONE : View.VISIBLE);
    }

    /**
     * Clears the entered credentials and replaces the static acc with a newly saved Account that
     * keeps the old ID. The address is cleared with mailTxtChanged detached, because that watcher
     * would read the change from non-empty to empty as a delete and open its dialog again.
     */
    public void reset(){
        mail_txt.removeTextChangedListener(mailTxtChanged);
        mail_txt.setText("");
        mail_txt.addTextChangedListener(mailTxtChanged);
        pwd_txt.setText("");
        ews_user_txt.setText("");
        mail_txt.requestFocus();
        mail_txt.setCursorVisible(true);
        pwd_container.setVisibility(View.VISIBLE);
        // REGENERATE OBJECT
        int id = acc.getID();
        // The new Account is given the old ID before save, so the stored record keeps the same ID.
        acc = new Account(getContext(), 99999);
        acc.setID(id);
        acc.save();
        // INIT ID
        if(acc.getID() == -1){
            setSettingsValueBool(Settings_Manager.COMM_CH_MAIL_DATA_VALID, false);
            ((Contact_Activity)getContext()).topBar.getButton_Right().callOnClick();
            ((Contact_Activity) getContext()).updateInterface_AfterMailDataCheck(false, acc);
        }
    }

    /**
     * Turns the mail channel off in Settings_Manager and clears the server, port and password
     * fields; the address and user names are kept.
     */
    private void clearMailData(){
        sM.setCommChannelMailActive(false);
        out_server_txt.setText("");
        out_port_txt.setText("");
        in_server_txt.setText("");
        in_port_txt.setText("");
        pwd_txt.setText("");
        pwd_container.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The watchers are taken off while the fields are filled from acc, so these programmatic
        // writes do not set the channel inactive.
        unregisterViewsWatchers();
        if(acc != null) {
            // Only empty fields are filled, so text already in a field is kept.
            if(mail_txt.getText().toString().isEmpty()){
                mail_txt.setText(acc.getEmail());
            }
            if(pwd_txt.getText().toString().isEmpty()){
                pwd_txt.setText(acc.getPassword());
                // After 500 ms a synthetic press and release is sent to the reveal button; its
                // touch listener switches to plain text on DOWN and back to password on UP, so the
                // field ends masked with its typeface reapplied.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        long downTime = SystemClock.uptimeMillis();
                        MotionEvent touchEvent = MotionEvent.obtain(
                                downTime,
                                downTime + 100,
                                MotionEvent.ACTION_DOWN,
                                0,
                                0,
                                0);
                        pwd_reveal.dispatchTouchEvent(touchEvent);
                        downTime = SystemClock.uptimeMillis();
                        MotionEvent touchEventUp = MotionEvent.obtain(
                                downTime + 100,
                                downTime + 200,
                                MotionEvent.ACTION_UP,
                                0,
                                0,
                                0);
                        pwd_reveal.dispatchTouchEvent(touchEventUp);
                    }
                }, 500);
            }
            // For Exchange accounts the outgoing user fills the Exchange user field;
            // getAccountData writes that field back into both the incoming and outgoing user.
            if(Account.isEWS(acc) && ews_user_txt.getText().toString().isEmpty()){
                ews_user_txt.setText(acc.getOutgoingUser());
            }
            setMailData(acc);
        }
        // INTERFACE
        activateDeactivateChannel(getSettingsValueBool(Settings_Manager.COMM_CH_MAIL_ACTIVE));
        // Added only after the channel state is restored from COMM_CH_MAIL_ACTIVE (false when the
        // flag or bundle is absent), pairing with the removal at the start of onResume.
        registerViewsWatchers();
        // CLOSE KEYBOARD
        GeneralUtils.hideSoftKeyboard(getActivity().getCurrentFocus());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast requires the host to implement Exchange_Actions; any other host throws
        // ClassCastException here.
        iActions = (Exchange_Actions) getActivity();
    }

    @Override
    public void onStop() {
        super.onStop();
        iActions = null;
    }

    /**
     * Each call adds onChangingText again, so calls must pair with unregisterViewsWatchers. The
     * user name fields and out_auth_switch are not watched, so editing them leaves the channel
     * state unchanged; editor actions are set, not added, and stay in place.
     */
    private void registerViewsWatchers(){
        mail_txt.addTextChangedListener(onChangingText);
        pwd_txt.addTextChangedListener(onChangingText);
        ews_user_txt.addTextChangedListener(onChangingText);
        out_server_txt.addTextChangedListener(onChangingText);
        out_port_txt.addTextChangedListener(onChangingText);
        in_server_txt.addTextChangedListener(onChangingText);
        in_port_txt.addTextChangedListener(onChangingText);
        out_ssl_switch.setOnCheckedChanged_Listener(onSwitchingSSL);
        in_ssl_switch.setOnCheckedChanged_Listener(onSwitchingSSL);
        // MANAGE EDITOR ACTION -> FOCUS
        mail_txt.setOnEditorActionListener(manageFocus);
        pwd_txt.setOnEditorActionListener(manageFocus);
        ews_user_txt.setOnEditorActionListener(manageFocus);
        in_username_txt.setOnEditorActionListener(manageFocus);
        in_server_txt.setOnEditorActionListener(manageFocus);
        in_port_txt.setOnEditorActionListener(manageFocus);
        out_server_txt.setOnEditorActionListener(manageFocus);
        out_port_txt.setOnEditorActionListener(manageFocus);
    }

    private void unregisterViewsWatchers(){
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

    public void showServerSettings(){
        // Removes the loading fragment without animation, shows the no-provider tip, expands the
        // manual server fields and registers again the watchers that checkMailData removed.
        FragmentUtils.remove(getActivity(), getActivity().getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
        // SHOW DIALOG
        Alert_Dialog.showDialog(getActivity().getSupportFragmentManager(), Alert_Dialog.newInstance(
                R.string.dialog_header_tip, R.layout.dialog_info_body, R.string.dialog_msg_mail_test_no_provider, null
        ));
        // ANIMATE CONTAINERS
        sett_in_container.setVisibility(View.VISIBLE);
        sett_out_container.setVisibility(View.VISIBLE);
        secondary_btn.setVisibility(View.VISIBLE);
        sett_info_container.setVisibility(View.GONE);
        // REGISTER FRAGMENT WATCHER AGAIN
        registerViewsWatchers();
    }

    public static boolean mailData_Valid(String mail, String pwd){
        // Example: a non-empty address with a non-empty password passes only if isValidEmail
        // accepts the address; a null or empty password fails even for a valid address.
        return mail != null && !mail.isEmpty() &&
                GeneralHelper.isValidEmail(mail) &&
                pwd != null && !pwd.isEmpty();
    }

    private void activateDeactivateChannel(boolean channel_active){
        // SHOW INDICATORS
        if (!removeEWS) {
            // Sets the active flag and refreshes the Exchange indicator from EWS_STATE.
            setSettingsValueBool(Settings_Manager.COMM_CH_MAIL_ACTIVE, channel_active);
            setIndicatorDrawable(ews_indicator, EWS_STATE, R.drawable.ic_sett_exchange_vector_active, R.drawable.ic_sett_exchange_vector_inactive);
        }

        // MANAGE BUTTONS
        primary_btn.setText(channel_active ? R.string.mail_settings_data_btn_primary_lbl_1 : R.string.mail_settings_data_btn_primary_lbl_2);
        secondary_btn.setText(channel_active ? R.string.dialog_ok : R.string.mail_settings_data_btn_primary_lbl_2);
        info.setText(channel_active ? R.string.mail_settings_data_info_1 : R.string.mail_settings_data_info_2);
        // An inactive channel gives the password field a Done action, which manageFocus turns into
        // checkMailData; an active channel gives Next.
        pwd_txt.setImeOptions(channel_active ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);

        // SHOW ACTULA CHANNEL FOR COMM OBJECT
        setSettingsValueBool(Settings_Manager.COMM_CH_MAIL_ACTIVE, channel_active);
        // In Exchange mode an active channel hides the primary button and the Exchange user field
        // is shown either way; outside Exchange mode the primary button shows and the user field
        // hides.
        if(getSettingsValueBool(EWS_STATE)){
            if(channel_active){
                primary_btn.setVisibility(View.GONE);
            }else{
                primary_btn.setVisibility(View.VISIBLE);
            }
            ews_user_container.setVisibility(View.VISIBLE);
        }else{
            primary_btn.setVisibility(View.VISIBLE);
            ews_user_container.setVisibility(View.GONE);
        }
    }

    // ==========================================================================================
    // CALLBACKS
    public void actionOnSMTPTest_Success(Account acc){
        // SET DATA
        setMailData(acc);
        // The acc parameter shadows the static field, so the shared account is not replaced here.
        // The fields were filled while the watchers were still off, so those writes do not set the
        // channel inactive again.
        activateDeactivateChannel(true);

        // UPDATE UI OF HOOSTING ACTIVITY
        if(iActions != null){
            // The host is told only while the fragment is started.
            iActions.updateInterface_AfterExchangeChecked(acc);
        }
        // REGISTER FRAGMENT WATCHER AGAIN
        registerViewsWatchers();
        // SAVE VALID STATE IN COMM OBJECT
        if(acc.getID() != -1){
            // Only non-contact accounts are flagged valid in Settings_Manager and close this
            // fragment with the rotation animation; the contact account stays on screen.
            sM.setMailDataValid(acc.getID(), true);
            FragmentUtils.remove(getActivity().getSupportFragmentManager(), TAG, GeneralUtils.LoadingAnimation.ROTATION);
        }
    }

    public void actionOnSMTPTest_Fail(){
        // A failed test leaves the channel inactive and opens the manual server fields for
        // correction.
        activateDeactivateChannel(false);
        // ANIMATE CONTAINERS
        sett_in_container.setVisibility(View.VISIBLE);
        sett_out_container.setVisibility(View.VISIBLE);
        secondary_btn.setVisibility(View.VISIBLE);
        sett_info_container.setVisibility(View.GONE);
        // REGISTER FRAGMENT WATCHER AGAIN
        registerViewsWatchers();
    }

    // ==========================================================================================
    public void checkMailData(){
        // The address is passed through FileManager.trim before validation, and the same call is
        // repeated in getAccountData.
        String mail = FileManager.trim(mail_txt.getText().toString());
        // Example: a valid address with a non-empty password starts a test; an invalid address or
        // an empty password, with anything typed, opens the error dialog; both fields empty does
        // nothing.
        if(mailData_Valid(mail, pwd_txt.getText().toString())){
            // AVOID FURTHER INTERACTS DURING DATA CHECK
            unregisterViewsWatchers();
            Account accountData = getAccountData();
            // Exchange settings go straight to MailTestSetup; otherwise DiscoverNonEws runs first
            // with the same account data.
            if(getSettingsValueBool(EWS_STATE)){
                testSettings(getContext(), accountData);
            }else{
                // DISCOVER SERVER SETTINGS
                new DiscoverNonEws(getContext(), accountData).execute();
            }
        }else if(!mail.isEmpty() || !pwd_txt.getText().toString().isEmpty()){
            Alert_Dialog.showDialog(getActivity().getSupportFragmentManager(), Alert_Dialog.newInstance(
                    R.string.dialog_header_error, R.layout.dialog_info_body, R.string.dialog_msg_mail_data_error, null
            ));
        }
    }

    public static void testSettings(Context ctx, Account account){
        // Static, so it can run a test for any Account without a fragment instance.
        new MailTestSetup(ctx, account).execute();
    }

    public void setMailData(Account account){
        // Nothing is written unless both URIs are set. Each URI's host and port fill the fields,
        // and an SSL switch is on exactly when the scheme contains "ssl"; a URI without an
        // explicit port gives getPort() -1, which appears as "-1".
        if(!GeneralHelper.isNullOrEmpty(account.getTransportUri()) && !GeneralHelper.isNullOrEmpty(account.getStoreUri())){
            // TRANSPORT
            if (!removeEWS) {
                // EWS_STATE follows the account, so loading an account also switches the Exchange
                // mode.
                setSettingsValueBool(EWS_STATE, Account.isEWS(account));
                setIndicatorDrawable(ews_indicator, EWS_STATE, R.drawable.ic_sett_exchange_vector_active, R.drawable.ic_sett_exchange_vector_inactive);
            }
            Uri trans = Uri.parse(account.getTransportUri());
            out_server_txt.setText(trans.getHost());
            out_port_txt.setText(String.valueOf(trans.getPort()));
            if(trans.getScheme().contains("ssl")){
                out_ssl_switch.setChecked(true);
            }else{
                out_ssl_switch.setChecked(false);
            }

            // STORE
            Uri store = Uri.parse(account.getStoreUri());
            in_server_txt.setText(store.getHost());
            in_port_txt.setText(String.valueOf(store.getPort()));
            if(store.getScheme().contains("ssl")){
                in_ssl_switch.setChecked(true);
            }else{
                in_ssl_switch.setChecked(false);
            }
        }
    }

    public Account getAccountData(){
        String mail = FileManager.trim(mail_txt.getText().toString());
        Bundle aData = new Bundle();
        // The ID is the fragment's id field, not the ID of the static acc.
        aData.putInt(Account.Field.ID, id);
        aData.putBoolean(Account.Field.EWS, getSettingsValueBool(EWS_STATE));
        // EMAIL / PW
        aData.putString(Account.Field.EMAIL_ADDRESS, mail);
        aData.putString(Account.Field.EMAIL_PASSWORD, pwd_txt.getText().toString());
        // OUTGOING
        if(out_auth_switch.isChecked()){
            aData.putString(Account.Field.OUTGOING_USER, "");
        }else{
            if(out_username_txt.getText().toString().isEmpty()){
                aData.putString(Account.Field.OUTGOING_USER, mail);
            }else{
                aData.putString(Account.Field.OUTGOING_USER, out_username_txt.getText().toString());
            }
        }
        aData.putString(Account.Field.OUTGOING_SERVER, out_server_txt.getText().toString());
        String outPort = out_port_txt.getText().toString();
        // An empty port is stored as "0" rather than as an empty string.
        if(outPort.isEmpty()) outPort = "0";
        aData.putString(Account.Field.OUTGOING_PORT, outPort);
        aData.putBoolean(Account.Field.OUTGOING_SSL, out_ssl_switch.isChecked());
        // INCOMING
        if(in_username_txt.getText().toString().isEmpty()){
            aData.putString(Account.Field.INCOMING_USER, mail);
        }else{
            aData.putString(Account.Field.INCOMING_USER, in_username_txt.getText().toString());
        }
        aData.putString(Account.Field.INCOMING_SERVER, in_server_txt.getText().toString());
        String inPort = in_port_txt.getText().toString();
        if(inPort.isEmpty()) inPort = "0";
        aData.putString(Account.Field.INCOMING_PORT, inPort);
        aData.putBoolean(Account.Field.INCOMING_SSL, in_ssl_switch.isChecked());
        // EXCHANGE USERNAME
        if(getSettingsValueBool(EWS_STATE) && !ews_user_txt.getText().toString().isEmpty()){
            aData.putString(Account.Field.OUTGOING_USER, ews_user_txt.getText().toString());
            aData.putString(Account.Field.INCOMING_USER, ews_user_txt.getText().toString());
        }
        return new Account(getContext(), aData);
    }

    // SETTINGS
    public boolean getSettingsValueBool(String key){
        // False when there is no arguments bundle or the key is absent.
        return data != null && data.getBoolean(key, false);
    }

    public void setSettingsValueBool(String key, boolean val){
        // Without an arguments bundle the write is dropped, so the flags then keep reading false.
        if(data != null) {
            data.putBoolean(key, val);
        }
    }

    public void setIndicatorDrawable(ImageButton ibtn, String key, int drawableActive, int drawableInactive){
        // Picks the active or inactive image from the boolean stored under key.
        if(getSettingsValueBool(key)){
            ibtn.setImageResource(drawableActive);
        }else{
            ibtn.setImageResource(drawableInactive);
        }
    }

    // ==========================================================================================
    // LISTENERS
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
            // Hides the reveal button whenever the password becomes empty, including after reset
            // or clearMailData clears it.
            if(s.toString().isEmpty()){
                pwd_reveal.setVisibility(View.GONE);
            }else{
                pwd_reveal.setVisibility(View.VISIBLE);
            }
        }
    };

    private TextWatcher mailTxtChanged = new TextWatcher() {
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
            if(!isEmpty && s.toString().isEmpty()){
                Alert_Dialog.showDialog(getActivity().getSupportFragmentManager(), Alert_Dialog.newInstance(
                        R.string.dialog_header_delete_mail, R.layout.dialog_info_body, R.string.dialog_msg_mail_data_change, new ArrayList<Basic_Dialog.Button>() {{
                            // Delete runs reset; cancel restores acc's address, which does not
                            // reopen the dialog because the field was empty just before, and then
                            // drops focus.
                            add(new Basic_Dialog.Button(R.string.dialog_delete, () -> reset()));
                            add(new Basic_Dialog.Button(R.string.dialog_cancel, new Runnable() {
                                @Override
                                public void run() {
                                    mail_txt.setText(acc.getEmail());
                                    mail_txt.clearFocus();
                                    mail_txt.setCursorVisible(false);
                                }
                            }));
                }}
                ));
            }
        }
    };

    private View.OnFocusChangeListener deleteData = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Fires only when the field gains focus and COMM_CH_MAIL_DATA_VALID is set in the
            // arguments bundle.
            if(hasFocus && getSettingsValueBool(Settings_Manager.COMM_CH_MAIL_DATA_VALID)){
                String msg = getString(R.string.dialog_msg_mail_data_change);

                Alert_Dialog.showDialog(getActivity().getSupportFragmentManager(), Alert_Dialog.newInstance(
                        R.string.dialog_header_delete_mail, R.layout.dialog_info_body, msg, new ArrayList<Basic_Dialog.Button>() {{
                            add(new Basic_Dialog.Button(R.string.dialog_delete, new Runnable() {
                                @Override
                                public void run() {
                                    reset();
                                }
                            }));
                            add(new Basic_Dialog.Button(R.string.dialog_cancel, new Runnable() {
                                @Override
                                public void run() {
                                    v.clearFocus();
                                    ((EditText)v).setCursorVisible(false);
                                }
                            }));
                }}
                ));
            }
        }
    };

    private TextView.OnEditorActionListener manageFocus = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            // Next moves along address, password, incoming server, incoming port, outgoing server
            // and outgoing port, and the Exchange user and incoming user name also jump to the
            // incoming server; Done on the password, Exchange user or outgoing port runs
            // checkMailData. Unhandled actions return false, so the default handling applies.
            if(textView.equals(mail_txt)){
                if(actionId == EditorInfo.IME_ACTION_NEXT){
                    pwd_txt.requestFocus();
                    pwd_txt.performClick();
                    return true;
                }
            }else if(textView.equals(pwd_txt) || textView.equals(ews_user_txt)){
                if(actionId == EditorInfo.IME_ACTION_NEXT){
                    in_server_txt.requestFocus();
                    in_server_txt.performClick();
                    return true;
                }else if(actionId == EditorInfo.IME_ACTION_DONE){
                    checkMailData();
                    return true;
                }
            }else if(textView.equals(in_username_txt)){
                if(actionId == EditorInfo.IME_ACTION_NEXT){
                    in_server_txt.requestFocus();
                    in_server_txt.performClick();
                    return true;
                }
            }else if(textView.equals(in_server_txt)){
                if(actionId == EditorInfo.IME_ACTION_NEXT){
                    in_port_txt.requestFocus();
                    in_port_txt.performClick();
                    return true;
                }
            }else if(textView.equals(in_port_txt)){
                if(actionId == EditorInfo.IME_ACTION_NEXT){
                    out_server_txt.requestFocus();
                    out_server_txt.performClick();
                    return true;
                }
            }else if(textView.equals(out_server_txt)){
                if(actionId == EditorInfo.IME_ACTION_NEXT){
                    out_port_txt.requestFocus();
                    out_port_txt.performClick();
                    return true;
                }
            }else if (textView.equals(out_port_txt)){
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    checkMailData();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Hands FieldsValidator a runnable that sets the channel inactive; registerViewsWatchers
     * attaches it to the address, password, Exchange user, server and port fields.
     */
    private FieldsValidator onChangingText = new FieldsValidator(new Runnable(){
        @Override
        public void run() {
            activateDeactivateChannel(false);
        }
    });

    private Custom_Switch.onCheckedChanged_Listener onSwitchingSSL = new Custom_Switch.onCheckedChanged_Listener() {
        @Override
        public void onCheckedChanged(Custom_TextView_Typeface text, int position, boolean enabled) {
            // Any SSL switch change sets the channel inactive until the data is checked again.
            activateDeactivateChannel(false);
        }
    };

    /**
     * Implemented by the host activity, which onStart casts to it; actionOnSMTPTest_Success calls
     * it with the tested account.
     */
    public interface Exchange_Actions{
        public void updateInterface_AfterExchangeChecked(Account acc);
    }
}
