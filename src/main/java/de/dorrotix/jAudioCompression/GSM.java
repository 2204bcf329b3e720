package de.dorrotix.jAudioCompression;

/**
 * Options and the basic 16/32-bit arithmetic of GSM 06.10 (section 5.1 of the standard): every
 * operation saturates instead of wrapping, so the codec gives the same bits on every machine.
 */
public class GSM 
{

	public enum GSMOptions
	{
		/**
		 * Microsoft WAV49 framing: two frames packed least significant bit first into one
		 * 65-byte block of 320 samples, the first frame in bytes 0..32 (low half of byte 32),
		 * the second from the high half of byte 32 on.
		 */
		GSM_OPT_WAV49
	}

	private static final int MIN_WORD = -32768;
	private static final int MAX_WORD = 32767;

	/**
	 * Arithmetic shift right; a negative count shifts left, as the standard defines it.
	 */
	public static int SASR(int x, int by)
	{
		if (by >= 0)
			return x >> (by > 31 ? 31 : by);
		return x << -by;
	}

	/**
	 * mult_r: 16-bit fractional product with rounding; -1 * -1 saturates to 32767.
	 */
	public static short GSM_MULT_R(int a, int b)
	{
		if (a == MIN_WORD && b == MIN_WORD)
			return MAX_WORD;
		return (short)((a * b + 16384) >> 15);
	}

	/**
	 * L_add: 32-bit addition, saturated.
	 */
	public static int GSM_L_ADD(int a, int b)
	{
		long sum = (long)a + (long)b;
		if (sum > Integer.MAX_VALUE)
			return Integer.MAX_VALUE;
		if (sum < Integer.MIN_VALUE)
			return Integer.MIN_VALUE;
		return (int)sum;
	}

	/**
	 * add: 16-bit addition, saturated.
	 */
	public static short GSM_ADD(int a, int b)
	{
		int sum = a + b;
		if (sum > MAX_WORD)
			return MAX_WORD;
		if (sum < MIN_WORD)
			return MIN_WORD;
		return (short)sum;
	}

	/**
	 * sub: 16-bit subtraction, saturated.
	 */
	static short GSM_SUB(int a, int b)
	{
		return GSM_ADD(a, -b);
	}

	/**
	 * abs: |a|, with |-32768| saturated to 32767.
	 */
	static short GSM_ABS(int a)
	{
		return a < 0 ? (a == MIN_WORD ? MAX_WORD : (short)-a) : (short)a;
	}
}
