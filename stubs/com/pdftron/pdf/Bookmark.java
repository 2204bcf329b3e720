/*
 * Stand-in for PDFTron (com.pdftron.pdf.Bookmark): an entry of a document's bookmark list or outline,
 * shown by its title.
 */
package com.pdftron.pdf;

public class Bookmark {

    private final String mTitle;

    public Bookmark(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return mTitle;
    }
}
