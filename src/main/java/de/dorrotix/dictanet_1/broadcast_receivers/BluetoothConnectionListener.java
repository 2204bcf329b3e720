/*
 * Switches audio between normal mode and call mode with Bluetooth SCO as a Bluetooth connection
 * comes and goes, and shows a toast for each state. startListening fetches the AudioManager and
 * registers the receiver, and onReceive does nothing until then. stopListening restores normal
 * mode, drops the AudioManager and unregisters. The constructor stores the newest instance in a
 * static field, which isListening reads.
 */
package de.dorrotix.dictanet_1.broadcast_receivers;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.widget.Toast;

public class BluetoothConnectionListener extends BroadcastReceiver
{
	protected static String TAG = "de.dorrotix.dictanet_1.broadcast_receivers.BluetoothConnectionListener";
	public static BluetoothConnectionListener bCL;

	private boolean mListening = false;

	private AudioManager audioManager;

	public BluetoothConnectionListener()
	{
		bCL = this;
	}
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// If the intent has no connection-state extra, the state is -1 and the unknown branch
		// runs.
		final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);

		if(audioManager != null) {
			if (state == BluetoothA2dp.STATE_DISCONNECTED) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.stopBluetoothSco();
				Toast.makeText(context, "Bluetooth Device disconnected", Toast.LENGTH_LONG).show();
			} else if (state == BluetoothA2dp.STATE_CONNECTED) {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.startBluetoothSco();
				Toast.makeText(context, "Bluetooth Device connected", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "Bluetooth Device unknown", Toast.LENGTH_LONG).show();
			}
		}
	}
	public synchronized void startListening(final Context ctx)
	{

		
		// The flag stops the same receiver from being registered twice with the same context.
		if(!this.mListening)
		{
			audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
			final IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
			ctx.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
			this.mListening = true;
		}
	}

	public synchronized void stopListening(final Context ctx)
	{
		if(this.mListening)
		{
			// Audio is reset before unregistering, so the device is not left in call mode after
			// listening stops.
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.stopBluetoothSco();
			audioManager = null;
			ctx.unregisterReceiver(this);
			this.mListening = false;
		}
	}

	public static synchronized boolean isListening()
	{
		return bCL != null && bCL.mListening;

	}
}
