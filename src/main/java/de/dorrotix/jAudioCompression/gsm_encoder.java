package de.dorrotix.jAudioCompression;

/**
 * GSM 06.10 full-rate encoder (RPE-LTP): 160 samples of 16-bit linear PCM into one frame of 76
 * parameters (260 bits). Preprocessing, LPC analysis, short-term analysis filtering, then per
 * 40-sample sub-segment long-term prediction and RPE encoding, which also rebuilds the residual
 * the decoder will see for the next prediction.
 */
public class gsm_encoder 
{

	/* Table 4.1  A of the LAR quantizer (scaled by 1024) and its upper limits MAC
	 */
	private static final short[] A = { 20480, 20480, 20480, 20480, 13964, 15360, 8534, 9036 };
	private static final short[] MAC = { 31, 31, 15, 15, 7, 7, 3, 3 };

	/* Table 4.3a  Decision levels of the LTP gain quantizer
	 */
	private static final short[] DLB = { 6554, 16384, 26214, 32767 };

	/* Table 4.4  Impulse response of the weighting filter
	 */
	private static final short[] H = { -134, -374, 0, 2054, 5741, 8192, 5741, 2054, 0, -374, -134 };

	/* Table 4.5  Normalized inverse mantissa used to compute xM/xmax
	 */
	private static final short[] NRFAC = { 29128, 26215, 23832, 21846, 20165, 18725, 17476, 16384 };

	/**
	 * Encodes pcm[0..159] into c and puts the frame's four block amplitudes into xmaxc[0..3].
	 * Without WAV49 the frame is 33 bytes: the signature 0xD and the parameters, most significant
	 * bit first. With WAV49 the parameters go least significant bit first; the first call of a
	 * block fills bytes 0..32 (the low half of byte 32) and the second call 33 bytes that belong
	 * at byte 32 of the block, its first byte carrying the first frame's last 4 bits.
	 */
	public static void gsm_encode(gsm_state S, short[] pcm, byte[] c, short[] xmaxc)
	{
		short[] LARc = new short[8];
		short[] Nc = new short[4], bc = new short[4], Mc = new short[4];
		short[] xMc = new short[52];

		Gsm_Coder(S, pcm, LARc, Nc, bc, Mc, xmaxc, xMc);

		for (int i = 0; i < 33; i++)
			c[i] = 0;

		int pos = 4;
		boolean lsbFirst = S.wav_fmt;
		if (!S.wav_fmt)
			put_bits(c, 0, 0xD, 4, false);
		else
		{
			if (!S.enc_second)
				pos = 0;
			else
				c[0] = (byte)S.enc_chain;
		}

		for (int i = 0; i < 8; i++)
		{
			put_bits(c, pos, LARc[i], gsm_decoder.LARC_BITS[i], lsbFirst);
			pos += gsm_decoder.LARC_BITS[i];
		}
		for (int j = 0; j < 4; j++)
		{
			put_bits(c, pos, Nc[j], 7, lsbFirst);		pos += 7;
			put_bits(c, pos, bc[j], 2, lsbFirst);		pos += 2;
			put_bits(c, pos, Mc[j], 2, lsbFirst);		pos += 2;
			put_bits(c, pos, xmaxc[j], 6, lsbFirst);	pos += 6;
			for (int i = 0; i < 13; i++)
			{
				put_bits(c, pos, xMc[j * 13 + i], 3, lsbFirst);
				pos += 3;
			}
		}

		if (S.wav_fmt)
		{
			// The first frame's last 4 bits share byte 32 with the second frame's first 4.
			if (!S.enc_second)
				S.enc_chain = c[32] & 0x0F;
			S.enc_second = !S.enc_second;
		}
	}

	private static void put_bits(byte[] c, int pos, int value, int n, boolean lsbFirst)
	{
		for (int b = 0; b < n; b++, pos++)
		{
			int bit = lsbFirst ? (value >> b) & 1 : (value >> (n - 1 - b)) & 1;
			if (bit != 0)
				c[pos >> 3] |= lsbFirst ? (1 << (pos & 7)) : (0x80 >> (pos & 7));
		}
	}

	/* 4.2  ENCODER
	 */
	private static void Gsm_Coder(gsm_state S, short[] s, short[] LARc, short[] Nc, short[] bc,
			short[] Mc, short[] xmaxc, short[] xMc)
	{
		short[] so = new short[160];
		short[] d = new short[160];
		short[] e = new short[40];
		short[] dpp = new short[40];
		short[] ep = new short[40];
		short[] xMp = new short[13];

		Preprocess.Gsm_Preprocess(S, s, so);
		Gsm_LPC_Analysis(so, LARc);
		Gsm_Short_Term_Analysis_Filter(S, LARc, so, d);

		for (int j = 0; j < 4; j++)
		{
			/*  4.2.11, 4.2.12  Long-term prediction of this sub-segment from dp[-120..-1]
			 */
			Calculation_of_the_LTP_parameters(d, j * 40, S.dp, Nc, bc, j);
			short bp = gsm_decoder.QLB[bc[j]];
			for (int k = 0; k < 40; k++)
			{
				dpp[k] = GSM.GSM_MULT_R(bp, S.dp[120 + k - Nc[j]]);
				e[k] = GSM.GSM_SUB(d[j * 40 + k], dpp[k]);
			}

			/*  4.2.13 .. 4.2.17  RPE encoding of the LTP residual e, and its local decoding
			 */
			Gsm_RPE_Encoding(e, xmaxc, Mc, xMc, j, ep, xMp);

			/*  4.2.18  Update of the reconstructed short-term residual signal dp[-120..-1]
			 */
			System.arraycopy(S.dp, 40, S.dp, 0, 80);
			for (int k = 0; k < 40; k++)
				S.dp[80 + k] = GSM.GSM_ADD(ep[k], dpp[k]);
		}
	}

	/* 4.2.4 .. 4.2.7  LPC ANALYSIS SECTION
	 */
	private static void Gsm_LPC_Analysis(short[] s, short[] LARc)
	{
		int[] L_ACF = new int[9];
		short[] r = new short[8];

		Autocorrelation(s, L_ACF);
		Reflection_coefficients(L_ACF, r);
		Transformation_to_Log_Area_Ratios(r);
		Quantization_and_coding(r, LARc);
	}

	/*  4.2.4  Autocorrelation of s[0..159] for lags 0..8. s is scaled down first so no sum can
	 *  overflow, and scaled back up afterwards; the short-term filter then works on that copy.
	 */
	private static void Autocorrelation(short[] s, int[] L_ACF)
	{
		short smax = 0;
		for (int k = 0; k < 160; k++)
		{
			short temp = GSM.GSM_ABS(s[k]);
			if (temp > smax)
				smax = temp;
		}

		int scalauto = 0;
		if (smax != 0)
			scalauto = 4 - gsm_norm(smax << 16);

		if (scalauto > 0)
		{
			short factor = (short)(16384 >> (scalauto - 1));
			for (int k = 0; k < 160; k++)
				s[k] = GSM.GSM_MULT_R(s[k], factor);
		}

		for (int k = 0; k <= 8; k++)
		{
			int L_result = 0;
			for (int i = k; i < 160; i++)
				L_result = GSM.GSM_L_ADD(L_result, GSM_L_MULT(s[i], s[i - k]));
			L_ACF[k] = L_result;
		}

		if (scalauto > 0)
		{
			for (int k = 0; k < 160; k++)
				s[k] = (short)(s[k] << scalauto);
		}
	}

	/*  4.2.5  Reflection coefficients r[0..7] by the Schur recursion
	 */
	private static void Reflection_coefficients(int[] L_ACF, short[] r)
	{
		if (L_ACF[0] == 0)
		{
			for (int i = 0; i < 8; i++)
				r[i] = 0;
			return;
		}

		int temp = gsm_norm(L_ACF[0]);
		short[] P = new short[9];
		short[] K = new short[9];
		for (int i = 0; i <= 8; i++)
			P[i] = (short)GSM.SASR(L_ACF[i] << temp, 16);
		for (int i = 1; i <= 7; i++)
			K[9 - i] = P[i];

		for (int n = 1; n <= 8; n++)
		{
			if (P[0] < GSM.GSM_ABS(P[1]))
			{
				for (int i = n; i <= 8; i++)
					r[i - 1] = 0;
				return;
			}
			r[n - 1] = gsm_div(GSM.GSM_ABS(P[1]), P[0]);
			if (P[1] > 0)
				r[n - 1] = (short)-r[n - 1];
			if (n == 8)
				return;

			P[0] = GSM.GSM_ADD(P[0], GSM.GSM_MULT_R(P[1], r[n - 1]));
			for (int m = 1; m <= 8 - n; m++)
			{
				// Both use the old P[m+1], which is only updated in the next turn.
				P[m] = GSM.GSM_ADD(P[m + 1], GSM.GSM_MULT_R(K[9 - m], r[n - 1]));
				K[9 - m] = GSM.GSM_ADD(K[9 - m], GSM.GSM_MULT_R(P[m + 1], r[n - 1]));
			}
		}
	}

	/*  4.2.6  Transformation of the reflection coefficients to Log.-Area Ratios (in place)
	 */
	private static void Transformation_to_Log_Area_Ratios(short[] r)
	{
		for (int i = 0; i < 8; i++)
		{
			short temp = GSM.GSM_ABS(r[i]);
			if (temp < 22118)
				temp = (short)(temp >> 1);
			else if (temp < 31130)
				temp = GSM.GSM_SUB(temp, 11059);
			else
				temp = (short)(GSM.GSM_SUB(temp, 26112) << 2);
			r[i] = r[i] < 0 ? (short)-temp : temp;
		}
	}

	/*  4.2.7  Quantization and coding of the LARs into LARc[0..7] (6,6,5,5,4,4,3,3 bits)
	 */
	private static void Quantization_and_coding(short[] LAR, short[] LARc)
	{
		for (int i = 0; i < 8; i++)
		{
			short temp = GSM_MULT(A[i], LAR[i]);
			temp = GSM.GSM_ADD(temp, gsm_decoder.B[i]);
			temp = GSM.GSM_ADD(temp, 256);
			int q = GSM.SASR(temp, 9);
			if (q > MAC[i])
				q = MAC[i];
			if (q < gsm_decoder.MIC[i])
				q = gsm_decoder.MIC[i];
			// Shifted so the coded value is never negative.
			LARc[i] = (short)(q - gsm_decoder.MIC[i]);
		}
	}

	/*  4.2.8 .. 4.2.10  Short-term analysis filtering of s into the residual d, with the
	 *  reflection coefficients interpolated between the previous and this frame's LARs
	 */
	private static void Gsm_Short_Term_Analysis_Filter(gsm_state S, short[] LARc, short[] s, short[] d)
	{
		short[] LARpp_j = new short[8];
		short[] rp = new short[8];

		gsm_decoder.Decoding_of_the_coded_LARs(LARc, LARpp_j);
		for (int seg = 0; seg < 4; seg++)
		{
			gsm_decoder.Interpolation_of_LARpp(S.LARpp, LARpp_j, seg, rp);
			gsm_decoder.LARp_to_rp(rp);
			for (int k = gsm_decoder.SEGMENT[seg]; k < gsm_decoder.SEGMENT[seg + 1]; k++)
			{
				short di = s[k];
				short sav = di;
				for (int i = 0; i < 8; i++)
				{
					short temp = GSM.GSM_ADD(S.u[i], GSM.GSM_MULT_R(rp[i], di));
					di = GSM.GSM_ADD(di, GSM.GSM_MULT_R(rp[i], S.u[i]));
					S.u[i] = sav;
					sav = temp;
				}
				d[k] = di;
			}
		}
		System.arraycopy(LARpp_j, 0, S.LARpp, 0, 8);
	}

	/*  4.2.11  LTP lag Nc (40..120) and gain code bc (0..3) of the sub-segment d[d0..d0+39],
	 *  by cross-correlation with the reconstructed residual dp[-120..-1]
	 */
	private static void Calculation_of_the_LTP_parameters(short[] d, int d0, short[] dp, short[] Nc,
			short[] bc, int j)
	{
		short[] wt = new short[40];

		short dmax = 0;
		for (int k = 0; k < 40; k++)
		{
			short temp = GSM.GSM_ABS(d[d0 + k]);
			if (temp > dmax)
				dmax = temp;
		}
		int temp = 0;
		if (dmax != 0)
			temp = gsm_norm(dmax << 16);
		int scal = temp > 6 ? 0 : 6 - temp;

		for (int k = 0; k < 40; k++)
			wt[k] = (short)GSM.SASR(d[d0 + k], scal);

		int L_max = 0;
		short lag = 40;
		for (short lambda = 40; lambda <= 120; lambda++)
		{
			int L_result = 0;
			for (int k = 0; k < 40; k++)
				L_result = GSM.GSM_L_ADD(L_result, GSM_L_MULT(wt[k], dp[120 + k - lambda]));
			if (L_result > L_max)
			{
				lag = lambda;
				L_max = L_result;
			}
		}
		Nc[j] = lag;

		// Brings L_max to the scale of L_power below (dp taken >> 3, squared).
		L_max = GSM.SASR(L_max, 6 - scal);

		int L_power = 0;
		for (int k = 0; k < 40; k++)
		{
			short w = (short)GSM.SASR(dp[120 + k - lag], 3);
			L_power = GSM.GSM_L_ADD(L_power, GSM_L_MULT(w, w));
		}

		if (L_max <= 0)
		{
			bc[j] = 0;
			return;
		}
		if (L_max >= L_power)
		{
			bc[j] = 3;
			return;
		}

		temp = gsm_norm(L_power);
		short R = (short)GSM.SASR(L_max << temp, 16);
		short Sp = (short)GSM.SASR(L_power << temp, 16);

		short b;
		for (b = 0; b <= 2; b++)
		{
			if (R <= GSM_MULT(Sp, DLB[b]))
				break;
		}
		bc[j] = b;
	}

	/*  4.2.13 .. 4.2.17  RPE ENCODING SECTION for sub-segment j: weighting filter, grid selection,
	 *  APCM quantization of the 13 pulses, then their inverse quantization into ep[0..39]
	 */
	private static void Gsm_RPE_Encoding(short[] e, short[] xmaxc, short[] Mc, short[] xMc, int j,
			short[] ep, short[] xMp)
	{
		short[] x = new short[40];
		short[] xM = new short[13];

		/*  4.2.13  Weighting filter: e convolved with H, e taken as 0 outside 0..39
		 */
		for (int k = 0; k < 40; k++)
		{
			int L_result = 8192;
			for (int i = 0; i <= 10; i++)
			{
				int n = k + i - 5;
				if (n >= 0 && n < 40)
					L_result = GSM.GSM_L_ADD(L_result, GSM_L_MULT(e[n], H[i]));
			}
			L_result = GSM.GSM_L_ADD(L_result, L_result);
			L_result = GSM.GSM_L_ADD(L_result, L_result);
			x[k] = (short)GSM.SASR(L_result, 16);
		}

		/*  4.2.14  RPE grid selection: the phase m of x[m], x[m+3], ... with the most energy
		 */
		int EM = 0;
		short m_best = 0;
		for (short m = 0; m <= 3; m++)
		{
			int L_result = 0;
			for (int i = 0; i <= 12; i++)
			{
				short temp1 = (short)GSM.SASR(x[m + 3 * i], 2);
				L_result = GSM.GSM_L_ADD(L_result, GSM_L_MULT(temp1, temp1));
			}
			if (L_result > EM)
			{
				m_best = m;
				EM = L_result;
			}
		}
		Mc[j] = m_best;
		for (int i = 0; i <= 12; i++)
			xM[i] = x[m_best + 3 * i];

		/*  4.2.15  APCM quantization: the block maximum xmax coded in 6 bits (3-bit exponent,
		 *  3-bit mantissa), the pulses relative to it in 3 bits each
		 */
		short xmax = 0;
		for (int i = 0; i <= 12; i++)
		{
			short temp = GSM.GSM_ABS(xM[i]);
			if (temp > xmax)
				xmax = temp;
		}

		int exp = 0;
		int temp = GSM.SASR(xmax, 9);
		boolean itest = false;
		for (int i = 0; i <= 5; i++)
		{
			if (temp <= 0)
				itest = true;
			temp = GSM.SASR(temp, 1);
			if (!itest)
				exp++;
		}
		xmaxc[j] = GSM.GSM_ADD(GSM.SASR(xmax, exp + 5), exp << 3);

		// The pulses are scaled by the decoded xmax, so encoder and decoder use the same value.
		int[] em = gsm_decoder.xmaxc_to_exp_mant(xmaxc[j]);
		int temp1 = 6 - em[0];
		short temp2 = NRFAC[em[1]];
		for (int i = 0; i <= 12; i++)
		{
			short t = (short)(xM[i] << temp1);
			t = GSM_MULT(t, temp2);
			// + 4 makes every coded pulse positive (0..7).
			xMc[j * 13 + i] = (short)(GSM.SASR(t, 12) + 4);
		}

		/*  4.2.16, 4.2.17  Local decoding, as the decoder will see the pulses
		 */
		gsm_decoder.APCM_inverse_quantization(xMc, j * 13, xmaxc[j], xMp);
		gsm_decoder.RPE_grid_positioning(Mc[j], xMp, ep);
	}

	/**
	 * mult: 16-bit fractional product without rounding; -1 * -1 saturates to 32767.
	 */
	private static short GSM_MULT(int a, int b)
	{
		if (a == -32768 && b == -32768)
			return 32767;
		return (short)((a * b) >> 15);
	}

	/**
	 * L_mult: 32-bit product of two 16-bit values, doubled; -1 * -1 saturates.
	 */
	private static int GSM_L_MULT(int a, int b)
	{
		if (a == -32768 && b == -32768)
			return Integer.MAX_VALUE;
		return (a * b) << 1;
	}

	/**
	 * norm: left shifts that bring a non-zero 32-bit value to 0x40000000..0x7FFFFFFF (or the
	 * negative range).
	 */
	private static int gsm_norm(int a)
	{
		if (a < 0)
			a = ~a;
		return Integer.numberOfLeadingZeros(a) - 1;
	}

	/**
	 * div: num / denum as a 15-bit fraction, for 0 <= num <= denum; num == denum gives 32767.
	 */
	private static short gsm_div(int num, int denum)
	{
		int div = 0;
		int L_num = num;
		for (int k = 0; k < 15; k++)
		{
			div <<= 1;
			L_num <<= 1;
			if (L_num >= denum)
			{
				L_num -= denum;
				div++;
			}
		}
		return (short)div;
	}
}
