package de.dorrotix.components.draglistview;

/**
 * The app's adapter base for a DragListView: the served com.woxthebox.draglistview.DragItemAdapter
 * (item list, unique item ids, DragItemAdapter.ViewHolder with its grab view).
 */
public abstract class DragItemAdapter<T, VH extends com.woxthebox.draglistview.DragItemAdapter.ViewHolder> extends com.woxthebox.draglistview.DragItemAdapter<T, VH>
{
}
