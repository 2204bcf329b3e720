/*
 * Imports XML export files into the app's Room repositories and returns whether each import
 * succeeded. Each public method parses one file with a new DOM builder, finds its record elements
 * by tag name and builds one entity per element, reading child text through getValue. It then
 * inserts the entity through the matching RoomHelper repository. Any exception is logged and turns
 * into false or null, but rows inserted before the failure stay stored. The dossier import writes
 * category, directory and identifier lookup rows before the document rows, and it returns the
 * top-level document.
 */
package de.dorrotix.eakte;

import de.dorrotix.eakte.room.RoomHelper;
import de.dorrotix.eakte.room.db.AddressData;
import de.dorrotix.eakte.room.db.CalendarData;
import de.dorrotix.eakte.room.db.DossierData;
import de.dorrotix.eakte.room.db.DossierDocument;
import de.dorrotix.eakte.room.db.PeriodData;
import de.dorrotix.jHelper.Logger;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataParserXML {


    /**
     * Reads every Namenslisteneintrag element anywhere in the file into an AddressData and stores
     * it. Returns true once all elements are processed, including when none are found, and false
     * if parsing or any insert throws.
     */
    public static boolean parseAddressData(File file)
    {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document doc;
            // The stream is closed by try-with-resources before the DOM is walked, because the
            // whole tree is already in memory.
            try (FileInputStream fileStream = new FileInputStream(file)) {
                doc = builder.parse(fileStream);
            }

            NodeList lstAddress = doc.getElementsByTagName("Namenslisteneintrag");
            for (int i = 0; i < lstAddress.getLength(); i++) {
                Node nNode = lstAddress.item(i);

                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    AddressData address = new AddressData(
                            getValue("Typ",eElement),
                            getValue("Adressnummer",eElement),
                            getValue("Name",eElement),
                            getValue("Feld3",eElement),
                            getValue("Feld4",eElement),
                            getValue("Plz",eElement),
                            getValue("Ort",eElement),
                            getValue("Strasse1",eElement),
                            getValue("Strasse2",eElement),
                            getValue("Zusatz",eElement),
                            getValue("Telefon1",eElement),
                            getValue("Telefax2",eElement),
                            getValue("Telefon3",eElement),
                            getValue("Email",eElement),
                            getValue("Feld14",eElement),
                            getValue("Mobilfunk",eElement),
                            getValue("Kennziffer",eElement),
                            getValue("Vertreter",eElement),
                            getValue("Ansprechpartner",eElement),
                            getValue("Kennzeichen2",eElement),
                            getValue("Kennzeichen3",eElement)
                    );
                    // An address that is already stored, looked up by its uid, gives its row id to
                    // the new object, so the insert reuses that id instead of adding a second row
                    // under a new one.
                    AddressData addressExisting = RoomHelper.getRepoAddressData().getData(address.getUid());
                    if(addressExisting != null)
                        address.setId(addressExisting.getId());

                    RoomHelper.getRepoAddressData().insert(address);
                }
            }

            return true;

        } catch (Exception e) {
            Logger.log("parseAddressData()",e);
        }

        return false;

    }

    /**
     * Stores one PeriodData per Frist element inside the Fristen element, and returns true even
     * when nothing was inserted.
     */
    public static boolean parsePeriodData(File file)
    {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document doc;
            try (FileInputStream fileStream = new FileInputStream(file)) {
                doc = builder.parse(fileStream);
            }

            NodeList lstFristen = doc.getElementsByTagName("Fristen");

            // Only a file with exactly one Fristen element is read. With zero or several, the loop
            // is skipped and the method still reports success.
            if(lstFristen.getLength() == 1)
            {
                Element fristenList = (Element) lstFristen.item(0);

                // getElementsByTagName matches all descendants, so Frist elements nested at any
                // depth below Fristen are imported too.
                NodeList lstFrist = fristenList.getElementsByTagName("Frist");

                for (int i = 0; i < lstFrist.getLength(); i++) {
                    Node nNode = lstFrist.item(i);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;
                        PeriodData period = new PeriodData(
                                getValue("Fristgrund",eElement),
                                getValue("Aktennummer",eElement),
                                getValue("Aktenkurzbezeichnung",eElement),
                                getValue("Aktenzeichen",eElement),
                                getValue("SB",eElement),
                                getValue("Bemerkung",eElement),
                                getValue("VonSB",eElement),
                                getValue("Datenpool",eElement),
                                getValue("Notiz",eElement),
                                getValue("DatenpoolKey",eElement),
                                getValue("Fristablauf",eElement),
                                getValue("Fristbeginn",eElement),
                                getValue("Erledigt",eElement)
                        );

                        RoomHelper.getRepoPeriodData().insert(period);
                    }
                }
            }

            return true;

        } catch (Exception e) {
            Logger.log("parsePeriodData()",e);
        }

        return false;

    }

    /**
     * Stores one CalendarData per Appointment element, using five child values. No existing row is
     * looked up first, unlike the address import.
     */
    public static boolean parseCalendarData(File file)
    {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document doc;
            try (FileInputStream fileStream = new FileInputStream(file)) {
                doc = builder.parse(fileStream);
            }

            NodeList lstAppointment = doc.getElementsByTagName("Appointment");
            for (int i = 0; i < lstAppointment.getLength(); i++) {
                Node nNode = lstAppointment.item(i);

                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    CalendarData calendar = new CalendarData(
                            getValue("Id",eElement),
                            getValue("Aktennummer",eElement),
                            getValue("Aktenkurzbezeichnung",eElement),
                            getValue("StartDateTime",eElement),
                            getValue("EndDateTime",eElement)
                    );

                    RoomHelper.getRepoCalendarData().insert(calendar);
                }
            }

            return true;

        } catch (Exception e) {
            Logger.log("parseCalendarData()",e);
        }

        return false;
    }

    /**
     * Imports a dossier file in four passes over the same DOM, then returns the stored top-level
     * DossierDocument, or null after logging any exception.
     */
    public static DossierDocument parseDossierData(File file)
    {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document doc;
            try (FileInputStream fileStream = new FileInputStream(file)) {
                doc = builder.parse(fileStream);
            }

            // The three lookup passes run first. If one throws, no document row is written, but
            // lookup rows inserted up to that point remain.
            parseDossierDataCategory(doc);
            parseDossierDataIdentifierDir(doc);
            parseDossierDataIdentifier(doc);

            return parseDossierDataDoc(doc);


        } catch (Exception e) {
            Logger.log("parseDossierData()",e);
        }

        return null;
    }

    /**
     * Inserts the items of the single rubrik_items list as DossierData with type 0 and their own
     * color.
     */
    private static void parseDossierDataCategory(Document doc)
    {
        NodeList lstDossierList = doc.getElementsByTagName("rubrik_items");
        // As in the other list parsers, the list is read only when exactly one such element
        // exists, and otherwise it is silently skipped.
        if(lstDossierList.getLength() == 1)
        {
            Element dossierList = (Element) lstDossierList.item(0);
            NodeList lstDossier = dossierList.getElementsByTagName("item");

            for (int i = 0; i < lstDossier.getLength(); i++) {
                Node nNode = lstDossier.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    DossierData dossier = new DossierData(
                            getValue("key",eElement),
                            getValue("text",eElement),
                            getValue("color",eElement),
                            0
                    );
                    // Items missing a key or a text are dropped. getValue yields "" for an absent
                    // tag, so those items fail this check.
                    if(!dossier.getKey().isEmpty() && !dossier.getText().isEmpty())
                        RoomHelper.getRepoDossierData().insert(dossier);
                }
            }
        }
    }

    /**
     * Inserts the items of the single dks_dir list as DossierData with type 2. No color is read
     * from the XML here, and 0 is passed in its place.
     */
    private static void parseDossierDataIdentifierDir(Document doc)
    {
        NodeList lstDossierList = doc.getElementsByTagName("dks_dir");
        if(lstDossierList.getLength() == 1)
        {
            Element dossierList = (Element) lstDossierList.item(0);
            NodeList lstDossier = dossierList.getElementsByTagName("item");

            for (int i = 0; i < lstDossier.getLength(); i++) {
                Node nNode = lstDossier.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    DossierData dossier = new DossierData(
                            getValue("key",eElement),
                            getValue("text",eElement),
                            0,
                            2
                    );
                    if(!dossier.getKey().isEmpty() && !dossier.getText().isEmpty())
                        RoomHelper.getRepoDossierData().insert(dossier);
                }
            }
        }
    }

    /**
     * Inserts the items of the single dks_items list as DossierData with type 1, including their
     * color.
     */
    private static void parseDossierDataIdentifier(Document doc)
    {
        NodeList lstDossierList = doc.getElementsByTagName("dks_items");
        if(lstDossierList.getLength() == 1)
        {
            Element dossierList = (Element) lstDossierList.item(0);
            NodeList lstDossier = dossierList.getElementsByTagName("item");

            for (int i = 0; i < lstDossier.getLength(); i++) {
                Node nNode = lstDossier.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    DossierData dossier = new DossierData(
                            getValue("key",eElement),
                            getValue("text",eElement),
                            getValue("color",eElement),
                            1
                    );
                    if(!dossier.getKey().isEmpty() && !dossier.getText().isEmpty())
                        RoomHelper.getRepoDossierData().insert(dossier);
                }
            }
        }
    }

    /**
     * Builds the main document from the first document element in document order, taking its
     * reference number, date and descriptions, and leaves the last three fields empty. Then it
     * stores each child document entry.
     */
    private static DossierDocument parseDossierDataDoc(Document doc)
    {
        // If the file has no document element, item(0) is null and getValue throws.
        // parseDossierData then catches this, logs it and returns null.
        DossierDocument document = new DossierDocument(
                getValue("referencenumber",(Element) doc.getElementsByTagName("document").item(0)),
                getValue("filedate",(Element) doc.getElementsByTagName("document").item(0)),
                getValue("description",(Element) doc.getElementsByTagName("document").item(0)),
                getValue("longdescription",(Element) doc.getElementsByTagName("document").item(0)),
                "",
                "",
                ""
        );

        // The main document is inserted before its children and is stored even when the children
        // list is missing or yields no entries.
        RoomHelper.getRepoDossierDocument().insert(document);

        NodeList lstDossierList = doc.getElementsByTagName("children");
        if(lstDossierList.getLength() == 1)
        {
            Element dossierList = (Element) lstDossierList.item(0);
            // Every document descendant of the single children element is read, with filename as
            // the name and the dks and rubrik keys and colors.
            NodeList lstDossier = dossierList.getElementsByTagName("document");

            for (int i = 0; i < lstDossier.getLength(); i++) {
                Node nNode = lstDossier.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    DossierDocument dossierEntry = new DossierDocument(
                            getValue("filename",eElement),
                            getValue("filedate",eElement),
                            getValue("description",eElement),
                            getValue("dkskey",eElement),
                            getValue("dkscolor",eElement),
                            getValue("rubrikkey",eElement),
                            getValue("rubrikcolor",eElement)
                    );

                    // Entries without a filename are skipped, so an empty filename element leaves
                    // no row.
                    if(!dossierEntry.getName().isEmpty())
                        RoomHelper.getRepoDossierDocument().insert(dossierEntry);
                }
            }
        }

        return document;
    }
    /**
     * Returns the text of the first child node of the first descendant element named tag, or ""
     * when there is no such element or it has no children. For example, a Plz element holding
     * 12345 gives "12345", and an empty Plz element gives "".
     */
    private static String getValue(String tag, Element element) {
        String ret = "";
        // The search covers all descendants, not only direct children, so a same-named element
        // deeper inside the record can supply the value.
        if(element.getElementsByTagName(tag).getLength() > 0)
        {
            Node nodeVal = element.getElementsByTagName(tag).item(0).getChildNodes().item(0);
            if(nodeVal != null) {
                ret = nodeVal.getNodeValue();
                // A first child consisting exactly of a newline and four spaces counts as empty.
                // This is the indentation text before nested elements, so a tag that holds only
                // sub-elements returns "". Whitespace with any other indentation is returned
                // unchanged.
                if(ret.equals("\n    "))
                    ret = "";
            }

        }
        return ret;
    }
}
