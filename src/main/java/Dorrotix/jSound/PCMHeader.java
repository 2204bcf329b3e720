/*
 * Parses a little-endian RIFF wave header with a plain fmt chunk and no fact chunk, filling fields
 * inherited from WaveHeader. ReadHeader saves and rewinds the stream and reads the fixed fmt
 * fields. It then scans the chunks after fmt until the data chunk, recording each known chunk's
 * content and the offset of its body. The private readers and checkChunkLength rely on the stream
 * that ReadHeader stores. FillString is a standalone helper that builds padding strings.
 */
package Dorrotix.jSound;

import java.io.IOException;
import java.io.RandomAccessFile;

public class PCMHeader extends WaveHeader
	{		
		private RandomAccessFile	MyfileStream;
		/**
		 * Gets 292 - 8 = 284, since the static size is set before any instance exists; ReadHeader
		 * overwrites it.
		 */
		public int			BytesFollowing = pcmHeaderSize-8; 

    	 	public int			lChunksize    = 16;
    		

			public static int 	pcmHeaderSize = 292;

		

	
	public PCMHeader() { 
		

	}//end Empty constructor
	
	/**
	 * Returns true once the data chunk header is read, with iDataBegin at its first byte. Any
	 * exception, including a chunk length past the end of file, returns false.
	 */
	public boolean ReadHeader(RandomAccessFile InFile)
	{
		
		MyfileStream = InFile;
		int i = 0; 
		String myStr = ""; 
			
		try { MyfileStream.seek(0); 
		} catch (IOException e1) { e1.printStackTrace();};
				
		try {				 // TTTTODO  UseJ6 change readchar tp readByte	

			
			MarkerRIFF = new String(readCharArray(4));
			
			// Each number is stored little-endian and is reversed after a big-endian read.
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
				
			
			//seek start of first subchunk
			MyfileStream.seek(20+lChunksize);
		
			// The seek above jumps past the 20 bytes before the fmt body plus the body itself.
			// With lChunksize 16 the next id is read at 36, and a larger fmt body is still skipped
			// whole.
			myStr =new String(new String(readCharArray(4))).toLowerCase();
			i = Integer.reverseBytes(MyfileStream.readInt());
			
						
			// Past end of file the length read throws, so the scan cannot loop forever.
			while((!myStr.equals(DataMarker)))
			{ 
				
				if (myStr.equals("\000\000\000\000"))  
					return false;
				//TTTTODO alle überlesenen Marker setzen Startposition ?
				if(myStr.equals(LabelMarker)){
					iLabelPos = (int) MyfileStream.getFilePointer();
					LabelString = new String(readByteArray(checkChunkLength(i)),"Windows-1252"); 
					}
				else if(myStr.equals(AktenMarker)){
					iAktePos = (int) MyfileStream.getFilePointer();
					AktenString = new String(readByteArray(checkChunkLength(i)),"Windows-1252");
					} 
				else if(myStr.equals(TimeMarker)){
					iTimePos = (int) MyfileStream.getFilePointer();
					// Time and Guid bytes are cast to char, so values from 0x80 up do not keep
					// their Windows-1252 meaning.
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
					iPids = Integer.reverseBytes(MyfileStream.readInt());
					}
				else if(myStr.equals(PrioMarker)){
					iPrioPos = (int) MyfileStream.getFilePointer();						
					iPrio = Integer.reverseBytes(MyfileStream.readInt());
					}
				else if(myStr.equals(CoorMarker)){
					iCoorPos = (int) MyfileStream.getFilePointer();
				
					// Two 8-byte little-endian doubles, longitude first; the declared length i is
					// not used here.
					dblLongitude = DoubleReverseBytes(MyfileStream.readDouble());
					dblLatitude = DoubleReverseBytes(MyfileStream.readDouble());
					}
				else
					MyfileStream.seek(((int )MyfileStream.getFilePointer())+checkChunkLength(i));
				
				myStr = new String(readCharArray(4)).toLowerCase();
				i =  Integer.reverseBytes(MyfileStream.readInt());
				
				
				}//end while
			
			
			// i holds the data chunk's declared length, and the pointer sits right after its
			// 8-byte header.
			iDataSize = i; 
			iDataBegin = (int) MyfileStream.getFilePointer();
					
			return true;  

		
		} catch (Exception e) { return false;}
	}//end ReadHeader() 
	
	public double DoubleReverseBytes(double Value)
		{ 
			long tmplong = Double.doubleToRawLongBits(Value);
			tmplong = Long.reverseBytes(tmplong);
			return Double.longBitsToDouble(tmplong); 
		}

	/**
	 * Appends cValue until iLen chars are reached: ('-', 3) gives "---", and iLen 0 or below gives
	 * an empty string.
	 */
	public String FillString(char cValue , int iLen)
				{ 
					
					String strReturn = ""; 
					
					while(strReturn.length() < iLen) 
						strReturn += cValue; 				
					
					return strReturn;					
					
				}//end FillString() 
				
			   
	/**
	 * Lets a chunk end exactly at end of file but rejects negative lengths and anything longer.
	 */
	private int checkChunkLength(int iLen) throws IOException
	{
		if (iLen < 0 || iLen > MyfileStream.length() - MyfileStream.getFilePointer())
			throw new IOException("Invalid chunk length: " + iLen);
		return iLen;
	}//end checkChunkLength()

	/**
	 * Read errors are printed, not thrown; the array keeps length iLen with zeros after the
	 * failure.
	 */
	private char[] readCharArray(int iLen)
	{ 
		char[] tmpArr = new char[iLen]; 
		int i = 0; 
		
		try
		{		
			if(MyfileStream != null){ 
				for( i = 0; i <iLen; i++ ) 		
					tmpArr[i] = (char) MyfileStream.readByte(); 
			}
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

		
	
}
