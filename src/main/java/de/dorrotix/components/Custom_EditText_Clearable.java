/*
 * EditText that shows a clear icon in the right compound-drawable slot while it is focused and
 * holds text, and empties the field when a touch ends on that icon. init registers the view as its
 * own touch and focus listener and adds a text watcher. The public listener setters are overridden
 * to store outside listeners instead of replacing these, and the internal handlers forward events
 * to them. The icon is the right drawable given in XML or, if there is none, a platform drawable.
 */
package de.dorrotix.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

public class Custom_EditText_Clearable extends Custom_EditText_Typeface implements View.OnTouchListener, View.OnFocusChangeListener
{
    /**
     * The icon is kept even while hidden; setClearIconVisible swaps it in and out of slot 2 of the
     * compound drawables.
     */
    private Drawable delIcon;
    /**
     * Caller-supplied listeners; the overridden setters store them here, so the internal listeners
     * registered in init stay in place.
     */
    private OnTouchListener touchListener;
    private View.OnFocusChangeListener focusChangeListener;

    /* constructors
     ***********************************************************************************************/

    public Custom_EditText_Clearable(Context context) {
        super(context);
        init();
    }

    public Custom_EditText_Clearable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Custom_EditText_Clearable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /***************************
     * Setters for listener
     *****************************************************************************************/

    @Override
    public void setOnTouchListener(OnTouchListener l)
    {
        this.touchListener = l;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener f)
    {
        this.focusChangeListener = f;
    }


    /*****************************
     * Listener-Überschreibungen
     ***************************************************************************************/

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        // Slot 2 is non-null only while the icon is shown, so touches near the right edge act on
        // the field normally when the icon is hidden.
        Drawable delBtn = getCompoundDrawables()[2];

        // The hit area is the icon width measured in from the right padding edge; for example, a
        // 300 px view with 12 px right padding and a 24 px icon takes touches with x above 264.
        if (delBtn != null && motionEvent.getX() > (getWidth()- getPaddingRight()) - delIcon.getIntrinsicWidth())
        {

            // Every event in the hit area is consumed so the field does not react to it, but only
            // the release clears the text.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP)
            {
                setText("");
            }

            return true;
        }

        // The outside listener only sees touches outside the icon, and its return value decides
        // whether the event is consumed.
        if (touchListener != null && touchListener.onTouch(view, motionEvent))
        {
            return true;
        } else
        {
            return false;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        Drawable delBtn;

        if (hasFocus)
        {
            // When focus is gained, the icon shows only if text is already present; losing focus
            // always hides it.
            delBtn = !getText().toString().isEmpty() ? delIcon : null;
        } else
        {
            delBtn = null;
        }

        setClearIconVisible(delBtn != null);

        if (focusChangeListener != null)
        {
            focusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    private final TextWatcher onTextChangeWatcher = new TextWatcher()
    {
        public void afterTextChanged(Editable s)
        {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Checking focus keeps text set from code on an unfocused field from showing the icon.
            if (isFocused())
            {
                setClearIconVisible(!s.toString().isEmpty());
            }
        }
    };


    private void init()
    {

        // setCompoundDrawables uses each drawable's existing bounds, which is why the bounds are
        // set explicitly below.
        delIcon = getCompoundDrawables()[2];
        if (delIcon == null)
        {
            delIcon = ContextCompat.getDrawable(getContext(), android.R.drawable.presence_offline);
        }

        delIcon.setBounds(0, 0, delIcon.getIntrinsicWidth(), delIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        // Calling the super setters bypasses the overrides above, which would only store the
        // listener.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        super.addTextChangedListener(onTextChangeWatcher);
    }

    private void setClearIconVisible(boolean visible) {
        // Re-reads the other three slots each time, so only the right one changes.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], visible ? delIcon : null, getCompoundDrawables()[3]);
    }
}
