/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.AuthType): the authentication type written
 * into the store and transport URIs. PLAIN means user name and password (AUTH PLAIN or LOGIN).
 */
package com.fsck.k9.mail;

public enum AuthType {
    PLAIN
}
