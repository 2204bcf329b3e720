/*
 * Bottom sliding drawer that routes each touch between itself, the main screen's side bar and the
 * top drawer with id outbox_slider. While it is closed, a touch inside the visible side bar, or
 * any touch while that side bar is moving, goes to the side bar first. Otherwise the ACTION_DOWN
 * is stored, and each later event is classified by Gestures_Detector.mngEvents against it: NONE
 * shares the event with the top drawer, TO_BOTTOM cancels the top drawer and keeps the event, and
 * any other result closes this drawer.
 */
package de.dorrotix.dictanet_1.components.custom_slidingdrawer;

import android.content.Context;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Gestures_Detector;
import de.dorrotix.dictanet_1.utils.PictureUtils;

public class Vertical_Bottom_SlidingDrawer extends Custom_SlidingDrawer {

    public static Vertical_Bottom_SlidingDrawer bot_slider;

    /**
     * Time of the latest ACTION_DOWN; mngEvents uses it with sliderEvent to classify the events
     * that follow.
     */
    long lastPressTime = 0;
    /**
     * Own copy of the latest ACTION_DOWN; the old copy is recycled before each new one is
     * obtained.
     */
    private MotionEvent sliderEvent;
    public boolean autoClose;
    public static final String AUTO_CLOSE = "AUTO_CLOSE";

    /**
     * Fires once, one second after start: onTick does nothing, and onFinish clears autoClose and
     * animates the drawer closed.
     */
    public CountDownTimer autoClose_Counter = new CountDownTimer(1000, 1000) {

        public void onTick(long millisUntilFinished) { }

        public void onFinish() {

            autoClose = false;
            animateClose();
        }
    };

    public Vertical_Bottom_SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);

        bot_slider = this;
        autoClose = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // set Rect for pass the touch event along to other element
        setHandlerInterceptRect(new Rect(0,0, PictureUtils.appWidth, PictureUtils.appHeight- (int)getResources().getDimension(R.dimen.actionbar_height)));
        setDrawerActions(((MainActivity) getContext()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return !isLocked() && !GeneralUtils.environmentBusy(getContext()) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isOpened()) {

            Main_Screen mainScreen = Main_Container_Fragment.getMainScreenInstance(getContext());

            if (mainScreen != null) {

                if (mainScreen.mSideBar.getVisibility() == View.VISIBLE && mainScreen.mSideBar.viewTouched(mainScreen.mSideBar, event))
                    return dispatchTouchEvent(mainScreen.mSideBar, event);

                else if (mainScreen.mSideBar.getVisibility() == View.VISIBLE && mainScreen.mSideBar.isMoving())
                    return dispatchTouchEvent(mainScreen.mSideBar, event);
            }
        }

        // This check comes after the side bar routing, so a locked or busy drawer still forwards
        // side bar touches.
        if (isLocked() || GeneralUtils.environmentBusy(getContext())) return false;
        else {

            if (!isOpened()) {

                // pass touch event to other sliding drawer for handling simultaneously
                Vertical_Top_SlidingDrawer top_slider = ((MainActivity) getContext()).findViewById(R.id.outbox_slider);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    lastPressTime = GeneralUtils.getCurTimeMillis();
                    if (sliderEvent != null) sliderEvent.recycle();
                    sliderEvent = MotionEvent.obtain(event);

                    // The top drawer gets the down first; this drawer's own handling runs only if
                    // the top drawer does not consume it.
                    return dispatchTouchEvent(top_slider, event) || super.onTouchEvent(event);

                } else {

                    int sliderType = Gestures_Detector.mngEvents(sliderEvent, event, lastPressTime);
                    // The copy is turned into ACTION_CANCEL so that other views can be told to
                    // drop their gesture without changing the original event.
                    MotionEvent copy = MotionEvent.obtain(event);
                    copy.setAction(MotionEvent.ACTION_CANCEL);

                    switch (sliderType) {

                        case Gestures_Detector.NONE:

                            copy.recycle();
                            return dispatchTouchEvent(top_slider, event) || super.onTouchEvent(event);

                        case Gestures_Detector.TO_BOTTOM:

                            dispatchTouchEvent(top_slider, copy); // cancel the touch on the top slider
                            copy.recycle();

                            return super.onTouchEvent(event);


                        default:

                            // Any result other than NONE and TO_BOTTOM closes this drawer at once.
                            // The top drawer then gets the real event, and only if it does not
                            // consume it does this drawer see the cancel copy.
                            stopMoving();
                            close();

                            boolean handled = dispatchTouchEvent(top_slider, event) || super.onTouchEvent(copy);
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
