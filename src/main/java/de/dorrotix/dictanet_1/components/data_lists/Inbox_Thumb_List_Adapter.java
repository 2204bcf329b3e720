/*
 * Builds one thumbnail view per inbox group. Each view shows a counter of the group's size and the
 * picture of the first item's contact. A click sorts the group and hands its first item to the
 * inbox screen manager on the main thread. The constructor stores the backing list in a static
 * field that getItem reads, so the adapter constructed last decides what every instance returns.
 * getView inflates a layout only when no recycled view is given, and keeps a ViewHolder as the
 * view's tag; the click listener reads the holder's current group, so a recycled view opens the
 * group it now shows.
 */
package de.dorrotix.dictanet_1.components.data_lists;

import android.content.Context;
import android.os.Handler;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.utils.PictureUtils;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;

import java.util.ArrayList;

public class Inbox_Thumb_List_Adapter extends ArrayAdapter<Inbox_Thumbnail_Data> {


    /**
     * Static, so every constructor call overwrites it, and getItem on any instance reads whichever
     * list was passed last.
     */
    public static ArrayList<Inbox_Thumbnail_Data> inbox_thumbnail_list;

    public Inbox_Thumb_List_Adapter(Context context, int textViewResourceId,
                                    ArrayList<Inbox_Thumbnail_Data> objects) {


        super(context, textViewResourceId, objects);

        Inbox_Thumb_List_Adapter.inbox_thumbnail_list = objects;

    }

    @Override
    public Inbox_Thumbnail_Data getItem(int position) {

        // A position past the end yields null instead of throwing, and getView then leaves the
        // counter and picture unbound.
        if (position >= inbox_thumbnail_list.size()) {
            return null;
        } else {
            return inbox_thumbnail_list.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id changes when items shift in the list.
        return position;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        final Inbox_Thumbnail_Data inboxThmb = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.bar_inbox_thumbnails_item, parent, false);

            holder = new ViewHolder();
            holder.counter = convertView.findViewById(R.id.thumb_header);
            holder.picture = convertView.findViewById(R.id.thumb_pic);

            // The listener is attached only when a view is first inflated, and reads the group
            // currently bound to the view's holder when clicked.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final Inbox_Thumbnail_Data group = ((ViewHolder) view.getTag()).data;
                    // The worker below reads get(0) only after sortData has been called on this
                    // group.
                    Inbox_Async_GetData.sortData(group);

                    // The handler is bound to the main looper, so manageItem runs on the UI thread
                    // although the item is fetched on a worker thread.
                    final Handler handler = new Handler(getContext().getMainLooper());

                    new Thread() {

                        public void run() {
                            // On an empty group, get(0) of the copy-on-write list throws
                            // IndexOutOfBoundsException in the worker.
                            final Viewer_Data_Item item = group.get(0);

                            if (item != null) handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Inbox_Screen_Manager.instance.manageItem(item);
                                }
                            });
                        }
                    }.start();
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, null included, because the click listener attached at inflation reads
        // the data from here.
        holder.data = inboxThmb;
        if (inboxThmb != null) {
            MainActivity.manageCounter(holder.counter, R.drawable.main_screen_act_rec_r_vector, inboxThmb.size());
            // The picture comes from the first item's contact, so an empty group throws here.
            new PictureUtils().setMinPicture(holder.picture, inboxThmb.get(0).getContact().getPic());
        }

        return convertView;
    }

    /**
     * Caches the two child views found at inflation together with the group currently bound to the
     * view.
     */
    public class ViewHolder {
        public TextView counter;
        public ImageView picture;
        public Inbox_Thumbnail_Data data;
    }
}
