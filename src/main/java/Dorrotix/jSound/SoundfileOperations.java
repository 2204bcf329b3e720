/*
 * Edits the data section of a wave file in place by cut, copy, paste and delete, working on byte
 * copies on disk. The constructor copies the whole data section into a RAW side file and turns the
 * clip start and end times into sample-aligned byte offsets within it. Cut and Paste split that
 * RAW copy into numbered TMP files, join the kept parts, write them back after the data start,
 * shrink the file and rebuild the header. The CLP file carries the clip between calls: Copy and
 * Cut fill it and Paste consumes it, while Dispose restores the position and removes the RAW file.
 */
package Dorrotix.jSound;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SoundfileOperations {
	/**
	 * Set by the split methods as the TMP name plus 1, 2 or 3, and used afterwards to delete or
	 * rename those files.
	 */
	String TempFileName1, TempFileName2, TempFileName3;
	RandomAccessFile RAWSoundStream = null, ClipFileStream = null, TempFileStream1 = null,
			TempFileStream2 = null, TempFileStream3 = null;
	AudioMain oSoundTmp = null;
	/**
	 * Offsets of the edit within the RAW copy, where the end is exclusive; the saved wave position
	 * is restored by Dispose, and Cut and Paste move it to the edit point.
	 */
	long OrginalWavPosition, BytePositionBeginOrInsert, BytePositionEnde;

	// .............................................................................
	public SoundfileOperations(AudioMain oSoundTmp) {
		this.oSoundTmp = oSoundTmp;
		OrginalWavPosition = oSoundTmp.SoundFileStream.getPosition();
		oSoundTmp.SoundFileStream.setPosition(oSoundTmp.SoundFileStream.lDataBegin);
		// The side-file names live in shared static fields of Common, so they all derive from the
		// current sound file name.
		Common.RAWFileName = Common.ChangeFileExt(oSoundTmp.SoundFileStream.Soundfile, "RAW");
		Common.TempFileName = Common.ChangeFileExt(oSoundTmp.SoundFileStream.Soundfile, "TMP");
		Common.ClipFileName = Common.ChangeFileExt(oSoundTmp.SoundFileStream.Soundfile, "CLP");
		// A stale RAW file from an earlier run is removed first so the copy starts empty.
		Common.DeleteFileIfExists(Common.RAWFileName);

		try {
			RAWSoundStream = new RandomAccessFile(Common.RAWFileName, "rws");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		int Buffersize = 0;
		byte[] Tmpbuffer;
		try {
			// Bytes auf dem Datenträger abspeichern
			if (oSoundTmp.SoundFileStream.lDatasize > 0) {
				Buffersize = oSoundTmp.SoundFileStream.lDatasize;
				Tmpbuffer = new byte[Buffersize];
				oSoundTmp.SoundFileStream.Read(Tmpbuffer, 0, Buffersize);
				RAWSoundStream.write(Tmpbuffer, 0, Tmpbuffer.length);
			}
		} catch (IOException e) {
		}
		// Extrahiere Begin und Ende des Schnittes
		BytePositionBeginOrInsert = GetFilePosByWavTime(oSoundTmp.dClipFrom);
		BytePositionEnde = GetFilePosByWavTime(oSoundTmp.dClipTo);
	}

	// ...................................................................
	public void Dispose() {
		oSoundTmp.SoundFileStream.setPosition(OrginalWavPosition);
		oSoundTmp.SoundFileStream.setWavTime(oSoundTmp.SoundFileStream.getWavTime());
		try {
			RAWSoundStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		RAWSoundStream = null;
		Common.DeleteFileIfExists(Common.RAWFileName);
	}

	// ...................................................................
	public void Paste()
	{
		// Ohne Clip-Datei gibt es nichts einzufügen
		File t = new File(Common.ClipFileName);
		if (!t.exists())
			return;
		
		byte[] TmpBuffer;
		SplitTo2Files();		
		try
			{
			ClipFileStream = new RandomAccessFile(Common.ClipFileName, "rws");
			// The whole clip is read into one buffer, so its length must fit in an int.
			TmpBuffer = new byte[(int) ClipFileStream.length()];
			ClipFileStream.read(TmpBuffer, 0, TmpBuffer.length );
			// TempFileStream1 still points at the end of the head written by SplitTo2Files, so the
			// clip is appended right after it.
			TempFileStream1.write(TmpBuffer, 0, TmpBuffer.length );
			
			// Write File2
			if (TempFileStream2.length() > 0)
				{
				TmpBuffer = new byte[(int) TempFileStream2.length()];
				TempFileStream2.seek(0);
				TempFileStream2.read(TmpBuffer, 0, TmpBuffer.length );
				TempFileStream1.write(TmpBuffer, 0, TmpBuffer.length );
				}
			
			// Kopieren
			oSoundTmp.SoundFileStream.seek(oSoundTmp.SoundFileStream.lDataBegin);
			TmpBuffer = new byte[(int) TempFileStream1.length()];
			TempFileStream1.seek(0);
			TempFileStream1.read(TmpBuffer, 0, TmpBuffer.length );
			oSoundTmp.SoundFileStream.Write(TmpBuffer, 0, TmpBuffer.length );
			// Truncates the file so that no bytes from the old, longer data section remain after
			// the new data.
			oSoundTmp.SoundFileStream.setSize(oSoundTmp.SoundFileStream.lDataBegin + TempFileStream1.length());
			// The data size is reset before the header is rebuilt for the new data length.
			oSoundTmp.SoundFileStream.lDatasize = 0;
			oSoundTmp.SoundFileStream.MakeNewHeader((int)TempFileStream1.length());
			TempFileStream1.close();
			TempFileStream1 = null;
			TempFileStream2.close();
			TempFileStream2 = null;
			ClipFileStream.close();
			ClipFileStream = null;
			}
		
		catch(IOException io_exc) 
			{
			io_exc.printStackTrace();
			}
		
		Common.DeleteFileIfExists(TempFileName1);
		Common.DeleteFileIfExists(TempFileName2);
		Common.DeleteFileIfExists(Common.ClipFileName);
		// Puts the cursor at the insert point once Dispose restores this position.
		this.OrginalWavPosition = oSoundTmp.SoundFileStream.lDataBegin + this.BytePositionBeginOrInsert;
	}

	// ...................................................................
	public void Copy()
	{
		int Bytes;
		byte[] TmpBuffer;		
		// An empty or reversed selection leaves any existing clip file untouched.
		if (BytePositionEnde - BytePositionBeginOrInsert <= 0)
			return;
		try {
			Common.DeleteFileIfExists(Common.ClipFileName);
			ClipFileStream = new RandomAccessFile(Common.ClipFileName, "rws");
			// Schreibe Clip in ClipFileStream
			RAWSoundStream.seek(BytePositionBeginOrInsert);
			// Clip covers RAW bytes from begin up to, but not including, end; for example, begin
			// 176 and end 264600 give 264424 bytes.
			Bytes = (int)(BytePositionEnde - BytePositionBeginOrInsert);
			TmpBuffer = new byte[Bytes];
			RAWSoundStream.read(TmpBuffer, 0, Bytes);
			ClipFileStream.write(TmpBuffer, 0, Bytes);
			ClipFileStream.close();
			ClipFileStream = null;
		}
		catch(IOException io_exc) 
		{
		io_exc.printStackTrace();
		}
		}

	// ...................................................................
	public void Delete()
	{
		// Delete is a Cut whose cut-out part is then discarded, so no clip remains for a later
		// Paste.
		Cut();
		Common.DeleteFileIfExists(TempFileName2);
		Common.DeleteFileIfExists(Common.ClipFileName);
		}


	// ...................................................................
	public void Cut()
		{
		byte[] TmpBuffer;
		SplitTo3Files();		
		try
		{
		// Write Datafile

		// Schreibe File 3 nach File 1 (der restliche Teil)
		if (TempFileStream3.length() > 0)
			{
			TmpBuffer = new byte[(int) TempFileStream3.length()];
			TempFileStream3.seek(0);
			TempFileStream3.read(TmpBuffer, 0, TmpBuffer.length );
			TempFileStream1.write(TmpBuffer, 0, TmpBuffer.length );
			}
		
		// Kopieren
		oSoundTmp.SoundFileStream.setPosition(oSoundTmp.SoundFileStream.lDataBegin);
		TmpBuffer = new byte[(int) TempFileStream1.length()];
		TempFileStream1.seek(0);
		TempFileStream1.read(TmpBuffer, 0, TmpBuffer.length );
		oSoundTmp.SoundFileStream.write(TmpBuffer, 0, TmpBuffer.length );
		oSoundTmp.SoundFileStream.setSize(oSoundTmp.SoundFileStream.lDataBegin + TempFileStream1.length());
		oSoundTmp.SoundFileStream.lDatasize = 0;
		oSoundTmp.SoundFileStream.MakeNewHeader((int)TempFileStream1.length());
		
		TempFileStream1.close();
		TempFileStream1 = null;
		TempFileStream2.close();
		TempFileStream2 = null;
		TempFileStream3.close();
		TempFileStream3 = null;
		}
		
		catch(IOException io_exc) 
			{
			io_exc.printStackTrace();
			}
		
		Common.DeleteFileIfExists(TempFileName1);
		Common.DeleteFileIfExists(TempFileName3);
		Common.DeleteFileIfExists(Common.ClipFileName);
		// The removed middle section becomes the new clip file for a later Paste; its stream is
		// closed above before the rename.
		File source = new File(TempFileName2);
		File dest = new File(Common.ClipFileName);
		if (source.renameTo(dest)) 
		{
			System.out.println("File renamed");
		} else {
			System.out.println("Sorry! the file can't be renamed");
		}
		// Puts the cursor at the start of the cut once Dispose restores this position.
		this.OrginalWavPosition = oSoundTmp.SoundFileStream.lDataBegin + this.BytePositionBeginOrInsert;
		}

	// ...................................................................
	private void SplitTo2Files()
		{
		// Create temp files, old ones are deleted first
		TempFileName1 = Common.TempFileName + '1';
		TempFileName2 = Common.TempFileName + '2';
		Common.DeleteFileIfExists(TempFileName1);
		Common.DeleteFileIfExists(TempFileName2);
		int Buffersize = 0;
		byte[] Tmpbuffer;
		try {

			TempFileStream1 = new RandomAccessFile(TempFileName1, "rws");
			TempFileStream2 = new RandomAccessFile(TempFileName2, "rws");
	
			// Cut to 2 files
			RAWSoundStream.seek(0);

			// Schreibe File 1
			if (BytePositionBeginOrInsert > 0)
				{
				Buffersize = (int) (BytePositionBeginOrInsert);
				Tmpbuffer = new byte[Buffersize];
				RAWSoundStream.read(Tmpbuffer, 0, Tmpbuffer.length );
				TempFileStream1.write(Tmpbuffer, 0, Tmpbuffer.length);
				}
			
			// Schreibe File 2 (der restliche Teil)
			if (RAWSoundStream.length() - BytePositionBeginOrInsert > 0)
				{
				Buffersize = (int) (RAWSoundStream.length() - BytePositionBeginOrInsert);
				Tmpbuffer = new byte[Buffersize];
				RAWSoundStream.read(Tmpbuffer, 0, Tmpbuffer.length );
				TempFileStream2.write(Tmpbuffer, 0, Tmpbuffer.length);
				}
		}
		catch(IOException io_exc) 
		{
			io_exc.printStackTrace();
		}

		}

	// ...................................................................
	private void SplitTo3Files()
		{
		// Create temp files, old ones are deleted first
		TempFileName1 = Common.TempFileName + '1';
		TempFileName2 = Common.TempFileName + '2';
		TempFileName3 = Common.TempFileName + '3';
		Common.DeleteFileIfExists(TempFileName1);
		Common.DeleteFileIfExists(TempFileName2);
		Common.DeleteFileIfExists(TempFileName3);
		int Buffersize = 0;
		byte[] Tmpbuffer;
		try
			{
			TempFileStream1 = new RandomAccessFile(TempFileName1, "rws");
			TempFileStream2 = new RandomAccessFile(TempFileName2, "rws");
			TempFileStream3 = new RandomAccessFile(TempFileName3, "rws");
	
			// Cut to 3 files
			RAWSoundStream.seek(0);

			// Schreibe File 1
			if (BytePositionBeginOrInsert > 0)
				{
				Buffersize = (int) (BytePositionBeginOrInsert);
				Tmpbuffer = new byte[Buffersize];
				RAWSoundStream.read(Tmpbuffer, 0, Tmpbuffer.length );
				TempFileStream1.write(Tmpbuffer, 0, Tmpbuffer.length);
				}
			
			// Schreibe File 2
			if (BytePositionEnde - BytePositionBeginOrInsert > 0)
				{
				Buffersize = (int) (BytePositionEnde - BytePositionBeginOrInsert);
				Tmpbuffer = new byte[Buffersize];
				RAWSoundStream.read(Tmpbuffer, 0, Tmpbuffer.length );
				TempFileStream2.write(Tmpbuffer, 0, Tmpbuffer.length);
				}
			
			// Schreibe File 3 (der restliche Teil)
			if (RAWSoundStream.length() - RAWSoundStream.getFilePointer() > 0)
				{
				Buffersize = (int) (RAWSoundStream.length() - RAWSoundStream.getFilePointer());
				Tmpbuffer = new byte[Buffersize];
				RAWSoundStream.read(Tmpbuffer, 0, Tmpbuffer.length );
				TempFileStream3.write(Tmpbuffer, 0, Tmpbuffer.length);
				}
					
			}
		
		catch (FileNotFoundException e)
			{
			e.printStackTrace();
			}
		catch(IOException io_exc) 
			{
			io_exc.printStackTrace();
			}
	}

	// ...................................................................
	private long GetFilePosByWavTime(double dTime) {
		int Pos;
		// Bytes per Sekunde
		double SamplesPerSecond = oSoundTmp.SoundFileStream.BytesPerSecond;
		// Treats dTime as milliseconds; for example, 1.01 ms at 176400 bytes per second gives
		// 178.164, which rounds to 178.
		Pos = (int) Math.round((dTime * SamplesPerSecond) / 1000);
		// auf ganze Samples ausrichten
		if (Pos >= oSoundTmp.SoundFileStream.BytesPerSample) {
			// Drops partial samples: with 4 bytes per sample, 178 becomes 176.
			Pos = Pos - (Pos % oSoundTmp.SoundFileStream.BytesPerSample);
			try {
				// Only aligned values are clamped to the RAW length; values below one sample
				// become 0 in the else branch.
				if (Pos > RAWSoundStream.length()) // Filelenght is limited
					// in this class
					Pos = (int) RAWSoundStream.length();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else
			Pos = 0;
		return Pos;
	}

}
