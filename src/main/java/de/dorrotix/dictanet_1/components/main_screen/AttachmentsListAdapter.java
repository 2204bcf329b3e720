/*
 * RecyclerView adapter that shows each attachment as an icon. Each position of the caller's
 * CopyOnWriteArrayList is bound to an item_attachment view, and its background is the bitmap from
 * AttachmentsListItem.getPic. Clicks and long clicks on a row go to an optional ItemActionListener
 * together with the row's adapter position.
 */
package de.dorrotix.dictanet_1.components.main_screen;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import de.dorrotix.dictanet_1.R;

import java.util.concurrent.CopyOnWriteArrayList;

public class AttachmentsListAdapter extends RecyclerView.Adapter<AttachmentsListAdapter.ViewHolder>{

    /**
     * The caller's list is kept by reference, not copied, so changes the caller makes show up on
     * the next bind or count.
     */
    private final CopyOnWriteArrayList<AttachmentsListItem> mDataList;
    private ItemActionListener mActionListener;

    public AttachmentsListAdapter(Context context, CopyOnWriteArrayList<AttachmentsListItem> dataList) {
        mDataList = dataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attachment, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AttachmentsListItem data = mDataList.get(position);
        // The icon is set as the background. Setting image resource 0 clears any foreground
        // drawable left over from a recycled holder.
        holder.ico.setBackground(new BitmapDrawable(holder.ico.getResources(), data.getPic(holder.ico.getContext())));
        holder.ico.setImageResource(0);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        ConstraintLayout container;
        AppCompatImageView ico;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            container = itemView.findViewById(R.id.item_attachments_container);
            ico = itemView.findViewById(R.id.item_attachments_ico);

        }

        @Override
        public void onClick(View v) {
            if(mActionListener != null){
                // If the holder is no longer bound, getBindingAdapterPosition returns
                // RecyclerView.NO_POSITION (-1), and that value is passed on unchanged.
                mActionListener.onItemClick(v, getBindingAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(mActionListener != null){
                mActionListener.onItemLongClick(v, getBindingAdapterPosition());
            }

            // Returning false leaves the long press unhandled, so the normal click listener can
            // still fire when the finger lifts.
            return false;
        }
    }

    public void setActionListener(ItemActionListener itemActionListener){
        mActionListener = itemActionListener;
    }

    public interface ItemActionListener{
        void onItemClick(View v, int pos);
        void onItemLongClick(View v, int pos);
    }
}
