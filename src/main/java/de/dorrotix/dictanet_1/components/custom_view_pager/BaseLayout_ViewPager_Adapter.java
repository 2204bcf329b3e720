/*
 * Feeds a ViewPager2 from a list of fragment instances held by the adapter and adds swipe
 * filtering to the pager's internal RecyclerView. Pages are added or removed by position through
 * addFragment and removeFragment, and createFragment and getItem read the same list by position.
 * Once attached, an item touch listener records each ACTION_DOWN. For later events it decides
 * whether the RecyclerView takes over a rightward swipe, using the same page and mode checks as
 * BaseLayout_ViewPager.
 */
package de.dorrotix.dictanet_1.components.custom_view_pager;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Gestures_Detector;

import java.util.ArrayList;

public class BaseLayout_ViewPager_Adapter extends FragmentStateAdapter {

    long lastPressTime = 0;
    private MotionEvent sliderEvent;

    /**
     * Positions passed to add must lie in 0..size, and those passed to remove, createFragment and
     * getItem in 0..size-1; otherwise ArrayList throws IndexOutOfBoundsException.
     */
    private ArrayList<Fragment> screens = new ArrayList();





    public BaseLayout_ViewPager_Adapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public BaseLayout_ViewPager_Adapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    public BaseLayout_ViewPager_Adapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }




    public void addFragment(Fragment fragment){
        // getItemCount equals screens.size(), so the new fragment goes after the last one.
        addFragment(getItemCount(), fragment);
    }

    public void addFragment(int pos, Fragment fragment){
        screens.add(pos, fragment);
    }

    public void removeFragment(int pos){
        screens.remove(pos);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return screens.get(position);
    }

    @Override
    public int getItemCount() {
        return screens.size();
    }



    @Nullable
    public Fragment getItem(int position) {
        return screens.get(position);
    }



    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {

        //Control swipe gestures
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener(){

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

                switch (e.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        // Same bookkeeping as the pager: the old copy is recycled, then the down
                        // time and a pooled copy of the down event feed mngEvents for the rest of
                        // the gesture.
                        lastPressTime = GeneralUtils.getCurTimeMillis();
                        if(sliderEvent != null){
                            sliderEvent.recycle();
                        }
                        sliderEvent = MotionEvent.obtain(e);
                    }break;

                    default:{

                        // rv.getParent() is cast to ViewPager2, so this listener expects the
                        // RecyclerView to sit directly inside a ViewPager2.
                        if(Gestures_Detector.mngEvents(sliderEvent, e, lastPressTime) == Gestures_Detector.TO_RIGHT && ((ViewPager2)rv.getParent()).getCurrentItem() == BaseLayout_ViewPager.MAIN_VIEW && AppMode.getMode() != AppMode.DEFAULT){
                            MotionEvent evt = MotionEvent.obtain(e);
                            evt.setAction(MotionEvent.ACTION_CANCEL);

                            // A rightward swipe on MAIN_VIEW outside DEFAULT mode goes to the
                            // Main_Screen when one is found, and returning true makes the
                            // RecyclerView send the rest of the gesture to this listener instead
                            // of paging or passing it to the page's children.
                            Main_Screen main_screen = Main_Container_Fragment.getMainScreenInstance(rv.getContext());
                            if(main_screen != null){
                                main_screen.dispatchTouchEvent(e);
                            }

                            return true;

                        }else if(Gestures_Detector.mngEvents(sliderEvent, e, lastPressTime) == Gestures_Detector.TO_RIGHT && ((ViewPager2)rv.getParent()).getCurrentItem() == BaseLayout_ViewPager.RIGHT_VIEW && AppMode.getMode() != AppMode.DEFAULT){
                            //Disable inner scrolls
                            return false;

                        }else if(Gestures_Detector.mngEvents(sliderEvent, e, lastPressTime) == Gestures_Detector.TO_RIGHT && ((ViewPager2)rv.getParent()).getCurrentItem() == BaseLayout_ViewPager.RIGHT_VIEW && Right_Container_Fragment.Mode.get() == Right_Container_Fragment.Mode.SPEECHMAIL){
                            // In these RIGHT_VIEW cases the listener declines the swipe, leaving
                            // the RecyclerView's normal handling in place.
                            return false;
                        }
                    }
                }


                return super.onInterceptTouchEvent(rv, e);
            }
        });



        // The base FragmentStateAdapter's attach handling still runs after the listener is
        // installed.
        super.onAttachedToRecyclerView(recyclerView);
    }
}
