/*
 * Chooses the transport channel for the next dictation and shows it on the transport ImageButton.
 * execute moves the selected contact's stored channel code one step through the cycle 1, 2, 4, 0
 * and lets manageTransport search for the next active channel. The owner contact uses its own
 * three-step cycle in manageTransportOwner, and actualizeIcons redraws the button for a given code
 * without moving on. Each path writes a Bundle into the button's tag, with the channel code under
 * "11" and the flag that actualizeIcons calls active under "10". Most paths also store the code on
 * the contact, reset the record length limit and reinitialise the record bar.
 */
package de.dorrotix.dictanet_1.components.main_screen.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.widget.ImageButton;
import android.widget.Toast;

import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.beans.MyContacts;
import de.dorrotix.dictanet_1.beans.Person;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Cmp;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.wifi.WifiUtils;
import de.dorrotix.dictanet_1.utils.Constants;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;

import java.util.ArrayList;

public class Main_Screen_Action_Transport {

    /**
     * Shared instance, created on the first getInstance call; the constructor is public, so
     * further instances can exist beside it.
     */
    public static Main_Screen_Action_Transport mInstance;
    public static Main_Screen_Action_Transport getInstance () {
        if (mInstance == null)
            mInstance = new Main_Screen_Action_Transport();
        return mInstance;
    }

    /**
     * Drawables for the three channel slots; icon[1] and icon[2] are drawn, and the array length
     * of 3 sets the cycle modulus 2^3 = 8 used by execute and manageTransport.
     */
    int[] icon;

    public Main_Screen_Action_Transport() {
        icon = new int[]{
            R.drawable.transport_mail_send_vector,
            R.drawable.transport_mail_send_vector,
            R.drawable.transport_ftp_inactive_vector
        };
    }

    public void execute (Context context, ImageButton view) {
        // Doubles the stored code modulo 8 to get the slot to try first: a stored 1 becomes 2, 2
        // becomes 4, and 4 becomes 0, which manageTransport turns into 1.
        // MyContacts.selectedContact must be set before this call.
        manageTransport(context, (MyContacts.selectedContact.getCurrentComm()*2)%(int) Math.pow(2, icon.length), view);
    }

    /**
     * Cycles through the transport channels of the selected contact until an active one is found.
     * @return true if a channel was applied to the view
     */
    private boolean manageTransport (Context context, int transport_flag, ImageButton view) {

        Person selectedContact = MyContacts.selectedContact;

        // The owner (type 0) uses its own cycle and continues from its stored case here; false means
        // no contact channel was applied.
        if (selectedContact.type == Person.Type.DEFUSER) {
            manageTransportOwner(context, MyContacts.owner.getCurrentComm(), view);
            return false;
        }

        // The dummy contact gets a fixed tag with channel code 2 and skips all channel checks, and
        // the call counts as applied.
        if (selectedContact == MyContacts.dummyContact) {
            Bundle bundle = new Bundle();
            bundle.putInt("11", 2);
            bundle.putBoolean("10", true);
            view.setTag(bundle);
            GeneralUtils.setRecordMaxLength(false);
            if (Record_Bar_Cmp.getRecBar(context) != null) Record_Bar_Cmp.getRecBar(context).initArguments(View.VISIBLE);
            return true;
        }

        // Without any active channel there is nothing to apply.
        if (!selectedContact.isCommActive(1) && !selectedContact.isCommActive(Person.Right.MAIL) && !selectedContact.isCommActive(Person.Right.FTP)) return false;

        // Code 0 names no channel, so the search starts again at 1.
        if (transport_flag == 0) return manageTransport(context, 1, view);

        // When this slot is inactive, the else branch doubles the flag again (2 -> 4 -> 0 -> 1)
        // and stops at the first slot that isCommActive accepts.
        if (selectedContact.isCommActive(transport_flag)) {

            // Starts as 4 (Wi-Fi) and stays 4 whether the FTP icon is drawn active or inactive; it
            // only becomes 2 when mail is chosen.
            int useCommChannel = 4;

            // A Wi-Fi transfer request goes out only while none is marked as requested, and
            // sending it sets that mark so later calls skip it.
            if (selectedContact.isCommActive(Person.Right.FTP) && !WifiUtils.isContactRequested()) {
                WifiUtils.wifiDataTransfer(context, selectedContact.getName(), 2);
                WifiUtils.setContactRequested(true);
            }

            // FTP is chosen over mail only when the Wi-Fi contact is already active; otherwise
            // mail is used if both the contact and the app setting allow it.
            if (WifiUtils.isContactActive() && selectedContact.isCommActive(Person.Right.FTP)) {
                view.setImageResource(R.drawable.transport_ftp_active_vector);
            }
            else if (selectedContact.isCommActive(Person.Right.MAIL)&&Settings_Manager.getInstance().isCommChannelMailActive()) {
                view.setImageResource(R.drawable.transport_mail_send_vector);
                useCommChannel = 2;
            }
            else {
                view.setImageResource(R.drawable.transport_ftp_inactive_vector);
            }

            Bundle bundle = new Bundle();
            bundle.putInt("11", useCommChannel);
            bundle.putBoolean("10", true);

            // The stored code is where the next execute continues: a stored 2 starts the next
            // search at 4.
            selectedContact.setCurrentComm(useCommChannel);

            view.setTag(bundle);

            showChannelName(context, useCommChannel);

            GeneralUtils.setRecordMaxLength(false);
            if (Record_Bar_Cmp.getRecBar(context) != null) Record_Bar_Cmp.getRecBar(context).initArguments(View.VISIBLE);

            return true;
        }
        else return manageTransport(context, (transport_flag*2)%(int) Math.pow(2, icon.length), view);

    }

    /**
     * The stored code names the case to run next, and each case stores its successor, so repeated
     * calls run case 0 (mail icon, tag -1, flag false), then case 1 (FTP, tag 4), then case 2
     * (mail, tag 2), and then case 0 again. The context must be a FragmentActivity, and a
     * MainActivity when the dialog's OK button is pressed.
     */
    private void manageTransportOwner (final Context context, int transport_flag, final ImageButton view) {

        FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();

        // Any stored value above 2 starts the cycle again at case 0.
        if (transport_flag>2) transport_flag = 0;

        switch (transport_flag) {

            case 0:
                transport_flag = 1;
                view.setImageResource(R.drawable.transport_mail_send_vector);
                MyContacts.owner.setCurrentComm(transport_flag);
                GeneralUtils.setRecordMaxLength(false);
                Record_Bar_Cmp r = Record_Bar_Cmp.getRecBar(context);
                if (r != null) r.initArguments(View.VISIBLE);
                Bundle bundle0 = new Bundle();
                bundle0.putInt("11", -1);
                bundle0.putBoolean("10", false);
                view.setTag(bundle0);
                break;

            case 1:
                // An owner without the FTP right goes straight to the mail case.
                if (!MyContacts.owner.hasComm(Person.Right.FTP)) {
                    manageTransportOwner(context, 2, view);
                    return;
                }

                if (!WifiUtils.isContactActive()) {
                    view.setImageResource(icon[2]);
                }

                // The first pass sends the request and keeps the inactive FTP icon; after that the
                // icon follows whether the Wi-Fi contact is active.
                if (!WifiUtils.isContactRequested()) {
                    WifiUtils.wifiDataTransfer(context, MyContacts.owner.getName(), 2);
                    WifiUtils.setContactRequested(true);
                }
                else {
                    if (WifiUtils.isContactActive()) {
                        view.setImageResource(R.drawable.transport_ftp_active_vector);
                    }
                    else {
                        view.setImageResource(icon[2]);
                    }
                }

                transport_flag = 2;

                MyContacts.owner.setCurrentComm(transport_flag);
                GeneralUtils.setRecordMaxLength(false);
                Record_Bar_Cmp r2 = Record_Bar_Cmp.getRecBar(context);

                if (r2 != null) r2.initArguments(View.VISIBLE);
                Bundle bundle1 = new Bundle();
                bundle1.putInt("11", 4);
                bundle1.putBoolean("10", true);
                view.setTag(bundle1);

                break;

            case 2:
                view.setImageResource(R.drawable.transport_mail_send_vector);

                int commChannel = -1;

                // Mail needs both the app setting and a non-empty encryption password. With the
                // setting off, a dialog opens, and this call still stores 2 and tags code -1 until
                // either button resets the cycle to case 0; OK also opens the owner's user
                // options. With only the password missing, the cycle falls back to case 0 at once.
                if (!Settings_Manager.getInstance().isCommChannelMailActive() || MyContacts.owner.getGeneralEncPwd(false).isEmpty()) {
                    if (!Settings_Manager.getInstance().isCommChannelMailActive()) {
                        final Context mContext = context;
                        Alert_Dialog.showDialog(fm, Alert_Dialog.newInstance(R.string.dialog_header_attention, R.layout.dialog_info_body, R.string.dialog_msg_missing_transport_encryption,
                        new ArrayList<Basic_Dialog.Button>() {{
                            add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                                @Override
                                public void run() {
                                    ((MainActivity)mContext).launchContactMask((int) MyContacts.owner.id, Constants.Contacts.USER_OPTIONS, Constants.Contacts.RETURN_TYPE_NONE);
                                    MyContacts.owner.setCurrentComm(0);
                                    manageTransportOwner(context, 0, view);
                                }
                            }));
                            add(new Basic_Dialog.Button(R.string.dialog_cancel, new Runnable() {
                                @Override
                                public void run() {
                                    MyContacts.owner.setCurrentComm(0);
                                    manageTransportOwner(context, 0, view);
                                }
                            }));
                        }}));
                    } else {
                        MyContacts.owner.setCurrentComm(0);
                        manageTransportOwner(context, 0, view);
                        return;
                    }
                }else {
                    // On success the next call starts at case 0 again, and the tag carries mail
                    // code 2.
                    transport_flag = 0;
                    commChannel = 2;
                }

                MyContacts.owner.setCurrentComm(transport_flag);
                GeneralUtils.setRecordMaxLength(false);
                Record_Bar_Cmp r3 = Record_Bar_Cmp.getRecBar(context);
                if (r3 != null) r3.initArguments(View.VISIBLE);

                Bundle bundle2 = new Bundle();
                bundle2.putInt("11", commChannel);
                bundle2.putBoolean("10", true);
                view.setTag(bundle2);

                break;

        }

    }

    /**
     * Shows a toast with the channel name: 2 and 4 each have their own string, and any other key
     * shows the freemail text; manageTransport only passes 2 or 4.
     */
    private void showChannelName (Context context, int key) {
        int idText = 0;
        switch (key) {
            case 2: idText = R.string.transport_selected_exchange; break;
            case 4: idText = R.string.transport_selected_wifi; break;
            default: idText = R.string.transport_selected_freemail; break;
        }
        Toast.makeText(context, context.getResources().getString(idText), Toast.LENGTH_SHORT).show();
    }

    /**
     * Redraws the button for a code that was already chosen, without searching. For the owner it
     * runs owner case 1 when the sound service's current item is in drafts and case 0 otherwise,
     * and that case also stores the owner's next code. A code other than 0, 2 or 4 leaves the icon
     * unchanged and tags only the active flag.
     */
    public void actualizeIcons (Context context, int comm) {

        ImageButton view = Main_Container_Fragment.getTransportInstance(context);

        Person selectedContact = MyContacts.selectedContact;

        if (selectedContact.type == Person.Type.DEFUSER) {
            int commCode = 0;
            if (Sound_Service_Conn.getInstance().getServiceI() != null && Sound_Service_Conn.getInstance().getServiceI().getSoundItem() != null) {
                if (Sound_Service_Conn.getInstance().getServiceI().getSoundItem().isInDrafts()) {
                    commCode = 1;
                }
            }
            manageTransportOwner(context, commCode, view);
            return;
        }

        // For the dummy contact the tag holds only the flag, set to false, with no channel code.
        if (selectedContact == MyContacts.dummyContact) {
            Bundle outBundle = new Bundle();
            view.setImageResource(R.drawable.transport_mail_send_vector);
            outBundle.putBoolean("10", false);
            view.setTag(outBundle);
            return;
        }

        Bundle bundle = new Bundle();

        boolean active = true;

        switch (comm) {

            case 0:
                view.setImageResource(icon[1]);
                bundle.putInt("11", 2);
                break;

            case 2:
                // Mail without an encryption password is still drawn, but it is tagged inactive.
                if (selectedContact.getGeneralEncPwd(false).isEmpty()) {
                    view.setImageResource(R.drawable.transport_mail_send_vector);
                    active = false;
                } else {
                    view.setImageResource(icon[1]);
                }
                bundle.putInt("11", 2);
                break;

            case 4:

                if (WifiUtils.isContactActive()) {
                    view.setImageResource(R.drawable.transport_ftp_active_vector);
                }
                else {
                    view.setImageResource(icon[2]);
                    // A request is sent only when the contact is neither active nor already
                    // requested.
                    if (!WifiUtils.isContactRequested()) {
                        WifiUtils.wifiDataTransfer(context, selectedContact.getName(), 2);
                        WifiUtils.setContactRequested(true);
                    }
                }

                bundle.putInt("11", 4);
                break;

        }

        bundle.putBoolean("10", active);
        view.setTag(bundle);

    }

}
