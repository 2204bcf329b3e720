/*
 * Static helpers and shared state for the recorder: enums for formats, errors, platforms and
 * states, path and extension string utilities, a voice-level test on 16-bit little-endian buffers,
 * and creation of an empty recording file. CreateNewRecFile deletes any old file and writes a PCM
 * or GSM RIFF/WAVE header, with each number byte-reversed to little-endian. It then passes the
 * open stream to writeCustomHeaderFields, which appends extra chunks and an empty data chunk and
 * closes the stream. The public static fields are mutable state that any class can read or change.
 */
package de.dorrotix.jSound;

import android.media.AudioManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Common
{
	//#region "Constants"
	
	public static final short PCM_WAVE_FORMAT = 1;
	public static final short GSM_WAVE_FORMAT = 49;

	private static final int AM_PLAYER_SOUNDPART_COPY = 0, AM_PLAYER_SOUNDPART_CUT = 3;
	public static final int AM_PLAYER_SOUNDPART_PASTE = 1, AM_PLAYER_SOUNDPART_DELETE = 2;
	
	//#endregion
	//#region "Enums"
	
	public enum SoundReturnEnums
	{
		ERR_NO_ERROR,
		ERR_CANT_OPEN_SOUNDFILE,
		ERR_CANT_PLAY_SOUNDFILE,
		ERR_NO_FILE_OPENED,
		ERR_CANT_RECORDING,
		ERR_CANT_INSERTING,
		ERR_UNKNOWN_ERROR,
		ERR_CANT_FORCE_FILEOPERATION,
		ERR_SOUNDFILE_OBJECT
	}
	
	public enum FurtherErrorDescription
	{
		NO_FURTHER_DESCRIPTION,
		AUDIORECORD_INITIALISATION_FAILED
	}
	
	public enum PlatformEnums
	{
		Unknown(0),
		iPhone(1),
		Andriod(2),
		WINPhone7(3),
		Blackberry(4),
		Symbian(5),
		Nokia(6),
		Bada(7),
		Palm(8),
		Flash(9),
		Windows(10);
	
		private final int id;
	
	    PlatformEnums(int id)
	    {
	        this.id = id;
	    }
	
	    public int getId()
	    {
	        return id;
	    }
	}
	
	//#endregion
	//#region "globale Variablen"
	
	public static DNRecorderState CurrentState;
	static FurtherErrorDescription fFurtherErrorDescription = FurtherErrorDescription.NO_FURTHER_DESCRIPTION;
	public static SoundReturnEnums gblLastError;
	public static TSoundProperty xSoundProperty;
	public static jDNTimer myWavTimer;
	public static ExactWaveTime MyExactWaveTime;
	public static String RAWFileName, ClipFileName, TempFileName;
	public static int iPlaydevice = AudioManager.STREAM_MUSIC;
	/**
	 * HaveToRecord treats a block as voice only when its average level is strictly above this; it
	 * is zero until set.
	 */
	static short VoiceActivateSchwellwert;
	
	//#endregion
	//#region "Methoden"
	public static boolean DeleteFileIfExists(String xFullFilePathName)
	{
		// True only when the file was found and delete() was called; a missing file or any
		// exception, such as one from a null path, gives false.
		boolean bResult = false;
		try
		{
			File xFileRef = new File(xFullFilePathName);
			if(xFileRef.exists())
			{
				xFileRef.delete();
				bResult = true;
			}
		}
		catch(Exception ignored) {}
		
		return bResult;
	}
	
	public static String ChangeFileExt(String xFileName, String xNewExt)
	{
		String result;
		String FileExt = getFileExtension(xFileName);
		
		// No extension was found, so the new one is appended: "rec" with "gsm" gives "rec.gsm",
		// and ".wav", whose dot is at index 0, gives ".wav.gsm".
		if(FileExt.equals(""))
		{
			result = xFileName + "." + xNewExt;
		}
		else
		{
			// Pattern.quote and the $ anchor replace only the final extension, so "a.wav.wav"
			// becomes "a.wav.gsm"; quoteReplacement keeps '$' or '\' in the new extension literal.
			result = xFileName.replaceFirst(Pattern.quote("." + FileExt) + "$", Matcher.quoteReplacement("." + xNewExt));
		}
		
		return result;
	}
	
	private static String getFileExtension(String xFileName)
	{
		String extension = "";
	    int i = xFileName.lastIndexOf('.');
	    if (i > 0 &&  i < xFileName.length() - 1)
	    {
	        extension = xFileName.substring(i + 1);
	    }
	    
	    return extension;
	}
	
	public static boolean WavFileUtils(int FuncCode, AudioMain xSoundRef)
	{
		SoundFileOperations oSFO = null;
		try
		{
			oSFO = new SoundFileOperations(xSoundRef);
			switch(FuncCode)
			{
				case AM_PLAYER_SOUNDPART_COPY:
					oSFO.Copy();
					break;
				case AM_PLAYER_SOUNDPART_PASTE:
					break;
				case AM_PLAYER_SOUNDPART_DELETE:
					oSFO.Delete();
					break;
				case AM_PLAYER_SOUNDPART_CUT:
					oSFO.Cut();
					break;
			}
		}
		finally
		{
			// Dispose runs even when an operation throws; the exception still reaches the caller,
			// so true means only that none was thrown.
			if(oSFO != null)
			{
				oSFO.Dispose();
			}
		}
		
		return true;
	}
	
	/**
	 * für Buffereingabe, wichtig wegen BigEndian/LittleEndian-Problemen
	 */
	public static double DoubleReverseBytes(double d)
	{
        // writeDouble emits big-endian bytes, so reversing the raw bits first puts the value on
        // disk in little-endian order.
        return Double.longBitsToDouble(Long.reverseBytes(Double.doubleToRawLongBits(d)));
	}
	
	public static boolean CreateNewRecFile(String mFileName, int DWSamplesPerSec, short dwFormatTag)
	{
		boolean bResult = false;
		RandomAccessFile mFileStream = null;
		
		try
		{
			//Erst einmal vorsorglich die Datei löschen
			DeleteFileIfExists(mFileName);
			WaveHeader oHeaderRef;
			// Any other tag leaves no header, so the method returns false without creating a file;
			// an existing file of that name has already been deleted by then.
			switch(dwFormatTag)
			{
				case PCM_WAVE_FORMAT:
					oHeaderRef = new PCMHeader();
					break;
				case GSM_WAVE_FORMAT:
					oHeaderRef = new GSMHeader();
					break;
				default:
					oHeaderRef = null;
					break;
			}
			if(oHeaderRef != null)
			{
				mFileStream = new RandomAccessFile(mFileName, "rws");
				String MarkerRIFF, MarkerWAVE, Markerfmt;
				int BytesFollowing, lChunkSize, NumberOfSamples, BytesPerSecond;
				short Channels, BytesPerSample, BitsPerSample, FormatTag;
				short cbSize, cdValue;
				String FactStr;
				int FactLength;
				
				if(oHeaderRef instanceof PCMHeader)
				{
					PCMHeader oHeaderR = (PCMHeader)oHeaderRef;
					MarkerRIFF = oHeaderR.MarkerRIFF;
					BytesFollowing = oHeaderR.BytesFollowing;
					MarkerWAVE = oHeaderR.MarkerWAVE;
					Markerfmt = oHeaderR.Markerfmt;
					lChunkSize = oHeaderR.lChunkSize;
					FormatTag = PCM_WAVE_FORMAT;
					Channels = oHeaderR.Channels;
				}
				else
				{
					GSMHeader oHeaderR = (GSMHeader)oHeaderRef;
					MarkerRIFF = oHeaderR.MarkerRIFF;
					BytesFollowing = oHeaderR.BytesFollowing;
					MarkerWAVE = oHeaderR.MarkerWAVE;
					Markerfmt = oHeaderR.Markerfmt;
					lChunkSize = oHeaderR.lChunkSize;
					FormatTag = GSM_WAVE_FORMAT;
					Channels = oHeaderR.Channels;
				}
				mFileStream.writeBytes(MarkerRIFF);
				// RandomAccessFile writes numbers big-endian, so each one is byte-reversed to give
				// RIFF's little-endian layout; writeBytes keeps only the low byte of each char.
				mFileStream.writeInt(Integer.reverseBytes(BytesFollowing));
				mFileStream.writeBytes(MarkerWAVE);
				mFileStream.writeBytes(Markerfmt);
				mFileStream.writeInt(Integer.reverseBytes(lChunkSize));
				mFileStream.writeShort(Short.reverseBytes(FormatTag));
				mFileStream.writeShort(Short.reverseBytes(Channels));
				//Sampling-Frequenz
				mFileStream.writeInt(Integer.reverseBytes(DWSamplesPerSec));
				if(dwFormatTag == PCM_WAVE_FORMAT)
				{
					// 16-bit samples: 8000 Hz gives 16000 bytes per second with 2-byte blocks.
					BytesPerSecond = DWSamplesPerSec * 2;
					BytesPerSample = 2;
					BitsPerSample = 16;
				}
				else
				{
					//GSM: 65 Bytes je 320 Samples
					BytesPerSecond = (int)(DWSamplesPerSec * 0.203125);
					// 0.203125 is 65/320, so 8000 Hz gives 1625 bytes per second; the cast drops
					// any fraction.
					BytesPerSample = 65;
					BitsPerSample = 0;
				}
				mFileStream.writeInt(Integer.reverseBytes(BytesPerSecond));
				mFileStream.writeShort(Short.reverseBytes(BytesPerSample));
				mFileStream.writeShort(Short.reverseBytes(BitsPerSample));
				if(dwFormatTag == GSM_WAVE_FORMAT)
				{
					// The two extension shorts bring the fmt body to lChunkSize's 20 bytes, and a
					// fact chunk then carries the header object's NumberOfSamples.
					FactStr = ((GSMHeader)oHeaderRef).FactStr;
					cbSize = ((GSMHeader)oHeaderRef).cbSize;
					cdValue = ((GSMHeader)oHeaderRef).cdValue;
					FactLength = ((GSMHeader)oHeaderRef).FactLength;
					NumberOfSamples = ((GSMHeader)oHeaderRef).NumberOfSamples;
					mFileStream.writeShort(Short.reverseBytes(cbSize));
					mFileStream.writeShort(Short.reverseBytes(cdValue));
					mFileStream.writeBytes(FactStr);
					mFileStream.writeInt(Integer.reverseBytes(FactLength));
					mFileStream.writeInt(Integer.reverseBytes(NumberOfSamples));
				}
				
				// writeCustomHeaderFields closes the stream on success, so nothing may write to it
				// afterwards.
				writeCustomHeaderFields(oHeaderRef, mFileStream);
				bResult = true;
			}
			else
			{
				bResult = false;
			}
		}
		catch(Exception ExceptionHandler)
		{
			bResult = false;
			if(mFileStream != null)
			{
				try { mFileStream.close(); } catch(IOException ignored) {}
			}
		}
		
		return bResult;
	}
	
	private static void writeCustomHeaderFields(WaveHeader oHeaderRef, RandomAccessFile mFileStream) throws IOException
	{
		// Each extra chunk is a four-character tag, a little-endian length and a body of that many
		// bytes; reserved bodies are skipped by seek, and the file grows to cover them when the
		// next tag is written.
		mFileStream.writeBytes("lang");
		mFileStream.writeInt(Integer.reverseBytes(8));
		
		int inew = (int)mFileStream.getFilePointer();
		mFileStream.writeBytes("");
		
		mFileStream.seek(inew + 8);
		
		mFileStream.writeBytes("auto");
		mFileStream.writeInt(Integer.reverseBytes(16));
		
		inew = (int)mFileStream.getFilePointer();
		mFileStream.writeBytes("");
		
		mFileStream.seek(inew + 16);
		
		mFileStream.writeBytes("dvid");
		mFileStream.writeInt(Integer.reverseBytes(8));
		
		inew = (int)mFileStream.getFilePointer();
		mFileStream.writeBytes("");
		
		mFileStream.seek(inew + 8);
		
		mFileStream.writeBytes("dvna");
		mFileStream.writeInt(Integer.reverseBytes(16));
		
		inew = (int)mFileStream.getFilePointer();
		mFileStream.writeBytes("");
		
		mFileStream.seek(inew + 16);
		
		mFileStream.writeBytes("coor");
		mFileStream.writeInt(Integer.reverseBytes(16));
		mFileStream.writeDouble(Common.DoubleReverseBytes(0.0));
		mFileStream.writeDouble(Common.DoubleReverseBytes(0.0));
		
		mFileStream.writeBytes("prio");
		mFileStream.writeInt(Integer.reverseBytes(4));
		mFileStream.writeInt(Integer.reverseBytes(0));
		
		mFileStream.writeBytes("labl");
		mFileStream.writeInt(Integer.reverseBytes(50));
		
		inew = (int)mFileStream.getFilePointer();
		mFileStream.writeBytes("");
		
		mFileStream.seek(inew + 50);
		
		mFileStream.writeBytes("pids");
		mFileStream.writeInt(Integer.reverseBytes(4));
		mFileStream.writeInt(Integer.reverseBytes(PlatformEnums.Andriod.ordinal()));
		
		mFileStream.writeBytes("time");
		mFileStream.writeInt(Integer.reverseBytes(20));
		inew = (int)mFileStream.getFilePointer();
		// The date pattern yields 19 characters, so the seek skips the last of the 20 reserved
		// bytes.
		mFileStream.writeBytes(getNewDictationTime());
		mFileStream.seek(inew + 20);
		mFileStream.writeBytes("guid");
		mFileStream.writeInt(Integer.reverseBytes(38));
		inew = (int)mFileStream.getFilePointer();
		// "{", a 36-character UUID and "}" make exactly the 38 bytes reserved.
		mFileStream.writeBytes(getNewDictationID());
		mFileStream.seek(inew + 38);
		mFileStream.writeBytes("akte");
		mFileStream.writeInt(Integer.reverseBytes(20));
		inew = (int)mFileStream.getFilePointer();
		mFileStream.writeBytes("");
		
		mFileStream.seek(inew + 20);
		mFileStream.writeBytes("data");
		mFileStream.writeInt(Integer.reverseBytes(0));
		
		mFileStream.close();
	}
	
	public static FurtherErrorDescription GetFurtherErrorDescription()
	{
		return fFurtherErrorDescription;
	}
	
	private static String getNewDictationID()
	{
		return "{" + UUID.randomUUID() + "}";
	}
	
	private static String getNewDictationTime()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.GERMANY);
		
		return sdf.format(new Date());
	}
	
	private static int GetLastSlashPosition(String sFilePath)
	{
		int iNormalSlash = sFilePath.lastIndexOf("/");
		int iInvertedSlash = sFilePath.lastIndexOf("\\");
		
		// Whichever of '/' or '\' comes later wins, or -1 if neither occurs: for dir\sub/a.wav
		// that is index 7, so ExtractFileName gives "a.wav" and ExtractFilePath gives "dir\sub/".
		return (iNormalSlash > iInvertedSlash) ? iNormalSlash : iInvertedSlash;
	}
	
	/**
	 * Achtet darauf, dass der xFilePath mit einem Slash endet...
	 */
	public static String AddDirSeperator(String xFilePath)
	{
		// Only '/' is checked: "rec" gives "rec/" and "rec/" stays as it is; for "" both sides are
		// -1, so it is returned unchanged.
		int iLastSlashPosition = xFilePath.lastIndexOf('/');
		
		if(iLastSlashPosition != (xFilePath.length() - 1))
		{
			return xFilePath + "/";
		}
		else
		{
			return xFilePath;
		}
	}
	
	public static String ExtractFileName(String sFileName)
	{
		return sFileName.substring(GetLastSlashPosition(sFileName) + 1);
	}
	
	public static String ChangeFileExtension(String sFileName, String sNewExt)
	{
		// The new extension must include its dot ("rec.wav" with ".gsm" gives "rec.gsm"); a name
		// without '.' makes substring throw StringIndexOutOfBoundsException.
		return sFileName.substring(0, sFileName.lastIndexOf(".")) + sNewExt;
	}
	
	public static String ExtractFilePath(String sFileName)
	{
		return sFileName.substring(0, GetLastSlashPosition(sFileName) + 1);
	}
	
	public static boolean HaveToRecord(byte[] RecBuff, int AmountOfBytes)
	{
		boolean bResult = false;
		
		long llevel = 0;
		// AmountOfBytes must be at least 10, or BlockSize is 0 and the modulo below throws
		// ArithmeticException; 2000 bytes give blocks of 200.
		int BlockSize = AmountOfBytes / 10;
		short s16UintRecBuf;
		
		for(int ii = 0; ii < AmountOfBytes; ii++)
		{
			// Each pass reads two bytes as one little-endian sample whose high byte keeps its
			// sign; the sample is incremented before its magnitude is added, so AA 01 adds 427.
			s16UintRecBuf = (short)(RecBuff[ii] & 0xFF);
			//little-endian:
			s16UintRecBuf += ((short)RecBuff[++ii]) * 0x100;
			//' z.B. AA 01: jetzt in s16UintRecBuf: 01AA
			llevel += Math.abs(++s16UintRecBuf);
			// The test fires when the high byte's index is 1 modulo BlockSize, at 1, 201 and 401
			// for blocks of 200. The sum divided by BlockSize is then compared with
			// VoiceActivateSchwellwert, and the sum restarts if it is not above it.
			if(ii % BlockSize == 1)
			{
				if((llevel / BlockSize) > VoiceActivateSchwellwert)
				{
					bResult = true;
					break;
				}
				else
				{
					llevel = 0;
				}
			}
		}
		
		return bResult;
	}
	
	/**
	 * Ersatz für die .NET-Methode String(Char, Int32)
	 */
	public static String FillString(char cFillChar, int iMaxNbrOfChars)
	{
		final StringBuilder sb = new StringBuilder();
		
		while (sb.length() < iMaxNbrOfChars)
		{
			sb.append(cFillChar);
		}
		
		return sb.toString();
	}
	
	//#endregion
	
	//#region "Embedded"
	
	public enum DNRecorderState
	{
		rsNoFileLoaded(0x0),
		rsStopped(0x1),
		rsPlaying(0x2),
		rsRecording(0x4),
		rsPaused(0x8),
		rsSeekBack(0x10),
		rsSeekForward(0x20),
		rsInsert(0x40);
	
		private final int id;
		DNRecorderState(int id) { this.id = id; }
		public int getId() { return id; }
	}
	
	//#endregion
}
