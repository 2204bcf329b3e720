/*
 * Holds one process-wide Dropbox client built from an OAuth token kept in Settings_Manager, along
 * with a lazily created singleton whose constructor runs the auth check. linkDropbox clears stored
 * credentials and opens the Dropbox sign-in. A later checkAuth call then picks up the returned
 * token, stores it, builds the client and fetches the account display name in the background.
 * Until init has run, getClient throws.
 */
package de.dorrotix.dictanet_1.revised.services.dropbox;

import android.content.Context;
import android.util.Log;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.utils.Settings_Manager;

public class DropboxUtils {

    /**
     * Static and shared by every caller. It is rebuilt only after unlink has set it back to null.
     */
    private static DbxClientV2 sDbxClient;

    private static DropboxUtils instance;


    public static DropboxUtils getInstance() {
        return instance;
    }

    public static void initializeInstance() {

        // Only the first call constructs the instance and runs checkAuth; later calls do nothing.
        if (instance == null ) instance = new DropboxUtils();
    }

    private DropboxUtils() {

        checkAuth();

    }


    private void unlink() {

        Settings_Manager.getInstance().setDropboxKey(null);
        Settings_Manager.getInstance().setDropboxName("");
        sDbxClient = null;

    }

    /**
     * Returns true as soon as a token is found, without waiting for the account request it starts.
     * It returns false only when neither the settings nor Auth hold a token.
     */
    public boolean checkAuth(){

        // Check if there is a valid token
        String accessToken = Settings_Manager.getInstance().getDropboxKey();

        if (accessToken == null) {

            // See if we can get it
            accessToken = Auth.getOAuth2Token();

            // If still no success, there is no token
            if ( accessToken == null ) return false;

            // Set as the new token
            Settings_Manager.getInstance().setDropboxKey(accessToken);

            // Init account data etc.
            initAndLoadData(accessToken);
            return true;
        }

        // Init account data etc.
        initAndLoadData(accessToken);

        return true;
    }

    private void initAndLoadData(String accessToken) {
        // Create Dropbox client
        init(accessToken);

        // Get current account info
        new GetCurrentAccountTask(getClient(), new GetCurrentAccountTask.Callback() {
            @Override
            public void onComplete(FullAccount result) {
                // Runs on the UI thread once the account request succeeds, and stores the display
                // name next to the token.
                Settings_Manager.getInstance().setDropboxName(result.getName().getDisplayName());
            }

            @Override
            public void onError(Exception e) {
                Log.e(getClass().getName(), "Failed to get account details.", e);
            }
        }).execute();

    }

    public static void init(String accessToken) {
        // An existing client is kept even if a different token is passed, so switching tokens
        // needs unlink first.
        if (sDbxClient == null) {
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("examples-v2-demo")
                    .build();
            sDbxClient = new DbxClientV2(requestConfig, accessToken);
        }
    }

    public static DbxClientV2 getClient() {
        if (sDbxClient == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return sDbxClient;
    }

    public static void linkDropbox(Context context) {

        initializeInstance();
        // Clears the stored token and client before authentication, so the next checkAuth falls
        // through to Auth.getOAuth2Token and builds a fresh client.
        instance.unlink();
        final String APP_KEY = context.getResources().getString(R.string.dropbox_app_key);
        Auth.startOAuth2Authentication(context, APP_KEY);

    }

    public static boolean hasToken() {
        return Settings_Manager.getInstance().getDropboxKey() != null;
    }

    public void unlinkDropbox() {
        this.unlink();
    }
}
