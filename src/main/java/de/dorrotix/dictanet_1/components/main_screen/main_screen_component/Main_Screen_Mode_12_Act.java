/*
 * Holds the settings of one main-screen button: an icon resource or a bitmap, a background, active
 * and enabled flags, click and touch listeners, a content description resource and a string ident.
 * Values are only stored and returned; no view is touched here, so whatever binds these objects
 * decides how each field is drawn. Two constructors take an icon resource, one of them filling in
 * a default background, and the third takes a bitmap and sets the icon to -1. Each constructor
 * starts the button enabled.
 */
package de.dorrotix.dictanet_1.components.main_screen.main_screen_component;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import de.dorrotix.dictanet_1.R;

/**
 * Custom button class with icon, description, onclick and content description
 */
public class Main_Screen_Mode_12_Act {
    private int icon;
    private int background;
    private boolean active;
    private View.OnClickListener onClick;
    private View.OnTouchListener onTouch;
    private int contentDesc;
    /**
     * Null unless the bitmap constructor or setDrawable supplied one.
     */
    private BitmapDrawable bitmapDrawable;
    private String ident;
    private boolean enabled;

    /**
     * Uses the custom_main_mode_12_btn background and leaves the bitmap null.
     */
    public Main_Screen_Mode_12_Act(int icon, boolean active, View.OnClickListener onClickBtn, View.OnTouchListener onTouchBtn, int contentDesc, String ident) {
        this.icon = icon;
        this.background = R.drawable.custom_main_mode_12_btn;
        this.active = active;
        this.onClick = onClickBtn;
        this.onTouch = onTouchBtn;
        this.contentDesc = contentDesc;
        this.ident = ident;
        this.bitmapDrawable = null;
        this.enabled = true;
    }

    /**
     * Same as the first constructor but with the background resource given by the caller.
     */
    public Main_Screen_Mode_12_Act(int icon, int background, boolean active, View.OnClickListener onClickBtn, View.OnTouchListener onTouchBtn, int contentDesc, String ident) {
        this.icon = icon;
        this.background = background;
        this.active = active;
        this.onClick = onClickBtn;
        this.onTouch = onTouchBtn;
        this.contentDesc = contentDesc;
        this.ident = ident;
        this.bitmapDrawable = null;
        this.enabled = true;
    }

    //with drawable
    public Main_Screen_Mode_12_Act(BitmapDrawable bitmapDrawable, boolean active, View.OnClickListener onClickBtn, View.OnTouchListener onTouchBtn, int contentDesc, String ident) {
        // The icon is -1 because this button carries a bitmap instead of an icon resource.
        this.icon = -1;
        this.background = R.drawable.custom_main_mode_12_btn;
        this.active = active;
        this.onClick = onClickBtn;
        this.onTouch = onTouchBtn;
        this.contentDesc = contentDesc;
        this.ident = ident;
        this.bitmapDrawable = bitmapDrawable;
        this.enabled = true;
    }


    public int getIcon() {
        return icon;
    }

    public int getBackground() {
        return background;
    }

    public BitmapDrawable getDrawable() {
        return bitmapDrawable;
    }

    public View.OnClickListener getOnClick() {
        return onClick;
    }

    public View.OnTouchListener getOnTouch() {
        return onTouch;
    }

    public int getContentDesc() {
        return contentDesc;
    }

    /**
     * Writes the field that getContentDesc returns, despite the differing name.
     */
    public void setContentDescription(int contentDesc) {
        this.contentDesc = contentDesc;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    /**
     * Does not reset icon, and setIcon does not clear the bitmap, so both can be set at once.
     */
    public void setDrawable(BitmapDrawable bitmapDrawable) {
        this.bitmapDrawable = bitmapDrawable;
    }

    public String getIdent() {
        return ident;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * String keys for the ident field, each one the constant's name with an I_ prefix; compare
     * getIdent against these.
     */
    public static class Identifier {
        public static final String LANG = "I_LANG", OSE = "I_OSE", QUALITY = "I_QUALITY";
        public static final String STOP = "I_STOP", REW = "I_REW", PLAY = "I_PLAY", FWD = "I_FWD";
        public static final String INSERT = "I_INSERT", DELETE = "I_DELETE", SAVE = "I_SAVE";
        public static final String OPTIONS = "I_OPTIONS";
        public static final String RECORD = "I_RECORD", USER = "I_USER", MAIL = "I_MAIL";
        public static final String NAV_DOCUMENTS = "I_NAV_DOCUMENTS", NAV_OUTBOX = "I_NAV_OUTBOX";
        public static final String NAV_CONTACTS = "I_NAV_CONTACTS", NAV_INBOX = "I_NAV_INBOX";
    }
}
