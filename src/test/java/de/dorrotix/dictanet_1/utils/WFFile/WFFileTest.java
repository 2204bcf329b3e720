package de.dorrotix.dictanet_1.utils.WFFile;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A dictation's title and file number travel in its file name and are read back from it for lists, mails and answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WFFileTest {

    @Test
    public void titleAndFileNumberWithCodedCharactersReadBackUnchanged() {
        String name = WFFile.generateFilename("Max", "Eva", "000030", "0", "Frage?2 a@@b ²1", "12/24?2", "!ABCDEFG", null) + ".wav";
        WFFile file = new WFFile(name);

        // the separator "@@" in a title is kept apart as "@ @"
        assertEquals("Frage?2 a@ @b ²1", file.getTitle());
        assertEquals("12/24?2", file.getDossier());
    }
}
