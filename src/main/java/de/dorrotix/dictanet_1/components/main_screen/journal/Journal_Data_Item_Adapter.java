/*
 * Feeds journal rows to a swipeable list. generateView inflates a row once per view type, sizes
 * its swipe offset and wires click handlers and action buttons, then fillValues binds an item by
 * tagging the row and calling the item's setData. The backing list is the same object as the csv
 * data's entries. So the save icon, the edit dialog, the subtotal button and the delete button all
 * change that shared list or its items directly and then call Main_Screen_Journal.regenList.
 * Action buttons find their item through the id that fillValues stores on the action container.
 */
package de.dorrotix.dictanet_1.components.main_screen.journal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.components.dialog.Input_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.Custom_Swipe_Action_Button;
import de.dorrotix.dictanet_1.utils.PictureUtils;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class Journal_Data_Item_Adapter extends BaseSwipeAdapter
{
    //FIELDS
    private Context mContext;
    private int layoutResourceId;
    /**
     * Points at csv.entries, not a copy, so inserts and removals through this adapter also change
     * the csv data.
     */
    private CopyOnWriteArrayList<Journal_Data_Item> data;

    private Main_Screen_Journal.CSVData csv;

    /**
     * Holds the dialog most recently opened by changeEntryDialog; its OK handler reads this field
     * at the moment it is pressed.
     */
    Basic_Dialog inputDialog;

    /**
     * Overwritten by every generateView call, so it only refers to the last row built.
     */
    private SwipeLayout swipeLayout;

    public Journal_Data_Item_Adapter(Context context, int layoutResourceId, Main_Screen_Journal.CSVData data) {
        this.mContext           = context;
        this.layoutResourceId   = layoutResourceId;
        this.csv                = data;
        this.data               = data.entries;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.jdi_elem_container;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Journal_Data_Item getItem(int position) {
        return this.data.get(position);
    }

    public CopyOnWriteArrayList<Journal_Data_Item> getItemList() {
        return this.data;
    }

    /**
     * Linear scan comparing item ids; returns -1 when no item matches.
     */
    public int getItemPosition(String ident) {
        synchronized (this) {
            int count = this.getCount();
            for (int i = 0; i < count; i++) {
                if (this.getItem(i).getID().equals(ident)) {
                    return i;
                }
            }

            return -1;
        }
    }

    /**
     * The position doubles as the id, so ids shift whenever rows are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Keeps NEW, SUM and ordinary rows in separate view types, because generateView sets their
     * swipe width and action buttons only when a row is created, and a reused view must match its
     * kind.
     */
    @Override
    public int getItemViewType(int position) {
        String title = getItem(position).getTitle();
        if (title.equals("NEW")) return 1;
        if (title.equals("SUM")) return 2;
        return 0;
    }

    @Override
    public View generateView(final int position, final ViewGroup parent) {

        View view = LayoutInflater.from(mContext).inflate(layoutResourceId,null);
        final Journal_Data_Item data_elem = getItem(position);


        swipeLayout = view.findViewById(getSwipeLayoutResourceId(position));

        // Ordinary rows use four sixths of the app width, SUM rows five sixths and NEW rows the
        // full width.
        float width = (PictureUtils.appWidth / 6.0f) * 4.0f;
        if(data_elem.getTitle().equals("NEW")) {
            width = PictureUtils.appWidth;
        }
        else if(data_elem.getTitle().equals("SUM")) {
            width = (PictureUtils.appWidth / 6.0f) * 5.0f;
        }
        // The pixel width is divided by the display density; for example an app width of 1080 at
        // density 3.0 gives 720 / 3.0 - 0.5 = 239.5.
        swipeLayout.setCurrentOffset(SwipeLayout.DragEdge.Right, (width / parent.getResources().getDisplayMetrics().density) - 0.5f);

        final ViewHolder holder = new ViewHolder();

        // The whole container that we saved for tagging purposes
        holder.item         = view.findViewById(R.id.jdi_info_container);
        // Every row takes the csv data's color as its background.
        holder.item.setBackgroundColor(this.csv.color);

        // Icon
        holder.jdi_icon     = view.findViewById(R.id.jdi_icon);

        // The icon is only visible, as a save icon, on NEW rows. Pressing it builds a three-field
        // item from the edit fields, with semicolons turned into commas, and inserts it just
        // before the list's current last entry.
        holder.jdi_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Create new data_item
                Journal_Data_Item newItem = new Journal_Data_Item(new String[] {
                        holder.jdi_date_edit.getText().toString().replace(";", ","),
                        holder.jdi_title_edit.getText().toString().replace(";", ","),
                        holder.jdi_value_edit.getText().toString().replace(";", ",")
                });

                // Add item to list
                getItemList().add(getCount() - 1, newItem);
                Main_Screen_Journal.regenList(mContext, csv, true);
            }
        });

        // Details
        holder.jdi_date     = view.findViewById(R.id.jdi_date);

        holder.jdi_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View vc) {
                changeEntryDialog(vc, data_elem, holder);
            }
        });

        holder.jdi_title    = view.findViewById(R.id.jdi_title);

        holder.jdi_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View vc) {
                changeEntryDialog(vc, data_elem, holder);
            }
        });

        holder.jdi_value    = view.findViewById(R.id.jdi_value);

        holder.jdi_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View vc) {
                changeEntryDialog(vc, data_elem, holder);
            }
        });

        holder.jdi_date_edit   = view.findViewById(R.id.jdi_date_edit);
        holder.jdi_title_edit  = view.findViewById(R.id.jdi_title_edit);
        holder.jdi_value_edit  = view.findViewById(R.id.jdi_value_edit);

        // Container for swipe actions
        holder.jdi_elem_action_container = view.findViewById(R.id.jdi_info_actions);
        holder.jdi_elem_action_spacer = view.findViewById(R.id.jdi_info_actions_spacer);

        // Delete action
        Custom_Swipe_Action_Button dbutton = createDeleteBtn(view);
        // Index 0 puts the button at the front of the action container, ahead of the spacer.
        holder.jdi_elem_action_container.addView(dbutton, 0);

        // The spacer weight is 5 with only the delete button and drops to 4 below when the
        // subtotal button is added in front of it.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.jdi_elem_action_spacer.getLayoutParams();
        params.weight = 5.0f;
        holder.jdi_elem_action_spacer.setLayoutParams(params);

        // Only ordinary rows get the subtotal action.
        if (
                !data_elem.getTitle().equals("SUM") &&
                !data_elem.getTitle().equals("NEW")
        ) {
            // Sum-up action
            Custom_Swipe_Action_Button sbutton = createSubTotalBtn(view);
            holder.jdi_elem_action_container.addView(sbutton, 0);

            params = (LinearLayout.LayoutParams) holder.jdi_elem_action_spacer.getLayoutParams();
            params.weight = 4.0f;
            holder.jdi_elem_action_spacer.setLayoutParams(params);
        }

        // Save holder as tag in the view
        view.setTag(holder);
        return view;
    }

    /**
     * Opens an input dialog for the tapped date, title or value text. On OK, the entered text
     * replaces the view's text and the matching field of the item, chosen by comparing the tapped
     * view's id with the holder's three view ids, and the list is then regenerated. Cancel only
     * makes dialogs dismissible again.
     */
    private void changeEntryDialog(final View view, final Journal_Data_Item data_elem, final ViewHolder holder) {
        inputDialog = Input_Dialog.showDialog(
                ((MainActivity) view.getContext()).getSupportFragmentManager(),
                Input_Dialog.newInstance(
                        R.layout.dialog_input_body,
                        -1,
                        "Geben Sie einen neuen Wert ein",
                        Input_Dialog.MODE_DEFAULT,
                        new ArrayList<Basic_Dialog.Button>() {{
                            add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                                @Override
                                public void run() {
                                    // Semicolons in the input become commas before they reach the
                                    // view or the item.
                                    String inputVal = ((Input_Dialog) inputDialog).getInputValue().replace(";", ",");
                                    ((TextView) view).setText(inputVal);
                                    Basic_Dialog.setDismissible(true);

                                    // Change data model
                                    if (view.getId() == (holder.jdi_date).getId()) data_elem.setDate(inputVal);
                                    else if (view.getId() == (holder.jdi_title).getId()) data_elem.setTitle(inputVal);
                                    else if (view.getId() == (holder.jdi_value).getId()) data_elem.setValue(inputVal);

                                    // Regenerate the whole list
                                    Main_Screen_Journal.regenList(mContext, csv, true);
                                }
                            }));
                            add(new Basic_Dialog.Button(R.string.dialog_cancel, new Runnable() {
                                @Override
                                public void run() {
                                    Basic_Dialog.setDismissible(true);
                                }
                            }));
                        }}
                )
        );
    }

    /**
     * Adds a SUM row right after the pressed row, holding the total of all values from the first
     * row through that row.
     */
    private Custom_Swipe_Action_Button createSubTotalBtn(View v) {
        // Create Button
        Custom_Swipe_Action_Button button = new Custom_Swipe_Action_Button(v.getContext());
        button.setBackgroundColor(
                ContextCompat.getColor(v.getContext(), R.color.selector_color_green)
        );
        button.setIcon(R.drawable.list_action_euro_vector);
        button.setTextColor(
                ContextCompat.getColor(v.getContext(), android.R.color.white)
        );

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View f) {
                // The button's parent is the action container, whose tag fillValues set to the
                // item id.
                LinearLayout actContainer = (LinearLayout) f.getParent();
                String curID = (String) actContainer.getTag();

                int position = getItemPosition(curID);

                float sumup = 0.0f;
                // For example, values "10,50", "" and "4" with a SUM row among them add to 14.5,
                // stored as the text "14.5" in the new SUM item.
                for(int i = 0; i <= position; i++) {
                    Journal_Data_Item curItem = getItem(i);

                    // Entries titled SUM or with the sum symbol, and entries without a value, are not added up
                    if(!curItem.getTitle().equals("\u2211") && !curItem.getTitle().equals("SUM")
                            && !curItem.getValue().trim().isEmpty()) {
                        sumup += Float.parseFloat(curItem.getValue().replace(",", "."));
                    }
                }

                // Create new data_item
                Journal_Data_Item newItem = new Journal_Data_Item(new String[] {"", "SUM", Float.toString(sumup)});

                // Add item to list
                getItemList().add(position + 1, newItem);
                Main_Screen_Journal.regenList(mContext, csv, true);
            }
        });

        return button;
    }

    /**
     * Removes the pressed row's item, found through the id tag on the action container, and
     * regenerates the list.
     */
    private Custom_Swipe_Action_Button createDeleteBtn(View v) {
        // Create Button
        Custom_Swipe_Action_Button button = new Custom_Swipe_Action_Button(v.getContext());
        button.setBackgroundColor(
                ContextCompat.getColor(v.getContext(), R.color.selector_color_red)
        );
        button.setIcon(R.drawable.list_action_delete_vector);
        button.setTextColor(
                ContextCompat.getColor(v.getContext(), android.R.color.white)
        );

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LinearLayout actContainer = (LinearLayout) v.getParent();
                String curID = (String) actContainer.getTag();

                int position = getItemPosition(curID);
                getItemList().remove(position);
                Main_Screen_Journal.regenList(mContext, csv, true);
            }
        });

        return button;
    }

    /**
     * Runs for each displayed row: the info container is tagged with the item, the action
     * container with its id, and the item then sets texts and visibilities.
     */
    @Override
    public void fillValues(int position, View convertView) {
        Journal_Data_Item data_elem = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();

        if (data_elem != null) {
            // Put data_element in the item holder
            holder.item.setTag(data_elem);
            holder.jdi_elem_action_container.setTag(data_elem.getID());

            data_elem.setData(holder);
        }
    }

    /**
     * Caches a row's views so fillValues can rebind them without lookups; one is created per
     * inflated row and stored as the view's tag.
     */
    protected static class ViewHolder {
        public LinearLayout item;

        TextView jdi_date;
        TextView jdi_title;
        TextView jdi_value;

        EditText jdi_date_edit;
        EditText jdi_title_edit;
        EditText jdi_value_edit;

        public ImageView jdi_icon;

        LinearLayout jdi_elem_action_container;
        LinearLayout jdi_elem_action_spacer;
    }
}
