/*
 * Looks up mail server settings for an address's domain in the Thunderbird autoconfig database.
 * getProvider downloads the domain's XML over HTTPS into a temp file, and readXML walks its
 * emailProvider element. Two helpers turn the first IMAP incomingServer and the first SMTP
 * outgoingServer into Bundle entries under the Account.Field keys that MailProvider also uses. The
 * result is null when the download fails, throws a caught exception, or returns any status but
 * HTTP 200.
 */
package de.dorrotix.dictanet_1.mail.provider;

import android.os.Bundle;

import de.dorrotix.dictanet_1.mail.k9.Account;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.jHelper.XMLHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Thunderbird_Parser {

    public Thunderbird_Parser() {}

    private static final String AUTO_CONFIG = "https://autoconfig.thunderbird.net/v1.1/";

    /**
     * A single fixed file name reused by every lookup; readXML deletes it after a successful
     * parse.
     */
    private static final String TEMP_PATH   = FileManager.temp.getAbsolutePath() + File.separator + "provider.xml";

    /**
     * Placeholder forms for the full address and its local part as they appear in autoconfig
     * username elements; MailProvider stores them in place of real usernames.
     */
    public static final String USERNAME_FULL    = "%EMAILADDRESS%";
    public static final String USERNAME_LOCAL   = "%EMAILLOCALPART%";

    public static Bundle getProvider(String userMail) {

        HttpURLConnection urlConnection = null;

        // Takes only the text after the first '@', so "a@b@c" gives "b". An address without '@'
        // throws ArrayIndexOutOfBoundsException, which the catch below does not cover.
        String domain = userMail.split("@")[1];

        try {
            urlConnection = (HttpURLConnection) new URL(AUTO_CONFIG + domain).openConnection();
            // Any other status skips parsing and falls through to the null return.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                File file = FileManager.local_CreateNewFile(TEMP_PATH, 0);
                try (FileOutputStream fos = new FileOutputStream(file);
                     InputStream in = urlConnection.getInputStream()) {

                    byte[] buffer = new byte[1024];
                    int read;
                    // Copies the body in chunks of up to 1024 bytes until read returns -1 at end
                    // of stream.
                    while((read = in.read(buffer)) > 0) {
                        fos.write(buffer, 0, read);
                    }

                    fos.flush();
                    fos.close();
                }

                if(file.exists()){ return readXML(file); }
            }

        } catch(IOException | XmlPullParserException e) {
            // Caught exceptions are only printed, and the method then returns null, the same as
            // for a non-200 response.
            e.printStackTrace();
        } finally {
            // Runs on every path, including the return of readXML's result.
            if(urlConnection != null) urlConnection.disconnect();
        }

        return null;
    }

    private static Bundle readXML(File file) throws IOException, XmlPullParserException {

        Bundle b = new Bundle();

        XmlPullParser parser = XMLHelper.getParser(file,"clientConfig");
        boolean gotIncoming = false, gotOutgoing = false;

        // The loop runs until next() returns an END_TAG at this level, and only an emailProvider
        // start tag is descended into.
        while(parser.next() != XmlPullParser.END_TAG){
            // Looks for the emailProvider tag
            if (parser.getEventType() != XmlPullParser.START_TAG) { continue; }

            if(parser.getName().equals("emailProvider")){
                while (parser.next() != XmlPullParser.END_TAG) {
                    if(parser.getEventType() != XmlPullParser.START_TAG){ continue; }

                    switch(parser.getName()){
                        case "incomingServer":
                            // Attribute 0 is compared with "imap", so the type attribute must come
                            // first. Once one IMAP server is stored, any later incomingServer
                            // element, such as a POP3 or second IMAP entry, is skipped whole.
                            if(parser.getAttributeValue(0).equals("imap") && !gotIncoming){
                                b.putAll(getIncomingServerData(parser, "incomingServer"));
                                gotIncoming = true;
                            } else {
                                XMLHelper.skip(parser);
                            }
                            break;
                        case "outgoingServer":
                            // Same rule for SMTP: only the first outgoingServer whose first
                            // attribute is "smtp" is read.
                            if(parser.getAttributeValue(0).equals("smtp") && !gotOutgoing){
                                b.putAll(getOutgoingServerData(parser, "outgoingServer"));
                                gotOutgoing = true;
                            } else {
                                XMLHelper.skip(parser);
                            }
                            break;
                        default:
                            XMLHelper.skip(parser);
                            break;
                    }
                }
            }
        }

        // Reached only after a successful parse; an exception thrown above leaves the file in
        // place.
        file.delete();
        return b;
    }

    /**
     * Reads the children of one server element until its END_TAG. A missing child leaves its key
     * out of the Bundle, so callers can get fewer than four entries.
     */
    private static Bundle getIncomingServerData(XmlPullParser parser, String tagName) throws XmlPullParserException, IOException {
        Bundle b = new Bundle();

        // Throws XmlPullParserException unless the parser sits on a start tag named tagName, which
        // holds here because readXML calls this only from that case.
        parser.require(XmlPullParser.START_TAG, XMLHelper.ns, tagName);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) { continue; }

            switch (parser.getName()) {
                case "hostname":
                    b.putString(Account.Field.INCOMING_SERVER, XMLHelper.parseText(parser, "hostname"));
                    break;

                case "port":
                    b.putString(Account.Field.INCOMING_PORT, XMLHelper.parseText(parser, "port"));
                    break;

                case "socketType":
                    // Only the exact text "SSL" gives true; values such as "STARTTLS" or "plain"
                    // give false.
                    b.putBoolean(Account.Field.INCOMING_SSL, XMLHelper.parseText(parser, "socketType").equals("SSL"));
                    break;

                case "username":
                    b.putString(Account.Field.INCOMING_USER, XMLHelper.parseText(parser, "username"));
                    break;

                default:
                    XMLHelper.skip(parser);
                    break;
            }
        }

        return b;
    }

    /**
     * Mirrors getIncomingServerData but writes the OUTGOING_ keys, so the two results can be
     * merged with putAll without overwriting each other.
     */
    private static Bundle getOutgoingServerData(XmlPullParser parser, String tagName) throws XmlPullParserException, IOException {
        Bundle b = new Bundle();

        parser.require(XmlPullParser.START_TAG, XMLHelper.ns, tagName);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) { continue; }

            switch (parser.getName()) {
                case "hostname":
                    b.putString(Account.Field.OUTGOING_SERVER, XMLHelper.parseText(parser, "hostname"));
                    break;

                case "port":
                    b.putString(Account.Field.OUTGOING_PORT, XMLHelper.parseText(parser, "port"));
                    break;

                case "socketType":
                    b.putBoolean(Account.Field.OUTGOING_SSL, XMLHelper.parseText(parser, "socketType").equals("SSL"));
                    break;

                case "username":
                    b.putString(Account.Field.OUTGOING_USER, XMLHelper.parseText(parser, "username"));
                    break;

                default:
                    XMLHelper.skip(parser);
                    break;
            }
        }

        return b;
    }
}
