/*
 * Edits the sample data of an open WAV stream by working on a byte copy of its data chunk in a
 * sibling RAW file. The constructor fills that copy and turns dClipFrom and dClipTo into
 * sample-aligned byte offsets within it. Copy writes the selected range to the clip file. Cut
 * writes the bytes outside the range back into the WAV and keeps the range as the new clip. Paste
 * inserts the clip file at the start offset. After any of these, Dispose restores the stream
 * position and removes the RAW file; the clip file stays on disk between instances.
 */
package de.dorrotix.jSound;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

class SoundFileOperations {
	/**
	 * Holds the WAV data bytes only, so every offset in this class counts from lDataBegin in the
	 * WAV, not from the file start.
	 */
	private RandomAccessFile RAWSoundStream;
	private RandomAccessFile ClipFileStream;
	private RandomAccessFile TempFileStream1;
	private RandomAccessFile TempFileStream2;
	private RandomAccessFile TempFileStream3;
	
	/**
	 * Saved at construction and restored by Dispose; Cut and Paste move it to lDataBegin plus the
	 * edit point.
	 */
	private long OriginalWavPosition;
	/**
	 * Start of the selection for Copy and Cut, and the insertion point for Paste.
	 */
	private final long BytePositionBeginOrInsert;
	private final long BytePositionEnd;
	private String TempFileName1;
	private String TempFileName2;
	private String TempFileName3;
	private final AudioMain oSoundTmp;

	/**
	 * The RAW file must be filled before the two offsets are computed, because GetFilePosByWavTime
	 * clamps against its length; with a data size of zero both offsets end up 0.
	 */
	SoundFileOperations( AudioMain oSound ) {
		int dataSize;

		RAWSoundStream = null;
		ClipFileStream = null;
		TempFileStream1 = null;
		TempFileStream2 = null;
		TempFileStream3 = null;
		oSoundTmp = oSound;
		OriginalWavPosition = oSound.SoundFileStream.getPosition();
		oSound.SoundFileStream.setPosition( oSound.SoundFileStream.lDataBegin );
		Common.RAWFileName = Common.ChangeFileExt( oSound.SoundFileStream.Soundfile, "RAW" );
		Common.TempFileName = Common.ChangeFileExt( oSound.SoundFileStream.Soundfile, "TMP" );
		Common.ClipFileName = Common.ChangeFileExt( oSound.SoundFileStream.Soundfile, "CLP" );
		// Deleting first ensures the RAW file starts empty, so no bytes from an earlier, longer
		// copy remain after the new data.
		Common.DeleteFileIfExists(Common.RAWFileName);
		try {
			RAWSoundStream = new RandomAccessFile( Common.RAWFileName, "rws");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			if ( oSound.SoundFileStream.lDatasize > 0 ) {
				dataSize = oSound.SoundFileStream.lDatasize;
				byte[] buffer = new byte[dataSize];
				oSound.SoundFileStream.Read( buffer, 0, dataSize );
				RAWSoundStream.write( buffer, 0, dataSize );
			}
		} catch (IOException e) {
		}

		BytePositionBeginOrInsert = GetFilePosByWavTime( oSound.dClipFrom );
		BytePositionEnd           = GetFilePosByWavTime( oSound.dClipTo );
	}
	
	/**
	 * Call once, after the edit; RAWSoundStream is nulled afterwards.
	 */
	public void Dispose() {
		oSoundTmp.SoundFileStream.setPosition( OriginalWavPosition );
		oSoundTmp.SoundFileStream.setWavTime( oSoundTmp.SoundFileStream.getWavTime() );
		try {
			RAWSoundStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		RAWSoundStream = null;
		Common.DeleteFileIfExists(Common.RAWFileName);
	}

	/**
	 * Does nothing without a clip file. Example: RAW of 1000 bytes, insert offset 400, clip of 200
	 * bytes gives new data of 1200 bytes: 400 front, 200 clip, 600 rest.
	 */
	public void Paste() {
		int l;
		if( !new File( Common.ClipFileName).exists() )
		{
			return;
		}
		SplitTo2Files();
		try {
			l = (int) (ClipFileStream = new RandomAccessFile( Common.ClipFileName, "rws")).length();
			byte[] buffer = new byte[l];
			ClipFileStream.read( buffer, 0, l );
			// SplitTo2Files leaves this stream's pointer after the front part, so the clip is
			// appended directly behind it.
			TempFileStream1.write( buffer, 0, l );
			if( TempFileStream2.length() > 0 ) {
				l = (int) TempFileStream2.length();
				buffer = new byte[l];
				// The split left the pointer at the end of this file, so it must be rewound before
				// reading.
				TempFileStream2.seek( 0 );
				TempFileStream2.read( buffer, 0, l );
				TempFileStream1.write( buffer, 0, l );
			}
			oSoundTmp.SoundFileStream.seek( oSoundTmp.SoundFileStream.lDataBegin );
			l = (int) TempFileStream1.length();
			buffer = new byte[l];
			TempFileStream1.seek( 0 );
			TempFileStream1.read( buffer, 0, l );
			oSoundTmp.SoundFileStream.Write( buffer, 0, l);
			// The file length is set to header plus new data, dropping any old bytes past the new
			// end.
			oSoundTmp.SoundFileStream.setSize( oSoundTmp.SoundFileStream.lDataBegin + TempFileStream1.length() );		    
			oSoundTmp.SoundFileStream.lDatasize = 0;
			oSoundTmp.SoundFileStream.MakeNewHeader((int) TempFileStream1.length()  );
			TempFileStream1.close(); TempFileStream1 = null;
			TempFileStream2.close(); TempFileStream2 = null;
			ClipFileStream.close();  ClipFileStream = null;
		} catch (IOException e) {
			e.printStackTrace();
		}

		Common.DeleteFileIfExists(TempFileName1);
		Common.DeleteFileIfExists(TempFileName2);
		Common.DeleteFileIfExists(Common.ClipFileName);
		// The clip is consumed by the paste; Dispose will then return to the insertion point.
		OriginalWavPosition = oSoundTmp.SoundFileStream.lDataBegin + BytePositionBeginOrInsert;
	}

	/**
	 * Does nothing if the range is empty or reversed. Example: offsets 400 and 600 write 200 bytes
	 * to the clip file, replacing any earlier clip; the WAV is not changed.
	 */
	public void Copy() {
		int l;

		if( BytePositionEnd - BytePositionBeginOrInsert <= 0 ) return;
		try {
			Common.DeleteFileIfExists(Common.ClipFileName);
			ClipFileStream = new RandomAccessFile( Common.ClipFileName, "rws");
			RAWSoundStream.seek( BytePositionBeginOrInsert );
			l = (int) (BytePositionEnd - BytePositionBeginOrInsert);
			byte[] buffer = new byte[ l ];
			RAWSoundStream.read( buffer, 0, l );
			ClipFileStream.write( buffer, 0, l );
			ClipFileStream.close();
			ClipFileStream = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cut renames the removed part to the clip file, and deleting both names leaves no clip at
	 * all.
	 */
	public void Delete() {
		Cut();
		Common.DeleteFileIfExists(TempFileName2);
		Common.DeleteFileIfExists(Common.ClipFileName);
	}
	
	/**
	 * Example: RAW of 1000 bytes with offsets 400 and 600 gives 800 bytes of new data and a
	 * 200-byte clip.
	 */
	public void Cut() {
		int l;

		SplitTo3Files();
		try {
			if( TempFileStream3.length() > 0 ) {
				l = (int) TempFileStream3.length();
				byte[] buffer = new byte[l];
				TempFileStream3.seek( 0 );
				TempFileStream3.read( buffer, 0, l);
				// TempFileStream1's pointer is still at the end of the first part, so the tail is
				// appended there.
				TempFileStream1.write( buffer, 0, l);
			}
			oSoundTmp.SoundFileStream.setPosition( oSoundTmp.SoundFileStream.lDataBegin );
			l = (int) TempFileStream1.length();
			byte[] buffer = new byte[l];
			TempFileStream1.seek( 0 );
			TempFileStream1.read( buffer, 0, l);
			oSoundTmp.SoundFileStream.write( buffer, 0, l );
			oSoundTmp.SoundFileStream.setSize( oSoundTmp.SoundFileStream.lDataBegin + TempFileStream1.length() );
			oSoundTmp.SoundFileStream.lDatasize = 0;
			oSoundTmp.SoundFileStream.MakeNewHeader((int) TempFileStream1.length()  );
			TempFileStream1.close(); TempFileStream1 = null;
			TempFileStream2.close(); TempFileStream2 = null;
			TempFileStream3.close(); TempFileStream3 = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		Common.DeleteFileIfExists(TempFileName1);
		Common.DeleteFileIfExists(TempFileName3);
		// The old clip is removed first so the rename has no existing target to collide with.
		Common.DeleteFileIfExists(Common.ClipFileName);
		// the cut part becomes the new clip
		File oldName = new File( TempFileName2 );
		File newName = new File( Common.ClipFileName );		
        if( oldName.renameTo( newName ) ) 
            System.out.println("File renamed");
        else 
            System.out.println("Sorry! the file can't be renamed");
		OriginalWavPosition = oSoundTmp.SoundFileStream.lDataBegin + BytePositionBeginOrInsert;
	}

	/**
	 * Reads RAW sequentially: bytes before the insert offset go to the first temp file, the rest
	 * to the second. Both streams stay open with their pointers at the end; the caller closes
	 * them.
	 */
	private void SplitTo2Files() {
		int l;

		TempFileName1 = Common.TempFileName + "1";
		TempFileName2 = Common.TempFileName + "2";
		Common.DeleteFileIfExists(TempFileName1);
		Common.DeleteFileIfExists(TempFileName2);
		try {
			TempFileStream1 = new RandomAccessFile(TempFileName1,"rws");
			TempFileStream2 = new RandomAccessFile(TempFileName2,"rws");
			RAWSoundStream.seek( 0 );
			if( BytePositionBeginOrInsert > 0 ) {
				l = (int) BytePositionBeginOrInsert;	
				byte[] buffer = new byte[l];
				RAWSoundStream.read( buffer, 0, l );
				TempFileStream1.write( buffer, 0, l );
			}
			if( RAWSoundStream.length() - BytePositionBeginOrInsert > 0 ) {
				l = (int) (RAWSoundStream.length() - BytePositionBeginOrInsert);	
				byte[] buffer = new byte[l];
				RAWSoundStream.read( buffer, 0, l );
				TempFileStream2.write( buffer, 0, l );
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}; 
	
	/**
	 * Three sequential reads split RAW into before, inside and after the range. The third part
	 * starts at the current file pointer, wherever the earlier reads stopped.
	 */
	private void SplitTo3Files() {
		int l;

		TempFileName1 = Common.TempFileName + "1";
		TempFileName2 = Common.TempFileName + "2";
		TempFileName3 = Common.TempFileName + "3";
		Common.DeleteFileIfExists(TempFileName1);
		Common.DeleteFileIfExists(TempFileName2);
		Common.DeleteFileIfExists(TempFileName3);
		try {
			TempFileStream1 = new RandomAccessFile(TempFileName1,"rws");
			TempFileStream2 = new RandomAccessFile(TempFileName2,"rws");
			TempFileStream3 = new RandomAccessFile(TempFileName3,"rws");
			RAWSoundStream.seek( 0 );
			if( BytePositionBeginOrInsert > 0 ) {
				l = (int) BytePositionBeginOrInsert;	
				byte[] buffer = new byte[l];
				RAWSoundStream.read( buffer, 0, l);
				TempFileStream1.write( buffer, 0, l );
			}
			if( BytePositionEnd - BytePositionBeginOrInsert > 0 ) {
				l = (int) (BytePositionEnd - BytePositionBeginOrInsert);	
				byte[] buffer = new byte[l];
				RAWSoundStream.read( buffer, 0, l );
				TempFileStream2.write( buffer, 0, l );
			}
			if( RAWSoundStream.length() - RAWSoundStream.getFilePointer() > 0 ) {
				l = (int) (RAWSoundStream.length() - RAWSoundStream.getFilePointer());	
				byte[] buffer = new byte[l];
				RAWSoundStream.read( buffer, 0, l );
				TempFileStream3.write( buffer, 0, l );
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The time is treated as milliseconds. Example: 10.01 at 176400 bytes per second gives
	 * 1765.764, rounded to 1766, then aligned down to 1764 for 4 bytes per sample. Values below
	 * one sample give 0.
	 */
	private long GetFilePosByWavTime( double oWavTime )
	{
		long lResult;
		int l;

		l = (int) Math.round(oWavTime * oSoundTmp.SoundFileStream.BytesPerSecond / 1000);
		if( l >= oSoundTmp.SoundFileStream.BytesPerSample)
		{
			// align to a whole sample and clamp to the data length
			lResult = l - l % oSoundTmp.SoundFileStream.BytesPerSample;
			try {
				if( lResult > RAWSoundStream.length() )	lResult = RAWSoundStream.length();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
			lResult = 0;
		return lResult;
	}
}
