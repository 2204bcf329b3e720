/*
 * Polls for incoming mail on behalf of Mail_Service. Each run checks the connection and, when the
 * mail channel is active, starts a single ReceiveMail worker that receives this manager and
 * registers it in the queue. When no worker was started, the next run is planned at once. The
 * restart runnable is posted on the service's main looper after the sync interval, so later runs
 * execute on the main thread. repeatProcess broadcasts REMOVE_LOADING and, for UPDATE, refresh
 * actions for the outbox, inbox and document lists.
 */
package de.dorrotix.dictanet_1.revised.services.receiving;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.widget.Toast;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.broadcast_receivers.ConnectionStateMonitor;
import de.dorrotix.dictanet_1.components.custom_view_pager.Left_Container_Fragment;
import de.dorrotix.dictanet_1.components.data_lists.Inbox_Screen_Manager;
import de.dorrotix.dictanet_1.components.data_lists.Outbox_Screen_Manager;
import de.dorrotix.dictanet_1.revised.services.Mail_Service;
import de.dorrotix.dictanet_1.revised.services.components.Automatic_Process_Thread;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;

/**
 * A Multi-Handler thread manager for downloading the Mails
 **/
public class AutoReceiving_MultiThread_Mng extends Automatic_Process_Thread {
    protected static final String TAG = AutoReceiving_MultiThread_Mng.class.getName();

    public static final String REMOVE_LOADING = AutoReceiving_MultiThread_Mng.class.getName() + ".REMOVE_LOADING";

    /**
     * Runs on the main looper, because the handler that posts it is built from
     * mService.getMainLooper(); the Toast appears only on internal builds.
     */
    private Runnable restart = new Runnable() {
        @Override
        public void run() {
            if (GeneralUtils.isInternalBuild()) {
                Context appContext = mService.getApplicationContext();

                Toast.makeText(appContext, "Getting Mails", Toast.LENGTH_LONG).show();
            }

            AutoReceiving_MultiThread_Mng.this.run();
        }
    };

    public AutoReceiving_MultiThread_Mng(Mail_Service mailService, String name, int priority) {
        super(mailService, name, priority);

        // If getOwner throws IllegalStateException, the service is asked to stop, but the
        // constructor still finishes and username stays empty.
        if (username.isEmpty()) {
            try {
                if (Custom_Application.getOwner() != null)
                    username = Custom_Application.getOwner().getName();
            } catch (IllegalStateException ex) {
                mailService.stopSelf();
            }
        }
    }

    @Override
    public void run() {
        // Mail_Service forces a run once this thread has ended, which it does right after it
        // started the download; a download still running is left to end, so that no mail is
        // received twice.
        if (!isWaiting() && !queueIsEmpty()) return;
        // The guard above lets a run pass when it was waiting or when no worker is registered; for
        // example, with waiting false and one ReceiveMail registered, it returns at once.
        setWaiting(false);
        resetThreadQueue();

        startDownloadingThreads();
    }

    private void startDownloadingThreads() {
        HandlerThread dlThread;

        if (ConnectionStateMonitor.STATUS != ConnectionStateMonitor.TYPE_NOT_CONNECTED) {
                if (Settings_Manager.getInstance().isCommChannelMailActive()) {
                    dlThread = new ReceiveMail(this, mService.getApplicationContext(), ReceiveMail.class.getName(), Process.THREAD_PRIORITY_BACKGROUND);
                    addThread(dlThread);
                    dlThread.start();
                }

                // With the mail channel inactive, no worker exists to finish later, so the next
                // run is planned here.
                if (queueIsEmpty()) {
                    repeatProcess(Settings_Manager.getInstance().getSyncInterval() * NOTIFY_INTERVAL, UPDATE);
                }
        } else {
            // Offline runs report NO_CONN, which only removes the loading wheel.
            repeatProcess(Settings_Manager.getInstance().getSyncInterval() * NOTIFY_INTERVAL, NO_CONN);
        }
    }

    protected void repeatProcess(long delayMillis, int UI_Mode) {
        // The UI is refreshed before waiting is set and before the restart is replanned.
        actualizeInterface(UI_Mode);

        setWaiting(true);

        // Cancels the restart posted through the previous handler, so that at most one planned run
        // is pending.
        if (repeatProcessHandler != null)
            repeatProcessHandler.removeCallbacks(restart);

        // A sync interval of 0 or less plans no further run, but waiting stays true, so a later
        // forced run passes the guard in run().
        if (Settings_Manager.getInstance().getSyncInterval() > 0) {
            repeatProcessHandler = new Handler(mService.getMainLooper());
            repeatProcessHandler.postDelayed(restart, delayMillis);
        }
    }

    protected void actualizeInterface(int process_Changed) {
        /**
         *  Remove loading icon wheel
         **/
        Intent intent_REMOVE_LOADING = new Intent();
        intent_REMOVE_LOADING.setAction(REMOVE_LOADING);
        // Sent through the service context, whereas worker status broadcasts go through the
        // application context.
        mService.sendBroadcast(intent_REMOVE_LOADING);

        // Only UPDATE refreshes the lists; NO_CONN and NO_CHANGES just remove the loading wheel.
        if (process_Changed == UPDATE) {
            /**
             *  Update Outbox
             **/
            Intent intent_UPDATE_OUTBOX = new Intent();
            intent_UPDATE_OUTBOX.setAction(Outbox_Screen_Manager.ACTUALIZE_OUTBOX_DATA_LIST);
            mService.sendBroadcast(intent_UPDATE_OUTBOX);

            /**
             *  Update Inbox
             **/
            Intent intent_UPDATE_INBOX = new Intent();
            intent_UPDATE_INBOX.setAction(Inbox_Screen_Manager.ACTUALIZE_INBOX_DATA_LIST);
            mService.sendBroadcast(intent_UPDATE_INBOX);

            /**
             *  Update Doclist
             **/
            Intent intent_UPDATE_DOCS = new Intent();
            intent_UPDATE_DOCS.setAction(Left_Container_Fragment.ACTUALIZE_DOC_DATA_LIST);
            mService.sendBroadcast(intent_UPDATE_DOCS);
        }
    }
}
