/*
 * Stand-in for PDFTron (com.pdftron.pdf.controls.OutlineDialogFragment): a dialog fragment listing
 * the bookmarks of the PDFViewCtrl's document (BookmarkManager); a tap on one goes to the listener.
 */
package com.pdftron.pdf.controls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.pdftron.pdf.Bookmark;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.utils.BookmarkManager;

import java.util.ArrayList;

public class OutlineDialogFragment extends DialogFragment {

    public interface OutlineDialogListener {
        void onOutlineClicked(Bookmark parent, Bookmark bookmark);
    }

    private PDFViewCtrl mPdfViewCtrl;
    private OutlineDialogListener mListener;

    public static OutlineDialogFragment newInstance() {
        return new OutlineDialogFragment();
    }

    public OutlineDialogFragment setPdfViewCtrl(PDFViewCtrl pdfViewCtrl) {
        mPdfViewCtrl = pdfViewCtrl;
        return this;
    }

    public void setOutlineDialogListener(OutlineDialogListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ArrayList<Bookmark> bookmarks = (mPdfViewCtrl == null || mPdfViewCtrl.getDoc() == null)
                ? new ArrayList<Bookmark>() : BookmarkManager.getBookmarkList(mPdfViewCtrl.getDoc(), null);
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, bookmarks));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onOutlineClicked(null, bookmarks.get(position));
                }
            }
        });
        return list;
    }
}
