/*
 * Fixed IMAP and SMTP settings for four hosted mail services. getData turns each one into a Bundle
 * keyed with the same Account.Field names that Thunderbird_Parser fills from an autoconfig lookup.
 * Usernames are stored as Thunderbird_Parser's placeholder strings rather than real names, and the
 * address and password entries are put in empty.
 */
package de.dorrotix.dictanet_1.mail.provider;

import android.os.Bundle;

import de.dorrotix.dictanet_1.mail.k9.Account;

public enum MailProvider {

    /**
     * Arguments run outgoing user, server, port and SSL flag, then the same four for incoming.
     * Ports stay strings to match the values parsed from XML into the same keys.
     */
    RAMICRO(
        Thunderbird_Parser.USERNAME_FULL,
        "hub.exchangebox.net",
        "587",
        false,
        Thunderbird_Parser.USERNAME_FULL,
        "connect.exchangebox.net",
        "993",
        true
    ),
    /**
     * Uses the local-part placeholder, while the other three entries use the full address.
     */
    ICLOUD(
        Thunderbird_Parser.USERNAME_LOCAL,
        "smtp.mail.me.com",
        "587",
        false,
        Thunderbird_Parser.USERNAME_LOCAL,
        "imap.mail.me.com",
        "993",
        true
    ),
    /**
     * The only entry with incoming port 143 and incoming SSL off; all four send on port 587 with
     * SSL off.
     */
    TASKSWEB(
            Thunderbird_Parser.USERNAME_FULL,
            "smtp.tasksweb.net",
            "587",
            false,
            Thunderbird_Parser.USERNAME_FULL,
            "imap.tasksweb.net",
            "143",
            false
    ),
    OFFICE365(
            Thunderbird_Parser.USERNAME_FULL,
            "smtp.office365.com",
            "587",
            false,
            Thunderbird_Parser.USERNAME_FULL,
            "outlook.office365.com",
            "993",
            true
    )
    ;

    private String outgoingUser;
    private String outgoingServer;
    private String outgoingPort;
    private boolean outgoingSSL;

    private String incomingUser;
    private String incomingServer;
    private String incomingPort;
    private boolean incomingSSL;

    /**
     * Enum constructors run once per constant, so these fields are fixed after class loading.
     */
    MailProvider(
        String outgoingUser,
        String outgoingServer,
        String outgoingPort,
        boolean outgoingSSL,

        String incomingUser,
        String incomingServer,
        String incomingPort,
        boolean incomingSSL
    )
    {
        this.outgoingUser = outgoingUser;
        this.outgoingServer = outgoingServer;
        this.outgoingPort = outgoingPort;
        this.outgoingSSL = outgoingSSL;

        this.incomingUser = incomingUser;
        this.incomingServer = incomingServer;
        this.incomingPort = incomingPort;
        this.incomingSSL = incomingSSL;
    }

    /**
     * Builds a fresh Bundle on each call, so a caller may edit it without touching the constant's
     * own values.
     */
    public Bundle getData() {
        Bundle b = new Bundle();

        b.putString(Account.Field.EMAIL_ADDRESS, "");
        b.putString(Account.Field.EMAIL_PASSWORD, "");

        b.putString(Account.Field.OUTGOING_USER, outgoingUser);
        b.putString(Account.Field.OUTGOING_SERVER, outgoingServer);
        b.putString(Account.Field.OUTGOING_PORT, outgoingPort);
        b.putBoolean(Account.Field.OUTGOING_SSL, outgoingSSL);

        b.putString(Account.Field.INCOMING_USER, incomingUser);
        b.putString(Account.Field.INCOMING_SERVER, incomingServer);
        b.putString(Account.Field.INCOMING_PORT, incomingPort);
        b.putBoolean(Account.Field.INCOMING_SSL, incomingSSL);

        return b;
    }
}
