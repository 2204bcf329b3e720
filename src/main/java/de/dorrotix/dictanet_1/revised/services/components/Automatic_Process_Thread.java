/*
 * Base class for a HandlerThread that runs a repeating job for a Service. Subclasses start worker
 * HandlerThreads, record them in runningThreadsQueue and plan the next run through
 * repeatProcessHandler. addThread broadcasts each worker's name as running. removeThread drops the
 * worker, interrupts it and broadcasts a removal once no worker is left. The waiting flag and the
 * queue are guarded by this object's monitor. forceProcessExecution and forceProcessStop first
 * cancel every pending callback on the handler, so that no planned run fires afterwards.
 */
package de.dorrotix.dictanet_1.revised.services.components;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import de.dorrotix.dictanet_1.activities.MainActivity;

import java.util.ArrayList;

public abstract class Automatic_Process_Thread extends HandlerThread {
    /**
     * One minute in milliseconds (60000); subclasses multiply it by the sync interval setting, so
     * a setting of 5 gives 300000 ms.
     */
    public static final long NOTIFY_INTERVAL = 1000 * 60 * 1;
    private boolean waiting = false;

    protected Service mService;
    protected Handler repeatProcessHandler;
    protected ArrayList<HandlerThread> runningThreadsQueue = new ArrayList<>();

    /**
     * Static, so every instance of every subclass shares it; subclass constructors fill it only
     * while it is still empty.
     */
    public static String username = "";

    /**
     * Modes handed to actualizeInterface, telling the subclass which UI refresh to broadcast.
     */
    public static final int UPDATE = 0;
    public static final int NO_CHANGES = 1;
    public static final int NO_CONN = 2;

    public Automatic_Process_Thread(Service service, String name, int priority) {
        super(name, priority);
        mService = service;
    }

    /** WAITING **/
    protected synchronized void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public synchronized boolean isWaiting() {
        return waiting;
    }

    /** THREAD QUEUE **/
    protected synchronized void resetThreadQueue() {
        // Swaps in a fresh list; threads held by the old list are neither interrupted nor
        // broadcast as removed.
        if (runningThreadsQueue != null && runningThreadsQueue.size() > 0) {
            runningThreadsQueue.clear();
            runningThreadsQueue = null;
        }
        runningThreadsQueue = new ArrayList<>();
    }

    protected synchronized void addThread(HandlerThread thread) {
        runningThreadsQueue.add(thread);
        sendSyncStatusBroadcast(thread, true);
    }

    protected synchronized boolean queueIsEmpty() {
        return runningThreadsQueue.size() == 0;
    }

    public synchronized void removeThread(HandlerThread thread) {
        // indexOf compares with equals; an unknown thread removes nothing but is still
        // interrupted, and it triggers the removal broadcast if the list is empty.
        int idx = runningThreadsQueue.indexOf(thread);
        if (idx != -1)
            this.runningThreadsQueue.remove(idx);

        // The removal broadcast goes out only when the last worker leaves, and it carries that
        // worker's name.
        if (queueIsEmpty()) {
            sendSyncStatusBroadcast(thread, false);
        }

        thread.interrupt();
    }

    /** BROADCASTS **/
    protected void sendSyncStatusBroadcast(HandlerThread thread, boolean isRunning) {
        Intent intent = new Intent();
        intent.setAction(isRunning ? MainActivity.RUNNING_SYNC_ADD : MainActivity.RUNNING_SYNC_REMOVE);
        intent.putExtra(MainActivity.RUNNING_SYNC_NAME, thread.getName());
        mService.getApplicationContext().sendBroadcast(intent);
    }

    /** POLLINGS **/
    protected abstract void repeatProcess(long delayMillis, int UI_Mode);
    protected abstract void actualizeInterface(int process_Changed);

    public void forceProcessExecution() {
        if (repeatProcessHandler != null)
            repeatProcessHandler.removeCallbacksAndMessages(null);

        // Calling run() directly executes the job on the caller's thread, not on this
        // HandlerThread.
        run();
    }

    public void forceProcessStop() {
        if (repeatProcessHandler != null)
            repeatProcessHandler.removeCallbacksAndMessages(null);
        interrupt();
    }
}
