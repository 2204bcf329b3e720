/*
 * Shows a document in a PDFTron PDFViewCtrl page inside the parent Viewer. onCreateView inflates
 * the layout and sets up the control. Every onResume registers the parent as callback, shows the
 * loading view and calls initValues, which takes the item from the arguments if needed and calls
 * loadData. loadData opens the decoded copy when there is one and converts non-PDF files into a
 * PDF saved beside them. It then tries the item's password if the document needs one and installs
 * a tool manager whose listener forwards touches to the parent. getBookmarks and showOutlineDialog
 * work on the loaded document for outline navigation.
 */
package de.dorrotix.viewer.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pdftron.common.PDFNetException;
import com.pdftron.filters.SecondaryFileFilter;
import com.pdftron.pdf.Bookmark;
import com.pdftron.pdf.ConversionOptions;
import com.pdftron.pdf.Convert;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.config.ToolManagerBuilder;
import com.pdftron.pdf.controls.OutlineDialogFragment;
import com.pdftron.pdf.tools.ToolManager;
import com.pdftron.pdf.utils.AppUtils;
import com.pdftron.pdf.utils.BookmarkManager;
import com.pdftron.sdf.SDFDoc;

import de.dorrotix.viewer.R;
import de.dorrotix.viewer.Viewer;
import de.dorrotix.viewer.beans.Dummy_Item;
import de.dorrotix.viewer.utils.Ext_Utils;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class PDFTronFragment extends Viewer_Fragment {

    /**
     * Used as the title of the error dialog in loadData.
     */
    public static final String TAG = PDFTronFragment.class.getName();

    private PDFViewCtrl mPdfViewCtrl;

    private RelativeLayout home_screen;

    /**
     * Stores the item, start page and temp flag in the arguments; initValues reads back only the
     * item.
     */
    public static PDFTronFragment newInstance(Dummy_Item item, int act_page, boolean temp) {

        PDFTronFragment fragment = new PDFTronFragment();
        Bundle args = new Bundle();

        args.putParcelable(ITEM_TO_OPEN, item);
        args.putInt(ACT_PAGE, act_page);
        args.putBoolean(TEMP_FILE, temp);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        home_screen = (RelativeLayout) inflater.inflate (R.layout.pdftron_fragment, container, false);

        mPdfViewCtrl = home_screen.findViewById (R.id.pdfviewctrl);
        // The inherited loading view; onResume shows it and the end of loadData hides it.
        loading = home_screen.findViewById (R.id.pdf_view_status);

        try {
            AppUtils.setupPDFViewCtrl(mPdfViewCtrl);
        } catch (PDFNetException e) {
            // do nothing.
        }

        return home_screen;
    }

    /**
     * Loads the item, taking it from the arguments if it isn't set yet.
     * Without arguments the fragment removes itself.
     */
    protected void initValues () {
        // An item that is already set is loaded again, so every resume reopens the document.
        if (itemToOpen != null) {
            loadData();
        } else if (getArguments() != null) {
            Bundle arg = getArguments();

            itemToOpen = arg.getParcelable(ITEM_TO_OPEN);

            loadData();
        } else {
            // With neither an item nor arguments there is nothing to show, so the fragment takes
            // itself out.
            remove(getFragmentManager());
        }
    }

    /**
     * Opens the item as PDF, converting office documents to PDF first.
     */
    public void loadData () {

        PDFDoc pdfDoc;

        if (itemToOpen != null) {

            String file;

            // The decoded copy is preferred, so encrypted items open their plain content.
            if (itemToOpen.getDecPath() != null) {
                file = itemToOpen.getDecPath();
            } else {
                file = itemToOpen.getFilePath();
            }

            try
            {

                // Öffne das pdf Dokument
                if (Ext_Utils.isPDF(file.replace(".dec", ""))) {
                    pdfDoc = new PDFDoc(file);
                } else {
                    // Wandle das Office Dokument in ein PDF Dokument um
                    String filePDF = file.substring(0, file.lastIndexOf(".")) + ".pdf";
                    // A plain path parsed as a Uri has no scheme, so convertOfficeUri takes its
                    // file-path branch here.
                    convertOfficeUri(Uri.parse(file), filePDF, null);

                    // Öffne das pdf Dokument
                    pdfDoc = new PDFDoc(filePDF);
                }

                pdfDoc.initSecurityHandler();

                // When the default security handler can't open the document, the standard handler
                // is tried with the item's password; items restored from a Parcel have a null
                // password.
                if (!pdfDoc.initSecurityHandler()) {
                    pdfDoc.initStdSecurityHandler(itemToOpen.getPassword());
                }

                // Show it in the PDFViewCtrl
                mPdfViewCtrl.setDoc (pdfDoc);

                // ============================================================
                // Configure PDFViewCtrl

                mPdfViewCtrl.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.SINGLE_CONT);
                // ============================================================

                ToolManagerBuilder.from()
                        .setEditInk(false)
                        .setOpenToolbar(false)              // nicht das Toolbar vor dem Laden öffnen
                        .setBuildInPageIndicator (true)     // Seitenindikator wird als Default verwendet
                        .setCopyAnnot(false)
                        .setDisableQuickMenu(true)
                        .build (getActivity(), mPdfViewCtrl)
                        .setPreToolManagerListener(new ToolManager.PreToolManagerListener() {
                            @Override
                            public boolean onKeyUp(int keyCode, KeyEvent event) {
                                return false;
                            }

                            @Override
                            public boolean onSingleTapConfirmed(MotionEvent e) {
                                return false;
                            }

                            @Override
                            public boolean onDoubleTap(MotionEvent e) {
                                return false;
                            }

                            // Every handler in this listener returns false; only onDown, onUp and
                            // onMove pass the event to the parent's onTouch.
                            @Override
                            public boolean onDown(MotionEvent e) {
                                if (_callback != null) {
                                    _callback.onTouch(itemToOpen, mPdfViewCtrl, e);
                                }
                                return false;
                            }

                            @Override
                            public boolean onUp(MotionEvent e, PDFViewCtrl.PriorEventMode priorEventMode) {
                                if (_callback != null) {
                                    _callback.onTouch(itemToOpen, mPdfViewCtrl, e);
                                }
                                return false;
                            }

                            @Override
                            public boolean onScaleBegin(float x, float y) {
                                return false;
                            }

                            @Override
                            public boolean onScale(float scaleFactor, float previousScaleFactor) {
                                return false;
                            }

                            @Override
                            public boolean onScaleEnd(float scaleFactor, float previousScaleFactor) {
                                return false;
                            }

                            @Override
                            public boolean onLongPress(MotionEvent e) {
                                return false;
                            }

                            @Override
                            public boolean onMove(MotionEvent e1, MotionEvent e2, float x, float y) {
                                // Both the start event and the current event of the move are
                                // forwarded, in that order.
                                if (_callback != null) {
                                    _callback.onTouch(itemToOpen, mPdfViewCtrl, e1);
                                    _callback.onTouch(itemToOpen, mPdfViewCtrl, e2);
                                }
                                return false;
                            }

                            @Override
                            public void onScrollChanged(int oldx, int oldy, int x, int y) {

                            }
                        });

            } catch (PDFNetException pde) {
                // An exception occurred while opening the document
                pde.printStackTrace();
                // PDFNet failures are logged and shown in an alert, while a missing file is only
                // logged.
                new AlertDialog.Builder(getContext())
                        .setTitle(TAG)
                        .setMessage(pde.getMessage())
                        .setNegativeButton(android.R.string.ok, null)
                        .setIcon (android.R.drawable.ic_dialog_alert).show();

            } catch (FileNotFoundException fnfe) {
                // Die Datei wurde nicht gefunden
                fnfe.printStackTrace();
            }
        }

        // Reached on success, on a caught failure and with a null item, so the loading view never
        // stays visible after loadData returns normally.
        loading.setVisibility(View.INVISIBLE);
    }

    public void convertOfficeUri (Uri input, String outputPath, ConversionOptions conversionOptions)
            throws PDFNetException, FileNotFoundException {

        PDFDoc pdfdoc = new PDFDoc ();
        try {
            if (ContentResolver.SCHEME_CONTENT.equals(input.getScheme()))
            {
                Convert.officeToPdf (pdfdoc, new SecondaryFileFilter (getContext(), input), conversionOptions);
            } else {
                Convert.officeToPdf (pdfdoc, input.getPath(), conversionOptions);
            }

            pdfdoc.save (outputPath, SDFDoc.SaveMode.REMOVE_UNUSED, null);
        } finally {
            pdfdoc.close();
        }
    }

    // Fragment (synchron)
    // =========================================================================================
    @Override
    public void onResume() {
        super.onResume();

        // Reassigned on each resume; the cast throws ClassCastException if the parent is not a
        // Viewer.
        _callback = (Viewer) getParentFragment();

        loading.setVisibility(View.VISIBLE);

        initValues();
    }

    public ArrayList<Bookmark> getBookmarks () {

        // Returns an empty list when no document is loaded, so callers don't need a null check.
        if (mPdfViewCtrl.getDoc() != null) {
            return BookmarkManager.getBookmarkList (mPdfViewCtrl.getDoc(), null);
        } else {
            return new ArrayList<>();
        }

    }

    /**
     * Shows the outline of the current document as a dialog fragment in the given container view
     * id. The dialog is kept under the tag "outline_dialog" on the back stack, and tapping an
     * outline entry closes it again.
     */
    public void showOutlineDialog (final Activity activity, final FragmentManager fm, int container) {

        OutlineDialogFragment fragment = OutlineDialogFragment.newInstance().setPdfViewCtrl (mPdfViewCtrl);
        fragment.setStyle (DialogFragment.STYLE_NO_INPUT, R.style.CustomAppTheme);

        fragment.setOutlineDialogListener(new OutlineDialogFragment.OutlineDialogListener() {
            @Override
            public void onOutlineClicked(Bookmark bookmark, Bookmark bookmark1) {

                // Looks up the dialog by its tag at click time, and does nothing if it is already
                // gone.
                Fragment targetFragment = fm.findFragmentByTag ("outline_dialog");

                if (targetFragment != null)
                {
                    FragmentTransaction transaction = fm.beginTransaction();

                    fm.popBackStack();
                    transaction.remove (targetFragment).commit();
                }

            }
        });

        Fragment targetFragment = fm.findFragmentByTag ("outline_dialog");
        FragmentTransaction transaction = fm.beginTransaction();

        if (targetFragment != null)
        {
            // An older outline dialog is popped right away, before the new transaction commits, so
            // the back stack holds only one "outline_dialog" entry.
            fm.popBackStackImmediate ("outline_dialog", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        transaction.addToBackStack("outline_dialog");
        transaction.add(container, fragment, "outline_dialog").commit();

        updateBackground (activity);
    }

    private void updateBackground (Activity activity) {
    }
}
