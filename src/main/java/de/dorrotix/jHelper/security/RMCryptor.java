package de.dorrotix.jHelper.security;

import de.dorrotix.jHelper.FileHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts .rmc files. No file of the project shows their layout; this follows the AES file scheme
 * of SecurityUtils beside it: the key is made from the password the same way (short passwords
 * doubled, KeyMode.RAMICRO), the whole file is AES/CBC/PKCS7Padding with a zero IV. An empty
 * password (the callers pass "" for files that carry no user password) leaves the data as it is.
 */
public class RMCryptor {
    private static final byte[] iv = new byte[16];

    /**
     * Writes the decrypted data to outPath and returns that file; throws on a wrong password or
     * broken data.
     */
    public static File decrypt(String inPath, String outPath, String pwd) throws Exception {
        byte[] data = FileHelper.readBinaryFile(new File(inPath));
        if (!pwd.isEmpty()) {
            String sKey = SecurityUtils.createPasswordAES256(pwd, SecurityUtils.KeyMode.RAMICRO);
            SecretKeySpec secretKey = new SecretKeySpec(SecurityUtils.GetKey(sKey.getBytes(StandardCharsets.UTF_8)), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            data = cipher.doFinal(data);
        }
        return FileHelper.writeBinaryFile(outPath, data);
    }
}
