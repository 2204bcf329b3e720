/*
 * Records microphone audio as 16-bit PCM and hands each filled buffer to a single buffer-in
 * listener, which stores it and reports how many bytes it wrote. StartRecord runs Setup, which
 * builds the AudioRecord and registers MyGotDataListener, and then starts capture. From then on
 * the marker callback reads WaveBuffer, measures its level, passes it on and advances the shared
 * wave time by the bytes written. The periodic callback reports the position. StopAtOnce tears the
 * device down, drops the buffer and notifies listeners.
 */
package de.dorrotix.jSound;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class AudioIn extends AudioIO{
    private AudioRecord Recorddevice= null ;
    /**
     * Holds one listener only; each addBufferInListener call replaces the previous one.
     */
    private IBufferListener bufferInListener=null;
    public final List<IRefreshListener> refreshInListener = new ArrayList<IRefreshListener>();
    public final List<IRefreshListener> insertAsyncEndListener = new ArrayList<IRefreshListener>();
    /**
     * Set per buffer by AudioMain.OnBufferInEvent, which makes it false when voice activation
     * decides a buffer should not be written.
     */
    public boolean ShouldBufferWrite;

    /**
     * Constructor
     */
    AudioIn() {

        // AudioMain reads result right after construction and aborts its own setup unless it is
        // ERR_NO_ERROR.
        result = Common.SoundReturnEnums.ERR_NO_ERROR;
    }

    void addInsertAsyncEndListener(IRefreshListener listener) {
        insertAsyncEndListener.add(listener);
    }

    void addBufferInListener(IBufferListener bufferInListener) {
        this.bufferInListener=bufferInListener;
    }

    public void addRefreshInListener(IRefreshListener listener) {
        refreshInListener.add(listener);
    }

    public void FireInsertAsyncEndEvent() {
        int seconds = (int)Common.xSoundProperty.Seconds;
        // Positions are whole seconds: the millisecond wave time is rounded, so 2499 ms reports 2
        // and 2500 ms reports 3.
        int curpos = (int) Math.round(Common.MyExactWaveTime.getTime() / 1000.0);
        for (int i = 0; i < insertAsyncEndListener.size(); i++){
            jRefreshEvent e = new jRefreshEvent(curpos, seconds);
            insertAsyncEndListener.get(i).OnInsertAsyncEndEvent(e);
        }
    }

    /**
     * sends a Buffer Event to all Listeners in bufferInListener
     *
     * @return  the number of bytes written the WAV-File
     */
    private int FireBufferInEvent(int len) {
        if (bufferInListener != null) {
            jBufferEvent e = new jBufferEvent("BufferInEvent", WaveBuffer, len);
            bufferInListener.OnBufferInEvent(e);
            // The listener reports the written byte count back as a decimal string in sLen, and
            // AudioMain puts "0" there when it skips the buffer; without a listener the method
            // returns -1.
            return Integer.parseInt(e.sLen);
        } else {
            return -1;
        }
    }

    /**
     * sends a Refresh Event to all Listeners in refreshInListener
     */
    private void FireRefreshInEvent() {
        if (Common.MyExactWaveTime == null)
            return;
        int seconds = (int)Common.xSoundProperty.Seconds;
        int curpos = (int) Math.round(Common. MyExactWaveTime.getTime() / 1000.0);
        for (int i = 0; i < refreshInListener.size(); i++){
            jRefreshEvent e = new jRefreshEvent(curpos, seconds);
            refreshInListener.get(i).OnRefreshInEvent(e);
        }
    }

    private void SynchronizeWaveTime(int alen)
    {
        // Folds any pending offset into the time first, then advances it by the duration of alen
        // bytes: 8820 bytes at 88200 bytes per second add 100 ms.
        Common.MyExactWaveTime.setTime(
                Common.MyExactWaveTime.getTime() -
                Common.MyExactWaveTime.getOffset());
        Common.MyExactWaveTime.setOffset(0);
        Common.MyExactWaveTime.setTime(
                Common.MyExactWaveTime.getTime() +
                (((double)(alen) / Common.xSoundProperty.BytesPerSecond) * 1000.0));
    }

    private final AudioRecord.OnRecordPositionUpdateListener MyGotDataListener =
            new AudioRecord.OnRecordPositionUpdateListener() {

                public void onPeriodicNotification(AudioRecord recorddevice) {

                    FireRefreshInEvent();

                }

                // Runs when the record head reaches the marker: the next buffer is read and
                // written through the listener, and the wave time advances only by what was
                // actually written, so a skipped buffer reporting 0 leaves the position unchanged.
                public void onMarkerReached(AudioRecord recorddevice) {
                    int len = AudioIn.this.ProcessBuffer(false);
                    if (len > 0) {
                        int iWrote = AudioIn.this.WriteBuffer(len);
                        AudioIn.this.SynchronizeWaveTime(iWrote);
                    }

                    // The marker is set again to framePeriod after every buffer, but only while
                    // Recorddevice is not null, because shutdown clears it.
                    if (Recorddevice != null)
                        Recorddevice.setNotificationMarkerPosition(framePeriod);
                }

            };

    private void ShutdownWaveDevice() {
        // Nothing to do unless Setup opened the device; the fields below are reset even when stop
        // or release throws.
        if (!WaveDeviceOpen)
            return;
        try{
            if (Recorddevice!=null) {
                Recorddevice.stop();
                Recorddevice.release();

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Recorddevice = null;
        WaveDeviceOpen = false;
        AudioActive = false;
        Common.myWavTimer.Stop();
        Common.CurrentState = Common.DNRecorderState.rsStopped;
    }

    @Override
    public void StopAtOnce() {
        // The device is shut down before the parent drops WaveBuffer; listeners then receive the
        // final position and a stop event.
        ShutdownWaveDevice();
        super.StopAtOnce();
        FireRefreshInEvent();
        FireRefreshStopEvent();
    }

    private boolean Setup() {
        // A running recording cannot be set up again, while an open but inactive device is reused
        // as it is.
        if (AudioActive)
        {
            return false;
        }
        else        // !AudioActive
        {
            if (!WaveDeviceOpen)
            {
                try{
                    if (CalculateBufferSize(false)) {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

                        Recorddevice = new AudioRecord(MediaRecorder.AudioSource.MIC,
                                Common.xSoundProperty.SampleFrec, //Frequency
                                GetChannels(false),
                                android.media.AudioFormat.ENCODING_PCM_16BIT,
                                BufferSize);
                    }  else {
                        return false;
                    }

                    if (Recorddevice != null) {
                        // An AudioRecord that failed to initialize is released, the reason is
                        // stored in Common, and StopAtOnce clears the buffer and notifies
                        // listeners.
                        if (Recorddevice.getState() != AudioRecord.STATE_INITIALIZED) {
                            System.out.println( "!= AudioRecord.STATE_INITIALIZED");
                            Common.fFurtherErrorDescription = Common.FurtherErrorDescription.AUDIORECORD_INITIALISATION_FAILED;
                            Recorddevice.release();
                            Recorddevice = null;
                            StopAtOnce();
                            return false;
                        }

                        Recorddevice.setRecordPositionUpdateListener(MyGotDataListener);
                        // The first marker is placed at 64 frames, and onMarkerReached later moves
                        // it to framePeriod; periodic notifications come every SampleFrec / 5
                        // frames, which is 200 ms, for example 8820 frames at 44100 Hz.
                        Recorddevice.setNotificationMarkerPosition(64);
                        int EveryXPart = 5; //Framerate -> 5 for 200 ms
                        Recorddevice.setPositionNotificationPeriod(Common.xSoundProperty.SampleFrec / EveryXPart);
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


    public boolean StartRecord() {
        // Only mono sources are recorded; for any other channel count StartRecord fails before
        // touching the device.
        if (Common.xSoundProperty.MonoStereo != 1) {
            return false;
        }
        if (!Setup())
            return false;

        Recorddevice.startRecording();
        // A first 256-byte read also re-arms the marker at 64 frames; its byte count is discarded
        // and nothing is written.
        ProcessBuffer(true);
        AudioActive = true;
        Common.myWavTimer.Start();
        Common.CurrentState = Common.DNRecorderState.rsRecording;
        return true;

    }

    public boolean StartInsert() {
        //Exit if error
        if (!StartRecord()){
            return false;
        }
        // StartInsert records exactly like StartRecord and differs only in the state it leaves
        // behind.
        Common.CurrentState = Common.DNRecorderState.rsInsert;
        return true;
    }

    private int ProcessBuffer(boolean First){
        int result = 0;
        if (First)
        {
            result = Recorddevice.read(WaveBuffer, /*offsetInBytes*/0, /*sizeInBytes*/256);
            Recorddevice.setNotificationMarkerPosition(64);
        }
        else try{
            if (Recorddevice != null)
            {
                // The level is computed over the whole buffer length rather than the read count,
                // and any exception from the read yields 0, which the marker callback treats as
                // nothing to write.
                int read = Recorddevice.read(WaveBuffer, /*offsetInBytes*/0, /*sizeInBytes*/WaveBuffer.length);
                CalculateActivityLevel(WaveBuffer.length);
                result = read;
            }
        } catch(Exception e) {
        }
        return result;

    }


    private int WriteBuffer(int iCount) {
        return FireBufferInEvent(iCount);
    }

}
