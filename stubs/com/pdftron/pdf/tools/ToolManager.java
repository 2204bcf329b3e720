/*
 * Stand-in for PDFTron (com.pdftron.pdf.tools.ToolManager): the touch handling of a PDFViewCtrl. It
 * has no annotation tools of its own; it hands each gesture to the PreToolManagerListener.
 */
package com.pdftron.pdf.tools;

import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.pdftron.pdf.PDFViewCtrl;

public class ToolManager {

    public interface PreToolManagerListener {
        boolean onKeyUp(int keyCode, KeyEvent event);

        boolean onSingleTapConfirmed(MotionEvent e);

        boolean onDoubleTap(MotionEvent e);

        boolean onDown(MotionEvent e);

        boolean onUp(MotionEvent e, PDFViewCtrl.PriorEventMode priorEventMode);

        boolean onScaleBegin(float x, float y);

        boolean onScale(float x, float y);

        boolean onScaleEnd(float x, float y);

        boolean onLongPress(MotionEvent e);

        boolean onMove(MotionEvent e1, MotionEvent e2, float x, float y);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private PreToolManagerListener mListener;
    private final GestureDetector mGestures;
    private final ScaleGestureDetector mScaleGestures;
    private boolean mMoved;

    public ToolManager(PDFViewCtrl pdfViewCtrl) {
        mGestures = new GestureDetector(pdfViewCtrl.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mMoved = false;
                return mListener != null && mListener.onDown(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return mListener != null && mListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return mListener != null && mListener.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mListener != null) {
                    mListener.onLongPress(e);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mMoved = true;
                return mListener != null && e1 != null && mListener.onMove(e1, e2, distanceX, distanceY);
            }
        });
        mScaleGestures = new ScaleGestureDetector(pdfViewCtrl.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (mListener != null) {
                    mListener.onScaleBegin(detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return mListener != null && mListener.onScale(detector.getFocusX(), detector.getFocusY());
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (mListener != null) {
                    mListener.onScaleEnd(detector.getFocusX(), detector.getFocusY());
                }
            }
        });
        pdfViewCtrl.setToolManager(this);
    }

    public void setPreToolManagerListener(PreToolManagerListener listener) {
        mListener = listener;
    }

    /** A touch on the view; true when a listener took it. */
    public boolean onTouchEvent(MotionEvent event) {
        mScaleGestures.onTouchEvent(event);
        boolean handled = mGestures.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mListener != null) {
            // Only PAN or OTHER is reported: any onScroll since the last down counts as a pan, and
            // a pinch without a scroll gives OTHER, whereas PDFTron has further modes, such as for
            // pinch zoom or a fling.
            handled |= mListener.onUp(event, mMoved ? PDFViewCtrl.PriorEventMode.PAN : PDFViewCtrl.PriorEventMode.OTHER);
        }
        // the view keeps the gesture from its first event on
        return handled || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (mListener != null) {
            mListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
