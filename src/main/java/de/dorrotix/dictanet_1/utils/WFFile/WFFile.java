package de.dorrotix.dictanet_1.utils.WFFile;

import de.dorrotix.dictanet_1.components.main_screen.Main_Screen;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.jHelper.FileHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A File whose name carries "@@<n>$<value>" parameters. Each constructor parses the name, and
 * every missing parameter leaves its field as "".
 */
public class WFFile extends File {

    public static final String NO_LENGTH = "00:00";

    private String sender;
    private String dossier;
    private String date;
    private String length;
    private String status;
    private String priority;
    private String title;
    private String dateTime;
    private String fileStatus;
    private String oseStatus;
    private String uid;
    private String receiver;

    /**
     * Create a new instance of WFFile
     * @param directoryPath The path to the directory of the file
     * @param filePath The name of the file to be read
     */
    public WFFile(String directoryPath, String filePath) {
        super(directoryPath, filePath);

        status  = (Params.getParamValue(filePath, Params.$2_re))[1];

        sender  = (Params.getParamValue(filePath, Params.$3_re))[1];
        date    = (Params.getParamValue(filePath, Params.$4_re))[1];

        priority  = (Params.getParamValue(filePath, Params.$5_re))[1];
        length    = (Params.getParamValue(filePath, Params.$6_re))[1];

        dateTime  = (Params.getParamValue(filePath, Params.$7_re))[1];

        dossier  = (Params.getParamValue(filePath, Params.$8_re))[1];
        title    = (Params.getParamValue(filePath, Params.$11_re))[1];

        receiver = (Params.getParamValue(filePath, Params.$16_re))[1];

        oseStatus = (Params.getParamValue(filePath, Params.$35_re))[1];
        fileStatus = (Params.getParamValue(filePath, Params.$38_re))[1];

        uid = (Params.getParamValue(filePath, Params.$91_re))[1];
    }

    /**
     * Create a new instance of WFFile
     * @param parent The directory of the file
     * @param child The name of the file to be read
     */
    public WFFile(File parent, String child) {
        super(parent, child);

        status  = (Params.getParamValue(child, Params.$2_re))[1];

        sender  = (Params.getParamValue(child, Params.$3_re))[1];
        date    = (Params.getParamValue(child, Params.$4_re))[1];

        priority  = (Params.getParamValue(child, Params.$5_re))[1];
        length    = (Params.getParamValue(child, Params.$6_re))[1];

        dateTime  = (Params.getParamValue(child, Params.$7_re))[1];

        dossier  = (Params.getParamValue(child, Params.$8_re))[1];
        title    = (Params.getParamValue(child, Params.$11_re))[1];

        receiver = (Params.getParamValue(child, Params.$16_re))[1];

        oseStatus = (Params.getParamValue(child, Params.$35_re))[1];
        fileStatus = (Params.getParamValue(child, Params.$38_re))[1];

        uid = (Params.getParamValue(child, Params.$91_re))[1];
    }

    /**
     * Create a new instance of WFFile
     * @param input The path to the file to be read
     */
    public WFFile(String input) {
        super(input);

        // Only the last path element is parsed, so separators in directory names have no effect.
        String filename = new File(input).getName();

        status  = (Params.getParamValue(filename, Params.$2_re))[1];

        sender  = (Params.getParamValue(filename, Params.$3_re))[1];
        date    = (Params.getParamValue(filename, Params.$4_re))[1];

        priority  = (Params.getParamValue(filename, Params.$5_re))[1];
        length    = (Params.getParamValue(filename, Params.$6_re))[1];

        dateTime  = (Params.getParamValue(filename, Params.$7_re))[1];

        dossier  = (Params.getParamValue(filename, Params.$8_re))[1];
        title    = (Params.getParamValue(filename, Params.$11_re))[1];

        receiver = (Params.getParamValue(filename, Params.$16_re))[1];

        oseStatus = (Params.getParamValue(filename, Params.$35_re))[1];
        fileStatus = (Params.getParamValue(filename, Params.$38_re))[1];

        uid = (Params.getParamValue(filename, Params.$91_re))[1];
    }

    /**
     * Create the filename of a WF Audio file from the passed parameters
     * @param sender_name The name of the sender
     * @param receiver_name The name of the assigned receiver
     * @param record_length The length of the audio
     * @param priority The priority of the audio note
     * @param title The title of the audio
     * @return the filename.
     *
     */
    public static String generateFilename(String sender_name, String receiver_name, String record_length,
            String priority, String title, String fileNmb, String uid, String datetime) {

        // priority must be a numeric string, otherwise parseInt throws.
        final String pri = Main_Screen.priIntegerToString(Integer.parseInt(priority));
        String length = "00$00";
        // A six-digit length "000345" becomes "03$45". If the first two digits equal 1 the result
        // is "60$00". Any other input length leaves "00$00".
        if (record_length.length() == 6) {
            length = Integer.parseInt(record_length.substring(0, 2)) == 1 ? "60$00" : record_length.substring(2,
                    record_length.length() - 2) + "$" + record_length.substring(record_length.length() - 2);
        }

        if (datetime == null || datetime.isEmpty()) {
            datetime = WFFile.generateDateTime();
        }

        if (uid == null || uid.isEmpty()) {
            uid = WFFile.generateGUID();
        }

        // A "@@" inside the title would be read as a separator, so the title is split on it and
        // rejoined with "@ @": "a@@b" becomes "a@ @b".
        if (!title.isEmpty()) {
            if (title.contains("@@")) {
                String[] parts = title.split("@@", -1);

                StringBuilder sb = new StringBuilder();
                for (String str : parts) {
                    sb.append(str).append("@ @");
                }
                sb.setLength(sb.length() - 3);

                title = sb.toString();
            }

            // Padding a leading or trailing "@" with a space keeps it from forming "@@" with the
            // neighbouring separator.
            if (title.startsWith("@")) {
                title = " " + title;
            }

            if (title.endsWith("@")) {
                title = title + " ";
            }

        }

        String fileNmbField = fileNmb;

        // title and fileNmb must not be null. An empty fileNmb leaves out the "@@8$" key entirely.
        if (!fileNmb.isEmpty()) {
            fileNmbField = Params.$8 + WFFile.convertToWF(fileNmb);
        }

        // Keys appear in ascending order, as addParamValue expects. The name ends with "@@" so the
        // uid value is terminated. $4 stores only the date part before the space in datetime.
        String fileName = Params.$2 + "wav" +
                          Params.$3 + WFFile.convertToWF(sender_name) +
                          Params.$4 + datetime.split(" ")[0] +
                          Params.$5 + pri +
                          Params.$6 + length +
                          Params.$7 + datetime +
                          fileNmbField + Params.$11 + WFFile.convertToWF(title) +
                          Params.$16 + WFFile.convertToWF(receiver_name) +
                          Params.$91 + uid + Params.SEPARATOR;

        return fileName;
    }

    /**
     * Validate if the supplied file is of a known file type
     * @param file the file to be examined
     * @return true if the file is of a supported file type
     */
    public static boolean isValidFile(File file) {
        // The comparison ignores case. A name without "2$" gives "" and is rejected.
        String status = (Params.getParamValue((file).getName(), Params.$2_re))[1].toLowerCase();

        if (status.equals(AudioStatus.WAV) || status.equals(AudioStatus.ROH) || status.equals(AudioStatus.MAI)
                || status.equals(AudioStatus.STOP) || status.equals(AudioStatus.SEND)) {
            return true;
        }

        return false;
    }

    public static String generateDateTime() {

        // "$" is not a pattern letter, so it is copied literally between the time fields.
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy HH$mm$ss", Locale.getDefault());
        return sdfDate.format(new Date());

    }

    /**
     * Generate a 9 characters long alphanumeric GUID identifier ("!" followed by 8 characters) for a new file.<br>
     * The GUID is composed by:
     * <ul>
     * <li><b>Year</b>: modulo 16 of the actual year
     * <li><b>Month</b>: from [0, 11]
     * <li><b>Day</b>: from [0, 30]
     * <li><b>Hours</b>: from [1, 24]
     * <li><b>Minutes</b>: from [0, 59]
     * <li><b>Seconds</b>: from [0, 59]
     * <li><b>Milliseconds</b>: from [0, 999]
     * </ul>
     *
     * @return the alphanumeric GUID
     */
    public static String generateGUID(){
        // Packs the time into eight 5-bit groups, lowest field first: milliseconds take 10 bits,
        // seconds 6, minutes 6, hours 5, day 5, month 4 and year modulo 16 takes 4. Each group of
        // 0 to 31 then becomes one character.
        final char[] char_array = new char[8];
        final int[] numbers = new int[7];

        // Characters 0-7 - date and time

        /// Store actual date

        long timestamp = System.currentTimeMillis();
        // "k" gives hours 1 to 24, so midnight is 24, which still fits the 5 hour bits.
        SimpleDateFormat dt = new SimpleDateFormat("y-M-d-k-m-s-SSS", Locale.US);
        String date = dt.format(new Date(timestamp));
        String[] token = date.split("-");

        numbers[0] = Integer.parseInt(token[0]) % 16; // Year
        numbers[1] = Integer.parseInt(token[1]) - 1; // Month
        numbers[2] = Integer.parseInt(token[2]) - 1; // Day
        numbers[3] = Integer.parseInt(token[3]); // Hours
        numbers[4] = Integer.parseInt(token[4]); // Minutes
        numbers[5] = Integer.parseInt(token[5]); // Seconds
        numbers[6] = Integer.parseInt(token[6]); // Milliseconds

        // For example, 999 ms is binary 1111100111. The low character is 7 ('H') and the high
        // character is 31 ('6').
        int millisLowChar = numbers[6] & 0x1f;
        int millisHighChar = numbers[6] >> 5 & 0x1f;
        int secondsLowChar = numbers[5] & 0x1f;
        // Each mixed character holds the high bits of one field in its low positions and the low
        // bits of the next field shifted up. The 0x1f, 0x1e and 0x1c masks keep every character
        // within 5 bits.
        int secondsMinutesChar = (numbers[5] >> 5 & 0x1) | (numbers[4] << 1 & 0x1e);
        int minutesHoursChar = (numbers[4] >> 4 & 0x3) | (numbers[3] << 2 & 0x1c);
        int hoursDayChar = (numbers[3] >> 3 & 0x3) | (numbers[2] << 2 & 0x1c);
        int dayMonthChar = (numbers[2] >> 3 & 0x3) | (numbers[1] << 2 & 0x1c);
        int monthShifted = numbers[1] >> 3;
        int monthHighBit = monthShifted & 0x1;
        int monthYearChar = monthHighBit | (numbers[0] << 1 & 0x1e);

        // The milliseconds come first, the year last
        char_array[0] = (char) millisLowChar;
        char_array[1] = (char) millisHighChar;
        char_array[2] = (char) secondsLowChar;
        char_array[3] = (char) secondsMinutesChar;
        char_array[4] = (char) minutesHoursChar;
        char_array[5] = (char) hoursDayChar;
        char_array[6] = (char) dayMonthChar;
        char_array[7] = (char) monthYearChar;

        StringBuilder guid = new StringBuilder("!");
        for (int i = 0; i < 8; i++) {
            int charCode = char_array[i];
            // Values 0 to 25 plus 65 give 'A' to 'Z'. Values 26 to 31 plus 23 give '1' to '6'.
            if (charCode <= 25) {
                charCode += 65;
                guid.append((char) charCode);
            } else {
                charCode += 23;
                guid.append((char) charCode);
            }

        }

        return guid.toString();
    }

    public static ArrayList<File> findByUID(File directory, final String uid) {
        return FileHelper.listFilesRecursive(directory, new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                // The pattern "@@91$<uid>@@" requires a separator after the uid, so a uid that is
                // a prefix of another uid does not match. Directories always pass this filter.
                if (pathname.isDirectory() || pathname.getName().contains(Params.SEPARATOR + "91$" + uid + Params.SEPARATOR)) {
                    return true;
                }
                return false;
            }
        }, FileHelper.INFINITE);
    }

    /**
     * Convert from wf to plain text
     * @param filtered_parameter_of_wf the wf parameter to be converted
     * @return the converted text
     */
    public static String convertFromWF(String filtered_parameter_of_wf) {
        if (filtered_parameter_of_wf == null) {
            return "";
        }

        String output;
        output = filtered_parameter_of_wf.replace("~", "*");
        output = output.replace("!!", ".");
        output = output.replace("_", "/");
        output = output.replace("²²", "?");
        output = output.replace("²2", "/");
        output = output.replace("³³", "<");
        output = output.replace("%%", ">");
        // "$#" is restored before the bare "$" is replaced. The bare "$" step also turns "03$45"
        // into "03:45".
        output = output.replace("$#", ":");
        output = output.replace("$", ":");

        output = output.replace("²1", "*");
        output = output.replace("²2", "/");
        output = output.replace("²3", "\\");
        output = output.replace("²4", "?");
        output = output.replace("²5", "<");
        output = output.replace("²6", ">");
        output = output.replace("²8", ".");
        output = output.replace("²9", ":");
        output = output.replace("²a", "_");
        output = output.replace("²0", "²");

        return output;
    }

    /**
     * Convert from plain text to wf
     * @param unfiltered_parameter_of_wf the text to be converted
     * @return the converted wf parameter
     */
    public static String convertToWF(String unfiltered_parameter_of_wf){
        if (unfiltered_parameter_of_wf == null) {
            return "";
        }

        String output = unfiltered_parameter_of_wf;

        // "²" is escaped first so that text already holding "²" stays distinct from the "²"
        // sequences added below.
        output = output.replace("²", "²0");
        output = output.replace("/", "²2");
        output = output.replace("\\", "²3");
        output = output.replace("_", "²a");
        // ":" becomes "$#" because "$" ends a key. Likewise "." becomes "!!" so that a dot cannot
        // end a value early in getParamValue.
        output = output.replace(":", "$#");

        output = output.replace("*", "~");
        output = output.replace(".", "!!");
        output = output.replace("\\", "_");
        output = output.replace("\"", "'");
        output = output.replace("?", "²²");
        output = output.replace("<", "³³");
        output = output.replace(">", "%%");
        output = output.replace("|", "-");

        return output;
    }

    /**
     * The values used to represent the current status of a file
     */
    private static class AudioStatus {

        private static final String SEND = "send";

        private static final String STOP = "stop";

        private static final String WAV = "wav";

        private static final String ROH = "roh";

        private static final String MAI = "mai";
    }

    /**
     * @return The audio status of the file.
     */
    public String getStatus() {
        return status;
    }

    /**
     * @return The sender name associated with this file
     */
    public String getSender() {
        return convertFromWF(sender);
    }

    /**
     * @return The priority of the file as an integer representation.
     */
    public int getPriority() {
        return Main_Screen.priStringToInteger(priority);
    }

    /**
     * @return The length of the file as a human readable string representation
     */
    public String getLength() {
        return length.replace("$", ":");
    }

    /**
     * @return The date and time of the creation of the file
     */
    public String getDateTime() {
        return dateTime;
    }

    /**
     * @return The name of dossier associated with this file
     */
    public String getDossier() {

        // A dossier stored as "?" reads as no dossier.
        String result = convertFromWF(GeneralUtils.unfilterString(dossier)).replace("_", "/");
        if (result.equals("?")) {
            return "";
        }
        return result;
    }

    /**
     * @return The title given to a file
     */
    public String getTitle() {
        return convertFromWF(GeneralUtils.unfilterString(this.title));
    }

    /**
     * @return The Receiver name associated with this file
     */
    public String getReceiver() {
        return convertFromWF(receiver);
    }

    /**
     * @return The status in the OSE of the file.
     */
    @Deprecated
    public int getOSEStatus() {
        // An empty value reads as 0; any other non-numeric value throws.
        return oseStatus.isEmpty() ? 0 : Integer.parseInt(this.oseStatus);
    }

    /**
     * Each file can be in a different status: READ, UNREAD, ARCHIVED or DELETED
     * @return The status of the file.
     */
    public String getFileStatus() {
        // A missing status is reported as PARAM_NOT_FOUND rather than "".
        return fileStatus.isEmpty() ? Params.PARAM_NOT_FOUND : fileStatus;
    }

    /**
     * @return The unique identifier of this file
     */
    public String getUID() {
        return uid;
    }

    /**
     * @param length The length of the file in human readable format
     * @return The file name with the new length
     */
    public String setLength(String length) {
        // Setters only build the new name; the file itself keeps its name. The presence check uses
        // the "_re" key and the update uses the plain key.
        if (Params.hasParamValue(getName(), Params.$6_re)) {
            return Params.setParamValue(getName(), Params.$6, length);
        } else {
            return Params.addParamValue(getName(), Params.$6, length);
        }
    }

    /**
     * @param time the date and time to be set in WF format
     * @return The file name with the new date and time
     */
    public String setDateTime(Date time) {

        SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy HH$mm$ss", Locale.getDefault());
        String strDate = sdfDate.format(time);

        if (Params.hasParamValue(getName(), Params.$7_re)) {
            return Params.setParamValue(getName(), Params.$7, strDate);
        }

        return Params.addParamValue(getName(), Params.$7, strDate);
    }

    /**
     * @param title the title of to be set
     * @return The file name with the new title
     */
    public String setTitle(String title) {
        if (Params.hasParamValue(getName(), Params.$11_re)) {
            return Params.setParamValue(getName(), Params.$11, title);
        }

        return Params.addParamValue(getName(), Params.$11, title);
    }

    /**
     * @param status The status that will be set
     * @return The file name with the new status
     */
    public String setFileStatus(String status) {
        if (Params.hasParamValue(getName(), Params.$38_re)) {
            return Params.setParamValue(getName(), Params.$38, status);
        }

        return Params.addParamValue(getName(), Params.$38, status);

    }

    /**
     * @param status The status that will be set
     * @return The file name with the new OSE status
     */
    public String setOSEStatus(String status) {
        if (Params.hasParamValue(getName(), Params.$35_re)) {
            return Params.setParamValue(getName(), Params.$35, status);
        }

        return Params.addParamValue(getName(), Params.$35, status);

    }

    /**
     * @param uid The new UID value to be set
     * @return The file name with the new UID
     */
    public String setUID(String uid) {
        if (Params.hasParamValue(getName(), Params.$91_re)) {
            return Params.setParamValue(getName(), Params.$91, uid);
        }

        return Params.addParamValue(getName(), Params.$91, uid);
    }

    /**
     * @param receiver The name of the receiver that will be assigned to this file
     * @return The file name with the new receiver
     */
    public String setReceiver(String receiver) {
        if (Params.hasParamValue(getName(), Params.$16_re)) {
            // Only the receiver passes through convertToWF here; the other setters insert their
            // value as given.
            return Params.setParamValue(getName(), Params.$16, WFFile.convertToWF(receiver));
        }

        return Params.addParamValue(getName(), Params.$16, WFFile.convertToWF(receiver));
    }

    /**
     * Retrieve all related files (same uid) with the current file
     * @return the related files in the same directory
     */
    public ArrayList<WFFile> getRelatedFiles() {
        final ArrayList<WFFile> relatedFile = new ArrayList<WFFile>();

        File parentFile = getParentFile();

        // Matches are collected as a side effect of the filter, and the array that list() returns
        // is not used. getParentFile() is null for a path without a parent, and then this call
        // throws.
        parentFile.list(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                // This file is excluded by name. If this file has no uid, every other file without
                // one counts as related.
                if (!filename.equals(getName())
                        && Params.getParamValue(filename, Params.$91_re)[1].equals(getUID())) {
                    relatedFile.add(new WFFile(dir, filename));
                    return true;
                }

                return false;
            }
        });

        return relatedFile;
    }

    /**
     * Check if the current file is archived
     * @return true if the file status is archived
     */
    public boolean isArchived(){
        // Compares the stored value with "2". A missing status is "" and never counts as archived.
        return fileStatus.equals(Params.PARAM_38_ARCHIVED);
    }
}
