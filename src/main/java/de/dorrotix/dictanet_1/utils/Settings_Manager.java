/*
 * Keeps the app's persisted settings and status flags in the default SharedPreferences and offers
 * a typed getter and setter for each one. One instance is created by initializeInstance with a
 * Context and then fetched through getInstance, which returns null before that call. Every key is
 * the fully qualified class name plus a suffix, and each getter supplies its own default when the
 * key is absent, so after clearData every value falls back to those defaults. Most writes use
 * apply, so later reads see the new value at once while the disk write happens in the background.
 * Some keys take an underscore-and-suffix variant, and lists are stored as their toString text and
 * parsed back on read.
 */
package de.dorrotix.dictanet_1.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;

import java.util.ArrayList;
import java.util.Arrays;

public class Settings_Manager
{
    /**
     * Class name used as the common prefix of every key below, so all keys this class writes share
     * one namespace inside the default preferences file.
     */
    private static final String TAG = Settings_Manager.class.getName();

    /**
     * Instance key fields are read only inside this class; changing any suffix text makes already
     * stored values unreachable, and the matching getter then returns its default.
     */
    private final String STATE_UPDATE_VERSION = TAG + ".STATE_UPDATE_VERSION";
    private final String STATE_TERMS_ACCEPTED = TAG + ".STATE_TERMS_ACCEPTED";
    private final String STATE_DEVICE_ID = TAG + ".STATE_DEVICE_ID";
    private final String DROPBOX_KEY = TAG + ".DROPBOX_KEY";
    private final String DROPBOX_USERNAME = TAG + ".DROPBOX_USERNAME";
    private final String STATUS_MAIL_SERVER_CHECK = TAG + ".STATUS_MAIL_SERVER_CHECK";
    private final String STATUS_SHOW_RECORD_OPTIONS = TAG + ".STATUS_SHOW_RECORD_OPTIONS";
	// Dragon training
    private final String STATUS_DRAGON_TRAINING_DE = TAG + ".STATUS_DRAGON_TRAINING_DE";
    /**
     * The DE and EN groups each keep three separate values: a trained flag, an active flag and an
     * error code string.
     */
    private final String STATUS_DRAGON_TRAINING_DE_ACTIVE = TAG + ".STATUS_DRAGON_TRAINING_DE_ACTIVE";
    private final String STATUS_DRAGON_TRAINING_DE_ERROR = TAG + ".STATUS_DRAGON_TRAINING_DE_ERROR";
    private final String STATUS_DRAGON_TRAINING_EN = TAG + ".STATUS_DRAGON_TRAINING_EN";
    private final String STATUS_DRAGON_TRAINING_EN_ACTIVE = TAG + ".STATUS_DRAGON_TRAINING_EN_ACTIVE";
    private final String STATUS_DRAGON_TRAINING_EN_ERROR = TAG + ".STATUS_DRAGON_TRAINING_EN_ERROR";
    private final String STATUS_VALID_RMO = TAG + ".STATUS_VALID_RMO";
    private final String STATUS_OSE_TRIAL = TAG + ".STATUS_OSE_TRIAL";
	private final String STATUS_DSGVO = TAG + ".STATUS_DSGVO";
    private final String STATUS_ABO_LICENCE = TAG + ".STATUS_ABO_LICENCE";
    private final String STATUS_RECEIVER_LIST = TAG + ".STATUS_RECEIVER_LIST";
    private final String SETT_SPEAKER = TAG + ".SETT_SPEAKER";

    /**
     * Public keys let other code address the same preferences directly, for example through
     * showInfoOn, getSettingPref or the temp-pref methods, so their text must stay in step with
     * the getters here.
     */
    public static final String SETT_GESTURES = Settings_Manager.class.getName() + ".SETT_GESTURES";
    public static final String SETT_VOICE_ACT = Settings_Manager.class.getName() + ".SETT_VOICE_ACT";
    public static final String SETT_DEBUG_MODE = Settings_Manager.class.getName() + ".SETT_DEBUG_MODE";
    public static final String SETT_VALID_ABO = Settings_Manager.class.getName() + ".SETT_VALID_ABO";
    public static final String SETT_SYNC_INTERVAL = Settings_Manager.class.getName() + ".SETT_SYNC_INTERVAL";
    public static final String SETT_CLEAN_INTERVAL = Settings_Manager.class.getName() + ".SETT_CLEAN_INTERVAL";
    public static final String SETT_VIBRATE = Settings_Manager.class.getName() + ".SETT_VIBRATE";
    public static final String SETT_DEVELOP = Settings_Manager.class.getName() + ".SETT_DEVELOP";
    public static final String SETT_DND = Settings_Manager.class.getName() + ".SETT_DND";
    public static final String SETT_LEFT_HANDED = Settings_Manager.class.getName() + ".SETT_LEFT_HANDED";
    public static final String SETT_COLOR_SCHEME = Settings_Manager.class.getName() + ".SETT_COLOR_SCHEME";
    public static final String SETT_NOTIFICATION_VISUAL = Settings_Manager.class.getName() + ".SETT_NOTIFICATION_VISUAL";
    public static final String SETT_NOTIFICATION_SOUND = Settings_Manager.class.getName() + ".SETT_NOTIFICATION_SOUND";
    public static final String SETT_NOTIFICATION_HAPTIC = Settings_Manager.class.getName() + ".SETT_NOTIFICATION_HAPTIC";
    private static final String SETT_USER_VISIBILITY = Settings_Manager.class.getName() + ".SETT_USER_VISIBILITY";
    private static final String SETT_OSE_CONTACT_VISIBILITY = Settings_Manager.class.getName() + ".SETT_OSE_CONTACT_VISIBILITY";
    public static final String SETT_NAMING_BUTTON_VISIBILITY = Settings_Manager.class.getName() + ".SETT_NAMING_BUTTON_VISIBILITY";
    public static final String SETT_NAVIGATION_BUTTON_VISIBILITY = Settings_Manager.class.getName() + ".SETT_NAVIGATION_BUTTON_VISIBILITY";
    public static final String SETT_QUALITY_BUTTON_VISIBILITY = Settings_Manager.class.getName() + ".SETT_QUALITY_BUTTON_VISIBILITY";
    public static final String SETT_QUALITY_DEFAULT = Settings_Manager.class.getName() + ".SETT_QUALITY_DEFAULT";
    private static final String SETT_TOUCH_DISABLED = Settings_Manager.class.getName() + ".SETT_TOUCH_DISABLED";
    /**
     * The constant is named DOSSIER but its stored key text ends in SETT_OSE_BUTTON_VISIBILITY;
     * values already saved live under that text, so it must stay unchanged for them to be read
     * back.
     */
    public static final String SETT_DOSSIER_BUTTON_VISIBILITY = Settings_Manager.class.getName() + ".SETT_OSE_BUTTON_VISIBILITY";
    public static final String SETT_CONFIRM_SENDING = Settings_Manager.class.getName() + ".SETT_CONFIRM_SENDING";
    public static final String SETT_SECURE_APP = Settings_Manager.class.getName() + ".SETT_SECURE_APP";
    private static final String SETT_SHOW_DOC_DROPBOX = Settings_Manager.class.getName() + ".SETT_SHOW_DOC_DROPBOX";
	
    /**
     * The first two keys also act as bases for numbered variants: setMailDataValid(int, boolean)
     * and isCommChannelMailActive(int) append an underscore and a number to them.
     */
    public static final String COMM_CH_MAIL_DATA_VALID = Settings_Manager.class.getName() + ".COMM_CH_MAIL_DATA_VALID";
    public static final String COMM_CH_MAIL_ACTIVE = Settings_Manager.class.getName() + ".COMM_CH_MAIL_ACTIVE";
    public static final String COMM_CH_FTP_ACTIVE = Settings_Manager.class.getName() + ".COMM_CH_FTP_ACTIVE";


    /**
     * STATUS_ABO_CHECK holds a long; the three STATUS_RMO_DATA keys double as the Bundle keys
     * returned by getRMOData, so callers read that Bundle with these same constants.
     */
    public static final String STATUS_ABO_CHECK = Settings_Manager.class.getName() + ".STATUS_ABO_CHECK";
    public static final String STATUS_CONTACTS_MODE = Settings_Manager.class.getName() + ".STATUS_CONTACTS_MODE";
    public static final String STATUS_RMO_DATA_1 = Settings_Manager.class.getName() + ".STATUS_RMO_DATA_1";
    public static final String STATUS_RMO_DATA_2 = Settings_Manager.class.getName() + ".STATUS_RMO_DATA_2";
    public static final String STATUS_RMO_DATA_3 = Settings_Manager.class.getName() + ".STATUS_RMO_DATA_3";
    public static final String STATUS_DRAG_BUTTON_ORDER_LEFT = Settings_Manager.class.getName() + ".STATUS_DRAG_BUTTON_ORDER_LEFT";
    public static final String STATUS_DRAG_BUTTON_ORDER_RIGHT = Settings_Manager.class.getName() + ".STATUS_DRAG_BUTTON_ORDER_RIGHT";

    /**
     * Each INFO_ON key is a boolean read by showInfoOn with default true; manageInfoOn sets most
     * of them together, but not the three 30_DAY_TRIAL keys or INFO_ON_MAIN_SCREEN_GENERAL.
     */
    public static final String INFO_ON_SOUND_QUALITY_CHANGED = Settings_Manager.class.getName() + ".INFO_ON_SOUND_QUALITY_CHANGED";
    public static final String INFO_ON_MISSING_TRANSPORT = Settings_Manager.class.getName() + ".INFO_ON_MISSING_TRANSPORT";
    public static final String INFO_ON_CONTACTS_SCREEN = Settings_Manager.class.getName() + ".INFO_ON_CONTACTS_SCREEN";
    public static final String INFO_ON_MAIN_SCREEN = Settings_Manager.class.getName() + ".INFO_ON_MAIN_SCREEN";
    public static final String INFO_ON_CONTACT_ADDING = Settings_Manager.class.getName() + ".INFO_ON_CONTACT_ADDING";
    public static final String INFO_ON_SCLIP = Settings_Manager.class.getName() + ".INFO_ON_SCLIP";
    public static final String INFO_ON_ATTACH = Settings_Manager.class.getName() + ".INFO_ON_ATTACH";
    public static final String INFO_ON_DOCUMENTS = Settings_Manager.class.getName() + ".INFO_ON_DOCUMENTS";
    public static final String INFO_ON_GESTURE = Settings_Manager.class.getName() + ".INFO_ON_GESTURE";
    public static final String INFO_ON_ATTACHMENT = Settings_Manager.class.getName() + ".INFO_ON_ATTACHMENT";
    public static final String INFO_ON_GOOGLE_SEARCH = Settings_Manager.class.getName() + ".INFO_ON_GOOGLE_SEARCH";
    public static final String INFO_ON_OWNER = Settings_Manager.class.getName() + ".INFO_ON_OWNER";
    public static final String INFO_ON_30_DAY_TRIAL = Settings_Manager.class.getName() + ".INFO_ON_30_DAY_TRIAL";
    public static final String INFO_ON_30_DAY_TRIAL_10 = Settings_Manager.class.getName() + ".INFO_ON_30_DAY_TRIAL_10";
    public static final String INFO_ON_30_DAY_TRIAL_29 = Settings_Manager.class.getName() + ".INFO_ON_30_DAY_TRIAL_29";
    public static final String INFO_ON_OSE_BTN = Settings_Manager.class.getName() + ".INFO_ON_OSE_BTN";
    public static final String INFO_ON_MAIL_LARGE_FILES = Settings_Manager.class.getName() + ".INFO_ON_MAIL_LARGE_FILES";
    public static final String INFO_ON_REC_BTN = Settings_Manager.class.getName() + ".INFO_ON_REC_BTN";
    public static final String INFO_ON_MAIN_SCREEN_KRYPT = Settings_Manager.class.getName() + ".INFO_ON_MAIN_SCREEN_KRYPT";
    public static final String INFO_ON_MAIN_SCREEN_KRYPT_MAIL = Settings_Manager.class.getName() + ".INFO_ON_MAIN_SCREEN_KRYPT_MAIL";
    public static final String INFO_ON_MAIN_SCREEN_NAV_CONTACT = Settings_Manager.class.getName() + ".INFO_ON_MAIN_SCREEN_NAV_CONTACT";
    public static final String INFO_ON_MODE_SWITCH = Settings_Manager.class.getName() + ".INFO_ON_MODE_SWITCH";
    public static final String INFO_ON_WRITE_MAIL = Settings_Manager.class.getName() + ".INFO_ON_WRITE_MAIL";
    public static final String INFO_ON_SCLIP_REPLY_TEXT = Settings_Manager.class.getName() + ".INFO_ON_SCLIP_REPLY_TEXT";
    public static final String INFO_ON_SCLIP_REPLY_VOICE = Settings_Manager.class.getName() + ".INFO_ON_SCLIP_REPLY_VOICE";
    public static final String INFO_ON_SCLIP_DOCUMENTS = Settings_Manager.class.getName() + ".INFO_ON_SCLIP_DOCUMENTS";
    public static final String INFO_ON_MAIN_SCREEN_GENERAL = Settings_Manager.class.getName() + ".INFO_ON_MAIN_SCREEN_GENERAL";
    public static final String INFO_ON_ATTACH_ICON = Settings_Manager.class.getName() + ".INFO_ON_ATTACH_ICON";

    /**
     * Single shared instance, set once by initializeInstance and null until then.
     */
    private static Settings_Manager instance;

    /**
     * Backing store for every getter and setter; assigned only in the constructor.
     */
    private SharedPreferences preferences;

    /**
     * Returns null if initializeInstance has not been called yet, so code that runs early must
     * make sure initialization happened first.
     */
    public static Settings_Manager getInstance()
    {
        return instance;
    }

    /**
     * Creates the instance only on the first call; later calls are ignored, so the preferences
     * object stays the one obtained from the Context passed first.
     */
    public static void initializeInstance(final Context appCtx)
    {
        if (instance == null)
        {
            instance = new Settings_Manager(appCtx);
        }
    }

    /**
     * Private so instances come only from initializeInstance; opens the default SharedPreferences
     * of the given Context.
     */
    private Settings_Manager(final Context appCtx)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(appCtx);
    }

    /**
     * Removes every key in the default preferences file, not only keys with this class's prefix;
     * afterwards each getter returns its default and getDeviceID generates a fresh ID on its next
     * call.
     */
    public void clearData()
    {
        preferences.edit().clear().apply();
    }

    /**
     * True when the default preferences hold at least one key of any name; directly after
     * clearData it returns false.
     */
    public boolean dataExist()
    {
        return preferences.getAll().size() != 0;
    }

    /**
     * Reads an int under a literal key distinct from STATE_UPDATE_VERSION, so setUpdateVersion
     * does not affect this result; an absent key reads as 0 and gives false, and only a stored
     * value of 2 or more gives true.
     */
    boolean updateAllowed()
    {
        return preferences.getInt("de.dorrotix.sclipbase.utils.Settings_Manager.UPDATE_VERSION", 0) >= 2;
    }

    /**
     * Returns 62 when no version has been stored, so a fresh install reports 62 until
     * setUpdateVersion writes another value.
     */
    int getUpdateVersion()
    {
        return preferences.getInt(STATE_UPDATE_VERSION, 62);
    }

    /**
     * Writes the value that getUpdateVersion reads; it leaves the key read by updateAllowed
     * untouched.
     */
    void setUpdateVersion(final int updateVersion)
    {
        preferences.edit().putInt(STATE_UPDATE_VERSION, updateVersion).apply();
    }

    public boolean isTermsAccepted()
    {
        return preferences.getBoolean(STATE_TERMS_ACCEPTED, false);
    }

    public void setTermsAccepted(final boolean accepted)
    {
        preferences.edit().putBoolean(STATE_TERMS_ACCEPTED, accepted).apply();
    }

    /**
     * Creates the device ID lazily: the first call finds no stored value, generates one and
     * persists it through setDeviceID, and every later call returns that stored string until the
     * data is cleared.
     */
    public String getDeviceID()
    {
        final String id = preferences.getString(STATE_DEVICE_ID, null);

        // The generated GUID text is stored without its first character; setDeviceID returns its
        // argument, which becomes the result of this call.
        return (id == null)? setDeviceID(WFFile.generateGUID().substring(1)) : id;
    }

    /**
     * Overwrites any existing ID and returns the same string, so getDeviceID can store and return
     * in one expression.
     */
    public String setDeviceID(final String deviceID)
    {
        preferences.edit().putString(STATE_DEVICE_ID, deviceID).apply();

        return deviceID;
    }

    public boolean isGesturesActive()
    {
        return preferences.getBoolean(SETT_GESTURES, false);
    }

    public void setGesturesActive(final boolean active)
    {
        preferences.edit().putBoolean(SETT_GESTURES, active).apply();
    }

    /**
     * Returns 0 when no level was stored; the setter stores any int unchanged.
     */
    public int getVoiceActLevel()
    {
        return preferences.getInt(SETT_VOICE_ACT, 0);
    }

    public void setVoiceActLevel(final int voiceActLevel)
    {
        preferences.edit().putInt(SETT_VOICE_ACT, voiceActLevel).apply();
    }

    public boolean isDebugActive()
    {
        return preferences.getBoolean(SETT_DEBUG_MODE, false);
    }

    public void setDebugActive(final boolean active)
    {
        preferences.edit().putBoolean(SETT_DEBUG_MODE, active).apply();
    }

    public boolean isAboValid()
    {
        return preferences.getBoolean(SETT_VALID_ABO, false);
    }

    public void setAboValid(final boolean valid)
    {
        preferences.edit().putBoolean(SETT_VALID_ABO, valid).apply();
    }

    /**
     * Per-item flag stored under SETT_VALID_ABO plus an underscore and s, so s "x" reads the key
     * ending in "SETT_VALID_ABO_x"; it is separate from the unsuffixed flag of the no-argument
     * overload, and a null s becomes the text "null" inside the key.
     */
    public boolean isAboValid(final String s)
    {
        return preferences.getBoolean(SETT_VALID_ABO + '_' + s, false);
    }

    /**
     * Writes the same suffixed key that isAboValid(String) reads and leaves the unsuffixed flag
     * unchanged.
     */
    public void setAboValid(final String s, final boolean valid)
    {
        preferences.edit().putBoolean(SETT_VALID_ABO + '_' + s, valid).apply();
    }

    /**
     * Returns 2 when unset; the setter stores any int without range checks.
     */
    public int getSyncInterval()
    {
        return preferences.getInt(SETT_SYNC_INTERVAL, 2);
    }

    public void setSyncInterval(final int interval)
    {
        preferences.edit().putInt(SETT_SYNC_INTERVAL, interval).apply();
    }

    /**
     * Returns 10 when unset; the setter stores any int without range checks.
     */
    public int getCleanInterval()
    {
        return preferences.getInt(SETT_CLEAN_INTERVAL, 10);
    }

    public void setCleanInterval(final int interval)
    {
        preferences.edit().putInt(SETT_CLEAN_INTERVAL, interval).apply();
    }

    public boolean isVibrationActive()
    {
        return preferences.getBoolean(SETT_VIBRATE, false);
    }

    public void setVibrationActive(final boolean active)
    {
        preferences.edit().putBoolean(SETT_VIBRATE, active).apply();
    }

    public boolean isDevelopmentActive()
    {
        return preferences.getBoolean(SETT_DEVELOP, false);
    }

    public void setDevelopmentActive(final boolean active)
    {
        preferences.edit().putBoolean(SETT_DEVELOP, active).apply();
    }

    public boolean isDoNotDisturbActive()
    {
        return preferences.getBoolean(SETT_DND, false);
    }

    public void setDoNotDisturbActive(final boolean active)
    {
        preferences.edit().putBoolean(SETT_DND, active).apply();
    }

    /**
     * Visual and haptic notifications default to on, while sound defaults to off.
     */
    public boolean isNotificationVisualActive()
    {
        return preferences.getBoolean(SETT_NOTIFICATION_VISUAL, true);
    }

    public void setNotificationVisualActive(final boolean active)
    {
        preferences.edit().putBoolean(SETT_NOTIFICATION_VISUAL, active).apply();
    }

    public boolean isNotificationSoundActive()
    {
        return preferences.getBoolean(SETT_NOTIFICATION_SOUND, false);
    }

    public void setNotificationSoundActive(final boolean active)
    {
        preferences.edit().putBoolean(SETT_NOTIFICATION_SOUND, active).apply();
    }

    public boolean isNotificationHapticActive()
    {
        return preferences.getBoolean(SETT_NOTIFICATION_HAPTIC, true);
    }

    public void setNotificationHapticActive(final boolean active)
    {
        preferences.edit().putBoolean(SETT_NOTIFICATION_HAPTIC, active).apply();
    }

    public boolean isTouchDisabled()
    {
        return preferences.getBoolean(SETT_TOUCH_DISABLED, false);
    }

    public void setTouchDisabled(final boolean active)
    {
        preferences.edit().putBoolean(SETT_TOUCH_DISABLED, active).apply();
    }

    /**
     * Defaults to visible when never set.
     */
    public boolean isDocBoxDropboxVisible()
    {
        return preferences.getBoolean(SETT_SHOW_DOC_DROPBOX, true);
    }

    public void setDocBoxDropboxVisible(final boolean visible)
    {
        preferences.edit().putBoolean(SETT_SHOW_DOC_DROPBOX, visible).apply();
    }

    public boolean isLeftHandedMode()
    {
        return preferences.getBoolean(SETT_LEFT_HANDED, false);
    }

    public void setLeftHandedMode(final boolean active)
    {
        preferences.edit().putBoolean(SETT_LEFT_HANDED, active).apply();
    }

    /**
     * The stored value is a style resource ID; R.style.AppTheme is returned when none was stored.
     */
    public int getColorScheme()
    {
        return preferences.getInt(SETT_COLOR_SCHEME, R.style.AppTheme);
    }

    public void setColorScheme(final int scheme)
    {
        preferences.edit().putInt(SETT_COLOR_SCHEME, scheme).apply();
    }

    /**
     * User visibility defaults to hidden, while OSE contact visibility defaults to shown.
     */
    public boolean isUserVisible()
    {
        return preferences.getBoolean(SETT_USER_VISIBILITY, false);
    }

    public void setUserVisible(final boolean visible)
    {
        preferences.edit().putBoolean(SETT_USER_VISIBILITY, visible).apply();
    }

    public boolean isOSEContactVisible()
    {
        return preferences.getBoolean(SETT_OSE_CONTACT_VISIBILITY, true);
    }

    public void setOSEContactVisible(final boolean visible)
    {
        preferences.edit().putBoolean(SETT_OSE_CONTACT_VISIBILITY, visible).apply();
    }

    public boolean isDossierButtonVisible()
    {
        return preferences.getBoolean(SETT_DOSSIER_BUTTON_VISIBILITY, false);
    }

    public void setDossierButtonVisible(final boolean visible)
    {
        preferences.edit().putBoolean(SETT_DOSSIER_BUTTON_VISIBILITY, visible).apply();
    }

    public boolean isNamingButtonVisible()
    {
        return preferences.getBoolean(SETT_NAMING_BUTTON_VISIBILITY, true);
    }

    public void setNamingButtonVisible(final boolean visible)
    {
        preferences.edit().putBoolean(SETT_NAMING_BUTTON_VISIBILITY, visible).apply();
    }

    public boolean isNavigationButtonVisible()
    {
        return preferences.getBoolean(SETT_NAVIGATION_BUTTON_VISIBILITY, true);
    }

    public void setNavigationButtonVisible(final boolean visible)
    {
        preferences.edit().putBoolean(SETT_NAVIGATION_BUTTON_VISIBILITY, visible).apply();
    }

    public boolean isQualityButtonVisible()
    {
        return preferences.getBoolean(SETT_QUALITY_BUTTON_VISIBILITY, false);
    }

    public void setQualityButtonVisible(final boolean visible)
    {
        preferences.edit().putBoolean(SETT_QUALITY_BUTTON_VISIBILITY, visible).apply();
    }

    /**
     * Defaults to true; getSettingPref applies the same default when asked for
     * SETT_QUALITY_DEFAULT.
     */
    public boolean isAlwaysHD()
    {
        return preferences.getBoolean(SETT_QUALITY_DEFAULT, true);
    }

    public void setAlwaysHD(final boolean value)
    {
        preferences.edit().putBoolean(SETT_QUALITY_DEFAULT, value).apply();
    }

    public boolean isConfirmSendingActive()
    {
        return preferences.getBoolean(SETT_CONFIRM_SENDING, false);
    }

    public void setConfirmSending(final boolean confirm)
    {
        preferences.edit().putBoolean(SETT_CONFIRM_SENDING, confirm).apply();
    }

    public boolean isSecureAppActive()
    {
        return preferences.getBoolean(SETT_SECURE_APP, false);
    }

    public void setSecureApp(final boolean secure) {  preferences.edit().putBoolean(SETT_SECURE_APP, secure).apply(); }

    public boolean isMailDataValid()
    {
        return preferences.getBoolean(COMM_CH_MAIL_DATA_VALID, false);
    }

    /**
     * num -1 selects the unsuffixed key shared with setMailDataValid(boolean) and isMailDataValid;
     * any other number appends an underscore and that number, so num 2 writes
     * COMM_CH_MAIL_DATA_VALID + "_2".
     */
    public void setMailDataValid(final int num, final boolean valid)
    {
        if (num == -1)
            preferences.edit().putBoolean(COMM_CH_MAIL_DATA_VALID, valid).apply();
        else
            preferences.edit().putBoolean(COMM_CH_MAIL_DATA_VALID + '_' + num, valid).apply();
    }

    public void setMailDataValid(final boolean valid)
    {
        preferences.edit().putBoolean(COMM_CH_MAIL_DATA_VALID, valid).apply();
    }

    /**
     * Same key scheme as setMailDataValid(int, boolean): -1 reads the plain COMM_CH_MAIL_ACTIVE
     * key, identical to the no-argument overload, and 3 reads COMM_CH_MAIL_ACTIVE + "_3"; any
     * absent key reads as false.
     */
    public boolean isCommChannelMailActive(final int num)
    {
        if (num == -1)
            return preferences.getBoolean(COMM_CH_MAIL_ACTIVE, false);
        else
            return preferences.getBoolean(COMM_CH_MAIL_ACTIVE + '_' + num, false);
    }

    public boolean isCommChannelMailActive()
    {
        return preferences.getBoolean(COMM_CH_MAIL_ACTIVE, false);
    }

    public void setCommChannelMailActive(final boolean active)
    {
        preferences.edit().putBoolean(COMM_CH_MAIL_ACTIVE, active).apply();
    }

    public boolean isCommChannelFTPActive()
    {
        return preferences.getBoolean(COMM_CH_FTP_ACTIVE, false);
    }

    public void setCommChannelFTPActive(final boolean active)
    {
        preferences.edit().putBoolean(COMM_CH_FTP_ACTIVE, active).apply();
    }

    /**
     * Returns null, not an empty string, when no key is stored, so a null check detects a missing
     * key.
     */
    public String getDropboxKey()
    {
        return preferences.getString(DROPBOX_KEY, null);
    }

    public void setDropboxKey(final String key)
    {
        preferences.edit().putString(DROPBOX_KEY, key).apply();
    }

    /**
     * Returns an empty string when unset, unlike getDropboxKey, which returns null.
     */
    public String getDropboxName()
    {
        return preferences.getString(DROPBOX_USERNAME, "");
    }

    public void setDropboxName(final String name)
    {
        preferences.edit().putString(DROPBOX_USERNAME, name).apply();
    }

    /**
     * Returns 0 when no time was ever stored; the long is kept exactly as passed to the setter.
     */
    public long getLastCheckMailServer()
    {
        return preferences.getLong(STATUS_MAIL_SERVER_CHECK, 0);
    }

    public void setLastCheckMailServer(final long timeInMillis)
    {
        preferences.edit().putLong(STATUS_MAIL_SERVER_CHECK, timeInMillis).apply();
    }

    /**
     * Returns 0 when unset; the setter stores any long unchanged.
     */
    public long getNextCheckAbo()
    {
        return preferences.getLong(STATUS_ABO_CHECK, 0L);
    }

    public void setNextCheckAbo(final long timeInMillis)
    {
        preferences.edit().putLong(STATUS_ABO_CHECK, timeInMillis).apply();
    }

    /**
     * Defaults to visible when never set.
     */
    public boolean isRecordOptionsVisible()
    {
        return preferences.getBoolean(STATUS_SHOW_RECORD_OPTIONS, true);
    }

    public void setRecordOptionsVisible(final boolean visible)
    {
        preferences.edit().putBoolean(STATUS_SHOW_RECORD_OPTIONS, visible).apply();
    }

    public boolean hasValidRMO()
    {
        return preferences.getBoolean(STATUS_VALID_RMO, false);
    }

    public void setValidRMO(final boolean valid)
    {
        preferences.edit().putBoolean(STATUS_VALID_RMO, valid).apply();
    }

    /**
     * Builds a new Bundle on each call holding the three stored strings under the same constants
     * used as preference keys; a missing value comes back as an empty string, never null.
     */
    public Bundle getRMOData()
    {
        final Bundle bundle = new Bundle();

        bundle.putString(STATUS_RMO_DATA_1, preferences.getString(STATUS_RMO_DATA_1, ""));
        bundle.putString(STATUS_RMO_DATA_2, preferences.getString(STATUS_RMO_DATA_2, ""));
        bundle.putString(STATUS_RMO_DATA_3, preferences.getString(STATUS_RMO_DATA_3, ""));

        return  bundle;
    }

    /**
     * All three strings go through one editor and are applied in turn; getRMOData returns them
     * under the matching constants. Passing null for a value makes putString remove that key,
     * which getRMOData then reports as an empty string.
     */
    public void setRMOData(final String rmoData1, final String rmoData2, final String rmoData3)
    {
        final SharedPreferences.Editor preferencesEditor = preferences.edit();

        preferencesEditor.putString(STATUS_RMO_DATA_1, rmoData1).apply();
        preferencesEditor.putString(STATUS_RMO_DATA_2, rmoData2).apply();
        preferencesEditor.putString(STATUS_RMO_DATA_3, rmoData3).apply();
    }

    /**
     * Parses the text written by setDragButtonOrderLeft, which is ArrayList.toString such as "[a,
     * b, c]": brackets and every space are removed, giving "a,b,c", then it splits on commas into
     * [a, b, c]; an absent key gives an empty list.
     */
    public ArrayList<String> getDragButtonOrderLeft()
    {
        String orderStr = preferences.getString(STATUS_DRAG_BUTTON_ORDER_LEFT, null);
        ArrayList<String> orderArray = new ArrayList<>();

        if (orderStr != null)
        {
            // replace and replaceAll remove every occurrence, so entries that contained spaces
            // come back with them removed, and entries that contained commas come back split into
            // several.
            orderStr = orderStr.replace("[", "");
            orderStr = orderStr.replace("]", "");
            orderStr = orderStr.replaceAll(" ", "");

            // Wrapped in a new ArrayList because Arrays.asList is fixed-size; a stored empty list
            // "[]" becomes "" and splits into a one-element list holding an empty string, not an
            // empty list.
            orderArray = new ArrayList<>(Arrays.asList(orderStr.split(",")));
        }

        return orderArray;
    }

    /**
     * Stores the list's toString text, which the getter parses back; a null list throws
     * NullPointerException here.
     */
    public void setDragButtonOrderLeft(final ArrayList<String> order)
    {
        preferences.edit().putString(STATUS_DRAG_BUTTON_ORDER_LEFT, order.toString()).apply();
    }

    /**
     * Same parsing as getDragButtonOrderLeft, against the right-hand key.
     */
    public ArrayList<String> getDragButtonOrderRight()
    {
        String orderStr = preferences.getString(STATUS_DRAG_BUTTON_ORDER_RIGHT, null);
        ArrayList<String> orderArray = new ArrayList<>();

        if (orderStr != null)
        {
            orderStr = orderStr.replace("[", "");
            orderStr = orderStr.replace("]", "");
            orderStr = orderStr.replaceAll(" ", "");

            orderArray = new ArrayList<>(Arrays.asList(orderStr.split(",")));
        }

        return orderArray;
    }

    /**
     * Mirror of setDragButtonOrderLeft for the right-hand key.
     */
    public void setDragButtonOrderRight(final ArrayList<String> order)
    {
        preferences.edit().putString(STATUS_DRAG_BUTTON_ORDER_RIGHT, order.toString()).apply();
    }

    /**
     * Returns 3 when no mode was stored; the setter stores any int unchanged.
     */
    public int getContactsMode()
    {
        return preferences.getInt(STATUS_CONTACTS_MODE, 3);
    }

    public void setContactsMode(final int mode)
    {
        preferences.edit().putInt(STATUS_CONTACTS_MODE, mode).apply();
    }

    /**
     * Returns 0 when no trial date was stored; the long is kept exactly as passed in.
     */
    public long getOSETrialDate()
    {
        return preferences.getLong(STATUS_OSE_TRIAL, 0L);
    }

    public void setOSETrialDate(final long date)
    {
        preferences.edit().putLong(STATUS_OSE_TRIAL, date).apply();
    }

    public boolean hasDragonTrainingDE()
    {
        return preferences.getBoolean(STATUS_DRAGON_TRAINING_DE, false);
    }

    public void setDragonTrainingDE(final boolean trained)
    {
        preferences.edit().putBoolean(STATUS_DRAGON_TRAINING_DE, trained).apply();
    }

    public boolean isDragonTrainingDEActive()
    {
        return preferences.getBoolean(STATUS_DRAGON_TRAINING_DE_ACTIVE, false);
    }

    public void setDragonTrainingDEActive(final boolean active)
    {
        preferences.edit().putBoolean(STATUS_DRAGON_TRAINING_DE_ACTIVE, active).apply();
    }

    public String getDragonTrainingDEError()
    {
        // Returns "0" (OSE_Fragment.StatusCode.C0, no error) when no code has been stored.
        return preferences.getString(STATUS_DRAGON_TRAINING_DE_ERROR, "0");
    }

    /**
     * Stores the error code string as given; getDragonTrainingDEError reads it back.
     */
    public void setDragonTrainingDEError(final String error)
    {
        preferences.edit().putString(STATUS_DRAGON_TRAINING_DE_ERROR, error).apply();
    }

    public boolean hasDragonTrainingEN()
    {
        return preferences.getBoolean(STATUS_DRAGON_TRAINING_EN, false);
    }

    public void setDragonTrainingEN(final boolean trained)
    {
        preferences.edit().putBoolean(STATUS_DRAGON_TRAINING_EN, trained).apply();
    }

    public boolean isDragonTrainingENActive()
    {
        return preferences.getBoolean(STATUS_DRAGON_TRAINING_EN_ACTIVE, false);
    }

    public void setDragonTrainingENActive(final boolean active)
    {
        preferences.edit().putBoolean(STATUS_DRAGON_TRAINING_EN_ACTIVE, active).apply();
    }

    public String getDragonTrainingENError()
    {
        // Returns "0" (OSE_Fragment.StatusCode.C0, no error) when no code has been stored.
        return preferences.getString(STATUS_DRAGON_TRAINING_EN_ERROR, "0");
    }

    /**
     * Stores the error code string as given; getDragonTrainingENError reads it back.
     */
    public void setDragonTrainingENError(final String error)
    {
        preferences.edit().putString(STATUS_DRAGON_TRAINING_EN_ERROR, error).apply();
    }

    public boolean isSpeakerActive()
    {
        return preferences.getBoolean(SETT_SPEAKER, false);
    }

    public void setSpeakerActive(final boolean active)
    {
        preferences.edit().putBoolean(SETT_SPEAKER, active).apply();
    }

    public ArrayList<String> getReceiverList()
    {
        // Same List.toString form and parsing as getDragButtonOrderLeft; an absent key gives an
        // empty list.
        String listStr = preferences.getString(STATUS_RECEIVER_LIST, null);
        if (listStr == null)
            return new ArrayList<>();
        // A stored empty list "[]" still parses to a single empty-string entry, because splitting
        // "" yields one element.
        return new ArrayList<>(Arrays.asList(listStr.replace("[", "").replace("]", "").replaceAll(" ", "").split(",")));
    }

    /**
     * Entries must not contain commas, and any spaces inside them are lost when getReceiverList
     * reads them back.
     */
    public void setReceiverList(final ArrayList<String> receivers)
    {
        preferences.edit().putString(STATUS_RECEIVER_LIST, receivers.toString()).apply();
    }

    /**
     * Returns 0 when unset; the setter stores any int unchanged.
     */
    public int getDSGVO()
    {
        return preferences.getInt(STATUS_DSGVO, 0);
    }

    public void setDSGVO(final int state)
    {
        preferences.edit().putInt(STATUS_DSGVO, state).apply();
    }

    /**
     * Returns 0 when no count was stored.
     */
    public int getAboLicenceCount()
    {
        return preferences.getInt(STATUS_ABO_LICENCE, 0);
    }

    public void setAboLicenceCount(final int count)
    {
        preferences.edit().putInt(STATUS_ABO_LICENCE, count).apply();
    }

    /**
     * Reads any key as a boolean with default true, so an info stays shown until showInfoOn(type,
     * false) or manageInfoOn(false) turns it off; a key stored as another type makes getBoolean
     * throw ClassCastException.
     */
    public boolean showInfoOn(final String type)
    {
        return preferences.getBoolean(type, true);
    }

    /**
     * Writes the flag that the one-argument form reads; it accepts any key string, not only the
     * INFO_ON constants.
     */
    public void showInfoOn(final String type, final boolean state)
    {
        preferences.edit().putBoolean(type, state).apply();
    }

    /**
     * Sets 24 INFO_ON keys to the same state, for example false to hide them all at once;
     * INFO_ON_30_DAY_TRIAL, its _10 and _29 variants and INFO_ON_MAIN_SCREEN_GENERAL keep their
     * own values.
     */
    public void manageInfoOn(final boolean state)
    {
        showInfoOn(INFO_ON_SOUND_QUALITY_CHANGED, state);
        showInfoOn(INFO_ON_MISSING_TRANSPORT, state);
        showInfoOn(INFO_ON_CONTACTS_SCREEN, state);
        showInfoOn(INFO_ON_MAIN_SCREEN, state);
        showInfoOn(INFO_ON_CONTACT_ADDING, state);
		showInfoOn(INFO_ON_SCLIP, state);
		showInfoOn(INFO_ON_ATTACH, state);
        showInfoOn(INFO_ON_DOCUMENTS, state);
        showInfoOn(INFO_ON_GESTURE, state);
        showInfoOn(INFO_ON_ATTACHMENT, state);
        showInfoOn(INFO_ON_GOOGLE_SEARCH, state);
        showInfoOn(INFO_ON_OWNER, state);
        showInfoOn(INFO_ON_OSE_BTN, state);
        showInfoOn(INFO_ON_MAIL_LARGE_FILES, state);
        showInfoOn(INFO_ON_REC_BTN, state);
        showInfoOn(INFO_ON_MAIN_SCREEN_KRYPT, state);
        showInfoOn(INFO_ON_MAIN_SCREEN_KRYPT_MAIL, state);
        showInfoOn(INFO_ON_MAIN_SCREEN_NAV_CONTACT, state);
        showInfoOn(INFO_ON_MODE_SWITCH, state);
        showInfoOn(INFO_ON_WRITE_MAIL, state);
        showInfoOn(INFO_ON_SCLIP_REPLY_TEXT, state);
        showInfoOn(INFO_ON_SCLIP_REPLY_VOICE, state);
        showInfoOn(INFO_ON_SCLIP_DOCUMENTS, state);
        showInfoOn(INFO_ON_ATTACH_ICON, state);
    }
	
	// temporary preferences
    public void setTempPref(final String key, final Object data)
    {
        // Any object is stored as its String.valueOf text, so 5 becomes "5" and null becomes
        // "null"; getTempPref returns that text. Reusing a key read elsewhere with a typed getter
        // such as getBoolean would make that getter throw ClassCastException.
        preferences.edit().putString(key, String.valueOf(data)).apply();
    }

    public String getTempPref(final String key)
    {
        // Returns null when the key is absent.
        return preferences.getString(key, null);
    }

    public void removeTempPref(final String key)
    {
        // Uses commit, which writes synchronously, so the removal is on disk when this returns;
        // the boolean result is discarded.
        preferences.edit().remove(key).commit();
    }
	
	// settings preferences
    public boolean getSettingPref(final String key)
    {
        // Only these three keys default to true, matching isNamingButtonVisible,
        // isNavigationButtonVisible and isAlwaysHD; every other key defaults to false. key must be
        // non-null because equals is called on it.
        if (key.equals(SETT_NAMING_BUTTON_VISIBILITY) || key.equals(SETT_NAVIGATION_BUTTON_VISIBILITY) || key.equals(SETT_QUALITY_DEFAULT))
            return preferences.getBoolean(key, true);
        else
            return preferences.getBoolean(key, false);
    }
}
