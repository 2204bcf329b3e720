package de.dorrotix.eakte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import de.dorrotix.eakte.room.AppDatabase;
import de.dorrotix.eakte.room.RoomHelper;
import de.dorrotix.eakte.room.db.AddressData;
import de.dorrotix.eakte.room.db.DossierDocument;
import de.dorrotix.testsupport.DbTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The e-file exports (addresses, deadlines, appointments, dossier data) are parsed into the e-file database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataParserXMLTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void openFreshDatabase() throws Exception {
        DbTestSupport.resetInstance(AppDatabase.class);
        RoomHelper.init(RuntimeEnvironment.getApplication());
    }

    private File xml(String name, String body) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String address(String uid, String name) {
        return "<Namenslisteneintrag><Typ>M</Typ><Adressnummer>" + uid + "</Adressnummer><Name>" + name
                + "</Name><Plz>10115</Plz><Ort>Berlin</Ort><Email>info@example.org</Email></Namenslisteneintrag>";
    }

    private static int count(String sql) {
        try (Cursor c = AppDatabase.getInstance().getOpenHelper().getReadableDatabase().query(sql)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void exportsLandInTheDatabase() throws Exception {
        assertTrue(DataParserXML.parseAddressData(xml("nam.xml", "<Namensliste>" + address("4711", "Muster GmbH") + address("4712", "Beispiel AG") + "</Namensliste>")));
        assertTrue(DataParserXML.parsePeriodData(xml("frist.xml", "<Fristenexport><Fristen>"
                + "<Frist><Fristgrund>Berufung</Fristgrund><Aktennummer>12/24</Aktennummer><Fristablauf>2024-05-02</Fristablauf></Frist>"
                + "<Frist><Fristgrund>Klage</Fristgrund><Aktennummer>13/24</Aktennummer></Frist>"
                + "</Fristen></Fristenexport>")));
        assertTrue(DataParserXML.parseCalendarData(xml("kal.xml", "<Kalexport><Appointment><Id>A1</Id><Aktennummer>12/24</Aktennummer>"
                + "<StartDateTime>2024-03-01T09:30:00</StartDateTime><EndDateTime>2024-03-01T10:00:00</EndDateTime></Appointment></Kalexport>")));
        DbTestSupport.drainDiskIO();

        AddressData a = RoomHelper.getRepoAddressData().getData("4712");
        assertEquals("Beispiel AG", a.getName());
        assertEquals("Berlin", a.getCity());
        assertEquals("info@example.org", a.getMail());
        assertEquals(2, count("SELECT COUNT(*) FROM PeriodData"));
        // the appointment's times are stored as milliseconds
        assertEquals(1, count("SELECT COUNT(*) FROM CalendarData WHERE endDateTime - startDateTime = 1800000"));
    }

    @Test
    public void reimportedAddressReplacesItsRow() throws Exception {
        DataParserXML.parseAddressData(xml("nam1.xml", "<Namensliste>" + address("4711", "Muster GmbH") + "</Namensliste>"));
        DbTestSupport.drainDiskIO();
        int id = RoomHelper.getRepoAddressData().getData("4711").getId();

        DataParserXML.parseAddressData(xml("nam2.xml", "<Namensliste>" + address("4711", "Muster und Partner GmbH") + "</Namensliste>"));
        DbTestSupport.drainDiskIO();

        AddressData a = RoomHelper.getRepoAddressData().getData("4711");
        assertEquals(id, a.getId());
        assertEquals("Muster und Partner GmbH", a.getName());
        assertEquals(1, count("SELECT COUNT(*) FROM AddressData"));
        assertNull(RoomHelper.getRepoAddressData().getData("9999"));
    }

    @Test
    public void dossierDocumentsAreFoundByTheirFilePath() throws Exception {
        DossierDocument dossier = DataParserXML.parseDossierData(xml("go~aktendaten.xml", "<document>"
                + "<referencenumber>12/24</referencenumber><filedate>2024-01-15</filedate><description>Muster ./. Beispiel</description>"
                + "<rubrik_items><item><key>R1</key><text>Schriftverkehr</text><color>255</color></item></rubrik_items>"
                + "<dks_items><item><key>K1</key><text>Gegner</text><color>65280</color></item></dks_items>"
                + "<children><document><filename>brief.pdf</filename><filedate>2024-02-01</filedate><description>Brief an Gegner</description>"
                + "<dkskey>K1</dkskey><dkscolor>65280</dkscolor><rubrikkey>R1</rubrikkey><rubrikcolor>255</rubrikcolor></document></children>"
                + "</document>"));
        DbTestSupport.drainDiskIO();

        assertEquals("12/24", dossier.getName());
        assertEquals("Muster ./. Beispiel", dossier.getDesc());
        // the viewer looks a document up by the path of the file it shows
        DossierDocument doc = RoomHelper.getRepoDossierDocument().getItem(new File(tmp.getRoot(), "12_24/brief.pdf").getAbsolutePath());
        assertNotNull(doc);
        assertEquals("Brief an Gegner", doc.getDesc());
        assertEquals("2024-02-01", doc.getDate());
        assertEquals("R1", doc.getCat());
        assertEquals(65280, doc.getIdentColor());
        assertEquals(2, count("SELECT COUNT(*) FROM DossierData"));
        assertNull(RoomHelper.getRepoDossierDocument().getItem(new File(tmp.getRoot(), "other.pdf").getAbsolutePath()));
    }
}
