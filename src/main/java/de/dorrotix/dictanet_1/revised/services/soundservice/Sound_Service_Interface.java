/*
 * Drives a dictation sound object for recording, playback, insertion, stopping and trimming, and
 * keeps the metadata and file path of the current dictation. Callers pass an action code to
 * runAction, which may swap it for ACTION_STOP_ALL once the length or position reaches
 * maxMillisAllowed, and then run() dispatches it on the calling thread. One static
 * Sound_File_Container is shared by all instances, so the getters and setters check that it exists
 * first. Two template files, one for wave format 1 and one for 49, are made once and copied to
 * start new recordings. Listener callbacks from the sound object are sent on as broadcasts to the
 * record bar.
 */
package de.dorrotix.dictanet_1.revised.services.soundservice;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.components.Custom_MediaPlayer;
import de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Cmp;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.revised.services.components.Exception_Broadcaster_Thread;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;
import de.dorrotix.jHelper.FileHelper;
import de.dorrotix.jSound.Common;
import de.dorrotix.jSound.IRefreshListener;
import de.dorrotix.jSound.jLevelEvent;
import de.dorrotix.jSound.jRefreshEvent;
import de.dorrotix.viewer.utils.Ext_Utils;

import java.io.File;

public class Sound_Service_Interface extends Exception_Broadcaster_Thread implements IRefreshListener
{
	public static final String TAG = Sound_Service_Interface.class.getName();

	private Custom_Sound_Object _oJSound;

	public final static int ACTION_RECORD = 0;
	public final static int ACTION_PLAY = 1;
	public final static int ACTION_INSERT = 2;
	public final static int ACTION_STOP = 3;
	public final static int ACTION_RESET = 4;
	public final static int ACTION_STOP_ALL = 5;
	public final static int VO_ACT_0 = 0;

	public final static int MAX_RECORD_LENGTH_5 = 5;
	public final static int MAX_RECORD_LENGTH_15 = 15;
	public final static int MAX_RECORD_LENGTH_60 = 60;
	public final static int MIN_SECONDS_RECORD_LENGTH = 2;
	public final static int MIN_REW_SCDS = 3000;
	private final static int SAMPLE_RATE_16000 = 16000;
	public final static int ACTION_DEL2BOF = 6;
	public final static int ACTION_DEL2EOF = 7;

	public final static int MILIS_IN_SEC = 1000;
	public final static int MILIS_IN_MIN = 60000;
	/**
	 * Limit in milliseconds (3600000 ms is 60 minutes) that runAction checks; it is a mutable
	 * static, so a change affects every instance.
	 */
	public  static double maxMillisAllowed = 3600000;

	// Broadcast intent extras and event types
	public static final String OUT_EVENT = Sound_Service_Interface.class.getName() + ".OUT_EVENT";
	public static final String IN_EVENT = Sound_Service_Interface.class.getName() + ".IN_EVENT";
	public static final String STOP_EVENT = Sound_Service_Interface.class.getName() + ".STOP_EVENT";
	public static final String EOF_EVENT = Sound_Service_Interface.class.getName() + ".EOF_EVENT";
	public static final String VOICE_EVENT = Sound_Service_Interface.class.getName() + ".VOICE_EVENT";
	public static final String POS_EVENT = Sound_Service_Interface.class.getName() + ".POS_EVENT";

	public static final String INTENT_TYPE = Sound_Service_Interface.class.getName() + ".INTENT_TYPE";
	public static final String EVENT_TIME = Sound_Service_Interface.class.getName() + ".EVENT_TIME";
	public static final String EVENT_TIME_MAX = Sound_Service_Interface.class.getName() + ".EVENT_TIME_MAX";
	/**
	 * Static, so all instances share it; resetSoundFile sets it to null, which is why the
	 * accessors below go through soundFileExists.
	 */
	private static Sound_File_Container soundFile;
	private File hd_temp_file;
	private File gsm_temp_file;

	public static final String INSERTING_PROCESS = Sound_Service_Interface.class.getName() + ".INSERTING_PROCESS";
	public static final String STOP_INSERTING_PROCESS = Sound_Service_Interface.class.getName() + ".STOP_INSERTING_PROCESS";
	/**
	 * Written by runAction and read by run(); the ACTION_STOP default means a bare run() call
	 * stops whatever is active.
	 */
	private int actionToExec = ACTION_STOP; //set by default ACTION_STOP

	/**
	 * Gives up focus only on permanent loss; transient loss codes are ignored and playback goes
	 * on.
	 */
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener()
	{
		@Override
		public void onAudioFocusChange(int focusChange)
		{
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
				am.abandonAudioFocus(afChangeListener);
		}
	};
	private AudioManager am;

	public Sound_Service_Interface(Context appCtx, String name, int priority)
	{
		super(appCtx, name, priority);
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		am = (AudioManager) mAppCtx.getSystemService(Context.AUDIO_SERVICE);

		// Builds the container, the template files and the sound object, so runAction works as
		// soon as the constructor returns.
		initSoundProcess();
	}


	private static Sound_File_Container getSoundFile()
	{
		return soundFile;
	}

	private void initSoundFile()
	{
		soundFile = new Sound_File_Container();
	}

	private void resetSoundFile()
	{
		soundFile = null;
	}

	private boolean soundFileExists()
	{
		return soundFile != null && soundFile.exists();
	}

	/**
	 *
	 * @return accedir a _oJsound que és l'objecte de so
	 * relacionat amb aquest servei
	 */
	public Custom_Sound_Object getSoundJObject()
	{
	    return _oJSound;
	}

	public void initSoundProcess()
	{
		initSoundFile();
		CreateNewTempRecsFiles();
		_oJSound = new Custom_Sound_Object();
	}

	/**
	 * Synchronized, so concurrent callers take turns, and the chosen action runs on the caller's
	 * thread. Example: ACTION_INSERT with a 3600 s sample gives 3600000 ≥ 3600000, so
	 * ACTION_STOP_ALL runs instead. Any action other than ACTION_RESET also becomes
	 * ACTION_STOP_ALL once the current position reaches the limit. ACTION_RESET always passes
	 * through.
	 */
	public synchronized void runAction(int actionToExec)
	{
		if(actionToExec != Sound_Service_Interface.ACTION_RESET && actionToExec == Sound_Service_Interface.ACTION_INSERT && getSampleSizeinMillis() >= Sound_Service_Interface.maxMillisAllowed)
		{
			this.actionToExec = Sound_Service_Interface.ACTION_STOP_ALL;
		}
		else if(actionToExec != Sound_Service_Interface.ACTION_RESET && _oJSound.GetCurrentPosition() >= Sound_Service_Interface.maxMillisAllowed)
		{
			this.actionToExec = Sound_Service_Interface.ACTION_STOP_ALL;
		}
		else
		{
			this.actionToExec = actionToExec;
		}

		run();
	}

	@Override
	public void run()
	{
		// Codes not listed here do nothing; play only starts when audio focus is granted.
		switch (actionToExec)
		{
			case ACTION_RECORD:
				record();
				break;
			case ACTION_PLAY:
				if(getAudioFocus())
					playStop();
				break;
			case ACTION_RESET:
				resetSound_Service();
				break;
			case ACTION_INSERT:
				insert();
				break;
			case ACTION_STOP:
			case ACTION_STOP_ALL:
				stopCurrentAction();
				break;

			case ACTION_DEL2BOF:
				_oJSound.DeleteSoundFromBegin();
				break;

			case ACTION_DEL2EOF:
				_oJSound.DeleteSoundToEnd();
				break;
		}
	}

	/**
	 * playStop and record are called again here to end an active play or recording. The checks run
	 * in order (play, record, insert), so only the first active mode is handled.
	 */
	private void stopCurrentAction()
	{
		if (_oJSound.isPlaying()) {
			am.abandonAudioFocus(afChangeListener);
			playStop();
		}
		else if (_oJSound.isRecording())
			record();
		else if (_oJSound.isInserting())
			stopInsert();
	}

	/**
	 * An active insert is ended only through stopInsert. Otherwise focus is released, if playing,
	 * before every sound operation is stopped.
	 */
	private void stopAll()
	{
		if (_oJSound.isInserting())
			stopInsert();
		else
		{
			if (_oJSound.isPlaying())
				am.abandonAudioFocus(afChangeListener);
			_oJSound.StopAll();
		}
	}

	private boolean getAudioFocus()
	{
		// Asks for transient focus with ducking on the music stream; true only when the request is
		// GRANTED.
		return am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	private void record()
	{
	    try
	    {
			// Cleared first so that a waiting thread started below cannot begin recording before
			// the file is ready.
			_oJSound.setInsertProcessRunning(false);
			if(Custom_MediaPlayer.isPlaying())
			{
				// While the media player is busy, recording is deferred to a thread that spins
				// until the player stops and the flag is set again. Only then does it record into
				// the container's decoded path and attach this class as listener.
				new Thread()
				{
					public void run()
					{
						while(Custom_MediaPlayer.isPlaying() || !_oJSound.insertIsRunning()){}

						if(_oJSound.Record(soundFile.getDecFilePath()) != Common.SoundReturnEnums.ERR_NO_ERROR)
							showException_Mssg(mAppCtx.getResources().getString(R.string.RECORD_ERROR), true);
						else
							_oJSound.initListener(Sound_Service_Interface.this);
					}
				}.start();
				_oJSound.SetVoiceActivationStep(Settings_Manager.getInstance().getVoiceActLevel());

				// Without a current file, a new recording file is made from a template.
				if (_oJSound.CurrentSoundFile.isEmpty())
					CreateNewRecFile();
				// Set only after the file exists, which releases the waiting thread.
				_oJSound.setInsertProcessRunning(true);
			}
			else
			{
				_oJSound.SetVoiceActivationStep(Settings_Manager.getInstance().getVoiceActLevel());

				if (_oJSound.CurrentSoundFile.isEmpty())
					CreateNewRecFile();
				_oJSound.setInsertProcessRunning(true);


				// With the player idle, recording starts at once. The listener is attached only on
				// success, so refresh events start reaching this class.
				if(_oJSound.Record(soundFile.getDecFilePath()) != Common.SoundReturnEnums.ERR_NO_ERROR)
					showException_Mssg(mAppCtx.getResources().getString(R.string.RECORD_ERROR), true);
				else
					_oJSound.initListener(Sound_Service_Interface.this);
			}
	    }
	    catch(Exception e) {showException(e,false);}
	}

	private void playStop()
	{
		_oJSound.Play();
	}

	public void switchPlayStreamType(int streamType, boolean force_play)
	{
		// The playing state is read before stopAll ends it, so playback resumes on the new device
		// only if it was running or force_play is set.
		boolean mustPlay = (force_play || _oJSound.isPlaying());
		stopAll();

		_oJSound.SetPlaydevice(streamType);

		if(mustPlay)
			playStop();
	}

	private void insert()
	{
		try
		{
			_oJSound.SetVoiceActivationStep(Settings_Manager.getInstance().getVoiceActLevel());

			// With no loaded file there is nothing to insert into, so the call returns silently.
			if (_oJSound.CurrentSoundFile.isEmpty())
				return;

			if (_oJSound.Insert() != Common.SoundReturnEnums.ERR_NO_ERROR)
				showException_Mssg(mAppCtx.getResources().getString(R.string.INSERT_ERROR), true);
			else
				_oJSound.initListener(this);
		}
	    catch(Exception e){showException(e,false);}
	}

	private void stopInsert()
	{
		// The stopping flag is set before StopInsert. OnRefreshStopEvent clears it and broadcasts
		// STOP_INSERTING_PROCESS.
		setStoppingInsert(true);
		sendBroadcast(Sound_Service_Interface.INSERTING_PROCESS, "Inserting...");
		_oJSound.StopInsert();
	}


	public boolean isStoppingInsert()
	{
		return _oJSound.isStoppingInsert();
	}

	private void setStoppingInsert(boolean mStoppingInsert) {
		_oJSound.setStoppingInsert(mStoppingInsert);
	}

	/**
	 * Like the accessors below, returns "", 0 or null when no container exists, and setters then
	 * do nothing.
	 */
	public String getTitle()
	{
		return soundFileExists() ? soundFile.getSFLabel() : "";
	}

	public void setTitle(String Title)
	{
		if(soundFileExists())
			soundFile.setSFLabel(Title);
	}

	public String getFileNr()
	{
		return soundFileExists() ? soundFile.getSFAkte() : "";
	}

	public void setFileNr(String fileNr)
	{
		if(soundFileExists())
			soundFile.setSFAkte(fileNr);
	}

	public String getUUID()
	{
		return soundFileExists() ? soundFile.getSFGuid() : "";
	}

	public void setUUID(String UUID)
	{
		if(soundFileExists())
			soundFile.setSFGuid(UUID);
	}

	public int getPID()
	{
		return soundFileExists() ? soundFile.getSFPid() : 0;
	}

	public int getPrio()
	{
		return soundFileExists() ? soundFile.getSFPriority() : 0;
	}

	public void setPrio(int prio_idx)
	{
		if(soundFileExists())
			soundFile.setSFPriority(prio_idx);
	}

	public String getDecFilePath()
	{
		return soundFileExists() ? soundFile.getDecFilePath() : "";
	}

	public void setDecFilePath(String path)
	{
		if(soundFileExists())
			soundFile.setDecFilePath(path);
	}

	public String getLang()
	{
		return soundFileExists() ? soundFile.getLang() : "";
	}

	public void setLang(String Lang)
	{
		if(soundFileExists())
			soundFile.setLang(Lang);
	}

	public void setDeviceID(String deviceID)
	{
		if(soundFileExists())
			soundFile.setDeviceID(deviceID);
	}
	public void setEncFilePath(String path)
	{
		if(soundFileExists())
			soundFile.setEncFilePath(path);
	}
	public Viewer_Data_Item getSoundItem()
	{
		return soundFileExists() ? soundFile.getAssocItem() : null;
	}

	public boolean isDecoded()
	{
		return soundFileExists() && soundFile.mDecoded;
	}

	/**
	 * Requires a non-null container. The temp directory is created if needed, and the name is
	 * built from the owner and selected person, the priority, and the filtered label and file
	 * number, plus ".wav".
	 */
	private String getNewFilePath()
	{
		String dirToSaveRec = FileManager.temp.getAbsolutePath();
		FileHelper.create(dirToSaveRec, FileHelper.DIR);
		String RecFileName = WFFile.generateFilename(
				PersonRepo.getOwnerPerson().getName(),
				PersonRepo.getSelectedPerson().getName(), "",
				String.valueOf(soundFile.getSFPriority()),
				GeneralUtils.filterString(soundFile.getSFLabel()),
				GeneralUtils.filterString(soundFile.getSFAkte()), null, null)
				+ ".wav";


		return (dirToSaveRec + File.separator + RecFileName);
	}

	/**
	 * Initialize the recording temp files
	 * (wave format 1 for the HD file, 49 for the GSM file)
	 */
	private void CreateNewTempRecsFiles()
	{
		// Templates are created only when missing, so existing ones are reused.
		String path = FileManager.data.getAbsolutePath()+File.separator+"TEMP_HD_FILE";
		hd_temp_file = new File(path);

		if(!hd_temp_file.exists())
			Common.CreateNewRecFile(path, SAMPLE_RATE_16000, (short) 1);

		path = FileManager.data.getAbsolutePath()+File.separator+"TEMP_GSM_FILE";
		gsm_temp_file = new File(path);

		if(!gsm_temp_file.exists())
			Common.CreateNewRecFile(path, SAMPLE_RATE_16000, (short) 49);
	}

	public void CreateNewRecFile()
	{
		// Keeps an already assigned decoded path and generates one only when it is empty.
		if(!soundFileExists()) initSoundFile();
		if(soundFile.getDecFilePath().isEmpty())
			soundFile.setDecFilePath(getNewFilePath());

		GeneralUtils.getCurTimeMillis();

		int recWavFormat;
		// Format 1 is used when the always-HD setting or the selected person's quality flag is
		// set, otherwise 49. Example: both false gives 49, and the GSM template is copied if it
		// exists. With no matching template, both templates are rebuilt and the file is created
		// directly.
		if ((recWavFormat = Settings_Manager.getInstance().isAlwaysHD() || PersonRepo.getSelectedPerson().getFlg_quality()  ? 1 : 49) == 49
		&& gsm_temp_file != null && gsm_temp_file.exists())
		{
			FileHelper.copy(gsm_temp_file.getAbsolutePath(), soundFile.getDecFilePath());
		}
		else if(recWavFormat == 1 && hd_temp_file != null && hd_temp_file.exists())
		{
			FileHelper.copy(hd_temp_file.getAbsolutePath(), soundFile.getDecFilePath());
		}
		else
		{
			CreateNewTempRecsFiles();

			if (!Common.CreateNewRecFile(soundFile.getDecFilePath(), SAMPLE_RATE_16000, (short) recWavFormat))
				showException_Mssg(mAppCtx.getResources().getString(R.string.RECORD_FILE_CREATION_ERROR), true);
		}
	}

	/**
	 * Always starts with a fresh container. A path that is not wav (after the encryption extension
	 * is replaced) returns false without opening anything.
	 */
	public boolean loadSoundInterfaceData(Viewer_Data_Item itemSelected, boolean setDataToContainerOnError)
	{
		initSoundFile();

		if(!Ext_Utils.isWav(FileHelper.replaceEncryptExt(itemSelected.getFilePath())))
			return false;

		// Must run before openFile, which reads the decoded path from the container.
		soundFile.preLoadData(itemSelected);

		if(openFile())
		{
			loadData(itemSelected);
			return true;
		}
		else
		{
			// A failed openFile replaced the container with an empty one, so this restores the
			// item's data when the caller asks for it.
			if(setDataToContainerOnError)
				soundFile.preLoadData(itemSelected);

			return false;
		}
	}

	/**
	 * An empty path returns false without touching the sound object. A failed open resets the
	 * container.
	 */
	public boolean openFile()
	{
		boolean result = false;

		if(!soundFile.getDecFilePath().isEmpty())
		{
			if(_oJSound.OpenSoundFile(soundFile.getDecFilePath()) == Common.SoundReturnEnums.ERR_NO_ERROR)
			{
				_oJSound.initListener(this);
				result = true;
			}
			else
				initSoundFile();
		}

		return result;
	}

	private void loadData(Viewer_Data_Item currentDictat)
	{
		if(currentDictat != null)
		{
			_oJSound.actualizeCurData_Item(currentDictat);
			soundFile.loadData(currentDictat);
		}
	}

	public void BOF()
	{
		_oJSound.GotoBOF();
	}

	public void EOF()
	{
		_oJSound.GotoEOF();
	}

	public boolean existSample()
	{
		return soundFileExists() && _oJSound.soundObjExists();
	}

	/**
	 * True only when the container and the sound object exist and the sample is at least
	 * MIN_SECONDS_RECORD_LENGTH long.
	 */
	public boolean validSoundFile()
	{
		return existSample() && biggerThanMinLength();
	}

	/**
	 *
	 * @return seconds of currentSample
	 */
	public double getSampleSizeinSeconds()
	{
		// Reads the length from the static Common.xSoundProperty, giving 0 when it is null.
		return Common.xSoundProperty != null ? Common.xSoundProperty.Seconds : 0.0;
	}

	/**
	 *
	 * @return milis of currentSample
	 */
	public double getSampleSizeinMillis()
	{
		return  getSampleSizeinSeconds()*MILIS_IN_SEC;
	}

	public boolean biggerThanMinLength()
	{
		// Example: 1.5 s gives 1500 < 2000, so false; exactly 2 s gives true.
		return (_oJSound.oSound != null) && !(getSampleSizeinMillis() < MIN_SECONDS_RECORD_LENGTH * MILIS_IN_SEC);
	}

	public void resetSoundObject()
	{
		_oJSound.close_dispose();
	}
	/**
	 * Order matters: the sound object is disposed and the container dropped before
	 * initSoundProcess builds new ones.
	 */
	private void resetSound_Service()
	{
		resetSoundObject();
		resetSoundFile();
		initSoundProcess();
	}

	/**
	 * Requires a non-null container.
	 */
	public void removeSoundFile()
	{
		soundFile.removeFile();
	}
	public void setProps()
	{
		// Passes the static container, which may be null after a reset.
		getSoundJObject().SetProps(getSoundFile());
	}

	/**
	 * Builds hours, minutes and seconds with no separators. Example: p = 3725000 gives 3725 s,
	 * which is 1 h, 2 min and 5 s, returned as "010205". Fractions of a second are truncated, and
	 * 100 hours or more gives three hour digits.
	 */
	public static String samplePositionToString(double p)
	{
		double seconds = p/MILIS_IN_SEC;
		int hours = (int) (seconds / 3600);
		seconds = seconds - hours * 3600;
		int minutes = (int) (seconds / 60);
		seconds = seconds - minutes * 60;

		String sHours = String.valueOf(hours);
		sHours = sHours.length() == 1 ? "0" + sHours : sHours;

		String sMinutes = String.valueOf(minutes);
		sMinutes = sMinutes.length() == 1 ? "0" + sMinutes : sMinutes;

		String sSeconds = String.valueOf((int) seconds);
		sSeconds = sSeconds.length() == 1 ? "0" + sSeconds : sSeconds;

		return sHours + sMinutes + sSeconds;
	}

	public static boolean canDoFullRecord(String path)
	{
		// True when the usable bytes on the path's partition reach the fixed threshold;
		// File.getUsableSpace returns 0 for a path that names no partition.
		return new File(path).getUsableSpace() >= 2.35935E07;
	}

	/**
	 *
	 * @return true if the current sound uses wave format 1 (HD)
	 */
	public boolean isRecordingHD()
	{
		return Common.xSoundProperty != null && Common.xSoundProperty.WavFormat == 1;
	}

	@Override
	public void OnRefreshInEvent(jRefreshEvent oEvent)
	{
		// The refresh broadcasts all target RECORDER_ACTION_INTENT with an event type plus current
		// and maximum position in seconds.
		Intent in = new Intent(Record_Bar_Cmp.RECORDER_ACTION_INTENT)
				.putExtra(INTENT_TYPE, IN_EVENT)
				.putExtra(EVENT_TIME, oEvent.CurPosSec)
				.putExtra(EVENT_TIME_MAX, oEvent.MaxPosSec);

		mAppCtx.sendBroadcast(in);
	}

	@Override
	public void OnRefreshOutEvent(jRefreshEvent oEvent)
	{
		Intent out = new Intent(Record_Bar_Cmp.RECORDER_ACTION_INTENT)
				.putExtra(INTENT_TYPE, OUT_EVENT)
				.putExtra(EVENT_TIME, oEvent.CurPosSec)
				.putExtra(EVENT_TIME_MAX, oEvent.MaxPosSec);

		mAppCtx.sendBroadcast(out);
	}

	@Override
	public void OnRefreshStopEvent(jRefreshEvent oEvent)
	{

		// Clears the flag set by stopInsert before listeners hear that the stop finished.
		setStoppingInsert(false);
		sendBroadcast(Sound_Service_Interface.STOP_INSERTING_PROCESS, "");

		Intent stop = new Intent(Record_Bar_Cmp.RECORDER_ACTION_INTENT)
				.putExtra(INTENT_TYPE, STOP_EVENT)
				.putExtra(EVENT_TIME, oEvent.CurPosSec)
				.putExtra(EVENT_TIME_MAX, oEvent.MaxPosSec);

		mAppCtx.sendBroadcast(stop);
	}

	@Override
	public void OnEofEvent(jRefreshEvent oEvent)
	{
		Intent eof = new Intent(Record_Bar_Cmp.RECORDER_ACTION_INTENT)
				.putExtra(INTENT_TYPE, EOF_EVENT)
				.putExtra(EVENT_TIME, oEvent.CurPosSec)
				.putExtra(EVENT_TIME_MAX, oEvent.MaxPosSec);

		mAppCtx.sendBroadcast(eof);
	}

	@Override
	public void OnVoiceLevelEvent(jLevelEvent VoiceEvent)
	{
		Intent voice = new Intent(Record_Bar_Cmp.RECORDER_ACTION_INTENT)
				.putExtra(INTENT_TYPE, VOICE_EVENT)
				.putExtra(EVENT_TIME, VoiceEvent.rms)
				.putExtra(EVENT_TIME_MAX, VoiceEvent.peak);

		mAppCtx.sendBroadcast(voice);
	}

	/**
	 * Ignored; the end of an insert is reported through OnRefreshStopEvent.
	 */
	@Override
	public void OnInsertAsyncEndEvent(jRefreshEvent oEvent) {}

	@Override
	public void OnRefreshPositionEvent(jRefreshEvent oEvent)
	{
		Intent pos = new Intent(Record_Bar_Cmp.RECORDER_ACTION_INTENT)
				.putExtra(INTENT_TYPE, POS_EVENT)
				.putExtra(EVENT_TIME, oEvent.CurPosSec)
				.putExtra(EVENT_TIME_MAX, oEvent.MaxPosSec);

		mAppCtx.sendBroadcast(pos);
	}



}//end class
