package de.dorrotix.dictanet_1.components.gallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

public class Gallery_Utils {

    /**
     * The file path of a picked picture: the file itself for a file uri, else the provider's data
     * column, or its display name where the provider gives no path.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column < 0 || cursor.getString(column) == null)
                    column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (column >= 0 && cursor.getString(column) != null)
                    return cursor.getString(column);
            }
        }
        return uri.getPath();
    }
}
