/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.internet.MimeMultipart): a multipart body
 * (multipart/mixed unless parsed otherwise) with a random boundary.
 */
package com.fsck.k9.mail.internet;

import com.fsck.k9.mail.Body;
import com.fsck.k9.mail.MessagingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class MimeMultipart implements Body {

    private static final char[] BOUNDARY_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final String mMimeType;
    private final String mBoundary;
    private final List<MimeBodyPart> mParts = new ArrayList<>();

    public MimeMultipart() {
        this("multipart/mixed", generateBoundary());
    }

    MimeMultipart(String mimeType, String boundary) {
        mMimeType = mimeType;
        mBoundary = boundary;
    }

    private static String generateBoundary() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder("----");
        for (int i = 0; i < 30; i++) {
            sb.append(BOUNDARY_CHARS[random.nextInt(BOUNDARY_CHARS.length)]);
        }
        return sb.toString();
    }

    public void addBodyPart(MimeBodyPart part) {
        mParts.add(part);
    }

    String getMimeType() {
        return mMimeType;
    }

    String getBoundary() {
        return mBoundary;
    }

    List<MimeBodyPart> getBodyParts() {
        return mParts;
    }

    @Override
    public InputStream getInputStream() {
        throw new UnsupportedOperationException("a multipart body has no single content stream");
    }

    /** A multipart body is 7bit or 8bit; its parts carry their own encodings. */
    @Override
    public void setEncoding(String encoding) throws MessagingException {
        if (!"7bit".equalsIgnoreCase(encoding) && !"8bit".equalsIgnoreCase(encoding)) {
            throw new MessagingException("Incompatible content-transfer-encoding for a multipart/* body");
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        String delimiter = "--" + mBoundary + "\r\n";
        if (mParts.isEmpty()) {
            out.write(delimiter.getBytes(StandardCharsets.US_ASCII));
        }
        for (MimeBodyPart part : mParts) {
            out.write(delimiter.getBytes(StandardCharsets.US_ASCII));
            part.writeTo(out);
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        out.write(("--" + mBoundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
    }
}
