package de.dorrotix.dictanet_1;

import android.app.Application;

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
import de.dorrotix.eakte.room.RoomHelper;
import de.dorrotix.jHelper.CustomHelper;
import de.dorrotix.jHelper.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Application subclass whose onCreate runs before any activity, so the static repos below are set
 * before activities read them. The getters return null until onCreate has run.
 */
public class Custom_Application extends Application
{
    public static boolean experimental = true;

    private static PersonRepo repoPerson;
    private static BlacklistRepo repoBlacklist;
    private static FilePasswordRepo repoFilePassword;
    private static FTPStatusRepo repoFTPStatus;
    private static PendingDataRepo repoPendingData;
    private static PendingDataAttachmentsRepo repoPendingDataAttachments;
    private Thread.UncaughtExceptionHandler oldHandler;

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

        // Swaps the class's package prefix for the application's package name. For example,
        // "<utils package>.BroadcastIntentAction" becomes "<app package>.BroadcastIntentAction",
        // so the actions are specific to the installed package.
        final String action = BroadcastIntentAction.class.getName()
                .replace(BroadcastIntentAction.class.getPackage().getName(), getApplicationContext().getPackageName());
        BroadcastIntentAction.init(action);

        /* Initialize CustomHelper */
        CustomHelper.initialize(getApplicationContext(), GeneralUtils.isInternalBuild());

        // The previous handler is captured before ours is installed, so crashes still reach it
        // after being logged.
        oldHandler = Thread.getDefaultUncaughtExceptionHandler();

        /* Set our own UncaughtExceptionHandler */
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread t, Throwable e)
            {
                // A failure while logging is only printed. The finally block always forwards the
                // crash.
                try
                {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    Logger.log("Uncaught: " + sw.toString());
                }
                catch(Exception e2)
                {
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
                        // With no previous handler, the process exits with status 1 instead of
                        // continuing after an uncaught exception.
                        System.exit(1);
                    }
                }
            }
        });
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
