/*
 * Runs the app's Exchange mail path against a local EWS server started for each test on the
 * loopback address. Its URL is stored as the discovered endpoint, so the app connects to it
 * directly. Two tests run the mail-settings check and compare the dialog text. Three tests start
 * the main activity with a saved Exchange owner and contact, then send a recorded dictation,
 * receive a dictation via the inbox refresh, and receive a document that opens in the viewer. Each
 * of those waits on started Mail_Service runs until the server's folders show the expected mail.
 * tearDown resets the static connection status and stops the server.
 */
package de.dorrotix.dictanet_1.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;

import androidx.preference.PreferenceManager;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.broadcast_receivers.ConnectionStateMonitor;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.db_room.db.PendingData;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.mail.ews.EwsConnector;
import de.dorrotix.dictanet_1.revised.services.Mail_Service;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.services.SendData;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.SecurityUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;
import de.dorrotix.jHelper.mail.Account;
import de.dorrotix.testservers.EwsServer;
import de.dorrotix.testsupport.AppDriver;
import de.dorrotix.testsupport.DbTestSupport;
import de.dorrotix.testsupport.EwsTestRunner;
import de.dorrotix.testsupport.ShadowReceiverContext;
import de.dorrotix.testsupport.StartedServices;
import de.dorrotix.testsupport.TestApplication;
import de.dorrotix.viewer.Viewer;

import jakarta.mail.internet.MimeUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * An Exchange owner's mail through ews-java-api against the EWS stand-in on 127.0.0.1
 * (stubs/servers), reached through the stored endpoint (EwsConnector.DISCOVER_URL), as autodiscover
 * would have stored it.
 */
@RunWith(EwsTestRunner.class)
@Config(application = Application.class, shadows = ShadowReceiverContext.class)
public class ExchangeMailTest {

    private static final String MAIL = "owner@dictanet.test";
    private static final String USER = "owner";
    private static final String OWNER = "Anna Berger";
    private static final String CONTACT = "Kanzlei Muster";
    private static final String CONTACT_MAIL = "kanzlei@example.org";
    /**
     * The contact's password. The app uses it to encrypt what it sends to the contact, and the
     * test uses it to decrypt the sent dictation.
     */
    private static final String CONTACT_PWD = "kanzlei1";

    /**
     * A fresh server per test, started in setUp and stopped in tearDown, so folder contents never
     * carry over between tests.
     */
    private EwsServer ews;
    private Application app;

    @Rule
    public final TestRule ownActivityContexts = ShadowReceiverContext.ownActivityContexts();

    @Before
    public void setUp() throws Exception {
        // The server accepts the owner's mailbox only with this user and the password "secret";
        // any other password makes the check fail.
        ews = new EwsServer(MAIL, USER, "secret").start();
        app = RuntimeEnvironment.getApplication();
        // Settings and the local folder structure are prepared here because the class-level
        // configuration runs tests with a plain Application.
        Settings_Manager.initializeInstance(app);
        FileManager.loadLocalStructure(app);
        // Storing the endpoint as a temporary preference makes EwsConnector reach the local server
        // without running autodiscover.
        Settings_Manager.getInstance().setTempPref(EwsConnector.DISCOVER_URL, ews.url());
    }

    @After
    public void tearDown() {
        // STATUS is static and the helpers set it to Wi-Fi. Resetting it keeps a connected state
        // from leaking into later tests.
        ConnectionStateMonitor.STATUS = ConnectionStateMonitor.TYPE_NOT_CONNECTED;
        ews.stop();
    }

    @Test
    public void accountCheckSendsAndRemovesTheTestMail() throws Exception {
        // A passing check shows the outgoing success text, a newline, then the incoming success
        // text.
        assertEquals(app.getString(R.string.EMAIL_SETTINGS_SMTP_TEST_SUCCESS) + "\n" + app.getString(R.string.EMAIL_SETTINGS_INCOMING_TEST_SUCCESS), checkWithPassword("secret"));
        // the test mail went to the owner's own inbox and was found there and moved away
        assertEquals(0, ews.folder(MAIL, "inbox").size());
        // Exactly one message in deleteditems and none left in the inbox shows the check found its
        // own test mail and moved it.
        assertEquals(1, ews.folder(MAIL, "deleteditems").size());
    }

    @Test
    public void wrongPasswordShowsTheSignInError() throws Exception {
        assertEquals(app.getString(R.string.account_setup_failed_dlg_err_auth), checkWithPassword("wrong"));
        // the stored endpoint is dropped, so that the next check runs autodiscover again
        assertNull(Settings_Manager.getInstance().getTempPref(EwsConnector.DISCOVER_URL));
    }

    @Test
    @Config(application = TestApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
    public void recordedDictationArrivesWithItsFileAndHeaders() throws Exception {
        // The test-level configuration swaps in TestApplication and a 360x640 dp xxhdpi screen, on
        // which the swipe coordinates below are based.
        exchangeOwner();
        MainActivity main = startMain();
        // a dictation of 3 s in the sound service, named as it names a new recording
        File wav = new File(FileManager.temp, WFFile.generateFilename(OWNER, CONTACT, "", "0", "", "", null, null) + ".wav");
        // Three seconds of 16 kHz mono audio, which produces the length "00:03" checked below.
        Files.write(wav.toPath(), AppDriver.wav16kMono(3));
        // Loading the file into the sound service makes it the current dictation that SendData
        // picks up.
        assertTrue(Sound_Service_Conn.getInstance().getServiceI().loadSoundInterfaceData(new Viewer_Data_Item(wav), false));
        // the item as Main_Screen_Action_Send builds it
        PendingData data = new PendingData(PersonRepo.getPersonByName(CONTACT), PendingData.Type.DATA, true);
        data.setGuid(WFFile.generateGUID());
        data.setPriority("0");
        data.setTitle("Befund");
        data.setDossier("");
        data.setDestination(0);

        new SendData.send(main, data, true).execute();
        // Keeps running started Mail_Service work until the contact's inbox holds exactly one
        // message.
        new StartedServices(Mail_Service.class).runUntil("nothing arrived", () -> ews.folder(CONTACT_MAIL, "inbox").size() == 1);

        EwsServer.Message got = ews.folder(CONTACT_MAIL, "inbox").get(0);
        // The decoded header "88" parses back into a WFFile, giving the item's uid, receiver,
        // length and name.
        WFFile head = new WFFile(MimeUtility.decodeText(got.headers.get("88")));
        assertEquals(data.getGuid(), head.getUID());
        assertEquals(CONTACT, head.getReceiver());
        assertEquals("00:03", head.getLength());
        assertEquals(OWNER, MimeUtility.decodeText(got.headers.get("89")));
        // Header "91" carries the owner's name and mail joined by "^".
        assertEquals(OWNER + "^" + MAIL, MimeUtility.decodeText(got.headers.get("91")));
        assertEquals(1, got.attachments.size());
        // The single attachment is the encrypted recording, named with ".wav.enc".
        assertTrue(got.attachments.get(0).name, got.attachments.get(0).name.endsWith(".wav.enc"));
        // the dictation opens with the contact's password
        File enc = new File(FileManager.in_mail, head.getName() + ".wav.enc");
        Files.write(enc.toPath(), got.attachments.get(0).content);
        assertTrue(SecurityUtils.decryptAESFile(CONTACT_PWD, enc).length() > 44);
    }

    @Test
    @Config(application = TestApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
    public void inboxRefreshReceivesDictationAndSendsTheReceipt() throws Exception {
        exchangeOwner();
        String uid = WFFile.generateGUID();
        // The dictation is already waiting in the owner's inbox before the app starts.
        ews.deliver(dictationFromContact(uid));

        MainActivity main = startMain();
        // the inbox drawer pulled up, its refresh button tapped
        AppDriver.swipe(main, 540, 1400, 540, 300);
        assertTrue(main.botSlider.isOpened());
        // The drawer's left icon starts the inbox refresh.
        AppDriver.tapView(main, R.id.slider_btm_left_icon);
        new StartedServices(Mail_Service.class).runUntil("no receipt arrived", () -> ews.folder(CONTACT_MAIL, "inbox").size() == 1);

        // The received dictation is stored exactly once in the inbox folder under its uid.
        assertEquals(1, WFFile.findByUID(FileManager.in_mail, uid).size());
        EwsServer.Message receipt = ews.folder(CONTACT_MAIL, "inbox").get(0);
        assertEquals(uid, new WFFile(MimeUtility.decodeText(receipt.headers.get("88"))).getUID());
        // The receipt sent back to the contact refers to the same uid and carries an ".eb"
        // attachment.
        assertTrue(receipt.attachments.get(0).name, receipt.attachments.get(0).name.endsWith(".eb"));
        // One more second lets the received mail be moved from the owner's inbox to deleteditems.
        AppDriver.run(1000);
        assertEquals(0, ews.folder(MAIL, "inbox").size());
        assertEquals(1, ews.folder(MAIL, "deleteditems").size());
    }

    @Test
    @Config(application = TestApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
    public void receivedDocumentOpensAloneAndItsReceiptGoesOut() throws Exception {
        exchangeOwner();
        String uid = WFFile.generateGUID();
        // An item with no length and the title "Rechnung", which the inbox list later shows and
        // the tap below finds.
        EwsServer.Message doc = fromContact(uid, "", "Rechnung");
        // a picture, encrypted as the contact's app encrypts it for the owner
        File jpg = new File(FileManager.temp, "scan.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // A 40x40 JPEG at quality 90, just big enough to be a real picture.
            Bitmap.createBitmap(40, 40, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Encrypted with the contact's general password, which the app uses to decrypt what this
        // contact sends.
        File enc = SecurityUtils.encryptAESFile(PersonRepo.getPersonByName(CONTACT).getGeneralEncPwd(true), jpg, jpg.getAbsolutePath());
        doc.attachments.add(attachment(SendData.sendFileNameString("12.16-09.30", CONTACT, OWNER, "Rechnung", "00.00", "") + ".1.jpg.enc", Files.readAllBytes(enc.toPath())));
        // The local copies are removed, so the only copy of the document is the one delivered to
        // the server.
        enc.delete();
        jpg.delete();
        ews.deliver(doc);

        MainActivity main = startMain();
        AppDriver.swipe(main, 540, 1400, 540, 300);
        AppDriver.tapView(main, R.id.slider_btm_left_icon);
        StartedServices services = new StartedServices(Mail_Service.class);
        // A pending item under the uid means the receipt has been queued.
        services.runUntil("no receipt on its way", () -> Custom_Application.getRepoPendingData().getData(uid) != null);
        // the receipt waits in the outbox while the receive ends and the inbox list shows the document
        for (int i = 0; i < 100 && ews.folder(MAIL, "deleteditems").isEmpty(); i++) AppDriver.run(200);
        AppDriver.run(1000);

        // the document opened from the inbox comes alone and goes straight into the viewer
        AppDriver.tap(main, "Rechnung");
        // Gives the tap two seconds to load the document and open the viewer.
        AppDriver.run(2000);
        // Exactly one attached item: the document opens alone.
        assertEquals(1, Main_Container_Fragment.getMainScreenInstance(main).getAttachedItemList().size());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(Viewer.TAG) != null);

        // the receipt goes out, and is not kept
        services.runUntil("no receipt arrived", () -> ews.folder(CONTACT_MAIL, "inbox").size() == 1);
        // A second condition on the same services: once sent, no file with the uid may remain in
        // the outbox folder.
        services.runUntil("the receipt is kept", () -> WFFile.findByUID(FileManager.out_mail, uid).isEmpty());
    }

    /** The owner (Exchange account, mail channel checked) and a contact by mail, saved by an earlier start. */
    private void exchangeOwner() throws Exception {
        // Fetched again because these tests run with TestApplication, not the Application that
        // setUp saw.
        app = RuntimeEnvironment.getApplication();
        Bundle acc = new Bundle();
        acc.putInt(Account.Field.ID, -1);
        acc.putBoolean(Account.Field.EWS, true);
        acc.putString(Account.Field.EMAIL_ADDRESS, MAIL);
        acc.putString(Account.Field.EMAIL_PASSWORD, "secret");
        acc.putString(Account.Field.OUTGOING_USER, USER);
        acc.putString(Account.Field.OUTGOING_SERVER, "127.0.0.1");
        acc.putString(Account.Field.INCOMING_USER, USER);
        acc.putString(Account.Field.INCOMING_SERVER, "127.0.0.1");
        // Saves the Exchange account that the owner's mail channel will use; both servers point at
        // the loopback address.
        new Account(app, acc).save();
        // external storage mounted, as on a device
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings_Manager.getInstance().setTermsAccepted(true);
        Settings_Manager.getInstance().setMailDataValid(true);
        Settings_Manager.getInstance().setCommChannelMailActive(true);
        // Marks the device as on Wi-Fi so the mail path treats it as connected.
        ConnectionStateMonitor.STATUS = ConnectionStateMonitor.TYPE_WIFI;

        // The owner and the contact each have a password; CONTACT_PWD is checked again when
        // decrypting.
        Custom_Application.getRepoPerson().insert(new Person(OWNER, MAIL, "owner123", null, "", Person.Type.OWNER, 0,
                Person.Right.MAIL, Person.Right.MAIL, Person.Right.MAIL, false, "de-DE", false, false, false));
        Custom_Application.getRepoPerson().insert(new Person(CONTACT, CONTACT_MAIL, CONTACT_PWD, null, "", Person.Type.CONTACT, 1,
                Person.Right.MAIL, Person.Right.MAIL, Person.Right.MAIL, false, "de-DE", false, false, false));
        DbTestSupport.drainDiskIO();
        // a repo loads the saved persons, as at the start of the process
        new PersonRepo(app);
        DbTestSupport.drainDiskIO();
    }

    /** The launcher, as the home screen starts it, up to the main screen. */
    private MainActivity startMain() throws Exception {
        // The sound service is served before launch, so Sound_Service_Conn has a service when the
        // tests use it.
        AppDriver.serveSoundService();
        MainActivity main = AppDriver.startFromLauncher().get();
        // Set again once the activity is up, so the main screen sees a Wi-Fi connection.
        ConnectionStateMonitor.STATUS = ConnectionStateMonitor.TYPE_WIFI;
        return main;
    }

    /** A dictation of the contact's desktop program for the owner, as it arrives in the owner's inbox. */
    private EwsServer.Message dictationFromContact(String uid) {
        // Length "000125" in HHmmss is 1 min 25 s, matching "01.25" in the attachment's file name.
        EwsServer.Message m = fromContact(uid, "000125", "Befund");
        m.attachments.add(attachment(SendData.sendFileNameString("12.16-09.30", CONTACT, OWNER, "Befund", "01.25", "") + ".wav.enc", AppDriver.wav16kMono(1)));
        return m;
    }

    /** A mail of the contact's desktop program for the owner: subject and headers of an item (length HHmmss, title). */
    private static EwsServer.Message fromContact(String uid, String length, String title) {
        EwsServer.Message m = new EwsServer.Message();
        m.from = CONTACT_MAIL;
        m.to.add(MAIL);
        // The subject is built from the FileManager constants, marking the mail as coming from the
        // desktop program for the owner.
        m.subject = FileManager.MAIL_SUBJECT_DICTANET + FileManager.MAIL_FIELDS_SEPARATOR + FileManager.MAIL_FIELD_FROM_DNPCR + OWNER;
        // Header "88" holds the item's file name, with the contact as sender, the owner as
        // receiver and the uid. Header "89" holds the sender's name.
        m.headers.put("88", WFFile.generateFilename(CONTACT, OWNER, length, "0", title, "", uid, null));
        m.headers.put("89", CONTACT);
        return m;
    }

    private static EwsServer.Attachment attachment(String name, byte[] content) {
        // Every attachment is sent as generic binary content under the given name.
        EwsServer.Attachment a = new EwsServer.Attachment();
        a.name = name;
        a.contentType = "application/octet-stream";
        a.content = content;
        return a;
    }


    /** Opens the contact form's mail settings for the stored Exchange account, runs their check and returns the dialog's message. */
    private String checkWithPassword(String password) throws InterruptedException {
        // commit writes synchronously, so the check below reads the new password and account
        // settings.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(Account.Field.EWS, true)
                .putString(Account.Field.EMAIL_ADDRESS, MAIL)
                .putString(Account.Field.EMAIL_PASSWORD, password)
                .putString(Account.Field.OUTGOING_USER, USER)
                .putString(Account.Field.OUTGOING_SERVER, "127.0.0.1")
                .putString(Account.Field.INCOMING_USER, USER)
                .putString(Account.Field.INCOMING_SERVER, "127.0.0.1")
                .commit();
        // Returns the text of the dialog that the check shows.
        return AppDriver.checkMailSettings();
    }
}

