package de.dorrotix.dictanet_1.components.main_screen;

@Deprecated
public class App_Mode_Mngt {
	
	public static final int MAIN_MODE = 1;
	/**
	 * Single-bit flags, so several can be combined in app_mode.
	 */
	public static final int PAUSE_MODE = MAIN_MODE << 1;
	public static final int RECORD_MODE = MAIN_MODE << 2;
	public static final int PLAY_MODE = MAIN_MODE << 3;
	public static final int INSERT_MODE = MAIN_MODE << 4;
	public static final int DELETE_MODE = MAIN_MODE << 5;
	
	public static final int SIX_BTTNS = MAIN_MODE << 6;
	/**
	 * SIX_BTTNS is 64, so this mask is 63 and covers the six lower bits.
	 */
	public static final int ACTION_MASK = SIX_BTTNS - 1;
	
	public static final int EDITION = MAIN_MODE << 8;
	public static final int CONFIG_MASK  = 224;

	private static int app_mode = SIX_BTTNS | MAIN_MODE;

	/**
	 * True only if every bit of mode is set. The default value is 64|1 = 65.
	 */
	public static boolean isMode(int mode) {
		return (app_mode & mode) == mode;
	}

	// sets the bits of mode
	public static void setMode(int mode) {
		app_mode |= mode;
	}

	// clears the bits of mode
	public static void revokeMode(int mode) {
		app_mode &= ~mode;
	}

	// the bits of app_mode within mask, e.g. getMode(31) gives the action bits
	public static int getMode(int mask) {
		return app_mode & mask;
	}

}
