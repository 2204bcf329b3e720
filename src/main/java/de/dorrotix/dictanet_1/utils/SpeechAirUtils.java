/*
 * Helpers for specific device models: detection by Build.MODEL, LED control through SwitchLed, and
 * navigation back to the main view.
 */
package de.dorrotix.dictanet_1.utils;

import android.app.Activity;
import android.os.Build;

import com.sps.switchled.SwitchLed;

import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.components.contacts.Contact_Manager;

public class SpeechAirUtils {
	
	/**
	 * An exact match against three model strings; any other model returns false.
	 */
	public static boolean isSpeechAirDevice() {
		return 	(Build.MODEL.equals("PSP1100") || 
				 Build.MODEL.equals("PSP1200") ||
				 Build.MODEL.equals("PSP2100"));
	}
	
	public static void noLED() {
		SwitchLed.turnOffGreenLED();
		SwitchLed.turnOffRedLED();
	}
	
	/**
	 * Red is not switched off, so if it was on, both lights stay lit as in orangeLED.
	 */
	public static void greenLED() {
		SwitchLed.turnOnGreenLED();
	}
	
	public static void redLED() {
		SwitchLed.turnOnRedLED();
	}
	
	public static void orangeLED() {
		SwitchLed.turnOnGreenLED();
		SwitchLed.turnOnRedLED();
	}
		
	
	public static void switchToRecordMode(Activity activity){
		// Returns to the main view with the favourite contact from PersonRepo selected.
		Contact_Manager.backToMainView(activity,PersonRepo.getFavoritePerson());
	}
	
	public static void switchToMainView(Activity activity){
		// The cast throws ClassCastException if activity is not the MainActivity.
		MainActivity mAct = (MainActivity)activity;
		
		if(mAct.mPager.getCurrentItem()!=Constants.ViewPager.MAIN_VIEW) {
			mAct.mPager.setCurrentItem(Constants.ViewPager.MAIN_VIEW,true);
		}
	}
}
