package de.dorrotix.components.draglistview;

import android.content.Context;

/**
 * The app's drag item: the served com.woxthebox.draglistview.DragItem, a view built from the
 * given layout that follows the finger while a row is dragged.
 */
public class DragItem extends com.woxthebox.draglistview.DragItem
{

    public DragItem(Context context, int layoutId)
    {
        super(context, layoutId);
    }
}
