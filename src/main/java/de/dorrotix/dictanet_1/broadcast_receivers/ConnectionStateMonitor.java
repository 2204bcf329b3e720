/*
 * Tracks network capability changes for Wi-Fi and cellular transports and records the current
 * connection type in the static STATUS. It starts an automatic Wi-Fi data transfer when Wi-Fi
 * appears and the automatic setting allows it. enable must run before any callback arrives,
 * because it stores the context that the transfer and the toast use. disable unregisters the
 * callback.
 */
package de.dorrotix.dictanet_1.broadcast_receivers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.widget.Toast;

import androidx.annotation.NonNull;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.revised.services.wifi.WifiUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;

public class ConnectionStateMonitor extends ConnectivityManager.NetworkCallback
{
    /**
     * Static, so it holds the type from the latest capability change reported by any instance. Its
     * value is TYPE_WIFI, TYPE_MOBILE or TYPE_NOT_CONNECTED, and it starts at 0, which equals
     * TYPE_NOT_CONNECTED.
     */
    public static int STATUS;
    protected static String TAG = "de.dorrotix.dictanet_1.broadcast_receivers.ConnectionStateMonitor";

    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_NOT_CONNECTED = 0;

    private Context ctx;

    private boolean mListening = false;

    final NetworkRequest networkRequest;

    public ConnectionStateMonitor()
    {
        super();

        // With both transports added, the request matches networks that use either Wi-Fi or
        // cellular.
        this.networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
    }

    public void enable(Context context)
    {
        this.ctx = context;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerNetworkCallback(networkRequest, this);
    }

    public void disable(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.unregisterNetworkCallback(this);
    }

    @Override
    public void onAvailable(@NonNull Network network)
    {
        super.onAvailable(network);
    }

    @Override
    public void onCapabilitiesChanged(@NonNull Network network, NetworkCapabilities networkCapabilities)
    {
        super.onCapabilitiesChanged(network, networkCapabilities);
        this.STATUS = getConnectivityStatus(networkCapabilities);
        // A transfer starts only when all of these hold: Wi-Fi, automatic transfer on, an owner
        // person present, and REQUEST_WORKFLOW not set. Whenever the type is not Wi-Fi or
        // automatic transfer is off, ACTIVE_WORKFLOW is cleared instead.
        if (this.STATUS == TYPE_WIFI && WifiUtils.isFTPautomatic())
        {
            if (PersonRepo.getOwnerPerson() != null && !WifiUtils.getStatus(WifiUtils.REQUEST_WORKFLOW))
            {
                WifiUtils.wifiDataTransfer(ctx, PersonRepo.getOwnerPerson().getName(), 0);
            }
        } else
        {
            WifiUtils.setStatus(WifiUtils.ACTIVE_WORKFLOW, false);

        }

		// The toast naming the connection type appears only in internal builds.
		if (GeneralUtils.isInternalBuild())
		{
			Toast.makeText(ctx, getConnectivityStatusString(ctx, this.STATUS), Toast.LENGTH_LONG).show();
		}
    }

    @Override
    public void onLosing(@NonNull Network network, int maxMsToLive)
    {
        super.onLosing(network, maxMsToLive);
    }

    @Override
    public void onLost(@NonNull Network network)
    {
        super.onLost(network);
    }

    private int getConnectivityStatus(NetworkCapabilities networkCapabilities)
    {
        // Wi-Fi is checked first, so a network that reports both transports counts as Wi-Fi. The
        // method writes STATUS itself as well as returning the value.
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
        {
			this.STATUS = TYPE_WIFI;
            return  TYPE_WIFI;
        }
        else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
        {
			this.STATUS = TYPE_MOBILE;
            return  TYPE_MOBILE;
        }
        else
        {
			this.STATUS = TYPE_NOT_CONNECTED;
			return TYPE_NOT_CONNECTED;
        }
    }

    private String getConnectivityStatusString(Context context, int conn)
    {
        String status = null;
        // Any value other than the three types leaves status null.
        switch(conn)
        {
            case TYPE_WIFI:
                status = context.getResources().getString(R.string.NETWORK_CONNECTION_WIFI);
                break;
            case TYPE_NOT_CONNECTED:
                status = context.getResources().getString(R.string.NETWORK_CONNECTION_NO);
                break;
            case TYPE_MOBILE:
                status = context.getResources().getString(R.string.NETWORK_CONNECTION_MOBIL);
                break;
        }

        return status;
    }
}
