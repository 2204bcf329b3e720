/*
 * Describes one outgoing item waiting to be sent: subject, body, receiver mail, name and password,
 * file name, guid and metadata strings. It also holds int side, destination and type, a creation
 * timestamp string, encrypted and locked flags, and a list of PendingDataAttachments. Four
 * constructors cover the full field set, a short form with defaults, a form built from a Person
 * receiver, and a copy. Setters return this for chaining, but type has no setter and stays as
 * constructed.
 */
package de.dorrotix.dictanet_1.db_room.db;

import de.dorrotix.dictanet_1.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.Date;

public class PendingData {

    //==============================================================================================
    // DEFINES
    //==============================================================================================
    public static final String PIC_EXT                  = "(.*(\\.(?i)(jpg|jpeg))$)";
    /**
     * Short field keys; CustomHeader pairs each with the same number under an "X-DN-Arg-" prefix,
     * so the two classes must be changed together.
     */
    public static class Header {
        public static final String  FIELD_88					= "88";  		//String
        public static final String  FIELD_89					= "89";  		//String
        public static final String  FIELD_91					= "91";	 		//String
        public static final String  FIELD_93					= "93";  		//String
    }
    public static class CustomHeader {
        public static final String  FIELD_88					= "X-DN-Arg-88";//String
        public static final String  FIELD_89					= "X-DN-Arg-89";//String
        public static final String  FIELD_91					= "X-DN-Arg-91";//String
        public static final String  FIELD_93					= "X-DN-Arg-93";//String
    }
	/**
	 * Type codes 0 to 4 for the type field; the short constructor stores -1, which matches none of
	 * them.
	 */
	public static class Type {
    	public static final int		DATA					= 0;
		public static final int		EB						= 1;
		public static final int		SCLIP					= 2;
		public static final int		OWNER					= 3;
		public static final int		DSGVO					= 4;
	}



    /**
     * Not set by any constructor, including the copy constructor; stays 0 until setId.
     */
    private int id;
    private String subject;
    private String body;
    private String receiverMail;
    private String receiverName;
    private String receiverPwd;
    private String fileName;
    private String guid;
    private String priority;
    private String dossier;
    private String title;
    private String language;
    private int side;
    private int type;
    private int destination;
    private String creation;
    private boolean encrypted;
    private boolean locked;

    /**
     * The first three constructors create this list empty, but setAttachments can replace it with
     * any list, including null.
     */
    private ArrayList<PendingDataAttachments> attachments;




    /**
     * Copies every argument as given. The argument order differs from the field order: prio comes
     * before guid, dest before type, and lock before enc.
     */
    public PendingData(String sub, String body, String recMail, String recName, String recPwd, String fName,
                       String prio, String guid, String dossier, String title, String lang, String creation,
                       int side, int dest, int type, boolean lock, boolean enc) {
        this.subject        = sub;
        this.body           = body;
        this.receiverMail   = recMail;
        this.receiverName   = recName;
        this.receiverPwd    = recPwd;
        this.fileName       = fName;
        this.guid           = guid;
        this.priority       = prio;
        this.dossier        = dossier;
        this.title          = title;
        this.language       = lang;
        this.side           = side;
        this.destination    = dest;
        this.type           = type;
        this.creation       = creation;
        this.locked         = lock;
        this.encrypted      = enc;

        this.attachments    = new ArrayList<>();
    }


    /**
     * Short form: priority "0", empty dossier, title and language, type -1, unlocked and
     * unencrypted. Creation is set to the current Date formatted by GeneralUtils.
     */
    public PendingData(String sub, String body, String recMail, String recName, String recPwd, String fName,
                       String guid, int side, int dest) {
        this.subject        = sub;
        this.body           = body;
        this.receiverMail   = recMail;
        this.receiverName   = recName;
        this.receiverPwd    = recPwd;
        this.fileName       = fName;
        this.guid           = guid;
        this.priority       = "0";
        this.dossier        = "";
        this.title          = "";
        this.language       = "";
        this.side           = side;
        this.destination    = dest;
        this.type           = -1;
        this.creation       = GeneralUtils.dateToString_yyyyMMddHHmmss(new Date());
        this.locked         = false;
        this.encrypted      = false;

        this.attachments    = new ArrayList<>();
    }

    /**
     * Takes receiver mail, name and password from the Person. getGeneralEncPwd(false) gives ""
     * when the person has no password rather than a fallback. Subject, body, file name and guid
     * start empty, and side and destination start at -1, so callers set them afterwards.
     */
    public PendingData(Person receiver, int type, boolean enc) {
        this.subject        = "";
        this.body           = "";
        this.receiverMail   = receiver.getMail();
        this.receiverName   = receiver.getName();
        this.receiverPwd    = receiver.getGeneralEncPwd(false);
        this.fileName       = "";
        this.guid           = "";
        this.priority       = "0";
        this.dossier        = "";
        this.title          = "";
        this.language       = "";
        this.side           = -1;
        this.destination    = -1;
        this.type           = type;
        this.creation       = GeneralUtils.dateToString_yyyyMMddHHmmss(new Date());
        this.locked         = false;
        this.encrypted      = enc;

        this.attachments    = new ArrayList<>();
    }

    /**
     * Copies every field except id, which stays 0. The attachments list is shared, not copied:
     * adding to or removing from one object's list changes the other's.
     */
    public PendingData(PendingData pending) {
        this.subject        = pending.subject;
        this.body           = pending.body;
        this.receiverMail   = pending.receiverMail;
        this.receiverName   = pending.receiverName;
        this.receiverPwd    = pending.receiverPwd;
        this.fileName       = pending.fileName;
        this.guid           = pending.guid;
        this.priority       = pending.priority;
        this.dossier        = pending.dossier;
        this.title          = pending.title;
        this.language       = pending.language;
        this.side           = pending.side;
        this.type           = pending.type;
        this.destination    = pending.destination;
        this.creation       = pending.creation;
        this.encrypted      = pending.encrypted;
        this.locked         = pending.locked;

        this.attachments    = pending.attachments;
    }



    public int getId() {
        return id;
    }


    public void setId(int id) {
        this.id = id;
    }


    public String getSubject() {
        return subject;
    }


    public PendingData setSubject(String subject) {
        this.subject = subject;
        return this;
    }


    public String getBody() {
        return body;
    }


    public PendingData setBody(String body) {
        this.body = body;
        return this;
    }


    public String getReceiverMail() {
        return receiverMail;
    }


    public PendingData setReceiverMail(String receiverMail) {
        this.receiverMail = receiverMail;
        return this;
    }


    public String getReceiverName() {
        return receiverName;
    }


    public PendingData setReceiverName(String receiverName) {
        this.receiverName = receiverName;
        return this;
    }


    public String getFileName() {
        return fileName;
    }


    public PendingData setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }


    public String getGuid() {
        return guid;
    }


    public PendingData setGuid(String guid) {
        this.guid = guid;
        return this;
    }


    public String getCreation() {
        return creation;
    }


    public PendingData setCreation(String creation) {
        this.creation = creation;
        return this;
    }


    public int getSide() {
        return side;
    }


    public PendingData setSide(int side) {
        this.side = side;
        return this;
    }


    public int getDestination() {
        return destination;
    }


    public PendingData setDestination(int destination) {
        this.destination = destination;
        return this;
    }


    public boolean isLocked() {
        return locked;
    }


    public PendingData setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }


    public boolean isEncrypted() {
        return encrypted;
    }


    public PendingData setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
        return this;
    }


    public int getType() {
        return type;
    }


    /**
     * Returns the live list, so changes made to it act on this object directly.
     */
    public ArrayList<PendingDataAttachments> getAttachments() {
        return attachments;
    }


    public PendingData setAttachments(ArrayList<PendingDataAttachments> att) {
        attachments = att;
        return this;
    }

    public String getPriority() {
        return priority;
    }


    public PendingData setPriority(String priority) {
        this.priority = priority;
        return this;
    }


    public String getDossier() {
        return dossier;
    }


    public PendingData setDossier(String dossier) {
        this.dossier = dossier;
        return this;
    }


    public String getTitle() {
        return title;
    }


    public PendingData setTitle(String title) {
        this.title = title;
        return this;
    }


    public String getLanguage() {
        return language;
    }


    public PendingData setLanguage(String language) {
        this.language = language;
        return this;
    }


    public String getReceiverPwd() {
        return receiverPwd;
    }


    public PendingData setReceiverPwd(String receiverPwd) {
        this.receiverPwd = receiverPwd;
        return this;
    }




    public static boolean isMailUserPic(String filename){
        return filename.matches(PIC_EXT) && filename.contains("@@");
    }


}
