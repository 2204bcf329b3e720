package de.dorrotix.jHelper.room;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One executor for database and file work off the main thread, and one that posts back onto it.
 */
public class AppExecutor {
    private static AppExecutor instance;

    private final Executor diskIO;
    private final Executor mainThread;

    private AppExecutor() {
        diskIO = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainThread = mainHandler::post;
    }

    public static synchronized AppExecutor getInstance() {
        if (instance == null) instance = new AppExecutor();
        return instance;
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
