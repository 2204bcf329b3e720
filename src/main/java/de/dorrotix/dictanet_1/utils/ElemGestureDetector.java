/*
 * Touch listener that consumes a move only when the swipe it recognises runs along its own axis,
 * so other swipes and plain taps pass on to other handlers. Each ACTION_DOWN stores a copy of the
 * event and its time and clears the previous result. Each later move is classified by
 * Gestures_Detector.mngEvents against that starting point.
 */
package de.dorrotix.dictanet_1.utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Universal Gesture detector. Handles both vertical and horizontal swipes.
 */
@SuppressLint("Recycle")
public class ElemGestureDetector implements View.OnTouchListener {
	
	// Direction enum 'arguments'
	public static final int HORIZONTAL = 1;
	private static final int VERTICAL = 0;
	
   // -1: no swipe detected
   private int mSwipeDetected = Gestures_Detector.NONE;
   
   /**
    * Compared with HORIZONTAL (1) or VERTICAL (0); any other value means no swipe is ever
    * consumed.
    */
   private int direction;
   
   private MotionEvent downStart=null;
   
   private long lastPressTime=0;
   
   private boolean returnvalue=false;

   public boolean swipeDetected() {
        return mSwipeDetected != Gestures_Detector.NONE;
   }

   public ElemGestureDetector(int direction) {
		this.direction = direction;
   }

   @Override
   public boolean onTouch(View v, MotionEvent event) {
	   switch (event.getAction()) {
	   case MotionEvent.ACTION_DOWN:
		   // MotionEvent.obtain makes a copy, because the framework may reuse the event object it
		   // passes in.
		   downStart=MotionEvent.obtain(event);
		   lastPressTime=GeneralUtils.getCurTimeMillis();
		   mSwipeDetected=Gestures_Detector.NONE;
		   returnvalue=false;
		   break;
	   case MotionEvent.ACTION_MOVE:
		   mSwipeDetected = Gestures_Detector.mngEvents(event, downStart, lastPressTime);
		   
		   // gestures 0 and 1 are consumed by horizontal detectors, 2 and 3 by vertical ones
		   if(mSwipeDetected == Gestures_Detector.TO_LEFT ){
			   returnvalue=direction == HORIZONTAL;
		   }else if(mSwipeDetected == Gestures_Detector.TO_RIGHT){		   
			   returnvalue= direction == HORIZONTAL;
		   }else if(mSwipeDetected == Gestures_Detector.TO_BOTTOM ){		   
			   returnvalue= direction == VERTICAL;
		   }else if(mSwipeDetected == Gestures_Detector.TO_TOP){	 
			   returnvalue= direction == VERTICAL;
		   }	   
		   // If a move matches no swipe, returnvalue keeps its value from the previous move, so
		   // once a swipe is consumed the rest of that gesture stays consumed until the next down.
		   return returnvalue;
       }
      // Down, up and all other actions are never consumed.
      return false;
   }
}
