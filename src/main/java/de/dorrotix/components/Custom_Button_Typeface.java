/*
 * Button subclass whose four constructors each mirror a platform Button constructor and then pass
 * the finished instance to TypefaceUtils.setTypeface_Button. The same call therefore runs whether
 * the view is created in code or inflated from XML, with or without a style.
 */
package de.dorrotix.components;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.annotation.RequiresApi;

import de.dorrotix.components.utils.TypefaceUtils;

public class Custom_Button_Typeface extends Button
{

    public Custom_Button_Typeface(Context context) {
        super(context);

        TypefaceUtils.setTypeface_Button(this);
    }

    public Custom_Button_Typeface(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypefaceUtils.setTypeface_Button(this);
    }

    public Custom_Button_Typeface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypefaceUtils.setTypeface_Button(this);
    }

    /**
     * The four-argument super constructor with defStyleRes exists only from API 21, so callers on
     * older devices must use one of the other overloads.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Custom_Button_Typeface(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        TypefaceUtils.setTypeface_Button(this);
    }

}
