/*
 * Part of the K-9 mail library stand-in (com.fsck.k9.mail.internet): the decoded content of a parsed
 * leaf part, held in memory and written in the encoding set on it.
 */
package com.fsck.k9.mail.internet;

import com.fsck.k9.mail.Body;
import com.fsck.k9.mail.filter.Base64OutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.james.mime4j.codec.QuotedPrintableOutputStream;
import org.apache.james.mime4j.util.MimeUtil;

class BinaryMemoryBody implements Body {

    private final byte[] mData;
    private String mEncoding;

    BinaryMemoryBody(byte[] data, String encoding) {
        mData = data;
        mEncoding = encoding;
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(mData);
    }

    @Override
    public void setEncoding(String encoding) {
        mEncoding = encoding;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        OutputStream encoder = null;
        if (MimeUtil.isBase64Encoding(mEncoding)) {
            encoder = new Base64OutputStream(out);
        } else if (MimeUtil.isQuotedPrintableEncoded(mEncoding)) {
            encoder = new QuotedPrintableOutputStream(out, false);
        }
        if (encoder == null) {
            out.write(mData);
        } else {
            encoder.write(mData);
            encoder.close();
        }
    }
}
