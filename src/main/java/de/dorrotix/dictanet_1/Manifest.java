/*
 * Holds four custom permission name strings, each made of the app's package name and a service
 * suffix for dropbox, FTP, mail or sound.
 */
package de.dorrotix.dictanet_1;

public final class Manifest
{
    public static final class permission
    {
        public static final String SERVICE_DROPBOX = "de.dorrotix.dictanet_1.SERVICE_DROPBOX";
        public static final String SERVICE_FTP = "de.dorrotix.dictanet_1.SERVICE_FTP";
        public static final String SERVICE_MAIL = "de.dorrotix.dictanet_1.SERVICE_MAIL";
        public static final String SERVICE_SOUND = "de.dorrotix.dictanet_1.SERVICE_SOUND";
    }
}
