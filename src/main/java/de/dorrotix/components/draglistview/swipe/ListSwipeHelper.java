package de.dorrotix.components.draglistview.swipe;

import android.content.Context;

/**
 * The app's swipe helper: the served com.woxthebox.draglistview.swipe.ListSwipeHelper. Its
 * OnSwipeListenerAdapter hands the app's ListSwipeItem to the callbacks and adds onItemReset(),
 * called when a swiped row is back at its rest position.
 */
public class ListSwipeHelper extends com.woxthebox.draglistview.swipe.ListSwipeHelper
{

    public ListSwipeHelper(Context applicationContext, OnSwipeListener listener)
    {
        super(applicationContext, listener);
    }

    public static abstract class OnSwipeListenerAdapter implements OnSwipeListener
    {
        public void onItemSwipeStarted(ListSwipeItem item)
        {
        }

        public void onItemSwipeEnded(ListSwipeItem item, ListSwipeItem.SwipeDirection swipedDirection)
        {
        }

        public void onItemSwiping(ListSwipeItem item, float swipedDistanceX)
        {
        }

        /**
         * A swiped row has snapped back (closed) to its rest position.
         */
        public void onItemReset()
        {
        }

        @Override
        public final void onItemSwipeStarted(com.woxthebox.draglistview.swipe.ListSwipeItem item)
        {
            if (item instanceof ListSwipeItem)
                onItemSwipeStarted((ListSwipeItem) item);
        }

        @Override
        public final void onItemSwipeEnded(com.woxthebox.draglistview.swipe.ListSwipeItem item, ListSwipeItem.SwipeDirection swipedDirection)
        {
            if (item instanceof ListSwipeItem)
                onItemSwipeEnded((ListSwipeItem) item, swipedDirection);
        }

        @Override
        public final void onItemSwiping(com.woxthebox.draglistview.swipe.ListSwipeItem item, float swipedDistanceX)
        {
            if (item instanceof ListSwipeItem)
                onItemSwiping((ListSwipeItem) item, swipedDistanceX);
            // the served item reports each new translation; 0 is the rest position
            if (swipedDistanceX == 0)
                onItemReset();
        }
    }
}
