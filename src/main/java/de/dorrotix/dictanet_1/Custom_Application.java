/*
 * Sets up process-wide state when the app process starts: settings, the local file structure, the
 * Room helper, six repositories held in static fields, the broadcast action name and the helper
 * library. It also wires the e-file sync, so that a successful pairing reported by Scanner
 * re-enqueues the download worker and a stored QR crypt key enqueues it at startup. The static
 * getters hand out the repositories, which stay null until onCreate has assigned them. A default
 * uncaught-exception handler logs each crash's stack trace, then passes it on to the previous
 * handler or exits.
 */
package de.dorrotix.dictanet_1;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.BlacklistRepo;
import de.dorrotix.dictanet_1.db_room.repo.FTPStatusRepo;
import de.dorrotix.dictanet_1.db_room.repo.FilePasswordRepo;
import de.dorrotix.dictanet_1.db_room.repo.PendingDataAttachmentsRepo;
import de.dorrotix.dictanet_1.db_room.repo.PendingDataRepo;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.utils.BroadcastIntentAction;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.eakte.DownloadManager;
import de.dorrotix.eakte.DownloadWorker;
import de.dorrotix.eakte.Scanner;
import de.dorrotix.eakte.preferences.PrefConstants;
import de.dorrotix.eakte.room.RoomHelper;
import de.dorrotix.jHelper.CustomHelper;
import de.dorrotix.jHelper.Logger;
import de.dorrotix.jHelper.preferences.SharedPreference;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Custom_Application extends Application implements Configuration.Provider
{
    public static boolean experimental = true;

    private static PersonRepo repoPerson;
    private static BlacklistRepo repoBlacklist;
    private static FilePasswordRepo repoFilePassword;
    private static FTPStatusRepo repoFTPStatus;
    private static PendingDataRepo repoPendingData;
    private static PendingDataAttachmentsRepo repoPendingDataAttachments;
    /**
     * The default handler in place before onCreate replaced it; the replacement chains to it so
     * the platform's own crash handling still runs.
     */
    private Thread.UncaughtExceptionHandler oldHandler;
    /**
     * Guards DownloadManager.initialize so it runs once per Application instance, even though
     * startEFileSync is called at startup and again after every pairing.
     */
    private boolean eFileWatched;

    @Override
    public void onCreate()
    {
        super.onCreate();

        /* Initialize GeneralUtils */
        GeneralUtils.startOfToday();
        Settings_Manager.initializeInstance(getApplicationContext());
        FileManager.loadLocalStructure(getApplicationContext());
        RoomHelper.init(Custom_Application.this);

        repoBlacklist = new BlacklistRepo(this);
        repoFilePassword = new FilePasswordRepo(this);
        repoFTPStatus = new FTPStatusRepo(this);
        repoPerson = new PersonRepo(this);
        repoPendingData = new PendingDataRepo(this);
        repoPendingDataAttachments = new PendingDataAttachmentsRepo(this);

        // Swaps the package part of the class's full name for the app's package name, e.g.
        // "de.dorrotix.dictanet_1.utils.BroadcastIntentAction" under package "x.y" becomes
        // "x.y.BroadcastIntentAction".
        final String action = BroadcastIntentAction.class.getName()
                .replace(BroadcastIntentAction.class.getPackage().getName(), getApplicationContext().getPackageName());
        BroadcastIntentAction.init(action);

        /* Initialize CustomHelper */
        CustomHelper.initialize(getApplicationContext(), GeneralUtils.isInternalBuild());

        // The e-file sync starts after each successful pairing and with the app while a pairing
        // is stored (Scanner clears the crypt key when a pairing fails).
        Scanner.setOnResultCallback(new Scanner.OnResultCallback()
        {
            @Override
            public void onSuccess()
            {
                // REPLACE cancels any queued or running DownloadWorker under the same unique name
                // and enqueues a fresh one.
                startEFileSync(ExistingWorkPolicy.REPLACE);
            }

            @Override
            public void onFail()
            {
            }

            @Override
            public void onException(Exception ex)
            {
            }
        });
        // With KEEP, a worker already queued or running under this name is left alone and the new
        // request is dropped, so a restart does not interrupt a sync in progress.
        if(SharedPreference.getInstance().getValueString(PrefConstants.QR_CRYPT_KEY) != null)
        {
            startEFileSync(ExistingWorkPolicy.KEEP);
        }

        // Read before the replacement is installed; reading it afterwards would return the new
        // handler and make it call itself.
        oldHandler = Thread.getDefaultUncaughtExceptionHandler();

        /* Set our own UncaughtExceptionHandler */
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread t, Throwable e)
            {
                try
                {
                    // The stack trace is rendered into a string so the whole trace goes to Logger
                    // as one entry.
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    Logger.log("Uncaught: " + sw.toString());
                }
                catch(Exception e2)
                {
                    // A failure while logging is only printed; the finally block still hands the
                    // crash on.
                    e2.printStackTrace();
                }
                finally
                {
                    if(oldHandler != null)
                    {
                        oldHandler.uncaughtException(t, e);
                    }
                    else
                    {
                        // Without a previous handler the process ends with status 1 instead of
                        // running on after the crashed thread.
                        System.exit(1);
                    }
                }
            }
        });
    }

    /**
     * DownloadManager unpacks what arrives in the download folder into the e-file folders, once
     * per process; DownloadWorker saves the sync mails' attachments there. A new pairing replaces
     * the running worker, which holds the account it was started with.
     */
    private void startEFileSync(ExistingWorkPolicy policy)
    {
        if(!eFileWatched)
        {
            eFileWatched = true;
            DownloadManager.initialize(FileManager.e_doc_download, FileManager.e_doc_dossier, FileManager.e_doc_tray, true);
        }
        // The download folder's absolute path is passed to the worker under the key "Target".
        Data input = new Data.Builder().putString("Target", FileManager.e_doc_download.getAbsolutePath()).build();
        // The worker's class name is the unique work name, so every call shares one slot and the
        // policy decides whether the old or the new request survives.
        WorkManager.getInstance(this).enqueueUniqueWork(DownloadWorker.class.getName(), policy,
                new OneTimeWorkRequest.Builder(DownloadWorker.class).setInputData(input).build());
    }

    /**
     * WorkManager starts on its first use with this configuration (the manifest declares no
     * initializer).
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration()
    {
        return new Configuration.Builder().build();
    }

    public static BlacklistRepo getRepoBlackList()
    {
        return repoBlacklist;
    }

    public static FilePasswordRepo getRepoFilePassword()
    {
        return repoFilePassword;
    }

    public static FTPStatusRepo getRepoFTPStatus()
    {
        return repoFTPStatus;
    }

    public static PersonRepo getRepoPerson()
    {
        return repoPerson;
    }

    public static Person getOwner()
    {
        // Delegates to PersonRepo's static lookup, so it does not go through repoPerson.
        return PersonRepo.getOwnerPerson();
    }

    public static PendingDataRepo getRepoPendingData()
    {
        return repoPendingData;
    }

    public static PendingDataAttachmentsRepo getRepoPendingDataAttachments()
    {
        return repoPendingDataAttachments;
    }
}
