/*
 * Writes an attachment body's stream to an output. Bodies with 7bit encoding are parsed as a MIME
 * message and rewritten for 7-bit transport, and any other encoding is copied byte for byte. The
 * input stream is closed on every path, while the output is left open.
 */
package de.dorrotix.dictanet_1.mail.k9.mailstore;

import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.internet.MimeMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

class AttachmentMessageBodyUtil {

    public static void writeTo(BinaryAttachmentBody b, OutputStream out) throws IOException, MessagingException {
        InputStream in = b.getInputStream();
        try {
            // equalsIgnoreCase on a null encoding is false, so a body with no encoding takes the
            // raw copy.
            if ("7bit".equalsIgnoreCase(b.getEncoding())) {
                // Re-parse the message so it can be written out for 7bit transport
                MimeMessage message = new MimeMessage(in, true);
                message.setUsing7bitTransport();
                message.writeTo(out);
            } else {
                IOUtils.copy(in, out);
            }
        } finally {
            in.close();
        }
    }
}
