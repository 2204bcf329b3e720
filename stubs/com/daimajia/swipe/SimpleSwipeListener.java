/*
 * Stand-in for daimajia AndroidSwipeLayout (com.daimajia.swipe.SimpleSwipeListener): a SwipeListener
 * that does nothing, to override only what is needed.
 */
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }

    @Override
    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
    }
}
