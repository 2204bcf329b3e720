/*
 * Top sliding drawer that shares each touch with the main activity's view pager, top action bar,
 * side bar and bottom action bar. While it is closed, touches inside the visible side bar, or any
 * touch while that side bar is moving, go only to the side bar. Otherwise the ACTION_DOWN is
 * stored and later events are classified by Gestures_Detector.mngEvents. NONE offers the event to
 * the four views in order and to this drawer last. TO_TOP cancels all four with an ACTION_CANCEL
 * copy and keeps the event, and any other result closes this drawer.
 */
package de.dorrotix.dictanet_1.components.custom_slidingdrawer;

import android.content.Context;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen;
import de.dorrotix.dictanet_1.components.tool_bars.BaseLayout_Top_Action_Bar;
import de.dorrotix.dictanet_1.components.tool_bars.Main_Bottom_Action_Bar;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Gestures_Detector;
import de.dorrotix.dictanet_1.utils.PictureUtils;

public class Vertical_Top_SlidingDrawer extends Custom_SlidingDrawer {

    public static Vertical_Top_SlidingDrawer top_slider;

    /**
     * Time of the latest ACTION_DOWN, read by mngEvents together with sliderEvent.
     */
    long lastPressTime = 0;
    private MotionEvent sliderEvent;
    public boolean autoClose;
    public static final String AUTO_CLOSE = "AUTO_CLOSE";

    /**
     * One-shot one-second timer; onFinish clears autoClose and animates the drawer closed.
     */
    public CountDownTimer autoClose_Counter = new CountDownTimer(1000, 1000) {

        public void onTick(long millisUntilFinished) {}

        public void onFinish() {

            autoClose = false;
            animateClose();
        }
    };

    public Vertical_Top_SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);

        top_slider = this;
        autoClose = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // set Rect for pass the touch event along to other element
        setHandlerInterceptRect(new Rect(0,0, PictureUtils.appWidth, PictureUtils.appHeight- (int)getResources().getDimension(R.dimen.actionbar_height)));
        setDrawerActions((MainActivity) getContext());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return !isLocked() && !GeneralUtils.environmentBusy(getContext()) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Fetched before the open check because the closed-state dispatch chains below also use
        // it; it may be null, and every use checks for that.
        Main_Screen mainScreen = Main_Container_Fragment.getMainScreenInstance(getContext());

        if (!isOpened()) {

            if (mainScreen != null) {

                if (mainScreen.mSideBar.getVisibility() == View.VISIBLE && mainScreen.mSideBar.viewTouched(mainScreen.mSideBar, event))
                    return dispatchTouchEvent(mainScreen.mSideBar, event);

                else if (mainScreen.mSideBar.getVisibility() == View.VISIBLE && mainScreen.mSideBar.isMoving())
                    return dispatchTouchEvent(mainScreen.mSideBar, event);
            }
        }

        // Checked only after the side bar routing, so the side bar still gets its touches while
        // this drawer is locked or busy.
        if (isLocked() || GeneralUtils.environmentBusy(getContext())) return false;
        else {

            if (!isOpened()) {

                // pass touch event to the view pager, the action bars and the side bar for handling simultaneously
                ViewPager2 viewPager = ((MainActivity)getContext()).mPager;
                BaseLayout_Top_Action_Bar topActionBar = ((MainActivity) getContext()).topActBar;
                Main_Bottom_Action_Bar bottomActionBar = ((MainActivity) getContext()).bottomActBar;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    lastPressTime = GeneralUtils.getCurTimeMillis();
                    // Release the previous stored down before keeping a copy of the new one.
                    if (sliderEvent != null) sliderEvent.recycle();
                    sliderEvent = MotionEvent.obtain(event);

                    // The || chain stops at the first view that consumes the event: if the view
                    // pager takes the down, the action bars, the side bar and this drawer never
                    // see it.
                    return dispatchTouchEvent(viewPager, event) || dispatchTouchEvent(topActionBar, event) || (mainScreen != null && dispatchTouchEvent(mainScreen.mSideBar, event)) || dispatchTouchEvent(bottomActionBar, event) || super.onTouchEvent(event);

                } else {

                    int sliderType = Gestures_Detector.mngEvents(sliderEvent, event, lastPressTime);
                    // ACTION_CANCEL copy used to end gestures already started in the other views
                    // without altering the original event.
                    MotionEvent copy = MotionEvent.obtain(event);
                    copy.setAction(MotionEvent.ACTION_CANCEL);

                    switch (sliderType) {

                        case Gestures_Detector.NONE:

                            copy.recycle();
                            return dispatchTouchEvent(viewPager, event) || dispatchTouchEvent(topActionBar, event) || (mainScreen != null && dispatchTouchEvent(mainScreen.mSideBar, event)) || dispatchTouchEvent(bottomActionBar, event) || super.onTouchEvent(event);

                        case Gestures_Detector.TO_TOP:

                            // A TO_TOP result hands the gesture to this drawer: each other view
                            // that may hold it is cancelled first, then the drawer handles the
                            // real event.
                            dispatchTouchEvent(viewPager, copy); // cancel the touch on the dictations view pager
                            dispatchTouchEvent(topActionBar, copy); // cancel the touch on the top menu
                            if (mainScreen != null) dispatchTouchEvent(mainScreen.mSideBar, copy); // cancel the touch on the side menu
                            dispatchTouchEvent(bottomActionBar, copy); // cancel the touch on the bottom menu
                            copy.recycle();

                            return super.onTouchEvent(event);


                        default:

                            // Any result other than NONE and TO_TOP closes this drawer at once.
                            // The real event then goes down the same chain, and the drawer itself
                            // receives only the cancel copy, and only if no view consumed the
                            // event.
                            stopMoving();
                            close();

                            boolean handled = dispatchTouchEvent(viewPager, event) || dispatchTouchEvent(topActionBar, event) || (mainScreen != null && dispatchTouchEvent(mainScreen.mSideBar, event)) || dispatchTouchEvent(bottomActionBar, event) || super.onTouchEvent(copy);
                            copy.recycle();
                            return handled;

                    }

                }
            }
            else {

                //Prevents single finger scroll through the slider handle
                getHandle().dispatchTouchEvent(event);

                return super.onTouchEvent(event);
            }
        }
    }

}
