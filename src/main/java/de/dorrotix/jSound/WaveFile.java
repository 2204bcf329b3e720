/*
 * Opens a WAV file for playback positioning and recording, picking a PCM or GSM header parser from
 * the format tag and exposing the header's audio parameters and embedded metadata fields. The
 * constructor validates the header, rewrites its size fields from the real file length and seeks
 * to the first data byte. After that, playback calls UAFRead repeatedly and recording calls
 * UAFWrite, which grows the header as data is appended. GSM data passes through one GSMCoder,
 * owned by the instance and used in both directions. Elapsed play time is kept in
 * Common.MyExactWaveTime, which the shared Common.myWavTimer advances and setWavTime resets.
 */
package de.dorrotix.jSound;

import de.dorrotix.jAudioCompression.GSMCoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class WaveFile extends RandomAccessFile implements jDNTimer.ITimerListener {
	/**
	 * Set true only at the end of the constructor, after format, markers, channel count and sample
	 * rate all passed. On any early return it stays false, and the header fields may be zero or
	 * filled from a rejected header.
	 */
	public boolean ValidSound = false;
	private GSMCoder gsmc = null;
	public RandomAccessFile InsertFileStream = null;
	public File Insertfile = null;
	public boolean Insertmode = false;
	public String Soundfile;
	private File Recordfile;
	private WaveHeader Header;
	public int WavFormat;
	public int Channels;
	public int SampleRate;
	public int BytesPerSecond;
	public int BytesPerSample;
	public int BitsPerSample;
	/**
	 * Byte length of the data chunk. Its little-endian size field sits in the 4 bytes just before
	 * lDataBegin.
	 */
	public int lDatasize;
	/**
	 * File offset of the first audio byte. getWavTime, setWavTime and UAFRead measure positions
	 * from here.
	 */
	public int lDataBegin;

	public WaveFile(String soundFileName, File file) throws FileNotFoundException {
		// Mode "rws" makes each write reach the storage device together with file metadata, so
		// header patches are on disk once each write returns.
		super(file, "rws");
		Soundfile = soundFileName;
		Recordfile = file;

		// Only one wave timer exists at a time: a timer left by a previous WaveFile is stopped and
		// replaced, and this instance becomes the new one's listener.
		if (Common.myWavTimer != null) Common.myWavTimer.Stop();
		Common.myWavTimer = new jDNTimer("WaveTimer", 100);
        Common.myWavTimer.addMyListener(this);

		short formatTag = WaveHeader.GetFormatTag(this);
		if (formatTag == Common.PCM_WAVE_FORMAT) {
			Header = new PCMHeader();
		} else if (formatTag == Common.GSM_WAVE_FORMAT) {
			Header = new GSMHeader();
		}
		// A format tag other than PCM or GSM leaves Header null and ValidSound false.
		if (Header == null) {
			return;
		}
		Header.ReadHeader(this);
		// These fields are copied before validation, so they hold the parsed values even when a
		// later check rejects the file.
		WavFormat = Header.FormatTag;
		Channels = Header.Channels;
		SampleRate = Header.SampleRate;
		BytesPerSecond = Header.BytesPerSecond;
		BytesPerSample = Header.BytesPerSample;
		BitsPerSample = Header.BitsPerSample;
		lDatasize = Header.iDataSize;
		lDataBegin = Header.iDataBegin;
		if (!Header.MarkerRIFF.equals("RIFF") || !Header.MarkerWAVE.equals("WAVE") || !Header.Markerfmt.equals("fmt ")) {
			return;
		}
		if (Channels > 2 || Channels < 1) {
			return;
		}
		// The accepted range is 8000 to 44100 Hz inclusive.
		if (SampleRate > 44100 || SampleRate < 8000) {
			return;
		}
		// Runs before the seek because it moves the file pointer while patching. It restores the
		// pointer it found, and the seek then places the pointer at the first sample.
		CorrectWaveHeader();
		setPosition(lDataBegin);
		if (WavFormat == Common.GSM_WAVE_FORMAT) {
			gsmc = new GSMCoder();
		}
		ValidSound = true;
	}

	/**
	 * Releases the shared timer and the GSM coder. The underlying file is not closed here, so
	 * close() is still needed.
	 */
	public void Dispose() {
		if (Common.myWavTimer != null) {
			Common.myWavTimer.Stop();
			Common.myWavTimer = null;
		}
		if (Header != null) {
			Header = null;
		}
		if (WavFormat == Common.GSM_WAVE_FORMAT && gsmc != null) {
			gsmc.Dispose();
			gsmc = null;
		}
	}

	/**
	 * Rewrites the size fields from the actual file length. The RIFF size becomes length minus 8
	 * and the data size becomes length minus lDataBegin: a 10044-byte file with data at 44 gets
	 * 10036 and 10000. Integer.reverseBytes makes RandomAccessFile's big-endian writeInt store the
	 * value little-endian, as WAV requires.
	 */
	private void CorrectWaveHeader() {
		try {
			long position = getPosition();
			int n = (int) (getSize() - 8L);
			setPosition(4L);
			super.writeInt(Integer.reverseBytes(n));
			lDatasize = (int) (getSize() - lDataBegin);
			setPosition(lDataBegin - 4);
			super.writeInt(Integer.reverseBytes(lDatasize));
			if (Header.iNumberOfSamplesPos != 0) {
				setPosition(Header.iNumberOfSamplesPos);
				// sample count: 320 samples per 65-byte GSM block
				writeInt(Integer.reverseBytes((int) ((lDatasize * 320L) / 65)));
			}
			setPosition(position);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnTimerEvent(jDNTimer.jTimerEvent Event) {
		if (Common.myWavTimer != null && Event.name.equals("WaveTimer")) {
			WavTimerOnTimer(Event.ms);
		}
	}

	/**
	 * Adds each tick's elapsed milliseconds to both the exact time and the offset. setWavTime sets
	 * the offset back to zero.
	 */
	private void WavTimerOnTimer(long elapsedMs) {
		if (Common.myWavTimer != null) {
			Common.MyExactWaveTime.setTime(Common.MyExactWaveTime.getTime() + elapsedMs);
			Common.MyExactWaveTime.setOffset((int) (Common.MyExactWaveTime.getOffset() + elapsedMs));
		}
	}

	public long getPosition() {
		try {
			return super.getFilePointer();
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public void setPosition(long position) {
		try {
			super.seek(position);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public long getSize() {
		try {
			return super.length();
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	public void setSize(long size) {
		try {
			super.setLength(size);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the milliseconds of audio before the file pointer: with BytesPerSecond 16000 and the
	 * pointer 8000 bytes past lDataBegin, it gives 500.0. Past the end of the data it caps at the
	 * full duration, and before lDataBegin it gives 0.
	 */
	public double getWavTime() {
		double d = (double) (this.getPosition() > this.lDataBegin+this.lDatasize ? this.lDatasize : this.getPosition()-this.lDataBegin) / (double)this.BytesPerSecond * 1000.0;
		if (this.getPosition() < this.lDataBegin) {
			d = 0.0;
		}
		
		return d;
	}

	/**
	 * Converts milliseconds to a byte offset, rounds it down to a whole sample frame and clamps it
	 * to the data chunk. With BytesPerSecond 176400 and BytesPerSample 4, 0.1 ms gives
	 * round(17.64) = 18, which aligns down to 16. Any offset under one frame lands at lDataBegin.
	 */
	public void setWavTime(double Ms) {
		int byteOffset = (int) Math.round(Ms * BytesPerSecond / 1000.0);
		if (byteOffset >= BytesPerSample) {
			setPosition(lDataBegin + (byteOffset - byteOffset % BytesPerSample));
			if (getPosition() > lDataBegin + lDatasize) {
				setPosition(lDataBegin + lDatasize);
			}
		} else {
			setPosition(lDataBegin);
		}
		// The exact time is recomputed from the aligned, clamped position rather than taken from
		// Ms.
		Common.MyExactWaveTime.setTime((double) (getPosition()-lDataBegin) / (double) BytesPerSecond * 1000.0);
		Common.MyExactWaveTime.setOffset(0);
	}

	/**
	 * Returns the byte count read, -1 at end of file, or 0 when an IOException was caught.
	 */
	public int Read(byte[] buffer, int offset, int count) {
		int n = 0;
		try {
			n = read(buffer, offset, count);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return n;
	}

	/**
	 * Reads the next block into bufferRead and returns the number of PCM bytes it now holds. It
	 * returns 0 once the data chunk is exhausted or on error, and errors also set
	 * Common.gblLastError. PCM reads minBuffSize bytes, while GSM ignores minBuffSize and reads
	 * the coder's block size.
	 */
	public int UAFRead(byte[] bufferRead, int minBuffSize) {
		int ret = 0;
		int read = 0;
		int minBuff = (WavFormat == Common.PCM_WAVE_FORMAT ? minBuffSize : gsmc.BufferGSMOutSize);
		try {
			// Near the end only the remaining bytes are read: with data ending at 10044, the
			// pointer at 10000 and a 100-byte block, 44 bytes are read. Bytes after the data chunk
			// are never returned.
			if(getPosition() + minBuff > lDataBegin + lDatasize) {
				if (getPosition() < lDataBegin + lDatasize) {
					long rest = (lDataBegin + lDatasize) - getPosition();
					try {
						read = Read(bufferRead, 0, (int) rest);
					} catch (Exception ex) {
						Common.gblLastError = Common.SoundReturnEnums.ERR_CANT_PLAY_SOUNDFILE;
						read = 0;
					}
				}
			} else {
				try {
					read = Read(bufferRead, 0, minBuff);
					if(read == 0 && getPosition() != minBuff) {
						Common.gblLastError = Common.SoundReturnEnums.ERR_CANT_PLAY_SOUNDFILE;
					}
	            } catch (Exception ex) {
					Common.gblLastError = Common.SoundReturnEnums.ERR_CANT_PLAY_SOUNDFILE;
					read = 0;
	            }
			}
        } catch (Exception ex) {
			Common.gblLastError = Common.SoundReturnEnums.ERR_CANT_PLAY_SOUNDFILE;
			read = 0;
		}
		// For GSM the bytes are decoded back into bufferRead, so it must hold the decoded PCM
		// output and not just the GSM input. The coder's PCM buffer is zeroed before each decode.
		if (read > 0) {
			if (WavFormat != Common.PCM_WAVE_FORMAT) {
				System.arraycopy(bufferRead, 0, gsmc.BufferGSMOut, 0, read);
				Arrays.fill(gsmc.BufferPCMOut, (byte) 0);
				ret = gsmc.DoDecode(read);
				System.arraycopy(gsmc.BufferPCMOut, 0, bufferRead, 0, ret);
			} else {
				ret = read;
			}
		}
		return ret;
	}

	/**
	 * Adds addedBytes to the data size and rewrites the RIFF, data and sample-count fields. The
	 * file position is restored afterwards.
	 */
	public void MakeNewHeader(int addedBytes) {
		// The position is saved before the try and restored after it, so the caller's write
		// position survives a failed header write.
		long position = getPosition();
		try {
			int n = (int) Recordfile.length() - 8;
			setPosition(4L);
			writeInt(Integer.reverseBytes(n));
			lDatasize += addedBytes;
			setPosition(lDataBegin - 4);
			writeInt(Integer.reverseBytes(lDatasize));
			if (Header.iNumberOfSamplesPos != 0) {
				setPosition(Header.iNumberOfSamplesPos);
				// At 320 samples per 65 bytes, 6500 data bytes give 32000 samples. The multiply is
				// done in long so large sizes do not overflow before the division.
				writeInt(Integer.reverseBytes((int) ((lDatasize * 320L) / 65)));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(position);
	}

	/**
	 * Always returns count, even when the write failed.
	 */
	public int Write(byte[] outBuffer, int offset, int count) {
		try {
			write(outBuffer, offset, count);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Takes PCM bytes and GSM-encodes them in place when the file is not PCM, overwriting
	 * bufferWrite. It returns the count of bytes actually stored, which for GSM is the encoded
	 * count.
	 */
	public int UAFWrite(byte[] bufferWrite, int length) {
		int encodedCount = 0;
		int byteCount = length;
		if (WavFormat != Common.PCM_WAVE_FORMAT) {
			System.arraycopy(bufferWrite, 0, gsmc.BufferPCMIn, 0, length);
			Arrays.fill(gsmc.BufferGSMIn, (byte) 0);
			encodedCount = gsmc.DoEncode(length);
			System.arraycopy(gsmc.BufferGSMIn, 0, bufferWrite, 0, encodedCount);
			byteCount = encodedCount;
		}
		// Normal mode writes at the current position. The header grows only by the amount the
		// pointer ends past the known data end: with data ending at 1044, writing 200 bytes at
		// 1044 calls MakeNewHeader(200).
		if (!Insertmode) {
			Write(bufferWrite, 0, byteCount);
			if (getPosition() >= lDataBegin + lDatasize) {
				MakeNewHeader((int) getPosition() - (lDataBegin + lDatasize));
			}
		} else {
			// Insert mode writes to a side file named like Soundfile with extension .INT in the
			// same folder, deleting any old one first. Its first 4 bytes hold the main file's
			// current position as a little-endian int. Later insert-mode writes append to the side
			// file and leave the main file unchanged.
			if (InsertFileStream == null) {
				String insertFilePath = Common.ExtractFileName(Soundfile);
				insertFilePath = Common.ChangeFileExtension(insertFilePath, ".INT");
				insertFilePath = Common.ExtractFilePath(Soundfile) + insertFilePath;
				Insertfile = new File(insertFilePath);
				if (Insertfile.exists()) {
					Insertfile.delete();
				}
				try {
					InsertFileStream = new RandomAccessFile(Insertfile, "rws");
					long position = getPosition();
					InsertFileStream.writeInt(Integer.reverseBytes((int)position));
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the stream is closed and reset and 0 is returned, so the next
					// call tries to create the side file again.
					if (InsertFileStream != null) {
						try {
							InsertFileStream.close();
						} catch (IOException ignored) {
						}
						InsertFileStream = null;
					}
					return 0;
				}
			}
			try {
				InsertFileStream.write(bufferWrite, 0, byteCount);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return byteCount;
	}

	/**
	 * Writes n zero bytes at position and leaves the pointer there. setLength pads the builder
	 * with NUL characters, and writeBytes writes the low byte of each one.
	 */
	private void ClearUserProperty(int n, long position) {
		setPosition(position);
		StringBuilder builder = new StringBuilder();
		builder.setLength(n);
		try {
			writeBytes(builder.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(position);
	}

	// replaces byte 0xAC with 0x80, the euro sign in Windows-1252
	private String ChangeEuro(String s) {
		byte[] bytes = s.getBytes();
		try {
			for (int i = 0; i < bytes.length; i++) {
				if (bytes[i] == (byte) -84) {
					bytes[i] = (byte) 128;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String(bytes);
	}

	/**
	 * Removes each character outside printable ASCII, which strips the zero padding of the
	 * fixed-width field.
	 */
	public String getDateTime() {
		if (Header.iTimePos == 0) {
			return "";
		}
		return Header.TimeString.replaceAll("\\P{Print}", "");
	}

	/**
	 * Each text setter follows the same steps. It skips fields the header lacks (position 0), cuts
	 * the value to the field width, updates the cached header string, zeroes the field, writes
	 * from the field's start and restores the pointer. The date, unlike the others, skips
	 * ChangeEuro.
	 */
	public void setDateTime(String DateTime) {
		if (Header.iTimePos == 0) {
			return;
		}
		if (DateTime.length() > Header.TimeLength) {
			DateTime = DateTime.substring(0, Header.TimeLength);
		}
		Header.TimeString = DateTime;
		long position = getPosition();
		ClearUserProperty(Header.TimeLength, Header.iTimePos);
		try {
			writeBytes(DateTime);
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(position);
	}

	public String getLanguage() {
		if (Header.iLanguagePos == 0) {
			return "";
		}
		return Header.LanguageString.replaceAll("\\P{Print}", "");
	}

	public void setLanguage(String Language) {
		if (Header.iLanguagePos == 0) {
			return;
		}
		if (Language.length() > Header.LanguageLength) {
			Language = Language.substring(0, Header.LanguageLength);
		}
		Header.LanguageString = Language;
		long position = getPosition();
		ClearUserProperty(Header.LanguageLength, Header.iLanguagePos);
		try {
			writeBytes(ChangeEuro(Language));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(position);
	}

	public String getAutor() {
		if (Header.iAutorPos == 0) {
			return "";
		}
		return Header.AutorString.replaceAll("\\P{Print}", "");
	}

	public void setAutor(String Autor) {
		if (Header.iAutorPos == 0) {
			return;
		}
		if (Autor.length() > Header.AutorLength) {
			Autor = Autor.substring(0, Header.AutorLength);
		}
		Header.AutorString = Autor;
		long position = getPosition();
		ClearUserProperty(Header.AutorLength, Header.iAutorPos);
		try {
			writeBytes(ChangeEuro(Autor));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(position);
	}

	public String getLabel() {
		if (Header.iLabelPos == 0) {
			return "";
		}
		return Header.LabelString.replaceAll("\\P{Print}", "");
	}

	public void setLabel(String Label) {
		if (Header.iLabelPos == 0) {
			return;
		}
		if (Label.length() > Header.LablLength) {
			Label = Label.substring(0, Header.LablLength);
		}
		Header.LabelString = Label;
		long position = getPosition();
		ClearUserProperty(Header.LablLength, Header.iLabelPos);
		try {
			writeBytes(ChangeEuro(Label));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(position);
	}

	/**
	 * Unlike getDateTime, getLanguage, getAutor, getLabel and getAkte, this returns the header
	 * string without filtering out non-printable characters.
	 */
	public String getDeviceID() {
		if (Header.iDeviceIDPos == 0) {
			return "";
		}
		return Header.DeviceIDString;
	}

	public void setDeviceID(String DeviceID) {
		if (Header.iDeviceIDPos == 0) {
			return;
		}
		if (DeviceID.length() > Header.DeviceIDLength) {
			DeviceID = DeviceID.substring(0, Header.DeviceIDLength);
		}
		Header.DeviceIDString = DeviceID;
		long position = getPosition();
		ClearUserProperty(Header.DeviceIDLength, Header.iDeviceIDPos);
		try {
			writeBytes(ChangeEuro(DeviceID));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(position);
	}

	public String getDeviceName() {
		if (Header.iDeviceNamePos == 0) {
			return "";
		}
		return Header.DeviceNameString;
	}

	public void setDeviceName(String DeviceName) {
		if (Header.iDeviceNamePos == 0) {
			return;
		}
		if (DeviceName.length() > Header.DeviceNameLength) {
			DeviceName = DeviceName.substring(0, Header.DeviceNameLength);
		}
		Header.DeviceNameString = DeviceName;
		long position = getPosition();
		ClearUserProperty(Header.DeviceNameLength, Header.iDeviceNamePos);
		try {
			writeBytes(ChangeEuro(DeviceName));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(position);
	}

	public String getGuid() {
		if (Header.iGuidPos == 0) {
			return "";
		}
		return Header.GuidString;
	}

	public void setGuid(String Guid) {
		if (Header.iGuidPos == 0) {
			return;
		}
		if (Guid.length() > Header.GuidLength) {
			Guid = Guid.substring(0, Header.GuidLength);
		}
		Header.GuidString = Guid;
		long position = getPosition();
		ClearUserProperty(Header.GuidLength, Header.iGuidPos);
		try {
			writeBytes(ChangeEuro(Guid));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(position);
	}

	public String getAkte() {
		if (Header.iAktePos == 0) {
			return "";
		}
		return Header.AktenString.replaceAll("\\P{Print}", "");
	}

	public void setAkte(String Akte) {
		if (Header.iAktePos == 0) {
			return;
		}
		if (Akte.length() > Header.AktenLength) {
			Akte = Akte.substring(0, Header.AktenLength);
		}
		Header.AktenString = Akte;
		long position = getPosition();
		ClearUserProperty(Header.AktenLength, Header.iAktePos);
		try {
			writeBytes(ChangeEuro(Akte));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(position);
	}

	public int getPid() {
		if (Header.iPidsPos == 0) {
			return 0;
		}
		return Header.iPids;
	}

	public int getPriority() {
		if (Header.iPrioPos == 0) {
			return 0;
		}
		return Header.iPrio;
	}

	/**
	 * Writes the priority as a 4-byte little-endian int at its header offset, then restores the
	 * file pointer.
	 */
	public void setPriority(int Prio) {
		if (Header.iPrioPos == 0) {
			return;
		}
		Header.iPrio = Prio;
		long position = getPosition();
		setPosition(Header.iPrioPos);
		try {
			writeInt(Integer.reverseBytes(Prio));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(position);
	}

	public double getLongitudeCoordinate() {
		if (Header.iCoorPos == 0) {
			return 0.0;
		}
		return Header.dblLongitude;
	}

	public void setLongitudeCoordinate(double Longitude) {
		if (Header.iCoorPos == 0) {
			return;
		}
		Header.dblLongitude = Longitude;
		long position = getPosition();
		setPosition(Header.iCoorPos);
		try {
			writeDouble(Common.DoubleReverseBytes(Longitude));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(position);
	}

	public double getLatitudeCoordinate() {
		if (Header.iCoorPos == 0) {
			return 0.0;
		}
		return Header.dblLatitude;
	}

	/**
	 * Latitude is stored 8 bytes after longitude, directly following the longitude double.
	 */
	public void setLatitudeCoordinate(double Latitude) {
		if (Header.iCoorPos == 0) {
			return;
		}
		Header.dblLatitude = Latitude;
		long position = getPosition();
		setPosition(Header.iCoorPos + 8);
		try {
			writeDouble(Common.DoubleReverseBytes(Latitude));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPosition(position);
	}
}
