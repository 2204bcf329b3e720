/*
 * Controls one opened sound file held in oSound. It plays, records, inserts recordings, winds
 * forward and back, deletes ranges, and reads and writes the file's metadata through
 * oSound.SoundFileStream. Shared state lives in static Common fields: CurrentState for the
 * recorder mode, MyExactWaveTime for the current position, and xSoundProperty for the file's
 * format and length. Winding is driven by ticks from myWindingTimer, which arrive in OnTimerEvent
 * and move the position at a speed that grows with each tick. Play, winding, StopAll, Insert and
 * Record first call chkInsert, which merges a pending insert recording into the main file.
 */
package de.dorrotix.jSound;

import java.io.IOException;

import de.dorrotix.jSound.Common.DNRecorderState;
import de.dorrotix.jSound.Common.FurtherErrorDescription;
import de.dorrotix.jSound.Common.SoundReturnEnums;
import de.dorrotix.jSound.jDNTimer.ITimerListener;

public class oJSound implements ITimerListener {

    /**
     * Null while no file is open. Most methods test it first and then return a neutral value such
     * as "", -1, false or an error code.
     */
    public AudioMain oSound;
    /**
     * Set to the filename after a successful open or first recording, and reset to "" by
     * CloseSoundFile.
     */
    public String CurrentSoundFile = "";
    /**
     * Winding speed multiplier applied to each timer tick. It is negative while rewinding, and its
     * size grows by 0.05 per tick until it reaches oSound.MaxPlayRate.
     */
    private double IncreaseFactor;
    /**
     * Size of the winding speed at the start of each RewindON or ForwardON.
     */
    private final double IncreaseStartFactor = 1.5D;
    /**
     * Mode that RewindOFF and ForwardOFF restore. The tick handler replaces it with rsStopped when
     * winding hits either end of the file.
     */
    private DNRecorderState StateBeforeWinding;
    /**
     * True only when winding itself started playback, so the OFF methods stop only playback that
     * they caused.
     */
    private boolean WindingDoesPlayOn = false;
    /**
     * True only when winding muted audio that was already playing, so the OFF methods unmute only
     * in that case.
     */
    private boolean WindingDoesMuteOn = false; 
    private jDNTimer myWindingTimer;

    public oJSound() {
        // Ticks from this timer are told apart by the name "myWindingTimer" in OnTimerEvent.
        myWindingTimer = new jDNTimer("myWindingTimer", 100);
        myWindingTimer.addMyListener(this);
    }

    public void Dispose() {
        // The timer is stopped before it is dropped, so no tick arrives after disposal. Winding
        // calls use myWindingTimer and need it to still be set.
        myWindingTimer.Stop();
        myWindingTimer = null;
    }

    protected DNRecorderState GetCurrentState() {
        return Common.CurrentState;
    }

    /**
     * Copies format data from the stream into Common.xSoundProperty. When an insert file is open,
     * its length minus the 4-byte position header is added to size and seconds. Example: lDatasize
     * 88200, BytesPerSecond 44100, insert file 44104 bytes gives Seconds = (88200 + 44104 - 4) /
     * 44100 = 3.0.
     */
    private void  RefreshProperty(){
        	if ((oSound != null) && (oSound.SoundFileStream != null)) {
                    try {
                        if (oSound.SoundFileStream.InsertFileStream == null) {
                            Common.xSoundProperty.FileSize = (int)(oSound.SoundFileStream.getSize());
                        } else {
                            Common.xSoundProperty.FileSize = (int) (oSound.SoundFileStream.getSize() + oSound.SoundFileStream.InsertFileStream.getChannel().size() - 4L);
                        }
                    } catch (IOException ex) {
                        // On failure FileSize keeps its previous value, and the remaining fields
                        // are still updated.
                        ex.printStackTrace();
                    }
        		Common.xSoundProperty.BytesPerSample = oSound.SoundFileStream.BytesPerSample;
        		Common.xSoundProperty.MonoStereo = oSound.SoundFileStream.Channels;
        		Common.xSoundProperty.SampleFrec =  oSound.SoundFileStream.SampleRate;
        		Common.xSoundProperty.Resolution =  oSound.SoundFileStream.BitsPerSample;
        		// Frames counts only the main data, not any pending insert.
        		Common.xSoundProperty.Frames = oSound.SoundFileStream.lDatasize / oSound.SoundFileStream.BytesPerSample;
        		Common.xSoundProperty.WavFormat = oSound.SoundFileStream.WavFormat;
                try {
                        if (oSound.SoundFileStream.InsertFileStream != null)
                                Common.xSoundProperty.Seconds = ((double)oSound.SoundFileStream.lDatasize + (double) oSound.SoundFileStream.InsertFileStream.getChannel().size() - 4D) / oSound.SoundFileStream.BytesPerSecond;
                        else
                            Common.xSoundProperty.Seconds = (double)oSound.SoundFileStream.lDatasize/oSound.SoundFileStream.BytesPerSecond;
                } catch (IOException ex) {
                        ex.printStackTrace();
                }
        	}
        }

    /**
     * Refreshes xSoundProperty as a side effect, which GotoEOF, the deletes and the winding end
     * check rely on. Callers in this class use the returned time as milliseconds, the same unit as
     * setWavTime.
     */
    public double GetCurrentPosition() {
        if (oSound != null) {
            RefreshProperty();
            return Common.MyExactWaveTime.getTime();
        } else {
            return -1;
        }
    }

    /**
     * Player level wins over recorder level, and the value is doubled. For example, a player level
     * of 30 returns 60. With no file open, or with neither side active, it returns 0.
     */
    public int GetAudioLevel() {
        int result = 0;

        if (oSound != null) {
        	if (oSound.AudioPlayer.AudioActive)
                    result = oSound.AudioPlayer.GetAudioLevel();
        	else {
                    if (oSound.AudioRecorder.AudioActive)
                    result = oSound.AudioRecorder.GetAudioLevel();
                    else return 0;
        	}
        }

        return result * 2;
    }

    /**
     * Metadata getters below return "" (text) or -1 (numbers) without an open file. The setters do
     * nothing in that case.
     */
    public String GetDateTime() {
        if (oSound != null)
            return oSound.SoundFileStream.getDateTime();
        else
            return "";
    }
    
    public void SetDateTime(String value) {
        if (oSound != null)
            oSound.SoundFileStream.setDateTime(value);
    }
    
    public String GetDeviceID() {
        if (oSound != null)
            return oSound.SoundFileStream.getDeviceID();
        else
            return "";
    }
    
    public void SetDeviceID(String value) {
        if (oSound != null) 
            oSound.SoundFileStream.setDeviceID(value);
    }
    
    public String GetDeviceName() {
        if (oSound != null)
            return oSound.SoundFileStream.getDeviceName();
        else
            return "";
    }
    
    public void SetDeviceName(String value) {
        if (oSound != null) 
            oSound.SoundFileStream.setDeviceName(value);    
    }
    
    public String GetGuid(){
        if (oSound != null)
            return oSound.SoundFileStream.getGuid();
        else
            return "";
    }
    
    public void SetGuid(String value) {
        if (oSound != null)
            oSound.SoundFileStream.setGuid(value);
    }

    public String GetLanguage() {
        if (oSound != null)
            return oSound.SoundFileStream.getLanguage();
        else
            return "";
    }
    
    public void SetLanguage(String value) {
        if (oSound != null) 
            oSound.SoundFileStream.setLanguage(value);
    }
    
    public String GetAutor() {
        if (oSound != null)
            return oSound.SoundFileStream.getAutor();
        else
            return "";
    }
   
    public void SetAutor(String value) {
        if (oSound != null) 
            oSound.SoundFileStream.setAutor(value);
    }

    public String GetLabel() {
        if (oSound != null)
            return oSound.SoundFileStream.getLabel();
        else
            return "";
    }
    
    public void SetLabel(String value) {
        if (oSound != null) 
            oSound.SoundFileStream.setLabel(value);
    }
    
    public String GetAkte() {
        if (oSound != null)
            return oSound.SoundFileStream.getAkte();
        else
            return "";
    }
    public void SetAkte(String value) {
        if (oSound != null) 
            oSound.SoundFileStream.setAkte(value);
    }

    public int GetPID() {
        if (oSound != null)
            return oSound.SoundFileStream.getPid();
        else
            return -1;
    }
    
     public int GetPriority() {
        if (oSound != null)
            return oSound.SoundFileStream.getPriority();
        else
            return -1;
    }
    
    public void SetPriority(int value) {
        if (oSound != null) 
            oSound.SoundFileStream.setPriority(value);
    }

    public double GetLongitude() {
        if (oSound != null)
            return oSound.SoundFileStream.getLongitudeCoordinate();
        else
            return -1;
    }
    
    public void SetLongitude(double value) {
        if (oSound != null) 
            oSound.SoundFileStream.setLongitudeCoordinate(value);
    }

    public double GetLatitude() {
        if (oSound != null)
            return oSound.SoundFileStream.getLatitudeCoordinate();       
        else
            return -1;
    }    
    
    public void SetLatitude(double value) {
        if (oSound != null) 
            oSound.SoundFileStream.setLatitudeCoordinate(value);
    }
    
    /**
     * Acts only in rsInsert mode. It stops audio and sets rsStopped. If the insert file holds
     * recorded audio after its 4-byte header, it rebuilds the main file as head, then insert, then
     * tail. It first appends the main file's tail from the insert position onto the insert file,
     * then writes the insert data, followed by that tail, back over the main file starting at the
     * position. Example: a 3000-byte insert at a point with 10000 tail bytes writes 13000 bytes,
     * and the file grows by 3000. Returns true whenever an insert stream was open, false
     * otherwise.
     */
    private boolean chkInsert() {
        int totalRead = 0;
        int readI;
        int pos = 0;
        byte[] buffer = new byte[2048];

        if (GetCurrentState() == DNRecorderState.rsInsert) {
            if (oSound.AudioPlayer.AudioActive)
                oSound.AudioPlayer.StopAtOnce();
            if (oSound.AudioRecorder.AudioActive)
                oSound.AudioRecorder.StopAtOnce();
            Common.CurrentState = DNRecorderState.rsStopped;
            if ((oSound.SoundFileStream.InsertFileStream != null) && (oSound.SoundFileStream.Insertfile.length() > 4L)) {
                // the first 4 bytes of the insert file hold the insert position
                try {
                    oSound.SoundFileStream.InsertFileStream.seek(0);
                    // readInt reads big-endian, so reverseBytes yields the little-endian value
                    // stored in the header. Bytes 10 27 00 00 give 10000.
                    pos = Integer.reverseBytes(oSound.SoundFileStream.InsertFileStream.readInt());
                    // Number of recorded insert bytes. It is always positive here because the file
                    // is longer than 4 bytes.
                    totalRead = (int) (oSound.SoundFileStream.Insertfile.length() - 4L);
                    // The tail of the main file is appended after the recorded insert audio.
                    oSound.SoundFileStream.InsertFileStream.seek(oSound.SoundFileStream.Insertfile.length());
                    oSound.SoundFileStream.seek(pos);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                try {
                    readI = 2048;
                    // A read shorter than 2048 bytes, including -1 at the end of the file, ends
                    // the copy.
                    while (readI == 2048) {
                            readI = oSound.SoundFileStream.read(buffer, 0, 2048);
                            if (readI > 0)
                                oSound.SoundFileStream.InsertFileStream.write(buffer, 0, readI);
                    }
                    // Both streams are rewound so the paste starts at the insert position and
                    // reads from just after the header.
                    oSound.SoundFileStream.setPosition(pos);
                    oSound.SoundFileStream.InsertFileStream.seek(4L);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A failed copy pastes nothing and leaves the header as it is; the insert ends.
                    totalRead = 0;
                }
                try {
                    // totalRead is 0 only after a failed tail copy, and then the paste is skipped.
                    readI = totalRead > 0 ? 2048 : 0;
                    while (readI == 2048) {               //Paste Insert
                        readI = oSound.SoundFileStream.InsertFileStream.read(buffer, 0, 2048);
                        if (readI > 0)
                            oSound.SoundFileStream.write(buffer, 0, readI);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A failed paste passes 0 to MakeNewHeader.
                    totalRead = 0;
                }
                oSound.SoundFileStream.setPosition(0);
                oSound.SoundFileStream.setPosition(oSound.SoundFileStream.getSize());
                // Leaves the stream just after the pasted insert audio.
                oSound.SoundFileStream.setPosition(pos + totalRead);
                oSound.SoundFileStream.setWavTime(oSound.SoundFileStream.getWavTime());

                try {
                    oSound.SoundFileStream.InsertFileStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                oSound.SoundFileStream.InsertFileStream = null;
                if (oSound.SoundFileStream.Insertfile.exists())
                    oSound.SoundFileStream.Insertfile.delete();

                // Receives the number of inserted bytes, or 0 if copying or pasting failed.
                oSound.SoundFileStream.MakeNewHeader(totalRead);
                oSound.SoundFileStream.Insertmode = false;
                return true;
            }

            // An insert file with 4 bytes or fewer holds no audio, so it is only closed and
            // deleted. Returns true without touching the main file.
            if (oSound.SoundFileStream.InsertFileStream != null) {
                try {
                    oSound.SoundFileStream.InsertFileStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                oSound.SoundFileStream.InsertFileStream = null;
                if (oSound.SoundFileStream.Insertfile.exists())
                    oSound.SoundFileStream.Insertfile.delete();
                return true;
            }
            // In rsInsert mode with no insert stream open, the mode is still reset to rsStopped.
            return false;
        }else {
            return false;
        }
    }

	/**
	 * Stored in Common for the audio classes to read.
	 */
	public void SetPlaydevice(int iPlaydevice) {
		Common.iPlaydevice = iPlaydevice;
	}

	
    /**
     * Any open file is closed first. AudioMain reports its result in lOvResult, and on error
     * oSound is nulled so no half-opened file stays in use.
     */
    public SoundReturnEnums OpenSoundFile( String filename) {
        if (oSound != null) {
            CloseSoundFile();
        }
        oSound = new AudioMain(filename);
        // Captured before oSound may be nulled below.
        SoundReturnEnums lOvResult = oSound.lOvResult;
        if (oSound.lOvResult != de.dorrotix.jSound.Common.SoundReturnEnums.ERR_NO_ERROR) {
            oSound = null;
        } else {
            CurrentSoundFile = filename;
        }
        return lOvResult;
    }

    protected void CloseSoundFile() {
        if (oSound != null) {
            // Winding, insert merging and audio all end before the file objects are disposed.
            StopAll();
            try {
                oSound.Dispose();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Cleared even when Dispose throws.
            oSound = null;
            CurrentSoundFile = "";
        }
    }
	
    /**
     * Stops everything, then converts seconds to milliseconds, so 2.5 becomes 2500. Always returns
     * true when a file is open.
     */
    public boolean GoToAudioPos(double PosInSeconds) {
        if (oSound != null) {
            StopAll();
            oSound.SoundFileStream.setWavTime(PosInSeconds * 1000);
            oSound.AudioPlayer.FireRefreshPositionEvent();
            return true;
        }
        return false;
    }
	
	
    /**
     * Acts as a toggle. If the player is running it is stopped; otherwise playback starts from
     * MyExactWaveTime. Any recording is stopped first. Returns ERR_NO_FILE_OPENED without a file.
     */
    public SoundReturnEnums Play() {
        SoundReturnEnums lOvResult = SoundReturnEnums.ERR_NO_ERROR;
        if (oSound != null) {
            chkInsert();
            if (oSound.AudioRecorder.AudioActive) {
                oSound.AudioRecorder.StopAtOnce();
            }
            if (oSound.AudioPlayer.AudioActive) {
                oSound.AudioPlayer.StopAtOnce();
            } else {
                oSound.SoundFileStream.setWavTime(Common.MyExactWaveTime.getTime());

                if (!oSound.AudioPlayer.Start()) {
                    lOvResult = SoundReturnEnums.ERR_CANT_PLAY_SOUNDFILE;
                }
            }
        } else {
            lOvResult = SoundReturnEnums.ERR_NO_FILE_OPENED;
        }
        return lOvResult;
    }

    private void Mute(boolean value) {
        if (oSound != null) {
            oSound.Mute = value;
        }
    }
	
	/**
	 * Merges any pending insert and stops recording, then saves the current mode. In play mode,
	 * playback is started if it was idle; otherwise already-playing audio is muted. The timer then
	 * moves the position backward.
	 */
	public void RewindON(boolean RewindInPlayMode){
            if (oSound != null) {
                chkInsert();
                if (oSound.AudioRecorder.AudioActive)
                    oSound.AudioRecorder.StopAtOnce();
                StateBeforeWinding = Common.CurrentState;
                if (RewindInPlayMode) {
                    if (oSound.AudioPlayer != null) {
                        if (!oSound.AudioPlayer.AudioActive) {
                            // The player is idle here, so Play starts it rather than stopping it.
                            Play();
                            WindingDoesPlayOn = true;
                        } else {
                            WindingDoesPlayOn = false;
                        }
                    }
                } else {
                    if (oSound.AudioPlayer != null) {
                        if (oSound.AudioPlayer.AudioActive) {
                            Mute(true);
                            WindingDoesMuteOn = true;
                        } else {
                                WindingDoesMuteOn = false;
                        }
                    }
                }
                myWindingTimer.Start();
                IncreaseFactor = IncreaseStartFactor;
                Common.CurrentState = DNRecorderState.rsSeekBack;
            }
        }

	/**
	 * Undoes only what RewindON did, using the two flags, then restores the saved mode.
	 */
	private void RewindOFF() {
        myWindingTimer.Stop();
        if (WindingDoesPlayOn) {
            oSound.AudioPlayer.StopAtOnce();
        }
        if (WindingDoesMuteOn) {
                Mute(false);
        }
        WindingDoesMuteOn = false;
        WindingDoesPlayOn = false;
        Common.CurrentState = StateBeforeWinding;
	}
	
	/**
	 * Mirrors RewindON for forward winding. ForwardInPlayMode is a boxed Boolean and is unboxed at
	 * the test, so it must not be null.
	 */
	public void ForwardON(Boolean ForwardInPlayMode){
            if (oSound != null) {
                chkInsert();
                if (oSound.AudioRecorder.AudioActive)
                    oSound.AudioRecorder.StopAtOnce();
                StateBeforeWinding = Common.CurrentState;
                if (ForwardInPlayMode) {
                    if (oSound.AudioPlayer != null) {
                        if (!oSound.AudioPlayer.AudioActive) {
                            Play();
                            WindingDoesPlayOn = true;
                        } else {
                            WindingDoesPlayOn = false;
                        }
                    }
                } else {
                    if (oSound.AudioPlayer != null) {
                        if (oSound.AudioPlayer.AudioActive) {                        
                            Mute(true);
                            WindingDoesMuteOn = true;
                        } else {
                            WindingDoesMuteOn = false;
                        }
                    }
                }
                IncreaseFactor = IncreaseStartFactor;
                Common.CurrentState = DNRecorderState.rsSeekForward;
                myWindingTimer.Start();
            }
        }

    /**
     * Undoes only what ForwardON did, then restores the saved mode.
     */
    private void ForwardOFF() {
        myWindingTimer.Stop();
        if (WindingDoesPlayOn) {
            oSound.AudioPlayer.StopAtOnce();
        }
        if (WindingDoesMuteOn) {
                Mute(false);
        }
        WindingDoesMuteOn = false;
        WindingDoesPlayOn = false;
        Common.CurrentState = StateBeforeWinding;
    }

    /**
     * Winding is ended first so its flags and saved mode are unwound. Then any insert is merged
     * while the mode is still rsInsert, and only after that is the mode forced to rsStopped.
     */
    public void StopAll() {
        if (oSound != null) {
            if (Common.CurrentState == DNRecorderState.rsSeekBack) {
                RewindOFF();
            } else if (Common.CurrentState == DNRecorderState.rsSeekForward) {
                ForwardOFF();
            }
            chkInsert();
            if (oSound.AudioPlayer.AudioActive) {
                oSound.AudioPlayer.StopAtOnce();
            }
            if (oSound.AudioRecorder.AudioActive) {
                oSound.AudioRecorder.StopAtOnce();
            }
            Common.CurrentState = DNRecorderState.rsStopped;
        }
    }

    public void GotoEOF() {
        if (oSound != null) {
            StopAll();
            // Sets the time 1956 ms beyond the length last stored in xSoundProperty by
            // RefreshProperty.
            oSound.SoundFileStream.setWavTime((Common.xSoundProperty.Seconds * 1000) + 1956);
            oSound.AudioPlayer.FireRefreshOutEvent();
        }
    }

    public void GotoBOF() {

        if (oSound != null) {
            StopAll();
            oSound.SoundFileStream.setWavTime(0);
            oSound.AudioPlayer.FireRefreshOutEvent();
        }
    }

    /**
     * Hands the range to Common.WavFileUtils through oSound.dClipFrom and dClipTo, and maps its
     * boolean result to a return code. Callers in this class pass milliseconds.
     */
    private SoundReturnEnums SoundPartDelete(double from, double to) {
        SoundReturnEnums lOvResult;

        if (oSound != null) {
            oSound.dClipFrom = from;
            oSound.dClipTo = to;
            if (Common.WavFileUtils(Common.AM_PLAYER_SOUNDPART_DELETE, oSound)) {
                lOvResult =  SoundReturnEnums.ERR_NO_ERROR;
            } else {
                lOvResult =  SoundReturnEnums.ERR_CANT_FORCE_FILEOPERATION;
            }
        } else {
            lOvResult =  SoundReturnEnums.ERR_SOUNDFILE_OBJECT;
        }
        return lOvResult;
    }

    public void DeleteSoundToEnd() {
        if (oSound != null) {
            try {
                StopAll();
                // The end bound lies 10 seconds past the file length, so the whole tail is
                // covered. With Seconds 60 it is 70000. The delete's result code is not checked.
                SoundPartDelete(GetCurrentPosition(), (Common.xSoundProperty.Seconds + 10D) * 1000D);
                GotoEOF();
            } catch (Exception ex) {
				ex.printStackTrace();
            }
        }
    }

    public void DeleteSoundFromBegin() {
        if (oSound != null) {
            try {
				StopAll();
				// Deletes from the start up to the current position. The position is then set to
				// the end of the file, as in DeleteSoundToEnd.
				SoundPartDelete(0D, GetCurrentPosition());
				GotoEOF();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
        }
    }
	
    /**
     * Needs an open file, because oSound is dereferenced without a null test. The insert file is
     * handed to InsertBackgroundTask. Because the mode becomes rsStopped right after, a later
     * chkInsert will not act on this insert.
     */
    public void StopInsert() {
        if (oSound.AudioPlayer.AudioActive)
            oSound.AudioPlayer.StopAtOnce();
        if (oSound.AudioRecorder.AudioActive)
            oSound.AudioRecorder.StopAtOnce();        
        InsertBackgroundTask insert = new InsertBackgroundTask();
        insert.execute(oSound);
        Common.CurrentState = DNRecorderState.rsStopped;
    }

	
    /**
     * If an insert was pending, finishing it is the whole action and returns ERR_NO_ERROR.
     * Otherwise a new insert starts at MyExactWaveTime. Insertmode stays true even if StartInsert
     * fails, but the mode becomes rsInsert only while the recorder is active.
     */
    public SoundReturnEnums Insert() {
        SoundReturnEnums floRetVal = SoundReturnEnums.ERR_NO_ERROR;

        if (oSound == null) {
            return SoundReturnEnums.ERR_NO_FILE_OPENED;
        }
        if (chkInsert()) {
            return floRetVal;
        } else {
            if (oSound.AudioPlayer.AudioActive)
                oSound.AudioPlayer.StopAtOnce();
            if (oSound.AudioRecorder.AudioActive)
                oSound.AudioRecorder.StopAtOnce();
            oSound.SoundFileStream.setWavTime(Common.MyExactWaveTime.getTime());
            oSound.SoundFileStream.Insertmode = true;
            if (!oSound.AudioRecorder.StartInsert()) {
                floRetVal = SoundReturnEnums.ERR_CANT_INSERTING;
            }
            if (oSound.AudioRecorder.AudioActive) {
                Common.CurrentState = DNRecorderState.rsInsert;
            } else {
                Common.CurrentState = DNRecorderState.rsStopped;
            }
            return floRetVal;
        }
    }	
	
	
    /**
     * With a file open, filename is ignored. A pending insert is finished; otherwise the call
     * toggles recording, stopping it if active or starting it at MyExactWaveTime. With no file
     * open, AudioMain is built from filename and recording starts at once.
     */
    public SoundReturnEnums Record(String filename) {
        SoundReturnEnums floRetVal = SoundReturnEnums.ERR_NO_ERROR;
        if (oSound != null) {
            if (chkInsert()) {
                return floRetVal;
            } else  {
                oSound.SoundFileStream.Insertmode = false;
                if (oSound.AudioPlayer.AudioActive) {
                    oSound.AudioPlayer.StopAtOnce();
                }
                if (oSound.AudioRecorder.AudioActive) {
                    oSound.AudioRecorder.StopAtOnce();
                } else {
                    oSound.SoundFileStream.setWavTime(Common.MyExactWaveTime.getTime());
                    if (!oSound.AudioRecorder.StartRecord()) {
                        floRetVal = SoundReturnEnums.ERR_CANT_RECORDING;
                    } else {
                        // The further error description is cleared only on this branch's
                        // successful start.
                        Common.fFurtherErrorDescription = FurtherErrorDescription.NO_FURTHER_DESCRIPTION;
                    }
                }
            }
        } else {
            oSound = new AudioMain(filename);
            floRetVal = oSound.lOvResult;
            if (oSound.lOvResult != SoundReturnEnums.ERR_NO_ERROR) {
                oSound = null;
            } else {
                CurrentSoundFile = filename;
                oSound.SoundFileStream.setWavTime(Common.MyExactWaveTime.getTime());
                    if (!oSound.AudioRecorder.StartRecord()) {
                    floRetVal = SoundReturnEnums.ERR_CANT_RECORDING;
                }
            }
        }
        // The mode follows the recorder's actual state, so a failed start leaves rsStopped.
        if (oSound != null) {
            if (oSound.AudioRecorder.AudioActive) {
                Common.CurrentState = DNRecorderState.rsRecording;
            } else {
                Common.CurrentState = DNRecorderState.rsStopped;
            }
        }
        return floRetVal;
    }
	
    
    /**
     * Steps 1 to 3 map to thresholds 200, 300 and 400. Any other value is used directly after a
     * cast to short, so 5 stays 5 and 70000 wraps to 4464.
     */
    public void SetVoiceActivationStep(int value) {
        switch (value) {
            case 1:
                    Common.VoiceActivateSchwellwert = 200;
                    break;
            case 2:
                    Common.VoiceActivateSchwellwert = 300;
                    break;
            case 3:
                    Common.VoiceActivateSchwellwert = 400;
                    break;
            default:
                    Common.VoiceActivateSchwellwert = (short) value;
        }
    }

    @Override
    public void OnTimerEvent(jDNTimer.jTimerEvent te) {
        if (te.name.equals("myWindingTimer")) {
            WindingTimerOnTimer(te.ms);
            System.out.println("OnTimer/" + te.name + "! - " + te.ms);
        }else if (te.name.equals("myTestTimer")) {
            System.out.println("OnTimer/" + te.name + "! - " + te.ms);
        }
    }
    
    /**
     * Grows the speed by 0.05 per tick until it reaches MaxPlayRate, and keeps it negative while
     * rewinding. Starting from 1.5 with ms 100, the first forward tick adds 155 to the time and
     * the first rewind tick subtracts 155. Once the speed has reached MaxPlayRate, its size and
     * sign stay as they are.
     */
    private void WindingTimerOnTimer(long ms) {
        if (Math.abs(IncreaseFactor) < oSound.MaxPlayRate) {
            IncreaseFactor = Math.abs(IncreaseFactor) + 0.05D;
            if (Common.CurrentState.equals(DNRecorderState.rsSeekBack)) {
                IncreaseFactor *= -1D;
            }
        }
        // The advance is the speed times the tick's ms value.
        Common.MyExactWaveTime.setTime(Common.MyExactWaveTime.getTime() + IncreaseFactor * ms);
        
        oSound.SoundFileStream.setWavTime(Common.MyExactWaveTime.getTime());

        // Rewinding ends only when the stream reports exactly 0. Setting the saved mode to
        // rsStopped first means RewindOFF leaves the recorder stopped, so StopAll does not run
        // RewindOFF again.
        if (oSound.SoundFileStream.getWavTime() == 0D) {
            StateBeforeWinding = DNRecorderState.rsStopped;
            RewindOFF();
            StopAll();
        }
        // Compares against the length last stored in xSoundProperty, in milliseconds.
        if (oSound.SoundFileStream.getWavTime() >= (Common.xSoundProperty.Seconds * 1000D)) {
            StateBeforeWinding = DNRecorderState.rsStopped;
            ForwardOFF();
        }
    }
}
