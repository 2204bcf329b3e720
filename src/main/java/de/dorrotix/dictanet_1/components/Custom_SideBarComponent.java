/*
 * A vertical strip of icons that sits against the left or right edge of its parent, can be dragged
 * up and down, and can move to the other edge. The constructor reads the screen size, and after
 * the first layout pass calls setMargins(true), which puts the bar at the bottom of its parent.
 * addControl sizes the bar from the screen size: a tenth of the width, and a tenth of the height
 * per icon. onTouch sends single taps to the callback with the index of the touched child and
 * sends other events to manageOnTouch, which moves the bar and may switch its side; updateShape
 * then picks the matching background.
 */
package de.dorrotix.dictanet_1.components;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Gestures_Detector;

public class Custom_SideBarComponent extends LinearLayout implements View.OnTouchListener {

    public enum Side {LEFT, RIGHT}
    /**
     * Drawables used by updateShape: a corner variant when the bar touches the top or bottom of
     * its parent, a plain one anywhere in between.
     */
    private static class Background {
        static int LEFT_TOP = R.drawable.slider_left_top;
        static int LEFT_BTM = R.drawable.slider_left_btm;
        static int RIGHT_TOP = R.drawable.slider_right_top;
        static int RIGHT_BTM = R.drawable.slider_right_btm;
        static int LEFT = R.drawable.slider_left;
        static int RIGHT= R.drawable.slider_right;
    }
    /**
     * Edge the bar is attached to. setPosition and updateShape read it, and manageOnTouch changes
     * it when a drag switches sides.
     */
    Side side = Custom_SideBarComponent.Side.LEFT;
    /**
     * Reports only completed single taps, which is how onTouch tells a tap from a drag.
     */
    private static class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        @Override public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }
    /**
     * When true, a drag can move the bar to the opposite edge; when false, drags only change its
     * vertical position.
     */
    boolean switchSides = false;
    private GestureDetector gestureDetector;
    /**
     * Screen size in pixels, with the status bar already taken off appHeight; addControl sizes the
     * bar from these values.
     */
    int appWidth, appHeight;
    boolean isMoving = false;
    /**
     * Cached by setMargins. manageOnTouch casts it without checking, so setMargins must have run
     * before the first drag; the global layout listener does this.
     */
    private ViewParent _parent;
    /**
     * Distance between the finger's raw Y and topMargin at ACTION_DOWN, so the bar keeps its grab
     * point. Example: finger at 900 with topMargin 700 gives 200; moving the finger to 1000 gives
     * topMargin 800.
     */
    private int _yDelta;
    /**
     * lastPressTime and sliderEvent are set only on the ConstraintLayout path, and both are passed
     * to Gestures_Detector.mngEvents to detect a sideways swipe.
     */
    long lastPressTime = 0;
    private MotionEvent sliderEvent;

    public interface SideBarComponent_Callbacks {
        void onItemTouch(int position);
        void onSideSwitched(Custom_SideBarComponent.Side position);
    }
    private SideBarComponent_Callbacks callback;

    /**
     * The context must be a FragmentActivity, because readAppMeasures casts it to one.
     */
    public Custom_SideBarComponent(final Context ctx) {
        super(ctx);
        readAppMeasures(ctx);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        // Padding is 10dp on the left, top and bottom, and none on the right.
        setPadding((int) getResources().getDimension(R.dimen.dp_10),
                (int) getResources().getDimension(R.dimen.dp_10), 0, (int) getResources().getDimension(R.dimen.dp_10));
        setBackgroundResource(R.drawable.rect_shape_white_border_black_corners_8);

        gestureDetector = new GestureDetector(getContext(), new SingleTapConfirm());
        this.setOnTouchListener(this);
        // Runs once, after the first layout, when the parent has a measured size. Removing the
        // listener first keeps later layouts from sending the bar back to the bottom.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setMargins(true);
            }
        });
    }

    public void setSide(Custom_SideBarComponent.Side side) {
        this.side = side;
    }

    /**
     * Every icon gets height 0 and weight 1, so all icons share the bar's height equally. Example:
     * appHeight 2000 with three icons gives 200 * 3 = 600 pixels. The division happens before the
     * multiplication, so the remainder of appHeight/10 is dropped.
     */
    public void addControl(int icoID) {
        ImageView iconView = new ImageView(this.getContext());
        LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        layoutParams.height = 0;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.weight = 1;
        iconView.setLayoutParams(layoutParams);
        iconView.setImageResource(icoID);
        addView(iconView);
        setH(appHeight/10 * getChildCount());
        setW(appWidth/10);
    }

    /**
     * Same as addControl(int), but inserts at the given index, which also shifts the indexes that
     * onItemTouch reports for the following icons.
     */
    public void addControl(int icoID, int position) {
        ImageView iconView = new ImageView(this.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        layoutParams.height = 0;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.weight = 1;
        iconView.setLayoutParams(layoutParams);
        iconView.setImageResource(icoID);
        addView(iconView, position);
        setH(appHeight/10 * getChildCount());
        setW(appWidth/10);
    }

    public boolean isMoving() {
        return isMoving;
    }

    /**
     * Anchors the bar to the parent's start or end edge; -1 clears the constraint for the other
     * edge. The top margin is moved only at startup or when the bar would pass the parent's
     * bottom. Example: parent 1000, height 300, topMargin 800 gives 1100 > 1000, so topMargin
     * becomes 700.
     */
    private void setPosition(ConstraintLayout constraintLayout, boolean onStartUp) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.getLayoutParams();
        if (side == Side.RIGHT) {
            layoutParams.startToStart = -1;
            layoutParams.endToEnd = constraintLayout.getId();
        } else {
            layoutParams.startToStart = constraintLayout.getId();
            layoutParams.endToEnd = -1;
        }
        layoutParams.topToTop = constraintLayout.getId();
        if(onStartUp || layoutParams.topMargin + layoutParams.height > constraintLayout.getMeasuredHeight()) {
            layoutParams.topMargin = constraintLayout.getMeasuredHeight() - layoutParams.height;
        }
        this.setLayoutParams(layoutParams);
        updateShape(layoutParams.topMargin, constraintLayout.getMeasuredHeight() - layoutParams.height);
    }

    /**
     * Places the bar with margins only. On the right side, leftMargin is the parent width minus
     * the bar width. topMargin goes to the bottom at startup and to 0 otherwise.
     */
    private void setPosition(RelativeLayout relativeLayout, boolean onStartUp) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        if (side == Side.RIGHT) {
            layoutParams.leftMargin = relativeLayout.getWidth() - layoutParams.width;
            if(onStartUp) {
                layoutParams.topMargin = relativeLayout.getHeight() - layoutParams.height;
            } else {
                // After a side switch, topMargin is reset to 0 here; manageOnTouch restores the
                // drag position afterwards.
                layoutParams.topMargin = 0;
            }
            layoutParams.rightMargin = 0;
        } else {
            layoutParams.rightMargin = 0;
            if(onStartUp) {
                layoutParams.topMargin = relativeLayout.getHeight() - layoutParams.height;
            } else {
                layoutParams.topMargin = 0;
            }
            layoutParams.leftMargin = 0;
        }
        layoutParams.bottomMargin = 0;
        this.setLayoutParams(layoutParams);
        updateShape(layoutParams.topMargin, relativeLayout.getHeight() - layoutParams.height);
    }

    /**
     * Stores the parent for later drags and positions the bar according to the parent's layout
     * type. The LinearLayout branch puts the bar at the bottom-right whatever the side, and does
     * not call updateShape.
     */
    public void setMargins(boolean onStartUp) {
        _parent = this.getParent();
        if(_parent instanceof RelativeLayout) {
            setPosition((RelativeLayout) _parent, onStartUp);
        } else if(_parent instanceof ConstraintLayout) {
            setPosition((ConstraintLayout) _parent, onStartUp);
        } else if(_parent instanceof LinearLayout) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.getLayoutParams();
            layoutParams.leftMargin = ((LinearLayout) _parent).getWidth() - layoutParams.width;
            layoutParams.topMargin = ((LinearLayout) _parent).getHeight() - layoutParams.height;
            this.setLayoutParams(layoutParams);
        }
    }

    //set width
    public void setW(int w) {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.width = w;
        this.setLayoutParams(params);
    }

    //set height
    public void setH(int h) {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.height = h;
        this.setLayoutParams(layoutParams);
    }

    public void setCallback(SideBarComponent_Callbacks _callback) {
        callback = _callback;
    }

    /**
     * The listener reports only the release that completes a single tap as handled, so ACTION_DOWN
     * and moves reach manageOnTouch. A tap that hits no child, or arrives with no callback set,
     * falls through. The method returns true in every case, so the bar consumes all touches.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if(gestureDetector.onTouchEvent(event)) {
            isMoving = false;
            for(int i = 0; i < getChildCount(); i++) {
                if(viewTouched(getChildAt(i), event)) {
                    if (callback != null) {
                        callback.onItemTouch(i);
                        return true;
                    }
                }
            }
        } else {
            if(view.getParent() instanceof RelativeLayout) {
                final RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                manageOnTouch(view, lParams, event);
            } else if(view.getParent() instanceof ConstraintLayout) {
                final ConstraintLayout.LayoutParams lParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                manageOnTouch(view, lParams, event);
            }

        }
        return true;
    }

    /**
     * Uses raw screen coordinates, so the position is not affected by the bar moving under the
     * finger.
     */
    private void manageOnTouch(View view, RelativeLayout.LayoutParams lParams, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isMoving = true;
                _yDelta = Y - lParams.topMargin;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isMoving = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                isMoving = true;
                // Keeps the bar inside the parent. Example: parent height 1000, bar height 300, Y
                // - _yDelta = 800 gives 1100 > 1000, so topMargin is clamped to 700.
                if(Y - _yDelta < 0) {
                    lParams.topMargin = 0;
                } else if(Y - _yDelta + this.getHeight() > ((RelativeLayout) _parent).getHeight()) {
                    lParams.topMargin = ((RelativeLayout)_parent).getHeight() - this.getHeight();
                } else {
                    lParams.topMargin = Y - _yDelta;
                }

                // Saved because setPosition(RelativeLayout, false) sets topMargin to 0 on the same
                // LayoutParams object; it is restored below so a side switch keeps the bar at
                // finger height.
                final int dragTop = lParams.topMargin;
                if(switchSides) {
                    // The side changes when the finger's raw X crosses half of the parent's width.
                    if(side == Side.LEFT && X > ((RelativeLayout) _parent).getWidth() / 2) {
                        side = Side.RIGHT;
                        setPosition((RelativeLayout) _parent, false);
                        if(callback != null) {
                            callback.onSideSwitched(side);
                        }
                    } else if(side == Side.RIGHT && X < ((RelativeLayout) _parent).getWidth() / 2) {
                        side = Side.LEFT;
                        setPosition((RelativeLayout) _parent, false);
                        if(callback != null) {
                            callback.onSideSwitched(side);
                        }
                    }
                }


                lParams.topMargin = dragTop;
                view.setLayoutParams(lParams);
                updateShape(lParams.topMargin, ((RelativeLayout) _parent).getHeight() - lParams.height);
                break;
        }
    }

    /**
     * ConstraintLayout variant. Here a side switch is decided by the swipe direction that
     * Gestures_Detector reports from the ACTION_DOWN copy, the current event and the press time,
     * not by the finger's X. No topMargin restore is needed, because this setPosition keeps the
     * margin unless it overflows.
     */
    private void manageOnTouch(View view, ConstraintLayout.LayoutParams lParams, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isMoving = true;
                _yDelta = Y - lParams.topMargin;
                lastPressTime = GeneralUtils.getCurTimeMillis();
                // Releases the previous copy before obtaining a new one, so only one copied event
                // is held at a time.
                if(sliderEvent != null) sliderEvent.recycle();
                sliderEvent = MotionEvent.obtain(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isMoving = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                isMoving = true;
                if(Y - _yDelta < 0) {
                    lParams.topMargin = 0;
                } else if(Y - _yDelta + this.getHeight() > ((ConstraintLayout) _parent).getHeight()) {
                    lParams.topMargin = ((ConstraintLayout) _parent).getHeight() - this.getHeight();
                } else {
                    lParams.topMargin = Y - _yDelta;
                }

                if(switchSides) {
                    // switch sides according to the detected swipe direction
                    if(side == Side.LEFT && Gestures_Detector.mngEvents(sliderEvent, event, lastPressTime) == Gestures_Detector.TO_RIGHT) {
                        side = Side.RIGHT;
                        setPosition((ConstraintLayout) _parent, false);
                        if(callback != null) {
                            callback.onSideSwitched(side);
                        }
                    } else if(side == Side.RIGHT && Gestures_Detector.mngEvents(sliderEvent, event, lastPressTime) == Gestures_Detector.TO_LEFT) {
                        side = Side.LEFT;
                        setPosition((ConstraintLayout) _parent, false);
                        if(callback != null) {
                            callback.onSideSwitched(side);
                        }
                    }
                }

                view.setLayoutParams(lParams);
                updateShape(lParams.topMargin, ((ConstraintLayout) _parent).getHeight() - lParams.height);
                break;
        }
    }

    /**
     * maxTop is the parent height minus the bar height. Exact equality works because the drag
     * clamping sets topMargin exactly to 0 or to that value at the edges. Example: parent 1000 and
     * bar 300 give maxTop 700.
     */
    private void updateShape(int top, int maxTop) {
        if (side == Side.RIGHT) {
            if (top == 0) {
                setBackgroundResource(Background.RIGHT_TOP);
            } else if (top == maxTop) {
                setBackgroundResource(Background.RIGHT_BTM);
            } else {
                setBackgroundResource(Background.RIGHT);
            }
        } else {
            if (top == 0) {
                setBackgroundResource(Background.LEFT_TOP);
            } else if (top == maxTop) {
                setBackgroundResource(Background.LEFT_BTM);
            } else {
                setBackgroundResource(Background.LEFT);
            }
        }
    }

    /**
     * Takes the size of the default display and subtracts the status bar height from it.
     */
    public void readAppMeasures(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((FragmentActivity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int statusHeight = getStatusBarHeight(context);
        appWidth = displayMetrics.widthPixels;
        appHeight = displayMetrics.heightPixels;

        appHeight -= statusHeight;
    }

    /**
     * Looks up the platform dimension named status_bar_height; returns 0 if the resource is not
     * found.
     */
    private int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Compares the raw touch position with the view's on-screen bounds. The comparisons are
     * strict, so a touch exactly on an edge counts as outside. Example: x 40 and width 100 give
     * right 140, so both X 40 and X 140 miss.
     */
    public boolean viewTouched(View view, MotionEvent event) {
        int[] coordOnScreen = new int[2];
        view.getLocationOnScreen(coordOnScreen);
        int X = Math.round(event.getRawX());
        int Y = Math.round(event.getRawY());
        int right = coordOnScreen[0] + (view.getRight() - view.getLeft());
        int bottom = coordOnScreen[1] + (view.getBottom() - view.getTop());
        return  X > coordOnScreen[0] && X < right && Y > coordOnScreen[1] && Y < bottom;
    }

}
