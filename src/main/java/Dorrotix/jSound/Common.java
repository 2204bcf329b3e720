/*
 * Static helpers for a dictation recorder: file name utilities, WAV file creation with custom
 * metadata chunks, conversion of the AAC audio in an MP4 file into PCM or GSM WAV data, a
 * voice-activation level check and dispatch of editing operations. CreateNewRecFile writes a
 * RIFF/WAVE header for PCM or GSM that ends in an empty data chunk. Convertm4a2Wav, through
 * decodeMP4, then appends audio to such a file and patches its RIFF, fact and data lengths, so the
 * header must be created first. Header values are byte-reversed because RandomAccessFile writes
 * big-endian while WAV is little-endian. Recorder state, last error and timer live in public
 * static fields shared by every caller.
 */
package Dorrotix.jSound;

import Dorrotix.jAudioCompression.GSMCoder;

import android.media.AudioManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.jaad.aac.Decoder;
import net.sourceforge.jaad.aac.SampleBuffer;
import net.sourceforge.jaad.mp4.MP4Container;
import net.sourceforge.jaad.mp4.api.AudioTrack;
import net.sourceforge.jaad.mp4.api.Frame;
import net.sourceforge.jaad.mp4.api.Movie;
import net.sourceforge.jaad.mp4.api.Track;

public class Common  {
    /**
     * Audio stream type used for playback; it defaults to the Android music stream.
     */
    public static int iPlaydevice = AudioManager.STREAM_MUSIC;
    public static jDNTimer myWavTimer;
    public static SoundReturnEnums gblLastError;
    /**
     * Detail on the last error beyond SoundReturnEnums; it is read through
     * GetFurtherErrorDescription.
     */
    protected static FurtherErrorDescription fFurtherErrorDescription = FurtherErrorDescription.NO_FURTHER_DESCRIPTION;
    public static TSoundProperty xSoundProperty;



    /**
     * Output file handle used by CreateNewRecFile; it is opened, written and closed within a
     * single call.
     */
    private static RandomAccessFile MyfileStream = null;
    public static ExaktWaveTime MyExaktWaveTime;
    /**
     * Level threshold for HaveToRecord: a block counts as speech only when its average exceeds
     * this value.
     */
    static short VoiceActivateSchwellwert;


    public enum FurtherErrorDescription {
        NO_FURTHER_DESCRIPTION,
        AUDIORECORD_INITIALISATION_FAILED
    }

    public static DNRecorderState CurrentState;
    /**
     * WAV format tags written into the fmt chunk: 1 selects 16-bit PCM and 49 selects GSM;
     * CreateNewRecFile and decodeMP4 compare their format arguments against these.
     */
    public static short PCM_WAVE_FORMAT = 1;
    public static short GSM_WAVE_FORMAT = 49;
    /**
     * Ids are powers of two, so states can be combined as bit flags; rsNoFileLoaded is 0 and
     * therefore never shows as a set flag.
     */
    public enum DNRecorderState {
        rsNoFileLoaded(0),
        rsStopped(1),
        rsPlaying(2),
        rsRecording(4),
        rsPaused(8),
        rsSeekBack(16),
        rsSeekForward(32),
        rsInsert(64);
        private final int id;
        private DNRecorderState(int id) { this.id = id; }
        public int getId() { return id; }
    }

    /**
     * Operation codes for WavFileUtils; only copy, delete and cut have a branch there.
     */
    public static final int AM_PLAYER_SOUNDPART_COPY = 0;
    public static final int AM_PLAYER_SOUNDPART_PASTE = 1;
    public static final int AM_PLAYER_SOUNDPART_DELETE = 2;
    public static final int AM_PLAYER_SOUNDPART_CUT = 3;

    /**
     * Ids equal the ordinals here, so CreateNewRecFile's use of ordinal() writes the same number
     * as getId() would.
     */
    public enum PlatformEnums {
        Unknown(0),
        iPhone(1),
        Andriod(2),
        WINPhone7(3),
        Blackberry(4),
        Symbian(5),
        Nokia(6),
        Bada(7),
        Palm(8),
        Flash(9);
        private final int id;
        private PlatformEnums(int id) { this.id = id; }
        public int getId() { return id; }
    }
    /**
     * Returns true when the file existed, whatever the boolean from delete() says; a missing file
     * or an exception such as a security error gives false.
     */
    public static boolean DeleteFileIfExists(String sFilename) {
        boolean result;
        result = false;

        try {
            {
                File ff = new File(sFilename);
                if (ff.exists()) {
                    ff.delete();
                    result = true;
                }
            }

        } catch (Exception e) {
            result = false;
        }
        return result;
    }


    /**
     * Example: ("a.txt", "wav") gives "a.wav", and "notes" has no extension and gives "notes.wav".
     * The quoted pattern anchored with $ replaces only the trailing extension, and quoting keeps
     * dots or $ in either extension literal.
     */
    public static String ChangeFileExt(String filename,String new_ext) {

        String prev_ext = getFileExtension(filename);
        if(prev_ext.equals("")) {
            return filename+"."+new_ext;
        }

        return filename.replaceFirst(Pattern.quote("." + prev_ext) + "$", Matcher.quoteReplacement("." + new_ext));
    }

    /**
     * Returns the text after the last dot, or an empty string when there is no dot or the dot is
     * the first character (".profile") or the last ("a.").
     */
    public static String getFileExtension(String fname) {
        String fileExt;
        int dotPos = fname.lastIndexOf('.');
        if (0 < dotPos && dotPos < fname.length() - 1) {
            fileExt = fname.substring(dotPos+1);
        } else {
            fileExt = "";
        }
        return fileExt;
    }

    /**
     * A Format equal to GSM_WAVE_FORMAT GSM-encodes the audio; any other value appends raw PCM.
     * Any exception from decoding or file access becomes false, and the output may then hold a
     * partial append.
     */
    public static boolean Convertm4a2Wav(String str_input, String str_output, int Format) {
        boolean bln_result = true;
        bln_result = false;

        try {
            bln_result = decodeMP4(str_input, str_output, Format);

        } catch (Exception e2) {
            bln_result = false;
        }


        return bln_result;
    }

    /**
     * Appends the first AAC track of inFile to the end of outFile. outFile must already end in a
     * data chunk header such as CreateNewRecFile writes, because the finally block treats the four
     * bytes before the original end as the data size field. Returns false without opening outFile
     * when there is no AAC track.
     */
    private  static boolean decodeMP4(String inFile, String outFile,
                                      int Format) throws Exception {

        boolean bln_rc = true;
        bln_rc = false;

        RandomAccessFile out = null;
        GSMCoder EncodeFunction = null;
        int iRestBytes, iCount;
        int iFilePointer = 0;
        int iDataLenPointer = 0;
        byte[] bytePCMRestBuffer =null;
        RandomAccessFile inRaf = null;
        try {
            // read Mp4 Audio content
            if (Format == GSM_WAVE_FORMAT) {
                EncodeFunction = new GSMCoder();
                // Staging buffer of two encoder blocks, so new PCM can always be added while up to
                // one block is left over.
                bytePCMRestBuffer = new byte[EncodeFunction.KStreamBufferOutSize * 2];
            }
            inRaf = new RandomAccessFile(inFile,
                    "r");
            MP4Container mp4 = new MP4Container(inRaf);
            Movie movie = mp4.getMovie();
            // Only AAC tracks are requested and only the first one is decoded.
            List<Track> tracks = movie.getTracks(AudioTrack.AudioCodec.AAC);  // wir brauchen nur aacAudio
            if (tracks.isEmpty()) return bln_rc ;
            AudioTrack audioTrack = (AudioTrack) tracks.get(0);

            File outF = new File(outFile);
            // "rws" makes every write, content and metadata, go to the device synchronously.
            out = new RandomAccessFile(outF, "rws");
            out.seek(outF.length());
            // Original length, remembered so the data size field can be found after appending.
            iFilePointer =(int) outF.length() ;

            Decoder aacDecoder = new Decoder(audioTrack.getDecoderSpecificInfo());
            iRestBytes =0;
            iDataLenPointer = 0;
            SampleBuffer audioBuffer = new SampleBuffer();
            // Little-endian PCM, as WAV data requires.
            audioBuffer.setBigEndian(false);
            while (audioTrack.hasMoreFrames()) {
                Frame frame = audioTrack.readNextFrame();
                aacDecoder.decodeFrame(frame.getData(), audioBuffer);
                byte[] data = audioBuffer.getData();

                if (EncodeFunction == null) {
                    // Decoded PCM is appended unchanged and counted toward the data chunk size.
                    out.write(data, 0, data.length);
                    iDataLenPointer += data.length;
                } else {
                    int iDataOffset = 0;
                    // Example with block size K and an empty buffer: a 3K-byte frame first copies
                    // 2K bytes, the inner loop encodes two blocks leaving 0, then the last K bytes
                    // are copied and encoded. Fewer than K bytes left when the frames run out stay
                    // in the buffer and are not written.
                    while (iDataOffset < data.length) {
                        int iChunk = Math.min(data.length - iDataOffset, bytePCMRestBuffer.length - iRestBytes);
                        System.arraycopy(data,iDataOffset,bytePCMRestBuffer,iRestBytes,iChunk);
                        iDataOffset += iChunk;
                        iRestBytes += iChunk;
                        while (iRestBytes >= EncodeFunction.KStreamBufferOutSize) {
                            System.arraycopy(bytePCMRestBuffer,0, EncodeFunction.BufferPCMIn,0,EncodeFunction.KStreamBufferOutSize);
                            // The output buffer is cleared before each encode; DoEncode returns
                            // how many of its bytes to write.
                            Arrays.fill(EncodeFunction.BufferGSMIn, (byte) 0);
                            iCount = EncodeFunction.DoEncode(EncodeFunction.KStreamBufferOutSize);
                            out.write(EncodeFunction.BufferGSMIn, 0, iCount);
                            iDataLenPointer += iCount;

                            // Moves the second block to the front; since at most 2K bytes are
                            // held, this keeps every leftover byte.
                            System.arraycopy(bytePCMRestBuffer,EncodeFunction.KStreamBufferOutSize,bytePCMRestBuffer,0, EncodeFunction.KStreamBufferOutSize);
                            iRestBytes -= EncodeFunction.KStreamBufferOutSize;
                        }
                    }
                }
            }
        }finally {
            // Runs on success and on exceptions, so the lengths match whatever was written before
            // an exception propagates.
            if (inRaf != null) inRaf.close();
            // patch the RIFF and data lengths and close the output, also on error
            if (out != null) {
                out.seek(4);
                // The RIFF size is the file length minus the 8 bytes of the RIFF id and size
                // field.
                out.writeInt(Integer.reverseBytes((int) out.length() - 8));
                if (EncodeFunction != null) {
                    // Offset 48 is where CreateNewRecFile's GSM header puts NumberOfSamples, given
                    // four-byte markers.
                    out.seek(48);
                    // Sample count derived from the encoded bytes at 320 samples per 65-byte
                    // block, computed in long: 650 bytes give 3200.
                    out.writeInt(Integer.reverseBytes((int) ((iDataLenPointer * 320L) / 65)));
                    EncodeFunction.Dispose();
                    EncodeFunction=null;
                }

                // The data size sits in the last four bytes the file had before appending; it is
                // set to the number of bytes this call appended.
                out.seek(iFilePointer - 4);
                out.writeInt(Integer.reverseBytes(iDataLenPointer));
                out.close();
            }
        }
        bln_rc = true;
        return bln_rc;
    }

    ;

    /**
     * Runs the operation on sSoundFile through SoundfileOperations and disposes that object in the
     * finally block. A code without a branch, including AM_PLAYER_SOUNDPART_PASTE, does nothing,
     * and the result is true unless an exception propagates.
     */
    public static boolean WavFileUtils(int wOperation, AudioMain sSoundFile) {
        boolean Result;

        Result = true;
        SoundfileOperations AMSoundfileOperations = null;



        try {

            AMSoundfileOperations = new SoundfileOperations(sSoundFile);

            {
                if (wOperation == AM_PLAYER_SOUNDPART_COPY) {
                    AMSoundfileOperations.Copy();
                } else if (wOperation == AM_PLAYER_SOUNDPART_DELETE) {
                    AMSoundfileOperations.Delete();
                } else if (wOperation == AM_PLAYER_SOUNDPART_CUT) {
                    AMSoundfileOperations.Cut();
                }
            }
        } finally {
            AMSoundfileOperations.Dispose();
        }
        return Result;
    }

    /**
     * Returns iLength copies of cFillWith, or an empty string when iLength is zero or negative.
     */
    public static String FillString(char cFillWith, int iLength) {
        String myTempstr = "";
        while (myTempstr.length() < iLength) myTempstr = myTempstr + cFillWith;
        ;
        return myTempstr;
    }

    /**
     * Deletes sFilename, then writes a complete WAV header for PCM_WAVE_FORMAT or GSM_WAVE_FORMAT
     * ending in a data chunk of size 0, ready for decodeMP4 to append to. Any other format returns
     * false after the old file has already been deleted. On an exception the stream is closed and
     * false is returned, leaving a partly written file.
     */
    public static boolean CreateNewRecFile(String sFilename, int iSampleRate, short PCMWave_Format) {
        final PCMHeader myPCMHeader;
        GSMHeader myGSMHeader;
        boolean Result;
        Result = false;
        try {
            {
                DeleteFileIfExists(sFilename);
                Result = false;
                if (PCMWave_Format == PCM_WAVE_FORMAT) {
                    myPCMHeader = new PCMHeader();
                    MyfileStream = new RandomAccessFile(sFilename, "rws");
                    MyfileStream.writeBytes(myPCMHeader.MarkerRIFF);
                    // The RIFF size comes from the header object; decodeMP4 rewrites it once audio
                    // is appended.
                    MyfileStream.writeInt(Integer.reverseBytes(myPCMHeader.BytesFollowing));
                    MyfileStream.writeBytes(myPCMHeader.MarkerWAVE);
                    MyfileStream.writeBytes(myPCMHeader.Markerfmt);
                    MyfileStream.writeInt(Integer.reverseBytes(myPCMHeader.lChunksize));
                    MyfileStream.writeShort(Short.reverseBytes(PCM_WAVE_FORMAT)); //lFormatTag
                    MyfileStream.writeShort(Short.reverseBytes(myPCMHeader.Channels));//nChannels
                    MyfileStream.writeInt(Integer.reverseBytes(iSampleRate));//lSamplesPerSec
                    // Two bytes per sample frame: 8000 Hz gives 16000 bytes per second, matching
                    // block align 2.
                    MyfileStream.writeInt(Integer.reverseBytes(iSampleRate * 2));//lAvgBytesPerSec
                    MyfileStream.writeShort(Short.reverseBytes((short) 2));//nBlockAlign

                    MyfileStream.writeShort(Short.reverseBytes((short) 16));//lBitsPerSample

                    // Additional header tags

                    MyfileStream.writeBytes(myPCMHeader.LanguageMarker);
                    // Each text field here follows one pattern: write the size, note the position,
                    // write the text, then seek to the position plus the size. The field thus
                    // spans exactly the declared width whatever text was written, and the next
                    // marker starts at a fixed offset.
                    MyfileStream.writeInt(Integer.reverseBytes(8));
                    int iVal = (int) MyfileStream.getFilePointer();
                    MyfileStream.writeBytes("");
                    MyfileStream.seek(iVal + 8);


                    MyfileStream.writeBytes(myPCMHeader.AutorMarker);
                    MyfileStream.writeInt(Integer.reverseBytes(16));
                    iVal = (int) MyfileStream.getFilePointer();
                    MyfileStream.writeBytes("");
                    MyfileStream.seek(iVal + 16);


                    MyfileStream.writeBytes(myPCMHeader.DeviceIDMarker);
                    MyfileStream.writeInt(Integer.reverseBytes(8));
                    iVal = (int) MyfileStream.getFilePointer();
                    MyfileStream.writeBytes("");
                    MyfileStream.seek(iVal + 8);

                    MyfileStream.writeBytes(myPCMHeader.DeviceNameMarker);
                    MyfileStream.writeInt(Integer.reverseBytes(16));
                    iVal = (int) MyfileStream.getFilePointer();
                    MyfileStream.writeBytes("");
                    MyfileStream.seek(iVal + 16);




                    // Markierungspunkte

                    MyfileStream.writeBytes(myPCMHeader.CoorMarker);
                    MyfileStream.writeInt(Integer.reverseBytes(16));
                    // Two zero doubles, byte-reversed into little-endian like every other value.
                    MyfileStream.writeDouble(DoubleReverseBytes(0));
                    MyfileStream.writeDouble(DoubleReverseBytes(0));

                    // apidPriorityMarker
                    MyfileStream.writeBytes(myPCMHeader.PrioMarker);
                    MyfileStream.writeInt(Integer.reverseBytes(4)); // Datagröße
                    MyfileStream.writeInt(Integer.reverseBytes(0)); // Wert

                    // apidLabelMarker Text

                    MyfileStream.writeBytes(myPCMHeader.LabelMarker);
                    MyfileStream.writeInt(Integer.reverseBytes(50));
                    iVal = (int) MyfileStream.getFilePointer();
                    MyfileStream.writeBytes("");
                    MyfileStream.seek(iVal + 50);

                    // Partner
                    MyfileStream.writeBytes(myPCMHeader.PidsMarker);
                    MyfileStream.writeInt(Integer.reverseBytes(4)); // Datagröße
                    // Platform code; the ordinal of Andriod is 2.
                    MyfileStream.writeInt(Integer.reverseBytes((int)PlatformEnums.Andriod.ordinal()));




                    MyfileStream.writeBytes(myPCMHeader.TimeMarker);
                    MyfileStream.writeInt(Integer.reverseBytes(20));//originale Diktierzeit
                    iVal = (int) MyfileStream.getFilePointer();
                    // The pattern yyyy.MM.dd HH:mm:ss yields 19 characters in the 20-byte field.
                    MyfileStream.writeBytes(getNewDictationTime());
                    MyfileStream.seek(iVal + 20);

                    MyfileStream.writeBytes(myPCMHeader.GuidMarker);
                    MyfileStream.writeInt(Integer.reverseBytes(38));
                    iVal = (int) MyfileStream.getFilePointer();
                    // "{" plus a 36-character UUID plus "}" fills the 38 bytes exactly.
                    MyfileStream.writeBytes(getNewDictationID());//Diktieridentifikation
                    MyfileStream.seek(iVal + 38);

                    MyfileStream.writeBytes(myPCMHeader.AktenMarker);
                    MyfileStream.writeInt(Integer.reverseBytes(20));//AktenNummer
                    iVal = (int) MyfileStream.getFilePointer();
                    MyfileStream.writeBytes("");
                    MyfileStream.seek(iVal + 20);

                    MyfileStream.writeBytes(myPCMHeader.DataMarker);
                    // Empty data chunk; decodeMP4 later writes the real size into these four
                    // bytes, which are the last bytes of the file.
                    MyfileStream.writeInt(Integer.reverseBytes(0));
                    MyfileStream.close();


                } else {
                    //GSM-WAVE

                    if (PCMWave_Format == GSM_WAVE_FORMAT) {
                        myGSMHeader = new GSMHeader();
                        MyfileStream = new RandomAccessFile(sFilename, "rws");
                        MyfileStream.writeBytes(myGSMHeader.MarkerRIFF);
                        MyfileStream.writeInt(Integer.reverseBytes(myGSMHeader.BytesFollowing));
                        MyfileStream.writeBytes(myGSMHeader.MarkerWAVE);
                        MyfileStream.writeBytes(myGSMHeader.Markerfmt);
                        MyfileStream.writeInt(Integer.reverseBytes(myGSMHeader.lChunksize));//Länge restliche Header!
                        MyfileStream.writeShort(Short.reverseBytes(GSM_WAVE_FORMAT));//lFormatTag !!!!
                        MyfileStream.writeShort(Short.reverseBytes(myGSMHeader.Channels));//nChannels !!!!!

                        MyfileStream.writeInt(Integer.reverseBytes(iSampleRate));//lSamplesPerSec !!!
                        // 8000 Hz gives 1625 bytes per second, which is 25 blocks of 65 bytes; at
                        // 320 samples per block that makes 8000 samples, matching the rate.
                        MyfileStream.writeInt(Integer.reverseBytes((int) (iSampleRate * 0.203125)));//lAvgBytesPerSec
                        MyfileStream.writeShort(Short.reverseBytes((short) 65));//nBlockAlign
                        MyfileStream.writeShort(Short.reverseBytes((short) 0));//lBitsPerSample nul bij gsm
                        // Extra fmt bytes, then the fact chunk, whose sample count decodeMP4
                        // patches at offset 48.
                        MyfileStream.writeShort(Short.reverseBytes(myGSMHeader.cbsize));//CbSize
                        MyfileStream.writeShort(Short.reverseBytes(myGSMHeader.cdValue));//cdvalue
                        MyfileStream.writeBytes(myGSMHeader.FactStr);
                        MyfileStream.writeInt(Integer.reverseBytes(myGSMHeader.FactLength));
                        MyfileStream.writeInt(Integer.reverseBytes(myGSMHeader.NumberOfSamples));


                        // Additional header tags

                        MyfileStream.writeBytes(myGSMHeader.LanguageMarker);
                        MyfileStream.writeInt(Integer.reverseBytes(8));
                        int iVal = (int) MyfileStream.getFilePointer();
                        MyfileStream.writeBytes("");
                        MyfileStream.seek(iVal + 8);
                        MyfileStream.writeBytes(myGSMHeader.AutorMarker);
                        MyfileStream.writeInt(Integer.reverseBytes(16));
                        iVal = (int) MyfileStream.getFilePointer();
                        MyfileStream.writeBytes("");
                        MyfileStream.seek(iVal + 16);

                        MyfileStream.writeBytes(myGSMHeader.DeviceIDMarker);
                        MyfileStream.writeInt(Integer.reverseBytes(8));
                        iVal = (int) MyfileStream.getFilePointer();
                        MyfileStream.writeBytes("");
                        MyfileStream.seek(iVal + 8);

                        MyfileStream.writeBytes(myGSMHeader.DeviceNameMarker);
                        MyfileStream.writeInt(Integer.reverseBytes(16));
                        iVal = (int) MyfileStream.getFilePointer();
                        MyfileStream.writeBytes("");
                        MyfileStream.seek(iVal + 16);

                        // Markierungspunkte

                        MyfileStream.writeBytes(myGSMHeader.CoorMarker);
                        MyfileStream.writeInt(Integer.reverseBytes(16));
                        MyfileStream.writeDouble(DoubleReverseBytes(0));
                        MyfileStream.writeDouble(DoubleReverseBytes(0));
                        // apidPriorityMarker
                        MyfileStream.writeBytes(myGSMHeader.PrioMarker);
                        MyfileStream.writeInt(Integer.reverseBytes(4)); // Datagröße

                        MyfileStream.writeInt(Integer.reverseBytes(0)); // Wert


                        // apidLabelMarker Text

                        MyfileStream.writeBytes(myGSMHeader.LabelMarker);
                        MyfileStream.writeInt(Integer.reverseBytes(50));
                        iVal = (int) MyfileStream.getFilePointer();
                        MyfileStream.writeBytes("");
                        MyfileStream.seek(iVal + 50);

// Partner
                        MyfileStream.writeBytes(myGSMHeader.PidsMarker);
                        MyfileStream.writeInt(Integer.reverseBytes(4)); // Datagröße
                        MyfileStream.writeInt(Integer.reverseBytes((int)PlatformEnums.Andriod.ordinal()));


                        MyfileStream.writeBytes(myGSMHeader.TimeMarker);
                        MyfileStream.writeInt(Integer.reverseBytes(20));

                        iVal = (int) MyfileStream.getFilePointer();
                        MyfileStream.writeBytes(getNewDictationTime());
                        MyfileStream.seek(iVal + 20);

                        MyfileStream.writeBytes(myGSMHeader.GuidMarker);
                        MyfileStream.writeInt(Integer.reverseBytes(38));
                        iVal = (int) MyfileStream.getFilePointer();
                        MyfileStream.writeBytes(getNewDictationID());
                        MyfileStream.seek(iVal + 38);
                        MyfileStream.writeBytes(myGSMHeader.AktenMarker);
                        MyfileStream.writeInt(Integer.reverseBytes(20));
                        iVal = (int) MyfileStream.getFilePointer();
                        MyfileStream.writeBytes("");
                        MyfileStream.seek(iVal + 20);
                        MyfileStream.writeBytes(myGSMHeader.DataMarker);
                        MyfileStream.writeInt(Integer.reverseBytes(0));


                        MyfileStream.close();


                    } else {
                        // Unsupported format: the old file is gone and nothing is created.
                        return false;
                    }

                }
                Result = true;
            }
        } catch (Exception e2) {
            try {
                // Closes the stream if the exception came after it was opened; any error on close
                // is ignored.
                if (MyfileStream != null) MyfileStream.close();
            } catch (Exception e3) {
            }
            Result = false;
        }
        return Result;
    }

    ;

    public static FurtherErrorDescription GetFurtherErrorDescription() {
        return fFurtherErrorDescription;
    }

    /**
     * Reinterprets the double's bits with their byte order reversed, so the big-endian writeDouble
     * emits little-endian bytes; 0 comes back unchanged.
     */
    public static double DoubleReverseBytes(double d) {
        return Double.longBitsToDouble(java.lang.Long.reverseBytes(Double.doubleToRawLongBits(d)));
    }

    /**
     * Current local device time, 19 characters long.
     */
    private static String getNewDictationTime() {
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        return (String) sdf.format(dt);
    }

    /**
     * Random UUID in braces, 38 characters long.
     */
    private static String getNewDictationID() {
        UUID uuid = UUID.randomUUID();
        return "{"+uuid+"}";
    }

    /**
     * Index of the last '/' or '\', whichever comes later, or -1 when neither occurs.
     */
    public static int GetLastSlashPosition(String sTemp) {

        int i1, i2, iResult;

        i1 = sTemp.lastIndexOf("/");
        i2 = sTemp.lastIndexOf("\\");

        if (i1 > i2) iResult = i1;
        else iResult = i2;


        return iResult;
    }
    /**
     * Only '/' is checked, so a path ending in a backslash still gets '/' appended. An empty
     * string is returned unchanged because -1 equals its length minus 1.
     */
    public static String AddDirSeperator(String sDirectory) {
        if (sDirectory.lastIndexOf('/')!= sDirectory.length() - 1)
            return sDirectory + '/';
        else
            return sDirectory;
    }
    /**
     * Text after the last separator: dir/sub\f.wav gives f.wav, and a name without separators is
     * returned whole.
     */
    public static String  ExtractFileName(String sTemp) {

        String sResult;
        int  azPos;
        azPos = GetLastSlashPosition(sTemp);
        sResult = sTemp.substring(azPos + 1);



        return sResult;
    }
    /**
     * Cuts at the last dot and appends NewExtension without adding a dot, so pass ".wav". fName
     * must contain a dot, otherwise substring throws StringIndexOutOfBoundsException.
     */
    public static  String  ChangeFileExtension( String fName, String NewExtension) {
        String sResult;
        String mystring = fName;

        sResult = mystring.substring(0,mystring.lastIndexOf("."));

        sResult += NewExtension;

        return sResult;


    }
    /**
     * Everything up to and including the last separator: dir/f.wav gives dir/, and a name without
     * a separator gives an empty string.
     */
    public static String  ExtractFilePath(String sTemp) {
        String sResult;
        int azPos;

        azPos = GetLastSlashPosition(sTemp);
        sResult = sTemp.substring(0, azPos+1);

        return sResult;
    }
    /**
     * Returns true as soon as one block's average absolute level exceeds VoiceActivateSchwellwert.
     * iLength must be at least 10 so that AverTime is not zero, and it must be even so that every
     * byte pair lies inside bData16.
     */
    public static boolean HaveToRecord( byte[] bData16, int iLength) {
        int AverTime = iLength / 10;
        boolean boolResult = false;
        int index;
        long iAverage = 0;

        // 16-bit little-endian samples; averaged per block of AverTime bytes
        for (index = 0; index < iLength; index++) {
            // index is advanced again inside the expression, so each iteration consumes one
            // sample: the signed high byte times 256 plus the unsigned low byte, so bytes 0x34,
            // 0x12 give 4660.
            short ShortData16 = (short) ((bData16[index] & 0xFF) + (short) (bData16[++index]) * 256);
            iAverage += (Math.abs(ShortData16 + 1));
            // With iLength 1000, AverTime is 100 and checks fall at index 1, 101, 201 and so on.
            // The first check covers one sample and later ones cover 50 samples, each sum divided
            // by 100.
            if (index % AverTime == 1) {
                if (iAverage / AverTime > VoiceActivateSchwellwert) {
                    boolResult = true;
                    break;
                }
                // The sum is reset after a quiet block, so each block is judged on its own.
                iAverage = 0;
            }
        }

        return boolResult;
    }



    public enum SoundReturnEnums {
        ERR_NO_ERROR,
        ERR_CANT_OPEN_SOUNDFILE,
        ERR_CANT_PLAY_SOUNDFILE,
        ERR_NO_FILE_OPENED,
        ERR_CANT_RECORDING,
        ERR_CANT_INSERTING,
        ERR_UNKNOWN_ERROR,
        ERR_CANT_FORCE_FILEOPERATION,
        ERR_SOUNDFILE_OBJECT
        ;
    }

    public static String ClipFileName;
    public static String TempFileName;
    public static String RAWFileName;

}
