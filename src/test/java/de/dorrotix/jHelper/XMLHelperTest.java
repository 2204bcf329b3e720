package de.dorrotix.jHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Bundle;

import de.dorrotix.jHelper.mail.Account;
import de.dorrotix.jHelper.mail.provider.Thunderbird_Parser;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** The licence web service's answer (WebService) and the mail provider lookup (Thunderbird_Parser) are read with XMLHelper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XMLHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void webServiceAnswerIsReadFromItsRootWithCdataCleared() throws Exception {
        String answer = "<ANTWORT><BENUTZERNR>42</BENUTZERNR><GERAET>"
                + "<GERAETEID><![CDATA[A1-B2]]></GERAETEID>"
                + "<GERAETENAME>&lt;![CDATA[Pixel 8]]&gt;</GERAETENAME></GERAET></ANTWORT>";

        // WebService's loop: text remembered per element, taken at its end tag
        Map<String, String> values = new HashMap<>();
        String text = "";
        XmlPullParser parser = XMLHelper.getParser(answer, "ANTWORT");
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) text = "";
            else if (event == XmlPullParser.TEXT) text = parser.getText();
            else if (event == XmlPullParser.END_TAG) values.put(parser.getName(), XMLHelper.clearCDATA(text));
        }

        assertEquals("42", values.get("BENUTZERNR"));
        assertEquals("A1-B2", values.get("GERAETEID"));
        assertEquals("Pixel 8", values.get("GERAETENAME"));
    }

    @Test(expected = XmlPullParserException.class)
    public void answerWithAnotherRootIsRefused() throws Exception {
        XMLHelper.getParser("<FEHLER>1</FEHLER>", "ANTWORT");
    }

    @Test
    public void providerFileGivesTheFirstImapAndSmtpServer() throws Exception {
        File xml = tmp.newFile("provider.xml");
        Files.write(xml.toPath(), ("<?xml version=\"1.0\"?>\n<clientConfig version=\"1.1\">\n"
                + " <emailProvider id=\"example.org\">\n  <domain>example.org</domain>\n"
                + "  <incomingServer type=\"pop3\">\n   <hostname>pop.example.org</hostname>\n   <port>995</port>\n  </incomingServer>\n"
                + "  <incomingServer type=\"imap\">\n   <hostname>imap.example.org</hostname>\n   <port>993</port>\n"
                + "   <socketType>SSL</socketType>\n   <authentication>password-cleartext</authentication>\n"
                + "   <username>%EMAILADDRESS%</username>\n  </incomingServer>\n"
                + "  <outgoingServer type=\"smtp\">\n   <hostname>smtp.example.org</hostname>\n   <port>587</port>\n"
                + "   <socketType>STARTTLS</socketType>\n  </outgoingServer>\n"
                + " </emailProvider>\n</clientConfig>\n").getBytes(StandardCharsets.UTF_8));

        Method readXML = Thunderbird_Parser.class.getDeclaredMethod("readXML", File.class);
        readXML.setAccessible(true);
        Bundle data = (Bundle) readXML.invoke(null, xml);

        assertEquals("imap.example.org", data.getString(Account.Field.INCOMING_SERVER));
        assertEquals("993", data.getString(Account.Field.INCOMING_PORT));
        assertEquals(true, data.getBoolean(Account.Field.INCOMING_SSL));
        assertEquals("%EMAILADDRESS%", data.getString(Account.Field.INCOMING_USER));
        assertEquals("smtp.example.org", data.getString(Account.Field.OUTGOING_SERVER));
        assertEquals(false, data.getBoolean(Account.Field.OUTGOING_SSL, true));
        assertFalse(xml.exists());
    }
}
