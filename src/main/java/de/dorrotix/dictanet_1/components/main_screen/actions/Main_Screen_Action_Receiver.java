/*
 * Forwards an answer or forward request for a recording to Record_Action_Receiver and records the
 * requested mode in a static field shared by every instance. The two-argument execute ignores
 * calls in DEFAULT app mode. The three-argument overload has no such guard: it stores the mode
 * first, then refreshes the right container, then runs the record action. Anything reading getMode
 * during that refresh therefore already sees the new value.
 */
package de.dorrotix.dictanet_1.components.main_screen.actions;

import android.content.Context;

import de.dorrotix.dictanet_1.components.custom_view_pager.Right_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.main_screen.actions_record.Record_Action_Receiver;
import de.dorrotix.dictanet_1.db_room.db.Person;

public class Main_Screen_Action_Receiver {

    public static final int NONE = 97;
    public static final int ANSWER = 98;
    public static final int FORWARD = 99;

    /**
     * Static, so getMode and setMode work without the singleton. Starts as NONE until an execute
     * call stores 98 or 99.
     */
    static int mMode = NONE;

    public static Main_Screen_Action_Receiver mInstance;

    public static Main_Screen_Action_Receiver getInstance() {
        if (mInstance == null) {
            mInstance = new Main_Screen_Action_Receiver();
        }
        return mInstance;
    }

    public void execute(Context context, int mode) {
        if (AppMode.getMode() == AppMode.DEFAULT)
            return;
        execute(context, mode, null);
    }

    public void execute(Context context, int mode, Person person) {
        setMode(mode);
        // refresh the right container
        Right_Container_Fragment.getInstance(context).actualize();

       new Record_Action_Receiver(context, mode, person).execute();

    }



    public static void setMode(int mode) {
        mMode = mode;
    }
    public static int getMode() {
        return mMode;
    }
}
