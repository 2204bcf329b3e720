/*
 * Hosts one data form that serves four modes, chosen by the ACTIVITY_TYPE extra: creating the app
 * user, creating a contact, editing the user and editing a contact. onCreate reads the mode and
 * looks up the ViewStubs; each onResume registers the receivers and runs configInterface, which
 * inflates the mode's stubs, wires the listeners and fills the fields from the person found by the
 * CONTACT_ID extra; onPause undoes the registration. Toggle states such as favorite, mail, FTP and
 * invite live in the static Contact_Form_Activity_Utils.channelsStates bundle, which is carried
 * across recreation through the saved instance state. Saving runs AsyncActionsToReturn, which
 * validates the form and calls utils.manageContactData off the UI thread, reports failures as
 * dialogs and, on success, sets a result intent and finishes. Settings, mail and terms screens are
 * fragments inside this activity, and each switch between them also switches the top bar's
 * configuration.
 */
package de.dorrotix.dictanet_1.activities.contact_activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import de.dorrotix.components.Custom_EditText_AutoResize;
import de.dorrotix.components.Custom_EditText_CursorAtEnd;
import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.components.dialog.Chooser_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.activities.contact_activity.fragments.Contact_Activity_Fragments;
import de.dorrotix.dictanet_1.activities.contact_activity.fragments.Exchange_Client_Settings_Fragment;
import de.dorrotix.dictanet_1.activities.contact_activity.fragments.Settings_Fragment;
import de.dorrotix.dictanet_1.beans.MyContacts;
import de.dorrotix.dictanet_1.beans.Person;
import de.dorrotix.dictanet_1.broadcast_receivers.Custom_BroadcastReceiver;
import de.dorrotix.dictanet_1.broadcast_receivers.NetworkConnectionListener;
import de.dorrotix.dictanet_1.components.Custom_Repeat_Pwd_Entry;
import de.dorrotix.dictanet_1.components.gallery.Camera_Gallery_Tool_Fragment;
import de.dorrotix.dictanet_1.components.tool_bars.Contact_Activity_Top_Action_Bar;
import de.dorrotix.dictanet_1.components.webview.Terms_Fragment;
import de.dorrotix.dictanet_1.fragments.Loading_Fragment;
import de.dorrotix.dictanet_1.mail.MailBroadcastReceiver;
import de.dorrotix.dictanet_1.mail.k9.Account;
import de.dorrotix.dictanet_1.revised.services.components.Automatic_Process_Thread;
import de.dorrotix.dictanet_1.revised.services.components.Exception_Broadcaster_Thread;
import de.dorrotix.dictanet_1.revised.services.dropbox.DropboxUtils;
import de.dorrotix.dictanet_1.utils.AppBadge;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.PermissionUtil;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.SpeechAirUtils;
import de.dorrotix.dictanet_1.utils.Sql_DataBase.DataBase_Helper;
import de.dorrotix.dictanet_1.utils.Sql_DataBase.db_OSE;

import java.util.ArrayList;

import static de.dorrotix.dictanet_1.utils.GeneralUtils.LoadingAnimation.FROM_BOTTOM;
import static de.dorrotix.dictanet_1.utils.GeneralUtils.LoadingAnimation.NO_ANIM;

/**
 * Implements Exchange_Client_Settings_Fragment.Exchange_Actions so that the mail settings fragment
 * can report a checked account back through updateInterface_AfterExchangeChecked.
 */
public class Contact_Form_Activity extends AppCompatActivity implements Exchange_Client_Settings_Fragment.Exchange_Actions {

    /**
     * Static, so it is shared by every instance of this activity. It starts true, is cleared in
     * onStart and is set again in onStop, and isStopped() exposes it to other code.
     */
    static boolean mStopped = true;

    /**
     * Holds the form mode (form_Type), the contact being edited (localSelectedContact), the mail
     * address being edited and the change flags. Nearly every method here reads it or writes it.
     */
    public Contact_Form_Activity_Utils utils;
    public Contact_Activity_Top_Action_Bar topBar;
    private MailBroadcastReceiver mailBroadCastReceiver;
    private Intent starterIntent;
    /**
     * Addresses taken from the device contact picker in loadContactDataFromDevice.
     * onActivityResult runs before onResume, so the following onResume uses them to offer a
     * chooser and to switch the top bar to its reset configuration.
     */
    private String[] mailAddresses;
    private Custom_BroadcastReceiver generalBroadCastReceiver;

    // Objects
    private Contact_Form_Activity_Objects.Contact_Image imgButton;
    private Custom_EditText_CursorAtEnd userName;
    private Custom_Repeat_Pwd_Entry pwd_entry;
    private TextView owner_mail;
    private Custom_EditText_AutoResize contact_mail;
    private ImageButton favorite_indicator, owner_mail_indicator_left, owner_mail_indicator_right;
    private ImageButton owner_ftp_indicator_left, owner_ftp_indicator_right;
    private RelativeLayout head_area, contact_comm_top, contact_comm_btm;
    private ImageView contact_comm_top_ico, contact_comm_btm_ico;
    private ImageButton contact_comm_top_img, contact_comm_btm_img;
    private TextView contact_comm_top_lbl, contact_comm_btm_lbl;

    /**
     * The stubs are inflated lazily by configUserLayout or configBodyLayoutContact, depending on
     * the mode, so the same base layout serves both user forms and contact forms.
     */
    private ViewStub head_left_container, head_right_container, body_container;

    private View footer_area;

    /**
     * Password and mail checks in AsyncActionsToReturn.checkConditions run only while these flags
     * are true. The cancel buttons in onProgressUpdate set them to false so that the retried save
     * skips the check. A duplicate name sets checkPwd back to true.
     */
    boolean checkPwd = true;
    boolean checkMailData = true;


    /**
     * Reads the form mode from the starting intent and looks up the stubs and containers. Wiring
     * waits for onResume, because configInterface is re-run there on every resume.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_activity_data_form);

        starterIntent = getIntent();

        utils = new Contact_Form_Activity_Utils();

        // getExtras() is dereferenced directly, so the starting intent must carry extras. If
        // ACTIVITY_TYPE is missing, getInt yields 0.
        utils.form_Type = starterIntent.getExtras().getInt(
                Contact_Form_Activity_Utils.ACTIVITY_TYPE);

        topBar = (Contact_Activity_Top_Action_Bar) findViewById(R.id.activity_data_form_action_bar);
        head_area = (RelativeLayout) findViewById(R.id.contact_activity_data_form_head_area);

        head_left_container = (ViewStub) findViewById(R.id.contact_activity_data_form_head_left);
        head_right_container = (ViewStub) findViewById(R.id.contact_activity_data_form_head_right);
        body_container = (ViewStub) findViewById(R.id.activity_data_form_body_container);

        footer_area = findViewById(R.id.contact_activity_data_form_footer_area);

        // The receivers are created once here. registerBroadcast and unregisterBroadcasts attach
        // and detach them on every resume and pause.
        instantiateBroadcasts();

        // The shared state bundle is replaced here. onRestoreInstanceState runs after onStart and
        // before onResume, so on recreation it swaps in the saved bundle before configInterface
        // reads it.
        Contact_Form_Activity_Utils.channelsStates = new Bundle();
    }

    /**
     * Reports the static flag. Because the flag is static, the answer covers the last onStart or
     * onStop of any instance.
     */
    static public boolean isStopped() {
        return mStopped;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStopped = false;
        // Clears a Loading_Fragment that is still attached, such as one shown by
        // AsyncActionsToReturn.onPreExecute or resetApp, when the activity becomes visible again.
        FragmentUtils.remove(getSupportFragmentManager(), Loading_Fragment.TAG, NO_ANIM);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStopped = true;
    }

    /**
     * Runs the whole interface setup on every resume, not only once. Setup steps that must not
     * repeat are guarded further down, for example the stub inflation and the agenda return mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerBroadcast();
        configInterface();

        // mailAddresses is non-null only after a contact was picked from the device. With several
        // addresses, the chooser dialog writes the chosen one into contact_mail, and the array is
        // then cleared.
        if (mailAddresses != null) {
            if (mailAddresses.length > 1) {
                final ArrayList<Basic_Dialog.Choice> options = new ArrayList<>();
                for (final String address : mailAddresses) {
                    options.add(new Basic_Dialog.Choice(address, new Runnable() {
                        @Override
                        public void run() {
                            contact_mail.setText(address);
                        }
                    }));
                }
                Chooser_Dialog.showDialog(getSupportFragmentManager(), Chooser_Dialog.newInstance(R.string.dialog_msg_select_mail, options));
                mailAddresses = null;
            }
            // The form now holds picked data, so the top bar offers its reset configuration for
            // this form type.
            topBar.set_Reset_Config(utils.form_Type);
        }

        // Until Settings_Manager reports that the terms are accepted, the terms page from the
        // app's assets is shown on top of the form at each resume.
        if (!Settings_Manager.getInstance().isTermsAccepted())
            FragmentUtils.show(getSupportFragmentManager(), R.id.activity_data_form_base_layout, Terms_Fragment.TAG,
                    Terms_Fragment.newInstance("file:///android_asset/" + getString(R.string.ca_sett_terms_htm_name)), NO_ANIM);
    }

    /**
     * Mirrors onResume: the receivers registered there are detached, and the keyboard and the
     * photo tool are dismissed so that they do not remain when the activity returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterBroadcasts();
        GeneralUtils.hideSoftKeyboard(getCurrentFocus());
        Camera_Gallery_Tool_Fragment.hide(getSupportFragmentManager());
    }

    /**
     * Saves the shared channel states and the picture path and name currently shown. The mail
     * address and password exist only on contact forms, so they are saved only when the form is
     * not the owner's.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(Contact_Form_Activity_Utils.TMP_STATE_INFO, Contact_Form_Activity_Utils.channelsStates);
        outState.putString(Contact_Form_Activity_Utils.TMP_PIC_FILE_NAME, utils.getPicPath(imgButton));
        outState.putString(Contact_Form_Activity_Utils.TMP_USER_NAME, userName.getText().toString());
        if (!utils.isOwner()) {
            outState.putString(Contact_Form_Activity_Utils.TMP_USER_MAIL, contact_mail.getText().toString());
            outState.putString(Contact_Form_Activity_Utils.TMP_USER_PWD, pwd_entry.getPwd());
        }
    }

    /**
     * Only the channel states bundle is read back here. It replaces the fresh bundle that onCreate
     * installed.
     */
    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Contact_Form_Activity_Utils.channelsStates = savedInstanceState.getBundle(Contact_Form_Activity_Utils.TMP_STATE_INFO);
    }

    /**
     * Handles results from the camera, from the gallery and from the contact picker started in
     * addContactFromAgenda. Cancelled results are ignored, so the photo tool stays open after a
     * cancelled capture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Camera_Gallery_Tool_Fragment.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
            case Camera_Gallery_Tool_Fragment.GALLERY_IMAGE_ACTIVITY_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    utils.loadImageinContainer(imgButton, requestCode, data);
                    Camera_Gallery_Tool_Fragment.hide(getSupportFragmentManager());
                }
                break;
            // Matches the request code passed to startActivityForResult in addContactFromAgenda.
            case 6:
                if (resultCode == RESULT_OK) loadContactDataFromDevice(data);
                break;
        }
    }

    /**
     * Back is handled by the activity itself. While the terms fragment is attached, back is
     * consumed so that the terms cannot be skipped; otherwise it behaves like a tap on the top
     * bar's right button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager man = getSupportFragmentManager();
            Fragment terms_Fr = man.findFragmentByTag(Terms_Fragment.TAG);
            if (terms_Fr != null) {
                Terms_Fragment frag = (Terms_Fragment) terms_Fr;
                if (frag.goBack()) {

                }
                return true;
            }
            // Sends back through the same path as the top bar's right button, so back and that
            // button always act alike.
            topBar.getButton_Right().performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fills and wires the form for the current mode. An edit mode with no valid CONTACT_ID or with
     * an empty contact list leaves the form at once through interruptAction.
     */
    private void configInterface() {

        int formType = utils.form_Type;
        int contactPersonID = getIntent().getIntExtra(Contact_Form_Activity_Utils.CONTACT_ID, -1);

        // Editing requires an existing contact in a loaded contact list
        if ((formType == Contact_Form_Activity_Utils.USER_OPTIONS || formType == Contact_Form_Activity_Utils.CONTACT_OPTIONS)
                && (contactPersonID == -1 || MyContacts.list == null || MyContacts.list.size() == 0)) {
            interruptAction(null);
            return;
        }

        // The CONTACT_ID extra is read again here. The creation modes pass no id, so the lookup
        // uses -1.
        utils.localSelectedContact = MyContacts.findPersonById(getIntent().getIntExtra(Contact_Form_Activity_Utils.CONTACT_ID, -1));

        // Sets up the channel toggle states before any indicator drawable is chosen from them.
        utils.initSettingsInfo();
        switch (formType) {
            case Contact_Form_Activity_Utils.CREATING_NEW_USER:
                configUserLayout();
                userName.setHint(R.string.ca_user_name_hint);

                userName.setOnEditorActionListener(new OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            if (!userName.getText().toString().isEmpty() && !utils.newPic) {
                                if (getCurrentFocus() != null) {
                                    getCurrentFocus().clearFocus();
                                    GeneralUtils.hideSoftKeyboard(getCurrentFocus());
                                }
                                return true;
                            }
                        }
                        return false;
                    }
                });
                break;
            case Contact_Form_Activity_Utils.CREATING_NEW_CONTACT:
                configBodyLayoutContact();
                configLayoutContactCreation();
                topBar.set_NewContact_Config();
                userName.setHint(R.string.ca_contact_name_hint);
                break;
            case Contact_Form_Activity_Utils.CONTACT_OPTIONS:
                configBodyLayoutContact();
                topBar.set_Contact_Config();

                // The name of an existing contact cannot be edited. A tap on it toggles favorite
                // through the favorite indicator instead.
                userName.setFocusable(false);
                userName.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        favorite_indicator.performClick();
                    }
                });

                // The assignment also stores the contact's mail in utils.exchangeMail.
                // mailDataChanged_Watcher compares later edits against that stored value.
                contact_mail.setText(utils.exchangeMail = utils.localSelectedContact.getExchangeMail());
                imgButton.setInitBaseImage(utils.getPicPath(imgButton));
                userName.setText(utils.localSelectedContact.getName());

                // A password already in the entry, for example one typed before a resume, is kept;
                // the stored encoded password is loaded only into an empty entry.
                if (pwd_entry.getPwd().isEmpty()) {
                    pwd_entry.setPwd(utils.localSelectedContact.getGeneralEncPwd(false));
                }

                configLayoutContactOptions();

                // If the contact still has no password, the password entry's final action leads
                // back through returnToMainWindow, which saves the form.
                if (pwd_entry.getPwd().isEmpty()) pwd_entry.setFinalAction(new Runnable() {
                    @Override
                    public void run() {
                        returnToMainWindow();
                    }
                });
                break;
            case Contact_Form_Activity_Utils.USER_OPTIONS:
                configUserLayout();

                userName.setFocusable(false);
                userName.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        favorite_indicator.performClick();
                    }
                });

                imgButton.setInitBaseImage(utils.getPicPath(imgButton));

                utils.exchangeMail = utils.localSelectedContact.getExchangeMail();

                // Account data is loaded only when the user has a stored mail address and
                // Settings_Manager reports that the mail data is valid.
                if (!utils.exchangeMail.isEmpty() && Settings_Manager.getInstance().isMailDataValid())
                    utils.setMailData(new Account(this));

                // Without a validated mail address, owner_mail keeps its layout text, which other
                // methods compare against the ca_user_mail_hint string.
                if (utils.exchangeMail != null && !utils.exchangeMail.isEmpty() &&
                        utils.getSettingsValueBool(Settings_Manager.COMM_CH_MAIL_DATA_VALID))
                    owner_mail.setText(utils.exchangeMail);

                userName.setText(utils.localSelectedContact.getName());

                // The RETURN_MODE extra chooses the first screen. Password problems show a tip and
                // open settings, the settings mode opens settings, the mail mode opens the mail
                // fragment, and any other value shows the plain user form.
                if (utils.form_Type == Contact_Form_Activity_Utils.USER_OPTIONS && starterIntent.getExtras().getInt(Contact_Form_Activity_Utils.RETURN_MODE, Contact_Form_Activity_Utils.RETURN_TYPE_NONE) == Contact_Form_Activity_Utils.RETURN_TYPE_PWD) {
                    Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body,
                            R.string.dialog_msg_invalid_passwd_users, null));
                    openSettings();
                } else {
                    if (utils.form_Type == Contact_Form_Activity_Utils.USER_OPTIONS &&
                            starterIntent.getExtras().getInt(Contact_Form_Activity_Utils.RETURN_MODE, Contact_Form_Activity_Utils.RETURN_TYPE_NONE) == Contact_Form_Activity_Utils.RETURN_TYPE_SETTINGS) {
                        openSettings();
                    } else {
                        if (utils.form_Type == Contact_Form_Activity_Utils.USER_OPTIONS &&
                                starterIntent.getExtras().getInt(Contact_Form_Activity_Utils.RETURN_MODE, Contact_Form_Activity_Utils.RETURN_TYPE_NONE) == Contact_Form_Activity_Utils.RETURN_TYPE_MAIL) {
                            openSettings_Mail(null);
                        } else {
                            topBar.set_User_Config();
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Attaches the change watchers last, after the fields were filled above, so the text set
        // during setup is not treated as an edit.
        manageMailDataVisibility();
    }

    /**
     * Inflates and wires the owner layout: picture, name, favorite indicator, and the mail and FTP
     * channel rows. Long presses on any mail element open the mail settings.
     */
    private void configUserLayout() {
        // A ViewStub's layout resource is 0 until it is set. Once set and inflated it is non-zero,
        // so later onResume calls skip inflating the stub a second time.
        if (head_left_container.getLayoutResource() == 0) {
            head_left_container.setLayoutResource(R.layout.contact_activity_data_form_head_contactpic);
            head_left_container.inflate();
        }

        if (head_right_container.getLayoutResource() == 0) {
            head_right_container.setLayoutResource(R.layout.contact_activity_data_form_head_owner);
            head_right_container.inflate();
        }

        if (body_container.getLayoutResource() == 0) {
            body_container.setLayoutResource(R.layout.contact_activity_data_form_body_owner);
            body_container.inflate();
        }

        // Existing views are looked up again on every call, so the fields always refer to the
        // inflated views and listeners set here replace earlier ones.
        imgButton = (Contact_Form_Activity_Objects.Contact_Image) findViewById(R.id.activity_data_form_image);
        imgButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPhotoToolBar();
            }
        });

        userName = (Custom_EditText_CursorAtEnd) findViewById(R.id.activity_data_form_body_name_txt);

        favorite_indicator = (ImageButton) findViewById(R.id.owner_name_header_ico_right);
        utils.setIndicatorDrawable(favorite_indicator, Contact_Form_Activity_Utils.FAVORITE, R.drawable.ic_channel_favorite_vector_active, R.drawable.ic_channel_favorite_vector_inactive);

        owner_mail_indicator_left = (ImageButton) findViewById(R.id.owner_mail_header_ico_left);
        utils.setIndicatorDrawable(owner_mail_indicator_left, Settings_Manager.COMM_CH_MAIL_ACTIVE, R.drawable.ic_channel_sign_vector_active, R.drawable.ic_channel_sign_vector_inactive);
        owner_mail_indicator_left.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openSettings_Mail(v);
                return true;
            }
        });
        owner_mail = (TextView) findViewById(R.id.owner_mail_header_lbl);
        owner_mail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openSettings_Mail(v);
                return true;
            }
        });
        owner_mail_indicator_right = (ImageButton) findViewById(R.id.owner_mail_header_ico_right);
        utils.setIndicatorDrawable(owner_mail_indicator_right, Settings_Manager.COMM_CH_MAIL_ACTIVE, R.drawable.ic_channel_mail_vector_active, R.drawable.ic_channel_mail_vector_inactive);
        owner_mail_indicator_right.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openSettings_Mail(v);
                return true;
            }
        });

        // The FTP indicators only show the state. The state is toggled by manageFTPTransport,
        // which refreshes both icons.
        owner_ftp_indicator_left = (ImageButton) findViewById(R.id.owner_ftp_header_ico_left);
        utils.setIndicatorDrawable(owner_ftp_indicator_left, Settings_Manager.COMM_CH_FTP_ACTIVE, R.drawable.ic_channel_sign_vector_active, R.drawable.ic_channel_sign_vector_inactive);
        owner_ftp_indicator_right = (ImageButton) findViewById(R.id.owner_ftp_header_ico_right);
        utils.setIndicatorDrawable(owner_ftp_indicator_right, Settings_Manager.COMM_CH_FTP_ACTIVE, R.drawable.ic_channel_ftp_vector_active, R.drawable.ic_channel_ftp_vector_inactive);

        // On devices for which SpeechAirUtils.isSpeechAirDevice() returns true, the FTP footer
        // label is hidden.
        if (SpeechAirUtils.isSpeechAirDevice())
            findViewById(R.id.owner_ftp_footer_lbl).setVisibility(View.GONE);

        pwd_entry = (Custom_Repeat_Pwd_Entry) findViewById(R.id.activity_data_form_body_new_encoding_pwd);
        // The owner form has no password field of its own. The owner's password comes from the
        // "DB_GENERAL_PW" settings value when saving.
        pwd_entry.setVisibility(View.GONE);

        ImageView userHeadIcon = (ImageView) findViewById(R.id.user_head_top_icon);
        userHeadIcon.setImageResource(R.drawable.ic_contact_form_type_mail_vector);
        userHeadIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openSettings_Mail(v);
            }
        });

        // manageHeadArea hides the header while the name is being edited and checks the name when
        // focus leaves it.
        userName.setOnFocusChangeListener(manageHeadArea);
    }

    /**
     * Inflates and wires the contact layout: picture, name, mail, password entry, and the two
     * channel rows, with mail on top and FTP at the bottom.
     */
    private void configBodyLayoutContact() {

        if (head_left_container.getLayoutResource() == 0) {
            head_left_container.setLayoutResource(R.layout.contact_activity_data_form_head_contactpic);
            head_left_container.inflate();
        }

        if (body_container.getLayoutResource() == 0) {
            body_container.setLayoutResource(R.layout.contact_activity_data_form_body_contact);
            body_container.inflate();
        }

        if (head_right_container.getLayoutResource() == 0) {
            head_right_container.setLayoutResource(R.layout.contact_activity_data_form_head_contact);
            head_right_container.inflate();
        }

        imgButton = (Contact_Form_Activity_Objects.Contact_Image) findViewById(R.id.activity_data_form_image);
        imgButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showPhotoToolBar();
            }
        });

        userName = (Custom_EditText_CursorAtEnd) findViewById(R.id.activity_data_form_body_name_txt);
        contact_mail = (Custom_EditText_AutoResize) findViewById(R.id.activity_data_form_body_mail_txt);
        pwd_entry = (Custom_Repeat_Pwd_Entry) findViewById(R.id.activity_data_form_body_new_encoding_pwd);

        contact_comm_top = (RelativeLayout) findViewById(R.id.contact_head_top_btn);
        contact_comm_top_ico = (ImageView) findViewById(R.id.contact_head_top_icon);
        contact_comm_top_ico.setImageResource(R.drawable.header_ico_vector);
        contact_comm_top_img = (ImageButton) findViewById(R.id.contact_head_top_img);
        contact_comm_top_lbl = (TextView) findViewById(R.id.contact_head_top_icon_lbl);
        contact_comm_btm = (RelativeLayout) findViewById(R.id.contact_head_btm_btn);
        contact_comm_btm_ico = (ImageView) findViewById(R.id.contact_head_btm_icon);
        contact_comm_btm_ico.setImageResource(R.drawable.header_ico_vector);
        contact_comm_btm_img = (ImageButton) findViewById(R.id.contact_head_btm_img);
        contact_comm_btm_lbl = (TextView) findViewById(R.id.contact_head_btm_icon_lbl);

        favorite_indicator = (ImageButton) findViewById(R.id.contact_name_header_ico_right);
        utils.setIndicatorDrawable(favorite_indicator, Contact_Form_Activity_Utils.FAVORITE, R.drawable.ic_channel_favorite_vector_active, R.drawable.ic_channel_favorite_vector_inactive);

        // When editing a contact, the RETURN_MODE can ask for the password right away. A password
        // problem shows a tip whose OK button focuses the entry and marks the form changed, so
        // that the next save is not treated as an unchanged form.
        if (utils.form_Type == Contact_Form_Activity_Utils.CONTACT_OPTIONS) {
            if (starterIntent.getExtras().getInt(Contact_Form_Activity_Utils.RETURN_MODE, Contact_Form_Activity_Utils.RETURN_TYPE_NONE) == Contact_Form_Activity_Utils.RETURN_TYPE_PWD) {
                Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body,
                        R.string.dialog_msg_invalid_passwd_contact, new ArrayList<Basic_Dialog.Button>() {{
                            add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                                @Override
                                public void run() {
                                    pwd_entry.setFocus();
                                    utils.setFormChanged(true);
                                    GeneralUtils.showSoftKeyboard(pwd_entry);
                                }
                            }));
                        }}));
            } else {
                // For return mode 3 on a contact without a password, the entry is focused directly
                // and an invite is flagged to be sent with the save.
                if (starterIntent.getExtras().getInt(Contact_Form_Activity_Utils.RETURN_MODE, Contact_Form_Activity_Utils.RETURN_TYPE_NONE) == 3
                        && pwd_entry.getPwd().isEmpty()) {
                    pwd_entry.setFocus();
                    utils.setFormChanged(true);
                    GeneralUtils.showSoftKeyboard(pwd_entry);
                    utils.setSettingsValueBool(Contact_Form_Activity_Utils.SEND_INVITE, true);
                }
            }
        }

        // The password entry gets its own listener, which hides the header and shows the keyboard
        // while it is focused.
        pwd_entry.addFocusListener(hideHeadArea);

        userName.setOnFocusChangeListener(manageHeadArea);
        contact_mail.setOnFocusChangeListener(manageHeadArea);
    }

    /**
     * Extra wiring used only for a new contact. The mail field's Next action moves on to the
     * password entry, and then the shared contact row wiring is applied.
     */
    private void configLayoutContactCreation() {

        contact_comm_top_lbl.setText(R.string.ca_user_mail_hint);
        contact_comm_top_ico.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                contact_comm_top.performClick();
            }
        });
        contact_comm_top_img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                contact_comm_top.performClick();
            }
        });
        contact_comm_top.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                contact_mail.requestFocus();
                GeneralUtils.showSoftKeyboard(contact_mail);
            }
        });

        contact_mail.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    pwd_entry.setFocus();
                    return true;
                }
                return false;
            }
        });

        configLayoutContactOptions();

        // The agenda return mode opens the device contact picker. Resetting the extra to
        // RETURN_TYPE_NONE stops the next onResume, which re-runs configInterface, from opening
        // the picker again.
        if (starterIntent.getExtras().getInt(Contact_Form_Activity_Utils.RETURN_MODE, Contact_Form_Activity_Utils.RETURN_TYPE_NONE) == Contact_Form_Activity_Utils.RETURN_TYPE_AGENDA) {
            addContactFromAgenda();
            starterIntent.putExtra(Contact_Form_Activity_Utils.RETURN_MODE, Contact_Form_Activity_Utils.RETURN_TYPE_NONE);
        }
    }

    /**
     * Wires the two channel rows shared by new and existing contacts. Tapping a row toggles that
     * channel, and tapping its small icon saves the form with an invite flagged.
     */
    private void configLayoutContactOptions() {
        contact_comm_btm_lbl.setText(R.string.ca_user_ftp_title);
        utils.setIndicatorDrawable(contact_comm_btm_img, Contact_Form_Activity_Utils.COMM_FTP_ACTIVE, R.drawable.ic_contact_form_type_ftp_vector_active, R.drawable.ic_contact_form_type_ftp_vector_inactive);
        contact_comm_btm_img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                contact_comm_btm.performClick();
            }
        });
        // Flags the invite, then saves with the current name, picture and password, just as a
        // normal save would.
        contact_comm_btm_ico.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                utils.setSettingsValueBool(Contact_Form_Activity_Utils.SEND_INVITE, true);
                new AsyncActionsToReturn().execute(userName.getText().toString(), utils.getPicPath(imgButton), pwd_entry.getPwd());
            }
        });
        // The first tap switches on the FTP channel globally in Settings_Manager when the form's
        // flag is off. A new contact, or a contact without the FTP right, only gets a tip; any
        // other contact has the form flag flipped and its icon redrawn.
        contact_comm_btm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean ftpActive = Contact_Form_Activity.this.utils.getSettingsValueBool(Contact_Form_Activity_Utils.COMM_FTP_ACTIVE);
                if (!ftpActive) {
                    Settings_Manager.getInstance().setCommChannelFTPActive(true);
                }
                if ((utils.form_Type == Contact_Form_Activity_Utils.CREATING_NEW_CONTACT || (utils.form_Type == Contact_Form_Activity_Utils.CONTACT_OPTIONS && !utils.localSelectedContact.hasComm(Person.Right.FTP)))) {
                    Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body,
                            R.string.dialog_msg_contact_ftp_activation, null));
                } else {
                    ftpActive = !ftpActive;
                    utils.setSettingsValueBool(Contact_Form_Activity_Utils.COMM_FTP_ACTIVE, ftpActive);
                    utils.setIndicatorDrawable(contact_comm_btm_img, Contact_Form_Activity_Utils.COMM_FTP_ACTIVE, R.drawable.ic_contact_form_type_ftp_vector_active, R.drawable.ic_contact_form_type_ftp_vector_inactive);
                }
            }
        });

        contact_comm_top_lbl.setText(R.string.ca_user_mail_hint);
        utils.setIndicatorDrawable(contact_comm_top_img, Contact_Form_Activity_Utils.COMM_MAIL_ACTIVE, R.drawable.ic_contact_form_type_mail_vector_active, R.drawable.ic_contact_form_type_mail_vector_inactive);
        contact_comm_top_img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Contact_Form_Activity.this.contact_comm_top.performClick();
            }
        });
        // The invite is sent only when db_OSE holds a non-empty PID for the selected contact;
        // otherwise the tap does nothing.
        contact_comm_top_ico.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!db_OSE.getPID(utils.localSelectedContact.id).equals("")) {
                    utils.setSettingsValueBool(Contact_Form_Activity_Utils.SEND_INVITE, true);
                    new AsyncActionsToReturn().execute(userName.getText().toString(), utils.getPicPath(imgButton), pwd_entry.getPwd());
                }
            }
        });

        // The mail channel can be toggled only while the mail field holds a valid address. Any
        // other text leaves the state and the icon unchanged.
        contact_comm_top.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (GeneralUtils.isValidEmail(contact_mail.getText().toString())) {
                    boolean mailActive = utils.getSettingsValueBool(Contact_Form_Activity_Utils.COMM_MAIL_ACTIVE);
                    mailActive = !mailActive;
                    utils.setSettingsValueBool(Contact_Form_Activity_Utils.COMM_MAIL_ACTIVE, mailActive);
                    utils.setIndicatorDrawable(contact_comm_top_img, Contact_Form_Activity_Utils.COMM_MAIL_ACTIVE, R.drawable.ic_contact_form_type_mail_vector_active, R.drawable.ic_contact_form_type_mail_vector_inactive);
                }
            }
        });
    }

    /**
     * Switches the top bar between the reset config and the default config
     * according to whether the form has changed
     */
    void checkForClearBtn() {
        // Applies to contact forms only; the user forms keep their current bar.
        if (utils.form_Type == Contact_Form_Activity_Utils.CREATING_NEW_CONTACT || utils.form_Type == Contact_Form_Activity_Utils.CONTACT_OPTIONS) {
            if (utils.formChanged()) {
                topBar.set_Reset_Config(utils.form_Type);
            } else {
                if (utils.form_Type == Contact_Form_Activity_Utils.CREATING_NEW_CONTACT) {
                    topBar.set_NewContact_Config();
                } else {
                    if (utils.form_Type == Contact_Form_Activity_Utils.CONTACT_OPTIONS) {
                        topBar.set_Contact_Config();
                    }
                }
            }
        }
    }

    // ========================== METHODS ====================================================

    /*****************************************************************************
     * Special methods for broadcasts implementation/connection (Network)
     *****************************************************************************/
    private void instantiateBroadcasts() {
        // The new listener object is not kept here. registerBroadcast reaches the network listener
        // through the static NetworkConnectionListener.nCL field.
        new NetworkConnectionListener();
        generalBroadCastReceiver = new Custom_BroadcastReceiver();
        mailBroadCastReceiver = new MailBroadcastReceiver();
    }

    /**
     * The general receiver listens for exception broadcasts. The mail receiver is registered once
     * for each of four mail actions, and network listening starts last.
     */
    private void registerBroadcast() {
        registerReceiver(generalBroadCastReceiver, new IntentFilter(Exception_Broadcaster_Thread.SHOW_EXCEPTION));
        registerReceiver(mailBroadCastReceiver, new IntentFilter("BC_ACCEPT_CERT_DIALOG"));
        registerReceiver(mailBroadCastReceiver, new IntentFilter("BC_OPEN_SETTINGS"));
        registerReceiver(mailBroadCastReceiver, new IntentFilter("BC_TEST_RESULTS"));
        registerReceiver(mailBroadCastReceiver, new IntentFilter("BC_ERR"));
        NetworkConnectionListener.nCL.startListening(this);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * That exception is caught and printed, so a pause without a matching resume does not crash.
     */
    private void unregisterBroadcasts() {
        try {
            if (NetworkConnectionListener.isListening())
                NetworkConnectionListener.nCL.stopListening(this);
            unregisterReceiver(generalBroadCastReceiver);
            unregisterReceiver(mailBroadCastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the owner's global FTP channel flag, redraws both FTP indicators from the new value
     * and confirms the new state in a toast.
     */
    public void manageFTPTransport(View v) {
        boolean ftpActive = utils.getSettingsValueBool(Settings_Manager.COMM_CH_FTP_ACTIVE);
        ftpActive = !ftpActive;
        utils.setSettingsValueBool(Settings_Manager.COMM_CH_FTP_ACTIVE, ftpActive);
        utils.setIndicatorDrawable(owner_ftp_indicator_left, Settings_Manager.COMM_CH_FTP_ACTIVE, R.drawable.ic_channel_sign_vector_active, R.drawable.ic_channel_sign_vector_inactive);
        utils.setIndicatorDrawable(owner_ftp_indicator_right, Settings_Manager.COMM_CH_FTP_ACTIVE, R.drawable.ic_channel_ftp_vector_active, R.drawable.ic_channel_ftp_vector_inactive);
        Toast.makeText(v.getContext(), (ftpActive ? R.string.ca_user_ftp_active : R.string.ca_user_ftp_inactive), Toast.LENGTH_LONG).show();
    }

    /**
     * The mail channel can be toggled only once the mail data is validated. Otherwise, a label
     * still showing the hint text opens the mail settings, and any other label shows a desync tip.
     */
    public void manageMailTransport(View v) {
        if (utils.getSettingsValueBool(Settings_Manager.COMM_CH_MAIL_DATA_VALID)) {
            boolean mailActive = utils.getSettingsValueBool(Settings_Manager.COMM_CH_MAIL_ACTIVE);
            mailActive = !mailActive;
            utils.setSettingsValueBool(Settings_Manager.COMM_CH_MAIL_ACTIVE, mailActive);
            utils.setIndicatorDrawable(owner_mail_indicator_left, Settings_Manager.COMM_CH_MAIL_ACTIVE, R.drawable.ic_channel_sign_vector_active, R.drawable.ic_channel_sign_vector_inactive);
            utils.setIndicatorDrawable(owner_mail_indicator_right, Settings_Manager.COMM_CH_MAIL_ACTIVE, R.drawable.ic_channel_mail_vector_active, R.drawable.ic_channel_mail_vector_inactive);
            Toast.makeText(v.getContext(), mailActive ? R.string.ca_user_mail_active : R.string.ca_user_mail_inactive, Toast.LENGTH_LONG).show();
        } else {
            if (owner_mail.getText().toString().equals(getString(R.string.ca_user_mail_hint)))
                openSettings_Mail(null);
            else
                Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body,
                        R.string.dialog_msg_alt_desync_extern_user, null));
        }
    }

    /**
     * Favorite is exclusive. Clearing the flag on a contact hands favorite back to the owner, and
     * setting it makes the selected contact the favorite. For example, when the owner's own form
     * is already favorite, setFavorite(owner) runs and the flag stays true, so the owner can never
     * be un-favorited.
     */
    public void manageFavorite(View v) {
        boolean isFavorite = utils.getSettingsValueBool(Contact_Form_Activity_Utils.FAVORITE);
        if (utils.form_Type != Contact_Form_Activity_Utils.CREATING_NEW_USER) {
            if (isFavorite) {
                MyContacts.setFavorite(MyContacts.owner);
            } else {
                MyContacts.setFavorite(utils.localSelectedContact);
            }
        }
        // The flag and the icon flip in every case except the owner's own form that is already
        // favorite.
        if (!(utils.localSelectedContact == MyContacts.owner && isFavorite)) {
            isFavorite = !isFavorite;
            utils.setSettingsValueBool(Contact_Form_Activity_Utils.FAVORITE, isFavorite);
            utils.setIndicatorDrawable(favorite_indicator, Contact_Form_Activity_Utils.FAVORITE, R.drawable.ic_channel_favorite_vector_active, R.drawable.ic_channel_favorite_vector_inactive);
        }
        if (utils.form_Type == Contact_Form_Activity_Utils.CREATING_NEW_CONTACT) checkForClearBtn();
    }

    /**
     * Asks for confirmation and then wipes all app data on the UI thread: database, settings,
     * static contact references, files under the root folder, badge count and the stored Dropbox
     * token. The result is returned to the caller as RESET_APP.
     */
    public void resetApp(final Contact_Form_Activity activity) {
        Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body,
                R.string.dialog_msg_delete_user, new ArrayList<Basic_Dialog.Button>() {{
                    add(new Basic_Dialog.Button(R.string.dialog_delete, new Runnable() {
                        @Override
                        public void run() {
                            FragmentUtils.show(getSupportFragmentManager(), R.id.activity_data_form_base_layout,
                                    Loading_Fragment.TAG, Loading_Fragment.newInstance(R.string.dialog_msg_deleting), NO_ANIM);

                            // The database and the settings are cleared before the static contact
                            // references are set to null and the files are deleted.
                            DataBase_Helper.getInstance(getApplicationContext()).resetDB();
                            Settings_Manager.getInstance().clearData();

                            MyContacts.mail = null;
                            MyContacts.ose = null;
                            MyContacts.dummyContact = null;
                            MyContacts.favoriteContact = null;
                            MyContacts.selectedContact = null;
                            MyContacts.owner = null;

                            FileManager.local_deleteFile(FileManager.root);
                            // Blocks the calling thread until Settings_Manager.dataExist() returns
                            // false.
                            while(Settings_Manager.getInstance().dataExist()){}

                            // Reset AppBadge
                            AppBadge.setBadge(activity, 0);

                            // Unlink Dropbox
                            if (DropboxUtils.hasToken())
                                DropboxUtils.getInstance().unlinkDropbox();

                            Automatic_Process_Thread.username = "";
                            Contact_Form_Activity_Utils.channelsStates = new Bundle();

                            // The caller receives RESULT_OK with RETURN_MODE set to RESET_APP, so
                            // it can start over after this activity finishes.
                            Intent intent = new Intent();
                            intent.putExtra(Contact_Form_Activity_Utils.RETURN_MODE, Contact_Form_Activity_Utils.RESET_APP);
                            Contact_Form_Activity.this.setResult(RESULT_OK, intent);
                            Contact_Form_Activity.this.finish();
                        }
                    }));
                    add(new Basic_Dialog.Button(R.string.dialog_cancel, null));
                }}));
    }

    /**
     * Opens the photo tool. Its pre-click action clears the current picture, so whatever is
     * captured or chosen replaces the picture rather than adding to it.
     */
    public void showPhotoToolBar() {
        Runnable runBeforeClick = new Runnable() {
            @Override
            public void run() {
                imgButton.setPicPath("");
                imgButton.loadNewBaseImage("");
                Camera_Gallery_Tool_Fragment.hide(getSupportFragmentManager());
                // newPic is not set for a new contact, because the whole contact is new anyway. In
                // the other modes newPic later adds the refresh and new-picture flags to the
                // result.
                if (utils.form_Type != Contact_Form_Activity_Utils.CREATING_NEW_CONTACT) utils.newPic = true;
            }
        };
        utils.showPhotoToolBar(getSupportFragmentManager(), false, runBeforeClick);
    }

    /**
     * Calls super only when PermissionUtil.onRequestPermissionsResultFailed returns true.
     */
    @Override // ActivityCompat.OnRequestPermissionsResultCallback
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (PermissionUtil.onRequestPermissionsResultFailed(this, requestCode, permissions, grantResults))
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Acts only for the two contact modes: it aborts a contact being created or deletes an
     * existing one. The user modes do nothing here.
     */
    public void deleteContact() {
        GeneralUtils.hideSoftKeyboard(getCurrentFocus());
        switch (utils.form_Type) {
            case Contact_Form_Activity_Utils.CREATING_NEW_USER:
                break;
            case Contact_Form_Activity_Utils.CREATING_NEW_CONTACT:
                utils.abortCreation(this, userName.getText().toString());
                break;
            case Contact_Form_Activity_Utils.USER_OPTIONS:
                break;
            case Contact_Form_Activity_Utils.CONTACT_OPTIONS:
                utils.deleteContacts(this, userName.getText().toString());
                break;
            default:
                break;
        }
    }

    /*******************************************
     * Managing of "Return" Event to Adapt GUI
     * *****************************************/

    public void openSettings(View v) {
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
            GeneralUtils.hideSoftKeyboard(getCurrentFocus());
        }

        openSettings();
    }

    /**
     * Shows the settings fragment unless the fragment under the shared
     * Contact_Activity_Fragments.TAG is already a Settings_Fragment, so repeated calls do not
     * stack copies.
     */
    private void openSettings() {
        topBar.set_Settings_Config();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(Contact_Activity_Fragments.TAG);
        if (fragment == null || !(fragment instanceof Settings_Fragment))
            Settings_Fragment.show(getSupportFragmentManager(), R.id.activity_data_form_general_container, Settings_Fragment.newInstance(), NO_ANIM);
    }

    public void showInfo() {
        Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body_with_img,
                R.string.dialog_msg_user_creation_info_1, R.drawable.ic_arrow_left_vector, -1, null));
    }

    /**
     * Opens the device picker for e-mail entries, using request code 6, which onActivityResult
     * matches. Without READ_CONTACTS, the permission is requested instead and nothing is picked.
     */
    public void addContactFromAgenda() {
        if (PermissionUtil.hasSelfPermission(this, Manifest.permission.READ_CONTACTS)) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI), 6);
        } else {
            PermissionUtil.handlePermissionRequest(this, PermissionUtil.READ_CONTACTS);
        }
    }

    /**
     * Fills the form from the picked contact. It takes the display name and then mail addresses,
     * either from the name itself or from the contact's e-mail rows; addresses for the chooser are
     * left in mailAddresses for the next onResume.
     */
    private void loadContactDataFromDevice(Intent data) {

        Uri contactData = data.getData();
        Cursor c = getContentResolver().query(contactData, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {

                String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String mail = "";

                // A display name that is itself a valid address is split at '@'. Its local part
                // becomes the name and the whole string becomes the only address.
                if (GeneralUtils.isValidEmail(name)) {
                    mail = name;
                    String[] splitMail = mail.split("@");
                    name = splitMail[0];
                }

                userName.setText(name);

                utils.loadingNewImageProcess(imgButton, null);

                int addressCount = 0;

                if (mail.isEmpty()) {
                    String id = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                    Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID
                            + " = ?", new String[]{id}, null);

                    if (emails != null) {
                        // The array is sized to the row count, but only valid addresses are
                        // written, from index 0 onward; addressCount counts them. For example,
                        // three rows of which two are valid fill indexes 0 and 1.
                        mailAddresses = new String[emails.getCount()];

                        while (emails.moveToNext()) {
                            String address = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            if (GeneralUtils.isValidEmail(address)) {
                                mailAddresses[addressCount] = address;
                                addressCount++;
                            }
                        }

                        emails.close();
                    }
                }

                // The first address found goes into the owner label or the contact mail field. A
                // new contact also has its mail channel switched on, and its icon redrawn,
                // straight away.
                if (addressCount > 0 || !mail.isEmpty()) {
                    if (!mail.isEmpty()) {
                        mailAddresses = new String[1];
                        mailAddresses[0] = mail;
                    }
                    if (utils.isOwner())
                        owner_mail.setText(mailAddresses[0]);
                    else
                        contact_mail.setText(mailAddresses[0]);

                    if (utils.form_Type == Contact_Form_Activity_Utils.CREATING_NEW_CONTACT) {
                        utils.setSettingsValueBool(Contact_Form_Activity_Utils.COMM_MAIL_ACTIVE, true);
                        utils.setIndicatorDrawable(contact_comm_top_img, Contact_Form_Activity_Utils.COMM_MAIL_ACTIVE, R.drawable.ic_contact_form_type_mail_vector_active, R.drawable.ic_contact_form_type_mail_vector_inactive);
                    }
                } else {
                    // With no usable address, the picture loaded above is reset to the base image.
                    imgButton.setInitBaseImage(null);
                }
            }
            c.close();
        }
    }

    /**
     * Forwards a settings-screen tap to the Settings_Fragment under the shared tag. When that
     * fragment is absent the tap is ignored. The activate methods below follow the same pattern.
     */
    public void activateVibrateChannel(View v) {
        Settings_Fragment settingsFragment = (Settings_Fragment) getSupportFragmentManager().findFragmentByTag(Contact_Activity_Fragments.TAG);
        if (settingsFragment != null)
            settingsFragment.manageVibration();
    }

    public void activateVoiceChannel(View v) {
        Settings_Fragment settingsFragment = (Settings_Fragment) getSupportFragmentManager().findFragmentByTag(Contact_Activity_Fragments.TAG);
        if (settingsFragment != null)
            settingsFragment.manageVoice();
    }

    public void activateSyncChannel(View v) {
        Settings_Fragment settingsFragment = (Settings_Fragment) getSupportFragmentManager().findFragmentByTag(Contact_Activity_Fragments.TAG);
        if (settingsFragment != null)
            settingsFragment.manageSync();
    }

    public void activateCleanChannel(View v) {
        Settings_Fragment settingsFragment = (Settings_Fragment) getSupportFragmentManager().findFragmentByTag(Contact_Activity_Fragments.TAG);
        if (settingsFragment != null)
            settingsFragment.manageClean();
    }

    /**
     * While debug mode is off, the toggle runs only after the user confirms in a dialog. When
     * debug mode is already on, it toggles directly.
     */
    public void activateDebugChannel(View v) {
        if (utils.getSettingsValueBool(Settings_Manager.SETT_DEBUG_MODE)) {
            Settings_Fragment settingsFragment = (Settings_Fragment) getSupportFragmentManager().findFragmentByTag(Contact_Activity_Fragments.TAG);
            if (settingsFragment != null)
                settingsFragment.manageDebug();
        } else
            Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_debug, R.layout.dialog_info_body,
                    R.string.dialog_msg_debug, new ArrayList<Basic_Dialog.Button>() {{
                        add(new Basic_Dialog.Button(R.string.dialog_activate, new Runnable() {
                            @Override
                            public void run() {
                                Settings_Fragment settingsFragment = (Settings_Fragment) getSupportFragmentManager().findFragmentByTag(Contact_Activity_Fragments.TAG);
                                if (settingsFragment != null)
                                    settingsFragment.manageDebug();
                            }
                        }));
                        add(new Basic_Dialog.Button(R.string.dialog_cancel, null));
                    }}));
    }

    public void activateDevelopment(View v) {
        Settings_Fragment settingsFragment = (Settings_Fragment) getSupportFragmentManager().findFragmentByTag(Contact_Activity_Fragments.TAG);
        if (settingsFragment != null)
            settingsFragment.manageDevelop();
    }

    /**
     * The do-not-disturb toggle needs READ_PHONE_STATE. Without it, a permission request is made
     * and the toggle does not run.
     */
    public void activateDoNotDisturb(View v) {
        if (PermissionUtil.hasSelfPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            Settings_Fragment settingsFragment = (Settings_Fragment) getSupportFragmentManager().findFragmentByTag(Contact_Activity_Fragments.TAG);
            if (settingsFragment != null)
                settingsFragment.manageDoNotDisturb();
        } else {
            PermissionUtil.handlePermissionRequest(this, 20156);
        }
    }

    public void activateSendNotificationHaptic(View v) {
        Settings_Fragment settingsFragment = (Settings_Fragment) getSupportFragmentManager().findFragmentByTag(Contact_Activity_Fragments.TAG);
        if (settingsFragment != null)
            settingsFragment.manageSendNotificationHaptic();
    }

    public void activateSendNotificationSound(View v) {
        Settings_Fragment settingsFragment = (Settings_Fragment) getSupportFragmentManager().findFragmentByTag(Contact_Activity_Fragments.TAG);
        if (settingsFragment != null)
            settingsFragment.manageSendNotificationSound();
    }

    public void activateSendNotificationVisual(View v) {
        Settings_Fragment settingsFragment = (Settings_Fragment) getSupportFragmentManager().findFragmentByTag(Contact_Activity_Fragments.TAG);
        if (settingsFragment != null)
            settingsFragment.manageSendNotificationVisual();
    }

    /**
     * Returns from settings through the same right-button path that back uses.
     */
    public void performReturnFromSettings(View v) {
        topBar.getButton_Right().performClick();
    }

    /**
     * The dragon channel requires validated mail data and then RECORD_AUDIO. Each language button
     * stores its training file name as a temporary preference and saves the form. Invalid mail
     * data leads to the mail settings instead.
     */
    public void activateDragonChannel(View v) {

        if (utils.getSettingsValueBool(Settings_Manager.COMM_CH_MAIL_DATA_VALID)) {
            if (PermissionUtil.hasSelfPermission(this, Manifest.permission.RECORD_AUDIO)) {
                Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_dragon, R.layout.dialog_info_body,
                        R.string.dialog_msg_dragon_lang, new ArrayList<Basic_Dialog.Button>() {{
                            add(new Basic_Dialog.Button(R.string.dialog_dragon_de, new Runnable() {
                                @Override
                                public void run() {
                                    Settings_Manager.getInstance().setTempPref(GeneralUtils.DRAGON_TRAINING_FILE, "dragon_training_de.pdf");
                                    performDragonReturn();
                                }
                            }));
                            add(new Basic_Dialog.Button(R.string.dialog_dragon_en, new Runnable() {
                                @Override
                                public void run() {
                                    Settings_Manager.getInstance().setTempPref(GeneralUtils.DRAGON_TRAINING_FILE, "dragon_training_en.pdf");
                                    performDragonReturn();
                                }
                            }));
                            add(new Basic_Dialog.Button(R.string.dialog_cancel, null));
                        }}));
            } else {
                PermissionUtil.handlePermissionRequest(this, PermissionUtil.RECORD_AUDIO);
            }
        } else {
            Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_dragon, R.layout.dialog_info_body,
                    R.string.dialog_msg_invalid_mail_data, new ArrayList<Basic_Dialog.Button>() {{
                        add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                            @Override
                            public void run() {
                                openSettings_Mail(null);
                            }
                        }));
                        add(new Basic_Dialog.Button(R.string.dialog_cancel, null));
                    }}));
        }
    }

    /**
     * Marks the dragon action as running so that both the save result and the cancel result carry
     * DRAGON_MODE = true, then saves the form.
     */
    private void performDragonReturn() {
        utils.runningDragonAction = true;
        Settings_Manager.getInstance().setTempPref(GeneralUtils.DRAGON_TRAINING_ACTIVE, true);
        // An existing contact is saved under its stored name instead of the field text. The owner,
        // or a form without a selected contact, uses the field text.
        String username = !(utils.isOwner()) && utils.localSelectedContact != null ? utils.localSelectedContact.getName() : userName.getText().toString();
        // The owner's password comes from the "DB_GENERAL_PW" settings value, and a contact's
        // password from the password entry.
        String pwd = utils.isOwner() ? utils.getSettingsValueString("DB_GENERAL_PW") : pwd_entry.getPwd();
        new AsyncActionsToReturn().execute(username, utils.getPicPath(imgButton), pwd);
    }

    /**************** Exchange Config extra Config **********************/
    public void openSettings_Mail(View v) {
        // A nested fragment is popped first.
        popNestedFragments(getSupportFragmentManager(), Contact_Activity_Fragments.TAG);
        // The bar switches to the mail configuration before the mail fragment slides in from the
        // bottom.
        topBar.set_Mail_Config();
        Exchange_Client_Settings_Fragment.show(getSupportFragmentManager(), R.id.activity_data_form_general_container,
                Exchange_Client_Settings_Fragment.newInstance(), FROM_BOTTOM);
    }

    /**
     * Forwards to the fragment under the shared tag. The cast assumes that the mail settings
     * fragment is the one currently under that tag.
     */
    public void setExchangeTransport(View v) {
        Exchange_Client_Settings_Fragment exchangeFragment = (Exchange_Client_Settings_Fragment) getSupportFragmentManager().findFragmentByTag(Contact_Activity_Fragments.TAG);
        if (exchangeFragment != null) exchangeFragment.setExchangeTransport();
    }

    /**
     * Leaves the form without saving. Creating the user just finishes with no result set; the
     * other modes report RESULT_CANCELED through cancelProcess.
     */
    public void interruptAction(View v) {
        GeneralUtils.hideSoftKeyboard(getCurrentFocus());
        switch (utils.form_Type) {
            case Contact_Form_Activity_Utils.CREATING_NEW_USER:
                finish();
                break;
            case Contact_Form_Activity_Utils.CREATING_NEW_CONTACT:
            case Contact_Form_Activity_Utils.USER_OPTIONS:
            case Contact_Form_Activity_Utils.CONTACT_OPTIONS:
                cancelProcess();
                break;
            default:
                break;
        }

    }

    /**
     * The cancel result carries the form type as RETURN_MODE and the dragon flag. The slide-out
     * transition is set right after finish().
     */
    protected void cancelProcess() {
        Intent intent = new Intent();
        intent.putExtra(Contact_Form_Activity_Utils.DRAGON_MODE, utils.runningDragonAction);
        intent.putExtra(Contact_Form_Activity_Utils.RETURN_MODE, utils.form_Type);
        this.setResult(RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(R.anim.push_in_from_left, R.anim.push_out_to_right);
    }

    /**
     * Runs in two steps. While a field has focus the header is hidden, so the first call only
     * clears focus, and the focus listeners show the header again. Once the header is visible, a
     * nested fragment is popped if there is one; otherwise the form is saved.
     */
    public void returnToMainWindow() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) GeneralUtils.hideSoftKeyboard(currentFocus);

        // The header is visible exactly when manageHeadArea or hideHeadArea last saw focus leave a
        // field.
        if (head_area.getVisibility() == View.VISIBLE) {
            if (!popNestedFragments(getSupportFragmentManager(), Contact_Activity_Fragments.TAG)) {
                String pwd = utils.isOwner() ? utils.getSettingsValueString("DB_GENERAL_PW") : pwd_entry.getPwd();
                new AsyncActionsToReturn().execute(userName.getText().toString(), utils.getPicPath(imgButton), pwd);
            }
        } else {
            // The mail and password fields exist only on contact forms, so the owner form clears
            // focus on the name alone.
            userName.clearFocus();
            if (!utils.isOwner()) {
                contact_mail.clearFocus();
                pwd_entry.clearFocus();
            }
        }
    }

    /*****************************************************************************
     * External Transport Comm-Channel Associated Visibility Management and
     * Logic Configurations
     *****************************************************************************/

    public void manageMailDataVisibility() {
        // Removing the mail watcher first keeps repeated onResume calls from attaching it twice.
        // The contact modes also show the mail field and give its keyboard a Next action.
        unregister_MailData_TextWatchers();
        switch (utils.form_Type) {
            case Contact_Form_Activity_Utils.CREATING_NEW_USER:
                userName.addTextChangedListener(dataChanged_Watcher);
                break;
            case Contact_Form_Activity_Utils.CREATING_NEW_CONTACT:
                contact_mail.setVisibility(View.VISIBLE);
                contact_mail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                userName.addTextChangedListener(dataChanged_Watcher);
                break;
            case Contact_Form_Activity_Utils.USER_OPTIONS:
                userName.addTextChangedListener(dataChanged_Watcher);
                break;
            case Contact_Form_Activity_Utils.CONTACT_OPTIONS:
                contact_mail.setVisibility(View.VISIBLE);
                contact_mail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                userName.addTextChangedListener(dataChanged_Watcher);
                break;
            default:
                break;
        }

        register_MailData_TextWatchers();
    }

    /**
     * Only contact forms have contact_mail, so the owner forms skip both removing and adding the
     * mail watcher.
     */
    public void unregister_MailData_TextWatchers() {
        if (!utils.isOwner())
            contact_mail.removeTextChangedListener(mailDataChanged_Watcher);
    }

    public void register_MailData_TextWatchers() {
        if (!utils.isOwner())
            contact_mail.addTextChangedListener(mailDataChanged_Watcher);
    }

    /*****************************************************************************
     * Communication channel Manipulation
     *****************************************************************************/
    public void exchangeChannel_modifyState() {
        // Without validated mail data, the mail settings fragment opens. Otherwise the mail
        // channel is switched on and the form is saved or closed through the top bar's right
        // button.
        if (!utils.getSettingsValueBool(Settings_Manager.COMM_CH_MAIL_DATA_VALID)) {
            Exchange_Client_Settings_Fragment.show(getSupportFragmentManager(), R.id.activity_data_form_general_container,
                    Exchange_Client_Settings_Fragment.newInstance(), FROM_BOTTOM);
        } else {
            utils.setSettingsValueBool(Settings_Manager.COMM_CH_MAIL_ACTIVE, true);
            topBar.getButton_Right().performClick();
        }
    }

    /**
     * Acts only when the returned account has a non-empty address. The fragment is removed and the
     * account is applied as valid, which sets COMM_CH_MAIL_DATA_VALID, so
     * exchangeChannel_modifyState then takes its second branch and activates mail.
     */
    @Override
    public void updateInterface_AfterExchangeChecked(Account newAccount) {
        if (!newAccount.getEmail().isEmpty()) {
            Exchange_Client_Settings_Fragment.remove(getSupportFragmentManager(), FROM_BOTTOM);
            updateInterface_AfterMailDataCheck(true, newAccount);
            exchangeChannel_modifyState();
        }
    }

    /**
     * Stores the account and sets both mail validity and mail activity to checkPassed. The label
     * shows the address only when the check passed, and both indicators are redrawn from the new
     * state.
     */
    public void updateInterface_AfterMailDataCheck(boolean checkPassed, Account newAccount) {
        utils.setMailData(newAccount);
        if (checkPassed) owner_mail.setText(utils.exchangeMail);
        utils.setSettingsValueBool(Settings_Manager.COMM_CH_MAIL_DATA_VALID, checkPassed);
        utils.setSettingsValueBool(Settings_Manager.COMM_CH_MAIL_ACTIVE, checkPassed);
        utils.setIndicatorDrawable(owner_mail_indicator_left, Settings_Manager.COMM_CH_MAIL_ACTIVE,
                R.drawable.ic_channel_sign_vector_active, R.drawable.ic_channel_sign_vector_inactive);
        utils.setIndicatorDrawable(owner_mail_indicator_right, Settings_Manager.COMM_CH_MAIL_ACTIVE,
                R.drawable.ic_channel_mail_vector_active, R.drawable.ic_channel_mail_vector_inactive);
    }

    /**
     * Forwards to the mail fragment found under its own TAG. When that fragment is absent, nothing
     * happens.
     */
    public void checkMailData(View view) {
        Exchange_Client_Settings_Fragment exchangeClientSettingsFragment = (Exchange_Client_Settings_Fragment) getSupportFragmentManager().findFragmentByTag(Exchange_Client_Settings_Fragment.TAG);
        if (exchangeClientSettingsFragment != null) exchangeClientSettingsFragment.checkMailData();
    }

    /**
     * Leaving the mail screen with entered but unvalidated data runs the check instead of leaving.
     * Otherwise the indicators are refreshed and the screen goes either to settings or back to the
     * user form, as the argument requests.
     */
    public void returnFromExchange(boolean settings) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(Exchange_Client_Settings_Fragment.TAG);
        if (fragment != null) {
            Exchange_Client_Settings_Fragment exchangeClientSettingsFragment = (Exchange_Client_Settings_Fragment) fragment;
            if (exchangeClientSettingsFragment.hasData() && !utils.getSettingsValueBool(Settings_Manager.COMM_CH_MAIL_DATA_VALID)) {
                checkMailData(null);
            } else {
                if (getCurrentFocus() != null) GeneralUtils.hideSoftKeyboard(getCurrentFocus());

                utils.setIndicatorDrawable(owner_mail_indicator_left, Settings_Manager.COMM_CH_MAIL_ACTIVE, R.drawable.ic_channel_sign_vector_active, R.drawable.ic_channel_sign_vector_inactive);
                utils.setIndicatorDrawable(owner_mail_indicator_right, Settings_Manager.COMM_CH_MAIL_ACTIVE, R.drawable.ic_channel_mail_vector_active, R.drawable.ic_channel_mail_vector_inactive);

                if (settings) {
                    openSettings(null);
                    topBar.set_Settings_Config();
                } else {
                    Exchange_Client_Settings_Fragment.remove(getSupportFragmentManager(), FROM_BOTTOM);
                    topBar.set_User_Config();
                }
            }
        }
    }

    /**
     * Returns the form to its empty state: fields, picture, change flags and a fresh channel
     * states bundle. Indicators are then redrawn from the reset states, and the bar matches the
     * mode.
     */
    public void resetForms() {
        userName.setText("");
        pwd_entry.setPwd("");
        pwd_entry.setFormChanged(false);

        imgButton.setPicPath("");
        imgButton.loadNewBaseImage("");

        // The shared bundle is replaced before initSettingsInfo and before the indicators are
        // redrawn, so they reflect the reset state rather than old toggles.
        Contact_Form_Activity_Utils.channelsStates = new Bundle();
        utils.initSettingsInfo();
        utils.newPic = false;
        utils.formChanged = false;

        utils.setIndicatorDrawable(favorite_indicator, Contact_Form_Activity_Utils.FAVORITE, R.drawable.ic_channel_favorite_vector_active, R.drawable.ic_channel_favorite_vector_inactive);

        switch (utils.form_Type) {
            case Contact_Form_Activity_Utils.CREATING_NEW_USER:
                topBar.set_Default_Config();
                owner_mail.setText(R.string.ca_user_mail_hint);
                break;
            case Contact_Form_Activity_Utils.CREATING_NEW_CONTACT:
                topBar.set_NewContact_Config();
                userName.setEnabled(true);
                contact_mail.setText("");
                utils.setIndicatorDrawable(contact_comm_btm_img, Contact_Form_Activity_Utils.COMM_FTP_ACTIVE, R.drawable.ic_contact_form_type_ftp_vector_active, R.drawable.ic_contact_form_type_ftp_vector_inactive);
                utils.setIndicatorDrawable(contact_comm_top_img, Contact_Form_Activity_Utils.COMM_MAIL_ACTIVE, R.drawable.ic_contact_form_type_mail_vector_active, R.drawable.ic_contact_form_type_mail_vector_inactive);
                break;
            case Contact_Form_Activity_Utils.CONTACT_OPTIONS:
                break;
        }
    }

    public void returnFromAppSettings() {
        resetActionBarBackBtn();
    }

    /**
     * Restores the bar for the mode. If the fragment back stack is not empty, it also goes through
     * returnToMainWindow, which pops a nested fragment while the header is visible.
     */
    public void resetActionBarBackBtn() {
        if (getCurrentFocus() != null) GeneralUtils.hideSoftKeyboard(getCurrentFocus());
        if (utils.form_Type == Contact_Form_Activity_Utils.CREATING_NEW_USER) {
            topBar.set_Default_Config();
        } else {
            topBar.set_User_Config();
        }
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) returnToMainWindow();
    }

    /**
     * Pops the deepest back stack reachable from the visible fragment with the given tag and
     * reports whether anything was popped. The recursion looks up the same tag in the child
     * manager, so a child manager without a fragment under that tag returns false without popping.
     */
    private boolean popNestedFragments(FragmentManager fragmentManager, String fragmentTag) {
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null && fragment.isVisible()) {
            FragmentManager childFragmentManager = fragment.getChildFragmentManager();
            if (childFragmentManager.getBackStackEntryCount() > 0) { // If it has something on the back stack, pop that.
                return popNestedFragments(childFragmentManager, fragmentTag);
            } else { // Otherwise, just pop this child frag.
                fragmentManager.popBackStack();
                return true;
            }
        }
        return false;
    }

    /*****************************************************************************
     * Event Listener Definitions
     *****************************************************************************/
    private TextWatcher dataChanged_Watcher = new TextWatcher() {

        // Holds the text from before each edit. Each change then marks the form changed only if
        // the full text differs, so typing a letter sets it to true and setting identical text
        // sets it to false.
        String txtBefore = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            utils.setFormChanged(!s.toString().equals(txtBefore));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            txtBefore = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (utils.form_Type == Contact_Form_Activity_Utils.CREATING_NEW_CONTACT) {
                checkForClearBtn();
            }
        }

    };

    /**
     * Watches the contact mail field. A real change that differs from utils.exchangeMail marks the
     * form changed, stores the new text and sets mail validity and activity to whether the text is
     * a valid address.
     */
    private TextWatcher mailDataChanged_Watcher = new TextWatcher() {

        String txtBefore = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            txtBefore = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An edit that leaves the text as it was, such as setting the same string again, is
            // ignored.
            if (!s.toString().equals(txtBefore)) {
                if (utils.form_Type == Contact_Form_Activity_Utils.CREATING_NEW_CONTACT) {
                    checkForClearBtn();
                }
                // For example, deleting the '@' from a valid address makes isValidEmail false, so
                // both mail flags are switched off.
                if (!utils.exchangeMail.equals(s.toString())) {
                    utils.setFormChanged(true);
                    utils.exchangeMail = s.toString();
                    boolean isEmail = GeneralUtils.isValidEmail(utils.exchangeMail);
                    utils.setSettingsValueBool(Settings_Manager.COMM_CH_MAIL_DATA_VALID, isEmail);
                    utils.setSettingsValueBool(Settings_Manager.COMM_CH_MAIL_ACTIVE, isEmail);
                }
            }
        }
    };

    /**
     * Shared by the name and mail fields. It validates the field that loses focus, hides the
     * header and shows the footer while a field is focused, and resets the password entry's mode
     * when focus leaves with a valid password.
     */
    private OnFocusChangeListener manageHeadArea = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int viewID = v.getId();
            if (viewID == userName.getId()) {
                if (!hasFocus) {
                    // The name is trimmed with FileManager.trim before validation. An invalid name
                    // shows a tip and reopens the keyboard on the name field.
                    userName.setText(FileManager.trim(userName.getText().toString()));
                    if (GeneralUtils.isNameInvalid(userName.getText().toString())) {
                        Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body,
                                R.string.dialog_msg_invalid_name, null));
                        GeneralUtils.showSoftKeyboard(userName);
                    }
                }
            } else if (viewID == contact_mail.getId() && !utils.isOwner()) {
                // While creating a contact, focusing a non-empty mail field selects all its text
                // so that typing replaces it. In the other cases, validation runs only when focus
                // leaves.
                if (utils.form_Type == Contact_Form_Activity_Utils.CREATING_NEW_CONTACT && hasFocus) {
                    if (!contact_mail.getText().toString().isEmpty()) {
                        contact_mail.setSelection(0, contact_mail.getText().toString().length());
                        contact_mail.setSelected(true);
                    }
                } else {
                    if (!hasFocus) {
                        String mail = contact_mail.getText().toString();
                        if (GeneralUtils.isValidEmail(mail)) {
                            utils.setSettingsValueBool(Settings_Manager.COMM_CH_MAIL_ACTIVE, true);
                            utils.setSettingsValueBool(Contact_Form_Activity_Utils.COMM_MAIL_ACTIVE, true);
                            utils.setIndicatorDrawable(contact_comm_top_img, Contact_Form_Activity_Utils.COMM_MAIL_ACTIVE, R.drawable.ic_contact_form_type_mail_vector_active, R.drawable.ic_contact_form_type_mail_vector_inactive);
                            // A valid address switches on both mail flags. If the name is still
                            // empty and the address is not the owner's, the name is filled from
                            // the part before '@'.
                            if (userName.getText().toString().isEmpty() && !mail.equals(MyContacts.owner.getExchangeMail()))
                                userName.setText(mail.split("@")[0]);
                        } else if (!mail.isEmpty()) {
                            Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body,
                                    R.string.dialog_msg_invalid_mail_format, null));
                        }
                    }
                }
            }

            // Runs for both fields and both focus directions, so returnToMainWindow can tell from
            // the header's visibility whether a field is being edited.
            head_area.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
            footer_area.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            if (!utils.isOwner() && !hasFocus && !pwd_entry.hasFocus() && pwd_entry.pwdValid()) {
                pwd_entry.resetMode();
            }
        }
    };

    /**
     * Used for the password entry. Gaining focus hides the header and shows the keyboard; losing
     * it restores the header and hides the keyboard.
     */
    private OnFocusChangeListener hideHeadArea = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            head_area.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
            footer_area.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            if (hasFocus) {
                GeneralUtils.showSoftKeyboard(v);
                pwd_entry.setFocus();
            } else {
                GeneralUtils.hideSoftKeyboard(v);
            }
        }
    };

    // ========================== ASYNCHRON THREADS
    // ====================================================

    public class AsyncActionsToReturn extends AsyncTask<String, Integer, Boolean> {

        /**
         * The constants are error codes passed through publishProgress from the background check
         * to onProgressUpdate, which runs on the UI thread. An AsyncTask instance can run only
         * once, so every retry below creates a new task.
         */
        private static final int INTERRUPT_ACTION = 0;
        private static final int ERR_NAME = 1;
        private static final int ERR_DUPLICATION = 2;
        private static final int ERR_PASSWORD = 3;
        private static final int ERR_PICTURE = 4;
        private static final int ERR_MAIL = 5;
        private static final int ERR_TRANSPORT = 6;

        /**
         * Set after an error dialog on a contact form and cleared by automaticReturn after 4000
         * ms. While it is set, an error on a new contact cancels creation instead of showing the
         * dialog.
         */
        private boolean clickedOnce = false;
        private Context mContext = Contact_Form_Activity.this;
        /**
         * The timer runs 4000 ms with 1000 ms ticks. Only onFinish does anything: it clears
         * clickedOnce.
         */
        CountDownTimer automaticReturn = new CountDownTimer(4000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                clickedOnce = false;
            }
        };

        /**
         * Covers the form with a loading fragment while the task runs. onPostExecute removes it on
         * both outcomes.
         */
        @Override
        protected void onPreExecute() {
            FragmentUtils.show(((FragmentActivity) mContext).getSupportFragmentManager(), R.id.activity_data_form_base_layout,
                    Loading_Fragment.TAG, Loading_Fragment.newInstance(""), NO_ANIM);
        }

        /**
         * Parameters are the name, the picture path and the password, in that order, as every
         * execute call passes them. If the checks pass, the contact is stored and the result
         * intent is built for the mode; false leaves the form open.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            String userName = params[0];
            String filePath = params[1];
            String pwd = params[2];

            // Any failed check has already reported itself, either through publishProgress or
            // through a dialog posted to the UI thread, so the form only needs to stay open.
            if (checkConditions(userName)) {

                Intent intent = new Intent();
                // whether the Dragon training action is running
                intent.putExtra(Contact_Form_Activity_Utils.DRAGON_MODE, utils.runningDragonAction);
                int requestedReturnMode = starterIntent.getIntExtra(Contact_Form_Activity_Utils.RETURN_MODE, Contact_Form_Activity_Utils.RETURN_TYPE_NONE);
                // Stores the contact data through utils. For a new contact, a return value of -1
                // means no contact was stored.
                long contactID = utils.manageContactData(Contact_Form_Activity.this, userName, filePath, pwd);

                switch (utils.form_Type) {
                    case Contact_Form_Activity_Utils.CREATING_NEW_CONTACT:

                        // With -1, no result is set, so the caller receives the default
                        // RESULT_CANCELED when the activity finishes. The first contact created
                        // becomes favorite.
                        if (contactID != -1) {
                            if (MyContacts.findPersonById(contactID).isFirstContact())
                                utils.setSettingsValueBool(Contact_Form_Activity_Utils.FAVORITE, true);
                            if (utils.getSettingsValueBool(Contact_Form_Activity_Utils.FAVORITE))
                                intent.putExtra("ACTUALIZE_FROM_CONTACT_FORM", true);
                            if (utils.getSettingsValueBool(Contact_Form_Activity_Utils.SEND_INVITE)) {
                                intent.putExtra(Contact_Form_Activity_Utils.SEND_INVITE, userName);
                            } else {
                                intent.removeExtra(Contact_Form_Activity_Utils.SEND_INVITE);
                            }
                            Contact_Form_Activity.this.setResult(RESULT_OK, intent);
                        }
                        break;
                    // A user edit always returns RESULT_OK with RETURN_MODE 4. A new picture or
                    // favorite adds the refresh flag, and a new picture also adds NEW_USER_PIC.
                    case Contact_Form_Activity_Utils.USER_OPTIONS:
                        intent.putExtra(Contact_Form_Activity_Utils.RETURN_MODE, 4);
                        if (utils.newPic || utils.getSettingsValueBool(Contact_Form_Activity_Utils.FAVORITE)) {
                            intent.putExtra("ACTUALIZE_FROM_CONTACT_FORM", true);
                            if (utils.newPic)
                                intent.putExtra(Contact_Form_Activity_Utils.NEW_USER_PIC, true);
                        }
                        Contact_Form_Activity.this.setResult(RESULT_OK, intent);
                        break;
                    // A contact edit echoes the requested RETURN_MODE, or uses 5 when none was
                    // requested. A flagged invite is returned as SEND_INVITE holding the contact
                    // name.
                    case Contact_Form_Activity_Utils.CONTACT_OPTIONS:
                        if (requestedReturnMode == Contact_Form_Activity_Utils.RETURN_TYPE_NONE)
                            intent.putExtra(Contact_Form_Activity_Utils.RETURN_MODE, 5);
                        else
                            intent.putExtra(Contact_Form_Activity_Utils.RETURN_MODE, requestedReturnMode);

                        if (utils.newPic || utils.getSettingsValueBool(Contact_Form_Activity_Utils.FAVORITE)) {
                            intent.putExtra("ACTUALIZE_FROM_CONTACT_FORM", true);
                        }

                        if (utils.getSettingsValueBool(Contact_Form_Activity_Utils.SEND_INVITE)) {
                            intent.putExtra(Contact_Form_Activity_Utils.SEND_INVITE, userName);
                        } else {
                            intent.removeExtra(Contact_Form_Activity_Utils.SEND_INVITE);
                        }
                        Contact_Form_Activity.this.setResult(RESULT_OK, intent);
                        break;
                    default:
                        break;
                }
                // After a successful save, temporary pictures are removed from the temp folder.
                FileManager.removeAllTmpPicsFromTempFolder();
                return true;
            }
            return false;
        }

        /**
         * Validates the form in order and reports the first failure. An unchanged form in an edit
         * mode cancels instead of saving; a user being created is always checked.
         */
        private boolean checkConditions(String userName) {
            // Hands the password entry's change state to utils.setFormChanged before the form is
            // tested for changes.
            utils.setFormChanged(pwd_entry.formChanged());
            if (utils.formChanged() || utils.form_Type == Contact_Form_Activity_Utils.CREATING_NEW_USER) {

                if (utils.isOwner()) {
                    // Once FTP is active for the owner, checkMailData stays false for later saves,
                    // so a mail address is no longer required.
                    if (utils.getSettingsValueBool(Settings_Manager.COMM_CH_FTP_ACTIVE))
                        checkMailData = false;
                    if (GeneralUtils.isNameInvalid(userName)) {
                        publishProgress(ERR_NAME);
                        return false;
                    } else {
                        // Applies only while no owner exists yet, that is, while the first user is
                        // being created. The label still showing the hint, an empty label or
                        // unvalidated mail data all fail.
                        if (MyContacts.owner == null && checkMailData && (owner_mail.getText().toString().equals(getString(R.string.ca_user_mail_hint))
                                || owner_mail.getText().toString().isEmpty() ||
                                ((!owner_mail.getText().toString().isEmpty() && !owner_mail.getText().toString().equals(getString(R.string.ca_user_mail_hint))) &&
                                        !utils.getSettingsValueBool(Settings_Manager.COMM_CH_MAIL_DATA_VALID)))) {
                            publishProgress(ERR_MAIL);
                            return false;
                        }
                    }
                } else {
                    if (utils.form_Type == Contact_Form_Activity_Utils.CREATING_NEW_CONTACT) {
                        // checkPersonNameExists returns MyContacts.dummyContact or an existing
                        // person. A person of type 0, or any non-dummy person without comm 0,
                        // counts as a duplicate.
                        final Person contact = MyContacts.checkPersonNameExists(userName);

                        if (contact.type == 0 || (contact != MyContacts.dummyContact && !contact.hasComm(0))) {
                            publishProgress(ERR_DUPLICATION);
                            checkPwd = true;
                            return false;
                        } else {
                            // An existing person with comm 0 gets a dialog. Next switches the form
                            // to editing that person and locks the name; Cancel leaves the form
                            // through cancelProcess. Either way the save stops until the user
                            // saves again.
                            if (contact != MyContacts.dummyContact && contact.hasComm(0)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_attention, R.layout.dialog_info_body,
                                                R.string.dialog_msg_contact_already_exists, new ArrayList<Basic_Dialog.Button>() {{
                                                    add(new Basic_Dialog.Button(R.string.dialog_next, new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            utils.localSelectedContact = contact;
                                                            if (utils.form_Type == Contact_Form_Activity_Utils.CREATING_NEW_CONTACT)
                                                                utils.form_Type = Contact_Form_Activity_Utils.CONTACT_OPTIONS;
                                                            Contact_Form_Activity.this.userName.setFocusable(false);
                                                            Contact_Form_Activity.this.userName.setOnClickListener(new OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    favorite_indicator.performClick();
                                                                }
                                                            });
                                                        }
                                                    }));
                                                    add(new Basic_Dialog.Button(R.string.dialog_cancel, new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            cancelProcess();
                                                        }
                                                    }));
                                                }}));
                                    }
                                });
                                return false;
                            }
                        }

                        // A new contact needs a valid password unless the user already chose to go
                        // on without one, which clears checkPwd.
                        if (!pwd_entry.pwdValid() && checkPwd) {
                            publishProgress(ERR_PASSWORD);
                            return false;
                        }
                    }

                    if (GeneralUtils.isNameInvalid(userName)) {
                        publishProgress(ERR_NAME);
                        return false;
                    }

                    if (contact_mail.getText().toString().isEmpty() && utils.form_Type == Contact_Form_Activity_Utils.CREATING_NEW_CONTACT) {
                        publishProgress(ERR_MAIL);
                        return false;
                    }

                    // A contact form must keep at least one channel, mail or FTP, switched on;
                    // otherwise the save stops with the transport error.
                    if ((utils.form_Type == Contact_Form_Activity_Utils.CREATING_NEW_CONTACT || utils.form_Type == Contact_Form_Activity_Utils.CONTACT_OPTIONS)
                            && (!utils.getSettingsValueBool(Contact_Form_Activity_Utils.COMM_MAIL_ACTIVE)) && (!utils.getSettingsValueBool(Contact_Form_Activity_Utils.COMM_FTP_ACTIVE))) {
                        publishProgress(ERR_TRANSPORT);
                        return false;
                    }

                    // A pending invite that the contact does not yet have triggers a dialog. Both
                    // buttons retry the save: request sets SEND_INVITE and next clears
                    // PENDING_INVITE, so the retry skips this block.
                    if (!utils.getSettingsValueBool(Contact_Form_Activity_Utils.SEND_INVITE)) {
                        if (utils.getSettingsValueBool(Contact_Form_Activity_Utils.PENDING_INVITE)) {
                            if (!utils.localSelectedContact.hasPendingInvite()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_contact_created, R.layout.dialog_info_body,
                                                R.string.dialog_msg_contact_creation, new ArrayList<Basic_Dialog.Button>() {{
                                                    add(new Basic_Dialog.Button(R.string.dialog_wf_request, new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            utils.setSettingsValueBool(Contact_Form_Activity_Utils.SEND_INVITE, true);
                                                            utils.setSettingsValueBool(Contact_Form_Activity_Utils.PENDING_INVITE, true);
                                                            new AsyncActionsToReturn().execute(Contact_Form_Activity.this.userName.getText().toString(), utils.getPicPath(imgButton), pwd_entry.getPwd());
                                                        }
                                                    }));
                                                    add(new Basic_Dialog.Button(R.string.dialog_next, new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            utils.setSettingsValueBool(Contact_Form_Activity_Utils.PENDING_INVITE, false);
                                                            new AsyncActionsToReturn().execute(Contact_Form_Activity.this.userName.getText().toString(), utils.getPicPath(imgButton), pwd_entry.getPwd());
                                                        }
                                                    }));
                                                }}));
                                    }
                                });
                                return false;
                            }
                        }
                    }
                }
            } else if (utils.form_Type != Contact_Form_Activity_Utils.CREATING_NEW_USER) {
                // The form is unchanged in an edit mode, so the UI thread leaves through
                // interruptAction without saving.
                publishProgress(INTERRUPT_ACTION);
                return false;
            }
            return true;
        }

        /**
         * Runs on the UI thread for each code published by checkConditions and turns it into focus
         * changes, dialogs or a cancel.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {

            switch (progress[0]) {
                case INTERRUPT_ACTION:
                    interruptAction(null);
                    break;
                case ERR_NAME:
                    initAutomaticReturn(R.string.dialog_msg_invalid_name);
                    userName.requestFocus();
                    GeneralUtils.showSoftKeyboard(userName);
                    break;
                case ERR_DUPLICATION:
                    initAutomaticReturn(R.string.dialog_msg_contact_already_exists);
                    break;
                case ERR_PASSWORD:
                    // The owner has no password field on the form, so a password problem opens
                    // settings.
                    if (utils.isOwner()) {
                        openSettings();
                    } else {
                        if (!pwd_entry.getPwd().isEmpty()) {
                            if (utils.form_Type == Contact_Form_Activity_Utils.CREATING_NEW_CONTACT) {
                                Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body,
                                        R.string.dialog_msg_invalid_passwd_new_contact, new ArrayList<Basic_Dialog.Button>() {{
                                            add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                                                @Override
                                                public void run() {
                                                    pwd_entry.setFocus();
                                                    GeneralUtils.showSoftKeyboard(pwd_entry);
                                                }
                                            }));
                                        }}));
                            } else {
                                Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body,
                                        R.string.dialog_msg_invalid_passwd_contact, new ArrayList<Basic_Dialog.Button>() {{
                                            add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                                                @Override
                                                public void run() {
                                                    pwd_entry.setFocus();
                                                    GeneralUtils.showSoftKeyboard(pwd_entry);
                                                }
                                            }));
                                        }}));
                            }
                        } else {
                            // An empty password together with an invite requires a password.
                            // Without an invite, Cancel clears checkPwd, clears the pending invite
                            // while the entry is still empty, and retries the save, this time
                            // without the password check.
                            if (utils.getSettingsValueBool(Contact_Form_Activity_Utils.SEND_INVITE)) {
                                Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body,
                                        R.string.dialog_msg_invalid_passwd_contact, new ArrayList<Basic_Dialog.Button>() {{
                                            add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                                                @Override
                                                public void run() {
                                                    pwd_entry.setFocus();
                                                    utils.setFormChanged(true);
                                                    GeneralUtils.showSoftKeyboard(pwd_entry);
                                                }
                                            }));
                                        }}));
                            } else {
                                Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body,
                                        R.string.dialog_msg_contact_creation_no_pwd, new ArrayList<Basic_Dialog.Button>() {{
                                            add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                                                @Override
                                                public void run() {
                                                    pwd_entry.setFocus();
                                                }
                                            }));
                                            add(new Basic_Dialog.Button(R.string.dialog_cancel, new Runnable() {
                                                @Override
                                                public void run() {
                                                    checkPwd = false;
                                                    if (pwd_entry.getPwd().isEmpty()) {
                                                        utils.setSettingsValueBool(Contact_Form_Activity_Utils.PENDING_INVITE, false);
                                                    }
                                                    new AsyncActionsToReturn().execute(userName.getText().toString(), utils.getPicPath(imgButton), pwd_entry.getPwd());
                                                }
                                            }));
                                        }}));
                            }
                        }
                    }
                    break;
                case ERR_MAIL:
                    // Without mail data for the owner, OK only closes the dialog. Cancel clears
                    // checkMailData and retries through returnToMainWindow, so the next check
                    // skips the mail test.
                    if (utils.isOwner()) {
                        Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body,
                                R.string.dialog_msg_no_mail_data, new ArrayList<Basic_Dialog.Button>() {{
                                    add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    }));
                                    add(new Basic_Dialog.Button(R.string.dialog_cancel, new Runnable() {
                                        @Override
                                        public void run() {
                                            checkMailData = false;
                                            returnToMainWindow();
                                        }
                                    }));
                                }}));
                    } else {
                        // On contact forms a missing mail address just focuses the mail field and
                        // opens the keyboard.
                        contact_mail.requestFocus();
                        GeneralUtils.showSoftKeyboard(contact_mail);
                    }
                    break;
                case ERR_PICTURE:
                    showPhotoToolBar();
                    break;
                case ERR_TRANSPORT:
                    Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body,
                            R.string.dialog_msg_missing_transport, null));
                    break;
                default:
                    break;
            }
        }

        /**
         * Shows the error in a dialog. On contact forms it also sets clickedOnce and starts the
         * 4000 ms timer. A new contact with clickedOnce already set is cancelled instead.
         */
        private void initAutomaticReturn(int messageRes) {
            if (utils.form_Type == Contact_Form_Activity_Utils.CREATING_NEW_CONTACT && clickedOnce) {
                cancelProcess();
            } else {
                Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_error, R.layout.dialog_info_body,
                        messageRes, null));
                if (!(utils.isOwner())) {
                    clickedOnce = true;
                    automaticReturn.start();
                }
            }
        }

        /**
         * Success opens MainActivity when the user was just created, then finishes with the slide
         * transition. Failure only removes the loading fragment and leaves any dialog posted by
         * the checks on screen.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                if (utils.form_Type == Contact_Form_Activity_Utils.CREATING_NEW_USER) {
                    Contact_Form_Activity.this.startActivity(new Intent(Contact_Form_Activity.this, MainActivity.class)
                            .putExtra("SOUND_SERVICE_NOTIFICATION_STARTUP", true));
                }
                Contact_Form_Activity.this.finish();
                Contact_Form_Activity.this.overridePendingTransition(R.anim.push_in_from_left, R.anim.push_out_to_right);
                FragmentUtils.remove(getSupportFragmentManager(), Loading_Fragment.TAG, NO_ANIM);
            } else {
                FragmentUtils.remove(getSupportFragmentManager(), Loading_Fragment.TAG, NO_ANIM);
            }
        }
    }
}
