/*
 * Stand-in for PDFTron (com.pdftron.pdf.ConversionOptions): options of Convert.officeToPdf; the stand-in
 * has none (callers pass null).
 */
package com.pdftron.pdf;

public class ConversionOptions {
}
