/*
 * Sets up the bar at the bottom of the top slider, used in the outbox and sent views. Instead of
 * click listeners on the bar, a single touch listener handles each finger lift. It forwards the
 * tap to a visible left or right icon when the point falls in that icon's hit rectangle; otherwise
 * it closes the top slider. Both buttons start hidden. goToSentFolder and goToOutbox show or hide
 * the left delete button, which toggles the outbox screen manager's select buttons.
 */
package de.dorrotix.dictanet_1.components.tool_bars;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import de.dorrotix.components.Custom_TextView_AutoResize;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.data_lists.Outbox_Screen_Manager;

public class Slider_Top_Bottom_Action_Bar extends Basic_Action_Bar{
	
	public Slider_Top_Bottom_Action_Bar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Holds this view so the anonymous touch listener can read the bar's position; it is assigned
	 * in onFinishInflate and is null before that.
	 */
	private Slider_Top_Bottom_Action_Bar bar;
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bar = this;
		icon_left = (ImageButton) findViewById(R.id.slider_top_btm_action_bar_left_icon);
		btm_bar_title_img = (ImageButton) findViewById(R.id.slider_top_btm_action_bar_img_title);
		btm_bar_title_img.setImageResource(R.drawable.footer_vector);
		btm_bar_title = (Custom_TextView_AutoResize) findViewById(R.id.slider_top_btm_action_bar_title);
		btm_bar_title_container = (RelativeLayout) findViewById(R.id.slider_top_btm_action_bar_title_container);
		icon_right = (ImageButton) findViewById(R.id.slider_top_btm_action_bar_right_icon);	
		set_Default_Config();
	}
	
	private OnClickListener closeBotSlider = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			((MainActivity) getContext()).botSlider.animateClose();
		}
	};

	@Override
	public void set_Default_Config() {
		// Both buttons start hidden with no drawable or listener; the left one gets the delete
		// listener later from the goTo methods.
		manageLeftButton(View.INVISIBLE, NO_DRAWABLE, null);
		manageRightButton(View.INVISIBLE, NO_DRAWABLE, null);
		setContentDescription(getResources().getString(R.string.ui_accessibility_action_back));
		btm_bar_title_img.setContentDescription(getResources().getString(R.string.ui_accessibility_action_back));
		// Taps on a visible side button are forwarded to it; any other tap closes the top slider
		setOnTouchListener(new OnTouchListener() {
		    @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
		    	// Only ACTION_UP is handled; every other action returns false, leaving it to the
		    	// view's normal handling.
		    	if (motionEvent.getAction() == MotionEvent.ACTION_UP){
		    		// The bar's own position in its parent is subtracted before hit-testing. For
		    		// example, with the bar at (0,0) a lift at (30,12) gives x=30, y=12, which
		    		// falls inside a left-icon hit rectangle of (0,0,48,48), so the left icon is
		    		// clicked.
		    		int x = (int) (motionEvent.getX() - bar.getX());
		    	    int y = (int) (motionEvent.getY() - bar.getY());
				    if (icon_left.getVisibility() == View.VISIBLE){
				    	// getHitRect fills the shared scratch rectangle, so no Rect is allocated
				    	// per touch.
				    	icon_left.getHitRect(mHitRect);
				    	if (mHitRect.contains(x,y)){
				    		icon_left.performClick();
					        return true;
				    	}
				    }
				    // The left icon is tested first, so where the two hit rectangles overlap the
				    // left button wins.
				    if (icon_right.getVisibility() == View.VISIBLE){
				    	icon_right.getHitRect(mHitRect);
				    	if (mHitRect.contains(x,y)){
				    		icon_right.performClick();
					        return true;
				    	}
				    }			    
			        ((MainActivity) getContext()).topSlider.animateClose();
			        // Any lift outside a visible icon, including on the title, closes the top
			        // slider, and the event is consumed.
			        return true;
		    	  }
		        return false;
		    }
		});
	}
	
	/**
	 * Field initializers run during construction, before onFinishInflate installs the touch
	 * listener, so this rectangle is never null when it is used.
	 */
	private Rect mHitRect = new Rect();
	
	private OnClickListener deleteData = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			Outbox_Screen_Manager.instance.toggleSelectBtnVisibility();
		}
	};
	
	/**
	 * Has the same body as goToOutbox: the flag picks VISIBLE or INVISIBLE for the delete button.
	 */
	public void goToSentFolder(boolean deleteBttnVisible){
		manageLeftButton(deleteBttnVisible ? View.VISIBLE : View.INVISIBLE, R.drawable.ic_delete_vector, deleteData, R.string.ui_accessibility_action_del);
	}
	
	public void goToOutbox(boolean deleteBttnVisible){
		manageLeftButton(deleteBttnVisible ? View.VISIBLE : View.INVISIBLE, R.drawable.ic_delete_vector, deleteData, R.string.ui_accessibility_action_del);
	}

}
