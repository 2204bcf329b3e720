/*
 * Holds the app's contact book as static state: a name-sorted list of Person entries, plus
 * references to the owner, the favorite, the selected contact and the built-in OSE, mail and dummy
 * contacts. Insert, update and delete keep the in-memory list, the person and password tables and
 * the favorite in step. The lookup methods return the dummy contact instead of null. The list must
 * exist, through resetList or reset, before insertPerson or updatePerson run, and
 * createStaticContacts needs the contacts directory of FileManager.
 */
package de.dorrotix.dictanet_1.beans;

import android.content.res.Resources;
import android.os.Bundle;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Sql_DataBase.db_BlackList;
import de.dorrotix.dictanet_1.utils.Sql_DataBase.db_EncPwd;
import de.dorrotix.dictanet_1.utils.Sql_DataBase.db_Person;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stellt die Instanz der Kontakte dar.
 */

public class MyContacts {

    /**
     * Also assigned by Person constructors when a loaded row has the DEFUSER type or a picture
     * outside the contacts directory.
     */
    public static Person owner;

    /**
     * favoriteContact is persisted through setFavorite, while selectedContact lives only in memory
     * and falls back to the owner.
     */
    public static Person favoriteContact, selectedContact;

    public static Person ose, mail, dummyContact;

    /**
     * Set to true by the cursor constructor of Person as soon as one loaded row has its gallery
     * selection flag set; nothing here sets it back to false.
     */
    public static boolean hasFavoriteSelection = false;

    /**
     * Kept sorted by Person.compareTo, that is by upper-cased name, so binarySearch can find
     * insert positions; the copy-on-write list lets callers iterate while entries are added or
     * removed.
     */
    public static CopyOnWriteArrayList<Person> list = null;

    public static final int MAX_CONTACT_NAME_LENGTH = 15;

    public static void resetList() {
        list = new CopyOnWriteArrayList<>();
    }

    /**
     * Prefers the favorite and otherwise takes the owner, which may itself still be null.
     */
    public static void setDefaultContact() {
        if (favoriteContact == null) {
            selectedContact = owner;
        } else {
            selectedContact = favoriteContact;
        }
    }

    /**
     * Each built-in contact is created only while its field is still null, so repeated calls add
     * no duplicates.
     */
    public static void createStaticContacts(Resources res) {
        if (dummyContact == null) {
            // The dummy gets no picture file, so the Person constructor takes its dummy branch; it
            // is neither stored in the database nor added to the list.
            dummyContact = new Person(res.getString(R.string.DUMMY_CONTACT_NAME), Person.Type.CONTACT, Person.DUMMY_MAIL, null, Person.DUMMY_CONTACT_ID, false, 0, 0, 0, false);
            String dummyPw = de.dorrotix.dictanet_1.utils.Sql_DataBase.db_EncPwd.get(Person.DUMMY_CONTACT_ID, Person.Type.CONTACT);
            // Seeds a password under the dummy id only when none is stored;
            // Person.getGeneralEncPwd(true) falls back to this entry.
            if (dummyPw == null || dummyPw.isEmpty()) {
                db_EncPwd.add("DEFAULT_ENC_PASSWORD_PLACEHOLDER", Person.DUMMY_CONTACT_ID, Person.Type.CONTACT);
            }
        }

        if (ose == null) {
            // The raw image is first copied into the contacts directory, and a picture path inside
            // that directory keeps Person.setType from treating the contact as the owner.
            String filePath = FileManager.contacts.getAbsolutePath() + File.separator + GeneralUtils.createPicName(false);
            InputStream source = res.openRawResource(R.raw.ose_inactive);
            File target = FileManager.inputStreamToFileConverter(source, filePath);


            // The OSE contact gets the MAIL right as its channels, active and current
            // communication, and high sound quality.
            ose = insertPerson(Person.userData(null, res.getString(R.string.OSE_CONTACT_NAME),
                    target.getAbsolutePath(), Person.Type.OSE),
                    Person.mailData(null, "ose@dictation.example"),
                    Person.passData(null, "OSE_PASSWORD_PLACEHOLDER"),
                    Person.Right.MAIL,
                    Person.Right.MAIL,
                    Person.Right.MAIL,
                    true);
        }

        if (mail == null) {

            String filePath = FileManager.contacts.getAbsolutePath() + File.separator + GeneralUtils.createPicName(false);
            InputStream source = res.openRawResource(R.raw.mail);
            File target = FileManager.inputStreamToFileConverter(source, filePath);


            mail = insertPerson(Person.userData(null, res.getString(R.string.MAIL_CONTACT_NAME),
                    target.getAbsolutePath(), Person.Type.MAIL),
                    Person.mailData(null, ""),
                    Person.passData(null, ""),
                    Person.Right.MAIL,
                    Person.Right.MAIL,
                    Person.Right.MAIL,
                    true);
        }
    }

    /**
     * False both before the list is created and while it is empty.
     */
    public static boolean isValid() {
        return (list != null && list.size() > 0);
    }

    /**
     * Builds the Person from the three bundles, stores it and its password, then places it at its
     * sorted position. A missing or non-existent picture makes getContactPic return null, which
     * sends the constructor into its dummy branch.
     */
    public static Person insertPerson(Bundle userData, Bundle mailData, Bundle passData, int comm_channels, int comm_active, int comm_current, boolean soundQ) {
        Person person = new Person(userData.getString(Person.DB_USERNAME),
                userData.getInt(Person.DB_USERTYPE),
                mailData.getString(Person.DB_EXCHANGE),
                getContactPic(userData.getString(Person.DB_USERPIC)),
                0,
                soundQ,
                comm_channels,
                comm_active,
                comm_current,
                false);

        de.dorrotix.dictanet_1.utils.Sql_DataBase.db_Person.insert(person);

        db_EncPwd.add(passData.getString(Person.DB_GENERAL_PW), person.id, 0);

        if (person.type == Person.Type.CONTACT) {
            // A regular contact that is added again is taken off the blacklist by name.
            db_BlackList.remove(person.getName());
        }

        person.generalPwd = passData.getString(Person.DB_GENERAL_PW);

        if (list.size() == 0) {
            list.add(person);
        } else {
            // For a new name binarySearch returns minus the insertion point minus one; the
            // increment and abs turn e.g. -3 into 2. For an equal name it returns that index, and
            // the new entry goes in front of it.
            int index = Collections.binarySearch(list, person);
            if (index < 0) {
                index++;
                index = Math.abs(index);
            }
            list.add(index, person);
        }

        // Checked after the insert because isFirstContact expects the list to hold exactly three
        // entries.
        if (person.isFirstContact()) {
            setFavorite(person);
        }

        return person;
    }

    /**
     * Returns null for a null or empty path and for a path whose file does not exist.
     */
    private static File getContactPic(String userPic) {
        File f = null;
        if (userPic != null && !userPic.equals("")) {
            File userpicFile = new File(userPic);
            if (userpicFile.exists()) {
                f = userpicFile;
            }
        }
        return f;
    }

    /**
     * The old object is removed by id, since Person.equals compares ids, and the rebuilt one is
     * re-inserted at its sorted position because a changed name may move it. Callers must keep the
     * returned object.
     */
    public static Person updatePerson(Person person, Bundle userData, Bundle mailData, Bundle passData, int comm_channels, int comm_active, int comm_current, boolean soundQ, boolean fav) {

        Person p = updateDBPerson(person, userData, mailData, passData, comm_channels, comm_active, comm_current, soundQ, fav);

        list.remove(person);

        if (list.size() == 0) {
            list.add(p);
        } else {
            int index = Collections.binarySearch(list, p);
            if (index < 0) {
                index++;
                index = Math.abs(index);
                list.add(index, p);
            } else {
                list.add(index, p);
            }
        }

        if (p.isFirstContact()) {
            setFavorite(p);
        }

        return p;
    }

    /**
     * The new Person reuses the old id so the database update hits the same row, and the password
     * is written again under that id.
     */
    private static Person updateDBPerson(Person person, Bundle userData, Bundle mailData, Bundle passData, int comm_channels, int comm_active, int comm_current, boolean soundQ, boolean fav) {

        Person p = new Person(userData.getString(Person.DB_USERNAME),
                userData.getInt(Person.DB_USERTYPE),
                mailData.getString(Person.DB_EXCHANGE),
                getContactPic(userData.getString(Person.DB_USERPIC)), person.id,
                soundQ,
                comm_channels,
                comm_active,
                comm_current, fav);

        db_Person.update(p);

        db_EncPwd.add(passData.getString(Person.DB_GENERAL_PW), person.id, 0);

        p.generalPwd = passData.getString(Person.DB_GENERAL_PW);

        return p;
    }

    /**
     * The favorite also becomes the selected contact, and the change is written to the database.
     */
    public static void setFavorite(Person favorite) {
        selectedContact = favorite;
        favoriteContact = favorite;
        db_Person.changeFavorite(favoriteContact);
    }

    /**
     * Deletes the picture file, the list entry and the database row. A deleted favorite is
     * replaced by the owner and persisted; a deleted selection falls back to the owner in memory
     * only.
     */
    public static void deleteContact(Person person) {
        File contactPicFile = new File(person.getPicPath());
        if (contactPicFile.exists()) {
            FileManager.local_deleteFile(contactPicFile);
        }

        list.remove(person);
        db_Person.delete(person.id);

        if (favoriteContact != null && favoriteContact.equals(person)) {
            setFavorite(owner);
        }

        if (selectedContact != null && selectedContact.equals(person)) {
            selectedContact = owner;
        }
    }

    /**
     * True when any listed contact uses exactly this picture path.
     */
    public static boolean exists(String path) {
        for (Person i : list) {
            if (i.getPicPath().equals(path)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Names over 15 characters are cut to 12 and get "..." appended, so a 20-character name comes
     * back 15 characters long.
     */
    public static String getandformatShortname(String username) {

        if (username.length() > MAX_CONTACT_NAME_LENGTH) {
            return username.substring(0, MAX_CONTACT_NAME_LENGTH - 3) + "...";
        } else {
            return username;
        }
    }

    /**
     * Returns the first contact whose address matches exactly or after normalization by cleanMail;
     * with no match or no list, the dummy contact is returned.
     */
    public static Person findPersonByEmail(String receiverMail) {

        Person result = dummyContact;

        if (list != null) {

            for (Person person : list) {
                if (person.isExchangeMail(receiverMail)) {
                    return person;
                }
                // Google googlemail.com Workaround
                // Nach dem exakten Vergleich wird die bereinigte Adresse (googlemail -> gmail, bei gmail ohne Punkte vor dem @) verglichen.
                if (cleanMail(person.getExchangeMail()).equals(cleanMail(receiverMail))) {
                    return person;
                }
            }
        }

        return result;
    }

    private static String cleanMail(String mailAdress) {

        if (!mailAdress.isEmpty()) {

            mailAdress = mailAdress.replaceAll("@googlemail.com", "@gmail.com");
            int at = mailAdress.lastIndexOf('@');
            if (at > 0 && mailAdress.substring(at).equals("@gmail.com")) {
                mailAdress = mailAdress.substring(0, at).replace(".", "") + mailAdress.substring(at);
            }

        }

        return mailAdress;

    }

    /**
     * The exact name "OSE" returns the OSE contact without searching; other names match
     * case-insensitively, and no match gives the dummy contact.
     */
    public static Person findPersonByName(String name) {

        Person result = MyContacts.dummyContact;

        if (name.equals("OSE")) {
            return ose;
        }

        if (list != null) {
            for (Person contact : list) {
                if (contact.getName() != null && contact.getName().equalsIgnoreCase(name)) {
                    return contact;
                }
            }
        }

        return result;
    }

    /**
     * Linear search by id; an unknown id or a missing list gives the dummy contact.
     */
    public static Person findPersonById(long id) {

        Person result = MyContacts.dummyContact;

        if (list != null) {
            for (Person contact : list) {
                if (contact.id == id) {
                    return contact;
                }
            }
        }

        return result;
    }

    /**
     * Same matching as findPersonByName but without the OSE shortcut; the list must already exist.
     */
    public static Person checkPersonNameExists(String name) {

        for (Person contact : list) {
            if (contact.getName() != null && contact.getName().equalsIgnoreCase(name)) {
                return contact;
            }
        }

        return MyContacts.dummyContact;
    }

    /**
     * Looks for another contact with the same non-empty address and skips the passed contact by
     * id. A null contact is replaced by the dummy, so only the dummy id is skipped. Returns the
     * dummy when the address is unused.
     */
    public static Person checkPersonEmailExists(String mailAdress, Person contact) {

        Person result = MyContacts.dummyContact;

        if (contact == null) {
            contact = result;
        }

        for (Person each_contact : list) {
            if (each_contact.equals(contact))
                continue;
            if (!each_contact.getExchangeMail().isEmpty() && each_contact.getExchangeMail().equals(mailAdress)) {
                result = each_contact;
                break;
            }
        }

        return result;
    }

    /**
     * Clears only the owner and the list; the favorite, the selection and the built-in contacts
     * keep their references.
     */
    public static void reset() {
        owner = null;
        resetList();
    }
}
