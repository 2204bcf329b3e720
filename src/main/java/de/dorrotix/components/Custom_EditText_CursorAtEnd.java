/*
 * Auto-resizing EditText that moves the cursor to the end of its text when it gains focus and back
 * to the start when it loses it. It can only be constructed with an AttributeSet.
 */
package de.dorrotix.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Custom_EditText_CursorAtEnd extends Custom_EditText_AutoResize
{

    public Custom_EditText_CursorAtEnd(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // This listener occupies the view's single focus-listener slot, so a later
        // setOnFocusChangeListener call replaces this behaviour.
        setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    int length = getText().toString().length();
                    setSelection(length, length);
                } else
                {
                    setSelection(0, 0);
                }

            }
        });
    }
}
