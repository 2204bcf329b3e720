/*
 * Stand-in for the SwitchLed library (com.sps.switchled.SwitchLed), which switches the LEDs of a
 * speech-recorder device. No registry serves it and this host has no such LEDs: each call only logs.
 */
package com.sps.switchled;

import android.util.Log;

public class SwitchLed {

    private static final String TAG = "SwitchLed";

    public static void turnOnGreenLED() {
        Log.d(TAG, "green LED on");
    }

    public static void turnOffGreenLED() {
        Log.d(TAG, "green LED off");
    }

    public static void turnOnRedLED() {
        Log.d(TAG, "red LED on");
    }

    public static void turnOffRedLED() {
        Log.d(TAG, "red LED off");
    }
}
