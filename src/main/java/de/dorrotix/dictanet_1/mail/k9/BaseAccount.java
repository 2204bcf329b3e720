/*
 * Account data the mail code reads: description, identifier, address, password, outgoing user and
 * transport URI.
 */
package de.dorrotix.dictanet_1.mail.k9;

public interface BaseAccount {
    String getDescription();
    void setDescription(String description);
    String getUuid();
    String getEmail();
    void setEmail(String email);
    String getPassword();
    String getOutgoingUser();
    String getTransportUri();
}
