/*
 * Fills a swipeable list of subject proposals. Rows are made in generateView and filled in
 * fillValues. Tapping a row copies its subject into the main screen's subject input, saves it with
 * the current time as its update time, and removes the proposals fragment. A swipeable delete
 * button removes the subject from the repository.
 */
package de.dorrotix.dictanet_1.components.main_screen.main_screen_component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import de.dorrotix.components.Custom_TextView_Typeface;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen_Proposals;
import de.dorrotix.dictanet_1.db_room.db.Subject;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.PictureUtils;

import java.util.Date;
import java.util.List;

public class Main_Screen_Proposals_Item_Adapter extends BaseSwipeAdapter {

  private Context mContext;
  private int layoutResourceId;
  /**
   * The caller's list is kept by reference, so getCount and getItem follow changes made to it.
   */
  private List<Subject> data;

  public Main_Screen_Proposals_Item_Adapter(Context mContext, int layoutResourceId, List<Subject> data) {
    this.mContext = mContext;
    this.layoutResourceId = layoutResourceId;
    this.data = data;
  }

  @Override
  public int getCount() {
    return data.size();
  }

  @Override
  public Subject getItem(int position) {
    return data.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is the position itself, so it does not stay with a subject when the list changes.
    return position;
  }

  @Override
  public View generateView(int position, ViewGroup parent) {
    // Inflated with no parent, so the row root's layout_* attributes get no parent params.
    View v = LayoutInflater.from(mContext).inflate(layoutResourceId, null);
    SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));

    // One sixth times three is half the app width, for example 1080 becomes 540.
    float halfAppWidth = PictureUtils.appWidth / 6.0f * 3.0f;
    // The half width is divided by display density and 0.5 is taken off, for example 540 at
    // density 3 gives 179.5.
    swipeLayout.setCurrentOffset(SwipeLayout.DragEdge.Right, halfAppWidth / parent.getResources().getDisplayMetrics().density - 0.5f);

    swipeLayout.addSwipeListener(new SimpleSwipeListener() {});
    // Tags the delete button with the position the row was created for.
    v.findViewById(R.id.proposal_actions_btn).setTag(position);

    return v;
  }

  /**
   * Fill the ListView elements with their data
   * @param position     List Item Position
   * @param v            View Handle
   */
  @Override
  public void fillValues(int position, View v) {

    // Final so that both click listeners below can capture this subject.
    final Subject s = getItem(position);
    LinearLayout container = (LinearLayout) v.findViewById(R.id.proposal_data_container);
    RelativeLayout deleteBtn = (RelativeLayout) v.findViewById(R.id.proposal_actions_btn);
    ImageView del = (ImageView) v.findViewById(R.id.proposal_actions_btn_ico);
    Custom_TextView_Typeface text = (Custom_TextView_Typeface) v.findViewById(R.id.proposal_left_entry_middle);
  
    container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Main_Screen.getSubjectInput().setText(s.getSubject());
        Main_Container_Fragment.getMainScreenInstance(v.getContext()).inputSubjectDeselectView(Main_Screen.getSubjectInput());
        // Store the subject with the current time as its update time
        long time = new Date().getTime();
        ((MainActivity) v.getContext()).getRepoSubject().insert(s.setUpdated(time));
  
        // Closes the proposals fragment with no animation once the subject has been chosen.
        FragmentUtils.remove(((MainActivity) v.getContext()).getSupportFragmentManager(), Main_Screen_Proposals.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
      }
    });
  
    text.setText(s.getSubject());
  
    // Fill Image View
    del.setImageResource(R.drawable.list_action_delete_small_vector);
    // Fill Delete-Button
    deleteBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((MainActivity) v.getContext()).getRepoSubject().delete(s);
      }
    });
  }
  
  @Override
  public int getSwipeLayoutResourceId(int position) {
    // Every row uses the same swipe layout id.
    return R.id.proposal_elem_container;
  }

  // the row views Main_Screen_Proposals_Item.setData fills
  public static class ViewHolder {
    public View item;
    public TextView proposal_text;
  }
}
