package de.dorrotix.jSound;

import android.media.AudioManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *  The Main class for JuraSounds functionality.
 *  Here the implementations for Recording and Playing Events (Methods and Listeners),
 *  and the writing of the wav file happens.
 */
public class AudioMain implements IOutEndListener, IBufferListener{

    public double dClipFrom;
    public double dClipTo;
    public WaveFile SoundFileStream = null;
    public int MaxPlayRate = 0;
    public boolean Mute = false;

    public final List<IWriteBufferInListener> writeBufferInListener = new ArrayList<IWriteBufferInListener>();
    public Common.SoundReturnEnums lOvResult;

    public AudioOut AudioPlayer;
    public AudioIn AudioRecorder;

    /**
     * the Constructor for Recording or Inserting
     *
     * @param Filename path and name of the wav file.
     */
    AudioMain( String Filename) {
        // Creates fresh shared state; Dispose sets both back to null.
        Common.MyExactWaveTime = new ExactWaveTime();
        Common.xSoundProperty = new TSoundProperty();

        File file;
        try{
            file=new File(Filename);
            // The file must already exist. On any early return lOvResult holds the error, and the
            // caller must check it.
            if (!file.exists()) {
                lOvResult =Common.SoundReturnEnums.ERR_CANT_OPEN_SOUNDFILE;
                return;
            }
            // Cast to int; lengths above Integer.MAX_VALUE wrap.
            Common.xSoundProperty.FileSize = (int) file.length();
        } catch (Exception e1)
        {
            lOvResult =Common.SoundReturnEnums.ERR_CANT_OPEN_SOUNDFILE;
            return;
        }

        MaxPlayRate = 10;
        Mute = false;

        // Releases a partly opened stream before reporting failure.
        if (!UAFOpen(Filename, file))
        {
            try{
                UAFClose();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            lOvResult =Common.SoundReturnEnums.ERR_CANT_OPEN_SOUNDFILE;
            return;
        }

            AudioPlayer = new AudioOut();
            AudioPlayer.addBufferOutListener(this);
            AudioPlayer.addOutEndListener(this);
            // STREAM_MUSIC makes AudioOut.Setup choose media/music attributes.
            Common.iPlaydevice=AudioManager.STREAM_MUSIC;
            if (( lOvResult = AudioPlayer.result )!= Common.SoundReturnEnums.ERR_NO_ERROR)
                return;

            AudioRecorder = new AudioIn();
            AudioRecorder.addBufferInListener(this);
            if (( lOvResult = AudioRecorder.result )!= Common.SoundReturnEnums.ERR_NO_ERROR)
                return;

        // Reached only when every step succeeded; lOvResult is then ERR_NO_ERROR.
        Common.CurrentState = Common.DNRecorderState.rsStopped;

    }

    public void addWriteBufferInListener(IWriteBufferInListener listener) {
        writeBufferInListener.add(listener);
    }

    /**
     * releases all objects that might consume memory
     */
    public void Dispose() {
        // Devices stop before the shared state is nulled, because their StopAtOnce events read
        // Common.xSoundProperty.
        if (AudioPlayer != null) {
            AudioPlayer.StopAtOnce();
            AudioPlayer = null;
        }
        if (AudioRecorder != null) {
            AudioRecorder.StopAtOnce();
            AudioRecorder = null;
        }

        Common.MyExactWaveTime = null;
        Common.xSoundProperty = null;

        // The file is closed last, after both devices have stopped.
        UAFClose();
        Common.CurrentState = Common.DNRecorderState.rsNoFileLoaded;

    }

    //---------- OutEndListener Methodes ----------

    /**
     * implemented form  IOutEndListener
     * will be called if wave playback has reached the 'end of file' position
     * here the current time position will be increased by a fixed value.
     *
     * @param e     the end event
     */
    public void OnOutEndEvent(jOutEndEvent e) {
        if (SoundFileStream != null) {
            SoundFileStream.setWavTime( SoundFileStream.getWavTime() + 1956);
        }
    }

    //---------- BufferListener Methodes  ----------

    /**
     * implemented form  IBufferListener
     * puts the Buffer to a WavFileStream if the audio level is bigger than a certain level
     *
     * @param e     the transferred data consisting of a buffer and length
     */
    public void OnBufferInEvent(jBufferEvent e) {
        if (SoundFileStream != null) {
            // Every buffer is written unless the voice threshold is nonzero.
            AudioRecorder.ShouldBufferWrite = true;
            if (Common.VoiceActivateSchwellwert != 0) {
                // A buffer below the threshold is not written and pauses the timer. sLen "0" then
                // keeps AudioIn from advancing the time.
                if (Common.HaveToRecord(e.buffer, e.N)) {
                    if (AudioRecorder.AudioActive) {             //Start MyTimer (Timer2 = Gesamtzeit)
                        Common.myWavTimer.Start();
                    }
                } else { //Do Not Write Buffer to Stream
                    AudioRecorder.ShouldBufferWrite = false;
                    Common.myWavTimer.Stop();
                }
            }
            if (AudioRecorder.ShouldBufferWrite) {
                int wrote = SoundFileStream.UAFWrite(e.buffer, e.N);
                // The written count goes back to AudioIn through sLen.
                e.sLen = String.valueOf(wrote);
                FireWriteBufferInEvent(e);

            } else {
                // Set even when nothing is written, because the caller parses sLen.
                e.sLen = String.valueOf(0);
            }

        }
    }

    private void FireWriteBufferInEvent(jBufferEvent e ) {

        for (int i = 0; i<writeBufferInListener.size(); i++) {
            // Each listener gets its own event, but all share one buffer array.
            jBufferEvent eb = new jBufferEvent("WriteBufferInEvent", e.buffer, e.N);
            writeBufferInListener.get(i).OnWriteBufferInEvent(eb);
        }
    }

    /**
     * implemented form  IBufferListener
     * fills the Buffer from the WavFileStream if one is opened
     *
     * @param e     the transferred data consisting of a buffer and length
     */
    public void OnBufferOutEvent(jBufferEvent e) {
        if (SoundFileStream == null) {
            return;
        }
        // sLen returns the bytes read to AudioOut.
        e.sLen= String.valueOf(SoundFileStream.UAFRead(e.buffer, e.N ));
        // Muting zeroes the data after the read, so the file position still advances.
        if (Mute) {
            for (int i = 0; i < e.N; i++) e.buffer[i] = 0;
        }

    }

    //Private Methods
    private boolean UAFOpen(String Filename, File file) {
        boolean valid;
        try{
            SoundFileStream = new WaveFile(Filename, file);
            valid = SoundFileStream.ValidSound;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (!valid)
            return false;
        else     // valid
        {
            // Any exception while copying the header values makes the open fail.
            try{
                Common.xSoundProperty.BytesPerSample = SoundFileStream.BytesPerSample;
                Common.xSoundProperty.MonoStereo = SoundFileStream.Channels;
                Common.xSoundProperty.SampleFrec = SoundFileStream.SampleRate;
                Common.xSoundProperty.Resolution = SoundFileStream.BitsPerSample;
                Common.xSoundProperty.Frames = SoundFileStream.lDatasize / SoundFileStream.BytesPerSample;
                Common.xSoundProperty.WavFormat = SoundFileStream.WavFormat;
                Common.xSoundProperty.Seconds = SoundFileStream.lDatasize / SoundFileStream.BytesPerSecond;
                Common.xSoundProperty.BytesPerSecond = SoundFileStream.BytesPerSecond;
            } catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }

            return true;
        }    // valid

    }

    private void UAFClose() {
        if (SoundFileStream != null) {
            try{
                // Close failures are logged; Dispose and nulling still run.
                SoundFileStream.close();
            } catch (IOException e) {e.printStackTrace();}
            SoundFileStream.Dispose();
            SoundFileStream = null;
        }
    }

}//public class AudioMain implements IOutEndListener, IBufferListener
