package de.dorrotix.dictanet_1.mail.k9.mailstore;

import com.fsck.k9.mail.MessagingException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A file holding a whole message (message/rfc822), attached as it is; with 7bit encoding it is
 * re-parsed and written for 7bit transport.
 */
public class TempFileMessageBody extends TempFileBody {

    public TempFileMessageBody(String filename) {
        super(filename);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        AttachmentMessageBodyUtil.writeTo(this, out);
    }
}
