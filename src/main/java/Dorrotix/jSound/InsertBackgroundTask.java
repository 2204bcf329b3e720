/*
 * Splices an insert file into the sound file on a background thread. The insert file begins with a
 * little-endian int giving the byte offset, and the rest is the data to insert. The sound file's
 * tail from that offset is appended to the insert file. The insert file is then copied from byte 4
 * back over the sound file at the offset, giving head, new data, old tail. Afterwards the insert
 * file is closed and deleted and the header is rebuilt. onPostExecute updates the length in
 * seconds and fires a refresh-stop event.
 */
package Dorrotix.jSound;

import android.os.AsyncTask;

import java.io.IOException;

public class InsertBackgroundTask extends
		AsyncTask<AudioMain, Void, Boolean> {

	
	AudioMain oSound; 
	
	@Override
	protected Boolean doInBackground(AudioMain... params)
	{		  
		byte[] readbuffer = new byte[2048];
		
		int lOffset = 0;
		int j = 0; 
		int iDatasizenew = 0;
		int bufsize	= 2048;
		
		
		// Set before any early return so that onPostExecute can still read it.
		oSound = params[0]; 
	

		if((oSound.SoundFileStream.InsertFileStream == null) || (oSound.SoundFileStream.Insertfile.length() <=  4)){
				return false; 
		}else
		{
			//Anfangsposition ermitteln 
			try { 
				oSound.SoundFileStream.InsertFileStream.seek(0);
				lOffset = Integer.reverseBytes(oSound.SoundFileStream.InsertFileStream.readInt());			

				// Bytes to insert without the offset prefix: a 4004-byte file gives 4000.
				iDatasizenew   = (int) (oSound.SoundFileStream.Insertfile.length()-4); 

				//Insert-File Position an das Ende setzen
				oSound.SoundFileStream.InsertFileStream.seek(oSound.SoundFileStream.Insertfile.length()); 
				oSound.SoundFileStream.seek(lOffset);
			
			}catch (IOException e1) { 
					e1.printStackTrace();
			}
			
		
 
			
			try { 
					j = bufsize; 
	
					// Copies 2048 bytes at a time; a shorter read or -1 ends the loop.
					while(j == bufsize) {
						
						j = oSound.SoundFileStream.read(readbuffer, 0, bufsize);
						if(j > 0)
							oSound.SoundFileStream.InsertFileStream.write(readbuffer, 0, j); 
					}
		 
					//Filepointer am Ende des Insertfiles auf Startposition setzen
						
					oSound.SoundFileStream.setPosition(lOffset);
					oSound.SoundFileStream.InsertFileStream.seek(4);
				 
				
				}catch(Exception e){ iDatasizenew = 0; }//end catch: a failed copy pastes nothing
				
 
			
				j = iDatasizenew > 0 ? bufsize : 0; 
		
				while(j == bufsize) {				
					try {
						j = oSound.SoundFileStream.InsertFileStream.read(readbuffer, 0, bufsize);
						if(j > 0)
							oSound.SoundFileStream.write(readbuffer, 0, j); 
					}catch (Exception e) { iDatasizenew = 0; break; }
				}//end while (j == bufsize)
		
		
				oSound.SoundFileStream.setPosition(0);
				oSound.SoundFileStream.setPosition( oSound.SoundFileStream.getSize());
				oSound.SoundFileStream.setPosition(lOffset + iDatasizenew); 
				
				//setzen der Aufnahmezeit, muss gemacht werden, da WavTime auch in der Datei steht
				oSound.SoundFileStream.setWavTime(oSound.SoundFileStream.getWavTime());
	 
			try { 
				oSound.SoundFileStream.InsertFileStream.close();

			}catch (IOException e) { e.printStackTrace(); } 
			oSound.SoundFileStream.InsertFileStream = null; 

			if(oSound.SoundFileStream.Insertfile.exists()) 
				oSound.SoundFileStream.Insertfile.delete(); 
			
		
			oSound.SoundFileStream.MakeNewHeader(iDatasizenew);
			oSound.SoundFileStream.Insertmode = false;
			
		
			return true;

		}//end else	
		
			
			
		
	}//end doBackground
	
	@Override
	protected void onPostExecute(Boolean result) {
		System.out.println("BackgroundTask: FireInsertAsyncEndEvent");
		// 160000 data bytes at 16000 bytes per second give 10.0 seconds.
		double d = oSound.SoundFileStream.lDatasize/(double)oSound.SoundFileStream.BytesPerSecond; 
		Common.xSoundProperty.Seconds = d; 
		
		oSound.AudioPlayer.FireRefreshStopEvent();			

	}
	
	
}
