/*
 * Two static string checks: one for null or empty text, one for non-empty text matching Android's
 * email address pattern.
 */
package de.dorrotix.jHelper;

import android.text.TextUtils;
import android.util.Patterns;

public class GeneralHelper {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
