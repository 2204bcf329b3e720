package de.dorrotix.jSound;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * An base class with methods and IO Listeners for audio input and output
 */
class AudioIO {
    /**
     * Frames per buffer period; CalculateBufferSize keeps BufferSize equal to framePeriod * 4
     * bytes.
     */
    int framePeriod;
    int BufferSize;
    byte[] WaveBuffer;
    boolean WaveDeviceOpen = false;
    public boolean  AudioActive = false;
    public final List<IRefreshListener> refreshStopListener = new ArrayList<IRefreshListener>();
    private int ActivityLevel;
    public Common.SoundReturnEnums result;
    /**
     * Length of one buffer period in milliseconds. At 44100 Hz, framePeriod is 44100 * 120 / 1000
     * = 5292 frames, so BufferSize is 21168 bytes.
     */
    private static final int TIMER_INTERVAL = 120;

    public void addRefreshStopListener(IRefreshListener listener) {
        refreshStopListener.add(listener);
    }

    /**
     * sends a RefreshStop Event to all Listeners in refreshStopListener
     */
    public void FireRefreshStopEvent() {
        // Position and total are both set to the full length, so listeners see the position at the
        // end.
        int seconds = (int) Common.xSoundProperty.Seconds;
        for (int i = 0; i < refreshStopListener.size(); i++) {
            jRefreshEvent e = new jRefreshEvent(seconds, seconds);
            refreshStopListener.get(i).OnRefreshStopEvent(e);
        }
    }

    /**
     * sends a Voice Level Event to all Listeners in refreshStopListener
     *
     * @param VoiceLevel        the signals RMS value
     * @param PeakVoiceLevel    the signals peak value
     */
    private void FireVoiceLevelEvent(float VoiceLevel, float PeakVoiceLevel) {
        for (int i = 0; i < refreshStopListener.size(); i++) {
            jLevelEvent e = new jLevelEvent( VoiceLevel, PeakVoiceLevel);
            refreshStopListener.get(i).OnVoiceLevelEvent(e);
        }
    }

    /**
     * sends a RefreshPosition Event to all Listeners in refreshStopListener
     */
    public void FireRefreshPositionEvent() {
        // Common.MyExactWaveTime is null after AudioMain.Dispose; no event is sent then.
        if (Common.MyExactWaveTime == null) return;
        {
            int seconds = (int) Common.xSoundProperty.Seconds;
            // Milliseconds are rounded to whole seconds, e.g. 2500 ms gives 3.
            int curpos = (int) Math.round(Common.MyExactWaveTime.getTime() / 1000.0);
            for (int i = 0; i < refreshStopListener.size(); i++) {
                jRefreshEvent e = new jRefreshEvent(curpos, seconds);
                refreshStopListener.get(i).OnRefreshPositionEvent(e);
            }
        }
    }

    /**
     * nulls the Wavebuffer
     */
    void StopAtOnce() {
        if (WaveBuffer != null) {
            WaveBuffer = null;
        }
    }

    /**
     * determines the channel mask for the audio device
     * @param isOut if the mask for the output device will be returned
     * @return  AudioFormat.CHANNEL_IN_MONO or AudioFormat.CHANNEL_IN_STEREO if isOut is false
     *          AudioFormat.CHANNEL_OUT_MONO or AudioFormat.CHANNEL_OUT_STEREO if isOut is true
     */
    int GetChannels(boolean isOut)      {
        // MonoStereo 1 selects mono; every other value selects stereo.
        if (Common.xSoundProperty.MonoStereo == 1)
            if (isOut)
                return AudioFormat.CHANNEL_OUT_MONO;
            else
                return AudioFormat.CHANNEL_IN_MONO;
        else
        if (isOut)
            return AudioFormat.CHANNEL_OUT_STEREO;
        else
            return AudioFormat.CHANNEL_IN_STEREO;
    }

    /**
     * sets up the buffer parameters and allocates memory
     *
     * @param isOut if the output waveBuffer will be returned
     * @return  true if allocation was successful, false otherwise
     */
    boolean CalculateBufferSize(boolean isOut)     {
        framePeriod = Common.xSoundProperty.SampleFrec * TIMER_INTERVAL / 1000;
        // The factor is 4 bytes per frame whatever the channel count.
        BufferSize = (framePeriod * 4); //Bytes.Length

        {
            // Raise the size to the device minimum if it is smaller. Recompute framePeriod from
            // the new size so BufferSize stays framePeriod * 4.
            if (isOut)
            {
                //minBufSize can also be -1, MUST have the check below!
                if (BufferSize < AudioTrack.getMinBufferSize( Common.xSoundProperty.SampleFrec,
                                                                GetChannels(true),
                                                                AudioFormat.ENCODING_PCM_16BIT))
                {
                    BufferSize = AudioTrack.getMinBufferSize(   Common.xSoundProperty.SampleFrec,
                                                                GetChannels(true),
                                                                AudioFormat.ENCODING_PCM_16BIT);
                    framePeriod = BufferSize / 4;
                }
            }
            else if (BufferSize < AudioRecord.getMinBufferSize(Common.xSoundProperty.SampleFrec,
                                                                GetChannels(false),
                                                                AudioFormat.ENCODING_PCM_16BIT))
            {
                BufferSize = AudioRecord.getMinBufferSize(  Common.xSoundProperty.SampleFrec,
                                                            GetChannels(false),
                                                            AudioFormat.ENCODING_PCM_16BIT);
                framePeriod = BufferSize / (4);
            }
        }

        // A SampleFrec below 9 gives framePeriod 0, so no buffer is allocated.
        if (BufferSize <= 0)
            return false;
        else
        {
            // WavFormat 49 uses a fixed 8320 bytes, replacing both the computed size and the
            // device minimum.
            if (Common.xSoundProperty.WavFormat == Common.GSM_WAVE_FORMAT)
            {
                BufferSize = (8320);             // 8192 + 128  8320
                framePeriod = BufferSize / (4);  // 8320 / 4
            }

            // Each call allocates a new buffer and drops the previous one.
            WaveBuffer = new byte[BufferSize];
            return true;
        }
    }


    /**
     * the value of the current audio level
     * @return  as a percent value
     */
    public int GetAudioLevel() {
        // Returns 0 while inactive, otherwise the level from the last CalculateActivityLevel call.
        if (AudioActive)
            return ActivityLevel;
        else
        {
            return 0;
        }
    }

    /**
     * calculates the audio level and fires an voice level event
     * @param bytes      the buffer contains the sound stream
     */
    void CalculateActivityLevel(int bytes) {
        float amp;
        // bytes must not exceed WaveBuffer.length; the loop below reads WaveBuffer[i + 1].
        float[] waveBuffer = new float[bytes];
        // 16 bit little endian samples, normalized to -1..1
        int i = 0;
        for (int j = 0; i < bytes; j++, i += 2) {
            // Low byte is masked to unsigned and high byte is sign-extended, giving -32768..32767.
            // Bytes 0x00,0x80 give -32768, i.e. -1.0.
            waveBuffer[j] = (WaveBuffer[i] & 0xFF | WaveBuffer[i + 1] << 8) / 32768f;
        }

        float greatestSample = 0;
        float avg_amp;
        float amp_sqrare = 0;
        for (i = 0; i < bytes / 2; i++) {
            amp = waveBuffer[i];

            if (Math.abs(amp) > greatestSample) {
                greatestSample = Math.abs(amp);
            }

            amp_sqrare += amp * amp;

        }

        // RMS of the samples. With bytes 0 this is NaN, and the int cast below turns it into 0.
        avg_amp = (float) Math.sqrt(amp_sqrare / (bytes / 2));
        // Scaled to percent: a full-scale square wave gives 100.
        avg_amp *= 100;
        greatestSample *= 100;
        if (0 > greatestSample) {
            greatestSample = 0;
        }

        // Truncated, e.g. 42.9 becomes 42.
        ActivityLevel = (int) avg_amp;
        FireVoiceLevelEvent(avg_amp, greatestSample);
   }

}
