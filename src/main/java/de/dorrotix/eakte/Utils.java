/*
 * Holds the shared time constants, an MD5 hex helper and the timestamp parser that Scanner and
 * DownloadWorker both use.
 */
package de.dorrotix.eakte;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {

    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    public static final long MILLIS_PER_DAY = 86400000;
    public static final long MILLIS_PER_HOUR = 3600000;

    /**
     * Hashes the string's bytes in the platform charset; each byte is masked to 0–255 and padded
     * to two hex digits (0x0A gives "0a"), giving 32 lowercase characters, or "" if MD5 is
     * unavailable.
     */
    public static String md5(final String s) {
        try {

            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Shared parser with no fractions or zone, so values are read in the default time zone.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMAN);
}
