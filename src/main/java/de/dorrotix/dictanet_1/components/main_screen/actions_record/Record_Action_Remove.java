/*
 * Discards the record being edited. In the background it collects files sharing the item's UID
 * from the temp folder and, for a full delete, from the folder the item lives in, adds attachments
 * stored under temp, and deletes them all. It then has the inbox or outbox list refreshed by
 * broadcast and removes the sound file from the sound service. With no item, only temp files
 * sharing the first attachment's UID are deleted. On completion the sound service is reset, the
 * main view is restored and the optional callback runs.
 */
package de.dorrotix.dictanet_1.components.main_screen.actions_record;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.data_lists.Inbox_Screen_Manager;
import de.dorrotix.dictanet_1.components.data_lists.Outbox_Screen_Manager;
import de.dorrotix.dictanet_1.components.main_screen.AttachmentsListItem;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Remove;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class Record_Action_Remove extends AsyncTask<String, Integer, Boolean>
{
	
	/**
	 * Progress codes that select which list receives the refresh broadcast.
	 */
	private static final int ACT_OUTBOX = 0;
	private static final int ACT_INBOX = 1;
	/**
	 * Optional; run last in onPostExecute when not null, whatever doInBackground returned.
	 */
	private Runnable _postAction;
	
	private Viewer_Data_Item item;
	private int _Option;
	private ArrayList<File> files;
	private Context mContext;
	
	public Record_Action_Remove(Context context, Viewer_Data_Item itemToDel, int option, Runnable postAction)
	{
		mContext=context;
		item=itemToDel;
		_Option=option;
		files = new ArrayList<File>();
		_postAction = postAction;
	}
	
	@Override
	protected Boolean doInBackground(String... params)
	{
		// Both early exits return false before anything is deleted, yet onPostExecute still resets
		// the service and returns to the main view.
		if (!Sound_Service_Conn.isBound()) {
			return false;
		}
		if (Sound_Service_Conn.getInstance().getServiceI().isStoppingInsert()) return false;
		
		CopyOnWriteArrayList<AttachmentsListItem> data = Main_Container_Fragment.getMainScreenInstance(mContext).getAttachedItemList();
	
		if (item != null)
		{	
			WFFile wffile = new WFFile(item.getFilePath());
			files = WFFile.findByUID(FileManager.temp, wffile.getUID());
			// option 99 also removes the stored files of the item's folder
			if (_Option == Main_Screen_Action_Remove.DELETE)
			{
				// The folders are tried in the order in, drafts, sent; an item in none of them is
				// looked up in the outbox folder.
				if (item.isInIn())
				{
					files.addAll(WFFile.findByUID(FileManager.in, wffile.getUID()));
				} else if (item.isInDrafts())
				{
					files.addAll(WFFile.findByUID(FileManager.drafts, wffile.getUID()));
				} else if (item.isInSent())
				{
					files.addAll(WFFile.findByUID(FileManager.sent, wffile.getUID()));
				}else
				{
					files.addAll(WFFile.findByUID(FileManager.out, wffile.getUID()));
				}
			}
			
			Main_Container_Fragment.getMainScreenInstance(mContext).resetOptions();
			
			if (!data.isEmpty())
			{
				for (AttachmentsListItem aitem : data)
				{
					// Only attachments whose paths lie under the temp folder are deleted, so files
					// elsewhere stay untouched.
					if (aitem.getDataItem().getFilePath().startsWith(FileManager.temp.getAbsolutePath()))
					{
						files.add(new File(aitem.getDataItem().getFilePath()));
					}
				}
			}
			
			for (File f : files)
			{
				// The exists check skips entries already gone, such as a temp attachment that was
				// also matched by UID and deleted earlier in the loop.
				if (f.exists())
					f.delete();
			}
			
			// Sent items share the outbox refresh with outbox items; every other item refreshes
			// the inbox.
			if (item.isInOut() || item.isInSent())
			{
				publishProgress(ACT_OUTBOX);
			} else
			{
				publishProgress(ACT_INBOX);
			}
			Sound_Service_Conn.getInstance().getServiceI().removeSoundFile();
		} else
		{
			if (!data.isEmpty())
			{
				WFFile wffile = new WFFile(data.get(0).getDataItem().getFilePath());
				files = WFFile.findByUID(FileManager.temp, wffile.getUID());
				
				for (File f : files)
				{
					if (f.exists())
						f.delete();
				}
			}
		}
		
		return true;
	}

	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		switch (progress[0])
		{
		case ACT_OUTBOX:
			mContext.sendBroadcast(new Intent(Outbox_Screen_Manager.ACTUALIZE_OUTBOX_DATA_LIST));
			break;
		case ACT_INBOX:
			mContext.sendBroadcast(new Intent(Inbox_Screen_Manager.ACTUALIZE_INBOX_DATA_LIST));
			break;
		}
	}

	@Override
	protected void onPostExecute(Boolean ok)
	{
		Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_RESET);
		Main_Screen_Action.getInstance().returnToMainView(mContext);
		if (_postAction != null) _postAction.run();
	}
	
}
