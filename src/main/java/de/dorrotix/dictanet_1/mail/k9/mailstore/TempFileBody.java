/*
 * Streams an attachment body from a file named when the object is built; the file is opened again
 * on each getInputStream call, and a file that can't be opened becomes a MessagingException.
 */
package de.dorrotix.dictanet_1.mail.k9.mailstore;

import com.fsck.k9.mail.MessagingException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * A body read from a file when the message is written.
 */
public class TempFileBody extends BinaryAttachmentBody {

    private final File mFile;

    public TempFileBody(String filename) {
        mFile = new File(filename);
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        try {
            // Each call returns a new stream, which the caller must close.
            return new FileInputStream(mFile);
        } catch (FileNotFoundException e) {
            throw new MessagingException("Unable to open body", e);
        }
    }
}
