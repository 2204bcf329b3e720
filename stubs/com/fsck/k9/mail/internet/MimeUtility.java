/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.internet.MimeUtility): header encoding (handed
 * on to jakarta.mail's MimeUtility), MIME types by file extension and the transfer encoding for a type.
 */
package com.fsck.k9.mail.internet;

import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.Locale;

public class MimeUtility {

    /** Encodes non-ASCII text as encoded words (UTF-8) and folds long values. */
    public static String foldAndEncode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return jakarta.mail.internet.MimeUtility.fold(0, jakarta.mail.internet.MimeUtility.encodeText(s, "UTF-8", null));
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** The MIME type for a file name's extension; application/octet-stream when unknown. */
    public static String getMimeTypeByExtension(String filename) {
        String type = null;
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        if (dot >= 0) {
            type = URLConnection.guessContentTypeFromName("f." + filename.substring(dot + 1).toLowerCase(Locale.US));
        }
        return type != null ? type : "application/octet-stream";
    }

    /** message/* 8bit, multipart/* 7bit, anything else base64. */
    public static String getEncodingforType(String type) {
        if (type == null) {
            return "base64";
        }
        String mimeType = getMimeTypeOf(type);
        if (mimeType.startsWith("message/")) {
            return "8bit";
        } else if (mimeType.startsWith("multipart/")) {
            return "7bit";
        }
        return "base64";
    }

    /** The lower-case type/subtype of a Content-Type value, "text/plain" when there is none. */
    static String getMimeTypeOf(String contentType) {
        if (contentType == null || contentType.trim().isEmpty()) {
            return "text/plain";
        }
        int semicolon = contentType.indexOf(';');
        return (semicolon >= 0 ? contentType.substring(0, semicolon) : contentType).trim().toLowerCase(Locale.US);
    }
}
