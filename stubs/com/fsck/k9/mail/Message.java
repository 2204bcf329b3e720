/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.Message): a mail message with its sender and
 * recipients, as handed to Transport.sendMessage(..).
 */
package com.fsck.k9.mail;

public abstract class Message implements Part {

    public enum RecipientType {
        TO, CC, BCC
    }

    public abstract Address[] getFrom();

    public abstract Address[] getRecipients(RecipientType type);
}
