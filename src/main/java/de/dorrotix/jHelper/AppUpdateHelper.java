/*
 * Starts a Google Play in-app update check as soon as an instance is built for an activity, and
 * launches the immediate update flow when the check reports an available update or one already in
 * progress. The constructor stores the activity and an AppUpdateManager, and the static instance
 * points at the most recently built helper. The update flow reports back to the stored activity
 * under REQUEST_CODE_IMMEDIATE_UPDATE.
 */
package de.dorrotix.jHelper;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateHelper {
    public static final int REQUEST_CODE_IMMEDIATE_UPDATE = 17363;
    /**
     * Reassigned by every constructor call, so getInstance returns the last helper built, or null
     * before the first.
     */
    static AppUpdateHelper instance;
    Activity mAct;
    AppUpdateManager manager;

    public AppUpdateHelper(Activity activity) {
        instance = this;
        this.mAct = activity;
        manager = AppUpdateManagerFactory.create(mAct);
        // The check runs inside the constructor, so building a helper always starts a network
        // query at once.
        checkUpdateAvailable();
    }

    public static AppUpdateHelper getInstance() {
        return instance;
    }

    public void checkUpdateAvailable() {
        Logger.log("Checking for updates");
        manager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // A new update is only started when Play allows the IMMEDIATE type; an available
            // update that allows only other types is ignored.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                startUpdateFlow(appUpdateInfo);
            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // resume an update that was already started
                startUpdateFlow(appUpdateInfo);
            }
        });
        // Both the failure and the completion listeners are attached to tasks from separate
        // getAppUpdateInfo calls, not to the task handled above, and they only log.
        manager.getAppUpdateInfo().addOnFailureListener(e -> Logger.log("AppUpdateHelper OnFailureListener", e));
        manager.getAppUpdateInfo().addOnCompleteListener(appUpdateInfoTask -> Logger.log("onComplete"));
    }

    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        try {
            // The activity receives the outcome in its result callback under
            // REQUEST_CODE_IMMEDIATE_UPDATE.
            manager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    mAct,
                    REQUEST_CODE_IMMEDIATE_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            Logger.log("App Update failed: ", e);
        }
    }
}
