/*
 * Streams 16-bit PCM to an Android AudioTrack by pulling sample blocks from the first registered
 * buffer listener into the shared WaveBuffer. Start opens the device through Setup and writes a
 * first block. Each notification-marker callback then pulls and writes the next block and re-arms
 * the marker, and a non-positive length ends playback and notifies end listeners. Before each
 * pull, the head position is converted to milliseconds and the change since the last pull is added
 * to Common.MyExaktWaveTime, which periodic callbacks push to refresh listeners about five times
 * per second.
 */
package Dorrotix.jSound;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class AudioOut extends AudioIO {
	/**
	 * Last head position in milliseconds, so each sync adds only the time elapsed since the
	 * previous read; it is reset to 0 when the head reads 0 or no device exists.
	 */
	private int OldChannelPosition = 0;
	private AudioTrack Playdevice = null;
	private boolean NullRead = false;
	private final List<IBufferOutListener> bufferOutListener = new ArrayList<IBufferOutListener>();
	private final List<IRefreshOutListener> refreshOutListener = new ArrayList<IRefreshOutListener>();
	private final List<IOutEndListener> outEndListener = new ArrayList<IOutEndListener>();
	// Constructor
	public AudioOut() {
		result = Common.SoundReturnEnums.ERR_NO_ERROR;
	}

	public void Dispose() {
		super.Dispose();
	}

	public void addOutEndListener(IOutEndListener aListener) {
		outEndListener.add(aListener);
	}

	public void addBufferOutListener(IBufferOutListener aListener) {
		bufferOutListener.add(aListener);
	}

	public void addRefreshOutListener(IRefreshOutListener aListener) {
		refreshOutListener.add(aListener);
	}

	private void FireOutEndEvent() {
		for (int i = 0; i < outEndListener.size(); i++) {
			outEndListener.get(i).OnOutEndEvent(new jOutEndEvent());
		}
		FireRefreshStopEvent();
	}

	// Ask Source if there is a new set of WaveSamples
	private int FireBufferOutEvent(int requestedLength) {
		if (bufferOutListener.size() > 0) {
			IBufferOutListener aListener = (IBufferOutListener) bufferOutListener.get(0);
			jBufferOutEvent e = new jBufferOutEvent("BufferOutEvent", WaveBuffer, requestedLength, "0");
			aListener.OnBufferOutEvent(e);
			return Integer.parseInt(e.sLen);
		} else {
			return -1;
		}
	}

	public void FireRefreshOutEvent() {
		if (Common.MyExaktWaveTime != null) {
			for (int i = 0; i < refreshOutListener.size(); i++) {
				refreshOutListener.get(i).OnRefreshOutEvent(new jRefreshOutEvent(Common.MyExaktWaveTime.Time));
			}
		}
	}

	private int HeadPosition2WaveTime(int channelPosition) {
		// Converts the head position (in frames) to milliseconds. For example, 22050 frames at
		// SampleFrec 44100 with MonoStereo 1 gives 22050*2*1/(88200*1)*1000 = 500 ms.
		int BytesPerSecond = (Common.xSoundProperty.SampleFrec * 2 * Common.xSoundProperty.MonoStereo);
		return (int) (((double) channelPosition * 2.0 * (double) (Common.xSoundProperty.MonoStereo) / BytesPerSecond) * 1000.0);
	}

	private void SynchronizeWaveTime() {
		if (Playdevice != null) {
			int ChannelPosition = HeadPosition2WaveTime(Playdevice.getPlaybackHeadPosition());

			if (ChannelPosition == 0) {
				OldChannelPosition = 0;
			}
			// A pending Offset is removed from Time and then zeroed, so it is taken out only once
			// before the head delta is added.
			Common.MyExaktWaveTime.Time = Common.MyExaktWaveTime.Time
					- (double) Common.MyExaktWaveTime.Offset;
			Common.MyExaktWaveTime.Offset = 0;
			Common.MyExaktWaveTime.Time = Common.MyExaktWaveTime.Time
					+ (double) (ChannelPosition - OldChannelPosition);
			OldChannelPosition = ChannelPosition;
		} else {
			OldChannelPosition = 0;
		}
	}

	// Shutdown WaveDevice
	public void ShutdownWaveDevice() {
		// Returns at once when already closed, so repeated stops are harmless.
		if (!WaveDeviceOpen)
			return;
		// Exceptions from the device are swallowed so the state reset below always runs.
		try {
			if (Playdevice != null) {
				Playdevice.pause();
				Playdevice.flush();
				Playdevice.release();
			}
		} catch (Exception ex) {
		}
		Playdevice = null;
		WaveDeviceOpen = false;
		AudioActive = false;
		Common.myWavTimer.Stop();
		Common.CurrentState = Common.DNRecorderState.rsStopped;
	}

	// Stop playing and close sourcebuffer, wavedevice etc..
	@Override
	public void StopAtOnce() {
		ShutdownWaveDevice();
		super.StopAtOnce();
		FireRefreshOutEvent();
	}

	// Setup Outout parameters.
	public boolean Setup() {
		// Refuses while playing; when the device is already open it returns true without
		// reopening.
		if (AudioActive)
			return false;
		if (!WaveDeviceOpen) {
			try {
				NullRead = false;
				if (!CalculateBuffersize(true)) {
					return false;
				}
				// Raises the priority of the calling thread, not of a separate audio thread.
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
				Playdevice = new AudioTrack(Common.iPlaydevice, Common.xSoundProperty.SampleFrec, GetChannels(true),
						AudioFormat.ENCODING_PCM_16BIT, Buffersize, AudioTrack.MODE_STREAM);
				if (Playdevice.getState() != AudioTrack.STATE_INITIALIZED) {
					Playdevice.release();
					Playdevice = null;
					return false;
				}
				// Clears the new track before arming the first marker at framePeriod, whose
				// callback requests the next block.
				Playdevice.stop();
				Playdevice.flush();
				Playdevice.setStereoVolume(1.0f, 1.0f);
				Playdevice.setPlaybackPositionUpdateListener(MyPlaySoundListener);
				Playdevice.setNotificationMarkerPosition(framePeriod);
				Playdevice.setPositionNotificationPeriod(Common.xSoundProperty.SampleFrec / 5);
				WaveDeviceOpen = true;
			} catch (Exception ex) {
				if (Playdevice != null) {
					Playdevice.release();
					Playdevice = null;
				}
				return false;
			}
		}
		return true;
	} // Setup

	public boolean Start() {
		if (!Setup())
			return false;
		Playdevice.play();
		// The first block is written right after play; if nothing comes back, the device is shut
		// down and false is returned.
		int aLen = ReadBuffer(Buffersize);
		if (aLen > 0) {
			QueueBuffer(aLen);
			Common.myWavTimer.Start();
			AudioActive = true;
			Common.CurrentState = Common.DNRecorderState.rsPlaying;
			return true;
		} else {
			StopAtOnce();
			return false;
		}
	} // Start

	public void Pause() {
		// Pausing closes the device, so resuming goes through Start and a fresh Setup.
		StopAtOnce();
	} // Pause

	// GetNewBuffer
	protected int ReadBuffer(int aLen) {
		SynchronizeWaveTime();
		return FireBufferOutEvent(aLen);
	} // ReadBuffer

	protected void QueueBuffer(int aLen) {
		if (Playdevice != null) {
			Playdevice.write(WaveBuffer, 0, aLen);
		}
		// Activity level is computed even when no device is open.
		CalculateActivityLevel(aLen);
	} // QueueBuffer

	private AudioTrack.OnPlaybackPositionUpdateListener MyPlaySoundListener = new AudioTrack.OnPlaybackPositionUpdateListener() {
		@Override
		public void onPeriodicNotification(AudioTrack track) {
			FireRefreshOutEvent();
		};

		@Override
		public void onMarkerReached(AudioTrack track) {
			// Runs on each marker: pulls and writes the next block, or stops on a non-positive
			// length.
			int aLen = ReadBuffer(Buffersize);
			if (aLen > 0) {
				QueueBuffer(aLen);
			} else {
				NullRead = true;
				// StopAtOnce already fires a refresh, so listeners get two refresh events before
				// the end event and its refresh-stop.
				StopAtOnce();
				FireRefreshOutEvent();
				FireOutEndEvent();
			}
			// After a stop, Playdevice is null, so the marker is not re-armed and callbacks cease.
			if (Playdevice != null)
				Playdevice.setNotificationMarkerPosition(Buffersize / 4);
		}
	};
} // AudioOut
