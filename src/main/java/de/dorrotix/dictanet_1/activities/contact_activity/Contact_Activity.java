/*
 * Runs one edit form for the device owner, a new or stored contact, or a protected contact whose
 * name is its mail address; the CONTACT_ID and TYPE extras choose which. On every resume
 * configInterface rebuilds the views around the shared person object, and text watchers, focus
 * listeners and icon taps write the user's edits into it. Back goes through returnToMainWindow,
 * which checks the form with checkConditions and saves it with manageReturn into PersonRepo before
 * finishing. The owner's mail account comes from the mail settings fragment, a scanned setup code
 * in onActivityResult, or the Microsoft sign-in callbacks. Broadcast receivers are registered in
 * onResume and released in onPause.
 */
package de.dorrotix.dictanet_1.activities.contact_activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.zxing.integration.android.IntentIntegrator;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;

import de.dorrotix.components.Custom_EditText_CursorAtEnd;
import de.dorrotix.components.Custom_TextView_AutoResize;
import de.dorrotix.components.Custom_TextView_Typeface;
import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.components.dialog.Chooser_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.broadcast_receivers.ConnectionStateMonitor;
import de.dorrotix.dictanet_1.broadcast_receivers.Custom_BroadcastReceiver;
import de.dorrotix.dictanet_1.components.Custom_Repeat_Pwd_Entry;
import de.dorrotix.dictanet_1.components.tool_bars.Contact_Activity_Top_Action_Bar;
import de.dorrotix.dictanet_1.components.webview.Terms_Fragment;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.HistoryRepo;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.db_room.viewmodels.HistoryViewModel;
import de.dorrotix.dictanet_1.db_room.viewmodels.PersonViewModel;
import de.dorrotix.dictanet_1.fragments.Dedicated_Mailclient_Settings_Fragment;
import de.dorrotix.dictanet_1.fragments.Loading_Fragment;
import de.dorrotix.dictanet_1.fragments.Tutorial_Fragment_Owner;
import de.dorrotix.dictanet_1.mail.MSAuth;
import de.dorrotix.dictanet_1.mail.MailBroadcastReceiver;
import de.dorrotix.dictanet_1.revised.services.components.Automatic_Process_Thread;
import de.dorrotix.dictanet_1.revised.services.components.Exception_Broadcaster_Thread;
import de.dorrotix.dictanet_1.utils.AppBadge;
import de.dorrotix.dictanet_1.utils.Constants;
import de.dorrotix.dictanet_1.utils.FileChooserHelper;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.PermissionUtil;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.jHelper.FileHelper;
import de.dorrotix.jHelper.GeneralHelper;
import de.dorrotix.jHelper.mail.Account;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;

import static de.dorrotix.dictanet_1.utils.GeneralUtils.LoadingAnimation.FROM_BOTTOM;
import static de.dorrotix.dictanet_1.utils.GeneralUtils.LoadingAnimation.NO_ANIM;

/**
 * Implements the mail settings fragment's Exchange_Actions and MSAuth's result callback, so both
 * the settings fragment and the sign-in flow report back into this form.
 */
public class Contact_Activity extends AppCompatActivity implements Dedicated_Mailclient_Settings_Fragment.Exchange_Actions, MSAuth.OnResultCallback {
    /**
     * The canonical class name is the log tag and the prefix of the keys below, which keeps those
     * keys apart from keys of other classes.
     */
    public static final String TAG = Contact_Activity.class.getCanonicalName();
    /**
     * Key of the int extra holding a stored contact's id; the default -1 read in onCreate selects
     * a new-contact or owner form instead.
     */
    public static final String CONTACT_ID = TAG + ".CONTACT_ID";
    /**
     * Key of the int extra holding the form type, compared with the Constants.Contacts values in
     * configInterface, checkForClearBtn, deleteContact and resetForms.
     */
    public static final String TYPE = TAG + ".TYPE";
    /**
     * A Bundle with the values of a scanned contact's code (QR_NAME, QR_MAIL, QR_PID), which fill
     * the form for a new contact once.
     */
    public static final String QR_CONTACT = TAG + ".QR_CONTACT";
    /**
     * Keys inside the QR_CONTACT bundle; a missing name or mail reads as an empty string, and a
     * missing id keeps the new person's own pid.
     */
    public static final String QR_NAME = TAG + ".QR_NAME";
    public static final String QR_MAIL = TAG + ".QR_MAIL";
    public static final String QR_PID = TAG + ".QR_PID";
    /**
     * All three launchers are registered in onCreate, as the activity result API needs
     * registration before the activity starts; the picker result fills name and mail, and the two
     * image results set picPath.
     */
    public ActivityResultLauncher<Intent> resultFromDeviceContactList;
    public ActivityResultLauncher<Intent> resultImageFromCamera;
    public ActivityResultLauncher<Intent> resultImageFromGallery;
    ConnectionStateMonitor connectionStateMonitor;
    Custom_BroadcastReceiver generalBroadCastReceiver;
    MailBroadcastReceiver mailBroadCastReceiver;
    /**
     * Static, so every instance of this activity shares it; it is true from onStop until the next
     * onStart and is read through isStopped.
     */
    static boolean mStopped = true;
    PersonRepo repoPerson;
    HistoryRepo repoHistory;
    /**
     * Mail account handed to the settings fragment. A scanned code or
     * updateInterface_AfterMailDataCheck replaces it, and its store and transport URIs decide
     * whether a mail tap toggles the channel or opens the settings.
     */
    Account mAccount;
    //Header
    ConstraintLayout head;
    AppCompatImageView pic, fav_indicator;
    //Configuration of Info Container
    ConstraintLayout head_config;
    /**
     * The two config rows show the mail and FTP channel state for contacts; the owner forms hide
     * the top row and use the bottom one to open the mail settings.
     */
    ConstraintLayout config_top, config_bottom;
    AppCompatImageView config_top_ico, config_bottom_ico;
    Custom_TextView_AutoResize config_top_lbl, config_bottom_lbl;
    Custom_TextView_Typeface config_top_sub, config_bottom_sub;
    //Edit Container
    //  Name
    ConstraintLayout name_container;
    AppCompatImageView name_ico_left, name_ico_right;
    public Custom_EditText_CursorAtEnd name_input;
    Custom_TextView_Typeface name_sub;
    //  Mail
    AppCompatImageView mail_ico_left, mail_ico_right;
    Custom_EditText_CursorAtEnd mail_input;
    Custom_TextView_Typeface mail_sub;
    //  WiFi
    ConstraintLayout wifi_container;
    AppCompatImageView wifi_ico_left, wifi_ico_right;
    Custom_EditText_CursorAtEnd wifi_input;
    //  Password
    ConstraintLayout pass_container;
    Custom_Repeat_Pwd_Entry pass_input;
    Custom_TextView_Typeface pass_sub;
    //Footer
    ConstraintLayout footer;
    //Top Action Bar
    public Contact_Activity_Top_Action_Bar topBar;
    /**
     * Absolute path of a picture picked in this session, or null. While it is set it counts as
     * form content, it stops configInterface from drawing the stored picture over it, and
     * manageReturn copies it into the app folder on save.
     */
    String picPath = null;
    /**
     * Both stay -1 when the intent has no extras. pID -1 with a type set gives a new form, both -1
     * give the owner form, and any other pID loads a stored person.
     */
    int pID = -1;
    int type = -1;
    /**
     * The person being edited; it is null until configInterface builds or loads it. Listeners that
     * read it without a null check rely on configInterface having run first.
     */
    Person person = null;
    /**
     * Addresses found by the contact picker callback; onResume offers a chooser when there is more
     * than one and then clears it.
     */
    private ArrayList<String> mailAddresses;
    /**
     * Set after the first build of a stored contact's form, as person is reloaded on each resume and
     * the mail watcher must be added only once.
     */
    private boolean storedFormBuilt;
    /**
     * Shared by the name and mail fields. When a field loses focus it validates the value, and on
     * every focus change it swaps header and footer, so the header is hidden while the user types.
     */
    private final View.OnFocusChangeListener manageHeadArea = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int id = v.getId();
            if (id == name_input.getId()) {
                if (!hasFocus) {
                    // Writing the trimmed text back also reaches person through the name watcher,
                    // so the name that gets saved is the trimmed one.
                    final String verifiedName = FileManager.trim(name_input.getText().toString());
                    name_input.setText(verifiedName);
                    // Protected contacts skip the name rule, and an empty name is left to
                    // checkConditions at save time. Example: a non-empty name rejected by
                    // isNameInvalid shows the tip, and OK puts focus and the cursor back at the
                    // end of the name after 500 ms.
                    if (!name_input.getText().toString().isEmpty() && person.getType() != Person.Type.SPEECHMAIL && GeneralUtils.isNameInvalid(name_input.getText().toString())) {
                        Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, R.string.dialog_msg_invalid_name, new ArrayList<Basic_Dialog.Button>() {{
                            add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                                @Override
                                public void run() {
                                    new Handler().postDelayed(() -> {
                                        setCurrentInputField(name_input);
                                        name_input.setSelection(name_input.getText().toString().length());
                                    }, 500);
                                }
                            }));
                        }}));
                    } else if (PersonRepo.getPersonByName(name_input.getText().toString()) != PersonRepo.getDummyPerson()) {
                        // Reached for a valid, empty or protected-contact name. A duplicate is
                        // found when getPersonByName returns anything other than the repo's dummy
                        // person, compared by reference; the tip then sends the user back to the
                        // name field.
                        Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, R.string.dialog_msg_contact_already_exists, new ArrayList<Basic_Dialog.Button>() {{
                            add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                                @Override
                                public void run() {
                                    new Handler().postDelayed(() -> {
                                        setCurrentInputField(name_input);
                                        name_input.setSelection(name_input.getText().toString().length());
                                    }, 500);
                                }
                            }));
                        }}));
                    }
                }
            } else if (id == mail_input.getId()) {
                // The owner's mail field is exempt, and an empty field is allowed here. Only a
                // non-empty, malformed address shows the tip, whose OK refocuses the mail field
                // after 500 ms.
                if (!hasFocus && person.getType() != Person.Type.OWNER && !mail_input.getText().toString().isEmpty() && !GeneralHelper.isValidEmail(mail_input.getText().toString())) {
                    Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, R.string.dialog_msg_invalid_mail_format, new ArrayList<Basic_Dialog.Button>() {{
                        add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                            @Override
                            public void run() {
                                new Handler().postDelayed(() -> {
                                    setCurrentInputField(mail_input);
                                    mail_input.setSelection(mail_input.getText().toString().length());
                                }, 500);
                            }
                        }));
                    }}));
                }
            }
            // Runs after validation, for both fields and both focus directions: gaining focus
            // hides the header and shows the footer, and losing focus does the reverse.
            // returnToMainWindow reads the header's visibility to tell editing apart from leaving.
            head.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
            footer.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            // When focus leaves a field while the password entry is not focused and holds a valid
            // value, the password view goes back to its normal mode.
            if (!hasFocus && !pass_input.hasFocus() && pass_input.pwdValid())
                pass_input.resetMode();
        }
    };
    /**
     * Attached to the password entry. Like manageHeadArea it swaps header and footer, and it also
     * shows the keyboard and calls the entry's setFocus when focus arrives, or hides the keyboard
     * when focus leaves.
     */
    private final View.OnFocusChangeListener hideHeadArea = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View v, boolean hasFocus) {
            head.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
            footer.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            if (hasFocus) {
                GeneralUtils.showSoftKeyboard(v);
                pass_input.setFocus();
            } else {
                GeneralUtils.hideSoftKeyboard(v);
            }
        }
    };
    /**
     * True until showInfo first adds the tutorial; after that showInfo shows a plain tip dialog
     * instead.
     */
    boolean showTutorial = true;
    /**
     * checkPassData starts true and turns false when the user declines a password for a contact.
     * checkMailData starts false, and the owner's missing-mail prompt runs only while it is true.
     */
    boolean checkPassData = true, checkMailData;
    /**
     * Prefix of the temporary picture file names that initFilePath builds.
     */
    public static final String TMP_PIC_FILE_NAME = TAG + ".TMP_PIC_FILE_NAME";
    /**
     * Kept so the camera and gallery result callbacks can dismiss the picture chooser once a
     * picture arrives.
     */
    Basic_Dialog chooserDialog;
    /**
     * Selects between the two empty-password prompts in checkConditions.
     */
    boolean sendInvitation = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated views take the chosen colour
        // scheme.
        setTheme(Settings_Manager.getInstance().getColorScheme());
        setContentView(R.layout.contact_activity);

        // Views are looked up once here; configInterface later changes only their content,
        // visibility and listeners.
        topBar = findViewById(R.id.contact_form_bar);
        //Head
        head = findViewById(R.id.contact_form_head);
        (pic = findViewById(R.id.contact_form_head_pic)).setOnClickListener(view -> showPhotoToolBar());
        //  Config
        head_config = findViewById(R.id.contact_form_head_config);
        config_top = findViewById(R.id.contact_form_config_top);
        config_top_ico = findViewById(R.id.contact_form_config_top_ico);
        config_top_lbl = findViewById(R.id.contact_form_config_top_lbl);
        config_top_sub = findViewById(R.id.contact_form_config_top_sub);
        config_bottom = findViewById(R.id.contact_form_config_bottom);
        config_bottom_ico = findViewById(R.id.contact_form_config_bottom_ico);
        config_bottom_lbl = findViewById(R.id.contact_form_config_bottom_lbl);
        config_bottom_sub = findViewById(R.id.contact_form_config_bottom_sub);
        //Edit Container
        //  Name
        name_container = findViewById(R.id.contact_form_body_name_container);
        name_ico_left = findViewById(R.id.contact_form_body_name_ico_left);
        (name_input = findViewById(R.id.contact_form_body_name_txt)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                // Each edit refreshes the top bar, which on creation forms switches between the
                // empty layout and the reset layout.
                checkForClearBtn();
                // The watcher can fire before configInterface has created person, so the name is copied
                // only once person exists.
                if (person != null) {
                    person.setName(s);
                }
            }
        });
        // Any editor action clears focus, which triggers the name check in manageHeadArea;
        // returning false leaves the action unconsumed. The owner form replaces this listener in
        // configInterface.
        name_input.setOnEditorActionListener((view, i, event) -> {
            name_input.clearFocus();
            return false;
        });
        name_input.setOnFocusChangeListener(manageHeadArea);
        (name_ico_right = findViewById(R.id.contact_form_body_name_ico_right)).setOnClickListener(this::manageFavorite);
        name_sub = findViewById(R.id.contact_form_body_name_sub);
        //  Mail
        mail_ico_left = findViewById(R.id.contact_form_body_mail_ico_left);
        (mail_input = findViewById(R.id.contact_form_body_mail_txt)).setOnEditorActionListener((view, i, event) -> {
            // As with the name field, an editor action clears focus so that manageHeadArea checks
            // the address.
            mail_input.clearFocus();
            return false;
        });
        mail_input.setOnFocusChangeListener(manageHeadArea);
        mail_ico_right = findViewById(R.id.contact_form_body_mail_ico_right);
        mail_sub = findViewById(R.id.contact_form_body_mail_sub);
        //  WiFi
        wifi_container = findViewById(R.id.contact_form_body_wifi_container);
        wifi_ico_left = findViewById(R.id.contact_form_body_wifi_ico_left);
        wifi_input = findViewById(R.id.contact_form_body_wifi_txt);
        wifi_ico_right = findViewById(R.id.contact_form_body_wifi_ico_right);
        //  Password
        pass_container = findViewById(R.id.contact_form_body_pass_container);
        (pass_input = findViewById(R.id.contact_form_body_pass)).addFocusListener(hideHeadArea);
        pass_sub = findViewById(R.id.contact_form_body_pass_sub);
        //Footer
        footer = findViewById(R.id.contact_form_footer);

        //get	ID and Type
        Bundle bndl = getIntent().getExtras();
        // Missing extras keep pID and type at -1, which sends configInterface to the owner form.
        if (bndl != null) {
            pID = bndl.getInt(CONTACT_ID, -1);
            type = bndl.getInt(TYPE, -1);
        }

        // The receivers are created here but registered only in onResume.
        instantiateBroadcasts();

        repoPerson = new PersonRepo(getApplication());
        repoHistory = new HistoryRepo(getApplication());
        // Both view models feed their observed lists into the repositories created just above.
        subscribeToModel(ViewModelProviders.of(this, new PersonViewModel.Factory(this.getApplication())).get(PersonViewModel.class));
        subscribeToModel(ViewModelProviders.of(this, new HistoryViewModel.Factory(this.getApplication())).get(HistoryViewModel.class));

        // A default account that stays in use until a scanned code or a passed mail check replaces
        // it.
        mAccount = new Account(this, -1);

        //result callback for device contact list
        resultFromDeviceContactList = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Cancelled picks are ignored. On success the picked contact's row is queried for its
            // display name and contact id.
            if (result.getResultCode() == RESULT_OK) {
                String email = "";
                String name = "";
                Uri contactUri = result.getData().getData();
                // Query and loop for every email
                Cursor cursor = getContentResolver().query(contactUri, null,
                        null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    int amount = 0;
                    if (cursor.moveToFirst()) {
                        name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        // A display name that is itself an address is split at '@'. Example: N@D
                        // becomes the address N@D and the name N, and the separate address query
                        // is skipped.
                        if (GeneralHelper.isValidEmail(name)) {
                            String[] splitter = name.split("@");
                            email = name;
                            name = splitter[0];
                        }
                        name_input.setText(name);
                        //query for address data
                        if (email.isEmpty()) {
                            // Without a contact id column the address lookup cannot run, so a
                            // toast reports the failure while the name stays filled in.
                            if (cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID) != -1) {
                                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                                Cursor mails = getContentResolver().query(
                                        ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null, null);
                                if (mails != null) {
                                    mailAddresses = new ArrayList<>();
                                    // Collects each valid address once, in cursor order, and
                                    // counts them in amount.
                                    while (mails.moveToNext()) {
                                        String mail = mails.getString(mails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                        if (GeneralHelper.isValidEmail(mail) && !mailAddresses.contains(mail)) {
                                            mailAddresses.add(mail);
                                            amount++;
                                        }
                                    }
                                    mails.close();
                                }
                            } else
                                Toast.makeText(getApplicationContext(), R.string.dialog_msg_agenda_failed,
                                        Toast.LENGTH_LONG).show();
                        }
                    }

                    // Example: a contact with two valid addresses puts the first one into the mail
                    // field now, and onResume, which follows this callback, offers both in a
                    // chooser. An address taken from the display name replaces the list with that
                    // single entry.
                    if (amount > 0 || !email.isEmpty()) {
                        if (!email.isEmpty()) {
                            mailAddresses = new ArrayList<>();
                            mailAddresses.add(email);
                        }
                        mail_input.setText(mailAddresses.get(0));
                    }
                    cursor.close();
                }
            }
        });
        //Result callback from gallery
        resultImageFromGallery = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                // The chosen or captured image is loaded into a file, shown cropped, and its path
                // kept in picPath; if the tutorial is shown it moves to step 4.
                File tempPic = FileChooserHelper.loadNewImage(pic.getContext(), FileChooserHelper.GALLERY_REQUEST, result.getData());
                picPath = tempPic.getAbsolutePath();
                pic.setImageBitmap(BitmapFactory.decodeFile(picPath));
                pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                chooserDialog.dismiss();
                Fragment fr = getSupportFragmentManager().findFragmentByTag(Tutorial_Fragment_Owner.TAG);
                if (fr != null)
                    ((Tutorial_Fragment_Owner) fr).goToTutorialOwnerStep4();
            }
            // Runs on success and on cancel alike, undoing the setDismissible(false) that the
            // camera or gallery button set when it launched the request.
            Basic_Dialog.setDismissible(true);
        });
        //Result callback from camera
        resultImageFromCamera = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                File tempPic = FileChooserHelper.loadNewImage(pic.getContext(), FileChooserHelper.CAMERA_REQUEST, result.getData());
                picPath = tempPic.getAbsolutePath();
                pic.setImageBitmap(BitmapFactory.decodeFile(picPath));
                pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                chooserDialog.dismiss();
                Fragment fr = getSupportFragmentManager().findFragmentByTag(Tutorial_Fragment_Owner.TAG);
                if (fr != null)
                    ((Tutorial_Fragment_Owner) fr).goToTutorialOwnerStep4();
            }
            Basic_Dialog.setDismissible(true);
        });

        // The system back action is routed through returnToMainWindow, so leaving goes through
        // validation and saving.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                returnToMainWindow();
            }
        });

        // This activity receives the MSAuth results in onSuccess, onAcquireToken, onCancel,
        // onError and onSignOut.
        MSAuth.initializeInstance(this);
        MSAuth.setOnResultCallback(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The QR scanner reports through this callback, not through the launchers registered in
        // onCreate.
        super.onActivityResult(requestCode, resultCode, intent);
        // request code of the QR code scanner
        if (requestCode == IntentIntegrator.REQUEST_CODE && resultCode == RESULT_OK) {
            // If a tutorial dialog is shown it is dismissed before the scanned text is parsed.
            Fragment fr = getSupportFragmentManager().findFragmentByTag(Tutorial_Fragment_Owner.TAG);
            if (fr != null) {
                ((Tutorial_Fragment_Owner) fr).dismissDialog();
            }
            String content = intent.getStringExtra("SCAN_RESULT");
            try {
                String user, pwd, outUser, outDomain, outPort, inUser, inDomain, inPort;
                boolean outSS, inSS, isEWS;
                if (FileHelper.startsWithIgnoreCase(content, "ews")) {
                    isEWS = true;
                    String[] parts = content.split("#");
                    String[] part = FileHelper.replaceIgnoreCase(parts[0], "ews://", "").split(":");
                    user = URLDecoder.decode(part[0], "UTF-8");
                    outUser = user;
                    pwd = URLDecoder.decode(part[1], "UTF-8");
                    if (content.contains("#")) {
                        user = URLDecoder.decode(parts[1], "UTF-8");
                        outDomain = "";
                        outPort = "";
                        outSS = false;
                        inUser = "";
                        inDomain = "";
                        inPort = "";
                        inSS = false;
                    } else {
                        outDomain = "";
                        outPort = "";
                        outSS = false;
                        inUser = "";
                        inDomain = "";
                        inPort = "";
                        inSS = false;
                    }
                } else {
                    // Non-EWS format holds two halves joined by "@@": the first holds the outgoing
                    // "...@host:port", the second the incoming "user:password@host:port". Either
                    // half counts as SSL when it contains "+ssl". A missing "@@", '@' or ':'
                    // throws an index exception, which is caught below and drops the scan.
                    isEWS = false;
                    outUser = "";
                    String parts[] = content.split("@@");
                    // Example: a first half x+ssl@H:465 gives SSL on, host H and port 465; a '#'
                    // in this half cuts the port off at that sign.
                    outSS = parts[0].contains("+ssl");
                    String part[] = parts[0].split("@")[1].split(":");
                    outDomain = URLDecoder.decode(part[0], "UTF-8");
                    outPort = URLDecoder.decode(part[1], "UTF-8");
                    if (parts[0].contains("#"))
                        outPort = outPort.split("#")[0];

                    inSS = parts[1].contains("+ssl");
                    // After dropping the first 11 characters of the second half, the text up to
                    // ':' is the incoming user and the text between ':' and '@' is the password.
                    // Example: a remainder U:P@H:993#A gives user U, password P, host H and port
                    // 993#A, which the '#' step below cuts to 993, with account address A.
                    String part1[] = parts[1].substring(11).split(":");
                    inUser = URLDecoder.decode(part1[0], "UTF-8");
                    pwd = URLDecoder.decode(part1[1].split("@")[0], "UTF-8");
                    part = parts[1].split("@")[1].split(":");
                    inDomain = URLDecoder.decode(part[0], "UTF-8");
                    inPort = URLDecoder.decode(part[1], "UTF-8");

                    // Without a '#' the incoming user also serves as the account address.
                    if (parts[1].contains("#")) {
                        user = URLDecoder.decode(inPort.split("#")[1], "UTF-8");
                        inPort = inPort.split("#")[0];
                    } else {
                        user = inUser;
                    }
                }

                // The parsed values become a new Account. Empty ports are stored as "0", which is
                // what every EWS code produces.
                Bundle bndl = new Bundle();
                bndl.putBoolean(Account.Field.EWS, isEWS);
                bndl.putString(Account.Field.EMAIL_ADDRESS, user);
                bndl.putString(Account.Field.EMAIL_PASSWORD, pwd);
                bndl.putString(Account.Field.OUTGOING_USER, outUser);
                bndl.putString(Account.Field.OUTGOING_SERVER, outDomain);
                bndl.putString(Account.Field.OUTGOING_PORT, outPort.isEmpty() ? "0" : outPort);
                bndl.putBoolean(Account.Field.OUTGOING_SSL, outSS);
                bndl.putString(Account.Field.INCOMING_USER, inUser);
                bndl.putString(Account.Field.INCOMING_SERVER, inDomain);
                bndl.putString(Account.Field.INCOMING_PORT, inPort.isEmpty() ? "0" : inPort);
                bndl.putBoolean(Account.Field.INCOMING_SSL, inSS);

                mAccount = new Account(this, bndl);
                // Only internal builds that are not debug builds move the tutorial to step 6 here.
                if (GeneralUtils.isInternalBuild() && !GeneralUtils.isDebugBuild()) {
                    fr = getSupportFragmentManager().findFragmentByTag(Tutorial_Fragment_Owner.TAG);
                    if (fr != null) {
                        ((Tutorial_Fragment_Owner) fr).goToTutorialOwnerStep6();
                    }
                }
                // After 100 ms the mail settings fragment is asked to run its mail check.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((Dedicated_Mailclient_Settings_Fragment) getSupportFragmentManager().findFragmentByTag(Dedicated_Mailclient_Settings_Fragment.TAG)).checkMailData();
                    }
                }, 100);
            } catch (UnsupportedEncodingException | IndexOutOfBoundsException e) {
                // A malformed code is logged and otherwise ignored; mAccount is assigned only
                // after parsing succeeds, so it keeps its old value.
                e.printStackTrace();
            }
        }
    }

    public PersonRepo getRepoPerson() {
        return repoPerson;
    }

    /**
     * Null or empty lists are ignored, so the repository keeps its last non-empty person list.
     */
    private void subscribeToModel(final PersonViewModel model) {
        model.getObservable().observe(this, personList -> {
            if (personList != null && personList.size() > 0)
                getRepoPerson().setPersonList(personList);
        });
    }

    public HistoryRepo getRepoHistory() {
        return repoHistory;
    }

    /**
     * The same rule holds for the grouped history addresses: only non-empty lists replace the
     * stored one.
     */
    private void subscribeToModel(final HistoryViewModel model) {
        model.getObservableAddress().observe(this, groupedContacts -> {
            if (groupedContacts != null && groupedContacts.size() > 0)
                getRepoHistory().setAddressList(groupedContacts);
        });
    }

    /**
     * Lets other code check whether this form is stopped; the flag is static, so it reflects
     * whichever instance changed it last.
     */
    public static boolean isStopped() {
        return mStopped;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStopped = false;
        // Removes a loading overlay left over from before the stop, such as the one
        // returnToMainWindow shows.
        if (getSupportFragmentManager().findFragmentByTag(Loading_Fragment.TAG) != null) {
            FragmentUtils.remove(this, getSupportFragmentManager(), Loading_Fragment.TAG, NO_ANIM);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStopped = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // configInterface runs on every resume, so any change made to the form while paused is
        // rebuilt from person and pID.
        FileManager.loadLocalStructure(this);
        // Receivers are registered before configInterface rebuilds the form; onPause undoes this.
        registerBroadcast();
        configInterface();
        // Handles addresses left by the contact picker. More than one opens a chooser whose
        // choices write into the mail field, and then the list is dropped. A single address keeps
        // the list, so the top bar is set to its reset layout on this resume and on later ones.
        if (mailAddresses != null) {
            if (mailAddresses.size() > 1) {
                ArrayList<Basic_Dialog.Choice> list = new ArrayList<>();
                for (String addr : mailAddresses)
                    list.add(new Basic_Dialog.Choice(addr, () -> mail_input.setText(addr)));
                Chooser_Dialog.showDialog(getSupportFragmentManager(), Chooser_Dialog.newInstance(R.string.dialog_msg_select_mail, list));
                mailAddresses = null;
            }
            topBar.set_Reset_Config(type);
        }

        // Until the terms are accepted their page covers the form; the owner form starts its
        // tutorial only after acceptance.
        if (!Settings_Manager.getInstance().isTermsAccepted()) {
            FragmentUtils.show(this, getSupportFragmentManager(), R.id.activity_data_form_base_layout, Terms_Fragment.TAG, Terms_Fragment.newInstance("file:///android_asset/" + getString(R.string.ca_sett_terms_htm_name)), NO_ANIM);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerBroadcast in onResume. The keyboard is also hidden for whichever view
        // has focus.
        unregisterBroadcasts();
        GeneralUtils.hideSoftKeyboard(getCurrentFocus());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionUtil.onRequestPermissionsResultFailed(this, requestCode, permissions, grantResults))
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void instantiateBroadcasts() {
        connectionStateMonitor = new ConnectionStateMonitor();
        connectionStateMonitor.enable(this);
        generalBroadCastReceiver = new Custom_BroadcastReceiver();
        mailBroadCastReceiver = new MailBroadcastReceiver();
    }

    private void registerBroadcast() {
        registerReceiver(generalBroadCastReceiver, new IntentFilter(Exception_Broadcaster_Thread.SHOW_EXCEPTION), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(mailBroadCastReceiver, new IntentFilter("BC_TEST_RESULTS"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(mailBroadCastReceiver, new IntentFilter("BC_ERR"), Context.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterBroadcasts() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is caught and logged, and a throw from an earlier call skips
        // the calls after it.
        try {
            connectionStateMonitor.disable(this);
            unregisterReceiver(generalBroadCastReceiver);
            unregisterReceiver(mailBroadCastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by dialog buttons to send the user back to a field: focus is set first, then the
     * keyboard is shown for that view.
     */
    private void setCurrentInputField(View v) {
        v.requestFocus();
        GeneralUtils.showSoftKeyboard(v);
    }

    public void showInfo() {
        // The first call adds the tutorial at step 0 and clears the flag. If a tutorial is already
        // attached nothing happens and the flag stays set. Once the flag is cleared, each call
        // shows a tip dialog instead.
        if (showTutorial) {
            Fragment fr = getSupportFragmentManager().findFragmentByTag(Tutorial_Fragment_Owner.TAG);
            if (fr == null) {
                fr = Tutorial_Fragment_Owner.newInstance();
                FragmentUtils.show(this, getSupportFragmentManager(), R.id.activity_data_form_base_layout, Tutorial_Fragment_Owner.TAG, fr, NO_ANIM);
                ((Tutorial_Fragment_Owner) fr).goToTutorialOwnerStep0();
                showTutorial = false;
            }
        } else {
            Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body_with_img, R.string.dialog_msg_user_creation_info_1, R.drawable.ic_arrow_left_vector, -1, null));
        }
    }

    public void addContactFromAgenda() {
        // Without permission to read contacts, permission is requested and the picker is not
        // opened; after granting, the user has to start the action again.
        if (PermissionUtil.hasSelfPermission(this, android.Manifest.permission.READ_CONTACTS)) {
            //Launch the original contact picker from the Android framework.
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
            // Filtering by the email content type limits the picker to entries that have an
            // address; the launcher's callback in onCreate reads the result.
            contactPickerIntent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
            resultFromDeviceContactList.launch(contactPickerIntent);
        } else
            PermissionUtil.handlePermissionRequest(this, PermissionUtil.READ_CONTACTS);
    }

    /**
     * Builds a temp path named with the current time to the second and deletes any file already at
     * that path, so the camera or gallery writes into a fresh file.
     */
    private static String initFilePath() {
        String dt = GeneralUtils.dateToString_yyyyMMddHHmmss(new Date());
        String path = FileManager.temp.getAbsolutePath() + File.separator + TMP_PIC_FILE_NAME + dt + ".jpg";
        FileHelper.delete(new File(path));
        return path;
    }

    public void showPhotoToolBar() {
        // Camera and gallery make dialogs non-dismissible until their result callback turns that
        // back on. Cancel turns it on at once and, if the tutorial is shown, moves it to step 4.
        chooserDialog = Alert_Dialog.newInstance(R.string.wizard_owner_2, R.layout.dialog_info_body, -1, new ArrayList<Basic_Dialog.Button>() {{
            add(new Basic_Dialog.Button(R.string.dialog_attach_camera, () -> {
                FileChooserHelper.takePhoto(Contact_Activity.this, new File(Contact_Activity.initFilePath()));
                Basic_Dialog.setDismissible(false);
            }));
            add(new Basic_Dialog.Button(R.string.dialog_attach_gallery, () -> {
                FileChooserHelper.pickImage(Contact_Activity.this, new File(Contact_Activity.initFilePath()));
                Basic_Dialog.setDismissible(false);
            }));
            add(new Basic_Dialog.Button(R.string.dialog_cancel, () -> {
                Fragment fr = getSupportFragmentManager().findFragmentByTag(Tutorial_Fragment_Owner.TAG);
                if (fr != null)
                    ((Tutorial_Fragment_Owner) fr).goToTutorialOwnerStep4();
                Basic_Dialog.setDismissible(true);
            }));
        }});
        Alert_Dialog.showDialog(getSupportFragmentManager(), chooserDialog);
    }

    //Callback from all Mail Config Views
    public void openSettings_Mail(View v) {
        //clear all focus and hide keyboard
        View vFocus = this.getCurrentFocus();
        // Focus is cleared first, so manageHeadArea validates the field and restores the header
        // before the settings fragment slides in over the form.
        if (vFocus != null) {
            vFocus.clearFocus();
            GeneralUtils.hideSoftKeyboard(vFocus);
        }
        topBar.set_Mail_Config();
        // The fragment gets the shared channel states and the current mAccount; its results come
        // back through the Exchange_Actions methods further down.
        FragmentUtils.show(this, getSupportFragmentManager(), R.id.contact_form_frag_container, Dedicated_Mailclient_Settings_Fragment.TAG, Dedicated_Mailclient_Settings_Fragment.newInstance(Constants.Contacts.channelsStates, mAccount), FROM_BOTTOM);
    }

    /**
     * Builds the form from pID, type and person. A stored contact is loaded by id; a new contact or
     * protected contact is created once per activity; otherwise the owner form is shown.
     */
    private void configInterface() {
        if (pID == -1 && type != -1) {
            switch (type) {
                case (Constants.Contacts.CREATING_NEW_CONTACT): {//new Contact
                    // person is null only on the first resume, so the new person, its mail watcher
                    // and the info dialog are created once, while the views are refreshed on every
                    // resume.
                    boolean firstBuild = person == null;
                    if (firstBuild) {
                        person = new Person("", null, Person.Type.CONTACT);
                    }
                    topBar.set_NewContact_Config();
                    // The channel icons reflect person's flags, and the mail watcher below keeps
                    // them current as the address changes.
                    config_top_ico.setImageResource(person.hasComm(Person.Right.MAIL) ? R.drawable.ic_contact_form_type_mail_vector_active : R.drawable.ic_contact_form_type_mail_vector_inactive);
                    config_top_lbl.setVisibility(View.GONE);
                    config_top_sub.setText(R.string.ca_contact_footer_mail);
                    config_bottom_ico.setImageResource(person.hasComm(Person.Right.FTP) ? R.drawable.ic_contact_form_type_ftp_vector_active : R.drawable.ic_contact_form_type_ftp_vector_inactive);
                    config_bottom_lbl.setVisibility(View.GONE);
                    config_bottom_sub.setText(R.string.ca_user_ftp_title);
                    name_input.setHint(R.string.ca_contact_name_hint);
                    name_ico_right.setImageResource(person.getFlg_fav() ? R.drawable.ic_channel_favorite_vector_active : R.drawable.ic_channel_favorite_vector_inactive);
                    mail_ico_left.setVisibility(View.GONE);
                    mail_input.setHint(R.string.ca_contact_mail_hint);
                    if (firstBuild) mail_input.addTextChangedListener(new TextWatcher() {
                        String txtBefore = "";

                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            txtBefore = charSequence.toString();
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            String s = editable.toString();
                            // Only real changes are applied. A valid address adds 2 to flg_comm
                            // when the mail channel is not yet set; an invalid one subtracts 2
                            // when it is set.
                            if (!s.equals(txtBefore)) {
                                person.setMail(s);
                                // Example: with flg_comm 0, typing a valid address gives 2 and an
                                // active icon; editing it back into an invalid address returns
                                // flg_comm to 0.
                                if (!GeneralHelper.isValidEmail(s) && person.hasComm(Person.Right.MAIL))
                                    person.setFlg_comm(person.getFlg_comm() - Person.Right.MAIL);
                                else if (GeneralHelper.isValidEmail(s) && !person.hasComm(Person.Right.MAIL))
                                    person.setFlg_comm(person.getFlg_comm() + Person.Right.MAIL);
                                config_top_ico.setImageResource(person.hasComm(Person.Right.MAIL) ? R.drawable.ic_contact_form_type_mail_vector_active : R.drawable.ic_contact_form_type_mail_vector_inactive);
                            }
                        }
                    });
                    // A scanned contact's code (MainActivity) fills the new contact once.
                    Bundle scanned = getIntent().getBundleExtra(QR_CONTACT);
                    // The extra is removed before the fields are filled, so later resumes, which
                    // rebuild this form, do not fill it again.
                    if (scanned != null) {
                        getIntent().removeExtra(QR_CONTACT);
                        name_input.setText(scanned.getString(QR_NAME, ""));
                        mail_input.setText(scanned.getString(QR_MAIL, ""));
                        person.setPid(scanned.getString(QR_PID, person.getPid()));
                    }
                    mail_ico_right.setVisibility(View.GONE);
                    wifi_container.setVisibility(View.GONE);
                    pass_container.setVisibility(View.VISIBLE);
                    // Shown on the first build only, so resuming does not repeat the creation
                    // hint.
                    if (firstBuild)
                    Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_contact_creation, R.layout.dialog_info_body,
                            R.string.ca_contact_info_creation, null));
                    break;
                }
                case (Constants.Contacts.CREATE_SPEECHMAIL): {//new Protected Contact
                    // For a protected contact the config header and the name row are hidden, and
                    // the single mail field feeds both name and mail.
                    boolean firstBuild = person == null;
                    if (firstBuild) {
                        person = new Person("", null, Person.Type.SPEECHMAIL);
                    }
                    topBar.set_NewContact_Config();
                    pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    head_config.setVisibility(View.GONE);
                    name_container.setVisibility(View.GONE);
                    mail_ico_left.setVisibility(View.INVISIBLE);
                    mail_input.setHint(R.string.ca_contact_mail_hint);
                    if (firstBuild) mail_input.addTextChangedListener(new TextWatcher() {
                        String txtBefore = "";

                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            txtBefore = charSequence.toString();
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            String s = editable.toString();
                            // Only real changes are copied; checkForClearBtn then switches the top
                            // bar between its empty and reset layouts.
                            if (!s.equals(txtBefore)) {
                                person.setName(s);
                                person.setMail(s);
                                checkForClearBtn();
                            }
                        }
                    });
                    mail_ico_right.setImageResource(R.drawable.ic_channel_favorite_vector_inactive);
                    // With the name row hidden, the mail field's right icon serves as the
                    // favourite toggle.
                    mail_ico_right.setOnClickListener(this::manageFavorite);
                    wifi_container.setVisibility(View.GONE);
                    pass_container.setVisibility(View.VISIBLE);
                    break;
                }
            }
        } else if (pID != -1) {
            // The person is fetched by id on every resume; firstBuild is true only on the first
            // one.
            person = PersonRepo.getPersonById(pID);
            boolean firstBuild = !storedFormBuilt;
            storedFormBuilt = true;
            // The owner's name and mail are read-only. Taps on the mail row go through
            // manageMailTransport, which toggles the channel or opens the settings.
            if (person.getType() == Person.Type.OWNER) {
                topBar.set_User_Config();
                config_top.setVisibility(View.GONE);
                config_bottom.setOnClickListener(view -> openSettings_Mail(null));
                config_bottom_sub.setVisibility(View.GONE);
                // A picture picked in this session takes precedence over the stored one, here and
                // in the other stored-person branches.
                if (!GeneralHelper.isNullOrEmpty(person.getPic()) && picPath == null) {
                    pic.setImageBitmap(BitmapFactory.decodeFile(person.getPic()));
                    pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                name_input.setFocusable(false);
                name_input.setText(person.getName());
                name_ico_right.setImageResource(person.getFlg_fav() ? R.drawable.ic_channel_favorite_vector_active : R.drawable.ic_channel_favorite_vector_inactive);
                // The favourite icon, like the password row below, appears only while settings
                // mark the user as visible.
                name_ico_right.setVisibility(Settings_Manager.getInstance().isUserVisible() ? View.VISIBLE : View.INVISIBLE);
                name_sub.setVisibility(View.GONE);
                mail_ico_left.setImageResource(person.hasComm(Person.Right.MAIL) ? R.drawable.ic_channel_sign_vector_active : R.drawable.ic_channel_sign_vector_inactive);
                mail_ico_left.setOnClickListener(this::manageMailTransport);
                mail_input.setFocusable(false);
                mail_input.setOnClickListener(this::manageMailTransport);
                mail_input.setText(person.getMail());
                mail_ico_right.setImageResource(person.hasComm(Person.Right.MAIL) ? R.drawable.ic_channel_mail_vector_active : R.drawable.ic_channel_mail_vector_inactive);
                mail_ico_right.setOnClickListener(this::manageMailTransport);
                mail_sub.setVisibility(View.GONE);
                wifi_ico_left.setImageResource(person.hasComm(Person.Right.FTP) ? R.drawable.ic_channel_sign_vector_active : R.drawable.ic_channel_sign_vector_inactive);
                wifi_ico_left.setOnClickListener(this::manageWifiTransport);
                wifi_input.setFocusable(false);
                wifi_ico_right.setImageResource(person.hasComm(Person.Right.FTP) ? R.drawable.ic_channel_ftp_vector_active : R.drawable.ic_channel_ftp_vector_inactive);
                wifi_ico_right.setOnClickListener(this::manageWifiTransport);
                //hide visibility
                pass_container.setVisibility(Settings_Manager.getInstance().isUserVisible() ? View.VISIBLE : View.GONE);
                pass_input.setPwd(person.getPass());
                pass_sub.setVisibility(View.GONE);
            } else if (person.getType() == Person.Type.CONTACT) {
                topBar.set_Contact_Config();
                if (!GeneralHelper.isNullOrEmpty(person.getPic()) && picPath == null) {
                    pic.setImageBitmap(BitmapFactory.decodeFile(person.getPic()));
                    pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // The two config rows get empty click handlers, so tapping them does nothing on a
                // contact form.
                config_top.setOnClickListener(view -> {
                });
                config_top_ico.setImageResource(person.hasComm(Person.Right.MAIL) ? R.drawable.ic_contact_form_type_mail_vector_active : R.drawable.ic_contact_form_type_mail_vector_inactive);
                config_top_lbl.setVisibility(View.GONE);
                config_top_sub.setText(R.string.ca_contact_footer_mail);
                config_bottom.setOnClickListener(view -> {
                });
                config_bottom_ico.setImageResource(person.hasComm(Person.Right.FTP) ? R.drawable.ic_contact_form_type_ftp_vector_active : R.drawable.ic_contact_form_type_ftp_vector_inactive);
                config_bottom_lbl.setVisibility(View.GONE);
                config_bottom_sub.setText(R.string.ca_user_ftp_title);
                name_ico_right.setImageResource(person.getFlg_fav() ? R.drawable.ic_channel_favorite_vector_active : R.drawable.ic_channel_favorite_vector_inactive);
                name_ico_right.setVisibility(View.VISIBLE);
                name_input.setFocusable(false);
                name_input.setText(person.getName());
                // The name cannot be edited; a tap on it is forwarded to the favourite icon, so
                // manageFavorite receives the icon view it casts.
                name_input.setOnClickListener(view -> name_ico_right.performClick());
                mail_ico_left.setVisibility(View.GONE);
                mail_input.setText(person.getMail());
                if (firstBuild) mail_input.addTextChangedListener(new TextWatcher() {
                    String txtBefore = "";

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        txtBefore = charSequence.toString();
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String s = editable.toString();
                        if (!s.equals(txtBefore)) {
                            person.setMail(s);
                            // Same channel bookkeeping as for a new contact: the mail flag follows
                            // whether the edited address is valid.
                            if (!GeneralHelper.isValidEmail(s) && person.hasComm(Person.Right.MAIL))
                                person.setFlg_comm(person.getFlg_comm() - Person.Right.MAIL);
                            else if (GeneralHelper.isValidEmail(s) && !person.hasComm(Person.Right.MAIL))
                                person.setFlg_comm(person.getFlg_comm() + Person.Right.MAIL);
                            config_top_ico.setImageResource(person.hasComm(Person.Right.MAIL) ? R.drawable.ic_contact_form_type_mail_vector_active : R.drawable.ic_contact_form_type_mail_vector_inactive);
                        }
                    }
                });
                mail_ico_right.setVisibility(View.GONE);
                wifi_container.setVisibility(View.GONE);
                pass_container.setVisibility(View.VISIBLE);
                pass_input.setPwd(person.getPass());
            } else if (person.getType() == Person.Type.SPEECHMAIL) {
                topBar.set_Contact_Config();
                head_config.setVisibility(View.GONE);
                if (!GeneralHelper.isNullOrEmpty(person.getPic()) && picPath == null) {
                    pic.setImageBitmap(BitmapFactory.decodeFile(person.getPic()));
                }
                pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                name_container.setVisibility(View.GONE);
                mail_ico_left.setVisibility(View.INVISIBLE);
                mail_input.setText(person.getMail());
                mail_input.setHint(R.string.ca_contact_mail_hint);
                if (firstBuild) mail_input.addTextChangedListener(new TextWatcher() {
                    String txtBefore = "";

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        txtBefore = charSequence.toString();
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String s = editable.toString();
                        if (!s.equals(txtBefore)) {
                            checkForClearBtn();
                            person.setName(s);
                            person.setMail(s);
                        }
                    }
                });
                mail_ico_right.setImageResource(person.getFlg_fav() ? R.drawable.ic_channel_favorite_vector_active : R.drawable.ic_channel_favorite_vector_inactive);
                mail_ico_right.setOnClickListener(this::manageFavorite);
                wifi_container.setVisibility(View.GONE);
                pass_container.setVisibility(View.VISIBLE);
                // A stored protected contact whose password equals the fixed marker that
                // manageReturn saves for an empty entry does not load that marker into the
                // password field.
                if (!person.getPass().equals("encrypted by ra-micro"))
                    pass_input.setPwd(person.getPass());
            }
        } else {
            // Owner form. person is created on the first resume only, and the tutorial or tip
            // appears then if the terms are already accepted; otherwise the terms page from
            // onResume comes first.
            if (person == null) {
                person = new Person("", null, Person.Type.OWNER);
                if (Settings_Manager.getInstance().isTermsAccepted()) {
                    showInfo();
                }
            }
            topBar.set_Default_Config();
            config_top.setVisibility(View.GONE);
            config_bottom.setOnClickListener(view -> openSettings_Mail(null));
            config_bottom_sub.setVisibility(View.GONE);
            // Replaces the listener set in onCreate. Done on a non-empty name validates it: an
            // invalid name shows a tip and keeps the keyboard, a valid one hides the keyboard and
            // clears focus. Returning true consumes the action, while an empty name or any other
            // action returns false.
            name_input.setOnEditorActionListener((view, i, event) -> {
                if (i == EditorInfo.IME_ACTION_DONE && !name_input.getText().toString().isEmpty()) {
                    if (GeneralUtils.isNameInvalid(name_input.getText().toString())) {
                        Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, R.string.dialog_msg_invalid_name, null));
                        GeneralUtils.showSoftKeyboard(name_input);
                    } else if (getCurrentFocus() != null) {
                        GeneralUtils.hideSoftKeyboard(getCurrentFocus());
                        getCurrentFocus().clearFocus();
                    }
                    return true;
                }
                return false;
            });
            name_ico_right.setImageResource(R.drawable.ic_channel_favorite_vector_inactive);
            name_ico_right.setVisibility(Settings_Manager.getInstance().isUserVisible() ? View.VISIBLE : View.INVISIBLE);
            name_sub.setVisibility(View.GONE);
            mail_ico_left.setImageResource(person.hasComm(Person.Right.MAIL) ? R.drawable.ic_channel_sign_vector_active : R.drawable.ic_channel_sign_vector_inactive);
            mail_ico_left.setOnClickListener(this::manageMailTransport);
            mail_input.setFocusable(false);
            // Unlike on a stored owner, a tap on the mail field opens the mail settings directly.
            mail_input.setOnClickListener(view -> openSettings_Mail(null));
            mail_ico_right.setImageResource(person.hasComm(Person.Right.MAIL) ? R.drawable.ic_channel_mail_vector_active : R.drawable.ic_channel_mail_vector_inactive);
            mail_ico_right.setOnClickListener(this::manageMailTransport);
            mail_sub.setVisibility(View.GONE);
            wifi_ico_left.setImageResource(person.hasComm(Person.Right.FTP) ? R.drawable.ic_channel_sign_vector_active : R.drawable.ic_channel_sign_vector_inactive);
            wifi_ico_left.setOnClickListener(this::manageWifiTransport);
            wifi_input.setFocusable(false);
            wifi_ico_right.setImageResource(person.hasComm(Person.Right.FTP) ? R.drawable.ic_channel_ftp_vector_active : R.drawable.ic_channel_ftp_vector_inactive);
            wifi_ico_right.setOnClickListener(this::manageWifiTransport);
            // The new-owner form has no password row.
            pass_container.setVisibility(View.GONE);
        }
    }

    /**
     * Flips person's favourite flag and the icon of the tapped view, which must be an image view.
     * Turning the flag on shows a toast, and the creation forms then refresh their top bar.
     */
    public void manageFavorite(View v) {
        if (person.getFlg_fav()) {
            person.setFlg_fav(false);
            ((AppCompatImageView) v).setImageResource(R.drawable.ic_channel_favorite_vector_inactive);
        } else {
            person.setFlg_fav(true);
            ((AppCompatImageView) v).setImageResource(R.drawable.ic_channel_favorite_vector_active);
            Toast.makeText(v.getContext(), R.string.new_favorite_selected, Toast.LENGTH_LONG).show();
        }
        if (type == Constants.Contacts.CREATING_NEW_CONTACT || type == Constants.Contacts.CREATE_SPEECHMAIL)
            checkForClearBtn();
    }

    /**
     * Adds or removes the MAIL right in flg_comm depending on whether it is set, so an add never
     * follows an add. Example: flg_comm 2 with only mail on becomes 0, both mail icons go
     * inactive, and a toast reports it.
     */
    private void manageMailTransportIndicator(View v) {
        if (person.hasComm(Person.Right.MAIL)) {
            person.setFlg_comm(person.getFlg_comm() - Person.Right.MAIL);
            mail_ico_left.setImageResource(R.drawable.ic_channel_sign_vector_inactive);
            mail_ico_right.setImageResource(R.drawable.ic_channel_mail_vector_inactive);
            Toast.makeText(v.getContext(), R.string.ca_user_mail_inactive, Toast.LENGTH_LONG).show();
        } else {
            person.setFlg_comm(person.getFlg_comm() + Person.Right.MAIL);
            mail_ico_left.setImageResource(R.drawable.ic_channel_sign_vector_active);
            mail_ico_right.setImageResource(R.drawable.ic_channel_mail_vector_active);
            Toast.makeText(v.getContext(), R.string.ca_user_mail_active, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The channel can be toggled only when the account has both a store URI and a transport URI;
     * otherwise the mail settings open so they can be entered.
     */
    public void manageMailTransport(View v) {
        if (!GeneralHelper.isNullOrEmpty(mAccount.getStoreUri()) &&
                !GeneralHelper.isNullOrEmpty(mAccount.getTransportUri())) {
            manageMailTransportIndicator(v);
        } else {
            this.openSettings_Mail(null);
        }
    }

    /**
     * Toggles the FTP right and both wifi icons the same way the mail toggle works, but with no
     * account precondition.
     */
    public void manageWifiTransport(View v) {
        if (person.hasComm(Person.Right.FTP)) {
            person.setFlg_comm(person.getFlg_comm() - Person.Right.FTP);
            wifi_ico_left.setImageResource(R.drawable.ic_channel_sign_vector_inactive);
            wifi_ico_right.setImageResource(R.drawable.ic_channel_ftp_vector_inactive);
            Toast.makeText(v.getContext(), R.string.ca_user_ftp_inactive, Toast.LENGTH_LONG).show();
        } else {
            person.setFlg_comm(person.getFlg_comm() + Person.Right.FTP);
            wifi_ico_left.setImageResource(R.drawable.ic_channel_sign_vector_active);
            wifi_ico_right.setImageResource(R.drawable.ic_channel_ftp_vector_active);
            Toast.makeText(v.getContext(), R.string.ca_user_ftp_active, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void updateInterface_AfterExchangeChecked(Account acc) {
        // With an empty address nothing happens and the settings stay open. Otherwise the settings
        // close, the account is applied as a passed check, and the tutorial moves to step 6.
        if (!acc.getEmail().isEmpty()) {
            FragmentUtils.remove(this, getSupportFragmentManager(), Dedicated_Mailclient_Settings_Fragment.TAG, FROM_BOTTOM);
            updateInterface_AfterMailDataCheck(true, acc);
            Fragment fr = getSupportFragmentManager().findFragmentByTag(Tutorial_Fragment_Owner.TAG);
            if (fr != null) {
                ((Tutorial_Fragment_Owner) fr).goToTutorialOwnerStep6();
            }
        }
    }

    /**
     * Saves the account and copies its address into person and the mail field. The mail channel
     * ends up on after a passed check and off otherwise.
     */
    public void updateInterface_AfterMailDataCheck(boolean active, Account acc) {
        // The account is saved before person and the field take its address.
        // manageMailTransportIndicator runs only when the channel state differs from active, so a
        // repeated check does not flip it back. Example: active true with mail off turns it on;
        // active true with mail on leaves it unchanged.
        mAccount = acc;
        mAccount.save();
        person.setMail(acc.getEmail());
        mail_input.setText(mAccount.getEmail());
        if (person.hasComm(Person.Right.MAIL) != active)
            manageMailTransportIndicator(mail_input);
        if (active) {
            //clear all focus and hide keyboard
            View vFocus = this.getCurrentFocus();
            if (vFocus != null) {
                vFocus.clearFocus();
                GeneralUtils.hideSoftKeyboard(vFocus);
            }
        }
    }

    public void exchangeChannel_modifyState() {
        // Lets the settings fragment trigger whatever the top bar's right button does in its
        // current layout.
        topBar.getButton_Right().performClick();
    }

    public void returnFromExchange() {
        Fragment fr = getSupportFragmentManager().findFragmentByTag(Dedicated_Mailclient_Settings_Fragment.TAG);
        if (fr != null) {
            // If the fragment holds data but the account still lacks a store or transport URI,
            // leaving runs the mail check instead of closing. Otherwise the fragment closes and
            // the top bar returns to the user layout.
            if (((Dedicated_Mailclient_Settings_Fragment) fr).hasData() && (GeneralHelper.isNullOrEmpty(mAccount.getStoreUri()) ||
                    GeneralHelper.isNullOrEmpty(mAccount.getTransportUri()))) {
                checkMailData(null);
            } else {
                if (getCurrentFocus() != null)
                    GeneralUtils.hideSoftKeyboard(getCurrentFocus());
                FragmentUtils.remove(this, getSupportFragmentManager(), Dedicated_Mailclient_Settings_Fragment.TAG, FROM_BOTTOM);
                topBar.set_User_Config();
            }
        }
    }

    public void checkMailData(View v) {
        Fragment fr = getSupportFragmentManager().findFragmentByTag(Dedicated_Mailclient_Settings_Fragment.TAG);
        if (fr != null) {
            ((Dedicated_Mailclient_Settings_Fragment) fr).checkMailData();
        }
    }

    public void returnToMainWindow() {
        View vFocus = getCurrentFocus();
        if (vFocus != null)
            GeneralUtils.hideSoftKeyboard(vFocus);
        // A visible header means no field has focus, since the focus listeners hide it during
        // editing; only then is leaving handled. Otherwise back just clears focus, which lets the
        // listener validate the field and show the header again.
        if (head.getVisibility() == View.VISIBLE) {
            FragmentUtils.show(this, getSupportFragmentManager(), R.id.activity_data_form_base_layout, Loading_Fragment.TAG, Loading_Fragment.newInstance(""), NO_ANIM);
            // After 500 ms under a loading overlay, an empty non-owner form finishes without
            // saving. Otherwise the form is saved, and if the save succeeds with two or fewer
            // people stored, the main screen starts with the startup flag before this activity
            // finishes. The overlay is removed in every case.
            new Handler().postDelayed(() -> {
                if (isFormEmpty() && person.getType() != Person.Type.OWNER) {
                    finish();
                } else {
                    if (manageReturn()) {
                        if (repoPerson.getPersonList().size() <= 2) {
                            Intent i = new Intent(this, MainActivity.class);
                            i.putExtra("SOUND_SERVICE_NOTIFICATION_STARTUP", true);
                            startActivity(i);
                        }
                        finish();
                        overridePendingTransition(R.anim.push_in_from_left, R.anim.push_out_to_right);
                    }
                }
                FragmentUtils.remove(this, getSupportFragmentManager(), Loading_Fragment.TAG, NO_ANIM);
            }, 500);
        } else {
            vFocus.clearFocus();
            FragmentUtils.remove(this, getSupportFragmentManager(), Loading_Fragment.TAG, NO_ANIM);
        }
    }

    /**
     * Validates and then stores person. Returns false when checkConditions has shown a prompt, which
     * keeps the activity open.
     */
    private boolean manageReturn() {
        if (checkConditions()) {
            // A newly picked picture is copied into the app's root folder and its new path is
            // stored; otherwise the stored path stays.
            String profilePicture = person.getPic();
            if (picPath != null)
                profilePicture = FileManager.initFileStructure(this, FileManager.root.getAbsolutePath(), picPath, false);
            person.setPic(profilePicture);
            // The password is written only when the entry changed; for a protected contact an
            // empty entry stores the fixed marker that configInterface later keeps out of the
            // field.
            if (pass_input.formChanged()) {
                if (person.getType() == Person.Type.SPEECHMAIL) {
                    if (GeneralHelper.isNullOrEmpty(pass_input.getPwd())) {
                        person.setPass("encrypted by ra-micro");
                    } else {
                        person.setPass(pass_input.getPwd());
                    }
                } else {
                    person.setPass(pass_input.getPwd());
                }
            }

            // With two or fewer stored people and the mail channel on, a protected favourite
            // contact is also created, named after and addressed to person's mail, with its picture
            // copied to the contacts folder.
            if (repoPerson.getPersonList().size() <= 2 && person.hasComm(Person.Right.MAIL)) {
                // The protected contact is inserted before person itself.
                String pic = FileManager.initFileStructure(this, FileManager.contacts.getAbsolutePath(), profilePicture, false);
                Person protectedContact = new Person(person.getMail(), pic, Person.Type.SPEECHMAIL);
                protectedContact.setFlg_fav(true);
                protectedContact.setMail(person.getMail());
                protectedContact.setPass("encrypted by ra-micro");
                repoPerson.insert(protectedContact);
            }
            repoPerson.insert(person);
            // Saving the owner copies the channel flags into settings, and the mail data counts as
            // valid exactly when the mail channel is on.
            if (person.getType() == Person.Type.OWNER) {
                Settings_Manager.getInstance().setMailDataValid(person.hasComm(Person.Right.MAIL));
                Settings_Manager.getInstance().setCommChannelMailActive(person.hasComm(Person.Right.MAIL));
                Settings_Manager.getInstance().setCommChannelFTPActive(person.hasComm(Person.Right.FTP));
            }
            // A favourite is also passed to changeFavorite after the insert.
            if (person.getFlg_fav()) {
                repoPerson.changeFavorite(person);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Validates person by type before saving. Each failure shows its prompt or focuses the field and
     * returns false.
     */
    private boolean checkConditions() {
        switch (person.getType()) {
            case Person.Type.OWNER: {
                // With the FTP channel on, the owner needs no mail data, and the check stays off
                // for the rest of this activity.
                if (person.hasComm(Person.Right.FTP))
                    checkMailData = false;
                if (GeneralHelper.isNullOrEmpty(person.getName()) || GeneralUtils.isNameInvalid(person.getName())) {
                    Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_error, R.layout.dialog_info_body, R.string.dialog_msg_invalid_name, new ArrayList<Basic_Dialog.Button>() {{
                        add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                            @Override
                            public void run() {
                                setCurrentInputField(name_input);
                            }
                        }));
                    }}));
                    return false;
                } else if (PersonRepo.getOwnerPerson() == null && checkMailData && (mail_input.getText().toString().equals(getString(R.string.ca_user_mail_hint)) ||
                        mail_input.getText().toString().isEmpty() || !mail_input.getText().toString().isEmpty() && !
                        mail_input.getText().toString().equals(getString(R.string.ca_user_mail_hint)) && !person.hasComm(Person.Right.MAIL))) {
                    // Reached when no owner is stored yet, checkMailData is true, and the mail
                    // field holds the hint text, is empty, or the mail channel is off. OK only
                    // closes the dialog; Cancel turns the check off and runs returnToMainWindow
                    // again, which can then save without mail data.
                    Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, R.string.dialog_msg_no_mail_data, new ArrayList<Basic_Dialog.Button>() {{
                        add(new Basic_Dialog.Button(R.string.dialog_ok, null));
                        add(new Basic_Dialog.Button(R.string.dialog_cancel, new Runnable() {
                            @Override
                            public void run() {
                                checkMailData = false;
                                returnToMainWindow();
                            }
                        }));
                    }}));
                    return false;
                }
                break;
            }
            case Person.Type.CONTACT: {
                // A contact needs a valid name, then a valid address unless the FTP channel is on;
                // a bad address only puts focus and the keyboard on the mail field, with no
                // dialog.
                if (GeneralHelper.isNullOrEmpty(person.getName()) || GeneralUtils.isNameInvalid(person.getName())) {
                    Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_error, R.layout.dialog_info_body, R.string.dialog_msg_invalid_name, new ArrayList<Basic_Dialog.Button>() {{
                        add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                            @Override
                            public void run() {
                                setCurrentInputField(name_input);
                            }
                        }));
                    }}));
                    return false;
                } else if ((GeneralHelper.isNullOrEmpty(person.getMail()) || !GeneralHelper.isValidEmail(person.getMail())) && !person.hasComm(Person.Right.FTP)) {
                    setCurrentInputField(mail_input);
                    return false;
                } else if (!pass_input.pwdValid() && checkPassData) {
                    if (!pass_input.getPwd().isEmpty()) {
                        if (type == Constants.Contacts.CREATING_NEW_CONTACT) {
                            Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, R.string.dialog_msg_invalid_passwd_new_contact, new ArrayList<Basic_Dialog.Button>() {{
                                add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                                    @Override
                                    public void run() {
                                        pass_input.setFocus();
                                        GeneralUtils.showSoftKeyboard(pass_input);
                                    }
                                }));
                            }}));
                        } else {
                            Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, R.string.dialog_msg_invalid_passwd_contact, new ArrayList<Basic_Dialog.Button>() {{
                                add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                                    @Override
                                    public void run() {
                                        pass_input.setFocus();
                                        GeneralUtils.showSoftKeyboard(pass_input);
                                    }
                                }));
                            }}));
                        }
                    } else {
                        if (sendInvitation) {
                            Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, R.string.dialog_msg_invalid_passwd_contact, new ArrayList<Basic_Dialog.Button>() {{
                                add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                                    @Override
                                    public void run() {
                                        pass_input.setFocus();
                                        GeneralUtils.showSoftKeyboard(pass_input);
                                    }
                                }));
                            }}));
                        } else {
                            Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, R.string.dialog_msg_contact_creation_no_pwd, new ArrayList<Basic_Dialog.Button>() {{
                                add(new Basic_Dialog.Button(R.string.dialog_yes, new Runnable() {
                                    @Override
                                    public void run() {
                                        pass_input.setFocus();
                                    }
                                }));
                                add(new Basic_Dialog.Button(R.string.dialog_no, new Runnable() {
                                    @Override
                                    public void run() {
                                        checkPassData = false;
                                    }
                                }));
                            }}));
                        }
                    }
                    return false;
                }
                break;
            }
            // A protected contact needs its name, which holds the mail address, to be a valid
            // address; on success it falls through to case MAIL (2), which accepts.
            case Person.Type.SPEECHMAIL:
                if (!GeneralHelper.isValidEmail(person.getName()) || !GeneralHelper.isValidEmail(person.getName())) {
                    setCurrentInputField(mail_input);
                    return false;
                }
            case Person.Type.MAIL: {
                break;
            }
        }
        return true;
    }

    /**
     * Only the options and creation types change the top bar; any other type leaves it as it is.
     * Creation forms show the reset layout as soon as isFormEmpty turns false.
     */
    void checkForClearBtn() {
        switch (type) {
            case Constants.Contacts.CONTACT_OPTIONS:
            case Constants.Contacts.SPEECHMAIL_OPTIONS: {
                topBar.set_Contact_Config();
                break;
            }

            case Constants.Contacts.CREATING_NEW_CONTACT:
            case Constants.Contacts.CREATE_SPEECHMAIL: {
                if (isFormEmpty())
                    topBar.set_NewContact_Config();
                else
                    topBar.set_Reset_Config(type);
                break;
            }
        }
    }

    /**
     * When the user is visible, reset goes through deleteContact. Otherwise confirming wipes the
     * settings, the person database and the root folder; the device ID is read before clearData
     * and written back once the data is gone. The caller receives RESET_APP as the return mode.
     */
    public void resetApp(Contact_Activity act) {
        if (Settings_Manager.getInstance().isUserVisible())
            deleteContact();
        else {
            Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, R.string.dialog_msg_delete_user, new ArrayList<Basic_Dialog.Button>() {{
                add(new Basic_Dialog.Button(R.string.dialog_delete, new Runnable() {
                    @Override
                    public void run() {
                        FragmentUtils.show(getSupportFragmentManager(), R.id.activity_data_form_base_layout, Loading_Fragment.TAG, Loading_Fragment.newInstance(R.string.dialog_msg_deleting), NO_ANIM);
                        String devID = Settings_Manager.getInstance().getDeviceID();
                        Settings_Manager.getInstance().clearData();
                        getRepoPerson().nuke();
                        FileHelper.delete(FileManager.root);
                        //wait until the data is fully deleted
                        while (Settings_Manager.getInstance().dataExist()) {
                        }
                        Settings_Manager.getInstance().setDeviceID(devID);
                        // The badge, the background user name and the shared channel states are
                        // also reset in memory.
                        AppBadge.setBadge(act, 0);
                        Automatic_Process_Thread.username = "";
                        Constants.Contacts.channelsStates = new Bundle();
                        Intent i = new Intent();
                        i.putExtra(Constants.Contacts.RETURN_MODE, Constants.Contacts.RESET_APP);
                        setResult(RESULT_OK, i);
                        finish();
                    }
                }));
                add(new Basic_Dialog.Button(R.string.dialog_cancel, null));
            }}));
        }
    }

    /**
     * Type 0 falls through to the shared confirm dialog. Type 4 hides the user instead of
     * deleting; types 0, 5 and 6 delete person.
     */
    public void deleteContact() {
        GeneralUtils.hideSoftKeyboard(getCurrentFocus());
        switch (this.type) {
            case (Constants.Contacts.CREATING_NEW_USER): {
            }
            case (Constants.Contacts.USER_OPTIONS):
            case (Constants.Contacts.CONTACT_OPTIONS):
            case (Constants.Contacts.SPEECHMAIL_OPTIONS): {
                Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_attention, R.layout.dialog_info_body, String.format(getResources().getString(R.string.DELETE_CONTACT_CONFIRMATION), person.getName()), new ArrayList<Basic_Dialog.Button>() {{
                    add(new Basic_Dialog.Button(R.string.dialog_yes, new Runnable() {
                        @Override
                        public void run() {
                            FragmentUtils.show(Contact_Activity.this, getSupportFragmentManager(), R.id.activity_data_form_base_layout, Loading_Fragment.TAG, Loading_Fragment.newInstance(""), NO_ANIM);
                            // After the loading overlay appears, the user case hides the user and
                            // goes through returnToMainWindow, whose save step is scheduled 500 ms
                            // later; every other case deletes person from the repository. Both
                            // then return the ACTUALIZE_FROM_CONTACT_FORM flag and finish.
                            if (type == Constants.Contacts.USER_OPTIONS) {
                                Settings_Manager.getInstance().setUserVisible(false);
                                returnToMainWindow();
                            } else
                                repoPerson.delete(person);
                            FragmentUtils.remove(Contact_Activity.this, getSupportFragmentManager(), Loading_Fragment.TAG, NO_ANIM);
                            Intent i = new Intent();
                            i.putExtra("ACTUALIZE_FROM_CONTACT_FORM", true);
                            setResult(RESULT_OK, i);
                            finish();
                            overridePendingTransition(R.anim.push_in_from_left, R.anim.push_out_to_right);
                        }
                    }));
                    add(new Basic_Dialog.Button(R.string.dialog_no, null));
                }}));
                break;
            }
        }
    }

    /**
     * Clears every field and the picture, marks the password as unchanged so the next save keeps
     * the stored one, and resets the shared channel states. A new owner gets the hint text as
     * mail, which checkConditions treats like an empty field.
     */
    public void resetForms() {
        name_input.setText("");
        mail_input.setText("");
        pass_input.setPwd("");
        pass_input.setFormChanged(false);
        pic.setImageResource(R.drawable.ic_silhouette_add);
        Constants.Contacts.channelsStates = new Bundle();
        switch (type) {
            // New-user forms get the default bar; both creation types get the empty new-contact
            // bar.
            case (Constants.Contacts.CREATING_NEW_USER): {
                topBar.set_Default_Config();
                mail_input.setText(R.string.ca_user_mail_hint);
                break;
            }
            case (Constants.Contacts.CREATING_NEW_CONTACT):
            case (Constants.Contacts.CREATE_SPEECHMAIL): {
                topBar.set_NewContact_Config();
                mail_input.setText("");
                break;
            }
        }
    }

    /**
     * Reads person's name and mail rather than the fields, plus the password entry and picPath.
     * Example: empty name, mail and password with no picked picture gives true, and
     * returnToMainWindow then discards a non-owner form.
     */
    boolean isFormEmpty() {
        return GeneralHelper.isNullOrEmpty(person.getName()) &&
                GeneralHelper.isNullOrEmpty(person.getMail()) &&
                GeneralHelper.isNullOrEmpty(pass_input.getPwd()) &&
                picPath == null;
    }

    //MSAUTH callback

    @Override
    public void onSuccess(IAccount response) {
        // Only an account that carries an email claim goes on to the interactive token request;
        // any other is signed out.
        if (response.getClaims().containsKey("email")) {
            MSAuth.getInstance().acquireTokenInteractive(this);
        } else {
            MSAuth.getInstance().signOut(null);
        }
    }

    @Override
    public void onCancel() {
        // The loading overlay is removed so the form can be used again after a cancelled sign-in,
        // and the same happens on errors.
        FragmentUtils.remove(this, getSupportFragmentManager(), Loading_Fragment.TAG, NO_ANIM);
        Log.d(TAG, "User cancelled login.");
    }

    @Override
    public void onAcquireToken(IAuthenticationResult authenticationResult) {
        // The access token becomes the password of the account object MSAuth holds, and the email
        // claim becomes its address and both user names. The store URI is set to a fixed host on
        // port 993 and the transport URI to a fixed host on port 587, and then the settings are
        // tested.
        if (authenticationResult.getAccount().getClaims().containsKey("email")) {
            Account retrievedAccount = (Account) MSAuth.getInstance().getAccountObject();
            retrievedAccount.setPassword(authenticationResult.getAccessToken());
            retrievedAccount.setEmail((String) authenticationResult.getAccount().getClaims().get("email"));
            retrievedAccount.setIncomingUser(retrievedAccount.getEmail());
            retrievedAccount.setStoreUri(false, true, retrievedAccount.getIncomingUser(), retrievedAccount.getPassword(), "outlook.office365.com", 993);
            retrievedAccount.setOutgoingUser(retrievedAccount.getEmail());
            retrievedAccount.setTransportUri(false, false, retrievedAccount.getOutgoingUser(), retrievedAccount.getPassword(), "smtp.office365.com", 587);
            Dedicated_Mailclient_Settings_Fragment.testSettings(this, retrievedAccount);
            Log.d(TAG, "Successfully authenticated");
        } else {
            MSAuth.getInstance().signOut(null);
        }
        Log.d(TAG, "Successfully authenticated");
    }

    @Override
    public void onSignOut() {

    }

    @Override
    public void onError(Exception exception) {
        FragmentUtils.remove(this, getSupportFragmentManager(), Loading_Fragment.TAG, NO_ANIM);
        Log.d(TAG, String.valueOf(exception.getMessage()));
    }
}
