/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.Body): the content of a MIME part, written in
 * the content-transfer-encoding that was set on it.
 */
package com.fsck.k9.mail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Body {

    /** The decoded content. */
    InputStream getInputStream() throws MessagingException;

    void setEncoding(String encoding) throws MessagingException;

    /** Writes the content encoded as set by setEncoding. */
    void writeTo(OutputStream out) throws IOException, MessagingException;
}
