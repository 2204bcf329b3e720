/*
 * Looks up mail server settings for an email address's domain through the Thunderbird autoconfig
 * service. `getProvider` downloads the domain's XML into a file at `storePath`, and `readXML`
 * walks it, taking the first IMAP incoming and first SMTP outgoing server through the two server
 * readers into one `Bundle` keyed by `Account.Field`. The file is deleted after a successful
 * parse. `setStoragePath` must be called first, because `storePath` is static and names the
 * download target. The lookup blocks on the network, which Android refuses on the main thread, and
 * any non-200 response or IO or parse failure yields null.
 */
package de.dorrotix.jHelper.mail.provider;

import android.os.Bundle;

import de.dorrotix.jHelper.FileHelper;
import de.dorrotix.jHelper.XMLHelper;
import de.dorrotix.jHelper.mail.Account;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Thunderbird_Parser {

    /**
     * Placeholder tokens in the autoconfig username format; `MailProvider` reuses them so both
     * sources carry the same placeholders.
     */
    public static final String USERNAME_FULL = "%EMAILADDRESS%";
    public static final String USERNAME_LOCAL = "%EMAILLOCALPART%";
    private static final String AUTO_CONFIG = "https://autoconfig.thunderbird.net/v1.1/";

    private static String storePath;

    public static void setStoragePath(File path) {
        // Every lookup writes to this same "provider.xml" file in the given directory.
        storePath = new File(path, "provider.xml").getAbsolutePath();
    }

    public static Bundle getProvider(String email) {
        String provider = email.split("@")[1];
        provider = updateProvider(provider);
        HttpURLConnection connection = null;
        try {
            URL url = new URL(AUTO_CONFIG + provider);
            connection = (HttpURLConnection) url.openConnection();
            // Any status other than 200 skips the download and falls through to return null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                File file = FileHelper.create(storePath, FileHelper.FILE);

                try (FileOutputStream fos = new FileOutputStream(file);
                     InputStream reader = connection.getInputStream()) {
                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;
                    // Copies the body in 1 KB chunks; the loop stops when `read` returns -1 at the
                    // end of the stream.
                    while ((bytesRead = reader.read(buffer)) > 0) {
                        fos.write(buffer, 0, bytesRead);
                    }
                    fos.flush();
                    fos.close();
                }
                if (file.exists()) {
                    return readXML(file);
                }
            }
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * The outer loop finds `emailProvider` elements under `clientConfig`, and the inner loop
     * visits their children. Only the first IMAP incoming server and the first SMTP outgoing
     * server are kept; POP3 entries, later duplicates and all other elements are skipped. If none
     * match, the returned bundle lacks those keys. An exception leaves before the delete, so the
     * file then stays on disk.
     */
    private static Bundle readXML(File xml) throws IOException, XmlPullParserException {
        Bundle data = new Bundle();
        boolean incomingFound = false;
        boolean outgoingFound = false;
        XmlPullParser parser = XMLHelper.getParser(xml,"clientConfig");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG || !parser.getName().equals("emailProvider")) {
                continue;
            }
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                switch (name) {
                    case "incomingServer":
                        // Reads the element's first attribute and expects it to be the type; the
                        // check depends on attribute order.
                        if (parser.getAttributeValue(0).equals("imap") && !incomingFound) {
                            data.putAll(getIncomingServerData(parser));
                            incomingFound = true;
                        } else
                            XMLHelper.skip(parser);
                        break;
                    case "outgoingServer":
                        if (parser.getAttributeValue(0).equals("smtp") && !outgoingFound) {
                            data.putAll(getOutgoingServerData(parser));
                            outgoingFound = true;
                        } else
                            XMLHelper.skip(parser);
                        break;
                    default:
                        XMLHelper.skip(parser);
                        break;
                }
            }
        }
        xml.delete();
        return data;
    }

    /**
     * Reads one `incomingServer`'s children, skipping unknown ones such as authentication, and
     * ends on its end tag so the caller's loop continues at the next sibling.
     */
    private static Bundle getIncomingServerData(XmlPullParser parser) throws XmlPullParserException, IOException {
        Bundle data = new Bundle();
        parser.require(XmlPullParser.START_TAG, XMLHelper.ns, "incomingServer");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "hostname":
                    data.putString(Account.Field.INCOMING_SERVER, XMLHelper.parseText(parser, "hostname"));
                    break;
                case "port":
                    data.putString(Account.Field.INCOMING_PORT, XMLHelper.parseText(parser, "port"));
                    break;
                case "socketType":
                    // True only for the exact text "SSL"; "STARTTLS" or "plain" give false.
                    data.putBoolean(Account.Field.INCOMING_SSL, XMLHelper.parseText(parser, "socketType").equals("SSL"));
                    break;
                case "username":
                    data.putString(Account.Field.INCOMING_USER, XMLHelper.parseText(parser, "username"));
                    break;
                default:
                    XMLHelper.skip(parser);
                    break;
            }
        }
        return data;
    }

    /**
     * Mirrors `getIncomingServerData`, writing the outgoing keys for one `outgoingServer` element.
     */
    private static Bundle getOutgoingServerData(XmlPullParser parser) throws XmlPullParserException, IOException {
        Bundle data = new Bundle();
        parser.require(XmlPullParser.START_TAG, XMLHelper.ns, "outgoingServer");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "hostname":
                    data.putString(Account.Field.OUTGOING_SERVER, XMLHelper.parseText(parser, "hostname"));
                    break;
                case "port":
                    data.putString(Account.Field.OUTGOING_PORT, XMLHelper.parseText(parser, "port"));
                    break;
                case "socketType":
                    data.putBoolean(Account.Field.OUTGOING_SSL, XMLHelper.parseText(parser, "socketType").equals("SSL"));
                    break;
                case "username":
                    data.putString(Account.Field.OUTGOING_USER, XMLHelper.parseText(parser, "username"));
                    break;
                default:
                    XMLHelper.skip(parser);
                    break;
            }
        }
        return data;
    }

    /**
     * fixes provider like ionos.de which is kundenserver.de internaly
     */
    private static String updateProvider(String provider) {

        // Any domain not listed here is returned unchanged.
        switch (provider) {
            case "ionos.de":
                provider = "kundenserver.de";
                break;
        }
        return provider;
    }
}
