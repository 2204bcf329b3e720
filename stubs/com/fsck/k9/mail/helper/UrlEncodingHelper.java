/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.helper.UrlEncodingHelper): URL-encodes the
 * user name and password parts of store and transport URIs (UTF-8).
 */
package com.fsck.k9.mail.helper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncodingHelper {

    public static String encodeUtf8(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
