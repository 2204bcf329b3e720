/*
 * Opens a recorded WAVE file for random access, checks its header, and then plays from or records
 * into its data chunk while keeping the RIFF and data size fields in step with the file length.
 * The constructor reads the format tag, lets a PCM or GSM header object parse the rest, copies the
 * parsed values into public fields and moves the file pointer to the first audio byte. UAFRead and
 * UAFWrite move audio through the shared gsmc coder buffers when the file is GSM. UAFWrite either
 * grows the data chunk or sends bytes to a separate insert file. Paired accessors expose
 * fixed-width property slots whose offsets the header found; each setter blanks and rewrites its
 * slot, then restores the file pointer.
 */
package Dorrotix.jSound;

import Dorrotix.jAudioCompression.GSMCoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * The object is both the open file and a timer listener, so audio reads, audio writes, header
 * patches and property writes all share one inherited file pointer; helpers that seek elsewhere
 * save that pointer and put it back.
 */
public class WaveFile extends RandomAccessFile implements ITimerListener{
	public String Soundfile = "";
	/**
	 * Set true only on the last line of the constructor, after every check has passed.
	 */
	public boolean ValidSound = false;
	/**
	 * Created only for GSM files; UAFRead and UAFWrite use its input and output buffers.
	 */
	GSMCoder gsmc = null;
	/**
	 * Opened lazily by the first insert-mode UAFWrite and reused for later calls.
	 */
	public RandomAccessFile InsertFileStream = null;
	public File Recordfile = null;
	public File Insertfile = null;
	public boolean Insertmode = false;
	
	/**
	 * Stays null when the format tag is neither PCM nor GSM.
	 */
	private WaveHeader Header;
	
	public int WavFormat;
	public int Channels;
	public int SampleRate;
	public int BytesPerSecond;
	public int BytesPerSample;
	public int BitsPerSample;
	public int lDatasize;
	/**
	 * File offset of the first audio byte; the data chunk's 4-byte size field sits just before it,
	 * at lDataBegin-4.
	 */
	public int lDataBegin;
	
	public WaveFile(String sndfile, File rcdfile) throws FileNotFoundException{
		//call base class constructor
		super(rcdfile,"rws");
		Soundfile = sndfile;
		Recordfile = rcdfile;
		// Common holds only one wave timer, so the previous file's timer is stopped before it is
		// replaced.
		if (Common.myWavTimer != null) Common.myWavTimer.Stop();
		Common.myWavTimer = new jDNTimer("WaveTimer",100);
		Common.myWavTimer.addMyListener(this);
		
		// The header subclass is chosen from the format tag alone; any other tag leaves Header
		// null and returns early with ValidSound false.
		short waveformat = WaveHeader.GetFormatTag(this);
		if (waveformat == Common.PCM_WAVE_FORMAT ){
			Header = new PCMHeader();
		} else if  (waveformat ==  Common.GSM_WAVE_FORMAT )  {
			Header = new GSMHeader(); 
		}
		
		if (Header == null) {
			return;
		}
		
		Header.ReadHeader(this);
		
		WavFormat = Header.FormatTag; 
		Channels = Header.Channels;
		SampleRate = Header.SampleRate;
		BytesPerSecond =  Header.BytesPerSecond;
		BytesPerSample = Header.BytesPerSample;
		BitsPerSample = Header.BitsPerSample;
		lDatasize = Header.iDataSize;
		lDataBegin = Header.iDataBegin;
		
		// RIFF/WAVE/fmt markers must be present, otherwise the soundfile stays invalid
		if (!((Header.MarkerRIFF.equals("RIFF")) && (Header.MarkerWAVE.equals("WAVE")) && (Header.Markerfmt.equals("fmt ")))) return; 
		// Wenn 1>= Channels>=2 sonst Fehler
		if (!((Channels <= 2) && (Channels >= 1))) return; 
		// Both limits are inclusive. If this check or an earlier one fails, the fields have
		// already been copied but ValidSound stays false.
		if (!((SampleRate <= 44100) && (SampleRate >= 8000))) return; 
		
		// The size fields are rewritten from the real file length before the pointer moves to the
		// data, so lDatasize matches what is actually on disk.
		CorrectWaveHeader();
		setPosition(lDataBegin);
		if (WavFormat == Common.GSM_WAVE_FORMAT) {
			gsmc = new GSMCoder();
		}
		ValidSound = true;
	}
	
	/**
	 * Stops and releases the shared timer and the coder; it does not close the inherited file.
	 */
	public void Dispose() {
		if (Common.myWavTimer!=null) { 
			Common.myWavTimer.Stop();
			Common.myWavTimer = null;
		} 
		if (Header != null) { 
			Header = null;
		} 
		if (WavFormat == Common.GSM_WAVE_FORMAT)  {  
			if (gsmc !=  null) {
				gsmc.Dispose();
				gsmc = null;
			} 
		} 
	}
	
	/**
	 * Example: a 1044-byte file with lDataBegin 44 gets a RIFF size of 1036 at offset 4 and a data
	 * size of 1000 at offset 40. WAVE fields are little-endian, while RandomAccessFile writes
	 * big-endian, hence reverseBytes.
	 */
	private void CorrectWaveHeader(){
		try{
			long i = getPosition();
			int k = (int)(getSize() - 8);  //Package size
			setPosition(4);
			super.writeInt(Integer.reverseBytes(k));
			lDatasize = (int) (getSize()-lDataBegin); // DataSizevalue
			
			setPosition(lDataBegin-4);
			super.writeInt(Integer.reverseBytes(lDatasize));
			if (Header.iNumberOfSamplesPos != 0){
				setPosition(Header.iNumberOfSamplesPos);
				// The product is taken in long so it cannot overflow before the division; for 1000
				// data bytes this writes 320000/65 = 4923.
				k = (int)((lDatasize * 320L) / 65);
				writeInt(Integer.reverseBytes(k));
			} 
			// Puts back the pointer saved on entry, so callers keep their place.
			setPosition(i);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void OnTimerEvent(jTimerEvent event) {
		if (Common.myWavTimer == null) return; 
		if (event.timerName.equals("WaveTimer")) WavTimerOnTimer(event.ms);
	}
	
	public void WavTimerOnTimer(long ms)
	{
		if (Common.myWavTimer ==  null) return; 
		// Both counters grow by the elapsed ms on each tick; setWavTime resets Offset and re-bases
		// Time.
		Common.MyExaktWaveTime.Time = Common.MyExaktWaveTime.Time  +   ms;     
		Common.MyExaktWaveTime.Offset = (int)(Common.MyExaktWaveTime.Offset + ms);  
	}
		
	public long getPosition(){
		try {
			return super.getFilePointer();
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	public void setPosition(long value){
		try {
			super.seek(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public long getSize(){
		try {
			return super.length();
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	public void setSize(long value){
		try {
			super.setLength(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns milliseconds. Example: with 16000 bytes per second and the pointer 8000 bytes into
	 * the data, the result is 500. A pointer past the data end gives the full duration, and one
	 * before lDataBegin gives 0.
	 */
	public double getWavTime(){
		double newWavTime = 0;
		if (this.getPosition() > this.lDataBegin + this.lDatasize) {
			newWavTime = this.lDatasize;
			newWavTime = newWavTime/this.BytesPerSecond;
		} else { 
			newWavTime = this.getPosition() - this.lDataBegin;
			newWavTime = newWavTime/this.BytesPerSecond;
		}
		newWavTime = newWavTime*1000;
		if (this.getPosition() < this.lDataBegin) newWavTime = 0;
		return newWavTime;
	}
	
	public void setWavTime(double value){
		double zw = this.BytesPerSecond;
		zw = (value*zw)/1000;
		// Rounded to the nearest byte. Example: 10.07 ms at 16000 bytes per second gives 161.12
		// and then 161; with 2-byte samples it is trimmed to 160.
		int alignment = (int)Math.round(zw);
		if (alignment >= this.BytesPerSample) {
			// align the position to a whole sample
			this.setPosition(this.lDataBegin + (alignment - alignment%this.BytesPerSample));
			if  (this.getPosition() > this.lDataBegin + this.lDatasize) {
				this.setPosition(this.lDataBegin+this.lDatasize);
			}
		} else {
			// A request shorter than one sample goes back to the start of the data.
			this.setPosition(this.lDataBegin);
		}
		// The clock is recomputed from where the pointer actually landed, not from the requested
		// value, so it reflects the alignment and clamping.
		Common.MyExaktWaveTime.Time = this.getPosition() - this.lDataBegin;
		Common.MyExaktWaveTime.Time = Common.MyExaktWaveTime.Time/this.BytesPerSecond;
		Common.MyExaktWaveTime.Time = Common.MyExaktWaveTime.Time*1000;
		Common.MyExaktWaveTime.Offset = 0;
	}
		
	/**
	 * Returns 0 after an IOException; otherwise it returns whatever the inherited read returns,
	 * including -1 at end of file.
	 */
	public int Read(byte buffer[], int Offset, int Count){
		int real=0;
		try {
			real = super.read(buffer,Offset,Count);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return real;
	}
	
	public int UAFRead(byte buffer[], int numbytes){
		int result = 0;
		int delsize = numbytes;
		boolean isPCMHeader = true;
		
		if (WavFormat != Common.PCM_WAVE_FORMAT) {
			isPCMHeader = false;
			// For GSM, each call reads one coder block of BufferGSMOutSize bytes, whatever
			// numbytes is.
			delsize = gsmc.BufferGSMOutSize;
		}
		try {
			//soll mehr gelesen werden als existiert
			if (getPosition() + delsize > lDatasize + lDataBegin){
				//wenn aktuelle Position noch im Datensegment liegt lese alles was noch da ist
				if (getPosition() < lDatasize + lDataBegin) { 
					try {
						result = Read(buffer, 0, (int)(lDatasize + lDataBegin - getPosition()));
					} catch (Exception e) {
						Common.gblLastError = Common.SoundReturnEnums.ERR_CANT_PLAY_SOUNDFILE;
						result = 0;
					}
				}
			} else {
				try {
					result = Read(buffer, 0, delsize);
					if (result == 0){
						// Records an error when a read returns nothing and the pointer does not
						// equal delsize.
						if (getPosition() != delsize) Common.gblLastError = Common.SoundReturnEnums.ERR_CANT_PLAY_SOUNDFILE;
					}
				} catch (Exception e) {
					Common.gblLastError = Common.SoundReturnEnums.ERR_CANT_PLAY_SOUNDFILE;
					result = 0; 
				}
			}
		} catch (Exception e) {
			Common.gblLastError = Common.SoundReturnEnums.ERR_CANT_PLAY_SOUNDFILE;
			result = 0;
		}

		//wenn WaveFile GSM encodiert ist dann muß es umgewandelt werden
		if (result > 0) {
			if (!isPCMHeader) {
				//Eingehender Buffer
				System.arraycopy(buffer, 0, gsmc.BufferGSMOut, 0, result);
				// The output buffer is zeroed before decoding, so bytes left over from the
				// previous block cannot leak out. result then becomes the decoded length, and
				// buffer must be large enough to hold it.
				Arrays.fill(gsmc.BufferPCMOut, (byte)0);
				result = gsmc.DoDecode(result);
				System.arraycopy(gsmc.BufferPCMOut, 0, buffer, 0, result);
			}
		}
		return result;
	}
	
	/**
	 * numbytes is added to lDatasize, so the caller passes only the growth. The RIFF size comes
	 * from Recordfile's length on disk minus the 8-byte RIFF preamble.
	 */
	public void MakeNewHeader(int numbytes){
		long i = getPosition();
		int k;
		try {
			k = (int) Recordfile.length();
			k = k - 8;  //Package size
			setPosition(4);
			//Bytes richtig drehen
			writeInt(Integer.reverseBytes(k));
			
			lDatasize = lDatasize + numbytes; //Veränderte Datagröße
			setPosition(lDataBegin-4);
			k = lDatasize;
			writeInt(Integer.reverseBytes(k));
			if (Header.iNumberOfSamplesPos != 0) {
				setPosition(Header.iNumberOfSamplesPos);
				k = (int)((lDatasize * 320L) / 65);
				writeInt(Integer.reverseBytes(k));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(i);
	}
	public int Write(byte buffer[], int Offset, int Count) {
		try {
			write(buffer, Offset,Count);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Count;
	}

	public int UAFWrite(byte buffer[], int numbytes)
	{
		int result = numbytes;
		
		//muß der Buffer komprimiert werden
		if (WavFormat != 1) {
			//Eingehender Buffer 
			System.arraycopy(buffer, 0, gsmc.BufferPCMIn, 0, numbytes);
			Arrays.fill(gsmc.BufferGSMIn, (byte)0);
			result = gsmc.DoEncode(numbytes);
			System.arraycopy(gsmc.BufferGSMIn, 0, buffer, 0, result);
		}

		// In normal mode a write that leaves the pointer past the known data end grows the header
		// by the overshoot. Example: lDataBegin 44, lDatasize 1000 and a pointer of 1144 after the
		// write give numbytes 100.
		if (Insertmode == false) {
			result = Write(buffer, 0, result);
			if (getPosition() >= lDatasize + lDataBegin) {
				MakeNewHeader((int) getPosition() - (lDataBegin + lDatasize));
			}
		} else {
			if (InsertFileStream ==  null) {
				//Versuchen Namens für File ein INT - File für InsertFile zu kreieren
				String das = Common.ChangeFileExtension(Common.ExtractFileName(Soundfile), ".INT");
				das = Common.ExtractFilePath(Soundfile) + das;
				Insertfile = new File(das);
				//Altes File löschen
				if (Insertfile.exists()) Insertfile.delete();
					
				//Neues File anlegen
				try {
					InsertFileStream = new RandomAccessFile(Insertfile,"rws");
					//Aktuelle PositiontoInsertwert in die erste 4 Byte schreiben
					int pos = (int)getPosition();
					InsertFileStream.writeInt(Integer.reverseBytes(pos));
				} catch (Exception e) {
					e.printStackTrace();
					if (InsertFileStream != null) {
						try {
							InsertFileStream.close();
						} catch (IOException ignored) {
						}
						InsertFileStream = null;
					}
					// If the insert file cannot be set up, the partly opened stream is closed and
					// nothing counts as written.
					return 0;
				}
			}

			//Inhalt des Puffers in das InsertFile schreiben
			try {
				InsertFileStream.write(buffer, 0, result);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public void ClearUserProperty(int len, long pos) {
		setPosition(pos);
		StringBuilder dasWas = new StringBuilder();
		// setLength pads with '\0', and writeBytes keeps only the low byte of each char, so
		// exactly len zero bytes are written; the pointer is then returned to pos so the caller's
		// next write starts at the slot.
		dasWas.setLength(len);
		try {
			writeBytes(dasWas.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(pos);
	}
	
	private String ChangeEuro(String was) {
		// Bytes come from the platform default charset, every byte equal to -84 becomes -128, and
		// the string is rebuilt with that same charset.
		byte[] realwas = was.getBytes();
		try {
			for (int i = 0; i < realwas.length; i++) {
				if (realwas[i] == -84) {
					realwas[i] = -128;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String(realwas);
	}
	
	public String getDateTime(){
		if (Header.iTimePos == 0) return "";
		// Removes non-printable characters, including the '\0' padding of the slot; the value
		// comes from the cached header, not from a new read of the file.
		return Header.TimeString.replaceAll("\\P{Print}", "");
	}

	public void setDateTime(String value) {
		//Kontrolle ob wirklich marke exisitert
		if (Header.iTimePos == 0) return;
		// Values are cut to the slot width in chars, so they cannot overrun the next field. This
		// setter writes the value as given, without ChangeEuro.
		if (value.length() > Header.TimeLength)  
		{
		    value = value.substring(0,Header.TimeLength);
		}
		Header.TimeString = value;
		long l = getPosition();
		ClearUserProperty(Header.TimeLength, Header.iTimePos);
		try {
			writeBytes(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(l);
	}


	public String getLanguage() {
		if (Header.iLanguagePos == 0) return ""; 
		String tmp = Header.LanguageString.replaceAll("\\P{Print}", "");
		return tmp;
	}

	public void setLanguage(String value) {
		//Kontrolle ob wirklich marke exisitert
		if (Header.iLanguagePos == 0) return;

		if (value.length() > Header.LanguageLength)  {
			value = value.substring(0,Header.LanguageLength);
		}
		Header.LanguageString = value;
		long l = getPosition();
		ClearUserProperty(Header.LanguageLength, Header.iLanguagePos);
		try {
			writeBytes(ChangeEuro(value));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(l);
	}

	public String getAutor(){
		if (Header.iAutorPos == 0) return ""; 
		return Header.AutorString.replaceAll("\\P{Print}", "");
	}

	public void setAutor(String value){
		//Kontrolle ob wirklich marke exisitert
		if (Header.iAutorPos == 0) return;
		if (value.length() > Header.AutorLength) {
			value = value.substring(0,Header.AutorLength);
		}
		Header.AutorString = value;
		long l = getPosition();
		ClearUserProperty(Header.AutorLength, Header.iAutorPos);
		try {
			writeBytes(ChangeEuro(value));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(l);
	}

	public String getLabel(){
		if (Header.iLabelPos == 0) return ""; 
		return Header.LabelString.replaceAll("\\P{Print}", "");
	}

	public void setLabel(String value) {
		//Kontrolle ob wirklich marke exisitert
		if (Header.iLabelPos == 0) return;
		if (value.length() > Header.LablLength) value = value.substring(0, Header.LablLength);
		Header.LabelString = value;
		long l = getPosition();
		ClearUserProperty(Header.LablLength, Header.iLabelPos);
		try {
			writeBytes(ChangeEuro(value));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(l);
	}

	public String getDeviceID()
	{
		if (Header.iDeviceIDPos == 0) return "";
		// Unlike the text getters above, this one returns the cached value with its padding left
		// in.
		return Header.DeviceIDString;
	} 

	public void setDeviceID(String value)
	{
		//Kontrolle ob wirklich marke exisitert
		if (Header.iDeviceIDPos == 0) return ;
		if (value.length() > Header.DeviceIDLength) {
			value = value.substring(0, Header.DeviceIDLength);
		} 
		Header.DeviceIDString = value;
		long l = getPosition();
		ClearUserProperty(Header.DeviceIDLength, Header.iDeviceIDPos);
		try {
			writeBytes(ChangeEuro(value));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(l);
	}

	public String getDeviceName(){
		if (Header.iDeviceNamePos == 0) return "";
		return Header.DeviceNameString;
	} 

	public void setDeviceName(String value) {
		//Kontrolle ob wirklich marke exisitert
		if (Header.iDeviceNamePos == 0) return;
		if (value.length() > Header.DeviceNameLength) {
			value = value.substring(0, Header.DeviceNameLength);
		}
		Header.DeviceNameString = value;
		long l = getPosition();
		ClearUserProperty(Header.DeviceNameLength, Header.iDeviceNamePos);
		try {
			writeBytes(ChangeEuro(value));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(l);
	}

	public String getGuid(){
		if (Header.iGuidPos == 0) return "";
		return Header.GuidString;
	} 

	public void setGuid(String value){
		//Kontrolle ob wirklich marke exisitert
		if (Header.iGuidPos == 0) return ;
		if (value.length() > Header.GuidLength) {
			value = value.substring(0, Header.GuidLength);
		}
		Header.GuidString = value;
		long l = getPosition();
		ClearUserProperty(Header.GuidLength, Header.iGuidPos);
		try {
			writeBytes(ChangeEuro(value));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(l);
	}

	public String getAkte(){
		if (Header.iAktePos == 0) return ""; 
		return Header.AktenString.replaceAll("\\P{Print}", "");
	}

	public void setAkte(String value){
		//Kontrolle ob wirklich marke exisitert
		if (Header.iAktePos == 0) return ;
		if (value.length() > Header.AktenLength) {
			value = value.substring(0, Header.AktenLength);
		}
		Header.AktenString = value;
		long l = getPosition();
		ClearUserProperty(Header.AktenLength, Header.iAktePos);
		try {
			writeBytes(ChangeEuro(value));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(l);
	}

	public int getPid(){
		if (Header.iPidsPos == 0) return 0;
		return Header.iPids;
	} 

	public int getPriority(){
		if (Header.iPrioPos == 0) return 0;
		return Header.iPrio;
	} 

	public void setPriority(int newvalue){
		//Kontrolle ob wirklich marke exisitert
		if (Header.iPrioPos == 0) return;
		Header.iPrio = newvalue;
		long l = getPosition();
		setPosition(Header.iPrioPos);
		try {
			// Written as a little-endian 4-byte int at the slot offset.
			writeInt(Integer.reverseBytes(newvalue));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(l);
	}

	public double getLongitudeCoordinate(){
		if (Header.iCoorPos == 0) return 0;
		return Header.dblLongitude;
	}

	public void setLongitudeCoordinate(double dblvalue){
		//Kontrolle ob wirklich marke exisitert
		if (Header.iCoorPos == 0) return;
		Header.dblLongitude = dblvalue;
		long l = getPosition();
		setPosition(Header.iCoorPos);
		try {
			writeDouble(Common.DoubleReverseBytes(dblvalue));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(l);
	}

	public double getLatitudeCoordinate() {
		if (Header.iCoorPos == 0) return 0;
		return Header.dblLatitude;
	}

	public void setLatitudeCoordinate(double dblvalue) {
		//Kontrolle ob wirklich marke exisitert
		if (Header.iCoorPos == 0) return;
		Header.dblLatitude = dblvalue;
		long l = getPosition();
		// The coordinate slot holds two 8-byte values: longitude at its start and latitude 8 bytes
		// later.
		setPosition(Header.iCoorPos + 8);
		try {
			writeDouble(Common.DoubleReverseBytes(dblvalue));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(l);
	}
}
