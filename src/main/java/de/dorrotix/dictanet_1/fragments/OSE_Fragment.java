/*
 * Provides a settings screen where the user enters three customer data fields, has them checked by
 * a web service, and then manages subscription state, device registration and two language
 * training profiles (DE and EN) for the contact held in MyContacts.ose. All lasting state lives in
 * the Settings_Manager singleton, both as regular settings and as temp prefs keyed by the
 * constants below. updateUI reads that state and rebuilds the visibilities, icons and switches on
 * each call. Network work runs in the nested checkWebService AsyncTask, whose modes chain into one
 * another from onProgressUpdate and which refreshes this fragment, looked up by TAG, when they
 * finish. Static helpers such as resetAll, resetProfile, prepareTrainingDE/EN and
 * isDeviceRegistered work on the same state without needing a fragment instance.
 */
package de.dorrotix.dictanet_1.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import de.dorrotix.components.Custom_EditText_Clearable;
import de.dorrotix.components.Custom_EditText_Typeface;
import de.dorrotix.components.Custom_TextView_Typeface;
import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.components.utils.TypefaceUtils;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.beans.MyContacts;
import de.dorrotix.dictanet_1.components.custom_view_pager.BaseLayout_ViewPager;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.custom_view_pager.Right_Container_Fragment;
import de.dorrotix.dictanet_1.components.tool_bars.BaseLayout_Top_Action_Bar;
import de.dorrotix.dictanet_1.components.tool_bars.Main_Bottom_Action_Bar;
import de.dorrotix.dictanet_1.mail.k9.MailObject;
import de.dorrotix.dictanet_1.services.SendData;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.PictureUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.SpeechAirUtils;
import de.dorrotix.dictanet_1.utils.WebService;

import java.util.ArrayList;

/**
 * resetAll and checkWebService reach this fragment through findFragmentByTag(TAG), so it is
 * refreshed by them only when it was added under that tag. Its context is cast to MainActivity
 * throughout, so it has to be hosted by that activity.
 */
public class OSE_Fragment extends Fragment {
    /***********************************************************
     * static
     ***********************************************************/
    public static final String TAG = OSE_Fragment.class.getName();

    /**
     * Argument key read by the first onResume to start a FULL web check. The key is then removed
     * from the arguments, so later resumes skip the check.
     */
    public static final String AUTO_CHECK = TAG + ".AUTO_CHECK";
    public static final String UPDATE_UI = TAG + ".UPDATE_UI";
    public static final String TRAINING_FAILED = TAG + ".TRAINING_FAILED";
    public static final String RECEIVED_PROFILE = TAG + ".RECEIVED_PROFILE";
    /**
     * Temp pref holding the time in millis of the last profile activation request. While it is set
     * and younger than updateDelay, manage_ui_ACTIVE_PROFILE locks the profile buttons and keeps
     * the indicator spinning.
     */
    public static final String ACTIVATE_PROFILE = TAG + ".ACTIVATE_PROFILE";
    /**
     * Temp pref whose presence, not its value, marks a DE profile as pending. prepareTrainingDE
     * stores false, yet every check compares against null, so that entry still counts as pending.
     */
    public static final String PENDING_PROFILE_DE = TAG + ".PENDING_PROFILE_DE";
    /**
     * Counterpart of PENDING_PROFILE_DE for the EN profile, with the same presence-only meaning.
     */
    public static final String PENDING_PROFILE_EN = TAG + ".PENDING_PROFILE_EN";
    /**
     * Temp pref set by isDeviceRegistered when the account already lists two devices and none of
     * them is this one. While it is set, updateUI shows the registration container and stops
     * before the profile stage.
     */
    public static final String MAX_DEVICES_REACHED = TAG + ".MAX_DEVICES_REACHED";

    /***********************************************************
     * members
     ***********************************************************/
    // global
    BaseLayout_Top_Action_Bar topActBar;
    /**
     * Both action bars are taken from the hosting MainActivity in onCreateView and switched to
     * this screen's configuration in onResume.
     */
    Main_Bottom_Action_Bar bottomActBar;

    // rmo data
    Custom_TextView_Typeface rmo_header;
    /**
     * Shows circled_info while the data are not validated and circled_hook once they are. A tap
     * opens the info dialog only in the invalid state.
     */
    ImageButton rmo_indicator;
    LinearLayout rmo_data_container;
    /**
     * The three input fields are passed as params[0], params[1] and params[2] to every
     * checkWebService call. onResume fills them from the STATUS_RMO_DATA_1..3 entries of the
     * stored RMO data.
     */
    Custom_EditText_Clearable rmo_data_1;
    Custom_EditText_Clearable rmo_data_2;
    Custom_EditText_Clearable rmo_data_3;
    /**
     * Press-and-hold control that shows rmo_data_3 as plain text. dataChangeWatcher hides it while
     * that field is empty.
     */
    ImageView pwd_reveal;

    // profile
    LinearLayout ose_header;
    ImageButton ose_header_indicator;
    /**
     * profile_container_1 holds the new and activate profile actions, and profile_container_2
     * holds the per-language results. After updateUI, at most one of the two is visible, because
     * both start hidden and manage_ui_RESULT_PROFILE hides the first when it shows the second.
     */
    LinearLayout profile_container_1;
    Custom_TextView_Typeface new_profile;
    ImageButton new_profile_indicator;
    Custom_TextView_Typeface activate_profile;
    ImageButton activate_profile_indicator;
    LinearLayout profile_container_2;
    /**
     * Made visible only in the expired-trial branch of updateUI, when INFO_ON_30_DAY_TRIAL holds
     * "1".
     */
    Custom_TextView_Typeface error;
    LinearLayout dragon_de_container;
    ImageButton dragon_de_indicator;
    Custom_TextView_Typeface dragon_de;
    Switch dragon_de_setting;
    LinearLayout dragon_en_container;
    ImageButton dragon_en_indicator;
    Custom_TextView_Typeface dragon_en;
    Switch dragon_en_setting;

    // register device
    LinearLayout registration_container;
    Custom_TextView_Typeface register_device;
    ImageButton register_device_indicator;

    // visibility
    Switch ose_visibility_indicator;
    /**
     * Hidden at the start of updateUI. manage_ui_RESULT_PROFILE shows it again as soon as either
     * language has a finished training.
     */
    ImageButton favorite_indicator;

    // router
    LinearLayout abo_container;
    /**
     * Button inside abo_container. Its label is set to the link text from a PRODUCT check, and a
     * tap runs an ABO_USER check.
     */
    Custom_TextView_Typeface start_abo;

    /**
     * autoCheck is stored in the arguments rather than a field, so it survives re-creation by the
     * fragment manager until the first onResume consumes it.
     */
    public static OSE_Fragment newInstance(boolean autoCheck) {
        OSE_Fragment frag = new OSE_Fragment();

        Bundle args = new Bundle();
        args.putBoolean(AUTO_CHECK, autoCheck);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container no view is built, and none of the view fields below are
        // assigned.
        if (container == null)
            return null;

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_ose, container, false);

        // members
        uiHandler = new Handler(Looper.getMainLooper());

        // global
        topActBar = ((MainActivity) getContext()).topActBar;
        bottomActBar = ((MainActivity) getContext()).bottomActBar;

        // rmo data
        rmo_header = (Custom_TextView_Typeface) view.findViewById(R.id.ose_title_header);
        // Tapping the header while the data are valid throws the validation away. resetAll clears
        // the RMO and subscription flags and resets the contact picture, so the user has to run a
        // check again.
        rmo_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Settings_Manager.getInstance().hasValidRMO()) {
                    resetAll(getContext());
                    updateUI();
                }
            }
        });

        rmo_indicator = (ImageButton) view.findViewById(R.id.ose_title_indicator);
        rmo_indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog appears only while the data are not validated; once they are
                // valid, the indicator does nothing.
                if (!Settings_Manager.getInstance().hasValidRMO())
                    Alert_Dialog.showDialog(getFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, R.string.ose_rmo_info, null));
            }
        });

        rmo_data_container = (LinearLayout) view.findViewById(R.id.ose_rmo_data_container);

        rmo_data_1 = (Custom_EditText_Clearable) view.findViewById(R.id.ose_rmo_data_1_input);
        rmo_data_2 = (Custom_EditText_Clearable) view.findViewById(R.id.ose_rmo_data_2_input);
        rmo_data_3 = (Custom_EditText_Clearable) view.findViewById(R.id.ose_rmo_data_3_input);
        // The IME action on the last field hides the keyboard and starts a FULL check with all
        // three values. Returning false leaves the event to the default editor handling.
        rmo_data_3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                rmo_data_3.clearFocus();
                GeneralUtils.hideSoftKeyboard(rmo_data_3);

                new checkWebService(getContext(), checkWebService.FULL).execute(new String[]{rmo_data_1.getText().toString(), rmo_data_2.getText().toString(), rmo_data_3.getText().toString()});
                return false;
            }
        });

        pwd_reveal = (ImageView) view.findViewById(R.id.ose_rmo_data_3_pwd_reveal);
        pwd_reveal.setImageResource(R.drawable.cb_eye_vector);
        // Returning true consumes every event, so the ACTION_UP or ACTION_CANCEL that restores
        // masking is delivered here too.
        pwd_reveal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rmo_data_3.setInputType(InputType.TYPE_CLASS_TEXT);
                        // setInputType can replace the field's typeface, so the custom one is
                        // applied again after each switch of input type.
                        TypefaceUtils.setTypeface_EditText(rmo_data_3);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        rmo_data_3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        TypefaceUtils.setTypeface_EditText(rmo_data_3);
                        break;
                }
                return true;
            }
        });

        // profile
        ose_header = (LinearLayout) view.findViewById(R.id.ose_bottom_title_container);
        ose_header_indicator = (ImageButton) view.findViewById(R.id.ose_bottom_title_indicator);

        profile_container_1 = (LinearLayout) view.findViewById(R.id.ose_profile_container_1);

        new_profile = (Custom_TextView_Typeface) view.findViewById(R.id.ose_new_profile);
        // Opens two chained dialogs. Confirming the first asks for the language, and the chosen
        // button runs prepareTrainingDE or prepareTrainingEN, which leave this screen and start
        // recording. The cancel buttons carry no action.
        new_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Alert_Dialog.showDialog(((MainActivity) getContext()).getSupportFragmentManager(), Alert_Dialog.newInstance(-1, R.layout.dialog_info_body, R.string.dialog_msg_ose_new_profile, new ArrayList<Basic_Dialog.Button>() {{
                    add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                        @Override
                        public void run() {
                            Alert_Dialog.showDialog(((MainActivity) getContext()).getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_dragon, R.layout.dialog_info_body, R.string.dialog_msg_dragon_lang, new ArrayList<Basic_Dialog.Button>() {{
                                add(new Basic_Dialog.Button(R.string.dialog_dragon_de, new Runnable() {
                                    @Override
                                    public void run() {
                                        prepareTrainingDE(getContext());
                                    }
                                }));
                                add(new Basic_Dialog.Button(R.string.dialog_dragon_en, new Runnable() {
                                    @Override
                                    public void run() {
                                        prepareTrainingEN(getContext());
                                    }
                                }));
                                add(new Basic_Dialog.Button(R.string.dialog_cancel, null));
                            }}));
                        }
                    }));
                    add(new Basic_Dialog.Button(R.string.dialog_cancel, null));
                }}));
            }
        });
        new_profile_indicator = (ImageButton) view.findViewById(R.id.ose_new_profile_indicator);
        new_profile_indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The indicator forwards to the label's click handler, so both share one flow.
                new_profile.performClick();
            }
        });

        activate_profile = (Custom_TextView_Typeface) view.findViewById(R.id.ose_activate_profile);
        // A stored ACTIVATE_PROFILE timestamp from an earlier request selects the failed variant
        // of the confirmation text instead of the normal one.
        activate_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int stringId;
                if (Settings_Manager.getInstance().getTempPref(ACTIVATE_PROFILE) == null)
                    stringId = R.string.dialog_msg_ose_activate_profile;
                else
                    stringId = R.string.dialog_msg_ose_activate_profile_failed;

                Alert_Dialog.showDialog(((MainActivity) getContext()).getSupportFragmentManager(), Alert_Dialog.newInstance(-1, R.layout.dialog_info_body, stringId, new ArrayList<Basic_Dialog.Button>() {{
                    add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                        @Override
                        public void run() {
                            // request via mail
                            MailObject 	mail = new MailObject(MyContacts.ose.getAsReceiver(), 0, new ArrayList<MailObject.Attachment>(), true);
                            // The request goes out as a mail to the ose contact's receiver address
                            // with no attachments, sent through SendData.
                            mail.setTitle(getString(R.string.ca_dragon_request_subject));
                            new SendData.send(getContext(), mail, false).execute();

                            // update ui
                            Settings_Manager.getInstance().setTempPref(ACTIVATE_PROFILE, GeneralUtils.getCurTimeMillis());
                            // The timestamp is stored before updateUI runs, so
                            // manage_ui_ACTIVE_PROFILE sees it and locks the buttons. The refresh
                            // posted here re-evaluates the lock after updateDelay; when the period
                            // has passed, the timestamp is removed.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateUI();
                                }
                            }, updateDelay);

                            // Marking the handler active before updateUI stops
                            // manage_ui_ACTIVE_PROFILE from posting a second delayed refresh for
                            // the same request.
                            uiHandlerActive = true;
                            updateUI();
                        }
                    }));
                    add(new Basic_Dialog.Button(R.string.dialog_cancel, null));
                }}));
            }
        });
        activate_profile_indicator = (ImageButton) view.findViewById(R.id.ose_activate_profile_indicator);
        activate_profile_indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activate_profile.performClick();
            }
        });

        profile_container_2 = (LinearLayout) view.findViewById(R.id.ose_profile_container_2);

        error = (Custom_TextView_Typeface) view.findViewById(R.id.ose_error);

        dragon_de_container = (LinearLayout) view.findViewById(R.id.ose_dragon_de_container);

        dragon_de_setting = (Switch) view.findViewById(R.id.ose_dragon_de_setting);
        // Turning DE off is refused while no EN training exists: flipping the switch back
        // re-enters this listener with isChecked true, which stores DE as active. If EN is trained
        // but inactive, EN is switched on and DE is stored as inactive. Example: DE active, EN
        // trained and inactive, user turns DE off. dragon_en_setting.setChecked(true) fires the EN
        // listener, whose last branch stores EN as active, and then DE is stored as inactive.
        dragon_de_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked && !Settings_Manager.getInstance().hasDragonTrainingEN())
                    buttonView.setChecked(true);
                else if (!isChecked && Settings_Manager.getInstance().hasDragonTrainingEN() && !Settings_Manager.getInstance().isDragonTrainingENActive()) {
                    dragon_en_setting.setChecked(true);
                    Settings_Manager.getInstance().setDragonTrainingDEActive(false);
                }
                else
                    Settings_Manager.getInstance().setDragonTrainingDEActive(isChecked);
            }
        });

        dragon_de = (Custom_TextView_Typeface) view.findViewById(R.id.ose_dragon_de_header);
        // With a finished DE training, the label toggles the switch and so runs its listener;
        // without one, it starts a new DE training.
        dragon_de.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Settings_Manager.getInstance().hasDragonTrainingDE())
                    dragon_de_setting.setChecked(!dragon_de_setting.isChecked());
                else
                    prepareTrainingDE(getContext());
            }
        });

        dragon_de_indicator = (ImageButton) view.findViewById(R.id.ose_dragon_de_indicator);
        // Acts only while no DE training exists. With nothing pending and error C9 or C0, it
        // offers to start training; with nothing pending and C8D, it offers a redo. Every other
        // state, including a pending profile, goes to showError with the stored code. Example:
        // pending set and error C9 leads to showError(C9) and the ose_status_C9 text.
        dragon_de_indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Settings_Manager.getInstance().hasDragonTrainingDE()) {
                    if (Settings_Manager.getInstance().getTempPref(PENDING_PROFILE_DE) == null && (Settings_Manager.getInstance().getDragonTrainingDEError().equals(StatusCode.C9) || Settings_Manager.getInstance().getDragonTrainingDEError().equals(StatusCode.C0))) {
                        Alert_Dialog.showDialog(getFragmentManager(), Alert_Dialog.newInstance(-1, R.layout.dialog_info_body, R.string.ose_status_C0D, new ArrayList<Basic_Dialog.Button>() {{
                            add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                                @Override
                                public void run() {
                                    dragon_de.performClick();
                                }
                            }));
                            add(new Basic_Dialog.Button(R.string.dialog_cancel, null));
                        }}));
                    }
                    else if (Settings_Manager.getInstance().getTempPref(PENDING_PROFILE_DE) == null && Settings_Manager.getInstance().getDragonTrainingDEError().equals(StatusCode.C8D))
                        Alert_Dialog.showDialog(((MainActivity) getContext()).getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_error, R.layout.dialog_info_body, R.string.ose_status_C8, new ArrayList<Basic_Dialog.Button>() {{
                            add(new Basic_Dialog.Button(R.string.dialog_training_redo, new Runnable() {
                                @Override
                                public void run() {
                                    dragon_de.performClick();
                                }
                            }));
                            add(new Basic_Dialog.Button(R.string.dialog_ok, null));
                        }}));
                    else
                        showError(Settings_Manager.getInstance().getDragonTrainingDEError());
                }
            }
        });

        dragon_en_container = (LinearLayout) view.findViewById(R.id.ose_dragon_en_container);

        dragon_en_setting = (Switch) view.findViewById(R.id.ose_dragon_en_setting);
        // Mirror of the DE switch listener with the two languages swapped, so the same rules
        // protect the EN switch.
        dragon_en_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked && !Settings_Manager.getInstance().hasDragonTrainingDE())
                    buttonView.setChecked(true);
                else if (!isChecked && Settings_Manager.getInstance().hasDragonTrainingDE() && !Settings_Manager.getInstance().isDragonTrainingDEActive()) {
                    dragon_de_setting.setChecked(true);
                    Settings_Manager.getInstance().setDragonTrainingENActive(false);
                }
                else
                    Settings_Manager.getInstance().setDragonTrainingENActive(isChecked);
            }
        });

        dragon_en = (Custom_TextView_Typeface) view.findViewById(R.id.ose_dragon_en_header);
        // Mirror of the DE label: toggles the EN switch when an EN training exists, otherwise
        // starts an EN training.
        dragon_en.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Settings_Manager.getInstance().hasDragonTrainingEN())
                    dragon_en_setting.setChecked(!dragon_en_setting.isChecked());
                else
                    prepareTrainingEN(getContext());
            }
        });

        dragon_en_indicator = (ImageButton) view.findViewById(R.id.ose_dragon_en_indicator);
        // Mirror of the DE indicator, using C8E and the ose_status_C0E text for the EN profile.
        dragon_en_indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Settings_Manager.getInstance().hasDragonTrainingEN()) {
                    if (Settings_Manager.getInstance().getTempPref(PENDING_PROFILE_EN) == null && (Settings_Manager.getInstance().getDragonTrainingENError().equals(StatusCode.C9) || Settings_Manager.getInstance().getDragonTrainingENError().equals(StatusCode.C0))) {
                        Alert_Dialog.showDialog(getFragmentManager(), Alert_Dialog.newInstance(-1, R.layout.dialog_info_body, R.string.ose_status_C0E, new ArrayList<Basic_Dialog.Button>() {{
                            add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                                @Override
                                public void run() {
                                    dragon_en.performClick();
                                }
                            }));
                            add(new Basic_Dialog.Button(R.string.dialog_cancel, null));
                        }}));
                    }
                    else if (Settings_Manager.getInstance().getTempPref(PENDING_PROFILE_EN) == null && Settings_Manager.getInstance().getDragonTrainingENError().equals(StatusCode.C8E))
                        Alert_Dialog.showDialog(((MainActivity) getContext()).getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_error, R.layout.dialog_info_body, R.string.ose_status_C8, new ArrayList<Basic_Dialog.Button>() {{
                            add(new Basic_Dialog.Button(R.string.dialog_training_redo, new Runnable() {
                                @Override
                                public void run() {
                                    dragon_en.performClick();
                                }
                            }));
                            add(new Basic_Dialog.Button(R.string.dialog_ok, null));
                        }}));
                    else
                        showError(Settings_Manager.getInstance().getDragonTrainingENError());
                }
            }
        });

        abo_container = (LinearLayout) view.findViewById(R.id.ose_abo_container);

        start_abo = (Custom_TextView_Typeface) view.findViewById(R.id.ose_abo_container_btn);
        // Starts an ABO_USER check. Depending on the service reply, that task chains into a FULL
        // check or asks for admin credentials.
        start_abo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new checkWebService(getContext(), checkWebService.ABO_USER).execute(new String[]{rmo_data_1.getText().toString(), rmo_data_2.getText().toString(), rmo_data_3.getText().toString()});
            }
        });

        registration_container = (LinearLayout) view.findViewById(R.id.ose_registration_container);

        register_device = (Custom_TextView_Typeface) view.findViewById(R.id.ose_register_device);
        // Re-runs the FULL check. When the product is active, the check passes through
        // isDeviceRegistered, which clears MAX_DEVICES_REACHED first and sets it again only if the
        // limit still applies.
        register_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new checkWebService(getContext(), checkWebService.FULL).execute(new String[]{rmo_data_1.getText().toString(), rmo_data_2.getText().toString(), rmo_data_3.getText().toString()});
            }
        });

        register_device_indicator = (ImageButton) view.findViewById(R.id.ose_register_device_indicator);
        register_device_indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Alert_Dialog.showDialog(getFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, R.string.ose_register_device_info, null));
            }
        });
        register_device_indicator.setImageResource(R.drawable.circled_info);

        // visibility
        ose_visibility_indicator = (Switch) view.findViewById(R.id.ose_visibility_indicator);
        // Writes through on every change, including the programmatic setChecked made in onResume.
        ose_visibility_indicator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings_Manager.getInstance().setOSEContactVisible(isChecked);
            }
        });

        favorite_indicator = (ImageButton) view.findViewById(R.id.ose_favorite_indicator);
        // Makes the ose contact the favorite only when at least one language training exists and
        // it is not already the favorite. It then refreshes this icon and the main container's
        // list.
        favorite_indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Settings_Manager.getInstance().hasDragonTrainingDE() || Settings_Manager.getInstance().hasDragonTrainingEN()) && !MyContacts.favoriteContact.equals(MyContacts.ose)) {
                    MyContacts.setFavorite(MyContacts.ose);
                    manageFavorite();

                    Main_Container_Fragment.getInstance(getContext()).actualizeComp();
                }
            }
        });

        return view;
    }

    // check if edit_text containers are empty
    private boolean dataFieldsEmpty() {
        // True only when all three fields are empty; one filled field makes it false.
        return rmo_data_1.getText().toString().isEmpty() && rmo_data_2.getText().toString().isEmpty() && rmo_data_3.getText().toString().isEmpty();
    }

    // action data receiver icon
    View.OnFocusChangeListener rmo_data_action = new View.OnFocusChangeListener() {
        // Attached to the three fields by updateUI during the trial period. When an empty field
        // gains focus, it asks whether to enter data. Yes re-focuses the field with cursor and
        // keyboard; no drops focus and hides the cursor. The view is cast to
        // Custom_EditText_Clearable, so the listener fits only such fields.
        @Override
        public void onFocusChange(final View view, boolean hasFocus) {
            if (hasFocus && dataFieldsEmpty())
                Alert_Dialog.showDialog(((MainActivity) getContext()).getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, R.string.dialog_msg_tip_add_data, new ArrayList<Basic_Dialog.Button>() {{
                    add(new Basic_Dialog.Button(R.string.dialog_yes, new Runnable() {
                        @Override
                        public void run() {
                            view.requestFocus();
                            ((Custom_EditText_Clearable) view).setCursorVisible(true);
                            GeneralUtils.showSoftKeyboard(view);
                        }
                    }));
                    add(new Basic_Dialog.Button(R.string.dialog_no, new Runnable() {
                        @Override
                        public void run() {
                            view.clearFocus();
                            ((Custom_EditText_Clearable) view).setCursorVisible(false);
                        }
                    }));
                }}));
        }
    };

    // action ose_indicator
    View.OnClickListener ose_indicator_action = new View.OnClickListener() {
        // Set on ose_header_indicator at the start of each updateUI, and replaced by null in some
        // branches. Without a valid subscription, a tap offers a new FULL check. Otherwise, when
        // the device-limit flag is set, it explains the limit; in any other state the tap does
        // nothing.
        @Override
        public void onClick(View v) {
            if (!Settings_Manager.getInstance().isAboValid())
                Alert_Dialog.showDialog(((MainActivity) getContext()).getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, R.string.ose_rmo_ose_failed, new ArrayList<Basic_Dialog.Button>() {{
                    add(new Basic_Dialog.Button(R.string.dialog_ose_redo, new Runnable() {
                        @Override
                        public void run() {
                            new checkWebService(getContext(), checkWebService.FULL).execute(new String[]{rmo_data_1.getText().toString(), rmo_data_2.getText().toString(), rmo_data_3.getText().toString()});
                        }
                    }));
                    add(new Basic_Dialog.Button(R.string.dialog_cancel, null));
                }}));
            else if (Settings_Manager.getInstance().getTempPref(MAX_DEVICES_REACHED) != null)
                Alert_Dialog.showDialog(getFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_attention, R.layout.dialog_info_body, R.string.ose_rmo_max_device_registration, null));
        }
    };

    // listener that catches data input change
    TextWatcher dataChangeWatcher = new TextWatcher() {
        // Snapshot of the text taken before each edit. One watcher serves all three fields, so it
        // holds the text of whichever field changed last.
        String before = "";
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            before = s.toString();
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            // catch password input revealer
            if (rmo_data_3.getText().toString().isEmpty())
                pwd_reveal.setVisibility(View.GONE);
            else
                pwd_reveal.setVisibility(View.VISIBLE);

            // Only a real change invalidates the stored check through resetAll. Example: field 1
            // going from "123" to "1234" has before "123" and s "1234", so everything is reset.
            // Replacing a character with the same one compares equal and keeps the validation.
            if (!before.equals(s.toString())) {
                resetAll(getContext());
                updateUI();
            }
        }
    };

    /**
     * Wait period in ms (300000) after an activation request, during which the profile actions
     * stay locked and a refresh is scheduled.
     */
    long updateDelay = 1000 * 60 * 5; // 5 min
    /**
     * Main-looper handler for delayed updateUI calls. It is created in onCreateView, so it exists
     * before any click or resume can post to it.
     */
    Handler uiHandler;
    /**
     * Set once a delayed refresh has been posted, and never set back to false.
     * manage_ui_ACTIVE_PROFILE therefore posts at most one refresh per fragment instance.
     */
    boolean uiHandlerActive = false;

    @Override
    public void onResume() {
        super.onResume();

        // global
        topActBar.set_OSE_Config();
        // The shared action bars are switched to this screen's layout on each resume; returnAction
        // restores them from the pager position when leaving.
        bottomActBar.set_OSE_Config();

        // data
        Bundle bundle = Settings_Manager.getInstance().getRMOData();
        // The watcher is detached while the stored values are written back. Otherwise each setText
        // would count as an edit and call resetAll, discarding the validation that was just
        // restored.
        rmo_data_1.removeTextChangedListener(dataChangeWatcher);
        rmo_data_2.removeTextChangedListener(dataChangeWatcher);
        rmo_data_3.removeTextChangedListener(dataChangeWatcher);
        rmo_data_1.setText(bundle.getString(Settings_Manager.STATUS_RMO_DATA_1, ""));
        rmo_data_2.setText(bundle.getString(Settings_Manager.STATUS_RMO_DATA_2, ""));
        rmo_data_3.setText(bundle.getString(Settings_Manager.STATUS_RMO_DATA_3, ""));

        // updateUI runs with the restored values already in the fields, because it may start a
        // PRODUCT check that reads them.
        updateUI();

        // rmo data
        rmo_data_1.addTextChangedListener(dataChangeWatcher);
        rmo_data_2.addTextChangedListener(dataChangeWatcher);
        rmo_data_3.addTextChangedListener(dataChangeWatcher);

        // visibility
        ose_visibility_indicator.setChecked(Settings_Manager.getInstance().isOSEContactVisible());
        // The favorite may have changed elsewhere while this screen was paused, so the icon is
        // re-synced on each resume.
        manageFavorite();

        // auto check
        if (getArguments().getBoolean(AUTO_CHECK)) {
            // Removing the flag makes the auto check run once per fragment instance rather than on
            // every resume.
            getArguments().remove(AUTO_CHECK);
            new checkWebService(getContext(), checkWebService.FULL).execute(new String[]{rmo_data_1.getText().toString(), rmo_data_2.getText().toString(), rmo_data_3.getText().toString()});
        }
    }

    /**
     * Chooses the active or inactive favorite icon by comparing MyContacts.favoriteContact with
     * the ose contact.
     */
    private void manageFavorite() {
        if (MyContacts.favoriteContact.equals(MyContacts.ose))
            favorite_indicator.setImageResource(R.drawable.ic_channel_favorite_vector_active);
        else
            favorite_indicator.setImageResource(R.drawable.ic_channel_favorite_vector_inactive);
    }

    /**
     * Marks DE as pending and sets its error to C9 before leaving the screen. When updateUI later
     * reaches the profile stage, show_ui_RESULT_PROFILE is true, and without a finished DE
     * training the DE indicator spins. The stored false still counts as pending, because only
     * presence is checked.
     */
    public static void prepareTrainingDE(Context context) {
        Settings_Manager.getInstance().setTempPref(PENDING_PROFILE_DE, false);
        Settings_Manager.getInstance().setDragonTrainingDEError(OSE_Fragment.StatusCode.C9);
        startTraining(context, "dragon_training_de.pdf");
    }

    /**
     * EN counterpart of prepareTrainingDE, with the EN pending flag, error and PDF name.
     */
    public static void prepareTrainingEN(Context context) {
        Settings_Manager.getInstance().setTempPref(PENDING_PROFILE_EN, false);
        Settings_Manager.getInstance().setDragonTrainingENError(OSE_Fragment.StatusCode.C9);
        startTraining(context, "dragon_training_en.pdf");
    }

    /**
     * Records which PDF the training uses and flags a training in progress in the temp prefs. It
     * then removes this fragment by TAG, scrolls the activity's pager to MAIN_VIEW and starts the
     * activity's recording setup. The context has to be a MainActivity, because it is cast without
     * a check.
     */
    private static void startTraining(Context context, String pdf) {
        Settings_Manager.getInstance().setTempPref(GeneralUtils.DRAGON_TRAINING_FILE, pdf);
        Settings_Manager.getInstance().setTempPref(GeneralUtils.DRAGON_TRAINING_ACTIVE, true);
        Settings_Manager.getInstance().setTempPref(GeneralUtils.DRAGON_TRAINING_OSE, true);

        MainActivity activity = ((MainActivity) context);
        FragmentUtils.remove(activity.getSupportFragmentManager(), TAG, GeneralUtils.LoadingAnimation.FROM_RIGHT);

        activity.mPager.setCurrentItem(BaseLayout_ViewPager.MAIN_VIEW, true);
        activity.initDragonRecord();
    }

    /**
     * Maps a stored status code to a message. Both C8 codes share one text, both C5 codes share
     * another, C9 has its own, and anything else, including C0, gets the generic failure text.
     */
    private void showError(final String errorCode) {
        int idRes;
        switch (errorCode) {
            case StatusCode.C8D:
            case StatusCode.C8E:
                idRes = R.string.ose_status_C8;
                break;
            case StatusCode.C5D:
            case StatusCode.C5E:
                idRes = R.string.ose_status_C5;
                break;
            case StatusCode.C9:
                idRes = R.string.ose_status_C9;
                break;
            default:
                idRes = R.string.account_setup_failed_dlg_err_invalid_unknown;
                break;
        }

        Alert_Dialog.showDialog(getFragmentManager(), Alert_Dialog.newInstance(-1, R.layout.dialog_info_body, idRes, null));
    }

    /**
     * Marks the subscription and customer data as invalid, replaces the ose contact picture with
     * the inactive one, refreshes the right container, and moves the favorite back to the owner if
     * it was the ose contact. Training profiles are kept; resetProfile clears those. It is static
     * so checkWebService can call it without a fragment instance. The fragment itself is refreshed
     * only while it is registered under TAG.
     */
    public static void resetAll(Context context) {
        // reset data
        Settings_Manager.getInstance().setAboValid(false);
        Settings_Manager.getInstance().setValidRMO(false);

        PictureUtils.removeContactPicFromCache(MyContacts.ose.getPicPath());
        FileManager.inputStreamToFileConverter(context.getResources().openRawResource(R.raw.ose_inactive), MyContacts.ose.getPicPath());

        // update ui
        Right_Container_Fragment.getInstance(context).actualize();

        // favoriteContact is checked for null before equals is called on it.
        if (MyContacts.favoriteContact != null && MyContacts.favoriteContact.equals(MyContacts.ose)) {
            MyContacts.setFavorite(MyContacts.owner);

            Main_Container_Fragment.getInstance(context).actualizeComp();
        }

        Fragment frag = ((MainActivity) context).getSupportFragmentManager().findFragmentByTag(TAG);
        if (frag != null) {
            ((OSE_Fragment) frag).updateUI();
        }
    }

    /**
     * Returns both languages to untrained, inactive and error C0, and drops every profile-related
     * temp pref. Afterwards show_ui_RESULT_PROFILE is false unless its trial condition holds, so
     * the screen offers the new and activate actions again.
     */
    public static void resetProfile() {
        Settings_Manager.getInstance().setDragonTrainingDE(false);
        Settings_Manager.getInstance().setDragonTrainingEN(false);
        Settings_Manager.getInstance().setDragonTrainingDEActive(false);
        Settings_Manager.getInstance().setDragonTrainingENActive(false);
        Settings_Manager.getInstance().setDragonTrainingDEError(StatusCode.C0);
        Settings_Manager.getInstance().setDragonTrainingENError(StatusCode.C0);

        Settings_Manager.getInstance().removeTempPref(ACTIVATE_PROFILE);
        Settings_Manager.getInstance().removeTempPref(PENDING_PROFILE_DE);
        Settings_Manager.getInstance().removeTempPref(PENDING_PROFILE_EN);
        Settings_Manager.getInstance().removeTempPref(MAX_DEVICES_REACHED);
    }

    /**
     * Rebuilds the screen from Settings_Manager in three stages. First every control goes back to
     * a neutral default; then the expired-trial case returns early; then subscription, device
     * limit and profile state decide what is shown. The isAdded check matters because delayed
     * handler posts and async tasks can call this after the fragment has left its activity.
     */
    public void updateUI() {
        if (isAdded()) {
            // config activate_profile and new_profile properly
            activate_profile.setEnabled(true);
            new_profile.setEnabled(true);
            new_profile.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            new_profile_indicator.setVisibility(View.VISIBLE);

            // config activate_profile_indicator properly
            activate_profile_indicator.setEnabled(true);
            activate_profile_indicator.setImageResource(R.drawable.circled_info);
            removeSyncAnimation(activate_profile_indicator);

            // config dragon_setting toggles properly
            dragon_de_setting.setEnabled(Settings_Manager.getInstance().hasDragonTrainingDE());
            // setChecked fires the switch listeners whenever the state changes, so the stored
            // active flags pass through the same rules as a user tap.
            dragon_de_setting.setChecked(Settings_Manager.getInstance().isDragonTrainingDEActive());
            dragon_en_setting.setEnabled(Settings_Manager.getInstance().hasDragonTrainingEN());
            dragon_en_setting.setChecked(Settings_Manager.getInstance().isDragonTrainingENActive());

            // hide favorite indicator
            favorite_indicator.setVisibility(View.INVISIBLE);

            // display ose activation container
            if (!SpeechAirUtils.isSpeechAirDevice())
                rmo_data_container.setVisibility(View.VISIBLE);

            // hide all special containers
            error.setVisibility(View.GONE);
            registration_container.setVisibility(View.GONE);
            abo_container.setVisibility(View.GONE);

            // main ui container won't be displayed
            ose_header.setVisibility(View.GONE);
            profile_container_1.setVisibility(View.GONE);
            profile_container_2.setVisibility(View.GONE);

            // action main ui header
            ose_header_indicator.setOnClickListener(ose_indicator_action);

            // initial check for trial period (30 days)
            final boolean isTrialPeriod = GeneralUtils.isTestPeriod(getContext(), 2592000000L);
            // During the trial, each field prompts on focus through rmo_data_action and shows the
            // trial hint, even before any data have been validated.
            if (isTrialPeriod) {
                rmo_data_1.setOnFocusChangeListener(rmo_data_action);
                rmo_data_1.setHint(R.string.ose_trial_hint);
                rmo_data_2.setOnFocusChangeListener(rmo_data_action);
                rmo_data_2.setHint(R.string.ose_trial_hint);
                rmo_data_3.setOnFocusChangeListener(rmo_data_action);
                rmo_data_3.setHint(R.string.ose_trial_hint);
            }

            // return in case of rmo_data not valid and trial period has already passed
            if (!Settings_Manager.getInstance().hasValidRMO() && !isTrialPeriod) {
                // set mark in indicator
                rmo_indicator.setImageResource(R.drawable.circled_info);

                // re-display ose activation container
                if (SpeechAirUtils.isSpeechAirDevice())
                    rmo_data_container.setVisibility(View.VISIBLE);

                // hide registration_container
                registration_container.setVisibility(View.GONE);

                // hide other containers
                ose_header.setVisibility(View.GONE);
                profile_container_1.setVisibility(View.GONE);
                profile_container_2.setVisibility(View.GONE);

                // show info about the expired trial period
                if (Settings_Manager.getInstance().getTempPref(Settings_Manager.INFO_ON_30_DAY_TRIAL) != null && String.valueOf(Settings_Manager.getInstance().getTempPref(Settings_Manager.INFO_ON_30_DAY_TRIAL)).equals("1")) {
                    // The temp pref is compared as text, so any stored value whose String.valueOf
                    // is "1" qualifies. A FULL check with an active product removes it.
                    ose_header.setVisibility(View.VISIBLE);

                    ose_header_indicator.setImageResource(R.drawable.circled_info);
                    // The header indicator gets no click action in this state, replacing the
                    // ose_indicator_action set above.
                    ose_header_indicator.setOnClickListener(null);

                    error.setVisibility(View.VISIBLE);
                }

                // Returning here keeps the subscription and profile stages from running while
                // there are no validated data and the trial is over.
                return;
            }

            // set mark in indicator
            rmo_indicator.setImageResource(R.drawable.circled_hook);

            // hide ose activation container
            if (SpeechAirUtils.isSpeechAirDevice())
                rmo_data_container.setVisibility(View.GONE);

            // display main ui container
            ose_header.setVisibility(View.VISIBLE);

            // assume abo_activation was not successful
            ose_header_indicator.setImageResource(R.drawable.circled_info);

            // set mark in new_profile_indicator
            new_profile_indicator.setImageResource(R.drawable.circled_info);

            // set mark in activate_profile_indicator
            activate_profile_indicator.setImageResource(R.drawable.circled_info);

            // check valid abo
            if (!Settings_Manager.getInstance().isAboValid() && !isTrialPeriod) {
                // don't display ose activation container
                rmo_data_container.setVisibility(View.GONE);

                // display main ui header
                ose_header.setVisibility(View.VISIBLE);

                // set header indicator info
                ose_header_indicator.setImageResource(R.drawable.circled_attention);
                // The attention icon is not tappable in this state; the PRODUCT check instead
                // fills and shows abo_container. That task does not call updateUI when it
                // finishes, which keeps this branch from starting the check again.
                ose_header_indicator.setOnClickListener(null);

                // load product infos
                new checkWebService(getContext(), checkWebService.PRODUCT).execute(new String[]{rmo_data_1.getText().toString(), rmo_data_2.getText().toString(), rmo_data_3.getText().toString()});
            }
            // received abo, but limit of registered devices was already reached
            else if (Settings_Manager.getInstance().getTempPref(MAX_DEVICES_REACHED) != null) {
                // set target in header indicator
                ose_header_indicator.setImageResource(R.drawable.circled_attention);

                // display registration container
                registration_container.setVisibility(View.VISIBLE);

                // Returns before the profile stage, so neither profile container is shown while
                // the device limit flag is set.
                return;
            }
            // everything is ok
            else {
                // set target in header indicator
                ose_header_indicator.setImageResource(R.drawable.circled_hook);

                // hide registration container
                registration_container.setVisibility(View.GONE);

                // display profile_container_1
                profile_container_1.setVisibility(View.VISIBLE);

                // check profile training results
                if (show_ui_RESULT_PROFILE(isTrialPeriod))
                    manage_ui_RESULT_PROFILE();
                // check active profile activation request
                else if (Settings_Manager.getInstance().getTempPref(ACTIVATE_PROFILE) != null)
                    manage_ui_ACTIVE_PROFILE();
            }
        }
    }

    /**
     * True when there is a per-language result to show: a finished or pending training, a C5, C8
     * or C9 error in either language, or the trial case with neither valid data nor a
     * subscription. The state left by resetProfile (both C0, nothing pending, nothing trained)
     * gives false outside the trial.
     */
    private boolean show_ui_RESULT_PROFILE(final boolean isTrialPeriod) {
        return (!Settings_Manager.getInstance().hasValidRMO() && !Settings_Manager.getInstance().isAboValid() && isTrialPeriod) || Settings_Manager.getInstance().hasDragonTrainingDE() || Settings_Manager.getInstance().hasDragonTrainingEN() || (Settings_Manager.getInstance().getTempPref(PENDING_PROFILE_DE) != null || Settings_Manager.getInstance().getTempPref(PENDING_PROFILE_EN) != null) || Settings_Manager.getInstance().getDragonTrainingDEError().equals(StatusCode.C5D) || Settings_Manager.getInstance().getDragonTrainingENError().equals(StatusCode.C5E) || Settings_Manager.getInstance().getDragonTrainingDEError().equals(StatusCode.C8D) || Settings_Manager.getInstance().getDragonTrainingENError().equals(StatusCode.C8E) || Settings_Manager.getInstance().getDragonTrainingDEError().equals(StatusCode.C9) || Settings_Manager.getInstance().getDragonTrainingENError().equals(StatusCode.C9);
    }

    /**
     * Swaps container 1 for container 2 and picks each language's icon by priority. The order is a
     * C8 warning, then a finished training (check mark and favorite star shown), then pending
     * (spinning refresh icon), then C5 or C9 info, and otherwise attention. Each indicator's old
     * rotation is cleared first so a changed icon does not keep spinning.
     */
    private void manage_ui_RESULT_PROFILE() {
        profile_container_1.setVisibility(View.GONE);
        profile_container_2.setVisibility(View.VISIBLE);

        // ui results for dragon_de
        removeSyncAnimation(dragon_de_indicator);
        // Example: DE error C9, PENDING_PROFILE_DE set and no DE training. The C8D test and the
        // training test fail, so the pending branch spins the icon; once the pending entry is
        // gone, the C9 branch shows info.
        if (Settings_Manager.getInstance().getDragonTrainingDEError().equals(StatusCode.C8D))
            dragon_de_indicator.setImageResource(R.drawable.list_thumbnail_warning_vector);
        else if (Settings_Manager.getInstance().hasDragonTrainingDE()) {
            dragon_de_indicator.setImageResource(R.drawable.circled_hook);
            favorite_indicator.setVisibility(View.VISIBLE);
        }
        else if (Settings_Manager.getInstance().getTempPref(PENDING_PROFILE_DE) != null) {
            dragon_de_indicator.setImageResource(R.drawable.ic_actualize_vector);
            startSyncAnimation(dragon_de_indicator, PENDING_PROFILE_DE);
        }
        else if (Settings_Manager.getInstance().getDragonTrainingDEError().equals(StatusCode.C5D) || Settings_Manager.getInstance().getDragonTrainingDEError().equals(StatusCode.C9))
            dragon_de_indicator.setImageResource(R.drawable.circled_info);
        else
            dragon_de_indicator.setImageResource(R.drawable.circled_attention);

        // display ui results for dragon_en
        removeSyncAnimation(dragon_en_indicator);
        // Same priority order as for DE, using the EN error, training and pending entries.
        if (Settings_Manager.getInstance().getDragonTrainingENError().equals(StatusCode.C8E))
            dragon_en_indicator.setImageResource(R.drawable.list_thumbnail_warning_vector);
        else if (Settings_Manager.getInstance().hasDragonTrainingEN()) {
            dragon_en_indicator.setImageResource(R.drawable.circled_hook);
            favorite_indicator.setVisibility(View.VISIBLE);
        }
        else if (Settings_Manager.getInstance().getTempPref(PENDING_PROFILE_EN) != null) {
            dragon_en_indicator.setImageResource(R.drawable.ic_actualize_vector);
            startSyncAnimation(dragon_en_indicator, PENDING_PROFILE_EN);
        }
        else if (Settings_Manager.getInstance().getDragonTrainingENError().equals(StatusCode.C5E) || Settings_Manager.getInstance().getDragonTrainingENError().equals(StatusCode.C9))
            dragon_en_indicator.setImageResource(R.drawable.circled_info);
        else
            dragon_en_indicator.setImageResource(R.drawable.circled_attention);
    }

    /**
     * The caller only reaches this when ACTIVATE_PROFILE is set. Within updateDelay of the request
     * it locks both profile actions, spins the indicator and, if no refresh has been posted yet,
     * posts one for the remaining time. Example: request at T and now T+120000 ms. T+300000 is
     * later than now, so the lock holds and the refresh runs 180000 ms later. After the period,
     * the timestamp is removed, which also stops the spinning at its next repeat.
     */
    private void manage_ui_ACTIVE_PROFILE() {
        // get past stored timeMillis of request
        long millis = Long.valueOf(Settings_Manager.getInstance().getTempPref(ACTIVATE_PROFILE));
        // take into account, if updateDelay is still active
        if ((millis + updateDelay) > GeneralUtils.getCurTimeMillis()) {
            // disable activate_profile and new_profile functionality for a certain period until response can be expected
            activate_profile.setEnabled(false);
            new_profile.setEnabled(false);
            new_profile.setTextColor(ContextCompat.getColor(getContext(), R.color.selector_color_gray_2));
            new_profile_indicator.setVisibility(View.GONE);

            // set overall activate_profile_indicator
            activate_profile_indicator.setEnabled(false);
            activate_profile_indicator.setImageResource(R.drawable.ic_actualize_vector);
            startSyncAnimation(activate_profile_indicator, ACTIVATE_PROFILE);

            if (!uiHandlerActive) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                }, (millis + updateDelay) - GeneralUtils.getCurTimeMillis());

                uiHandlerActive = true;
            }
        } else {
            Settings_Manager.getInstance().removeTempPref(ACTIVATE_PROFILE);
        }
    }

    /**
     * Stops any rotation that startSyncAnimation began on this button.
     */
    private void removeSyncAnimation(ImageButton indicator) {
        indicator.clearAnimation();
    }

    /**
     * Starts a repeating rotation and checks the given temp pref on each repeat, stopping once it
     * has been removed. The icon keeps spinning while the pending or activation state lasts, even
     * without another updateUI.
     */
    private void startSyncAnimation(final ImageButton indicator, final String pref) {
        Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_infinite);
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (Settings_Manager.getInstance().getTempPref(pref) == null)
                    indicator.clearAnimation();
            }

            @Override
            public void onAnimationEnd(Animation animation) {}
        });

        indicator.startAnimation(rotation);
    }

    /**
     * Returns whether this device's ID is in the result's device list, and sets
     * MAX_DEVICES_REACHED when the list has exactly two entries and none is this device. The flag
     * is removed first, so a value from an earlier check does not survive. Example: devices [A, B]
     * with own ID C returns false and sets the flag; [A] with C returns false and leaves it
     * cleared; [A, C] returns true.
     */
    public static boolean isDeviceRegistered(WebService.RMOResult result) {
        // possible previous check devices_reached
        Settings_Manager.getInstance().removeTempPref(MAX_DEVICES_REACHED);

        // check if customers device is already registered
        boolean isRegisteredDevice = false;
        if (!result.getDevices().isEmpty()) {
            for (WebService.RMOResult.Device device : result.getDevices()) {
                if (device.getID().equals(Settings_Manager.getInstance().getDeviceID()))
                    isRegisteredDevice = true;
            }

            // check if customer has reached limit of possible device_registration's
            if (result.getDevices().size() == 2 && !isRegisteredDevice)
                Settings_Manager.getInstance().setTempPref(MAX_DEVICES_REACHED, true);
        }

        return isRegisteredDevice;
    }

    /**
     * Decides whether the user may leave the screen. If a field is filled but the first or second
     * is empty, the user stays and gets a tip. If filled data are not validated while a first
     * field is already stored, the user stays and is offered a FULL check with the current values.
     * Otherwise the fields are saved as the new RMO data, even when all three are empty, and the
     * fragment is removed.
     */
    public void returnAction() {
        boolean canReturn = true;

        final Settings_Manager settings = Settings_Manager.getInstance();
        final String data_1 = rmo_data_1.getText().toString();
        final String data_2 = rmo_data_2.getText().toString();
        final String data_3 = rmo_data_3.getText().toString();

        if (!dataFieldsEmpty()) {
            // Example: "123", "", "x" stops here because the second field is empty, while "123",
            // "a", "" passes, since the third field is not required by this test.
            if (data_1.isEmpty() || data_2.isEmpty()) {
                canReturn = false;
                Alert_Dialog.showDialog(getFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, R.string.ose_rmo_incomplete, null));
            }
            else if (!settings.hasValidRMO() && !settings.getRMOData().getString(Settings_Manager.STATUS_RMO_DATA_1).isEmpty()) {
                canReturn = false;
                Alert_Dialog.showDialog(getFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, R.string.ose_rmo_changed,
                        new ArrayList<Basic_Dialog.Button>() {{
                            add(new Basic_Dialog.Button(R.string.ose_rmo_check, new Runnable() {
                                @Override
                                public void run() {
                                    new checkWebService(getContext(), checkWebService.FULL).execute(new String[]{data_1, data_2, data_3});
                                }
                            }));
                            add(new Basic_Dialog.Button(R.string.dialog_cancel, null));
                        }}));
            }
        }

        // return and save data
        if (canReturn) {
            // When the device limit was reached, the ose contact stops being the favorite before
            // the screen closes.
            if (Settings_Manager.getInstance().getTempPref(MAX_DEVICES_REACHED)!= null && MyContacts.favoriteContact == MyContacts.ose)
                MyContacts.setFavorite(MyContacts.owner);

            // set received rmodata
            settings.setRMOData(data_1, data_2, data_3);

            // return smoothly
            FragmentUtils.remove(((MainActivity) getContext()).getSupportFragmentManager(), TAG, GeneralUtils.LoadingAnimation.FROM_RIGHT);
            ((MainActivity) getContext()).topActBar.config(((MainActivity) getContext()).mPager.getCurrentItem());
            ((MainActivity) getContext()).bottomActBar.config(((MainActivity) getContext()).mPager.getCurrentItem());
            ((MainActivity) getContext()).actualizeListsAfterContactEdition();
        }
    }

    /**
     * String codes stored as the per-language training error. The D and E suffixes select the DE
     * or EN variant, while C0 and C9 are shared. C0 is the value left by resetProfile, and C9 the
     * value set when a training is started.
     */
    public static class StatusCode {
        public final static String C0   = "0";
        public final static String C5D  = "5D";
        public final static String C5E  = "5E";
        public final static String C8D  = "8D";
        public final static String C8E  = "8E";
        public final static String C9   = "9";
    }

        /*******************************************************************************************
     * @description         intern asyncTask class
     *******************************************************************************************/
    /**
     * @param params        0. rmo_data_1 (customer number)
     *                      1. rmo_data_2
     *                      2. rmo_data_3
     *                      3. admin data 1 (ABO_ADMIN only)
     *                      4. admin data 2 (ABO_ADMIN only)
     */
    private static class checkWebService extends AsyncTask<String, Object, Integer>
    {
        /**
         * Modes select the branch in doInBackground. FULL validates the data and the subscription,
         * and PRODUCT loads the texts shown in abo_container. ABO_USER calls
         * func_ProduktAbonnierenUndAktivieren with the user's data, and ABO_ADMIN calls its
         * variant with admin inputs.
         */
        private static final int FULL = 0;
        private static final int PRODUCT = 1;
        private static final int ABO_USER = 2;
        private static final int ABO_ADMIN = 3;

        /**
         * First element of each publishProgress call; onProgressUpdate switches on it and reads
         * the rest by position. DIALOG carries header and message ids, UI carries the html info
         * text and link text, and both CHECK kinds carry the three field values.
         */
        private static final int PROGRESS_TOAST = 0;
        private static final int PROGRESS_DIALOG = 1;
        private static final int PROGRESS_UI = 2;
        private static final int PROGRESS_CHECK_FULL = 3;
        private static final int PROGRESS_CHECK_ABO_ADMIN = 4;

        /**
         * Has to be the MainActivity, since every callback casts it to that class; it is held for
         * the task's whole lifetime.
         */
        Context ctx;
        int mode;
        /**
         * Set from the admin-credentials dialog, so that dialog's OK action can read the two
         * inputs from its window.
         */
        Basic_Dialog dialog;

        checkWebService(Context ctx, int mode) {
            this.ctx = ctx;
            this.mode = mode;
        }

        /**
         * Runs on the UI thread before the request. A FULL check first calls resetAll, so a failed
         * or negative reply leaves the data marked invalid. The loading fragment is then shown
         * over the main container in every mode.
         */
        @Override
        protected void onPreExecute() {
            // reset previous data on full check
            if (mode == FULL)
                resetAll(ctx);

            // show loading screen
            FragmentUtils.show(((MainActivity) ctx).getSupportFragmentManager(), R.id.app_main_container, Loading_Fragment.TAG, Loading_Fragment.newInstance(R.string.ose_rmo_working), GeneralUtils.LoadingAnimation.NO_ANIM);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Runs off the UI thread, so every UI effect goes through publishProgress. The Integer
            // result is null in every mode and onPostExecute ignores it.
            switch (mode) {
                case FULL:
                    // check data
                    WebService.RMOResult result = new WebService().func_IstProduktAktiv(params[1], params[2], "DNOSE");
                    // A null reply changes nothing beyond what resetAll already did, and shows no
                    // dialog.
                    if (result != null) {
                        // store data
                        if (result.getCustomerNumber() != null && result.getCustomerNumber().equals(params[0])) {
                            Settings_Manager.getInstance().setValidRMO(true);
                            Settings_Manager.getInstance().setRMOData(params[0], params[1], params[2]);

                            // An active product restores the subscription flag, schedules the next
                            // check date and drops the trial info flag that updateUI reads.
                            if (result.getProductActive()) {
                                Settings_Manager.getInstance().setAboValid(true);
                                Settings_Manager.getInstance().setNextCheckAbo(GeneralUtils.nextAboCheckDate());
                                Settings_Manager.getInstance().removeTempPref(Settings_Manager.INFO_ON_30_DAY_TRIAL);

                                // For a device not yet listed, a second service call reads its
                                // device status. For a registered device, the picture switches to
                                // active when a training exists.
                                if (!isDeviceRegistered(result)) {
                                    String status = new WebService().func_LeseNutzerInfosMitKdNrErweitert2(params[0], params[1], params[2], "DNOSE").getDeviceStatus();
                                    // When the status equals "5", a tip dialog is shown and the
                                    // ose picture switches to the active one if either training
                                    // exists.
                                    if (status.equals("5")) {
                                        publishProgress(PROGRESS_DIALOG, R.string.dialog_header_tip, R.string.ose_rmo_device_registered);

                                        if (Settings_Manager.getInstance().hasDragonTrainingDE() || Settings_Manager.getInstance().hasDragonTrainingEN()) {
                                            PictureUtils.removeContactPicFromCache(MyContacts.ose.getPicPath());
                                            FileManager.inputStreamToFileConverter(ctx.getResources().openRawResource(R.raw.ose_active), MyContacts.ose.getPicPath());
                                        }
                                    }
                                }
                                else if (Settings_Manager.getInstance().hasDragonTrainingDE() || Settings_Manager.getInstance().hasDragonTrainingEN()) {
                                    PictureUtils.removeContactPicFromCache(MyContacts.ose.getPicPath());
                                    FileManager.inputStreamToFileConverter(ctx.getResources().openRawResource(R.raw.ose_active), MyContacts.ose.getPicPath());
                                }
                            }
                            else
                                Settings_Manager.getInstance().setAboValid(false);
                        }
                        else
                            publishProgress(PROGRESS_DIALOG, R.string.dialog_header_error, R.string.ose_rmo_failed);
                    }
                    break;
                // info.get(1) becomes the html info text and info.get(0) the button label in
                // PROGRESS_UI, so the list needs at least two entries.
                case PRODUCT:
                    ArrayList<String> info = new WebService().func_LeseProduktInfos(params[1], params[2], "DNOSE");
                    if (info != null)
                        publishProgress(PROGRESS_UI, info.get(1), info.get(0));
                    break;
                case ABO_USER:
                    // Reply 0 chains a FULL check and reply 3 asks for admin credentials. Both go
                    // through onProgressUpdate because a new AsyncTask has to be executed on the
                    // UI thread.
                    int res = new WebService().func_ProduktAbonnierenUndAktivieren(params[1], params[2], "DNOSE");

                    if (res == 0)
                        publishProgress(PROGRESS_CHECK_FULL, params[0], params[1], params[2]);
                    else if (res == 3)
                        publishProgress(PROGRESS_CHECK_ABO_ADMIN, params[0], params[1], params[2]);

                    break;
                case ABO_ADMIN:
                    // Uses the admin inputs at params[3] and params[4] together with the user's
                    // params[1]. Success chains a FULL check with the user's three values; any
                    // other reply shows a dialog.
                    res = new WebService().func_ProduktAbonnierenUndAktivierenAnderenNutzer(params[3], params[4], params[1], "DNOSE");

                    if (res == 0)
                        publishProgress(PROGRESS_CHECK_FULL, params[0], params[1], params[2]);
                    else
                        publishProgress(PROGRESS_DIALOG, R.string.dialog_header_tip, R.string.dialog_header_error);

                    break;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Runs on the UI thread and dispatches on values[0]; the casts below must match what
            // each publishProgress call packed.
            switch ((int) values[0]) {
                case PROGRESS_TOAST:
                    Toast.makeText(ctx, (int) values[1], Toast.LENGTH_SHORT).show();
                    break;
                case PROGRESS_DIALOG:
                    Alert_Dialog.showDialog(((MainActivity) ctx).getSupportFragmentManager(), Alert_Dialog.newInstance((int) values[1], R.layout.dialog_info_body, (int) values[2], null));
                    break;
                case PROGRESS_UI:
                    // The fragment may have left by now, so the UI branch does nothing when no
                    // fragment is found under TAG.
                    Fragment frag = ((MainActivity) ctx).getSupportFragmentManager().findFragmentByTag(TAG);
                    if (frag != null) {
                        ((OSE_Fragment) frag).abo_container.setVisibility(View.VISIBLE);

                        // set info text
                        Spanned centered;
                        // The Html.fromHtml overload with a flag exists from API 24; older
                        // versions use the one-argument form.
                        if (Build.VERSION.SDK_INT >= 24)
                            centered = Html.fromHtml((String) values[1], Html.FROM_HTML_MODE_LEGACY);
                        else
                            centered = Html.fromHtml((String) values[1]);
                        ((Custom_TextView_Typeface) ((OSE_Fragment) frag).abo_container.findViewById(R.id.ose_abo_container_text)).setText(centered);

                        // set link text
                        ((Custom_TextView_Typeface) ((OSE_Fragment) frag).abo_container.findViewById(R.id.ose_abo_container_btn)).setText((String) values[2]);
                    }
                    break;
                case PROGRESS_CHECK_FULL:
                    // The chained FULL check gets its own onPreExecute, so it resets the data and
                    // shows the loading screen again before validating.
                    new checkWebService(ctx, FULL).execute(new String[]{(String) values[1], (String) values[2], (String) values[3]});
                    break;
                case PROGRESS_CHECK_ABO_ADMIN:
                    // The dialog reference is stored so the OK action, which runs later, can find
                    // the input views in the dialog window. values[1] to values[3] are the user's
                    // fields, and the two inputs become params[3] and params[4] of an ABO_ADMIN
                    // task.
                    dialog = Alert_Dialog.showDialog(((MainActivity) ctx).getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_custom_input_body_rmo_admin, R.string.dialog_msg_ose_admin_required, new ArrayList<Basic_Dialog.Button>() {{
                        add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                            @Override
                            public void run() {
                                Custom_EditText_Typeface input_1 = (Custom_EditText_Typeface) dialog.getDialog().getWindow().findViewById(R.id.dialog_rmo_data_1_input);
                                Custom_EditText_Typeface input_2 = (Custom_EditText_Typeface) dialog.getDialog().getWindow().findViewById(R.id.dialog_rmo_data_2_input);

                                new checkWebService(ctx, ABO_ADMIN).execute(new String[]{(String) values[1], (String) values[2], (String) values[3], input_1.getText().toString(), input_2.getText().toString()});
                            }
                        }));
                        add(new Basic_Dialog.Button(R.string.dialog_cancel, null));
                    }}));
                    break;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread after every mode. All modes except PRODUCT refresh the
            // fragment found by TAG. PRODUCT is left out because updateUI can itself start a
            // PRODUCT check, and refreshing here would start it again.
            FragmentManager fragmentManager = ((MainActivity) ctx).getSupportFragmentManager();

            if (mode != PRODUCT)
                ((OSE_Fragment) fragmentManager.findFragmentByTag(OSE_Fragment.TAG)).updateUI();

            // remove loading screen
            if (mode != ABO_USER) {
                // ABO_USER leaves the loading screen up. When it chains a FULL task, or an
                // ABO_ADMIN task after the admin dialog, that task's own onPostExecute removes the
                // screen.
                FragmentUtils.remove(fragmentManager, Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
            }

            // update right container
            Right_Container_Fragment.getInstance(ctx).actualize();
        }
    }

}
