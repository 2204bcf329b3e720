/*
 * Handles the result of a pairing QR scan: it decrypts the scanned text, parses it as JSON,
 * rejects codes created more than a day from now, stores the account, user and sync fields in
 * shared preferences and sets up the mail account ACC_ID that DownloadWorker later reads. Results
 * go to one static callback set beforehand: onSuccess after saving, onException for malformed JSON
 * and onFail when decryption returns null. An expired code only shows a dialog and does not call
 * the callback.
 */
package de.dorrotix.eakte;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import de.dorrotix.eakte.preferences.PrefConstants;
import de.dorrotix.jHelper.mail.Account;
import de.dorrotix.jHelper.preferences.SharedPreference;
import de.dorrotix.jHelper.security.SecurityUtils;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Scanner {

    public static final int REQUEST_CODE = 22000;
    /**
     * Account id shared with DownloadWorker, which loads the account saved here.
     */
    public static final int ACC_ID = 900;
    /**
     * Single static listener; each set replaces the previous one, and it may be null, which is
     * checked before every call.
     */
    private static OnResultCallback _callback;

    public static void setOnResultCallback(OnResultCallback callback) {
        _callback = callback;
    }

    public interface OnResultCallback {
        public void onSuccess();

        public void onFail();

        public void onException(Exception ex);
    }

    public static void manageResult(Context act, Intent data) {
        SharedPreference preference = SharedPreference.getInstance();

        // A null result from decryption is treated as a failed scan in the else branch.
        String scanContent = SecurityUtils.decryptAESString("YOUR_QR_DECRYPT_KEY", data.getStringExtra("SCAN_RESULT"), 1);

        if (scanContent != null) {
            try {
                JSONObject obj = new JSONObject(scanContent);


                // Drops the part from the first dot on, as DownloadWorker does, so Utils.sdf can
                // parse it.
                String pDate = obj.getString("creationDate").split("\\.")[0];
                try {
                    Date date = Utils.sdf.parse(pDate);
                    // The absolute difference also rejects codes dated more than a day ahead;
                    // exactly 24 hours still passes, since the check is strictly greater.
                    long timeDelta = Math.abs(date.getTime() - new Date().getTime());

                    if (timeDelta > Utils.MILLIS_PER_DAY) {
                        // Timeout. Print Message.
                        AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.MyAlertDialogStyle);
                        builder.setTitle("Kopplung");
                        builder.setCancelable(false);
                        builder.setMessage("Der QR-Code ist abgelaufen. Die Kopplung muss innerhalb von 24 Stunden erfolgen.");
                        builder.setPositiveButton("OK", null);
                        builder.create().show();
                        return;
                    }
                } catch (ParseException e) {
                    // An unparsable date skips the expiry check and pairing continues.
                    e.printStackTrace();
                }

                // A missing key throws JSONException; values saved before it stay stored, and the
                // catch clears only the crypt key.
                JSONObject account = obj.getJSONObject("account");

                preference.save(PrefConstants.QR_CRYPT_KEY, account.getString("cryptKey"));
                preference.save(PrefConstants.QR_MAIL_ADDRESS, account.getString("mailAddress"));
                preference.save(PrefConstants.QR_CREATION_DATE, obj.getString("creationDate"));
                preference.save(PrefConstants.QR_ACCESS_TOKEN, obj.getString("oneTimeAccessToken"));
                preference.save(PrefConstants.QR_TARGET_ADDRESS, obj.getString("targetAddress"));

                JSONObject user = obj.getJSONObject("user");
                preference.save(PrefConstants.QR_USER_ID, user.getString("id"));
                preference.save(PrefConstants.QR_USER_NAME, user.getString("name"));
                preference.save(PrefConstants.QR_USER_RMO_ID, user.getString("rmoId"));
                preference.save(PrefConstants.QR_USER_RMO_KEY, user.getString("rmoKey"));

                JSONObject mobileSync = obj.getJSONObject("mobileSync");
                preference.save(PrefConstants.QR_MOBILE_SYNC_IP, mobileSync.getString("ip"));
                preference.save(PrefConstants.QR_MOBILE_SYNC_NAME, mobileSync.getString("machineName"));
                preference.save(PrefConstants.QR_MOBILE_SYNC_PORT, mobileSync.getString("port"));
                preference.save(PrefConstants.QR_MOBILE_SYNC_HKEY, mobileSync.getString("hashkey"));
                // Clears any earlier stored key so it does not carry over into the new pairing.
                preference.save(PrefConstants.QR_MOBILE_SYNC_PKEY, (String) null);

                // The success dialog is shown before the account is written and before the
                // callback runs.
                AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.MyAlertDialogStyle);
                builder.setTitle(act.getString(R.string.eakte_header_dialog_link_success));
                builder.setCancelable(false);
                builder.setMessage(act.getString(R.string.eakte_msg_dialog_link_success));
                builder.setPositiveButton(act.getString(R.string.eakte_lbl_ok), null);
                builder.create().show();

                // Credentials are read back from the preferences just saved: the mail address is
                // both the email and the login user, and the crypt key is the password.
                Account acc = new Account(act, ACC_ID);
                acc.setEmail(preference.getValueString(PrefConstants.QR_MAIL_ADDRESS));
                acc.setPassword(preference.getValueString(PrefConstants.QR_CRYPT_KEY));

                acc.setIncomingUser(preference.getValueString(PrefConstants.QR_MAIL_ADDRESS));
                acc.setOutgoingUser(preference.getValueString(PrefConstants.QR_MAIL_ADDRESS));

                // SMTP on port 465 and IMAP on port 993, both with the same credentials.
                acc.setTransportUri(false, true, preference.getValueString(PrefConstants.QR_MAIL_ADDRESS), preference.getValueString(PrefConstants.QR_CRYPT_KEY),
                        "smtp.sync-service.example", 465);
                acc.setStoreUri(false, true, preference.getValueString(PrefConstants.QR_MAIL_ADDRESS), preference.getValueString(PrefConstants.QR_CRYPT_KEY),
                        "imap.sync-service.example", 993);

                // Persisting sets the store and transport URIs that DownloadWorker requires before
                // it starts.
                acc.save();
                if (_callback != null)
                    _callback.onSuccess();

            } catch (JSONException e) {
                // Clearing the crypt key on failure removes the password of a half-finished
                // pairing.
                preference.save(PrefConstants.QR_CRYPT_KEY, (String) null);
                if (_callback != null)
                    _callback.onException(e);
                e.printStackTrace();
            }
        } else {
            preference.save(PrefConstants.QR_CRYPT_KEY, (String) null);

            if (_callback != null)
                _callback.onFail();

        }
    }
}
