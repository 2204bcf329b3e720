/*
 * A ViewPager that can be locked against touch paging and that reports the Dummy_Item of each
 * newly selected page. On every selection it asks Page_Adapter.getItem for a new fragment and
 * reads the item from that fragment's arguments. set_Page_Slider_Callbacks must therefore be
 * called before any page is selected.
 */
package de.dorrotix.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import de.dorrotix.viewer.beans.Dummy_Item;
import de.dorrotix.viewer.pages.Viewer_Fragment;

public class Page_Slider extends androidx.viewpager.widget.ViewPager {
	
	/**
	 * When true, onTouchEvent ignores every touch. onInterceptTouchEvent does not check this flag.
	 */
	private boolean mLocked = false;

	private MotionEvent sliderEvent;
	private Page_Slider_Callbacks page_slider_callbacks;	
	long lastPressTime = 0;	
	
	public Page_Slider(final Context context, AttributeSet attrs) {
		super(context, attrs);

		addOnPageChangeListener(new OnPageChangeListener() {

	        @Override
	        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	        	
	        	}

	        @Override
	        public void onPageSelected(int position) {  
	
				// getItem creates a new fragment rather than fetching the one on screen. For a
				// skipped item it returns the next position's fragment, so the item reported can
				// be the following one.
				Fragment frag = ((Page_Adapter) getAdapter()).getItem(position);	        	
				Dummy_Item item = (Dummy_Item) frag.getArguments().getParcelable(Viewer_Fragment.ITEM_TO_OPEN);
				page_slider_callbacks.onPageSelected(item);
	        }

	        @Override
	        public void onPageScrollStateChanged(int state) {	        	

	        }

	    });
	}

	
	public void set_Page_Slider_Callbacks(Page_Slider_Callbacks callback) {
		page_slider_callbacks = callback;
	}
	
	
	public void unlock() {
		mLocked = false;
	}
	
	public void lock() {
		mLocked = true;
	}

	public boolean isLocked(){
		return mLocked;
	}
		
	
	public interface Page_Slider_Callbacks {
			        
	    void onPageSelected(Dummy_Item item);	    
	}
	

	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        	// Keeps a copy of the latest ACTION_DOWN and recycles the previous copy so the pooled
        	// event is released.
        	if(sliderEvent != null) sliderEvent.recycle();
        	sliderEvent = MotionEvent.obtain(ev);
        }
        return super.onInterceptTouchEvent(ev);
   }
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {		
        
         // An IllegalArgumentException thrown by the pager's touch handling is caught and printed,
         // and the touch then counts as not handled.
         try {
        	 if(mLocked) {
        		 return false;
        	 }
             else {
                 // Both branches pass the event to ViewPager unchanged.
                 switch(event.getAction()) {
                 
                 case MotionEvent.ACTION_DOWN :
                		 return super.onTouchEvent(event);

                 default :
                	 return super.onTouchEvent(event);
                 
                 }
             }

         } catch (IllegalArgumentException e) {
             e.printStackTrace();
         }
         return false;
        

    }
}
