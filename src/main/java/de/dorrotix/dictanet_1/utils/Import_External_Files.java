/*
 * Takes documents and recordings sent to the app by intent, copies them to local storage and opens
 * them. openImportedFiles dispatches by URI scheme. Content URIs are read through the
 * ContentResolver by openMailAttachment, and file URIs are routed by extension. Recordings go to
 * ImportExternSclipsTool, while documents pass through loadNewOuterDocument to registerNewPdf.
 * There a worker thread stores an encrypted copy in the import folder and a plain copy in temp,
 * then shows the plain copy in the Viewer on the main thread.
 */
package de.dorrotix.dictanet_1.utils;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.fragment.app.FragmentActivity;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.beans.MyContacts;
import de.dorrotix.dictanet_1.components.custom_slidingdrawer.Vertical_Bottom_SlidingDrawer;
import de.dorrotix.dictanet_1.components.custom_slidingdrawer.Vertical_Top_SlidingDrawer;
import de.dorrotix.dictanet_1.fragments.Loading_Fragment;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item_Adapter;
import de.dorrotix.viewer.Viewer;
import de.dorrotix.viewer.utils.Ext_Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

public class Import_External_Files {

	/**
	 * Set by loadNewOuterDocument and read later, when the registerNewPdf thread runs.
	 */
	private static File decryptedFile=null;
	
	/**
	 * checks the intent file extension and passes the file to the right import handler.
	 * @param mAct
	 * @param i
	 * @return 
	 * 	true if the file was passed to an import handler
	 * 	false if the intent could not be handled
	 */
	public static boolean openImportedFiles(FragmentActivity mAct, Intent i){
		String scheme = i.getScheme();
		if(scheme!=null){
			if(scheme.equals(ContentResolver.SCHEME_CONTENT)){
				return openMailAttachment(mAct,i);
			}else if(scheme.equals(ContentResolver.SCHEME_FILE)){
				// For file URIs only the last path segment decides; a name that is neither PDF nor
				// WAV falls through to false.
				String filename = i.getData().getLastPathSegment();
				if(Ext_Utils.isPDF(filename)){
					// loadExternPDF reads the activity's current intent, not i.
					loadExternPDF(mAct);
					return true;
				}else if(Ext_Utils.isWav(filename)){
					ImportExternSclipsTool.prepareSclipImport(mAct,i);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Applied to MIME types in openMailAttachment, where "application/pdf" matches; being a bare
	 * suffix test, it also matches any text ending in "pdf".
	 */
	private static boolean isPDF(String filename){
		return filename.endsWith("pdf");
	}
	/**
	 * In the same way, "audio/wav" and "audio/x-wav" both match.
	 */
	private static boolean isWAV(String filename){
		return filename.endsWith("wav");
	}
	
	private static boolean openMailAttachment(FragmentActivity mAct, Intent i){
	try {
		Uri att = i.getData();
		ContentResolver cr = mAct.getContentResolver();
		String mtype = cr.getType(att);
		// Only PDF, WAV and image types are taken; any other type, or a provider that reports no
		// type, returns false.
		if(mtype!=null && (isPDF(mtype) || isWAV(mtype) || mtype.startsWith("image/"))){
			//copy binary file from content provider to temporary storage
			InputStream in = mAct.getContentResolver().openInputStream(att);
			ByteArrayOutputStream baos;
			try {
				baos = readFully(in);
			} finally {
				in.close();
			}
			
			//fetch filename 
			Cursor c = cr.query(att,new String [] {MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
			// Used when the cursor is null, lacks the display-name column, or yields an unusable
			// name.
			String fname = "MailImport";
			try {
				if(c!=null){
				c.moveToFirst();
				int nameIndex=c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
						if(nameIndex>=0){
							fname=displayNameToFileName(c.getString(nameIndex), fname);
						}
				}
			}
			finally{
				if(c!=null){
					c.close();
				}
			}
			String targetPath = new File(FileManager.temp,fname).getAbsolutePath();
			// The extension is appended to the name as it stands. For images the MIME subtype is
			// used, so display name "scan" with type "image/png" becomes temp/scan.png.
			if(isPDF(mtype)){
				targetPath += ".pdf";
			}else if(isWAV(mtype)){
				targetPath += ".wav";
			}else{
				//use the mime subtype as extension
				targetPath += ("." + mtype.split("/")[1]);
			}
			
			FileOutputStream os = new FileOutputStream(targetPath);
			try {
				baos.writeTo(os);
			} finally {
				os.close();
			}
			// WAV files go through the sclip import, which accepts only names starting with
			// "Sclip_", so a file saved under the fallback name ends in its error dialog.
			if(isWAV(mtype)){
				Intent importIntent= new Intent();
				importIntent.setData(Uri.fromFile(new File(targetPath)));
				ImportExternSclipsTool.prepareSclipImport(mAct, importIntent);
			}else{
				loadNewOuterDocument(mAct,targetPath);
			}
			return true;
		}
	}catch (FileNotFoundException e) {
		e.printStackTrace();
	}catch (IOException e) {
		e.printStackTrace();
	}
		return false;
	}

	/**
	 * Keeps only the last path component, so "../a/x.pdf" becomes "x.pdf". Null, empty, "." and
	 * ".." return the fallback instead.
	 */
	private static String displayNameToFileName(String displayName, String fallback){
		String name = displayName==null ? "" : new File(displayName).getName();
		if(name.isEmpty() || name.equals(".") || name.equals("..")){
			return fallback;
		}
		return name;
	}

	/**
	 * Reads 8192 bytes at a time until read returns -1; an empty stream gives an empty buffer.
	 */
	private static ByteArrayOutputStream readFully(InputStream input) throws IOException {
		byte[] buffer = new byte[8192];
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		for (int read = -1; (read = input.read(buffer)) != -1;)
	        output.write(buffer, 0, read);
	    return output;
	}
	
	private static void loadExternPDF(FragmentActivity mAct){
		Intent i = mAct.getIntent();
		String fileName ="";
        if(i!=null){
            Uri intentUri = i.getData();
            if(intentUri!=null){
            	// Clearing the data means a later call with the same activity intent finds no URI
            	// and does nothing.
            	i.setData(null);//consume the intent data
            	
            	if(ContentResolver.SCHEME_CONTENT.equals(intentUri.getScheme())){
            		ContentResolver cr = mAct.getContentResolver();
            		
            		//fetch filename from document
            		Cursor c = cr.query(intentUri,new String [] {MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
            		if(c!=null){
            		try {
            			c.moveToFirst();
            			int nameIndex=c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            			// Fallback name. The temp folder path is added below in both cases.
            			String fname=WFFile.generateFilename(MyContacts.owner.getName(),MyContacts.owner.getName(),"","0","","",null,null);
            			String intentUriName=fname;
            			if(nameIndex>=0){
            				intentUriName=displayNameToFileName(c.getString(nameIndex), fname);
            			}
            			fname=FileManager.temp.getAbsolutePath()+File.separator+intentUriName;
            			
            			//copy intent document to file-system..
            			try {
							InputStream is = cr.openInputStream(intentUri);
							// If the stream cannot be opened, fileName stays "" and nothing is
							// loaded.
							fileName=FileManager.inputStreamToFileConverter(is,fname).getAbsolutePath();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}finally{
						c.close();
					}
            		}
            	}else{
            		// Non-content URIs are used directly as local paths.
            		fileName=intentUri.getPath();
            	}
            }
        }

        // fileName is empty when there was no URI, the cursor was null or the copy failed; in each
        // case no document opens.
        if(!fileName.isEmpty()){
    		loadNewOuterDocument(mAct, fileName);
    	}
	}
	
	/**
	 * encrypt the file into the import folder and display it inside viewer fragment. 
	 * @param mAct		main context
	 * @param path	path of the document (exists locally)
	 * @return the path if the file exists, otherwise null
	 */
	private static String loadNewOuterDocument(FragmentActivity mAct, String path){
		if(path!=null)
		{
			decryptedFile = new File(path);
			if(decryptedFile.exists()){
				registerNewPdf(mAct);
				return path;
			}
			// For a missing file the loading screen is removed and null is returned. Both callers
			// here ignore the return value.
			FragmentUtils.remove(mAct.getSupportFragmentManager(),Loading_Fragment.TAG,GeneralUtils.LoadingAnimation.NO_ANIM);
		}
		return null;
	}
	
	/*
	 * copy decryptedFile to temp storage, store an encrypted copy in the import folder and open it in the viewer
	 */
	private static void registerNewPdf(FragmentActivity act) {
		final Handler handler = new Handler(act.getMainLooper());
		new Thread() {
		     private File baseFile;
			 @Override
			 public void run(){
			       
			    // Element 0 of the split name becomes the title part of the generated name, and
			    // elements 1 to 4 are appended after it.
			    String [] fileinfo =FileManager.getFileInfos(decryptedFile.getName());
			    String wfFilename = WFFile.generateFilename(MyContacts.owner.getName(),MyContacts.owner.getName(),"","0",fileinfo[0],"",null,null)+fileinfo[1]+fileinfo[2]+fileinfo[3]+fileinfo[4]; 
			   	WFFile wfile = new WFFile(FileManager.in_import.getAbsolutePath() + File.separator + wfFilename);
			    //aes file
			   	baseFile = FileManager.local_copyFile(decryptedFile.getAbsolutePath(),
						   	   			   FileManager.temp.getAbsolutePath() + File.separator + wfile.setFileStatus("1"));
			   	SecurityUtils.encryptAESFile(MyContacts.owner.getGeneralEncPwd(true),
										decryptedFile, FileManager.in_import.getAbsolutePath() + File.separator + wfile.setFileStatus("1"));
			   	
		    	// The view changes are posted to the main looper, because views can only be
		    	// changed on the main thread.
		    	handler.post(new Runnable() {
		    		@Override
					public void run() {
	    				// The cast assumes act is the MainActivity; the pager is moved to the main
	    				// page only if it is not already there.
	    				if(((MainActivity)act).mPager.getCurrentItem()!=Constants.ViewPager.MAIN_VIEW) {
	            	   		((MainActivity)act).mPager.setCurrentItem(Constants.ViewPager.MAIN_VIEW,true);
	            		}
	            	
	    				if(Vertical_Top_SlidingDrawer.top_slider.isOpened()) {
	    					Vertical_Top_SlidingDrawer.top_slider.animateClose();
	    				}
	    				if(Vertical_Bottom_SlidingDrawer.bot_slider.isOpened()) {
	    					Vertical_Bottom_SlidingDrawer.bot_slider.animateClose();
	    				}
	            	
	                	Bundle b = new Bundle();
	            		// The viewer opens the temp folder at item 0, the plain copy, with its
	            		// drawer disabled.
	            		b.putString(Viewer.ROOT_PATH, FileManager.temp.getAbsolutePath());
	                	b.putString(Viewer.DECODE_PWD,MyContacts.owner.getGeneralEncPwd(false));
	                	b.putInt(Viewer.OPEN_ITEM, 0);
	                	b.putBoolean(Viewer.DISABLE_DRAWER, true);
	                	
	                	CopyOnWriteArrayList<Viewer_Data_Item> items = new CopyOnWriteArrayList<Viewer_Data_Item>();
	                	items.add(new Viewer_Data_Item(baseFile));
	                	Viewer_Data_Item_Adapter adapter = new Viewer_Data_Item_Adapter(items,R.layout.viewer_data_item,R.id.vdi_counter_container,false);
	                	Viewer.show(act.getSupportFragmentManager(),R.id.home_screen_container,Viewer.newInstance(act,b,null,adapter));
		    		}
			   	});
			   
				}
		}.start();
	}
}
