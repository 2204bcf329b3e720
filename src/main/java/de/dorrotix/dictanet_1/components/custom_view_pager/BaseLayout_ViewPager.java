/*
 * Wraps a ViewPager whose pages are addressed as LEFT_VIEW, MAIN_VIEW and RIGHT_VIEW. It forwards
 * page-change events to one optional listener, drops programmatic page changes while a scroll is
 * in motion, and filters rightward swipes by page and app mode. Every page-change callback calls
 * autoLock, which holds mActionLock true until 50 ms pass without another callback. Both
 * setCurrentItem overloads ignore requests while it is set, and forceItem skips that check.
 * sliderEvent and lastPressTime are assigned only on ACTION_DOWN in onInterceptTouchEvent, so
 * onTouchEvent reads the values the intercept path recorded.
 */
package de.dorrotix.dictanet_1.components.custom_view_pager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Gestures_Detector;

public class BaseLayout_ViewPager extends ViewPager {
    public static final int LEFT_VIEW = 0;
    public static final int MAIN_VIEW = 1;
    public static final int RIGHT_VIEW = 2;


    /**
     * Set by lock and unlock; while true both touch methods return false, so the pager neither
     * intercepts nor handles touches.
     */
    private boolean mLocked = false;
    /**
     * True from any page-change callback until auto_lock runs 50 ms after the most recent one;
     * setCurrentItem requests arriving meanwhile are discarded, not queued.
     */
    private boolean mActionLock = false;
    private Runnable auto_lock = new Runnable() {
        @Override
        public void run() {
            mActionLock = false;
        }
    };



    /**
     * Time and copy of the last ACTION_DOWN seen by onInterceptTouchEvent;
     * Gestures_Detector.mngEvents compares later events of the same gesture against them.
     */
    long lastPressTime = 0;
    private MotionEvent sliderEvent;





    /**
     * Single listener: setting a new one replaces the old, and null turns notifications off, since
     * every call site checks for null first.
     */
    private onBaseLayout_ViewPager_Listener onBaseLayout_ViewPager_Listener;
    public interface onBaseLayout_ViewPager_Listener{
        void onSetCurrentItem(int item);

        void onPageDragging();

        void onPageSettling(int item);

        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageIdle(int oldItem, int newItem);
    }
    public void setOnBaseLayout_ViewPager_Listener(BaseLayout_ViewPager.onBaseLayout_ViewPager_Listener onBaseLayout_ViewPager_Listener) {
        this.onBaseLayout_ViewPager_Listener = onBaseLayout_ViewPager_Listener;
    }

    private Handler mHandler;
    /**
     * Page recorded as the start of the last settled move; it starts at 0, so the first onPageIdle
     * reports 0 as the old item.
     */
    private int oldItem;

    public BaseLayout_ViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mHandler = new Handler(Looper.getMainLooper());

        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                autoLock();
                if(onBaseLayout_ViewPager_Listener != null){
                    onBaseLayout_ViewPager_Listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                autoLock();
                if(onBaseLayout_ViewPager_Listener != null){
                    onBaseLayout_ViewPager_Listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                autoLock();

                //Setup state
                switch (state){
                    case ViewPager.SCROLL_STATE_IDLE:{
                        if(onBaseLayout_ViewPager_Listener != null){
                            // Reports the move that just ended before oldItem is updated; e.g. a
                            // swipe from MAIN_VIEW to RIGHT_VIEW gives onPageIdle(1, 2), then
                            // oldItem becomes 2.
                            onBaseLayout_ViewPager_Listener.onPageIdle(oldItem, getCurrentItem());
                        }
                        oldItem = getCurrentItem();
                    }break;

                    case ViewPager.SCROLL_STATE_DRAGGING:{
                        if(onBaseLayout_ViewPager_Listener != null){
                            onBaseLayout_ViewPager_Listener.onPageDragging();
                        }

                    }break;

                    case ViewPager.SCROLL_STATE_SETTLING:{
                        if(onBaseLayout_ViewPager_Listener != null){
                            onBaseLayout_ViewPager_Listener.onPageSettling(getCurrentItem());
                        }
                    }break;

                }



            }
        });


    }







    //basic controls


    public void unlock(){
        mLocked = false;
    }

    public void lock(){
        mLocked = true;
    }

    public boolean isLocked(){
        return mLocked;
    }


    /**
     * Restarts the 50 ms window: a pending auto_lock is removed first, so a stream of scroll
     * callbacks keeps the lock held until 50 ms after the last one.
     */
    private void autoLock(){
        if(mActionLock){
            mHandler.removeCallbacks(auto_lock);
        }

        mActionLock = true;
        mHandler.postDelayed(auto_lock, 50);
    }






    //touch evnets

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false without calling super leaves every touch to the child views while locked
        // or while environmentBusy reports true.
        if(mLocked || GeneralUtils.environmentBusy(getContext())){
            return false;
        }



        // getAction includes the pointer index, so only a first-finger down matches ACTION_DOWN;
        // every other action falls to the default branch.
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:{
                lastPressTime = GeneralUtils.getCurTimeMillis();
                // The previous copy is recycled before it is replaced, since MotionEvent.obtain
                // takes an event from the platform pool.
                if(sliderEvent != null) sliderEvent.recycle();
                sliderEvent = MotionEvent.obtain(ev);

            }break;
            default:{

                //if left slider would be visible
                if(Gestures_Detector.mngEvents(sliderEvent, ev, lastPressTime) == Gestures_Detector.TO_RIGHT && getCurrentItem() == BaseLayout_ViewPager.MAIN_VIEW && AppMode.getMode() != AppMode.DEFAULT){

                    //disable inner scrolls
                    MotionEvent obt = MotionEvent.obtain(ev);
                    // A rightward swipe on MAIN_VIEW outside AppMode.DEFAULT reaches the base
                    // class as a cancelled copy, so the pager sees a cancel instead of a drag.
                    obt.setAction(MotionEvent.ACTION_CANCEL);

                    return super.onInterceptTouchEvent(obt);

                }else if(Gestures_Detector.mngEvents(sliderEvent, ev, lastPressTime) == Gestures_Detector.TO_RIGHT && getCurrentItem() == BaseLayout_ViewPager.RIGHT_VIEW && AppMode.getMode() != AppMode.DEFAULT){

                    // On RIGHT_VIEW a rightward swipe is not intercepted when the mode is not
                    // DEFAULT or the right container is in SPEECHMAIL mode, leaving it to the
                    // page's own views.
                    return false;

                }else if(Gestures_Detector.mngEvents(sliderEvent, ev, lastPressTime) == Gestures_Detector.TO_RIGHT && getCurrentItem() == BaseLayout_ViewPager.RIGHT_VIEW && Right_Container_Fragment.Mode.get() == Right_Container_Fragment.Mode.SPEECHMAIL){

                    return false;

                }


            }
        }


        return super.onInterceptTouchEvent(ev);
    }






    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        try {




            if(mLocked || GeneralUtils.environmentBusy(getContext())){
                return false;
            }


            switch(ev.getAction()){
                case MotionEvent.ACTION_DOWN:{

                    return super.onTouchEvent(ev);


                }


                default:{

                    // Only a rightward swipe from MAIN_VIEW outside DEFAULT mode is blocked here;
                    // on other pages or in DEFAULT it reaches the base class unchanged.
                    if(Gestures_Detector.mngEvents(sliderEvent, ev, lastPressTime) == Gestures_Detector.TO_RIGHT){
                        if(getCurrentItem() == BaseLayout_ViewPager.MAIN_VIEW && AppMode.getMode() != AppMode.DEFAULT) {
                            //Prevent second view scroll
                            MotionEvent obt = MotionEvent.obtain(ev);
                            obt.setAction(MotionEvent.ACTION_CANCEL);

                            // The cancelled copy ends any drag the base class may have begun, and
                            // false then reports the event as unconsumed.
                            super.onTouchEvent(obt);

                            return false;

                        }else{

                            return super.onTouchEvent(ev);
                        }


                    }else {

                        return super.onTouchEvent(ev);
                    }

                }






            }



        }catch (IllegalArgumentException ex){
            // An IllegalArgumentException from the base touch handling is printed, and the event
            // falls through to return false.
            ex.printStackTrace();

        }

        return false; //When exception is catched

    }



    //swipe controls


    @Override
    public void setCurrentItem(int item) {
        // Requests during a scroll, or within 50 ms of its last callback, are dropped silently,
        // including the listener notification.
        if (!mActionLock){
            if(onBaseLayout_ViewPager_Listener != null){
                onBaseLayout_ViewPager_Listener.onSetCurrentItem(item);
            }
            super.setCurrentItem(item);
        }
    }





    /**
     * Moves to item even while mActionLock is held, and without calling onSetCurrentItem.
     */
    public void forceItem(int item) {

        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Same gate as the one-argument overload; smoothScroll is passed through unchanged.
        if (!mActionLock){
            if(onBaseLayout_ViewPager_Listener != null){
                onBaseLayout_ViewPager_Listener.onSetCurrentItem(item);
            }
            super.setCurrentItem(item, smoothScroll);
        }
    }

}
