/*
 * Opens a wave file and wires it to playback and recording. The constructor resets the shared
 * Common timing and format objects, opens the file through WaveFile and copies its format into
 * Common.xSoundProperty, then creates an AudioOut and an AudioIn with itself as their listener.
 * Playback buffers are filled from the file and recorded buffers are written to it, and each
 * callback reports its byte count back through the event's sLen string. lOvResult holds the
 * outcome of construction, and Dispose stops both devices, clears the shared objects and closes
 * the file.
 */
package Dorrotix.jSound;

import java.io.File;
import java.io.IOException;

public class AudioMain implements IBufferOutListener, IOutEndListener, IBufferInListener
{
	public Common.SoundReturnEnums lOvResult;
	public AudioOut AudioPlayer;
	public AudioIn AudioRecorder;
	public WaveFile SoundFileStream;
	
    public int MaxPlayRate;
    public boolean Mute;
    public double dClipFrom;
    public double dClipTo;

public AudioMain(String Filename)
{
	lOvResult = Common.SoundReturnEnums.ERR_NO_ERROR;
	SoundFileStream = null;
	MaxPlayRate = 0;
	Mute = false;
	Common.MyExaktWaveTime = new ExaktWaveTime();

	Common.xSoundProperty = new TSoundProperty();
	
	File file;
	try
	{
		// Get the file
		file = new File(Filename);

		// Check if the file exists already
		if (!file.exists())
		{
			// On any failure the constructor returns early with lOvResult set, leaving the later
			// fields null.
			lOvResult = Common.SoundReturnEnums.ERR_CANT_OPEN_SOUNDFILE;
			return;

		}else{
			Common.xSoundProperty.FileSize=(int)file.length();
			
		}
	}
	catch (Exception e1)
	{
		lOvResult = Common.SoundReturnEnums.ERR_CANT_OPEN_SOUNDFILE;
		return;
	}

	MaxPlayRate=10;
	Mute = false;

	// A failed open still closes whatever WaveFile was created before the error is reported.
	if (!UAFOpen(Filename,file))
		{
		try
		{
			UAFClose();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		lOvResult = Common.SoundReturnEnums.ERR_CANT_OPEN_SOUNDFILE;
		return;
		}

	AudioPlayer=new AudioOut();
	AudioPlayer.addBufferOutListener(this);
	AudioPlayer.addOutEndListener(this);
	
	Common.iPlaydevice=3;

	lOvResult= AudioPlayer.result;	
	if (lOvResult != Common.SoundReturnEnums.ERR_NO_ERROR)
		return;
	
	
	AudioRecorder=new AudioIn();
	AudioRecorder.addBufferInListener(this);	
	lOvResult= AudioRecorder.result;
	if (lOvResult != Common.SoundReturnEnums.ERR_NO_ERROR)
		return;
	
	Common.CurrentState = Common.DNRecorderState.rsStopped;
	
}

public void Dispose()
{
	if(AudioPlayer!=null)
	{
	AudioPlayer.StopAtOnce();
	AudioPlayer.Dispose();
	AudioPlayer=null;
	}
	
	if(AudioRecorder!=null)
	{
	AudioRecorder.StopAtOnce();	
	AudioRecorder.Dispose();
	AudioRecorder=null;
	}
    
    Common.MyExaktWaveTime=null;
    Common.xSoundProperty=null;
    UAFClose();
    Common.CurrentState=Common.DNRecorderState.rsNoFileLoaded;
}



public void OnBufferOutEvent(jBufferOutEvent e)
{
	if (SoundFileStream!=null)
		{
		// The read count becomes sLen. With Mute on, the first N bytes are zeroed after the read,
		// so the file position still advances while silence is played.
		e.sLen  = String.valueOf(SoundFileStream.UAFRead(e.WaveBuffer, e.N));
		if (Mute)
			for (int i = 0; i < e.N; i++)
				e.WaveBuffer[i] = 0;
		}
	
}

public void OnOutEndEvent(jOutEndEvent e)
		{
		if (SoundFileStream != null)
			{
			// Adds a fixed 1956 to the file's wave time each time playback reports an end.
			SoundFileStream.setWavTime( SoundFileStream.getWavTime() + 1956);
			}
		}
	
public void OnBufferInEvent(jBufferInEvent e)
{
		// Without an open file, sLen keeps its initial "0", so nothing counts as written.
		if (SoundFileStream!=null)
		{
		AudioRecorder.ShouldBufferWrite = true;

		// With a nonzero voice threshold, HaveToRecord decides for each buffer. A buffer with
		// voice restarts the timer while recording; a quiet one is skipped, stops the timer and
		// reports 0 bytes written.
		if(Common.VoiceActivateSchwellwert!=0)
			if (Common.HaveToRecord(e.WaveBuffer,e.N))
				{
				if (AudioRecorder.AudioActive)
					Common.myWavTimer. Start();
				}
			else
				{
				AudioRecorder.ShouldBufferWrite = false;
				Common.myWavTimer. Stop();
				}
		if (AudioRecorder.ShouldBufferWrite)    
		{
			int r = SoundFileStream.UAFWrite(e.WaveBuffer, e.N);
			
			e.sLen  = String.valueOf(r);
			
		}
	    else
	    {
	    	e.sLen  = String.valueOf(0);
	    }
		}
}



	private boolean UAFOpen(String fn,File file)
	{
	try
	{
	
	try
	{
		SoundFileStream =new WaveFile(fn,file);
		if(!SoundFileStream.ValidSound)
		{
		//error
		return false;
		}
	}
	catch(Exception ex)
	{
		ex.printStackTrace();
		return false;
	}
	
	
	
	try
	{
		Common.xSoundProperty.BytesPerSample=SoundFileStream.BytesPerSample;
		Common.xSoundProperty.MonoStereo=SoundFileStream.Channels;
		Common.xSoundProperty.SampleFrec=SoundFileStream.SampleRate;
		Common.xSoundProperty.Resolution=SoundFileStream.BitsPerSample;
	
		Common.xSoundProperty.Frames= (SoundFileStream.lDatasize/SoundFileStream.BytesPerSample);
		Common.xSoundProperty.WavFormat=SoundFileStream.WavFormat ;
		// Frames and Seconds are derived from the data chunk size; 32000 data bytes at 16000 bytes
		// per second give 2 seconds.
		Common.xSoundProperty.Seconds=(SoundFileStream.lDatasize/SoundFileStream.BytesPerSecond);
		Common.xSoundProperty.BytesPerSecond=SoundFileStream.BytesPerSecond;
		return true;
	}
	catch (Exception ex)
	{
		ex.printStackTrace();
		return false;
	}
	}
	catch (Exception ex) { ex.printStackTrace(); return false; }
	}
	
	/**
	 * Does nothing when no file is open. Otherwise it closes the stream, logging any IOException,
	 * and then disposes and clears it either way.
	 */
	private void UAFClose()
	{
		
			if (SoundFileStream!=null)
			{		
				try
				{
				SoundFileStream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				SoundFileStream.Dispose();
				SoundFileStream=null;
			}
	}


}
