/*
 * Drives the automatic Wi-Fi exchange on the service's main looper. Each run makes sure the UDP,
 * FTP and data-stack singletons exist, but sends a request only while the monitored connection is
 * Wi-Fi and the FTP channel is enabled. With an active workflow it asks for a data sync and reruns
 * after the sync interval; with no workflow active or requested, it asks for one and retries after
 * NOTIFY_INTERVAL. A separate heartbeat loop starts once, posts every 60 s, and is cancelled by
 * forceProcessStop before the superclass stop runs.
 */
package de.dorrotix.dictanet_1.revised.services.wifi;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import de.dorrotix.dictanet_1.broadcast_receivers.ConnectionStateMonitor;
import de.dorrotix.dictanet_1.revised.services.Wifi_Service;
import de.dorrotix.dictanet_1.revised.services.components.Automatic_Process_Thread;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;

public class AutoWifi_MultiThread_Mng
        extends Automatic_Process_Thread {
    /**
     * Intent extra key for the user name sent with every GAWOP request; the class-name prefix
     * keeps it apart from other extras.
     */
    public static final String USER_NAME_ARG = AutoWifi_MultiThread_Mng.class.getName() + ".USER_NAME_ARG";
    /**
     * Stays null until the first heartbeat; repeatHeartbeat replaces it at each reschedule, so it
     * always holds the handler with the one pending post that forceProcessStop must cancel.
     */
    Handler repeatHeartbeatHandler = null;
    /**
     * When true, repeatProcess schedules the next run whatever initiative value it receives.
     */
    private boolean _manual;

    public AutoWifi_MultiThread_Mng(Intent intent, Wifi_Service service, String name, int priority, boolean manual) {
        super(service, name, priority);
        // Stored in the superclass field; it is null if the intent carries no such extra.
        username = intent.getStringExtra(AutoWifi_MultiThread_Mng.USER_NAME_ARG);
        _manual = manual;
    }

    public void run() {
        // repeatProcess marks the thread as waiting while a rerun is pending, so every run, first
        // or rescheduled, starts by clearing that flag.
        setWaiting(false);
        initWifiProcess();
    }

    private void initWifiProcess() {
        // Runs before the status checks, so the singletons exist even on runs that send nothing.
        initObjects();

        // If either condition fails, nothing is sent and nothing is rescheduled, so the loop ends
        // until the thread is started again.
        if (ConnectionStateMonitor.STATUS == ConnectionStateMonitor.TYPE_WIFI && Settings_Manager.getInstance().isCommChannelFTPActive()) {
            // When a workflow was requested but is not yet active, neither branch runs, and this
            // pass schedules no rerun.
            if (WifiUtils.getStatus(WifiUtils.ACTIVE_WORKFLOW)) {
                Wifi_Service_UDP.mInstance.sendGAWOP(username, WifiUtils._REQUEST_DATA_SYNC);
                // The sync interval is in minutes, for example 5 gives 60000 * 5 = 300000 ms. The
                // long NOTIFY_INTERVAL keeps the product from overflowing int.
                repeatProcess(NOTIFY_INTERVAL * Settings_Manager.getInstance().getSyncInterval(), 1);
            } else if (!WifiUtils.getStatus(WifiUtils.REQUEST_WORKFLOW)) {
                Wifi_Service_UDP.mInstance.sendGAWOP(username, WifiUtils._REQUEST_WORKFLOW);
                repeatProcess(NOTIFY_INTERVAL, 1);
            }

            // sendHeartbeat reschedules itself every 60 s until the manager is stopped. Starting
            // it a second time would double the heartbeats.
            if (repeatHeartbeatHandler == null) {
                sendHeartbeat();
            }
        }
    }

    private void initObjects() {
        // The shared folder list is emptied on every run, so each pass forgets folders scanned in
        // earlier passes.
        WifiUtils.scannedFolders.clear();
        // Each of these constructors assigns its own mInstance, so creating the object is enough
        // to register it; instances that already exist are kept.
        if (Wifi_Service_UDP.mInstance == null) new Wifi_Service_UDP(mService.getApplicationContext());
        if (Wifi_Service_FTP.mInstance == null) new Wifi_Service_FTP(mService.getApplicationContext());
        if (Wifi_Service_FTP_PutData.mInstance == null) new Wifi_Service_FTP_PutData();
        if (Wifi_Service_FTP_GetData.mInstance == null) new Wifi_Service_FTP_GetData();
        if (Wifi_Service_Data_Stack.mInstance == null) new Wifi_Service_Data_Stack();
    }

    /**
     * timeout is in milliseconds; an initiative of 1 schedules the rerun even when _manual is
     * false.
     */
    protected void repeatProcess(long timeout, int initiative) {
        setWaiting(true);
        actualizeInterface(initiative);

        if (_manual || initiative == 1) {
            // A sync interval of zero or less stops all rescheduling, including the workflow retry
            // that waits only NOTIFY_INTERVAL.
            if (Settings_Manager.getInstance().getSyncInterval() > 0) {
                repeatProcessHandler = new Handler(mService.getMainLooper());
                repeatProcessHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (GeneralUtils.isInternalBuild())
                            Toast.makeText(mService.getApplicationContext(), "Wifi Management", Toast.LENGTH_LONG).show();
                        // The rerun calls run() directly on the main looper, so no new thread is
                        // started for it.
                        AutoWifi_MultiThread_Mng.this.run();
                    }
                }, timeout);
            }
        }
    }

    /**
     * Empty hook, called before scheduling, for subclasses that update a user interface.
     */
    protected void actualizeInterface(int initiative) {

    }

    @Override
    public void forceProcessStop() {
        if (repeatHeartbeatHandler != null)
            repeatHeartbeatHandler.removeCallbacksAndMessages(null);
        // The heartbeat is cancelled first, so no heartbeat can be posted once the superclass stop
        // has run.
        super.forceProcessStop();
    }

    protected void repeatHeartbeat() {
        repeatHeartbeatHandler = new Handler(mService.getMainLooper());
        repeatHeartbeatHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendHeartbeat();
            }
        }, 60000L);
    }

    private void sendHeartbeat() {
        // The send depends on the setting, but the reschedule below does not, so the loop keeps
        // running and sends again as soon as automatic FTP is switched back on.
        if (WifiUtils.isFTPautomatic()) {
            Wifi_Service_UDP.mInstance.sendGAWOP(username, WifiUtils._REQUEST_HEARTBEAT);
        }
        repeatHeartbeat();
    }
}
