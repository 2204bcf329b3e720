package de.dorrotix.jHelper.mail;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes user names and passwords for the user-info part of the store and transport URIs.
 */
public class UrlEncodingHelper {

    public static String encodeUtf8(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 not found");
        }
    }
}
