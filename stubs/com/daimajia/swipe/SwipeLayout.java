/*
 * Stand-in for daimajia AndroidSwipeLayout (com.daimajia.swipe.SwipeLayout): a FrameLayout whose last
 * child (the surface) is dragged away from one edge to reveal the child below it (the bottom view).
 * setCurrentOffset(edge, dp) sets that edge and how far the surface opens, in dp; a release past
 * half that distance (or a fling that way) opens it, anything else closes it.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum DragEdge {
        Left, Top, Right, Bottom
    }

    /**
     * This stub declares only three callbacks, while the library's SwipeListener also declares
     * onStartOpen, onStartClose and onHandRelease.
     */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);
    }

    private final ViewDragHelper mDragHelper;
    private final List<SwipeListener> mSwipeListeners = new ArrayList<>();
    private DragEdge mDragEdge = DragEdge.Right;
    private int mDragDistance;
    private boolean mSwipeEnabled = true;
    private boolean mOpen;
    // where the surface stands relative to its laid-out place, kept over layout passes
    private int mSurfaceDx;
    private int mSurfaceDy;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    /** Sets the edge the surface is dragged from and the distance (dp) it opens. */
    public void setCurrentOffset(DragEdge dragEdge, float offsetDp) {
        mDragEdge = dragEdge;
        mDragDistance = (int) (offsetDp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void addSwipeListener(SwipeListener listener) {
        mSwipeListeners.add(listener);
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    /** Moves the surface back to its closed place, with or without animation. */
    public void close(boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        if (smooth) {
            if (mDragHelper.smoothSlideViewTo(surface, surface.getLeft() - mSurfaceDx, surface.getTop() - mSurfaceDy)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            surface.offsetLeftAndRight(-mSurfaceDx);
            surface.offsetTopAndBottom(-mSurfaceDy);
            moved(0, 0);
        }
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private boolean isHorizontal() {
        return mDragEdge == DragEdge.Left || mDragEdge == DragEdge.Right;
    }

    /** The surface offset when fully open. */
    private int openDx() {
        return mDragEdge == DragEdge.Right ? -mDragDistance : mDragEdge == DragEdge.Left ? mDragDistance : 0;
    }

    private int openDy() {
        return mDragEdge == DragEdge.Bottom ? -mDragDistance : mDragEdge == DragEdge.Top ? mDragDistance : 0;
    }

    private void moved(int dx, int dy) {
        mSurfaceDx = dx;
        mSurfaceDy = dy;
        for (SwipeListener l : mSwipeListeners) {
            l.onUpdate(this, dx, dy);
        }
        boolean open = mDragDistance > 0 && dx == openDx() && dy == openDy();
        boolean closed = dx == 0 && dy == 0;
        if (open && !mOpen) {
            mOpen = true;
            for (SwipeListener l : mSwipeListeners) {
                l.onOpen(this);
            }
        } else if (closed && mOpen) {
            mOpen = false;
            for (SwipeListener l : mSwipeListeners) {
                l.onClose(this);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface != null) {
            surface.offsetLeftAndRight(mSurfaceDx);
            surface.offsetTopAndBottom(mSurfaceDy);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled || mDragDistance == 0) {
            return super.onInterceptTouchEvent(ev);
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mSwipeEnabled || mDragDistance == 0) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return mSwipeEnabled && child == getSurfaceView();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return isHorizontal() ? mDragDistance : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return isHorizontal() ? 0 : mDragDistance;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int home = child.getLeft() - mSurfaceDx;
            if (!isHorizontal()) {
                return child.getLeft();
            }
            int min = Math.min(0, openDx());
            int max = Math.max(0, openDx());
            return home + Math.max(min, Math.min(max, left - home));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int home = child.getTop() - mSurfaceDy;
            if (isHorizontal()) {
                return child.getTop();
            }
            int min = Math.min(0, openDy());
            int max = Math.max(0, openDy());
            return home + Math.max(min, Math.min(max, top - home));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            moved(mSurfaceDx + dx, mSurfaceDy + dy);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int homeLeft = releasedChild.getLeft() - mSurfaceDx;
            int homeTop = releasedChild.getTop() - mSurfaceDy;
            float moved = isHorizontal() ? mSurfaceDx : mSurfaceDy;
            float velocity = isHorizontal() ? xvel : yvel;
            float open = isHorizontal() ? openDx() : openDy();
            boolean toOpen = velocity != 0 ? Math.signum(velocity) == Math.signum(open) : Math.abs(moved) > Math.abs(open) / 2;
            if (toOpen) {
                mDragHelper.settleCapturedViewAt(homeLeft + openDx(), homeTop + openDy());
            } else {
                mDragHelper.settleCapturedViewAt(homeLeft, homeTop);
            }
            ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
        }
    }
}
