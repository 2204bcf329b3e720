/*
 * Binds the rows of a swipe list of history items, showing either a date and length per dictation
 * or one target address per row with action buttons, depending on the mode passed in. generateView
 * inflates a row, sets the swipe layout's right-edge offset and turns swiping off, and fillValues
 * then sets texts, visibility and click handlers for the item at that position. Every change an
 * action causes (delete, favorite, password) goes to the history repository of the MainActivity
 * the view's context is cast to, so that context must be that activity. The lock button leads into
 * a chain of dialogs: an optional info dialog, then showEncryptionSelectionDialog, then, for full
 * encryption, showEncryptionPasswordDialog, whose OK handler reads its input through the static
 * dialog field.
 */
package de.dorrotix.dictanet_1.components.main_screen.main_screen_component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import de.dorrotix.components.Custom_TextView_Typeface;
import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.Custom_Repeat_Pwd_Entry;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen_History;
import de.dorrotix.dictanet_1.db_room.db.HistoryItem;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.PictureUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Main_Screen_History_Item_Adapter extends BaseSwipeAdapter {
    /**
     * Holds the last dialog opened by showEncryptionPasswordDialog; its OK handler finds the
     * password view through this field, which is shared by all adapter instances and replaced each
     * time that dialog opens.
     */
    static Basic_Dialog dialog = null;
    private int layoutResourceId;
    private Context mContext;
    private List<HistoryItem> data;
    /**
     * Compared with Main_Screen_History.Modes.MODE_DICTATION in fillValues; any other value
     * selects the address layout.
     */
    private int mode;

    public Main_Screen_History_Item_Adapter(Context context, int layoutResourceId, List<HistoryItem> data, int mode) {
        this.mContext = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public HistoryItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.history_elem_container;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        // Inflated without a parent, so the row root's layout_ attributes from XML are not
        // applied.
        View v = LayoutInflater.from(mContext).inflate(layoutResourceId, null);
        SwipeLayout sl = v.findViewById(getSwipeLayoutResourceId(position));
        // Half the app width, minus twice the sum of the two dimensions (each cast to int),
        // divided by 4 and multiplied by 3; with appWidth 1080 and dimensions of 12 and 3 pixels
        // this gives (540 - 30) / 4 * 3 = 382.5.
        float actWidth = (PictureUtils.appWidth / 2f - ((int) parent.getResources().getDimension(R.dimen.dp_4) + (int) parent.getResources().getDimension(R.dimen.dp_1)) * 2) / 4f * 3f;
        // The width is divided by screen density and reduced by 0.5 before it becomes the offset;
        // at density 3 the example above gives 127.5 - 0.5 = 127.
        sl.setCurrentOffset(SwipeLayout.DragEdge.Right, actWidth / parent.getResources().getDisplayMetrics().density - 0.5f);
        //add swipe listener
        sl.addSwipeListener(new SimpleSwipeListener() {});
        // Swiping is disabled for every row, whatever the mode or list size.
        sl.setSwipeEnabled(false);
        return v;
    }

    @Override
    public void fillValues(final int position, final View convertView) {
        HistoryItem historyItem = getItem(position);
        LinearLayout dataContainer = convertView.findViewById(R.id.history_data_container);
        ImageView favoriteBtn = convertView.findViewById(R.id.history_actions_btn_0);
        AppCompatImageView lockBtn = convertView.findViewById(R.id.history_actions_btn_1);
        ImageView deleteBtn = convertView.findViewById(R.id.history_actions_btn_2);
        Custom_TextView_Typeface leftEntry = convertView.findViewById(R.id.history_left_entry);
        Custom_TextView_Typeface rightEntry = convertView.findViewById(R.id.history_right_entry);

        //left entry: date/target address depending on mode
        if (mode == Main_Screen_History.Modes.MODE_DICTATION) {
            // Only day and month are shown, so the 5th of March renders as 05.03.; no click
            // listeners are set in this mode.
            leftEntry.setText(new SimpleDateFormat("dd.MM.", Locale.getDefault()).format(historyItem.getDate()));
            rightEntry.setText(historyItem.formatLength());
        } else {
            //set on click
            dataContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //hide popup
                    FragmentUtils.remove(((MainActivity) v.getContext()).getSupportFragmentManager(), Main_Screen_History.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
                }
            });
            leftEntry.setText(historyItem.getAddress());
            rightEntry.setVisibility(View.GONE);
            // Favorite and lock buttons appear only for the large list, while delete is shown for
            // both list sizes.
            favoriteBtn.setVisibility(Main_Screen_History.largeList ? View.VISIBLE : View.GONE);
            lockBtn.setVisibility(Main_Screen_History.largeList ? View.VISIBLE : View.GONE);

            //set swipe features
            deleteBtn.setTag(position);
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) v.getContext()).getRepoHistory().delete(getItem((int) v.getTag()));
                }
            });

            //swipe functions only on large list
            if (Main_Screen_History.largeList) {
                favoriteBtn.setTag(position);
                lockBtn.setTag(position);

                // Captured by the favorite and password handlers; the info-dialog handlers instead
                // look the item up again through the tag.
                final HistoryItem item = getItem(position);

                //favorite button check
                if (item.isFavorite()) {
                    favoriteBtn.setColorFilter(ContextCompat.getColor(convertView.getContext(), android.R.color.black));
                } else {
                    favoriteBtn.clearColorFilter();
                }
                favoriteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //if it is not already an favorite -> make it one and unmark the others
                        if (!item.isFavorite()) {
                            // Clears each other favorite in the adapter's list before marking this
                            // one, so at most one listed item stays favorite; clicking an item
                            // that already is one does nothing.
                            for (HistoryItem hi : data) {
                                if (hi.isFavorite()) {
                                    ((MainActivity) v.getContext()).getRepoHistory().update(hi.setFavorite(false));
                                }
                            }
                            ((MainActivity) v.getContext()).getRepoHistory().update(item.setFavorite(true));
                        }
                    }
                });

                //lock button handling
                lockBtn.setColorFilter(ContextCompat.getColor(convertView.getContext(), R.color.selector_color_gray_2));
                // Defaults to a gray open-lock icon; the next branch replaces both when a password
                // is stored.
                lockBtn.setImageResource(R.drawable.ic_baseline_lock_open_24);

                //if a password is set: lock & remove on click
                if (!item.getPassword().equals("encrypted by ra-micro") && !item.getPassword().isEmpty()) {
                    lockBtn.setColorFilter(ContextCompat.getColor(convertView.getContext(), android.R.color.black));
                    lockBtn.setImageResource(R.drawable.ic_baseline_lock_24);
                    lockBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The message names the item's address, read through the button's tag.
                            Alert_Dialog.showDialog(((MainActivity) convertView.getContext()).getSupportFragmentManager(),
                                    Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body,
                                            v.getResources().getString(R.string.dialog_msg_tip_main_krypt_pass_delete, getItem((int) v.getTag()).getAddress()),
                                            new ArrayList<Basic_Dialog.Button>() {{
                                                add(new Basic_Dialog.Button(R.string.dialog_yes, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ((MainActivity) v.getContext()).getRepoHistory().update(item.setPassword("encrypted by ra-micro"));
                                                    }
                                                }));
                                                add(new Basic_Dialog.Button(R.string.dialog_no, null));
                                            }}));
                        }
                    });
                }
                //else: set onclick -> show desc
                else if (Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_MAIN_SCREEN_KRYPT_MAIL)) {
                    lockBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Alert_Dialog.showDialog(((MainActivity) v.getContext()).getSupportFragmentManager(),
                                    Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, v.getResources().getString(R.string.dialog_msg_tip_main_krypt_mail_dn, getItem((int) v.getTag()).getAddress()),
                                            new ArrayList<Basic_Dialog.Button>() {{
                                                add(new Basic_Dialog.Button(R.string.dialog_select_enc, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showEncryptionSelectionDialog(convertView.getContext(), getItem((int) v.getTag()));
                                                        Basic_Dialog.setDismissible(true);
                                                    }
                                                }));
                                                add(new Basic_Dialog.Button(R.string.dialog_further_details, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.ra-micro-krypt.de/"));
                                                        convertView.getContext().startActivity(browse);
                                                        // The browser button is the only one that passes
                                                        // false to setDismissible; the other three pass
                                                        // true.
                                                        Basic_Dialog.setDismissible(false);
                                                    }
                                                }));
                                                add(new Basic_Dialog.Button(R.string.dialog_notagain, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showEncryptionSelectionDialog(convertView.getContext(), getItem((int) v.getTag()));
                                                        // Switches the tip flag off after opening the
                                                        // selection dialog, so rows bound later take the
                                                        // final branch.
                                                        Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_MAIN_SCREEN_KRYPT_MAIL, false);
                                                        Basic_Dialog.setDismissible(true);
                                                    }
                                                }));
                                                add(new Basic_Dialog.Button(R.string.dialog_cancel, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Basic_Dialog.setDismissible(true);
                                                    }
                                                }));
                                            }})).setCancelable(false);
                        }
                    });
                }
                //else: show encryption selection
                else {
                    lockBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Uses the captured position instead of the tag; both hold the same
                            // value for this row.
                            showEncryptionSelectionDialog(convertView.getContext(), getItem(position));
                        }
                    });
                }
                //tint lock button
                DrawableCompat.setTint(lockBtn.getDrawable(), ContextCompat.getColor(lockBtn.getContext(), android.R.color.black));
            }
        }
    }

    /**
     * Offers simple or full encryption for an item: simple stores a fixed value as the password,
     * full opens the password dialog; ctx must be a MainActivity. That value is neither empty nor
     * equal to the single marker checked in fillValues, so a rebound row shows it with a closed
     * lock.
     */
    public static void showEncryptionSelectionDialog(Context ctx, final HistoryItem item) {
        ArrayList<Basic_Dialog.Button> buttons = new ArrayList<Basic_Dialog.Button>() {{
            add(new Basic_Dialog.Button(R.string.dialog_krypt_enc_simple, new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) ctx).getRepoHistory().update(item.setPassword("encrypted by ra-microencrypted by ra-micro"));
                }
            }));
            add(new Basic_Dialog.Button(R.string.dialog_krypt_enc_full, new Runnable() {
                @Override
                public void run() {
                    //ask for a password
                    showEncryptionPasswordDialog(ctx, item);
                }
            }));
            add(new Basic_Dialog.Button(R.string.dialog_cancel, null));
        }};

        String body = ctx.getResources().getString(R.string.dialog_msg_tip_main_krypt_encryption_dn, item.getAddress());
        Alert_Dialog.showDialog(((MainActivity) ctx).getSupportFragmentManager(),
                Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body,
                        body, buttons));
    }

    /**
     * Shows a repeat-password input and stores the entry on OK only when pwdValid() passes,
     * otherwise nothing is stored. The returned dialog goes into the static field so the OK
     * runnable can search its window, and setCancelable(false) is applied to that same dialog.
     */
    private static void showEncryptionPasswordDialog(Context ctx, HistoryItem item) {
        (dialog = Alert_Dialog.showDialog(((MainActivity) ctx).getSupportFragmentManager(),
                Alert_Dialog.newInstance(R.string.dialog_header_tip,
                        R.layout.dialog_custom_input_body_repeat_pwd, R.string.dialog_msg_tip_main_krypt_pass,
                        new ArrayList<Basic_Dialog.Button>() {{
                            add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                                @Override
                                public void run() {
                                    // Reads through the static field, so it depends on that field
                                    // still holding this dialog when OK is pressed.
                                    final Custom_Repeat_Pwd_Entry pwdEntry = dialog.getDialog().getWindow().findViewById(R.id.dialog_repeat_pwd);
                                    if (pwdEntry.pwdValid())
                                        ((MainActivity) ctx).getRepoHistory().update(item.setPassword(pwdEntry.getPwd()));
                                }
                            }));
                            add(new Basic_Dialog.Button(R.string.dialog_cancel, new Runnable() {
                                @Override
                                public void run() {
                                    //nothing to do
                                }
                            }));
                        }}))).setCancelable(false);
    }

    // the row views Main_Screen_History_Item.setData fills
    public static class ViewHolder {
        public TextView date_text, length_text;
    }
}
