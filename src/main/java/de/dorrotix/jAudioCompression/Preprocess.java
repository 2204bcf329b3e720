package de.dorrotix.jAudioCompression;

public class Preprocess 
{

	/* 4.2.0 .. 4.2.3  PREPROCESSING SECTION
	 *
	 *      After A-law to linear conversion (or directly from the
	 *      Ato D converter) the following scaling is assumed for
	 *      input to the RPE-LTP algorithm:
	 *
	 *      in:    0.1.....................12
	 *              S.v.v.v.v.v.v.v.v.v.v.v.v.
	 *
	 *      Where S is the sign bit, v a valid bit, and 0 a "don't care" bit.
	 *      The original signal is called sop[..]
	 *
	 *      out:                    0.1................ 12
	 *                              S.S.v.v.v.v.v.v.v.v.v.v.v.v.0.0.0
	 */

	static void  Gsm_Preprocess ( gsm_state S,
	short[]  s,  short[]  so)
	{

	// Processes exactly 160 samples from s into so per call.
	short		z1, mp, msp, lsp;

	int		L_z2, L_s2, L_temp;

	short        s1;

	// Filter history comes from S, so consecutive frames are filtered as one continuous signal.
	z1        = S.z1;
	L_z2      = S.L_z2;
	mp        = S.mp;

	/*  Adaptive filter to cut the DC component:
	 */

	int exit_variable1 = 160;
	int ars=0, ons=0;
	do  
	{

	/*  4.2.1 Downscaling of the input signal:
	 */
	s1 = (short)(GSM.SASR (s[ars++], 3) << 2);

		/*  4.2.2 Offset compensation
		 *
		 *      This part implements a high-pass filter and requires extended
		 *      arithmetic precision for the recursive part of this filter.
		 *	The input of this procedure is the array so[0...159] and the
		 *	output the array sof[ 0...159 ].
		 */

		/*   Compute the non-recursive part
		 */

		msp           = (short)GSM.SASR( L_z2 , 15);
		// Splitting L_z2 into a high part and a 15-bit low part lets both be scaled by 32735
		// without overflowing 32-bit arithmetic.
		lsp           = (short)(L_z2 - (msp << 15));

		L_s2 = ((short)(s1 - z1) << 15) + GSM.GSM_MULT_R(lsp, (short)32735);

		/*   Compute the recursive part
		 */
		L_z2 = GSM.GSM_L_ADD(msp * 32735, L_s2);

		/*   Compute sof[k] with rounding
		 */
		L_temp        = GSM.GSM_L_ADD(L_z2, 16384);

		/*   4.2.3 Preemphasis
		 */
		msp = GSM.GSM_MULT_R(mp, (short)-28180);
		// msp was computed from the previous mp above; mp must not be overwritten before that.
		mp  = (short)GSM.SASR(L_temp, 15);

		so[ons++] = GSM.GSM_ADD(mp, msp);

		z1 = s1;

	} while (--exit_variable1!=0);

	// Store the history back for the next 160-sample frame.
	S.z1		= z1;
	S.L_z2	= L_z2;
	S.mp		= mp;
	}


}
