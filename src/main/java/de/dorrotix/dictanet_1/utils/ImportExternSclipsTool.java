/*
 * Imports a recording handed over by another app into the import folder under a generated name.
 * prepareSclipImport checks the file name, takes the owner from it and starts a background task.
 * The task reads the recording's properties through the bound sound service, copies the file to
 * the import folder, and then refreshes the inbox on the main thread. The static fields carry the
 * activity, URI and owner from prepareSclipImport to the task.
 */
package de.dorrotix.dictanet_1.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import androidx.fragment.app.FragmentActivity;

import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.beans.MyContacts;
import de.dorrotix.dictanet_1.beans.Person;
import de.dorrotix.dictanet_1.components.custom_slidingdrawer.Vertical_Bottom_SlidingDrawer;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.data_lists.Inbox_Screen_Manager;
import de.dorrotix.dictanet_1.components.main_screen.App_Mode_Mngt;
import de.dorrotix.dictanet_1.fragments.Loading_Fragment;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;

import java.io.File;

/**
 * Static state set by prepareSclipImport. Each background task copies it when created, so a
 * second import does not replace the state of a task already started.
 */
class ImportExternSclipsTool {

	private static FragmentActivity mAct;
	
	private static Person importSclipOwner=MyContacts.dummyContact;
	private static Uri mData=null; 
	private static File decryptedFile=null;
	
	static void prepareSclipImport (FragmentActivity act, Intent i){
		try{			
				mData = i.getData();
				decryptedFile = null;
				mAct = act;
				File importedFile= new File(mData.getPath());
				
				//check for sclip file
				String filename = importedFile.getName();

				if(filename.startsWith("Sclip_")){
					// The owner name is the text between the first "~" and the next "^":
					// "Sclip_a~Owner^b.wav" gives "Owner". A name without "~" makes the index-1
					// lookup throw, and the catch below turns that into the failure dialog.
					importSclipOwner=MyContacts.findPersonByName( filename.split("~")[1].split("\\^")[0]);
					importSclip();	
				}else{
					Alert_Dialog.showDialog(mAct.getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_error, R.layout.dialog_info_body,
							R.string.IMPORT_SCLIP_FAILURE, null));
				}
		}catch(ArrayIndexOutOfBoundsException err){
			err.printStackTrace();
			Alert_Dialog.showDialog(mAct.getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_error, R.layout.dialog_info_body,
					R.string.IMPORT_SCLIP_FAILURE, null));			
		}
	}
	
	private static void importSclip(){
		// FINISH_DECODE is the only command doInBackground acts on.
		new decryptingImportedFile().execute(decryptingImportedFile.FINISH_DECODE);
	}

	private static class decryptingImportedFile extends AsyncTask<Integer, Integer, Boolean>{

		private static final int SHOW_PROGRESS_DIALOG 			= 0;
		private static final int HIDE_DIALOG					= 1;
		private static final int FINISH_DECODE					= 2;
		private static final int ERROR_OPENING_SOUND_FILE		= 4;
		
		/**
		 * Set on the background thread and read in onPostExecute, which AsyncTask runs only after
		 * doInBackground has returned.
		 */
		private int option;
		
		private final Uri mData = ImportExternSclipsTool.mData;
		private final Person importSclipOwner = ImportExternSclipsTool.importSclipOwner;
		private File decryptedFile = null;
		
		@Override
		protected Boolean doInBackground(Integer... cmds) {
			
			// For FINISH_DECODE the loading screen is requested and then removed right away;
			// onProgressUpdate applies both on the main thread in the order they were published.
			publishProgress(SHOW_PROGRESS_DIALOG);
			
			option=cmds[0];
			
			if(option==FINISH_DECODE){
				publishProgress(HIDE_DIALOG);	
				
				//get passed wf-file
				
				decryptedFile = new File(mData.getPath());
				
				if(decryptedFile.isFile()){
					
					String srcFilename = decryptedFile.getAbsolutePath();
					
					String filename = GetRecordNameFromSoundfileProps(srcFilename,importSclipOwner);
					
					// An empty name means the sound service was not bound or could not open the
					// file; the error dialog is published and no copy is made.
					if(filename.equals("")){
						publishProgress(ERROR_OPENING_SOUND_FILE);	
						return false;
					}
					
					String dstFilename= FileManager.in_import.getAbsolutePath()+File.separator+filename;
					
					// The source is deleted only when its path contains "Sclip", so a file whose
					// path lacks it stays in place after the copy.
					FileManager.local_copyFile(srcFilename,dstFilename);
					if(srcFilename.contains("Sclip")){
						FileManager.local_deleteFile(new File(srcFilename));
					}
					
					return true;
				}else{
					return false;
				}
			}
			return false;
		}
		
		@Override
		protected void onProgressUpdate(Integer... cmds) {
		
			switch(cmds[0]){
			case SHOW_PROGRESS_DIALOG:
				FragmentUtils.show(mAct.getSupportFragmentManager(),R.id.app_main_container, Loading_Fragment.TAG, Loading_Fragment.newInstance(R.string.LOCAL_GENERAL_LOADING), GeneralUtils.LoadingAnimation.NO_ANIM);
				break;
			case HIDE_DIALOG:
				FragmentUtils.remove(mAct.getSupportFragmentManager(),Loading_Fragment.TAG , GeneralUtils.LoadingAnimation.NO_ANIM);
				break;
			case ERROR_OPENING_SOUND_FILE:
				Alert_Dialog.showDialog(mAct.getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_error, R.layout.dialog_info_body,
						R.string.LOADING_FILE_ERROR, null));
				Main_Container_Fragment.getInstance(mAct).setDefaults();
				break;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Only a successful FINISH_DECODE run sends the inbox refresh broadcast. The bottom
			// drawer is opened only in main mode and only if it is closed.
			if(option==FINISH_DECODE && result){
				mAct.sendBroadcast(new Intent(Inbox_Screen_Manager.ACTUALIZE_INBOX_DATA_LIST));
				if (App_Mode_Mngt.isMode(App_Mode_Mngt.MAIN_MODE) && !Vertical_Bottom_SlidingDrawer.bot_slider.isOpened()) {
					Vertical_Bottom_SlidingDrawer.bot_slider.animateOpen();
				}
			}
		}
		/*
		 * srcFilename: Filename of the SoundCollectionFile (WF-Filename),
		 *  Contact the account-owner of the Soundfilecollection
		 */
		String GetRecordNameFromSoundfileProps(String srcFilename, Person contact){
			
			String title="";
			String profileName;
			String recPrio;
			String recFileNr;
			String dcsTime;
			String recTime;//HH$MM$SS
			String filename = "";
			
			// Works only while the sound service is bound; otherwise it returns "". The service is
			// pointed at the file, opened, and queried for title, priority, number, time and
			// length.
			if(Sound_Service_Conn.isBound()){
				Sound_Service_Conn.getInstance().getServiceI().CreateNewRecFile();
				Sound_Service_Conn.getInstance().getServiceI().setDecFilePath(srcFilename);
				if(Sound_Service_Conn.getInstance().getServiceI().openFile()){
					title = Sound_Service_Conn.getInstance().getServiceI().getTitle();
					profileName = contact.getName();
					recPrio = String.valueOf(Sound_Service_Conn.getInstance().getServiceI().getPrio());
					recFileNr = Sound_Service_Conn.getInstance().getServiceI().getFileNr();
					
					// GetDateTime is read by position: characters 0-3, 5-6 and 8-9 hold the date
					// parts, and 11-12, 14-15 and 17-18 hold the time. It must therefore be at
					// least 19 characters long, or substring throws.
					String strTime = Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().GetDateTime();
					//DD-MM-YYYY HH$MM$SS
					recTime = strTime.substring(8, 10)+"-"+strTime.substring(5, 7)+"-"+strTime.substring(0, 4)+" "+
					strTime.substring(11, 13)+"$"+strTime.substring(14, 16)+"$"+strTime.substring(17, 19);
					 
					dcsTime = Sound_Service_Interface.samplePositionToString(Sound_Service_Conn.getInstance().getServiceI().getSampleSizeinMillis());
					// The name combines the recording's owner as profile, the device owner,
					// length, priority, title, number and time, followed by ".wav".
					filename = WFFile.generateFilename(profileName, MyContacts.owner.getName(),dcsTime,recPrio,title,recFileNr, null,recTime)+".wav";
				}
				
				// The reset runs whether or not openFile succeeded, so the service keeps no open
				// file for the next caller.
				Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_RESET);
				
			}
			
			return filename;
		}
	}
}
