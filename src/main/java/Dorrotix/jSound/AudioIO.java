/*
 * Holds the state and sizing logic shared by the record and playback classes. CalculateBuffersize
 * derives a frame period and a byte buffer from the shared Common.xSoundProperty format and
 * allocates WaveBuffer, which subclasses fill or drain. CalculateActivityLevel measures the
 * loudness of that buffer, and GetAudioLevel reports it only while AudioActive is set. Stop
 * listeners get the file length in milliseconds, so Common.xSoundProperty must be set before
 * sizing or firing.
 */
package Dorrotix.jSound;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.List;

public class AudioIO 
{
	
	public boolean AudioActive=false;
	public boolean WaveDeviceOpen=false;
	public byte[] WaveBuffer; //Datenbuffer der Klasse
	public int ActivityLevel;
	
	public long SumPCMLevel;
	public int framePeriod;
	public int  Buffersize, ErrorNumber;
	
	public Common.SoundReturnEnums result;
	
	public static final int TIMER_INTERVAL = 120; // miliSec

	
	//!Eventhandler
	public final List<IRefreshStopListener> refreshStopListener = new ArrayList<IRefreshStopListener>();
	public void addRefreshStopListener(final IRefreshStopListener listener) { refreshStopListener.add(listener); }
	
	public void FireRefreshStopEvent()
	{
		for (int i = 0; i < refreshStopListener.size(); i++)
		{
			// Seconds times 1000, so each listener gets the length in milliseconds; 12 seconds
			// gives 12000.0.
			double xSeconds=Common.xSoundProperty.Seconds*1000.0;
			final IRefreshStopListener listener = refreshStopListener.get(i);
			listener.OnRefreshStopEvent(new jRefreshStopEvent(xSeconds));
		}
	}
	
	public void Dispose() {	}
	
	public void StopAtOnce()
	{
		
		if (WaveBuffer!=null)
			WaveBuffer=null;
	}

	/**
	 * Mono playback asks for CHANNEL_OUT_MONO and mono recording for CHANNEL_CONFIGURATION_MONO;
	 * any other MonoStereo value gives the stereo configuration in both directions.
	 */
	public int GetChannels(boolean PlaybackRecord)
	{
	if (Common.xSoundProperty.MonoStereo==1) //mono
		{
		if (PlaybackRecord)
			return AudioFormat.CHANNEL_OUT_MONO;
		else
			return AudioFormat.CHANNEL_CONFIGURATION_MONO;
		}
	else
		return AudioFormat.CHANNEL_CONFIGURATION_STEREO;
	}
	
	public boolean CalculateBuffersize(boolean forPlayback)
	{
		
	// one frame period covers TIMER_INTERVAL milliseconds of samples
	framePeriod= Common.xSoundProperty.SampleFrec * TIMER_INTERVAL / 1000;
	// Four bytes per frame; at 8000 Hz framePeriod is 960 and Buffersize is 3840.
	Buffersize = framePeriod * 4;
	
	if (forPlayback)
	{
		// If the platform minimum is larger, it wins and framePeriod is recomputed from it.
		if (Buffersize < AudioTrack.getMinBufferSize(Common.xSoundProperty.SampleFrec, GetChannels (true), AudioFormat.ENCODING_PCM_16BIT))
			{
			Buffersize = AudioTrack.getMinBufferSize(Common.xSoundProperty.SampleFrec, GetChannels (true), AudioFormat.ENCODING_PCM_16BIT);
			framePeriod=Buffersize/4;
		}	
	}
	else
	{
		if (Buffersize < AudioRecord.getMinBufferSize(Common.xSoundProperty.SampleFrec, GetChannels (false), AudioFormat.ENCODING_PCM_16BIT))
			{
			Buffersize = AudioRecord.getMinBufferSize(Common.xSoundProperty.SampleFrec, GetChannels (false), AudioFormat.ENCODING_PCM_16BIT);
			framePeriod=Buffersize/4;
		}	
	}

	// getMinBufferSize reports errors as negative values, so a size of zero or less stops sizing
	// here and no buffer is allocated.
	if (Buffersize <= 0)
		return false;
	
	if (Common.xSoundProperty.WavFormat == Common.GSM_WAVE_FORMAT)
		{
		// GSM files use a fixed 8320 bytes, giving framePeriod 2080, whatever was computed above.
		Buffersize = 8320;
		framePeriod = Buffersize / 4;
		}
	
	WaveBuffer=new byte[Buffersize];
	
	return true;
	}

	public int GetAudioLevel()
	{
	if (AudioActive)
		return ActivityLevel;
	else
		return 0;
	}
	
	/**
	 * Reads Bytes as little-endian signed 16-bit samples from WaveBuffer, averages their absolute
	 * values and scales the mean to a percentage of 32768; a mean of 16384 gives 50. Bytes must be
	 * at least 2, because the sum is divided by the sample count.
	 */
	public void CalculateActivityLevel(int Bytes)
	{
	int N=Bytes/2;
	long v;
	
	SumPCMLevel = 0;
	for (int i = 0;i < N * 2; i++)
		{
		v = (WaveBuffer[i++] & 0xFF) + WaveBuffer[i] * 256;
		SumPCMLevel += Math.abs(v);
		}
	SumPCMLevel /= N;
	ActivityLevel = (int)((double)SumPCMLevel/32768.0*100);
	}


}
