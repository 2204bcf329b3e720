/*
 * Holds file-extension constants, each with its leading dot, and static tests that match a name's
 * ending case-insensitively. Every test lowercases the input and checks endsWith, so it works on
 * full paths or bare names alike. getExtension instead splits on dots and returns the last piece.
 */
package de.dorrotix.jHelper;

import java.util.Locale;

public class ExtensionHelper {

    /**
     * The leading dot matters: "filezip" does not end with ".zip" and is not treated as a zip.
     */
    public final static String TXT_EXT = ".txt";
    public final static String XML_EXT = ".xml";
    public final static String LOG_EXT = ".log";
    public final static String HTM_EXT = ".htm";
    public final static String PNG_EXT = ".png";
    public final static String PDF_EXT = ".pdf";
    public final static String RTF_EXT = ".rtf";
    public final static String JPG_EXT = ".jpg";
    public final static String BMP_EXT = ".bmp";
    public final static String CIP_EXT = ".cip";
    public final static String ENC_EXT = ".enc";
    public final static String RMC_EXT = ".rmc";
    public final static String DEC_EXT = ".dec";
    public final static String TMP_EXT = ".tmp";
    public final static String ZIP_EXT = ".zip";
    public final static String LXB_EXT = ".lxb";
    public final static String JPEG_EXT = ".jpeg";
    public final static String HTML_EXT = ".html";
    public final static String NAM_EXT = ".nam";
    public final static String NAMM_EXT = ".namm";
    public static final String GO_DATA_EXT = ".go_data";
    public static final String EB_EXT = ".eb";
    public static final String WAV_EXT = ".wav";
    public static final String NO_EXT = "";


    /**
     * Splits on every dot and prefixes the last piece, so "a/b.tar.gz" gives ".gz", "readme" gives
     * ".readme", and "" gives "." since split returns one empty element.
     */
    public static String getExtension(String path) {
        String[] split = path.split("\\.");
        return "." + split[split.length - 1];
    }

    /**
     * True for either ".zip" or ".lxb" endings.
     */
    public static boolean isZipped(String s) {
        return ExtensionHelper.isZIP(s) || ExtensionHelper.isLXB(s);

    }

    public static boolean isZIP(String s) {
        // Uses Locale.ROOT, like isCip, so lowering the "I" in ".ZIP" does not depend on the
        // device locale; the default-locale tests check extensions without that letter.
        return s.toLowerCase(Locale.ROOT).endsWith(ZIP_EXT);

    }

    public static boolean isLXB(String s) {
        return s.toLowerCase(Locale.getDefault()).endsWith(LXB_EXT);

    }

    public static boolean isPic(String s) {
        // Matches ".jpg", ".jpeg", ".bmp" or ".png"; for example "IMG.JPEG" lowercases to
        // "img.jpeg" and passes the second test.
        return s.toLowerCase(Locale.getDefault()).endsWith(JPG_EXT) || s.toLowerCase(Locale.getDefault()).endsWith(JPEG_EXT) || s.toLowerCase(Locale.getDefault()).endsWith(BMP_EXT) || s.toLowerCase(Locale.getDefault()).endsWith(PNG_EXT);
    }

    public static boolean isPDF(String s) {
        return s.toLowerCase(Locale.getDefault()).endsWith(PDF_EXT);
    }

    public static boolean isHtml(String s) {
        return s.toLowerCase(Locale.getDefault()).endsWith(HTM_EXT) || s.toLowerCase(Locale.getDefault()).endsWith(HTML_EXT);
    }

    public static boolean isText(String s) {
        // Log files count as text, so ".log" passes alongside ".txt".
        return s.toLowerCase(Locale.getDefault()).endsWith(TXT_EXT) || s.toLowerCase(Locale.getDefault()).endsWith(LOG_EXT);
    }
    public static boolean isRTF(String s) {
        return s.toLowerCase(Locale.getDefault()).endsWith(RTF_EXT);
    }

    public static boolean isEnc(String s) {
        return s.toLowerCase(Locale.getDefault()).endsWith(ENC_EXT);
    }

    public static boolean isCip(String s) {
        return s.toLowerCase(Locale.ROOT).endsWith(CIP_EXT);
    }

    public static boolean isDec(String s) {
        return s.toLowerCase(Locale.getDefault()).endsWith(DEC_EXT);
    }
    public static boolean isWav(String s) {
        return s.toLowerCase(Locale.getDefault()).endsWith(WAV_EXT);
    }
    public static boolean isXML(String s) {
        return s.toLowerCase(Locale.getDefault()).endsWith(XML_EXT);
    }

    /**
     * Only the ending of the given string is tested, whatever part of a name is passed in.
     */
    public static boolean isGoData(String substring) {
        return substring.toLowerCase(Locale.getDefault()).endsWith(GO_DATA_EXT);
    }

    public static boolean isRmc(String s) {
        return s.toLowerCase(Locale.getDefault()).endsWith(RMC_EXT);
    }

    public static boolean isNAM(String s) {
        // Both checks are needed because ".namm" does not end with ".nam".
        return s.toLowerCase(Locale.getDefault()).endsWith(NAM_EXT) || s.toLowerCase(Locale.getDefault()).endsWith(NAMM_EXT);
    }

    public static boolean isTMP(String s) {
        return s.toLowerCase(Locale.getDefault()).endsWith(TMP_EXT);
    }
}
