/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.ssl.TrustManagerFactory): a server certificate
 * is trusted when the user accepted it for that host:port (LocalKeyStore), or when the system trusts
 * its chain and it names the host. Otherwise a CertificateChainException carries the chain, which
 * reaches the caller as CertificateValidationException.
 */
package com.fsck.k9.mail.ssl;

import com.fsck.k9.mail.CertificateChainException;
import com.fsck.k9.mail.MessagingException;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TrustManagerFactory {

    private static final Pattern COMMON_NAME = Pattern.compile("(?:^|,)\\s*CN=([^,]+)");

    public static X509TrustManager get(String host, int port) throws MessagingException {
        try {
            javax.net.ssl.TrustManagerFactory factory =
                    javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return new SecureX509TrustManager((X509TrustManager) tm, host, port);
                }
            }
        } catch (GeneralSecurityException e) {
            throw new MessagingException("Unable to set up the certificate check", e);
        }
        throw new MessagingException("No system trust manager");
    }

    /** A TLS socket factory that checks the server's certificate as get(host, port) does. */
    public static SSLSocketFactory createSocketFactory(String host, int port) throws MessagingException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] {get(host, port)}, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new MessagingException("Unable to set up TLS", e);
        }
    }

    private static class SecureX509TrustManager implements X509TrustManager {
        private final X509TrustManager mDefault;
        private final String mHost;
        private final int mPort;

        SecureX509TrustManager(X509TrustManager defaultTrustManager, String host, int port) {
            mDefault = defaultTrustManager;
            mHost = host;
            mPort = port;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            mDefault.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (LocalKeyStore.getInstance().isValidCertificate(chain[0], mHost, mPort)) {
                return;
            }
            try {
                mDefault.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                throw new CertificateChainException(e.getMessage(), chain, e);
            }
            if (!namesHost(chain[0], mHost)) {
                throw new CertificateChainException("Certificate domain name does not match " + mHost, chain, null);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return mDefault.getAcceptedIssuers();
        }
    }

    /** The subject alternative names (DNS, IP), or without DNS names the common name, match host. */
    private static boolean namesHost(X509Certificate certificate, String host) {
        boolean hasDnsName = false;
        try {
            Collection<List<?>> altNames = certificate.getSubjectAlternativeNames();
            if (altNames != null) {
                for (List<?> altName : altNames) {
                    int type = (Integer) altName.get(0);
                    if (type == 2) {
                        hasDnsName = true;
                        if (matches((String) altName.get(1), host)) {
                            return true;
                        }
                    } else if (type == 7 && host.equalsIgnoreCase((String) altName.get(1))) {
                        return true;
                    }
                }
            }
        } catch (CertificateParsingException e) {
            return false;
        }
        if (!hasDnsName) {
            Matcher m = COMMON_NAME.matcher(certificate.getSubjectX500Principal().getName());
            return m.find() && matches(m.group(1).trim(), host);
        }
        return false;
    }

    private static boolean matches(String pattern, String host) {
        pattern = pattern.toLowerCase(Locale.US);
        host = host.toLowerCase(Locale.US);
        if (pattern.startsWith("*.")) {
            int dot = host.indexOf('.');
            return dot > 0 && host.substring(dot).equals(pattern.substring(1));
        }
        return pattern.equals(host);
    }
}
