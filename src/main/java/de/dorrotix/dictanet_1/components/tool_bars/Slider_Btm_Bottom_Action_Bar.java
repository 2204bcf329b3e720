/*
 * Sets up the bar shown at the bottom of the bottom slider. Once the layout is inflated it binds
 * its child views from the inherited fields and makes a tap on the bar or on its title image close
 * the bottom slider. It then hides both side buttons. goToDraftFolder and goToInbox only show or
 * hide the left delete button, which toggles the select buttons of the inbox screen manager.
 */
package de.dorrotix.dictanet_1.components.tool_bars;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import de.dorrotix.components.Custom_TextView_AutoResize;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.data_lists.Inbox_Screen_Manager;

public class Slider_Btm_Bottom_Action_Bar extends Basic_Action_Bar{
	
	public Slider_Btm_Bottom_Action_Bar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views exist only once inflation has finished, so the lookups run here and after
		// super.onFinishInflate rather than in the constructor.
		icon_left = (ImageButton) findViewById(R.id.slider_btm_btm_action_bar_left_icon);
		btm_bar_title_img = (ImageButton) findViewById(R.id.slider_btm_btm_action_bar_img_title);
		btm_bar_title_img.setImageResource(R.drawable.footer_vector);
		btm_bar_title = (Custom_TextView_AutoResize) findViewById(R.id.slider_btm_btm_action_bar_title);
		btm_bar_title_container = (RelativeLayout) findViewById(R.id.slider_btm_btm_action_bar_title_container);
		icon_right = (ImageButton) findViewById(R.id.slider_btm_btm_action_bar_right_icon);
		
		// The whole bar and its title image share one close listener and one "back" accessibility
		// description, so a tap anywhere on the bar closes the bottom slider.
		setOnClickListener(closeBtmSlider);
		setContentDescription(getResources().getString(R.string.ui_accessibility_action_back));
		btm_bar_title_img.setOnClickListener(closeBtmSlider);
		btm_bar_title_img.setContentDescription(getResources().getString(R.string.ui_accessibility_action_back));
		// Called last so that the icon fields are already bound when the default buttons are
		// configured.
		set_Default_Config();
	}
	
	/**
	 * The cast requires the hosting context to be MainActivity itself; any other context throws a
	 * ClassCastException on click.
	 */
	private OnClickListener closeBtmSlider = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			((MainActivity) getContext()).botSlider.animateClose();
		}
	};

	@Override
	public void set_Default_Config() {
		// Both buttons start INVISIBLE, which keeps their layout space, unlike GONE.
		manageLeftButton(View.INVISIBLE, R.drawable.ic_delete_vector, deleteData);
		manageRightButton(View.INVISIBLE, R.drawable.ic_arrow_left_vector, closeBtmSlider);
	}
	
	private OnClickListener deleteData = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			Inbox_Screen_Manager.instance.toggleSelectBtnVisibility();
		}
	};
	
	/**
	 * Has the same body as goToInbox: the flag picks VISIBLE or INVISIBLE, and the icon, listener
	 * and description stay fixed.
	 */
	public void goToDraftFolder(boolean deleteBttnVisible){
		manageLeftButton(deleteBttnVisible ? View.VISIBLE : View.INVISIBLE, R.drawable.ic_delete_vector, deleteData, R.string.ui_accessibility_action_del);
	}
	
	public void goToInbox(boolean deleteBttnVisible){
		manageLeftButton(deleteBttnVisible ? View.VISIBLE : View.INVISIBLE, R.drawable.ic_delete_vector, deleteData, R.string.ui_accessibility_action_del);
	}

}
