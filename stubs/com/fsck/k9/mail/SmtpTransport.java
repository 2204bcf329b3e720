/*
 * Stand-in for the K-9 mail library's SMTP transport: the message is written out as K-9 would send
 * it and handed to jakarta.mail's SMTP transport, to every To, Cc and Bcc recipient.
 */
package com.fsck.k9.mail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jakarta.mail.Session;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.util.SharedByteArrayInputStream;

class SmtpTransport extends Transport {

    private final ServerSettings mSettings;

    SmtpTransport(ServerSettings settings) {
        mSettings = settings;
    }

    @Override
    public void sendMessage(Message message) throws MessagingException {
        List<InternetAddress> recipients = new ArrayList<>();
        try {
            for (Message.RecipientType type : Message.RecipientType.values()) {
                for (Address address : message.getRecipients(type)) {
                    recipients.add(new InternetAddress(address.getAddress()));
                }
            }
        } catch (AddressException e) {
            throw new MessagingException("Invalid recipient address", e);
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            // The message is written and sent as it stands: this stub never calls
            // setUsing7bitTransport, while K-9's SMTP transport does so when the server does not
            // announce 8BITMIME, turning 8bit parts into quoted-printable first.
            message.writeTo(buffer);
        } catch (IOException e) {
            throw new MessagingException("Unable to write the message", e);
        }

        Session session = mSettings.createSession();
        jakarta.mail.Transport transport = null;
        try {
            jakarta.mail.internet.MimeMessage mimeMessage =
                    new jakarta.mail.internet.MimeMessage(session, new SharedByteArrayInputStream(buffer.toByteArray()));
            transport = session.getTransport(mSettings.protocol());
            if (mSettings.hasCredentials()) {
                transport.connect(mSettings.host, mSettings.port, mSettings.username, mSettings.password);
            } else {
                transport.connect(mSettings.host, mSettings.port, null, null);
            }
            transport.sendMessage(mimeMessage, recipients.toArray(new InternetAddress[0]));
        } catch (jakarta.mail.MessagingException e) {
            throw ServerSettings.translate(e);
        } finally {
            if (transport != null) {
                try {
                    transport.close();
                } catch (jakarta.mail.MessagingException ignored) {
                    // the message went out or the failure was already reported
                }
            }
        }
    }
}
