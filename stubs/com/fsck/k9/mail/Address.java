/*
 * Stand-in for the K-9 mail library (com.fsck.k9.mail.Address): a mail address with an optional
 * personal name. Parsing and header encoding are handed on to jakarta.mail's InternetAddress.
 */
package com.fsck.k9.mail;

import java.io.UnsupportedEncodingException;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

public class Address {

    private final String mAddress;
    private final String mPersonal;

    public Address(String address, String personal) {
        mAddress = address;
        mPersonal = personal;
    }

    /** Parses a comma-separated address list; an empty array when it is empty or not parseable. */
    public static Address[] parse(String addressList) {
        if (addressList == null || addressList.trim().isEmpty()) {
            return new Address[0];
        }
        try {
            InternetAddress[] parsed = InternetAddress.parse(addressList, false);
            Address[] addresses = new Address[parsed.length];
            for (int i = 0; i < parsed.length; i++) {
                addresses[i] = new Address(parsed[i].getAddress(), parsed[i].getPersonal());
            }
            return addresses;
        } catch (AddressException e) {
            return new Address[0];
        }
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPersonal() {
        return mPersonal;
    }

    /** The address as a header value, the personal name encoded where it needs it. */
    public String toEncodedString() {
        if (mPersonal == null || mPersonal.isEmpty()) {
            return mAddress;
        }
        try {
            return new InternetAddress(mAddress, mPersonal, "UTF-8").toString();
        } catch (UnsupportedEncodingException e) {
            return mAddress;
        }
    }

    public static String toEncodedString(Address[] addresses) {
        StringBuilder sb = new StringBuilder();
        for (Address address : addresses) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(address.toEncodedString());
        }
        return sb.toString();
    }
}
