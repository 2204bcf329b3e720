/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.internet.TextBody): a text body, written as
 * UTF-8, quoted-printable when that encoding is set (MimeMessageHelper.setBody sets it).
 */
package com.fsck.k9.mail.internet;

import com.fsck.k9.mail.Body;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.james.mime4j.codec.QuotedPrintableOutputStream;
import org.apache.james.mime4j.util.MimeUtil;

public class TextBody implements Body {

    private final String mText;
    private String mEncoding;

    public TextBody(String text) {
        mText = text;
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(bytes());
    }

    @Override
    public void setEncoding(String encoding) {
        mEncoding = encoding;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        if (MimeUtil.isQuotedPrintableEncoded(mEncoding)) {
            QuotedPrintableOutputStream qp = new QuotedPrintableOutputStream(out, false);
            qp.write(bytes());
            qp.close();
        } else {
            out.write(bytes());
        }
    }

    private byte[] bytes() {
        return mText == null ? new byte[0] : mText.getBytes(StandardCharsets.UTF_8);
    }
}
