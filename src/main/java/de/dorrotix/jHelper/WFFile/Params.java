package de.dorrotix.jHelper.WFFile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File names carry their parameters as segments "@@<n>$<value>". The status segment "2$<value>"
 * comes first and has no "@@". A value runs up to the next "@@" or up to ".png", ".jpg", ".wav" or
 * ".del".
 */
public class Params {

    // Indicates that a parameter was found
    public static final String PARAM_FOUND = "found";
    // Indicates that a parameter was not found
    public static final String PARAM_NOT_FOUND = "not_found";
    /**
     * There is no "@@" prefix here, since this segment opens the name.
     */
    public static final String $2 = "2$";
    static final String $3 = "@@3$";
    static final String $5 = "@@5$";
    static final String $6 = "@@6$";
    static final String $7 = "@@7$";
    static final String $8 = "@@8$";
    public static final String $86 = "@@86$";
    public static final String $9 = "@@9$";
    public static final String $91 = "@@91$";
    static final String $11 = "@@11$";
    static final String $16 = "@@16$";
    public static final String $20 = "@@20$";
    public static final String $23 = "@@23$";
    public static final String $25 = "@@25$";
    static final String $35 = "@@35$";
    static final String $38 = "@@38$";
    /**
     * These are the regex forms for getParamValue, which hands the marker to String.split. An
     * unescaped "$" would act as an end anchor, so the marker would only match at the very end of
     * the name.
     */
    static final String $2_re = "2\\$";
    static final String $3_re = "@@3\\$";
    public static final String $5_re = "@@5\\$";
    static final String $6_re = "@@6\\$";
    static final String $7_re = "@@7\\$";
    static final String $8_re = "@@8\\$";
    public static final String $86_re = "@@86\\$";
    public static final String $9_re = "@@9\\$";
    static final String $11_re = "@@11\\$";
    public static final String $16_re = "@@16\\$";
    public static final String $20_re = "@@20\\$";
    public static final String $23_re = "@@23\\$";
    public static final String $25_re = "@@25\\$";
    public static final String $17_re = "@@17\\$";
    static final String $38_re = "@@38\\$";
    public static final String $91_re = "@@91\\$";
    public static final String $35_re = "@@35\\$";
    public static final String PARAM_35_DEFAULT = "0";
    public static final String PARAM_38_UNREAD = "0";
    public static final String PARAM_38_RECEIVED = "1";
    public static final String PARAM_38_READ = "1";
    public static final String PARAM_35_OSE = "1";
    public static final String PARAM_38_ARCHIVED = "2";
    public static final String PARAM_38_DELETED = "3";
    /**
     * A value ends at the next separator or at a known extension, e.g. "38$1.wav" yields "1".
     */
    private static final String RE_GET_PARAM = "@@|\\.(png|jpg|wav|del)";
    public static final String SEPARATOR = "@@";

    /**
     * Returns the value of a parameter
     *
     * @param fileName The file name which should be parsed
     * @param marker   The marker were the parameter should searched for
     * @return An array with two values. First is the status if the parameter was found, second is the parameter value.
     * @see #PARAM_NOT_FOUND
     * @see #PARAM_FOUND
     */
    public static String[] getParamValue(String fileName, String marker) {
        if (fileName == null) {
            return new String[]{PARAM_NOT_FOUND, ""};
        }
        // Only the value after the first occurrence of the marker is read.
        final String[] fileNameSplit = fileName.split(marker);
        // One piece means the marker is absent, or stands at the very end with nothing after it,
        // because split drops trailing empty strings.
        if (fileNameSplit.length == 1) {
            return new String[]{PARAM_NOT_FOUND, ""};
        } else {
            /*
             * Regex to get the parameter value following:
             * (1) Special marker "@@" or
             * (2) file type (ends with ".(png|jpg|wav|del)".
             * e.g. "2$testfile@@5$hochautopics@@6$00$null@@7$@@8$@@11$@@16$nan@@25$nan@@35$nan@@20$nan@@9$^@@86$^^@@20$nan@@38$testback.jpg"
             */
            String[] paramValueSplit = fileNameSplit[1].split(RE_GET_PARAM);
            // This happens when the rest is only terminators. E.g. "@@38$.wav" leaves ".wav",
            // which splits to nothing, so the value is "".
            if (paramValueSplit.length == 0) {
                paramValueSplit = new String[]{""};
            }
            return new String[]{
                    PARAM_FOUND,                // Parameter found
                    paramValueSplit[0]          // Parameter value
            };
        }
    }

    /**
     * Replaces the parameter value with the current one.
     *
     * @param fileName   The filename where to replace the parameter
     * @param marker     The marker where to replace the parameter value
     * @param paramValue The new parameter value
     * @return The new file name string
     */
    public static String setParamValue(String fileName, String marker, String paramValue) {
        if (fileName == null) {
            return null;
        }
        // The old value is looked up with the regex form of the marker; the replacement below uses
        // the literal marker.
        final String[] paramValuePair = getParamValue(fileName, marker.replace("$", "\\$"));
        // A literal replace changes every occurrence of marker plus old value, not only the first.
        return fileName.replace(marker + paramValuePair[1], marker + paramValue);
    }

    /**
     * Adds a parameter correctly.
     * <p/>
     * The parameters have to stand in ascending order.
     *
     * @param fileName The file name as a string
     * @param marker   The parameter marker
     * @param value    The parameter value
     * @return The file name with the added parameter
     */
    static String addParamValue(String fileName, String marker, String value) {
        // "@@6$" gives 6 and "2$" gives 2. Any other shape throws NumberFormatException.
        int markerInt = Integer.parseInt(marker.replace(SEPARATOR, "").replace("$", ""));
        int pos = -1;

        // Only "@@"-prefixed markers are candidates, so nothing is ever inserted before the
        // leading "2$" segment.
        final Pattern pattern = Pattern.compile(SEPARATOR + "\\d+\\$");
        final Matcher matcher = pattern.matcher(fileName);
        String result;

        //Get the position in the file string, where the parameter should be placed
        while (matcher.find()) {
            String currentMarker = matcher.group();
            int currentMarkerInt = Integer.parseInt(currentMarker.replace(SEPARATOR, "").replace("$", ""));
            // The new segment goes before the first marker with a higher number, which keeps
            // ascending order only if the name is already ascending. E.g. adding "@@7$" to
            // "2$wav@@6$00$00@@11$x" inserts it before "@@11$".
            if (markerInt < currentMarkerInt) {
                pos = fileName.indexOf(currentMarker);
                break;
            }
        }
        //If there is no position found => add the parameter after the last marker in front of the file extension
        if (pos == -1) {
            String[] split = fileName.split(SEPARATOR);
            // This is the last "@@" piece, with trailing empty pieces dropped. For
            // "...@@91$!AB@@.wav" it is ".wav", and the new segment goes before "@@.wav". For
            // "...@@38$1.wav" the text before the first dot is cut away, leaving ".wav". With no
            // dot it becomes "", and the segment is simply appended.
            String filenameEnd = split[split.length - 1];               //The extension at the end: e.g. .wav
            //If the filename ends with the extension => Add the parameter marker in front of the string
            if (!split[split.length - 1].startsWith(".")) {
                //Remove the embedded file extension from a parameter at the end of the string
                filenameEnd = split[split.length - 1].replace(split[split.length - 1].split("\\.")[0], "");
            }
            //Get the string without the filename extension
            fileName = fileName.replace(filenameEnd, "");
            //Remove the last marker of the string
            if (fileName.endsWith(SEPARATOR)) {
                fileName = fileName.substring(0, fileName.length() - SEPARATOR.length());
                //Add the parameter marker string with the value to the file name
                result = (fileName + marker + value + SEPARATOR + filenameEnd);
            } else {
                result = (fileName + marker + value + filenameEnd);
            }
        } else {
            //if the parameter marker is found before another parameter => add the parameter marker with the value
            String before = fileName.substring(0, pos);
            String after = fileName.substring(pos);
            result = before + marker + value + after;
        }
        return result;
    }

    /**
     * Returns if a parameter exist in the filename
     *
     * @param fileName  The filename which should be parsed
     * @param paramName The parameter to look for
     * @return true if the parameter exist in the filename
     */
    static boolean hasParamValue(String fileName, String paramName) {
        // This expects the regex form of the marker, as the callers pass it.
        return getParamValue(fileName, paramName)[0].equals(PARAM_FOUND);
    }
}
