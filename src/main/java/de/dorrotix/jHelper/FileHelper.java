package de.dorrotix.jHelper;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * Static file utilities. Most methods log errors and return null, false or "" instead of throwing.
 */
public class FileHelper {

    /**
     * FILE and DIR select what create makes. INFINITE disables the depth limit when listing.
     */
    public static final int FILE = 0;
    public static final int DIR = 1;
    public static final int INFINITE = -1;

    private static File temp;

    public static File getTempDir() {
        return temp;
    }
    /**
     * The directory must already exist; it is not created. temp stays null until a call succeeds.
     */
    public static void setTempDirPath(File path) throws FileNotFoundException {
        if (!path.exists()) throw new FileNotFoundException();
        FileHelper.temp = path;
    }

    public static void setTempDirPath(String path) throws FileNotFoundException {
        setTempDirPath(new File(path));
    }

    public static String getTempDirPath() {
        return FileHelper.temp.getAbsolutePath();
    }

    /**
     * Writes the given String to the given destination file.
     *
     * @param data String to write
     * @param outF Destination file
     */
    public static void writeToFile(String data, File outF) {
        try (OutputStream o = new FileOutputStream(outF)) {
            // Uses the platform default charset and overwrites any existing content.
            OutputStreamWriter writer = new OutputStreamWriter(o);
            writer.write(data);
            writer.close();
        } catch (IOException e) {
            Logger.log("writeToFile: ", e);
        }
    }

    /**
     * Reads from the given file and returns the trimmed result, with lines joined by "\n".
     *
     * @param inF File to read from
     * @return File as String
     */
    public static String readFromFile(File inF) {
        String s = "";
        try (InputStream iS = new FileInputStream(inF)) {
            InputStreamReader ISR = new InputStreamReader(iS);
            BufferedReader br = new BufferedReader(ISR);
            StringBuilder sb = new StringBuilder();
            // Each line gets "\n", then the whole result is trimmed, so leading and trailing blank
            // lines and spaces are lost. Returns "" on error.
            while ((s = br.readLine()) != null) {
                sb.append(s);
                sb.append("\n");
            }

            iS.close();
            return sb.toString().trim();
        } catch (IOException e) {
            Logger.log("readFromFile: ", e);
            return "";
        }
    }

    /**
     * Writes the given binary data to the given file location.
     *
     * @param location File location
     * @param data     Binary data
     */
    public static File writeBinaryFile(String location, byte[] data) {
        File f = new File(location);
        try (FileOutputStream fos = new FileOutputStream(f)) {
            fos.write(data);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            Logger.log("writeBinaryFile: ", e);
            return null;
        }
        return f;
    }

    /**
     * Read the File to binary data
     * @param file to read
     */
    public static byte[] readBinaryFile(File file) {
        // The buffer is sized from the length at call time, cast to int. A missing file reports
        // length 0, then opening throws and null is returned.
        byte[] data = new byte[(int) file.length()];
        try (InputStream input = new FileInputStream(file)) {
            input.read(data);
            input.close();
        } catch (IOException e) {
            Logger.log("readBinaryFile: ", e);
            e.printStackTrace();
            return null;
        }
        return data;
    }

    /**
     * Creates a file or directory depending on the given TYPE at the given location.
     *
     * @param location File or directory location
     * @param TYPE     FILE or DIR
     * @return Created file
     */
    public static File create(String location, int TYPE) {
        // An existing path is returned unchanged, even if it is a file where DIR was asked for.
        // The mkdirs result is not checked.
        File f = new File(location);
        if (!f.exists()) {
            if (TYPE == DIR) f.mkdirs();
            else {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    Logger.log("create: ", e);
                    return null;
                }
            }
        }
        return f;
    }

    /**
     * Move the file to a new location
     *
     * @param oldLocation Old absolute path
     * @param newLocation New absolute path
     */
    public static File move(String oldLocation, String newLocation) {
        File oldFile = new File(oldLocation);
        File newFile = new File(newLocation);
        // The same-path check comes first; otherwise deleting the target would delete the source.
        if (oldFile.equals(newFile)) return newFile;
        if (newFile.exists()) delete(newFile);
        // newFile is returned whether or not the rename succeeded.
        oldFile.renameTo(newFile);
        return newFile;
    }

    /**
     * Deletes the file or directory
     *
     * @param file File/Directory to delete
     */
    public static boolean delete(File file) {
        // Children are deleted before their directory. The first failure stops the walk and leaves
        // a partial tree.
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children == null) return false;
            for (String child : children)
                if (!delete(new File(file, child)))
                    return false;
        }
        return file.delete();
    }

    /**
     * Copy the file to a new location
     *
     * @param src   Old absolute path
     * @param dest  New absolute path
     */
    public static File copy(String src, String dest) {
        File from = null;
        File to = null;
        try {
            from = new File(src);
            to = new File(dest);

            // Returning early here keeps forceDelete from removing the source before it is copied.
            if (from.equals(to)) return to;
            if (to.exists()) FileUtils.forceDelete(to);
            FileUtils.copyFile(from, to);
        } catch (IOException e) {
            Logger.log("copy: ", e);
            return null;
        }
        return to;
    }

    /**
     * Ends with, contains and starts with - methods ignoring cases
     */
    public static boolean endsWithIgnoreCase(String source, String extension) {
        return source.toLowerCase(Locale.ROOT).endsWith(extension.toLowerCase(Locale.ROOT));
    }

    public static boolean containsIgnoreCase(String source, String part) {
        return source.toLowerCase(Locale.getDefault()).contains(part.toLowerCase(Locale.getDefault()));
    }

    public static boolean startsWithIgnoreCase(String source, String prefix) {
        return source.toLowerCase(Locale.getDefault()).startsWith(prefix.toLowerCase(Locale.getDefault()));
    }

    /**
     * Replaces the first occurrence of sub, ignoring case
     */
    public static String replaceIgnoreCase (String source, String sub, String replacement) {

        // The index is found in the lowercased text but applied to the original. ("Report.PDF",
        // ".pdf", ".txt") gives "Report.txt".
        int index = source.toLowerCase(Locale.getDefault()).indexOf(sub.toLowerCase(Locale.getDefault()));

        if (index != -1) {
            if (index == 0) {
                return replacement + source.substring(sub.length());
            } else {
                return source.substring(0, index) + replacement + source.substring(index + sub.length());
            }
        }
        return source;
    }

    public static File copyInputStreamToFile(InputStream in, File newFile) {
        try (InputStream source = in;
             // write the inputStream to a FileOutputStream
             OutputStream out = new FileOutputStream(newFile)) {

            int read = 0;
            byte[] bytes = new byte[1024];

            // The loop stops when read returns 0 or -1. Both streams, including the caller's
            // input, are closed.
            while ((read = in.read(bytes)) > 0) {
                out.write(bytes, 0, read);
            }

            out.close();
            in.close();
            return newFile;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decode the input stream to the specified file
     *
     * @param is      InputStream from the file
     * @param newFile Location where the file should be created at
     */

    public static boolean decode(InputStream is, File newFile) {
        // Copies bytes unchanged. The input stream is left open for the caller.
        try (FileOutputStream os = new FileOutputStream(newFile)) {
            int bytes_read = 0;
            byte[] buffer = new byte[1024];
            while ((bytes_read = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytes_read);
            }
            os.close();
            return true;
        } catch (IOException e) {
            Logger.log("File decode failed: ", e);
            return false;
        }
    }

    /**
     * Compresses the bitmap as JPEG into the given file path
     * @return File
     */
    public static File bitmapToFileConverter(Bitmap bmp, String file_path, int quality)
    {
        FileOutputStream fileOutputStream = null;
        boolean isStored = false;
        try
        {
            fileOutputStream = new FileOutputStream(file_path);
            // quality follows Bitmap.compress, 0 to 100. Any exception leaves isStored false, so
            // null is returned.
            isStored = bmp.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        }

        catch (Exception e)
        {
            e.printStackTrace();
            if (fileOutputStream != null) try { fileOutputStream.close(); } catch (IOException ignored) { }
        }

        if (isStored)
        {
            return create(file_path, FILE);
        }
        else
        {
            return null;
        }
    }

    /**
     * Check if the File name is encrypted
     * @param file file to check
     */
    public static boolean isEncrypted(File file) {
        return isEncrypted(file.getName());
    }

    /**
     * Check if the File name is encrypted
     * @param fileName file to check
     */
    public static boolean isEncrypted(String fileName) {
        // A name counts as encrypted if it ends in .enc, .dec, .cip or .rmc, ignoring case.
        return ExtensionHelper.isEnc(fileName) || ExtensionHelper.isDec(fileName) || ExtensionHelper.isCip(fileName) || ExtensionHelper.isRmc(fileName);
    }

    /**
     * Replace all Encryption File extensions
     * @param name name from the File
     */
    public static String replaceEncryptExt(String name) {
        // Only .cip, .enc and .rmc are stripped, not .dec. Both the suffix test and the replace
        // ignore case, and every occurrence is removed. "a.enc.x.enc" gives "a.x", and
        // "A.ENC" gives "A".
        if (FileHelper.endsWithIgnoreCase(name, ExtensionHelper.CIP_EXT)) {
            name = name.replaceAll("(?i)" + Pattern.quote(ExtensionHelper.CIP_EXT), Matcher.quoteReplacement(ExtensionHelper.NO_EXT));
        } else if (FileHelper.endsWithIgnoreCase(name, ExtensionHelper.ENC_EXT)) {
            name = name.replaceAll("(?i)" + Pattern.quote(ExtensionHelper.ENC_EXT), Matcher.quoteReplacement(ExtensionHelper.NO_EXT));
        } else if (FileHelper.endsWithIgnoreCase(name, ExtensionHelper.RMC_EXT)) {
            name = name.replaceAll("(?i)" + Pattern.quote(ExtensionHelper.RMC_EXT), Matcher.quoteReplacement(ExtensionHelper.NO_EXT));
        }
        return name;
    }

    /**
     *
     * list all files recursive with optional max Depth
     * @param folder folder to iterate
     * @param filter to filter files
     * @param maxDepth maximum folder depth for works
     * @return array list
     */
    public static ArrayList<File> listFilesRecursive(File folder, FileFilter filter, int maxDepth) {

        // Turns the relative maxDepth into an absolute limit by adding the folder's depth below
        // external storage. For "/storage/emulated/0/Docs/A" the depth is 2, so maxDepth 1 gives a
        // limit of 3. Files in A and in its direct subfolders are listed.
        int depthLimit = maxDepth;
        if (maxDepth != INFINITE) {
            depthLimit += additionalDepth(folder);
        }
        return recursiveFileListing(folder, filter, depthLimit);
    }

    /**
     * calculate additional depth
     * @param folder folder to iterate
     * @return depth
     */
    private static int additionalDepth(File folder) {
        // "/Docs/A" splits into ["", "Docs", "A"], so the depth is 3 - 1 = 2. The storage root
        // itself gives 0.
        return folder.getAbsolutePath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(),"").split(File.separator).length -1;
    }

    /**
     *
     * iterate and get all files
     * @param folder folder to iterate
     * @param filter to filter files
     * @param maxDepth maximum folder depth for works
     * @return array list
     */
    private static ArrayList<File> recursiveFileListing(File folder, FileFilter filter, int maxDepth) {
        ArrayList<File> result = new ArrayList<>();
        int depth = 0;
        if (maxDepth != INFINITE) {
            depth = folder.getAbsolutePath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(),"").split(File.separator).length -1;
        }

        File[] list;
        // The filter is applied to directories too, so it must accept directories for recursion to
        // reach them.
        if(filter != null) {
           list = folder.listFiles(filter);
        } else {
           list =  folder.listFiles();
        }

        for (int i = 0; list != null && i < list.length; i++) {
            File child = new File(folder.getAbsolutePath(), list[i].getName());
            if (child.isFile()) {
                result.add(child);
            } else if (child.isDirectory()) {
                // Directories whose contents cannot be listed are skipped.
                if (child.listFiles() != null) {
                    if (depth < maxDepth || maxDepth == INFINITE) {
                        result.addAll(recursiveFileListing(child, filter, maxDepth));
                    }
                }
            }
        }
        return result;
    }

    public static String getFileSizeString (long sizeInBytes) {
        // The size is scaled by 100 so integer division still keeps two decimals. Below 10240
        // bytes the result is in KB: 1536 gives "1.50 KB". Above that it is in MB, truncated:
        // 20480 gives "0.01 MB".
        long size = sizeInBytes * 100;
        if (size < 1024 * 100 * 100) {
            return String.format(Locale.US,"%.02f", ((size / 1024) / 100f)) + " KB";
        } else {
            return String.format(Locale.US,"%.02f", ((size / 1024) / 1024) / 100f) + " MB";
        }
    }

}
