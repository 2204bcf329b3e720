package de.dorrotix.dictanet_1.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Activity;
import de.dorrotix.dictanet_1.mail.MailBroadcastReceiver;
import de.dorrotix.dictanet_1.mail.MailTestSetup;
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

/**
 * The mail check's result while the main screen is stopped behind the contact form: the form shows
 * it, and the main screen, whose state is saved, commits no dialog.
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
        Contact_Activity form = Robolectric.buildActivity(Contact_Activity.class, new Intent(app, Contact_Activity.class).putExtra(Contact_Activity.CONTACT_ID, -1)).setup().get();
        form.sendBroadcast(new Intent(MailBroadcastReceiver.BC_ERR).putExtra(MailTestSetup.MSG, "Anmeldung fehlgeschlagen"));
        AppDriver.run(500);

        assertEquals("Anmeldung fehlgeschlagen", ((TextView) form.getSupportFragmentManager().findFragmentByTag(Basic_Dialog.TAG).getView().findViewById(R.id.dialog_info_body_lbl_1)).getText().toString());
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag(Basic_Dialog.TAG));
    }
}
