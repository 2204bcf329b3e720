/*
 * Routes app-internal broadcast actions to the screens and services they concern. These cover
 * recorder progress, inbox and outbox refreshes, loading overlays, contact list rebuilds, sync
 * thread tracking, sending a recorded file, notification sound and vibration, and the timed return
 * to the main view. Many branches cast the context to MainActivity or FragmentActivity, so the
 * receiver must be registered by that activity. The only state kept between broadcasts is
 * curTimeLast, which filters repeated recorder positions.
 */
package de.dorrotix.dictanet_1.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.contacts.Contact_Manager;
import de.dorrotix.dictanet_1.components.custom_view_pager.BaseLayout_ViewPager;
import de.dorrotix.dictanet_1.components.custom_view_pager.Left_Container_Fragment;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.data_lists.Inbox_Screen_Manager;
import de.dorrotix.dictanet_1.components.data_lists.Outbox_Screen_Manager;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action;
import de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Cmp;
import de.dorrotix.dictanet_1.db_room.db.PendingData;
import de.dorrotix.dictanet_1.db_room.db.PendingDataAttachments;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.fragments.Loading_Fragment;
import de.dorrotix.dictanet_1.revised.services.Timer_Service_Return_To_Main_State;
import de.dorrotix.dictanet_1.revised.services.sending.AutoSending_MultiThread_Mng;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.revised.services.wifi.Wifi_Service_FTP_GetData;
import de.dorrotix.dictanet_1.services.SendData;
import de.dorrotix.dictanet_1.utils.BroadcastIntentAction;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.jHelper.FileHelper;

import java.util.ArrayList;
import java.util.List;

public class Custom_BroadcastReceiver extends BroadcastReceiver
{

	/**
	 * Holds the last recorder time handled for an IN_EVENT. It starts at 0, so an IN_EVENT at time
	 * 0 is skipped until the time changes.
	 */
	int	curTimeLast	= 0;

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// Only one branch runs for each intent, and an action that matches none of them is
		// ignored.
		final String action = intent.getAction();

		if(action.equals(Record_Bar_Cmp.RECORDER_ACTION_INTENT))
		{
			broadcastingRecordBar(context, intent);
		}else if(action.equals(Inbox_Screen_Manager.ACTUALIZE_INBOX_DATA_LIST))
		{
			// While the inbox is in delete mode the list refresh is skipped, but the badges below
			// are still handled.
			if(Inbox_Screen_Manager.instance != null && !Inbox_Screen_Manager.instance.isDeleteMode())
			{
				Inbox_Screen_Manager.instance.manageAllButtons(false);
				Inbox_Screen_Manager.instance.actualizeList(intent.getBooleanExtra("AUTO_CLOSE", false));
			}
			final MainActivity mainAct = (MainActivity) context;
			// The badges on both action bars are shown only when the pager is on the main view.
			if(mainAct.mPager.getCurrentItem() == BaseLayout_ViewPager.MAIN_VIEW)
			{
				mainAct.bottomActBar.manageBadges(View.VISIBLE);
				mainAct.topActBar.manageBadges(View.VISIBLE);
			}
		}else if(action.equals(Outbox_Screen_Manager.ACTUALIZE_OUTBOX_DATA_LIST))
		{
			if(Outbox_Screen_Manager.instance != null && !Outbox_Screen_Manager.instance.isDeleteMode())
			{
				Outbox_Screen_Manager.instance.manageAllButtons(false);
				Outbox_Screen_Manager.instance.actualizeList(intent.getBooleanExtra("AUTO_CLOSE", false));
			}

		}
		else if(action.equals(Timer_Service_Return_To_Main_State.RETURN_TO_MAINVIEW))
		{
			broadcastingAutomaticReturnToMainView(context, intent);

		}else if(action.equals(AutoSending_MultiThread_Mng.REMOVE_LOADING))
		{
			FragmentUtils.remove(((FragmentActivity) context).getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);

		}else if(action.equals(Contact_Manager.ACTUALIZE_CONTACT_LIST))
		{
			// The contact fragments are rebuilt only when the sound service connection or its
			// interface is missing, or when no sample exists.
			if(Sound_Service_Conn.getInstance() == null || Sound_Service_Conn.getInstance().getServiceI() == null || !Sound_Service_Conn.getInstance().getServiceI()
					.existSample())
			{
				((MainActivity) context).setupContactFrags();
			}
		}else if(action.equals(Left_Container_Fragment.ACTUALIZE_DOC_DATA_LIST))
		{
				Left_Container_Fragment.recalculateList(context);
		}else if(action.equals(Outbox_Screen_Manager.OUTBOX_NAVIGATE))
		{
			manageOutboxFrontEndOperations(intent);

		}else if(action.equals(Inbox_Screen_Manager.INBOX_NAVIGATE))
		{
			manageInboxFrontEndOperations(intent);
		}else if(action.equals(Sound_Service_Interface.INSERTING_PROCESS))
		{
			manageInsertingProcessMsg(context, intent);
		}else if(action.equals(Sound_Service_Interface.STOP_INSERTING_PROCESS))
		{
			FragmentUtils.remove(((FragmentActivity) context).getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);

		}else if(action.equals(MainActivity.RUNNING_SYNC_ADD))
		{
			((MainActivity) context).addSyncThread(intent.getStringExtra(MainActivity.RUNNING_SYNC_NAME));

		}else if(action.equals(MainActivity.RUNNING_SYNC_REMOVE))
		{
			((MainActivity) context).removeSyncThread(intent.getStringExtra(MainActivity.RUNNING_SYNC_NAME));
		}else if(action.equals(SendData.SEND_DATA))
		{
			sendData(context,intent);
		}else if(action.equals(BroadcastIntentAction.PLAY_SOUND))
		{

			// With notification sound on, the player starts only when the music stream volume is
			// above 3. At 3 or below it vibrates for 200 ms instead, unless haptic notifications
			// are on. In that case the haptic check below does the vibrating, so volume 2 with
			// haptics off vibrates once.
			if(Settings_Manager.getInstance().isNotificationSoundActive()){
				AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

				if(currentVolume > 3){
					((MainActivity)context).mPlayer.start();
				}else{
					if(!Settings_Manager.getInstance().isNotificationHapticActive()) {
						GeneralUtils.vibrate(context, 200L);
					}
				}
			}
			if(Settings_Manager.getInstance().isNotificationHapticActive())
			{
				GeneralUtils.vibrate(context,200L);
			}

		}
	}
	private void sendData(Context context,Intent intent){
		// The receiver person is looked up by the name in the intent, and the owner person
		// supplies the sender name.
		Person person = PersonRepo.getPersonByName(intent.getStringExtra(SendData.RECEIVER));
		String path = intent.getStringExtra(SendData.DATA);

		WFFile wfFile = new WFFile(path);
		// The name joins characters 3–4 and 0–1 of the date-time string, then characters 11–12 and
		// 14–15, in the form "a.b-c.d". It adds the receiver and owner names, the title, the
		// length with colons turned into dots ("01:23" becomes "01.23"), and "!" for any priority
		// other than NO_PRI.
		String newFileName = SendData.sendFileNameString(wfFile.getDateTime().substring(3, 5) + "." + wfFile.getDateTime().substring(0, 2) + "-" + wfFile.getDateTime().substring(11, 13) + "." + wfFile.getDateTime().substring(14, 16), person.getName(), PersonRepo.getOwnerPerson().getName(), wfFile.getTitle(), wfFile.getLength().replace(":", "."), (wfFile.getPriority() == Main_Screen.NO_PRI ? "" : "!"));

		// createEB runs before the send is queued. The attachment pairs the recording path with
		// the generated name plus ".eb" and is keyed by the file's UID, which also becomes the
		// GUID of the pending data.
		Wifi_Service_FTP_GetData.createEB(FileHelper.create(path, FileHelper.FILE), PersonRepo.getOwnerPerson().getName());
		ArrayList<PendingDataAttachments> attachments = new ArrayList<>();
		attachments.add(new PendingDataAttachments(wfFile.getUID(), path, newFileName + ".eb"));
		new SendData.send(context, new PendingData(person, PendingData.Type.EB, false).setAttachments(attachments).setGuid(wfFile.getUID()),false).execute();
	}

	private void  manageInsertingProcessMsg(final Context context, final Intent intent)
	{
		final String msg = intent.getStringExtra(Sound_Service_Interface.EX_MSSG);

		// Shows the loading fragment with the service's message in the home screen container.
		// STOP_INSERTING_PROCESS removes it again by the same tag.
		FragmentUtils.show(((FragmentActivity) context).getSupportFragmentManager(), R.id.home_screen_container, Loading_Fragment.TAG, Loading_Fragment.newInstance(msg),	GeneralUtils.LoadingAnimation.NO_ANIM);
	}
	private void manageInboxFrontEndOperations(final Intent intent)
	{
		// The list is regenerated only when the task reported success; a missing extra counts as
		// failure.
		if(intent.getBooleanExtra(Inbox_Screen_Manager.TASK_RESULT, false))
		{
			Inbox_Screen_Manager.instance.regenList();
		}
	}

	private void manageOutboxFrontEndOperations(final Intent intent)
	{
		if(intent.getBooleanExtra(Outbox_Screen_Manager.TASK_RESULT, false))
		{
			Outbox_Screen_Manager.instance.regenList();
		}
	}

	private void broadcastingAutomaticReturnToMainView(final Context context, final Intent intent)
	{
		if(noActionsPerformed(context, intent))
		{
			automaticReturnToMainView(context);
		}
	}

	public static void automaticReturnToMainView(final Context context)
	{
		// The sound service is reset first when bound, and then the main screen defaults are
		// restored if that fragment exists.
		if(Sound_Service_Conn.isBound())
		{
			Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_RESET);
		}

		final Main_Container_Fragment mainScreen = Main_Container_Fragment.getInstance(context);
		if(mainScreen != null) {
			mainScreen.setDefaults();
		}

	}

	/**
	 * Check if no Action is performed (recording, title/contact setted, existAttachment)
	 */
	private boolean noActionsPerformed(Context mContext,	final Intent intent)
	{
		//:: Forced to return to Main View
		if(intent.getBooleanExtra(Timer_Service_Return_To_Main_State.RETURN_TO_MAINVIEW_FORCED, false) && !GeneralUtils.isDragonTrainingMode())
		{
			// A forced return skips the other checks unless Dragon training mode is on; in that
			// case it falls through to the normal checks.
			return true;
		}else
		{
			// Otherwise every condition must hold: app paused, empty title and file number, no
			// attachments, no overlaying fragment, and no sample in a bound sound service.
			return (AppMode.isPaused() && Main_Screen_Action.getInstance().getTitle().isEmpty() && Main_Screen_Action.getInstance().getFileNr().isEmpty() && !Main_Container_Fragment.getMainScreenInstance(mContext).existAttachments() && !GeneralUtils.isOverlayedByFragment(((FragmentActivity) mContext).getSupportFragmentManager())&&(!Sound_Service_Conn.isBound() || !Sound_Service_Conn.getInstance().getServiceI().existSample()));
		}

	}


	private void broadcastingRecordBar(final Context context, final Intent intent)
	{
		// VOICE_EVENT reads the times as floats. The other types read the same extras as ints,
		// with -1 as the default.
		if(intent.getStringExtra(Sound_Service_Interface.INTENT_TYPE).equals(Sound_Service_Interface.VOICE_EVENT))
		{
			Main_Container_Fragment.getMainScreenInstance(context).handleVoiceEvent(intent.getFloatExtra(Sound_Service_Interface.EVENT_TIME, 0), intent.getFloatExtra(Sound_Service_Interface.EVENT_TIME_MAX, 0));
		}else
		{
			final int curTime = intent.getIntExtra(Sound_Service_Interface.EVENT_TIME, -1);
			final int maxLength = intent.getIntExtra(Sound_Service_Interface.EVENT_TIME_MAX, -1);
			if(intent.getStringExtra(Sound_Service_Interface.INTENT_TYPE).equals(Sound_Service_Interface.STOP_EVENT))
			{

				Main_Container_Fragment.getMainScreenInstance(context).handleStopEvent(context);
			}else if(intent.getStringExtra(Sound_Service_Interface.INTENT_TYPE).equals(Sound_Service_Interface.IN_EVENT))
			{
				// Repeated positions are dropped, so the display and the in-event handler run once
				// for each new time value.
				if(curTimeLast != curTime)
				{
					curTimeLast = curTime;
					Main_Container_Fragment.getMainScreenInstance(context).updateRecording(context, curTime, maxLength);
					Main_Container_Fragment.getMainScreenInstance(context).handleInEvent(context);

				}
			}else if(intent.getStringExtra(Sound_Service_Interface.INTENT_TYPE).equals(Sound_Service_Interface.OUT_EVENT))
			{

				// OUT, EOF and POS events update the display every time, without the repeat filter
				// that IN events use.
				Main_Container_Fragment.getMainScreenInstance(context).updateRecording(context, curTime, maxLength);
				Main_Container_Fragment.getMainScreenInstance(context).handleOutEvent(context);
			}else if(intent.getStringExtra(Sound_Service_Interface.INTENT_TYPE).equals(Sound_Service_Interface.EOF_EVENT))
			{

				Main_Container_Fragment.getMainScreenInstance(context).updateRecording(context, curTime, maxLength);
				Main_Container_Fragment.getMainScreenInstance(context).handleEofEvent();
			}else if(intent.getStringExtra(Sound_Service_Interface.INTENT_TYPE).equals(Sound_Service_Interface.POS_EVENT))
			{
				Main_Container_Fragment.getMainScreenInstance(context).updateRecording(context, curTime, maxLength);
			}
		}
	}

}
