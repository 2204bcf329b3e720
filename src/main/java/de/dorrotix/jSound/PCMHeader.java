/*
 * Reads a PCM WAVE header from offset 0, from the RIFF tag through BitsPerSample, then seeks past
 * the fmt body so readCustomHeaderFields parses the extra chunks. CreateNewRecFile writes the
 * initial values here into new files.
 */
package de.dorrotix.jSound;

import java.io.IOException;
import java.io.RandomAccessFile;

public class PCMHeader extends WaveHeader
{
	private static final int pcmHeaderSize = 292;
	
	/**
	 * 292 minus the 8 bytes of RIFF tag and size field gives 284.
	 */
	public int BytesFollowing = pcmHeaderSize - 8;
	public int lChunkSize = 16;
	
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
			throw new IllegalStateException("Could not read PCM header", e);
		}
		try
		{
			MarkerRIFF = new String(readCharArray(xBinReaderRef, 4));
			BytesFollowing = Integer.reverseBytes(xBinReaderRef.readInt());
			MarkerWAVE = new String(readCharArray(xBinReaderRef, 4));
			Markerfmt = new String(readCharArray(xBinReaderRef, 4)); //Datenformat
			lChunkSize = Integer.reverseBytes(xBinReaderRef.readInt());
			FormatTag = Short.reverseBytes(xBinReaderRef.readShort());
			Channels = Short.reverseBytes(xBinReaderRef.readShort());
			SampleRate = Integer.reverseBytes(xBinReaderRef.readInt());
			BytesPerSecond = Integer.reverseBytes(xBinReaderRef.readInt());
			BytesPerSample = Short.reverseBytes(xBinReaderRef.readShort()); //2 Byte
			BitsPerSample = Short.reverseBytes(xBinReaderRef.readShort());
			
			// The fmt body starts at offset 20, so a 16-byte body puts the first custom chunk at
			// 36.
			xBinReaderRef.seek(lChunkSize + 20);
			readCustomHeaderFields(xBinReaderRef);
		}
		catch(Exception e)
		{
			throw new IllegalStateException("Could not read PCM header", e);
		}
	}
}
