/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.ssl.LocalKeyStore): the server certificates the
 * user accepted, one per host:port, kept in a key store file in the location set with
 * setKeyStoreLocation (only in memory until then).
 */
package com.fsck.k9.mail.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class LocalKeyStore {

    private static final char[] PASSWORD = new char[0];

    private static String sKeyStoreLocation;
    private static LocalKeyStore sInstance;

    private File mKeyStoreFile;
    private KeyStore mKeyStore;

    public static synchronized void setKeyStoreLocation(String directory) {
        sKeyStoreLocation = directory;
    }

    public static synchronized LocalKeyStore getInstance() {
        if (sInstance == null) {
            sInstance = new LocalKeyStore();
        }
        return sInstance;
    }

    private LocalKeyStore() {
    }

    /** Loads the store of the current location (again when the location changed). */
    private void load() throws CertificateException {
        File file = null;
        synchronized (LocalKeyStore.class) {
            if (sKeyStoreLocation != null) {
                file = new File(sKeyStoreLocation, "KeyStore.bks");
            }
        }
        if (mKeyStore != null && (file == null || file.equals(mKeyStoreFile))) {
            return;
        }
        try {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            if (file != null && file.length() > 0) {
                try (InputStream in = new FileInputStream(file)) {
                    store.load(in, PASSWORD);
                }
            } else {
                store.load(null, PASSWORD);
            }
            if (mKeyStore != null) {
                // certificates accepted before the location was known move into the file's store
                for (java.util.Enumeration<String> e = mKeyStore.aliases(); e.hasMoreElements(); ) {
                    String alias = e.nextElement();
                    store.setCertificateEntry(alias, mKeyStore.getCertificate(alias));
                }
            }
            mKeyStore = store;
            mKeyStoreFile = file;
        } catch (IOException | GeneralSecurityException e) {
            throw new CertificateException("Unable to load the local key store", e);
        }
    }

    public synchronized void addCertificate(String host, int port, X509Certificate certificate) throws CertificateException {
        load();
        try {
            mKeyStore.setCertificateEntry(host + ":" + port, certificate);
        } catch (KeyStoreException e) {
            throw new CertificateException("Unable to add the certificate", e);
        }
        if (mKeyStoreFile != null) {
            try (OutputStream out = new FileOutputStream(mKeyStoreFile)) {
                mKeyStore.store(out, PASSWORD);
            } catch (IOException | GeneralSecurityException e) {
                throw new CertificateException("Unable to save the local key store", e);
            }
        }
    }

    /** True when this very certificate was accepted for host:port. */
    public synchronized boolean isValidCertificate(Certificate certificate, String host, int port) {
        try {
            load();
            Certificate stored = mKeyStore.getCertificate(host + ":" + port);
            return stored != null && stored.equals(certificate);
        } catch (CertificateException | KeyStoreException e) {
            return false;
        }
    }
}
