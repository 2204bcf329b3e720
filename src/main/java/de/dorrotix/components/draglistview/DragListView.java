package de.dorrotix.components.draglistview;

import android.content.Context;
import android.util.AttributeSet;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's drag list: the served com.woxthebox.draglistview.DragListView, plus positions that a
 * dragged row may not be dropped on (setInvalidDragPositions). Those are asked through the served
 * drag-list callback, ahead of the callback the caller sets.
 */
public class DragListView extends com.woxthebox.draglistview.DragListView
{

    private CopyOnWriteArrayList<Integer> mInvalidDragPositions = new CopyOnWriteArrayList<>();
    private DragListCallback mDragListCallback;

    public DragListView(Context context)
    {
        super(context);
        super.setDragListCallback(new InvalidPositionsCallback());
    }

    public DragListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        super.setDragListCallback(new InvalidPositionsCallback());
    }

    public DragListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        super.setDragListCallback(new InvalidPositionsCallback());
    }

    @Override
    public void setDragListCallback(DragListCallback callback)
    {
        mDragListCallback = callback;
    }

    /**
     * Positions a dragged row may not be dropped on, until the next call replaces them.
     */
    public void setInvalidDragPositions(CopyOnWriteArrayList<Integer> positions)
    {
        mInvalidDragPositions = positions;
    }

    private class InvalidPositionsCallback implements DragListCallback
    {
        @Override
        public boolean canDragItemAtPosition(int dragPosition)
        {
            return mDragListCallback == null || mDragListCallback.canDragItemAtPosition(dragPosition);
        }

        @Override
        public boolean canDropItemAtPosition(int dropPosition)
        {
            if (mInvalidDragPositions.contains(dropPosition))
                return false;
            return mDragListCallback == null || mDragListCallback.canDropItemAtPosition(dropPosition);
        }
    }
}
