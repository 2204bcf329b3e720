/*
 * Stand-in for the K-9 mail library's IMAP store: logs in through jakarta.mail's IMAP store.
 */
package com.fsck.k9.mail.store;

import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.ServerSettings;

import java.util.ArrayList;
import java.util.List;

import jakarta.mail.Folder;

class ImapStore extends RemoteStore {

    private final StoreConfig mStoreConfig;
    private final ServerSettings mSettings;

    ImapStore(StoreConfig storeConfig, ServerSettings settings) {
        mStoreConfig = storeConfig;
        mSettings = settings;
    }

    /**
     * Each call opens and closes its own jakarta.mail connection, unlike K-9's ImapStore, which
     * keeps a pool of IMAP connections for reuse.
     */
    private jakarta.mail.Store connect() throws MessagingException {
        try {
            jakarta.mail.Store store = mSettings.createSession().getStore(mSettings.protocol());
            store.connect(mSettings.host, mSettings.port, mSettings.username, mSettings.password);
            return store;
        } catch (jakarta.mail.MessagingException e) {
            throw ServerSettings.translate(e);
        }
    }

    private static void close(jakarta.mail.Store store) {
        try {
            store.close();
        } catch (jakarta.mail.MessagingException ignored) {
            // nothing more to do with this connection
        }
    }

    @Override
    public void checkSettings() throws MessagingException {
        close(connect());
    }

    @Override
    public List<String> getPersonalNamespaces(boolean forceListAll) throws MessagingException {
        jakarta.mail.Store store = connect();
        try {
            Folder root = store.getDefaultFolder();
            Folder[] folders = (forceListAll || !mStoreConfig.subscribedFoldersOnly()) ? root.list("*") : root.listSubscribed("*");
            List<String> names = new ArrayList<>();
            for (Folder folder : folders) {
                names.add(folder.getFullName());
            }
            return names;
        } catch (jakarta.mail.MessagingException e) {
            throw ServerSettings.translate(e);
        } finally {
            close(store);
        }
    }
}
