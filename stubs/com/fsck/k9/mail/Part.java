/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.Part): a MIME entity (message or body part)
 * with headers and a body.
 */
package com.fsck.k9.mail;

import java.io.IOException;
import java.io.OutputStream;

public interface Part {

    void addHeader(String name, String value);

    void setHeader(String name, String value);

    /** The first header of that name, null when there is none. */
    String getFirstHeader(String name);

    /** The lower-case type/subtype of the Content-Type header, "text/plain" without one. */
    String getMimeType();

    Body getBody();

    void setBody(Body body);

    /** Sets the Content-Transfer-Encoding header and the encoding the body is written in. */
    void setEncoding(String encoding) throws MessagingException;

    /** Re-encodes 8bit and binary leaf parts as quoted-printable, so the entity is 7bit clean. */
    void setUsing7bitTransport() throws MessagingException;

    void writeTo(OutputStream out) throws IOException, MessagingException;
}
