/*
 * Encrypts and decrypts files and Base64 strings with AES/CBC under a key derived from a password,
 * and checks password length. createPasswordAES256 reshapes the password and GetKey cycles it to
 * keyBits bits; keyBits and the cached identifier bytes are static state that callers set before
 * use. Encryption appends the identifier bytes to the plaintext, and decryption treats their
 * presence at the end as proof of the right password. Files recognised by name as the other
 * container format go to RMCryptor instead. After a successful file operation the password may be
 * stored against the file's UID in the password repository.
 */
package de.dorrotix.dictanet_1.utils;

import android.util.Base64;
import android.util.Log;
import android.widget.EditText;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.db_room.db.FilePassword;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.jHelper.FileHelper;
import de.dorrotix.jHelper.security.RMCryptor;
import de.dorrotix.viewer.utils.Ext_Utils;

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
     * encryptAESFile appends its UTF-8 bytes to the plaintext, and the decrypt methods look for
     * them at the end. A password equal to this text also selects the .cip extension, and for the
     * other container format it is replaced by an empty password.
     */
    public static final String fileIdentifier = "encrypted by ra-micro";

    /**
     * Fixed IV shared by every encrypt and decrypt call here, so data decrypts only with the same
     * IV it was encrypted with.
     */
    private final static byte[] iv =  {0x00, 0x00, 0x00, 0x00,
                                       0x00, 0x00, 0x00, 0x00,
                                       0x00, 0x00, 0x00, 0x00,
                                       0x00, 0x00, 0x00, 0x00};



    /**
     * Key length read by GetKey; both file methods set it before building a key.
     */
    private static int keyBits = 256;
    private static int AES256 = 256;
    private static int AES128 = 128;
    /**
     * Cached bytes of fileIdentifier, null until generateIdentifier runs; decryptFile and
     * decryptAESString read its length, so generateIdentifier must be called first.
     */
    private static byte[] identifier = null;

    /**
     * pwdValid enforces only the minimum; PASS_MAX_LENGTH is compared against the derived
     * password's length to pick the key size.
     */
    public static int PASS_MIN_LENGTH = 6;
    public static int PASS_MAX_LENGTH = 16;





    /**
     * Returns an empty input unchanged; any other input needs at least 4 characters, since shorter
     * ones make substring throw. The result is always 32 characters: a 16-character pool, each
     * character followed by one derived character.
     */
    private static String createPasswordAES256(String password) {


        if (password.equals("")) {  // nur wenn ein Passwort eingegeben wurde

            return password;
        }

        // Manipulation des Passworts für AES256
        // 1. Wenn PW kuerzer als 8 Zeichen, so nimm nur die ersten 4 und die letzten 4 Zeichen
        // 2. bilde einen Pool, abwechselnd aus den letzten und den ersten 8 Zeichen
        // 3. haenge an jedes Zeichen a mit geradem Index den Wert |a-b|*5 an,
        //    wobei b das naechste Zeichen im Pool ist
        // 4. haenge an jedes Zeichen mit ungeradem Index die Summe aus ihm und dem naechsten
        //    (beim letzten Zeichen dem ersten) Zeichen an
        // 5. alle Werte werden auf 8 bit begrenzt und als char hintereinander verkettet

        String start;


        if (password.length() < 8) {
            // Example: "abcdef" gives "abcd" + "cdef" = "abcdcdef", so the middle characters
            // repeat.
            start = password.substring(0, 4) + password.substring(password.length() - 4);

        } else {
            start = password;

        }

        StringBuilder build_start = new StringBuilder();

        // Pairs the i-th character from the end with the i-th from the start, so "abcdefgh"
        // becomes "hagbfceddecfbgah".
        for (int i = 0; i < 8; i++) {

            build_start.append(start.charAt(start.length() - 1 - i));
            build_start.append(start.charAt(i));
        }


        start = build_start.toString();

        build_start = new StringBuilder();

        for (int i = 0; i < start.length(); i++) {

            build_start.append(start.charAt(i));

            if (i % 2 == 0) {
                // Because * binds tighter than &, this is (|a-b|*5) & 0xFF; for the pool above,
                // 'h' (104) and 'a' (97) give 35. i+1 stays in range because the pool has even
                // length.
                build_start.append((char) (Math.abs(start.charAt(i) - start.charAt(i + 1)) * 5 & 0xFF));

            } else {
                if (i < start.length() - 1) {
                    // Here + binds tighter than &, so 'a' (97) + 'g' (103) keeps 200.
                    build_start.append((char) (start.charAt(i) + start.charAt(i + 1) & 0xFF));

                } else {
                    // Only the last position wraps to the first character; in the example, 'h' +
                    // 'h' gives 208.
                    build_start.append((char) (start.charAt(i) + start.charAt(0) & 0xFF));

                }
            }
        }

        return build_start.toString();
    }



    /**
     * Decrypts the files in order and stops at the first failure, so earlier files stay decrypted;
     * an empty list returns true. A failure is a file not reported as encrypted, or a decryption
     * that returns null or the input itself, which means no identifier was found.
     */
    public static boolean decryptDataAES256(ArrayList<File> dataBundle, String pwd) {

        if (pwd == null || pwd.equals(""))  return false;


        for (File f : dataBundle) {

            if (!FileHelper.isEncrypted(f)) return false;

            // missing files are skipped
            if(f.exists()) {

                File decrypted = decryptAESFile(pwd, f);

                if (decrypted == null || decrypted.equals(f)) return false;
            }
        }

        return true;
    }





    /**
     * Builds keyBits/8 bytes by cycling through suggestedKey: at 256 bits a 40-byte input is cut
     * to its first 32, and a 10-byte input is repeated. Characters above 127 take two UTF-8 bytes,
     * so a 32-character password can exceed 32 bytes. An empty array makes the modulo throw
     * ArithmeticException.
     */
    private static byte[] GetKey (byte[] suggestedKey) {

        ArrayList<Byte> kList = new ArrayList<>();

        for (int i = 0; i < keyBits; i = i + 8) {
            kList.add(suggestedKey[(i / 8) % suggestedKey.length]);
        }

        byte[] byteArray = new byte[kList.size()];

        for (int i = 0; i < byteArray.length; i++) {
            byteArray[i] = kList.get(i);
        }
        return byteArray;
    }


    private static void generateIdentifier() throws UnsupportedEncodingException {
        if(identifier == null) {

            identifier = fileIdentifier.getBytes(StandardCharsets.UTF_8);
        }
    }


    /**
     * @return the input file if no password is given or the input file does not exist, null if an error occurs,
     * otherwise the file that was created containing the encrypted data.
     */
    public static File encryptAESFile(String pwd, File inputFile, String outputFileAbsolutePath) {

        // A missing input file or a null or empty password returns the input file. A crypto
        // exception is logged and gives null, as does a file FileHelper could not read.
        try {

            if (pwd == null || pwd.equals("") || !inputFile.exists()) {
                return inputFile;
            }

            // Manipulation des Passworts für AES256
            String password = createPasswordAES256(pwd);

            // Schlüssellänge in Bit für den SecretKeySpec
            keyBits =   (password.length() == PASS_MAX_LENGTH ?  AES128 :  AES256);

            byte[]      cipherBytes,
                        dataGram = FileHelper.readBinaryFile(inputFile);


            generateIdentifier();


            byte[]  new_dataGram = null;

            if(dataGram != null) {

                // concat the identifier to the data
                int size = dataGram.length + identifier.length;
                new_dataGram = new byte[size];

                // With 10 data bytes and an identifier of L bytes, indexes 10 to 9+L receive
                // identifier[0] to identifier[L-1].
                for(int i = 0; i < size; i++) {

                    new_dataGram[i] = i < dataGram.length ? dataGram[i] : identifier[i - dataGram.length];
                }

                // GetKey reads keyBits, so it must run after keyBits is assigned above.
                byte[] kList = GetKey(password.getBytes(StandardCharsets.UTF_8));//konv in byte-Array


                SecretKeySpec keySpec = new SecretKeySpec(kList, "AES");

                IvParameterSpec ivSpec = new IvParameterSpec(iv);

                // PKCS7 padding rounds data plus identifier up to the next 16-byte block, adding a
                // full block when it is already aligned.
                final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

                cipherBytes = cipher.doFinal(new_dataGram);

                // write the encrypted file
                File encryptedFile;


                if (pwd.equals(fileIdentifier)) {
                    encryptedFile = FileHelper.writeBinaryFile(outputFileAbsolutePath + ".cip", cipherBytes);

                } else {

                    encryptedFile = FileHelper.writeBinaryFile(outputFileAbsolutePath + ".enc", cipherBytes);
                }



                // This reduces to: the file lies under drafts, or the password differs from the
                // fixed literal, or the file's receiver is OSE. A null result from writing skips
                // storing and is returned as is.
                if(encryptedFile != null && (encryptedFile.getAbsolutePath().startsWith(FileManager.drafts.getAbsolutePath()) ||

                !encryptedFile.getAbsolutePath().startsWith(FileManager.drafts.getAbsolutePath()) && (

                    !pwd.equals("<SECRET_KEY>") ||
                     new WFFile(encryptedFile.getPath()).getReceiver().equals("OSE")))) {

                    // remember the password for the written file
                    WFFile wff = new WFFile(encryptedFile.getAbsolutePath());

                    Custom_Application.getRepoFilePassword().insert(new FilePassword(wff.getUID(), pwd));
                }

                return encryptedFile;
            }

        } catch (UnsupportedEncodingException e) {

            Log.w("Encoding Error", e.getLocalizedMessage()); e.printStackTrace(System.err);

        } catch (NoSuchAlgorithmException e) {

            Log.w("Algorithm Error", e.getLocalizedMessage()); e.printStackTrace(System.err);

        } catch (NoSuchPaddingException e) {

            Log.w("Cipher Padding Error", e.getLocalizedMessage()); e.printStackTrace(System.err);

        } catch (InvalidKeyException e) {

            Log.w("Invalid Key Error", e.getLocalizedMessage()); e.printStackTrace(System.err);

        } catch (InvalidAlgorithmParameterException e) {

            Log.w("IV Invalid Parameter", e.getLocalizedMessage()); e.printStackTrace(System.err);

        } catch (IllegalBlockSizeException e) {

            Log.w("Wrong block size", e.getLocalizedMessage()); e.printStackTrace(System.err);

        } catch (BadPaddingException e) {

            Log.w("Padding Error", e.getLocalizedMessage()); e.printStackTrace(System.err);
        }

        return null;
    }




    /**
     * Strips the trailing identifier, plus an optional CR LF after it, and writes the rest to the
     * temp folder. A missing identifier returns the input file unchanged, which callers read as a
     * wrong password.
     */
    private static File decryptFile(byte[] bytes, File inputFile) {

        byte[]      id = new byte[identifier.length];

        int         suffix = 0;

        // Example: 50 bytes ending in 13, 10 with an identifier of L bytes compare indexes 48-L to
        // 47 and keep 48-L bytes.
        if(bytes[bytes.length - 2] == 13 && bytes[bytes.length - 1] == 10) {

            // does the data end with CR LF?
            suffix = 2;
        }

        // compare the stored identifier.
        System.arraycopy(bytes, bytes.length - (id.length + suffix), id, 0, id.length);

        // identical?
        if(!Arrays.equals(id, identifier)) {

            // nope, so we have to stop here, nothing to do.
            return inputFile;
        }

        // ok, identifier found, now delete id bytes from final file to be written.
        int         size = bytes.length - (identifier.length + suffix);

        byte[]      new_data = new byte[size];

        System.arraycopy(bytes, 0, new_data, 0, size);

        // Writing decyphered data to file...
        String      fileName = inputFile.getName();

        // The output name drops the last four characters, so "note.wav.enc" becomes "note.wav".
        return FileHelper.writeBinaryFile(FileManager.temp.getAbsolutePath() + File.separator + fileName.substring(0, fileName.length()-4), new_data);
    }




    /**
     * @return the input file if no password is given or no identifier was found, null if an error occurs,
     * otherwise the file that was created containing the decrypted data.
     */
    public static File decryptAESFile(String pwd, File inputFile)  {

        File decrypted = null;

        // Any exception in this branch is printed and leaves decrypted null, so nothing is stored
        // below.
        if(Ext_Utils.isRmc(inputFile.getName())) {

			String tempFileName;

            try {

                // An identifier password, in any case, is passed on as empty, and that empty value
                // is what gets stored below.
                if(pwd.equalsIgnoreCase(fileIdentifier)) pwd = "";

				tempFileName = FileManager.temp.getAbsolutePath() + File.separator + inputFile.getName().substring(0, inputFile.getName().length() - 4);

                decrypted = RMCryptor.decrypt(inputFile.getAbsolutePath(), tempFileName, pwd);

            } catch (Exception e) { e.printStackTrace(); }

        } else {

            try {

                byte[] bytes;

                // The returned input file is never stored, because the check below compares by
                // reference.
                if(pwd == null || pwd.equals(""))  return inputFile;

                // Manipulation des Passworts für AES256
                String password = createPasswordAES256(pwd);

                // Schlüssellänge in Bit für den SecretKeySpec
                keyBits =   (password.length() == PASS_MAX_LENGTH ?  AES128 :  AES256);

                byte[] cipherBytes = FileHelper.readBinaryFile(inputFile);

                byte[] kList = GetKey(password.getBytes(StandardCharsets.UTF_8)); //konv in byte-Array


                SecretKeySpec skeySpec = new SecretKeySpec(kList, "AES");

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));

                bytes = cipher.doFinal(cipherBytes);

                // decryptFile reads identifier, so it must be cached before that call.
                generateIdentifier();

                decrypted = decryptFile(bytes, inputFile);


            } catch (UnsupportedEncodingException e) {

                Log.w("Encoding Error", e.getLocalizedMessage()); e.printStackTrace(System.err);

            } catch (NoSuchAlgorithmException e) {

                Log.w("Algorithm Error", e.getLocalizedMessage()); e.printStackTrace(System.err);

            } catch (NoSuchPaddingException e) {

                Log.w("Cipher Padding Error", e.getLocalizedMessage()); e.printStackTrace(System.err);

            } catch (InvalidKeyException e) {

                Log.w("Invalid Key Error", e.getLocalizedMessage()); e.printStackTrace(System.err);

            } catch (InvalidAlgorithmParameterException e) {

                Log.w("IV Invalid Parameter", e.getLocalizedMessage()); e.printStackTrace(System.err);

            } catch (IllegalBlockSizeException e) {

                Log.w("Wrong block size", e.getLocalizedMessage()); e.printStackTrace(System.err);

            } catch (BadPaddingException e) {

                Log.w("Padding Error", e.getLocalizedMessage()); e.printStackTrace(System.err);
            }
        }

        // remember the password for the decrypted file
        if(decrypted != null && decrypted != inputFile && WFFile.isValidFile(decrypted)
                && (!pwd.equals("<SECRET_KEY>") || new WFFile(decrypted.getPath()).getReceiver().equals("DNAPP_OSE"))) {

            // Runs only for a newly written file that WFFile accepts, and only when the password
            // differs from the fixed literal or the receiver is DNAPP_OSE.
            WFFile wff = new WFFile(decrypted.getAbsolutePath());

            Custom_Application.getRepoFilePassword().insert(new FilePassword(wff.getUID(), pwd));
        }

        return decrypted;
    }



    /**
     * Returns the text when the identifier ends the decrypted data, an empty string when it does
     * not, and null on a crypto failure. keyBits is not set here, so the key size is whatever the
     * last file call left, 256 at start.
     */
    public static String decryptAESString(String pwd, String inputStr) {

        try{

            byte[] bytes;

            // Manipulation des Passworts für AES256
            String password = createPasswordAES256(pwd);
            if (password == null) return "";

            byte[] cipherBytes = Base64.decode(inputStr, Base64.NO_WRAP);

            byte[] kList = GetKey(password.getBytes(StandardCharsets.UTF_8));//konv in byte-Array

            SecretKeySpec skeySpec = new SecretKeySpec(kList, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));

            bytes = cipher.doFinal(cipherBytes);

            generateIdentifier();

            byte[] id = new byte[identifier.length];
            // Unlike decryptFile, this allows no trailing CR LF after the identifier.
            System.arraycopy(bytes, bytes.length - identifier.length, id, 0, id.length);

            // identical?
            if(!Arrays.equals(id, identifier)) {

                // nope, so we have to stop here, nothing to do.
                return "";
            }

            // ok, identifier found, now delete id bytes from final string to be written.
            int size = bytes.length - identifier.length;

            byte[] new_data = new byte[size];
            System.arraycopy(bytes, 0, new_data, 0, new_data.length);

            return new String(new_data, StandardCharsets.UTF_8);



        } catch (UnsupportedEncodingException e) {

            Log.e("Encoding Error", e.getLocalizedMessage()); e.printStackTrace(System.err);

        } catch (NoSuchAlgorithmException e) {

            Log.e("Algorithm Error", e.getLocalizedMessage()); e.printStackTrace(System.err);

        } catch (NoSuchPaddingException e) {

            Log.e("Cipher Padding Error", e.getLocalizedMessage()); e.printStackTrace(System.err);

        } catch (InvalidKeyException e) {

            Log.e("Invalid Key Error", e.getLocalizedMessage()); e.printStackTrace(System.err);

        } catch (InvalidAlgorithmParameterException e) {

            Log.e("IV Invalid Parameter", e.getLocalizedMessage()); e.printStackTrace(System.err);

        } catch (IllegalBlockSizeException e) {

            Log.e("Wrong block size", e.getLocalizedMessage()); e.printStackTrace(System.err);

        } catch (BadPaddingException e) {

            Log.e("Padding Error", e.getLocalizedMessage()); e.printStackTrace(System.err);
        }

        return null;
    }





    // *************************************************************************************************************************
    // **** static helper methods ***********************************************************************************************
    public static boolean pwdObjectValid(EditText container) {

        // A null container counts as invalid instead of throwing.
        if(container != null && pwdValid(container.getText().toString())) {

            return true;
        }
        return false;
    }



    public static boolean pwdValid(String pwd) {

        // Only the minimum length is enforced; a null argument throws NullPointerException.
        if(!pwd.equals("") && pwd.length() >= PASS_MIN_LENGTH) {

            return true;
        }
        return false;
    }

}
