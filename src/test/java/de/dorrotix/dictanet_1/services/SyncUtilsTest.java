package de.dorrotix.dictanet_1.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import de.dorrotix.dictanet_1.utils.WFFile.WFFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Received files: user pictures go to the contacts, dictations to the inbox. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncUtilsTest {

    @Test
    public void userPicturesAreToldFromDictationsByTheNamesEachChannelGives() {
        // by mail: the sender's name before "@@" (ReceiveMail); a dictation's own name holds "@@" too
        assertTrue(SyncUtils.isMailUserPic("Eva Muster@@eva@example.org.JPG"));
        String dictation = WFFile.generateFilename("Max", "Eva", "000030", "0", "Akte", "", "!ABCDEFG", null) + ".wav.enc";
        assertFalse(SyncUtils.isMailUserPic(dictation));

        // desktop sync: "<name>^<mail>.jpg" as the Wi-Fi upload stores it, not while still ".wlan";
        // a send name holds "^" too
        assertTrue(SyncUtils.isDeSyncUserPic("Max^max@example.org.jpeg"));
        assertFalse(SyncUtils.isDeSyncUserPic("Max^max@example.org.jpg.wlan"));
        assertFalse(SyncUtils.isDeSyncUserPic(SendData.sendFileNameString("01.12-10.30", "Max", "Eva", "Akte", "00.30", "") + ".wav"));
    }
}
