/*
 * Stand-in for PDFTron (com.pdftron.pdf.Convert): the stand-in has no office renderer. A source that
 * already is a PDF is taken over as it is; any other document makes officeToPdf throw a
 * PDFNetException saying the conversion is not available.
 */
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;
import com.pdftron.filters.SecondaryFileFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Convert {

    public static void officeToPdf(PDFDoc doc, String path, ConversionOptions options) throws PDFNetException {
        File file = new File(path);
        try (InputStream in = new FileInputStream(file)) {
            if (!PDFDoc.isPdf(in)) {
                throw notAvailable(file.getName());
            }
        } catch (IOException e) {
            throw new PDFNetException("Unable to open " + path, e);
        }
        doc.setFile(file);
    }

    public static void officeToPdf(PDFDoc doc, SecondaryFileFilter filter, ConversionOptions options) throws PDFNetException {
        try {
            try (InputStream in = filter.getInputStream()) {
                if (!PDFDoc.isPdf(in)) {
                    throw notAvailable("the document");
                }
            }
            File copy = File.createTempFile("convert", ".pdf");
            try (InputStream in = filter.getInputStream()) {
                PDFDoc.copy(in, copy);
            }
            copy.deleteOnExit();
            doc.setFile(copy);
        } catch (IOException e) {
            throw new PDFNetException("Unable to read the document", e);
        }
    }

    private static PDFNetException notAvailable(String name) {
        return new PDFNetException("Conversion of " + name + " to PDF is not available in this build");
    }
}
