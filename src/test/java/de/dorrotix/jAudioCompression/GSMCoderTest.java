package de.dorrotix.jAudioCompression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/** A GSM dictation (WAV49, format 49) is written through GSMCoder.DoEncode and played back through DoDecode (WaveFile). */
public class GSMCoderTest {

    private static final int RATE = 16000;   // the app records GSM at 16 kHz (Sound_Service_Interface)

    @Test
    public void toneSurvivesEncodeAndDecode() {
        int samples = RATE;   // one second, 50 blocks of 320 samples
        short[] tone = new short[samples];
        for (int i = 0; i < samples; i++)
            tone[i] = (short) Math.round(8000 * Math.sin(2 * Math.PI * 1000 * i / RATE));
        byte[] pcm = new byte[samples * 2];
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(tone);

        // encode in the recorder's buffer steps (at most KStreamBufferInSize bytes per call)
        GSMCoder coder = new GSMCoder();
        ByteBuffer gsm = ByteBuffer.allocate(pcm.length);
        for (int off = 0; off < pcm.length; off += coder.KStreamBufferInSize) {
            int n = Math.min(coder.KStreamBufferInSize, pcm.length - off);
            System.arraycopy(pcm, off, coder.BufferPCMIn, 0, n);
            gsm.put(coder.BufferGSMIn, 0, coder.DoEncode(n));
        }
        assertEquals(samples / 320 * 65, gsm.position());

        // decode in the player's steps (at most BufferGSMOutSize bytes per call), with a fresh coder as a new WaveFile has
        GSMCoder player = new GSMCoder();
        ByteBuffer out = ByteBuffer.allocate(pcm.length);
        for (int off = 0; off < gsm.position(); off += player.BufferGSMOutSize) {
            int n = Math.min(player.BufferGSMOutSize, gsm.position() - off);
            System.arraycopy(gsm.array(), off, player.BufferGSMOut, 0, n);
            out.put(player.BufferPCMOut, 0, player.DoDecode(n));
        }
        assertEquals(samples * 2, out.position());
        short[] decoded = new short[samples];
        ByteBuffer.wrap(out.array()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(decoded);

        // after the first two blocks (filters settling) the tone keeps its frequency and shape
        int from = 640;
        double signal = 0, noise = 0;
        for (int i = from; i < samples; i++) {
            signal += (double) tone[i] * tone[i];
            noise += (double) (tone[i] - decoded[i]) * (tone[i] - decoded[i]);
        }
        double snrDb = 10 * Math.log10(signal / noise);
        int expected = crossings(tone, from), got = crossings(decoded, from);
        assertTrue("zero crossings " + got + " vs " + expected, Math.abs(got - expected) <= expected * 0.03);
        assertTrue("SNR " + snrDb + " dB", snrDb > 10);
    }

    private static int crossings(short[] s, int from) {
        int n = 0;
        for (int i = from + 1; i < s.length; i++)
            if ((s[i - 1] < 0) != (s[i] < 0))
                n++;
        return n;
    }
}
