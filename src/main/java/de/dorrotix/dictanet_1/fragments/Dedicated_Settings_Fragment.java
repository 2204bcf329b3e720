/*
 * Shows the app's settings screen and keeps every control in step with the values stored through
 * the Settings_Manager singleton. onCreateView inflates the layout and caches its controls in
 * fields. onResume then calls setSettingsData, which loads the stored values into those views and
 * attaches the click and check listeners, so the views must be looked up before any setup method
 * runs. Most rows follow one pattern: read the stored flag, show a toast for the new state, write
 * the negated flag, then redraw the row's indicator from the value stored under its key. Color
 * scheme and handedness changes save the setting and then rebuild the activity back stack.
 */
package de.dorrotix.dictanet_1.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import de.dorrotix.components.Custom_Switch;
import de.dorrotix.components.Custom_Switch_Binary;
import de.dorrotix.components.Custom_TextView_Typeface;
import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.utils.Constants;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.PermissionUtil;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.jHelper.BiometricHelper;

import java.util.ArrayList;

/**
 * Keeps no setting values of its own; besides view references it holds only the settings manager,
 * and every displayed value is read again from it on each resume.
 */
public class Dedicated_Settings_Fragment extends Fragment {

    /**
     * The full class name serves as the fragment tag; the dragon dialog buttons pass it, with the
     * parent fragment manager, to FragmentUtils.remove.
     */
    public static final String TAG = "de.dorrotix.dictanet_1.fragments.Dedicated_Settings_Fragment";
    /**
     * Fetched in onCreateView; every setup method and every listener reads and writes settings
     * through this one instance.
     */
    private Settings_Manager sM;
    /**
     * Its checked state is loaded from isLeftHandedMode in setup_HandingMode, with no listener
     * attached while the value is loaded.
     */
    private Custom_Switch_Binary handing_mode;
    /**
     * Row headers. Each header shares one click listener with its row container and, where the row
     * has one, its indicator, so a tap anywhere on the row has the same effect.
     */
    private Custom_TextView_Typeface color_scheme, dragon, naming, navigation, quality, dnd, vibrate, quality_default, develop, va, sync, confirmation, secure;
    /**
     * Only user gets a click listener, in setSettingsData.
     */
    private Custom_TextView_Typeface user, store;
    /**
     * Text buttons that act as three independent on/off toggles, styled by setIndicatorBackground.
     */
    private Custom_TextView_Typeface notification_visual, notification_sound, notification_haptic;
    private Custom_TextView_Typeface cleanup;
    private Custom_Switch cleanup_level;
    /**
     * Each color row carries its theme style resource as a view tag, set in onCreateView.
     * setup_ColorScheme compares these tags with the stored scheme and saves the tag of the chosen
     * row.
     */
    private RelativeLayout color_scheme_blue;
    private CheckBox color_scheme_blue_cb;
    private RelativeLayout color_scheme_green;
    private CheckBox color_scheme_green_cb;
    private RelativeLayout color_scheme_orange;
    private CheckBox color_scheme_orange_cb;
    private RelativeLayout color_scheme_pink;
    private CheckBox color_scheme_pink_cb;
    /**
     * Row containers. setup_Development, setup_DND and setup_Secure may set some of them to GONE,
     * depending on the build type and the device features.
     */
    private LinearLayout color_scheme_container, dragon_container, naming_container, navigation_container, quality_container, va_container, sync_container, confirmation_container, dossier_container, cleanup_container, secure_container;
    private LinearLayout vibrate_container, dnd_container, quality_default_container, develop_container;
    /**
     * Icons that setIndicatorDrawable redraws from the stored value after each toggle.
     */
    private ImageButton dragon_indicator, naming_indicator, navigation_indicator, quality_indicator, dnd_indicator, vibrate_indicator, quality_default_indicator, develop_indicator, confirmation_indicator;
    private ImageButton secure_indicator;
    /**
     * A multi-position switch. Its selected position maps to a stored level: position p is stored
     * as p + 1, and 0 is stored for off.
     */
    private Custom_Switch va_level;
    /**
     * A multi-position switch. Its position is mapped to and from a stored interval by
     * getSyncValue.
     */
    private Custom_Switch sync_level;
    private Custom_TextView_Typeface dossier;
    private ImageButton dossier_indicator;

    /**
     * The framework recreates fragments through a public no-argument constructor, so no setup may
     * depend on constructor parameters.
     */
    public Dedicated_Settings_Fragment() {
        // Required empty public constructor
    }

    /**
     * Puts nothing in the fragment's argument bundle; everything shown comes from Settings_Manager
     * at resume time.
     */
    public static Dedicated_Settings_Fragment newInstance() {
        return new Dedicated_Settings_Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set here, before onResume, because setSettingsData and every listener
        // dereference sM.
        sM = Settings_Manager.getInstance();

        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        handing_mode = view.findViewById(R.id.settings_handing_container);

        color_scheme_container = view.findViewById(R.id.settings_scheme_container);
        color_scheme = view.findViewById(R.id.settings_scheme_header);
        color_scheme_blue = view.findViewById(R.id.settings_scheme_blue);
        // The style id is stored as a boxed Integer. setup_ColorScheme unboxes it with (int) for
        // comparison and passes it to setColorScheme, so the stored scheme value is a style
        // resource id.
        color_scheme_blue.setTag(R.style.AppTheme);
        color_scheme_blue_cb = view.findViewById(R.id.settings_scheme_blue_cb);
        color_scheme_green = view.findViewById(R.id.settings_scheme_green);
        color_scheme_green.setTag(R.style.AppThemeGreen);
        color_scheme_green_cb = view.findViewById(R.id.settings_scheme_green_cb);
        color_scheme_orange = view.findViewById(R.id.settings_scheme_orange);
        color_scheme_orange.setTag(R.style.AppThemeOrange);
        color_scheme_orange_cb = view.findViewById(R.id.settings_scheme_orange_cb);
        color_scheme_pink = view.findViewById(R.id.settings_scheme_pink);
        color_scheme_pink.setTag(R.style.AppThemePink);
        color_scheme_pink_cb = view.findViewById(R.id.settings_scheme_pink_cb);

        dragon_container = view.findViewById(R.id.settings_dragon_training_container);
        dragon = view.findViewById(R.id.settings_dragon_training_header);
        dragon_indicator = view.findViewById(R.id.settings_dragon_training_indicator);

        naming_container = view.findViewById(R.id.settings_naming_visibility_container);
        naming = view.findViewById(R.id.settings_naming_visibility_header);
        naming_indicator = view.findViewById(R.id.settings_naming_visibility_indicator);

        navigation_container = view.findViewById(R.id.settings_navigation_visibility_container);
        navigation = view.findViewById(R.id.settings_navigation_visibility_header);
        navigation_indicator = view.findViewById(R.id.settings_navigation_visibility_indicator);

        quality_container = view.findViewById(R.id.settings_quality_visibility_container);
        quality = view.findViewById(R.id.settings_quality_visibility_header);
        quality_indicator = view.findViewById(R.id.settings_quality_visibility_indicator);

        quality_default_container = view.findViewById(R.id.settings_quality_default_container);
        quality_default = view.findViewById(R.id.settings_quality_default_header);
        quality_default_indicator = view.findViewById(R.id.settings_quality_default_indicator);

        develop_container = view.findViewById(R.id.settings_develop_container);
        develop = view.findViewById(R.id.settings_develop_header);
        develop_indicator = view.findViewById(R.id.settings_develop_indicator);

        dnd_container = view.findViewById(R.id.settings_dnd_container);
        dnd = view.findViewById(R.id.settings_dnd_header);
        dnd_indicator = view.findViewById(R.id.settings_dnd_indicator);

        vibrate_container = view.findViewById(R.id.settings_vibrate_container);
        vibrate = view.findViewById(R.id.settings_vibrate_header);
        vibrate_indicator = view.findViewById(R.id.settings_vibrate_indicator);

        notification_visual = view.findViewById(R.id.settings_send_notification_visual);
        notification_sound = view.findViewById(R.id.settings_send_notification_sound);
        notification_haptic = view.findViewById(R.id.settings_send_notification_haptic);

        va_container = view.findViewById(R.id.settings_voice_activation_container);
        va = view.findViewById(R.id.settings_voice_activation_header);
        va_level = view.findViewById(R.id.settings_voice_activation_level);

        sync_container = view.findViewById(R.id.settings_sync_container);
        sync = view.findViewById(R.id.settings_sync_header);
        sync_level = view.findViewById(R.id.settings_sync_level);

        confirmation_container = view.findViewById(R.id.settings_confirmation_container);
        confirmation = view.findViewById(R.id.settings_confirmation_header);
        confirmation_indicator = view.findViewById(R.id.settings_confirmation_indicator);

        secure_container = view.findViewById(R.id.settings_secure_container);
        secure = view.findViewById(R.id.settings_secure_header);
        secure_indicator = view.findViewById(R.id.settings_secure_indicator);

        cleanup_container = view.findViewById(R.id.settings_cleanup_container);
        cleanup = view.findViewById(R.id.settings_cleanup_header);
        cleanup_level = view.findViewById(R.id.settings_cleanup_level);

        dossier_container = view.findViewById(R.id.settings_ose_visibility_container);
        dossier = view.findViewById(R.id.settings_ose_visibility_header);
        dossier_indicator = view.findViewById(R.id.settings_ose_visibility_indicator);

        // These two are looked up here, but only user has a listener attached later.
        user = view.findViewById(R.id.settings_owner_container);
        store = view.findViewById(R.id.settings_store_container);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Because this runs on every resume, values changed while the fragment was paused are
        // shown again. Each setOnClickListener call replaces the previous listener instead of
        // adding another one.
        setSettingsData();
    }

    /**
     * Runs the setup methods one after another. Each one loads its stored value into its views
     * before attaching listeners, so the initial load writes no setting.
     */
    private void setSettingsData() {

        setup_HandingMode();

        setup_ColorScheme();

        setup_Dragon();

        setup_Naming();

        setup_Navigation();

        setup_QualityVisibility();

        setup_QualityDefault();

        setup_Development();

        setup_DND();

        setup_Vibration();

        setup_SendNotification();

        setup_Voice();

        setup_Sync();

        setup_Cleanup();

        setup_Dossier();

        setup_Confirmation();

        setup_Secure();

        // Opens the owner's contact screen through MainActivity. The cast requires the fragment to
        // be hosted by MainActivity, and PersonRepo.getOwnerPerson() is called at click time, not
        // when the listener is set.
        user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).launchContactMask(PersonRepo.getOwnerPerson().getId(), Constants.Contacts.USER_OPTIONS, Constants.Contacts.RETURN_TYPE_NONE);
            }
        });
    }

    /**
     * The listener is cleared before setChecked, so the stored value is loaded while no listener
     * is attached. The toast, the toggle and the activity restart can only come from the listener
     * set afterwards.
     */
    private void setup_HandingMode() {
        handing_mode.setOnCheckedChanged_Listener(null);
        handing_mode.setChecked(sM.isLeftHandedMode());
        handing_mode.setOnCheckedChanged_Listener(new Custom_Switch.onCheckedChanged_Listener() {
            @Override
            public void onCheckedChanged(Custom_TextView_Typeface checkedView, int position, boolean isChecked) {
                // Ignores position and isChecked and flips the stored flag instead. For example, a
                // stored true becomes false, and the toast shows the inactive message.
                boolean active = sM.isLeftHandedMode();
                Toast.makeText(getActivity(), active ? R.string.ca_user_left_handed_control_inactive : R.string.ca_user_left_handed_control_active, Toast.LENGTH_LONG).show();
                sM.setLeftHandedMode(!active); // toggle

                // Sets the same SETT_COLOR_SCHEME + "_TEMP" temporary flag as the color scheme
                // listener. The back stack is then rebuilt with MainActivity beneath a copy of the
                // current activity's intent, so both screens are started again after the new value
                // is saved.
                sM.setTempPref(Settings_Manager.SETT_COLOR_SCHEME + "_TEMP", true);

                // recreate complete backstack
                TaskStackBuilder.create(getActivity())
                        .addNextIntent(new Intent(getActivity(), MainActivity.class))
                        .addNextIntent(getActivity().getIntent())
                        .startActivities();
            }
        });
    }

    private void setup_ColorScheme() {
        // The stored scheme is matched against the four row tags, and only the matching row's box
        // is checked. If no tag matches, no box is checked here. The casts of getChildAt(0)
        // require the CheckBox to remain the first child of each row layout.
        int activeTheme = sM.getColorScheme();

        // initial setup
        if (activeTheme == (int) color_scheme_blue.getTag())
            ((CheckBox) color_scheme_blue.getChildAt(0)).setChecked(true);
        else if (activeTheme == (int) color_scheme_green.getTag())
            ((CheckBox) color_scheme_green.getChildAt(0)).setChecked(true);
        else if (activeTheme == (int) color_scheme_orange.getTag())
            ((CheckBox) color_scheme_orange.getChildAt(0)).setChecked(true);
        else if (activeTheme == (int) color_scheme_pink.getTag())
            ((CheckBox) color_scheme_pink.getChildAt(0)).setChecked(true);

        // One listener serves the header, the four rows and their checkboxes. It first maps the
        // clicked view to one of the four row layouts, then checks only that row's box, saves the
        // row's tag and restarts.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View model) {

                // The branch depends on the clicked view's type. Rows are RelativeLayouts, so they
                // skip both branches and are used as they are. A click on a box toggles that box
                // by itself; for an already checked box this would uncheck it, but the update
                // below checks it again because model then equals its row.
                if (model instanceof Custom_TextView_Typeface) {
                    // Header clicked -> toggle between
                    // blue -> green -> orange -> pink -> blue
                    int colorScheme = sM.getColorScheme();
                    // A header tap moves to the next scheme. For example, a stored green tag makes
                    // the orange row the model, which is then checked, saved and applied. A stored
                    // value that matches none of the four tags falls through to blue.
                    if (colorScheme ==  (int) color_scheme_blue.getTag())
                        model = color_scheme_green;
                    else if (colorScheme == (int) color_scheme_green.getTag())
                        model = color_scheme_orange;
                    else if (colorScheme == (int) color_scheme_orange.getTag())
                        model = color_scheme_pink;
                    else if (colorScheme == (int) color_scheme_pink.getTag())
                        model = color_scheme_blue;
                    else
                        model = color_scheme_blue;

                } else if (model instanceof CheckBox) {
                    // Checkbox clicked -> use corresponding model
                    model = (View) model.getParent();
                }

                // update view depending on clicked model
                ((CheckBox) color_scheme_blue.getChildAt(0)).setChecked(model == color_scheme_blue);
                ((CheckBox) color_scheme_green.getChildAt(0)).setChecked(model == color_scheme_green);
                ((CheckBox) color_scheme_orange.getChildAt(0)).setChecked(model == color_scheme_orange);
                ((CheckBox) color_scheme_pink.getChildAt(0)).setChecked(model == color_scheme_pink);

                // set setting
                sM.setColorScheme((Integer) model.getTag());

                // Sets the same temporary flag as the handedness listener, then the back stack is
                // rebuilt so the screens are started again with the new theme id saved.
                sM.setTempPref(Settings_Manager.SETT_COLOR_SCHEME + "_TEMP", true);

                // recreate complete backstack
                TaskStackBuilder.create(getActivity())
                        .addNextIntent(new Intent(getActivity(), MainActivity.class))
                        .addNextIntent(getActivity().getIntent())
                        .startActivities();
            }
        };

        color_scheme.setOnClickListener(listener);

        color_scheme_blue.setOnClickListener(listener);
        color_scheme_blue_cb.setOnClickListener(listener);

        color_scheme_green.setOnClickListener(listener);
        color_scheme_green_cb.setOnClickListener(listener);

        color_scheme_orange.setOnClickListener(listener);
        color_scheme_orange_cb.setOnClickListener(listener);

        color_scheme_pink.setOnClickListener(listener);
        color_scheme_pink_cb.setOnClickListener(listener);
    }

    /**
     * The icon is fixed because this row starts an action and shows no stored flag.
     */
    private void setup_Dragon() {

        dragon_indicator.setImageResource(R.drawable.ic_sett_dragon_vector);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View model) {

                // Language choices are offered only when isMailDataValid() returns true; otherwise
                // an information dialog is shown instead.
                if (sM.isMailDataValid()) {
                    // The button list is built with a double-brace anonymous ArrayList. The two
                    // language buttons run the same sequence with different file names, and the
                    // third button has no action.
                    Alert_Dialog.showDialog(getParentFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_dragon, R.layout.dialog_info_body, R.string.dialog_msg_dragon_lang, new ArrayList<Basic_Dialog.Button>() {{
                        add(new Basic_Dialog.Button(R.string.dialog_dragon_de, new Runnable() {
                            @Override
                            public void run() {
                                // The file name and the active flag are both stored before
                                // MainActivity.initDragonRecord runs, and this fragment is removed
                                // by TAG in between.
                                sM.setTempPref(GeneralUtils.DRAGON_TRAINING_FILE, "dragon_training_de.pdf");
                                FragmentUtils.remove(getParentFragmentManager(), TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
                                sM.setTempPref(GeneralUtils.DRAGON_TRAINING_ACTIVE, true);
                                ((MainActivity) getContext()).initDragonRecord();
                            }
                        }));
                        add(new Basic_Dialog.Button(R.string.dialog_dragon_en, new Runnable() {
                            @Override
                            public void run() {
                                // Same steps as the previous button; only the stored file name
                                // differs.
                                sM.setTempPref(GeneralUtils.DRAGON_TRAINING_FILE, "dragon_training_en.pdf");
                                FragmentUtils.remove(getParentFragmentManager(), TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
                                sM.setTempPref(GeneralUtils.DRAGON_TRAINING_ACTIVE, true);
                                ((MainActivity) getContext()).initDragonRecord();
                            }
                        }));
                        // Passes a null Runnable, so choosing this button changes no setting.
                        add(new Basic_Dialog.Button(R.string.dialog_cancel, null));
                    }}));
                } else {
                    // Without valid mail data, only a dialog with a single OK button is shown, and
                    // no preference is written.
                    Alert_Dialog.showDialog(getParentFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_dragon, R.layout.dialog_info_body, R.string.dialog_msg_invalid_mail_data, new ArrayList<Basic_Dialog.Button>() {{
                        add(new Basic_Dialog.Button(R.string.dialog_ok, null));
                    }}));
                }
            }
        };

        // The container, header and icon share one listener, so a tap on any part of the row
        // starts the same dialog.
        dragon_container.setOnClickListener(listener);
        dragon.setOnClickListener(listener);
        dragon_indicator.setOnClickListener(listener);
    }

    /**
     * A plain toggle. The indicator is drawn from the SETT_NAMING_BUTTON_VISIBILITY key, while the
     * listener reads the flag through isNamingButtonVisible. Both must refer to the same stored
     * value for the icon to follow the toggle.
     */
    private void setup_Naming() {
        setIndicatorDrawable(naming_indicator, Settings_Manager.SETT_NAMING_BUTTON_VISIBILITY, R.drawable.ic_channel_sign_vector_active, R.drawable.ic_channel_sign_vector_inactive);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View model) {

                // The toast is chosen from the old value. If active is true, the inactive message
                // is shown, because the flag is about to be written as false.
                boolean active = sM.isNamingButtonVisible();
                Toast.makeText(getActivity(), active ? R.string.ca_user_naming_inactive : R.string.ca_user_naming_active, Toast.LENGTH_LONG).show();
                sM.setNamingButtonVisible(!active); // toggle

                setIndicatorDrawable(naming_indicator, Settings_Manager.SETT_NAMING_BUTTON_VISIBILITY, R.drawable.ic_channel_sign_vector_active, R.drawable.ic_channel_sign_vector_inactive);
            }
        };

        naming_container.setOnClickListener(listener);
        naming.setOnClickListener(listener);
        naming_indicator.setOnClickListener(listener);
    }

    /**
     * Same toggle pattern as setup_Naming, keyed by SETT_NAVIGATION_BUTTON_VISIBILITY.
     */
    private void setup_Navigation() {
        setIndicatorDrawable(navigation_indicator, Settings_Manager.SETT_NAVIGATION_BUTTON_VISIBILITY, R.drawable.ic_channel_sign_vector_active, R.drawable.ic_channel_sign_vector_inactive);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View model) {

                boolean active = sM.isNavigationButtonVisible();
                Toast.makeText(getActivity(), active ? R.string.ca_user_navigation_inactive : R.string.ca_user_navigation_active, Toast.LENGTH_LONG).show();
                sM.setNavigationButtonVisible(!active); // toggle

                setIndicatorDrawable(navigation_indicator, Settings_Manager.SETT_NAVIGATION_BUTTON_VISIBILITY, R.drawable.ic_channel_sign_vector_active, R.drawable.ic_channel_sign_vector_inactive);
            }
        };

        navigation_container.setOnClickListener(listener);
        navigation.setOnClickListener(listener);
        navigation_indicator.setOnClickListener(listener);
    }

    /**
     * Besides user taps, this listener also runs when setup_QualityDefault calls
     * quality_container.performClick().
     */
    private void setup_QualityVisibility() {
        setIndicatorDrawable(quality_indicator, Settings_Manager.SETT_QUALITY_BUTTON_VISIBILITY, R.drawable.ic_channel_sign_vector_active, R.drawable.ic_channel_sign_vector_inactive);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View model) {

                boolean active = sM.isQualityButtonVisible();
                Toast.makeText(getActivity(), active ? R.string.ca_user_quality_inactive : R.string.ca_user_quality_active, Toast.LENGTH_LONG).show();
                sM.setQualityButtonVisible(!active); // toggle

                setIndicatorDrawable(quality_indicator, Settings_Manager.SETT_QUALITY_BUTTON_VISIBILITY, R.drawable.ic_channel_sign_vector_active, R.drawable.ic_channel_sign_vector_inactive);
            }
        };

        quality_container.setOnClickListener(listener);
        quality.setOnClickListener(listener);
        quality_indicator.setOnClickListener(listener);
    }

    private void setup_QualityDefault() {
        setIndicatorDrawable(quality_default_indicator, Settings_Manager.SETT_QUALITY_DEFAULT, R.drawable.ic_channel_sign_vector_active, R.drawable.ic_channel_sign_vector_inactive);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View model) {

                // Example: active is false and the quality button is visible. setAlwaysHD(true)
                // runs, then performClick runs the visibility listener, which shows its own toast,
                // stores false and redraws the quality icon, so two toasts appear. Switching
                // always-HD off leaves the visibility setting unchanged.
                boolean active = sM.isAlwaysHD();
                Toast.makeText(getActivity(), active ? R.string.ca_user_quality_default_inactive : R.string.ca_user_quality_default_active, Toast.LENGTH_LONG).show();
                sM.setAlwaysHD(!active); // toggle

                setIndicatorDrawable(quality_default_indicator, Settings_Manager.SETT_QUALITY_DEFAULT, R.drawable.ic_channel_sign_vector_active, R.drawable.ic_channel_sign_vector_inactive);
                // always HD now on -> hide the quality button if it is still shown
                if (!active && sM.isQualityButtonVisible())
                    quality_container.performClick();
            }
        };

        quality_default_container.setOnClickListener(listener);
        quality_default.setOnClickListener(listener);
        quality_default_indicator.setOnClickListener(listener);
    }

    /**
     * Same toggle pattern, written as a lambda and keyed by SETT_CONFIRM_SENDING.
     */
    private void setup_Confirmation() {
        setIndicatorDrawable(confirmation_indicator, Settings_Manager.SETT_CONFIRM_SENDING, R.drawable.ic_channel_sign_vector_active, R.drawable.ic_channel_sign_vector_inactive);

        View.OnClickListener listener = model -> {

            boolean active = sM.isConfirmSendingActive();
            Toast.makeText(getActivity(), active ? R.string.ca_user_notification_cofirmation_inactive : R.string.ca_user_notification_cofirmation_active, Toast.LENGTH_LONG).show();
            sM.setConfirmSending(!active); // toggle

            setIndicatorDrawable(confirmation_indicator, Settings_Manager.SETT_CONFIRM_SENDING, R.drawable.ic_channel_sign_vector_active, R.drawable.ic_channel_sign_vector_inactive);
        };

        confirmation_container.setOnClickListener(listener);
        confirmation.setOnClickListener(listener);
        confirmation_indicator.setOnClickListener(listener);
    }

    private void setup_Secure() {
        // ic_baseline_lock_24 is shown while SETT_SECURE_APP is true, and ic_baseline_lock_open_24
        // while it is false.
        setIndicatorDrawable(secure_indicator, Settings_Manager.SETT_SECURE_APP, R.drawable.ic_baseline_lock_24, R.drawable.ic_baseline_lock_open_24);

        View.OnClickListener listener = model -> {

            // Enabling is refused while biometrics are not enabled. checkBiometricFeatureState is
            // called instead, no toast is shown and the stored flag stays false, so a later tap is
            // needed. When active is true the else branch runs, so disabling is never blocked.
            boolean active = sM.isSecureAppActive();

            // enabling requires biometrics to be set up first
            if (!active && !BiometricHelper.getInstance().isBiometricFeatureEnabled())
                BiometricHelper.getInstance().checkBiometricFeatureState(getContext());
            else {
                Toast.makeText(getActivity(), active ? R.string.ca_user_notification_secure_inactive : R.string.ca_user_notification_secure_active, Toast.LENGTH_LONG).show();
                sM.setSecureApp(!active); // toggle
                setIndicatorDrawable(secure_indicator, Settings_Manager.SETT_SECURE_APP, R.drawable.ic_baseline_lock_24, R.drawable.ic_baseline_lock_open_24);
            }
        };

        secure_container.setOnClickListener(listener);
        secure.setOnClickListener(listener);
        secure_indicator.setOnClickListener(listener);

        // The row is hidden only when the biometric feature is unavailable. If it is available but
        // not enabled, the row stays visible and the listener above handles that case. Hiding
        // happens after the listeners are attached.
        if(!BiometricHelper.getInstance().isBiometricFeatureAvailable()) {
            secure_container.setVisibility(View.GONE);
        }
    }

    /**
     * Outside internal builds, the row is hidden and no indicator or listener is set.
     */
    private void setup_Development() {
        // hidden development button
        boolean devVisible = GeneralUtils.isInternalBuild();
        if (!devVisible)
            develop_container.setVisibility(View.GONE);
        else
        {
            setIndicatorDrawable(develop_indicator, Settings_Manager.SETT_DEVELOP, R.drawable.ic_sett_develop_vector_active, R.drawable.ic_sett_develop_vector_inactive);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View model) {

                    boolean active = sM.isDevelopmentActive();
                    // Unlike the other toggles, this one shows no toast.
                    sM.setDevelopmentActive(!active); // toggle
                    setIndicatorDrawable(develop_indicator, Settings_Manager.SETT_DEVELOP, R.drawable.ic_sett_develop_vector_active, R.drawable.ic_sett_develop_vector_inactive);
                }
            };

            develop_container.setOnClickListener(listener);
            develop.setOnClickListener(listener);
            develop_indicator.setOnClickListener(listener);
        }
    }

    /**
     * The indicator and listener are set only on devices with telephony; on other devices only the
     * row is hidden.
     */
    private void setup_DND() {
        // hidden on devices without telephony
        if (GeneralUtils.hasFeature(getContext(), PackageManager.FEATURE_TELEPHONY)) {
            setIndicatorDrawable(dnd_indicator, Settings_Manager.SETT_DND, R.drawable.ic_channel_sign_vector_active, R.drawable.ic_channel_sign_vector_inactive);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View model) {

                    // If the permission is missing, activateDND only starts the permission request
                    // and leaves the value behind isDoNotDisturbActive unchanged, so the redraw
                    // shows the same icon as before.
                    activateDND(sM, getActivity());
                    setIndicatorDrawable(dnd_indicator, Settings_Manager.SETT_DND, R.drawable.ic_channel_sign_vector_active, R.drawable.ic_channel_sign_vector_inactive);
                    }
            };

            dnd_container.setOnClickListener(listener);
            dnd.setOnClickListener(listener);
            dnd_indicator.setOnClickListener(listener);
        } else
            dnd_container.setVisibility(View.GONE);
    }

    /**
     * Public and static, so it can be called with any Activity and settings instance without this
     * fragment. It toggles the do-not-disturb flag only when the phone-state permission is already
     * held; otherwise it hands off to PermissionUtil with the PHONE request and changes nothing.
     */
    public static void activateDND(Settings_Manager sM, Activity act) {

        // if permission not given -> request
        String[] permissionRequired = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE};
        if (PermissionUtil.hasSelfPermission(act, permissionRequired))
            sM.setDoNotDisturbActive(!sM.isDoNotDisturbActive()); // toggle
        else
            PermissionUtil.handlePermissionRequest(act, PermissionUtil.PHONE);
    }

    /**
     * Same toggle pattern keyed by SETT_VIBRATE, using its own active and inactive vibration
     * icons.
     */
    public void setup_Vibration() {
        setIndicatorDrawable(vibrate_indicator, Settings_Manager.SETT_VIBRATE, R.drawable.ic_sett_vibrate_vector_active, R.drawable.ic_sett_vibrate_vector_inactive);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View model) {

                boolean active = sM.isVibrationActive();
                Toast.makeText(getActivity(), active ? R.string.ca_user_vibrate_control_inactive : R.string.ca_user_vibrate_control_active, Toast.LENGTH_LONG).show();
                sM.setVibrationActive(!active); // toggle
                setIndicatorDrawable(vibrate_indicator, Settings_Manager.SETT_VIBRATE, R.drawable.ic_sett_vibrate_vector_active, R.drawable.ic_sett_vibrate_vector_inactive);
            }
        };

        vibrate_container.setOnClickListener(listener);
        vibrate.setOnClickListener(listener);
        vibrate_indicator.setOnClickListener(listener);
    }

    /**
     * Three separate flags. Each listener flips one flag and restyles only its own view, so any
     * combination of the three can be on.
     */
    private void setup_SendNotification() {

        setIndicatorBackground(notification_visual, Settings_Manager.SETT_NOTIFICATION_VISUAL);
        setIndicatorBackground(notification_sound, Settings_Manager.SETT_NOTIFICATION_SOUND);
        setIndicatorBackground(notification_haptic, Settings_Manager.SETT_NOTIFICATION_HAPTIC);

        notification_visual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean active = sM.isNotificationVisualActive();
                Toast.makeText(getActivity(), active ? R.string.ca_user_notification_visual_inactive : R.string.ca_user_notification_visual_active, Toast.LENGTH_LONG).show();
                sM.setNotificationVisualActive(!active); // toggle

                setIndicatorBackground(notification_visual, Settings_Manager.SETT_NOTIFICATION_VISUAL);
            }
        });

        notification_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean active = sM.isNotificationSoundActive();
                Toast.makeText(getActivity(), active ? R.string.ca_user_notification_sound_inactive : R.string.ca_user_notification_sound_active, Toast.LENGTH_LONG).show();
                sM.setNotificationSoundActive(!active); // toggle

                setIndicatorBackground(notification_sound, Settings_Manager.SETT_NOTIFICATION_SOUND);
            }
        });

        notification_haptic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean active = sM.isNotificationHapticActive();
                Toast.makeText(getActivity(), active ? R.string.ca_user_notification_haptic_inactive : R.string.ca_user_notification_haptic_active, Toast.LENGTH_LONG).show();
                sM.setNotificationHapticActive(!active); // toggle

                setIndicatorBackground(notification_haptic, Settings_Manager.SETT_NOTIFICATION_HAPTIC);
            }
        });
    }

    private void setup_Voice() {
        // A stored level of 0 means off, and levels 1 and up map to positions 0 and up, so level -
        // 1 is passed. For example, level 2 selects position 1, and level 0 passes -1, the same
        // value getSyncValue and getCleanupValue return for an unknown stored value.
        va_level.setCheckedBtn(sM.getVoiceActLevel() - 1);
        va_level.setOnCheckedChanged_Listener(new Custom_Switch.onCheckedChanged_Listener() {
            @Override
            public void onCheckedChanged(Custom_TextView_Typeface checkedView, int position, boolean isChecked) {
                // Position p is stored as p + 1, which keeps 0 free as the off value.
                if (isChecked)
                    sM.setVoiceActLevel(position + 1);
                else
                    sM.setVoiceActLevel(0);
            }
        });

        // A header or container tap turns the switch off (storing 0) or back on at its current
        // element; for example, element 2 stores level 3. The level is written here directly as
        // well, so the result is the same whether or not setChecked and setUnchecked also notify
        // the listener above.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View model) {
                if (va_level.isChecked()) {
                    va_level.setUnchecked();
                    sM.setVoiceActLevel(0);
                } else {
                    va_level.setChecked();
                    sM.setVoiceActLevel(va_level.getCheckedElement() + 1);
                }
            }
        };

        va.setOnClickListener(listener);
        va_container.setOnClickListener(listener);
    }

    private void setup_Sync() {
        // The initial position comes from the reverse mapping in getSyncValue(false). A stored
        // interval other than 2, 5 or 10, including 0 for off, gives -1.
        sync_level.setCheckedBtn(getSyncValue(false));
        sync_level.setOnCheckedChanged_Listener(new Custom_Switch.onCheckedChanged_Listener() {
            @Override
            public void onCheckedChanged(Custom_TextView_Typeface checkedView, int position, boolean isChecked) {
                // The stored interval is taken from the switch's checked element through
                // getSyncValue(true), not from the position argument.
                if (isChecked)
                    sM.setSyncInterval(getSyncValue(true));
                else
                    sM.setSyncInterval(0);
            }
        });

        // Same on/off header behaviour as setup_Voice. Turning the switch back on stores the
        // interval mapped from its current element.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View model) {
                if (sync_level.isChecked()) {
                    sync_level.setUnchecked();
                    sM.setSyncInterval(0);
                } else {
                    sync_level.setChecked();
                    sM.setSyncInterval(getSyncValue(true));
                }
            }
        };

        sync.setOnClickListener(listener);
        sync_container.setOnClickListener(listener);
    }

    // maps switch position <-> sync interval
    private int getSyncValue(boolean fromControl) {
        // With fromControl true, element 0, 1 or 2 maps to interval 2, 5 or 10, and anything else
        // maps to 0 (off). With fromControl false, stored 2, 5 or 10 maps back to position 0, 1 or
        // 2, and anything else to -1. Example: a stored 5 selects position 1, and choosing
        // position 2 later stores 10. Both tables must be changed together, or a saved interval
        // will not show on reload.
        if (fromControl) {
            switch (sync_level.getCheckedElement()) {
                case 0:
                    return 2;
                case 1:
                    return 5;
                case 2:
                    return 10;
                default:
                    return 0;
            }
        } else {
            // The off value 0 is not listed, so it maps to -1 here.
            switch (sM.getSyncInterval()) {
                case 2:
                    return 0;
                case 5:
                    return 1;
                case 10:
                    return 2;
                default:
                    return -1;
            }
        }
    }

    /**
     * Same structure as setup_Sync, using getCleanupValue and setCleanInterval. A stored interval
     * of 0, or any value other than 5, 10 or 15, passes -1.
     */
    private void setup_Cleanup() {
        cleanup_level.setCheckedBtn(getCleanupValue(false));
        cleanup_level.setOnCheckedChanged_Listener(new Custom_Switch.onCheckedChanged_Listener() {
            @Override
            public void onCheckedChanged(Custom_TextView_Typeface checkedView, int position, boolean isChecked) {
                if (isChecked)
                    sM.setCleanInterval(getCleanupValue(true));
                else
                    sM.setCleanInterval(0);
            }
        });

        // A header or container tap turns cleanup off by storing 0, or turns it back on with the
        // interval mapped from the switch's current element.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View model) {

                if (cleanup_level.isChecked()) {
                    cleanup_level.setUnchecked();
                    sM.setCleanInterval(0);
                } else {
                    cleanup_level.setChecked();
                    sM.setCleanInterval(getCleanupValue(true));
                }
            }
        };

        cleanup.setOnClickListener(listener);
        cleanup_container.setOnClickListener(listener);
    }

    // maps switch position <-> cleanup interval
    private int getCleanupValue(boolean fromControl) {
        // With fromControl true, element 0, 1 or 2 maps to interval 5, 10 or 15, and anything else
        // to 0 (off). With fromControl false, stored 5, 10 or 15 maps back to position 0, 1 or 2,
        // and anything else to -1. Example: a stored 15 selects position 2. The two tables must
        // stay mirror images.
        if (fromControl) {
            switch (cleanup_level.getCheckedElement()) {
                case 0:
                    return 5;
                case 1:
                    return 10;
                case 2:
                    return 15;
                default:
                    return 0;
            }
        } else {
            switch (sM.getCleanInterval()) {
                case 5:
                    return 0;
                case 10:
                    return 1;
                case 15:
                    return 2;
                default:
                    return -1;
            }
        }
    }

    /**
     * Same toggle pattern keyed by SETT_DOSSIER_BUTTON_VISIBILITY, using the ic_hut_200x200 icons
     * for the active and inactive states.
     */
    private void setup_Dossier() {
        setIndicatorDrawable(dossier_indicator, Settings_Manager.SETT_DOSSIER_BUTTON_VISIBILITY, R.drawable.ic_hut_200x200, R.drawable.ic_hut_200x200_inactive);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View model) {

                boolean active = sM.isDossierButtonVisible();
                Toast.makeText(getActivity(), active ? R.string.ca_user_dossier_inactive : R.string.ca_user_dossier_active, Toast.LENGTH_LONG).show();
                sM.setDossierButtonVisible(!active); // toggle

                setIndicatorDrawable(dossier_indicator, Settings_Manager.SETT_DOSSIER_BUTTON_VISIBILITY, R.drawable.ic_hut_200x200, R.drawable.ic_hut_200x200_inactive);
            }
        };

        dossier_container.setOnClickListener(listener);
        dossier.setOnClickListener(listener);
        dossier_indicator.setOnClickListener(listener);
    }

    /**
     * Styles a text toggle from the boolean stored under key: active selector with white bold text
     * when it is true, inactive selector with black normal text when it is false. getContext() is
     * used for the colors, so call this only while the fragment is attached.
     */
    private void setIndicatorBackground(Custom_TextView_Typeface indicator, String key) {
        if (sM.getSettingPref(key)) {
            indicator.setBackgroundResource(R.drawable.custom_switch_control_active_selector);
            indicator.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            indicator.setTypeface(null, Typeface.BOLD);
        } else {
            indicator.setBackgroundResource(R.drawable.custom_switch_control_inactive_selector);
            indicator.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            indicator.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Every icon toggle uses this. The listeners call it after writing, so the icon shows the
     * value read back under key, which works only if key is the one the matching setter writes.
     */
    public void setIndicatorDrawable(ImageButton indicator, String key, int active_res, int inactive_res) {
        if (sM.getSettingPref(key))
            indicator.setImageResource(active_res);
        else
            indicator.setImageResource(inactive_res);
    }
}
