/*
 * Brings the app back to its main pager page after a contact is chosen and refreshes the main
 * screen for that person. backToMainView always switches MainActivity's pager; only when the main
 * container fragment exists does it store the person as selected and refresh by mode. Edition mode
 * refreshes just the main fragment. Otherwise the inbox and outbox lists are refreshed, play mode
 * stops and resets bound playback, and the recording length limit follows the person's type.
 */
package de.dorrotix.dictanet_1.components.contacts;

import android.content.Context;

import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.custom_view_pager.BaseLayout_ViewPager;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.data_lists.Inbox_Screen_Manager;
import de.dorrotix.dictanet_1.components.data_lists.Outbox_Screen_Manager;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.main_screen.App_Mode_Mngt;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.utils.GeneralUtils;

public class Contact_Manager {

    private static final String TAG = Contact_Manager.class.getCanonicalName();

    public static final String ACTUALIZE_CONTACT_LIST = Contact_Manager.class.getName() + ".ACTUALIZE_CONTACT_LIST";

    /**
     * ctx must be a MainActivity, since it is cast to reach the pager.
     */
    public static void backToMainView(Context ctx, Person selPerson) {

        Main_Container_Fragment mainFragment = Main_Container_Fragment.getInstance(ctx);
        ((MainActivity)ctx).mPager.setCurrentItem(BaseLayout_ViewPager.MAIN_VIEW, true);

        if (mainFragment != null) {

            PersonRepo.setSelectedPerson(selPerson);

            if (App_Mode_Mngt.isMode(App_Mode_Mngt.EDITION)) {
                mainFragment.actualizeComp();

            } else {
                Outbox_Screen_Manager.instance.actualizeList(false);
                Inbox_Screen_Manager.instance.actualizeList(false);
                if(AppMode.getMode() == AppMode.PLAY) {
                    if (Sound_Service_Conn.isBound()) {
                        Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_STOP);
                        Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_RESET);
                    }

                    mainFragment.setDefaults();

                } else {
                    mainFragment.actualizeComp();
                }

                // Reads back the person stored above, so selPerson must be non-null on this path.
                GeneralUtils.setRecordMaxLength(PersonRepo.getSelectedPerson().getType() == Person.Type.SPEECHMAIL);
            }
        }
    }

}
