/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.internet.MimeMessageHelper): sets a body on a
 * part together with the Content-Type and Content-Transfer-Encoding that body needs.
 */
package com.fsck.k9.mail.internet;

import com.fsck.k9.mail.Body;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.Part;

public class MimeMessageHelper {

    /**
     * A multipart body gets its type and boundary and 7bit; a text body gets charset utf-8 (for a
     * text/* part) and quoted-printable; any other body is set as it is.
     */
    public static void setBody(Part part, Body body) throws MessagingException {
        part.setBody(body);
        if (part instanceof Message) {
            part.setHeader("MIME-Version", "1.0");
        }
        if (body instanceof MimeMultipart) {
            MimeMultipart multipart = (MimeMultipart) body;
            part.setHeader("Content-Type", String.format("%s; boundary=\"%s\"", multipart.getMimeType(), multipart.getBoundary()));
            part.setEncoding("7bit");
        } else if (body instanceof TextBody) {
            String mimeType = part.getMimeType();
            part.setHeader("Content-Type", mimeType.startsWith("text/") ? mimeType + ";\r\n charset=utf-8" : mimeType);
            part.setEncoding("quoted-printable");
        }
    }

    /** 8bit and binary leaf parts become quoted-printable; parts of multiparts and messages too. */
    static void setUsing7bitTransport(Part part) throws MessagingException {
        Body body = part.getBody();
        if (body instanceof MimeMultipart) {
            for (MimeBodyPart bodyPart : ((MimeMultipart) body).getBodyParts()) {
                bodyPart.setUsing7bitTransport();
            }
        } else if (body instanceof MimeMessage) {
            ((MimeMessage) body).setUsing7bitTransport();
            if (is8bit(part.getFirstHeader("Content-Transfer-Encoding"))) {
                part.setHeader("Content-Transfer-Encoding", "7bit");
            }
        } else if (body != null && is8bit(part.getFirstHeader("Content-Transfer-Encoding"))) {
            part.setEncoding("quoted-printable");
        }
    }

    private static boolean is8bit(String encoding) {
        return encoding != null && (encoding.trim().equalsIgnoreCase("8bit") || encoding.trim().equalsIgnoreCase("binary"));
    }
}
