/*
 * Encrypts and decrypts files and strings with AES in CBC mode, using a key derived from a
 * password, and checks password length for input fields. createPasswordAES256 turns a non-empty
 * password into a 32-character key string, and GetKey cuts the UTF-8 bytes of that string to the
 * AES key length held in the static keyBits. Before encryption the bytes of fileIdentifier are
 * appended to the plaintext, and after decryption that tag must be found at the end, otherwise the
 * result counts as failed. The file methods set keyBits before each GetKey call, while the string
 * methods read whatever value it holds, so all callers share that state. Files with the rmc
 * extension are handed to RMCryptor instead.
 */
package de.dorrotix.jHelper.security;

import android.util.Base64;
import android.widget.EditText;

import de.dorrotix.jHelper.ExtensionHelper;
import de.dorrotix.jHelper.FileHelper;
import de.dorrotix.jHelper.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {
    /**
     * Same IV for every cipher in this class, so ciphertext carries no IV and encrypt and decrypt
     * must keep using this array.
     */
    private static final byte[] iv = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Shared by all calls; GetKey reads it to decide how many key bytes to build (keyBits / 8).
     */
    private static int keyBits = 256;
    private static int AES256 = 256, AES128 = 128;
    /**
     * Filled lazily by generateIdentifier, which must run before any code reads it.
     */
    private static byte[] identifier = null;
    /**
     * Appended as a tag before encryption and searched for after decryption; used as a password it
     * also selects the .cip suffix and, for rmc files, is replaced by an empty password.
     */
    public static final String fileIdentifier = "encrypted by sample-vendor";
    /**
     * PASS_MIN_LENGTH is the minimum for pwdValid; PASS_MAX_LENGTH is compared with the derived
     * key length to pick a 128-bit key.
     */
    public static int PASS_MIN_LENGTH = 6, PASS_MAX_LENGTH = 16;


    /**
     * Needs at least 4 characters for DORROTIX and at least 4 for doubling, so that 8 characters
     * can be read from each end below.
     */
    static String createPasswordAES256(String sPassword, int keyMode)
    {
        // An empty result tells callers that no key could be built.
        if(sPassword.equals(""))
            return sPassword;

        //Kurze Passwörter auf mindestens 8 Zeichen bringen
        if(sPassword.length() < 8) {
            // Example for "abcdef": DORROTIX gives "abcd" + "cdef" = "abcdcdef", the other mode
            // gives "abcdefabcdef".
            if(keyMode == KeyMode.DORROTIX)
                sPassword = sPassword.substring(0, 4) + sPassword.substring(sPassword.length() - 4);
            else
                sPassword += sPassword;
        }

        //Zeichen von hinten und vorne abwechselnd zusammensetzen
        StringBuilder sInput = new StringBuilder();
        // Pairs the i-th character from the end with the i-th from the start, giving 16
        // characters; "abcdefgh" becomes "hagbfceddecfbgah".
        for(int i = 0;i < 8;i++)
        {
            sInput.append(sPassword.charAt(sPassword.length() - 1 - i));
            sInput.append(sPassword.charAt(i));
        }

        StringBuilder sOutput = new StringBuilder();

        // Each input character is followed by one computed character, so the result always has 32
        // characters.
        for(int i = 0;i < sInput.toString().length();i++)
        {
            // For "hagbfc...", index 0 writes 'h' then |104-97|*5 = 35; index 1 writes 'a' then
            // (97+103) & 0xFF = 200. The multiplication binds before the & mask.
            sOutput.append(sInput.charAt(i));

            //Jeder 0. 2. 4. 6. nachfolgende Buchstabe wird zur Berechnung verwendet
            //Mit einshieben eines Sonderzeichens
            if(i % 2 == 0)
                sOutput.append((char)(Math.abs((sInput.charAt(i) - sInput.charAt(i + 1))) * 5 & 0xFF) );
            //Jeder 1.3.5.7. erhält die Summe mit dem nachfolgenden (bzw. ersten) Zeichen
            else {
                // The last odd index, 15, has no next character and wraps to index 0.
                if (i < sInput.toString().length() - 1)
                    sOutput.append((char) ((sInput.charAt(i) + sInput.charAt(i + 1)) & 0xFF));
                else
                    sOutput.append((char) ((sInput.charAt(i) + sInput.charAt(0)) & 0xFF));
            }
        }

        //String zurückgeben
        return sOutput.toString();
    }

    /**
     * Decrypts every listed file into the temp directory and reports whether all of them
     * succeeded.
     */
    public static boolean decryptDataAES256(ArrayList<File> sFile, String sPassword, int keyType){
        if(sPassword == null || sPassword.equals(""))
            return false;

        // Stops at the first failure; files decrypted before it are kept.
        for(File f : sFile) {
            if(ExtensionHelper.isEnc(f.getName()) || ExtensionHelper.isRmc(f.getName()) || ExtensionHelper.isCip(f.getName())) {
                // Missing files are skipped and do not count as a failure.
                if (f.exists()) {
                    File returnvalue = decryptAESFile(sPassword, f, keyType);
                    // Getting the input file back means the tag did not match or the password was
                    // empty.
                    if (returnvalue == null || returnvalue.equals(f))
                        return false;
                }
            }
            else
                return false;
        }

        return true;
    }

    //Diese Methode generiert einen 32 bzw. 16 Byte langen Key, der dann in SecretKeySpec genutzt wird.
    static byte[] GetKey(byte[] data)
    {
        ArrayList<Byte> keyBytes = new ArrayList<>();
        // Cycles over data until keyBits / 8 bytes are taken; a 40-byte input and keyBits 256
        // yield bytes 0 to 31, and a 20-byte input yields bytes 0 to 19 then 0 to 11.
        for(int i = 0;i < keyBits;i += 8)
            //rotiert bis es vollständig gefüllt ist
            keyBytes.add(data[ (i / 8) % data.length]);

        byte[] key = new byte[keyBytes.size()];
        for(int i = 0;i < key.length;i++)
            key[i] = keyBytes.get(i);

        return key;
    }

    /**
     * Caches the UTF-8 bytes of fileIdentifier on the first call only.
     */
    private static void generateIdentifier() throws UnsupportedEncodingException {
        if(identifier == null)
            identifier = fileIdentifier.getBytes(StandardCharsets.UTF_8);
    }
    /**
     * Returns the input file unchanged for an empty password or missing file, null when the read
     * gives null or a crypto exception is logged, else the written ciphertext file.
     */
    public static File encryptAESFile(String sPassword, File file, String fileName, int keyMode)
    {
        try
        {
            if(sPassword == null || sPassword.equals("") || !file.exists())
                return file;

            String sKey = createPasswordAES256(sPassword, keyMode);

            // The derived key string has 32 characters for any non-empty password, so its length
            // decides between 256 and 128 bits here.
            if(sKey.length() == PASS_MAX_LENGTH)
                keyBits = AES128;
            else
                keyBits = AES256;

            byte[] fileData = FileHelper.readBinaryFile(file);
            generateIdentifier();
            //füge die Kennung an das Ende der Datei an
            if(fileData != null)
            {
                // Plaintext followed by the tag; 100 file bytes and a tag of L bytes give 100 + L
                // bytes.
                byte[] taggedData = new byte[fileData.length + identifier.length];
                for(int i = 0;i < taggedData.length;i++)
                    taggedData[i] = (i < fileData.length) ? fileData[i] : identifier[i - fileData.length];

                byte[] keyData = GetKey(sKey.getBytes(StandardCharsets.UTF_8));

                SecretKeySpec secretKey = new SecretKeySpec(keyData, "AES");
                IvParameterSpec ivSpec = new IvParameterSpec(iv);

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
                byte[] encrypted = cipher.doFinal(taggedData);

                // The fileIdentifier password marks the output with .cip, every other password
                // with .enc.
                if(sPassword.equals(SecurityUtils.fileIdentifier))
                    return FileHelper.writeBinaryFile(fileName + ".cip", encrypted);
                else
                    return FileHelper.writeBinaryFile(fileName + ".enc", encrypted);
            }
        }
        catch (UnsupportedEncodingException e) { Logger.log("UnsupportedEncodingException", e); }
        catch (NoSuchAlgorithmException e){  Logger.log("NoSuchAlgorithmException", e); }
        catch (NoSuchPaddingException e) { Logger.log("NoSuchPaddingException", e); }
        catch (InvalidKeyException e) { Logger.log("InvalidKeyException", e); }
        catch (InvalidAlgorithmParameterException e) { Logger.log("InvalidAlgorithmParameterException", e); }
        catch (IllegalBlockSizeException e) { Logger.log("IllegalBlockSizeException", e); }
        catch (BadPaddingException e) { Logger.log("BadPaddingException", e); }

        return null;

    }

    /**
     * Checks the tag and writes the data before it to outDir, returning encryptedFile itself when
     * the tag is absent.
     */
    private static File decryptFile(byte[] decrypted, File encryptedFile, File outDir)
    {
        int pruefZeilenende = 0;
        byte[] fileType = new byte[identifier.length];

        // A trailing CR LF after the tag is allowed and skipped.
        if (decrypted[decrypted.length - 2] == 13 && decrypted[decrypted.length - 1] == 10)
            pruefZeilenende = 2;

        // With 100 data bytes, tag length L and CR LF, decrypted holds 100 + L + 2 bytes and the
        // tag is copied from offset 100.
        System.arraycopy(decrypted, decrypted.length - (identifier.length + pruefZeilenende), fileType, 0, identifier.length);

        if(!Arrays.equals(fileType, identifier))
            return encryptedFile;

        byte[] plainData = new byte[decrypted.length - (identifier.length + pruefZeilenende)];
        System.arraycopy(decrypted, 0, plainData, 0, plainData.length);

        String fileName = encryptedFile.getName();

        // Drops the last 4 characters, the extension with its dot, to name the output.
        fileName = fileName.substring(0, (fileName.length() - 4)); //.enc überspringen

        return FileHelper.writeBinaryFile(outDir.getAbsolutePath() + File.separator + fileName, plainData);
    }

    /**
     * Writes the result to the temp directory from FileHelper.
     */
    public static File decryptAESFile(String sPassword, File file, int keyMode)
    {
        return decryptAESFile(sPassword, file, FileHelper.getTempDir(), keyMode);
    }
    /**
     * Returns the decrypted file, the input file for an empty password or tag mismatch, or null
     * after a logged or printed exception.
     */
    public static File decryptAESFile(String sPassword, File file, File path, int keyMode) {
        if(ExtensionHelper.isRmc(file.getName())) {
            try
            {
                // For rmc files the fileIdentifier password, in any case, stands for an empty
                // password.
                if(sPassword.equalsIgnoreCase(SecurityUtils.fileIdentifier))
                    sPassword = "";

                // Output name is the input name without its last 4 characters, placed in path.
                return RMCryptor.decrypt(file.getAbsolutePath(), path.getAbsolutePath() + File.separator + file.getName().substring(0, (file.getName().length() - 4)), sPassword);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                if (sPassword == null || sPassword.equals(""))
                    return file;

                sPassword = createPasswordAES256(sPassword, keyMode);

                // Must pick the same key length as encryptAESFile did, or the key bytes differ.
                if(sPassword.length() == PASS_MAX_LENGTH)
                    keyBits = AES128;
                else
                    keyBits = AES256;

                byte[] fileData = FileHelper.readBinaryFile(file);

                //Entschlüsseln
                // 1. 256 bzw. 128 bit langen AES-Key bilden
                byte[] keyData = GetKey(sPassword.getBytes(StandardCharsets.UTF_8));

                // 2. Schlüssel erzeugen
                SecretKeySpec secretKey = new SecretKeySpec(keyData, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

                // 3. Grundsätzliche Parameter setzen
                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

                // 4. Entschlüsseln
                byte[] decrypted = cipher.doFinal(fileData);

                generateIdentifier();

                // identifier must be set before this call, which is why generateIdentifier runs
                // just above.
                return decryptFile(decrypted, file, path);

            } catch (UnsupportedEncodingException e) { Logger.log("UnsupportedEncodingException", e); }
            catch (NoSuchAlgorithmException e){  Logger.log("NoSuchAlgorithmException", e); }
            catch (NoSuchPaddingException e) { Logger.log("NoSuchPaddingException", e); }
            catch (InvalidKeyException e) { Logger.log("InvalidKeyException", e); }
            catch (InvalidAlgorithmParameterException e) { Logger.log("InvalidAlgorithmParameterException", e); }
            catch (IllegalBlockSizeException e) { Logger.log("IllegalBlockSizeException", e); }
            catch (BadPaddingException e) { Logger.log("BadPaddingException", e); }
        }

        return null;
    }

    /**
     * Returns Base64 text without line breaks, or null for an empty password or a logged crypto
     * exception.
     */
    public static String encryptAESString(String sPassword, String sClearText, int keyMode)
    {
        try {
            String sKey = createPasswordAES256(sPassword, keyMode);

            // Only an empty password leads here, since the derived key is never null.
            if (sKey == null || sKey.isEmpty())
                return null;

            byte[] clear_byte = sClearText.getBytes(StandardCharsets.UTF_8);

            generateIdentifier();
            //füge die Kennung an das Ende des Strings an
            byte[] taggedData = new byte[clear_byte.length + identifier.length];
            for(int i = 0;i < taggedData.length;i++)
                taggedData[i] = (i < clear_byte.length) ? clear_byte[i] : identifier[i - clear_byte.length];

            byte[] keyData = SecurityUtils.GetKey(sKey.getBytes(StandardCharsets.UTF_8));

            SecretKeySpec secretKey = new SecretKeySpec(keyData, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            //AES - CBC - Verfahren
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            byte[] encrypted = cipher.doFinal(taggedData);

            // NO_WRAP keeps the text on one line so decryptAESString can decode it with the same
            // flag.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        }
        catch (NoSuchAlgorithmException e){  Logger.log("NoSuchAlgorithmException", e); }
        catch (NoSuchPaddingException e) { Logger.log("NoSuchPaddingException", e); }
        catch (InvalidKeyException e) { Logger.log("InvalidKeyException", e); }
        catch (InvalidAlgorithmParameterException e) { Logger.log("InvalidAlgorithmParameterException", e); }
        catch (IllegalBlockSizeException e) { Logger.log("IllegalBlockSizeException", e); }
        catch (BadPaddingException e) { Logger.log("BadPaddingException", e); }
        catch (UnsupportedEncodingException e) { Logger.log("UnsupportedEncodingException", e); }

        return null;
    }

    /**
     * Returns "" for an empty password or a missing tag, null after a logged crypto exception.
     */
    public static String decryptAESString(String sPassword, String sCipher, int keyMode)
    {
        try {
            String sKey = SecurityUtils.createPasswordAES256(sPassword, keyMode);

            if (sKey == null || sKey.isEmpty())
                return "";

            byte[] keyData = SecurityUtils.GetKey(sKey.getBytes(StandardCharsets.UTF_8));

            SecretKeySpec secretKey = new SecretKeySpec(keyData, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            byte[] decrypted = cipher.doFinal(Base64.decode(sCipher, Base64.NO_WRAP));

            SecurityUtils.generateIdentifier();

            byte[] fileType = new byte[SecurityUtils.identifier.length];

            // The tag must sit at the very end; unlike decryptFile, no trailing CR LF is allowed.
            System.arraycopy(decrypted, decrypted.length - SecurityUtils.identifier.length, fileType, 0, SecurityUtils.identifier.length);

            if(!Arrays.equals(fileType, SecurityUtils.identifier))
                return "";

            byte[] plainData = new byte[decrypted.length - (SecurityUtils.identifier.length)];
            System.arraycopy(decrypted, 0, plainData, 0, plainData.length);

            return new String(plainData, StandardCharsets.UTF_8);

        } catch (UnsupportedEncodingException e) { Logger.log("UnsupportedEncodingException", e); }
        catch (NoSuchAlgorithmException e){  Logger.log("NoSuchAlgorithmException", e); }
        catch (NoSuchPaddingException e) { Logger.log("NoSuchPaddingException", e); }
        catch (InvalidKeyException e) { Logger.log("InvalidKeyException", e); }
        catch (InvalidAlgorithmParameterException e) { Logger.log("InvalidAlgorithmParameterException", e); }
        catch (IllegalBlockSizeException e) { Logger.log("IllegalBlockSizeException", e); }
        catch (BadPaddingException e) { Logger.log("BadPaddingException", e); }

        return null;
    }

    /**
     * True only for passwords of at least PASS_MIN_LENGTH characters.
     */
    public static boolean pwdValid(String pwd)
    {
        return (!pwd.equals("") && pwd.length() >= PASS_MIN_LENGTH);
    }

    /**
     * A null field counts as invalid instead of being read.
     */
    public static boolean pwdObjectValid(EditText pwd)
    {
        if(pwd == null)
            return false;

        return pwdValid(pwd.getText().toString());
    }

    /**
     * keyMode values for createPasswordAES256; any value other than DORROTIX doubles short
     * passwords.
     */
    public class KeyMode
    {
        //Erste und letzte vier Zeichen
        public static final int DORROTIX = 0;
        //Doppeln
        public static final int RAMICRO  = 1;
    }
}
