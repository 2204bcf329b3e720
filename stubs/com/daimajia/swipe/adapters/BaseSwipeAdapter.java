/*
 * Stand-in for daimajia AndroidSwipeLayout (com.daimajia.swipe.adapters.BaseSwipeAdapter): a list
 * adapter whose rows hold a SwipeLayout; a new row comes from generateView, every row is filled by
 * fillValues, and a reused row starts closed.
 */
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

public abstract class BaseSwipeAdapter extends BaseAdapter {

    /** The id of the row's SwipeLayout. */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
        } else {
            View swipeLayout = v.findViewById(getSwipeLayoutResourceId(position));
            if (swipeLayout instanceof SwipeLayout) {
                ((SwipeLayout) swipeLayout).close(false);
            }
        }
        fillValues(position, v);
        return v;
    }
}
