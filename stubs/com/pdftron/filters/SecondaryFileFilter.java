/*
 * Stand-in for PDFTron (com.pdftron.filters.SecondaryFileFilter): a document behind a content Uri,
 * read through the ContentResolver.
 */
package com.pdftron.filters;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class SecondaryFileFilter {

    private final Context mContext;
    private final Uri mUri;

    /** Throws FileNotFoundException when the Uri cannot be opened. */
    public SecondaryFileFilter(Context context, Uri uri) throws FileNotFoundException {
        mContext = context;
        mUri = uri;
        try {
            mContext.getContentResolver().openInputStream(uri).close();
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw new FileNotFoundException(uri + ": " + e.getMessage());
        }
    }

    public InputStream getInputStream() throws FileNotFoundException {
        return mContext.getContentResolver().openInputStream(mUri);
    }
}
