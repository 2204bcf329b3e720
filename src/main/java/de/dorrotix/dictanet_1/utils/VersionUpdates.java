/*
 * Runs one-time migrations of stored app data when the saved config version is older, then records
 * version 62. onUpgrade reads the stored version from Settings_Manager and enters the switch at
 * that version. From there it falls through every later step: fixing the owner and blank person
 * rows in the person repository, deleting contact files, rebuilding the out-mail structure, and
 * moving mail account settings from two older key sets in the default SharedPreferences into a
 * saved Account. If the version is below CURRENT_MIN_VERSION and no first-start flag is set,
 * nothing is migrated and only a temp flag for the outdated dialog is written.
 */
package de.dorrotix.dictanet_1.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.jHelper.FileHelper;
import de.dorrotix.jHelper.mail.Account;
import de.dorrotix.jHelper.mail.AuthType;
import de.dorrotix.jHelper.mail.UrlEncodingHelper;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Upgrades between different Config versions
 */

@SuppressWarnings("JniMissingFunction")
public class VersionUpdates {
    //TAG
    private static final String TAG = VersionUpdates.class.getName();

    //VERSION_CODEs
    public static final int VERSION_CODE_40 = 40;
    public static final int VERSION_CODE_45 = 45;
    public static final int VERSION_CODE_46 = 46;
    public static final int VERSION_CODE_50 = 50;
    public static final int VERSION_CODE_54 = 54;
    public static final int VERSION_CODE_55 = 55;
    public static final int VERSION_CODE_56 = 56;
    public static final int VERSION_CODE_57 = 57;
    public static final int VERSION_CODE_58 = 58;
    public static final int VERSION_CODE_59 = 59;

    /**
     * Temp preference key. When its value parses as "true" (any case), migration runs even for
     * versions below CURRENT_MIN_VERSION, and the key is removed on entry.
     */
    protected static final String FIRST_START = TAG + ".FIRST_START";
    /**
     * Temp preference key set only in the else branch of onUpgrade. It holds true when
     * Settings_Manager reports that an update is not allowed.
     */
    public static final String OUTDATED_VERSION = TAG + ".OUTDATED_VERSION";

    //init with smallest Updatable OLD Version
    @SuppressWarnings("CanBeFinal")
    protected static int CURRENT_MIN_VERSION = VERSION_CODE_40;

    /**
     * Reads and writes shared state only through Settings_Manager, FileManager, Custom_Application
     * and the default SharedPreferences. It returns nothing, and callers see its effect through
     * the stored version and temp prefs.
     */
    static void onUpgrade(Context mCtx, Application mApp) {
        // Example: a stored 30 with no first-start flag goes to the else branch. The same 30 with
        // the flag set to "true" matches no case, so no step runs, but info is switched on and 62
        // is stamped.
        int oldVer = Settings_Manager.getInstance().getUpdateVersion();

        //do updates with ACTUAL up-to-date Config versionCode
        if (((null != Settings_Manager.getInstance().getTempPref(FIRST_START)) &&
                Boolean.parseBoolean(Settings_Manager.getInstance().getTempPref(FIRST_START))) ||
                (oldVer >= CURRENT_MIN_VERSION)) {
            //delete temp FirstStarter
            Settings_Manager.getInstance().removeTempPref(FIRST_START);

            //Migrations
            switch (oldVer) {
                // No case ends in break, so entering at the stored version runs every later step
                // in order. For example, 46 runs steps 46, 50, 54–58 and 59. A version matching no
                // case, such as anything above 59, runs no step but is still stamped 62.
                case VERSION_CODE_40:
                // Versions 40 and 45 share the owner step, and 40 falls straight into it.
                case VERSION_CODE_45:
                    //Replace own Person with Owner
                    Person foundP = PersonRepo.getPersonByName(Custom_Application.getOwner().getMail());
                    // This is a reference comparison: a new person is inserted only when the
                    // lookup returned the same object getDummyPerson returns, which this code
                    // treats as no row for the owner's mail.
                    if (foundP == PersonRepo.getDummyPerson()) {
                        Person insertP = new Person(Custom_Application.getOwner().getMail(), Custom_Application.getOwner().getPic(), 3);
                        insertP.setMail(Custom_Application.getOwner().getMail());
                        // The favourite flag moves from the owner to the new person, and the owner
                        // row is updated before the insert.
                        if (Custom_Application.getOwner().getFlg_fav()) {
                            Custom_Application.getOwner().setFlg_fav(false);
                            Custom_Application.getRepoPerson().update(Custom_Application.getOwner());
                            insertP.setFlg_fav(true);
                        }
                        insertP.setPass("encrypted by sample-vendor");
                        Custom_Application.getRepoPerson().insert(insertP);
                    }
                case VERSION_CODE_46:
                    //delete 0-Pic in DB
                    foundP = PersonRepo.getPersonByName("");
                    // A row named with the empty string is deleted only when the lookup did not
                    // return the dummy, and its pic is cleared just before the delete.
                    if (foundP != PersonRepo.getDummyPerson()) {
                        foundP.setPic("");
                        Custom_Application.getRepoPerson().delete(foundP);
                    }
                    //delete 0-file on harddisc
                    for (File f : FileManager.contacts.listFiles()) {
                        // Deletes every file in the contacts directory whose name begins with this
                        // fixed prefix. Other files are left alone.
                        if (f.getName().startsWith("0@@9$")) {
                            FileHelper.delete(f);
                        }
                    }
                // Braces give this step its own scope, so case 59 can declare mPrefs, account and
                // uri again.
                case VERSION_CODE_50: {
                    //K9 Account to jHelper Account
                    SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mCtx);

                    // -1 is passed as the ID when the old ID key is absent.
                    Account account = new Account(mCtx, mPrefs.getInt("de.dorrotix.dictanet_1.mail.k9.Account$Field.ID", -1));

                    // Missing mail or password keys become empty strings rather than null.
                    account.setEmail(mPrefs.getString("de.dorrotix.dictanet_1.mail.k9.Account$Field.EMAIL_ADDRESS", ""));
                    account.setPassword(mPrefs.getString("de.dorrotix.dictanet_1.mail.k9.Account$Field.EMAIL_PASSWORD", ""));

                    URI uri = null;
                    try {
                        account.setOutgoingUser(mPrefs.getString("de.dorrotix.dictanet_1.mail.k9.Account$Field.OUTGOING_USER", ""));
                        // Uses the seven-argument URI constructor with no path, query or fragment.
                        // For example, EWS false and OUTGOING_SSL true give the scheme
                        // "smtp+ssl+", and user info is the encoded user, encoded password and
                        // AuthType.PLAIN joined by colons. A missing port becomes 0. A port string
                        // that is not a number throws NumberFormatException, which is not caught
                        // here.
                        uri = new URI(
                                (mPrefs.getBoolean("de.dorrotix.dictanet_1.mail.k9.Account$Field.EWS", false) ? "ews" : "smtp") + "+" +
                                        (mPrefs.getBoolean("de.dorrotix.dictanet_1.mail.k9.Account$Field.OUTGOING_SSL", false) ? "ssl" : "tls") + "+",
                                UrlEncodingHelper.encodeUtf8(mPrefs.getString("de.dorrotix.dictanet_1.mail.k9.Account$Field.OUTGOING_USER", "")) + ":" +
                                        UrlEncodingHelper.encodeUtf8(mPrefs.getString("de.dorrotix.dictanet_1.mail.k9.Account$Field.EMAIL_PASSWORD", "")) + ":" + AuthType.PLAIN,
                                mPrefs.getString("de.dorrotix.dictanet_1.mail.k9.Account$Field.OUTGOING_SERVER", ""),
                                Integer.parseInt(mPrefs.getString("de.dorrotix.dictanet_1.mail.k9.Account$Field.OUTGOING_PORT", "0")),
                                null, null, null);
                    } catch (URISyntaxException ignored) {
                        // On a syntax error, uri stays null, so the transport URI is stored as
                        // null.
                        ignored.printStackTrace();
                    }
                    account.setTransportUri(uri == null ? null : uri.toString());

                    try {
                        account.setIncomingUser(mPrefs.getString("de.dorrotix.dictanet_1.mail.k9.Account$Field.INCOMING_USER", ""));
                        // If this constructor throws, uri still holds the transport URI from
                        // above.
                        uri = new URI(
                                (mPrefs.getBoolean("de.dorrotix.dictanet_1.mail.k9.Account$Field.EWS", false) ? "ews" : "imap") + "+" +
                                        (mPrefs.getBoolean("de.dorrotix.dictanet_1.mail.k9.Account$Field.INCOMING_SSL", false) ? "ssl" : "tls") + "+",
                                UrlEncodingHelper.encodeUtf8(mPrefs.getString("de.dorrotix.dictanet_1.mail.k9.Account$Field.INCOMING_USER", "")) + ":" +
                                        UrlEncodingHelper.encodeUtf8(mPrefs.getString("de.dorrotix.dictanet_1.mail.k9.Account$Field.EMAIL_PASSWORD", "")) + ":" + AuthType.PLAIN,
                                mPrefs.getString("de.dorrotix.dictanet_1.mail.k9.Account$Field.INCOMING_SERVER", ""),
                                Integer.parseInt(mPrefs.getString("de.dorrotix.dictanet_1.mail.k9.Account$Field.INCOMING_PORT", "0")),
                                null, null, null);
                    } catch (URISyntaxException ignored) {
                        ignored.printStackTrace();
                        // Resetting uri keeps a failed store URI from reusing the transport URI.
                        uri = null;
                    }
                    account.setStoreUri(uri == null ? null : uri.toString());

                    // The account is saved before the source keys are removed. If save throws, the
                    // old keys stay for a later run.
                    account.save();

                    // All removals go through one editor. Each apply writes the removals made so
                    // far asynchronously, so all twelve keys are gone once the last apply lands.
                    SharedPreferences.Editor edit = mPrefs.edit();
                    edit.remove("de.dorrotix.dictanet_1.mail.k9.Account$Field.ID").apply();
                    edit.remove("de.dorrotix.dictanet_1.mail.k9.Account$Field.EWS").apply();
                    edit.remove("de.dorrotix.dictanet_1.mail.k9.Account$Field.EMAIL_ADDRESS").apply();
                    edit.remove("de.dorrotix.dictanet_1.mail.k9.Account$Field.EMAIL_PASSWORD").apply();
                    edit.remove("de.dorrotix.dictanet_1.mail.k9.Account$Field.OUTGOING_USER").apply();
                    edit.remove("de.dorrotix.dictanet_1.mail.k9.Account$Field.OUTGOING_SERVER").apply();
                    edit.remove("de.dorrotix.dictanet_1.mail.k9.Account$Field.OUTGOING_PORT").apply();
                    edit.remove("de.dorrotix.dictanet_1.mail.k9.Account$Field.OUTGOING_SSL").apply();
                    edit.remove("de.dorrotix.dictanet_1.mail.k9.Account$Field.INCOMING_USER").apply();
                    edit.remove("de.dorrotix.dictanet_1.mail.k9.Account$Field.INCOMING_SERVER").apply();
                    edit.remove("de.dorrotix.dictanet_1.mail.k9.Account$Field.INCOMING_PORT").apply();
                    edit.remove("de.dorrotix.dictanet_1.mail.k9.Account$Field.INCOMING_SSL").apply();
                }

                // Versions 54 to 58 have no own step and enter directly at the out-mail reload.
                // Step 50 also reaches it by fall-through.
                case VERSION_CODE_54:
                case VERSION_CODE_55:
                case VERSION_CODE_56:
                case VERSION_CODE_57:
                case VERSION_CODE_58:

                //reload modified out-Mail structure
                if (FileManager.out_mail.isFile()) {
                    // Runs only when out_mail exists as a regular file. The file is deleted first
                    // so that loadLocalStructure rebuilds it, and the delete result is not
                    // checked.
                    FileManager.out_mail.delete();
                    FileManager.loadLocalStructure(mCtx);
                }

                // Reached directly for 59 and by fall-through from every earlier case.
                case VERSION_CODE_59: {
                    //jHelper Account from now
                    SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
                    // Without an account under these keys nothing is taken over, so an account
                    // that step 50 saved stays.
                    if (!mPrefs.contains("de.dorrotix.helper.mail.Account$Field.EMAIL_ADDRESS")) break;

                    // Repeats the step 50 migration with the same URI rules, but reads the helper
                    // key set instead of the older one.
                    Account account = new Account(mCtx, mPrefs.getInt("de.dorrotix.helper.mail.Account$Field.ID", -1));

                    account.setEmail(mPrefs.getString("de.dorrotix.helper.mail.Account$Field.EMAIL_ADDRESS", ""));
                    account.setPassword(mPrefs.getString("de.dorrotix.helper.mail.Account$Field.EMAIL_PASSWORD", ""));

                    URI uri = null;
                    try {
                        account.setOutgoingUser(mPrefs.getString("de.dorrotix.helper.mail.Account$Field.OUTGOING_USER", ""));
                        uri = new URI(
                                (mPrefs.getBoolean("de.dorrotix.helper.mail.Account$Field.EWS", false) ? "ews" : "smtp") + "+" +
                                        (mPrefs.getBoolean("de.dorrotix.helper.mail.Account$Field.OUTGOING_SSL", false) ? "ssl" : "tls") + "+",
                                UrlEncodingHelper.encodeUtf8(mPrefs.getString("de.dorrotix.helper.mail.Account$Field.OUTGOING_USER", "")) + ":" +
                                        UrlEncodingHelper.encodeUtf8(mPrefs.getString("de.dorrotix.helper.mail.Account$Field.EMAIL_PASSWORD", "")) + ":" + AuthType.PLAIN,
                                mPrefs.getString("de.dorrotix.helper.mail.Account$Field.OUTGOING_SERVER", ""),
                                Integer.parseInt(mPrefs.getString("de.dorrotix.helper.mail.Account$Field.OUTGOING_PORT", "0")),
                                null, null, null);
                    } catch (URISyntaxException ignored) {
                        ignored.printStackTrace();
                    }
                    account.setTransportUri(uri == null ? null : uri.toString());

                    try {
                        account.setIncomingUser(mPrefs.getString("de.dorrotix.helper.mail.Account$Field.INCOMING_USER", ""));
                        uri = new URI(
                                (mPrefs.getBoolean("de.dorrotix.helper.mail.Account$Field.EWS", false) ? "ews" : "imap") + "+" +
                                        (mPrefs.getBoolean("de.dorrotix.helper.mail.Account$Field.INCOMING_SSL", false) ? "ssl" : "tls") + "+",
                                UrlEncodingHelper.encodeUtf8(mPrefs.getString("de.dorrotix.helper.mail.Account$Field.INCOMING_USER", "")) + ":" +
                                        UrlEncodingHelper.encodeUtf8(mPrefs.getString("de.dorrotix.helper.mail.Account$Field.EMAIL_PASSWORD", "")) + ":" + AuthType.PLAIN,
                                mPrefs.getString("de.dorrotix.helper.mail.Account$Field.INCOMING_SERVER", ""),
                                Integer.parseInt(mPrefs.getString("de.dorrotix.helper.mail.Account$Field.INCOMING_PORT", "0")),
                                null, null, null);
                    } catch (URISyntaxException ignored) {
                        ignored.printStackTrace();
                        uri = null;
                    }
                    // Null when the store URI could not be built, as in step 50.
                    account.setStoreUri(uri == null ? null : uri.toString());

                    // Saved before the helper keys are removed, for the same reason as step 50.
                    account.save();

                    SharedPreferences.Editor edit = mPrefs.edit();
                    edit.remove("de.dorrotix.helper.mail.Account$Field.ID").apply();
                    edit.remove("de.dorrotix.helper.mail.Account$Field.EWS").apply();
                    edit.remove("de.dorrotix.helper.mail.Account$Field.EMAIL_ADDRESS").apply();
                    edit.remove("de.dorrotix.helper.mail.Account$Field.EMAIL_PASSWORD").apply();
                    edit.remove("de.dorrotix.helper.mail.Account$Field.OUTGOING_USER").apply();
                    edit.remove("de.dorrotix.helper.mail.Account$Field.OUTGOING_SERVER").apply();
                    edit.remove("de.dorrotix.helper.mail.Account$Field.OUTGOING_PORT").apply();
                    edit.remove("de.dorrotix.helper.mail.Account$Field.OUTGOING_SSL").apply();
                    edit.remove("de.dorrotix.helper.mail.Account$Field.INCOMING_USER").apply();
                    edit.remove("de.dorrotix.helper.mail.Account$Field.INCOMING_SERVER").apply();
                    edit.remove("de.dorrotix.helper.mail.Account$Field.INCOMING_PORT").apply();
                    edit.remove("de.dorrotix.helper.mail.Account$Field.INCOMING_SSL").apply();
                }
                // Reached for versions no case matches, and by fall-through after step 59 migrates
                // an account. The break at the contains check also leaves the switch, so both
                // paths continue to the version stamp.
                default:
                    break;
            }

            // Example: a stored 59 switches info on before 62 is written, while a stored 62 or
            // higher leaves it unchanged.
            if (oldVer < 62) {
                Settings_Manager.getInstance().manageInfoOn(true);
            }

            //update the new ConfigVersion
            Settings_Manager.getInstance().setUpdateVersion(62);

        } else {
            // Reached only when the first-start flag is missing or not "true" and the version is
            // below CURRENT_MIN_VERSION. The stored version is not changed, so the same check runs
            // again on the next call.
            boolean make_outdated = !Settings_Manager.getInstance().updateAllowed();

            //show not updatable dialog
            Settings_Manager.getInstance().setTempPref(OUTDATED_VERSION, make_outdated);
        }
    }
}
