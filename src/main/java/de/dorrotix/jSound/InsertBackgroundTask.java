/*
 * Splices pending insert audio into the open sound stream off the UI thread. The insert file holds
 * a 4-byte little-endian position followed by the new audio. The task appends the main stream's
 * tail from that position to the insert file, then copies everything after those 4 bytes back from
 * that position, so the new audio comes before the old tail. Afterwards it moves past the inserted
 * bytes, deletes the insert file, rebuilds the header and clears Insertmode; onPostExecute fires
 * the end and stop events.
 */
package de.dorrotix.jSound;

import android.os.AsyncTask;

import java.io.IOException;

class InsertBackgroundTask extends AsyncTask<AudioMain, Void, Boolean>
{
	private AudioMain oSound;
	
	@Override
	protected Boolean doInBackground(AudioMain... params)
	{
		int count = 2048;
		byte[] buffer = new byte[2048];
		
		int insertDataSize = 0;
		int oldPos = 0;
		
		oSound = params[0];
		
		// Four bytes or fewer hold only the position, so there is nothing to insert.
		if (oSound.SoundFileStream.InsertFileStream == null || oSound.SoundFileStream.Insertfile.length() <= 4)
		{
			return false;
		}
		
		try
		{
			oSound.SoundFileStream.InsertFileStream.seek(0);
			oldPos = oSound.SoundFileStream.InsertFileStream.readInt();
			oldPos = Integer.reverseBytes(oldPos);
			
			insertDataSize = (int)(oSound.SoundFileStream.Insertfile.length() - 4);
			oSound.SoundFileStream.InsertFileStream.seek(oSound.SoundFileStream.Insertfile.length());
			oSound.SoundFileStream.seek(oldPos);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			// The loop continues while full 2048-byte chunks arrive; any shorter count ends it.
			while (count == 2048)
			{
				count = oSound.SoundFileStream.read(buffer, 0, 2048);
				if (count > 0)
					oSound.SoundFileStream.InsertFileStream.write(buffer, 0, count);
			}
			
			oSound.SoundFileStream.setPosition(oldPos);
			oSound.SoundFileStream.InsertFileStream.seek(4);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A failed copy pastes nothing and leaves the header as it is; the insert ends.
			insertDataSize = 0;
		}
		
		count = insertDataSize > 0 ? 2048 : 0;
		while (count == 2048)
		{
			try
			{
				count = oSound.SoundFileStream.InsertFileStream.read(buffer, 0, 2048);
				if (count > 0)
					oSound.SoundFileStream.write(buffer, 0, count);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				insertDataSize = 0;
				break;
			}
		}
		
		oSound.SoundFileStream.setPosition(0);
		oSound.SoundFileStream.setPosition(oSound.SoundFileStream.getSize());
		// An oldPos of 1000 with 500 inserted bytes leaves the position at 1500.
		oSound.SoundFileStream.setPosition(oldPos + insertDataSize);
		
		oSound.SoundFileStream.setWavTime(oSound.SoundFileStream.getWavTime());
		
		try
		{
			oSound.SoundFileStream.InsertFileStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		oSound.SoundFileStream.InsertFileStream = null;
		
		if (oSound.SoundFileStream.Insertfile.exists())
			oSound.SoundFileStream.Insertfile.delete();
		
		oSound.SoundFileStream.MakeNewHeader(insertDataSize);
		oSound.SoundFileStream.Insertmode = false;
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		System.out.println("BackgroundTask: FireInsertAsyncEndEvent");
		
		oSound.AudioRecorder.FireInsertAsyncEndEvent();
		
		// 32000 data bytes at 16000 bytes per second give 2.0 seconds.
		Common.xSoundProperty.Seconds = (double)(oSound.SoundFileStream.lDatasize) / (double)(oSound.SoundFileStream.BytesPerSecond);
		
		oSound.AudioPlayer.FireRefreshStopEvent();
	}
}
