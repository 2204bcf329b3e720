/*
 * Parses a little-endian RIFF wave header whose fmt chunk carries two extra shorts and is followed
 * by a fact chunk, filling fields inherited from WaveHeader. ReadHeader saves the stream, rewinds
 * it and reads the fixed fields in order. It then walks the following chunks until the data chunk,
 * storing each known chunk's content and file offset. The private readers and checkChunkLength use
 * that saved stream, so they only work after ReadHeader has set it.
 */
package Dorrotix.jSound;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class GSMHeader extends WaveHeader
	{		
		private RandomAccessFile	MyfileStream;
		/**
		 * Static fields are initialized first, so this starts at 300 - 8 = 292; ReadHeader
		 * replaces it with the value from the file.
		 */
		public int			BytesFollowing = gsmHeaderSize-8; 

    	 	public int			lChunksize    = 20;
    		public short 		cbsize 		  = 2;	
    		public short 		cdValue		  = 320;	//samples per frame(should be 320)	
    		public String		FactStr 	  = "fact";
    		public int			FactLength    = 4;		//Length of fact

			public static int 	gsmHeaderSize = 300;

		

	
	public GSMHeader() { 
		

	}//end Empty constructor
	
	/**
	 * Returns true with iDataBegin at the first data byte and iDataSize as its declared length. A
	 * read error, a bad chunk length or end of file returns false, leaving the fields read so far
	 * set.
	 */
	public boolean ReadHeader(RandomAccessFile InFile)
	{
		
		MyfileStream = InFile;
		int i = 0; 
		String myStr = ""; 
			
		try { MyfileStream.seek(0); 
		} catch (IOException e1) { e1.printStackTrace();};
				
		try {				 // TTTTODO  UseJ6 change readChar tp readByte	

			
			MarkerRIFF = new String(readCharArray(4));
			
			// The file is little-endian but RandomAccessFile reads big-endian, so bytes 24 00 00
			// 00 read as 0x24000000 and reverse to 36.
			BytesFollowing = Integer.reverseBytes(MyfileStream.readInt());
			MarkerWAVE = new String(readCharArray(4));
			Markerfmt = new String(readCharArray(4));
									
			lChunksize = Integer.reverseBytes(MyfileStream.readInt());
				
			FormatTag = Short.reverseBytes(MyfileStream.readShort());
			Channels = Short.reverseBytes(MyfileStream.readShort());
			SampleRate = Integer.reverseBytes(MyfileStream.readInt());
			BytesPerSecond = Integer.reverseBytes(MyfileStream.readInt());			
			BytesPerSample = Short.reverseBytes(MyfileStream.readShort());
			BitsPerSample = Short.reverseBytes(MyfileStream.readShort());
				
			cbsize = Short.reverseBytes(MyfileStream.readShort());
			cdValue = Short.reverseBytes(MyfileStream.readShort());			
			FactStr = new String(readCharArray(4));
			FactLength = Integer.reverseBytes(MyfileStream.readInt());
			iNumberOfSamplesPos = (int) MyfileStream.getFilePointer(); 
			NumberOfSamples = Integer.reverseBytes(MyfileStream.readInt());
			
			//seek start of first subchunk
			MyfileStream.seek(32+lChunksize);
		
			// The seek above skips 20 header bytes, the fmt body, and 12 bytes of fact header and
			// count, so with lChunksize 20 the next id is read at 52.
			myStr =new String(new String(readCharArray(4))).toLowerCase();
			i = Integer.reverseBytes(MyfileStream.readInt());
			
						
			// Ids are lowercased, so DATA matches like data; unknown chunks are skipped by their
			// checked length.
			while((!myStr.equals(DataMarker)))
			{ 
				
				if (myStr.equals("\000\000\000\000"))  
					return false;
				//TTTTODO alle überlesenen Marker setzen Startposition ?
				if(myStr.equals(LabelMarker)){
					// Offsets are taken before the content is read, so they point at the chunk
					// body.
					iLabelPos = (int) MyfileStream.getFilePointer();
					LabelString = new String(readByteArray(checkChunkLength(i)),"Windows-1252"); 
					}
				else if(myStr.equals(AktenMarker)){
					iAktePos = (int) MyfileStream.getFilePointer();
					AktenString = new String(readByteArray(checkChunkLength(i)),"Windows-1252");
					} 
				else if(myStr.equals(TimeMarker)){
					iTimePos = (int) MyfileStream.getFilePointer();
					// Casting a byte to char sign-extends, so byte 0xE4 becomes U+FFE4; only bytes
					// below 0x80 keep their value.
					TimeString = new String(readCharArray(checkChunkLength(i))); 
					}
				else if(myStr.equals(GuidMarker)){
					iGuidPos = (int) MyfileStream.getFilePointer();
					GuidString = new String(readCharArray(checkChunkLength(i)));
					}
				else if(myStr.equals(LanguageMarker)){		 
					iLanguagePos = (int) MyfileStream.getFilePointer();
					LanguageString = new String(readByteArray(checkChunkLength(i)),"Windows-1252"); 
					}
				else if(myStr.equals(AutorMarker)){
					iAutorPos = (int) MyfileStream.getFilePointer(); 
					AutorString = new String(readByteArray(checkChunkLength(i)),"Windows-1252");
					} 
				else if(myStr.equals(DeviceIDMarker)){
					iDeviceIDPos = (int) MyfileStream.getFilePointer();
					DeviceIDString = new String(readByteArray(checkChunkLength(i)),"Windows-1252");
					}
				else if(myStr.equals(DeviceNameMarker)){
					iDeviceNamePos = (int) MyfileStream.getFilePointer();
					DeviceNameString = new String(readByteArray(checkChunkLength(i)),"Windows-1252");
					}
				else if(myStr.equals(PidsMarker)){
					iPidsPos = (int) MyfileStream.getFilePointer();					
					// Pids, Prio and Coor read fixed sizes of 4, 4 and 16 bytes, whatever i
					// declares.
					iPids = Integer.reverseBytes(MyfileStream.readInt());
					}
				else if(myStr.equals(PrioMarker)){
					iPrioPos = (int) MyfileStream.getFilePointer();						
					iPrio = Integer.reverseBytes(MyfileStream.readInt());
					}
				else if(myStr.equals(CoorMarker)){
					iCoorPos = (int) MyfileStream.getFilePointer();
				
					dblLongitude = DoubleReverseBytes(MyfileStream.readDouble());
					dblLatitude = DoubleReverseBytes(MyfileStream.readDouble());
					}
				else
					MyfileStream.seek(((int )MyfileStream.getFilePointer())+checkChunkLength(i));
				
				myStr = new String(readCharArray(4)).toLowerCase();
				i =  Integer.reverseBytes(MyfileStream.readInt());
				
				
				}//end while
			
			
			iDataSize = i; 
			iDataBegin = (int) MyfileStream.getFilePointer();
					
			return true;  

		
		} catch (Exception e) { return false;}
	}//end ReadHeader() 
	
	/**
	 * Reversing the raw 64-bit pattern turns a big-endian readDouble into the little-endian value.
	 */
	public double DoubleReverseBytes(double Value)
		{ 
			long tmplong = Double.doubleToRawLongBits(Value);
			tmplong = Long.reverseBytes(tmplong);
			return Double.longBitsToDouble(tmplong); 
		}

	
	/**
	 * With file length 1000 and pointer 900, iLen 150 throws, which ReadHeader turns into false.
	 */
	private int checkChunkLength(int iLen) throws IOException
	{
		if (iLen < 0 || iLen > MyfileStream.length() - MyfileStream.getFilePointer())
			throw new IOException("Invalid chunk length: " + iLen);
		return iLen;
	}//end checkChunkLength()

	/**
	 * Errors are swallowed. The array keeps its length and is zero from the failing byte on, and a
	 * null stream gives all zeros.
	 */
	private char[] readCharArray(int iLen)
	{ 
		char[] tmpArr = new char[iLen];
		byte[] btmpArr = new byte[iLen];
		int i = 0; 
		
		try
		{		
			if(MyfileStream != null){ 
				for( i = 0; i <iLen; i++ ) 		
				{ 
					btmpArr[i] = (byte)MyfileStream.readByte();  // TTTTODO change bei UseJ6 to  MyfileStream.read();  
					tmpArr[i] = (char) btmpArr[i]; 
				}
			}//endif
		} catch (Exception e) {e.printStackTrace(); 
		}//endcatch 
		return tmpArr; 
	}//end readCharArray() 
	
	   
	  private byte[] readByteArray(int iLen)
	  { 
		  //iLen lesen aber als byte Array
		  //ist notig um spezielle Windoofzeichen zu behandeln
		  
		  byte[] btmpArr = new byte[iLen];				
		  int i = 0; 
		  try
		  { 
			  if(MyfileStream != null){ 
				  for( i = 0; i <iLen; i++ ) 		
				  { 
					  btmpArr[i] = MyfileStream.readByte();
				  }//end for	
			  }//endif			

		  }//end try
		  catch (Exception e) { e.printStackTrace(); }
			  
			  return btmpArr;
		  					  
	  }//end readByteArray() 

	
	private ByteBuffer readCharArrayEx(int iLen)
	{ 
		byte[] btmpArr = new byte[iLen];
		
		try
		{			 
			if(MyfileStream != null){ 
				for( int i = 0; i <iLen; i++ ) 		
					btmpArr[i] = MyfileStream.readByte(); 
			}
		} catch (Exception e) { e.printStackTrace(); }	 
		return ByteBuffer.wrap(btmpArr);  
	}//end readCharArrayEx()

		
}
