/*
 * Binds a draggable set of action buttons, each one a pair whose first value is both its stable id
 * and its index into the parallel list of action elements. Binding picks one of three looks for
 * each item: a button painted with the element's own drawable, an invisible placeholder when the
 * icon is -1, or a standard icon button with an optional label and a counter badge. The inbox and
 * outbox badges come from scanning the inbox and outbox folders on disk each time such an item is
 * bound. Every item view is sized to the width and height given to the constructor.
 */
package de.dorrotix.dictanet_1.components.main_screen.main_screen_component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import de.dorrotix.components.Custom_TextView_Typeface;
import de.dorrotix.components.draglistview.DragItemAdapter;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.jHelper.FileHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class Main_Screen_Mode_12_Act_Adapter
    extends DragItemAdapter<Pair<Long, String>, Main_Screen_Mode_12_Act_Adapter.ViewHolder> {
  
  /**
   * Action elements looked up by the pair's first value. The caller's list is stored as is, so
   * later changes to it show up at the next bind.
   */
  private final ArrayList<Main_Screen_Mode_12_Act> data;
  /**
   * Layout inflated for every item in onCreateViewHolder.
   */
  private int mLayoutId;
  /**
   * The grab handle id and the long-press flag are read by each ViewHolder and passed to its super
   * constructor.
   */
  private int mGrabHandleId;
  private boolean mDragOnLongPress;
  
  /**
   * Width and height go straight into RelativeLayout.LayoutParams, so they are in pixels.
   */
  private int mW;
  private int mH;
  
  public Main_Screen_Mode_12_Act_Adapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId,
                                         boolean dragOnLongPress, ArrayList<Main_Screen_Mode_12_Act> data, int w, int h) {
    mLayoutId = layoutId;
    mGrabHandleId = grabHandleId;
    mDragOnLongPress = dragOnLongPress;
    // getUniqueItemId returns the pair's first value, so each pair in the list needs a distinct
    // first value.
    setHasStableIds(true);
    setItemList(list);
    
    this.data = data;
    mW = w;
    mH = h;
  }
  
  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
          .inflate(mLayoutId, parent, false);
    return new ViewHolder(parent, view);
  }
  
  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    super.onBindViewHolder(holder, position);
    // Two steps from position to element: position gives a pair, and the pair's first value, cut
    // to an int, gives the index. For example, the pair (3, "x") at position 0 binds data.get(3).
    final Main_Screen_Mode_12_Act elem = data.get(mItemList.get(position).first.intValue());
    holder.itemView.setTag(elem);
    // Recycled views may have been hidden by the placeholder branch, so visibility is reset before
    // each bind.
    holder.itemView.setVisibility(View.VISIBLE);
    Context context = holder.itemView.getContext();

    // Content for alternate buttons
    if (elem.getDrawable() != null) {
  
      // Drawable branch: the element's drawable replaces the background, and the icon, label and
      // counter are cleared or hidden.
      holder.mContainer.setBackground(elem.getDrawable());
      holder.mContainer.setContentDescription(context.getString(elem.getContentDesc()));
      holder.mContainer.setAlpha(1.0f);
      holder.mContainer.setVisibility(View.VISIBLE);
      holder.mImage.setImageDrawable(null);
      holder.mText.setVisibility(View.GONE);
      holder.mCounter.setVisibility(View.GONE);
      
      Resources r = holder.mContainer.getResources();
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.mContainer.getLayoutParams();
      // With COMPLEX_UNIT_PX, applyDimension returns its value unchanged, so dp10 is the dimension
      // resource (already in pixels) cut to an int.
      int dp10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.dp_10), r.getDisplayMetrics());
      lp.setMargins(dp10, dp10, dp10, dp10);
      holder.mContainer.setLayoutParams(lp);
      
      // Disabled elements get null listeners, so a recycled view keeps no handler from an earlier
      // element.
      if (elem.isEnabled()) {
        holder.itemView.setOnClickListener(elem.getOnClick());
        holder.itemView.setOnTouchListener(elem.getOnTouch());
      } else {
        holder.itemView.setOnClickListener(null);
        holder.itemView.setOnTouchListener(null);
      }
      
    } else if (elem.getIcon() == -1) {
  
      // INVISIBLE rather than GONE, so the empty slot still takes up its cell in the layout.
      holder.itemView.setVisibility(View.INVISIBLE);
      
    } else {
  
      // Element Transparency view
      holder.mContainer.setAlpha(elem.isEnabled() ? 1.0f : 0.5f);
      // Disabled elements are half transparent. Inactive ones keep their cell but are not shown.
      holder.mContainer.setVisibility(elem.isActive() ? View.VISIBLE : View.INVISIBLE);
      
      // A content description of -1 means the element has none.
      if (elem.getContentDesc() != -1) {
    
        holder.mContainer.setContentDescription(context.getString(elem.getContentDesc()));
      }
      holder.mContainer.setBackgroundResource(elem.getBackground());
      
      holder.mImage.setImageResource(elem.getIcon());
      
      if (elem.isEnabled()) {
        holder.itemView.setOnClickListener(elem.getOnClick());
        holder.itemView.setOnTouchListener(elem.getOnTouch());
      } else {
        holder.itemView.setOnClickListener(null);
        holder.itemView.setOnTouchListener(null);
      }
      
      // Namings of actions
      if (Settings_Manager.getInstance().isNamingButtonVisible()) {
        // Reset to the colours captured when the holder was built, because the navigation cases
        // below set black and views are recycled.
        holder.mText.setTextColor(holder.mDefaultTextColors);
        switch (elem.getIdent()) {
          case "I_PLAY":
            holder.mText.setText(R.string.main_view_naming_play);
            break;
          case "I_STOP":
            holder.mText.setText(R.string.main_view_naming_stop);
            break;
          case "I_REW":
            holder.mText.setText(R.string.main_view_naming_rewind);
            break;
          case "I_FWD":
            holder.mText.setText(R.string.main_view_naming_forward);
            break;
          case "I_INSERT":
            holder.mText.setText(R.string.main_view_naming_insert);
            break;
          case "I_DELETE":
            holder.mText.setText(R.string.main_view_naming_delete);
            break;
          case "I_MAIL":
            holder.mText.setText(R.string.main_view_naming_send);
            break;
          case "I_RECORD":
            holder.mText.setText(R.string.main_view_naming_record);
            break;
          case "I_SAVE":
            holder.mText.setText(R.string.main_view_naming_draft);
            break;
          case "I_LANG":
            // The language and quality labels follow the current icon, so the text matches the
            // state the toggle shows.
            if (elem.getIcon() == R.drawable.main_screen_act_lang_de_vector)
              holder.mText.setText(R.string.main_view_naming_german);
            else
              holder.mText.setText(R.string.main_view_naming_english);
            break;
          case "I_OSE":
            holder.mText.setText(R.string.main_view_naming_ose);
            break;
          case "I_OPTIONS":
            holder.mText.setText(R.string.main_view_naming_add);
            break;
          case "I_QUALITY":
            if (elem.getIcon() == R.drawable.main_screen_act_hd_vector)
              holder.mText.setText(R.string.main_view_quality_hd);
            else
              holder.mText.setText(R.string.main_view_quality_sd);
            break;
          case "I_NAV_CONTACTS":
            holder.mText.setText(R.string.bar_title_contacts);
            holder.mText.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            break;
          case "I_NAV_DOCUMENTS":
            holder.mText.setText(R.string.bar_title_documents);
            holder.mText.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            break;
          case "I_NAV_INBOX":
            holder.mText.setText(R.string.bar_title_in);
            holder.mText.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            break;
          case "I_NAV_OUTBOX":
            holder.mText.setText(R.string.bar_title_out);
            holder.mText.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            break;
        }
        holder.mText.setVisibility(View.VISIBLE);
        
      } else {
  
        holder.mText.setVisibility(View.GONE);
      }
      
      // Position counters
      switch (elem.getIdent()) {
        case "I_NAV_INBOX":
          // The disk is scanned on every bind of this item, and the badge shows the number of
          // distinct UIDs found.
          int cnt = getInboxCounter();
          if (cnt > 0) {
            holder.mCounter.setVisibility(View.VISIBLE);
            holder.mCounter.setText(String.valueOf(cnt));
          } else {
            holder.mCounter.setVisibility(View.GONE);
          }
          break;
        case "I_NAV_OUTBOX":
          if (getOutboxCounter() > 0) {
            holder.mCounter.setVisibility(View.VISIBLE);
            // The outbox badge shows only "!" on a yellow background, never a number.
            holder.mCounter.setText("!");
            holder.mCounter.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            holder.mCounter.setBackgroundResource(R.drawable.main_screen_act_rec_y_vector);
          } else {
            holder.mCounter.setVisibility(View.GONE);
          }
          break;
        default:
          // Hides a counter that a recycled view may still show from an inbox or outbox item.
          holder.mCounter.setVisibility(View.GONE);
          break;
      }
    }
  }
  
  @Override
  public long getUniqueItemId(int position) {
    return mItemList.get(position).first;
  }
  
  /**
   * Walks FileManager.in with no depth limit. The counting happens inside the filter: each valid
   * file whose status is "0" or "not_found" adds its UID once, and the list returned by the walk
   * is discarded. Files return false, and directories return true.
   */
  private static int getInboxCounter() {
    final ArrayList<String> uids = new ArrayList<>();
    
    FileHelper.listFilesRecursive(FileManager.in, new FileFilter() {
      public boolean accept(File f) {
        if (f.isDirectory()) {
          return true;
        }
        
        if (WFFile.isValidFile(f)) {
          WFFile wf = new WFFile(f.getAbsolutePath());
          
          if (wf.getFileStatus().equals("0") || wf.getFileStatus().equals("not_found")) {
            String uid = wf.getUID();
  
            // The contains check keeps duplicate UIDs out, so several files with one UID count
            // once.
            if (!uids.contains(uid)) {
              uids.add(uid);
            }
          }
        }
        return false;
      }
    }, FileHelper.INFINITE);
  
    return uids.size();
  }
  
  /**
   * Same scan as getInboxCounter but over FileManager.out. The caller only tests whether the
   * result is above zero.
   */
  private static int getOutboxCounter() {
    final ArrayList<String> uids = new ArrayList<>();
  
    FileHelper.listFilesRecursive(FileManager.out, new FileFilter() {
      public boolean accept(File f) {
        if (f.isDirectory()) {
          return true;
        }
      
        if (WFFile.isValidFile(f)) {
          WFFile wf = new WFFile(f.getAbsolutePath());
        
          if (wf.getFileStatus().equals("0") || wf.getFileStatus().equals("not_found")) {
            String uid = wf.getUID();
          
            if (!uids.contains(uid)) {
              uids.add(uid);
            }
          }
        }
        return false;
      }
    }, FileHelper.INFINITE);
  
    return uids.size();
  }
  
  /**
   * Non-static inner class, so it can read the adapter's grab handle id, long-press flag and item
   * size.
   */
  public class ViewHolder extends DragItemAdapter.ViewHolder {
    public RelativeLayout mContainer;
    public ImageView mImage;
    public Custom_TextView_Typeface mText;
    public Custom_TextView_Typeface mCounter;
    final ColorStateList mDefaultTextColors;
    
    public ViewHolder(ViewGroup parent, final View itemView) {
      super(itemView, mGrabHandleId, mDragOnLongPress);
      mContainer = (RelativeLayout) itemView.findViewById(R.id.alt_view_right_btn);
      mImage = (ImageView) itemView.findViewById(R.id.alt_view_right_icon);
      mText = (Custom_TextView_Typeface) itemView.findViewById(R.id.alt_view_right_label);
      mCounter = (Custom_TextView_Typeface) itemView.findViewById(R.id.alt_view_right_counter);
      // Read once, before any bind changes the label colour, so onBindViewHolder can restore it.
      mDefaultTextColors = mText.getTextColors();
      // Replaces the inflated layout params with the fixed item size.
      itemView.setLayoutParams(new RelativeLayout.LayoutParams(mW, mH));
    }
    
    /**
     * Taps are handled by the listeners set in onBindViewHolder.
     */
    @Override
    public void onItemClicked(View view) {
    }
    
    @Override
    public boolean onItemLongClicked(View view) {
      // Reports the long click as handled.
      return true;
    }
  }
}
