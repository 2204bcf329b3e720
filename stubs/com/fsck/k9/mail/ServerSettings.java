/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.ServerSettings): the server a store or
 * transport URI names, decoded as K-9 writes them:
 *   store     imap+ssl+://PLAIN:user:password@host:port   (authType:user:password)
 *   transport smtp+tls+://user:password:PLAIN@host:port   (user:password:authType)
 * with user and password URL-encoded (UTF-8) before java.net.URI quotes them once more, so they
 * are URL-decoded from the URI's decoded user info. "+ssl+" is TLS from the start, "+tls+" STARTTLS
 * (required), neither is a plain connection. It also builds the jakarta.mail Session the
 * connection is handed to, with the certificate check of TrustManagerFactory.
 */
package com.fsck.k9.mail;

import com.fsck.k9.mail.ssl.TrustManagerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Properties;

import jakarta.mail.Session;

public class ServerSettings {

    public enum ConnectionSecurity {
        NONE, STARTTLS_REQUIRED, SSL_TLS_REQUIRED
    }

    /** "imap" or "smtp". */
    public final String type;
    public final String host;
    public final int port;
    public final ConnectionSecurity connectionSecurity;
    public final AuthType authenticationType;
    public final String username;
    public final String password;

    private ServerSettings(String type, String host, int port, ConnectionSecurity security, AuthType authType,
                           String username, String password) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.connectionSecurity = security;
        this.authenticationType = authType;
        this.username = username;
        this.password = password;
    }

    public static ServerSettings decodeStoreUri(String uri) throws MessagingException {
        return decode(uri, "imap", 143, 993, true);
    }

    public static ServerSettings decodeTransportUri(String uri) throws MessagingException {
        return decode(uri, "smtp", 587, 465, false);
    }

    private static ServerSettings decode(String uriString, String type, int plainPort, int sslPort,
                                         boolean authTypeFirst) throws MessagingException {
        URI uri;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException | NullPointerException e) {
            throw new MessagingException("Invalid " + type + " URI", e);
        }
        String scheme = uri.getScheme() == null ? "" : uri.getScheme();
        if (!scheme.startsWith(type)) {
            throw new MessagingException("Unsupported protocol (" + scheme + ")");
        }
        ConnectionSecurity security = ConnectionSecurity.NONE;
        if (scheme.contains("+ssl")) {
            security = ConnectionSecurity.SSL_TLS_REQUIRED;
        } else if (scheme.contains("+tls")) {
            security = ConnectionSecurity.STARTTLS_REQUIRED;
        }
        int port = uri.getPort() != -1 ? uri.getPort()
                : (security == ConnectionSecurity.SSL_TLS_REQUIRED ? sslPort : plainPort);

        AuthType authType = AuthType.PLAIN;
        String username = null;
        String password = null;
        String userInfo = uri.getUserInfo();
        if (userInfo != null) {
            String[] parts = userInfo.split(":", -1);
            if (parts.length == 3) {
                authType = AuthType.valueOf(authTypeFirst ? parts[0] : parts[2]);
                username = decodeUtf8(authTypeFirst ? parts[1] : parts[0]);
                password = decodeUtf8(authTypeFirst ? parts[2] : parts[1]);
            } else if (parts.length == 2) {
                username = decodeUtf8(parts[0]);
                password = decodeUtf8(parts[1]);
            } else {
                username = decodeUtf8(parts[0]);
            }
        }
        return new ServerSettings(type, uri.getHost(), port, security, authType, username, password);
    }

    private static String decodeUtf8(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The jakarta.mail protocol name: imap, imaps, smtp or smtps. */
    public String protocol() {
        return connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED ? type + "s" : type;
    }

    public boolean hasCredentials() {
        return username != null && !username.isEmpty();
    }

    /** A jakarta.mail session for this server: timeouts, TLS as set, PLAIN/LOGIN authentication. */
    public Session createSession() throws MessagingException {
        String prefix = "mail." + protocol();
        Properties props = new Properties();
        props.put(prefix + ".connectiontimeout", "10000");
        props.put(prefix + ".timeout", "300000");
        props.put(prefix + ".auth.mechanisms", "PLAIN LOGIN");
        if (type.equals("smtp")) {
            props.put(prefix + ".auth", String.valueOf(hasCredentials()));
        }
        if (connectionSecurity != ConnectionSecurity.NONE) {
            props.put(prefix + ".ssl.socketFactory", TrustManagerFactory.createSocketFactory(host, port));
            // no second try with the system's socket factory when this one refuses the certificate
            props.put(prefix + ".socketFactory.fallback", "false");
        }
        if (connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED) {
            props.put(prefix + ".starttls.enable", "true");
            props.put(prefix + ".starttls.required", "true");
        }
        return Session.getInstance(props);
    }

    /**
     * A jakarta.mail failure as K-9 reports it: a CertificateValidationException when the server's
     * certificate was refused, else a MessagingException.
     */
    public static MessagingException translate(Exception e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof CertificateChainException) {
                return new CertificateValidationException(t.getMessage(), e);
            }
        }
        return new MessagingException(e.getMessage(), e);
    }
}
