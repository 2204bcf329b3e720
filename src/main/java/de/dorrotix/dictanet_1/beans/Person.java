/*
 * Models one contact, including the owner and the built-in OSE, mail and dummy entries. It
 * converts between database cursor rows, parcels and the Bundle shapes that MyContacts uses to
 * insert and update. Its constructors register the new object in the static fields of MyContacts,
 * so loading rows or rebuilding objects also updates the owner, favorite and selection references.
 * Communication rights are bit masks over Right values; some setters write straight to the
 * database through db_Person, while others change only the object. Entries sort by upper-cased
 * name and are equal by id alone.
 */
package de.dorrotix.dictanet_1.beans;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.mail.k9.MailObject;
import de.dorrotix.dictanet_1.utils.Crashlytics_Utils;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.Sql_DataBase.db_EncPwd;
import de.dorrotix.dictanet_1.utils.Sql_DataBase.db_Person;
import de.dorrotix.dictanet_1.utils.WFFile.Params;

import java.io.File;
import java.util.Locale;

public class Person implements Comparable<Person>, Parcelable {

    /**
     * ID für den Dummy-Kontakt
     */
    public static final int DUMMY_CONTACT_ID = -1;

    /**
     * Mail address given to the dummy contact in MyContacts.createStaticContacts.
     */
    public static final String DUMMY_MAIL = "dummy@dummy.dummy";

    /**
     * Bundle keys written by mailData, userData and passData and read back by
     * MyContacts.insertPerson and updatePerson.
     */
    public static final String DB_EXCHANGE = "DB_EXCHANGE";
    public static final String DB_USERNAME = "DB_USERNAME";
    public static final String DB_USERPIC = "DB_USERPIC";
    public static final String DB_USERTYPE = "DB_USERTYPE";
    public static final String DB_GENERAL_PW = "DB_GENERAL_PW";

    /**
     * Rebuilds an object from the fields that writeToParcel writes.
     */
    public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {

        public Person createFromParcel(Parcel p) {
            return new Person(p);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };
    /**
     * Identifies the database row and is the only field that equals compares.
     */
    public long id;
    public boolean selectedForGallery = false;
    public boolean favorite = false;
    public String generalPwd = "";
    /**
     * Holds one of the Type constants; setType may overwrite it with DEFUSER.
     */
    public int type = Type.CONTACT;
    private String exchangeMail = "";
    private String shortname = "";
    private String ownpicpath = "";
    private boolean soundQualityHigh = false;
    private int position = 0;
    /**
     * Bit masks of Right values: comm_channels holds the granted channels, comm_active the active
     * ones and comm_current the last one used.
     */
    private int comm_channels = 0;
    private int comm_current = 0;
    private int comm_active = 0;

    /**
     * Reads one person row. Flag columns count as true for any text other than "0". The
     * constructor also registers the entry in MyContacts as mail, owner or OSE by type, and as
     * favorite when flagged, filling the selection if none is set yet.
     */
    public Person(Cursor c) {
        this.id = Integer.parseInt(c.getString(c.getColumnIndexOrThrow("_id")));
        this.setExchangeMail(c.getString(c.getColumnIndexOrThrow("exchangemail")));
        this.shortname = c.getString(c.getColumnIndexOrThrow("name"));
        this.generalPwd = c.getString(c.getColumnIndexOrThrow("password"));
        this.type = c.getInt(c.getColumnIndexOrThrow("type"));
        this.position = c.getInt(c.getColumnIndex("user_pos"));

        this.favorite = !c.getString(c.getColumnIndexOrThrow("favorite")).equals("0");

        this.ownpicpath = c.getString(c.getColumnIndexOrThrow("ownpicpath"));

        this.selectedForGallery = !c.getString(c.getColumnIndexOrThrow("favselection")).equals("0");

        if (this.selectedForGallery) {
            MyContacts.hasFavoriteSelection = true;
        }

        this.soundQualityHigh = !c.getString(c.getColumnIndexOrThrow("soundquality")).equals("0");

        this.comm_channels = c.getInt(c.getColumnIndexOrThrow("communicationtype"));
        this.comm_active = c.getInt(c.getColumnIndexOrThrow("cur_comm_type"));
        this.comm_current = c.getInt(c.getColumnIndexOrThrow("lastcommunicationtype"));

        switch (this.type) {
            case Type.MAIL:
                MyContacts.mail = this;
                break;

            case Type.DEFUSER:
                MyContacts.owner = this;
                Crashlytics_Utils.enableCustomLogUserName();
                break;

            case Type.OSE:
                MyContacts.ose = this;
                break;

        }

        if (this.favorite) {
            MyContacts.favoriteContact = this;

            if (MyContacts.selectedContact == null) {
                MyContacts.selectedContact = this;
            }
        }
    }

    /**
     * With a picture file the fields are filled and setType runs. Without one, the dummy branch
     * ignores the passed id, uses DUMMY_CONTACT_ID and keeps an empty picture path.
     */
    public Person(String username, int type, String exchange, File userpic, long id, boolean soundQualityHigh, int comm_channels, int comm_active, int comm_current, boolean favorization) {

        if (userpic != null) {

            this.id = id;
            this.setExchangeMail(exchange);
            this.shortname = username;
            this.type = type;
            this.ownpicpath = userpic.getAbsolutePath();
            this.selectedForGallery = favorization;
            this.soundQualityHigh = soundQualityHigh;

            this.comm_channels = comm_channels;
            this.comm_active = comm_active;
            this.comm_current = comm_current;

            setType();

            // When the contact list is rebuilt, a new object with the same id replaces the stale
            // owner, selection or favorite reference, so these point at the current instance.
            if (MyContacts.owner != null && MyContacts.owner.equals(this)) {
                MyContacts.owner = this;
                Crashlytics_Utils.enableCustomLogUserName();
            }

            // Wenn die Liste der Kontakte neu geladen wird --> Hole den aktuellen Kontakt

            if (MyContacts.selectedContact != null && MyContacts.selectedContact.equals(this)) {
                MyContacts.selectedContact = this;
            }

            if (MyContacts.favoriteContact != null && MyContacts.favoriteContact.equals(this)) {
                MyContacts.favoriteContact = this;
            }

        } else {
            // DUMMY
            this.id = DUMMY_CONTACT_ID;
            // In this branch the favorization argument is ignored and the gallery flag stays
            // false.
            this.setExchangeMail(exchange);
            this.shortname = username;
            this.type = type;
            this.selectedForGallery = false;
            this.soundQualityHigh = soundQualityHigh;

            this.comm_channels = comm_channels;
            this.comm_current = comm_current;
            this.comm_active = comm_active;
        }

    }

    /**
     * Reads the fields in the same order writeToParcel writes them; comm_active, position,
     * favorite and generalPwd are not carried and keep their defaults.
     */
    public Person(Parcel p) {
        this.exchangeMail = p.readString();
        this.shortname = p.readString();
        this.ownpicpath = p.readString();
        this.type = p.readInt();
        this.comm_channels = p.readInt();
        this.comm_current = p.readInt();
        this.id = p.readLong();

        boolean[] includes = new boolean[2];
        p.readBooleanArray(includes);
        this.selectedForGallery = includes[0];
        this.soundQualityHigh = includes[1];
    }

    public boolean isExchangeMail(String mail) {
        if (mail.equals(this.exchangeMail)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A picture outside the contacts directory of FileManager marks the owner: the entry becomes
     * DEFUSER, is stored as MyContacts.owner, and fills in the selection and favorite when they
     * are still null. Built-in contacts avoid this because their pictures are copied into that
     * directory.
     */
    private void setType() {
        if (!this.ownpicpath.contains(FileManager.contacts.getAbsolutePath())) {
            this.type = Type.DEFUSER;
            MyContacts.owner = this;
            Crashlytics_Utils.enableCustomLogUserName();

            if (MyContacts.selectedContact == null)
                MyContacts.selectedContact = this;

            if (MyContacts.favoriteContact == null)
                MyContacts.favoriteContact = this;
        }
    }

    /**
     * Orders names case-insensitively in the default locale; MyContacts relies on this order for
     * binarySearch.
     */
    @Override
    public int compareTo(@NonNull Person another) {

        try {
            return this.shortname.toUpperCase(Locale.getDefault()).compareTo(another.shortname.toUpperCase(Locale.getDefault()));
        } catch (ClassCastException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Objects with the same id are equal even when their names or rights differ, which lets
     * MyContacts replace stale references and remove entries by id.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof Person && ((Person) o).id == this.id;
    }

    /**
     * With a person and a null address, the person's current address is used; an explicit address,
     * even an empty one, takes precedence.
     */
    public static Bundle mailData(Person person, String addresses) {
        if (person != null && addresses == null) {
            addresses = person.getExchangeMail();
        }

        Bundle data = new Bundle();
        data.putString(DB_EXCHANGE, addresses);
        return data;
    }

    /**
     * A null name, a null picture path or a usertype of -1 falls back to the given person's
     * values; without a person, the arguments are stored as given.
     */
    public static Bundle userData(Person person, String username, String picPath, int usertype) {
        if (person != null) {
            username = username == null ? person.shortname : username;
            picPath = picPath == null ? person.ownpicpath : picPath;
            usertype = usertype == -1 ? person.type : usertype;
        }
        Bundle data = new Bundle();
        data.putString(DB_USERNAME, username);
        data.putString(DB_USERPIC, picPath);
        data.putInt(DB_USERTYPE, usertype);

        return data;
    }

    /**
     * With a person and a null password, the stored one is read without the default fallback.
     */
    public static Bundle passData(Person person, String general) {
        if (person != null && general == null) {
            general = person.getGeneralEncPwd(false);
        }

        Bundle data = new Bundle();
        data.putString(DB_GENERAL_PW, general);
        return data;
    }

    /**
     * True only when every bit of right is set: with comm_active 6, right 2 gives true and right 8
     * gives false.
     */
    public boolean isCommActive(int right) {
        return (this.comm_active & right) == right;
    }

    public boolean hasComm(int right) {
        return ((this.comm_channels & right) == right);
    }

    /**
     * Returns the overlapping bits, so 0 means none of the requested rights is granted.
     */
    public int checkContainedRight(int right) {
        return this.comm_channels & right;
    }

    /**
     * Adds the bits and persists the new mask at once.
     */
    public int contactGrant(int right) {
        this.comm_channels |= right;
        db_Person.updateComm(this.id, this.comm_channels);
        return this.comm_channels;
    }

    /**
     * Changes only the object; nothing is written to the database.
     */
    public int addActiveComm(int comm) {
        this.comm_active |= comm;
        return this.comm_active;
    }

    /**
     * XOR with the bits that are actually set clears exactly those: revoking MAIL 2 from channels
     * 6 gives 6 & 2 = 2 and 6 ^ 2 = 4.
     */
    public int contactRevoke(int right) {
        this.comm_channels ^= (comm_channels & right);
        db_Person.updateComm(this.id, this.comm_channels);
        return this.comm_channels;
    }

    public int getCurrentComm() {
        return this.comm_current;
    }

    /**
     * Persisted at once.
     */
    public void setCurrentComm(int comm_current) {
        this.comm_current = comm_current;
        db_Person.updateCurrentComm(this.id, this.comm_current);
    }

    public int getCommChannel() {
        return this.comm_channels;
    }

    /**
     * Unlike contactGrant and contactRevoke, this setter does not write to the database.
     */
    public void setCommChannel(int comm_channels) {
        this.comm_channels = comm_channels;
    }

    public int getActiveComm() {
        return this.comm_active;
    }

    public void setActiveComm(int comm_active) {
        this.comm_active = comm_active;
    }

    public boolean isSoundQualityHigh() {
        return soundQualityHigh;
    }

    /**
     * Persisted at once.
     */
    public void setSoundQuality(boolean soundQuality) {
        this.soundQualityHigh = soundQuality;
        db_Person.updateSoundQuality(this.id, this.soundQualityHigh);
    }

    public String getPicPath() {
        return ownpicpath;
    }

    public void setPicPath(String path) {
        this.ownpicpath = path;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return shortname;
    }

    /**
     * Maps the internal names of the dummy, OSE and mail contacts, compared case-insensitively, to
     * their display strings; any other name comes back unchanged.
     */
    public static String getDisplayName(Context context, String username) {
        Resources res = context.getResources();
        if (username.equalsIgnoreCase(res.getString(R.string.DUMMY_CONTACT_NAME))) {
            return res.getString(R.string.DUMMY_CONTACT_DISPLAY_NAME);
        } else if (username.equalsIgnoreCase(res.getString(R.string.OSE_CONTACT_NAME))) {
            return res.getString(R.string.OSE_CONTACT_DISPLAY_NAME);
        } else if (username.equalsIgnoreCase(res.getString(R.string.MAIL_CONTACT_NAME))) {
            return res.getString(R.string.MAIL_CONTACT_DISPLAY_NAME);
        }
        return username;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Persisted at once.
     */
    public void setPosition(int newPosition) {
        this.position = newPosition;
        db_Person.updatePosition(this.id, this.position);
    }

    public String getExchangeMail() {
        return exchangeMail;
    }

    public void setExchangeMail(String exchangeMail) {
        this.exchangeMail = exchangeMail;
    }

    /**
     * @param defaultPw : If no password is found and true the default password is returned
     * @return Returns password if found. Otherwise String.Empty or default password
     */
    public String getGeneralEncPwd(boolean defaultPw) {
        // A person's password is stored with type 0; the fallback reads the dummy entry that
        // MyContacts.createStaticContacts seeds under Type.CONTACT.
        String stored = db_EncPwd.get(this.id, 0);
        if (stored == null || stored.isEmpty()) {
            stored = (defaultPw) ? db_EncPwd.get(DUMMY_CONTACT_ID, Type.CONTACT) : "";
        }
        return stored;
    }

    /**
     * Updates the field and the stored password under the same id and type 0.
     */
    public void setGeneralEncPwd(String pw) {
        this.generalPwd = pw;
        db_EncPwd.add(this.generalPwd, this.id, 0);
    }

    public boolean hasPendingInvite() {
        // Params.getParamValue scans the picture path, and an invite counts as pending when it
        // reports "found" with the value "2".
        String value[] = Params.getParamValue(this.ownpicpath, "@@86\\$");

        return value[0].equals("found") && value[1].equals("2");
    }

    /**
     * The order must match Person(Parcel); the two flags travel together as one boolean array.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.exchangeMail);
        dest.writeString(this.shortname);
        dest.writeString(this.ownpicpath);
        dest.writeInt(this.type);
        dest.writeInt(this.comm_channels);
        dest.writeInt(this.comm_current);
        dest.writeLong(this.id);

        dest.writeBooleanArray(new boolean[]{this.selectedForGallery, this.soundQualityHigh});
    }

    /**
     * @return if is not Defuser and second contact is added
     */
    public boolean isFirstContact() {
        // Compares the favorite and owner by reference, then requires exactly three listed
        // entries, a type other than owner or OSE and no pending invite; MyContacts then makes
        // this contact the favorite.
        return MyContacts.favoriteContact == MyContacts.owner && MyContacts.list.size() == 3 && type != Type.DEFUSER && type != Type.OSE && !hasPendingInvite();
    }

    public MailObject.Receiver getAsReceiver() {
        // The address is passed only when the MAIL right is granted and is otherwise empty; the
        // password is read without the default fallback.
        return new MailObject.Receiver(this.shortname, hasComm(Person.Right.MAIL) ? getExchangeMail() : "", getGeneralEncPwd(false));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Values of the type field and the type column.
     */
    public class Type {
        public static final int DEFUSER = 0;
        public static final int CONTACT = 1;
        public static final int MAIL = 2;
        public static final int OSE = 3;
    }

    /**
     * Single bits that combine into masks, e.g. MAIL | FTP = 6; NO_RIGHTS is the empty mask.
     */
    public class Right {
        public static final int NO_RIGHTS = 0;
        public static final int MAIL = 2;
        public static final int FTP = 4;
    }
}
