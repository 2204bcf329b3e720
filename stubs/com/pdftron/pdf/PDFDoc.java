/*
 * Stand-in for PDFTron (com.pdftron.pdf.PDFDoc): a PDF document over a file. The stand-in neither
 * parses nor edits the document: save copies the file, and an encrypted document (one with an
 * /Encrypt dictionary) cannot be opened, as there is no security handler to decrypt it.
 */
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;
import com.pdftron.sdf.SDFDoc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class PDFDoc {

    private File mFile;

    /** An empty document, to be filled by Convert. */
    public PDFDoc() {
    }

    public PDFDoc(String path) throws PDFNetException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new PDFNetException("Unable to open " + path);
        }
        mFile = file;
    }

    File getFile() {
        return mFile;
    }

    void setFile(File file) {
        mFile = file;
    }

    /** True when the document needs no password; false for an encrypted document. */
    public boolean initSecurityHandler() throws PDFNetException {
        return mFile != null && !isEncrypted(mFile);
    }

    /** The stand-in has no standard security handler: an encrypted document stays closed. */
    public boolean initStdSecurityHandler(String password) throws PDFNetException {
        return initSecurityHandler();
    }

    /** Releases the document; its file stays where it is. */
    public void close() throws PDFNetException {
        mFile = null;
    }

    /** Writes the document to path (a copy of its file). */
    public void save(String path, SDFDoc.SaveMode mode, Object progress) throws PDFNetException {
        if (mFile == null) {
            throw new PDFNetException("The document is empty");
        }
        try (InputStream in = new FileInputStream(mFile)) {
            copy(in, new File(path));
        } catch (IOException e) {
            throw new PDFNetException("Unable to save " + path, e);
        }
    }

    private static boolean isEncrypted(File file) throws PDFNetException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[65536];
            String tail = "";
            for (int n; (n = in.read(buffer)) > 0; ) {
                String chunk = tail + new String(buffer, 0, n, StandardCharsets.ISO_8859_1);
                if (chunk.contains("/Encrypt")) {
                    return true;
                }
                tail = chunk.substring(Math.max(0, chunk.length() - 8));
            }
            return false;
        } catch (IOException e) {
            throw new PDFNetException("Unable to read " + file, e);
        }
    }

    static void copy(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** True when the stream starts like a PDF file ("%PDF-"). */
    static boolean isPdf(InputStream in) throws IOException {
        byte[] head = new byte[5];
        int n = 0;
        for (int r; n < head.length && (r = in.read(head, n, head.length - n)) > 0; ) {
            n += r;
        }
        return n == 5 && new String(head, StandardCharsets.ISO_8859_1).equals("%PDF-");
    }
}
