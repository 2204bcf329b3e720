/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.Transport): sends messages to the server of the
 * account's transport URI (SMTP, handed on to jakarta.mail).
 */
package com.fsck.k9.mail;

import android.content.Context;

import com.fsck.k9.mail.ssl.LocalKeyStore;
import com.fsck.k9.mail.store.StoreConfig;

public abstract class Transport {

    public static synchronized Transport getInstance(Context context, StoreConfig storeConfig) throws MessagingException {
        LocalKeyStore.setKeyStoreLocation(context.getDir("KeyStore", Context.MODE_PRIVATE).toString());
        String uri = storeConfig.getTransportUri();
        if (uri != null && uri.startsWith("smtp")) {
            return new SmtpTransport(ServerSettings.decodeTransportUri(uri));
        }
        throw new MessagingException("Unable to locate an applicable Transport for " + uri);
    }

    public abstract void sendMessage(Message message) throws MessagingException;
}
