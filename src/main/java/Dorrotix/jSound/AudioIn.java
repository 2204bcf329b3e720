/*
 * Records microphone audio into the inherited WaveBuffer and hands each filled buffer to a
 * listener for writing. StartRecord works only for mono; it calls Setup to size the buffer and
 * open an AudioRecord with position callbacks, then starts recording and primes it with a short
 * read. Each marker callback reads a full buffer and passes it to the first buffer listener, then
 * advances the shared Common.MyExaktWaveTime by the bytes that listener reports as written.
 * Periodic callbacks fire refresh events, and StopAtOnce releases the device, drops the buffer and
 * notifies listeners.
 */
package Dorrotix.jSound;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.ArrayList;
import java.util.List;

public class AudioIn extends AudioIO 
{

	private AudioRecord Recorddevice=null;
	
	public boolean ShouldBufferWrite;
	public AudioIn() 
	{
		super(); 
		result=Common.SoundReturnEnums.ERR_NO_ERROR;
	}
		
	public void Dispose()
	{
		super.Dispose();
				
	}
	
//!Eventhandler
	private final List<IBufferInListener> bufferInListener  = new ArrayList<IBufferInListener>();
	public void addBufferInListener(final IBufferInListener listener)
	{
		bufferInListener.add(listener); 
	}
	
	//OnBufferInEvent	
	private int FireBufferInEvent(int Count) 
	{
		// Only the first registered listener gets the buffer. It reports how many bytes it handled
		// by setting sLen, which starts as "0"; the parsed value is returned, or -1 when no
		// listener exists.
		if(bufferInListener.size()>0)
		{
				final IBufferInListener listener = bufferInListener.get(0);
				jBufferInEvent event=new jBufferInEvent("BufferInEvent",WaveBuffer, Count, "0");
				listener.OnBufferInEvent(event);
				return Integer.parseInt(event.sLen);
		}
		else return -1;		
	}		

//!Eventhandler
	private final List<IRefreshInListener> refreshInListener = new ArrayList<IRefreshInListener>();
	public void addRefreshInListener(final IRefreshInListener listener) { refreshInListener.add(listener); }

	public void FireRefreshInEvent()	
	{
		// Skipped while Common.MyExaktWaveTime is null, since each event carries its Time.
		if(Common.MyExaktWaveTime!=null)
		{
			for (int i = 0; i < refreshInListener.size(); i++)
			{
				final IRefreshInListener listener = refreshInListener.get(i);
				listener.OnRefreshInEvent(new jRefreshInEvent(Common.MyExaktWaveTime.Time));
			}
		}
	}
	
	private final List<IinsertAsyncEndListener> insertAsyncEndListener = new ArrayList<IinsertAsyncEndListener>();
	public void addinsertAsyncEndListener(IinsertAsyncEndListener listener)
	{ insertAsyncEndListener.add(listener); }
	
	public void FireInsertAsyncEndEvent()
	{
		for (int i = 0; i < insertAsyncEndListener.size(); i++)
		{
			final IinsertAsyncEndListener listener = insertAsyncEndListener.get(i);
			listener.OninsertAsyncEndEvent(new jinsertAsyncEndEvent(Common.MyExaktWaveTime.Time));
		}
	}
	
	private void SynchronizeWaveTime(int Bytes)
	{
		// Removes any pending Offset from Time, then adds the length of the written bytes in
		// milliseconds; 16000 bytes at 16000 bytes per second adds 1000 ms.
		Common.MyExaktWaveTime.Time -= Common.MyExaktWaveTime.Offset;
		Common.MyExaktWaveTime.Offset = 0;
		Common.MyExaktWaveTime.Time += Bytes / (double)Common.xSoundProperty.BytesPerSecond * 1000;
	}	

	public void ShutdownWaveDevice()
	{
	if (!WaveDeviceOpen)
		return;

	// Errors from stop or release are ignored, so the flags, the timer and the recorder state
	// below are still reset.
	try
		{
		if (Recorddevice!=null)
		{
			Recorddevice.stop();
			Recorddevice.release();
		}
	} catch(Exception e)
		{
		
		}
			
	Recorddevice=null;
	WaveDeviceOpen = false;
	AudioActive = false;
	
	Common.myWavTimer.Stop();
	Common.CurrentState = Common.DNRecorderState.rsStopped;
	}

	
	public void StopAtOnce()
	{
	// The device is released and the state reset first, then the buffer is dropped, and the
	// refresh and stop listeners are told last.
	ShutdownWaveDevice();
	super.StopAtOnce();
	FireRefreshInEvent();
	FireRefreshStopEvent();
	}
	
	
	public boolean Setup()
	{
	// Refuses while recording is active; a device that is already open is reused and reported as
	// success.
	if (AudioActive)
		{
		return false;
		}
		
	if ( ! WaveDeviceOpen)
		{
		try
			{
			if(!CalculateBuffersize(false))
				return false;

			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			
			Recorddevice=new AudioRecord(MediaRecorder.AudioSource.MIC, Common.xSoundProperty.SampleFrec,
					GetChannels (false), AudioFormat.ENCODING_PCM_16BIT, Buffersize);
	    
			// If initialisation fails, the cause is stored in Common, the recorder is released and
			// StopAtOnce runs, so listeners still get refresh and stop events.
			if(Recorddevice.getState()!= AudioRecord.STATE_INITIALIZED)
				{
				System.out.println("!= AudioRecord.STATE_INITIALIZED"); 
				
				Common.fFurtherErrorDescription=Common.FurtherErrorDescription.AUDIORECORD_INITIALISATION_FAILED;
				Recorddevice.release();
				Recorddevice=null;
				StopAtOnce();
				return false;
				}
			
			Recorddevice.setRecordPositionUpdateListener(MyGotDataListener);
			// The marker at frame 64 triggers the first full read. The periodic notification every
			// SampleFrec/5 frames (1600 frames, or 200 ms, at 8000 Hz) drives the refresh events.
			Recorddevice.setNotificationMarkerPosition(64);
			Recorddevice.setPositionNotificationPeriod((Common.xSoundProperty.SampleFrec / 5));
			        			
			WaveDeviceOpen = true;
			}
		catch(Exception e)
			{
			return false;
			}
		}
	return true;
	}
	
	
    public boolean StartRecord()
    {

	// Only mono formats can be recorded; any other channel count returns false before the device
	// is touched.
	if (Common.xSoundProperty.MonoStereo != 1) //mono
	{
		return false;
	}
		
	if ( ! Setup())	
	{
		return false;
	}
		
	Recorddevice.startRecording(); 

	// Primes the recorder with a 256-byte read and re-arms the 64-frame marker before AudioActive,
	// the timer and the recording state are set.
	ProcessBuffer(true);
	AudioActive = true;

	Common.myWavTimer.Start();
    Common.CurrentState = Common.DNRecorderState.rsRecording;
	return true;
	}
    
    public boolean StartInsert()
    {
    	// Same as StartRecord, except that the shared state becomes rsInsert instead of
    	// rsRecording.
    	if(!StartRecord()) return false;
    	Common.CurrentState=Common.DNRecorderState.rsInsert;
		return true;
    }
    
  //ProcessBuffer is called each time the AudioData Event is trapped 
    protected int ProcessBuffer(boolean Init)
    {   	
    	if(Init)
    	{
    	 int i=Recorddevice.read(WaveBuffer, 0, 256);
    	 Recorddevice.setNotificationMarkerPosition(64);
    	 return i;
    	}
    	
    	int Count=0;
		try 
		{
			if(Recorddevice!=null)
			{
				// The activity level is computed over the whole buffer length. Any exception
				// returns 0, which the marker callback treats as nothing to write.
				Count =  Recorddevice.read(WaveBuffer, 0, WaveBuffer.length);
			    CalculateActivityLevel(WaveBuffer.length);
			}
		} 
		catch(Exception e) 
		{
			return 0; 
		}
		return Count;
	
    }
    
  //WriteBuffer is called each time the AudioData Event is trapped 
    protected int WriteBuffer(int bytes) 
    {
    	return FireBufferInEvent(bytes);
    }
    
    private AudioRecord.OnRecordPositionUpdateListener MyGotDataListener= new AudioRecord.OnRecordPositionUpdateListener() 
    {
        public void onMarkerReached(AudioRecord recorder) 
			{
        		int bytes;
        		bytes = ProcessBuffer(false);
			
        		// Only positive reads are written, and the wave time advances by what the listener
        		// reports as written rather than by what was read. The marker is re-armed at
        		// framePeriod whenever the device still exists.
        		if (bytes > 0)
        		{
        			int WrittenBytes = WriteBuffer( bytes);	
        		
        		SynchronizeWaveTime(WrittenBytes);	      }
	        	if(Recorddevice!=null)
	        		Recorddevice.setNotificationMarkerPosition(framePeriod);
           }

        public void onPeriodicNotification(AudioRecord recorder) 
			{
        	FireRefreshInEvent();
            }
    };
       
}
