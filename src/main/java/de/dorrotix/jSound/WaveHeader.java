/*
 * Parses a WAV file's RIFF header fields and a set of custom metadata chunks into public fields,
 * with ReadHeader left to concrete subclasses. The constructor fills each text field with NUL
 * characters of its fixed length, so a chunk that is never read keeps a known default.
 * readCustomHeaderFields walks chunk headers from the current file pointer. It stores the value
 * and payload offset of each recognised tag, skips the rest, and stops at the data chunk,
 * recording where the samples begin and how many bytes they span. GetFormatTag reads the format
 * code on its own, by absolute offset.
 */
package de.dorrotix.jSound;

import java.io.IOException;
import java.io.RandomAccessFile;

abstract class WaveHeader
{
	//Ressource Interchange File Format
	public String MarkerRIFF = "RIFF";

	/**
	 * Byte count taken from the data chunk's size field when readCustomHeaderFields reaches that
	 * chunk; stays 0 if the walk ends on a NUL tag.
	 */
	public int iDataSize; //wird im Data-Block befüllt

	//Wave form audio format type
	public String MarkerWAVE = "WAVE";

	//"fmt "
	public String Markerfmt = "fmt ";

	public short FormatTag = 0;

	//Anzahl der Kanäle
	public short Channels = 1;

	//Samplefrequenz
	public int SampleRate = 0;

	public int BytesPerSecond = 0;

	//BytesPerSample
	public short BytesPerSample = 0;

	//BitsPerSample
	public short BitsPerSample = 0;

	//Beginn der Daten
	public int iDataBegin = 0;

	// Zusätzliche Header-Felder
	//---------------------------------------------//																
	public final String LanguageMarker = "lang";
	/**
	 * These fixed lengths size the NUL-filled defaults built by the constructor; when parsing,
	 * each chunk's own size field is used instead.
	 */
	public final int LanguageLength = 8;
	public String LanguageString;

	public final String AutorMarker = "auto";
	public final int AutorLength = 16;
	public String AutorString;

	public final String CoorMarker = "coor";
	/**
	 * Two 8-byte doubles, longitude then latitude.
	 */
	private int CoorLength = 16;
	public double dblLongitude;
	public double dblLatitude;

	public final String PrioMarker = "prio";
	private int PrioLength = 4;
	public int iPrio;

	public final String LabelMarker = "labl";
	public final int LablLength = 50;
	public String LabelString;

	public final String PidsMarker = "pids";  
	private int PidsLength = 4;
	public int iPids;

	public final String TimeMarker = "time";
	public final int TimeLength = 20;
	public String TimeString;

	public final String GuidMarker = "guid";
	public final int GuidLength = 38;

	public String GuidString;

	public final String AktenMarker = "akte";
	public final int AktenLength = 20;
	public String AktenString;

	public final String DeviceIDMarker = "dvid";
	public final int DeviceIDLength = 8;
	public String DeviceIDString;

	public final String DeviceNameMarker = "dvna";
	public final int DeviceNameLength = 16;
	public String DeviceNameString;

	public final String DataMarker = "data";
	/**
	 * Each ...Pos field holds the file offset of the matching chunk's payload, just past its
	 * 8-byte header, or 0 when that chunk was not met.
	 */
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

	public int iNumberOfSamplesPos = 0;

	/**
	 * Anzahl der Samples
	 */
	public int NumberOfSamples;

	/**
	 * Liest das Formattag des wav-Files
	 * @param fWave	wave-File
	 * @return		Formattag
	 */
	public static short GetFormatTag(RandomAccessFile fWave)
	{
		try
		{
			// Offset 20 comes after the RIFF tag, RIFF size, WAVE tag, fmt tag and fmt size, 4
			// bytes each; the short is stored little-endian while readShort reads big-endian,
			// hence reverseBytes.
			fWave.seek(20);
			return Short.reverseBytes(fWave.readShort());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// An I/O failure yields 0, the same value as the FormatTag default.
		return 0;
	};


	WaveHeader()
	{
		LanguageString = Common.FillString('\0', LanguageLength);
		AutorString = Common.FillString('\0', AutorLength);
		dblLongitude = 0;
		dblLatitude = 0;
		iPrio = 0;
		LabelString = Common.FillString('\0', LablLength);
		// iPids starts as the ordinal of Common.PlatformEnums.Unknown.
		iPids = (Common.PlatformEnums.Unknown).ordinal();
		TimeString = Common.FillString('\0', TimeLength);
		GuidString = Common.FillString('\0', GuidLength);
		AktenString = Common.FillString('\0', AktenLength);
		DeviceIDString = Common.FillString('\0', DeviceIDLength);
		DeviceNameString = Common.FillString('\0', DeviceNameLength);

	}

	/**
	 * Liest den Header eines wav-Files
	 * @param fWave
	 */
	public abstract void ReadHeader(RandomAccessFile fWave);


	/**
	 * Liest die bekannten Header-Einträge
	 * @param fileWav
	 * @throws IOException
	 */
	void readCustomHeaderFields(RandomAccessFile fileWav) throws IOException
	{
		String sTmp;
		int byteCount;
		int readByte;
		byte[] buffer;

		// Precondition: the file pointer sits on a chunk header. Tags are lowercased, so DATA or
		// LABL match as well.
		sTmp = new String(readCharArray(fileWav, 4)).toLowerCase();
		
		// Chunk sizes are little-endian: bytes 32 00 00 00 read as 0x32000000 and reverse to 50.
		byteCount = Integer.reverseBytes(fileWav.readInt());
		
		while (!sTmp.equals(DataMarker))
		{
			// Four NUL bytes end the walk early, leaving iDataSize and iDataBegin unchanged.
			if (sTmp.equals("\0\0\0\0"))
				return;
			readByte = byteCount; //Anzahl der zu lesenden Bytes
			// Rejects a negative size, or one larger than the bytes left after the header, before
			// any payload is read.
			if (readByte < 0 || readByte > fileWav.length() - fileWav.getFilePointer())
				throw new IOException("Invalid chunk size: " + readByte);
			if (sTmp.equals(LabelMarker))
			{
				iLabelPos = (int)fileWav.getFilePointer();
				buffer = readByteArray(fileWav, readByte);				
				// Text chunks are decoded as Windows-1252, and any trailing NULs stay in the
				// string.
				LabelString = new String(buffer, "Windows-1252");
			}
			else if (sTmp.equals(AktenMarker))
			{
				iAktePos = (int)fileWav.getFilePointer();
				buffer = readByteArray(fileWav, readByte);				
				AktenString = new String(buffer, "Windows-1252");
			}
			else if (sTmp.equals(TimeMarker))
			{
				iTimePos = (int)fileWav.getFilePointer();
				// time and guid go through readCharArray, which maps each byte to one char without
				// a charset.
				TimeString = new String(readCharArray(fileWav, readByte));
			}
			else if (sTmp.equals(GuidMarker))
			{
				iGuidPos = (int)fileWav.getFilePointer();
				GuidString = new String(readCharArray(fileWav, readByte));
			}
			else if (sTmp.equals(LanguageMarker))
			{
				iLanguagePos = (int)fileWav.getFilePointer();
				buffer = readByteArray(fileWav, readByte);				
				LanguageString = new String(buffer, "Windows-1252");
			}
			else if (sTmp.equals(AutorMarker))
			{
				iAutorPos = (int)fileWav.getFilePointer();
				buffer = readByteArray(fileWav, readByte);				
				AutorString = new String(buffer, "Windows-1252");
			}
			else if (sTmp.equals(DeviceIDMarker))
			{
				iDeviceIDPos = (int)fileWav.getFilePointer();
				buffer = readByteArray(fileWav, readByte);				
				DeviceIDString = new String(buffer, "Windows-1252");
			}
			else if (sTmp.equals(DeviceNameMarker))
			{
				iDeviceNamePos = (int)fileWav.getFilePointer();
				buffer = readByteArray(fileWav, readByte);				
				DeviceNameString = new String(buffer, "Windows-1252");
			}
			else if (sTmp.equals(PidsMarker))
			{
				iPidsPos = (int)fileWav.getFilePointer();
				// Consumes exactly 4 little-endian bytes, whatever size the chunk states.
				iPids = Integer.reverseBytes(fileWav.readInt());
			}
			else if (sTmp.equals(PrioMarker))
			{
				iPrioPos = (int)fileWav.getFilePointer();
				iPrio = Integer.reverseBytes(fileWav.readInt());
			}
			else if (sTmp.equals(CoorMarker))
			{
				iCoorPos = (int)fileWav.getFilePointer();
				
				// Consumes exactly 16 bytes: two little-endian doubles, longitude first.
				dblLongitude = DoubleReverseBytes(fileWav.readDouble());
				dblLatitude = DoubleReverseBytes(fileWav.readDouble());
			}
			else //Setze Dateizeiger auf nächsten Wert
			{
				// Unknown chunk: its payload is skipped using the stated size.
				fileWav.seek((int)fileWav.getFilePointer() + readByte);
			}

			// Read the next chunk header so the loop condition tests the next tag.
			sTmp = new String(readCharArray(fileWav, 4)).toLowerCase();
			byteCount = Integer.reverseBytes(fileWav.readInt());
		};

		// The loop exited on the data tag, so byteCount is the data size and the pointer is at the
		// first sample byte.
		iDataSize = byteCount;
		iDataBegin = (int)fileWav.getFilePointer();
	}


	private double DoubleReverseBytes(double d)
	{
		// readDouble assumes big-endian order; swapping the raw 64-bit pattern reinterprets the
		// same 8 bytes as little-endian.
		return Double.longBitsToDouble(Long.reverseBytes(Double.doubleToRawLongBits(d)));		
	}


	/**
	 * Reads length bytes, one char per byte. On a read error it returns what was filled so far,
	 * with the rest left '\0'; a null file yields all NULs.
	 */
	char[] readCharArray(RandomAccessFile fileWav, int length)
	{
		char[] buff = new char[length];

		int i = 0;

		if (fileWav != null)
		{
			while (i < length)
			{
				try
				{
					buff[i] = (char) fileWav.readByte();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return buff;
				}

				i++;
			}
		}

		return buff;
	}

	
	/**
	 * Same contract as readCharArray, but keeps the raw bytes so the caller can decode them with a
	 * charset.
	 */
	private byte[] readByteArray(RandomAccessFile fileWav, int length)
	{
		byte[] buff = new byte[length];

		int i = 0;

		if (fileWav != null)
		{
			while (i < length)
			{
				try
				{
					buff[i] = fileWav.readByte();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return buff;
				}

				i++;
			}
		}

		return buff;
	}
}
