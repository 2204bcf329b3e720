/*
 * Base for bar views made of a title text plus a left and a right image button, where one helper
 * call sets up each element. Subclasses must assign the protected view fields, for example in
 * onFinishInflate, before any manage* call, because the helpers use them directly. Each helper
 * sets visibility, optionally the icon, the click listener and the accessibility text together. A
 * later call therefore fully replaces what an earlier configuration put on that element. The
 * sentinel constants let callers keep the current icon or drop the description.
 */
package de.dorrotix.dictanet_1.components.tool_bars;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.content.res.AppCompatResources;

import de.dorrotix.components.Custom_TextView_AutoResize;

/**
 * Abstract class with basic setter and getter methods.
 * Allows to implement other action bars with the same basic structure but different layouts.
 */
public abstract class Basic_Action_Bar extends LinearLayout {

    // variables for management of bar elements (gone, visibility, icon, title)
    protected static final int NO_CHANGE = -1;
    /**
     * Only manageTitle(int, int, ...) turns this value into no drawable; the button helpers skip
     * only NO_CHANGE, so 0 reaches setImageResource.
     */
    protected static final int NO_DRAWABLE = 0;
    protected static final String NO_STRING = "";
    /**
     * Has the same value, -1, as NO_CHANGE; in the four-argument button helpers it selects an
     * empty description instead of a string lookup.
     */
    protected static final int NO_CONTENT_DESCRIPTION = -1;

    // general elements - each action bar has a title and a left and right button
    protected RelativeLayout btm_bar_title_container;
    protected ImageButton btm_bar_title_img;
    protected Custom_TextView_AutoResize btm_bar_title;
    protected ImageButton icon_left;
    protected ImageButton icon_right;


    /**
     * In the shown subclass this runs at the end of onFinishInflate, so implementations can rely
     * on the view fields being bound.
     */
    public abstract void set_Default_Config();


    public ImageButton getButton_Left() {
        return icon_left;
    }

    public ImageButton getButton_Right() {
        return icon_right;
    }


    public Basic_Action_Bar(Context context, AttributeSet attrs){
        super(context, attrs);
    }


    /**
     * Replaces the click listener on every call, and null removes it; the description is always
     * reset to empty, so one set by the four-argument variant does not linger.
     */
    protected void manageLeftButton(int vis, int drawable, OnClickListener on_click){
        icon_left.setVisibility(vis);
        if (drawable != NO_CHANGE){
            icon_left.setImageResource(drawable);
        }
        icon_left.setOnClickListener(on_click);
        icon_left.setContentDescription("");
    }


    /**
     * contentDiscription is a string resource id resolved through getResources();
     * NO_CONTENT_DESCRIPTION clears the description instead.
     */
    protected void manageLeftButton(int vis, int drawable, OnClickListener on_click, int contentDiscription){
        icon_left.setVisibility(vis);
        if (drawable != NO_CHANGE){
            icon_left.setImageResource(drawable);
        }
        icon_left.setOnClickListener(on_click);
        if (contentDiscription != NO_CONTENT_DESCRIPTION) {
            icon_left.setContentDescription(getResources().getString(contentDiscription));
        } else {
            icon_left.setContentDescription("");
        }
    }


    /**
     * Takes literal title text; unlike the int overload, every value other than NO_CHANGE,
     * NO_DRAWABLE included, is looked up as a drawable resource.
     */
    protected void manageTitle(int vis, String title, int drawable_left, OnClickListener on_click){
        btm_bar_title.setVisibility(vis);
        btm_bar_title.setText(title);
        if (drawable_left != NO_CHANGE){
            btm_bar_title.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), drawable_left), null, null, null);
        }
        btm_bar_title.setOnClickListener(on_click);
    }


    /**
     * title is a string resource id; drawable_left NO_CHANGE keeps the current left compound
     * drawable, NO_DRAWABLE removes it, and any other id is loaded through AppCompatResources so
     * vector drawables can be used.
     */
    protected void manageTitle(int vis, int title, int drawable_left, OnClickListener on_click){
        btm_bar_title.setVisibility(vis);
        btm_bar_title.setText(title);
        if (drawable_left != NO_CHANGE){
            btm_bar_title.setCompoundDrawablesWithIntrinsicBounds(drawable_left == NO_DRAWABLE ? null : AppCompatResources.getDrawable(getContext(), drawable_left), null, null, null);
        }
        btm_bar_title.setOnClickListener(on_click);
    }


    /**
     * Same rules as the three-argument manageLeftButton, applied to the right button.
     */
    protected void manageRightButton(int vis, int drawable, OnClickListener on_click){
        icon_right.setVisibility(vis);
        if (drawable != NO_CHANGE){
            icon_right.setImageResource(drawable);
        }
        icon_right.setOnClickListener(on_click);
        icon_right.setContentDescription("");
    }


    /**
     * Right-button counterpart of the four-argument manageLeftButton.
     */
    protected void manageRightButton(int vis, int drawable, OnClickListener on_click, int contentDiscription){
        icon_right.setVisibility(vis);
        if (drawable != NO_CHANGE){
            icon_right.setImageResource(drawable);
        }
        icon_right.setOnClickListener(on_click);
        if (contentDiscription != NO_CONTENT_DESCRIPTION) {
            icon_right.setContentDescription(getResources().getString(contentDiscription));
        } else {
            icon_right.setContentDescription("");
        }
    }


    /**
     * Listener that does nothing; passing it keeps a listener registered, whereas passing null
     * removes it.
     */
    protected OnClickListener noAction = new OnClickListener() {
        @Override
        public void onClick(View v) {}
    };

}
