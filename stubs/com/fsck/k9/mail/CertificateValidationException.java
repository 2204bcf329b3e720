/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.CertificateValidationException): thrown when a
 * server's certificate is neither trusted by the system nor accepted by the user (LocalKeyStore).
 */
package com.fsck.k9.mail;

import java.security.cert.X509Certificate;

public class CertificateValidationException extends MessagingException {

    public CertificateValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The server's certificate chain, found in the causes; null when none carries one. */
    public X509Certificate[] getCertChain() {
        for (Throwable t = getCause(); t != null; t = t.getCause()) {
            if (t instanceof CertificateChainException) {
                return ((CertificateChainException) t).getCertChain();
            }
        }
        return null;
    }
}
