/*
 * A button filled with the theme's primary colour, showing an icon and a white label inflated from
 * a layout resource. Both constructors inflate the layout and then call loadViews, which gives the
 * button a weighted share of a LinearLayout row and finds the icon and label. The setters work
 * only on those two found views.
 */
package de.dorrotix.dictanet_1.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import de.dorrotix.components.Custom_TextView_Typeface;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.utils.GeneralUtils;

public class Custom_Swipe_Action_Button extends RelativeLayout {

    private ImageView mIcon;
    private Custom_TextView_Typeface mLabel;

    public Custom_Swipe_Action_Button(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.custom_swipe_action_button, this);

        loadViews();
    }

    public Custom_Swipe_Action_Button(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.custom_swipe_action_button, this);

        loadViews();
    }

    /**
     * Must run after the inflate, because findViewById searches the inflated children, and
     * setTextColor needs mLabel to have been found already.
     */
    private void loadViews() {
        // Zero width with weight 1 makes several of these buttons split a LinearLayout row's width
        // equally.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.CENTER;
        this.setLayoutParams(layoutParams);

        this.setBackgroundColor(GeneralUtils.getThemeColor(getContext(), R.attr.colorPrimary));

        mIcon = (ImageView) findViewById(R.id.custom_swipe_action_button_ico);
        mLabel = (Custom_TextView_Typeface) findViewById(R.id.custom_swipe_action_button_lbl);
        this.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
    }

    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setText(int resource) {
        mLabel.setText(resource);
    }

    public void setText(String toDisplay) {
        mLabel.setText(toDisplay);
    }

    public void setTextColor(int color) {
        mLabel.setTextColor(color);
    }

}
