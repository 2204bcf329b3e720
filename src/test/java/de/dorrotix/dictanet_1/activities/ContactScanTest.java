package de.dorrotix.dictanet_1.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Activity;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.utils.Constants;
import de.dorrotix.testsupport.AppDriver;
import de.dorrotix.testsupport.DbTestSupport;
import de.dorrotix.testsupport.NewProcessRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A contact's QR code scanned from the main screen opens the new-contact form filled with the
 * code's name and mail, and saving the form stores that contact. A mail address typed into the
 * empty form gives the contact the mail right.
 */
@RunWith(NewProcessRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ContactScanTest
{
    @Test
    public void scannedNameAndMailFillTheFormAndAreSaved() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        AppDriver.saveOwner("Anna Berger");
        MainActivity main = AppDriver.startFromLauncher().get();

        // the contact list's QR button starts the scanner, which hands back the code it read
        QRCodeScanner_Activity.init(main, QRCodeScanner_Activity.Mode.CONTACT);
        Intent scanner = shadowOf(main).getNextStartedActivity();
        assertEquals(QRCodeScanner_Activity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Kanzlei Muster^kanzlei@example.org"));

        Contact_Activity form = AppDriver.follow(main, Contact_Activity.class).get();
        assertEquals("Kanzlei Muster", ((TextView) form.findViewById(R.id.contact_form_body_name_txt)).getText().toString());
        assertEquals("kanzlei@example.org", ((TextView) form.findViewById(R.id.contact_form_body_mail_txt)).getText().toString());

        // saved by going back, without a password
        AppDriver.tap(form, R.string.dialog_ok);
        Person saved = saveWithoutPassword(form, "Kanzlei Muster");
        assertEquals(1, saved.getType());
        assertEquals("kanzlei@example.org", saved.getMail());
    }

    @Test
    public void typedMailAddressGivesTheMailRightOnly() throws Exception
    {
        AppDriver.saveOwner("Anna Berger");
        MainActivity main = AppDriver.startFromLauncher().get();

        // the contact list's "Enter manually" opens the empty form
        main.launchContactMask(-1, Constants.Contacts.CREATING_NEW_CONTACT, -1);
        Contact_Activity form = AppDriver.follow(main, Contact_Activity.class).get();
        AppDriver.tap(form, R.string.dialog_ok);
        AppDriver.type(form, R.id.contact_form_body_name_txt, "Kanzlei Muster");
        // the address key by key, a space typed by mistake and taken back
        EditText mail = form.findViewById(R.id.contact_form_body_mail_txt);
        mail.requestFocus();
        for(char c : "kanzlei@example.or ".toCharArray()) mail.getText().append(c);
        mail.getText().delete(mail.length() - 1, mail.length());
        mail.getText().append('g');
        // the field left, then saved by going back, without a password
        mail.clearFocus();
        Person saved = saveWithoutPassword(form, "Kanzlei Muster");
        assertEquals("kanzlei@example.org", saved.getMail());
        assertEquals(Person.Right.MAIL, saved.getFlg_comm());
    }

    /** Saves the form by going back, declining a password, and returns the contact stored under name. */
    private static Person saveWithoutPassword(Contact_Activity form, String name) throws Exception
    {
        form.getOnBackPressedDispatcher().onBackPressed();
        AppDriver.run(1000);
        AppDriver.tap(form, R.string.dialog_no);
        form.getOnBackPressedDispatcher().onBackPressed();
        AppDriver.run(1000);
        return DbTestSupport.awaitValue(Custom_Application.getRepoPerson().getAll(),
                list -> list.stream().anyMatch(p -> p.getName().equals(name))).stream()
                .filter(p -> p.getName().equals(name)).findFirst().get();
    }
}
