/*
 * Holds one global app mode as a static int. setMode and getMode write and read it. isActive is
 * true for RECORD, PLAY or INSERT, and isPaused is true for their three _STOP counterparts.
 */
package de.dorrotix.dictanet_1.components.main_screen;

public class AppMode {

	public static final int DEFAULT = 0;
	public static final int RECORD = 1;
	public static final int RECORD_STOP = 2;
	public static final int PLAY = 3;
	public static final int PLAY_STOP = 4;
	public static final int INSERT = 5;
	public static final int INSERT_STOP = 6;
	public static final int DELETE = 7;
	public static final int DELETE_BOF = 8;
	public static final int DELETE_EOF = 9;

	private static int app_mode = DEFAULT;
	
	public static void setMode(int mode) {
		app_mode = mode;
	}
	
	public static int getMode() {
		return app_mode;
	}
	
	public static boolean isActive() {
		return app_mode == RECORD || app_mode == PLAY || app_mode == INSERT;
	}
	
	public static boolean isPaused() {
		return app_mode == RECORD_STOP || app_mode == PLAY_STOP || app_mode == INSERT_STOP;
	}
	
}
