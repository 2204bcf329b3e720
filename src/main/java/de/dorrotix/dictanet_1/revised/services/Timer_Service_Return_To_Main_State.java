package de.dorrotix.dictanet_1.revised.services;

/**
 * DictaNet Timer_Service_Return_To_Main_State<br>
 * Action names for returning to the main view.<br>
 */
public class Timer_Service_Return_To_Main_State {

	public static String TAG = Timer_Service_Return_To_Main_State.class.getCanonicalName();
	/**
	 * Built once when the class loads, from TAG's value at that time; later writes to TAG don't
	 * change these strings.
	 */
	public static String RETURN_TO_MAINVIEW = TAG + ".RETURN_TO_MAINVIEW";
	public static String RETURN_TO_MAINVIEW_FORCED = TAG + ".RETURN_TO_MAINVIEW_FORCED";

}
