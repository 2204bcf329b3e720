/*
 * Holds one outgoing mail: a receiver, a numeric type, an encrypt flag, subject, body, attachment
 * list and several header values. It can be built directly, by copying another instance, or from a
 * database cursor row whose attachments are then fetched by that row's id. The nested Attachment
 * pairs a file path with the name to send it under, and Receiver holds a name, an address and a
 * password. The getters for priority and header 88 replace null with defaults, so a copy made
 * through them never carries those nulls.
 */
package de.dorrotix.dictanet_1.mail.k9;

import android.database.Cursor;

import de.dorrotix.dictanet_1.utils.Sql_DataBase.db_PendingDataAttachments;

import java.util.ArrayList;

public class MailObject {

    /**
     * Matches a whole path that ends in .jpg or .jpeg; the (?i) flag makes only the extension
     * case-insensitive, so "scan.JPG" matches and "scan.png" does not.
     */
    public static final String PIC_EXT          = "(.*(\\.(?i)(jpg|jpeg))$)";
    public static boolean isMailUserPic(String filePath) { return (filePath.matches(PIC_EXT) && filePath.contains("@@")); }

    /*
     * FIELDS
     * */
    private int db_id;
    private Receiver receiver;
    private int type;
    private ArrayList<Attachment> attachments;
    private boolean encrypt;
    private String subject;
    private String bodyText;

    /**
     * These are set only through setters or the copy constructor; the cursor constructor fills
     * baseFileName and fileDestination but leaves priority, dossier, language and title null.
     */
    private String priority;
    private String dossier;
    private String language;
    private String title;
    private String baseFileName;
    private int fileDestination;

    /**
     * Candidate values for the type field, which the cursor constructor reads as an integer from
     * the mail_side column.
     */
    public class Type {
        public static final int DATA    = 0;
        public static final int EB      = 1;
        public static final int SCLIP   = 2;
        public static final int OWNER   = 3;
    }

    /**
     * getHeader_88 and getHeader_93 expose baseFileName and fileDestination under the 88 and 93
     * names.
     */
    public class Header {
        public static final String FIELD_92 = "92";
        public static final String FIELD_93 = "93";
        public static final String FIELD_91 = "91";
        public static final String FIELD_88 = "88";
        public static final String FIELD_89 = "89";
    }

    /*
     * CONSTRUCTORS
     * */
    public MailObject(Receiver receiver, int type, ArrayList<Attachment> attachments, boolean encrypt) {
        // Only these four are set. db_id and fileDestination stay 0 and the other texts stay null,
        // so getPriority gives "0" and getHeader_88 gives "".
        this.receiver       = receiver;
        this.type           = type;
        this.attachments    = attachments;
        this.encrypt        = encrypt;
    }

    /**
     * Copies references, so the new object shares the original's Receiver and attachment list, and
     * a change to either shows in both. Priority and base name come through their defaulting
     * getters, so a null priority becomes "0" and a null base name becomes "".
     */
    public MailObject(MailObject copy) {
        // getDatabaseID widens the int field to long, so narrowing it back loses nothing.
        this.db_id          = (int) copy.getDatabaseID();
        this.receiver       = copy.getReceiver();
        this.type           = copy.getType();
        this.attachments    = copy.getAttachments();
        this.encrypt        = copy.isEncrypted();
        this.subject        = copy.getSubject();
        this.bodyText       = copy.getBodyText();
        this.priority       = copy.getPriority();
        this.dossier        = copy.getDossier();
        this.language       = copy.getLanguage();
        this.title          = copy.getTitle();
        this.baseFileName   = copy.getHeader_88();
        this.fileDestination= copy.getHeader_93();
    }

    public MailObject(Cursor cursor) {
        // Each column lookup throws IllegalArgumentException if the column is absent. parseInt and
        // valueOf throw NumberFormatException on a null or non-numeric string; an _id of "12", for
        // example, yields 12.
        this.db_id      = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
        this.subject    = cursor.getString(cursor.getColumnIndexOrThrow("mail_subject"));
        this.bodyText   = cursor.getString(cursor.getColumnIndexOrThrow("mail_text"));
        this.type       = Integer.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("mail_side")));
        // The row has no password column, so the receiver gets an empty password.
        this.receiver   = new Receiver(cursor.getString(cursor.getColumnIndexOrThrow("receiver_name")), cursor.getString(cursor.getColumnIndexOrThrow("receiver_mail")),"");
        this.baseFileName= cursor.getString(cursor.getColumnIndexOrThrow("base_file_name"));
        this.fileDestination= Integer.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("file_destination")));
        // Must run after db_id is assigned, because attachments are looked up by that id.
        this.attachments= db_PendingDataAttachments.getAllRelatedAttachments(this.db_id);
    }

    /*
     * GETTER & SETTER
     * */
    public long     getDatabaseID()         { return this.db_id; }

    public Receiver getReceiver()           { return this.receiver; }
    public void     setReceiver(Receiver r) { this.receiver = r; }

    public int      getType()               { return this.type; }

    public ArrayList<Attachment> getAttachments() { return this.attachments; }
    public void setAttachments(ArrayList<Attachment> attachments) { this.attachments = attachments; }

    public boolean  isEncrypted()           { return this.encrypt; }
    public void     setEncrypted(boolean e) { this.encrypt = e; }

    public String   getSubject()            { return this.subject; }
    public void     setSubject(String s)    { this.subject = s; }

    public String   getBodyText()           { return this.bodyText; }
    public void     setBodyText(String body){ this.bodyText = body; }

    /**
     * Falls back to the string "0" for null or empty input, so callers always get a non-empty
     * value.
     */
    public String   getPriority()           { return (this.priority != null && !this.priority.isEmpty()) ? this.priority : String.valueOf(0); }
    public void     setPriority(String p)   { this.priority = p; }

    public String   getTitle()              { return this.title; }
    public void     setTitle(String s)      { this.title = s; }

    public String   getDossier()            { return this.dossier; }
    public void     setDossier(String s)    { this.dossier = s; }

    public String   getLanguage()           { return this.language; }
    public void     setLanguage(String s)   { this.language = s; }

    /**
     * Returns "" instead of null when no base file name was set.
     */
    public String   getHeader_88()          { return (this.baseFileName == null) ? "" : this.baseFileName; }
    public void     setHeader_88(String s)  { this.baseFileName = s; }

    public int      getHeader_93()          { return this.fileDestination; }
    public void     setHeader_93(int f)     { this.fileDestination = f; }

    /*
     * ATTACHMENTS
     * */
    public static class Attachment {

        /**
         * Package-visible, so code in this package can reach path and sendName without the
         * accessors.
         */
        String path;
        String sendName;

        public Attachment(String path, String sendName) {
            this.path       = path;
            this.sendName   = sendName;
        }

        public String getPath() { return path; }
        public void setPath(String path) { this.path = path; }

        public String getSendName() { return sendName; }
        public void setSendName(String s) { this.sendName = s; }
    }

    /*
     * RECEIVER
     * */
    public static class Receiver {

        private String name;
        private String mail;
        private String pwd;

        public Receiver(String name, String mail, String pwd) {

            this.name   = name;
            this.mail   = mail;
            this.pwd    = pwd;
        }

        public String getName() { return this.name; }
        public void setName(String name) {
            this.name = name;
        }

        public String getMail() { return this.mail; }
        public void setMail(String mail) {
            this.mail = mail;
        }

        /**
         * The password is fixed at construction; there is no setter for it.
         */
        public String getPwd() { return this.pwd; }
    }
}
