/*
 * Runs the mail settings check against a local GreenMail server twice: once with the password
 * GreenMail knows and once with another. It compares the dialog text with the app's string
 * resources. setUp starts SMTP and IMAP and creates the one mailbox, checkWithPassword stores the
 * account, and tearDown stops the server and resets the static connection state.
 */
package de.dorrotix.dictanet_1.mail;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.preference.PreferenceManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.broadcast_receivers.ConnectionStateMonitor;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.jHelper.mail.Account;
import de.dorrotix.testsupport.AppDriver;
import de.dorrotix.testsupport.MailTestRunner;
import de.dorrotix.testsupport.ShadowReceiverContext;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The contact form's mail settings check (settings fragment, MailTestSetup over SMTP and IMAP,
 * MailBroadcastReceiver's dialog) against GreenMail on 127.0.0.1, with the account the form reads
 * from the default preferences.
 */
@RunWith(MailTestRunner.class)
@Config(application = Application.class, shadows = ShadowReceiverContext.class)
public class MailSettingsCheckTest {

    /**
     * Used both as the GreenMail login and as the address, so the account's address, outgoing user
     * and incoming user are all this one string.
     */
    private static final String MAIL = "owner@dictanet.test";

    private GreenMail greenMail;
    private Application app;

    @Rule
    public final TestRule ownActivityContexts = ShadowReceiverContext.ownActivityContexts();

    @Before
    public void setUp() {
        // Port 0 on both setups lets the system pick free ports, which is why checkWithPassword
        // reads the real ports back from getSmtp() and getImap().
        greenMail = new GreenMail(new ServerSetup[]{new ServerSetup(0, "127.0.0.1", "smtp"), new ServerSetup(0, "127.0.0.1", "imap")});
        greenMail.start();
        // The mailbox accepts only "secret", the password the passing test uses.
        greenMail.setUser(MAIL, MAIL, "secret");
        app = RuntimeEnvironment.getApplication();
        Settings_Manager.initializeInstance(app);
        FileManager.loadLocalStructure(app);
    }

    @After
    public void tearDown() {
        // STATUS is static and outlives the test instance, so it is set back to not connected
        // before the next test.
        ConnectionStateMonitor.STATUS = ConnectionStateMonitor.TYPE_NOT_CONNECTED;
        greenMail.stop();
    }

    @Test
    public void goodPasswordPassesBothTests() throws Exception {
        // On success both results come in one message, the SMTP line first and the incoming line
        // after a newline.
        assertEquals(app.getString(R.string.EMAIL_SETTINGS_SMTP_TEST_SUCCESS) + "\n" + app.getString(R.string.EMAIL_SETTINGS_INCOMING_TEST_SUCCESS), checkWithPassword("secret"));
    }

    @Test
    public void wrongPasswordIsReportedAsError() throws Exception {
        // A bad login yields the single error string, not one line per protocol.
        assertEquals(app.getString(R.string.err_mail_non_sense), checkWithPassword("wrong"));
    }

    /** Opens the contact form's mail settings, runs their check and returns the dialog's message. */
    private String checkWithPassword(String password) throws InterruptedException {
        // commit() writes synchronously, so every value is in place before the check reads the
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Account.Field.EMAIL_ADDRESS, MAIL)
                .putString(Account.Field.EMAIL_PASSWORD, password)
                .putString(Account.Field.OUTGOING_USER, MAIL)
                .putString(Account.Field.OUTGOING_SERVER, "127.0.0.1")
                .putString(Account.Field.OUTGOING_PORT, String.valueOf(greenMail.getSmtp().getPort()))
                .putString(Account.Field.INCOMING_USER, MAIL)
                .putString(Account.Field.INCOMING_SERVER, "127.0.0.1")
                .putString(Account.Field.INCOMING_PORT, String.valueOf(greenMail.getImap().getPort()))
                .commit();
        return AppDriver.checkMailSettings();
    }
}
