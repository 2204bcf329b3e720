/*
 * Stand-in for PDFTron (com.pdftron.pdf.config.ToolManagerBuilder): builds the ToolManager of a
 * PDFViewCtrl. The options are kept on the builder; the stand-in ToolManager has no ink, toolbar,
 * annotation copy, page indicator or quick menu for them to change.
 */
package com.pdftron.pdf.config;

import android.app.Activity;

import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.tools.ToolManager;

public class ToolManagerBuilder {

    private boolean mEditInk;
    private boolean mOpenToolbar;
    private boolean mBuildInPageIndicator;
    private boolean mCopyAnnot;
    private boolean mDisableQuickMenu;

    public static ToolManagerBuilder from() {
        return new ToolManagerBuilder();
    }

    public ToolManagerBuilder setEditInk(boolean editInk) {
        mEditInk = editInk;
        return this;
    }

    public ToolManagerBuilder setOpenToolbar(boolean openToolbar) {
        mOpenToolbar = openToolbar;
        return this;
    }

    public ToolManagerBuilder setBuildInPageIndicator(boolean buildInPageIndicator) {
        mBuildInPageIndicator = buildInPageIndicator;
        return this;
    }

    public ToolManagerBuilder setCopyAnnot(boolean copyAnnot) {
        mCopyAnnot = copyAnnot;
        return this;
    }

    public ToolManagerBuilder setDisableQuickMenu(boolean disableQuickMenu) {
        mDisableQuickMenu = disableQuickMenu;
        return this;
    }

    public ToolManager build(Activity activity, PDFViewCtrl pdfViewCtrl) {
        return new ToolManager(pdfViewCtrl);
    }
}
