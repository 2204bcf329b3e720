/*
 * Dispatches one Wi-Fi request described by an intent's SUB_TYPE on its own thread, creating the
 * UDP service singleton first if needed. Online checks send a contact message, data transfer
 * requests a single upload, and workflow sends only when no workflow request is pending.
 */
package de.dorrotix.dictanet_1.revised.services.wifi;

import android.content.Context;
import android.content.Intent;

import de.dorrotix.dictanet_1.revised.services.components.Exception_Broadcaster_Thread;

	public class Wifi_Single_Request extends Exception_Broadcaster_Thread{
		
		private Intent mIntent;
		
		public Wifi_Single_Request(Intent i, Context context, String name, int priority) {
			super(context, name, priority);
			mIntent = i;
		}
		
		@Override
		public void run() {
			
			// A missing extra gives -1, which matches no case, so nothing is sent.
			int subType = mIntent.getIntExtra(Wifi_Service_UDP.SUB_TYPE, -1);
			
			// Created with this thread's inherited application context.
			if(Wifi_Service_UDP.mInstance == null)
				Wifi_Service_UDP.mInstance = new Wifi_Service_UDP(mAppCtx);
			
			switch(subType){
			case WifiUtils._REQUEST_DN_RECEIVER_ONLINE:
			case WifiUtils._REQUEST_WF_RECEIVER_ONLINE:
				Wifi_Service_UDP.mInstance.sendGAWOP(mIntent);
				break;
			case WifiUtils._REQUEST_DATA_TRANSFER:
				Wifi_Service_UDP.mInstance.requestSingleDataTransfer(mIntent);
				break;
				
			case WifiUtils._REQUEST_WORKFLOW:
				if(!WifiUtils.getStatus(WifiUtils.REQUEST_WORKFLOW))
					Wifi_Service_UDP.mInstance.sendGAWOP(mIntent);
				break;
				
			default:break;
			}
		}
	}
