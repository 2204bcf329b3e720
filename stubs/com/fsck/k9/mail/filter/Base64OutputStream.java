/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.filter.Base64OutputStream): Base64 for MIME
 * bodies, lines of 76 characters ending in CRLF (android.util.Base64). close() writes the last block
 * and its padding but leaves the underlying stream open, as the rest of the message follows it.
 */
package com.fsck.k9.mail.filter;

import android.util.Base64;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64OutputStream extends FilterOutputStream {

    public Base64OutputStream(OutputStream out) {
        super(new android.util.Base64OutputStream(new FilterOutputStream(out) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                flush();
            }
        }, Base64.CRLF));
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
