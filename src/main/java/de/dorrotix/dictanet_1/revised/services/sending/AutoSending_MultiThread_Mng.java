/*
 * Sends pending outgoing data in batches on behalf of Mail_Service. Each run reads the
 * pending-data list and takes up to ten items. For each item it loads the attachments, checks
 * whether the item may be sent, and starts and registers a SendMail worker for every item that
 * passes. Once the last worker calls removeThread, the overriding method plans the next run with
 * NO_CHANGES. If the list is empty, no item passes, or the device is offline, the next run is
 * planned directly. Unlike the receiving manager, run has no guard, so a forced run clears the
 * queue even while workers are still sending.
 */
package de.dorrotix.dictanet_1.revised.services.sending;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.widget.Toast;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.broadcast_receivers.ConnectionStateMonitor;
import de.dorrotix.dictanet_1.components.data_lists.Outbox_Screen_Manager;
import de.dorrotix.dictanet_1.db_room.db.PendingData;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PendingDataAttachmentsRepo;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.revised.services.Mail_Service;
import de.dorrotix.dictanet_1.revised.services.components.Automatic_Process_Thread;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.jHelper.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A Multi-Sender thread manager for sending Mails
 **/
public class AutoSending_MultiThread_Mng extends Automatic_Process_Thread {
    protected static final String TAG = AutoSending_MultiThread_Mng.class.getName();

    public static final String REMOVE_LOADING = AutoSending_MultiThread_Mng.class.getName() + ".REMOVE_LOADING";

    protected static CopyOnWriteArrayList<String> locked = new CopyOnWriteArrayList<>();

    private Runnable restart = new Runnable() {
        @Override
        public void run() {
            if (GeneralUtils.isInternalBuild()) {
                Context appContext = mService.getApplicationContext();

                Toast.makeText(appContext, "Sending Mails", Toast.LENGTH_LONG).show();
            }

            AutoSending_MultiThread_Mng.this.run();
        }
    };

    public AutoSending_MultiThread_Mng(Mail_Service mailService, String name, int priority) {
        super(mailService, name, priority);

        // Unlike the receiving manager, this constructor checks for null instead of catching
        // IllegalStateException, and it stops the service when there is no owner.
        if (username.isEmpty()) {
            if (Custom_Application.getOwner() != null)
                username = Custom_Application.getOwner().getName();
            else
                mailService.stopSelf();
        }
    }

    @Override
    public void run() {
        // Always clears waiting and the queue, even if earlier workers are still registered.
        setWaiting(false);
        resetThreadQueue();
        startSendingThreads();
    }

    private void startSendingThreads() {
        Logger.log("startSendingThreads() - started!");

        // Both a connection and an active mail channel are required; an inactive channel is also
        // reported as NO_CONN.
        if (ConnectionStateMonitor.STATUS != ConnectionStateMonitor.TYPE_NOT_CONNECTED && Settings_Manager.getInstance().isCommChannelMailActive()) {
                List<PendingData> list = Custom_Application.getRepoPendingData().getDataList();

                Logger.log("startSendingThreads() - PendingData: " + list.size());

                if (!list.isEmpty()) {
                    // The batch is capped at ten; with 25 pending items, items 0 to 9 are sent now
                    // and the rest wait for later runs.
                    int sendCount = (list.size() < 10) ? list.size() : 10;

                    for (int i = 0; i < sendCount; i++) {
                        PendingData data = list.get(i);
                        // Attachments are looked up by GUID and attached before the item is handed
                        // to a worker.
                        data.setAttachments(PendingDataAttachmentsRepo.getData(data.getGuid()));

                        Person receiver = PersonRepo.getPersonByName(data.getReceiverName());

                        // The item passes if the receiver is the owner person (by reference), if
                        // its destination equals 1, or if it has a receiver mail and the receiver
                        // has the MAIL right active; the first two checks short-circuit before
                        // receiver is dereferenced.
                        if (receiver == PersonRepo.getOwnerPerson() || data.getDestination() == 1 || (!data.getReceiverMail().isEmpty() && receiver.isCommActive(Person.Right.MAIL))) {
                            Logger.log("startSendingThreads() - Data to sendThread!");

                            HandlerThread sendThread = new SendMail((Mail_Service) mService, this, data, SendMail.class.getName(), Process.THREAD_PRIORITY_BACKGROUND);
                            addThread(sendThread);
                            sendThread.start();
                        } else {
                            // Logs each part of the check, to show why the item was skipped.
                            Logger.log("startSendingThreads() - Receiver Owner: " + (receiver == PersonRepo.getOwnerPerson()));
                            Logger.log("startSendingThreads() - Destination: " + data.getDestination());
                            Logger.log("startSendingThreads() - Receiver Mail: " + data.getReceiverMail() + " :: " + (receiver.isCommActive(Person.Right.MAIL)));
                        }
                    }

                    // No item qualified, so no thread will call removeThread. The next run is
                    // scheduled here, reporting UPDATE.
                    if (queueIsEmpty()) {
                        repeatProcess(Settings_Manager.getInstance().getSyncInterval() * NOTIFY_INTERVAL, UPDATE);
                    }
                } else {
                    // An empty list reports NO_CHANGES, so only the loading wheel is removed and
                    // the outbox is not refreshed.
                    repeatProcess(Settings_Manager.getInstance().getSyncInterval() * NOTIFY_INTERVAL, NO_CHANGES);
                }
        } else {
            repeatProcess(Settings_Manager.getInstance().getSyncInterval() * NOTIFY_INTERVAL, NO_CONN);
            Logger.log("startSendingThreads() - No Data Connection!");
        }

        Logger.log("startSendingThreads() - Function ended!");
    }

    protected void repeatProcess(long delayMillis, int UI_Mode) {
        // Here waiting is set before the UI broadcast, which is the reverse of the receiving
        // manager's order.
        setWaiting(true);
        actualizeInterface(UI_Mode);

        if (repeatProcessHandler != null)
            repeatProcessHandler.removeCallbacks(restart);

        // A sync interval of 0 or less leaves no run planned until one is forced.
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
        mService.sendBroadcast(intent_REMOVE_LOADING);

        // Only UPDATE refreshes the outbox list.
        if (process_Changed == UPDATE) {
            /**
             *  Update Outbox
             **/
            Intent intent_UPDATE_OUTBOX = new Intent();
            intent_UPDATE_OUTBOX.setAction(Outbox_Screen_Manager.ACTUALIZE_OUTBOX_DATA_LIST);
            mService.sendBroadcast(intent_UPDATE_OUTBOX);
        }
    }

    @Override
    public synchronized void removeThread(HandlerThread thread) {
        // The parent removes, broadcasts and interrupts the worker first; the monitor is
        // reentrant, so its synchronized calls do not block, and the empty check then sees the
        // updated queue.
        super.removeThread(thread);

        if (queueIsEmpty()) {
            // all sending threads finished: schedule the next run
            repeatProcess(Settings_Manager.getInstance().getSyncInterval() * NOTIFY_INTERVAL, NO_CHANGES);
        }
    }
}
