/*
 * Writes timestamped lines to a log file in the device download folder, on internal builds only.
 * instantiate opens the file when write permission is already held. Otherwise it requests
 * permission and leaves the stream null, and log then writes nothing. close flushes and closes the
 * stream.
 */
package de.dorrotix.dictanet_1.utils;

import android.Manifest;
import android.content.Context;

import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.jHelper.FileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Log_Utils {

	private static SimpleDateFormat format =new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	private static FileOutputStream  fos  =null;
	
	public static void instantiate(Context mContext){
		if(GeneralUtils.isInternalBuild()){
			MainActivity mAct = (MainActivity)mContext;
			
			if(PermissionUtil.hasSelfPermission(mAct, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				// The file is named after the current time in HH:mm:ss. Two calls in the same
				// second therefore open the same file, and FileOutputStream truncates it.
				File f = new File(FileManager.device_download_dir,"logs"+File.separator+"5.19.26.2"+File.separator+format.format(new Date())+".log");
				if(!f.getParentFile().exists()){
					f.getParentFile().mkdirs();
				}
				FileManager.local_CreateNewFile(f.getAbsolutePath(), FileHelper.FILE);
				try {
					fos =new FileOutputStream(f);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}else{
				PermissionUtil.handlePermissionRequest(mAct, PermissionUtil.LOG_FILE);
			}
		}
	}
	
	public static void log(String type, String message){
		try{
			if(fos!=null){
				// Each line is the time, a tab, the type, a colon, two tabs, the message and CRLF,
				// encoded as UTF-8.
				String line=format.format(new Date())+"\t"+type+":\t\t"+message +"\r\n";
				fos.write(line.getBytes("UTF-8"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void close(){
		try {
			if(fos!=null){
				fos.flush();
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
