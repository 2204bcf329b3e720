package de.dorrotix.eakte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.work.Configuration;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.eakte.preferences.PrefConstants;
import de.dorrotix.eakte.room.RoomHelper;
import de.dorrotix.eakte.room.db.DossierDocument;
import de.dorrotix.jHelper.mail.Account;
import de.dorrotix.jHelper.preferences.SharedPreference;
import de.dorrotix.jHelper.security.SecurityUtils;
import de.dorrotix.testsupport.AppDriver;
import de.dorrotix.testsupport.DbTestSupport;
import de.dorrotix.testsupport.MailProcessRunner;
import de.dorrotix.testsupport.ShadowFileObserverCloseWrite;

import jakarta.mail.Flags;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lingala.zip4j.ZipFile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * E-file sync as a user starts it: documents page, "PDF", OK, automatic import OK, the pairing code
 * handed back by the scanner. A pairing starts DownloadWorker (WorkManager) and DownloadManager;
 * the test then points the stored account 900 at GreenMail on 127.0.0.1 before WorkManager runs
 * anything, so the sync hosts the pairing names are never called.
 */
@RunWith(MailProcessRunner.class)
@Config(application = EFileSyncTest.App.class, shadows = ShadowFileObserverCloseWrite.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class EFileSyncTest {

    private static final String MAIL = "sync@example.org";
    private static final String CRYPT_KEY = "crypt-4711";
    private static final String RMO_KEY = "rmo-key-0815";
    private static final String DOSSIER = "go~00000-00~00012-24~00~~ ~0!Huber~0~05.03.24#00.00.00";

    /** The app, with WorkManager's tasks held until the test releases them. */
    public static class App extends Custom_Application {
        static final HeldExecutor tasks = new HeldExecutor();

        @Override
        public Configuration getWorkManagerConfiguration() {
            return new Configuration.Builder().setTaskExecutor(tasks).build();
        }
    }

    static final class HeldExecutor implements Executor {
        private final ExecutorService pool = Executors.newCachedThreadPool();
        private List<Runnable> held = new ArrayList<>();

        @Override
        public synchronized void execute(Runnable task) {
            if (held == null) pool.execute(task);
            else held.add(task);
        }

        synchronized void release() {
            held.forEach(pool::execute);
            held = null;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GreenMail greenMail;
    private MainActivity main;

    @Before
    public void ownerSavedAndDocumentsPageOpen() throws Exception {
        greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP), new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) }));
        greenMail.start();
        greenMail.setUser(MAIL, MAIL, CRYPT_KEY);

        // the app's own process, named by its package as on a device (Robolectric names none, and
        // WorkManager runs work in the default process only)
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName();
        ShadowApplication.setProcessName(app.getPackageName());
        AppDriver.saveOwner("Anna Berger");
        main = AppDriver.startFromLauncher().get();
        AppDriver.tapView(main, R.id.main_btm_action_bar_left_icon);
    }

    @After
    public void tearDown() {
        // GreenMail's connection threads end with an exception when it stops under the worker's
        // open connection; the app's crash handler (which ends the process) is not theirs
        Thread.setDefaultUncaughtExceptionHandler(null);
        greenMail.stop();
    }

    @Test
    public void pairedDeviceUnpacksSyncMailIntoDossierFolder() throws Exception {
        scan(pairingCode(new Date()));
        assertEquals(main.getString(R.string.eakte_msg_dialog_link_success), closeDialog());
        assertEquals(MAIL, new Account(main, Scanner.ACC_ID).getEmail());

        // account 900 as the pairing stored it, with GreenMail as its servers
        Account acc = new Account(main, Scanner.ACC_ID);
        acc.setStoreUri(false, false, MAIL, CRYPT_KEY, "127.0.0.1", greenMail.getImap().getPort());
        acc.setTransportUri(false, false, MAIL, CRYPT_KEY, "127.0.0.1", greenMail.getSmtp().getPort());
        acc.save();
        App.tasks.release();
        awaitWorkerIdling();

        greenMail.getUserManager().getUserByEmail(MAIL).deliver(syncMail(lxbArchive()));

        File folder = new File(FileManager.e_doc_dossier, DOSSIER);
        File doc = new File(folder, "Klageschrift.pdf");
        long end = System.currentTimeMillis() + 30000;
        while (!doc.exists() && System.currentTimeMillis() < end) AppDriver.run(200);
        assertEquals("%PDF-1.4 Klageschrift", new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8));
        // the disk thread unpacks the archive, then stores what its data file lists
        DbTestSupport.drainDiskIO();
        DossierDocument entry = RoomHelper.getRepoDossierDocument().getItem(doc.getAbsolutePath());
        assertEquals("Klageschrift vom 5.3.", entry.getDesc());
        // saved and unpacked: the archive left the download folder, the mail is marked deleted
        assertEquals(0, FileManager.e_doc_download.list().length);
        assertTrue(greenMail.getReceivedMessages()[0].getFlags().contains(Flags.Flag.DELETED));

        // the documents page: the dossier under the dossier root, its document named as the data file says
        AppDriver.tap(main, "Akten");
        AppDriver.tap(main, "12/24 Huber");
        assertTrue(AppDriver.shows(main, "Klageschrift vom 5.3."));
    }

    @Test
    public void expiredPairingCodeSavesNothing() throws Exception {
        scan(pairingCode(new Date(System.currentTimeMillis() - 2 * Utils.MILLIS_PER_DAY)));
        assertTrue(closeDialog().startsWith("Der QR-Code ist abgelaufen."));
        assertNull(SharedPreference.getInstance().getValueString(PrefConstants.QR_CRYPT_KEY));
        assertEquals("", new Account(main, Scanner.ACC_ID).getEmail());
        // no sync started: WorkManager was never used
        assertTrue(App.tasks.held.isEmpty());
    }

    /** Documents page, "PDF", OK, automatic import OK: the scanner is started; it hands back code. */
    private void scan(String code) throws Exception {
        AppDriver.tap(main, R.string.sclip_folder_pdf);
        AppDriver.tap(main, R.string.dialog_ok);
        AppDriver.tap(main, R.string.dialog_ok);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", started.intent.getComponent().getClassName());
        assertNotNull("scanner not in the manifest", main.getPackageManager().resolveActivity(started.intent, 0));
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        AppDriver.run(500);
    }

    /** The message of the dialog Scanner shows; OK closes it. */
    private static String closeDialog() throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String msg = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(300);
        return msg;
    }

    private static String pairingCode(Date created) throws Exception {
        JSONObject code = new JSONObject()
                .put("creationDate", Utils.sdf.format(created) + ".000")
                .put("oneTimeAccessToken", "t1")
                .put("targetAddress", "desk@example.org")
                .put("account", new JSONObject().put("cryptKey", CRYPT_KEY).put("mailAddress", MAIL))
                .put("user", new JSONObject().put("id", "7").put("name", "Anna Berger").put("rmoId", "r7").put("rmoKey", RMO_KEY))
                .put("mobileSync", new JSONObject().put("ip", "127.0.0.1").put("machineName", "desk").put("port", "0").put("hashkey", "h"));
        // the scanner's code is encrypted with the key Scanner decrypts it with
        return SecurityUtils.encryptAESString("YOUR_QR_DECRYPT_KEY", code.toString(), SecurityUtils.KeyMode.RAMICRO);
    }

    /** A dossier archive as the desktop sends it: its data file and a document, each encrypted. */
    private File lxbArchive() throws Exception {
        File dir = tmp.getRoot();
        File xml = new File(dir, "go~aktendaten.xml");
        Files.write(xml.toPath(), ("<document><referencenumber>12/24</referencenumber><filedate>2024-03-05</filedate><description>Huber</description>"
                + "<children><document><filename>Klageschrift.pdf</filename><filedate>2024-03-05</filedate><description>Klageschrift vom 5.3.</description>"
                + "</document></children></document>").getBytes(StandardCharsets.UTF_8));
        File pdf = new File(dir, "Klageschrift.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 Klageschrift".getBytes(StandardCharsets.UTF_8));
        File lxb = new File(dir, DOSSIER + ".lxb");
        new ZipFile(lxb).addFiles(Arrays.asList(
                SecurityUtils.encryptAESFile("YOUR_DOSSIER_KEY", xml, xml.getPath(), SecurityUtils.KeyMode.RAMICRO),
                SecurityUtils.encryptAESFile(RMO_KEY, pdf, pdf.getPath(), SecurityUtils.KeyMode.RAMICRO)));
        return lxb;
    }

    private static MimeMessage syncMail(File lxb) throws Exception {
        MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
        msg.setFrom("desk@example.org");
        msg.setRecipients(Message.RecipientType.TO, MAIL);
        msg.setSubject("RaDeSync sendFiles");
        MimeBodyPart text = new MimeBodyPart();
        text.setText("");
        MimeBodyPart att = new MimeBodyPart();
        att.attachFile(lxb);
        msg.setContent(new MimeMultipart(text, att));
        msg.saveChanges();
        return msg;
    }

    /** Waits until DownloadWorker waits in IMAP IDLE on the inbox, which it opens first. */
    private static void awaitWorkerIdling() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement e : stack) {
                    if (e.getClassName().equals("com.sun.mail.imap.IMAPFolder") && e.getMethodName().equals("idle")) {
                        AppDriver.run(300);
                        return;
                    }
                }
            }
            AppDriver.run(100);
        }
        fail("DownloadWorker does not wait for mail");
    }
}
