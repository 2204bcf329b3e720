package de.dorrotix.dictanet_1.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Activity;
import de.dorrotix.dictanet_1.broadcast_receivers.ConnectionStateMonitor;
import de.dorrotix.dictanet_1.mail.ews.EwsConnector;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.jHelper.mail.Account;
import de.dorrotix.testservers.EwsServer;
import de.dorrotix.testsupport.EwsTestRunner;
import de.dorrotix.testsupport.ShadowReceiverContext;

import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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

    private EwsServer ews;
    private Application app;

    @BeforeClass
    public static void ownActivityContexts() {
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    @AfterClass
    public static void sharedActivityContexts() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Before
    public void setUp() throws Exception {
        ews = new EwsServer(MAIL, USER, "secret").start();
        app = RuntimeEnvironment.getApplication();
        Settings_Manager.initializeInstance(app);
        FileManager.loadLocalStructure(app);
        Settings_Manager.getInstance().setTempPref(EwsConnector.DISCOVER_URL, ews.url());
    }

    @After
    public void tearDown() {
        ConnectionStateMonitor.STATUS = ConnectionStateMonitor.TYPE_NOT_CONNECTED;
        ews.stop();
    }

    @Test
    public void accountCheckSendsAndRemovesTheTestMail() throws Exception {
        assertEquals(app.getString(R.string.EMAIL_SETTINGS_SMTP_TEST_SUCCESS) + "\n" + app.getString(R.string.EMAIL_SETTINGS_INCOMING_TEST_SUCCESS), checkWithPassword("secret"));
        // the test mail went to the owner's own inbox and was found there and moved away
        assertEquals(0, ews.folder(MAIL, "inbox").size());
        assertEquals(1, ews.folder(MAIL, "deleteditems").size());
    }

    @Test
    public void wrongPasswordShowsTheSignInError() throws Exception {
        assertEquals(app.getString(R.string.account_setup_failed_dlg_err_auth), checkWithPassword("wrong"));
    }

    /** Opens the contact form's mail settings for the stored Exchange account, runs their check and returns the dialog's message. */
    private String checkWithPassword(String password) throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(Account.Field.EWS, true)
                .putString(Account.Field.EMAIL_ADDRESS, MAIL)
                .putString(Account.Field.EMAIL_PASSWORD, password)
                .putString(Account.Field.OUTGOING_USER, USER)
                .putString(Account.Field.OUTGOING_SERVER, "127.0.0.1")
                .putString(Account.Field.INCOMING_USER, USER)
                .putString(Account.Field.INCOMING_SERVER, "127.0.0.1")
                .commit();
        ConnectionStateMonitor.STATUS = ConnectionStateMonitor.TYPE_WIFI;

        Intent intent = new Intent(app, Contact_Activity.class).putExtra(Contact_Activity.CONTACT_ID, -1);
        Contact_Activity act = Robolectric.buildActivity(Contact_Activity.class, intent).setup().get();
        act.openSettings_Mail(null);
        shadowOf(Looper.getMainLooper()).idle();
        act.checkMailData(null);

        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Fragment dialog = act.getSupportFragmentManager().findFragmentByTag(Basic_Dialog.TAG);
            if (dialog != null && dialog.getView() != null)
                return ((TextView) dialog.getView().findViewById(R.id.dialog_info_body_lbl_1)).getText().toString();
            Thread.sleep(50);
        }
        fail("no dialog");
        return null;
    }
}
