/*
 * Reacts to connectivity broadcasts by classifying the active network as Wi-Fi, mobile or none and
 * storing the result in the static STATUS. On Wi-Fi with automatic FTP enabled it starts a Wi-Fi
 * data transfer for the owner contact; otherwise it clears the active-workflow flag. Any
 * connection, Wi-Fi or mobile, also initializes Dropbox. startListening registers the receiver and
 * seeds STATUS, stopListening unregisters it, and the static nCL and isListening expose the
 * listening state of the most recently constructed instance.
 */
package de.dorrotix.dictanet_1.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.beans.MyContacts;
import de.dorrotix.dictanet_1.beans.Person;
import de.dorrotix.dictanet_1.revised.services.dropbox.DropboxUtils;
import de.dorrotix.dictanet_1.revised.services.wifi.WifiUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;

public class NetworkConnectionListener extends BroadcastReceiver {

    protected static String TAG = "de.dorrotix.dictanet_1.broadcast_receivers.NetworkConnectionListener";

    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_NOT_CONNECTED = 0;
    /**
     * Set in the constructor, so it refers to the most recently constructed instance; isListening
     * reads its flag.
     */
    public static NetworkConnectionListener nCL;
    public static int STATUS;
    private boolean mListening = false;

    public NetworkConnectionListener() {
        super();
        nCL = this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        STATUS = getConnectivityStatus(context);
        // The else branch also runs on Wi-Fi when automatic FTP is off, so the active-workflow
        // flag is cleared in that case too.
        if ((STATUS == TYPE_WIFI) && WifiUtils.isFTPautomatic()) {
            Person p = MyContacts.owner;
            // A transfer starts only when an owner is known and the request-workflow flag is not
            // set, so a broadcast arriving while that flag is set starts nothing.
            if ((p != null) && (!WifiUtils.getStatus(WifiUtils.REQUEST_WORKFLOW))) {
                WifiUtils.wifiDataTransfer(context, p.getName(), 0);
            }
        } else {
            WifiUtils.setStatus(WifiUtils.ACTIVE_WORKFLOW, false);
        }

        if (STATUS != TYPE_NOT_CONNECTED) {
            DropboxUtils.initializeInstance();
        }

        if (GeneralUtils.isInternalBuild()) {
            Toast.makeText(context, getConnectivityStatusString(context, STATUS), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Besides returning the type, this also writes it into STATUS. Network types other than Wi-Fi
     * and mobile, and the case of no active network, all map to TYPE_NOT_CONNECTED.
     */
    private int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // for currently active network
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                STATUS = TYPE_WIFI;
                return TYPE_WIFI;
            }

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                STATUS = TYPE_MOBILE;
                return TYPE_MOBILE;
            }
        }
        STATUS = TYPE_NOT_CONNECTED;
        return TYPE_NOT_CONNECTED;
    }

    /**
     * Returns null for any value other than the three type constants.
     */
    private String getConnectivityStatusString(Context context, int conn) {
        String status = null;
        if (conn == TYPE_WIFI) {
            status = context.getResources().getString(R.string.NETWORK_CONNECTION_WIFI);
        } else if (conn == TYPE_MOBILE) {
            status = context.getResources().getString(R.string.NETWORK_CONNECTION_MOBIL);
        } else if (conn == TYPE_NOT_CONNECTED) {
            status = context.getResources().getString(R.string.NETWORK_CONNECTION_NO);
        }
        return status;
    }

    public synchronized void startListening(Context c) {
        // The flag keeps a second call from registering the receiver twice; STATUS is set right
        // away so it holds a value before the first broadcast arrives.
        if (!mListening) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            c.registerReceiver(this, intentFilter);
            STATUS = getConnectivityStatus(c);
            mListening = true;
        }
    }

    public synchronized void stopListening(Context c) {
        // Unregistering must use the context that registered the receiver; the flag skips the call
        // when nothing is registered, since unregistering an unknown receiver throws.
        if (mListening) {
            c.unregisterReceiver(this);
            mListening = false;
        }
    }

    public static synchronized boolean isListening() {
        return (nCL != null) && (nCL.mListening);
    }
}
