/*
 * Saves the current recording as an encrypted draft, or opens the outbox drawer when there is
 * nothing new to save. The background step writes subject, priority and dossier into the sound
 * service, builds a file name from owner, contact, length and those fields, and deletes an earlier
 * draft of the same item. It then encrypts each attachment, followed by the decrypted recording,
 * into the drafts folder with the selected contact's password, and deletes the unencrypted source.
 * Results reach the UI thread as progress codes, and the saving flag is cleared whatever the
 * result.
 */
package de.dorrotix.dictanet_1.components.main_screen.actions_record;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import de.dorrotix.components.dialog.Info_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.custom_slidingdrawer.Vertical_Top_SlidingDrawer;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.data_lists.Inbox_Screen_Manager;
import de.dorrotix.dictanet_1.components.main_screen.AttachmentsListItem;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Receiver;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Save;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.services.SendData;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.SecurityUtils;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;
import de.dorrotix.jHelper.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class Record_Action_Save extends AsyncTask<String, Integer, Boolean>
{

	/**
	 * Progress codes routed by onProgressUpdate; each value must stay distinct for the switch to
	 * pick the right branch.
	 */
	private static final int ACT_OPEN_OUTBOX = 2;
	private Person contact;
	private static final int ACT_INBOX = 0;
	private static final int NA_ACT_INBOX = 1;
	private static final int ENCRYPT_ERROR = 3;
	
	private Context mContext;
	/**
	 * Recording length in milliseconds, turned into the text fileLength that becomes part of the
	 * file name.
	 */
	double sampleSize = 0.0;
	String fileLength;
	
	String original_path;
	String destination_path;
	String filename;
	/**
	 * Set by saveAttachedFiles when any attachment fails to encrypt; it is reset at the start of
	 * each call.
	 */
	private boolean attachEncryptFailed;
	
	public Record_Action_Save(Context cntxt)
	{
		mContext=cntxt;
	}

	@Override
	protected Boolean doInBackground(String... params)
	{
		if (Sound_Service_Conn.getInstance().getServiceI().isStoppingInsert()) return false;
		
		CopyOnWriteArrayList<AttachmentsListItem> data = Main_Container_Fragment.getMainScreenInstance(mContext).getAttachedItemList();
		// There is nothing to save when there are no attachments and the service is unbound or has
		// no valid sound file; then only the outbox drawer opens, and the task still returns true.
		if ((data.isEmpty()) && (!Sound_Service_Conn.isBound() || !Sound_Service_Conn.getInstance().getServiceI().validSoundFile()))
		{
			publishProgress(ACT_OPEN_OUTBOX);
		} else
		{
			Viewer_Data_Item item = Sound_Service_Conn.getInstance().getServiceI().getSoundItem();
			// mode 97 is a reply to an existing item
			if ((item != null) && (Main_Screen_Action_Receiver.getMode() == 97) && (item.isInOut() || item.isInSent() || item.isInIn()))
			{
				// An inbox item first triggers a plain inbox refresh without AUTO_CLOSE, then the
				// drawer opens; no file is written.
				if (item.isInIn())
				{
					publishProgress(NA_ACT_INBOX);
				}
				publishProgress(ACT_OPEN_OUTBOX);
			} else
			{
				setSoundFileHeader();
				sampleSize = Sound_Service_Conn.getInstance().getServiceI().getSampleSizeinMillis();
				contact = PersonRepo.getSelectedPerson();
				Sound_Service_Conn.getInstance().getServiceI().setProps();
				fileLength = Sound_Service_Interface.samplePositionToString(sampleSize);
				// This one name is shared by the recording, which gets .wav, and by every
				// attachment, which gets the suffix from SendData.itemSuffix.
				filename = WFFile.generateFilename(PersonRepo.getOwnerPerson().getName(), contact.getName(), fileLength, Main_Screen.getPriority(), Main_Screen.getSubject(), Main_Screen.getDossier(), null, null);
				original_path = Sound_Service_Conn.getInstance().getServiceI().getDecFilePath();
				destination_path = FileManager.drafts.getAbsolutePath();
				if (item != null)
				{
					// When an existing draft is saved again, every drafts file with its UID is
					// deleted before the new files are written, so the old version is not left
					// beside the new one.
					if (item.isInDrafts())
					{
						WFFile wffile = new WFFile(item.getFilePath());
						final ArrayList<File> files = WFFile.findByUID(FileManager.drafts, wffile.getUID());
						for (File fl : files)
						{
							FileHelper.delete(fl);
						}
					}
				}
				// Attachments are encrypted before the recording, so an attachment failure ends
				// the save with false before the recording is encrypted or original_path is
				// deleted.
				saveAttachedFiles(filename, destination_path);
				if (attachEncryptFailed) {
					publishProgress(ENCRYPT_ERROR);
					return false;
				}
				// For example, filename "X" gives drafts/X.wav as the path of the encrypted
				// recording.
				destination_path = destination_path + File.separator + filename + ".wav";
				File encryptedFile = SecurityUtils.encryptAESFile(contact.getGeneralEncPwd(true), new File(original_path), destination_path);
				if (encryptedFile == null) {
					publishProgress(ENCRYPT_ERROR);
					return false;
				}
				// The decrypted source is removed only after encryptAESFile has returned a file,
				// so a failed encryption keeps it.
				FileHelper.delete(new File(original_path));
				publishProgress(ACT_INBOX);
			}
		}
		
		return true;
	}
	
	private void setSoundFileHeader()
	{
		Sound_Service_Conn.getInstance().getServiceI().setTitle(Main_Screen.getSubject());
		// Integer.valueOf throws NumberFormatException if the priority text is not a number.
		Sound_Service_Conn.getInstance().getServiceI().setPrio(Integer.valueOf(Main_Screen.getPriority()));
		Sound_Service_Conn.getInstance().getServiceI().setFileNr(Main_Screen.getDossier());
	}
	
	/**
	 * Puts the attachments beside the draft under its name, as SendData.send names the outbox
	 * files (".1.jpg" behind the name), encrypted as the dictation is: loading the draft decrypts
	 * its related files with it and attaches them again.
	 */
	public void saveAttachedFiles(String filename, String destination_path)
	{
		attachEncryptFailed = false;
		// Every attachment is tried even after one fails; contact must already be set by
		// doInBackground, because its password is read here.
		for (AttachmentsListItem att : Main_Container_Fragment.getMainScreenInstance(mContext).getAttachedItemList())
		{
			File src = new File(att.getDataItem().getFilePath());
			if (SecurityUtils.encryptAESFile(contact.getGeneralEncPwd(true), src, destination_path + File.separator + filename + SendData.itemSuffix(src)) == null)
			{
				attachEncryptFailed = true;
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		switch (values[0])
		{
		case ACT_OPEN_OUTBOX:
			Vertical_Top_SlidingDrawer.top_slider.animateOpen();
			break;
		case NA_ACT_INBOX:
			mContext.sendBroadcast(new Intent(Inbox_Screen_Manager.ACTUALIZE_INBOX_DATA_LIST));
			break;
		case ACT_INBOX:
			Intent intent = new Intent(Inbox_Screen_Manager.ACTUALIZE_INBOX_DATA_LIST);
			intent.putExtra("AUTO_CLOSE", true);
			mContext.sendBroadcast(intent);
			break;
		case ENCRYPT_ERROR:
			Info_Dialog.showDialog(((FragmentActivity)mContext).getSupportFragmentManager(), Info_Dialog.newInstance(String.format(mContext.getString(R.string.encryptation_error), ""), 3000));
			break;
		}
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		if (result)
		{
			((MainActivity)mContext).meta_data = new Bundle();
			Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_RESET);
			Main_Screen_Action.getInstance().returnToMainView(mContext);
		}
		
		// This runs for both results, so a failed save does not leave the saving flag set and
		// block the next save.
		Main_Screen_Action_Save.getInstance().setSaving(false);
	}
	
}
