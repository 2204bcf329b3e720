package de.dorrotix.dictanet_1.mail.k9.activity.misc;

import android.net.Uri;

/**
 * An attachment on its way into a message: where it comes from, its type and name, and how far
 * it is loaded. Only COMPLETE attachments are added to a message.
 */
public class Attachment {

    public enum LoadingState {
        COMPLETE
    }

    public LoadingState state;
    public Uri uri;
    public int loaderId;
    public String contentType;
    // full path of the file holding the content
    public String filename;
    // the name the receiver sees
    public String name;
    public long size;
}
