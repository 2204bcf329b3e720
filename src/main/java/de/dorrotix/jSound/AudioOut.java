/*
 * Plays 16-bit PCM through an AudioTrack, pulling each buffer from a single buffer-out listener
 * that fills WaveBuffer from the open file. Start runs Setup to build the track, then reads and
 * queues the first buffer. After that, the marker callback reads and queues one buffer each time
 * the play head reaches the marker, and the periodic callback reports the position every 200 ms.
 * Before each read, the shared wave time is advanced by how far the play head has moved. When no
 * data comes back, playback stops, and end listeners hear of it only if the file length was
 * reached.
 */
package de.dorrotix.jSound;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class AudioOut extends AudioIO {
    private AudioTrack PlayDevice= null ;
    /**
     * Play head position in milliseconds at the previous synchronization; its difference to the
     * current position is what gets added to the wave time.
     */
    private int OldChannelPosition = 0;
    /**
     * Holds one listener only; each addBufferOutListener call replaces the previous one.
     */
    private IBufferListener bufferOutListener=null;
    private final List<IOutEndListener> outEndListener = new ArrayList<IOutEndListener>();
    public final List<IRefreshListener> refreshOutListener = new ArrayList<IRefreshListener>();

    /**
     * Konstructor
      */
    AudioOut() {

        result = Common.SoundReturnEnums.ERR_NO_ERROR;
    }

    void addOutEndListener(IOutEndListener listener) {
        outEndListener.add(listener);
    }

    void addBufferOutListener(IBufferListener bufferOutListener) {
        this.bufferOutListener = bufferOutListener;
    }


    public void addRefreshOutListener(IRefreshListener listener){
        refreshOutListener.add(listener);
    };

    /**
     * sends a End Event to all Listeners in outEndListener.
     * sends after dat event a RefreshEofEvent
     */
    private void FireOutEndEvent() {
        // End listeners run first (AudioMain moves the file's wave time forward there). Then each
        // refresh-out listener gets an EOF event with both position and total set to the file
        // length in whole seconds.
        for (int i = 0; i < outEndListener.size(); i++){
            jOutEndEvent eo = new jOutEndEvent();
            outEndListener.get(i).OnOutEndEvent(eo);
        }
        int seconds = (int) Common.xSoundProperty.Seconds;
        for (int i = 0; i < refreshOutListener.size(); i++) {
            jRefreshEvent e = new jRefreshEvent(seconds, seconds);
            refreshOutListener.get(i).OnEofEvent(e);
            }
    }

    /**
     * sends a Buffer Event to all Listeners in bufferOutListener
     *
     * @return  the number of bytes read in the WAV-File
     */
    private int FireBufferOutEvent(int len) {
        if (bufferOutListener != null) {
            jBufferEvent e = new jBufferEvent("BufferOutEvent", WaveBuffer, len);
            bufferOutListener.OnBufferOutEvent(e);
            // Returns the number of bytes the listener read into WaveBuffer, parsed from the
            // string it puts in sLen, or -1 when no listener is set.
            return Integer.parseInt(e.sLen);
        } else {
            return -1;
        }
    }

    /**
     * sends a Refresh Event to all Listeners in refreshOutListener
     */
    public void FireRefreshOutEvent() {
        if (Common.MyExactWaveTime == null)
            return;
        int seconds = (int)Common.xSoundProperty.Seconds;
        // Rounded to whole seconds, so 1499 ms reports 1 and 1500 ms reports 2.
        int curpos = (int) Math.round(Common.MyExactWaveTime.getTime() / 1000.0);
        for (int i = 0; i < refreshOutListener.size(); i++) {
            jRefreshEvent e = new jRefreshEvent(curpos, seconds);
            refreshOutListener.get(i).OnRefreshOutEvent(e);
        }
    }

    /**
     * Frames to milliseconds. The factor 2 cancels, giving Headpos / SampleFrec * 1000.
     * For example, 22050 frames at 44100 Hz give 500 ms.
     */
    private int HeadPosition2WaveTime(int Headpos)
    {
        double Msecs =
                (Headpos * 2) / (double)(Common.xSoundProperty.SampleFrec * 2) * 1000;
        // The cast truncates: 100 frames at 44100 Hz are 2.27 ms and become 2.
        return (int)Msecs;
    }

    private void SynchronizeWaveTime() {
        if (PlayDevice == null) {
            OldChannelPosition = 0;
        } else {
            int playedMs = HeadPosition2WaveTime(PlayDevice.getPlaybackHeadPosition());

            // A play head at 0 ms restarts the count, so the previous position is reset before it
            // is subtracted below.
            if (playedMs == 0) {
                OldChannelPosition = 0;
            }

            Common.MyExactWaveTime.setTime(
                    Common.MyExactWaveTime.getTime() -
                            Common.MyExactWaveTime.getOffset());
            Common.MyExactWaveTime.setOffset(0);

            // Only the movement since the last call is added: going from 500 ms to 700 ms adds 200
            // ms, so repeated calls never count the same audio twice.
            Common.MyExactWaveTime.setTime(Common.MyExactWaveTime.getTime() + (playedMs - OldChannelPosition));
            OldChannelPosition = playedMs;
        }
    }


    private void ShutdownWaveDevice() {
        if (!WaveDeviceOpen)
            return;
        try{
            if (PlayDevice!=null) {
                // Pausing and flushing before release discards data still queued in the track; the
                // fields below are reset even if these calls throw.
                PlayDevice.pause();
                PlayDevice.flush();
                PlayDevice.release();

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        PlayDevice = null;
        WaveDeviceOpen = false;
        AudioActive = false;
        Common.myWavTimer.Stop();
        Common.CurrentState = Common.DNRecorderState.rsStopped;

    }

    @Override
    public void StopAtOnce() {
        ShutdownWaveDevice();
        super.StopAtOnce();
        // Unlike the recorder, only a stop event is sent here, not a final position refresh.
        FireRefreshStopEvent();
    }


    /**
     * for configuring the Hardware on the phone , if the playback device has not been initialized
     *
     * @return true if everything went right, otherwise false
     */
    private boolean Setup() {
        // A running playback cannot be set up again, while an open but inactive track is reused as
        // it is.
        if (AudioActive)
        {
            return false;
        }
        else        // !AudioActive
        {
            if (!WaveDeviceOpen)
            {
                try{
                    if (CalculateBufferSize(true)) {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                        AudioAttributes playbackAttributes;
                        // STREAM_MUSIC selects media and music attributes; any other device value
                        // plays as voice-communication speech.
                        if (Common.iPlaydevice == AudioManager.STREAM_MUSIC) {
                            playbackAttributes = new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .build();
                        } else {
                            playbackAttributes = new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                    .build();
                        }
                        AudioFormat playbackFormat = new AudioFormat.Builder()
                                .setSampleRate(Common.xSoundProperty.SampleFrec)
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .setChannelMask(GetChannels(true))
                                .build();

                        PlayDevice = new AudioTrack(    playbackAttributes,
                                                        playbackFormat,
                                                        BufferSize,
                                                        AudioTrack.MODE_STREAM,
                                                        AudioManager.AUDIO_SESSION_ID_GENERATE);
                    }  else {
                        return false;
                    }

                    if (PlayDevice != null) {
                        // An uninitialized track is released, and Setup fails without touching the
                        // buffer or notifying listeners.
                        if (PlayDevice.getState() != AudioTrack.STATE_INITIALIZED) {
                            PlayDevice.release();
                            PlayDevice = null;
                            return false;
                        }

                        // Stopping and flushing leave the new track empty, at full volume, before
                        // the first write.
                        PlayDevice.stop();
                        PlayDevice.flush();
                        PlayDevice.setVolume(1.0F);

                        PlayDevice.setPlaybackPositionUpdateListener(MyPlaySoundListener);
                        // The first marker is framePeriod frames, for example 5292 frames at 44100
                        // Hz, about 120 ms of audio; periodic updates come every SampleFrec / 5
                        // frames, which is 200 ms.
                        PlayDevice.setNotificationMarkerPosition(framePeriod);
                        int EveryXPart = 5; //Framerate -> 5 pro Sekunde
                        //.. Invokes the Listener every 0,2 Secs (5 Times per sec.) =>  200 ms
                        PlayDevice.setPositionNotificationPeriod(Common.xSoundProperty.SampleFrec / EveryXPart);
                        WaveDeviceOpen = true;
                        return true;
                    }

                    else {
                        return false;
                    }

                } catch (Exception e) {
                    return false;
                }
            }    // !WaveDeviceOpen
            else
                return true;
        }    // !AudioActive
    }         //Setup()

    /**
     * calls Setup() and starts playback immediately if sound is activated
     *
     * @return true if everything went right, otherwise false
     */
    public boolean Start() {


        if ( !Setup())
          return false;

        // Playback starts before any data is written; the first buffer follows at once, and only a
        // positive read count marks playback as active.
        PlayDevice.play();

        int alen = ReadBuffer(BufferSize);
        if (alen > 0)
        {
            QueueBuffer(alen);
            Common.myWavTimer.Start();
            AudioActive = true;
            Common.CurrentState = Common.DNRecorderState.rsPlaying;
            return true;
        }
        else
        {
            // When the file yields no data, the track is torn down again and Start reports
            // failure.
            StopAtOnce();
            return false;
        }

    }

    //---------------- Callbacks ----------------
        private final AudioTrack.OnPlaybackPositionUpdateListener MyPlaySoundListener =
                new AudioTrack.OnPlaybackPositionUpdateListener() {


                    public void onPeriodicNotification(AudioTrack audiotrack) {

                        AudioOut.this.FireRefreshOutEvent();
                    }


                    public void onMarkerReached(AudioTrack recorddevice) {
                        // Each marker pulls and queues BufferSize more bytes; a read of 0 or less
                        // ends playback.
                        int alen = ReadBuffer(BufferSize);
                        if (alen > 0)
                            QueueBuffer(alen);
                        else {
                            StopAtOnce();
                            // The end event fires only if the rounded wave time has reached the
                            // file length, so a stop before that point sends only the stop event.
                            if (Math.round(Common.MyExactWaveTime.getTime() / 1000.0) >= (int) Common.xSoundProperty.Seconds) {
                                FireOutEndEvent();
                            }
                        }
                        if (PlayDevice != null) {

                            // BufferSize / 4 equals framePeriod in every branch of
                            // CalculateBufferSize; for example, 21168 / 4 gives 5292 at 44100 Hz
                            // when the minimum size does not raise it.
                            int marker = BufferSize / 4 ;
                            PlayDevice.setNotificationMarkerPosition(marker);
                        }

                    }

                };

    private int ReadBuffer(int Bytes) {
        // The wave time is synchronized before each read, so it reflects audio already played and
        // not the buffer about to be queued.
        SynchronizeWaveTime();
        return FireBufferOutEvent(Bytes);
    }

    private void QueueBuffer(int Bytes) {

        if (PlayDevice != null ) PlayDevice.write(WaveBuffer, 0, Bytes);
        // The level is taken from the bytes just queued: 21168 bytes are 10584 samples, whose RMS
        // and peak are scaled to percent.
        CalculateActivityLevel(Bytes);

    }

}
