/*
 * Turns on crash reporting when the build flag or the debug setting allows it. It can later tag
 * reports with the app version string and the owner's name and mail address. initialize must run
 * before enableCustomLogUserName, because the latter reuses the stored context if it has to start
 * Fabric itself.
 */
package de.dorrotix.dictanet_1.utils;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import de.dorrotix.dictanet_1.BuildConfig;
import de.dorrotix.dictanet_1.beans.MyContacts;

import io.fabric.sdk.android.Fabric;

public class Crashlytics_Utils {
	
	private static Context mContext=null;

	public static void initialize(Context context){
		Crashlytics_Utils.mContext=context;
		if(BuildConfig.enableCrashlytics || Settings_Manager.getInstance().isDebugActive()){
			Fabric.with(context, new Crashlytics()); //enable Crashlytics
		}
	}
	
	public static void enableCustomLogUserName(){
		if(BuildConfig.enableCrashlyticsCustomLogging || Settings_Manager.getInstance().isDebugActive()){
			// The custom-logging flag is separate from the one initialize checks, so Fabric may
			// not be running yet and is started here with the context stored by initialize.
			if(!Fabric.isInitialized()){
				Fabric.with(mContext, new Crashlytics());
			}
			Crashlytics.getInstance().core.setUserIdentifier("5.19.26.2");//set current Appversion
			Crashlytics.getInstance().core.setUserName(MyContacts.owner.getName());
			Crashlytics.getInstance().core.setUserEmail(MyContacts.owner.getExchangeMail());
		}
	}
		
}
