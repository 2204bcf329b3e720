package de.dorrotix.jAudioCompression;

public class gsm_options 
{

	/**
	 * Switches an option of the coder state on (val != 0) or off. Set it before the first frame:
	 * WAV49 framing alternates between the two halves of a 65-byte block from frame to frame.
	 */
	public static void gsm_option(gsm_state S, GSM.GSMOptions opt, int val)
	{
		switch (opt)
		{
			case GSM_OPT_WAV49:
				S.wav_fmt = (val != 0);
				break;
		}
	}
}
