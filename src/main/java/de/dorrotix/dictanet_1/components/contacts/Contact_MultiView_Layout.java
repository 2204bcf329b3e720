package de.dorrotix.dictanet_1.components.contacts;

import android.content.Context;

import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.wifi.WifiUtils;
import de.dorrotix.dictanet_1.utils.Constants;
import de.dorrotix.dictanet_1.utils.Settings_Manager;

import java.util.ArrayList;

/**
 * Maps taps and long taps on the contact grid cells, identified by person type, to actions.
 */
public class Contact_MultiView_Layout {

    public static int NUM_COLS = 3;
    public static int NUM_ROWS = 3;

    /**
     * Long click opens the contact mask only while no sample exists. Person types 0, 1 and 3 pass
     * modes 4, 5 and 6; any other person type does nothing.
     */
    static void onLongClickAction(final Context ctx, final int personType, final Person contact) {

        //Launch contact mask on long click (only when no sample exists)
        if (!Sound_Service_Conn.getInstance().getServiceI().existSample()) {

            switch (personType) {

                case Person.Type.OWNER:
                    ((MainActivity) ctx).launchContactMask(contact.getId(), Constants.Contacts.USER_OPTIONS, Constants.Contacts.RETURN_TYPE_NONE);
                    break;

                case Person.Type.CONTACT:
                    ((MainActivity) ctx).launchContactMask(contact.getId(), Constants.Contacts.CONTACT_OPTIONS, Constants.Contacts.RETURN_TYPE_NONE);
                    break;

                case Person.Type.SPEECHMAIL:
                    ((MainActivity) ctx).launchContactMask(contact.getId(), Constants.Contacts.SPEECHMAIL_OPTIONS, Constants.Contacts.RETURN_TYPE_NONE);
                    break;

                default:
            }
        }
    }

    /**
     * Cases fall through on purpose. Person type 1 runs on into the person type 0 block and then reaches
     * break. So person types 0 to 3 all end in backToMainView unless an early return is taken.
     */
    public static void onClickAction(final Context ctx, final int personType, final Person contact) {

        Settings_Manager sM = Settings_Manager.getInstance();

        switch (personType) {

            case Person.Type.CONTACT:

                // A pending invite shows the resend dialog and returns, so the view is not
                // switched back.
                if (contact.hasPendingInvite()) {
                    Alert_Dialog.showDialog(((MainActivity) ctx).getSupportFragmentManager(),
                            Alert_Dialog.newInstance(
                                    R.string.dialog_header_attention,
                                    R.layout.dialog_info_body,
                                    R.string.dialog_msg_pending_invite,
                                    new ArrayList<Basic_Dialog.Button>() {{
                                        add(new Basic_Dialog.Button(R.string.dialog_wf_request_again, () -> { // Neu senden
                                            MainActivity activity = ((MainActivity) ctx);

                                            int transport = activity.getTransport(contact);

                                            // Resend sends the request only when getTransport does
                                            // not return -1.
                                            if (transport != -1) {
                                                activity.sendContactRequest(contact, transport);
                                            }
                                        }));
                                        add(new Basic_Dialog.Button(R.string.dialog_cancel, null));
                                    }}
                            )

                    );
                    return;
                }
                else if (contact.hasComm(Person.Right.FTP) && WifiUtils.getStatus(WifiUtils.ACTIVE_WORKFLOW) && !WifiUtils.isContactRequested()) {

                    WifiUtils.wifiDataTransfer(ctx, contact.getName(), WifiUtils._REQUEST_WF_RECEIVER_ONLINE);
                    // Setting the flag blocks further transfers, because both transfer branches
                    // require it to be false.
                    WifiUtils.setContactRequested(true);
                }

            case Person.Type.OWNER:

                // This guard keeps person type 1, which falls through to here, from also running the
                // person type 0 transfer.
                if (personType == Person.Type.OWNER) {
                    if (Settings_Manager.getInstance().isUserVisible() && WifiUtils.getStatus(WifiUtils.ACTIVE_WORKFLOW) && !WifiUtils.isContactRequested()) {

                        WifiUtils.wifiDataTransfer(ctx, contact.getName(), WifiUtils._REQUEST_WF_RECEIVER_ONLINE);
                        WifiUtils.setContactRequested(true);
                    }
                }
            case Person.Type.MAIL:
            case Person.Type.SPEECHMAIL:

                break;

            // Person types outside 0 to 3 return without calling backToMainView.
            default: // empty view
                return;
        }

        // Person type 2 shows the large-file tip only while its info flag is on. The method still
        // goes on to backToMainView either way.
        if (personType == Person.Type.MAIL && sM.showInfoOn(Settings_Manager.INFO_ON_MAIL_LARGE_FILES)) {

            Alert_Dialog.showDialog(((MainActivity) ctx).getSupportFragmentManager(),
                    Alert_Dialog.newInstance(
                            R.string.dialog_header_tip,
                            R.layout.dialog_info_body,
                            R.string.dialog_msg_tip_mail_large_files,
                            new ArrayList<Basic_Dialog.Button>() {{
                                add(new Basic_Dialog.Button(R.string.dialog_notagain, () -> {

                                    // Turns the flag off so the tip is not shown again.
                                    sM.showInfoOn(Settings_Manager.INFO_ON_MAIL_LARGE_FILES, false);
                                }));
                                add(new Basic_Dialog.Button(R.string.dialog_ok, null));
                            }}
                    )
            );
        }
        Contact_Manager.backToMainView(ctx, contact);
    }
}
