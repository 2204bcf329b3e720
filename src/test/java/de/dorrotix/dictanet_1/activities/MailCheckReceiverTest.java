/*
 * Checks what the contact form and the main screen do when mail-check broadcasts arrive. Each test
 * first saves an owner through AppDriver, builds a Contact_Activity with the contact id -1, and
 * sends broadcasts from the form's own context. Error results carry a message under
 * MailTestSetup.MSG, and passed results carry an account Bundle under MailTestSetup.DATA_BUNDLE.
 * After each broadcast, AppDriver.run advances the main looper so the receivers run and their
 * fragment transactions commit before the assertions read the fragment managers.
 */
package de.dorrotix.dictanet_1.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Activity;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.fragments.Loading_Fragment;
import de.dorrotix.dictanet_1.mail.MailBroadcastReceiver;
import de.dorrotix.dictanet_1.mail.MailTestSetup;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.jHelper.mail.Account;
import de.dorrotix.testsupport.AppDriver;
import de.dorrotix.testsupport.NewProcessRunner;
import de.dorrotix.testsupport.ShadowReceiverContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The mail check's result while the main screen is stopped behind the contact form: the form shows
 * it, and the main screen, whose state is saved, commits no dialog. A passed check ends the form's
 * loading screen and leaves the mail channel on, also when the settings are confirmed again.
 */
@RunWith(NewProcessRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowReceiverContext.class)
public class MailCheckReceiverTest
{
    @Rule
    public final TestRule ownActivityContexts = ShadowReceiverContext.ownActivityContexts();

    @Test
    public void checkResultBehindTheFormReachesOnlyTheForm() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        AppDriver.saveOwner("Anna Berger");
        ActivityController<MainActivity> main = AppDriver.startFromLauncher();

        // the contact form comes in front; the main screen is stopped with its state saved
        main.pause().saveInstanceState(new Bundle()).stop();
        // setup() drives the form through create, start and resume, so it is the resumed screen
        // when the broadcast is sent.
        Contact_Activity form = Robolectric.buildActivity(Contact_Activity.class, new Intent(app, Contact_Activity.class).putExtra(Contact_Activity.CONTACT_ID, -1)).setup().get();
        form.sendBroadcast(new Intent(MailBroadcastReceiver.BC_ERR).putExtra(MailTestSetup.MSG, "Anmeldung fehlgeschlagen"));
        // Gives delivery and the dialog's fragment commit time to run on the looper; the
        // assertions read the fragment managers directly.
        AppDriver.run(500);

        // The error text must reach the body label of the form's Basic_Dialog unchanged.
        assertEquals("Anmeldung fehlgeschlagen", ((TextView) form.getSupportFragmentManager().findFragmentByTag(Basic_Dialog.TAG).getView().findViewById(R.id.dialog_info_body_lbl_1)).getText().toString());
        // The main screen saved its state before the broadcast, so the fragment manager would
        // refuse a plain commit there; this null lookup checks that it holds no dialog with that
        // tag.
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag(Basic_Dialog.TAG));
    }

    @Test
    public void passedCheckEndsTheFormsLoadingScreen() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        AppDriver.saveOwner("Anna Berger");
        // the contact form is the only screen running
        Contact_Activity form = Robolectric.buildActivity(Contact_Activity.class, new Intent(app, Contact_Activity.class).putExtra(Contact_Activity.CONTACT_ID, -1)).setup().get();
        // the form's check runs behind its loading screen
        FragmentUtils.show(form, form.getSupportFragmentManager(), R.id.activity_data_form_base_layout, Loading_Fragment.TAG, Loading_Fragment.newInstance(""), GeneralUtils.LoadingAnimation.NO_ANIM);
        AppDriver.run(100);

        form.sendBroadcast(passedCheck());
        AppDriver.run(1500);

        assertNull(form.getSupportFragmentManager().findFragmentByTag(Loading_Fragment.TAG));
    }

    @Test
    public void mailSettingsConfirmedAgainKeepTheMailChannelOn() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        AppDriver.saveOwner("Anna Berger");
        Contact_Activity form = Robolectric.buildActivity(Contact_Activity.class, new Intent(app, Contact_Activity.class).putExtra(Contact_Activity.CONTACT_ID, -1)).setup().get();
        // Reads the form's private field "person" by name, so renaming that field breaks this test
        // at run time, not at compile time.
        Person person = ReflectionHelpers.getField(form, "person");

        // Two rounds: the first confirmation turns the mail channel on, and the second must not
        // turn it off again.
        for(int confirmed = 0; confirmed < 2; confirmed++)
        {
            form.sendBroadcast(passedCheck());
            AppDriver.run(1500);
            // Confirms the dialog that the passed check shows; the channel is checked after each
            // confirmation.
            AppDriver.tap(form, R.string.dialog_ok);
            assertTrue(person.hasComm(Person.Right.MAIL));
        }
    }

    /** The mail check's broadcast for a passed check of anna@example.org. */
    private static Intent passedCheck()
    {
        // Fills the fields under Account.Field keys. All values are strings, including the ports
        // 587 (mail submission) and 993 (IMAP over TLS).
        Bundle account = new Bundle();
        for(String field : new String[] {Account.Field.EMAIL_ADDRESS, Account.Field.OUTGOING_USER, Account.Field.INCOMING_USER})
            account.putString(field, "anna@example.org");
        account.putString(Account.Field.EMAIL_PASSWORD, "secret");
        account.putString(Account.Field.OUTGOING_SERVER, "mail.example.org");
        account.putString(Account.Field.OUTGOING_PORT, "587");
        account.putString(Account.Field.INCOMING_SERVER, "mail.example.org");
        account.putString(Account.Field.INCOMING_PORT, "993");
        return new Intent(MailBroadcastReceiver.BC_TEST_RESULTS).putExtra(MailTestSetup.DATA_BUNDLE, account);
    }
}
