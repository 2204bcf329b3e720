package de.dorrotix.jHelper.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import de.dorrotix.jHelper.FileHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Dictations are stored and sent encrypted (.enc); received .rmc files are opened through RMCryptor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurityUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final byte[] dictation = new byte[5000];
    private File out;

    @Before
    public void setUp() throws Exception {
        new Random(3).nextBytes(dictation);
        FileHelper.setTempDirPath(tmp.newFolder("temp"));
        out = tmp.newFolder("out");
    }

    @Test
    public void dictationEncryptedWithAPasswordOpensOnlyWithIt() throws Exception {
        File wav = tmp.newFile("Sclip_dictation.wav");
        Files.write(wav.toPath(), dictation);

        File enc = SecurityUtils.encryptAESFile("geheim12", wav, tmp.getRoot() + File.separator + "stored", SecurityUtils.KeyMode.DORROTIX);
        assertEquals("stored.enc", enc.getName());

        File dec = SecurityUtils.decryptAESFile("geheim12", enc, out, SecurityUtils.KeyMode.DORROTIX);
        assertEquals("stored", dec.getName());
        assertArrayEquals(dictation, Files.readAllBytes(dec.toPath()));

        File wrong = SecurityUtils.decryptAESFile("geheim13", enc, out, SecurityUtils.KeyMode.DORROTIX);
        assertTrue(wrong == null || wrong.equals(enc));
    }

    @Test
    public void rmcFileIsDecryptedWithTheKeyMadeFromItsPassword() throws Exception {
        String sKey = SecurityUtils.createPasswordAES256("abc12", SecurityUtils.KeyMode.RAMICRO);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SecurityUtils.GetKey(sKey.getBytes(StandardCharsets.UTF_8)), "AES"), new IvParameterSpec(new byte[16]));
        File rmc = tmp.newFile("Fristenexport-1.xml.rmc");
        Files.write(rmc.toPath(), cipher.doFinal(dictation));

        File dec = SecurityUtils.decryptAESFile("abc12", rmc, out, SecurityUtils.KeyMode.DORROTIX);

        assertEquals(new File(out, "Fristenexport-1.xml"), dec);
        assertArrayEquals(dictation, Files.readAllBytes(dec.toPath()));

        // without a user password (the file identifier stands for none) the content is taken as it is
        File plain = tmp.newFile("plain.xml.rmc");
        Files.write(plain.toPath(), dictation);
        assertArrayEquals(dictation, Files.readAllBytes(SecurityUtils.decryptAESFile(SecurityUtils.fileIdentifier, plain, out, SecurityUtils.KeyMode.DORROTIX).toPath()));
    }
}
