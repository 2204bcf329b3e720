/*
 * Reads, rewrites and inserts "@@N$value" fields in WF file names, where a field's value runs
 * until the next "@@" or a .png, .jpg, .wav or .del extension. Each key has a literal form used to
 * build names and a regex form with "$" escaped, because getParamValue splits with a regular
 * expression in which a bare "$" is an end anchor. setParamValue and hasParamValue are built on
 * getParamValue. addParamValue places a new key before the first existing key with a larger
 * number, so keys keep ascending order if they had it.
 */
package de.dorrotix.dictanet_1.utils.WFFile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Params {

    public static final String PARAM_NOT_FOUND = "not_found";

    public static final String PARAM_FOUND = "found";

    public static final String SEPARATOR = "@@";

    /**
     * Unlike the other keys, this one has no "@@" prefix, since generateFilename puts it at the
     * start of the name.
     */
    public static final String $2    = "2$";

    static final String $2_re        = "2\\$";

    static final String $3           = "@@3$";

    static final String $3_re        = "@@3\\$";

    static final String $4           = "@@4$";

    static final String $4_re        = "@@4\\$";

    static final String $5           = "@@5$";

    public static final String $5_re = "@@5\\$";

    static final String $6           = "@@6$";

    static final String $6_re        = "@@6\\$";

    static final String $7           = "@@7$";

    static final String $7_re        = "@@7\\$";

    static final String $8           = "@@8$";

    static final String $8_re        = "@@8\\$";

    public static final String $9    = "@@9$";

    public static final String $9_re = "@@9\\$";

    static final String $11           = "@@11$";

    static final String $11_re        = "@@11\\$";

    public static final String $16    = "@@16$";

    public static final String $16_re = "@@16\\$";

    public static final String $17_re = "@@17\\$";

    public static final String $20    = "@@20$";

    public static final String $20_re = "@@20\\$";

    public static final String $23    = "@@23$";

    public static final String $23_re = "@@23\\$";

    public static final String $25    = "@@25$";

    public static final String $25_re = "@@25\\$";

    static final String $35           = "@@35$";

    public static final String $35_re = "@@35\\$";

    static final String $38           = "@@38$";

    static final String $38_re        = "@@38\\$";

    public static final String $86    = "@@86$";

    public static final String $86_re = "@@86\\$";

    public static final String $91    = "@@91$";

    public static final String $91_re = "@@91\\$";

    private static final String RE_GET_PARAM = "@@|\\.(png|jpg|wav|del)";

    public static String[] getParamValue(String input, String param) {
        if (input == null) {
            return new String[] { PARAM_NOT_FOUND, "" };
        }

        String[] paramSegments = input.split(param);

        // A key at the very end of the input also lands here, because split drops the trailing
        // empty segment.
        if (paramSegments.length == 1) {
            return new String[] { PARAM_NOT_FOUND, "" };
        }

        String[] value = paramSegments[1].split(RE_GET_PARAM);
        // A segment made only of separators, such as "@@", splits to an empty array, which is
        // reported as found with an empty value.
        if (value.length == 0) {
            value = new String[] { "" };
        }

        return new String[] { PARAM_FOUND, value[0] };
    }

    /**
     * Method used to set given parameter to a new value
     *
     * @param input name of a file
     * @param param the parameter to be set
     * @param paramValue the new value of the parameter
     * @return The string with set parameter
     */
    public static String setParamValue(String input, String param, String paramValue) {
        if (input == null) {
            return null;
        }

        // The literal key is escaped here, so callers pass $6 rather than $6_re; String.replace
        // then swaps every occurrence of key plus old value.
        String[] oldParam = getParamValue(input, param.replace("$", "\\$"));
        String oldValue = param + oldParam[1];
        return input.replace(oldValue, param + paramValue);
    }

    static String addParamValue(String input, String param, String paramValue) {
        String number = param.replace(Params.SEPARATOR, "");
        number = number.replace("$", "");

        Integer num = Integer.valueOf(number);

        int index = -1;

        Matcher m = Pattern.compile("@@\\d+\\$").matcher(input);
        while (m.find()) {
            String key = m.group();
            String keyNumber = key.replace(Params.SEPARATOR, "");
            keyNumber = keyNumber.replace("$", "");

            // The first key numbered higher than the new one marks the insertion point. For
            // example, adding @@6$ to "2$wav@@3$Bob@@91$!A" inserts it before "@@91$".
            if (num < Integer.valueOf(keyNumber)) {
                index = input.indexOf(key);
                break;
            }
        }

        if (index == -1) {
            String[] params = input.split(Params.SEPARATOR);
            String ext = params[params.length - 1];

            if (!params[params.length - 1].startsWith(".")) {
                // A last segment "91$!A.wav" gives ext ".wav"; with no dot, ext is empty and
                // nothing is stripped below.
                ext = params[params.length - 1].replace(params[params.length - 1].split("\\.")[0], "");
            }

            String result = input.replace(ext, "");

            // A name ending in "@@" keeps that separator after the new field. For example,
            // "2$wav@@91$!A@@.wav" plus @@95$x becomes "2$wav@@91$!A@@95$x@@.wav".
            if (result.endsWith(Params.SEPARATOR)) {
                result = result.substring(0, result.length() - 2);
                result += param + paramValue + Params.SEPARATOR + ext;
            } else {
                result += param + paramValue + ext;
            }

            return result;

        } else {
            String result = input.substring(0, index);
            result += param + paramValue;
            result += input.substring(index);
            return result;
        }

    }

    /**
     * Takes the same regex-form key as getParamValue, and a present key with an empty value still
     * counts as found.
     */
    static boolean hasParamValue(String input, String param) {
        String[] result = getParamValue(input, param);

        if (result[0].equals(PARAM_FOUND)) {
            return true;
        }
        return false;
    }

    /**
     * WF File parameter available values
     */
    public static final String PARAM_38_UNREAD = "0";

    public static final String PARAM_38_READ = "1";

    public static final String PARAM_38_ARCHIVED = "2";

    public static final String PARAM_38_DELETED = "3";

    public static final String PARAM_35_DEFAULT = "0";

    public static final String PARAM_35_OSE = "1";

    public static final String PARAM_38_RECEIVED = "1";

}
