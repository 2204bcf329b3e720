/*
 * Two-segment variant in which segment 0 means checked and segment 1 unchecked, and a click always
 * selects the clicked segment instead of toggling it off.
 */
package de.dorrotix.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Custom_Switch_Binary extends Custom_Switch
{

    public Custom_Switch_Binary(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean isChecked()
    {
        // Only segment 0 counts, so both no selection (-1) and segment 1 give false.
        return elementChecked == 0;
    }

    public void setChecked(boolean ischecked)
    {
        setCheckedBtn((ischecked) ? 0 : 1);
    }

    @Override
    public void onClick(View v)
    {
        if (isEnabled() && v instanceof Custom_TextView_Typeface && v.getTag() != null)
        {
            setCheckedBtn((int) v.getTag());
        }

    }
}
