/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.MessagingException): the checked exception of
 * every mail operation of this small replacement, which hands the work on to jakarta.mail.
 */
package com.fsck.k9.mail;

public class MessagingException extends Exception {

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
