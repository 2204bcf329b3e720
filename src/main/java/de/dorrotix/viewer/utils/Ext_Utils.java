/*
 * Classifies file names by extension with case-insensitive suffix tests. Each check lowercases the
 * name and calls endsWith, so "Report.PDF" counts as a PDF and the name must not be null. The
 * constants hold extensions with their leading dot. Only the zip and cip checks use Locale.ROOT,
 * and these are the only extensions containing an "i". Under a Turkish default locale "I" would
 * lowercase to a dotless i, so this keeps "FILE.ZIP" matching. The other checks use the default
 * locale on extensions without that letter.
 */
package de.dorrotix.viewer.utils;

import java.util.Locale;

public class Ext_Utils {

    //region Constants
    public static final String NO_EXT = "";
    //--- Rich Text Files
    public static final String LXB_EXT = ".lxb";
    public static final String PDF_EXT = ".pdf";
    public static final String RTF_EXT = ".rtf";
    //--- Plain Text Files
    public static final String DEC_EXT = ".dec";
    public static final String ENC_EXT = ".enc";
    public static final String HTM_EXT = ".htm";
    public static final String HTML_EXT = ".html";
    public static final String TXT_EXT = ".txt";
    public static final String XML_EXT = ".xml";
    public static final String GO_DATA_EXT = ".go_data";
    //--- Compressed Files
    public static final String ZIP_EXT = ".zip";
    public static final String RMC_EXT = ".rmc";
    //--- Code Files
    public static final String NAM_EXT = ".nam";
    public static final String NAMM_EXT = ".namm";
    public static final String TMP_EXT = ".tmp";
    //--- Audio Videos Files
    public static final String WAV_EXT = ".wav";
	//--- Resources Files
	public static final String EB_EXT = ".eb";
    public static final String CIP_EXT = ".cip";
	//--- Images Files
    public static final String BMP_EXT = ".bmp";
    /**
     * Both spellings of JPEG are listed, and isPic accepts either.
     */
    public static final String JPEG_EXT = ".jpeg";
    public static final String JPG_EXT = ".jpg";
    public static final String PNG_EXT = ".png";
    //endregion

	//region - Media Files
	//--- Images Files
	public static boolean isPic(String filename) {
		// Lowercasing once lets all four suffix tests match names like "photo.JPG".
		filename = filename.toLowerCase(Locale.getDefault());
		return filename.endsWith(JPG_EXT) ||
			   filename.endsWith(JPEG_EXT) ||
			   filename.endsWith(BMP_EXT) ||
			   filename.endsWith(PNG_EXT);
	}

	//--- Audio/Video Files
	public static boolean isWav(String filename) {
		// Uses a literal that equals WAV_EXT.
		return filename.toLowerCase(Locale.getDefault()).endsWith(".wav");
	}
	//endregion

    //region - Rich Text Files
    public static boolean isZipped(String filename) {
        // True for ".zip" and ".lxb" alike, so lxb files count as zipped.
        return isZIP(filename) || isLXB(filename);
    }

    public static boolean isZIP(String filename) {
        // Locale.ROOT keeps the "I" in "ZIP" lowercasing to a plain "i" on every device locale.
        return filename.toLowerCase(Locale.ROOT).endsWith(ZIP_EXT);
    }

    public static boolean isLXB(String filename) {
        return filename.toLowerCase(Locale.getDefault()).endsWith(LXB_EXT);
    }

    public static boolean isPDF(String filename) {
        return filename.toLowerCase(Locale.getDefault()).endsWith(PDF_EXT);
    }

    public static boolean isHtml(String filename) {
        filename = filename.toLowerCase(Locale.getDefault());
        // Both tests are needed because "page.html" does not end with ".htm".
        return filename.endsWith(HTM_EXT) || filename.endsWith(HTML_EXT);
    }

    public static boolean isText(String filename) {
        filename = filename.toLowerCase(Locale.getDefault());
        // Also accepts ".log", for which there is no constant.
        return filename.endsWith(Ext_Utils.TXT_EXT) || filename.endsWith(".log");
    }

    public static boolean isRTF(String filename) {
        return filename.toLowerCase(Locale.getDefault()).endsWith(RTF_EXT);
    }
    //endregion

    //region - Plain Text Files
    public static boolean isEnc(String filename) {
        return filename.toLowerCase(Locale.getDefault()).endsWith(ENC_EXT);
    }

    public static boolean isCip(String filename) {
        // Locale.ROOT here matters for the same reason as in isZIP.
        return filename.toLowerCase(Locale.ROOT).endsWith(CIP_EXT);
    }

    public static boolean isDec(String filename) {
        return filename.toLowerCase(Locale.getDefault()).endsWith(DEC_EXT);
    }

    public static boolean isXML(String filename) {
        return filename.toLowerCase(Locale.getDefault()).endsWith(XML_EXT);
    }

    public static boolean isGoData(String filename) {
        return filename.toLowerCase(Locale.getDefault()).endsWith(GO_DATA_EXT);
    }
    //endregion

    //region - Code/Compressed Files
    public static boolean isRmc(String filename) {
        return filename.toLowerCase(Locale.getDefault()).endsWith(RMC_EXT);
    }

    public static boolean isNAM(String filename) {
        // "x.namm" does not end with ".nam", so it is false here and true only in isNAMM.
        return filename.toLowerCase(Locale.getDefault()).endsWith(NAM_EXT);
    }

    public static boolean isNAMM(String filename) {
        return filename.toLowerCase(Locale.getDefault()).endsWith(NAMM_EXT);
    }

    public static boolean isTMP(String filename) {
        return filename.toLowerCase(Locale.getDefault()).endsWith(TMP_EXT);
    }
    //endregion
}
