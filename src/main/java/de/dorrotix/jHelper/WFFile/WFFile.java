package de.dorrotix.jHelper.WFFile;

import de.dorrotix.jHelper.FileHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * This is a File whose name encodes message metadata. The fields are parsed once, at construction.
 * The set methods only return a new name; they neither rename the file nor update these fields.
 */
public class WFFile extends File {


    //WAV, MAI, Roh, send, stop
    private String status;

    private String sender;
    private String priority;
    private String length;
    private String dateTime;
    private String dossier;
    private String title;

    //Ort, Name
    private String receiver;

    //Eigener Statuscode
    private String oseStatus;

    private String fileStatus;

    private String uid;
    public static final String NO_LENGTH = "00:00";

    public WFFile(String pathname, String filename) {
        super(pathname, filename);
        // A missing parameter yields "", so these fields are never null.
        status = Params.getParamValue(filename, Params.$2_re)[1];
        sender = Params.getParamValue(filename, Params.$3_re)[1];
        priority = Params.getParamValue(filename, Params.$5_re)[1];
        length = Params.getParamValue(filename, Params.$6_re)[1];
        dateTime = Params.getParamValue(filename, Params.$7_re)[1];
        dossier = Params.getParamValue(filename, Params.$8_re)[1];
        title = Params.getParamValue(filename, Params.$11_re)[1];
        receiver = Params.getParamValue(filename, Params.$16_re)[1];
        oseStatus = Params.getParamValue(filename, Params.$35_re)[1];
        fileStatus = Params.getParamValue(filename, Params.$38_re)[1];
        uid = Params.getParamValue(filename, Params.$91_re)[1];
    }

    /**
     * Only the last name component is parsed, so directory names add no parameters.
     */
    public WFFile(String pathname) {
        super(pathname);
        String filename = new File(pathname).getName();
        status = Params.getParamValue(filename, Params.$2_re)[1];
        sender = Params.getParamValue(filename, Params.$3_re)[1];
        priority = Params.getParamValue(filename, Params.$5_re)[1];
        length = Params.getParamValue(filename, Params.$6_re)[1];
        dateTime = Params.getParamValue(filename, Params.$7_re)[1];
        dossier = Params.getParamValue(filename, Params.$8_re)[1];
        title = Params.getParamValue(filename, Params.$11_re)[1];
        receiver = Params.getParamValue(filename, Params.$16_re)[1];
        oseStatus = Params.getParamValue(filename, Params.$35_re)[1];
        fileStatus = Params.getParamValue(filename, Params.$38_re)[1];
        uid = Params.getParamValue(filename, Params.$91_re)[1];
    }

    /**
     * This is the same parsing as above, applied to the child name as given.
     */
    public WFFile(File parent, String child) {
        super(parent, child);
        status = Params.getParamValue(child, Params.$2_re)[1];
        sender = Params.getParamValue(child, Params.$3_re)[1];
        priority = Params.getParamValue(child, Params.$5_re)[1];
        length = Params.getParamValue(child, Params.$6_re)[1];
        dateTime = Params.getParamValue(child, Params.$7_re)[1];
        dossier = Params.getParamValue(child, Params.$8_re)[1];
        title = Params.getParamValue(child, Params.$11_re)[1];
        receiver = Params.getParamValue(child, Params.$16_re)[1];
        oseStatus = Params.getParamValue(child, Params.$35_re)[1];
        fileStatus = Params.getParamValue(child, Params.$38_re)[1];
        uid = Params.getParamValue(child, Params.$91_re)[1];
    }

    /**
     * Parameter erzeugt (und konkateniert) einen Dateinamen für einen WFFile entsprechend den Vorgaben
     *
     * @param sender    Ort, Name
     * @param receiver  Der Empfänger
     * @param length    Format: HHmmss
     * @param priority  Wird automatisch in Text umgewandelt
     * @param title     Thema der Nachricht
     * @param dossier   Sachgebietsnummer
     * @param uid       Eindeutige UID, welche die beim Verschieben einer Datei mit verschieben wird
     * @param dateTime  Das Datum der Erstellung der Datei
     * @return Neuer Dateiname gemäß Konzept
     */
    public static String generateFilename(String sender, String receiver, String length, String priority, String title,
                                          String dossier, String uid, String dateTime) {
        //Wenn Prio gesetzt, dann diesen in Text umwandeln
        String priorityStr = Priority.toString(Integer.parseInt(priority));
        /*
         * Die Länge ist eine Dauer im Format Stunden Minuten Sekunden.
         * Für WF wird sie in das Format Minuten$Sekunden gebracht.
         */
        if (length.length() == 6) {
            // Six digits HHmmss become "mm$ss", e.g. "000512" gives "05$12". An hour field of 01
            // is written as "60$00"; any other hour value keeps only minutes and seconds. Any
            // other length gives "00$00".
            if (Integer.parseInt(length.substring(0, 2)) == 1) {
                length = "60$00"; // ca. 60 min
            } else {
                length = length.substring(2, length.length() - 2) + "$" + length.substring(length.length() - 2);
            }
        } else {
            length = "00$00";
        }

        if (dateTime == null || dateTime.isEmpty()) {
            dateTime = WFFile.generateDateTime();
        }

        if (uid == null || uid.isEmpty()) {
            uid = WFFile.generateGUID();
        }

        if (!title.isEmpty()) {
            //Wenn der Titel den Separator enthält, muss dieser aufgebrochen werden.
            if (title.contains(Params.SEPARATOR)) {
                // Each "@@" becomes "@ @" so a title can never form a separator: "a@@b" becomes
                // "a@ @b".
                String[] split = title.split(Params.SEPARATOR, -1);
                StringBuilder titleBuilder = new StringBuilder();
                for (String spl : split) {
                    titleBuilder.append(spl).append("@ @");
                }
                titleBuilder.setLength(titleBuilder.length() - 3);
                title = titleBuilder.toString();
            }
            //Fängt der Titel mit "@" an, wird ein Leerzeichen vorangestellt.
            if (title.startsWith("@")) {
                // A leading or trailing "@" would merge with the neighbouring "@@" into "@@@" and
                // shift where the next marker is found.
                title = " " + title;
            }
            //Gleiches gilt für das anhängen dieses Zeichens am Ende des Strings
            if (title.endsWith("@")) {
                title += " ";
            }
        }

        if (!dossier.isEmpty()) {
            // The dossier segment is left out entirely when empty. All other segments are always
            // written, even with empty values.
            dossier = Params.$8 + convertToWF(dossier);
        }

        // Segments are written in ascending marker order (2, 3, 5, 6, 7, 8, 11, 16, 91), which
        // addParamValue relies on. The closing "@@" ends the UID value, and findByUID matches on
        // it.
        return
                Params.$2 + "wav" +
                        Params.$3 + convertToWF(sender) +
                        Params.$5 + priorityStr +
                        Params.$6 + length +
                        Params.$7 + dateTime +
                        dossier +
                        Params.$11 + convertToWF(title) +
                        Params.$16 + convertToWF(receiver) +
                        Params.$91 + uid +
                        Params.SEPARATOR;
    }

    /**
     * Diese Funktion überprüft, ob eine Datei Valide ist.
     *
     * @param file: Die zu prüfende Datei
     * @return false, wenn die Datei ungültig ist.
     */
    public static boolean isValidFile(File file) {
        // A missing status gives "" and therefore false. Case is ignored.
        String status = Params.getParamValue(file.getName(), Params.$2_re)[1].toLowerCase();
        return status.equals(AudioStatus.WAV) || status.equals(AudioStatus.ROH) || status.equals(AudioStatus.MAI)
                || status.equals(AudioStatus.STOP) || status.equals(AudioStatus.SEND);
    }

    public static String generateDateTime() {
        // "$" is not a SimpleDateFormat letter, so it appears literally where a time would have
        // ":", which Windows file names do not allow. parseDateTime and setDateTime use the same
        // pattern.
        return (new SimpleDateFormat("dd-MM-yyyy HH$mm$ss", Locale.getDefault())).format(new Date());
    }

    /**
     * This builds "!" plus 8 characters from the current time, each holding 5 bits. Calls within
     * the same millisecond return the same value, and the year enters only modulo 16.
     */
    public static String generateGUID() {
        int[] tempInt = new int[7];
        int[] tempByte = new int[8];

        long time = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("y-M-d-k-m-s-SSS", Locale.US);
        //Datum wird in Bestandteile geschrieben
        String date = format.format(new Date(time));
        //Datum wir anhand von "-" in einzelne Bestandteile aufgeteilt
        String[] timeSplit = date.split("-");
        //Das Jahr wird modulo 16 übernommen
        tempInt[0] = Integer.parseInt(timeSplit[0]) % 16;           //Jahr
        tempInt[1] = Integer.parseInt(timeSplit[1]) - 1;       //Monat - 1
        tempInt[2] = Integer.parseInt(timeSplit[2]) - 1;       //Tag - 1
        tempInt[3] = Integer.parseInt(timeSplit[3]);                //Stunden
        tempInt[4] = Integer.parseInt(timeSplit[4]);                //Minuten
        tempInt[5] = Integer.parseInt(timeSplit[5]);                //Sekunden
        tempInt[6] = Integer.parseInt(timeSplit[6]);                //Millisekunden

        //Da 8 Bytes benötigt werden, müssen alle benötigten Zahlen transfomiert werden
        tempByte[0] = tempInt[6] & 31;                                                  //Millisekunden
        // Milliseconds (0..999) need 10 bits, split over two groups: 999 gives 999 & 31 = 7 and
        // 999 >> 5 = 31.
        tempByte[1] = tempInt[6] >> 5 & 31;                                             //Millisekunden
        tempByte[2] = tempInt[5] & 31;                                                  //Sekunden
        // Seconds and minutes have 6 bits, hours ('k', 1..24) and day-1 have 5, and month-1 and
        // year%16 have 4. Each group takes the high bits of one value and the low bits of the
        // next, masked so every group stays within 0..31.
        tempByte[3] = (tempInt[5] >> 5) & 0x01 | ((tempInt[4] << 1) & 0x1E);           //Minuten
        tempByte[4] = (tempInt[4] >> 4) & 0x03 | ((tempInt[3] << 2) & 0x1C);           //Stunden
        tempByte[5] = (tempInt[3] >> 3) & 0x03 | ((tempInt[2] << 2) & 0x1C);           //Tag
        tempByte[6] = (tempInt[2] >> 3) & 0x03 | ((tempInt[1] << 2) & 0x1C);           //Monat
        tempByte[7] = (tempInt[1] >> 3) & 0x01 | ((tempInt[0] << 1) & 0x1E);           //Jahr

        //Zeichen, welche für die einzelnen Bytes gesetzt werden
        StringBuilder result = new StringBuilder("!");
        for (int i = 0; i < 8; i++) {
            int temp = tempByte[i];
            //Wenn Zahl kleiner/gleich 25, dannach addiere ich 65 um den ASCII-Code zu treffen für Großbuchstabe
            if (temp <= 25) {
                // Values 0..25 map to 'A'..'Z' and 26..31 map to '1'..'6' (31 + 23 = 54, which is
                // '6').
                temp += 65;
                result.append((char) temp);
            }
            //Wenn Zahl größer als 25, dan addiere ich 23 um den ASCII-Code einer Ziffer zu treffen
            else {
                temp += 23;
                result.append((char) temp);
            }
        }
        return result.toString();
    }

    public static ArrayList<File> findByUID(File source, final String uid) {
        return FileHelper.listFilesRecursive(source, new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Directories are accepted so the search can descend. The trailing "@@" stops a
                // UID from matching a longer UID that starts with it.
                return pathname.isDirectory() || pathname.getName().contains(Params.$91 + uid + Params.SEPARATOR);
            }
        }, -1);
    }

    /**
     * Ersetzt bestimmte Zeichen wieder zurück
     *
     * @param str Die Eingabe
     * @return String der ausgegeben wird
     */
    public static String convertFromWF(String str) {
        // Order matters here: "$#" must be decoded before "$", or it would leave ":#". "_" is
        // turned into "/" before "²a" turns into "_", so an encoded underscore survives.
        if (str == null) {
            return "";
        }
        final String replaceTilde = "~";
        str = str.replace(replaceTilde, "*");

        final String replaceExclamationMark = "!!";
        str = str.replace(replaceExclamationMark, ".");

        final String replaceUnderscore = "_";
        str = str.replace(replaceUnderscore, "/");

        final String replaceDoubleQuestionMark = "\u00b2\u00b2";
        str = str.replace(replaceDoubleQuestionMark, "?");

        final String replaceUnderscore2 = "\u00b22";
        str = str.replace(replaceUnderscore2, "/");

        final String replaceDoubleTripleMark = "\u00b3\u00b3";
        str = str.replace(replaceDoubleTripleMark, "<");

        final String replaceSign = "%%";
        str = str.replace(replaceSign, ">");

        final String replaceDoublePointAndUnderscore = "$#";
        str = str.replace(replaceDoublePointAndUnderscore, ":");
        final String replaceDoublePoint = "$";
        str = str.replace(replaceDoublePoint, ":");

        //Steuerzeichen
        final String replaceControlSign1 = "\u00b21";
        str = str.replace(replaceControlSign1, "*");
        final String replaceControlSign2 = "\u00b22";
        str = str.replace(replaceControlSign2, "/");
        final String replaceControlSign3 = "\u00b23";
        str = str.replace(replaceControlSign3, "\\");
        final String replaceControlSign4 = "\u00b24";
        str = str.replace(replaceControlSign4, "?");
        final String replaceControlSign5 = "\u00b25";
        str = str.replace(replaceControlSign5, "<");
        final String replaceControlSign6 = "\u00b26";
        str = str.replace(replaceControlSign6, ">");
        final String replaceControlSign8 = "\u00b28";
        str = str.replace(replaceControlSign8, ".");
        final String replaceControlSign9 = "\u00b29";
        str = str.replace(replaceControlSign9, ":");
        final String replaceControlSign10 = "\u00b2a";
        str = str.replace(replaceControlSign10, "_");
        final String replaceControlSign0 = "\u00b20";
        str = str.replace(replaceControlSign0, "\u00b2");
        return str;
    }

    /**
     * Ruft alle Zeichen auf, welche nach den Vorgaben verändert werden müssen
     *
     * @param str Der Input
     * @return Gibt einen Strin zurück, wo die entsprechenden Zeichen ersetzt wurden
     */
    public static String convertToWF(String str) {
        // "²" is escaped first so that the "²" codes added later are not escaped again. "."
        // becomes "!!", so no value holds a dot for getParamValue to cut at an extension. Some
        // mappings cannot be reversed: '"' becomes "'", "|" becomes "-", and a literal "~" or "!!"
        // decodes to "*" or ".".
        if (str == null) {
            return "";
        }
        //Man geht durch den kompletten String, ob darin sich die relevanten
        //Zeichen befinden
        final String replaceControlSign0 = "\u00b2";
        str = str.replace(replaceControlSign0, "\u00b20");
        final String replaceControlSign1 = "/";
        str = str.replace(replaceControlSign1, "\u00b22");
        final String replaceControlSign2 = "\\";
        str = str.replace(replaceControlSign2, "\u00b23");
        final String replaceControlSign10 = "_";
        str = str.replace(replaceControlSign10, "\u00b2a");
        final String replaceDollar = ":";
        str = str.replace(replaceDollar, "$#");
        final String replaceMark = "*";
        str = str.replace(replaceMark, "~");
        final String replacePoint = ".";
        str = str.replace(replacePoint, "!!");
        final String replaceUnderscore = "\\";
        str = str.replace(replaceUnderscore, "_");
        final String replaceQuotes = "\"";
        str = str.replace(replaceQuotes, "'");
        final String replaceQuestionMark = "?";
        str = str.replace(replaceQuestionMark, "\u00b2\u00b2");
        final String replaceLessAs = "<";
        str = str.replace(replaceLessAs, "\u00b3\u00b3");
        final String replaceGreateAs = ">";
        str = str.replace(replaceGreateAs, "%%");
        final String replacePipe = "|";
        str = str.replace(replacePipe, "-");
        //Vorgaben Ende
        return str;
    }
    ///////////////////////////////////////////////////////////////////////////
    // Getter
    ///////////////////////////////////////////////////////////////////////////

    public String getStatus() {
        return status;
    }

    /**
     * Gibt den Absender der Nachricht zurück
     *
     * @return Absender der Nachricht
     */
    public String getSender() {
        return convertFromWF(sender);
    }

    /**
     * Gibt den Wert des Parameters zurück
     *
     * @return Der Wert des Parameters.
     * 0 = nicht relevant, 1 = hoch, 2 = Frist, 3 = sofort
     */
    public int getPriority() {
        // Unknown or empty priority text reads as 0.
        return Priority.toInteger(priority);
    }

    /**
     * Gibt die Länge der Nachricht mittels eines String zurück
     *
     * @return Die Länge der Nachricht, "$" durch ":" ersetzt
     */
    public String getLength() {
        // E.g. "05$12" gives "05:12".
        return length.replace("$", ":");
    }

    /**
     * Aktuelles Datum der Datei (Aufnahme von Sclip)
     *
     * @return Datum der Datei
     */
    public String getDateTime() {
        return dateTime;
    }

    public String getDossier() {
        String dossier = this.dossier;
        // WF codes are undone before the percent codes. A dossier that decodes to "?" is reported
        // as empty.
        dossier = unfilterString(convertFromWF(dossier));
        dossier = dossier.replace("_", "/");
        return dossier.equals("?") ? "" : dossier;
    }

    public String getTitle() {
        String title = this.title;
        title = unfilterString(convertFromWF(title));
        return title;
    }

    /**
     * Gibt die Emfänger zurück
     *
     * @return Gibt den Empfänger zurück
     */
    public String getReceiver() {
        return (convertFromWF(receiver));
    }

    /**
     * Eigener Statuscode der Datei.
     *
     * @return 0, falls der Status nicht gesetzt ist, sonst dessen Wert
     */
    @Deprecated
    public int getOSEStatus() {
        // A non-numeric value throws NumberFormatException.
        return oseStatus.isEmpty() ? 0 : Integer.valueOf(oseStatus);
    }

    /**
     * Info ob der Empfänger die Nachricht gehört hat.
     *
     * @return Der Status der File
     * Fehlt der Status, so ist der Status einfach not_found
     */
    public String getFileStatus() {
        // An absent status gives the text "not_found", not one of the PARAM_38 codes.
        return (fileStatus.isEmpty() ? Params.PARAM_NOT_FOUND : fileStatus);
    }

    /**
     * Gibt die UID zurück
     * <p/>
     * Die UID ist verschiedenen Datein gemeinsam, sofern diese dieselbe Nachrichten enthalten, jedoch für verschiedene
     * Leute sind / versandt wurden.
     *
     * @return Die UID der Datei, oder "" falls diese nicht gesetzt wurde
     */
    public String getUID() {
        // This is "" when the name has no "@@91$" segment.
        return uid;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Setter
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Setzt die Länge im Dateinamen.
     *
     * @param length Die Längenangabe
     * @return Returns the new filename.
     */
    public String setLength(String length) {
        // The presence check uses the regex form of the marker, while setParamValue and
        // addParamValue take the literal form. Values are written as given, without convertToWF;
        // only setReceiver encodes.
        if (Params.hasParamValue(this.getName(), Params.$6_re)) {
            return Params.setParamValue(this.getName(), Params.$6, length);
        }
        return Params.addParamValue(this.getName(), Params.$6, length);
    }

    /**
     * Setzt die Zeit der Erzeugung der Datei.
     * Im Format dd-MM-yyyy HH$mm$ss
     *
     * @param date the date
     * @return Returns the whole filenames
     */
    public String setDateTime(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH$mm$ss", Locale.getDefault());
        String formatted = dateFormat.format(date);
        if (Params.hasParamValue(this.getName(), Params.$7_re)) {
            return Params.setParamValue(this.getName(), Params.$7, formatted);
        } else {
            return Params.addParamValue(this.getName(), Params.$7, formatted);
        }
    }

    /**
     * Setzt ein neuen Titel in Datein
     *
     * @param title the title
     * @return Returns the filename with ne title.
     */
    public String setTitle(String title) {
        if (Params.hasParamValue(this.getName(), Params.$11_re)) {
            return Params.setParamValue(this.getName(), Params.$11, title);
        } else {
            return Params.addParamValue(this.getName(), Params.$11, title);
        }
    }

    /**
     * Setzt in der Datei den Dossier
     *
     * @param dossier the dossier
     * @return Returns the filename.
     */
    public String setDossier(String dossier) {
        if (Params.hasParamValue(this.getName(), Params.$8_re)) {
            return Params.setParamValue(this.getName(), Params.$8, dossier);
        } else {
            return Params.addParamValue(this.getName(), Params.$8, dossier);
        }
    }

    /**
     * Setzt die Priorität (in decimal)
     *
     * @param prio Die Priorität nach Enumeration
     * @see Priority Priorität Enumeration
     * @return Neuen Pfad // Dateiname
     */
    public String setPriority(int prio) {
        return setPriority(Priority.toString(prio));
    }

    /**
     * Setzt die Priorität (in Text)
     *
     * @param priority Die Priorität als Text
     * @return File name with new priority
     * @see #setPriority(int)
     */
    public String setPriority(String priority) {
        if (Params.hasParamValue(this.getName(), Params.$5_re)) {
            return Params.setParamValue(this.getName(), Params.$5, priority);
        }
        return Params.addParamValue(this.getName(), Params.$5, priority);
    }

    /**
     * Setzt ob der Empfänger die Datei gehört hat
     *
     * @param fileStatus Der Status
     * @return Returns the filename.
     */
    public String setFileStatus(String fileStatus) {
        if (Params.hasParamValue(this.getName(), Params.$38_re)) {
            return Params.setParamValue(this.getName(), Params.$38, fileStatus);
        }
        return Params.addParamValue(this.getName(), Params.$38, fileStatus);
    }

    public String setOSEStatus(String oseStatus) {
        if (Params.hasParamValue(this.getName(), Params.$35_re)) {
            return Params.setParamValue(this.getName(), Params.$35, oseStatus);

        }
        return Params.addParamValue(this.getName(), Params.$35, oseStatus);
    }

    /**
     * Setzt die UID
     *
     * @param param Die neue UID
     * @return Returns the whole filename
     */
    public String setUID(String param) {
        if (Params.hasParamValue(this.getName(), Params.$91_re)) {
            return Params.setParamValue(this.getName(), Params.$91, param);
        }
        return Params.addParamValue(this.getName(), Params.$91, param);
    }

    /**
     * Setzt den Empfänger Wert
     *
     * @param receiver the receiver string
     * @return Returns the filename.
     */
    public String setReceiver(String receiver) {
        if (Params.hasParamValue(this.getName(), Params.$16_re)) {
            return Params.setParamValue(this.getName(), Params.$16, convertToWF(receiver));
        }
        return Params.addParamValue(this.getName(), Params.$16, convertToWF(receiver));
    }

    /**
     * Gibt die Dateien mit derselben UID zurück
     *
     * @return Die Dateien mit derselben UID
     */
    public ArrayList<WFFile> getRelatedFiles() {
        final ArrayList<WFFile> files = new ArrayList<>();
        // The filter is used only to collect matches; the array that list() returns is not used.
        // When this file has no UID, every sibling without one matches too.
        getParentFile().list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (!name.equals(WFFile.this.getName())) {
                    String[] params = Params.getParamValue(name, Params.$91_re);
                    if (params[1].equals(WFFile.this.getUID())) {
                        files.add(new WFFile(dir, name));
                        return true;
                    }
                }
                return false;
            }
        });
        return files;
    }

    /**
     * Prüft, ob die Nachricht archiviert wurde
     *
     * @return TRUE, wenn archiviert, ansonsten FALSE
     */
    public boolean isArchived() {
        // This compares the raw parameter. An absent status is "" and is never archived.
        return fileStatus.equals(Params.PARAM_38_ARCHIVED);//If the archived parameter ist set
    }

    /**
     * Filter für Parameter
     *
     * @param param Die Eingabe des Benutzers
     * @return Den Encodeten String
     */
    public static String filterString(String param) {
        /*
            Sonderzeichen werden durch % und einen Code ersetzt
         */
        if (param == null) {
            return "";
        }

        // Each special character becomes "%" plus its index as one hex digit, e.g. ":" gives "%1".
        // "%" is encoded first so that the "%" of later codes is not encoded again. Both arrays
        // must stay index-aligned with unfilterString.
        int count = 0;
        String[] specialSigns = {"%", ":", "/", "\\", ".", "*", "?", "\"", "<", ">", "|", "@", " ", "^", "€", ";"};
        String[] decodeSign = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
        for (String sign : specialSigns) {
            String sign1 = sign;
            String sign2 = decodeSign[count++];
            param = param.replace(sign1, "%" + sign2);
        }
        return param;
    }

    /**
     * Unfilter für Parameter
     *
     * @param param Eingabe des Users
     * @return den decoded String
     */
    public static String unfilterString(String param) {
        if (param == null || param.equals("")) {
            return "";
        }

        String[] specialSigns = {"%", ":", "/", "\\", ".", "*", "?", "\"", "<", ">", "|", "@", " ", "^", "€", ";"};
        String[] decodeSign = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
        // In umgekehrter Reihenfolge, damit "%0" zuletzt zu "%" wird
        for (int i = specialSigns.length - 1; i >= 0; i--) {
            // E.g. "%01" decodes to "%1". Undoing "%0" first would give "%1" and then ":".
            param = param.replace("%" + decodeSign[i], specialSigns[i]);
        }
        return param;
    }

    /**
     * Erzeugt den Dateinamen für Spracherkennung
     *
     * @param filtered Wenn der Dateinamen gefiltert werden soll kann das hier gemacht werden
     * @return Den Dateinamen nach den Vorgaben
     */
    public String generateSclipName(boolean filtered) {
        // On a parse failure this is -1, which formats as one millisecond before the epoch in the
        // local zone. DateFormat.format accepts the long as milliseconds.
        long milliSec = parseDateTime(this.getDateTime());
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM.dd-HH.mm", Locale.getDefault());
        if (filtered) {
            return "Sclip_" + dateTimeFormat.format(milliSec) + "h_" + this.getSender() + "~" + this.getReceiver() + "^" +
                    filterString(this.getTitle()) + "^" + this.getLength().replace(":", ".");
        } else {
            return "Sclip_" + dateTimeFormat.format(milliSec) + "h_" + this.getSender() + "~" + this.getReceiver() + "^" +
                    (this.getTitle()) + "^" + this.getLength().replace(":", ".");
        }
    }

    /**
     * This returns -1 when the text does not match the pattern. The stack trace is printed and the
     * error is not rethrown.
     */
    public static long parseDateTime(String dateTime) {
        long milliseconds = -1;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH$mm$ss", Locale.getDefault());
        try {
            milliseconds = dateFormat.parse(dateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return milliseconds;
    }

    /**
     * These values are lower-case; isValidFile lower-cases the status before comparing.
     */
    private static class AudioStatus {
        private static final String ROH = "roh";
        private static final String MAI = "mai";
        private static final String STOP = "stop";
        private static final String WAV = "wav";
        private static final String SEND = "send";


    }
}
