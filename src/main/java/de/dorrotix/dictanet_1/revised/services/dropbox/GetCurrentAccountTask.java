/*
 * Fetches the signed-in user's account details on a background thread with the given client. It
 * then hands either the account or the Dropbox error to the callback on the UI thread.
 */
package de.dorrotix.dictanet_1.revised.services.dropbox;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

/**
 * Task to get the account details for the current user
 */
class GetCurrentAccountTask extends AsyncTask<Void, Void, FullAccount> {

    private final DbxClientV2 mDbxClient;
    private final GetCurrentAccountTask.Callback mCallback;

    private Exception mException;

    public interface Callback {
        void onComplete(FullAccount result);
        void onError(Exception e);
    }

    GetCurrentAccountTask(DbxClientV2 dbxClient, GetCurrentAccountTask.Callback callback) {
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected void onPostExecute(FullAccount result) {
        super.onPostExecute(result);
        // The stored error is checked first, so onComplete is reached only when the request did
        // not throw.
        if (mException != null) {
            mCallback.onError(mException);
        } else {
            mCallback.onComplete(result);
        }
    }

    @Override
    protected FullAccount doInBackground(Void... params) {
        try {
            return mDbxClient.users().getCurrentAccount();
        } catch (DbxException e) {
            // Only DbxException is captured. The method then returns null, and onPostExecute
            // reports the error.
            mException = e;
        }

        return null;
    }
}
