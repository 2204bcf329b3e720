/*
 * Drives one resend of a contact request through the whole app under Robolectric. It seeds an
 * owner with no picture and a contact into the person repo, then launches MainActivity. It then
 * triggers the contact's click action and taps the "request again" option. It pumps the main
 * looper until Mail_Service is asked to start with SEND_MOBJ, runs that service by hand, and
 * checks the mail GreenMail receives. The check covers the recipient, the attachment's name built
 * from the owner's name and address, and JPEG bytes in that attachment. The server sits in a field
 * so that tearDown can stop it even after a failed assertion.
 */
package de.dorrotix.dictanet_1.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.icegreen.greenmail.util.GreenMail;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.contacts.Contact_MultiView_Layout;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.revised.services.Mail_Service;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.testsupport.AppDriver;
import de.dorrotix.testsupport.DbTestSupport;
import de.dorrotix.testsupport.MailProcessRunner;
import de.dorrotix.testsupport.TestApplication;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A contact request sent again from the contacts page by an owner who set up no picture goes out
 * by mail (GreenMail on 127.0.0.1 as the owner's SMTP server) with the silhouette as the owner's
 * picture.
 */
@RunWith(MailProcessRunner.class)
@Config(application = TestApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class ContactRequestTest {

    /**
     * Set inside the test itself, so it is still null if the test fails before the server is
     * created.
     */
    private GreenMail greenMail;

    @After
    public void tearDown() {
        // The null check covers a test that failed before the field was assigned.
        if (greenMail != null) greenMail.stop();
    }

    @Test
    public void requestFromOwnerWithoutPictureArrives() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The account's address is the same one given to the owner inserted below.
        greenMail = AppDriver.mailServerWithAccount("anna@example.org", "anna", "smtp-secret");
        // Both settings are made before MainActivity is launched further down.
        Settings_Manager.getInstance().setTermsAccepted(true);
        Settings_Manager.getInstance().setCommChannelMailActive(true);

        // the owner without a picture; the contact invited earlier (its picture marks the pending invite)
        Custom_Application.getRepoPerson().insert(new Person("Anna Berger", "anna@example.org", "", null, "", Person.Type.OWNER, 0,
                Person.Right.MAIL, Person.Right.MAIL, Person.Right.MAIL, false, "de-DE", false, false, false));
        Custom_Application.getRepoPerson().insert(new Person("Kanzlei Muster", "kanzlei@example.org", "", "0@@9$240101120000@@86$2.jpg", "",
                Person.Type.CONTACT, 1, Person.Right.MAIL, Person.Right.MAIL, Person.Right.MAIL, false, "de-DE", false, false, false));
        // The inserts run on the disk-IO executor, so it is drained before a new PersonRepo is
        // built. The second drain waits for any disk work that the constructor queued, so
        // getPersonByName below finds both persons.
        DbTestSupport.drainDiskIO();
        new PersonRepo(app);
        DbTestSupport.drainDiskIO();
        AppDriver.serveSoundService();
        // startFromLauncher returns a controller, and get() hands back the running activity.
        MainActivity main = AppDriver.startFromLauncher().get();

        // the contact's entry, tapped on the contacts page, offers to send the request again
        Contact_MultiView_Layout.onClickAction(main, 1, PersonRepo.getPersonByName("Kanzlei Muster"));
        // Gives the dialog opened by the click action time to show before its option is tapped by
        // string resource.
        AppDriver.run(300);
        AppDriver.tap(main, R.string.dialog_wf_request_again);
        Intent started = null;
        // Each pass idles the main looper and takes the next started-service intent. Passes that
        // find none sleep 10 ms, so the wait lasts about 20 s at most. Intents of another TYPE are
        // skipped, with -1 standing for an intent that has no TYPE.
        for (int i = 0; i < 2000 && (started == null || started.getIntExtra(Mail_Service.TYPE, -1) != Mail_Service.SEND_MOBJ); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each getNextStartedService call removes that intent from the queue, so an intent is
            // seen only once.
            started = shadowOf(app).getNextStartedService();
            if (started == null) Thread.sleep(10);
        }
        // Robolectric does not run started services by itself. The service is built with the
        // caught intent, created, and given onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(Mail_Service.class, started).create().startCommand(0, 1);

        assertTrue("no mail arrived", greenMail.waitForIncomingEmail(20000, 1));
        MimeMessage msg = greenMail.getReceivedMessages()[0];
        assertEquals("kanzlei@example.org", msg.getAllRecipients()[0].toString());
        // The content is a Multipart, and the owner's picture is its second body part, at index 1.
        BodyPart pic = ((Multipart) msg.getContent()).getBodyPart(1);
        // The file name is MIME-encoded, so it is decoded first. It is the owner's name, "@@", the
        // owner's address, then ".jpg".
        assertEquals("Anna Berger@@anna@example.org.jpg", MimeUtility.decodeText(pic.getFileName()));
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        pic.getDataHandler().writeTo(jpg);
        // The bytes 0xFF 0xD8 open every JPEG file, so a real picture went out even though the
        // owner has none stored.
        assertEquals((byte) 0xFF, jpg.toByteArray()[0]);
        assertEquals((byte) 0xD8, jpg.toByteArray()[1]);
    }
}
