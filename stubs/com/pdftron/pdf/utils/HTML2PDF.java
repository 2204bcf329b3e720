/*
 * Stand-in for PDFTron (com.pdftron.pdf.utils.HTML2PDF): the stand-in has no HTML renderer and
 * loads nothing, so fromUrl writes a plain one-page PDF (Android's PdfDocument, A4) that shows
 * the page's title (its host) and address into outputFolder/outputName and reports
 * onConversionFinished to its listener (on the main thread); onConversionFailed if it cannot
 * be written.
 */
package com.pdftron.pdf.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class HTML2PDF {

    public interface HTML2PDFListener {
        void onConversionFinished(String pdfOutput, boolean isComplete);

        void onConversionFailed(String error);
    }

    public static void fromUrl(Context context, String url, Uri outputFolder, String outputName, final HTML2PDFListener listener) {
        final File out = new File(outputFolder.getPath(), outputName);
        String error = null;
        PdfDocument doc = new PdfDocument();
        try (OutputStream os = new FileOutputStream(out)) {
            PdfDocument.Page page = doc.startPage(new PdfDocument.PageInfo.Builder(595, 842, 1).create());
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(18);
            String title = url == null ? null : Uri.parse(url).getHost();
            page.getCanvas().drawText(title == null ? "" : title, 40, 60, paint);
            paint.setTextSize(10);
            page.getCanvas().drawText(url == null ? "" : url, 40, 90, paint);
            doc.finishPage(page);
            doc.writeTo(os);
        } catch (IOException | RuntimeException e) {
            error = String.valueOf(e.getMessage());
        } finally {
            doc.close();
        }
        final String failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    listener.onConversionFinished(out.getAbsolutePath(), true);
                } else {
                    listener.onConversionFailed(failure);
                }
            }
        });
    }
}
