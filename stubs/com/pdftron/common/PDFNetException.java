/*
 * Stand-in for PDFTron (com.pdftron.common.PDFNetException): the checked exception of the PDF
 * stand-in (a file that cannot be opened, a conversion this build cannot do).
 */
package com.pdftron.common;

public class PDFNetException extends Exception {

    public PDFNetException(String message) {
        super(message);
    }

    public PDFNetException(String message, Throwable cause) {
        super(message, cause);
    }
}
