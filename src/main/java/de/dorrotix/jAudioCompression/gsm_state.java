package de.dorrotix.jAudioCompression;

/**
 * What a GSM 06.10 coder carries from one 160-sample frame to the next. Encoder and decoder keep
 * separate fields, so one state may encode and decode in turn.
 */
public class gsm_state 
{

	// Encoder: offset compensation and preemphasis (4.2.2, 4.2.3)
	short		z1;
	int		L_z2;
	short		mp;

	// Encoder: short-term analysis filter memory (4.2.10) and the LARpp of the previous frame
	short[]	u = new short[8];
	short[]	LARpp = new short[8];

	// Encoder: reconstructed short-term residual dp[-120..-1], oldest first (4.2.18)
	short[]	dp = new short[120];

	// Decoder: last valid LTP lag (4.2.19), set to 40 before the first frame
	short		nrp;

	// Decoder: reconstructed short-term residual drp[-120..-1], oldest first (4.2.19)
	short[]	drp = new short[120];

	// Decoder: short-term synthesis filter memory (4.2.20) and the LARrpp of the previous frame
	short[]	v = new short[9];
	short[]	LARrpp = new short[8];

	// Decoder: deemphasis memory (4.2.21)
	short		msr;

	// WAV49 framing: which half of the block comes next, and the 4 bits shared by both halves
	// in byte 32
	boolean	wav_fmt;
	boolean	enc_second, dec_second;
	int		enc_chain, dec_chain;
}
