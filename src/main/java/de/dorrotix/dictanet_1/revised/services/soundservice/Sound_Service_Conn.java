/*
 * Keeps one static ServiceConnection that takes the Sound_Service interface from its local binder
 * and tracks whether the service is bound. getInstance returns null until newInstance is called,
 * and again after resetInstance.
 */
package de.dorrotix.dictanet_1.revised.services.soundservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import de.dorrotix.dictanet_1.revised.services.Sound_Service;

public class Sound_Service_Conn implements ServiceConnection {
    private static Sound_Service_Conn mInstance;
    private Sound_Service_Interface mServiceI;
    private boolean bound = false;

    /**
     * Returns false rather than failing when no instance exists.
     */
    public static boolean isBound() {
        return getInstance() != null && getInstance().bound;
    }

    public void setBound(final boolean bound) {
        this.bound = bound;
    }

    public Sound_Service_Interface getServiceI() { return mServiceI; }

    public static Sound_Service_Conn getInstance() {
        return mInstance;
    }

    public static void newInstance() {
        mInstance = new Sound_Service_Conn();
    }

    public static void resetInstance() {
        mInstance = null;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The cast requires the binder to be the service's LocalBinder.
        Sound_Service.LocalBinder binder = (Sound_Service.LocalBinder) service;
        mServiceI = binder.getInterface();
        setBound(true);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; mServiceI still holds the last interface.
        setBound(false);
    }
}
