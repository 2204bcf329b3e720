/*
 * Binds Person rows of a drag-reorderable contact list and routes taps on them to dialogs and
 * screens. onBindViewHolder resets each reused row to defaults, then styles it by person type.
 * Regular and speech-mail contacts get favourite, pending-invite and lock icons, or a move cursor
 * when the right container is in list-move mode. The two header types get an add button on a gray
 * background. Each ViewHolder stores its Person in the item view's tag at bind time, and its click
 * listeners read that tag to choose between contact-creation dialogs, the encryption choice for
 * speech-mail contacts, or launching the contact mask; these handlers cast the view's context to
 * MainActivity.
 */
package de.dorrotix.dictanet_1.components.contacts;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.components.draglistview.DragItemAdapter;
import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.activities.QRCodeScanner_Activity;
import de.dorrotix.dictanet_1.broadcast_receivers.ConnectionStateMonitor;
import de.dorrotix.dictanet_1.components.Custom_Repeat_Pwd_Entry;
import de.dorrotix.dictanet_1.components.custom_view_pager.Right_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Send;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.utils.Constants;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.PermissionUtil;
import de.dorrotix.dictanet_1.utils.Settings_Manager;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class CombinedListItemAdapter extends DragItemAdapter<Person, CombinedListItemAdapter.ViewHolder> {

    /**
     * Layout inflated for every row; read by onCreateViewHolder.
     */
    private int mLayoutId;
    /**
     * The grab handle view id and the long-press flag are passed by each inner ViewHolder to the
     * drag superclass, so they must be set before the first holder is created, which the
     * constructor does.
     */
    private int mGrabHandleId;
    private boolean mDragOnLongPress;

    Basic_Dialog inputDialog;

    /**
     * Stable ids are switched on before the list is handed over; RecyclerView rejects a change to
     * that flag once observers are registered, so the call must come before the adapter is
     * attached. Person ids must therefore be distinct across all rows, headers included.
     */
    public CombinedListItemAdapter(CopyOnWriteArrayList<Person> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        setHasStableIds(true);
        setItemList(list);
    }

    @Override
    public CombinedListItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView attaches the row itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new CombinedListItemAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(CombinedListItemAdapter.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        final Person person = mItemList.get(position);
        String name = Person.getDisplayName(holder.mText.getContext(), person.getName());

        holder.mText.setText(name);
        // The tag is refreshed on every bind because holders are recycled; all click handlers
        // below read the Person from it instead of keeping their own reference.
        holder.itemView.setTag(person);

        if (person.getPic() != null) {
            // Decoded from the file path on each bind; if decoding fails, BitmapFactory returns
            // null and the image is left empty rather than falling back to the silhouette.
            holder.mImage.setImageBitmap(BitmapFactory.decodeFile(person.getPic()));
        } else {
            holder.mImage.setImageResource(R.drawable.ic_silhouette);
        }

        // Every view that a type branch may change is reset first, since a recycled holder may
        // last have shown a header or a row in move mode; without this, a header's hidden picture
        // or gray background would carry over into a contact row.
        holder.mIco.setVisibility(View.GONE);
        holder.mHeaderIco.setVisibility(View.GONE);
        holder.mImageContainer.setVisibility(View.VISIBLE);
        holder.mStatusIco_1.setVisibility(View.INVISIBLE);
        holder.mStatusIco_2.setVisibility(View.VISIBLE);
        holder.mImage.setAlpha(1F);
        holder.mStatus.setVisibility(View.GONE);
        // A new drawable is made from the saved constant state so rows do not share one mutable
        // Drawable instance; null clears the background when the layout had none.
        holder.itemView.setBackground(holder.mDefaultBackground != null ? holder.mDefaultBackground.newDrawable() : null);

        // Types other than the four handled here keep the reset defaults above.
        switch (person.getType()) {

            // regular contact
            case Person.Type.CONTACT:
                // showPositionCursor both sets the icons for the current mode and reports it; true
                // means list-move mode, where the status icons are already hidden and only the
                // cursor rule below applies.
                if (!showPositionCursor(holder)) {
                    if (person.getFlg_fav()) {
                        holder.mStatusIco_1.setVisibility(View.VISIBLE);
                        holder.mStatusIco_1.setImageResource(R.drawable.ic_channel_favorite_vector_active);
                    }
                    // A pending invite dims the picture to 30% opacity and shows the pending text;
                    // it can appear together with the favourite icon.
                    if (person.hasPendingInvite()) {
                        holder.mImage.setAlpha(0.3F);
                        holder.mStatus.setVisibility(View.VISIBLE);
                        holder.mStatus.setText(R.string.contacts_pending_query_out_list);
                    }
                    // getPass must not return null here, as isEmpty is called on it directly; an
                    // empty password shows the open lock, any other value the closed one.
                    if (person.getPass().isEmpty()) {
                        holder.mStatusIco_2.setImageResource(R.drawable.ic_baseline_lock_open_24);
                    } else {
                        holder.mStatusIco_2.setImageResource(R.drawable.ic_baseline_lock_24);
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the cursor's space, so the row layout does
                    // not shift. The cursor is hidden for favourites and when the repo's contact
                    // list holds exactly two entries.
                    if (person.getFlg_fav() || Custom_Application.getRepoPerson().getPersonListContact().size() == 2) {
                        holder.mPositionCursor.setVisibility(View.INVISIBLE);
                    }
                }

                break;

            // encrypted mail contact; the simple-encryption marker counts as unlocked
            case Person.Type.SPEECHMAIL:
                if (!showPositionCursor(holder)) {
                    if (person.getFlg_fav()) {
                        holder.mStatusIco_1.setVisibility(View.VISIBLE);
                        holder.mStatusIco_1.setImageResource(R.drawable.ic_channel_favorite_vector_active);
                    }

                    // For speech-mail contacts the simple-encryption marker also yields the open
                    // lock; any other non-empty value shows the closed lock. This type has no
                    // pending-invite check.
                    if (person.getPass().isEmpty() || person.getPass().equals("encrypted by ra-micro")) {
                        holder.mStatusIco_2.setImageResource(R.drawable.ic_baseline_lock_open_24);

                    } else {
                        holder.mStatusIco_2.setImageResource(R.drawable.ic_baseline_lock_24);
                    }
                } else {
                    // Same cursor rule as for contacts, but checked against the speech-mail list
                    // with a count of one.
                    if (person.getFlg_fav() || Custom_Application.getRepoPerson().getPersonListSpeechMail().size() == 1) {
                        holder.mPositionCursor.setVisibility(View.INVISIBLE);
                    }
                }
                break;

            // header entry for adding a contact
            case Person.Type.HEADER_DICTANET:
                // Header rows swap the picture container for a header icon and show the add
                // button, which the mHeaderIco listener in ViewHolder handles by type.
                holder.mIco.setVisibility(View.VISIBLE);
                holder.mIco.setImageResource(R.drawable.header_ico_vector);
                holder.mImageContainer.setVisibility(View.GONE);

                holder.mHeaderIco.setImageResource(R.drawable.ic_add_vector);
                holder.mHeaderIco.setVisibility(View.VISIBLE);
                // Cursor and status icons are GONE, and showPositionCursor is not called for
                // headers, so a header shows neither in move mode nor outside it.
                holder.mPositionCursor.setVisibility(View.GONE);
                holder.mStatusIco_1.setVisibility(View.GONE);
                holder.mStatusIco_2.setVisibility(View.GONE);
                // Overrides the background restored at the reset step; the next bind of this
                // holder as a contact restores it again.
                holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.selector_color_gray_3));
                break;

            // header entry for adding a speech mail contact
            case Person.Type.HEADER_SPEECHMAIL:
                // Same layout as the contact header apart from the icon; the add button here leads
                // straight to the speech-mail creation mask.
                holder.mIco.setVisibility(View.VISIBLE);
                holder.mIco.setImageResource(R.drawable.ic_sidebar_speechmail);
                holder.mImageContainer.setVisibility(View.GONE);

                holder.mHeaderIco.setImageResource(R.drawable.ic_add_vector);
                holder.mHeaderIco.setVisibility(View.VISIBLE);
                holder.mPositionCursor.setVisibility(View.GONE);
                holder.mStatusIco_1.setVisibility(View.GONE);
                holder.mStatusIco_2.setVisibility(View.GONE);
                holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.selector_color_gray_3));
                break;

        }

    }

    /**
     * Applies the move-mode icon state to a contact row and returns whether list-move mode is
     * active. Outside that mode it restores the same status-icon defaults as the reset in
     * onBindViewHolder and hides the cursor.
     */
    private boolean showPositionCursor(ViewHolder holder) {
        if (Right_Container_Fragment.Mode.get() == Right_Container_Fragment.Mode.LIST_MOVE) {

            holder.mStatusIco_1.setVisibility(View.GONE);
            holder.mStatusIco_2.setVisibility(View.GONE);

            holder.mPositionCursor.setImageResource(R.drawable.ic_move_list_vector);
            holder.mPositionCursor.setVisibility(View.VISIBLE);
            return true;

        } else {
            holder.mStatusIco_1.setVisibility(View.INVISIBLE);
            holder.mStatusIco_2.setVisibility(View.VISIBLE);

            holder.mPositionCursor.setImageResource(R.drawable.ic_move_list_vector);
            holder.mPositionCursor.setVisibility(View.GONE);
            return false;
        }
    }

    @Override
    public long getUniqueItemId(int position) {
        // Backs setHasStableIds(true): the Person id is the row id, so two rows with the same id
        // would be treated by RecyclerView as one item.
        return mItemList.get(position).getId();
    }

    /**
     * Non-static so its constructor can read the adapter's grab handle id and long-press flag; it
     * holds the row's views and wires all click handling.
     */
    public class ViewHolder extends DragItemAdapter.ViewHolder {

        TextView mText;
        RelativeLayout mImageContainer;
        ImageView mImage;
        TextView mStatus;
        ImageButton mIco;
        ImageButton mHeaderIco;
        ImageButton mPositionCursor;
        ImageButton mStatusIco_1;
        ImageButton mStatusIco_2;
        LinearLayout list_layout;
        LinearLayout elem_action_spacer;
        LinearLayout elem_action_container;
        /**
         * Taken once from the freshly inflated layout, before any bind changes the background.
         */
        Drawable.ConstantState mDefaultBackground;


        /**
         * Password dialog last opened from this row; the OK handler in
         * showEncryptionPasswordDialog reads its input view through this field.
         */
        Basic_Dialog dialog;

        public ViewHolder(final View itemView) {
            // The drag base class receives the grab handle id and the long-press flag, which
            // configure how dragging of this row starts.
            super(itemView, mGrabHandleId, mDragOnLongPress);

            mText = itemView.findViewById(R.id.text);
            mImageContainer = itemView.findViewById(R.id.combined_list_pic_container);
            mImage = itemView.findViewById(R.id.image);
            mStatus = itemView.findViewById(R.id.status);

            mIco = itemView.findViewById(R.id.combined_list_header_ico);
            mHeaderIco = itemView.findViewById(R.id.combined_list_header_action);
            mPositionCursor = itemView.findViewById(R.id.position_cursor);
            mStatusIco_1 = itemView.findViewById(R.id.combined_list_status_ico_1);
            mStatusIco_2 = itemView.findViewById(R.id.combined_list_status_ico_2);
            mDefaultBackground = itemView.getBackground() != null ? itemView.getBackground().getConstantState() : null;


            // The add button is shown only on header rows; the tag tells which header was tapped.
            mHeaderIco.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Person item = (Person) itemView.getTag();

                    Context ctx = view.getContext();
                    switch (item.getType()) {
                        case Person.Type.HEADER_DICTANET: {
                            FragmentManager fm = ((MainActivity) ctx).getSupportFragmentManager();
                            // Contact creation needs the mail or FTP channel; without either, an
                            // error dialog is shown whose OK opens the owner's contact mask in
                            // USER_OPTIONS mode.
                            if (Settings_Manager.getInstance().isCommChannelMailActive() || Settings_Manager.getInstance().isCommChannelFTPActive()) {
                                showAddContactDialog(ctx, fm);
                            } else {
                                Alert_Dialog.showDialog(fm, Alert_Dialog.newInstance(R.string.dialog_header_error, R.layout.dialog_info_body, R.string.dialog_msg_missing_data_for_contact_creation, new ArrayList<Basic_Dialog.Button>() {
                                    {
                                        add(new Basic_Dialog.Button(R.string.dialog_ok, () -> ((MainActivity) ctx).launchContactMask(PersonRepo.getOwnerPerson().getId(), Constants.Contacts.USER_OPTIONS, Constants.Contacts.RETURN_TYPE_NONE)));
                                    }
                                }));
                            }
                            break;
                        }
                        // Speech-mail creation has no channel check and opens the creation mask
                        // directly, with -1 in place of a person id.
                        case Person.Type.HEADER_SPEECHMAIL: {
                            ((MainActivity) ctx).launchContactMask(-1, Constants.Contacts.CREATE_SPEECHMAIL, Constants.Contacts.RETURN_TYPE_NONE);
                            break;
                        }
                    }
                }

                // Offers QR-code creation, manual creation and cancel; each button's Runnable runs
                // when that button is chosen.
                public void showAddContactDialog(Context ctx, FragmentManager fm) {

                    ArrayList<Basic_Dialog.Button> list = new ArrayList<Basic_Dialog.Button>();
                    list.add(new Basic_Dialog.Button(R.string.dialog_contact_creation_qr, () -> {

                        // Checks run in order: with no data connection a tip is shown and nothing
                        // else happens; otherwise the camera permission decides between opening
                        // the scanner in contact mode and requesting the permission with the
                        // QR_SCAN_CONTACT code.
                        if (ConnectionStateMonitor.STATUS == ConnectionStateMonitor.TYPE_NOT_CONNECTED) {
                            Alert_Dialog.showDialog(fm, Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, R.string.dialog_msg_no_data_connection, null));
                        } else if (PermissionUtil.hasSelfPermission((MainActivity) ctx, Manifest.permission.CAMERA)) {
                            QRCodeScanner_Activity.init((MainActivity) ctx, QRCodeScanner_Activity.Mode.CONTACT);
                        } else {
                            PermissionUtil.handlePermissionRequest((MainActivity) ctx, PermissionUtil.QR_SCAN_CONTACT);
                        }

                    }));
                    list.add(new Basic_Dialog.Button(R.string.dialog_contact_creation_manual, () -> {

                        // Manual creation needs the mail channel specifically; with only FTP
                        // active it ends in the same error dialog as above.
                        if (Settings_Manager.getInstance().isCommChannelMailActive()) {
                            ((MainActivity) ctx).launchContactMask(-1, Constants.Contacts.CREATING_NEW_CONTACT, Constants.Contacts.RETURN_TYPE_NONE);
                        } else {
                            Alert_Dialog.showDialog(fm, Alert_Dialog.newInstance(R.string.dialog_header_error, R.layout.dialog_info_body, R.string.dialog_msg_missing_data_for_contact_creation, new ArrayList<Basic_Dialog.Button>() {
                                {
                                    add(new Basic_Dialog.Button(R.string.dialog_ok, () -> ((MainActivity) ctx).launchContactMask(PersonRepo.getOwnerPerson().getId(), Constants.Contacts.USER_OPTIONS, Constants.Contacts.RETURN_TYPE_NONE)));
                                }
                            }));
                        }
                    }));
                    list.add(new Basic_Dialog.Button(R.string.dialog_cancel, null));

                    Alert_Dialog.showDialog(fm, Alert_Dialog.newInstance(R.string.dialog_header_contact_creation, R.layout.dialog_info_body, -1, list));

                }
            });

            // Dispatches on the row's type; for speech-mail contacts it starts the encryption
            // setup. Regular contacts have no case, so tapping their lock does nothing here.
            mStatusIco_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Person p = (Person) itemView.getTag();
                    Context ctx = view.getContext();
                    switch (p.getType()) {
                        case Person.Type.HEADER_SPEECHMAIL: {
                            ((MainActivity) ctx).launchContactMask(PersonRepo.getOwnerPerson().getId(), 2, -1);
                            break;
                        }
                        case Person.Type.SPEECHMAIL: {
                            // While the info setting is on, a tip dialog comes first; its buttons
                            // lead to the encryption selection, to a web page, or just close it.
                            if (Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_MAIN_SCREEN_KRYPT_MAIL)) {
                                FragmentManager fm = ((MainActivity) ctx).getSupportFragmentManager();
                                // The person's name fills the placeholder of the message;
                                // setCancelable(false) on the returned dialog leaves its buttons
                                // as the only way to close it.
                                Alert_Dialog.showDialog(fm, Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, view.getResources().getString(R.string.dialog_msg_tip_main_krypt_mail_dn, p.getName()),
                                        new ArrayList<Basic_Dialog.Button>() {
                                            {
                                                add(new Basic_Dialog.Button(R.string.dialog_select_enc, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showEncryptionSelectionDialog(mText.getContext(), p);
                                                        // setDismissible is a static call on Basic_Dialog,
                                                        // so it is not tied to this one dialog instance; the
                                                        // details button sets it false while the other three
                                                        // set it true.
                                                        Basic_Dialog.setDismissible(true);
                                                    }
                                                }));
                                                add(new Basic_Dialog.Button(R.string.dialog_further_details, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Opens the info page through an implicit VIEW
                                                        // intent, started from the name view's context.
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.mail-encryption.example/"));
                                                        mText.getContext().startActivity(intent);
                                                        Basic_Dialog.setDismissible(false);
                                                    }
                                                }));
                                                add(new Basic_Dialog.Button(R.string.dialog_notagain, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showEncryptionSelectionDialog(mText.getContext(), p);
                                                        // Turning the setting off makes later taps skip this
                                                        // tip and go straight to the selection dialog in the
                                                        // else branch.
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
                                            }
                                        })).setCancelable(false);
                            } else {
                                showEncryptionSelectionDialog(mText.getContext(), p);
                            }

                            break;
                        }

                        // This copy of the header flow calls the showAddContactDialog defined in
                        // this listener, not the one on the header button.
                        case Person.Type.HEADER_DICTANET: {
                            FragmentManager fm = ((MainActivity) ctx).getSupportFragmentManager();
                            if (Settings_Manager.getInstance().isCommChannelMailActive() || Settings_Manager.getInstance().isCommChannelFTPActive()) {
                                showAddContactDialog(ctx, fm);
                            } else {
                                Alert_Dialog.showDialog(fm, Alert_Dialog.newInstance(R.string.dialog_header_error, R.layout.dialog_info_body, R.string.dialog_msg_missing_data_for_contact_creation, new ArrayList<Basic_Dialog.Button>() {
                                    {
                                        add(new Basic_Dialog.Button(R.string.dialog_ok, () -> ((MainActivity) ctx).launchContactMask(PersonRepo.getOwnerPerson().getId(), Constants.Contacts.USER_OPTIONS, Constants.Contacts.RETURN_TYPE_NONE)));
                                    }
                                }));
                            }
                            break;
                        }
                    }
                }


                // Same as the header button's dialog but without manual creation: only QR-code
                // scanning or cancel.
                public void showAddContactDialog(Context ctx, FragmentManager fm) {

                    ArrayList<Basic_Dialog.Button> list = new ArrayList<Basic_Dialog.Button>();
                    list.add(new Basic_Dialog.Button(R.string.dialog_contact_creation_qr, () -> {

                        if (ConnectionStateMonitor.STATUS == ConnectionStateMonitor.TYPE_NOT_CONNECTED) {
                            Alert_Dialog.showDialog(fm, Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body, R.string.dialog_msg_no_data_connection, null));
                        } else if (PermissionUtil.hasSelfPermission((MainActivity) ctx, Manifest.permission.CAMERA)) {
                            QRCodeScanner_Activity.init((MainActivity) ctx, QRCodeScanner_Activity.Mode.CONTACT);
                        } else {
                            PermissionUtil.handlePermissionRequest((MainActivity) ctx, PermissionUtil.QR_SCAN_CONTACT);
                        }
                    }));
                    list.add(new Basic_Dialog.Button(R.string.dialog_cancel, null));

                    Alert_Dialog.showDialog(fm, Alert_Dialog.newInstance(R.string.dialog_header_contact_creation, R.layout.dialog_info_body, -1, list));

                }


            });
            list_layout = (LinearLayout) itemView.findViewById(R.id.item_layout);

        }

        /**
         * Shows the two encryption choices for a speech-mail contact. The simple choice stores a
         * value built from the simple-encryption marker through the activity's person repo; the
         * full choice asks for a password first; cancel does neither.
         */
        public void showEncryptionSelectionDialog(Context ctx, Person p) {
            ArrayList<Basic_Dialog.Button> list = new ArrayList<Basic_Dialog.Button>();
            list.add(new Basic_Dialog.Button(R.string.dialog_krypt_enc_simple,
                    () -> ((MainActivity) (ctx)).getRepoPerson().updatePass(p, "encrypted by ra-micro" + "encrypted by ra-micro")));

            list.add(new Basic_Dialog.Button(R.string.dialog_krypt_enc_full, () -> showEncryptionPasswordDialog(ctx, p)));
            list.add(new Basic_Dialog.Button(R.string.dialog_cancel, null));

            // The person's name fills the placeholder of the message string.
            String msg = ctx.getResources().getString(R.string.dialog_msg_tip_main_krypt_encryption_dn, p.getName());
            Alert_Dialog.showDialog(((MainActivity) ctx).getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body,
                    msg, list));
        }

        /**
         * The returned dialog is kept in the dialog field because the OK handler must find the
         * repeat-password view inside that dialog's window when pressed.
         */
        private void showEncryptionPasswordDialog(Context ctx, Person p) {
            dialog = Alert_Dialog.showDialog(((MainActivity) ctx).getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_custom_input_body_repeat_pwd, R.string.dialog_msg_tip_main_krypt_pass,
                    new ArrayList<Basic_Dialog.Button>() {{
                        add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                            @Override
                            public void run() {
                                // Looked up at click time through the field, which is assigned as
                                // soon as showDialog returns, before any button can be pressed.
                                Custom_Repeat_Pwd_Entry entry = dialog.getDialog().getWindow().findViewById(R.id.dialog_repeat_pwd);
                                // The password is stored only when the entry reports it valid;
                                // otherwise nothing is saved and no message is shown from here.
                                if (entry.pwdValid()) {
                                    ((MainActivity) ctx).getRepoPerson().updatePass(p, entry.getPwd());
                                }
                            }
                        }));
                        add(new Basic_Dialog.Button(R.string.dialog_cancel, new Runnable() {
                            @Override
                            public void run() {

                            }
                        }));
                    }}))

            ;
            // Not cancelable, so the password step ends only through OK or Cancel.
            dialog.setCancelable(false);
        }

        /**
         * Outside dragon training mode the tap is handed to Contact_MultiView_Layout together with
         * the row's type. In that mode the tapped person is first made the selected person and
         * then the send action runs at once.
         */
        @Override
        public void onItemClicked(View view) {
            Person item = (Person) itemView.getTag();
            if (!GeneralUtils.isDragonTrainingMode()) {
                Contact_MultiView_Layout.onClickAction(view.getContext(), item.getType(), item);
            } else {
                Context ctx = mImage.getContext();
                PersonRepo.setSelectedPerson(item);
                Main_Screen_Action_Send.getInstance().execute(ctx);
            }
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returns true in both modes, so the long press is consumed even in training mode,
            // where it does nothing else.
            if (!GeneralUtils.isDragonTrainingMode()) {
                Person item = (Person) itemView.getTag();
                Contact_MultiView_Layout.onLongClickAction(view.getContext(), item.getType(), item);
            }
            return true;
        }
    }
}
