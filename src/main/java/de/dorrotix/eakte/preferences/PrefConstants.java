/*
 * String keys, each built from this class's fully qualified name, a dot and a fixed suffix, so
 * every key here is distinct and unlikely to collide with keys defined elsewhere in the same
 * store.
 */
package de.dorrotix.eakte.preferences;

public class PrefConstants {
    /**
     * Prefix for every key: QR_CRYPT_KEY, for example, becomes
     * "de.dorrotix.eakte.preferences.PrefConstants.QR_CRYPT_KEY", so renaming or moving the class
     * changes every key.
     */
    private static final String TAG = PrefConstants.class.getName();
    public static final String QR_CRYPT_KEY = TAG + ".QR_CRYPT_KEY";
    public static final String QR_MAIL_ADDRESS = TAG + ".QR_MAIL_ADDRESS";
    public static final String QR_CREATION_DATE = TAG + ".QR_CREATION_DATE";
    public static final String QR_ACCESS_TOKEN = TAG + ".QR_ACCESS_TOKEN";
    public static final String QR_TARGET_ADDRESS = TAG + ".QR_TARGET_ADDRESS";
    public static final String QR_USER_ID = TAG + ".QR_USER_ID";
    public static final String QR_USER_NAME = TAG + ".QR_USER_NAME";
    public static final String QR_USER_RMO_ID = TAG + ".QR_USER_RMO_ID";
    public static final String QR_USER_RMO_KEY = TAG + ".QR_USER_RMO_KEY";
    public static final String QR_MOBILE_SYNC_IP = TAG + ".QR_MOBILE_SYNC_IP";
    public static final String QR_MOBILE_SYNC_NAME = TAG + ".QR_MOBILE_SYNC_NAME";
    public static final String QR_MOBILE_SYNC_PORT = TAG + ".QR_MOBILE_SYNC_PORT";
    public static final String QR_MOBILE_SYNC_PKEY = TAG + ".QR_MOBILE_SYNC_PKEY";
    public static final String QR_MOBILE_SYNC_HKEY = TAG + ".QR_MOBILE_SYNC_HKEY";
}
