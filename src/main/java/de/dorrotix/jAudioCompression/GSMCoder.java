/*
 * Converts between 16-bit little-endian PCM and GSM 6.10 in 65-byte WAV49 blocks, each holding 320
 * samples as two 160-sample frames. To encode, callers fill BufferPCMIn and call DoEncode, which
 * writes GSM bytes to BufferGSMIn. To decode, they fill BufferGSMOut and call DoDecode, which
 * writes PCM to BufferPCMOut; both methods return the output byte count. A single gsm_state is
 * carried across every frame in both directions, so blocks must be passed in stream order.
 */
package de.dorrotix.jAudioCompression;

import android.annotation.TargetApi;
import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class GSMCoder 
{

	public byte[] BufferGSMOut;
	public byte[] BufferPCMOut;
	
	public byte[] BufferGSMIn;
	public byte[] BufferPCMIn;
	
	public int BufferGSMOutSize;
	public int BufferPCMOutSize;
	
	public int BufferGSMInSize;
	public int BufferPCMInSize;
	
	private final int WAV_GSM610_BLOCKSIZE = 65;
	private final int WAV_GSM610_SAMPLES = 320;
	
	private gsm_state _gsm_state;

	
	public int KStreamBufferOutSize, KStreamBufferInSize;
	
	public GSMCoder()
	{
		KStreamBufferOutSize=8320;
		KStreamBufferInSize=9600;

		// Each 640 PCM bytes map to one 65-byte block: 8320 bytes give 13 blocks (845 GSM bytes),
		// and 9600 bytes give 15 blocks (975).
		BufferGSMOutSize=(KStreamBufferOutSize/640*65);
		BufferPCMOutSize=(KStreamBufferOutSize);
		BufferGSMInSize=(KStreamBufferInSize/640*65);
		BufferPCMInSize=(KStreamBufferInSize);

		_gsm_state=new gsm_state();
		_gsm_state.nrp=40;
		gsm_options.gsm_option(_gsm_state,GSM.GSMOptions.GSM_OPT_WAV49, 1);

		BufferGSMOut=new byte[BufferGSMOutSize];	
		BufferPCMOut=new byte[BufferPCMOutSize];	
		BufferGSMIn=new byte[BufferGSMInSize];	
		BufferPCMIn=new byte[BufferPCMInSize];
		
		// Scratch arrays reused for every block: one 65-byte GSM block and its 320 samples.
		gsmFrame=new byte[WAV_GSM610_BLOCKSIZE];
		linear=new short[WAV_GSM610_SAMPLES];
	}
	
	public void Dispose()
	{
		_gsm_state=null;

		BufferGSMOut=null;	
		BufferPCMOut=null;	
		BufferGSMIn=null;	
		BufferPCMIn=null;
		
		gsmFrame=null;
		linear=null;
	}
	
	private byte[] gsmFrame;
	private short[] linear;
	
	public int DoEncode(int N)
	{
	// N counts PCM bytes, and a trailing part shorter than 640 bytes is ignored; N = 1000 encodes
	// one block and returns 65.
	int blockCount = N / (WAV_GSM610_SAMPLES*2);
	
	for (int i = 0; i < blockCount; i++)
		{
		// Unpacks 640 bytes starting at block i into 320 little-endian samples in linear.
		ByteBuffer.wrap(BufferPCMIn, (WAV_GSM610_SAMPLES*2)*i, (WAV_GSM610_SAMPLES*2)).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(linear);
		int Len=EncodeGSMFrame(gsmFrame, linear);
		System.arraycopy(gsmFrame, 0, BufferGSMIn, WAV_GSM610_BLOCKSIZE*i, Len);
		}
	
	return  WAV_GSM610_BLOCKSIZE*blockCount;
	}
	
	private int EncodeGSMFrame(byte[] c,short[] Pcm)
	{
		short[] xmaxc=new short[50];

	     for(int i=0;i<50;i++) xmaxc[i]=0;

	     // encode first 160 linear samples
	     gsm_encoder.gsm_encode(_gsm_state,Pcm, c,xmaxc);

	     byte[] c2=new byte[33];
	     short[] pcm2=Arrays.copyOfRange(Pcm, 160, 160+160);
	     
	     // encode second 160 linear samples
	     gsm_encoder.gsm_encode(_gsm_state,pcm2, c2,xmaxc);

	     // The second half's 33 bytes are placed from offset 32, so the two halves meet at byte 32
	     // and together fill 32 + 33 = 65 bytes.
	     System.arraycopy(c2, 0, c, 32, 33);

	     return WAV_GSM610_BLOCKSIZE;	     
	}


    public int DoDecode(int N)
	{
	// N counts GSM bytes, and leftover bytes short of a whole 65-byte block are skipped; each
	// block yields 640 PCM bytes.
	int blockCount = N/WAV_GSM610_BLOCKSIZE;

	for (int i = 0; i < blockCount; i++)
		{
		System.arraycopy(BufferGSMOut,i*WAV_GSM610_BLOCKSIZE,gsmFrame,0,WAV_GSM610_BLOCKSIZE);
		int Len = DecodeGSMFrame(gsmFrame, linear);
		// Packs the 320 decoded samples as little-endian bytes at offset 640 * i.
		ByteBuffer.wrap(BufferPCMOut, (WAV_GSM610_SAMPLES*2)*i, Len).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(linear);
		}
	return  blockCount * WAV_GSM610_SAMPLES*2;
	}


    private int DecodeGSMFrame(byte[] Bytes, short[] SamplesOut)
	{
	     gsm_decoder.gsm_decode(_gsm_state,Bytes,SamplesOut);

	     byte[] b2=new byte[32];
	     
	     short[] out2=new short[160];       
	     
	     // The second half is taken from bytes 33 to 64 of the block.
	     System.arraycopy(Bytes, 33, b2, 0, 32);
	     
	     // decode second 160 linear samples
	     gsm_decoder.gsm_decode(_gsm_state,b2,out2);	          
	     
	     // Its 160 samples fill the upper half of SamplesOut.
	     System.arraycopy(out2, 0, SamplesOut, 160, 160);
		 
		return WAV_GSM610_SAMPLES*2;
	}		
}
