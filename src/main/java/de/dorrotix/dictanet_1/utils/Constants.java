/*
 * Shared constants: view pager page indices, contact screen modes and extra keys, and preference
 * keys built from class names.
 */
package de.dorrotix.dictanet_1.utils;

import android.os.Bundle;

public class Constants {

    public static class ViewPager {
        public static final int LEFT_VIEW = 0;
        /**
         * The middle page of three; the sensor actions run only while the pager shows this index.
         */
        public static final int MAIN_VIEW = 1;
        public static final int RIGHT_VIEW = 2;
    }

    public static class Contacts {

        /**
         * getName gives the binary name, with a '$' before Contacts, so SEND_INVITE reads
         * de.dorrotix.dictanet_1.utils.Constants$Contacts.SEND_INVITE.
         */
        public static final String TAG = Contacts.class.getName();
        public static final String SEND_INVITE = TAG + ".SEND_INVITE";
        public static final String NEW_USER_PIC = TAG + ".NEW_USER_PIC";

        public static final int CREATING_NEW_USER = 0;
        public static final int CREATING_NEW_CONTACT = 1;
        public static final int CREATE_SPEECHMAIL = 2;

        /**
         * The values skip 3 and 7, so these codes cannot be computed by offset from the creation
         * codes.
         */
        public static final int USER_OPTIONS = 4;
        public static final int CONTACT_OPTIONS = 5;
        public static final int SPEECHMAIL_OPTIONS = 6;

        public static final String RETURN_MODE = Contacts.TAG + ".ACTIVITY_MODE_RETURN_TO_ACTIVITY";

        public final static int RETURN_TYPE_NONE = -1;
        public final static int RETURN_TYPE_PWD = 0;
        public final static int RETURN_TYPE_MAIL = 2;

        public static final int RESET_APP = 8;

        public static final String DRAGON_MODE = Contacts.TAG + ".DRAGON_MODE";

        /**
         * A single static Bundle that every user of this class shares and may change.
         */
        public static Bundle channelsStates = new Bundle();
    }


    public static class Preferences {

        /**
         * getCanonicalName uses dots, so TEMP reads
         * de.dorrotix.dictanet_1.utils.Constants.Preferences.TEMP. and ends with a dot, ready for
         * a suffix.
         */
        static final String TAG = Preferences.class.getCanonicalName();

        public static final String TEMP = TAG + ".TEMP.";
        public static final String APP_SECURED = TAG + ".APP_SECURED";
    }

}
