/*
 * Fixed server settings for a few known providers, turned into a `Bundle` keyed by
 * `Account.Field`. The server keys match those `Thunderbird_Parser` fills, so callers can read
 * both sources the same way. Usernames are placeholder tokens taken from `Thunderbird_Parser`, not
 * real names.
 */
package de.dorrotix.jHelper.mail.provider;

import android.os.Bundle;

import de.dorrotix.jHelper.mail.Account;

public enum MailProvider {
    /**
     * Constructor order is outgoing user, host, port and SSL flag, then the same four for
     * incoming; ports are strings. Each constant pairs port 587 without SSL for sending with port
     * 993 with SSL for receiving.
     */
    RAMICRO(Thunderbird_Parser.USERNAME_FULL, "hub.exchangebox.net", "587", false, Thunderbird_Parser.USERNAME_FULL, "connect.exchangebox.net", "993", true),
    ICLOUD(Thunderbird_Parser.USERNAME_LOCAL, "smtp.mail.me.com", "587", false, Thunderbird_Parser.USERNAME_LOCAL, "imap.mail.me.com", "993", true),
    OFFICE365(Thunderbird_Parser.USERNAME_FULL, "smtp.office365.com", "587", false, Thunderbird_Parser.USERNAME_FULL, "outlook.office365.com", "993", true)
    ;

    private String outgoingUser;
    private String outgoingServer;
    private String outgoingPort;
    private boolean outgoingSSL;

    private String incomingUser;
    private String incomingServer;
    private String incomingPort;
    private boolean incomingSSL;

    MailProvider(String outgoingUser, String outgoingServer, String outgoingPort, boolean outgoingSSL, String incomingUser, String incomingServer, String incomingPort, boolean incomingSSL) {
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
     * Builds a new `Bundle` on each call. Email and password are left as empty strings for the
     * caller to fill, and the user fields keep their placeholder tokens because nothing here
     * replaces them.
     */
    public Bundle getData(){
        Bundle data = new Bundle();
        data.putString(Account.Field.EMAIL_ADDRESS, "");
        data.putString(Account.Field.EMAIL_PASSWORD, "");

        data.putString(Account.Field.OUTGOING_USER, outgoingUser);
        data.putString(Account.Field.OUTGOING_SERVER, outgoingServer);
        data.putString(Account.Field.OUTGOING_PORT, outgoingPort);
        data.putBoolean(Account.Field.OUTGOING_SSL, outgoingSSL);

        data.putString(Account.Field.INCOMING_USER, incomingUser);
        data.putString(Account.Field.INCOMING_SERVER, incomingServer);
        data.putString(Account.Field.INCOMING_PORT, incomingPort);
        data.putBoolean(Account.Field.INCOMING_SSL, incomingSSL);
        return data;
    }
}
