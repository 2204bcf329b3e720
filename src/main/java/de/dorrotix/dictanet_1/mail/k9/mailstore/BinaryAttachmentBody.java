package de.dorrotix.dictanet_1.mail.k9.mailstore;

import com.fsck.k9.mail.Body;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.filter.Base64OutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.codec.QuotedPrintableOutputStream;
import org.apache.james.mime4j.util.MimeUtil;

/**
 * A mostly empty {@link Body} implementation that only provides the encoding and the input
 * stream of the body; writing encodes the stream according to the set encoding.
 */
abstract class BinaryAttachmentBody implements Body {

    protected String mEncoding;

    @Override
    public void setEncoding(String encoding) throws MessagingException {
        mEncoding = encoding;
    }

    public String getEncoding() {
        return mEncoding;
    }

    @Override
    public abstract InputStream getInputStream() throws MessagingException;

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        InputStream in = getInputStream();
        try {
            OutputStream baseOut = null;
            if (MimeUtil.isBase64Encoding(mEncoding)) {
                // Encode output with Base64 encoder
                baseOut = new Base64OutputStream(out);
            } else if (MimeUtil.isQuotedPrintableEncoded(mEncoding)) {
                baseOut = new QuotedPrintableOutputStream(out, false);
            }
            try {
                if (baseOut != null) {
                    // Wrap output stream with Base64 or QuotedPrintable encoder
                    out = baseOut;
                }
                IOUtils.copy(in, out);
            } finally {
                // Closing the encoder writes its final partial block, such as Base64 padding;
                // skipping this truncates the output.
                if (baseOut != null) {
                    baseOut.close();
                }
            }
        } finally {
            // Runs even when encoding fails, so the input stream is never left open.
            in.close();
        }
    }
}
