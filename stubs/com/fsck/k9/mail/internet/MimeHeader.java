/*
 * Part of the K-9 mail library stand-in (com.fsck.k9.mail.internet): the ordered header fields of a
 * message or body part.
 */
package com.fsck.k9.mail.internet;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class MimeHeader {

    private final List<String[]> mFields = new ArrayList<>();

    void addHeader(String name, String value) {
        mFields.add(new String[] {name, value});
    }

    /** Removes every field of that name and adds the new one at the end. */
    void setHeader(String name, String value) {
        removeHeader(name);
        addHeader(name, value);
    }

    void removeHeader(String name) {
        for (Iterator<String[]> it = mFields.iterator(); it.hasNext(); ) {
            if (it.next()[0].equalsIgnoreCase(name)) {
                it.remove();
            }
        }
    }

    String getFirstHeader(String name) {
        for (String[] field : mFields) {
            if (field[0].equalsIgnoreCase(name)) {
                return field[1];
            }
        }
        return null;
    }

    void writeTo(OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] field : mFields) {
            sb.append(field[0]).append(": ").append(field[1]).append("\r\n");
        }
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
    }
}
