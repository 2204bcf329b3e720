package de.dorrotix.dictanet_1.revised.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;

import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;

/**
 * DictaNet Sound_Service<br>
 * Holds the Sound_Service_Interface that records, plays, inserts into and cuts the current
 * dictation. Clients bind through Sound_Service_Conn and take the interface from the binder.<br>
 */
public class Sound_Service extends Service {

	protected static final String TAG = Sound_Service.class.getCanonicalName ();

	private Sound_Service_Interface soundInterface = null;

	@Override
	public void onCreate() {
		// The service is being created
		super.onCreate();

		// The interface is not started as a thread: runAction runs each action on the
		// caller's thread.
		soundInterface = new Sound_Service_Interface(getApplicationContext(), Sound_Service_Interface.TAG, Process.THREAD_PRIORITY_URGENT_AUDIO);
	}

	// This is the object that receives interactions from clients.
	IBinder mBinder = new LocalBinder();

	/**
	 * Binder handed to local clients.
	 */
	public class LocalBinder extends Binder {
		public Sound_Service_Interface getInterface() {
			return soundInterface;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A client is binding to the service with bindService()
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// The open dictation is closed (a running insert is merged first) before the service goes.
		if (soundInterface != null) {
			soundInterface.resetSoundObject();
			soundInterface = null;
		}

		super.onDestroy();
	}

}
