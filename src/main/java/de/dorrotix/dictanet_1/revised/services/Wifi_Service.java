package de.dorrotix.dictanet_1.revised.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;
import android.widget.Toast;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.revised.services.wifi.AutoWifi_MultiThread_Mng;
import de.dorrotix.dictanet_1.revised.services.wifi.Wifi_Service_Data_Stack;
import de.dorrotix.dictanet_1.revised.services.wifi.Wifi_Service_FTP;
import de.dorrotix.dictanet_1.revised.services.wifi.Wifi_Service_FTP_GetData;
import de.dorrotix.dictanet_1.revised.services.wifi.Wifi_Service_FTP_PutData;
import de.dorrotix.dictanet_1.revised.services.wifi.Wifi_Service_UDP;
import de.dorrotix.dictanet_1.revised.services.wifi.Wifi_Single_Request;
import de.dorrotix.dictanet_1.utils.GeneralUtils;

/**
 * DictaNet Wifi_Service<br>
 * Runs the wifi transfer thread and single wifi requests.<br>
 * forceProcessExecution is called to force thread reexecution if the thread is
 * waiting or no longer alive.<br>
 */
public class Wifi_Service extends Service {

	public static final String TYPE = Wifi_Service.class.getName() + ".TYPE";
	/**
	 * AUTO_WIFI is 0, so a missing TYPE extra (-1) can't be mistaken for it.
	 */
	public static final int AUTO_WIFI = 0x00;
	public static final int MANUAL_WIFI = 0x01;
	public static final int WIFI_SINGLE_REQUEST = 0x02;

	protected static final String TAG = Wifi_Service.class.getCanonicalName ();

	@Override
	public void onCreate() {
		// The service is being created
		if (GeneralUtils.isInternalBuild()) {
			Toast.makeText(this, "Wifi_Service Created", Toast.LENGTH_SHORT).show();
		}

		// The static username must be non-null here. If it is empty and there is no owner,
		// stopSelf is only requested and the helpers below are still created.
		if (AutoWifi_MultiThread_Mng.username.isEmpty()) {
			if (Custom_Application.getOwner() != null) {
				AutoWifi_MultiThread_Mng.username = Custom_Application.getOwner().getName();
			} else {
				stopSelf();
			}
		}
		// A helper is created only while its mInstance is null; the new objects aren't stored in
		// this method.
		if (Wifi_Service_UDP.mInstance == null) {
			new Wifi_Service_UDP (getApplicationContext ());
		}
		if (Wifi_Service_FTP.mInstance == null) {
			new Wifi_Service_FTP (getApplicationContext ());
		}
		if (Wifi_Service_FTP_PutData.mInstance == null) {
			new Wifi_Service_FTP_PutData ();
		}
		if (Wifi_Service_FTP_GetData.mInstance == null) {
			new Wifi_Service_FTP_GetData ();
		}
		if (Wifi_Service_Data_Stack.mInstance == null) {
			new Wifi_Service_Data_Stack ();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Wifi thread requests are redelivered if we get killed;
		// single requests and unknown types are not restarted.
		switch (intent.getIntExtra(TYPE, -1)) {
		// AUTO_WIFI and MANUAL_WIFI share one manager. Intent and isManual take effect only when
		// it is first created; later calls just wake it.
		case AUTO_WIFI: {
			manageAutoWifi(intent, false);
			return START_REDELIVER_INTENT;
		}
		case MANUAL_WIFI: {
			manageAutoWifi(intent, true);
			return START_REDELIVER_INTENT;
		}
		case WIFI_SINGLE_REQUEST: {
			// Each single request runs on its own thread. It isn't tracked, so onDestroy doesn't
			// stop it.
			new Wifi_Single_Request(intent, this,
					Wifi_Single_Request.class.getName(), Process.THREAD_PRIORITY_BACKGROUND).start();
			return START_NOT_STICKY;
		}
		default:
			break;
		}
		return START_NOT_STICKY;
	}

	private AutoWifi_MultiThread_Mng autoWifiThread = null;

	private void manageAutoWifi(Intent intent, boolean isManual) {
		synchronized (this) {
			if (this.autoWifiThread == null) {
				this.autoWifiThread = new AutoWifi_MultiThread_Mng(intent, this, AutoWifi_MultiThread_Mng.class.getName(),
						Process.THREAD_PRIORITY_BACKGROUND, isManual);
				this.autoWifiThread.start();
			} else {
				// Only a waiting or dead thread is forced to run again; one that is busy keeps its
				// current pass.
				if (this.autoWifiThread.isWaiting() || !this.autoWifiThread.isAlive())
					this.autoWifiThread.forceProcessExecution();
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
		public Wifi_Service getService() {
			// Return this instance so clients can call public
			// methods
			return Wifi_Service.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A client is binding to the service with bindService()
		return mBinder;
	}

	/**
	 * Returning true from onUnbind makes the system call onRebind on the next bind.
	 */
	boolean mAllowRebind = true;

	@Override
	public boolean onUnbind(Intent intent) {
		// All clients have unbinded with unbindService()
		return mAllowRebind;
	}

	/**
	 * Only the wifi manager is stopped; the field keeps its reference, and single-request threads
	 * and the helper instances are not touched.
	 */
	@Override
	public void onDestroy() {
		// The service is no longer used and is being destroyed
		if (this.autoWifiThread != null)
			this.autoWifiThread.forceProcessStop();
	}

}
