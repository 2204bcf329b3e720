package de.dorrotix.components.draglistview.swipe;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

/**
 * The app's swipe row: the served com.woxthebox.draglistview.swipe.ListSwipeItem (attributes
 * swipeViewId, leftViewId, rightViewId), plus isOpen() and setCurrentOffset(direction, offset),
 * the distance the row opens to in that direction.
 */
public class ListSwipeItem extends com.woxthebox.draglistview.swipe.ListSwipeItem
{

    private int mSwipeViewId = View.NO_ID;

    public ListSwipeItem(Context context)
    {
        super(context);
    }

    public ListSwipeItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readSwipeViewId(attrs);
    }

    public ListSwipeItem(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        readSwipeViewId(attrs);
    }

    private void readSwipeViewId(AttributeSet attrs)
    {
        TypedArray a = getContext().obtainStyledAttributes(attrs, com.woxthebox.draglistview.R.styleable.ListSwipeItem);
        mSwipeViewId = a.getResourceId(com.woxthebox.draglistview.R.styleable.ListSwipeItem_swipeViewId, View.NO_ID);
        a.recycle();
    }

    /**
     * True while the swipe view stands away from its rest position, i.e. the row is swiped open.
     */
    public boolean isOpen()
    {
        View swipeView = findViewById(mSwipeViewId);
        return swipeView != null && swipeView.getTranslationX() != 0;
    }

    /**
     * Sets how far the row opens when swiped in the given direction (LEFT, RIGHT or both).
     */
    public void setCurrentOffset(SwipeDirection direction, float offset)
    {
        if (direction == SwipeDirection.LEFT || direction == SwipeDirection.LEFT_AND_RIGHT)
            setMaxLeftTranslationX(offset);
        if (direction == SwipeDirection.RIGHT || direction == SwipeDirection.LEFT_AND_RIGHT)
            setMaxRightTranslationX(offset);
    }
}
