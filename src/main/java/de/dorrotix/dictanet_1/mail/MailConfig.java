/*
 * Offers a static init entry point whose body takes no action with the given context.
 */
package de.dorrotix.dictanet_1.mail;

import android.content.Context;

public class MailConfig {

    public static void init(Context ctx) {
    }
}
