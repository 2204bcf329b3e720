/*
 * Checks the jobs MainActivity runs at start and while it is alive. Each test first saves an
 * owner, prepares files, preferences or the activity lifecycle, then starts from the launcher and
 * asserts on the file system, the preferences, toasts or the audio mode. The two Bluetooth tests
 * look at BluetoothConnectionListener.isListening() as state shared across activity instances: a
 * destroyed main screen must turn the listener off, while a replacement screen that is created
 * before the old one is destroyed must leave it on.
 */
package de.dorrotix.dictanet_1.activities;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.broadcast_receivers.BluetoothConnectionListener;
import de.dorrotix.dictanet_1.mail.k9.Account;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.VersionUpdates;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.testsupport.AppDriver;
import de.dorrotix.testsupport.NewProcessRunner;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What MainActivity does while it runs, started from the launcher with an owner saved by an
 * earlier start: the cleanup of old sent items, the update of an old config, and the Bluetooth
 * headset listener, also after a settings change has rebuilt the screens.
 */
@RunWith(NewProcessRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartJobsTest
{
    private Application app;

    @Before
    public void ownerSaved() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        AppDriver.saveOwner("Anna Berger");
    }

    @Test
    public void sentDictationOlderThanTheCleanupDaysIsGoneAfterAStart() throws Exception
    {
        Settings_Manager.getInstance().setCleanInterval(7);
        // The old file's name is built with an explicit timestamp argument. The recent file passes
        // null in its place, and only the first one is expected to be removed after a seven-day
        // interval.
        File old = new File(FileManager.sent_mail, WFFile.generateFilename("Anna Berger", "Kanzlei Muster", "", "0", "Alt", "", null, "02-01-2020 10$00$00") + ".wav.enc");
        File recent = new File(FileManager.sent_mail, WFFile.generateFilename("Anna Berger", "Kanzlei Muster", "", "0", "Neu", "", null, null) + ".wav.enc");
        // Both files must exist before the start; otherwise the existence checks afterwards prove
        // nothing.
        assertTrue(old.createNewFile() && recent.createNewFile());

        AppDriver.startFromLauncher();
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void mailAccountOfAConfigAtVersion40IsTakenOverAtTheStart() throws Exception
    {
        // a config left by version 40, with the mail account under its old keys
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The key is built by hand, so this only simulates an old config while Settings_Manager
        // stores its update version under exactly this name.
        prefs.edit().putInt(Settings_Manager.class.getName() + ".STATE_UPDATE_VERSION", VersionUpdates.VERSION_CODE_40)
                .putString(Account.Field.EMAIL_ADDRESS, "anna@example.org")
                .putString(Account.Field.OUTGOING_SERVER, "mail.example.org").putString(Account.Field.OUTGOING_PORT, "587")
                .putString(Account.Field.INCOMING_SERVER, "mail.example.org").putString(Account.Field.INCOMING_PORT, "993")
                .commit();

        AppDriver.startFromLauncher();
        // The value is read back through the jHelper Account class, not the k9 one whose old keys
        // were written above.
        assertEquals("anna@example.org", new de.dorrotix.jHelper.mail.Account(app, -1).getEmail());
        // Taking the account over must also remove it from under its old key.
        assertFalse(prefs.contains(Account.Field.EMAIL_ADDRESS));
    }

    @Test
    public void bluetoothConnectionStateReachesTheListenerWhileTheAppRuns() throws Exception
    {
        // at target SDK 34 the broadcast is only delivered with BLUETOOTH_CONNECT
        String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // Fails early if the manifest drops the permission, instead of letting the listener
        // assertions fail for no visible reason.
        assertTrue(Arrays.asList(requested).contains(Manifest.permission.BLUETOOTH_CONNECT));

        ActivityController<MainActivity> main = AppDriver.startFromLauncher();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTED));
        AppDriver.run(100);
        assertEquals("Bluetooth Device connected", ShadowToast.getTextOfLatestToast());
        // When the headset connects, the listener must also switch the audio mode to MODE_IN_CALL.
        assertEquals(AudioManager.MODE_IN_CALL, app.getSystemService(AudioManager.class).getMode());

        main.pause().stop().destroy();
        // Destroying the only main screen must turn the listener off.
        assertFalse(BluetoothConnectionListener.isListening());
    }

    @Test
    public void newMainScreenHearsAHeadsetAfterASettingsRestart() throws Exception
    {
        ActivityController<MainActivity> old = AppDriver.startFromLauncher();
        // the settings from the bottom bar; the colour scheme's header changes it and rebuilds the screens
        AppDriver.tapView(old.get(), R.id.main_btm_action_bar_settings_icon);
        AppDriver.tapView(old.get(), R.id.settings_scheme_header);
        // as the system does: the old screen paused, the new top screen created, then the old one destroyed
        Intent top = shadowOf(old.get()).getNextStartedActivity();
        old.pause();
        Robolectric.buildActivity(MainActivity.class, top).setup();
        old.stop().destroy();

        assertTrue(BluetoothConnectionListener.isListening());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTED));
        AppDriver.run(100);
        // The listener, kept on through the restart, must still react to a connection.
        assertEquals("Bluetooth Device connected", ShadowToast.getTextOfLatestToast());
    }
}
