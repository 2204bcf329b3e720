package de.dorrotix.dictanet_1.components.custom_slidingdrawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import de.dorrotix.dictanet_1.R;

import java.util.ArrayList;

/**
 * A drawer of two children, a handle and a content view, that slides in vertically from the top or
 * from the bottom edge of its parent (attribute openFrom). Closed, both children lie outside the
 * drawer's bounds, so the drawer itself is empty and its subclasses route the touches it gets to
 * the views below it. Open, the content fills the drawer and the handle lies along its inner edge:
 * below the content for a drawer from the top, above it for one from the bottom.
 * The drawer is moved by dragging its handle, by any drag the subclasses hand to onTouchEvent, or
 * by animateOpen/animateClose. lock() stops only the dragging.
 */
public class Custom_SlidingDrawer extends ViewGroup {

    public static final int FROM_TOP = 0;
    public static final int FROM_BOTTOM = 1;

    /**
     * Told when a drawer has come to rest open or closed. MainActivity implements it for its two
     * drawers.
     */
    public interface Drawer_Actions {
        void onDrawerOpened(Custom_SlidingDrawer drawer);
        void onDrawerClosed(Custom_SlidingDrawer drawer);
    }

    // velocity in px/s above which a released drag settles in its own direction
    private static final int FLING_VELOCITY = 600;
    private static final int ANIMATION_DURATION = 250;

    private final int mHandleId;
    private final int mContentId;
    private final boolean mFromTop;
    private final int mTouchSlop;

    private View mHandle;
    private View mContent;

    private boolean mExpanded = false;
    private boolean mLocked = false;
    private boolean mTracking = false;
    private boolean mAnimating = false;

    // true from a down on the open drawer's handle until the gesture ends; a vertical move then
    // starts dragging
    private boolean mHandleTouched = false;
    private float mDownX, mDownY;
    // distance between the finger and the handle's top while dragging
    private int mTouchDelta;
    private int mHandleTop;

    private Rect mHandlerInterceptRect;
    // views outside this drawer that took the down of the gesture routed by dispatchTouchEvent(View, MotionEvent)
    private final ArrayList<View> mRouteTargets = new ArrayList<>();
    private long mRoutedDownTime = -1;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;
    private Drawer_Actions mActions;

    public Custom_SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Custom_SlidingDrawer);
        mHandleId = a.getResourceId(R.styleable.Custom_SlidingDrawer_android_handle, 0);
        mContentId = a.getResourceId(R.styleable.Custom_SlidingDrawer_android_content, 0);
        mFromTop = a.getInt(R.styleable.Custom_SlidingDrawer_openFrom, FROM_BOTTOM) == FROM_TOP;
        a.recycle();

        if (mHandleId == 0 || mContentId == 0 || mHandleId == mContentId)
            throw new IllegalArgumentException("Custom_SlidingDrawer needs two different children as android:handle and android:content");

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mHandle = findViewById(mHandleId);
        mContent = findViewById(mContentId);
        if (mHandle == null || mContent == null)
            throw new IllegalArgumentException("The handle or the content of the Custom_SlidingDrawer is missing");

        // closed: nothing of the content is drawn
        mContent.setVisibility(GONE);
    }

    /**
     * While the drawer is closed, a touch that starts outside this area (in the drawer's own
     * coordinates) is not taken by the drawer and passes on to the views below it.
     */
    public void setHandlerInterceptRect(Rect rect) {
        mHandlerInterceptRect = rect;
    }

    public void setDrawerActions(Drawer_Actions actions) {
        mActions = actions;
    }

    public View getHandle() {
        return mHandle;
    }

    public boolean isOpened() {
        return mExpanded;
    }

    public void lock() {
        mLocked = true;
    }

    public void unlock() {
        mLocked = false;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public boolean getLocked() {
        return mLocked;
    }

    /* START BLOCK LAYOUT */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
        int contentHeight = Math.max(0, height - mHandle.getMeasuredHeight());
        mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // a moving drawer keeps the position it was moved to
        if (!mTracking && !mAnimating)
            mHandleTop = mExpanded ? getExpandedTop() : getCollapsedTop();

        int width = r - l;
        int handleHeight = mHandle.getMeasuredHeight();
        int contentHeight = mContent.getMeasuredHeight();

        mHandle.layout(0, mHandleTop, width, mHandleTop + handleHeight);
        if (mFromTop)
            mContent.layout(0, mHandleTop - contentHeight, width, mHandleTop);
        else
            mContent.layout(0, mHandleTop + handleHeight, width, mHandleTop + handleHeight + contentHeight);
    }

    private int getExpandedTop() {
        return mFromTop ? getHeight() - mHandle.getMeasuredHeight() : 0;
    }

    private int getCollapsedTop() {
        return mFromTop ? -mHandle.getMeasuredHeight() : getHeight();
    }

    /**
     * Moves handle and content together to the handle position top, kept between the closed and
     * the open position.
     */
    private void moveHandle(int top) {
        int min = Math.min(getExpandedTop(), getCollapsedTop());
        int max = Math.max(getExpandedTop(), getCollapsedTop());
        top = Math.max(min, Math.min(max, top));

        int delta = top - mHandle.getTop();
        mHandle.offsetTopAndBottom(delta);
        mContent.offsetTopAndBottom(delta);
        mHandleTop = top;
        invalidate();
    }
    /* END BLOCK LAYOUT */

    /* START BLOCK TOUCH */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !mExpanded && !mTracking && !mAnimating
                && mHandlerInterceptRect != null && !mHandlerInterceptRect.contains((int) ev.getX(), (int) ev.getY()))
            return false;

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hands a touch event to another view, which need not be a child of this drawer: the event is
     * moved from this drawer's coordinates into the view's. As in a view group, a view gets a
     * gesture only if its down lies on the shown view, and then only if it took that down.
     */
    public boolean dispatchTouchEvent(View view, MotionEvent event) {
        if (view == null)
            return false;

        if (event.getDownTime() != mRoutedDownTime) {
            mRoutedDownTime = event.getDownTime();
            mRouteTargets.clear();
        }

        int[] from = new int[2];
        int[] to = new int[2];
        getLocationOnScreen(from);
        view.getLocationOnScreen(to);
        float x = event.getX() + from[0] - to[0];
        float y = event.getY() + from[1] - to[1];

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (!view.isShown() || x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight())
                return false;
        } else if (!mRouteTargets.contains(view)) {
            return false;
        }

        MotionEvent moved = MotionEvent.obtain(event);
        moved.setLocation(x, y);
        boolean handled = view.dispatchTouchEvent(moved);
        moved.recycle();

        if (action == MotionEvent.ACTION_DOWN && handled)
            mRouteTargets.add(view);
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            mRouteTargets.remove(view);
        return handled;
    }

    /**
     * The open drawer's handle keeps its taps; only a vertical drag that starts on it is taken
     * over by the drawer.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mLocked)
            return false;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mHandleTouched = mExpanded && !mAnimating && ev.getY() >= mHandle.getTop() && ev.getY() < mHandle.getBottom();
                return false;

            case MotionEvent.ACTION_MOVE:
                if (mHandleTouched && isVerticalDrag(ev)) {
                    mHandleTouched = false;
                    startTracking(ev);
                    return true;
                }
                return false;

            default:
                mHandleTouched = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLocked)
            return false;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return true;

            case MotionEvent.ACTION_MOVE:
                if (mAnimating)
                    return true;
                // A gesture can reach this drawer already under way, when a subclass has just
                // recognised it as its own; dragging then starts where the finger is now.
                if (!mTracking)
                    startTracking(ev);
                mVelocityTracker.addMovement(ev);
                moveHandle((int) ev.getY() - mTouchDelta);
                return true;

            case MotionEvent.ACTION_UP:
                if (mTracking) {
                    mVelocityTracker.addMovement(ev);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    settle(mVelocityTracker.getYVelocity());
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                if (mTracking)
                    settle(0);
                return true;
        }
        return true;
    }

    private boolean isVerticalDrag(MotionEvent ev) {
        float dy = Math.abs(ev.getY() - mDownY);
        return dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX);
    }

    private void startTracking(MotionEvent ev) {
        cancelAnimation();
        mTracking = true;
        mContent.setVisibility(VISIBLE);
        mTouchDelta = (int) ev.getY() - mHandle.getTop();

        if (mVelocityTracker == null)
            mVelocityTracker = VelocityTracker.obtain();
        else
            mVelocityTracker.clear();
        mVelocityTracker.addMovement(ev);
    }

    /**
     * Ends a drag where it is, without settling; the drawer stays where the finger left it until
     * it is opened or closed.
     */
    public void stopMoving() {
        mTracking = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * After a drag: a fast release goes its own way, a slow one to the nearer end.
     * velocity in px/s, positive downwards.
     */
    private void settle(float velocity) {
        stopMoving();

        float towardsOpen = mFromTop ? velocity : -velocity;
        boolean open;
        if (towardsOpen > FLING_VELOCITY)
            open = true;
        else if (towardsOpen < -FLING_VELOCITY)
            open = false;
        else
            open = Math.abs(mHandleTop - getExpandedTop()) < Math.abs(mHandleTop - getCollapsedTop());

        animateTo(open);
    }
    /* END BLOCK TOUCH */

    /* START BLOCK OPEN/CLOSE */
    public void animateOpen() {
        if (mExpanded && !mTracking && !mAnimating && mHandleTop == getExpandedTop())
            return;
        stopMoving();
        animateTo(true);
    }

    public void animateClose() {
        if (!mExpanded && !mTracking && !mAnimating && mHandleTop == getCollapsedTop())
            return;
        stopMoving();
        animateTo(false);
    }

    /**
     * Closes at once, without animation.
     */
    public void close() {
        if (!mExpanded && !mTracking && !mAnimating && mHandleTop == getCollapsedTop())
            return;
        stopMoving();
        cancelAnimation();
        moveHandle(getCollapsedTop());
        setExpanded(false);
    }

    private void animateTo(final boolean open) {
        cancelAnimation();
        mContent.setVisibility(VISIBLE);

        int from = mHandle.getTop();
        int to = open ? getExpandedTop() : getCollapsedTop();
        int range = Math.max(1, Math.abs(getExpandedTop() - getCollapsedTop()));

        mAnimating = true;
        mAnimator = ValueAnimator.ofInt(from, to);
        mAnimator.setDuration((long) ANIMATION_DURATION * Math.abs(to - from) / range);
        mAnimator.addUpdateListener(animation -> moveHandle((int) animation.getAnimatedValue()));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled)
                    return;
                mAnimating = false;
                mAnimator = null;
                setExpanded(open);
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
        mAnimating = false;
    }

    private void setExpanded(boolean expanded) {
        boolean changed = mExpanded != expanded;
        mExpanded = expanded;
        mContent.setVisibility(expanded ? VISIBLE : GONE);
        requestLayout();

        if (changed && mActions != null) {
            if (expanded)
                mActions.onDrawerOpened(this);
            else
                mActions.onDrawerClosed(this);
        }
    }
    /* END BLOCK OPEN/CLOSE */
}
