/*
 * Reads a GSM WAVE header in the layout CreateNewRecFile writes. From offset 0 it fills the RIFF
 * and fmt fields, the extension shorts, the fact chunk and its sample count, then seeks past them
 * so the inherited readCustomHeaderFields parses the extra chunks. CreateNewRecFile writes these
 * initial field values into new files.
 */
package de.dorrotix.jSound;

import java.io.IOException;
import java.io.RandomAccessFile;

public class GSMHeader extends WaveHeader
{
	private static final int gsmHeaderSize = 300;
	
	/**
	 * The RIFF size excludes the tag and size field, so a 300-byte header gives 292.
	 */
	public int BytesFollowing = gsmHeaderSize - 8;
	public int lChunkSize = 20;
	public short cbSize = 2;
	public short cdValue = 320;
	public String FactStr = "fact";
	public int FactLength = 4;
	
	@Override
	public void ReadHeader(RandomAccessFile xBinReaderRef)
	{
		// Read errors are rethrown as unchecked exceptions so a partly read header is not used.
		try
		{
			xBinReaderRef.seek(0);
		}
		catch(IOException e)
		{
			throw new IllegalStateException("Could not read GSM header", e);
		}
		try
		{
			MarkerRIFF = new String(readCharArray(xBinReaderRef, 4));
			BytesFollowing = Integer.reverseBytes(xBinReaderRef.readInt());
			MarkerWAVE = new String(readCharArray(xBinReaderRef, 4));
			Markerfmt = new String(readCharArray(xBinReaderRef, 4));
			lChunkSize = Integer.reverseBytes(xBinReaderRef.readInt());
			FormatTag = Short.reverseBytes(xBinReaderRef.readShort());
			Channels = Short.reverseBytes(xBinReaderRef.readShort());
			SampleRate = Integer.reverseBytes(xBinReaderRef.readInt());
			BytesPerSecond = Integer.reverseBytes(xBinReaderRef.readInt());
			BytesPerSample = Short.reverseBytes(xBinReaderRef.readShort());
			BitsPerSample = Short.reverseBytes(xBinReaderRef.readShort());
			
			cbSize = Short.reverseBytes(xBinReaderRef.readShort()); //2 Byte
			cdValue = Short.reverseBytes(xBinReaderRef.readShort()); //2 Byte
			FactStr = new String(readCharArray(xBinReaderRef, 4)); //4Byte
			FactLength = Integer.reverseBytes(xBinReaderRef.readInt()); //4 Byte
			//Jetzt gleich die Anzahl an Pegelwerten setzen:
			iNumberOfSamplesPos = (int)xBinReaderRef.getFilePointer();
			NumberOfSamples = Integer.reverseBytes(xBinReaderRef.readInt()); //4 Byte
			
			// 20 bytes precede the fmt body, followed by the 20-byte body and 12 fact bytes, so
			// the custom chunks start at 52.
			xBinReaderRef.seek(lChunkSize + 32);
			readCustomHeaderFields(xBinReaderRef);
		}
		catch(Exception e)
		{
			throw new IllegalStateException("Could not read GSM header", e);
		}
	}
}
