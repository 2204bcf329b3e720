/*
 * Works out the outgoing and incoming mail server settings for an Account in a background task,
 * with a loading fragment shown while it runs. If the account already has both server URIs, it
 * keeps them. Otherwise it resolves the address's MX domain through a web lookup, asks a provider
 * parser for settings, and falls back to a built-in MailProvider enum. onPostExecute then routes
 * the result in one of three ways: Microsoft 365 SMTP accounts go to MSAuth, other resolved
 * accounts are tested by the settings fragment, and failures show an error or the manual server
 * settings. The context is kept in a static field and is cast to FragmentActivity in each phase,
 * so it must be one.
 */
package de.dorrotix.dictanet_1.mail;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Activity;
import de.dorrotix.dictanet_1.broadcast_receivers.ConnectionStateMonitor;
import de.dorrotix.dictanet_1.fragments.Dedicated_Mailclient_Settings_Fragment;
import de.dorrotix.dictanet_1.fragments.Loading_Fragment;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.jHelper.GeneralHelper;
import de.dorrotix.jHelper.mail.Account;
import de.dorrotix.jHelper.mail.provider.MailProvider;
import de.dorrotix.jHelper.mail.provider.Thunderbird_Parser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * The progress values are status codes, where NO_NETWORK_CONN equals 0. The Boolean result tells
 * whether usable server settings are now on mAccount.
 */
public class DiscoverNonEws extends AsyncTask<Void,Integer,Boolean> {

    // Constants
    private static final int NO_NETWORK_CONN = 0;
    /**
     * The dot is escaped because String.split takes a regex, and an unescaped "." would match
     * every character.
     */
    private static final String EXT_SEP = "\\.";
    private static final String MAIL_SEP = "@";

    // Context
    private static Context mContext;

    // Account
    private Account mAccount;


    /**
     * mContext is static, so each newly constructed task replaces the context seen by every
     * instance.
     */
    public DiscoverNonEws(Context c, Account a) {
        mContext = c;
        mAccount = a;
    }


    @Override
    protected void onPreExecute() {
        FragmentManager f = ((FragmentActivity)mContext).getSupportFragmentManager();
        // A loading fragment is added only when none with that tag exists. It goes into the
        // contact form container for a Contact_Activity and into the main app container otherwise.
        if (f.findFragmentByTag(Loading_Fragment.TAG) == null) {
            if(mContext instanceof Contact_Activity)
                FragmentUtils.show((Contact_Activity)mContext, f, R.id.contact_form_frag_container, Loading_Fragment.TAG, Loading_Fragment.newInstance(R.string.EMAIL_CONNECTING), GeneralUtils.LoadingAnimation.NO_ANIM);
            else
                FragmentUtils.show(f, R.id.app_main_container, Loading_Fragment.TAG, Loading_Fragment.newInstance(R.string.EMAIL_CONNECTING), GeneralUtils.LoadingAnimation.NO_ANIM);
        }


    }

    @Override
    protected Boolean doInBackground(Void... none) {

        // Status 0 means no network connection
        switch (ConnectionStateMonitor.STATUS) {
            // When there is no connection, the task reports progress code 0 so that the UI thread
            // shows the error, and it returns false without doing any lookup.
            case ConnectionStateMonitor.TYPE_NOT_CONNECTED:
                publishProgress(NO_NETWORK_CONN);
                return false;
        }
        return getMailConfigData();
    }

    @Override
    protected void onProgressUpdate(Integer... param) {
        switch (param[0]) {
            case NO_NETWORK_CONN:
                if (mContext != null) {
                    Alert_Dialog.showDialog(((FragmentActivity) mContext).getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_error, R.layout.dialog_info_body, R.string.dialog_msg_no_data_connection, null));
                }
                break;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // Check for microsoft clients to apply the MSAuth workflow
        if (mAccount != null && mAccount.getTransportUri() != null && result) {
            // A transport URI on the Microsoft 365 SMTP host sends the account into the MSAuth
            // flow, and the account object is stored before init is called.
            if (mAccount.getTransportUri().contains("smtp.office365.com")) {
                // Init Auth with correct Activity context
                MSAuth.getInstance().storeAccountObject(mAccount);
                if (mContext instanceof Contact_Activity) {
                    MSAuth.getInstance().init((Contact_Activity) mContext, mAccount.getEmail());
                }
                else {
                    MSAuth.getInstance().init((FragmentActivity) mContext, mAccount.getEmail());
                }
            } else {
                // Handle all other clients
                Dedicated_Mailclient_Settings_Fragment.testSettings(mContext, mAccount);
            }
        } else if (mAccount == null) {
            // Close the Loading fragment
            FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
            // mAccount is null only after getMailConfigData has rejected a consumer Microsoft
            // domain. In that case the loading fragment is removed and an explanatory error is
            // shown.
            FragmentUtils.remove(fm, Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
            Alert_Dialog.showDialog(((FragmentActivity) mContext).getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_error, R.layout.dialog_info_body, R.string.dialog_msg_mail_data_microsoft, new ArrayList<Basic_Dialog.Button>() {{
                // OK resets the settings fragment, but only if one is currently attached under its
                // tag.
                add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                    @Override
                    public void run() {
                        // This handler looks up the settings fragment through the host activity.
                        Dedicated_Mailclient_Settings_Fragment f = (Dedicated_Mailclient_Settings_Fragment) ((FragmentActivity) mContext).getSupportFragmentManager().findFragmentByTag(Dedicated_Mailclient_Settings_Fragment.TAG);
                        if (f != null) {
                            f.reset();
                        }
                    }
                }));
        }}));

        } else {
            // This branch covers a false result with an account still set, such as no network, an
            // invalid address or no provider found, and also a true result with no transport URI.
            // The settings fragment is asked to show its server fields.
            Dedicated_Mailclient_Settings_Fragment f = (Dedicated_Mailclient_Settings_Fragment) ((FragmentActivity) mContext).getSupportFragmentManager().findFragmentByTag(Dedicated_Mailclient_Settings_Fragment.TAG);
            if (f != null) {
                f.showServerSettings();
            }
        }

    }






    // Methods
    private boolean getMailConfigData() {

        // Discovery runs only when the transport URI or the store URI is missing. If both are
        // present, the method returns true right away and leaves the account unchanged.
        if (GeneralHelper.isNullOrEmpty(mAccount.getTransportUri()) || GeneralHelper.isNullOrEmpty(mAccount.getStoreUri())) {
        } else
            return true;


        // Full address given
        String lookupAddress = mAccount.getEmail();

        // Valid address, look for mail settings
        if(GeneralHelper.isValidEmail(mAccount.getEmail())) {

            // First of all, check address in case of Microsoft Office/Hotmail/Outlook clients - special case
            if(lookupAddress.contains("@hotmail.")||lookupAddress.contains("@live.")||lookupAddress.endsWith("@msn.com")||lookupAddress.endsWith("@outlook.com")) {
                mAccount = null;
                return false;
            }

            // Test auto search for mail address
            try {

                String PROV_URL_BASE = "https://mx-lookup.example/mxlookup2.php?domain=";
                URL url = new URL(PROV_URL_BASE + lookupAddress.split(MAIL_SEP)[1]);

                // Get connection and read data
                HttpsURLConnection urlc = (HttpsURLConnection) url.openConnection();
                try {
                    BufferedInputStream in = new BufferedInputStream(urlc.getInputStream());
                    String res = new BufferedReader(new InputStreamReader(in)).readLine();
                    if(res != null) {
                        String mx = res.split("<br/>", -1)[0];
                        if (mx.split(EXT_SEP).length >= 2) {
                            mx =  mx.split(EXT_SEP)[mx.split(EXT_SEP).length - 2] + "." + mx.split(EXT_SEP)[mx.split(EXT_SEP).length - 1];
                            lookupAddress = lookupAddress.split(MAIL_SEP)[0] + MAIL_SEP + mx;
                        }
                    }
                }
                finally {
                    urlc.disconnect();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            // Execute provider verification
            Looper.getMainLooper();
            // The provider parser receives the address, which may have been rewritten, and returns
            // a Bundle of server fields or null.
            Bundle settings = Thunderbird_Parser.getProvider(lookupAddress);

            // Update account
            if(settings == null || settings.isEmpty()) {
               // If the parser gives no settings, the method falls back to the enum lookup, using
               // the original address rather than the rewritten one.
               return manageGetProvider(mAccount.getEmail());
            }
            else {
                // Only server fields come from the lookup. ID, address and password are kept from
                // the old account, so the original address stays even if `lookupAddress` was rewritten.
                settings.putInt(Account.Field.ID, mAccount.getID());
                settings.putString(Account.Field.EMAIL_ADDRESS, mAccount.getEmail());
                settings.putString(Account.Field.EMAIL_PASSWORD, mAccount.getPassword());
                mAccount = new Account(mContext, settings);
                return true;
            }
        }

        // No valid address found
        return false;
    }

    /**
     * This works like the parser branch: provider fields are merged with the old account's ID,
     * address and password into a new Account, and the method returns false if no enum provider
     * matches.
     */
    private boolean manageGetProvider(String address) {
        MailProvider provider = getProvider(address);
        if (provider != null) {
            Bundle settings = provider.getData();
            settings.putInt(Account.Field.ID, mAccount.getID());
            settings.putString(Account.Field.EMAIL_ADDRESS, mAccount.getEmail());
            settings.putString(Account.Field.EMAIL_PASSWORD, mAccount.getPassword());
            mAccount = new Account(mContext, settings);
            return true;
        }
        return false;
    }

    private static MailProvider getProvider(String mail) {

        MailProvider mProvider = null;

        try {
            if (GeneralHelper.isValidEmail(mail))
                mProvider = MailProvider.valueOf(mail.split(MAIL_SEP)[1].split(EXT_SEP)[0].replace("-", "").toUpperCase(Locale.ROOT));

        } catch (IllegalArgumentException iae) {
            // valueOf throws IllegalArgumentException when no constant has that name, so an
            // unknown provider makes the method return null.
            Log.i(DiscoverNonEws.class.getName(), "Wrong mail address");
        }
        return mProvider;
    }

}
