/*
 * Binds Person entries into rows of a drag-reorderable list and decides, per row, the icon, its
 * transparency, the status text and the selector or move-cursor icon. The layout id passed to the
 * constructor picks the behaviour: list_item, dragon_list_item, or any other layout, which gets
 * the grid treatment. Binding reads shared state from the Settings_Manager singleton, the
 * Right_Container_Fragment mode and the MyContacts static fields. Each bound row stores its Person
 * as the item view's tag, and the ViewHolder click handlers read it back to toggle favorites or
 * gallery selection, persist it through db_Person, and refresh the surrounding fragments.
 */
package de.dorrotix.dictanet_1.components.contacts;

import android.content.Context;
import android.graphics.BitmapFactory;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.dorrotix.components.draglistview.DragItemAdapter;

import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.beans.MyContacts;
import de.dorrotix.dictanet_1.beans.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.components.custom_view_pager.BaseLayout_ViewPager;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.custom_view_pager.Right_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Send;
import de.dorrotix.dictanet_1.fragments.OSE_Fragment;
import de.dorrotix.dictanet_1.fragments.WhatsApp_Contacts_Fragment;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.PictureUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.Sql_DataBase.db_Person;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

public class ItemAdapter
        extends DragItemAdapter<Person, ItemAdapter.ViewHolder> {

    /**
     * Compared against R.layout ids in binding, selector clicks and item clicks, so it decides
     * which branch every row and handler takes.
     */
    private int mLayoutId;
    /**
     * Passed with mDragOnLongPress into each ViewHolder's super constructor, so they govern how
     * dragging starts for every row.
     */
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
	private boolean mShowDragIcon;

    /**
     * The list becomes the adapter's mItemList through setItemList. Stable ids are switched on
     * before any binding happens.
     */
    public ItemAdapter(CopyOnWriteArrayList<Person> list, int layoutId, int grabHandleId, boolean dragOnLongPress, boolean showDragIcon) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        mShowDragIcon = showDragIcon;
        // With stable ids, RecyclerView tracks rows by getUniqueItemId, which returns Person.id,
        // so two persons sharing an id would be confused during drags and updates.
        setHasStableIds(true);
        setItemList(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The superclass binds first so the drag library's per-row state is in place before the
        // row content is set.
        super.onBindViewHolder(holder, position);
        Person item = mItemList.get(position);
        String text = Person.getDisplayName(holder.mText.getContext(), item.getName());
        holder.mText.setText(text);
        // The click listeners read this tag when clicked, so they always act on the person
        // currently bound, even after the holder is recycled.
        holder.itemView.setTag(item);
        // BitmapFactory.decodeFile returns null for a missing or unreadable file, which leaves the
        // image empty until a type-specific icon below replaces it.
        holder.mImage.setImageBitmap(BitmapFactory.decodeFile(item.getPicPath()));


        // Holders are recycled, so alpha, status and both icons are reset first; otherwise a
        // dimmed or labelled row would leak its state into the next person shown.
        if (mLayoutId == R.layout.list_item) {
            holder.mImage.setAlpha(1f);
            holder.mStatus.setVisibility(View.GONE);
            holder.mSelector.setVisibility(View.GONE);
            holder.mPositionCursor.setVisibility(View.GONE);
            // The favorite check comes first, so the favorite shows the favorite icon in every
            // mode. The mail contact is excluded from both the selector and the move cursor.
            if (item == MyContacts.favoriteContact) {
                holder.mSelector.setVisibility(View.VISIBLE);
                holder.mSelector.setImageResource(R.drawable.ic_channel_favorite_vector_active);
            } else if (Right_Container_Fragment.Mode.get() == Right_Container_Fragment.Mode.LIST && item != MyContacts.mail) { // NO CURSOR
                holder.mSelector.setImageResource(item.selectedForGallery ? R.drawable.picker_thumb_active_vector : R.drawable.picker_thumb_inactive_vector);
                holder.mSelector.setVisibility(View.VISIBLE);
            } else if (Right_Container_Fragment.Mode.get() == Right_Container_Fragment.Mode.LIST_MOVE && item != MyContacts.mail) {
                holder.mSelector.setVisibility(View.GONE);
                holder.mPositionCursor.setImageResource(R.drawable.ic_move_list_vector);
                holder.mPositionCursor.setVisibility(View.VISIBLE);
            }

            switch (item.getType()) {
                case 3:
                    // 30L * 24 * 60 * 60 * 1000 = 2,592,000,000 ms, which is 30 days. The L keeps
                    // it a long; as an int it would exceed 2,147,483,647 and overflow. The row is
                    // dimmed when there is a subscription or test period but no training profile
                    // in either language.
                    if ((Settings_Manager.getInstance().isAboValid() || GeneralUtils.isTestPeriod(holder.mImage.getContext(), 30L * 24 * 60 * 60 * 1000)) && !(Settings_Manager.getInstance().hasDragonTrainingDE() || Settings_Manager.getInstance().hasDragonTrainingEN())) {
                        holder.mImage.setAlpha(0.3f);
                        holder.mStatus.setVisibility(View.VISIBLE);
                        // A pending profile stored in the temp prefs for either language takes
                        // precedence over the missing-profile text.
                        if (Settings_Manager.getInstance().getTempPref(OSE_Fragment.PENDING_PROFILE_DE) != null || Settings_Manager.getInstance().getTempPref(OSE_Fragment.PENDING_PROFILE_EN) != null)
                            holder.mStatus.setText(R.string.ose_receiving_profile_list);
                        else {
                            if (Settings_Manager.getInstance().isAboValid())
                                holder.mStatus.setText(R.string.ose_missing_profile);
                            else {
                                holder.mImage.setAlpha(1f);
                                holder.mStatus.setVisibility(View.VISIBLE);
                                holder.mStatus.setText("");
                            }
                        }

                    }
                    // Runs after the block above, so a matching error code overrides any status
                    // text set there.
                    if (Settings_Manager.getInstance().getDragonTrainingDEError().equals("8D") || Settings_Manager.getInstance().getDragonTrainingENError().equals("8E")) {
                        holder.mStatus.setVisibility(View.VISIBLE);
                        holder.mStatus.setText(R.string.ose_status_C8);
                    }
                    // Uses the active icon with a subscription, or during the test period when a
                    // training profile exists. It is dimmed again when there is no profile at all.
                    if (Settings_Manager.getInstance().isAboValid() || (GeneralUtils.isTestPeriod(holder.mImage.getContext(), 30L * 24 * 60 * 60 * 1000) && (Settings_Manager.getInstance().hasDragonTrainingDE() || Settings_Manager.getInstance().hasDragonTrainingEN()))) {
                        holder.mImage.setImageResource(R.drawable.ic_ose_active);
                        if (!Settings_Manager.getInstance().hasDragonTrainingDE() && !Settings_Manager.getInstance().hasDragonTrainingEN())
                            holder.mImage.setAlpha(0.3f);
                    } else
                        holder.mImage.setImageResource(R.drawable.ic_ose_inactive);
                    break;

                case 1:
                    // For type 1 a pending invite dims the row and shows the outgoing-query text.
                    // Other types keep the reset state from above.
                    if (item.hasPendingInvite()) {
                        holder.mImage.setAlpha(0.3f);
                        holder.mStatus.setVisibility(View.VISIBLE);
                        holder.mStatus.setText(R.string.contacts_pending_query_out_list);
                    }
                    break;
            }
        } else if (mLayoutId == R.layout.dragon_list_item) {
            holder.mSelector.setVisibility(View.GONE);
            holder.mPositionCursor.setVisibility(View.GONE);
        } else {
            holder.mPositionCursor.setVisibility(View.GONE);
        	holder.mSelector.setVisibility(View.VISIBLE);
            holder.mImage.setAlpha(1f);
            holder.mStatus.setVisibility(View.GONE);
            if (item == MyContacts.favoriteContact)
                holder.mSelector.setImageResource(R.drawable.contacts_fav_star_vector);
            else
                holder.mSelector.setImageResource(0);

            switch (item.getType()) {
                case 3:
                    // Same conditions as the list branch, but with the non-list receiving text and
                    // no active or inactive icon swap.
                    if ((Settings_Manager.getInstance().isAboValid() || GeneralUtils.isTestPeriod(holder.mImage.getContext(), 30L * 24 * 60 * 60 * 1000)) && !(Settings_Manager.getInstance().hasDragonTrainingDE() || Settings_Manager.getInstance().hasDragonTrainingEN())) {
                        holder.mImage.setAlpha(0.3f);
                        holder.mStatus.setVisibility(View.VISIBLE);
                        if (Settings_Manager.getInstance().getTempPref(OSE_Fragment.PENDING_PROFILE_DE) != null || Settings_Manager.getInstance().getTempPref(OSE_Fragment.PENDING_PROFILE_EN) != null)
                            holder.mStatus.setText(R.string.ose_receiving_profile);
                        else {
                            if (Settings_Manager.getInstance().isAboValid())
                                holder.mStatus.setText(R.string.ose_missing_profile);
                            else {
                                holder.mImage.setAlpha(1f);
                                holder.mStatus.setVisibility(View.VISIBLE);
                                holder.mStatus.setText("");
                            }
                        }

                    }

                        if (Settings_Manager.getInstance().getDragonTrainingDEError().equals("8D") || Settings_Manager.getInstance().getDragonTrainingENError().equals("8E")) {
                        	holder.mStatus.setVisibility(View.VISIBLE);
                        	holder.mStatus.setText(R.string.ose_status_C8);
                    	}
                    break;

                case 1:
                    if (item.hasPendingInvite()) {
                        holder.mImage.setAlpha(0.3f);
                        holder.mStatus.setVisibility(View.VISIBLE);
                        // The incoming and outgoing texts are told apart by whether
                        // FileManager.contacts holds "<name>.wav.enc". For example, a person named
                        // Anna with Anna.wav.enc present counts as incoming.
                        if (new File(FileManager.contacts, item.getName() + ".wav.enc").exists())
                            holder.mStatus.setText(R.string.contacts_pending_query_in);
                        else
                            holder.mStatus.setText(R.string.contacts_pending_query_out);
                    }
                    break;
            }
        }
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).id;
    }

    /**
     * Plain indexed access into the bound list, with no bounds check of its own.
     */
    public Person getPerson(int position) {
        return mItemList.get(position);
    }

    /**
     * Inner, non-static class, so its handlers read the adapter's mLayoutId, mGrabHandleId and
     * mDragOnLongPress.
     */
    public class ViewHolder extends DragItemAdapter.ViewHolder {
        TextView mText;
        ImageView mImage;
        ImageView mPositionCursor;
        ImageView mSelector;

        TextView mStatus;
        RelativeLayout grid_layout;
        RelativeLayout list_layout;

        public ViewHolder(final View itemView) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = (TextView) itemView.findViewById(R.id.text);
            mImage = (ImageView) itemView.findViewById(R.id.image);
            mPositionCursor = (ImageView) itemView.findViewById(R.id.position_cursor);
            mSelector = (ImageView) itemView.findViewById(R.id.selector);
            mStatus = (TextView) itemView.findViewById(R.id.status);

            // Created once per holder. It looks up the person through the tag at click time, not
            // at creation.
            mSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Person item = (Person) itemView.getTag();
                    if (mLayoutId == R.layout.grid_item) {
                        // Since && binds tighter than ||, this reads: no sample exists AND ((no
                        // pending invite AND not OSE) OR (a training profile exists AND OSE)).
                        if (!Sound_Service_Conn.getInstance().getServiceI().existSample() && (!item.hasPendingInvite() && item.type != Person.Type.OSE || ((Settings_Manager.getInstance().hasDragonTrainingDE() || Settings_Manager.getInstance().hasDragonTrainingEN()) && item.type == Person.Type.OSE))) {
                            MyContacts.setFavorite(item);
                            // After the favorite changes, the right container is refreshed, a
                            // toast confirms, the main container updates and the contact fragments
                            // are rebuilt. The cast requires the context to be a MainActivity.
                            Right_Container_Fragment.getInstance(mText.getContext()).actualize();
                            Toast.makeText(v.getContext(), v.getResources().getString(R.string.new_favorite_selected), Toast.LENGTH_LONG).show();
                            Main_Container_Fragment.getInstance(mText.getContext()).actualizeComp();
                            ((MainActivity) mText.getContext()).setupContactFrags(BaseLayout_ViewPager.RIGHT_VIEW);
                        }
                    } else {
                        // The favorite cannot be toggled for the gallery, which matches the
                        // favorite icon it shows instead of a selector.
                        if (item == MyContacts.favoriteContact) {
                            return;
                        }
                        if (!item.selectedForGallery) {
                            int cnt = 0;
                            // Each visible special entry, the OSE contact or the user, reserves
                            // one gallery slot. With both visible, cnt is 2, so a new selection
                            // succeeds only while the stored count is below
                            // MAX_GALLERY_CONTACTS_BIG minus 2.
                            cnt = Settings_Manager.getInstance().isOSEContactVisible() ? 1 : 0;
                            cnt += Settings_Manager.getInstance().isUserVisible() ? 1 : 0;
                            if (db_Person.getSelectedForGalleryCount() < (Right_Container_Fragment.MAX_GALLERY_CONTACTS_BIG - cnt)) {
                                item.selectedForGallery = true;
                                db_Person.updateSelectedForGallery(item.id, true);
                            } else {
                                // When the limit is reached, selection is refused with a tip
                                // dialog. The cast requires a FragmentActivity context.
                                Basic_Dialog alert = Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, R.string.dialog_msg_max_contacts_selected, null);
                                Alert_Dialog.showDialog(((FragmentActivity) v.getContext()).getSupportFragmentManager(), alert);
                            }
                        } else {
                            // Deselecting always succeeds and is written to the database straight
                            // away.
                            item.selectedForGallery = false;
                            db_Person.updateSelectedForGallery(item.id, false);
                        }
                        // Only this icon is updated, without rebinding the row.
                        mSelector.setImageResource(item.selectedForGallery ? R.drawable.picker_thumb_active_vector : R.drawable.picker_thumb_inactive_vector);
                    }
                }
            });

            // Grid rows get a fixed size from PictureUtils, so every cell has the same dimensions.
            if (mLayoutId == R.layout.grid_item) {
                grid_layout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
                itemView.setLayoutParams(new AbsListView.LayoutParams(PictureUtils.galleryItemWidth, PictureUtils.galleryItemHeight));
            } else {
                list_layout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            }
        }

        @Override
        public void onItemClicked(View v) {
            // In the dragon list, the tapped person becomes the selected contact before the
            // WhatsApp contacts fragment is removed and the send action runs, so the send action
            // sees that contact. The cast requires a MainActivity.
            Person item = (Person) itemView.getTag();
            if (mLayoutId == R.layout.dragon_list_item) {
                Context context = mImage.getContext();
                MyContacts.selectedContact = item;
                FragmentUtils.remove(((MainActivity) context).getSupportFragmentManager(), WhatsApp_Contacts_Fragment.TAG, GeneralUtils.LoadingAnimation.FROM_TOP);
                Main_Screen_Action_Send.getInstance().execute(context);
            } else {
                // Other layouts pass the type and a person looked up again by name through
                // PersonRepo, not the bound instance.
                Contact_MultiView_Layout.onClickAction(v.getContext(), item.type, PersonRepo.getPersonByName(item.getName()));
            }
        }

        @Override
        public boolean onItemLongClicked(View v) {
            // The dragon list ignores long clicks, yet true is returned in every layout, so the
            // event is always consumed.
            if (mLayoutId != R.layout.dragon_list_item) {
                Person item = (Person) itemView.getTag();
                Contact_MultiView_Layout.onLongClickAction(v.getContext(), item.type, PersonRepo.getPersonByName(item.getName()));
            }
            return true;
        }
    }

}
