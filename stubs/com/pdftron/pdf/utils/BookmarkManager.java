/*
 * Stand-in for PDFTron (com.pdftron.pdf.utils.BookmarkManager): the user bookmarks kept in a document.
 * The stand-in reads no document structure, so a document has none.
 */
package com.pdftron.pdf.utils;

import com.pdftron.pdf.Bookmark;
import com.pdftron.pdf.PDFDoc;

import java.util.ArrayList;

public class BookmarkManager {

    public static ArrayList<Bookmark> getBookmarkList(PDFDoc pdfDoc, Bookmark firstSibling) {
        return new ArrayList<>();
    }
}
