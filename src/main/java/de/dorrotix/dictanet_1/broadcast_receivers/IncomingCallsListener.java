/*
 * Ends ringing phone calls while do-not-disturb is on and the app reports an active mode.
 * startListening registers for phone-state broadcasts once, and stopListening unregisters; a flag
 * prevents double registration. The constructor stores the newest instance statically so that
 * isListening can report on it.
 */
package de.dorrotix.dictanet_1.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.utils.Settings_Manager;

public class IncomingCallsListener extends BroadcastReceiver
{
	protected static final String	TAG		= "de.dorrotix.dictanet_1.broadcast_receivers.IncomingCallsListener";
	public static IncomingCallsListener	iCL;

	private boolean					mListening;

    public IncomingCallsListener()
	{
		super();
		this.iCL = this;
	}

	public synchronized void startListening(final Context ctx)
	{
		if(!this.mListening)
		{
			final IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.PHONE_STATE");

			ctx.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
			this.mListening = true;
		}
	}

	public synchronized void stopListening(final Context ctx)
	{
		// With a null context the receiver stays registered and the flag stays set.
		if(this.mListening && ctx != null)
		{
			ctx.unregisterReceiver(this);
			this.mListening = false;
		}
	}

	public static boolean isListening()
	{
		return iCL != null && iCL.mListening;

	}

	@Override
	public void onReceive(final Context context, final Intent intent) 
	{
		if(Settings_Manager.getInstance().isDoNotDisturbActive())
		{
            final Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                // Only the ringing state is acted on; other states and a missing state extra are
                // ignored.
                String phoneState = bundle.getString("state");
				if (phoneState != null && phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING))
				{
					if(AppMode.isActive())
					{
						TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
						// The call is left alone when the telecom service is unavailable.
						if(tm != null)
							tm.endCall();
					}
				}
			}
		}
	}
}
