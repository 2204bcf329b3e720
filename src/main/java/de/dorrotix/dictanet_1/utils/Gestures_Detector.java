/*
 * Classifies touch input into swipe directions, double taps and tap-versus-move. The constructor
 * reads the swipe thresholds from ViewConfiguration into static fields, so an instance must exist
 * before the static mngEvents is used. An instance built with a start event keeps a copy of that
 * event and its time, and later events are compared against them. The static setP1, setP2,
 * detectMovement and isTouchDetected share one down point and one flag across all callers.
 */
package de.dorrotix.dictanet_1.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class Gestures_Detector
{
	public static final int NONE = -1;
	public static final int TO_LEFT = 0;
	public static final int TO_RIGHT = 1;
	public static final int TO_TOP = 2;
	public static final int TO_BOTTOM = 3;

	private static final long LONG_SWIPE_INTERVAL = 2500; //in ms
	private static final long DOUBLE_PRESS_INTERVAL = 500;
	private static final int MIN_MOVE_DISTANCE = 15;

	private MotionEvent startEvent;
	private long eventInitTime = 0;
	private boolean ignoreEvents = false;

	private static Point downTouchP1;
	private static Point downTouchP2;
	private static boolean downTouch;
	private static int REL_SWIPE_MIN_HORIZONTAL_DISTANCE;
	private static int REL_SWIPE_MIN_VERTICAL_DISTANCE;

	public Gestures_Detector(Context context) {
		ViewConfiguration vc = ViewConfiguration.get(context);
		REL_SWIPE_MIN_VERTICAL_DISTANCE = vc.getScaledPagingTouchSlop();
		REL_SWIPE_MIN_HORIZONTAL_DISTANCE = vc.getScaledTouchSlop();
	}

	private boolean ignoreEvents(){
		return ignoreEvents;
	}

	private void doIgnoreEvents(){
		ignoreEvents = true;
	}

	public Gestures_Detector(Context context, MotionEvent e1){
		this(context);
		initGestureDetector(e1);
	}

	private void initGestureDetector(MotionEvent e1){

		startEvent = MotionEvent.obtain(e1);
		eventInitTime = GeneralUtils.getCurTimeMillis();
	}
	
	/**
	 * Only events within 2500 ms of evInitTime count, and the axis with the larger travel must
	 * exceed its slop. For example, with a horizontal slop of 16, dx 40, dy 10 and e2.x greater
	 * than e1.x, the result is TO_LEFT; equal dx and dy give NONE.
	 */
	public static int mngEvents(MotionEvent e1, MotionEvent e2, long evInitTime){
		
		if(Math.abs(GeneralUtils.getCurTimeMillis() - evInitTime) <= LONG_SWIPE_INTERVAL) {

			float dy = Math.abs(e1.getY() - e2.getY());
			float dx = Math.abs(e1.getX() - e2.getX());

			if (dx > REL_SWIPE_MIN_HORIZONTAL_DISTANCE && dx>dy) {
				// Left x movement
				if ((e2.getX() > e1.getX())) return TO_LEFT;

				// Right x movement
				if ((e2.getX() < e1.getX())) return TO_RIGHT;

			}
			
			else if (dy > REL_SWIPE_MIN_VERTICAL_DISTANCE && dy>dx) {
				// Down y movement
				if ((e1.getY() > e2.getY())) return TO_BOTTOM;

				// Up y movement
				if ((e1.getY() < e2.getY())) return TO_TOP;
			}		
	}
		
		return NONE;
		
	}
	
	public int mngEvents(MotionEvent e2){

		// The new event is passed as e1 and the stored start event as e2.
		return mngEvents(e2, startEvent, eventInitTime);
	}

	public boolean doubleClickDetected(MotionEvent e2){

		boolean resDoubleClick = false;

		if(e2.getAction() == MotionEvent.ACTION_DOWN)
		{
			// A down within 500 ms of the start event counts as a double click and sets
			// ignoreEvents, after which every non-down event also reports true.
			if(Math.abs(GeneralUtils.getCurTimeMillis() - eventInitTime) < DOUBLE_PRESS_INTERVAL)
			{
				doIgnoreEvents();
				resDoubleClick = true;
			}
		}

		else if(ignoreEvents() && e2.getAction() != MotionEvent.ACTION_DOWN) {

			ignoreEvents = true;
			resDoubleClick = true;
		}
		return resDoubleClick;

	}

	/**
	* Detects single click event based on touch and move sensitivity
	*
	**/
	public static void setP1(float x, float y){
		downTouchP1 = new Point((int)x, (int)y);
		downTouch = true;
	}

	public static void setP2(float x, float y){
		downTouchP2 = new Point((int)x, (int)y);
	}

	public static boolean detectMovement(){

		// Needs setP1 and setP2 first; a move of more than 15 px clears the touch flag, so
		// isTouchDetected then reports no tap.
		double d = Math.sqrt(Math.pow(downTouchP1.x - downTouchP2.x, 2) + Math.pow(downTouchP1.y - downTouchP2.y, 2));
		if(d > MIN_MOVE_DISTANCE){
			downTouch = false;
			return true;
		}
		else return false;
	}

	public static boolean isTouchDetected(){

		// Reading consumes the flag, so a second call returns false until setP1 runs again.
		boolean result = downTouch;
		downTouch = false;
		return result;
	}

	public static boolean isHorizontal(int gesture){

		return gesture == TO_LEFT || gesture == TO_RIGHT;
	}

	public static boolean isVertical(int gesture){

		return gesture == TO_TOP || gesture == TO_BOTTOM;
	}

}
