package de.dorrotix.dictanet_1.revised.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;
import android.widget.Toast;

import de.dorrotix.dictanet_1.revised.services.receiving.AutoReceiving_MultiThread_Mng;
import de.dorrotix.dictanet_1.revised.services.sending.AutoSending_MultiThread_Mng;
import de.dorrotix.dictanet_1.revised.services.sending.SendMail;
import de.dorrotix.dictanet_1.utils.GeneralUtils;

/**
 * DictaNet Mail_Service<br>
 * Runs the mail sending and receiving threads.<br>
 * forceProcessExecution is called to force thread reexecution if a thread is
 * waiting or no longer alive.<br>
 */
public class Mail_Service extends Service {

	public static final String INPUT_DATA = Mail_Service.class.getName() + ".INPUT_DATA";
	public static final String TYPE = Mail_Service.class.getName() + ".TYPE";
	public static final String DATA_ID = Mail_Service.class.getName() + ".DATA_ID";

	/**
	 * Read from the TYPE extra. A missing extra gives -1, which falls to the default branch and
	 * does nothing.
	 */
	public static final int AUTO_SENDING = 0x01;
	public static final int AUTO_RECEIVING = 0x02;
	public static final int MANUAL_SENDING = 0x03;
	public static final int MANUAL_RECEIVING = 0x04;
	public static final int SEND_MOBJ = 0x05;

	protected static final String TAG = Mail_Service.class.getCanonicalName ();

	@Override
	public void onCreate() {
		// The service is being created
		super.onCreate();

		if (GeneralUtils.isInternalBuild()) {
			Toast.makeText(this, "Mail_Service Created", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sending and receiving requests are redelivered if we get killed;
		// single mail sends and unknown types are not restarted.
		switch (intent.getIntExtra(TYPE, -1)) {
		case AUTO_SENDING:
		// Either auto type starts or wakes both managers, not just the one named.
		case AUTO_RECEIVING: {
			manageAutoSending ();
			manageAutoReceiving ();
			return START_REDELIVER_INTENT;
		}
		case MANUAL_SENDING: {
			manageAutoSending ();
			return START_REDELIVER_INTENT;
		}
		case MANUAL_RECEIVING: {
			manageAutoReceiving ();
			return START_REDELIVER_INTENT;
		}
		case SEND_MOBJ: {
			String MObjID = intent.getStringExtra(DATA_ID);
			// Each SEND_MOBJ request gets its own SendMail thread. It isn't kept in a field, so
			// onDestroy doesn't stop it.
			new SendMail(this, MObjID, SendMail.class.getName (), Process.THREAD_PRIORITY_BACKGROUND).start ();
			return START_NOT_STICKY;
		}
		default:
			break;
		}

		return START_NOT_STICKY;
	}

	private AutoSending_MultiThread_Mng mailSending = null;

	private void manageAutoSending() {
		// Locking on the service keeps two start commands from both seeing null and creating two
		// managers.
		synchronized (this) {
			if (mailSending == null) {
				mailSending = new AutoSending_MultiThread_Mng(Mail_Service.this, AutoSending_MultiThread_Mng.class.getName (), Process.THREAD_PRIORITY_BACKGROUND);
				mailSending.start();
			} else {
				// A thread that is running and not waiting is left alone; only a waiting or dead
				// one is forced to run again.
				if (mailSending.isWaiting() || !mailSending.isAlive())
					mailSending.forceProcessExecution();
			}
		}
	}

	private AutoReceiving_MultiThread_Mng mailReceiving = null;

	private void manageAutoReceiving() {
		synchronized (this) {
			if (mailReceiving == null) {
				mailReceiving = new AutoReceiving_MultiThread_Mng(this, AutoReceiving_MultiThread_Mng.class.getName (), Process.THREAD_PRIORITY_BACKGROUND);
				mailReceiving.start();
			} else {
				if (mailReceiving.isWaiting() || !mailReceiving.isAlive())
					mailReceiving.forceProcessExecution();
			}
		}
	}

	@Override
	public void onRebind(Intent intent) {
		// called when a client binds again after all clients had unbound
	}

	// This is the object that receives interactions from clients.
	IBinder mBinder = new LocalBinder();

	/**
	 * Binder handed to local clients.
	 */
	public class LocalBinder extends Binder {
		public Mail_Service getService() {
			// Return this instance so clients can call public methods
			return Mail_Service.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A client is binding to the service with bindService()
		return mBinder;
	}

	/**
	 * Returning true from onUnbind makes the system call onRebind when a client binds again.
	 */
	boolean mAllowRebind = true;

	@Override
	public boolean onUnbind(Intent intent) {
		// All clients have unbinded with unbindService()
		return mAllowRebind;
	}

	@Override
	public void onDestroy() {
		// The service is no longer used and is being destroyed
		if (GeneralUtils.isInternalBuild()) {
			Toast.makeText(this, "Mail_Service Destroyed", Toast.LENGTH_SHORT).show();
		}

		// Both managers are stopped and dropped, so nothing here keeps them after the service is
		// gone.
		if (mailSending != null) {
			mailSending.forceProcessStop();
			mailSending = null;
		}

		if (mailReceiving != null) {
			mailReceiving.forceProcessStop();
			mailReceiving = null;
		}

		super.onDestroy();
	}

}
