/*
 * Runs one FTP exchange with an announced server. It broadcasts the start of the sync and uploads
 * each pending item addressed to that server through Wifi_Service_FTP_PutData. Unless the server
 * name is blacklisted, it then downloads through Wifi_Service_FTP_GetData and finally broadcasts
 * the end of the sync. The constructor publishes the instance as mInstance;
 * AutoWifi_MultiThread_Mng.initObjects creates it when it is missing.
 */
package de.dorrotix.dictanet_1.revised.services.wifi;

import android.content.Context;
import android.content.Intent;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.db_room.db.PendingData;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PendingDataAttachmentsRepo;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.utils.Settings_Manager;

import java.util.concurrent.CopyOnWriteArrayList;

public class Wifi_Service_FTP
        extends WifiUtils {

    static final String TAG = Wifi_Service_FTP.class.getName();
    public static Wifi_Service_FTP mInstance;
    private Context mAppCtx;

    public Wifi_Service_FTP(Context appCtx) {
        mInstance = this;
        mAppCtx = appCtx;
    }

    void sync(WifiUtils.FTP_Server server, Wifi_Service_UDP.IncomingResponseHandler incomingRequestHandler) {
        sendSyncStatusBroadcast(true);
        // The loop walks a copy of the repository's list, so changes made to the repository during
        // the loop do not change the items it visits.
        CopyOnWriteArrayList<PendingData> dataList = new CopyOnWriteArrayList<>(Custom_Application.getRepoPendingData().getDataList());
        Person person;

        for (PendingData data : dataList) {
            person = PersonRepo.getPersonByName(data.getReceiverName());
            // Attachments are loaded for every pending item, including items the checks below do
            // not send.
            data.setAttachments(PendingDataAttachmentsRepo.getData(data.getGuid()));
            // An item is sent if its receiver has the FTP right, or if the receiver is the owner
            // and the user is visible; its receiver name must also equal the server name.
            if (person.isCommActive(Person.Right.FTP) || (person.equals(PersonRepo.getOwnerPerson()) && Settings_Manager.getInstance().isUserVisible())) {
                if (data.getReceiverName().equals(server.getName())) {
                    Wifi_Service_FTP_PutData.mInstance.execute(incomingRequestHandler, data, server);
                }
            }
        }

        // The blacklist blocks only the download; uploads to a blacklisted server have already run
        // above.
        if (!Custom_Application.getRepoBlackList().getData().contains(server.getName())) {
            Wifi_Service_FTP_GetData.mInstance.execute(incomingRequestHandler, server);
        }

        // The end broadcast goes out once the execute calls return; whether their transfers have
        // finished by then depends on execute.
        sendSyncStatusBroadcast(false);
    }

    protected void send(WifiUtils.FTP_Server server, PendingData data, Wifi_Service_UDP.IncomingResponseHandler incomingRequestHandler) {
        Wifi_Service_FTP_PutData.mInstance.execute(incomingRequestHandler, data, server);
    }

    protected void sendBroadcast(String eventName) {
        Intent intent = new Intent();
        intent.setAction(eventName);
        mAppCtx.sendBroadcast(intent);
    }

    // broadcasts the start or the end of a sync run
    protected void sendSyncStatusBroadcast(boolean sync) {
        Intent intent = new Intent();
        intent.setAction(sync ? MainActivity.RUNNING_SYNC_ADD : MainActivity.RUNNING_SYNC_REMOVE);
        intent.putExtra(MainActivity.RUNNING_SYNC_NAME, TAG);
        mAppCtx.sendBroadcast(intent);
    }

}
