/*
 * Stand-in for PDFTron (com.pdftron.pdf.PDFViewCtrl): a plain view that shows the first page of the
 * open document, drawn by Android's PdfRenderer and scaled to the view's width (nothing is drawn
 * where PdfRenderer cannot open the file or is missing, as under a host without it). Touches go
 * to the ToolManager built on it.
 */
package com.pdftron.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.tools.ToolManager;

import java.io.IOException;

public class PDFViewCtrl extends View {

    public enum PagePresentationMode {
        SINGLE, SINGLE_CONT
    }

    /** What the touch that ends with onUp was doing. */
    public enum PriorEventMode {
        OTHER, PAN
    }

    private static final String TAG = "PDFViewCtrl";
    private static final int MAX_BITMAP_WIDTH = 2048;

    private PDFDoc mDoc;
    private Bitmap mPage;
    private PagePresentationMode mPresentationMode = PagePresentationMode.SINGLE_CONT;
    private ToolManager mToolManager;

    public PDFViewCtrl(Context context) {
        super(context);
    }

    public PDFViewCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDFViewCtrl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDoc(PDFDoc doc) throws PDFNetException {
        mDoc = doc;
        mPage = renderFirstPage(doc);
        invalidate();
    }

    public PDFDoc getDoc() {
        return mDoc;
    }

    /**
     * The mode is stored but never read: only page one is drawn, scaled to the view's width,
     * whereas PDFTron's view lays its pages out by this mode.
     */
    public void setPagePresentationMode(PagePresentationMode mode) {
        mPresentationMode = mode;
    }

    /** Called by the ToolManager built on this view. */
    public void setToolManager(ToolManager toolManager) {
        mToolManager = toolManager;
    }

    /**
     * Only page one is ever rendered, at twice its size in points but at most 2048 px wide; for
     * example, a 595 by 842 page gives a 1190 by 1684 bitmap.
     */
    private static Bitmap renderFirstPage(PDFDoc doc) {
        if (doc == null || doc.getFile() == null) {
            return null;
        }
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(doc.getFile(), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            if (renderer.getPageCount() == 0) {
                return null;
            }
            try (PdfRenderer.Page page = renderer.openPage(0)) {
                int width = Math.min(MAX_BITMAP_WIDTH, page.getWidth() * 2);
                int height = Math.max(1, page.getHeight() * width / Math.max(1, page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                return bitmap;
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            Log.w(TAG, "page 1 of " + doc.getFile() + " cannot be drawn", e);
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPage != null && getWidth() > 0) {
            float scale = (float) getWidth() / mPage.getWidth();
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            canvas.drawBitmap(mPage, matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mToolManager != null && mToolManager.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mToolManager != null) {
            mToolManager.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
