/*
 * Stand-in for PDFTron (com.pdftron.pdf.utils.AppUtils): the stand-in has no native PDF library to
 * initialize and its PDFViewCtrl needs no set-up, so both calls only log.
 */
package com.pdftron.pdf.utils;

import android.content.Context;
import android.util.Log;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFViewCtrl;

public class AppUtils {

    private static final String TAG = "AppUtils";

    public static void initializePDFNetApplication(Context context) {
        Log.d(TAG, "PDF stand-in: nothing to initialize");
    }

    public static void setupPDFViewCtrl(PDFViewCtrl pdfViewCtrl) throws PDFNetException {
        Log.d(TAG, "PDF stand-in: the view needs no set-up");
    }
}
