/*
 * Writes a small RTF file into a temporary folder and converts it with SimpleRTFConverter.convert
 * through a Viewer_Data_Item. It then reads the resulting HTML file back as UTF-8 and checks that
 * the text with apostrophes and the bold word both come through.
 */
package de.dorrotix.viewer.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The viewer's pages show an RTF document as the HTML that SimpleRTFConverter makes of it (Page_Adapter.getItem). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleRTFConverterTest {

    /**
     * JUnit gives each test a fresh folder and removes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void quotedLetterAndEmptyGroupConvertWithTheTextAroundThem() throws Exception {
        File rtf = tmp.newFile("Brief.rtf");
        Files.write(rtf.toPath(), ("{\\rtf1\\ansi\\deff0\n"
                + "{\\fonttbl{\\f0 Arial;}}\n"
                + "{Rock 'n' Roll}{}{\\b Fett}\\par\n"
                + "}\n").getBytes(StandardCharsets.US_ASCII));

        File html = SimpleRTFConverter.convert(new Viewer_Data_Item(rtf));

        assertNotNull(html);
        String text = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
        // The HTML itself is the failure message, so a failed check shows what the converter
        // produced.
        assertTrue(text, text.contains("Rock 'n' Roll") && text.contains("<b>Fett</b>"));
    }
}
