/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.Store): a remote mail store.
 */
package com.fsck.k9.mail;

import java.util.List;

public abstract class Store {

    /** Connects and logs in once, then disconnects; throws when that fails. */
    public abstract void checkSettings() throws MessagingException;

    /** The full names of the folders of the user's own namespace. */
    public abstract List<String> getPersonalNamespaces(boolean forceListAll) throws MessagingException;
}
