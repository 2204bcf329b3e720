/*
 * Backs the contact and user form screen: it holds the form mode, the contact being edited, the
 * picture and change flags, and a static Bundle of channel and setting toggles shared by every
 * instance. initSettingsInfo fills that Bundle once for the current mode, the typed getters and
 * setters read and edit it, and each setter marks the form changed. On save, manageContactData
 * picks an insert or update path by form_Type, builds the rights bitmasks through getNewRights,
 * moves the picture file, and for the owner writes the toggles back to Settings_Manager. Deleting
 * runs through a confirmation dialog, then a background task that blacklists and removes the
 * contact and finishes the activity with a result.
 */
package de.dorrotix.dictanet_1.activities.contact_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.widget.ImageButton;
import android.widget.Toast;

import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.beans.MyContacts;
import de.dorrotix.dictanet_1.beans.Person;
import de.dorrotix.dictanet_1.components.gallery.Camera_Gallery_Tool_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen_Mode_12;
import de.dorrotix.dictanet_1.fragments.Loading_Fragment;
import de.dorrotix.dictanet_1.mail.k9.Account;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.PictureUtils;
import de.dorrotix.dictanet_1.utils.SecurityUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.Sql_DataBase.db_BlackList;
import de.dorrotix.dictanet_1.utils.WFFile.Params;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Klasa narzedziowa dla ekranu obslugi kontaktow
 *
 */
public class Contact_Form_Activity_Utils {

    /**
     * Result code put under RETURN_MODE by the delete task just before the activity finishes.
     */
    static final int CONTACT_DELETED = 7;

    /**
     * The form modes below are the values of form_Type; CREATING_NEW_CONTACT shares the number 1
     * with RETURN_TYPE_AGENDA and USER_OPTIONS shares 4 with RETURN_TYPE_SETTINGS, so keep the two
     * groups apart.
     */
    public static final int CREATING_NEW_CONTACT = 1;

    public static final int CREATING_NEW_USER = 0;

    public static final int RESET_APP = 8;

    static final int RETURN_TYPE_AGENDA = 1;

    public static final int RETURN_TYPE_MAIL = 2;

    public static final int RETURN_TYPE_NONE = -1;

    public static final int RETURN_TYPE_PWD = 0;

    public static final int RETURN_TYPE_QRCODE = 3;

    public static final int RETURN_TYPE_SETTINGS = 4;

    public static final int CONTACT_OPTIONS = 5;

    public static final int USER_OPTIONS = 4;

    /**
     * Every key below starts with the activity's class name, so the keys do not collide with
     * unprefixed keys in the same Bundle or Intent.
     */
    public static final String TAG = Contact_Form_Activity.class.getName();

    public static final String ACTIVITY_TYPE = TAG + ".ACTIVITY_TYPE";
    public static final String CONTACT_ID = TAG + ".CONTACT_ORDER";
    private static final String CHANNEL_MODIFIED = TAG + ".CHANNEL_MODIFIED";
    /**
     * Also used as the file name prefix in initFilePath, so the temporary picture name contains
     * the full class name.
     */
    public static final String TMP_PIC_FILE_NAME = TAG + ".TMP_PIC_FILE_NAME";
    static final String TMP_USER_NAME = TAG + ".TMP_USER_NAME";
    static final String TMP_USER_MAIL = TAG + ".TMP_USER_MAIL";
    static final String TMP_USER_PWD = TAG + ".TMP_USER_PWD";
    static final String TMP_STATE_INFO = TAG + ".TMP_STATE_INFO";
    static final String COMM_FTP_ACTIVE = TAG + ".COMM_FTP_ACTIVE";
    static final String COMM_MAIL_ACTIVE = TAG + ".COMM_MAIL_ACTIVE";
    static final String FAVORITE = TAG + ".FAVORITE";
    static final String PENDING_INVITE = TAG + ".PENDING_INVITE";
    public static final String SEND_INVITE = TAG + ".SEND_INVITE";
    public static final String NEW_USER_PIC = TAG + ".NEW_USER_PIC";
    public static final String RETURN_MODE = TAG + ".ACTIVITY_MODE_RETURN_TO_ACTIVITY";
    public static final String DRAGON_MODE = TAG + ".DRAGON_MODE";


    /**
     * Static, so its values outlive any one instance; initSettingsInfo writes nothing while it
     * still holds even one entry.
     */
    static Bundle channelsStates = new Bundle();
    /**
     * The limit comes from SecurityUtils, so the form and the security code use the same password
     * length.
     */
    public static final int USER_PWD_MAX_LENGTH = SecurityUtils.PASS_MAX_LENGTH;
    /**
     * Starts in new-user mode until the activity sets another mode.
     */
    int form_Type = CREATING_NEW_USER;
    Person localSelectedContact = null;
    /**
     * Set only through an OR in loadingNewImageProcess, so once a picture is loaded it stays true
     * for this instance.
     */
    boolean newPic = false;
    public Account mAccount = null;
    String exchangeMail = "";
    /**
     * Sticky for the same reason: setFormChanged only ORs into it.
     */
    boolean formChanged = false;
    boolean runningDragonAction = false;

    /**
     * Needs localSelectedContact to be non-null in every mode except CREATING_NEW_CONTACT. The
     * owner modes take a snapshot of Settings_Manager, so unsaved edits stay in the Bundle until
     * actualizeSettings writes them back.
     */
    void initSettingsInfo() {
        if (channelsStates.isEmpty()) {
            switch (form_Type) {
                case CREATING_NEW_CONTACT:
                    // A new contact starts as pending an invite, with no invite to send yet.
                    channelsStates.putBoolean(PENDING_INVITE, true);// domyslnie kontakt bedzie zaznaczony jako oczekujacy na zaproszenie
                    channelsStates.putBoolean(SEND_INVITE, false);

                    break;
                case CREATING_NEW_USER:
                    channelsStates.putBoolean(Settings_Manager.SETT_GESTURES, Settings_Manager.getInstance().isGesturesActive());
                    channelsStates.putInt(Settings_Manager.SETT_VOICE_ACT, Settings_Manager.getInstance().getVoiceActLevel());
                    channelsStates.putBoolean(Settings_Manager.SETT_DEBUG_MODE, Settings_Manager.getInstance().isDebugActive());
                    channelsStates.putInt(Settings_Manager.SETT_SYNC_INTERVAL, Settings_Manager.getInstance().getSyncInterval());
                    channelsStates.putInt(Settings_Manager.SETT_CLEAN_INTERVAL, Settings_Manager.getInstance().getCleanInterval());
                    channelsStates.putBoolean(Settings_Manager.SETT_VIBRATE, Settings_Manager.getInstance().isVibrationActive());
                    channelsStates.putBoolean(Settings_Manager.SETT_DEVELOP, Settings_Manager.getInstance().isDevelopmentActive());
                    channelsStates.putBoolean(Settings_Manager.SETT_DND, Settings_Manager.getInstance().isDoNotDisturbActive());
                    channelsStates.putBoolean(Settings_Manager.SETT_LEFT_HANDED, Settings_Manager.getInstance().isLeftHandedMode());
                    channelsStates.putBoolean(Settings_Manager.SETT_NOTIFICATION_SOUND, Settings_Manager.getInstance().isNotificationSoundActive());
                    channelsStates.putBoolean(Settings_Manager.SETT_NOTIFICATION_HAPTIC, Settings_Manager.getInstance().isNotificationHapticActive());
                    channelsStates.putBoolean(Settings_Manager.SETT_NOTIFICATION_VISUAL, Settings_Manager.getInstance().isNotificationVisualActive());
                    channelsStates.putBoolean(Settings_Manager.COMM_CH_MAIL_DATA_VALID, Settings_Manager.getInstance().isMailDataValid());
                    channelsStates.putBoolean(Settings_Manager.COMM_CH_FTP_ACTIVE, Settings_Manager.getInstance().isCommChannelFTPActive());
                    channelsStates.putBoolean(Settings_Manager.COMM_CH_MAIL_ACTIVE, Settings_Manager.getInstance().isCommChannelMailActive());
                    // The contact's general password is stored under a plain key without the TAG
                    // prefix.
                    channelsStates.putString("DB_GENERAL_PW", localSelectedContact.getGeneralEncPwd(false));
                    // Records whether the edited person is the current favorite;
                    // actualizeContactData checks it later.
                    channelsStates.putBoolean(FAVORITE, localSelectedContact.equals(MyContacts.favoriteContact));
                    channelsStates.putBoolean(PENDING_INVITE, false);
                    channelsStates.putBoolean(SEND_INVITE, false);
                    channelsStates.putBoolean(CHANNEL_MODIFIED, false);
                    break;
                case USER_OPTIONS:
                    channelsStates.putBoolean(Settings_Manager.SETT_GESTURES, Settings_Manager.getInstance().isGesturesActive());
                    channelsStates.putInt(Settings_Manager.SETT_VOICE_ACT, Settings_Manager.getInstance().getVoiceActLevel());
                    channelsStates.putBoolean(Settings_Manager.SETT_DEBUG_MODE, Settings_Manager.getInstance().isDebugActive());
                    channelsStates.putInt(Settings_Manager.SETT_SYNC_INTERVAL, Settings_Manager.getInstance().getSyncInterval());
                    channelsStates.putInt(Settings_Manager.SETT_CLEAN_INTERVAL, Settings_Manager.getInstance().getCleanInterval());
                    channelsStates.putBoolean(Settings_Manager.SETT_VIBRATE, Settings_Manager.getInstance().isVibrationActive());
                    channelsStates.putBoolean(Settings_Manager.SETT_DEVELOP, Settings_Manager.getInstance().isDevelopmentActive());
                    channelsStates.putBoolean(Settings_Manager.SETT_DND, Settings_Manager.getInstance().isDoNotDisturbActive());
                    channelsStates.putBoolean(Settings_Manager.SETT_LEFT_HANDED, Settings_Manager.getInstance().isLeftHandedMode());
                    channelsStates.putBoolean(Settings_Manager.SETT_NOTIFICATION_SOUND, Settings_Manager.getInstance().isNotificationSoundActive());
                    channelsStates.putBoolean(Settings_Manager.SETT_NOTIFICATION_HAPTIC, Settings_Manager.getInstance().isNotificationHapticActive());
                    channelsStates.putBoolean(Settings_Manager.SETT_NOTIFICATION_VISUAL, Settings_Manager.getInstance().isNotificationVisualActive());
                    channelsStates.putBoolean(Settings_Manager.COMM_CH_MAIL_DATA_VALID, Settings_Manager.getInstance().isMailDataValid());
                    channelsStates.putBoolean(Settings_Manager.COMM_CH_FTP_ACTIVE, Settings_Manager.getInstance().isCommChannelFTPActive());
                    channelsStates.putBoolean(Settings_Manager.COMM_CH_MAIL_ACTIVE, Settings_Manager.getInstance().isCommChannelMailActive());
                    channelsStates.putString("DB_GENERAL_PW", localSelectedContact.getGeneralEncPwd(false));
                    channelsStates.putBoolean(FAVORITE, localSelectedContact.equals(MyContacts.favoriteContact));
                    channelsStates.putBoolean(PENDING_INVITE, false);
                    channelsStates.putBoolean(SEND_INVITE, false);
                    channelsStates.putBoolean(CHANNEL_MODIFIED, false);
                    break;
                case CONTACT_OPTIONS:
                    // kanaly komunikacji: 4 - FTP, 2 - mail
                    channelsStates.putBoolean(Settings_Manager.COMM_CH_FTP_ACTIVE, localSelectedContact.hasComm(Person.Right.FTP));
                    // The COMM_CH_* keys hold the channels the contact has at all, while
                    // COMM_FTP_ACTIVE and COMM_MAIL_ACTIVE below hold whether each one is active;
                    // getNewRights reads the two pairs into different masks.
                    channelsStates.putBoolean(Settings_Manager.COMM_CH_MAIL_ACTIVE, localSelectedContact.hasComm(Person.Right.MAIL));
                    channelsStates.putBoolean(COMM_FTP_ACTIVE, localSelectedContact.isCommActive(Person.Right.FTP));
                    channelsStates.putBoolean(COMM_MAIL_ACTIVE, localSelectedContact.isCommActive(Person.Right.MAIL));
                    channelsStates.putBoolean(FAVORITE, localSelectedContact.equals(MyContacts.favoriteContact));
                    // With no general password but an FTP channel, the contact is both pending and
                    // due for an invite.
                    if (localSelectedContact.getGeneralEncPwd(false).isEmpty() && localSelectedContact.hasComm(Person.Right.FTP)) {
                        channelsStates.putBoolean(PENDING_INVITE, true);
                        channelsStates.putBoolean(SEND_INVITE, true);
                    } else {
                        // Reads a parameter from the stored picture path; the pending flag is
                        // cleared when it is missing or when its value is "1", and set for any
                        // other value.
                        String[] picData = Params.getParamValue(localSelectedContact.getPicPath(), "@@86\\$");
                        if (picData[0].equals("not_found"))
                            channelsStates.putBoolean(PENDING_INVITE, false);
                        else if (picData[1].equals("1"))
                            channelsStates.putBoolean(PENDING_INVITE, false);
                        else
                            channelsStates.putBoolean(PENDING_INVITE, true);
                        // In this branch no invite is sent, whatever the pending flag becomes.
                        channelsStates.putBoolean(SEND_INVITE, false);
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /***
     * Pobiera wartosc boolowska dla identyfikatora
     *
     * @param pref - id ustawienia
     * @return zapisana wartosc
     */
    public boolean getSettingsValueBool(String pref) {
        // Keys never written read as false.
        if (channelsStates != null)
            return channelsStates.getBoolean(pref, false);
        else
            return false;
    }

    /***
     * Pobiera wartosc liczbowa dla identyfikatora
     *
     * @param pref - id ustawienia
     * @return zapisana wartosc
     */
    public int getSettingsValueInt(String pref) {
        // Keys never written read as 0.
        return channelsStates.getInt(pref, 0);
    }

    /***
     * Pobiera wartosc tekstowa dla identyfikatora
     *
     * @param pref - id ustawienia
     * @return zapisana wartosc
     */
    String getSettingsValueString(String pref) {
        // Keys never written read as an empty string.
        return channelsStates.getString(pref, "");
    }

    /***
     * Zapisuje wartosc boolowska typu boolean
     *
     * @param pref
     * @param value
     */
    public void setSettingsValueBool(String pref, boolean value) {
        // Marks the form changed even when the new value equals the old one.
        if (channelsStates != null) {
            channelsStates.putBoolean(pref, value);
            setFormChanged(true);
        }
    }

    public void setSettingsValueInt(String pref, int value) {
        if (channelsStates != null) {
            channelsStates.putInt(pref, value);
            setFormChanged(true);
        }
    }

    public void setSettingsValueString(String pref, String value) {
        if (channelsStates != null) {
            channelsStates.putString(pref, value);
            setFormChanged(true);
        }
    }

    /***
     * Sciezka do zdjecia wybranego
     *
     * @return
     */
    String getPicPath(Contact_Form_Activity_Objects.Contact_Image imageView) {
        // Uses the picture just chosen in the view if there is one, otherwise the contact's stored
        // path; if both are missing the view's null is returned.
        if (imageView.getPicPath() == null)
            if (localSelectedContact != null)
                return localSelectedContact.getPicPath();
        return imageView.getPicPath();
    }

    /**
     * Builds the temp path from the temp folder, the TMP_PIC_FILE_NAME prefix and a yyyyMMddHHmmss
     * stamp with ".jpg". A second call within the same second yields the same name, so an existing
     * file with that name is deleted first.
     */
    private static String initFilePath() {
        String tmp_date = GeneralUtils.dateToString_yyyyMMddHHmmss(new Date());
        String file_path = FileManager.temp.getAbsolutePath() + File.separator + TMP_PIC_FILE_NAME + tmp_date + ".jpg";
        File file = new File(file_path);
        if (file.exists()) {
            file.delete();
        }
        return file_path;
    }

    /***
     * Inicjalizuje widok galerii
     */
    void showPhotoToolBar(FragmentManager fm, boolean showGalleryButton, Runnable afterTaken) {
        // Only owner forms pass the invalid-picture message id; other forms pass -1. The first
        // Runnable hides the tool fragment, and afterTaken is the caller's own callback.
        Camera_Gallery_Tool_Fragment.show(R.id.activity_data_form_base_layout, R.id.activity_data_form_image,
                initFilePath(), isOwner() ? R.string.dialog_msg_invalid_pic : -1, new Runnable() {
                    @Override
                    public void run() {
                        Camera_Gallery_Tool_Fragment.hide(fm);
                    }
                }, showGalleryButton, afterTaken, fm);
    }

    /***
     * Pobiera wybrane zdjecie z galerii i wstawia do widoku kontenera
     *
     * @param requestCode
     * @param imageReturnedIntent
     */
    void loadImageinContainer(Contact_Form_Activity_Objects.Contact_Image imageView, int requestCode, Intent imageReturnedIntent) {
        // A null or missing file means no image came back, and the user gets a toast instead.
        File tmp_pic = Camera_Gallery_Tool_Fragment.loadNewImage(imageView.getContext(), requestCode, imageReturnedIntent);
        if (tmp_pic != null && tmp_pic.exists()) {
            loadingNewImageProcess(imageView, tmp_pic.getAbsolutePath());
        } else {
            Toast.makeText(imageView.getContext(), imageView.getResources().getString(R.string.no_pic_taken), Toast.LENGTH_SHORT).show();
        }
    }

    void loadingNewImageProcess(Contact_Form_Activity_Objects.Contact_Image imageView, String pathToLoad) {
        imageView.loadNewBaseImage(pathToLoad);
        // A null path leaves newPic as it was, so a failed load never clears an earlier pick.
        newPic |= (pathToLoad != null);
    }

    /***
     * Zwraca informacje czy wybrany kontakt jest wlascicielem aplikacji
     */
    public boolean isOwner() {
        // Owner means the device user, whether being created or edited.
        return form_Type == CREATING_NEW_USER || form_Type == USER_OPTIONS;
    }


    /***
     * Poprawiniec statusu "falga" dla typu kanalu komunikacji
     *
     * @param channel
     * @param status
     * @return
     */
    private boolean addExclusiveChannelPermission(int channel, boolean status, boolean owner) {
        // Trace: owner with status true gives true; owner with false gives false. A non-owner gets
        // true if the owner has the channel and status is true, or if the contact already has the
        // channel whatever the status. For example, status false on a contact that already has
        // MAIL still returns true.
        boolean ownerPermission = owner && status;//aktualizacja mozliwa jako uzycie go przez wlasciciela i tylk o w pozytywnym ustawieniu
        boolean userPermission = !owner && MyContacts.owner.hasComm(channel) && status;//aktualizacja mozliwa jesli wlasciciel ma ten kanal dostepny i tylk o w pozytywnym ustawieniu
        return ownerPermission || userPermission || (!owner && localSelectedContact != null && localSelectedContact.hasComm(channel));//aktualizacja mozliwa przez uzytkownika tylk o jesli jest juz ustawiony w innym kontakcie
    }


    /***
     * Aktualizacja danych w liscie adresowe
     *
     * @param actualMailData - nowy obiekt
     */
    protected void setMailData(Account actualMailData) {
        // The e-mail is copied out at once because manageContactData and actualizeContactData pass
        // exchangeMail, not the account, into Person.mailData.
        mAccount = actualMailData;
        exchangeMail = actualMailData.getEmail();
    }

    /**
     * Returns the new or updated person's id, or -1 when nothing was saved or the edited contact
     * is not the selected one.
     */
    long manageContactData(Activity act, String nick, String resultPicPath, String passwd) {
        long resultID = -1;
        switch (form_Type) {
            case CREATING_NEW_CONTACT:
                // Clears any blacklist entry under the same nick before the insert.
                removeFromBlackList(nick);//zapewniamy, ze kontakt po usunieciu jest czysty
                // The picture structure goes under the contacts folder, and the pending flag takes
                // part in building it.
                resultID = insertNewPerson(Person.userData(null, nick, FileManager.initFileStructure(act, FileManager.contacts.getAbsolutePath(), resultPicPath, getSettingsValueBool(PENDING_INVITE)), getType()), Person.mailData(null, exchangeMail), Person.passData(null, passwd));
                break;
            case CREATING_NEW_USER:
                // The owner's picture goes under the root folder and is never pending.
                Bundle userData = Person.userData(null, nick, FileManager.initFileStructure(act, FileManager.root.getAbsolutePath(), resultPicPath, false), getType());
                Bundle mailData = Person.mailData(null, exchangeMail);
                Bundle passData = Person.passData(null, passwd);
                // MyContacts.reset runs before the owner is inserted. Channels and settings are
                // written only after the insert, and actualizeChannels saves mAccount when the
                // mail data flag is set.
                MyContacts.reset();
                resultID = insertNewPerson(userData, mailData, passData);
                actualizeChannels();
                actualizeSettings(act);
                break;
            case CONTACT_OPTIONS:
                // Without a changed field or a new picture, editing saves nothing and -1 is
                // returned.
                if (formChanged()) {
                    //jesli przy edycji nie bylo dotychczas zdjecia
                    if (resultPicPath.isEmpty()) {
                        if (localSelectedContact != null) {
                            FileManager.local_deleteFile(new File(localSelectedContact.getPicPath()));

                            PictureUtils.removeContactPicFromCache(localSelectedContact.getPicPath());
                        }
                        resultPicPath = FileManager.initFileStructure(act, FileManager.contacts.getAbsolutePath(), resultPicPath, getSettingsValueBool(PENDING_INVITE));
                    } else if (newPic) {
                        resultPicPath = actualizeContactPic(resultPicPath, getSettingsValueBool(PENDING_INVITE));
                    }
                    // The update is done either way, but the id is returned only when
                    // actualizeContactData reports that the selected contact was the one edited.
                    if (actualizeContactData(nick, passwd, resultPicPath)) {
                        resultID = localSelectedContact.id;
                    }
                }
                break;
            case USER_OPTIONS:
                if (formChanged()) {
                    // Unlike the contact branch, the owner's picture is always passed through
                    // actualizeContactPic; with no new picture the existing file just moves to a
                    // new name.
                    resultPicPath = actualizeContactPic(resultPicPath, getSettingsValueBool(PENDING_INVITE));
                    if (actualizeContactData(nick, passwd, resultPicPath)) {
                        // Settings and channels are written back only when the toggles Bundle
                        // holds values.
                        if (!channelsStates.isEmpty()) {
                            actualizeChannels();
                            actualizeSettings(act);
                        }
                        resultID = localSelectedContact.id;
                    }
                }
                break;
        }
        return resultID;
    }

    /**
     * Copies every owner toggle from the Bundle into Settings_Manager; keys that were never set
     * arrive as false or 0.
     */
    private void actualizeSettings(Context app) {
        Settings_Manager.getInstance().setGesturesActive(getSettingsValueBool(Settings_Manager.SETT_GESTURES));
        Settings_Manager.getInstance().setVoiceActLevel(getSettingsValueInt(Settings_Manager.SETT_VOICE_ACT));
        Settings_Manager.getInstance().setDebugActive(getSettingsValueBool(Settings_Manager.SETT_DEBUG_MODE));
        Settings_Manager.getInstance().setSyncInterval(getSettingsValueInt(Settings_Manager.SETT_SYNC_INTERVAL));
        Settings_Manager.getInstance().setCleanInterval(getSettingsValueInt(Settings_Manager.SETT_CLEAN_INTERVAL));
        Settings_Manager.getInstance().setVibrationActive(getSettingsValueBool(Settings_Manager.SETT_VIBRATE));
        Settings_Manager.getInstance().setDevelopmentActive(getSettingsValueBool(Settings_Manager.SETT_DEVELOP));
        Settings_Manager.getInstance().setDoNotDisturbActive(getSettingsValueBool(Settings_Manager.SETT_DND));
        Settings_Manager.getInstance().setNotificationHapticActive(getSettingsValueBool(Settings_Manager.SETT_NOTIFICATION_HAPTIC));
        Settings_Manager.getInstance().setNotificationSoundActive(getSettingsValueBool(Settings_Manager.SETT_NOTIFICATION_SOUND));
        Settings_Manager.getInstance().setNotificationVisualActive(getSettingsValueBool(Settings_Manager.SETT_NOTIFICATION_VISUAL));
        // The old left-handed value is read first so that a change can be noticed; a change raises
        // the main screen's FORCE_RESET temp flag.
        boolean old_hand_mode = Settings_Manager.getInstance().isLeftHandedMode();
        Settings_Manager.getInstance().setLeftHandedMode(getSettingsValueBool(Settings_Manager.SETT_LEFT_HANDED));
        if (old_hand_mode != Settings_Manager.getInstance().isLeftHandedMode()) {
            Settings_Manager.getInstance().setTempPref(Main_Screen_Mode_12.FORCE_RESET, true);
        }
        Settings_Manager.getInstance().setMailDataValid(getSettingsValueBool(Settings_Manager.COMM_CH_MAIL_DATA_VALID));
        Settings_Manager.getInstance().setCommChannelMailActive(getSettingsValueBool(Settings_Manager.COMM_CH_MAIL_ACTIVE));
        Settings_Manager.getInstance().setCommChannelFTPActive(getSettingsValueBool(Settings_Manager.COMM_CH_FTP_ACTIVE));

    }

    /**
     * The rights array is passed in order as channels, current and active masks; see getNewRights
     * for how each is built.
     */
    private long insertNewPerson(Bundle userData, Bundle mailData, Bundle passData) {
        int[] rights = getNewRights();
        return MyContacts.insertPerson(userData, mailData, passData, rights[0], rights[1], rights[2], false).id;
    }

    /***
     * Aktualizuje dane o kanaladch komunikacji
     */
    private void actualizeChannels() {
        //mail
        if (getSettingsValueBool(Settings_Manager.COMM_CH_MAIL_DATA_VALID)) {
            mAccount.save();
        }
    }

    private void removeFromBlackList(String name) {
        // Called before inserting a new contact so that a nick once deleted can be added again.
        db_BlackList.remove(name);
    }

    /**
     * With an empty Bundle the contact's stored rights are reused, or zeros when there is no
     * contact. Otherwise the masks are rebuilt from the toggles, using MAIL 2 and FTP 4 as bits.
     */
    private int[] getNewRights() {
        boolean owner = isOwner();
        if (channelsStates.isEmpty() && localSelectedContact != null)
            return new int[]{localSelectedContact.getCommChannel(), localSelectedContact.getActiveComm(), localSelectedContact.getCurrentComm()};
        else if (channelsStates.isEmpty())
            return new int[]{0, 0, 0};
        else {
            // kanaly komunikacji: 2 - mail, 4 - FTP
            int commChannels = 0;
            int commActives = 0;
            // Example: a non-owner contact with mail toggled on, where the owner has MAIL, gets
            // commChannels 2 and commActives 2. For the owner the channel bit is set but
            // commActives stays 0.
            if (addExclusiveChannelPermission(Person.Right.MAIL, getSettingsValueBool(Settings_Manager.COMM_CH_MAIL_ACTIVE), owner)) {
                commChannels = commChannels | Person.Right.MAIL;
                if (!owner && getSettingsValueBool(Settings_Manager.COMM_CH_MAIL_ACTIVE))//uzytkownik nie moze definiowac kont, moze tylko wybrac tryb aktywnosci
                    commActives = commActives | Person.Right.MAIL;
            }
            if (addExclusiveChannelPermission(Person.Right.FTP, getSettingsValueBool(Settings_Manager.COMM_CH_FTP_ACTIVE), owner)) {
                commChannels = commChannels | Person.Right.FTP;
                if (!owner && getSettingsValueBool(Settings_Manager.COMM_CH_FTP_ACTIVE))//uzytkownik nie moze definiowac kont, moze tylko wybrac tryb aktywnosci
                    commActives = 4;
            }
            int curChannels = 0;
            // The current mask comes from the per-contact active flags, not from the channel flags
            // used above.
            if (getSettingsValueBool(COMM_MAIL_ACTIVE))
                curChannels = curChannels | Person.Right.MAIL;
            if (getSettingsValueBool(COMM_FTP_ACTIVE))
                curChannels = curChannels | Person.Right.FTP;
            // The order here is channels, current, active; the empty-Bundle branch returns
            // getCommChannel, getActiveComm and getCurrentComm in that order.
            return new int[]{commChannels, curChannels, commActives};
        }
    }

    /**
     * Owner modes map to DEFUSER and contact modes to CONTACT; any other form_Type gives -1.
     */
    private int getType() {
        int ownerType = -1;
        switch (form_Type) {
            case CREATING_NEW_USER:
            case USER_OPTIONS:
                ownerType = Person.Type.DEFUSER;
                break;
            case CREATING_NEW_CONTACT:
            case CONTACT_OPTIONS:
                ownerType = Person.Type.CONTACT;
                break;
        }
        return ownerType;
    }

    /**
     * Asks for confirmation first. Yes starts the background delete and No only closes the dialog.
     */
    void deleteContacts(final Contact_Form_Activity act, String contactName) {
        Alert_Dialog.showDialog(act.getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_attention, R.layout.dialog_info_body,
                String.format(act.getResources().getString(R.string.DELETE_CONTACT_CONFIRMATION), contactName), new ArrayList<Basic_Dialog.Button>() {{
                    add(new Basic_Dialog.Button(R.string.dialog_yes, new Runnable() {
                        @Override
                        public void run() {
                            new asyncDeleteContacts(act).execute();
                        }
                    }));
                    add(new Basic_Dialog.Button(R.string.dialog_no, null));
                }}));
    }

    /**
     * Shows the same confirmation text as deleteContacts, but Yes hands control to the activity's
     * cancelProcess instead of deleting.
     */
    void abortCreation(final Contact_Form_Activity act, String contactName) {
        Alert_Dialog.showDialog(act.getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_attention, R.layout.dialog_info_body,
                String.format(act.getResources().getString(R.string.DELETE_CONTACT_CONFIRMATION), contactName), new ArrayList<Basic_Dialog.Button>() {{
                    add(new Basic_Dialog.Button(R.string.dialog_yes, new Runnable() {
                        @Override
                        public void run() {
                            act.cancelProcess();
                        }
                    }));
                    add(new Basic_Dialog.Button(R.string.dialog_no, null));
                }}));
    }

    /***
     * informacja o zmianach w formularzu glownym
     *
     * @return
     */
    boolean formChanged() {
        // A new picture counts as a change even when no field was edited.
        return formChanged || newPic;

    }

    /***
     * Zapisuje zmianę danych w formularzu
     *
     * @param change
     */
    void setFormChanged(boolean change) {
        // OR-ing means passing false never clears an earlier change.
        formChanged |= change;
    }

    /***
     * Aktualziacja sciezki bez tworzenia nowego zdjeycia
     *
     * @param path
     * @return
     */
    private String actualizeContactPic(String path, boolean pending) {
        // The new name depends on the pending flag, and the folder depends on the person type:
        // root for DEFUSER, contacts for everyone else.
        String newFileName = GeneralUtils.createPicName(pending);
        String filePath = (localSelectedContact.type == Person.Type.DEFUSER ? FileManager.root.getAbsolutePath() : FileManager.contacts.getAbsolutePath()) + File.separator + newFileName;
        File pictureFile = null;

        if (newPic) {
            // When a new picture was flagged but its file is missing, the new path is returned
            // without moving anything or touching the contact's stored path.
            if (path == null || path.isEmpty() || !(new File(path).exists())) {
                return filePath;
            } else {
                //zmiana sciezki piliku i przemakowanie załącznika
                pictureFile = FileManager.local_moveFile(path, filePath);
                if (pictureFile != null && pictureFile.exists()) {
                    FileManager.local_deleteFile(new File(localSelectedContact.getPicPath()));
                    PictureUtils.removeContactPicFromCache(localSelectedContact.getPicPath());
                    localSelectedContact.setPicPath(filePath);
                }

            }
        } else {
            // With no new picture the current file is renamed to the new name. The cache key and
            // the contact's path follow, whatever the move returned.
            pictureFile = FileManager.local_moveFile(localSelectedContact.getPicPath(), filePath);
            PictureUtils.replaceContactPicKey(filePath, localSelectedContact.getPicPath());
            localSelectedContact.setPicPath(filePath);
        }
        return filePath;
    }

    /***
     * Fizyczna aktualizacja danych kontaktu i zapisanie ich w bazie
     *
     * @param nick
     * @param resultPicPath
     * @param passwd
     */
    private boolean actualizeContactData(String nick, String passwd, String resultPicPath) {

        // Rights are rebuilt before the update so that the update writes the masks from the
        // current toggles.
        int[] rights = getNewRights();
        Bundle user = Person.userData(localSelectedContact, nick, resultPicPath, getType());
        Bundle mailData = Person.mailData(localSelectedContact, this.exchangeMail);
        Bundle pass = Person.passData(localSelectedContact, passwd);
        Person changedContact = MyContacts.updatePerson(localSelectedContact, user, mailData, pass, rights[0], rights[1], rights[2], localSelectedContact.isSoundQualityHigh(), localSelectedContact.selectedForGallery);
        // Saving any owner form makes the owner the favorite again if it is not already.
        if (isOwner() && MyContacts.favoriteContact != MyContacts.owner) {
            MyContacts.setFavorite(MyContacts.owner);
        }
        // Checked before selectedContact is replaced, so the result tells whether the edited
        // contact was the selected one.
        boolean selectedUpdated = MyContacts.selectedContact.equals(localSelectedContact);
        // The updated person replaces selectedContact when it was the one edited or when its
        // favorite flag is set.
        if (MyContacts.selectedContact.equals(localSelectedContact) || getSettingsValueBool(FAVORITE))
            MyContacts.selectedContact = changedContact;
        return selectedUpdated;
    }

    /**
     * Picks the active or inactive image from the boolean toggle stored under type.
     */
    public void setIndicatorDrawable(ImageButton which, String type, int active, int inactive) {
        if (getSettingsValueBool(type))
            which.setImageResource(active);
        else
            which.setImageResource(inactive);
    }

    /**
     * Deletes localSelectedContact off the UI thread, showing a loading fragment while it runs.
     */
    private class asyncDeleteContacts extends AsyncTask<Void, Integer, Void> {

        private Contact_Form_Activity mAct;

        asyncDeleteContacts(Contact_Form_Activity act) {
            mAct = act;
        }

        private void addToBlackList() {
            // Only contacts of type CONTACT are blacklisted, and only while the FTP channel flag
            // is set; this is read through the activity's utils object.
            if (mAct.utils.getSettingsValueBool(Settings_Manager.COMM_CH_FTP_ACTIVE) && localSelectedContact.type == Person.Type.CONTACT) {
                db_BlackList.add(localSelectedContact.getName());
            }
        }

        @Override
        protected void onPreExecute() {
            // The loading fragment covers the form's base layout until onPostExecute removes it.
            FragmentUtils.show(mAct.getSupportFragmentManager(), R.id.activity_data_form_base_layout, Loading_Fragment.TAG, Loading_Fragment.newInstance(""), GeneralUtils.LoadingAnimation.NO_ANIM);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The blacklist entry is written before the contact is deleted, while its name is
            // still available.
            addToBlackList();
            MyContacts.deleteContact(localSelectedContact);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            FragmentUtils.remove(mAct.getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
            // The caller gets a refresh flag plus CONTACT_DELETED under RETURN_MODE, then the
            // activity closes with a left-to-right slide.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("ACTUALIZE_FROM_CONTACT_FORM", true);
            resultIntent.putExtra(RETURN_MODE, CONTACT_DELETED);
            mAct.setResult(Activity.RESULT_OK, resultIntent);
            mAct.finish();
            mAct.overridePendingTransition(R.anim.push_in_from_left, R.anim.push_out_to_right);
        }
    }

}
