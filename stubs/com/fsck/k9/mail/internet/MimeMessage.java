/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.internet.MimeMessage): a MIME message built
 * header by header, or parsed from a stream (the parsing is handed on to jakarta.mail); it writes
 * itself as sent over SMTP. A message can also be the body of a message/rfc822 part.
 */
package com.fsck.k9.mail.internet;

import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.Body;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;

import jakarta.mail.Header;
import jakarta.mail.Session;
import jakarta.mail.internet.ContentType;

public class MimeMessage extends Message implements Body {

    private final MimeHeader mHeader = new MimeHeader();
    private Body mBody;

    public MimeMessage() {
    }

    /** Parses a message; with recurse, message/rfc822 parts become MimeMessage bodies too. */
    public MimeMessage(InputStream in, boolean recurse) throws IOException, MessagingException {
        try {
            jakarta.mail.internet.MimeMessage parsed =
                    new jakarta.mail.internet.MimeMessage(Session.getInstance(new Properties()), in);
            copyHeaders(parsed, this);
            mBody = parseBody(parsed, recurse);
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException("Unable to parse the message", e);
        }
    }

    private static void copyHeaders(jakarta.mail.Part from, com.fsck.k9.mail.Part to) throws jakarta.mail.MessagingException {
        for (Enumeration<Header> e = from.getAllHeaders(); e.hasMoreElements(); ) {
            Header header = e.nextElement();
            to.addHeader(header.getName(), header.getValue());
        }
    }

    private static Body parseBody(jakarta.mail.internet.MimePart part, boolean recurse)
            throws jakarta.mail.MessagingException, IOException, MessagingException {
        ContentType contentType = new ContentType(part.getContentType());
        if (contentType.match("multipart/*")) {
            jakarta.mail.internet.MimeMultipart parsed =
                    new jakarta.mail.internet.MimeMultipart(part.getDataHandler().getDataSource());
            // Only the type and boundary are carried over, so any preamble or epilogue text of the
            // parsed multipart is dropped and never written again, unlike K-9's MimeMultipart,
            // which keeps both and writes them around its parts.
            MimeMultipart multipart = new MimeMultipart(contentType.getBaseType().toLowerCase(Locale.US),
                    contentType.getParameter("boundary"));
            for (int i = 0; i < parsed.getCount(); i++) {
                jakarta.mail.internet.MimeBodyPart parsedPart = (jakarta.mail.internet.MimeBodyPart) parsed.getBodyPart(i);
                MimeBodyPart bodyPart = new MimeBodyPart();
                copyHeaders(parsedPart, bodyPart);
                bodyPart.setBody(parseBody(parsedPart, recurse));
                multipart.addBodyPart(bodyPart);
            }
            return multipart;
        }
        if (recurse && contentType.match("message/rfc822")) {
            try (InputStream in = part.getInputStream()) {
                return new MimeMessage(in, true);
            }
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (InputStream in = part.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                data.write(buffer, 0, n);
            }
        }
        String encoding = part.getEncoding();
        return new BinaryMemoryBody(data.toByteArray(), encoding == null ? "7bit" : encoding.toLowerCase(Locale.US));
    }

    /** Adds the Date header; with hideTimeZone the time is given in UTC. */
    public void addSentDate(Date sentDate, boolean hideTimeZone) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        if (hideTimeZone) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        addHeader("Date", format.format(sentDate));
    }

    public void setFrom(Address from) {
        if (from == null) {
            mHeader.removeHeader("From");
        } else {
            setHeader("From", from.toEncodedString());
        }
    }

    public void setRecipients(RecipientType type, Address[] addresses) {
        String name = headerName(type);
        if (addresses == null || addresses.length == 0) {
            mHeader.removeHeader(name);
        } else {
            setHeader(name, Address.toEncodedString(addresses));
        }
    }

    private static String headerName(RecipientType type) {
        switch (type) {
            case CC:
                return "CC";
            case BCC:
                return "BCC";
            default:
                return "To";
        }
    }

    public void setSubject(String subject) {
        setHeader("Subject", MimeUtility.foldAndEncode(subject));
    }

    /** Sets a Message-ID made of a random UUID and the domain of the sender. */
    public void generateMessageId() {
        String domain = "email.android.com";
        Address[] from = getFrom();
        if (from.length > 0 && from[0].getAddress() != null && from[0].getAddress().contains("@")) {
            domain = from[0].getAddress().substring(from[0].getAddress().lastIndexOf('@') + 1);
        }
        setHeader("Message-ID", "<" + UUID.randomUUID().toString().toUpperCase(Locale.US) + "@" + domain + ">");
    }

    @Override
    public Address[] getFrom() {
        return Address.parse(getFirstHeader("From"));
    }

    @Override
    public Address[] getRecipients(RecipientType type) {
        return Address.parse(getFirstHeader(headerName(type)));
    }

    @Override
    public void addHeader(String name, String value) {
        mHeader.addHeader(name, value);
    }

    @Override
    public void setHeader(String name, String value) {
        mHeader.setHeader(name, value);
    }

    @Override
    public String getFirstHeader(String name) {
        return mHeader.getFirstHeader(name);
    }

    @Override
    public String getMimeType() {
        return MimeUtility.getMimeTypeOf(getFirstHeader("Content-Type"));
    }

    @Override
    public Body getBody() {
        return mBody;
    }

    @Override
    public void setBody(Body body) {
        mBody = body;
    }

    @Override
    public void setEncoding(String encoding) throws MessagingException {
        if (mBody != null) {
            mBody.setEncoding(encoding);
        }
        setHeader("Content-Transfer-Encoding", encoding);
    }

    @Override
    public void setUsing7bitTransport() throws MessagingException {
        MimeMessageHelper.setUsing7bitTransport(this);
    }

    /** A message as a body has no single decoded stream; it is written with writeTo. */
    @Override
    public InputStream getInputStream() {
        throw new UnsupportedOperationException("a message body is written with writeTo");
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        mHeader.writeTo(out);
        out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        if (mBody != null) {
            mBody.writeTo(out);
        }
    }
}
