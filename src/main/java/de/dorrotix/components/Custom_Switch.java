/*
 * Horizontal segmented control built from the android:entries array in XML: each entry becomes an
 * equally weighted Custom_TextView_Typeface whose tag holds its index. elementChecked holds the
 * selected index, or -1 for none. setChecked and setUnchecked restyle a segment and call the
 * listener only for the segment whose tag equals elementChecked at that moment. Clicking the
 * selected segment clears the selection, and clicking another segment selects it through
 * setCheckedBtn. Enabled state lives in a separate flag that onClick checks.
 */
package de.dorrotix.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class Custom_Switch extends LinearLayout implements View.OnClickListener
{
    /**
     * This listener is set after construction, so segments styled during inflation never call it.
     */
    private onCheckedChanged_Listener mListener;

    public interface onCheckedChanged_Listener
    {
        void onCheckedChanged(Custom_TextView_Typeface view, int checkedId, boolean isChecked);
    }

    public void setOnCheckedChanged_Listener(onCheckedChanged_Listener listener)
    {
        mListener = listener;
    }


    /**
     * Segments in creation order; each one's position in this list equals its tag.
     */
    private final ArrayList<Custom_TextView_Typeface> buttons = new ArrayList<>();

    private int drawable_active, drawable_inactive;
    /**
     * Colour resource ids, resolved with ContextCompat.getColor on each restyle.
     */
    private final static int TEXT_COLOR_ACTIVE = android.R.color.white;
    private final static int TEXT_COLOR_INACTIVE = android.R.color.black;


    private boolean mIsEnabled = false;
    private float textSize;
    /**
     * Index of the selected segment, or -1 for none; it is package-private so Custom_Switch_Binary
     * can read it.
     */
    int elementChecked = -1;

    public Custom_Switch(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // In the layout editor nothing is read or built, so the preview shows an empty container.
        if (!isInEditMode())
        {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Custom_Switch);
            try
            {
                drawable_active = a.getResourceId(R.styleable.Custom_Switch_drawable_active, R.drawable.custom_switch_active);
                drawable_inactive = a.getResourceId(R.styleable.Custom_Switch_drawable_inactive, R.drawable.custom_switch_inactive);

                // The textSize attribute is read as a dimension resource id and resolved to
                // pixels, falling back to R.dimen.sp_14.
                textSize = getResources().getDimension(a.getResourceId(R.styleable.Custom_Switch_textSize, R.dimen.sp_14));

                CharSequence[] items = a.getTextArray(R.styleable.Custom_Switch_android_entries);

                // Weight sum stays 1 when no entries are given.
                int children = 1;
                if (items != null)
                {
                    // Read before createViews so that setViewAttr can style the initial segment as
                    // active; -1 or an index out of range leaves every segment inactive.
                    elementChecked = a.getInteger(R.styleable.Custom_Switch_checked, -1);

                    createViews(items);

                    children = items.length;
                }

                mIsEnabled = a.getBoolean(R.styleable.Custom_Switch_enabled, true);
                setEnabled(mIsEnabled);

                setContainerAttr(children);
            } finally
            {
                a.recycle();
            }
        }
    }

    private void setContainerAttr(int children)
    {
        setOrientation(HORIZONTAL);

        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_border_top_bottom));

        // Weight sum equals the segment count and each segment has weight 1, so with three entries
        // each segment gets a third of the width.
        setWeightSum(children);
    }

    private void createViews(CharSequence[] items)
    {
        int i = 0;
        for (CharSequence item : items)
        {

            Custom_TextView_Typeface btn = new Custom_TextView_Typeface(getContext());
            setViewAttr(btn, item, i);
            btn.setOnClickListener(this);

            addView(btn);

            i++;
            buttons.add(btn);
        }
    }

    private void setViewAttr(Custom_TextView_Typeface newView, CharSequence item, int index)
    {
        // Width 0 with weight 1 makes the segments share the width equally, whatever their text
        // length.
        LayoutParams params = new LayoutParams(0, LayoutParams
                .MATCH_PARENT);
        params.weight = 1;
        newView.setLayoutParams(params);

        newView.setText(item);
        // The tag is the only link from a view back to its index, and it is cast to int in
        // onClick, setCheckedBtn and the restyle methods.
        newView.setTag(index);
        newView.setTextIsSelectable(false);
        newView.setGravity(Gravity.CENTER);

        newView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (index == (elementChecked))
        {
            setChecked(newView);
        } else
        {
            setUnchecked(newView);
        }
    }

    public void setChecked()
    {
        Custom_TextView_Typeface btn = buttons.get(0);

        // Only an index above 0 is restyled to inactive here; then segment 0 is selected and, if a
        // listener is set, reports checked.
        if (elementChecked > 0) setUnchecked(buttons.get(elementChecked));

        elementChecked = 0;

        setChecked(btn);
    }

    public void setUnchecked()
    {
        // Needs a current selection, since buttons.get(-1) throws. elementChecked still holds the
        // index during the call, so the listener hears false, and only then is it reset to -1.
        Custom_TextView_Typeface btn = buttons.get(elementChecked);

        setUnchecked(btn);

        elementChecked = -1;
    }

    private void setChecked(Custom_TextView_Typeface btn)
    {
        btn.setBackgroundResource(drawable_active);

        btn.setTextColor(ContextCompat.getColor(getContext(), TEXT_COLOR_ACTIVE));

        btn.setTypeface(null, Typeface.BOLD);

        // Because of the tag check, styling any segment other than the selected one is silent.
        if (mListener != null && (int) btn.getTag() == elementChecked) mListener.onCheckedChanged(btn, elementChecked, true);
    }

    private void setUnchecked(Custom_TextView_Typeface btn)
    {
        btn.setBackgroundResource(drawable_inactive);

        btn.setTextColor(ContextCompat.getColor(getContext(), TEXT_COLOR_INACTIVE));
        btn.setTypeface(null, Typeface.NORMAL);

        // Fires only while elementChecked still equals this segment's index, which is why callers
        // reset elementChecked after calling this.
        if (mListener != null && (int) btn.getTag() == elementChecked) mListener.onCheckedChanged(btn, elementChecked, false);
    }

    public boolean isChecked()
    {
        return this.elementChecked != -1;
    }

    @Override
    public void onClick(View v)
    {
        // Views without a tag are skipped, and a disabled switch ignores clicks but keeps its
        // state.
        if (isEnabled() && v instanceof Custom_TextView_Typeface && v.getTag() != null)
        {
            //clicked element already set
            if ((int) v.getTag() == elementChecked)
            {
                // Must run before elementChecked is cleared; otherwise the listener would not be
                // told the segment was unchecked.
                setUnchecked((Custom_TextView_Typeface) v);

                elementChecked = -1;
            } else
            {
                setCheckedBtn((int) v.getTag());
            }
        }
    }

    public void setCheckedBtn(int index)
    {
        int count = this.getChildCount();

        // An index at or above the child count changes nothing. Any lower index, including -1, is
        // stored and every segment is restyled, so -1 leaves all segments inactive without
        // notifying the listener.
        if (index < count)
        {
            // Stored before the loop so that only the newly selected segment notifies the
            // listener, while the previous one is unchecked silently.
            elementChecked = index;

            for (int i = 0; i < count; i++)
            {
                // Children of other types are skipped.
                if (this.getChildAt(i) instanceof Custom_TextView_Typeface)
                {
                    Custom_TextView_Typeface v = (Custom_TextView_Typeface) this.getChildAt(i);

                    if ((int) v.getTag() == elementChecked)
                    {
                        setChecked(v);
                    } else
                    {
                        setUnchecked(v);
                    }
                }
            }
        }
    }

    @Override
    public boolean isEnabled()
    {
        return mIsEnabled;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Stores the flag only; LinearLayout.setEnabled is not called.
        mIsEnabled = enabled;
    }

    public int getCheckedElement()
    {
        return elementChecked;
    }

}
