/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.CertificateChainException): a certificate
 * failure that keeps the server's chain, so the user can be shown it and accept it.
 */
package com.fsck.k9.mail;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class CertificateChainException extends CertificateException {

    private final X509Certificate[] mCertChain;

    public CertificateChainException(String message, X509Certificate[] chain, Throwable cause) {
        super(message, cause);
        mCertChain = chain;
    }

    public X509Certificate[] getCertChain() {
        return mCertChain;
    }
}
