package de.dorrotix.jHelper;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull-parser helpers. getParser returns a parser standing on the start tag of the given root
 * element; namespaces are not processed, so ns is null.
 */
public class XMLHelper {

    public static final String ns = null;

    public static XmlPullParser getParser(String xml, String root) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));
        return toRoot(parser, root);
    }

    public static XmlPullParser getParser(File xml, String root) throws XmlPullParserException, IOException {
        // The stream stays open while the caller reads; it is closed with the parser's input.
        InputStream in = new FileInputStream(xml);
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        return toRoot(parser, root);
    }

    private static XmlPullParser toRoot(XmlPullParser parser, String root) throws XmlPullParserException, IOException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ns, root);
        return parser;
    }

    /**
     * Skips the element the parser stands on, with everything inside it.
     */
    public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) throw new IllegalStateException();
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Reads the text of the element tag the parser stands on and leaves it on its end tag.
     */
    public static String parseText(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return result;
    }

    /**
     * Removes CDATA markers that reach the text unparsed (e.g. escaped inside an answer string).
     */
    public static String clearCDATA(String text) {
        return text.replace("<![CDATA[", "").replace("]]>", "");
    }
}
