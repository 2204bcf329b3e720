/*
 * TextView subclass whose four constructors each mirror a platform TextView constructor and then
 * pass the new instance to TypefaceUtils.setTypeface_TextView. The switch segments and the
 * auto-resizing view inherit this, so the call runs for them as well.
 */
package de.dorrotix.components;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import de.dorrotix.components.utils.TypefaceUtils;

public class Custom_TextView_Typeface extends TextView
{

    public Custom_TextView_Typeface(Context context)
    {
        super(context);

        TypefaceUtils.setTypeface_TextView(this);
    }

    public Custom_TextView_Typeface(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypefaceUtils.setTypeface_TextView(this);
    }

    public Custom_TextView_Typeface(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        TypefaceUtils.setTypeface_TextView(this);
    }

    /**
     * The super constructor taking defStyleRes exists only from API 21; older devices must use one
     * of the other three overloads.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Custom_TextView_Typeface(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);

        TypefaceUtils.setTypeface_TextView(this);
    }

}
