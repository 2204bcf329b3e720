/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.internet.MimeBodyPart): a body part of a
 * multipart, with its own headers and body.
 */
package com.fsck.k9.mail.internet;

import com.fsck.k9.mail.Body;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.Part;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Holds headers in a MimeHeader beside a body; constructors add Content-Type when given and pass
 * the body to MimeMessageHelper.setBody; writeTo emits headers, CRLF, then any body.
 */
public class MimeBodyPart implements Part {

    private final MimeHeader mHeader = new MimeHeader();
    private Body mBody;

    MimeBodyPart() {
    }

    public MimeBodyPart(Body body) throws MessagingException {
        this(body, null);
    }

    public MimeBodyPart(Body body, String mimeType) throws MessagingException {
        if (mimeType != null) {
            addHeader("Content-Type", mimeType);
        }
        MimeMessageHelper.setBody(this, body);
    }

    @Override
    public void addHeader(String name, String value) {
        mHeader.addHeader(name, value);
    }

    @Override
    public void setHeader(String name, String value) {
        mHeader.setHeader(name, value);
    }

    @Override
    public String getFirstHeader(String name) {
        return mHeader.getFirstHeader(name);
    }

    @Override
    public String getMimeType() {
        return MimeUtility.getMimeTypeOf(getFirstHeader("Content-Type"));
    }

    @Override
    public Body getBody() {
        return mBody;
    }

    @Override
    public void setBody(Body body) {
        mBody = body;
    }

    @Override
    public void setEncoding(String encoding) throws MessagingException {
        if (mBody != null) {
            mBody.setEncoding(encoding);
        }
        setHeader("Content-Transfer-Encoding", encoding);
    }

    @Override
    public void setUsing7bitTransport() throws MessagingException {
        MimeMessageHelper.setUsing7bitTransport(this);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        mHeader.writeTo(out);
        out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        if (mBody != null) {
            mBody.writeTo(out);
        }
    }
}
