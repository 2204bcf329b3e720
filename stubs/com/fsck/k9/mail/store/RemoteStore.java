/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.store.RemoteStore): the store of an account's
 * store URI (IMAP, handed on to jakarta.mail), one instance per URI.
 */
package com.fsck.k9.mail.store;

import android.content.Context;

import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.ServerSettings;
import com.fsck.k9.mail.Store;
import com.fsck.k9.mail.ssl.LocalKeyStore;

import java.util.HashMap;
import java.util.Map;

public abstract class RemoteStore extends Store {

    private static final Map<String, Store> sStores = new HashMap<>();

    public static synchronized Store getInstance(Context context, StoreConfig storeConfig) throws MessagingException {
        LocalKeyStore.setKeyStoreLocation(context.getDir("KeyStore", Context.MODE_PRIVATE).toString());
        String uri = storeConfig.getStoreUri();
        Store store = sStores.get(uri);
        if (store == null) {
            if (uri == null || !uri.startsWith("imap")) {
                throw new MessagingException("Unable to locate an applicable Store for " + uri);
            }
            store = new ImapStore(storeConfig, ServerSettings.decodeStoreUri(uri));
            sStores.put(uri, store);
        }
        return store;
    }
}
