/*
 * Drives the top bar of the bottom slider, which switches between the inbox and drafts views. Its
 * left button refreshes by starting the mail and/or Wi-Fi services, and while syncing the left
 * icon spins. The spin is started by the refresh click, by onSyncing, or by either goTo method
 * when a ReceiveMail thread is already active. The spin stops itself on an animation repeat once
 * MainActivity reports that thread inactive. The goTo methods also set the title and the right
 * button, which together decide whether a tap goes back to the inbox or closes the slider.
 */
package de.dorrotix.dictanet_1.components.tool_bars;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;

import de.dorrotix.components.Custom_TextView_AutoResize;
import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.broadcast_receivers.ConnectionStateMonitor;
import de.dorrotix.dictanet_1.components.data_lists.Inbox_Screen_Manager;
import de.dorrotix.dictanet_1.revised.services.Mail_Service;
import de.dorrotix.dictanet_1.revised.services.Wifi_Service;
import de.dorrotix.dictanet_1.revised.services.receiving.ReceiveMail;
import de.dorrotix.dictanet_1.utils.Settings_Manager;

public class Slider_Btm_Top_Action_Bar extends Basic_Action_Bar implements MainActivity.synchronisationMode{
	
	public Slider_Btm_Top_Action_Bar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		icon_left = (ImageButton) findViewById(R.id.slider_btm_left_icon);
		btm_bar_title = (Custom_TextView_AutoResize) findViewById(R.id.slider_btm_title);
		icon_right = (ImageButton) findViewById(R.id.slider_btm_right_icon);
	}
	
	/**
	 * Only the left icon is ever animated, so clearing it is enough to stop the spin.
	 */
	private void removeSyncAnimation(){
		icon_left.clearAnimation();
	}
	
	@Override
	public void onSyncing(){
		startSyncAnimation();
	}
	
	private void startSyncAnimation(){
		// A fresh animation is loaded on each call. View.startAnimation replaces any animation
		// already on the icon, so repeated calls restart the spin instead of stacking.
		Animation rotateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_infinite);
		rotateAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			// The check runs only at cycle boundaries. The icon can therefore keep turning for up
			// to one more cycle after the receive thread ends, and it stops only if the animation
			// resource actually repeats.
			@Override
			public void onAnimationRepeat(Animation animation) {
				 // Stop rotating once the mail receiving thread has finished
				 if (!((MainActivity) getContext()).isSyncThreadActive(ReceiveMail.class.getName())){
					 icon_left.clearAnimation();
				 }
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});	
		icon_left.startAnimation(rotateAnim);
	}

	/**
	 * This bar has no default state; its buttons are configured only through goToInbox and
	 * goToDraftFolder.
	 */
	@Override
	public void set_Default_Config() {
		
	}
	
	private OnClickListener closeBotSlider = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			((MainActivity) getContext()).botSlider.animateClose();
		}
	};
	
	private OnClickListener returnToInbox = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			Inbox_Screen_Manager.instance.goToInbox();
		}
	};
	
	private OnClickListener reloadData = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			// When some connection exists, the spin starts before any service is launched. Mail
			// send and receive start only if the mail settings are valid, and the Wi-Fi service
			// starts only if the FTP channel is active; both can run. If neither applies, the spin
			// stops at its first repeat unless a receive thread is already running.
			if (ConnectionStateMonitor.STATUS != ConnectionStateMonitor.TYPE_NOT_CONNECTED){
				startSyncAnimation();
				if (Settings_Manager.getInstance().isMailDataValid()){
					((MainActivity) getContext()).startMailService(Mail_Service.MANUAL_SENDING, true);
					((MainActivity) getContext()).startMailService(Mail_Service.MANUAL_RECEIVING, true);
				}
				if (Settings_Manager.getInstance().isCommChannelFTPActive()){
					((MainActivity) getContext()).startWifiService(Wifi_Service.MANUAL_WIFI, true);
				}			
			}else{
				// With no connection, nothing starts; an error dialog is shown instead, which
				// needs the context to be a FragmentActivity.
				Basic_Dialog dialog = Alert_Dialog.newInstance(R.string.dialog_header_error, R.layout.dialog_info_body, R.string.dialog_msg_no_data_connection, null);
				Alert_Dialog.showDialog(((FragmentActivity) getContext()).getSupportFragmentManager(), dialog);
				
			}

		}
	};
	
	public void goToDraftFolder(){
		// Clears any current spin first and restarts it only if receiving is still active, so the
		// refresh icon reflects the actual sync state.
		removeSyncAnimation(); 
		manageLeftButton(View.VISIBLE, R.drawable.ic_actualize_vector, reloadData, R.string.ui_accessibility_action_actualize);
		if (((MainActivity) getContext()).isSyncThreadActive(ReceiveMail.class.getName())){
			startSyncAnimation();
		}
		// In drafts, both the title and the right arrow lead back to the inbox.
		manageTitle(View.VISIBLE, R.string.bar_title_in_drafts, NO_DRAWABLE, returnToInbox);
		manageRightButton(View.VISIBLE, R.drawable.ic_arrow_left_vector, returnToInbox, R.string.ui_accessibility_action_back);
	}
	
	public void goToInbox(){
		manageLeftButton(View.VISIBLE, R.drawable.ic_actualize_vector, reloadData, R.string.ui_accessibility_action_actualize);
		if (((MainActivity) getContext()).isSyncThreadActive(ReceiveMail.class.getName())){
			startSyncAnimation();
		}
		// In the inbox, the title and the up arrow close the bottom slider instead.
		manageTitle(View.VISIBLE, R.string.bar_title_in, NO_DRAWABLE, closeBotSlider);
		manageRightButton(View.VISIBLE, R.drawable.ic_arrow_up_vector, closeBotSlider, R.string.ui_accessibility_action_back);
	}

}
