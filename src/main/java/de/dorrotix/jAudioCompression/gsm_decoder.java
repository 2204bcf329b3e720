package de.dorrotix.jAudioCompression;

/**
 * GSM 06.10 full-rate decoder: one frame of 76 parameters (260 bits) back to 160 samples of 16-bit
 * linear PCM. The inverse steps the encoder also runs on its own output (LAR decoding and
 * interpolation, APCM inverse quantization) live here.
 */
public class gsm_decoder 
{

	/* Table 4.1  Quantization of the Log.-Area Ratios: B (scaled by 512), MIC, and 1/A (INVA)
	 */
	static final short[] B = { 0, 0, 2048, -2560, 94, -1792, -341, -1144 };
	static final short[] MIC = { -32, -32, -16, -16, -8, -8, -4, -4 };
	private static final short[] INVA = { 13107, 13107, 13107, 13107, 19223, 17476, 31454, 29708 };

	/* Table 4.3b  Quantization levels of the LTP gain quantizer
	 */
	static final short[] QLB = { 3277, 11469, 21299, 32767 };

	/* Table 4.5  Normalized direct mantissa used to compute xM/xmax
	 */
	private static final short[] FAC = { 18431, 20479, 22527, 24575, 26623, 28671, 30719, 32767 };

	/* Bits of LARc[0..7]; per sub-segment Nc 7, bc 2, Mc 2, xmaxc 6 and 13 times xMc 3 bits
	 */
	static final int[] LARC_BITS = { 6, 6, 5, 5, 4, 4, 3, 3 };

	/* First sample of the four interpolation segments of the LAR (4.2.9.1), and the end
	 */
	static final int[] SEGMENT = { 0, 13, 27, 40, 160 };

	/**
	 * Decodes one frame from in into out[0..159]. Without WAV49 a frame is 33 bytes: the
	 * signature 0xD and the parameters, most significant bit first. With WAV49 the first call of
	 * a block reads bytes 0..32 of the 65-byte block and keeps the high half of byte 32; the second
	 * call reads the 32 bytes after it (bytes 33..64 of the block).
	 */
	public static void gsm_decode(gsm_state S, byte[] in, short[] out)
	{
		short[] LARc = new short[8];
		short[] Nc = new short[4], bc = new short[4], Mc = new short[4], xmaxc = new short[4];
		short[] xMc = new short[52];

		byte[] frame = in;
		int pos = 4;
		boolean lsbFirst = S.wav_fmt;
		if (S.wav_fmt)
		{
			if (!S.dec_second)
			{
				pos = 0;
				S.dec_chain = (in[32] >> 4) & 0x0F;
			}
			else
			{
				// The frame's first 4 bits stand in the high half of byte 32 of the block.
				frame = new byte[33];
				frame[0] = (byte)(S.dec_chain << 4);
				System.arraycopy(in, 0, frame, 1, 32);
			}
			S.dec_second = !S.dec_second;
		}

		for (int i = 0; i < 8; i++)
		{
			LARc[i] = (short)get_bits(frame, pos, LARC_BITS[i], lsbFirst);
			pos += LARC_BITS[i];
		}
		for (int j = 0; j < 4; j++)
		{
			Nc[j] = (short)get_bits(frame, pos, 7, lsbFirst);		pos += 7;
			bc[j] = (short)get_bits(frame, pos, 2, lsbFirst);		pos += 2;
			Mc[j] = (short)get_bits(frame, pos, 2, lsbFirst);		pos += 2;
			xmaxc[j] = (short)get_bits(frame, pos, 6, lsbFirst);	pos += 6;
			for (int i = 0; i < 13; i++)
			{
				xMc[j * 13 + i] = (short)get_bits(frame, pos, 3, lsbFirst);
				pos += 3;
			}
		}

		Gsm_Decoder(S, LARc, Nc, bc, Mc, xmaxc, xMc, out);
	}

	private static int get_bits(byte[] c, int pos, int n, boolean lsbFirst)
	{
		int value = 0;
		for (int b = 0; b < n; b++, pos++)
		{
			int bit = lsbFirst ? (c[pos >> 3] >> (pos & 7)) & 1 : (c[pos >> 3] >> (7 - (pos & 7))) & 1;
			if (lsbFirst)
				value |= bit << b;
			else
				value = (value << 1) | bit;
		}
		return value;
	}

	/* 4.3  DECODER: RPE decoding, long-term synthesis, short-term synthesis, postprocessing
	 */
	private static void Gsm_Decoder(gsm_state S, short[] LARcr, short[] Ncr, short[] bcr, short[] Mcr,
			short[] xmaxcr, short[] xMcr, short[] s)
	{
		short[] wt = new short[160];
		short[] xMp = new short[13];
		short[] erp = new short[40];

		for (int j = 0; j < 4; j++)
		{
			/*  4.2.16, 4.2.17  RPE decoding
			 */
			APCM_inverse_quantization(xMcr, j * 13, xmaxcr[j], xMp);
			RPE_grid_positioning(Mcr[j], xMp, erp);

			/*  4.2.19  Long-term synthesis filtering
			 */
			short Nr = Ncr[j];
			if (Nr < 40 || Nr > 120)
				Nr = S.nrp;
			S.nrp = Nr;
			short brp = QLB[bcr[j]];

			// drp[k - Nr] is always in the history, since Nr >= 40.
			for (int k = 0; k < 40; k++)
			{
				short drpp = GSM.GSM_MULT_R(brp, S.drp[120 + k - Nr]);
				wt[j * 40 + k] = GSM.GSM_ADD(erp[k], drpp);
			}
			System.arraycopy(S.drp, 40, S.drp, 0, 80);
			System.arraycopy(wt, j * 40, S.drp, 80, 40);
		}

		/*  4.2.8, 4.2.9, 4.2.20  Short-term synthesis filtering, with the reflection
		 *  coefficients interpolated over four segments of the frame
		 */
		short[] LARrpp_j = new short[8];
		short[] rrp = new short[8];
		Decoding_of_the_coded_LARs(LARcr, LARrpp_j);
		for (int seg = 0; seg < 4; seg++)
		{
			Interpolation_of_LARpp(S.LARrpp, LARrpp_j, seg, rrp);
			LARp_to_rp(rrp);
			for (int k = SEGMENT[seg]; k < SEGMENT[seg + 1]; k++)
			{
				short sri = wt[k];
				for (int i = 1; i <= 8; i++)
				{
					sri = GSM.GSM_SUB(sri, GSM.GSM_MULT_R(rrp[8 - i], S.v[8 - i]));
					S.v[9 - i] = GSM.GSM_ADD(S.v[8 - i], GSM.GSM_MULT_R(rrp[8 - i], sri));
				}
				S.v[0] = sri;
				wt[k] = sri;
			}
		}
		System.arraycopy(LARrpp_j, 0, S.LARrpp, 0, 8);

		/*  4.2.21 .. 4.2.23  Deemphasis, upscaling and truncation of the output
		 */
		for (int k = 0; k < 160; k++)
		{
			short temp = GSM.GSM_ADD(wt[k], GSM.GSM_MULT_R(S.msr, 28180));
			S.msr = temp;
			s[k] = (short)(GSM.GSM_ADD(temp, temp) & 0xFFF8);
		}
	}

	/*  4.2.8  Decoding of the coded Log.-Area Ratios
	 */
	static void Decoding_of_the_coded_LARs(short[] LARc, short[] LARpp)
	{
		for (int i = 0; i < 8; i++)
		{
			short temp1 = (short)(GSM.GSM_ADD(LARc[i], MIC[i]) << 10);
			temp1 = GSM.GSM_SUB(temp1, B[i] << 1);
			temp1 = GSM.GSM_MULT_R(INVA[i], temp1);
			LARpp[i] = GSM.GSM_ADD(temp1, temp1);
		}
	}

	/*  4.2.9.1  Interpolation of the LARpp of the previous (j-1) and this frame (j) for one of
	 *  the four segments 0..12, 13..26, 27..39, 40..159
	 */
	static void Interpolation_of_LARpp(short[] LARpp_j_1, short[] LARpp_j, int segment, short[] LARp)
	{
		for (int i = 0; i < 8; i++)
		{
			switch (segment)
			{
				case 0:
					LARp[i] = GSM.GSM_ADD(GSM.GSM_ADD(LARpp_j_1[i] >> 2, LARpp_j[i] >> 2), LARpp_j_1[i] >> 1);
					break;
				case 1:
					LARp[i] = GSM.GSM_ADD(LARpp_j_1[i] >> 1, LARpp_j[i] >> 1);
					break;
				case 2:
					LARp[i] = GSM.GSM_ADD(GSM.GSM_ADD(LARpp_j_1[i] >> 2, LARpp_j[i] >> 2), LARpp_j[i] >> 1);
					break;
				default:
					LARp[i] = LARpp_j[i];
					break;
			}
		}
	}

	/*  4.2.9.2  Computation of the reflection coefficients rp from the interpolated LARp
	 *  (in place)
	 */
	static void LARp_to_rp(short[] LARp)
	{
		for (int i = 0; i < 8; i++)
		{
			short temp = GSM.GSM_ABS(LARp[i]);
			if (temp < 11059)
				temp = (short)(temp << 1);
			else if (temp < 20070)
				temp = GSM.GSM_ADD(temp, 11059);
			else
				temp = GSM.GSM_ADD(temp >> 2, 26112);
			LARp[i] = LARp[i] < 0 ? (short)-temp : temp;
		}
	}

	/**
	 * Exponent and mantissa of the decoded xmaxc (4.2.15), the mantissa normalized to 0..7:
	 * returns { exp, mant }.
	 */
	static int[] xmaxc_to_exp_mant(short xmaxc)
	{
		int exp = 0;
		if (xmaxc > 15)
			exp = (xmaxc >> 3) - 1;
		int mant = xmaxc - (exp << 3);

		if (mant == 0)
		{
			exp = -4;
			mant = 15;
		}
		else
		{
			while (mant <= 7)
			{
				mant = (mant << 1) | 1;
				exp--;
			}
		}
		return new int[] { exp, mant - 8 };
	}

	/*  4.2.16  APCM inverse quantization of xMc[off..off+12] into xMp[0..12]
	 */
	static void APCM_inverse_quantization(short[] xMc, int off, short xmaxc, short[] xMp)
	{
		int[] em = xmaxc_to_exp_mant(xmaxc);
		short temp1 = FAC[em[1]];
		int temp2 = 6 - em[0];
		// 1 << (temp2 - 1); a negative count shifts the other way, so temp2 = 0 gives 0.
		int temp3 = GSM.SASR(1, 1 - temp2);

		for (int i = 0; i < 13; i++)
		{
			// Restores the sign: 0..7 becomes -7..7 in steps of 2, then scaled to 16 bits.
			short temp = (short)(((xMc[off + i] << 1) - 7) << 12);
			temp = GSM.GSM_MULT_R(temp1, temp);
			temp = GSM.GSM_ADD(temp, temp3);
			xMp[i] = (short)GSM.SASR(temp, temp2);
		}
	}

	/*  4.2.17  RPE grid positioning: the 13 pulses at Mc, Mc+3, ... of the 40-sample sub-segment
	 */
	static void RPE_grid_positioning(short Mc, short[] xMp, short[] ep)
	{
		for (int k = 0; k < 40; k++)
			ep[k] = 0;
		for (int i = 0; i < 13; i++)
			ep[Mc + 3 * i] = xMp[i];
	}
}
