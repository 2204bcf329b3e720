/*
 * Shows a CopyOnWriteArrayList of Viewer_Data_Item as draggable, swipeable list rows, each
 * inflated from the layout id passed to the constructor. ViewHolder finds its child views once and
 * attaches click, long-click and checkbox listeners that read the bound item back from view tags.
 * onBindViewHolder lets the item fill the row, then rebuilds the row's archive and delete swipe
 * buttons. The buttons, spacer weight and starting left swipe offset depend on the left
 * container's mode and on which folder the item belongs to. The delete button removes the item and
 * then refreshes whichever screen lists that folder.
 */
package de.dorrotix.dictanet_1.viewer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import de.dorrotix.components.draglistview.DragItemAdapter;
import de.dorrotix.components.draglistview.swipe.ListSwipeItem;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.Custom_Swipe_Action_Button;
import de.dorrotix.dictanet_1.components.custom_view_pager.Left_Container_Fragment;
import de.dorrotix.dictanet_1.components.data_lists.Inbox_Screen_Manager;
import de.dorrotix.dictanet_1.components.data_lists.Outbox_Screen_Manager;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.PictureUtils;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.viewer.Viewer;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

public class Viewer_Data_Item_Adapter extends DragItemAdapter<Viewer_Data_Item, Viewer_Data_Item_Adapter.ViewHolder> {

    /**
     * Layout inflated for every row in onCreateViewHolder.
     */
    private int mLayoutId;
    /**
     * mGrabHandleId and mDragOnLongPress are not used by the adapter itself; each ViewHolder
     * passes them to the base holder when it is created.
     */
    private int mGrabHandleId;
    private boolean mDragOnLongPress;

    public Viewer_Data_Item_Adapter(CopyOnWriteArrayList<Viewer_Data_Item> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        // Stable ids come from getUniqueItemId, so two entries with the same filename get the same
        // id.
        setHasStableIds(true);
        setItemList(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public long getUniqueItemId(int position) {
        // The id is the filename's String hash, so an item keeps its id when its position in the
        // list changes.
        return mItemList.get(position).filename.hashCode();
    }

    @Override
    public CopyOnWriteArrayList<Viewer_Data_Item> getItemList() {
        // The cast holds because the constructor hands setItemList a CopyOnWriteArrayList.
        return (CopyOnWriteArrayList<Viewer_Data_Item>) mItemList;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The base adapter's binding runs first; the row contents and swipe setup below are
        // applied after it.
        super.onBindViewHolder(holder, position);
        Viewer_Data_Item item = mItemList.get(position);
        // The item writes its own fields into the holder's views.
        item.setData(holder);
        holder.itemView.setTag(item);
        // The swipe buttons find their item through this tag, because each button's click handler
        // reads the tag of its parent container.
        holder.elem_action_container.setTag(item);
        ListSwipeItem cur_layout = (ListSwipeItem) holder.itemView;
        float swipe_offset = 0;
        // Holders are recycled, so swiping is reset to none here; directories keep this setting
        // and get no buttons.
        cur_layout.setSupportedSwipeDirection(ListSwipeItem.SwipeDirection.NONE);
        // Walks backwards so that removing a child does not shift the children still to be
        // checked. Only swipe buttons left from an earlier binding are removed; other children
        // stay.
        for (int i = holder.elem_action_container.getChildCount() - 1; i >= 0; i--) {
            if (holder.elem_action_container.getChildAt(i) instanceof Custom_Swipe_Action_Button) {
                holder.elem_action_container.removeViewAt(i);
            }
        }

        // In message-list mode every file row gets only a delete button, the largest spacer weight
        // and the smallest offset. For example, with appWidth 1080 the offset is 180.
        if (Left_Container_Fragment.Mode.get() == Left_Container_Fragment.Mode.MESSAGE_LIST && !item.isDirectory()) {
            Custom_Swipe_Action_Button delete_btn = createDeleteBtn(holder.elem_action_container);
            holder.elem_action_container.addView(delete_btn);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.elem_action_spacer.getLayoutParams();
            params.weight = 5;
            holder.elem_action_spacer.setLayoutParams(params);

            swipe_offset = PictureUtils.appWidth / 6f;

            cur_layout.setSupportedSwipeDirection(ListSwipeItem.SwipeDirection.LEFT);
            cur_layout.setCurrentOffset(ListSwipeItem.SwipeDirection.LEFT, swipe_offset);
        } else if (!item.isDirectory()) {
            if (item.isInIn()) {
                // An inbox item gets both archive and delete buttons only when all three tests
                // pass: its length is "00:00", it has no related files, and its title does not
                // start with the contact-request subject string. Each test on the file builds its
                // own WFFile from the item's path.
                if (item.getLength().equals("00:00") && new WFFile(item.getFilePath()).getRelatedFiles().size() == 0 && !new WFFile(item.getFilePath()).getTitle().startsWith(holder.itemView.getContext().getString(R.string.ca_contact_request_subject))) {
                    Custom_Swipe_Action_Button archieve_btn = createArchieveBtn(holder.elem_action_container);
                    holder.elem_action_container.addView(archieve_btn);
                    Custom_Swipe_Action_Button delete_btn = createDeleteBtn(holder.elem_action_container);
                    holder.elem_action_container.addView(delete_btn);

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.elem_action_spacer.getLayoutParams();
                    // With two buttons the spacer shrinks to weight 2 and the offset grows to half
                    // the width, for example 540 for an appWidth of 1080.
                    params.weight = 2;
                    holder.elem_action_spacer.setLayoutParams(params);

                    swipe_offset = PictureUtils.appWidth / 2f;
                } else {
                    Custom_Swipe_Action_Button delete_btn = createDeleteBtn(holder.elem_action_container);
                    holder.elem_action_container.addView(delete_btn);

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.elem_action_spacer.getLayoutParams();
                    // A single delete button uses weight 3 and a quarter-width offset, for example
                    // 270 for an appWidth of 1080.
                    params.weight = 3;
                    holder.elem_action_spacer.setLayoutParams(params);

                    swipe_offset = PictureUtils.appWidth / 4f;
                }
            } else if (item.isInDrafts() || item.isInOut() || item.isInSent() || item.isInArchive()) {
                Custom_Swipe_Action_Button delete_btn = createDeleteBtn(holder.elem_action_container);
                holder.elem_action_container.addView(delete_btn);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.elem_action_spacer.getLayoutParams();
                params.weight = 3;
                holder.elem_action_spacer.setLayoutParams(params);

                swipe_offset = PictureUtils.appWidth / 4f;
            }

            // This runs for every file row in this branch. An item in none of the listed folders
            // gets no button, but it can still swipe left with an offset of 0.
            cur_layout.setSupportedSwipeDirection(ListSwipeItem.SwipeDirection.LEFT);
            cur_layout.setCurrentOffset(ListSwipeItem.SwipeDirection.LEFT, swipe_offset);
        }
    }

    /**
     * Holds the row's views, which are looked up once when the holder is created, together with
     * the listeners that act on whichever item is currently bound.
     */
    protected class ViewHolder extends DragItemAdapter.ViewHolder {
        public RelativeLayout item;
        RelativeLayout icon_container;
        public ImageView icon;
        TextView newIndicator;
        TextView left_entry_top;
        TextView left_entry_middle;
        TextView left_entry_bottom;
        TextView right_entry_top;
        TextView right_entry_middle;

        TextView right_entry_bottom;
        public ImageView status;
        public ImageView attachment;
        public ImageView priority;
        ImageView voice;
        RelativeLayout counter_container;
        public TextView counter;

        ImageView counter_icon;
        RelativeLayout checkElemContainer;
        CheckBox checkElem;
        LinearLayout elem_action_container;
        LinearLayout elem_action_spacer;
        View separator;

        public ViewHolder(final View itemView) {
            // The base holder receives the adapter's grab handle id and long-press flag.
            super(itemView, mGrabHandleId, mDragOnLongPress);
            item = itemView.findViewById(R.id.vdi_info_container);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Viewer_Data_Item tag = (Viewer_Data_Item) v.getTag();
                    // The screen that hosts the list is identified by the type of the view five
                    // parents up. An Inbox or Outbox manager handles the click itself. A
                    // FrameLayout sends it to Left_Container_Fragment. Any other host sends it to
                    // the Viewer fragment found by tag.
                    ViewParent parent = v.getParent().getParent().getParent().getParent().getParent();
                    if (parent instanceof Inbox_Screen_Manager) {
                        ((Inbox_Screen_Manager) parent).manageItem(tag);
                    } else if (parent instanceof Outbox_Screen_Manager) {
                        ((Outbox_Screen_Manager) parent).manageItem(tag);
                    } else if (parent instanceof FrameLayout) {
                        Left_Container_Fragment.getInstance(v.getContext()).manageItem(tag);
                    } else {
                        // This assumes the view's context is MainActivity. If no fragment with
                        // Viewer.TAG exists, the click is ignored.
                        Fragment fragment = ((MainActivity) v.getContext()).getSupportFragmentManager().findFragmentByTag(Viewer.TAG);
                        if (fragment != null) {
                            ((Viewer) fragment).onItemClick(tag);
                        }
                    }
                }
            });

            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Viewer_Data_Item tag = (Viewer_Data_Item) v.getTag();
                    ViewParent parent = v.getParent().getParent().getParent().getParent().getParent();
                    // Long clicks are handled only for directory rows hosted in a FrameLayout. In
                    // every other case the method returns false, so the long click is not
                    // consumed.
                    if (parent instanceof FrameLayout) {
                        if (tag.isDirectory()) {
                            return Left_Container_Fragment.getInstance(v.getContext()).manageItemLongClick(tag);
                        }
                    }
                    return false;
                }
            });
            icon_container = itemView.findViewById(R.id.vdi_icon_container);
            icon = itemView.findViewById(R.id.vdi_icon);
            newIndicator = itemView.findViewById(R.id.vdi_new);
            left_entry_top = itemView.findViewById(R.id.vdi_left_entry_top);
            left_entry_middle = itemView.findViewById(R.id.vdi_left_entry_middle);
            left_entry_bottom = itemView.findViewById(R.id.vdi_left_entry_bottom);

            right_entry_top = itemView.findViewById(R.id.vdi_right_entry_top);
            right_entry_middle = itemView.findViewById(R.id.vdi_right_entry_middle);
            right_entry_bottom = itemView.findViewById(R.id.vdi_right_entry_bottom);

            status = itemView.findViewById(R.id.vdi_status);
            attachment = itemView.findViewById(R.id.vdi_attachments);
            // The attachment, priority and voice images are set once here rather than on every
            // bind.
            attachment.setImageResource(R.drawable.list_thumbnail_attachment_vector);
            priority = itemView.findViewById(R.id.vdi_priority);
            priority.setImageResource(R.drawable.priority_icon_big_active_vector);
            voice = itemView.findViewById(R.id.vdi_voice);
            voice.setImageResource(R.drawable.list_thumbnail_micro_vector);

            counter_container = itemView.findViewById(R.id.vdi_counter_container);
            counter = itemView.findViewById(R.id.vdi_counter);
            counter_icon = itemView.findViewById(R.id.vdi_counter_icon_right);

            checkElemContainer = itemView.findViewById(R.id.vdi_select_container);
            // Tapping the container flips the checkbox, which then fires the checked-change
            // listener below. checkElem is assigned before any click can happen.
            checkElemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkElem.setChecked(!checkElem.isChecked());
                }
            });
            checkElem = itemView.findViewById(R.id.vdi_selected);
            checkElem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The item is read from the tag of the info container, not from the row view.
                    Viewer_Data_Item item = (Viewer_Data_Item) ViewHolder.this.item.getTag();
                    // Records the selection on the item, then colours the checkbox's grandparent
                    // with the theme's primary colour, or restores its bordered background when
                    // unchecked.
                    item.setSelectedForDelete(isChecked);
                    if (isChecked) {
                        ((RelativeLayout) compoundButton.getParent().getParent()).setBackgroundColor(GeneralUtils.getThemeColor(compoundButton.getContext(),R.attr.colorPrimary));
                    } else {
                        ((RelativeLayout) compoundButton.getParent().getParent()).setBackgroundResource(R.drawable.rect_shape_white_border_black_right);
                    }
                }
            });

            elem_action_container = itemView.findViewById(R.id.vdi_info_actions);

            elem_action_spacer = itemView.findViewById(R.id.vdi_info_actions_spacer);

            separator = itemView.findViewById(R.id.vdi_center_separator);
        }
    }

    /**
     * root_btn is used only for its context; the button's click handler finds the item through its
     * parent container's tag when clicked.
     */
    private Custom_Swipe_Action_Button createArchieveBtn(View root_btn) {
        Custom_Swipe_Action_Button button = new Custom_Swipe_Action_Button(root_btn.getContext());
        button.setBackgroundColor(GeneralUtils.getThemeColor(root_btn.getContext(), R.attr.colorPrimary));
        button.setIcon(R.drawable.list_action_archive_vector);
        button.setText(R.string.list_button_archive);
        button.setTextColor(ContextCompat.getColor(root_btn.getContext(), android.R.color.white));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Viewer_Data_Item item = (Viewer_Data_Item) ((LinearLayout) v.getParent()).getTag();
                if (!item.isDirectory()) {
                    // Archiving is skipped for directories. The second argument is passed
                    // unchanged to archiveItem.
                    item.archiveItem(v.getContext(), -1);
                }
            }
        });
        return button;
    }

    /**
     * Builds the red delete button. Its handler deletes the item, then refreshes the screen that
     * lists that item's folder.
     */
    private Custom_Swipe_Action_Button createDeleteBtn(View root_btn) {
        Custom_Swipe_Action_Button button = new Custom_Swipe_Action_Button(root_btn.getContext());
        button.setBackgroundColor(ContextCompat.getColor(root_btn.getContext(), R.color.selector_color_red));
        button.setIcon(R.drawable.list_action_delete_vector);
        button.setText(R.string.list_button_delete);
        button.setTextColor(ContextCompat.getColor(root_btn.getContext(), android.R.color.white));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Viewer_Data_Item item = (Viewer_Data_Item) ((LinearLayout) v.getParent()).getTag();
                if (!item.isDirectory()) {
                    item.deleteItem(v.getContext());
                    // For an EDoc item, if its folder is now empty or unreadable (listFiles
                    // returns null), the left container goes back one level, and goes back once
                    // more if the parent folder is also empty or unreadable. Otherwise the list
                    // for the last selected entry is recalculated in place.
                    if (item.isInEDoc()) {
                        File cur_folder = new File(item.getFilePath()).getParentFile();
                        Left_Container_Fragment instance = Left_Container_Fragment.getInstance(v.getContext());
                        if (cur_folder.listFiles() == null || cur_folder.listFiles().length == 0) {
                            instance.onBack();
                            if (cur_folder.getParentFile().listFiles() == null || cur_folder.getParentFile().listFiles().length == 0) {
                                instance.onBack();
                            }
                        } else {
                            Left_Container_Fragment.recalculateList(v.getContext(), Left_Container_Fragment.lastSelectedItem);
                        }
                    } else if (item.isInOut() || item.isInSent()) {
                        // Outbox and sent items share the outbox screen, while drafts and inbox
                        // items share the inbox screen. Both screens are refreshed through their
                        // static instance with the argument false.
                        Outbox_Screen_Manager.instance.actualizeList(false);
                    } else if (item.isInDrafts() || item.isInIn()) {
                        Inbox_Screen_Manager.instance.actualizeList(false);
                    } else if (item.isInArchive()) {
                        // For archive items the archive list is fetched again and the Viewer gets
                        // a new adapter. That adapter uses the counter container as its grab
                        // handle and turns off drag on long press. The top action bar is then told
                        // whether the archive still has entries.
                        CopyOnWriteArrayList<Viewer_Data_Item> list = Left_Container_Fragment.getList(Viewer_Data_Item.Side.DOC_ARCHIVE);
                        ((Viewer) ((MainActivity) v.getContext()).getSupportFragmentManager().findFragmentByTag(Viewer.TAG)).openNew_List(null, new Viewer_Data_Item_Adapter(list, R.layout.viewer_data_item, R.id.vdi_counter_container, false), FileManager.data.getAbsolutePath());
                        ((MainActivity) v.getContext()).topActBar.set_Archive_Config(v.getContext().getString(R.string.list_folder_archive), list.size() > 0);
                    }
                }
            }
        });
        return button;
    }
}
