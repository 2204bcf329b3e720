/*
 * Settings page of the contact form: each control shows a stored setting and writes changes back
 * through the host activity's utils object. onCreateView inflates the layout, looks up the views
 * and attaches listeners to the three level switches. onResume then fills every control from the
 * stored values, so the page is refreshed each time it comes back. Most public manage methods
 * toggle one boolean setting, show a toast naming the new state, write the inverted value and
 * redraw the matching indicator. Sync and cleanup levels are stored as interval numbers and mapped
 * to switch positions by getSyncValue and getCleanupValue.
 */
package de.dorrotix.dictanet_1.activities.contact_activity.fragments;

import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import de.dorrotix.components.Custom_Switch;
import de.dorrotix.components.Custom_Switch_Binary;
import de.dorrotix.components.Custom_TextView_Typeface;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Form_Activity;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Form_Activity_Utils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;

public class Settings_Fragment extends Contact_Activity_Fragments{

    /**
     * Taken from the host activity in onCreateView; every setting read and write goes through it,
     * so the manage methods need the view to have been created first.
     */
    private Contact_Form_Activity_Utils utils;

    // Elements
    private ImageButton dragon_indicator;
    private ImageButton debug_indicator;
    private ImageButton develop_indicator;
    private ImageButton dnd_indicator;
    private ImageButton vibrate_indicator;
    private Custom_Switch va_level;
    private Custom_Switch sync_level;
    private Custom_Switch cleanup_level;
    private Custom_TextView_Typeface notification_visual;
    private Custom_TextView_Typeface notification_sound;
    private Custom_TextView_Typeface notification_haptic;
    private LinearLayout develop_container;
    private LinearLayout dnd_container;
    /**
     * Its listener is detached while setSettingsData loads the stored value, so restoring the
     * position does not toggle the setting.
     */
    private Custom_Switch_Binary handing_mode;


    public static Settings_Fragment newInstance() {
        return new Settings_Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast requires the host to be a Contact_Form_Activity; any other host throws
        // ClassCastException.
        utils = ((Contact_Form_Activity)getActivity()).utils;

        // Inflate the layout for this fragment
        ScrollView root = (ScrollView) inflater.inflate(R.layout.contact_activity_data_form_body_settings, container, false);

        // get elements from view
        // Left/Right hand mode switch
        handing_mode = root.findViewById(R.id.settings_handing_container);
        // Drawable buttons
        dragon_indicator = root.findViewById(R.id.settings_dragon_training_indicator);
        debug_indicator = root.findViewById(R.id.settings_debug_indicator);
        // Hidden if not an internal build
        develop_container = root.findViewById(R.id.settings_develop_container);
        develop_indicator = root.findViewById(R.id.settings_develop_indicator);
        // Hidden if no telephony feature
        dnd_container = root.findViewById(R.id.settings_dnd_container);
        dnd_indicator = root.findViewById(R.id.settings_dnd_indicator);
        vibrate_indicator = root.findViewById(R.id.settings_vibrate_switch);
        // Levels
        va_level = root.findViewById(R.id.settings_voice_activation_level);
        // A true flag stores the checked element index plus one, so index 0 is stored as 1 and a
        // stored 0 means off; a false flag stores 0.
        va_level.setOnCheckedChanged_Listener(new Custom_Switch.onCheckedChanged_Listener() {
            @Override
            public void onCheckedChanged(Custom_TextView_Typeface checkedTextView, int id, boolean fromCode) {
                if(fromCode){
                    utils.setSettingsValueInt(Settings_Manager.SETT_VOICE_ACT, id+1);
                }else {
                    utils.setSettingsValueInt(Settings_Manager.SETT_VOICE_ACT, 0);
                }
            }
        });
        sync_level = root.findViewById(R.id.settings_sync_level);
        // A true flag stores the interval mapped from the checked element, e.g. element 1 gives 5;
        // a false flag stores 0.
        sync_level.setOnCheckedChanged_Listener(new Custom_Switch.onCheckedChanged_Listener() {
            @Override
            public void onCheckedChanged(Custom_TextView_Typeface checkedTextView, int id, boolean fromCode) {
                if(fromCode){
                    utils.setSettingsValueInt(Settings_Manager.SETT_SYNC_INTERVAL, getSyncValue(true));
                }else {
                    utils.setSettingsValueInt(Settings_Manager.SETT_SYNC_INTERVAL, 0);
                }
            }
        });
        cleanup_level = root.findViewById(R.id.settings_cleanup_level);
        // Same pattern with the cleanup mapping, e.g. element 2 gives 15.
        cleanup_level.setOnCheckedChanged_Listener(new Custom_Switch.onCheckedChanged_Listener() {
            @Override
            public void onCheckedChanged(Custom_TextView_Typeface checkedTextView, int id, boolean fromCode) {
                if(fromCode){
                    utils.setSettingsValueInt(Settings_Manager.SETT_CLEAN_INTERVAL, getCleanupValue(true));
                }else {
                    utils.setSettingsValueInt(Settings_Manager.SETT_CLEAN_INTERVAL, 0);
                }
            }
        });
        // Notifications
        notification_visual = root.findViewById(R.id.settings_send_notification_visual);
        notification_sound = root.findViewById(R.id.settings_send_notification_sound);
        notification_haptic = root.findViewById(R.id.settings_send_notification_haptic);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Values are loaded here rather than in onCreateView, so the controls show the stored
        // settings again each time the page resumes.
        setSettingsData();
    }

    /**
     * Copies every stored setting into its control. The voice level is passed as the stored value
     * minus one, so a stored 0 gives -1, the same value the interval mappings return for no match.
     * The develop and DND rows are hidden when the internal build or telephony feature is absent,
     * and their indicators are set only when shown.
     */
    private void setSettingsData() {
        // Left/right indicator
        // Remove listener to prevent call
        handing_mode.setOnCheckedChanged_Listener(null);
        // Save value without trigger the listener
        handing_mode.setChecked(((Contact_Form_Activity)getActivity()).utils.getSettingsValueBool(Settings_Manager.SETT_LEFT_HANDED));
        // Add listener
        handing_mode.setOnCheckedChanged_Listener(new Custom_Switch.onCheckedChanged_Listener() {
            @Override
            public void onCheckedChanged(Custom_TextView_Typeface checkedTextView, int id, boolean fromCode) {
                // The switch arguments are ignored; manageLeftHanded inverts the stored value.
                manageLeftHanded();
            }
        });

        // Drawable buttons
        dragon_indicator.setImageResource(R.drawable.ic_sett_dragon_vector);

        // Image indicators get their active or inactive drawable from the stored boolean whose key
        // is passed.
        utils.setIndicatorDrawable(debug_indicator, Settings_Manager.SETT_DEBUG_MODE, R.drawable.ic_channel_sign_vector_active, R.drawable.ic_channel_sign_vector_inactive);


        // Only show the develop mode, if the internal feature is on
        if(!GeneralUtils.isInternalBuild()){
            // Hiding the whole container removes the row, and the develop indicator is then never
            // drawn.
            develop_container.setVisibility(View.GONE);
        }else{
            // Develop mode
            utils.setIndicatorDrawable(develop_indicator, Settings_Manager.SETT_DEVELOP, R.drawable.ic_sett_develop_vector_active, R.drawable.ic_sett_develop_vector_inactive);
        }

        // Only show DND button, if there is a telephone
        if(!GeneralUtils.hasFeature(getContext(), PackageManager.FEATURE_TELEPHONY)){
            dnd_container.setVisibility(View.GONE);
        }else{
            // Silent mode
            utils.setIndicatorDrawable(dnd_indicator, Settings_Manager.SETT_DND, R.drawable.ic_channel_sign_vector_active, R.drawable.ic_channel_sign_vector_inactive);
        }

        // Vibrate mode
        utils.setIndicatorDrawable(vibrate_indicator, Settings_Manager.SETT_VIBRATE, R.drawable.ic_sett_vibrate_vector_active, R.drawable.ic_sett_vibrate_vector_inactive);

        // Levels
        // VA
        va_level.setCheckedBtn(((Contact_Form_Activity)getActivity()).utils.getSettingsValueInt(Settings_Manager.SETT_VOICE_ACT)-1);
        // Sync
        sync_level.setCheckedBtn(getSyncValue(false));
        // Clean
        cleanup_level.setCheckedBtn(getCleanupValue(false));
        // Notifications
        setIndicatorBackground(notification_visual, Settings_Manager.SETT_NOTIFICATION_VISUAL);
        setIndicatorBackground(notification_sound, Settings_Manager.SETT_NOTIFICATION_SOUND);
        // Notification controls are text views, styled by setIndicatorBackground rather than given
        // a drawable.
        setIndicatorBackground(notification_haptic, Settings_Manager.SETT_NOTIFICATION_HAPTIC);
    }



    /**
     * Manages the voice activation level
     */
    public void manageVoice(){
        // The switch state decides the direction: checked turns off and stores 0; unchecked turns
        // on and stores the checked element plus one, the same encoding as the listener set in
        // onCreateView.
        if(va_level.isChecked()){
            // Reset the level if it will be switched off
            va_level.setUnchecked();
            utils.setSettingsValueInt(Settings_Manager.SETT_VOICE_ACT, 0);
        }else {
            // Activate the level
            va_level.setChecked();
            utils.setSettingsValueInt(Settings_Manager.SETT_VOICE_ACT, va_level.getCheckedElement()+1);
        }
    }

    /**
     * Manages the auto sync interval
     */
    public void manageSync(){
        // Same toggle for sync: unchecking stores 0, checking stores the interval mapped from the
        // checked element.
        if(sync_level.isChecked()){
            sync_level.setUnchecked();
            utils.setSettingsValueInt(Settings_Manager.SETT_SYNC_INTERVAL, 0);
        }else {
            sync_level.setChecked();
            utils.setSettingsValueInt(Settings_Manager.SETT_SYNC_INTERVAL, getSyncValue(true));
        }
    }

    // Maps between the checked switch element and the stored interval value
    private int getSyncValue(boolean fromSwitch){
        // With fromSwitch, element 0, 1 or 2 becomes interval 2, 5 or 10 and anything else 0
        // (off). Without it the stored interval is turned back into an element, e.g. stored 5
        // gives 1, and any other value, including 0, gives -1.
        if(fromSwitch) {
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
        }else{
            switch (utils.getSettingsValueInt(Settings_Manager.SETT_SYNC_INTERVAL)) {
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
     * Manages the automatic cleanup
     */
    public void manageClean(){
        // Same toggle for cleanup, storing 0 when switched off.
        if(cleanup_level.isChecked()){
            cleanup_level.setUnchecked();
            utils.setSettingsValueInt(Settings_Manager.SETT_CLEAN_INTERVAL, 0);
        }else {
            cleanup_level.setChecked();
            utils.setSettingsValueInt(Settings_Manager.SETT_CLEAN_INTERVAL, getCleanupValue(true));
        }
    }

    // Maps between the checked switch element and the stored interval value
    private int getCleanupValue(boolean fromSwitch){
        // Mirrors getSyncValue with intervals 5, 10 and 15; e.g. element 0 stores 5, stored 15
        // gives element 2 and stored 0 gives -1.
        if(fromSwitch) {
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
        }else{
            switch (utils.getSettingsValueInt(Settings_Manager.SETT_CLEAN_INTERVAL)) {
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
     * Manages if the user is left or right handed
     */
    public void manageLeftHanded(){
        // Toggles from the stored value, not from the switch position; the toast names the new
        // state before it is written.
        boolean isLeft = utils.getSettingsValueBool(Settings_Manager.SETT_LEFT_HANDED);
        Toast.makeText(getActivity(), isLeft? R.string.ca_user_left_handed_control_inactive: R.string.ca_user_left_handed_control_active, Toast.LENGTH_LONG).show();
        utils.setSettingsValueBool(Settings_Manager.SETT_LEFT_HANDED, !isLeft);
    }


    /**
     * Manages debug mode
     */
    public void manageDebug(){
        // Read, announce the new state, write the inverse, then redraw; setIndicatorDrawable is
        // passed the setting key rather than a value, so the write has to come before it or the
        // old state would be drawn.
        boolean isActive = utils.getSettingsValueBool(Settings_Manager.SETT_DEBUG_MODE);
        Toast.makeText(getActivity(), isActive? R.string.ca_user_debugging_inactive: R.string.ca_user_debugging_active, Toast.LENGTH_LONG).show();
        utils.setSettingsValueBool(Settings_Manager.SETT_DEBUG_MODE, !isActive);
        utils.setIndicatorDrawable(debug_indicator, Settings_Manager.SETT_DEBUG_MODE, R.drawable.ic_channel_sign_vector_active, R.drawable.ic_channel_sign_vector_inactive);
    }

    /**
     * Manages develop mode
     */
    public void manageDevelop(){
        // Same toggle as debug mode but without a toast.
        boolean isActive = utils.getSettingsValueBool(Settings_Manager.SETT_DEVELOP);
        utils.setSettingsValueBool(Settings_Manager.SETT_DEVELOP, !isActive);
        utils.setIndicatorDrawable(develop_indicator, Settings_Manager.SETT_DEVELOP, R.drawable.ic_sett_develop_vector_active, R.drawable.ic_sett_develop_vector_inactive);
    }


    /**
     * Manages do not disturb option
     */
    public void manageDoNotDisturb(){
        // Toggles DND silently, like develop mode.
        boolean isActive = utils.getSettingsValueBool(Settings_Manager.SETT_DND);
        utils.setSettingsValueBool(Settings_Manager.SETT_DND, !isActive);
        utils.setIndicatorDrawable(dnd_indicator, Settings_Manager.SETT_DND, R.drawable.ic_channel_sign_vector_active, R.drawable.ic_channel_sign_vector_inactive);
    }

    /**
     * Manages vibrating
     */
    public void manageVibration(){
        // Toast, write and redraw in the same order as manageDebug.
        boolean isActive = utils.getSettingsValueBool(Settings_Manager.SETT_VIBRATE);
        Toast.makeText(getActivity(), isActive? R.string.ca_user_vibrate_control_inactive: R.string.ca_user_vibrate_control_active, Toast.LENGTH_LONG).show();
        utils.setSettingsValueBool(Settings_Manager.SETT_VIBRATE, !isActive);
        utils.setIndicatorDrawable(vibrate_indicator, Settings_Manager.SETT_VIBRATE, R.drawable.ic_sett_vibrate_vector_active, R.drawable.ic_sett_vibrate_vector_inactive);
    }

    /**
     * Manages the haptic notification
     */
    public void manageSendNotificationHaptic(){
        // The notification toggles redraw their text control with setIndicatorBackground instead
        // of an image drawable, again after the write.
        boolean isActive = utils.getSettingsValueBool(Settings_Manager.SETT_NOTIFICATION_HAPTIC);
        Toast.makeText(getActivity(), isActive? R.string.ca_user_notification_haptic_inactive: R.string.ca_user_notification_haptic_active, Toast.LENGTH_LONG).show();
        utils.setSettingsValueBool(Settings_Manager.SETT_NOTIFICATION_HAPTIC, !isActive);
        setIndicatorBackground(notification_haptic, Settings_Manager.SETT_NOTIFICATION_HAPTIC);
    }


    /**
     * Manages the sound notification
     */
    public void manageSendNotificationSound(){
        boolean isActive = utils.getSettingsValueBool(Settings_Manager.SETT_NOTIFICATION_SOUND);
        Toast.makeText(getActivity(), isActive? R.string.ca_user_notification_sound_inactive: R.string.ca_user_notification_sound_active, Toast.LENGTH_LONG).show();
        utils.setSettingsValueBool(Settings_Manager.SETT_NOTIFICATION_SOUND, !isActive);
        setIndicatorBackground(notification_sound, Settings_Manager.SETT_NOTIFICATION_SOUND);
    }

    /**
     * Manages the visual notification
     */
    public void manageSendNotificationVisual(){
        boolean isActive = utils.getSettingsValueBool(Settings_Manager.SETT_NOTIFICATION_VISUAL);
        Toast.makeText(getActivity(), isActive? R.string.ca_user_notification_visual_inactive: R.string.ca_user_notification_visual_active, Toast.LENGTH_LONG).show();
        utils.setSettingsValueBool(Settings_Manager.SETT_NOTIFICATION_VISUAL, !isActive);
        setIndicatorBackground(notification_visual, Settings_Manager.SETT_NOTIFICATION_VISUAL);
    }

    /**
     * Styles a text control from a boolean setting: true gives the active selector with white bold
     * text, false the inactive selector with black normal text.
     */
    private void setIndicatorBackground(Custom_TextView_Typeface ref, String setting){
        if(utils.getSettingsValueBool(setting)){
            ref.setBackgroundResource(R.drawable.custom_switch_control_active_selector);
            ref.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            ref.setTypeface(null, Typeface.BOLD);
        }else{
            ref.setBackgroundResource(R.drawable.custom_switch_control_inactive_selector);
            ref.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            ref.setTypeface(null, Typeface.NORMAL);
        }
    }
}
