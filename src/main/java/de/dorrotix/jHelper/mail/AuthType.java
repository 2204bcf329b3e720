/*
 * Authentication types; Account places PLAIN in every URI it builds.
 */
package de.dorrotix.jHelper.mail;

public enum AuthType
{
    PLAIN, CRAM_MD5, EXTERNAL, AUTOMATIC, LOGIN
}
