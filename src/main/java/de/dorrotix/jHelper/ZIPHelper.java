/*
 * Packs a list of files into one zip archive, and extracts a zip archive into a directory. zip
 * streams each file through a shared 4096-byte buffer into its own entry, while unzip copies each
 * entry byte by byte. unzip resolves each entry's canonical path first and stops with an
 * IOException at the first entry outside the destination; entries already extracted stay on disk.
 */
package de.dorrotix.jHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZIPHelper {

    /**
     * Size of the copy buffer in zip and of the BufferedInputStream wrapped around each source
     * file.
     */
    public static final int BUFFER_SIZE = 4096;

    /**
     * Writes the files into a new zip archive, replacing destZipFile. If two files share a name a java.util.zip.ZipException will be thrown.
     */
    public static void zip(ArrayList<File> files, File destZipFile) throws IOException {
        // FileOutputStream truncates destZipFile, so the archive is always built from scratch.
        ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destZipFile)));
        try {
            byte data[] = new byte[BUFFER_SIZE];
            for (File file : files) {
                FileInputStream inFile = new FileInputStream(file);
                BufferedInputStream inBuffer = new BufferedInputStream(inFile, BUFFER_SIZE);
                try {
                    // Only the file name is kept, so directory structure is
                    // flattened.
                    ZipEntry entry = new ZipEntry(file.getName());
                    // Starting a new entry closes the previous one, so no explicit closeEntry is
                    // needed here.
                    zipOut.putNextEntry(entry);
                    int count;
                    while ((count = inBuffer.read(data, 0, BUFFER_SIZE)) != -1) {
                        zipOut.write(data, 0, count);
                    }
                } finally {
                    // Closing the buffered stream also closes its FileInputStream.
                    inBuffer.close();
                }
            }
        } finally {
            // Closing finishes the archive by writing its central directory, and closes the file
            // stream underneath.
            zipOut.close();
        }
    }

    /**
     * Unzip a zip archive to a destination directory.
     */
    public static void unzip(String zipPath, String destPath) throws IOException {
        File dirDest = new File(destPath);
        // Missing destination directories are created before the canonical path is taken.
        if (!dirDest.isDirectory()) {
            dirDest.mkdirs();
        }
        // getCanonicalPath resolves "." and ".." segments and symbolic links, so the check below
        // compares real locations.
        String canonicalDest = dirDest.getCanonicalPath();
        // The trailing separator stops a sibling such as /d/outside from matching the prefix of
        // /d/out.
        String canonicalDestPrefix = canonicalDest.endsWith(File.separator) ? canonicalDest : canonicalDest + File.separator;
        // Entry names are joined to the raw destPath; an empty destPath leaves them relative to
        // the working directory.
        String basePath = destPath.isEmpty() || destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
        ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipPath));
        try {
            for (ZipEntry entry; (entry = zipIn.getNextEntry()) != null; ) {
                String fullPath = basePath + entry.getName();
                // reject entries that would be written outside the destination
                String canonicalEntry = new File(fullPath).getCanonicalPath();
                // With destination /d/out, an entry named ../x.txt resolves to /d/x.txt, fails
                // both tests and aborts extraction.
                if (!canonicalEntry.equals(canonicalDest) && !canonicalEntry.startsWith(canonicalDestPrefix)) {
                    throw new IOException("Zip entry outside of target directory: " + entry.getName());
                }
                // Directory entries only create their directory and write no file.
                if (entry.isDirectory()) {
                    File dir = new File(fullPath);
                    if (!dir.isDirectory()) {
                        dir.mkdirs();
                    }
                    continue;
                }
                // Existing files are overwritten. Missing parent directories are created.
                File parent = new File(fullPath).getParentFile();
                if (parent != null && !parent.isDirectory()) {
                    parent.mkdirs();
                }
                FileOutputStream fileOut = new FileOutputStream(fullPath, false);
                try {
                    // read on ZipInputStream returns -1 at the end of the current entry, not of
                    // the archive, so this loop copies exactly one entry.
                    for (int c = zipIn.read(); c != -1; c = zipIn.read()) {
                        fileOut.write(c);
                    }
                    // closeEntry positions the stream for the next getNextEntry call.
                    zipIn.closeEntry();
                } finally {
                    fileOut.close();
                }
            }
        } finally {
            zipIn.close();
        }
    }

}
