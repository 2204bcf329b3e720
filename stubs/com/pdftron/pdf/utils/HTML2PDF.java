/*
 * Stand-in for PDFTron (com.pdftron.pdf.utils.HTML2PDF): the stand-in has no HTML renderer, so
 * fromUrl reports onConversionFailed to its listener (on the main thread) and writes no file.
 */
package com.pdftron.pdf.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class HTML2PDF {

    public interface HTML2PDFListener {
        void onConversionFinished(String pdfOutput, boolean isComplete);

        void onConversionFailed(String error);
    }

    public static void fromUrl(Context context, String url, Uri outputFolder, String outputName, final HTML2PDFListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConversionFailed("HTML to PDF conversion is not available in this build");
            }
        });
    }
}
