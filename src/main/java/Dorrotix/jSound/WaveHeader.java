/*
 * Holds the fields parsed from a WAVE header, along with fixed-width custom property slots that
 * are identified by four-character markers and placed by their file offsets. Subclasses fill these
 * fields in ReadHeader, while GetFormatTag lets a caller pick the subclass before any parsing
 * happens. An offset left at 0 means the property was not found, and WaveFile's accessors then
 * skip it. Text defaults are filled with '\0' to their slot width through Common.FillString.
 */
package Dorrotix.jSound;

import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class WaveHeader {
	//Variablen aus der File-Info
	public String MarkerRIFF = "RIFF";
	public String MarkerWAVE = "WAVE";
	public String Markerfmt = "fmt "; 
	public short FormatTag = 0;
	public short Channels = 1;
	public int SampleRate = 0;
	public int BytesPerSecond = 0; 
	public short BytesPerSample = 0;
	public short BitsPerSample = 0;
	public int iDataSize;
	/**
	 * Nonzero only when the header has a field that WaveFile rewrites whenever the data size
	 * changes.
	 */
	public int iNumberOfSamplesPos = 0;
	
	//Variablen fuer die Properties
	public String LanguageMarker = "lang";
	public int LanguageLength = 8;
	public String LanguageString = Common.FillString('\0',LanguageLength);
	public String AutorMarker = "auto";
	public int AutorLength = 16;
	public String AutorString = Common.FillString('\0',AutorLength);
	public String CoorMarker = "coor";
	/**
	 * 16 bytes: two 8-byte doubles, longitude first, then latitude.
	 */
	private int CoorLength = 16;
	public double dblLongitude = 0;
	public double dblLatitude = 0;
	public String PrioMarker = "prio";
	private int PrioLength = 4;
	public int iPrio = 0;
	public String LabelMarker = "labl";
	public int LablLength = 50;
	public String LabelString = Common.FillString('\0',LablLength);
	public String PidsMarker = "pids";
	private int PidsLength = 4;
	public int iPids = Common.PlatformEnums.Unknown.ordinal();
	public String TimeMarker = "time";
	public int TimeLength = 20;
	public String TimeString = Common.FillString('\0',TimeLength);
	public String GuidMarker = "guid";
	public int GuidLength = 38;
	public String GuidString = Common.FillString('\0',GuidLength);
	public String AktenMarker = "akte";
	public int AktenLength = 20;
	public String AktenString = Common.FillString('\0',AktenLength);
	public String DeviceIDMarker = "dvid";
	public int DeviceIDLength = 8;
	public String DeviceIDString = Common.FillString('\0',DeviceIDLength);
	public String DeviceNameMarker = "dvna";
	public int DeviceNameLength = 16;
	public String DeviceNameString = Common.FillString('\0',DeviceNameLength);
	
	//Position
	public String DataMarker = "data";
	public int iDataBegin = 0;
	public int iLabelPos = 0;
	public int iLanguagePos = 0;
	public int iAutorPos = 0;
	public int iPrioPos = 0;
	public int iCoorPos = 0;
	public int iPidsPos = 0;
	public int iTimePos = 0;
	public int iGuidPos = 0;
	public int iAktePos = 0;
	public int iDeviceIDPos = 0;
	public int iDeviceNamePos = 0;

	//Datablock
	public int NumberOfSamples = 0;
	
	/**
	 * Must set iDataBegin, the sizes and each property offset it finds; the returned flag is not
	 * used by WaveFile.
	 */
	public abstract boolean ReadHeader(RandomAccessFile wavefile);

	public static short GetFormatTag(RandomAccessFile wavefile)
	{
		short stmp=0;
		  try {
			// Offset 20 is the format tag in a canonical WAVE header. The value is stored
			// little-endian, so the big-endian read is reversed; an IOException yields 0.
			wavefile.seek(20);
			stmp = wavefile.readShort();
			stmp = Short.reverseBytes(stmp);			
		} catch (IOException e) {
			e.printStackTrace();
		}
		  return stmp;
	}
	
	
	
	
}
