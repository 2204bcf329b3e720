/*
 * Asks for confirmation and then deletes the recording from the current position to its end or to
 * its beginning. execute returns early while the app is in DEFAULT mode or the sound service is
 * unbound. Otherwise it shows a non-cancelable alert with yes and no buttons. Yes sends the
 * matching delete command to the sound service and updates the record bar; no runs an empty
 * action.
 */
package de.dorrotix.dictanet_1.components.main_screen.actions;

import android.content.Context;

import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Cmp;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;

import java.util.ArrayList;

public class Main_Screen_Action_Delete
{
    /**
     * Mode values for execute; any value other than TO_END is handled as delete to the beginning.
     */
    public final static int TO_END   = 98;
    public final static int TO_BEGIN = 99;

    public static Main_Screen_Action_Delete mInstance = null;

    public static Main_Screen_Action_Delete getInstance()
    {
        if (mInstance == null)
            mInstance = new Main_Screen_Action_Delete();
        return mInstance;
    }

    /**
     * The context must be a MainActivity, because the dialog is shown on its support fragment
     * manager.
     */
    public void execute(final Context ctx, int mode)
    {
        // Do nothing in mode 0 or if the SoundService is not bound.
        if (AppMode.getMode() == AppMode.DEFAULT || !Sound_Service_Conn.isBound())
            return;

        if (mode == TO_END)
        {
            Basic_Dialog dialog = Alert_Dialog.newInstance(
                    -1, R.layout.dialog_info_body, R.string.dialog_msg_delete_to_end, new ArrayList<Basic_Dialog.Button>() {{
                        // Sends the delete-to-end command, reactivates the record bar button and
                        // then calls gotoEoRB on the bar.
                        add(new Basic_Dialog.Button(R.string.dialog_yes, () ->
                        {
                            Record_Bar_Cmp recBar = Record_Bar_Cmp.getRecBar(ctx);
                            Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_DEL2EOF);
                            recBar.activateRecordBar_Btn();
                            Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().GetCurrentPosition();
                            recBar.gotoEoRB();
                            // Turns the static Basic_Dialog dismissible flag back on once the
                            // command has been sent.
                            Basic_Dialog.setDismissible(true);
                        }));
                        add(new Basic_Dialog.Button(R.string.dialog_no, () ->
                        {
                        }));
                    }}
            );
            // setCancelable(false) on the shown dialog leaves yes or no as the only way out.
            Alert_Dialog.showDialog(((MainActivity) ctx).getSupportFragmentManager(), dialog).setCancelable(false);
        }
        else
        {
            // Same flow as the branch above, but it sends ACTION_DEL2BOF.
            Basic_Dialog dialog = Alert_Dialog.newInstance(
                    -1, R.layout.dialog_info_body, R.string.dialog_msg_delete_to_begin, new ArrayList<Basic_Dialog.Button>() {{
                        add(new Basic_Dialog.Button(R.string.dialog_yes, () ->
                        {
                            Record_Bar_Cmp recBar = Record_Bar_Cmp.getRecBar(ctx);
                            Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_DEL2BOF);
                            recBar.activateRecordBar_Btn();
                            Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().GetCurrentPosition();
                            recBar.gotoEoRB();
                            Basic_Dialog.setDismissible(true);
                        }));
                        add(new Basic_Dialog.Button(R.string.dialog_no, () ->
                        {
                        }));
                    }}
            );
            Alert_Dialog.showDialog(((MainActivity) ctx).getSupportFragmentManager(), dialog).setCancelable(false);
        }
    }
}
