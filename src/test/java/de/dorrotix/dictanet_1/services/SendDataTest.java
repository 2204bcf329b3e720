/*
 * Two end-to-end sends share one setUp. That setUp starts a GreenMail server, stores an owner and
 * a mail contact, fills the cached person list on the disk-IO executor, and gives the attachment
 * repo an empty list. The first test loads a 3 s WAV into a hand-bound Sound_Service and attaches
 * a seeded random 4000-byte picture. It then builds a PendingData and runs SendData.send. The
 * second test fires a SEND_DATA broadcast for a received file ending in ".eb". Both then call
 * deliver, which starts the requested Mail_Service, waits for the mail and for the pending item to
 * disappear, and returns the single message. The assertions parse the WFFile name in header "88",
 * the part names, and the files left behind.
 */
package de.dorrotix.dictanet_1.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.icegreen.greenmail.util.GreenMail;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.broadcast_receivers.Custom_BroadcastReceiver;
import de.dorrotix.dictanet_1.db_room.db.PendingData;
import de.dorrotix.dictanet_1.db_room.db.PendingDataAttachments;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.revised.services.Mail_Service;
import de.dorrotix.dictanet_1.revised.services.Sound_Service;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.SecurityUtils;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;
import de.dorrotix.jHelper.room.AppExecutor;
import de.dorrotix.testsupport.AppDriver;
import de.dorrotix.testsupport.DbTestSupport;
import de.dorrotix.testsupport.MailTestRunner;
import de.dorrotix.testsupport.TestApplication;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Sending through the app's own chain under its own application (Custom_Application): SendData
 * prepares the item, Mail_Service (SEND_MOBJ) runs SendMail, and GreenMail on 127.0.0.1 is the
 * owner's SMTP server as set in the account settings.
 */
@RunWith(MailTestRunner.class)
@Config(application = TestApplication.class)
public class SendDataTest {

    private static final String OWNER = "Anna Berger";
    private static final String CONTACT = "Kanzlei Muster";
    /**
     * The contact's stored password. The picture attachment later decrypts with it, so it must
     * match the value inserted for CONTACT.
     */
    private static final String CONTACT_PWD = "kanzlei1";

    private GreenMail greenMail;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        greenMail = AppDriver.mailServerWithAccount("anna@example.org", "anna", "smtp-secret");

        PersonRepo persons = Custom_Application.getRepoPerson();
        persons.insert(new Person(OWNER, "anna@example.org", "owner123", null, "", Person.Type.OWNER, 0,
                Person.Right.MAIL, Person.Right.MAIL, Person.Right.MAIL, false, "de-DE", false, false, false));
        persons.insert(new Person(CONTACT, "kanzlei@example.org", CONTACT_PWD, null, "", Person.Type.CONTACT, 1,
                Person.Right.MAIL, Person.Right.MAIL, Person.Right.MAIL, false, "de-DE", false, false, false));
        // The inserts are queued on disk IO and drained. getAllStatic then runs on the same
        // executor and is drained too, so the person list it loads holds both persons before the
        // tests look them up by name.
        DbTestSupport.drainDiskIO();
        AppExecutor.getInstance().diskIO().execute(persons::getAllStatic);
        DbTestSupport.drainDiskIO();
        // what Main_Container_Fragment's observer hands the attachment repo at start
        Custom_Application.getRepoPendingDataAttachments().setDataList(new ArrayList<>());
    }

    @After
    public void tearDown() {
        // greenMail is assigned in setUp, so it is set unless setUp failed first.
        greenMail.stop();
    }

    @Test
    public void recordedDictationWithPictureGoesEncryptedToTheMailContact() throws Exception {
        // a dictation of 3 s in the sound service, named as it names a new recording
        File wav = new File(FileManager.temp, WFFile.generateFilename(OWNER, CONTACT, "", "0", "", "", null, null) + ".wav");
        // Three seconds of audio, which the header later reports as length "00:03".
        Files.write(wav.toPath(), AppDriver.wav16kMono(3));
        // Robolectric does not bind services by itself. The connection is created, and then
        // onServiceConnected is given the binder that the service's onBind returns.
        Sound_Service_Conn.newInstance();
        Sound_Service sound = Robolectric.setupService(Sound_Service.class);
        Sound_Service_Conn.getInstance().onServiceConnected(null, sound.onBind(new Intent()));
        assertTrue(Sound_Service_Conn.getInstance().getServiceI().loadSoundInterfaceData(new Viewer_Data_Item(wav), false));

        // a picture attached on the main screen, and the item as Main_Screen_Action_Send builds it
        String guid = WFFile.generateGUID();
        // A fixed seed of 7 makes the 4000 bytes the same on every run. They are compared with the
        // decrypted attachment at the end.
        byte[] jpg = new byte[4000];
        new Random(7).nextBytes(jpg);
        // The name carries the item's guid, with the owner as both sender and receiver, plus
        // ".1.jpg". The guid is what links the picture to the item.
        File pic = new File(FileManager.temp, WFFile.generateFilename(OWNER, OWNER, "", "0", "", "", guid, null) + ".1.jpg");
        Files.write(pic.toPath(), jpg);
        ArrayList<PendingDataAttachments> atts = new ArrayList<>();
        atts.add(new PendingDataAttachments(guid, pic.getAbsolutePath(), ""));
        Custom_Application.getRepoPendingDataAttachments().insert(atts.get(0));
        Person contact = PersonRepo.getPersonByName(CONTACT);
        PendingData data = new PendingData(contact, PendingData.Type.DATA, true);
        data.setGuid(guid);
        // The priority is given as the string "1" and is read back from the header as the int 1.
        data.setPriority("1");
        data.setTitle("Mietvertrag Müller");
        data.setDossier("12/24");
        data.setDestination(0);
        data.setAttachments(atts);

        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The task's request to start Mail_Service is queued rather than run. deliver picks it up.
        new SendData.send(act, data, true).execute();
        MimeMessage msg = deliver(guid);

        assertEquals("kanzlei@example.org", msg.getAllRecipients()[0].toString());
        assertTrue(msg.getSubject().startsWith(FileManager.MAIL_SUBJECT_DICTANET));
        // The header named "88" holds a WFFile name. It is MIME-decoded first because the title
        // contains "ü".
        WFFile head = new WFFile(MimeUtility.decodeText(msg.getHeader("88")[0]));
        assertTrue(WFFile.isValidFile(head));
        assertEquals(guid, head.getUID());
        assertEquals(OWNER, head.getSender());
        assertEquals(CONTACT, head.getReceiver());
        assertEquals("Mietvertrag Müller", head.getTitle());
        assertEquals("12/24", head.getDossier());
        assertEquals(1, head.getPriority());
        assertEquals("00:03", head.getLength());

        Multipart parts = (Multipart) msg.getContent();
        assertEquals(3, parts.getCount());   // text, dictation, picture
        String wavName = MimeUtility.decodeText(parts.getBodyPart(1).getFileName());
        String picName = MimeUtility.decodeText(parts.getBodyPart(2).getFileName());
        assertTrue(wavName, wavName.endsWith(".wav.enc"));
        assertTrue(picName, picName.endsWith(".1.jpg.enc"));
        // the Sclip name tells its receiver as the import of Sclip files reads it
        assertEquals(CONTACT, wavName.split("~")[1].split("\\^")[0]);
        // the picture opens with the contact's password
        File got = save(parts.getBodyPart(2), new File(FileManager.in_mail, head.getName() + ".jpg.enc"));
        // decryptAESFile returns the decrypted file. Its bytes must equal the original 4000 random
        // bytes.
        assertArrayEquals(jpg, Files.readAllBytes(SecurityUtils.decryptAESFile(CONTACT_PWD, got).toPath()));

        // sent: the item is gone and its files moved from the outbox to the sent folder
        assertEquals(0, WFFile.findByUID(FileManager.out_mail, guid).size());
        // Two files remain under the guid in the sent folder, the dictation and the picture, and
        // none in the outbox.
        assertEquals(2, WFFile.findByUID(FileManager.sent_mail, guid).size());
    }

    @Test
    public void receiptGoesBackToTheSenderUnderTheDictationsUid() throws Exception {
        String uid = WFFile.generateGUID();
        // This is a received dictation, with CONTACT as sender, OWNER as receiver, length "000125"
        // and title "Befund". The receipt path is the same name with ".eb" added, in temp.
        String received = WFFile.generateFilename(CONTACT, OWNER, "000125", "0", "Befund", "", uid, null);
        String ebPath = FileManager.temp.getAbsolutePath() + File.separator + received + ".eb";

        // the broadcast ReceiveMail sends once a dictation came in
        Intent intent = new Intent(SendData.SEND_DATA);
        intent.putExtra(SendData.RECEIVER, CONTACT);
        intent.putExtra(SendData.DATA, ebPath);
        // onReceive is called directly, with no broadcast going through the system.
        new Custom_BroadcastReceiver().onReceive(app, intent);
        MimeMessage msg = deliver(uid);

        assertEquals("kanzlei@example.org", msg.getAllRecipients()[0].toString());
        assertEquals(uid, new WFFile(MimeUtility.decodeText(msg.getHeader("88")[0])).getUID());
        String ebName = MimeUtility.decodeText(((Multipart) msg.getContent()).getBodyPart(1).getFileName());
        // The length "000125" from the received name shows up as "^01.25" at the end of the
        // receipt's name.
        assertTrue(ebName, ebName.startsWith("Sclip_") && ebName.endsWith("^01.25.eb"));
        // The field read as the receiver in the dictation test holds OWNER here, the receiver of
        // the received dictation. The mail itself still goes to the contact.
        assertEquals(OWNER, ebName.split("~")[1].split("\\^")[0]);
        // a receipt is not kept
        assertFalse(new File(ebPath).exists());
    }

    /**
     * Runs the send job to its end: SendData's task, the Mail_Service start it asked for, and the
     * SendMail thread, until GreenMail holds the message and the pending item is deleted.
     */
    private MimeMessage deliver(String guid) throws Exception {
        Intent started = null;
        // Polls about 20 s at most, 2000 passes with a 10 ms sleep on empty ones, and takes the
        // first service started.
        for (int i = 0; i < 2000 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedService();
            if (started == null) Thread.sleep(10);
        }
        assertNotNull("no service started", started);
        assertEquals(Mail_Service.SEND_MOBJ, started.getIntExtra(Mail_Service.TYPE, -1));
        // The service is run by hand, as Robolectric does not start it itself.
        Robolectric.buildService(Mail_Service.class, started).create().startCommand(0, 1);

        assertTrue("no mail arrived", greenMail.waitForIncomingEmail(20000, 1));
        // The pending item can still exist after the mail has arrived. The loop waits up to about
        // 20 s more for getData(guid) to return null before asserting it.
        for (int i = 0; i < 2000 && Custom_Application.getRepoPendingData().getData(guid) != null; i++) Thread.sleep(10);
        assertNull(Custom_Application.getRepoPendingData().getData(guid));
        // Lets queued disk-IO work finish before the caller checks folders and files.
        DbTestSupport.drainDiskIO();

        MimeMessage[] msgs = greenMail.getReceivedMessages();
        // Exactly one message, so the item was not sent twice.
        assertEquals(1, msgs.length);
        return msgs[0];
    }

    /**
     * Writes the part's decoded content into the given file and returns that same file.
     */
    private static File save(BodyPart part, File to) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        part.getDataHandler().writeTo(out);
        Files.write(to.toPath(), out.toByteArray());
        return to;
    }

}
