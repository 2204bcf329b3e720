/*
 * Prepares the main screen for a new recording in the background, optionally seeding it with the
 * current sample when forwarding. Before the work starts it stops any loaded sample and, without a
 * person, slides the pager to the right view. The background step copies the forwarded sample and
 * all attachments into the temp folder, then signals the UI thread to show the record bar and
 * adjust the subject. When a person was given, the task ends by returning to the main view with
 * that person.
 */
package de.dorrotix.dictanet_1.components.main_screen.actions_record;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.contacts.Contact_Manager;
import de.dorrotix.dictanet_1.components.custom_view_pager.BaseLayout_ViewPager;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.AttachmentsListItem;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Receiver;
import de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Cmp;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;
import de.dorrotix.jHelper.FileHelper;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

public class Record_Action_Receiver extends AsyncTask<Void, Integer, Void>{
	
	private static final int ACT_OPTIONS_BARS = 0;
	
	private boolean mForward;
	private Context mContext;
	/**
	 * Null means no contact was chosen: the pager is moved at the start and re-enabled later, and
	 * onPostExecute does not navigate.
	 */
	private Person mPerson;

	public Record_Action_Receiver(Context context, int mode, Person person)
	{
		mContext = context;
		// mode 99 means the current sample is forwarded
		mForward = mode == Main_Screen_Action_Receiver.FORWARD;
		mPerson=person;
	}

    @Override
    protected void onPreExecute()
    {
    	if (mPerson==null) {
			((MainActivity)mContext).mPager.setCurrentItem(BaseLayout_ViewPager.RIGHT_VIEW,true);
		}
    	// isBound is checked before getInstance().getServiceI() is used, and playback is stopped
    	// before the background copy runs.
    	if (Sound_Service_Conn.isBound()) {
			if (Sound_Service_Conn.getInstance().getServiceI().existSample())
			{
				Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_STOP_ALL);
			}
        }
    }

    @Override
	protected Void doInBackground(Void...params)
	{
    	if (mForward) {
			if (Sound_Service_Conn.isBound()) {
		    	if (Sound_Service_Conn.getInstance().getServiceI().existSample())
				{
		    		Viewer_Data_Item item = Sound_Service_Conn.getInstance().getServiceI().getSoundItem();
		    		// The copy is taken before the sound object is reset, and it is this temp
		    		// copy, not the item's own path, that is reloaded below.
		    		File f = FileHelper.copy(item.getFilePath(), FileManager.temp.getAbsolutePath() + File.separator + item.getFilename());
		    		Sound_Service_Conn.getInstance().getServiceI().resetSoundObject();
		    		Sound_Service_Conn.getInstance().getServiceI().initSoundProcess();
		    		// Only .wav samples are reloaded, and EOF is called only when loading the copy
		    		// reports success; other types leave the service just reset and initialised.
		    		if (item.getFilename().endsWith(".wav"))
					{
						if (Sound_Service_Conn.getInstance().getServiceI().loadSoundInterfaceData(new Viewer_Data_Item(f), false))
						{
							Sound_Service_Conn.getInstance().getServiceI().EOF();
						}
					}
				}
		    }
		}
    	getNewAttFiles();
		publishProgress(ACT_OPTIONS_BARS);
		return null;
	}
    
    private void getNewAttFiles()
    {
    	Main_Screen ms = Main_Container_Fragment.getMainScreenInstance(mContext);
    	if (ms != null)
    	{
    		CopyOnWriteArrayList<AttachmentsListItem> data = ms.getAttachedItemList();
    		if (!data.isEmpty())
    		{
    			for (AttachmentsListItem item : data)
    			{
    				File f = new File(item.getDataItem().getFilePath());
    				// Each attachment is copied to temp under its own file name and its data item
    				// is repointed to the copy; two attachments with the same name map to the same
    				// temp path.
    				f = FileHelper.copy(f.getAbsolutePath(), FileManager.temp.getAbsolutePath() + File.separator + f.getName());
    				
    				item.getDataItem().setFilePath(f.getAbsolutePath());
    			}
    		}
    	}
    }

	@Override
	protected void onProgressUpdate(Integer... value)
	{
		// This runs on the UI thread, which is why the record bar, subject and pager are changed
		// here and not in doInBackground.
		if (value[0] == ACT_OPTIONS_BARS)
		{
			Record_Bar_Cmp.getRecBar(mContext).initArguments(View.VISIBLE);
			// The current subject text is the single argument to the fwd format string, and the
			// result replaces it.
			if (mForward) Main_Screen.getSubjectInput().setText(String.format(mContext.getString(R.string.fwd), Main_Screen.getSubjectInput().getText().toString()));
			if (mPerson==null) {
				((MainActivity)mContext).mPager.setUserInputEnabled(true);
			}
		} 
	}

	@Override
	protected void onPostExecute(Void arg0) {
		if (mPerson != null) Contact_Manager.backToMainView(mContext,mPerson);
	}

}
