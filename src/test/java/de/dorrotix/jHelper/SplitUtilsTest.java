package de.dorrotix.jHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A large mail attachment is split before sending (SendMail) and joined from its parts on receipt (ReceiveMail). */
public class SplitUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void splitPartsJoinBackToTheSameBytesInAnyOrder() throws Exception {
        byte[] data = new byte[2 * SplitUtils.SPLIT_LENGTH + 12345];
        new Random(7).nextBytes(data);
        File zip = tmp.newFile("dictation.zip");
        Files.write(zip.toPath(), data);

        ArrayList<File> parts = SplitUtils.splitFile(zip);

        assertEquals(3, parts.size());
        assertEquals("dictation.part-2-3", parts.get(1).getName());
        assertEquals(3, SplitUtils.getPartCount(parts.get(2).getName()));

        // the receiver stores each part under the original name plus the part's extension (ReceiveMail)
        zip.delete();
        ArrayList<File> received = received("dictation.zip", parts);
        Collections.reverse(received);
        File joined = SplitUtils.joinFiles(received);

        assertEquals("dictation.zip", joined.getName());
        assertArrayEquals(data, Files.readAllBytes(joined.toPath()));
    }

    @Test(timeout = 20000)
    public void missingPartGivesNoFileAndAFullSetOverwritesAnEarlierJoin() throws Exception {
        byte[] data = new byte[2 * SplitUtils.SPLIT_LENGTH + 99];
        new Random(3).nextBytes(data);
        File zip = tmp.newFile("scan.zip");
        Files.write(zip.toPath(), data);
        ArrayList<File> parts = SplitUtils.splitFile(zip);
        ArrayList<File> received = received("scan.zip", parts);
        // the original zip stays, as after an unzip that failed on an earlier try
        Files.write(zip.toPath(), new byte[]{1, 2, 3});

        ArrayList<File> withoutSecond = new ArrayList<>(received);
        withoutSecond.remove(1);
        assertNull(SplitUtils.joinFiles(withoutSecond));
        assertFalse(zip.exists());

        Files.write(zip.toPath(), new byte[]{1, 2, 3});
        assertArrayEquals(data, Files.readAllBytes(SplitUtils.joinFiles(received).toPath()));
    }

    /** The receiver stores each part under the original name plus the part's extension (ReceiveMail). */
    private ArrayList<File> received(String name, ArrayList<File> parts) {
        ArrayList<File> received = new ArrayList<>();
        for (File part : parts) {
            File stored = new File(tmp.getRoot(), name + SplitUtils.getPartExt(part.getName()));
            assertEquals(true, part.renameTo(stored));
            received.add(stored);
        }
        return received;
    }
}
