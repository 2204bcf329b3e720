package de.dorrotix.dictanet_1.utils;

import android.content.Context;
import android.widget.Toast;

import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;

/**
 * Debug modes, switched from the debug dialog or by a mail titled with the mode to the owner's own
 * address: "Debug:1" toggles the debug mode (Crashlytics logging), "Debug:2" the
 * development mode (short timers).
 */
public class DebugUtils {

    public static final String DEBUG_1 = "Debug:1";
    public static final String DEBUG_2 = "Debug:2";

    public static boolean isDebugCommand(String address, String title) {
        return (DEBUG_1.equals(title) || DEBUG_2.equals(title))
                && address.equalsIgnoreCase(PersonRepo.getOwnerPerson().getMail());
    }

    public static void executeMode(Context context, String mode) {
        Settings_Manager sM = Settings_Manager.getInstance();
        boolean active;
        if (DEBUG_1.equals(mode)) {
            active = !sM.isDebugActive();
            sM.setDebugActive(active);
        } else if (DEBUG_2.equals(mode)) {
            active = !sM.isDevelopmentActive();
            sM.setDevelopmentActive(active);
        } else
            return;
        Toast.makeText(context, mode + (active ? " on" : " off"), Toast.LENGTH_SHORT).show();
    }
}
