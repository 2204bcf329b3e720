/*
 * Builds broadcast action names from an app id; call init before reading PLAY_SOUND.
 */
package de.dorrotix.dictanet_1.utils;

public class BroadcastIntentAction {

    public static void init(String app_id){
        TAG = app_id;
        PLAY_SOUND = TAG + ".PLAY_SOUND";
    }

    public static String TAG;
    public static String PLAY_SOUND = TAG + ".PLAY_SOUND";
}
